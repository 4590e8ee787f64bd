/*
 * Shows each linkModel in the list as a card with its name and an availability label, and passes
 * taps on a card to the LinkClickListener. onCreateViewHolder inflates the row layout from the
 * activity, and onBindViewHolder fills the holder's views and sets its click handler each time a
 * row is bound.
 */
package app.football

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import com.gartanex.R
import com.gartanex.football.FootballLinkActivity
import com.gartanex.model.linkModel

class LinkAdapter(
    private val links: ArrayList<linkModel>,
    private val activity: FootballLinkActivity,
    private val clickListener: LinkClickListener
) : RecyclerView.Adapter<LinkAdapter.LinkViewHolder>() {

    inner class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name:TextView
        private val card:CardView
        val remarks:TextView
        /**
         * The lambda captures the position passed in when this holder was bound, and each rebind
         * replaces the handler with a new one.
         */
        fun bind(position: Int, listener: LinkClickListener) {
            card.setOnClickListener {
                listener.onItemClick(position,it)
            }
        }

       init {
           name = view.findViewById(ViewIds.linkName)
           card = view.findViewById(ViewIds.card)
           remarks = view.findViewById(ViewIds.remarks)

       }

    }

    override fun getItemCount(): Int {
        return links.size
    }

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        holder.bind(position, clickListener)

        holder.name.text = links[position].name
        // Only the exact string "true" counts as available; null or any other value, such as
        // "false" or "TRUE", shows "Not Available".
        holder.remarks.text = if (links[position].show != "true") "Not Available" else "Available"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
        //inflate your layout and pass it to view holder
        return LinkViewHolder( LayoutInflater.from(activity)
            .inflate(R.layout.rcv_item_link, parent, false) )

    }

    interface LinkClickListener {
      fun onItemClick(position: Int, v: View)
    }

}
