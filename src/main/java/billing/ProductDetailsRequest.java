/*
 * Takes a product id and type from a FlowParamsBuilder when it is built; queryProductDetails reads
 * both to ask the store for that product's details.
 */
package billing;

/**
 * One product of a details query, built by FlowParamsBuilder.buildForProduct.
 */
public final class ProductDetailsRequest {
    private final String productId;
    private final String productType;

    ProductDetailsRequest(FlowParamsBuilder flowParamsBuilder) {
        this.productId = FlowParamsBuilder.getProductId(flowParamsBuilder);
        this.productType = FlowParamsBuilder.getProductType(flowParamsBuilder);
    }

    final String getProductId() {
        return this.productId;
    }

    final String getProductType() {
        return this.productType;
    }
}
