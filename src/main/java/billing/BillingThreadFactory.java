/*
 * Creates threads through the default factory and names them PlayBillingLibrary-1, -2 and so on;
 * the atomic counter keeps the numbers distinct when threads are created concurrently.
 */
package billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class BillingThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final AtomicInteger counter = new AtomicInteger(1);

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(final Runnable runnable) {
        Thread newThread = this.delegate.newThread(runnable);
        newThread.setName("PlayBillingLibrary-" + this.counter.getAndIncrement());
        return newThread;
    }
}
