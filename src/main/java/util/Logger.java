/*
 * Static helpers: warn writes to logcat at warning level, and responseCodeToString gives billing
 * response codes a name for logs.
 */
package util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static String responseCodeToString(int code) {
        // Any code outside -3 to 8 gives RESULT_CODE_UNKNOWN; 6, the code BillingClientImpl uses
        // for unreadable JSON, gives ERROR.
        switch (code) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return "RESULT_CODE_UNKNOWN";
        }
    }
}
