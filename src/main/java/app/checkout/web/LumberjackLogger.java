package app.checkout.web;

import android.util.Log;

/**
 * Callback that only logs the response body under the checkout debug tag.
 */
public final class LumberjackLogger implements LumberjackCallback {
    /** Callback triggered on getting result from Lumberjack */
    @Override
    public void onResponse(final ApiResponse payload) {
        // A null payload throws NullPointerException here.
        Log.d("com.razorpay.checkout", "Response from lumberjack: " + payload.getBody());
    }
}
