package billing;

import com.ixrator.psengine.PSEngine;

/**
 * Start here with newBuilder. The PSEngine passed in is stored as the builder's Android Context.
 */
public abstract class BillingClient {
    public static BillingClientBuilder newBuilder(PSEngine psEngine) {
        return new BillingClientBuilder(psEngine);
    }

    /**
     * Implementations return a BillingResult for the connection attempt.
     */
    public abstract BillingResult startConnection(PSEngine engine, PurchaseDetails purchaseDetails);

    public abstract void launchFlow(PurchaseParams purchaseParams, BillingFlowParams billingFlowParams);

    public abstract void endConnection();

    public abstract void registerListener(ResponseListener responseListener);

    public abstract void queryPurchases(QueryPurchasesParams queryPurchasesParams, QueryPurchasesListener queryPurchasesListener);

    public abstract void consumePurchase(PurchaseParams purchaseParams, PurchasesResponseListener purchasesResponseListener);
}
