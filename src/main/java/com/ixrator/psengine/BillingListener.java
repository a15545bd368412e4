package com.ixrator.psengine;

import billing.k_2;
import billing.p;
import billing.q;
import billing.s;
import billing.t;
import billing.u;

import android.util.Log;

import app.engine.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

final class BillingListener implements a.f_2, q, a.b_2, s, t {
	final BillingManager owner;

	public BillingListener(BillingManager parent) {
		owner = parent;
	}

	@Override
	public final void b(k_2 result, List purchases) {
		owner.onPurchasesUpdated(result, purchases);
	}

	@Override
	public final void c() {
		owner.onBillingFailed();
	}

	@Override
	public final void a(k_2 setupResult) {
		BillingManager manager = owner;
		// Stale callbacks are dropped: each step acts only in the state that expects it.
		if(manager.state != BillingManager.BS_CONNECTING) {
			return;
		}
		Log.d("PSEngine", "Billing connected.");
		int code = setupResult.b();
		if(code == 0) {
			ArrayList productList = new ArrayList();
			for(PurchaseInfo p : (ArrayList<PurchaseInfo>) manager.engine.entries) {
				a.h_2 productBuilder = new a.h_2();
				productBuilder.d(p.productId);
				productBuilder.e();
				productList.add(productBuilder.b());
				// Cached details are cleared first, so a product missing from the reply stays null
				// and launchPurchaseFlow refuses it.
				p.purchase = null;
			}

			u queryRequest = new u();
			queryRequest.a(productList);
			u immutableRequest = new u(queryRequest);
			manager.state = BillingManager.BS_QUERYING;
			manager.billingClient.e(immutableRequest, manager.purchasesListener);
		}
		else {
			manager.onBillingFailed();
		}
	}

	@Override
	public final void e(k_2 result, List purchases) {
		owner.onPurchasesUpdated(result, purchases);
	}

	@Override
	public final void d(k_2 result, ArrayList details) {
		BillingManager manager = owner;
		if(manager.state != BillingManager.BS_QUERYING) {
			return;
		}
		int code = result.b();
		if(code == 0) {
			Log.d("PSEngine", "Billing got details.");
			for(p d : (ArrayList<p>) details) {
				PurchaseInfo p = manager.engine.findEntry(d.c());
				if(p == null) {
					continue;
				}

				p.token = d.a();
				// "?" stands in when d.b() is null.
				p.licenseKey = d.b() != null ? d.b().a() : "?";
				p.purchase = d;
			}

			// Next step: the query answers through skuDetailsListener into onPurchasesUpdated.
			manager.state = BillingManager.BS_CONSUMING;
			a.d_2 client = manager.billingClient;
			a.a_2 request = new a.a_2();
			request.d();
			client.f(request.b(), manager.skuDetailsListener);
		}
		else {
			manager.onBillingFailed();
		}
	}
}
