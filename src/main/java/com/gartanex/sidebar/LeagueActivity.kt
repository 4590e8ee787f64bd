/*
 * Keeps a live list of leagues from the Firestore "league" collection on screen. onResume
 * registers a snapshot listener through listenForLeagues, replacing any earlier one. Every
 * snapshot rebuilds leagues and attaches a new LeagueNewTaskAdapter, and onDestroy removes the
 * registration. The RecyclerView's layout manager is set once in onCreate, and ads come from
 * Appodeal banners plus a Google Mobile Ads banner.
 */
package com.gartanex.sidebar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.LeagueNewTaskAdapter
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.ktx.Firebase
import com.gartanex.R
import com.gartanex.model.leagueModel

class LeagueActivity : AppCompatActivity() {
    var leagues = ArrayList<leagueModel>()
    var db: FirebaseFirestore? = null
    lateinit var adapter: LeagueNewTaskAdapter
    lateinit var analytics: FirebaseAnalytics
    /**
     * Set on each resume; it stays active while the activity is paused, until the next resume or
     * onDestroy.
     */
    var listener: ListenerRegistration? = null
    val appKey = "YOUR_APPODEAL_APP_KEY"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_list)
        analytics = Firebase.analytics
        db = FirebaseFirestore.getInstance()
        val rv = findViewById<RecyclerView>(R.id.rcv_list)
        rv.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(applicationContext)
        rv.layoutManager = layoutManager
        findViewById<ProgressBar>(R.id.progL).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = "League"
        findViewById<LinearLayout>(R.id.back).setOnClickListener { view -> onBackClick(view) }
        setupAds()


        MobileAds.initialize(this)

        // on below line we are creating a new ad request,
        // and loading the ad using ad request.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.AdView).loadAd(adRequest)


    }

    public override fun onDestroy() {
        super.onDestroy()
        // Relies on onResume having registered a listener; the !! throws if listener is still
        // null.
        listener!!.remove()
    }

    public override fun onResume() {
        super.onResume()
        listenForLeagues()
    }

    fun listenForLeagues() {
        // Drop the listener from an earlier resume before registering a new one
        listener?.remove()
        listener = db!!.collection("league")
            .addSnapshotListener(object : EventListener<QuerySnapshot> {
                override fun onEvent(value: QuerySnapshot?, e: FirebaseFirestoreException?) {
                    // On an error, the progress bar and the previous list stay as they are.
                    if (e != null) {
                        Log.e("TAG", "Listen failed!", e)
                        return
                    }
                    findViewById<ProgressBar>(R.id.progL).visibility = View.GONE
                    leagues.clear()
                    for (doc in value!!) {
                        val league = doc.toObject(leagueModel::class.java)
                        val show = doc.data?.get("show")
                        // Only a Boolean true passes; a String "true" does not match.
                        if (show == true) {
                            leagues.add(league)
                            // Sorting and reversing run after every add, so the list is ascending
                            // by rank after each step: ranks 5 then 2 give [5], then [5, 2],
                            // sorted and reversed to [2, 5].
                            if (leagues.size > 1) {
                                leagues.sortWith(LeagueComparator())
                            }
                            leagues.reverse()

                        }
                    }
                    // A new adapter is created for each snapshot, so every update rebinds the
                    // whole list.
                    adapter = LeagueNewTaskAdapter(leagues, this@LeagueActivity)
                    findViewById<RecyclerView>(R.id.rcv_list).adapter = adapter
                }
            })
    }

    private fun onBackClick(v: View) {
        finish()
    }



    fun setupAds() {
        // Initialize the Appodeal SDK
        Appodeal.setBannerViewId(R.id.appodeal_banner_top)

        Appodeal.setTesting(false) // Set to false for live ads

        Appodeal.disableLocationPermissionCheck()

        Appodeal.initialize(this, appKey, 132)



        // showAd runs about 900 ms later on the main thread, after the immediate show at the end
        // of this method.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({

            showAd()
        }, 900)
        val bannerView = findViewById<BannerView>(R.id.appodeal_banner_bottom)
        bannerView.visibility = View.VISIBLE

        // This show call runs at once, before the delayed banner show.
        Appodeal.show(this, 128)
    }
    private fun showAd() {
        Appodeal.show(this, Appodeal.BANNER_VIEW)

    }
}
