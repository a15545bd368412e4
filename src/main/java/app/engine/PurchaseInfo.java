/*
 * Holds one in-app purchase record: the state number given to the constructor, a fixed product ID,
 * default key and token strings, a pending flag that starts false, and no Purchase object yet.
 */
package app.engine;

import billing.Purchase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PurchaseInfo
{

    public int state;

    public Purchase purchase;
    public String productId;
    public AtomicBoolean pending;
    public String licenseKey;

    public String token;
    public PurchaseInfo(int i)
    {
        state = i;
        productId = "com.ixrator.polda3cze.full";
        licenseKey = "79K\u010d";
        token = "none";
        pending = new AtomicBoolean();
        pending.set(false);
        purchase = null;
    }
}
