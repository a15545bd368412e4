/*
 * Called on the main thread, both for broadcast outcomes and for launches the store refuses.
 */
package billing;

import java.util.List;

/**
 * Receives the outcome of a purchase flow, with the purchases it made (null when the flow failed).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List list);
}
