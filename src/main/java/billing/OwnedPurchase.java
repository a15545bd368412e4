/*
 * Parses one purchase JSON string in the constructor, so a malformed entry fails with
 * JSONException there and callers can reject the whole batch. The object is read-only after
 * construction.
 */
package billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase the user owns, read from the store's JSON. Purchase state 1 is purchased, 2 pending.
 */
public final class OwnedPurchase {
    private final ArrayList products = new ArrayList();
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    OwnedPurchase(String json) throws JSONException {
        JSONObject jSONObject = new JSONObject(json);
        // productIds, purchaseState and purchaseToken are required, since the get methods throw
        // when a key is missing; acknowledged is optional and defaults to false.
        JSONArray productIds = jSONObject.getJSONArray("productIds");
        for (int i = 0; i < productIds.length(); i++) {
            this.products.add(productIds.getString(i));
        }
        this.purchaseState = jSONObject.getInt("purchaseState");
        this.purchaseToken = jSONObject.getString("purchaseToken");
        this.acknowledged = jSONObject.optBoolean("acknowledged");
    }

    /**
     * Returns the held list itself, so a caller's changes show in this purchase.
     */
    public final List getProducts() {
        return this.products;
    }

    public final int getPurchaseState() {
        return this.purchaseState;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final boolean isAcknowledged() {
        return this.acknowledged;
    }
}
