/*
 * Collects a Context, a purchases-updated listener and the pending-purchases flag, then validates
 * them in build() and constructs a BillingClientImpl from them.
 */
package billing;

import android.content.Context;

import com.ixrator.psengine.PSEngine;

public final class BillingClientBuilder {
    private final Context context;
    /**
     * Volatile so a flag or listener set on one thread is seen by build() running on another.
     */
    private volatile boolean pendingPurchasesEnabled;
    private volatile PurchasesUpdatedListener listener;

    BillingClientBuilder(PSEngine activity) {
        this.context = activity;
    }

    public final BillingClient build() {
        Context context = this.context;
        // Checks run in a fixed order: a missing context is reported before a missing listener,
        // and both before the pending-purchases flag, so only the first failure surfaces.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        PurchasesUpdatedListener purchasesUpdatedListener = this.listener;
        if (purchasesUpdatedListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (!this.pendingPurchasesEnabled) {
            throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
        }
        return this.listener != null ? new BillingClientImpl(this.pendingPurchasesEnabled, this.context, this.listener) : new BillingClientImpl(this.pendingPurchasesEnabled, this.context);
    }

    public final void enablePendingPurchases() {
        this.pendingPurchasesEnabled = true;
    }

    public final void setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }
}
