/*
 * JavaScript bridge that the checkout page calls to start a payment. Each call is logged as an
 * analytics event with its raw payload. It is then queued in the base bridge as a
 * ProcessPaymentAction rather than handled at once.
 */
package app.checkout.web;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

public class CheckoutJsBridge extends BaseJsBridge {
    public final CheckoutHost host;

    public CheckoutJsBridge(final CheckoutHost host, final int loadStartTime) {
        super(host, loadStartTime);
        this.host = host;
    }

    /**
     * Static accessor for the host, usable by the queued action classes.
     */
    public static CheckoutHost getHost(CheckoutJsBridge checkoutJsBridge) {
        return checkoutJsBridge.host;
    }

    @JavascriptInterface
    public void processPayment(final String data) {
        // Save method call for analytics
        final Map<String, Object> metadata = new HashMap<>();
        metadata.put(
                "data",
                data
        );
        AnalyticsUtil.trackEvent(AnalyticsEvent.CHECKOUT_PLUGIN_PROCESS_PAYMENT_CALLED, metadata);

        // Add action to queue
        super.enqueue(new ProcessPaymentAction(this, data));
    }
}
