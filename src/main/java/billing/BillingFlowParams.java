/*
 * The client calls it on the main thread once the store answers or TIMEOUT_MS runs out.
 */
package billing;

/**
 * Receives the BillingResult of an acknowledgement.
 */
public interface BillingFlowParams {
    void onResult(BillingResult billingResult);
}
