/*
 * Starts the whole game under Robolectric for manual runs, printing the logs to standard output.
 * It waits for billing to reach purchasing and prints the first product, then plays the GL
 * thread's part with one surface creation, a resize to 800 by 480 and three frames, and finally
 * sends a touch in the middle of the screen.
 */
package com.ixrator.psengine;

import static com.ixrator.psengine.RecordingSurface.settle;

import android.view.MotionEvent;

import app.engine.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, the host: mvn -q test -Dtest=StartGame. There is no EGL here,
 * so it plays the GL thread's part by calling the renderer. The engine stand-in prints what it
 * receives; the game's own log lines show too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		ActivityController<PSEngine> game = Robolectric.buildActivity(PSEngine.class).setup();
		PSEngine engine = game.get();
		settle(() -> engine.expansionManager.state == BillingManager.BS_PURCHASING);
		PurchaseInfo full = engine.entries.get(0);
		// As the labels stand, token is printed as the title and licenseKey as the price.
		System.out.println("billing: " + full.productId + " title=" + full.token + " price=" + full.licenseKey);
		engine.surface.renderer.onSurfaceCreated();
		engine.surface.renderer.onSurfaceChanged(800, 480);
		for(int i=0; i<3; i++) {
			engine.surface.renderer.onFrame();
		}
		// The point 400,240 is the centre of the 800 by 480 surface.
		engine.surface.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
		// A condition that is already true idles the main looper exactly once, running what the
		// touch posted.
		settle(() -> true);
		game.pause().stop().destroy();
	}
}
