/*
 * Shows one album's videos in a vertical list, taking them from LocalVideos.videos wherever an
 * item's album equals the "albumName" extra of the starting intent. onCreate filters and removes
 * duplicates, then wires the RecyclerView. It then sets up Appodeal banners through setupAds and a
 * Google Mobile Ads banner in the AdView. The videos list is the same object handed to
 * VideoAdapter, so the adapter reads it directly.
 */
package com.gartanex.sidebar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.VideoAdapter
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.gartanex.R
import com.gartanex.modal.ModelVideo
import java.util.LinkedHashSet

class Folder_Details : AppCompatActivity() {
    var videos = ArrayList<ModelVideo>()
    var adapter: VideoAdapter? = null
    var albumName: String? = null
    val appKey = "YOUR_APPODEAL_APP_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_list)
        // The activity needs the "albumName" extra; if it is missing, the !! throws and onCreate
        // fails.
        albumName = intent.getStringExtra("albumName")!!
        findViewById<TextView>(R.id.title).text = albumName
        videos.clear()
        // With no local videos, or none in this album, no adapter is set and the list stays empty.
        if (LocalVideos.videos.size > 0) {
            for (i in LocalVideos.videos.indices) {
                if (albumName == LocalVideos.videos[i].album) {
                    videos.add(LocalVideos.videos[i])
                    // Drop duplicates while keeping the insertion order
                    val uniqueVideos: MutableSet<ModelVideo> = LinkedHashSet()
                    // Merging goes by ModelVideo equality and runs after every match, so adding A,
                    // B, A in turn leaves A, B.
                    uniqueVideos.addAll(videos)
                    videos.clear()
                    videos.addAll(uniqueVideos)
                    if (videos.size >= 1) {
                        // Each match builds a new adapter and layout manager, so the one left
                        // attached is the one made after the last match, over the full filtered
                        // list.
                        adapter = VideoAdapter(this, videos)
                        val recyclerView = findViewById<RecyclerView>(R.id.rcv_list)
                        recyclerView.adapter = adapter
                        val layoutManager: RecyclerView.LayoutManager =
                            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                        recyclerView.layoutManager = layoutManager
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.back).setOnClickListener { v -> onBackClick(v) }
        setupAds()


        MobileAds.initialize(this)

        // on below line we are creating a new ad request,
        // and loading the ad using ad request.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.AdView).loadAd(adRequest)
    }

    private fun onBackClick(v: View) {
        finish()
    }



    fun setupAds() {


        Appodeal.setBannerViewId(R.id.appodeal_banner_top)


        // Initialize the Appodeal SDK

        Appodeal.setTesting(false) // Set to false for live ads

        Appodeal.disableLocationPermissionCheck()

        Appodeal.initialize(this, appKey, 4)



        // showAd runs on the main thread about 900 ms after initialize is called, while the bottom
        // banner is made visible at once.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({

            showAd()
        }, 900)
        val bannerView = findViewById<BannerView>(R.id.appodeal_banner_bottom)
        bannerView.visibility = View.VISIBLE



    }
    /**
     * BANNER_VIEW shows in the view registered with setBannerViewId, here appodeal_banner_top.
     */
    private fun showAd() {
        Appodeal.show(this, Appodeal.BANNER_VIEW)

    }

}
