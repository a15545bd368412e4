/*
 * Collects the ProductDetailsParams list for launchBillingFlow, which reads only its first
 * element.
 */
package billing;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseDetailsBuilder {
    private ArrayList productDetailsParamsList;

    PurchaseDetailsBuilder() {
    }

    public final void setProductDetailsParamsList(List list) {
        // The list is copied, so later changes to the caller's list don't reach the built details;
        // if build runs without this call, the purchases stay null.
        this.productDetailsParamsList = new ArrayList(list);
    }

    /**
     * A one-time purchase replaces no old purchase, so the subscription update is built with the
     * old purchase optional, and its result becomes the details' result.
     */
    public final PurchaseDetails build() {
        SubscriptionUpdateBuilder subscriptionUpdate = new SubscriptionUpdateBuilder();
        subscriptionUpdate.oldPurchaseOptional = true;
        PurchaseDetails purchaseDetails = new PurchaseDetails();
        PurchaseDetails.setResult(purchaseDetails, subscriptionUpdate.build());
        PurchaseDetails.setPurchases(purchaseDetails, this.productDetailsParamsList);
        return purchaseDetails;
    }
}
