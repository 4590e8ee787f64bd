package app.checkout.web;

import android.view.View;

// Listener to dismiss the checkout when clicked
public final class DismissClickListener implements View.OnClickListener {
    /**
     * Keeps no view or state, so one instance can be shared across views.
     */
    @Override
    public void onClick(View v) {
        CheckoutUtils.dismiss();
    }
}
