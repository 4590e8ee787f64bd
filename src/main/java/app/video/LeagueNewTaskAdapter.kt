/*
 * Shows the same list as LeagueAdapter: rows from rcv_item_league with each league's name and a
 * Glide image, with dummyflag showing while it loads. The one difference is the click, which
 * starts WebActivity with FLAG_ACTIVITY_NEW_TASK.
 */
package app.video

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

class LeagueNewTaskAdapter(val leagues: ArrayList<leagueModel>, val activity: FragmentActivity) :
    RecyclerView.Adapter<LeagueNewTaskAdapter.LeagueNewTaskViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueNewTaskViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.rcv_item_league, parent, false)
        return LeagueNewTaskViewHolder(v)
    }

    override fun onBindViewHolder(holder: LeagueNewTaskViewHolder, position: Int) {
        holder.nameView.text = leagues[position].name
        Glide.with(activity)
            .load(leagues[position].img)
            .placeholder(R.drawable.dummyflag)
            .into(holder.imageView)

        // The listener is set inline and replaced on each bind, so it keeps the position this row
        // was bound at.
        holder.cardView.setOnClickListener {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", leagues[position].link)
            // FLAG_ACTIVITY_NEW_TASK starts WebActivity in a new task, or brings forward an
            // existing task with its affinity, instead of stacking it on this activity's task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return leagues.size
    }

    /**
     * The three row views are looked up once per inflated row, so later binds don't search the
     * view tree again.
     */
    inner class LeagueNewTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(ViewIds.league_name)
        val cardView: CardView = itemView.findViewById(ViewIds.cv_main)
        val imageView: ImageView = itemView.findViewById(ViewIds.league_image)
    }
}
