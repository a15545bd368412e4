/*
 * Runs in-app billing for PSEngine as a state machine: connect sets CONNECTING, listener callbacks
 * move it through QUERYING and CONSUMING, and the first successful purchase list leaves it in
 * PURCHASING, where purchases can be launched. Failure goes through onBillingFailed, which answers
 * outstanding requests with a 0 event and drops to IDLE. The five listener fields are separate
 * BillingListener instances that all call back here. Owned products are stored as preference flags
 * so each is reported as new only once.
 */
package com.ixrator.psengine;

import billing.BillingClient;
import billing.BillingClientBuilder;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.FlowParamsBuilder;
import billing.OwnedPurchase;
import billing.Purchase;
import billing.PurchaseDetails;
import billing.PurchaseDetailsBuilder;
import billing.PurchaseParams;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesListener;
import billing.ResponseListener;

import android.content.SharedPreferences;
import android.util.Log;

import app.engine.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager {
	public PSEngine engine;
	private final ResponseListener connectionListener = new BillingListener(this);
	final QueryPurchasesListener productDetailsListener = new BillingListener(this);
	private final BillingFlowParams acknowledgeListener = new BillingListener(this);
	final PurchasesResponseListener purchasesListener = new BillingListener(this);
	private final PurchasesUpdatedListener purchasesUpdatedListener = new BillingListener(this);
	public static final int BS_IDLE = 1;
	public static final int BS_CONNECTING = 2;
	public static final int BS_QUERYING = 3;
	public static final int BS_CONSUMING = 4;
	public static final int BS_PURCHASING = 5;
	int state;
	/**
	 * Time in milliseconds of the last onBillingFailed call.
	 */
	long lastFailTime;
	/**
	 * Index of the entry whose purchase awaits launch or result, -1 when none.
	 */
	int pendingProduct;
	/**
	 * Together with engine.inputPending, marks that the engine awaits a type 24 event with the
	 * purchase-check result.
	 */
	boolean engineWaiting;
	/**
	 * Set by the first successful purchase list; PSEngineRenderer polls only while it is false.
	 */
	boolean queried;
	BillingClient billingClient;

	final void onPurchasesUpdated(BillingResult result, List purchases) {
		if(state != BS_CONSUMING && state != BS_PURCHASING) {
			return;
		}

		int code = result.getResponseCode();

		if(code == 0) {
			Log.d("PSEngine", "Billing event.");
			boolean newKeys = false;
			String productId;
			int purchaseState;
			PurchaseInfo info;
			for(OwnedPurchase p : (List<OwnedPurchase>) purchases) {
				// Only each purchase's first product id is looked up; purchases without products
				// are skipped.
				if(p.getProducts().size() > 0) {
					productId = (String) p.getProducts().get(0);
					info = engine.findEntry(productId);
					if(info != null) {
						purchaseState = p.getPurchaseState();
						// The launched purchase is answered once: state 1 sends 1, state 2 sends
						// 2, anything else 0.
						if(state == BS_PURCHASING && pendingProduct == info.state) {
							pendingProduct = -1;
							if(purchaseState == 1) {
								engine.sendKeyEvent(1);
							}
							else if(purchaseState == 2) {
								engine.sendKeyEvent(2);
							}
							else {
								engine.sendKeyEvent(0);
							}
						}
						// An unacknowledged state-1 purchase is acknowledged each time it is seen
						// until the client reports it acknowledged.
						if(purchaseState == 1 && !p.isAcknowledged()) {
							PurchaseParams acknowledgeParams = new PurchaseParams();
							acknowledgeParams.setProductType(p.getPurchaseToken());
							PurchaseParams immutableParams = acknowledgeParams.buildWithToken();
							billingClient.acknowledgePurchase(immutableParams, acknowledgeListener);
						}
						String purposeName = engine.deriveKey(productId);
						if(engine.getPreferences(0).getBoolean(purposeName, false) || purchaseState != 1) {
							continue;
						}

						newKeys = true;
						info.pending.set(true);
						purposeName = engine.deriveKey(productId);
						SharedPreferences.Editor prefsEditor = engine.getPreferences(0).edit();
						prefsEditor.putBoolean(purposeName, true);
						// commit writes synchronously, so the flag is saved before the next
						// purchase is examined.
						prefsEditor.commit();
					}
				}
			}

			queried = true;
			if(engineWaiting) {
				engineWaiting = false;
				PSEngine engine = this.engine;
				// 1 tells the waiting engine that new products were unlocked, 2 that none were.
				int eventValue = newKeys ? 1 : 2;
				if(engine.inputPending) {
					engine.inputPending = false;
					engine.surface.sendEvent(24, eventValue, 0);
				}
			}
			// Reaching PURCHASING lets launchPurchaseFlow run now for a pending product, or later.
			state = BS_PURCHASING;
			if(pendingProduct != -1) {
				launchPurchaseFlow();
			}
		}
		else {
			// While CONSUMING, an error only answers whoever waits, with 0, and keeps the state;
			// in PURCHASING it fails billing fully.
			if(state != BS_PURCHASING) {
				if(pendingProduct != -1) {
					pendingProduct = -1;
					engine.sendKeyEvent(0);
				}
				else if(engineWaiting) {
					engineWaiting = false;
					PSEngine engine = this.engine;
					if(engine.inputPending) {
						engine.inputPending = false;
						engine.surface.sendEvent(24, 0, 0);
					}
				}
				return;
			}
			onBillingFailed();
		}
	}

	public final void onBillingFailed() {
		Log.d("PSEngine", "Billing failed.");
		if(pendingProduct != -1) {
			pendingProduct = -1;
			engine.sendKeyEvent(0);
		}
		if(engineWaiting) {
			engineWaiting = false;
			PSEngine engine = this.engine;
			if(engine.inputPending) {
				engine.inputPending = false;
				engine.surface.sendEvent(24, 0, 0);
			}
		}
		state = BillingManager.BS_IDLE;
		lastFailTime = System.currentTimeMillis();
	}

	final void launchPurchaseFlow() {
		Purchase details;
		// pendingProduct serves as an index into engine.entries.
		PurchaseInfo info = (PurchaseInfo) engine.entries.get(pendingProduct);
        if(info == null || (details = info.purchase) == null) {
			engine.sendKeyEvent(0);
			return;
		}
		ArrayList productList = new ArrayList();
		FlowParamsBuilder productBuilder = new FlowParamsBuilder();
		productBuilder.setProductDetails(details);
		productList.add(productBuilder.build());
		PurchaseDetailsBuilder flowBuilder = PurchaseDetails.newBuilder();
		flowBuilder.setProductDetailsParamsList(productList);
		PurchaseDetails flowParams = flowBuilder.build();
		// On success the outcome arrives later through purchasesUpdatedListener; only an immediate
		// error code is answered here.
		BillingResult result = billingClient.launchBillingFlow(engine, flowParams);
		if(result.getResponseCode() != 0) {
			engine.sendKeyEvent(0);
		}
	}

	public BillingManager(PSEngine owner) {
		engine = owner;
		pendingProduct = -1;
		engineWaiting = false;
		queried = false;
		connect();
	}

	public final void connect() {
		BillingClient client = billingClient;
		if(client != null) {
			// The old client gets endConnection() before a new one replaces it.
			client.endConnection();
		}
		Log.d("PSEngine", "Creating Billing client.");
		BillingClientBuilder builder = BillingClient.newBuilder(engine);
		builder.setListener(purchasesUpdatedListener);
		builder.enablePendingPurchases();
		billingClient = builder.build();
		Log.d("PSEngine", "Starting Billing connection.");
		// Set before startConnection so onResult, which requires CONNECTING, accepts the answer.
		state = BS_CONNECTING;
		client = billingClient;
		client.startConnection(connectionListener);
	}

}
