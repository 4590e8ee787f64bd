/*
 * Queued action that asks the bridge's callbacks to load a URL, stored at creation.
 */
package app.checkout.web;

public final class LoadUrlAction implements CheckoutAction {
    public BaseJsBridge checkout;
    public String url;

    public LoadUrlAction(final BaseJsBridge checkout, final String url) {
        this.checkout = checkout;
        this.url = url;
    }

    @Override
    public void execute() {
        checkout.callbacks.loadUrl(url);
    }

    /**
     * Cancelling leaves nothing to clean up.
     */
    @Override
    public void cancel() {
    }
}
