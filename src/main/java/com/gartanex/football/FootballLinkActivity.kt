/*
 * Shows one football match: its title, an optional web preview, a message read once from
 * Firestore, and a live list of stream links, together with Appodeal banner and interstitial ads.
 * onCreate wires the views and calls loadLinks, whose snapshot listener rebuilds links and the
 * adapter on every change. LinkClickListener reads links and the interstitial flag from this
 * activity. The flag is written only by the Appodeal callbacks from initInterstitialCallbacks or
 * openLinkAfterAd, and whichever set was installed last is the one Appodeal calls. A chosen link
 * opens in an external viewer for YouTube watch URLs, and in SimpleVideoViewActivity otherwise.
 */
package com.gartanex.football

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import app.main.ViewIds

import app.football.LinkAdapter

import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.appodeal.ads.InterstitialCallbacks
import com.google.firebase.firestore.FirebaseFirestore
import com.gartanex.R
import com.gartanex.exoplayer.SimpleVideoViewActivity
import com.gartanex.model.linkModel

import java.util.Collections

class FootballLinkActivity : AppCompatActivity() {
    lateinit var adapter: LinkAdapter
    lateinit var push: String
    lateinit var live: String
    lateinit var linup: String
    /**
     * Shared with LinkClickListener, which indexes it by adapter position. Each snapshot clears
     * and refills this same list object in place.
     */
    val links: ArrayList<linkModel> = ArrayList()
    private lateinit var firestore: FirebaseFirestore
    /**
     * Assigned in loadLinks and removed in onDestroy to stop snapshot updates.
     */
    private lateinit var listenerRegistration: ListenerRegistration
    private val appKey = "YOUR_APPODEAL_APP_KEY"
    /**
     * True from an interstitial load callback until a load failure or a close. LinkClickListener
     * reads it to choose between showing the ad first and opening the link at once.
     */
    private var interstitialLoaded = false
    /**
     * Bound to the back button in onCreate; it only finishes the screen.
     */
    fun closeOnClick(view: View?) {
        finish()
    }

    /**
     * Each document's f_msg overwrites the text in turn, so with several documents the last one
     * returned wins. A failed task or an empty result leaves the text unchanged.
     */
    private fun showMessageFromSnapshot(task: Task<QuerySnapshot>) {
        if (task.isSuccessful) {
            for (s in task.result) {
                (findViewById<TextView>(ViewIds.messageText)).text = s.data["f_msg"] as String?
            }
        }
    }


    private fun showAppodealAd() {
        Appodeal.show(this, Appodeal.BANNER_VIEW)
    }
    /**
     * Called by LinkClickListener just before it shows the interstitial, so the link-opening
     * callbacks are in place when the ad closes.
     */
    fun openLinkAt(index: Int) {
        openLinkAfterAd(index)
    }


    fun isInterstitialLoaded(): Boolean {
        return interstitialLoaded
    }

    fun setInterstitialLoaded(interstitialLoaded: Boolean) {
        this.interstitialLoaded = interstitialLoaded
    }

    // Show Appodeal banner
    fun initAds() {
        Appodeal.setBannerViewId(R.id.appodeal_banner)
        Appodeal.setTesting(false)
        Appodeal.disableLocationPermissionCheck()
        // The ad types are combined as a bit mask, so one initialize call covers both the banner
        // and the interstitial.
        Appodeal.initialize(
            this,
            appKey,
            Appodeal.BANNER_VIEW or Appodeal.INTERSTITIAL
        )
           // The banner is shown 900 ms later on the main thread, not right after initialize.
           Handler(Looper.getMainLooper()).postDelayed({
                                                            showAppodealAd() }, 900)
        val bannerView = findViewById<BannerView>(ViewIds.bannerView)
        bannerView.visibility = View.VISIBLE
        // This replaces any link-opening callbacks from openLinkAfterAd with ones that only track
        // the load state. Because initAds runs on every onResume, these callbacks are back in
        // force each time the screen resumes.
        initInterstitialCallbacks()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_football_link)
        firestore = FirebaseFirestore.getInstance()

        // These extras are required, and a missing one throws at the !!. push names the Firestore
        // document whose livelink subcollection is listened to, and linup is passed on to the
        // video screen.
        push = intent.getStringExtra("push")!!
        live = intent.getStringExtra("live")!!
        linup = intent.getStringExtra("linup")!!

        (findViewById<TextView>(ViewIds.matchTitle)).text = intent.getStringExtra("sname1")!! + "-" + intent.getStringExtra("sname2")!!
        (findViewById<TextView>(ViewIds.matchTitle)).setAllCaps(true)

        (findViewById<LinearLayout>(ViewIds.backButton)).setOnClickListener { v -> closeOnClick(v) }
        findViewById<WebView>(ViewIds.previewWebView).setWebChromeClient(WebChromeClient())

        findViewById<WebView>(ViewIds.previewWebView).setWebViewClient(WebViewClient())
        findViewById<WebView>(ViewIds.previewWebView).settings.allowFileAccessFromFileURLs= false
        findViewById<WebView>(ViewIds.previewWebView).settings.allowUniversalAccessFromFileURLs =false
        findViewById<WebView>(ViewIds.previewWebView).settings.allowContentAccess=true
        findViewById<WebView>(ViewIds.previewWebView).settings.domStorageEnabled=true
        findViewById<WebView>(ViewIds.previewWebView).settings.javaScriptEnabled= true
        findViewById<WebView>(ViewIds.previewWebView).settings.builtInZoomControls=true
        findViewById<WebView>(ViewIds.previewWebView).settings.setSupportZoom(true)
        findViewById<WebView>(ViewIds.previewWebView).settings.loadWithOverviewMode = true
        findViewById<WebView>(ViewIds.previewWebView).settings.useWideViewPort = true
        findViewById<WebView>(ViewIds.previewWebView).settings.builtInZoomControls = true
        findViewById<WebView>(ViewIds.previewWebView).settings.displayZoomControls = false
        // This replaces the plain WebViewClient set above, so page loads go through
        // PreviewWebViewClient.
        findViewById<WebView>(ViewIds.previewWebView).webViewClient = PreviewWebViewClient()
        findViewById<WebView>(ViewIds.previewWebView).setBackgroundColor(Color.TRANSPARENT)

        findViewById<WebView>(ViewIds.previewWebView).loadUrl(intent.getStringExtra("preview")!!)
        // The preview URL is loaded before this check. An empty preview extra only hides the card.
        if (intent.getStringExtra("preview") == "") {
            (findViewById<CardView>(ViewIds.previewCard)).visibility = View.GONE
        } else {
            (findViewById<CardView>(ViewIds.previewCard)).visibility = View.VISIBLE
        }


        // Read the message shown on this screen from Firestore
        firestore.collection("version").get().addOnCompleteListener { task -> showMessageFromSnapshot(task) }
        (findViewById<RecyclerView>(ViewIds.linkList)).setHasFixedSize(true)
        (findViewById<RecyclerView>(ViewIds.linkList)).setLayoutManager(LinearLayoutManager(applicationContext))
        (findViewById<ProgressBar>(ViewIds.progressBar)).setVisibility(View.VISIBLE)
        // The progress bar shown above is hidden by PreviewWebViewClient.onPageFinished, not when
        // the links arrive.
        loadLinks(linup)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Stops the snapshot listener so it no longer rebuilds the adapter for a destroyed screen.
        listenerRegistration.remove()
    }

    override fun onResume() {
        super.onResume()
        // Ads are initialized on each resume, not once in onCreate.
        initAds()
    }

    /**
     * The linup parameter, not the field, is handed to each LinkClickListener built here.
     */
    fun loadLinks(linup: String) {
        links.clear()
        listenerRegistration = firestore.collection("Football/" + push + "/livelink").addSnapshotListener(object :
            EventListener<QuerySnapshot> {
            override fun onEvent(
                snapshots: QuerySnapshot?,
                e: FirebaseFirestoreException?
            ) {
                // On a listen error, the previous list and adapter stay in place.
                if (e != null) {
                    Log.e("TAG", "Listen failed!", e)
                    return
                }
                links.clear()
                for (doc in snapshots!!) {
                    val link = doc.toObject(linkModel::class.java)
                    // Each link keeps its Firestore document id in its push field.
                    link.push = doc.id
                    links.add(link)
                }
                // NameComparator sorts names in descending order, and the reverse below flips the
                // list to ascending. For example, names C, A, B become C, B, A and then A, B, C.
                // The sort is stable, so links with equal names keep Firestore order and then end
                // up flipped.
                if (links.size > 1) {
                    Collections.sort(
                        links,
                        NameComparator()
                    )
                }
                // This runs even for zero or one link, where it changes nothing.
                Collections.reverse(links)

                // A new adapter is built for every snapshot instead of notifying the old one, so
                // the list view is rebound to the full data each time.
                this@FootballLinkActivity.adapter = LinkAdapter(
                    links, this@FootballLinkActivity, LinkClickListener(
                        this@FootballLinkActivity, linup
                    )
                )
                (findViewById<RecyclerView>(ViewIds.linkList)).setAdapter(adapter)
            }
        })
    }

    /**
     * Used only by the preview WebView. It keeps the preview on its first page and strips parts of
     * it.
     */
    inner class PreviewWebViewClient : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
            // Runs on every resource load, so the script is injected again and again while the
            // page loads. It hides several page elements by class name and clicks the third child
            // of one container.
            view.loadUrl("javascript:(function() {"+
                    "  document.getElementsByClassName('_92c45e02 _5defce12')[0].style.display='none';"+
                    "  document.getElementsByClassName('WidgetFt')[0].style.display='none';"+
                    "  var second = document.querySelector(\"._92c45e02 div:nth-child(3)\");"+  // we use document.querySelector to get an Element in our DOM
                    " second.click();"+
                    " document.getElementsByClassName('bcab75e1 _147a7ebf')[0].style.display='none';"+
                    "  document.getElementsByClassName('_72fa3e88')[0].style.display='none';"+
                    " })()"
            )
        }

        override fun onPageFinished(view: WebView, url: String) {
            println("on finish")
            // The nullable lookup skips a missing progress bar.
            findViewById<ProgressBar?>(ViewIds.progressBar)?.visibility = View.GONE
            view.visibility = View.VISIBLE
        }

        override fun onReceivedSslError(
            view: WebView,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError?
        ) {
            // Any SSL error cancels that load instead of proceeding.
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>$url")
            // Returning true stops the WebView from following any link inside the preview; the URL
            // is only printed.
            return true
        }


    }

    fun initInterstitialCallbacks() {
        // These callbacks only track whether an interstitial is loaded and open nothing.
        Appodeal.setInterstitialCallbacks(object : InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                setInterstitialLoaded(true)
            }

            // A failed load clears the flag, so clicks open links directly.
            override fun onInterstitialFailedToLoad() {
                setInterstitialLoaded(false)
            }

            override fun onInterstitialShown() {
                // Called when interstitial is shown.
            }

            override fun onInterstitialShowFailed() {
                // Called when interstitial failed to show.
            }

            override fun onInterstitialClicked() {
                // Called when interstitial is clicked.
            }

            override fun onInterstitialClosed() {
                // Called when interstitial is closed.
            }

            override fun onInterstitialExpired() {
                // Called when interstitial expired and is no more available to show.
            }
        })
    }

    /**
     * Replaces the interstitial callbacks so the link opens only when the ad closes. The link is
     * read now, so a snapshot that changes the list while the ad shows does not change it.
     */
    fun openLinkAfterAd(index: Int) {
        val link = links[index].link
        Appodeal.setInterstitialCallbacks(object : InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                setInterstitialLoaded(true)
            }

            override fun onInterstitialFailedToLoad() {
                setInterstitialLoaded(false)
            }

            override fun onInterstitialShown() {
                // Called when interstitial is shown.
            }

            override fun onInterstitialShowFailed() {
                // Called when interstitial failed to show.
            }

            override fun onInterstitialClicked() {
                // Called when interstitial is clicked.
            }

            // The flag is cleared, so the next click opens its link directly until another
            // interstitial loads.
            override fun onInterstitialClosed() {
                // Called when interstitial is closed.
                setInterstitialLoaded(false)
                // This uses the link captured when openLinkAfterAd was called, not the current
                // list entry.
                val url = link!!
                // Only URLs containing the YouTube watch prefix go to an external ACTION_VIEW
                // intent. Everything else plays in SimpleVideoViewActivity with the url and linup
                // extras.
                if (url.contains("https://www.youtube.com/watch")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } else {
                    val videoIntent = Intent(this@FootballLinkActivity.applicationContext, SimpleVideoViewActivity::class.java)
                    videoIntent.putExtra("url", link)
                    videoIntent.putExtra("linup", linup)
                    this@FootballLinkActivity.startActivity(videoIntent)
                }
            }

            override fun onInterstitialExpired() {
                // Called when interstitial expired and is no more available to show.
            }
        })
    }
}
