/*
 * queryProductDetails parses one of these from each details string the store returns. productId is
 * required, so a string without it throws JSONException and marks the query ERROR.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the store's JSON.
 */
public final class Purchase {
    private final String productId;
    private final String title;
    private final OfferDetails offerDetails;

    Purchase(String json) throws JSONException {
        JSONObject jSONObject = new JSONObject(json);
        this.productId = jSONObject.getString("productId");
        this.title = jSONObject.optString("title");
        JSONObject offer = jSONObject.optJSONObject("oneTimePurchaseOfferDetails");
        // Null when the product has no one-time offer, so callers must check before reading a
        // price or an offer token.
        this.offerDetails = offer != null ? new OfferDetails(offer) : null;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final OfferDetails getOfferDetails() {
        return this.offerDetails;
    }
}
