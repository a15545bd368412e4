/*
 * Called on the main thread; details leave out unknown products, and a timeout passes an empty
 * list.
 */
package billing;

import java.util.ArrayList;

/**
 * Receives the product details that a QueryPurchasesParams request asked for.
 */
public interface QueryPurchasesListener {
    void onProductDetailsResponse(BillingResult billingResult, ArrayList details);
}
