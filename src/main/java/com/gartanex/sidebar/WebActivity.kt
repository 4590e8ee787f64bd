/*
 * Displays the page named by the "url" extra inside a WebVieWidget, with a progress bar shown
 * until the widget reports the page as loaded. onCreate reads the night flag, asks the widget to
 * load, wires the back control and then attaches the load listener in configureWebView. The
 * listener records each loaded URL in currentUrl, cancels on certificate errors, keeps link
 * navigation in this view and injects page-styling JavaScript whenever a page finishes. Back
 * presses walk the web history before the activity closes.
 */
package com.gartanex.sidebar

import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.gartanex.ViewIds
import com.gartanex.R
import com.gartanex.utils.webview.WebVieWidget

class WebActivity : AppCompatActivity() {
    /**
     * Starts as the intent extra, or null if none was given, and is replaced by each URL that
     * onPageLoaded reports.
     */
    private var currentUrl: String? = null
    private var nightMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        // Read once here, so the default above is always overwritten and isNight returns this
        // value for the life of the activity.
        nightMode = resources.getBoolean(R.bool.isNight)

        currentUrl = intent.getStringExtra("url")

        findViewById<WebVieWidget>(ViewIds.webView).load(currentUrl, this)

        findViewById<LinearLayout>(ViewIds.backButton).setOnClickListener {
            closeOnClick(it)
        }

        findViewById<WebVieWidget>(ViewIds.webView).setBackgroundColor(Color.TRANSPARENT)

        configureWebView()
    }

    private fun configureWebView() {
        findViewById<WebVieWidget>(ViewIds.webView).setWebLoadListener(object : WebVieWidget.WebLoadListener() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling aborts any page with a certificate error; no path proceeds past it.
                handler?.cancel()
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {

            }

            // Every link is logged and loaded in this same view instead of being handed to another
            // app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>$url")
                view?.loadUrl(url!!)
                return false
            }

            // Swaps the progress bar for the web view once the widget signals a loaded page.
            override fun onPageLoaded(view: WebView, url: String) {
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                findViewById<WebVieWidget>(ViewIds.webView).visibility = View.VISIBLE
                currentUrl = url
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                view?.setBackgroundColor(Color.TRANSPARENT)
                super.onPageFinished(view, url)
                // Hide the page's top bar, ads and footer and set its background
                if (isNight()) {
                    println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>night")
                    // The statements run in order and each takes the first match with [0]. If a
                    // page lacks one of these elements, that lookup throws, the statements after
                    // it are skipped and the later elements stay visible. This runs after every
                    // finished page, including links followed inside the view.
                    view?.loadUrl(
                        "javascript:(function() { " +
                                " document.getElementsByClassName('TopBar')[0].style.display='none'; " +
                                " document.getElementsByClassName('BatFeedFlex')[0].style.marginTop ='0'; " +
                                " document.getElementsByTagName('body')[0].style.background='#001629'; " +
                                "document.getElementsByClassName('BatFeedAd')[0].style.display='none'; " +
                                "document.getElementsByClassName('BatFeedItem BatFeedItemNoBackground BatFeedItemFooter')[0].style.display='none';" +
                                " })()"
                    );
                } else {
                    println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>day")
                    view?.loadUrl(
                        "javascript:(function() { " +
                                " document.getElementsByClassName('TopBar')[0].style.display='none'; " +
                                " document.getElementsByClassName('BatFeedFlex')[0].style.marginTop ='0'; " +
                                " document.getElementsByTagName('body')[0].style.background='#001629'; " +
                                "document.getElementsByClassName('BatFeedAd')[0].style.display='none'; " +
                                "document.getElementsByClassName('BatFeedItem BatFeedItemNoBackground BatFeedItemFooter')[0].style.display='none';" +
                                " })()"
                    );
                }

            }
        })
    }


    fun closeOnClick(v: View) {
        finish()
    }

    /**
     * System back returns to the previous page in the view's history and leaves the activity only
     * when there is none.
     */
    override fun onBackPressed() {
        if (findViewById<WebVieWidget>(ViewIds.webView).canGoBack()) {
            findViewById<WebVieWidget>(ViewIds.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun isNight(): Boolean {
        return nightMode;
    }
}
