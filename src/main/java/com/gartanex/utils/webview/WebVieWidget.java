/*
 * A WebView that turns on JavaScript and DOM storage right before each load, and lets callers hook
 * page completion through a WebLoadListener subclass. setWebLoadListener installs the listener as
 * the view's WebViewClient, so it replaces any client set before.
 */
package com.gartanex.utils.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that loads a page with JavaScript on (the screens inject their page scripts) and
 * reports each finished page to its WebLoadListener.
 */
public class WebVieWidget extends WebView {
    public WebVieWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url, Activity activity) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        loadUrl(url);
    }

    public void setWebLoadListener(WebLoadListener listener) {
        setWebViewClient(listener);
    }

    /**
     * A WebViewClient whose onPageFinished hands on to onPageLoaded.
     */
    public static class WebLoadListener extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            onPageLoaded(view, url);
        }

        /**
         * Does nothing by default; subclasses override this instead of onPageFinished.
         */
        public void onPageLoaded(WebView view, String url) {
        }
    }
}
