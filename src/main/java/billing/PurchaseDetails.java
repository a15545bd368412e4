/*
 * Carries the outcome of a purchase operation: a BillingResult plus order and account ids, product
 * and purchase lists and two flags, filled through package-level static setters and read through
 * public getters.
 */
package billing;

import java.util.ArrayList;
import com.google.common.collect.ImmutableList;

public final class PurchaseDetails {
    private BillingResult result;
    private String orderId;
    private boolean hasOption;
    private boolean acknowledged;
    private String accountId;
    private ImmutableList products;
    private ArrayList purchases;

    PurchaseDetails() {
    }

    public static PurchaseDetailsBuilder newBuilder() {
        return new PurchaseDetailsBuilder();
    }

    /**
     * Delegates to the stored BillingResult, so setResult must have been called first or this and
     * getDebugMessage throw NullPointerException.
     */
    public final int getResponseCode() {
        return this.result.getCode();
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getDebugMessage() {
        return this.result.getDebugMessage();
    }

    public final ArrayList getPurchases() {
        // Each call returns a fresh mutable copy, so callers cannot alter the stored list;
        // purchases must be set or addAll fails on null.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(this.purchases);
        return arrayList;
    }

    public final ImmutableList getProducts() {
        return this.products;
    }

    public final boolean isAcknowledged() {
        return this.acknowledged;
    }

    final boolean hasData() {
        // False only when every field is at its empty value; for example null ids, code 0 and both
        // flags false give false, while acknowledged true alone gives true.
        return (this.orderId == null && this.accountId == null && this.result.getCode() == 0 && !this.hasOption && !this.acknowledged) ? false : true;
    }

    static void setHasOption(PurchaseDetails purchaseDetails, boolean hasOption) {
        purchaseDetails.hasOption = hasOption;
    }

    static void clearAcknowledged(PurchaseDetails purchaseDetails) {
        purchaseDetails.acknowledged = false;
    }

    static void clearOrderId(PurchaseDetails purchaseDetails) {
        purchaseDetails.orderId = null;
    }

    static void clearAccountId(PurchaseDetails purchaseDetails) {
        purchaseDetails.accountId = null;
    }

    static void setProducts(PurchaseDetails purchaseDetails, ImmutableList immutableList) {
        purchaseDetails.products = immutableList;
    }

    static void setPurchases(PurchaseDetails purchaseDetails, ArrayList arrayList) {
        purchaseDetails.purchases = arrayList;
    }

    static void setResult(PurchaseDetails purchaseDetails, BillingResult billingResult) {
        purchaseDetails.result = billingResult;
    }
}
