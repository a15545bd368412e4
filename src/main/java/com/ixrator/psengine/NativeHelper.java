/*
 * One instance is created by the activity and shared with the surface and the audio thread. The
 * volatile fields and the AtomicBoolean let those threads see each other's writes without locks.
 */
package com.ixrator.psengine;

import app.engine.AudioPlayer;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the Java side shares with the native engine: the sound slots, the stream buffer size, the
 * keyboard mode and the engine's pending request, and the engine's Ogg decoder.
 */
final class NativeHelper {
	/**
	 * Bytes of an audio stream's buffer; AudioThread sizes it down from this.
	 */
	static int maxHandles = 32768;
	/**
	 * All twenty players are created up front, so no slot is ever null.
	 */
	final AudioPlayer[] soundSlots = new AudioPlayer[20];
	volatile int keyboardMode;
	/**
	 * setupGame sets it to true before starting the audio thread.
	 */
	final AtomicBoolean running = new AtomicBoolean();
	/**
	 * Set by the engine; -1 means nothing pending. The renderer forwards it with stateValue.
	 */
	volatile int stateMode = -1;
	volatile int stateValue;

	NativeHelper() {
		for(int i=0; i<soundSlots.length; i++) {
			soundSlots[i] = new AudioPlayer();
		}
	}

	/**
	 * Opens slot's sound and writes its header into buffer: channels, bits per sample, then the
	 * sample rate big-endian. Returns 0 when it can't.
	 */
	static native int OggInitDecoder(int slot, ByteBuffer buffer);

	/**
	 * Decodes up to size bytes of PCM into buffer and returns how many.
	 */
	static native int OggRead(int slot, int size, int loop, ByteBuffer buffer);

	static native void OggFreeDecoder(int slot);
}
