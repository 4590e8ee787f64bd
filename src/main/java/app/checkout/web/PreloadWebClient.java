/*
 * WebViewClient for the preloading web view. It times the load and sends its finish and errors to
 * Preloader. onPageStarted records a start time and tags the preload view with it. onPageFinished
 * stores the elapsed time once, then signals that preloading finished. The error callbacks signal
 * a preload error instead.
 */
package app.checkout.web;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Preload Web client
 * Quits the loader on error.
 */
public final class PreloadWebClient extends WebViewClient {
    /**
     * Reset by every page start, so a timing runs from the most recent start.
     */
    public long loadStartTime;

    @Override
    public void onPageFinished(WebView view, String url) {
        long now = System.nanoTime();

        // Calculate the time taken for pre-loading content
        if (!Preloader.hasPreloadTime()) {
            // nanoTime differences, e.g. 1_500_000_000 minus 500_000_000, give nanoseconds.
            Preloader.setPreloadTime(now - loadStartTime);
            Log.d("com.razorpay.checkout", "Preload finished in " + Utils.round(Preloader.getPreloadTime(), 2) + " sec.");
        }

        // Notify that preloading finished
        Preloader.onPreloadFinished();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loadStartTime = System.nanoTime();

        WebView preloadView = Preloader.getWebView();

        // If the view is missing, the start is tracked as an analytics event rather than tagged.
        if (preloadView != null) {
            preloadView.setTag(loadStartTime);
            Log.d("com.razorpay.checkout", "Preload started!");
        } else {
            Map<String, Object> metadata = new HashMap<>();
            metadata.put(
                    "error_location",
                    "Checkout->Preload()->onPageStarted"
            );
            AnalyticsUtil.trackEvent(AnalyticsEvent.WEB_VIEW_UNEXPECTED_NULL, metadata);
        }
    }

    /**
     * On newer API levels this callback also fires for failing sub-resources, not just the main
     * page.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        Log.d("com.razorpay.checkout", "onReceivedError NEW while pre-loading!");
        Preloader.onPreloadError();
    }

    // Legacy callback for older API levels
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("com.razorpay.checkout", "onReceivedError OLD while pre-loading!");
        Preloader.onPreloadError();
    }
}
