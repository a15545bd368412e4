/*
 * Stand-in for the store's billing service (not rebuilt here). It serves the products of its own
 * small catalogue, answers the owned purchases and answers every purchase unpaid: the buyer
 * cancels. Only a test's own markPaid call makes the store take a product as paid.
 */
package store;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BillingStore {
    public static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    /** product id: title, formatted price */
    private static final Map<String, String[]> CATALOGUE = Map.of(
            "com.ixrator.polda3cze.full", new String[] {"Full game", "2.99 EUR"});
    private static final Set<String> paid = new HashSet<>();
    /** purchase token: the owned purchase's JSON */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private BillingStore() {
    }

    public static int isBillingSupported(String type) {
        // Only "inapp" is supported; anything else, subscriptions included, answers 3 (billing
        // unavailable), whereas Play billing supports subscriptions.
        return "inapp".equals(type) ? 0 : 3;
    }

    /** The product's details as JSON, or null when the catalogue has no such product. */
    public static String getProductDetails(String type, String productId) throws JSONException {
        String[] product = CATALOGUE.get(productId);
        if (product == null || !"inapp".equals(type)) {
            return null;
        }
        JSONObject offer = new JSONObject().put("formattedPrice", product[1]).put("offerToken", "offer:" + productId);
        return new JSONObject().put("productId", productId).put("type", type).put("title", product[0])
                .put("oneTimePurchaseOfferDetails", offer).toString();
    }

    public static synchronized ArrayList<String> getPurchases(String type) {
        ArrayList<String> purchases = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (JSONObject purchase : owned.values()) {
                purchases.add(purchase.toString());
            }
        }
        return purchases;
    }

    /**
     * Starts a purchase: 4 (item unavailable) for an unknown product or offer, else 0, and the
     * outcome follows as a PURCHASES_UPDATED broadcast: cancelled (1), or purchased when paid.
     */
    public static synchronized int launchPurchase(Context context, String productId, String offerToken) {
        if (!CATALOGUE.containsKey(productId) || !("offer:" + productId).equals(offerToken)) {
            return 4;
        }
        Intent intent = new Intent(PURCHASES_UPDATED);
        ArrayList<String> purchases = new ArrayList<>();
        // The outcome is broadcast at once, with no purchase screen shown, and a product is bought
        // only when a test has marked it paid, whereas Play's billing lets the user complete or
        // cancel the purchase.
        if (paid.remove(productId)) {
            try {
                String token = "token:" + productId + ":" + owned.size();
                JSONObject purchase = new JSONObject().put("productIds", new JSONArray().put(productId))
                        .put("purchaseState", 1).put("purchaseToken", token).put("acknowledged", false);
                owned.put(token, purchase);
                purchases.add(purchase.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            intent.putExtra("RESPONSE_CODE", 0);
        } else {
            intent.putExtra("RESPONSE_CODE", 1);
            intent.putExtra("DEBUG_MESSAGE", "The buyer cancelled.");
        }
        intent.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", purchases);
        context.sendBroadcast(intent);
        return 0;
    }

    /** 0 when the purchase is owned and now acknowledged, 8 (item not owned) otherwise. */
    public static synchronized int acknowledgePurchase(String purchaseToken) {
        JSONObject purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return 8;
        }
        try {
            purchase.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    /** For tests only: the next purchase of the product is paid. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    /** For tests only: forgets what was paid and owned. */
    public static synchronized void reset() {
        paid.clear();
        owned.clear();
    }
}
