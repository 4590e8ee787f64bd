package app.checkout.web;

/**
 * Callbacks for the checkout, plus a way to set its URL.
 */
public interface CheckoutHost extends CheckoutCallbacks {
    /**
     * Sets the checkout URL
     *
     * @param url The checkout URL
     */
    void setUrl(final String url);
}
