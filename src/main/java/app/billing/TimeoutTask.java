/*
 * When run, it cancels a future that has not finished, interrupting its thread, and then invokes
 * an optional timeout callback.
 */
package app.billing;

import android.util.Log;

import java.util.concurrent.Future;

/** Cancels the future if it is still running, then runs the timeout callback. */
public final class TimeoutTask implements Runnable {
    public final Future future;
    public final Runnable onTimeout;

    public TimeoutTask(Future future, Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        // A future that has already finished or been cancelled is left alone and the callback is
        // skipped, so a late run does nothing.
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        future.cancel(true);
        Log.w("BillingClient", "Async task is taking too long, cancel it!");
        if (onTimeout != null) {
            onTimeout.run();
        }
    }
}
