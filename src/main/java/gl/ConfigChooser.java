/*
 * Lets EngineSurfaceView pass itself as the EGL config chooser. initSurface casts the view to this
 * interface, so a subclass that doesn't implement it throws ClassCastException.
 */
package gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The EGL config chooser that EngineSurfaceView.initSurface installs: the view's own.
 */
public interface ConfigChooser extends GLSurfaceView.EGLConfigChooser {
    @Override
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
