/*
 * Performs a purchases query as a Callable: call asks BillingClientImpl for a FlowParamsBuilder
 * holding a result and a list, and always reports the BillingResult to the listener.
 */
package billing;

import java.util.List;
import java.util.concurrent.Callable;
import com.google.common.collect.ImmutableList;

final class QueryPurchasesTask implements Callable {
    final BillingClientImpl client;
    final String productType;
    final PurchasesResponseListener listener;

    QueryPurchasesTask(BillingClientImpl billingClientImpl, String str, PurchasesResponseListener purchasesResponseListener) {
        this.client = billingClientImpl;
        this.productType = str;
        this.listener = purchasesResponseListener;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        List skuDetailsList;
        FlowParamsBuilder buildPurchasesRequest = BillingClientImpl.buildPurchasesRequest(this.client, this.productType);
        skuDetailsList = buildPurchasesRequest.getSkuDetailsList();
        PurchasesResponseListener responseListener = this.listener;
        // A null list is replaced by an empty ImmutableList, so the listener gets a list in both
        // branches; the result is passed through unchanged.
        if (skuDetailsList != null) {
            responseListener.onResponse(buildPurchasesRequest.getResult(), buildPurchasesRequest.getSkuDetailsList());
            return null;
        }
        responseListener.onResponse(buildPurchasesRequest.getResult(), ImmutableList.of());
        return null;
    }
}
