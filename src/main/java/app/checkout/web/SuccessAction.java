/*
 * Queued action that signals success to the bridge's callbacks.
 */
package app.checkout.web;

public final class SuccessAction implements CheckoutAction {
    public BaseJsBridge checkout;

    public SuccessAction(final BaseJsBridge checkout) {
        this.checkout = checkout;
    }

    @Override
    public void execute() {
        checkout.callbacks.onSuccess();
    }

    /**
     * Cancelling does nothing, since nothing is held.
     */
    @Override
    public void cancel() {
    }
}
