/*
 * Displays a web page from the "url" extra in a WebVieWidget, with a back control that leaves the
 * screen and a system back that first walks the page history. setupWebView attaches a load
 * listener that keeps navigation inside the view, refuses pages with SSL errors and reveals the
 * view once a page finishes. An Appodeal interstitial is initialized and shown only when
 * LiveStatus.isLive is true.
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
import app.core.LiveStatus
import com.appodeal.ads.Appodeal
import com.gartanex.R
import com.gartanex.utils.webview.WebVieWidget

class LiveScoreActivity : AppCompatActivity() {
    /**
     * Starts as the intent's url and is replaced by the url of each page that finishes loading.
     */
    var url: String? = null
    var isNight = true
    val appKey = "YOUR_APPODEAL_APP_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        isNight = resources.getBoolean(R.bool.isNight)
        url = intent.getStringExtra("url")
        findViewById<WebVieWidget>(R.id.web).load(url, this)
        findViewById<LinearLayout>(R.id.back).setOnClickListener { view -> onBackClick(view) }
        // The layout behind the page shows through.
        findViewById<WebVieWidget>(R.id.web).setBackgroundColor(Color.TRANSPARENT)
        setupWebView()
        if (LiveStatus.isLive) setupAds()
    }

    fun setupWebView() {
        findViewById<WebVieWidget>(R.id.web).setWebLoadListener(object : WebVieWidget.WebLoadListener() {
            // Loads the link in the same view, once. url!! throws if the link is null.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>$url")
                view?.loadUrl(url!!)
                return true
            }

            override fun onReceivedSslError(
                webView: WebView?,
                handler: SslErrorHandler?,
                sslError: SslError?,
            ) {
                // Cancelling stops loading any page whose certificate fails.
                handler?.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(webView: WebView, url: String) {
                // Each finished page hides the progress bar and shows the view.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<WebVieWidget>(R.id.web).visibility = View.VISIBLE
                setCurrentUrl(url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {}

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                view?.setBackgroundColor(Color.TRANSPARENT)
                super.onPageCommitVisible(view, url)
            }
        })
    }

    private fun setCurrentUrl(newUrl: String?) {
        url = newUrl
    }

    /**
     * The on-screen back control finishes at once, skipping the web history that system back uses.
     */
    private fun onBackClick(v: View) {
        finish()
    }

    override fun onBackPressed() {
        // System back steps through the page history and closes the activity only when no history
        // is left.
        if (findViewById<WebVieWidget>(R.id.web).canGoBack()) {
            findViewById<WebVieWidget>(R.id.web).goBack()
        } else {
            super.onBackPressed()
        }
    }



    fun setupAds() {


        Appodeal.setTesting(false)
        Appodeal.disableLocationPermissionCheck()
        Appodeal.initialize(this, appKey, Appodeal.INTERSTITIAL)

        // The interstitial is shown right after initialize is called, with no delay.
        Appodeal.show(this, Appodeal.INTERSTITIAL)
    }


}
