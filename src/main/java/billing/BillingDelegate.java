/*
 * Turns the store's purchase-update broadcasts into a BillingResult and an OwnedPurchase list for
 * the listener. The caller supplies the context to both registerReceiver and unregisterReceiver
 * and must pair the two calls. Broadcasts are delivered through the main looper.
 */
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.json.JSONException;

import java.util.ArrayList;
import util.Logger;

/**
 * The receiver behind FlowParamsBuilder: turns the store's PURCHASES_UPDATED broadcast into the
 * PurchasesUpdatedListener's call.
 */
final class BillingDelegate extends BroadcastReceiver {
    /**
     * The store is another app, so the receiver takes broadcasts from outside this one.
     */
    static int FLAGS = Context.RECEIVER_EXPORTED;
    /**
     * Null when built with the one-argument constructor, and then onReceive only logs.
     */
    private final PurchasesUpdatedListener listener;

    BillingDelegate(FlowParamsBuilder flowParamsBuilder) {
        this(flowParamsBuilder, null);
    }

    BillingDelegate(FlowParamsBuilder flowParamsBuilder, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.listener = purchasesUpdatedListener;
    }

    static PurchasesUpdatedListener getListener(BillingDelegate billingDelegate) {
        return billingDelegate.listener;
    }

    /**
     * Takes the receiver off the context it was registered with, so an ended client gets no
     * more updates.
     */
    final void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    final void registerReceiver(Context context, IntentFilter intentFilter) {
        // From Android 13 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported, so the flag is passed there; older versions take no such argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, FLAGS);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (this.listener == null) {
            Logger.warn("BillingBroadcastManager", "PurchasesUpdatedListener is null - no way to return the response.");
            return;
        }
        // A broadcast without RESPONSE_CODE counts as ERROR (6); a missing DEBUG_MESSAGE leaves
        // the message null.
        BillingResult billingResult = BillingClientImpl.result(intent.getIntExtra("RESPONSE_CODE", BillingClientImpl.ERROR), intent.getStringExtra("DEBUG_MESSAGE"));
        ArrayList purchases = new ArrayList();
        try {
            for (String json : intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST")) {
                purchases.add(new OwnedPurchase(json));
            }
        } catch (JSONException e) {
            Logger.warn("BillingBroadcastManager", "Got an invalid purchase: " + e.getMessage());
            // The list is emptied rather than keeping the purchases parsed so far, so the listener
            // never acts on a partial update.
            billingResult.setResponseCode(BillingClientImpl.ERROR);
            purchases.clear();
        }
        this.listener.onPurchasesUpdated(billingResult, purchases);
    }
}
