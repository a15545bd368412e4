/*
 * Serves as several builders sharing two untyped slots: depending on the constructor or setters
 * used, primary holds a Purchase, a product type string, a Context or a result list, and secondary
 * holds an offer token, a product id, a BillingDelegate or a BillingResult. The accessors simply
 * cast the slot, so reading it under the wrong role throws ClassCastException. build() and
 * buildForProduct() check the slots and pass this builder to the ProductDetailsParams or
 * ProductDetailsRequest constructor.
 */
package billing;

import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public final class FlowParamsBuilder {
    // Shared slots whose meaning depends on the constructor and setters that were used.
    private Object secondary;
    private Object primary;

    public FlowParamsBuilder() {
        this.secondary = null;
        this.primary = null;
    }

    public FlowParamsBuilder(Context context) {
        this.primary = context;
        this.secondary = new BillingDelegate(this);
    }

    public FlowParamsBuilder(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.primary = context;
        this.secondary = new BillingDelegate(this, purchasesUpdatedListener);
    }

    /**
     * Reads the same slot as getOfferToken; which meaning applies depends on how the builder was
     * filled.
     */
    static String getProductId(FlowParamsBuilder flowParamsBuilder) {
        return (String) flowParamsBuilder.secondary;
    }

    static String getOfferToken(FlowParamsBuilder flowParamsBuilder) {
        return (String) flowParamsBuilder.secondary;
    }

    static BillingDelegate getDelegate(FlowParamsBuilder flowParamsBuilder) {
        return (BillingDelegate) flowParamsBuilder.secondary;
    }

    static String getProductType(FlowParamsBuilder flowParamsBuilder) {
        return (String) flowParamsBuilder.primary;
    }

    static Purchase getProductDetails(FlowParamsBuilder flowParamsBuilder) {
        return (Purchase) flowParamsBuilder.primary;
    }

    public final ProductDetailsParams build() {
        // Only null checks happen here; the String type of secondary is checked when
        // ProductDetailsParams casts it, throwing ClassCastException there.
        if (this.primary == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        if (this.secondary == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
        }
        return new ProductDetailsParams(this);
    }

    // Fails if no delegate is set and reads the delegate's static state.
    final void checkReceiver() {
        BillingDelegate delegate = (BillingDelegate) this.secondary;
        int flags = BillingDelegate.FLAGS;
        delegate.getClass();
    }

    public final ProductDetailsRequest buildForProduct() {
        // The first-party test comes first; a null primary fails equals and falls through, and a
        // missing product id is reported before a missing type.
        if ("first_party".equals((String) this.primary)) {
            throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
        }
        if (this.secondary == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        if (this.primary == null) {
            throw new IllegalArgumentException("Product type must be provided.");
        }
        return new ProductDetailsRequest(this);
    }

    public final void setProductDetails(Purchase purchase) {
        this.primary = purchase;
        // Without offer details the previous secondary value stays in place, so an offer token set
        // earlier survives.
        if (purchase.getOfferDetails() != null) {
            this.secondary = purchase.getOfferDetails().getOfferToken();
        }
    }

    public final void setOfferToken(String str) {
        this.secondary = str;
    }

    public final void setProductTypeInapp() {
        this.primary = "inapp";
    }

    public final BillingResult getResult() {
        return (BillingResult) this.secondary;
    }

    public final List getSkuDetailsList() {
        return (List) this.primary;
    }

    final PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return BillingDelegate.getListener((BillingDelegate) this.secondary);
    }

    final void unregisterReceiver() {
        ((BillingDelegate) this.secondary).unregisterReceiver((Context) this.primary);
    }

    final void registerReceiver() {
        // The filter listens for both purchase-update and alternative-billing broadcasts; the
        // delegate registers it against the Context stored in primary.
        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        ((BillingDelegate) this.secondary).registerReceiver((Context) this.primary, intentFilter);
    }

    public FlowParamsBuilder(BillingResult billingResult, ArrayList arrayList) {
        this.primary = arrayList;
        this.secondary = billingResult;
    }
}
