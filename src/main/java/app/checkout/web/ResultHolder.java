/*
 * Holds a CheckoutNavigator reference for this ResultCallback implementation.
 */
package app.checkout.web;

public final class ResultHolder implements ResultCallback {
    public CheckoutNavigator navigator;

    public ResultHolder(CheckoutNavigator navigator) {
        this.navigator = navigator;
    }
}
