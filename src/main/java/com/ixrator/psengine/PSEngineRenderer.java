/*
 * Connects GL surface callbacks to the native engine. onSurfaceCreated measures the display, a
 * memory budget and the core count for nativeInit, onSurfaceChanged forwards the new size, and
 * onFrame renders while helper.running is set. Each frame also forwards a pending native state
 * change to the activity handler and, while billing is idle and has never listed purchases, posts
 * MSG_POLL at most once a second.
 */
package com.ixrator.psengine;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixrator.polda3cze.R;

import gl.SurfaceRenderer;

import java.io.File;

class PSEngineRenderer implements SurfaceRenderer {
	/**
	 * Time in milliseconds of the last MSG_POLL message.
	 */
	long lastCacheClear;
	private PSEngine engine;
	private String dataDir;
	private String cacheDir;
	private NativeHelper helper;
    /**
     * When set, the next rendered frame calls nativeLowMemory on the render thread and clears it.
     */
    public boolean lowMemoryPending;

	private static native void nativeInit(String dataDir, String cacheDir, String language, int width, int height, int dpi, int memory, int surfaceFlag, int cores);

	private static native void nativeLowMemory();

	private static native void nativeRender();

	private static native void nativeResize(int width, int height);

	public PSEngineRenderer(PSEngine context, NativeHelper helper, String dataDir, String externalDir) {
		this.engine = context;
		this.cacheDir = externalDir;
		this.dataDir = dataDir;
		this.helper = helper;
		this.lowMemoryPending = false;
	}

	@Override
	public final void onFrame() {
		BillingManager manager = engine.expansionManager;
		if(manager != null && manager.state == BillingManager.BS_IDLE && !manager.queried) {
			long currentTime = System.currentTimeMillis();
			long deltaTime = currentTime - lastCacheClear;
			// A negative delta, from the wall clock moving back, also triggers a poll rather than
			// stalling polling.
			if(deltaTime < 0 || deltaTime > 1000) {
				lastCacheClear = currentTime;
				Message pollMsg = Message.obtain(engine.handler, PSEngine.MSG_POLL, 0, 0);
				engine.handler.sendMessage(pollMsg);
			}
		}
		if(helper.running.get() == true) {
            if(lowMemoryPending) {
                Log.w("PSEngine", "Native low memory called!");
                nativeLowMemory();
                lowMemoryPending = false;
            }
			nativeRender();
			// stateMode is a handler message code, -1 when none; resetting it after sending
			// delivers each change once, with stateValue as arg1.
			int stateMode = helper.stateMode;
			if(stateMode > -1) {
				Message msg = Message.obtain(engine.handler, stateMode, helper.stateValue, 0);
				engine.handler.sendMessage(msg);
				helper.stateMode = -1;
			}
		}
	}

	@Override
	public final void onLowMemory () {
		Log.w("PSEngine", "onClearCache called!");
		nativeLowMemory();
	}

	@Override
	public final void onSurfaceCreated() {
		DisplayMetrics metrics = new DisplayMetrics();
		engine.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) engine.getSystemService("activity")).getMemoryInfo(memInfo);
		// Three quarters of memory above the low-memory threshold, clamped to 15 to 200 million
		// bytes: 500 MB free with a 100 MB threshold gives 300 MB, capped at 200 MB.
		long memory = memInfo.availMem - memInfo.threshold;

		memory = memory * 3 / 4;
		if(memory > 200000000) {
			memory = 200000000;
		}
		if(memory < 15000000) {
			memory = 15000000;
		}

		int dpi = (int) metrics.ydpi;
		int cores = 1;
		if(Build.VERSION.SDK_INT >= 17) {
			cores = Runtime.getRuntime().availableProcessors();
			if(cores <= 1) cores = 1;
		}

		try {
			File dir = new File("/sys/devices/system/cpu/");
			// More matching sysfs entries than availableProcessors raise cores; if listFiles
			// returns null, the exception leaves cores unchanged.
			File[] files = dir.listFiles(new CpuDirFilter());
			if(cores < files.length) cores = files.length;
		} catch(Exception e) {
		}

		// initFlag is passed as 1 or 0.
		nativeInit(dataDir, cacheDir, engine.getString(R.string.language), metrics.widthPixels, metrics.heightPixels, dpi, (int) memory, engine.surface.initFlag ? 1 : 0, cores);
	}

	@Override
	public final void onSurfaceChanged(int width, int height) {
		nativeResize(width, height);
	}
}
