/*
 * Runnable that loads the page's init script into its web view, then a script passing this
 * activity's analytics data to the page's CheckoutBridge object.
 */
package app.checkout.web;

public final class AnalyticsRunnable implements Runnable {
    public CheckoutPage page;

    public AnalyticsRunnable(CheckoutPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // The init script goes first, so it runs before the analytics call.
        page.webViewManager.loadUrl(1, CheckoutPage.getInitScript(page));

        // Send analytics data to the page's CheckoutBridge
        final String script = String.format("javascript: CheckoutBridge.sendAnalyticsData({%s})",
                "data: " + AnalyticsUtil.getAnalyticsData(page.activity).toString());
        page.webViewManager.loadUrl(1, script);
    }
}
