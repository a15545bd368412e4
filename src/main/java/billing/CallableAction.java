/*
 * Adapts a PurchaseService to Callable so it can be submitted where a Callable is expected; call
 * runs execute and returns null.
 */
package billing;

import java.util.concurrent.Callable;

public final class CallableAction implements Callable {
    public final PurchaseService action;

    public CallableAction(PurchaseService action) {
        this.action = action;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        action.execute();
        return null;
    }
}
