/*
 * Validates old-purchase update parameters and returns a kind 0 BillingResult with code 0 and a
 * null message.
 */
package billing;

import android.text.TextUtils;

public final class SubscriptionUpdateBuilder {
    boolean oldPurchaseOptional;

    SubscriptionUpdateBuilder() {
    }

    public final BillingResult build() {
        char c;
        // Every isEmpty call receives null, which TextUtils treats as empty, so c is 0 and no
        // external id is seen; build() therefore throws unless oldPurchaseOptional is true.
        if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
            c = 0;
        } else {
            c = 1;
        }
        boolean hasExternalTransactionId = TextUtils.isEmpty(null) ^ true;
        if (c != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        if (!this.oldPurchaseOptional && c == 0 && !hasExternalTransactionId) {
            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
        }
        BillingResult billingResult = new BillingResult(0);
        BillingResult.clearDebugMessage(billingResult);
        BillingResult.clearResponseCode(billingResult);
        return billingResult;
    }
}
