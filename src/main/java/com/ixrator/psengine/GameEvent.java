/*
 * Carries an event type and coordinates to the GL thread, where run hands them to the engine's
 * native entry point.
 */
package com.ixrator.psengine;

/**
 * An input event for the engine, queued by PSEngineGLSurface and run on the GL thread.
 */
final class GameEvent implements Runnable {
	final int type;
	final int x;
	final int y;

	GameEvent(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		PSEngineGLSurface.nativeEvent(type, x, y);
	}
}
