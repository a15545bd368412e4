/*
 * Receives every billing-client callback and routes it to one BillingManager, driving its setup: a
 * successful connection queries details for all engine entries, and the details answer fills those
 * entries and then queries owned purchases. Each step first checks the manager's state and ignores
 * answers arriving in any other state, so late callbacks from an earlier attempt do nothing.
 */
package com.ixrator.psengine;

import billing.BillingClient;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.FlowParamsBuilder;
import billing.PurchaseParams;
import billing.Purchase;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesListener;
import billing.QueryPurchasesParams;
import billing.ResponseListener;

import android.util.Log;

import app.engine.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

final class BillingListener implements ResponseListener, QueryPurchasesListener, BillingFlowParams, PurchasesResponseListener, PurchasesUpdatedListener {
	final BillingManager owner;

	public BillingListener(BillingManager parent) {
		owner = parent;
	}

	@Override
	public final void onPurchasesUpdated(BillingResult result, List purchases) {
		owner.onPurchasesUpdated(result, purchases);
	}

	@Override
	public final void onDisconnected() {
		// A lost connection counts as failure and returns the manager to idle.
		owner.onBillingFailed();
	}

	@Override
	public final void onResult(BillingResult setupResult) {
		BillingManager manager = owner;
		if(manager.state != BillingManager.BS_CONNECTING) {
			return;
		}
		Log.d("PSEngine", "Billing connected.");
		int code = setupResult.getResponseCode();
		if(code == 0) {
			ArrayList productList = new ArrayList();
			for(PurchaseInfo p : (ArrayList<PurchaseInfo>) manager.engine.entries) {
				FlowParamsBuilder productBuilder = new FlowParamsBuilder();
				productBuilder.setOfferToken(p.productId);
				productBuilder.setProductTypeInapp();
				productList.add(productBuilder.buildForProduct());
				// Clearing purchase makes launchPurchaseFlow refuse this entry until fresh details
				// arrive.
				p.purchase = null;
			}

			QueryPurchasesParams queryRequest = new QueryPurchasesParams();
			queryRequest.setProductList(productList);
			QueryPurchasesParams immutableRequest = new QueryPurchasesParams(queryRequest);
			// Set before the query so its answer passes the state check in
			// onProductDetailsResponse.
			manager.state = BillingManager.BS_QUERYING;
			manager.billingClient.queryProductDetails(immutableRequest, manager.productDetailsListener);
		}
		else {
			manager.onBillingFailed();
		}
	}

	@Override
	public final void onResponse(BillingResult result, List purchases) {
		owner.onPurchasesUpdated(result, purchases);
	}

	@Override
	public final void onProductDetailsResponse(BillingResult result, ArrayList details) {
		BillingManager manager = owner;
		if(manager.state != BillingManager.BS_QUERYING) {
			return;
		}
		int code = result.getResponseCode();
		if(code == 0) {
			Log.d("PSEngine", "Billing got details.");
			for(Purchase d : (ArrayList<Purchase>) details) {
				// Details for a product id with no engine entry are skipped.
				PurchaseInfo p = manager.engine.findEntry(d.getProductId());
				if(p == null) {
					continue;
				}

				// The title is stored in token and the formatted price in licenseKey.
				p.token = d.getTitle();
				// "?" stands in when d.getOfferDetails() is null.
				p.licenseKey = d.getOfferDetails() != null ? d.getOfferDetails().getFormattedPrice() : "?";
				p.purchase = d;
			}

			// Next step: the query answers through purchasesListener into onPurchasesUpdated.
			manager.state = BillingManager.BS_CONSUMING;
			BillingClient client = manager.billingClient;
			PurchaseParams request = new PurchaseParams();
			request.setProductTypeInapp();
			client.queryPurchases(request.build(), manager.purchasesListener);
		}
		else {
			manager.onBillingFailed();
		}
	}
}
