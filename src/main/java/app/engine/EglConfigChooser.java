package app.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	
	
    @Override
    public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay) {
    	int ai[] = new int[1];
    	
    	// With a null array this call only counts the matches into ai[0], so the array can be
    	// sized for the second call.
    	egl10.eglChooseConfig(egldisplay, configSpec, null, 0, ai);
    	
    	int i = ai[0];
    	if (i <= 0) 
    		throw new IllegalArgumentException("No configs match configSpec");
    	
    	EGLConfig aeglconfig[] = new EGLConfig[i];
    	egl10.eglChooseConfig(egldisplay, configSpec, aeglconfig, i, ai);
    	
    	// multisampled RGB888 config
    	EGLConfig eglconfig = null;
    	// RGB565 fallback config
    	EGLConfig eglconfig1 = null;
    	// plain RGB888 config
    	EGLConfig eglconfig2 = null;
    	
        for (int j = 0; j < i; j++)
        {
            EGLConfig candidate = aeglconfig[j];
            // EGL_DEPTH_SIZE, EGL_STENCIL_SIZE
            int k = findConfigAttrib(egl10, egldisplay, candidate, 12325);
            int l = findConfigAttrib(egl10, egldisplay, candidate, 12326);
            // Candidates with less than 16-bit depth or 4-bit stencil are never picked, whatever
            // their colour layout.
            if (k < 16 || l < 4)
                continue;
            // EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE
            int i1 = findConfigAttrib(egl10, egldisplay, candidate, 12324);
            int j1 = findConfigAttrib(egl10, egldisplay, candidate, 12323);
            int k1 = findConfigAttrib(egl10, egldisplay, candidate, 12322);
            int l1 = findConfigAttrib(egl10, egldisplay, candidate, 12321);
            if (eglconfig1 == null && i1 == 5 && j1 == 6 && k1 == 5 && l1 == 0)
                eglconfig1 = candidate;
            // The first RGB888 match is kept as the plain fallback; the loop goes on to look for a
            // multisampled one.
            if (eglconfig2 == null && i1 == 8 && j1 == 8 && k1 == 8 && l1 == 0)
                eglconfig2 = candidate;
            // EGL_SAMPLE_BUFFERS, EGL_SAMPLES
            int i2 = findConfigAttrib(egl10, egldisplay, candidate, 12338);
            int j2 = findConfigAttrib(egl10, egldisplay, candidate, 12337);
            
            if (eglconfig == null && i2 == 1 && j2 >= 0 && i1 == 8 && j1 == 8 && k1 == 8 && l1 == 0) {
            	eglconfig = candidate;
				continue;
			} 
			
            // EGL_COVERAGE_BUFFERS_NV, EGL_COVERAGE_SAMPLES_NV
            int k2 = findConfigAttrib(egl10, egldisplay, candidate, 12512);
			int l2 = findConfigAttrib(egl10, egldisplay, candidate, 12513);
			// Coverage sampling fills the same slot as multisampling, so whichever qualifying
			// config comes first wins.
			if (eglconfig != null || k2 != 1 || l2 < 0 || i1 != 8 || j1 != 8 || k1 != 8 || l1 != 0) {
				continue;
			}
			eglconfig = candidate;
        }
        // Priority is multisampled, then plain RGB888, then RGB565. This returns null if none
        // qualified.
        if (eglconfig != null) {
			return eglconfig;
		} else if (eglconfig2 != null) {
			return eglconfig2;
		} else {
			return eglconfig1;
		}
    }

    protected final int[] configSpec;
    private int tempValue[];

    public EglConfigChooser()
    {
        tempValue = new int[1];
        
        // RGB444 minimum, OpenGL ES 2 renderable
         configSpec = (new int[] {
            12324, 4, 12323, 4, 12322, 4, 12352, 4, 
            12344
        });
    }

    private int findConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int i)
    {
    	// A failed query reads as 0, so a config missing an attribute fails the size checks.
    	if( egl10.eglGetConfigAttrib(egldisplay, eglconfig, i, tempValue) )
			return tempValue[0];
		return 0;
    }
    
    
}
