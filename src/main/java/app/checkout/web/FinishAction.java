/*
 * Queued action that notifies the bridge's callbacks that checkout finished.
 */
package app.checkout.web;

public final class FinishAction implements CheckoutAction {
    public BaseJsBridge checkout;

    public FinishAction(final BaseJsBridge checkout) {
        this.checkout = checkout;
    }

    @Override
    public void execute() {
        checkout.callbacks.onFinish();
    }

    /**
     * Has no side effects to undo.
     */
    @Override
    public void cancel() {
    }
}
