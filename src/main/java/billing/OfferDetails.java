/*
 * Holds the offer fields read once from the store's JSON; Purchase builds one only when
 * oneTimePurchaseOfferDetails is present.
 */
package billing;

import org.json.JSONObject;

/**
 * A one-time product's offer: the token that launches its purchase and its formatted price.
 */
public final class OfferDetails {
    private final String offerToken;
    private final String formattedPrice;

    OfferDetails(JSONObject jSONObject) {
        // optString returns an empty string for a missing key, so neither field is ever null.
        this.offerToken = jSONObject.optString("offerToken");
        this.formattedPrice = jSONObject.optString("formattedPrice");
    }

    public final String getOfferToken() {
        return this.offerToken;
    }

    public final String getFormattedPrice() {
        return this.formattedPrice;
    }
}
