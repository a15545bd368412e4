/*
 * Robolectric tests of the billing layer. They check the builders' validation messages and how the
 * timeout runnable treats finished and unfinished futures. They also follow a purchase update from
 * a sent broadcast to the listener, and then check that none arrives once the receiver is removed.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrator.psengine.PSEngine;

@RunWith(RobolectricTestRunner.class)
public class BillingLibraryTest {
	static String message(Class<? extends Throwable> type, Runnable build) {
		// assertThrows takes a ThrowingRunnable, so the Runnable is adapted by method reference,
		// and the thrown exception's message is returned for matching.
		return assertThrows(type, build::run).getMessage();
	}

	@Test
	public void buildersRefuseMissingParts() {
		assertEquals("Please provide a valid Context.", message(IllegalArgumentException.class, () -> BillingClient.newBuilder(null).build()));
		// The builder needs a real Context, so an activity is created without running its
		// lifecycle.
		BillingClientBuilder builder = BillingClient.newBuilder(Robolectric.buildActivity(PSEngine.class).get());
		// The checks run in order: a missing listener is reported first, and only after one is set
		// does the pending-purchases requirement fail.
		assertTrue(message(IllegalArgumentException.class, builder::build).contains("listener"));
		builder.setListener((result, list) -> { });
		assertTrue(message(IllegalArgumentException.class, builder::build).contains("pending purchases"));

		assertEquals("Product id must be provided.", message(IllegalArgumentException.class, () -> {
			FlowParamsBuilder product = new FlowParamsBuilder();
			product.setProductTypeInapp();
			product.buildForProduct();
		}));
		// With no ProductDetails set, build fails with NullPointerException rather than
		// IllegalArgumentException.
		assertTrue(message(NullPointerException.class, () -> new FlowParamsBuilder().build()).startsWith("ProductDetails"));
		assertEquals("Product type must be set", message(IllegalArgumentException.class, () -> new PurchaseParams().build()));
		assertEquals("Purchase token must be set", message(IllegalArgumentException.class, () -> new PurchaseParams().buildWithToken()));
		assertThrows(IllegalArgumentException.class, () -> new SubscriptionUpdateBuilder().build());
	}

	@Test
	public void timeoutCancelsOnlyAnUnfinishedTask() {
		List<String> ran = new ArrayList<>();
		FutureTask<Object> pending = new FutureTask<>(() -> null);
		// In mode 1, a future that never ran is cancelled and the fallback runs.
		new AsyncTimeoutRunnable(pending, (Runnable) () -> ran.add("fallback"), 1).run();
		assertTrue(pending.isCancelled());
		assertEquals(List.of("fallback"), ran);

		FutureTask<Object> done = new FutureTask<>(() -> null);
		// Running the task first marks it done, so the later timeout neither cancels it nor adds
		// to ran.
		done.run();
		new AsyncTimeoutRunnable(done, (Runnable) () -> ran.add("late"), 1).run();
		assertFalse(done.isCancelled());
		assertEquals(List.of("fallback"), ran);
	}

	@Test
	public void purchasesUpdatedBroadcastReachesTheListenerUntilDetached() {
		Context context = RuntimeEnvironment.getApplication();
		List<String> updates = new ArrayList<>();
		FlowParamsBuilder receiver = new FlowParamsBuilder(context, (result, list) -> {
			StringBuilder update = new StringBuilder(Integer.toString(result.getResponseCode()));
			for(Object purchase : list) {
				OwnedPurchase owned = (OwnedPurchase) purchase;
				update.append(" ").append(owned.getProducts()).append(owned.getPurchaseState()).append(owned.getPurchaseToken()).append(owned.isAcknowledged());
			}
			updates.add(update.toString());
		});
		// The listener records the response code and then each purchase's products, state, token
		// and acknowledged flag, in order.
		receiver.registerReceiver();
		Intent purchased = new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0);
		// One pending purchase (state 2) with no acknowledged key is recorded as 0 [a]2tfalse.
		context.sendBroadcast(new Intent(purchased).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST",
				new ArrayList<>(List.of("{\"productIds\":[\"a\"],\"purchaseState\":2,\"purchaseToken\":\"t\"}"))));
		// A purchase that can't be read turns the update into an error.
		context.sendBroadcast(new Intent(purchased).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST",
				new ArrayList<>(List.of("{\"purchaseState\":1}"))));
		// Broadcasts are delivered through the main looper, so it must be idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("0 [a]2tfalse", "6"), updates);

		receiver.unregisterReceiver();
		// After unregistering, the same broadcast reaches nobody and the count stays at 2.
		context.sendBroadcast(purchased);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, updates.size());
	}
}
