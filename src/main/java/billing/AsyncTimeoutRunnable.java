/*
 * Runs one of two deferred actions chosen by kind: kind 0 hands a BillingResult to a
 * BillingClientImpl, and any other kind acts as a timeout watchdog over a Future, cancelling it
 * and running an optional fallback Runnable.
 */
package billing;

import java.util.concurrent.Future;
import util.Logger;

public final class AsyncTimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public AsyncTimeoutRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                ((BillingClientImpl) obj2).onBillingResult((BillingResult) obj);
                return;
            default:
                Future future = (Future) obj2;
                Runnable runnable = (Runnable) obj;
                // A finished or already cancelled task is left alone, so the fallback runs only
                // when this watchdog interrupts work that is still in progress.
                if (future.isDone() || future.isCancelled()) {
                    return;
                }
                future.cancel(true);
                Logger.warn("BillingClient", "Async task is taking too long, cancel it!");
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }
}
