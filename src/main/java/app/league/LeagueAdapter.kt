/*
 * Shows leagues in a RecyclerView. Each row is inflated from rcv_item_league and gets the league's
 * name and a Glide-loaded image. Tapping a row's card opens WebActivity on that league's link.
 * Rows read the caller's list by index, so changes to that list only show after the adapter is
 * notified.
 */
package app.league

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.bumptech.glide.Glide
import com.gartanex.R
import com.gartanex.model.leagueModel
import com.gartanex.sidebar.WebActivity

class LeagueAdapter(
    val leagues: ArrayList<leagueModel>,
    val activity: FragmentActivity
) : RecyclerView.Adapter<LeagueAdapter.LeagueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.rcv_item_league, parent, false)
        return LeagueViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeagueViewHolder, position: Int) {
        holder.nameView.text = leagues[position].name

        // Glide ties the request to the activity's lifecycle, and dummyflag shows while the image
        // loads.
        Glide.with(activity)
            .load(leagues[position].img)
            .placeholder(R.drawable.dummyflag)
            .into(holder.imageView)

        // The listener is replaced on every bind, so a recycled row opens the link for the
        // position it was last bound to.
        holder.cardView.setOnClickListener { v ->
            onItemClick(position, v)
        }
    }

    override fun getItemCount(): Int = leagues.size

    /**
     * Starts WebActivity in the activity's own task and hands over the league's link under the
     * "url" extra.
     */
    private fun onItemClick(position: Int, view: View) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", leagues[position].link)
        activity.startActivity(intent)
    }

    inner class LeagueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.league_name)
        val cardView: CardView = itemView.findViewById(ViewIds.cv_main)
        val imageView: ImageView = itemView.findViewById(ViewIds.league_image)
    }
}
