/*
 * PSEngine.onTrimMemory queues onLowMemory onto the GL thread; the other three are called there by
 * EngineSurfaceView.
 */
package gl;

/**
 * The GL thread's callbacks, handed on by EngineSurfaceView.
 */
public interface SurfaceRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onFrame();

    void onLowMemory();
}
