/*
 * Robolectric tests for how input reaches the game and for two renderer-side rules. Each test
 * drives a fresh RecordingSurface bound to the started engine and reads back the GameEvents queued
 * on it. Touch, key and trackball events are built by small helpers and checked as "type,x,y"
 * strings. A fake EGL10 feeds attribute tables to EglConfigChooser. The frame tests set helper and
 * billing state directly and then watch the engine's handler for posted messages.
 */
package com.ixrator.psengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import app.engine.EglConfigChooser;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	ActivityController<PSEngine> game;
	PSEngine engine;
	RecordingSurface surface;

	@Before
	public void start() {
		// setup() runs the activity through create, start and resume, so the helper and handler
		// exist before any test touches them.
		game = Robolectric.buildActivity(PSEngine.class).setup();
		engine = game.get();
		// A separate surface from engine.surface, so only the events a test sends are recorded.
		surface = new RecordingSurface(engine);
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	/**
	 * Builds an event from x,y pairs, giving pointer i the id i; for example, touch(ACTION_MOVE,
	 * 100, 100, 160, 180) makes two pointers, with ids 0 and 1.
	 */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i=0; i<count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The fixed arguments are zero meta and button state, precision 1 on both axes, and zero
		// device, edge flags, source and flags.
		return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesQueueTheirEvents() {
		surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		surface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
		surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
		// Down, move and up queue types 12, 13 and 14, each with the single pointer's coordinates.
		assertEquals(List.of("12,10,20", "13,15,25", "14,15,25"), surface.take());

		// Two fingers 30,40 apart spread to 60,80: 16; brought back to 15,20: a pinch, 17.
		surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Shifting 1 by 8 puts pointer index 1 into the action's pointer-index bits, marking the
		// second finger as the one going down.
		surface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 130, 140));
		// The spread move itself returns false.
		assertFalse(surface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 180)));
		surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, 160, 180));
		surface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		surface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 130, 140));
		surface.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, 115, 120));
		// Each gesture queues 12 and 15 at the first pointer; the spread from a 50 apart (30,40)
		// to 100 apart (60,80) ends as 16, while the second gesture, which has no move, closes at
		// 25 apart (15,20) and ends as 17.
		assertEquals(List.of("12,100,100", "15,100,100", "16,100,100", "12,100,100", "15,100,100", "17,100,100"), surface.take());
	}

	static KeyEvent key(int action, int code) {
		return new KeyEvent(action, code);
	}

	@Test
	public void keysFollowTheKeyboardMode() {
		surface.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		surface.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		surface.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// In the default mode, A queues 18 then 19 with 10, MENU queues 18 with 0, and volume up
		// queues nothing.
		assertEquals(List.of("18,10,0", "19,10,0", "18,0,0"), surface.take());

		engine.helper.keyboardMode = 1;
		surface.onKeyDown(KeyEvent.KEYCODE_ENTER, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		surface.onKeyDown(KeyEvent.KEYCODE_DEL, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		surface.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(surface.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		surface.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// In mode 1, Enter and Delete queue 18 with 9 and 13. The A key's down queues nothing,
		// while its up queues 20 with 97 and reports the key as handled. Volume down queues
		// nothing.
		assertEquals(List.of("18,9,0", "18,13,0", "20,97,0"), surface.take());
	}

	@Test
	public void trackballMoveIsScaledByTen() {
		// With 0.3 and -1.5 scaled by ten, the queued event carries 3 and -15.
		surface.onTrackballEvent(touch(MotionEvent.ACTION_MOVE, 0.3f, -1.5f));
		assertEquals(List.of("2,3,-15"), surface.take());
	}

	/**
	 * A fake EGL10 whose configs have the given attributes; a missing attribute reads as 0. It is
	 * a class of its own, since a proxy or mock would initialize EGL10, whose EGLImpl is native.
	 */
	static final class FakeEgl implements EGL10 {
		/**
		 * One attribute map per config, at the same index as the config.
		 */
		final List<Map<Integer, Integer>> attributes;
		final EGLConfig[] configs;

		@SafeVarargs
		FakeEgl(Map<Integer, Integer>... attributes) {
			this.attributes = List.of(attributes);
			this.configs = new EGLConfig[attributes.length];
			for(int i=0; i<configs.length; i++) {
				// Each config is a distinct anonymous object, so indexOf, which uses identity
				// equality here, finds its own map.
				configs[i] = new EGLConfig() {};
			}
		}

		/**
		 * Ignores the display and the spec and offers every config; with a null array only the
		 * count is filled, which serves a count-then-fetch pair of calls.
		 */
		@Override public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
			count[0] = configs.length;
			if(out != null) System.arraycopy(configs, 0, out, 0, Math.min(size, configs.length));
			return true;
		}
		@Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			// A config not created by this fake would give index -1, and get would then throw.
			Integer found = attributes.get(List.of(configs).indexOf(config)).get(attribute);
			if(found != null) value[0] = found;
			// A missing attribute returns false and leaves value untouched.
			return found != null;
		}
		/**
		 * The remaining methods return false, null or 0 and have no effect.
		 */
		@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
		@Override public EGLContext eglGetCurrentContext() { return null; }
		@Override public EGLDisplay eglGetCurrentDisplay() { return null; }
		@Override public EGLSurface eglGetCurrentSurface(int r) { return null; }
		@Override public EGLDisplay eglGetDisplay(Object n) { return null; }
		@Override public int eglGetError() { return 0; }
		@Override public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		@Override public String eglQueryString(EGLDisplay d, int n) { return null; }
		@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		@Override public boolean eglReleaseThread() { return false; }
		@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglTerminate(EGLDisplay d) { return false; }
		@Override public boolean eglWaitGL() { return false; }
		@Override public boolean eglWaitNative(int e, Object b) { return false; }
	}

	static Map<Integer, Integer> config(int red, int green, int blue, int depth, int stencil) {
		// Alpha is always 0 in these configs.
		return Map.of(EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue, EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil);
	}

	@Test
	public void eglChooserSkipsShallowConfigsAndPrefersRgb888() {
		// The assertions show that configs with depth 8 or stencil 0 are never chosen, and that
		// among the rest 8-8-8 wins over 5-6-5, so index 3 is taken here.
		FakeEgl egl = new FakeEgl(config(8, 8, 8, 8, 8), config(8, 8, 8, 24, 0), config(5, 6, 5, 16, 8), config(8, 8, 8, 16, 4));
		assertSame(egl.configs[3], new EglConfigChooser().chooseConfig(egl, null));
		egl = new FakeEgl(config(8, 8, 8, 8, 8), config(5, 6, 5, 16, 8));
		assertSame(egl.configs[1], new EglConfigChooser().chooseConfig(egl, null));
		// Only 5-6-5 with stencil 0 remains after skipping the depth-8 config, so nothing is
		// chosen.
		egl = new FakeEgl(config(8, 8, 8, 8, 8), config(5, 6, 5, 24, 0));
		assertNull(new EglConfigChooser().chooseConfig(egl, null));
		Map<Integer, Integer> multisampled = Map.of(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 4, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4);
		egl = new FakeEgl(config(8, 8, 8, 16, 4), multisampled);
		// Between two equal 8-8-8 configs with depth 16 and stencil 4, the multisampled one is
		// chosen.
		assertSame(egl.configs[1], new EglConfigChooser().chooseConfig(egl, null));
	}

	@Test
	public void frameForwardsAPendingRequestOnce() {
		// A pending request: a mode other than -1, together with its value.
		engine.helper.stateMode = 7;
		engine.helper.stateValue = 3;
		surface.renderer.onFrame();
		assertTrue(engine.handler.hasMessages(7));
		// The frame posts the request as message 7 and resets stateMode to -1, so the request is
		// not forwarded again.
		assertEquals(-1, engine.helper.stateMode);
		// Cleared so that the next check sees only a new post.
		engine.handler.removeMessages(7);
		surface.renderer.onFrame();
		assertFalse(engine.handler.hasMessages(7));
	}

	@Test
	public void pollIsPostedAtMostOnceASecondWhileBillingIsIdle() {
		BillingManager manager = engine.expansionManager;
		// Idle billing that has not yet queried is the state in which a frame posts a poll.
		manager.state = BillingManager.BS_IDLE;
		manager.queried = false;
		surface.renderer.onFrame();
		assertTrue(engine.handler.hasMessages(PSEngine.MSG_POLL));
		engine.handler.removeMessages(PSEngine.MSG_POLL);
		surface.renderer.onFrame();
		assertFalse(engine.handler.hasMessages(PSEngine.MSG_POLL));
		// Moving lastCacheClear back by 1001 ms makes a second appear to have passed, but with
		// queried now true the frame still posts nothing.
		surface.renderer.lastCacheClear -= 1001;
		manager.queried = true;
		surface.renderer.onFrame();
		assertFalse(engine.handler.hasMessages(PSEngine.MSG_POLL));
	}
}
