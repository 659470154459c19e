package app.logging;

import android.util.Log;

/** Log output of the billing helpers. */
public final class BillingLogger {
    private BillingLogger() {}

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
