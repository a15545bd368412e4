/*
 * Reads six pricing fields from JSON with opt getters, which yield defaults instead of throwing
 * for absent keys; nothing is retained.
 */
package billing;

import org.json.JSONObject;

public final class PricingPhase {
    PricingPhase(JSONObject jSONObject) {
        jSONObject.optString("billingPeriod");
        jSONObject.optString("priceCurrencyCode");
        jSONObject.optString("formattedPrice");
        jSONObject.optLong("priceAmountMicros");
        jSONObject.optInt("recurrenceMode");
        jSONObject.optInt("billingCycleCount");
    }
}
