/*
 * Callback pair reporting either a BillingResult or a lost connection.
 */
package billing;

public interface ResponseListener {
    void onDisconnected();

    void onResult(BillingResult billingResult);
}
