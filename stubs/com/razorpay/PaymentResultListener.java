// Stand-in for the payment checkout's result callback (billing is not rebuilt; see Checkout).
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
