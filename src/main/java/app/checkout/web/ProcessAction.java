/*
 * Queued action that fetches data from the callbacks and delivers it back through the bridge.
 */
package app.checkout.web;

public final class ProcessAction implements CheckoutAction {
    public BaseJsBridge checkout;

    public ProcessAction(final BaseJsBridge checkout) {
        this.checkout = checkout;
    }

    @Override
    public void execute() {
        BaseJsBridge.deliverData(checkout, checkout.callbacks.getData());
    }

    /**
     * Cancelling has nothing to release.
     */
    @Override
    public void cancel() {
    }
}
