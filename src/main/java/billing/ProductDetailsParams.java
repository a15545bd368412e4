/*
 * Fixed snapshot of a FlowParamsBuilder's Purchase and offer token, captured at construction;
 * later changes to the builder do not affect it.
 */
package billing;

public final class ProductDetailsParams {
    private final Purchase productDetails;
    private final String offerToken;

    ProductDetailsParams(FlowParamsBuilder flowParamsBuilder) {
        this.productDetails = FlowParamsBuilder.getProductDetails(flowParamsBuilder);
        this.offerToken = FlowParamsBuilder.getOfferToken(flowParamsBuilder);
    }

    public final String getOfferToken() {
        return this.offerToken;
    }

    public final Purchase getProductDetails() {
        return this.productDetails;
    }
}
