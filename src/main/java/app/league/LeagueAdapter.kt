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
import c.f.a.b_2
import com.gartanex.R
import com.gartanex.model.leagueModel
import com.gartanex.sidebar.WebActivity

/**
 * Holds the caller's list itself, not a copy, so changes made to leagues show up here once the
 * rows are rebound.
 */
class LeagueAdapter(
    val leagues: ArrayList<leagueModel>,
    val activity: FragmentActivity
) : RecyclerView.h_2<LeagueAdapter.LeagueViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout params resolve.
        val v = LayoutInflater.from(activity).inflate(R.layout.rcv_item_league, parent, false)
        return LeagueViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeagueViewHolder, position: Int) {
        holder.nameView.text = leagues[position].name

        b_2.u(activity)
            .p(leagues[position].img)
            .U(R.drawable.dummyflag)
            .x0(holder.imageView)

        // Each bind replaces the listener, so a click opens the link at whatever index this row
        // was last bound to.
        holder.cardView.setOnClickListener { v ->
            onItemClick(position, v)
        }
    }

    override fun getItemCount(): Int = leagues.size

    /**
     * Started from the activity itself, so no new-task flag is needed.
     */
    private fun onItemClick(position: Int, view: View) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", leagues[position].link)
        activity.startActivity(intent)
    }

    inner class LeagueViewHolder(itemView: View) : RecyclerView.d0(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.league_name)
        val cardView: CardView = itemView.findViewById(ViewIds.cv_main)
        val imageView: ImageView = itemView.findViewById(ViewIds.league_image)
    }
}
