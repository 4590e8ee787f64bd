/*
 * Queued action that reports an error message to the bridge's callbacks when it runs.
 */
package app.checkout.web;

public final class ErrorAction implements CheckoutAction {
    public BaseJsBridge checkout;
    public String message;

    public ErrorAction(final BaseJsBridge checkout, final String message) {
        this.checkout = checkout;
        this.message = message;
    }

    @Override
    public void execute() {
        checkout.callbacks.onError(message);
    }

    /**
     * There is nothing to undo, so cancelling does nothing.
     */
    @Override
    public void cancel() {
    }
}
