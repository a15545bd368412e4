/*
 * A GLSurfaceView base that sets up GL in initSurface and adapts the platform Renderer to
 * SurfaceRenderer, dropping the GL10 and EGLConfig arguments. initSurface must run before
 * setRenderer, because GLSurfaceView rejects these EGL settings once a renderer is set.
 */
package gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineSurfaceView extends GLSurfaceView {
    /**
     * Whether the GL context is kept across a pause.
     */
    public boolean initFlag;

    public EngineSurfaceView(Context context) {
        super(context);
    }

    /**
     * OpenGL ES 2, with the view's own ConfigChooser choosing the EGL config.
     */
    protected final void initSurface() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser((ConfigChooser) this);
        setPreserveEGLContextOnPause(true);
        // Reads back the setting just made, so initFlag is true after initSurface.
        this.initFlag = getPreserveEGLContextOnPause();
    }

    public final void setRenderer(final SurfaceRenderer renderer) {
        // GLSurfaceView calls all three callbacks on its GL thread.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onFrame();
            }
        });
    }
}
