/*
 * Queued action that asks the callbacks for one payment's data by id and passes it back through
 * the bridge.
 */
package app.checkout.web;

public final class LoadPaymentAction implements CheckoutAction {
    public BaseJsBridge checkout;
    public String paymentId;

    public LoadPaymentAction(final BaseJsBridge checkout, final String paymentId) {
        this.checkout = checkout;
        this.paymentId = paymentId;
    }

    @Override
    public void execute() {
        // The lookup happens when the action runs, not when it is queued.
        BaseJsBridge.deliverPaymentData(checkout, checkout.callbacks.getPaymentData(paymentId));
    }

    @Override
    public void cancel() {
    }
}
