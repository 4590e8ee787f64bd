/*
 * Shows live TV channels read once from the Firestore "tv" collection. onCreate wires the list to
 * ChannelAdapter over channels and shows the spinner. The query's success callback fills channels,
 * filters and orders them, hides the spinner and refreshes the adapter. A row opens the Video
 * player with that channel's link under "url".
 */
package com.gartanex.sidebar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.bumptech.glide.Glide
import com.gartanex.R
import com.gartanex.exoplayer.Video
import com.gartanex.model.tvModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot

/**
 * Lists the channels of the Firestore "tv" collection whose show is "true", by rank as
 * Highlights orders its rows; a row plays its link in Video.
 */
class LiveTvActivity : AppCompatActivity() {
    /**
     * onDataLoaded refills this list and the adapter reads it; it starts empty, so no rows show
     * until data arrives.
     */
    val channels = ArrayList<tvModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_list)
        findViewById<TextView>(R.id.title).text = "Live TV"
        findViewById<LinearLayout>(R.id.back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ChannelAdapter()
        findViewById<ProgressBar>(R.id.progL).visibility = View.VISIBLE
        FirebaseFirestore.getInstance().collection("tv").get().addOnSuccessListener { onDataLoaded(it) }
    }

    private fun onDataLoaded(snapshot: QuerySnapshot) {
        findViewById<ProgressBar>(R.id.progL).visibility = View.GONE
        channels.clear()
        for (document in snapshot) {
            val channel = document.toObject(tvModel::class.java)
            // The document id is kept in push.
            channel.push = document.id
            // Only the string "true" passes; a boolean true or a missing field leaves the channel
            // out.
            if (document.data["show"] == "true") channels.add(channel)
        }
        // Sorting by rank descending and then reversing gives ascending rank: ranks 3, 1, 2 become
        // 3, 2, 1 and then 1, 2, 3. The sort is stable, so channels of equal rank end up in the
        // reverse of their snapshot order.
        if (channels.size > 1) channels.sortWith { o1, o2 -> compareValues(o2.rank, o1.rank) }
        channels.reverse()
        findViewById<RecyclerView>(R.id.rcv_list).adapter!!.notifyDataSetChanged()
    }

    /**
     * Channel rows in rcv_item_league: name and logo.
     */
    inner class ChannelAdapter : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
            ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.rcv_item_league, parent, false))

        override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
            holder.name.text = channels[position].name
            // Glide ties the load to this activity and shows dummyflag until the logo arrives.
            Glide.with(this@LiveTvActivity).load(channels[position].img).placeholder(R.drawable.dummyflag).into(holder.image)
            holder.itemView.setOnClickListener {
                val intent = Intent(this@LiveTvActivity, Video::class.java)
                intent.putExtra("url", channels[position].link)
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int = channels.size

        inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(ViewIds.league_name)
            val image: ImageView = itemView.findViewById(ViewIds.league_image)
        }
    }
}
