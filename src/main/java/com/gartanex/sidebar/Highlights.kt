/*
 * Loads YouTube highlight entries once from the Firestore "Youtube" collection and shows them in a
 * one-column grid where each row hosts its own embedded YouTube player. onCreate starts the query,
 * shows the progress bar and sets up ads. When the query ends, onDataLoaded or onLoadFailed runs
 * and hides the bar again. onDataLoaded filters and orders the documents into videos, which the
 * nested VideoAdapter reads by position, and each VideoViewHolder initializes its player once and
 * cues whichever video id was bound to it.
 */
package com.gartanex.sidebar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.gartanex.R
import com.gartanex.model.ytModel

class Highlights : AppCompatActivity() {
    /**
     * Set in onCreate before loadVideos, which reads it with !!.
     */
    var db: FirebaseFirestore? = null
    var videos = ArrayList<ytModel>()
    /**
     * Assigned only in onDataLoaded; reading it before a successful load throws.
     */
    lateinit var adapter: VideoAdapter

    val appKey = "YOUR_APPODEAL_APP_KEY"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_list)
        db = FirebaseFirestore.getInstance()
        loadVideos()
        // The Firestore task listeners run later on the main thread, so this VISIBLE takes effect
        // before onDataLoaded or onLoadFailed hides the bar.
        findViewById<ProgressBar>(R.id.progL).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = "Highlights"
        findViewById<LinearLayout>(R.id.back).setOnClickListener { view -> onBackClick(view) }
        setupAds()


        MobileAds.initialize(this)

        // on below line we are creating a new ad request,
        // and loading the ad using ad request.
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.AdView).loadAd(adRequest)
    }

    fun loadVideos() {
        db!!.collection("Youtube").get().addOnSuccessListener { queryDocumentSnapshots: QuerySnapshot ->
            onDataLoaded(queryDocumentSnapshots)
        }.addOnFailureListener { e: Exception -> onLoadFailed(e) }
    }

    private fun onDataLoaded(queryDocumentSnapshots: QuerySnapshot) {
        findViewById<ProgressBar>(R.id.progL).visibility = View.GONE
        videos.clear()
        for (documentSnapshot in queryDocumentSnapshots) {
            val video = documentSnapshot.toObject(ytModel::class.java)
            // push keeps the Firestore document id of each entry.
            video.push = documentSnapshot.id
            val show = documentSnapshot.data?.get("show")
            // Only a String "true" passes; a Boolean true or a missing field leaves the entry out.
            if (show == "true") videos.add(video)
        }
        // Sorting by rank descending and then reversing gives ascending rank: ranks 3, 1, 2 sort
        // to 3, 2, 1 and reverse to 1, 2, 3. Empty or one-item lists skip the sort, and reverse
        // leaves them unchanged.
        if (videos.size > 1) {
            videos.sortWith { o1: ytModel, o2: ytModel -> compareValues(o2.rank, o1.rank) }
        }
        videos.reverse()
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_list)
        recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = layoutManager
        // A new adapter wraps the same videos list on every successful load.
        adapter = VideoAdapter(videos, applicationContext)
        recyclerView.adapter = adapter
    }

    /**
     * On failure the progress bar goes and the reason shows; the list stays empty.
     */
    private fun onLoadFailed(e: Exception) {
        findViewById<ProgressBar>(R.id.progL).visibility = View.GONE
        Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
    }
    private fun onBackClick(v: View) {
        finish()
    }



    fun setupAds() {
        // Initialize the Appodeal SDK
        Appodeal.setBannerViewId(R.id.appodeal_banner_top)

        Appodeal.setTesting(false) // Set to false for live ads

        Appodeal.disableLocationPermissionCheck()

        // Here show is called right after initialize, without the 900 ms delay that LeagueActivity
        // uses.
        Appodeal.initialize(this, appKey, 132)




        Appodeal.show(this, 192)
        val bannerView = findViewById<BannerView>(R.id.appodeal_banner_bottom)
        bannerView.visibility = View.VISIBLE
    }




    /**
     * Binds each ytModel's name to the row title and its id to the row's YouTube player.
     */
    class VideoAdapter(val list: ArrayList<ytModel>, private val context: Context) :
        RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.rcv_item_yt, parent, false)
            return VideoViewHolder(view)
        }

        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            holder.title.text = list[position].name
            holder.videoId = list[position].id
            // A recycled row's player is already ready: it cues the row's new video.
            holder.youTubePlayer?.let { holder.cue(it) }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Holds one row's views plus the player handed over by onReady. youTubePlayer stays null
         * until then, which is how onBindViewHolder tells a ready player from a pending one.
         */
        inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var title: TextView
            var player: YouTubePlayerView
            var videoId: String? = null
            var youTubePlayer: YouTubePlayer? = null

            init {
                title = itemView.findViewById(R.id.vtit)
                player = itemView.findViewById(R.id.player)
                // Each row's player is initialized once; when ready it cues the id bound last.
                player.initialize(object :
                    AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        this@VideoViewHolder.youTubePlayer = youTubePlayer
                        cue(youTubePlayer)
                    }
                })
            }

            /**
             * Needs videoId to be bound first, or the !! throws. cueVideo loads the video at 0
             * seconds without starting it, and pause keeps it stopped.
             */
            fun cue(youTubePlayer: YouTubePlayer) {
                youTubePlayer.cueVideo(videoId!!, 0f)
                youTubePlayer.pause()
            }
        }
    }
}
