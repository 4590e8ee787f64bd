// Stand-in for the Appodeal ad SDK (ads are not rebuilt): no ads are fetched or drawn. An
// interstitial counts as loaded once initialize asks for one; showing it reports shown, then
// closed, to the interstitial callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;

    private static InterstitialCallbacks callbacks;
    private static boolean interstitialLoaded;

    private Appodeal() {
    }

    /**
     * This setter and the two below are empty, so unlike the SDK the view id, testing mode and
     * location check setting change nothing.
     */
    public static void setBannerViewId(int id) {
    }

    public static void setTesting(boolean testing) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        if ((adTypes & INTERSTITIAL) != INTERSTITIAL) return;
        interstitialLoaded = true;
        // Reported once the caller has set its callbacks, as a real load ends later.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callbacks != null) callbacks.onInterstitialLoaded(false);
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        callbacks = interstitialCallbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (adTypes != INTERSTITIAL || !interstitialLoaded || callbacks == null) return false;
        interstitialLoaded = false;
        callbacks.onInterstitialShown();
        callbacks.onInterstitialClosed();
        return true;
    }
}
