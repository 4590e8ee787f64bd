// Stand-in for Google mobile ads (ads are not rebuilt): nothing is initialised.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
