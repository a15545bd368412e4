/*
 * Called on the main thread, with an empty immutable list when the query times out.
 */
package billing;

import java.util.List;

/**
 * Receives the owned purchases that QueryPurchasesTask found.
 */
public interface PurchasesResponseListener {
    void onResponse(BillingResult billingResult, List list);
}
