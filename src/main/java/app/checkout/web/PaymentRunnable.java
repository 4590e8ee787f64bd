/*
 * Runnable that fetches an order's status for the checkout page, using the order id, key and token
 * stored at construction.
 */
package app.checkout.web;

public final class PaymentRunnable implements Runnable {
    public final CheckoutPage page;

    public String orderId;
    public String key;
    public String token;

    public PaymentRunnable(CheckoutPage page, String orderId, String key, String token) {
        this.page = page;

        this.orderId = orderId;
        this.key = key;
        this.token = token;
    }

    @Override
    public void run() {
        // The listener keeps this runnable, so it can reach the page and these fields when the
        // status arrives.
        OrderStatusListener listener = new OrderStatusListener(this);

        // Call fetch order status method
        CheckoutUtils.fetchOrderStatus(page.activity, orderId, key, token, listener);
    }
}
