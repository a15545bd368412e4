/*
 * One string field serves as product type or purchase token; the setters fill it and the two build
 * methods reject null before returning a new instance holding the same value.
 */
package billing;

public final class PurchaseParams {
    // Holds the product type or the purchase token, depending on which build method is used.
    private String productType;

    public PurchaseParams() {
    }

    /**
     * Same null check as build(), with a token-specific message; getToken and getProductType read
     * the same field.
     */
    public final PurchaseParams buildWithToken() {
        String token = this.productType;
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        PurchaseParams params = new PurchaseParams();
        params.productType = token;
        return params;
    }

    /**
     * The source must be non-null; only its single string is copied.
     */
    public PurchaseParams(PurchaseParams other) {
        this.productType = other.productType;
    }

    public final PurchaseParams build() {
        if (this.productType == null) {
            throw new IllegalArgumentException("Product type must be set");
        }
        return new PurchaseParams(this);
    }

    public final String getToken() {
        return this.productType;
    }

    public final void setProductTypeInapp() {
        this.productType = "inapp";
    }

    public final void setProductType(String productType) {
        this.productType = productType;
    }

    public final String getProductType() {
        return this.productType;
    }
}
