/*
 * Holds a response code and debug message; the kind field records which constructor made it, and
 * toString formats code and message only for kind 2, falling back to Object's form for any other
 * kind.
 */
package billing;

import util.Logger;

public final class BillingResult {
    public final int kind;
    private int responseCode;
    private String debugMessage;

    public BillingResult() {
        this.kind = 2;
    }

    /**
     * The copy is always kind 2 whatever this instance's kind, so a copy of a createEmpty() result
     * prints as formatted text.
     */
    public final BillingResult copy() {
        BillingResult billingResult = new BillingResult();
        billingResult.responseCode = this.responseCode;
        billingResult.debugMessage = this.debugMessage;
        return billingResult;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 2:
                StringBuilder sb = new StringBuilder("Response Code: ");
                sb.append(Logger.responseCodeToString(this.responseCode));
                sb.append(", Debug Message: ");
                sb.append(this.debugMessage);
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public final void setResponseCode(int i) {
        this.responseCode = i;
    }

    public final void setDebugMessage(String str) {
        this.debugMessage = str;
    }

    /**
     * The argument is ignored; the result is kind 0 with code 0 and a null message.
     */
    public BillingResult(int i) {
        this.kind = 0;
        this.responseCode = 0;
    }

    public BillingResult(Object obj) {
        this.kind = 1;
        this.debugMessage = "";
    }

    /**
     * Produces kind 1 with code 0 and an empty, not null, debug message.
     */
    public static BillingResult createEmpty() {
        return new BillingResult(null);
    }

    static void clearDebugMessage(BillingResult billingResult) {
        billingResult.debugMessage = null;
    }

    static void clearResponseCode(BillingResult billingResult) {
        billingResult.responseCode = 0;
    }

    final int getCode() {
        return this.responseCode;
    }

    final String getDebugMessage() {
        return this.debugMessage;
    }
}
