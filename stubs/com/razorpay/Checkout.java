// Stand-in for the payment checkout (billing is not rebuilt): no payment can be made here, so
// open always answers unpaid through the listener's error callback.
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment not completed");
    }
}
