/*
 * Runs every store call on a two-thread executor and delivers its result to the caller's listener
 * on the main thread. Each query or acknowledgement is wrapped in a CallableAction and handed to
 * submit. submit also schedules an AsyncTimeoutRunnable on the main handler TIMEOUT_MS later,
 * which gives the listener SERVICE_TIMEOUT if the task hasn't finished by then. Purchase outcomes
 * don't come back through these tasks but through the receiver that broadcastManager registers in
 * startConnection and removes in endConnection. endConnection also shuts the executor down.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.ImmutableList;
import com.ixrator.psengine.PSEngine;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import store.BillingStore;

/**
 * The BillingClient that BillingClientBuilder builds. Queries run on its executor and time out
 * after TIMEOUT_MS; every result reaches its listener on the main thread.
 */
final class BillingClientImpl extends BillingClient {
    /**
     * Codes as Logger.responseCodeToString names them: -3 is SERVICE_TIMEOUT and 6 is ERROR.
     */
    static final int SERVICE_TIMEOUT = -3;
    static final int ERROR = 6;
    static final long TIMEOUT_MS = 30000;
    /**
     * Supplies the PurchasesUpdatedListener and registers and unregisters the purchase-update
     * receiver.
     */
    private final FlowParamsBuilder broadcastManager;
    /**
     * Every listener call in this class is posted here, so listeners run on the main thread
     * whichever worker thread produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two workers let one slow store call run beside another; shutdownNow in endConnection stops
     * them.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new BillingThreadFactory());

    BillingClientImpl(boolean pendingPurchasesEnabled, Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.broadcastManager = new FlowParamsBuilder(context, purchasesUpdatedListener);
    }

    BillingClientImpl(boolean pendingPurchasesEnabled, Context context) {
        this.broadcastManager = new FlowParamsBuilder(context);
    }

    /**
     * A success result passes a null debugMessage, so callers can't rely on a non-null message.
     */
    static BillingResult result(int code, String debugMessage) {
        BillingResult billingResult = new BillingResult();
        billingResult.setResponseCode(code);
        billingResult.setDebugMessage(debugMessage);
        return billingResult;
    }

    /**
     * The result a listener gets when its task hasn't finished within TIMEOUT_MS.
     */
    static BillingResult timeout() {
        return result(SERVICE_TIMEOUT, "Timeout communicating with service.");
    }

    /**
     * Asks the store for the owned purchases of the given type. The list is null when the
     * store's answer can't be read.
     */
    static FlowParamsBuilder buildPurchasesRequest(BillingClientImpl billingClientImpl, String type) {
        // One unreadable string discards the purchases parsed before it as well, so the caller
        // never gets a partial list.
        ArrayList purchases = new ArrayList();
        try {
            for (String json : BillingStore.getPurchases(type)) {
                purchases.add(new OwnedPurchase(json));
            }
        } catch (JSONException e) {
            return new FlowParamsBuilder(result(ERROR, e.getMessage()), null);
        }
        return new FlowParamsBuilder(result(0, null), purchases);
    }

    /**
     * A failed launch reaches the PurchasesUpdatedListener like any other purchase outcome.
     */
    final void onBillingResult(BillingResult billingResult) {
        // The null list follows PurchasesUpdatedListener's rule for a failed flow; a broadcast
        // always passes a list instead.
        this.broadcastManager.getPurchasesUpdatedListener().onPurchasesUpdated(billingResult, null);
    }

    private void submit(Callable task, Runnable onTimeout) {
        // The delayed runnable is posted whether or not the task finishes first; in mode 1 it
        // cancels the future and runs onTimeout only if the future is still unfinished after 30000
        // ms, as the test of a finished task shows.
        Future future = this.executor.submit(task);
        this.mainHandler.postDelayed(new AsyncTimeoutRunnable(future, onTimeout, 1), TIMEOUT_MS);
    }

    @Override
    public final void startConnection(ResponseListener responseListener) {
        // The receiver is registered before the support check is submitted, and stays registered
        // until endConnection.
        this.broadcastManager.registerReceiver();
        submit(new CallableAction(() -> {
            // The store's answer for in-app products becomes the response code as is; 0 (OK) means
            // billing can be used.
            BillingResult billingResult = result(BillingStore.isBillingSupported("inapp"), null);
            this.mainHandler.post(() -> responseListener.onResult(billingResult));
        }), () -> responseListener.onResult(timeout()));
    }

    @Override
    public final void queryProductDetails(QueryPurchasesParams queryPurchasesParams, QueryPurchasesListener queryPurchasesListener) {
        submit(new CallableAction(() -> {
            // Starts as OK; a product the store returns no JSON for is left out rather than
            // failing the query, so details can be shorter than the product list.
            BillingResult billingResult = result(0, null);
            ArrayList details = new ArrayList();
            try {
                for (Object request : queryPurchasesParams.getProductList()) {
                    ProductDetailsRequest product = (ProductDetailsRequest) request;
                    String json = BillingStore.getProductDetails(product.getProductType(), product.getProductId());
                    if (json != null) {
                        details.add(new Purchase(json));
                    }
                }
            } catch (JSONException e) {
                // The details read before the bad string are kept, but the result becomes ERROR
                // with the parser's message.
                billingResult = result(ERROR, e.getMessage());
            }
            // The lambda below can't capture billingResult because it is reassigned, so an
            // effectively final copy is taken.
            BillingResult answer = billingResult;
            this.mainHandler.post(() -> queryPurchasesListener.onProductDetailsResponse(answer, details));
        }), () -> queryPurchasesListener.onProductDetailsResponse(timeout(), new ArrayList()));
    }

    @Override
    public final void queryPurchases(PurchaseParams purchaseParams, PurchasesResponseListener purchasesResponseListener) {
        // QueryPurchasesTask reports through the callback, which reposts to the main thread; on
        // timeout the listener gets an empty immutable list.
        submit(new QueryPurchasesTask(this, purchaseParams.getProductType(),
                (billingResult, list) -> this.mainHandler.post(() -> purchasesResponseListener.onResponse(billingResult, list))),
                () -> purchasesResponseListener.onResponse(timeout(), ImmutableList.of()));
    }

    @Override
    public final void acknowledgePurchase(PurchaseParams purchaseParams, BillingFlowParams billingFlowParams) {
        submit(new CallableAction(() -> {
            // The token comes from PurchaseParams, and the store's response code is passed on
            // unchanged.
            BillingResult billingResult = result(BillingStore.acknowledgePurchase(purchaseParams.getToken()), null);
            this.mainHandler.post(() -> billingFlowParams.onResult(billingResult));
        }), () -> billingFlowParams.onResult(timeout()));
    }

    /**
     * Launches the purchase of the first product in the details. Its outcome comes back as a
     * PURCHASES_UPDATED broadcast; a launch the store refuses is delivered at once.
     */
    @Override
    public final BillingResult launchBillingFlow(PSEngine engine, PurchaseDetails purchaseDetails) {
        // Only the first ProductDetailsParams is used; an empty list throws
        // IndexOutOfBoundsException on the caller's thread.
        ProductDetailsParams params = (ProductDetailsParams) purchaseDetails.getPurchases().get(0);
        // Runs on the caller's thread, not the executor, so the store's immediate answer is what
        // this method returns.
        BillingResult billingResult = result(BillingStore.launchPurchase(engine, params.getProductDetails().getProductId(), params.getOfferToken()), null);
        // A refused launch is also posted to the main thread, so the PurchasesUpdatedListener
        // receives it after this method returns.
        if (billingResult.getResponseCode() != 0) {
            this.mainHandler.post(new AsyncTimeoutRunnable(this, billingResult, 0));
        }
        return billingResult;
    }

    @Override
    public final void endConnection() {
        // Unregistering first stops further broadcasts; shutdownNow interrupts running store calls
        // and discards queued ones.
        this.broadcastManager.unregisterReceiver();
        this.executor.shutdownNow();
    }
}
