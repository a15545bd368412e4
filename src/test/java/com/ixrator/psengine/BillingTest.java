/*
 * Drives PSEngine's billing the way the engine would. request sets the engine's pending stateMode
 * and stateValue, then runs a frame so the renderer forwards them to the handler. settle waits
 * until the asynchronous store work meets a condition. A RecordingSurface set as the activity's
 * surface records each event the engine is sent as a comma-joined string, which take returns.
 */
package com.ixrator.psengine;

import static com.ixrator.psengine.RecordingSurface.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Message;

import app.engine.PurchaseInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import store.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String FULL = "com.ixrator.polda3cze.full";
	ActivityController<PSEngine> game;
	PSEngine engine;
	BillingManager manager;
	RecordingSurface surface;

	@Before
	public void start() {
		// Resets BillingStore's state so tests don't see each other's purchases.
		BillingStore.reset();
		// setup runs create, start and resume, and onCreate builds the BillingManager the tests
		// read as expansionManager.
		game = Robolectric.buildActivity(PSEngine.class).setup();
		engine = game.get();
		manager = engine.expansionManager;
		surface = new RecordingSurface(engine);
		// Set after setup, so sendKeyEvent's events go to the recording surface.
		engine.surface = surface;
	}

	@After
	public void end() {
		// Destroying the activity ends the billing connection through onDestroy.
		game.pause().stop().destroy();
	}

	/** The engine's request, forwarded by a frame as the renderer does. */
	void request(int mode, int value) {
		engine.helper.stateMode = mode;
		engine.helper.stateValue = value;
		surface.renderer.onFrame();
	}

	void connected() {
		// BS_PURCHASING is the state in which onEngineRequest launches a buy at once.
		settle(() -> manager.state == BillingManager.BS_PURCHASING);
	}

	boolean granted() {
		// Reads the activity's private preferences under deriveKey's key, which a granted purchase
		// sets.
		return engine.getPreferences(0).getBoolean(engine.deriveKey(FULL), false);
	}

	@Test
	public void connectionGetsTheStoresDetails() {
		connected();
		PurchaseInfo full = engine.entries.get(0);
		assertNotNull(full.purchase);
		assertEquals("Full game", full.token);
		assertEquals("2.99 EUR", full.licenseKey);
		assertTrue(manager.queried);
	}

	@Test
	public void unpaidBuyIsAnsweredZeroAndGrantsNothing() {
		connected();
		request(PSEngine.MSG_BUY, 0);
		settle(() -> !surface.events.isEmpty());
		// Without markPaid the launch ends unpaid, so the engine is answered 0, nothing is granted
		// and the manager returns to idle.
		assertEquals(List.of("24,0,0"), surface.take());
		assertFalse(granted());
		assertFalse(engine.entries.get(0).pending.get());
		assertEquals(BillingManager.BS_IDLE, manager.state);
	}

	@Test
	public void paidBuyIsGrantedAndAcknowledged() {
		connected();
		BillingStore.markPaid(FULL);
		request(PSEngine.MSG_BUY, 0);
		// Waits until the store records the acknowledgement, the last step of a paid purchase.
		settle(() -> BillingStore.getPurchases("inapp").toString().contains("\"acknowledged\":true"));
		assertEquals(List.of("24,1,0"), surface.take());
		assertTrue(granted());
		assertTrue(engine.entries.get(0).pending.get());

		// A check finds the owned purchase: nothing new while the grant stands, 1 once it is lost.
		request(PSEngine.MSG_CHECK, 0);
		settle(() -> !surface.events.isEmpty());
		assertEquals(List.of("24,2,0"), surface.take());
		SharedPreferences prefs = engine.getPreferences(0);
		// commit writes synchronously, so the check that follows already finds the grant gone.
		prefs.edit().clear().commit();
		request(PSEngine.MSG_CHECK, 0);
		settle(() -> !surface.events.isEmpty());
		assertEquals(List.of("24,1,0"), surface.take());
		assertTrue(granted());
	}

	@Test
	public void failedStepAnswersZeroAndThePollReconnects() {
		// A fresh start, with nothing queried yet, and the engine waiting on a check.
		manager = engine.expansionManager = new BillingManager(engine);
		// Calls onEngineRequest directly rather than through a frame, so the check starts without
		// the renderer.
		engine.onEngineRequest(Message.obtain(engine.handler, PSEngine.MSG_CHECK, 0, 0));
		// The store's service drops the connection before it answers.
		new BillingListener(manager).onDisconnected();
		assertEquals(List.of("24,0,0"), surface.take());
		assertEquals(BillingManager.BS_IDLE, manager.state);

		// The poll waits RECONNECT_DELAY after the failure, then connects.
		surface.renderer.onFrame();
		assertTrue(engine.handler.hasMessages(PSEngine.MSG_POLL));
		settle(() -> !engine.handler.hasMessages(PSEngine.MSG_POLL));
		assertEquals(BillingManager.BS_IDLE, manager.state);
		// Moving lastFailTime back past RECONNECT_DELAY and zeroing lastCacheClear lets the next
		// frame send a poll that connects.
		manager.lastFailTime -= PSEngine.RECONNECT_DELAY + 1;
		surface.renderer.lastCacheClear = 0;
		surface.renderer.onFrame();
		connected();
		// Reconnecting sends the engine nothing, because no request is waiting.
		assertTrue(surface.take().isEmpty());
	}

	@Test
	public void productWithoutDetailsIsAnsweredZeroAtOnce() {
		// Index 1 in entries, with an id the store has no details for, so queryProductDetails
		// leaves it out.
		PurchaseInfo unknown = new PurchaseInfo(1);
		unknown.productId = "com.ixrator.polda3cze.unknown";
		engine.entries.add(unknown);
		connected();
		request(PSEngine.MSG_BUY, 1);
		settle(() -> true);
		// The engine is answered 0 because the entry has no store details to buy with.
		assertEquals(List.of("24,0,0"), surface.take());
	}
}
