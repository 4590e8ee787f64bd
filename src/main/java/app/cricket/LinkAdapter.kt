/*
 * Shows one card per linkModel entry in a RecyclerView, with its name and an availability label,
 * and passes card taps to the supplied LinkClickListener. onCreateViewHolder inflates
 * rcv_item_link into a LinkViewHolder, and onBindViewHolder then fills its text and attaches the
 * click handler.
 */
package app.cricket

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.gartanex.R
import com.gartanex.cricket.CricketLinkActivity
import com.gartanex.model.linkModel

import java.util.ArrayList

class LinkAdapter(
    private val links: ArrayList<linkModel>,
    private val activity: CricketLinkActivity,
    private val clickListener: LinkClickListener
) : RecyclerView.Adapter<LinkAdapter.LinkViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.rcv_item_link, parent, false)
        return LinkViewHolder(view)
    }

    override fun getItemCount(): Int = links.size

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        holder.bindClickListener(position, clickListener)
        holder.nameText.text = links[position].name
        // Only the exact string "true" in show counts as available. Null, empty or any other
        // value, including "True", shows "Not Available".
        if (links[position].show != "true") {
            holder.statusText.text = "Not Available"
        } else {
            holder.statusText.text = "Available"
        }
    }

    interface LinkClickListener {
        fun onLinkClick(position: Int, v: View)
    }

    inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameText: TextView = itemView.findViewById(ViewIds.linkNameText)
        val cardView: CardView = itemView.findViewById(ViewIds.cardView)
        val statusText: TextView = itemView.findViewById(ViewIds.linkStatusText)


        /**
         * Each bind replaces the card's previous listener, so a recycled holder reports the
         * position from its latest bind.
         */
        fun bindClickListener(position: Int, listener: LinkClickListener) {
            cardView.setOnClickListener { v -> listener.onLinkClick(position, v) }
        }


    }
}
