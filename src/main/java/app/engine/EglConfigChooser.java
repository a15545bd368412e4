/*
 * Picks an EGL config for a GLSurfaceView that renders OpenGL ES 2. It asks EGL for every config
 * that matches configSpec, then scans them for at least 16 depth bits and 4 stencil bits. Among
 * those it prefers an RGB888 config with no alpha that has multisample or coverage buffers, then a
 * plain RGB888 one, then RGB565. findConfigAttrib reads each value through the single shared array
 * tempValue, so each read overwrites the last one.
 */
package app.engine;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	
	
    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    	int numConfigs[] = new int[1];
    	
    	// With a null array this call only counts the matches into numConfigs[0], so the array can
    	// be sized for the second call.
    	egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
    	
    	int count = numConfigs[0];
    	// With no match at all, an exception is thrown instead of handing null back to the view.
    	if (count <= 0) 
    		throw new IllegalArgumentException("No configs match configSpec");
    	
    	EGLConfig configs[] = new EGLConfig[count];
    	egl.eglChooseConfig(display, configSpec, configs, count, numConfigs);
    	
    	EGLConfig multisampledConfig = null;
    	EGLConfig rgb565Config = null;
    	EGLConfig rgb888Config = null;
    	
        for (int j = 0; j < count; j++)
        {
            EGLConfig candidate = configs[j];
            int depth = findConfigAttrib(egl, display, candidate, EGL10.EGL_DEPTH_SIZE);
            int stencil = findConfigAttrib(egl, display, candidate, EGL10.EGL_STENCIL_SIZE);
            // This filter applies before any of the three choices, so whichever config is returned
            // has at least these buffers.
            if (depth < 16 || stencil < 4)
                continue;
            int red = findConfigAttrib(egl, display, candidate, EGL10.EGL_RED_SIZE);
            int green = findConfigAttrib(egl, display, candidate, EGL10.EGL_GREEN_SIZE);
            int blue = findConfigAttrib(egl, display, candidate, EGL10.EGL_BLUE_SIZE);
            int alpha = findConfigAttrib(egl, display, candidate, EGL10.EGL_ALPHA_SIZE);
            if (rgb565Config == null && red == 5 && green == 6 && blue == 5 && alpha == 0)
                rgb565Config = candidate;
            // The first RGB888 match is kept as the plain fallback; the loop goes on to look for a
            // multisampled one.
            if (rgb888Config == null && red == 8 && green == 8 && blue == 8 && alpha == 0)
                rgb888Config = candidate;
            int sampleBuffers = findConfigAttrib(egl, display, candidate, EGL10.EGL_SAMPLE_BUFFERS);
            int samples = findConfigAttrib(egl, display, candidate, EGL10.EGL_SAMPLES);
            
            // A failed read gives 0, and 0 still passes samples >= 0, so any RGB888 config with no
            // alpha and one sample buffer qualifies. The continue skips the coverage check for it.
            if (multisampledConfig == null && sampleBuffers == 1 && samples >= 0 && red == 8 && green == 8 && blue == 8 && alpha == 0) {
            	multisampledConfig = candidate;
				continue;
			} 
			
            // EGL_COVERAGE_BUFFERS_NV, EGL_COVERAGE_SAMPLES_NV
            int coverageBuffers = findConfigAttrib(egl, display, candidate, 12512);
			int coverageSamples = findConfigAttrib(egl, display, candidate, 12513);
			// This is reached only when the config was not taken above. An RGB888 config with no
			// alpha and exactly one coverage buffer then becomes the multisampled choice.
			if (multisampledConfig != null || coverageBuffers != 1 || coverageSamples < 0 || red != 8 || green != 8 || blue != 8 || alpha != 0) {
				continue;
			}
			multisampledConfig = candidate;
        }
        // If none of the three was found, this branch order ends in returning null.
        if (multisampledConfig != null) {
			return multisampledConfig;
		} else if (rgb888Config != null) {
			return rgb888Config;
		} else {
			return rgb565Config;
		}
    }

    protected final int[] configSpec;
    private int tempValue[];

    /**
     * configSpec asks only for at least 4 bits per colour and ES2 rendering. Depth, stencil and
     * sampling are filtered afterwards in chooseConfig.
     */
    public EglConfigChooser()
    {
        tempValue = new int[1];
        
        // RGB444 minimum, OpenGL ES 2 renderable
         configSpec = new int[] {
            EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
        };
    }

    /**
     * A failed query returns 0, which falls below every minimum checked above. For example, a
     * failed depth read gives 0 < 16, so the config is skipped.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
    {
    	if( egl.eglGetConfigAttrib(display, config, attribute, tempValue) )
			return tempValue[0];
		return 0;
    }
    
    
}
