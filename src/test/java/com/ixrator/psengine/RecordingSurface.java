/*
 * A test surface that records every runnable queued on it as a GameEvent before passing it on to
 * the real queue; take turns the record into "type,x,y" strings and empties it. settle polls a
 * condition, idling the main looper between tries every 10 ms, and fails after 10 seconds.
 */
package com.ixrator.psengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a game surface that records the GameEvents queued on it, and a wait that runs the
 * main looper while the billing and audio threads work.
 */
class RecordingSurface extends PSEngineGLSurface {
	final List<GameEvent> events = new ArrayList<>();

	RecordingSurface(PSEngine engine) {
		// Uses the same game url as the engine's setup and the app's external files directory.
		super(engine, engine.helper, "i:resource.res", engine.getExternalFilesDir(null).getAbsolutePath());
	}

	@Override
	public void queueEvent(Runnable event) {
		// A runnable that is not a GameEvent makes this cast throw.
		events.add((GameEvent) event);
		super.queueEvent(event);
	}

	/** The recorded events as "type,x,y", emptying the record. */
	List<String> take() {
		List<String> sent = new ArrayList<>();
		for(GameEvent e : events) {
			sent.add(e.type + "," + e.x + "," + e.y);
		}
		events.clear();
		return sent;
	}

	static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while(true) {
			// Runs the messages posted to the main thread, so work handed over by the billing and
			// audio threads moves forward.
			shadowOf(Looper.getMainLooper()).idle();
			if(done.getAsBoolean()) {
				return;
			}
			if(System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch(InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
