/*
 * Shows the live-stream links for one cricket match, chosen by the "push" extra, with promo
 * banners and ads around them. onCreate reads the extras, fills the header, message and banners
 * from one-off Firestore reads, then loadLinks attaches a snapshot listener that rebuilds the list
 * on every change. Taps go through LinkItemClickListener, which opens the link at once or, when an
 * interstitial is loaded, shows it and opens the link from its close callback. The
 * interstitialLoaded flag is shared by both callback sets and the click path.
 */
package com.gartanex.cricket

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.banner.BannerImageLoader
import app.cricket.LinkAdapter

import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.gartanex.R
import com.gartanex.exoplayer.Video
import com.gartanex.model.bannerModel
import com.gartanex.model.linkModel
import com.yyydjk.library.BannerLayout

class CricketLinkActivity : AppCompatActivity() {
    /**
     * Set by loadLinks and removed in onDestroy, so the snapshot listener lives only as long as
     * the activity.
     */
    var listenerRegistration: ListenerRegistration? = null
    lateinit var live: String
    lateinit var push: String
    lateinit var adapter: LinkAdapter
    var db: FirebaseFirestore? = null
    var links = ArrayList<linkModel>()
    val bannerUrls: MutableList<String> = ArrayList()
    var banners = ArrayList<bannerModel>()
    /**
     * Written only by the Appodeal callbacks and read on each tap to choose between showing an ad
     * first and opening the link directly.
     */
    private var interstitialLoaded = false
    val appodealKey = "YOUR_APPODEAL_APP_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cricket_link)
        db = FirebaseFirestore.getInstance()

        // The activity must be started with the push, live, sname1 and sname2 extras; a missing
        // one throws a NullPointerException here.
        push = intent.getStringExtra("push")!!
        live = intent.getStringExtra("live")!!
        val sName1 = intent.getStringExtra("sname1")!!
        val sName2 = intent.getStringExtra("sname2")!!
        findViewById<TextView>(R.id.matchHead).text = "$sName1-$sName2"
        findViewById<TextView>(R.id.matchHead).isAllCaps = true

        findViewById<LinearLayout>(R.id.close).setOnClickListener {
            finish()
        }

        db!!.collection("version").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Each document overwrites the same TextView, so with several documents the last
                // one in the result wins.
                for (document in task.result) {
                    findViewById<TextView>(R.id.cus_message).text = document.data["c_msg"] as String?
                }
            }
        }

        // load banners
        db!!.collection("banner").get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                for (document in task.result) {
                    val url = document.data["url"] as String?
                    val show = document.data["show"] as Boolean
                    // Only banners with show set to true are kept; each document needs a show
                    // field, since the cast to Boolean throws on a missing one.
                    if (show) {
                        // bannerUrls and banners are appended together, so a position in the
                        // banner layout also indexes the matching entry in banners for the click
                        // handler.
                        bannerUrls.add(url!!)
                        findViewById<BannerLayout>(R.id.Ubanner).setImageLoader(BannerImageLoader())
                        findViewById<BannerLayout>(R.id.Ubanner).setViewUrls(bannerUrls)
                        val banner: bannerModel = document.toObject(bannerModel::class.java)
                        banners.add(banner)
                        // Posted once per shown banner, each reveal comes 800 ms after that banner
                        // was added.
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<BannerLayout>(R.id.Ubanner).visibility = View.VISIBLE
                        }, 800)
                    }
                }
            }
        }

        findViewById<BannerLayout>(R.id.Ubanner).setOnBannerItemClickListener { position ->
            val browserIntent = Intent()
            // The intent is limited to the Chrome package, so it resolves only if that app is
            // installed.
            browserIntent.setPackage("com.android.chrome")
            browserIntent.action = Intent.ACTION_VIEW
            browserIntent.data = Uri.parse(banners[position].action)
            startActivity(browserIntent)
        }

        findViewById<RecyclerView>(R.id.linkList).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.linkList).layoutManager = layoutManager

        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        loadLinks()
    }

    override fun onDestroy() {
        super.onDestroy()
        listenerRegistration!!.remove()
    }

    override fun onResume() {
        super.onResume()
        initAds()
        initInterstitialCallbacks()
    }

    fun loadLinks() {
        links.clear()

        // The path uses the push extra, so each match reads its own livelink subcollection;
        // onEvent runs for the first result and again on every later change.
        listenerRegistration = db!!.collection("Cricket/$push/livelink").addSnapshotListener(object : EventListener<QuerySnapshot> {
            override fun onEvent(snapshots: QuerySnapshot?, e: FirebaseFirestoreException?) {
                if (e != null) {
                    Log.e("TAG", "Listen failed!", e)
                    return
                }

                // The spinner is hidden on the first successful snapshot and stays hidden
                // afterwards.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // Clearing first makes each snapshot rebuild the list rather than append
                // duplicates.
                links.clear()
                for (doc in snapshots!!) {
                    val link = doc.toObject(linkModel::class.java)
                    // The document id is copied into push so each item keeps its Firestore id.
                    link.push = doc.id
                    links.add(link)
                }
                if (links.size > 1) {
                    links.sortWith(LinkNameComparator())
                }
                // The comparator sorts by name descending and this reverses it, giving ascending
                // order with null names first; for names B, null, A the sort gives B, A, null and
                // the reverse gives null, A, B.
                links.reverse()
                // A new adapter is built for each snapshot instead of notifying the old one.
                adapter = LinkAdapter(links, this@CricketLinkActivity, LinkItemClickListener(this@CricketLinkActivity))
                findViewById<RecyclerView>(R.id.linkList).adapter = adapter
            }
        })
    }

    fun initInterstitialCallbacks() {
        // Runs on every resume, so these callbacks replace any link-opening ones that
        // openLinkAfterAd set before the activity was paused.
        Appodeal.setInterstitialCallbacks(object: InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                interstitialLoaded = true
            }
            override fun onInterstitialFailedToLoad() {
                interstitialLoaded = false
            }
            override fun onInterstitialShown() {
            }
            override fun onInterstitialShowFailed() {
            }
            override fun onInterstitialClicked() {
            }
            override fun onInterstitialExpired() {
                interstitialLoaded = false
            }
            override fun onInterstitialClosed() {
            }
        })
    }
    /**
     * Must be called before the interstitial is shown, so that its close callback, which opens the
     * link, is already in place when the ad closes.
     */
    private fun openLinkAfterAd(index: Int) {
        val link = links[index].link
        Appodeal.setInterstitialCallbacks(object: InterstitialCallbacks {
            override fun onInterstitialLoaded(isPrecache: Boolean) {
                interstitialLoaded = true
            }
            override fun onInterstitialFailedToLoad() {
                interstitialLoaded = false
            }
            override fun onInterstitialShown() {
            }
            override fun onInterstitialShowFailed() {
            }
            override fun onInterstitialClicked() {
            }
            override fun onInterstitialExpired() {
                interstitialLoaded = false
            }
            // The link was read at click time, so a snapshot that changes the list while the ad
            // shows does not change which link opens.
            override fun onInterstitialClosed() {
                // The flag is cleared because the shown ad has been used; the next tap opens
                // directly until Appodeal reports another load.
                interstitialLoaded = false
                // YouTube watch URLs go to whatever app handles ACTION_VIEW; every other link
                // plays in the Video activity with the URL passed as the "url" extra.
                if (link!!.startsWith("https://www.youtube.com/watch")) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } else {
                    val videoIntent = Intent(applicationContext, Video::class.java)
                    videoIntent.putExtra("url", link)
                    startActivity(videoIntent)
                }
            }
        })
    }

    //--------------------------------------------------------------
    // Appodeal initializing
    //--------------------------------------------------------------
    fun initAds() {
        // Called from onResume, so the banner view is set, the SDK initialised for banner and
        // interstitial, and the bottom banner shown each time the activity comes back.
        Appodeal.setBannerViewId(R.id.appodeal_banner_bottom)
        Appodeal.setTesting(false)
        Appodeal.disableLocationPermissionCheck()
        Appodeal.initialize(this, appodealKey, Appodeal.BANNER_VIEW or Appodeal.INTERSTITIAL)
        Appodeal.show(this, Appodeal.BANNER_VIEW)
    }

    //--------------------------------------------------------------
    // Click listener interface
    //--------------------------------------------------------------
    private class LinkItemClickListener(val activity: CricketLinkActivity) : LinkAdapter.LinkClickListener {
        override fun onLinkClick(position: Int, v: View) {
            // Only taps on card1 are handled; any other view id falls through and does nothing.
            when (v.id) {
                R.id.card1 -> {
                    // show is compared as the string "true"; any other value, including null,
                    // shows the unavailable toast.
                    if (activity.links[position].show == "true") {
                        // With an ad loaded, the callbacks are set first and the ad shown second;
                        // the link then opens only when the ad closes.
                        if (activity.interstitialLoaded) {
                            activity.openLinkAfterAd(position)
                            Appodeal.show(activity, Appodeal.INTERSTITIAL)
                        } else {
                            // With no ad ready, the link opens at once, using the same
                            // YouTube-or-Video split as the close callback.
                            if (activity.links[position].link!!.startsWith("https://www.youtube.com/watch")) {
                                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.links[position].link)))
                            } else {
                                val videoIntent = Intent(activity.applicationContext, Video::class.java)
                                videoIntent.putExtra("url", activity.links[position].link)
                                activity.startActivity(videoIntent)
                            }
                        }
                    } else {
                        Toast.makeText(activity.applicationContext, "Link not available now", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    //--------------------------------------------------------------
    // Name sort comparator class
    //--------------------------------------------------------------
    class LinkNameComparator : Comparator<linkModel> {
        /**
         * Sorts by name in descending order, because o2 is compared before o1. compareValues ranks
         * a null name below any non-null name.
         */
        override fun compare(o1: linkModel, o2: linkModel): Int {
            return compareValues(o2.name, o1.name)
        }
    }
}
