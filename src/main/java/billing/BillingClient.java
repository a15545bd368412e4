/*
 * Abstract billing client API; callers get a BillingClientBuilder through newBuilder, and
 * subclasses supply the connection, purchase and query operations.
 */
package billing;

import com.ixrator.psengine.PSEngine;

public abstract class BillingClient {
    /**
     * The engine becomes the builder's Context; build() later insists on a purchases listener and
     * on enablePendingPurchases() having been called before it creates a client.
     */
    public static BillingClientBuilder newBuilder(PSEngine psEngine) {
        return new BillingClientBuilder(psEngine);
    }

    /**
     * Implementations return a BillingResult for the launch.
     */
    public abstract BillingResult launchBillingFlow(PSEngine engine, PurchaseDetails purchaseDetails);

    public abstract void acknowledgePurchase(PurchaseParams purchaseParams, BillingFlowParams billingFlowParams);

    public abstract void endConnection();

    public abstract void startConnection(ResponseListener responseListener);

    public abstract void queryProductDetails(QueryPurchasesParams queryPurchasesParams, QueryPurchasesListener queryPurchasesListener);

    public abstract void queryPurchases(PurchaseParams purchaseParams, PurchasesResponseListener purchasesResponseListener);
}
