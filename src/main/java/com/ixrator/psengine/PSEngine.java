/*
 * Owns the shared NativeHelper, the billing manager and the handler through which engine requests
 * reach the activity. onCreate prepares billing and starts loading resources. setupGame creates
 * the GL surface and starts the audio thread, so surface and audio stay null until it runs, and
 * the lifecycle methods check for that. Engine requests arrive as handler messages and are
 * answered through sendKeyEvent once inputPending is set.
 */
package com.ixrator.psengine;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.engine.PurchaseInfo;
import app.engine.ResourceLoader;

import java.util.ArrayList;

/**
 * The launcher activity: sets up billing and the game data, then the game surface and its sound.
 */
public class PSEngine extends Activity {
	/**
	 * The engine's requests, forwarded by the renderer as handler messages (what is stateMode,
	 * arg1 stateValue). MSG_POLL is the renderer's own while billing is idle.
	 */
	static final int MSG_BUY = 1;
	static final int MSG_CHECK = 2;
	static final int MSG_POLL = 4;
	/**
	 * How long after a failure MSG_POLL waits before connecting again.
	 */
	static final long RECONNECT_DELAY = 5000;

	static {
		// Loaded in the static initializer, so the native methods are bound before any instance
		// uses them.
		System.loadLibrary("psengine");
	}

	public boolean initialized;
	public AssetManager assetManager;
	public ArrayList<PurchaseInfo> entries;
	public boolean inputPending;
	public Handler handler;
	public BillingManager expansionManager;
	PSEngineGLSurface surface;
	NativeHelper helper;
	AudioThread audio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetManager = getAssets();
		helper = new NativeHelper();
		entries = new ArrayList<PurchaseInfo>();
		// Starts with one entry at index 0, the index that MSG_BUY's arg1 selects.
		entries.add(new PurchaseInfo(0));
		// Messages are handled on the main looper, so onEngineRequest runs on the main thread
		// whichever thread sends them.
		handler = new Handler(Looper.getMainLooper(), this::onEngineRequest);
		expansionManager = new BillingManager(this);
		initialized = true;
		new ResourceLoader(this).openResources();
	}

	public void setupGame(String url) {
		surface = new PSEngineGLSurface(this, helper, url, getExternalFilesDir(null).getAbsolutePath());
		setContentView(surface);
		helper.running.set(true);
		audio = new AudioThread(helper);
		new Thread(audio).start();
	}

	final boolean onEngineRequest(Message msg) {
		BillingManager manager = expansionManager;
		switch(msg.what) {
		case MSG_BUY:
			// arg1 is the index in entries; launching waits for a connection that is under way.
			manager.pendingProduct = msg.arg1;
			inputPending = true;
			// For example, MSG_BUY with arg1 0 launches at once while BS_PURCHASING, connects
			// first while BS_IDLE, and in any other state only records pendingProduct.
			if(manager.state == BillingManager.BS_PURCHASING) {
				manager.launchPurchaseFlow();
			}
			else if(manager.state == BillingManager.BS_IDLE) {
				manager.connect();
			}
			return true;
		case MSG_CHECK:
			// engineWaiting marks that the engine expects an answer to this check; connect is
			// called whatever the current state.
			manager.engineWaiting = true;
			inputPending = true;
			manager.connect();
			return true;
		case MSG_POLL:
			// For example, after a failure at t=0 a poll at t=4000 does nothing and one at t=5001
			// connects, provided the state is still idle.
			if(manager.state == BillingManager.BS_IDLE && System.currentTimeMillis() - manager.lastFailTime > RECONNECT_DELAY) {
				manager.connect();
			}
			return true;
		default:
			// Returning false leaves any other message to the Handler's own handling.
			return false;
		}
	}

	public PurchaseInfo findEntry(String productId) {
		for(PurchaseInfo info : entries) {
			// Returns the first entry whose id matches, or null when none does; an entry with a
			// null productId would throw here.
			if(info.productId.equals(productId)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The preferences key under which the product's grant is kept.
	 */
	public String deriveKey(String productId) {
		return productId + ".granted";
	}

	/**
	 * Answers the waiting engine with event 24.
	 */
	public void sendKeyEvent(int value) {
		// Cleared before sending, so the engine gets one answer per request even if several
		// billing callbacks report.
		if(inputPending) {
			inputPending = false;
			surface.sendEvent(24, value, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(surface != null) {
			surface.onPause();
			// The pause flag changes under the audio lock; onResume also notifies, so anything
			// waiting on the lock wakes up.
			synchronized(audio.lock) {
				audio.paused = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(surface != null) {
			surface.onResume();
			synchronized(audio.lock) {
				audio.paused = false;
				audio.lock.notifyAll();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(audio != null) {
			// Clearing paused and notifying wakes a paused audio thread so it can see that running
			// is false.
			synchronized(audio.lock) {
				audio.running.set(false);
				audio.paused = false;
				audio.lock.notifyAll();
			}
		}
		expansionManager.billingClient.endConnection();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(surface != null) {
			// The renderer reads the flag on the GL thread; onTrimMemory instead queues
			// onLowMemory onto that thread.
			surface.renderer.lowMemoryPending = true;
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if(surface != null) {
			surface.queueEvent(surface.renderer::onLowMemory);
		}
	}
}
