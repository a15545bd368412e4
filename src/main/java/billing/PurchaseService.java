/*
 * BillingClientImpl implements it with lambdas that query the store and post their result to the
 * main thread.
 */
package billing;

/**
 * One call to the store, run on the client's executor through CallableAction.
 */
public interface PurchaseService {
    void execute();
}
