/*
 * Queued action that hands two strings to the callbacks' submit method when run.
 */
package app.checkout.web;

public final class SubmitAction implements CheckoutAction {
    public BaseJsBridge checkout;
    public String first;
    public String second;

    public SubmitAction(final BaseJsBridge checkout, final String first, final String second) {
        this.checkout = checkout;
        this.first = first;
        this.second = second;
    }

    @Override
    public void execute() {
        // The arguments keep their order: first, then second.
        checkout.callbacks.submit(first, second);
    }

    /**
     * No cleanup is needed on cancel.
     */
    @Override
    public void cancel() {
    }
}
