/*
 * Robolectric tests for sound slots. Setup starts the engine, creates the renderer's surface and
 * copies the bundled sound.ogg into the files directory as slot 3's sound. A ShadowAudioTrack
 * listener records every PCM buffer and format that the audio thread writes. play primes a slot
 * the way the engine does, and each test then waits with settle for the thread to finish, drop or
 * pause the slot.
 */
package com.ixrator.psengine;

import static com.ixrator.psengine.RecordingSurface.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import app.engine.AudioPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/** sound.ogg: 0.1 s of stereo 16-bit sine at 22050 Hz, 2205 frames. */
	static final int PCM_BYTES = 2205 * 2 * 2;
	ActivityController<PSEngine> game;
	PSEngine engine;
	/**
	 * Thread-safe lists, because the audio thread adds to them while the test thread reads them.
	 */
	final List<byte[]> written = new CopyOnWriteArrayList<>();
	final List<AudioFormat> formats = new CopyOnWriteArrayList<>();
	final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> {
		written.add(data);
		formats.add(format);
	};

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(PSEngine.class).setup();
		engine = game.get();
		// The engine stand-in reads slot N's sound from N.ogg in the cache directory nativeInit gets.
		engine.surface.renderer.onSurfaceCreated();
		try(InputStream sound = getClass().getResourceAsStream("/sound.ogg")) {
			// Only slot 3 gets a file, so slot 5 has nothing to open.
			Files.copy(sound, new File(engine.getExternalFilesDir(null), "3.ogg").toPath());
		}
		ShadowAudioTrack.addAudioDataListener(recorder);
	}

	@After
	public void end() {
		ShadowAudioTrack.removeAudioDataListener(recorder);
		game.pause().stop().destroy();
	}

	/** As the engine starts a sound: full volume, the play flag, then started. */
	AudioPlayer play(int slot, int loop) {
		AudioPlayer player = engine.helper.soundSlots[slot];
		// The loop argument goes into channelCount as the field stands.
		player.channelCount = loop;
		player.position.set(1000000);
		player.paused.set(true);
		player.started.set(true);
		return player;
	}

	@Test
	public void slotPlaysAllItsPcmAndIsFreedAtTheEnd() {
		AudioPlayer player = play(3, 0);
		// The audio thread clears started once the slot is done.
		settle(() -> !player.started.get());
		assertNull(player.track);
		assertEquals(PCM_BYTES, player.endTime);
		assertEquals(22050, formats.get(0).getSampleRate());
		assertEquals(2, formats.get(0).getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
		int total = 0;
		boolean sound = false;
		for(byte[] data : written) {
			for(int i=0; i<data.length; i++) {
				// Only bytes within the first 8820 count toward finding sound; any later bytes are
				// only added to the total.
				sound |= total + i < PCM_BYTES && data[i] != 0;
			}
			total += data.length;
		}
		assertTrue(sound);
		assertTrue(total >= PCM_BYTES);
	}

	@Test
	public void slotWhoseSoundCannotBeOpenedIsDropped() {
		AudioPlayer player = play(5, 0);
		settle(() -> !player.started.get());
		assertNull(player.track);
		// No buffer is ever written for a slot that cannot be opened.
		assertTrue(written.isEmpty());
	}

	@Test
	public void pauseAndResumeReachThePlayingTrack() {
		AudioPlayer player = play(3, 1);
		settle(() -> player.track != null && player.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		game.pause();
		settle(() -> player.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
		game.resume();
		settle(() -> player.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		// Pausing and resuming leave the slot started.
		assertTrue(player.started.get());
	}
}
