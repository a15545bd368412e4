/*
 * Robolectric tests that build the PSEngine activity and check how it starts. On success,
 * setupGame receives "i:resource.res", the surface becomes the content view, the helper is
 * running, and the audio thread is created and later destroyed along with the activity. When
 * opening resource.res from the assets throws, an error dialog appears and setupGame is never
 * reached. RecordingEngine captures the url and lets a test swap in its own AssetManager before
 * setup.
 */
package com.ixrator.psengine;

import static com.ixrator.psengine.RecordingSurface.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/** PSEngine that records the url setupGame gets, with assets a test may replace. */
	public static class RecordingEngine extends PSEngine {
		AssetManager assets;
		/**
		 * This sentinel stays in place when setupGame is never called, and the failure test
		 * asserts exactly that.
		 */
		String url = "not reached";

		@Override
		public AssetManager getAssets() {
			// Falls back to the real assets unless a test set a replacement, which must happen
			// before setup so that the game data is opened through it.
			return assets != null ? assets : super.getAssets();
		}

		@Override
		public void setupGame(String url) {
			// Recorded before calling super, so the url is kept even if the real setup fails
			// afterwards.
			this.url = url;
			super.setupGame(url);
		}
	}

	/**
	 * True when any log line under the PSEngine tag has exactly this message.
	 */
	static boolean logged(String message) {
		return ShadowLog.getLogsForTag("PSEngine").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void gameStarts() {
		ActivityController<RecordingEngine> game = Robolectric.buildActivity(RecordingEngine.class).setup();
		RecordingEngine engine = game.get();
		assertEquals("i:resource.res", engine.url);
		assertSame(engine.surface, shadowOf(engine).getContentView());
		assertTrue(engine.helper.running.get());
		// The audio thread logs asynchronously, so the test waits with settle instead of checking
		// once.
		settle(() -> logged("Audiothread created"));
		game.pause().stop().destroy();
		settle(() -> logged("Audiothread destroyed"));
	}

	@Test
	public void unreadableGameDataShowsTheErrorDialog() throws Exception {
		ActivityController<RecordingEngine> game = Robolectric.buildActivity(RecordingEngine.class);
		game.get().assets = mock(AssetManager.class);
		// The activity is built but not yet set up, so the throwing mock is in place when setup
		// opens resource.res.
		when(game.get().assets.openFd("resource.res")).thenThrow(new FileNotFoundException("resource.res"));
		game.setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The game data could not be opened.\n\nclass java.io.FileNotFoundException\nresource.res"));
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("not reached", game.get().url);
		// Setup stops at the dialog, so no surface is ever created.
		assertNull(game.get().surface);
		game.pause().stop().destroy();
	}
}
