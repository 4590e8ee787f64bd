/*
 * Fills match cards in a RecyclerView with team names, Glide-loaded logos, a status line and a
 * countdown to the start time. onBindViewHolder styles each card by its live flag and shifts the
 * item's utc string by the device zone offset. It then passes the formatted strings to
 * updateCountdown, which posts a self-rescheduling Runnable once a second. Each holder keeps its
 * Runnable in countdown so a rebind can cancel it. All loops share one Handler, which
 * onDetachedFromRecyclerView clears.
 */
package app.cricket

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gartanex.R
import com.gartanex.model.ItemModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MatchAdapter(
    val items: ArrayList<ItemModel>,
    val activity: FragmentActivity?,
    private val itemType: String,
    private val clickListener: MatchClickListener
) : RecyclerView.Adapter<MatchAdapter.MatchViewHolder>() {

    /**
     * onBindViewHolder formats the start time with this pattern and the countdown parses that text
     * back with it. Both must keep the same pattern, or every tick fails to parse and only prints
     * the stack trace.
     */
    private val datePattern = "dd MMM yyyy hh:mm aa"
    /**
     * Each call to updateCountdown overwrites this, so it only ever refers to the most recently
     * started countdown; each holder keeps its own in countdown.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Handler() binds to the looper of the thread that builds the adapter. Every countdown is
     * posted here, which lets one call cancel them all.
     */
    private val handler = Handler()

    // Refreshes the holder's countdown every second until the match starts.
    @SuppressLint("ResourceAsColor")
    fun updateCountdown(
        position: Int,
        holder: MatchViewHolder,
        dateString: String,
        dateText: String?,
        timeText: String?
    ) {
        // A recycled holder first stops the countdown of the match it showed before.
        holder.countdown?.let { handler.removeCallbacks(it) }
        // Each run is one tick. It works out the remaining time from the clock instead of
        // decrementing a counter, so a late tick still shows the right value.
        updateRunnable = object : Runnable {
            @SuppressLint("ResourceAsColor")
            override fun run() {
                try {
                    // The next tick is posted before any work, so a parse failure caught below
                    // does not stop the loop. It stops once the match has started.
                    handler.postDelayed(this, 1000)
                    // Both this parse and the format in onBindViewHolder use the default time
                    // zone, so the text round-trips to the same instant.
                    val formatter = SimpleDateFormat(datePattern, Locale.ENGLISH)
                    val futureDate = formatter.parse(dateString)
                    val currentDate = Date()
                    val todayDate = Date()
                    val todayCalendar = Calendar.getInstance()
                    todayCalendar.time = todayDate
                    val futureCalendar = Calendar.getInstance()
                    futureCalendar.time = futureDate
                    // This is a calendar-day difference, e.g. match on day 150 and today on day
                    // 149 gives 1, which means "Tomorrow"; a match in the next year counts on from
                    // the end of this one, so January 1 seen on December 31 is also 1.
                    val day = futureCalendar[Calendar.DAY_OF_YEAR] - todayCalendar[Calendar.DAY_OF_YEAR] +
                        (futureCalendar[Calendar.YEAR] - todayCalendar[Calendar.YEAR]) * todayCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)
                    // Equal times take this branch with a difference of zero, which ends in the
                    // "started." case below.
                    if (!currentDate.after(futureDate)) {
                        // The remaining milliseconds split into days, hours, minutes and seconds.
                        // For example, 90061000 ms gives 01, 01, 01, 01, and 3725000 ms gives 00,
                        // 01, 02, 05.
                        val different = futureDate!!.time - currentDate.time
                        @SuppressLint("DefaultLocale") val sdays =
                            String.format("%02d", different / 86400000)
                        val elapsedHours = different / 3600000 % 24
                        @SuppressLint("DefaultLocale") val shours = String.format("%02d", elapsedHours)
                        val elapsedMinutes = different / 60000 % 60
                        @SuppressLint("DefaultLocale") val smin =
                            String.format("%02d", elapsedMinutes)
                        val elapsedSeconds = different / 1000 % 60
                        @SuppressLint("DefaultLocale") val s =
                            String.format("%02d", elapsedSeconds)
                        // The parts are compared as zero-padded text, so >= "01" means at least
                        // one. A day count of 100 still passes, because "1" sorts after "0".
                        if (sdays >= "01") {
                            // With a day or more left, a calendar-day difference of 1 shows
                            // "Tomorrow". Any other difference shows the day label built in
                            // onBindViewHolder.
                            if (day == 1) holder.timeText.text = "Tomorrow\n$timeText"
                            else holder.timeText.text = "$dateText\n$timeText"
                            println("******ctime1")
                        } else if (shours >= "01") {
                            // With under a day but at least an hour left, the start is either
                            // later today (day 0) or past midnight. For example, 3725000 ms left
                            // at 11:30 PM starts at 12:32 AM, so day is 1 and the card shows
                            // "Tomorrow".
                            if (day == 0) holder.timeText.text = "Today\n$timeText"
                            else holder.timeText.text = "Tomorrow\n$timeText"
                        } else if (smin >= "01") {
                            @SuppressLint("DefaultLocale") val m =
                                String.format("%02d", elapsedMinutes)
                            // Under an hour left, the card shows minutes and seconds; for example,
                            // 125000 ms reads "02m 05s".
                            holder.timeText.text = "${m}m $s" + "s"
                            println("******ctime3")
                        } else {
                            // Under a minute, any whole second left is shown alone, such as "05s".
                            // Zero means the start falls within the current second.
                            if (s >= "01") {
                                @SuppressLint("DefaultLocale") val sec =
                                    String.format("%02d", elapsedSeconds)
                                holder.timeText.text = "${sec}s"
                            } else {
                                holder.timeText.text = "started."
                                // Cancels the tick posted at the top of run, so this holder's loop
                                // ends here.
                                handler.removeCallbacks(this)
                                // Live items already got this styling in onBindViewHolder, so only
                                // the others change. A null activity makes the !! throw, and the
                                // catch just prints it.
                                if (items[position].live != "true") {
                                    holder.liveBadge.visibility = View.VISIBLE
                                    holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))
                                    holder.statusText.text = "Watch Now"
                                    val gd = GradientDrawable(
                                        GradientDrawable.Orientation.LEFT_RIGHT,
                                        intArrayOf(
                                            Color.parseColor("#10C58E"),
                                            Color.parseColor("#168B03")
                                        )
                                    )
                                    holder.background.setBackgroundDrawable(gd)
                                }
                            }
                            @SuppressLint("DefaultLocale") val msm = String.format("%02d", elapsedMinutes)
                            System.out.println("******ctime4$msm")
                        }
                    } else {
                        // Once the start time is past, the card shows "started.", the ticking
                        // stops and non-live items take the live styling.
                        holder.timeText.text = "started."
                        // Without this, the tick posted at the top of run would keep rewriting
                        // "started." every second.
                        handler.removeCallbacks(this)
                        if (items[position].live != "true") {
                            holder.liveBadge.visibility = View.VISIBLE
                            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))
                            holder.statusText.text = "Watch Now"
                            val gd = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                intArrayOf(Color.parseColor("#10C58E"), Color.parseColor("#168B03"))
                            )
                            holder.background.setBackgroundDrawable(gd)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        // Stored before the first post, so the holder's next bind finds this loop and cancels it.
        holder.countdown = updateRunnable
        // A zero delay runs the first tick on the looper's next pass, right after binding
        // finishes.
        handler.postDelayed(updateRunnable!!, 0)
    }

    // A replaced adapter stops all of its countdowns.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // A null token removes every pending Runnable and message on this handler, including every
        // holder's countdown.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * Every bind sets both the live and the not-live styling in full, because a recycled holder
     * can still carry the badge, colours and text of its previous match.
     */
    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bindClickListener(position, clickListener)
        holder.titleText.text = items[position].title
        holder.localName1.text = items[position].lname1
        holder.shortName1.text = items[position].sname1
        holder.localName2.text = items[position].lname2
        holder.shortName2.text = items[position].sname2
        // Only the exact string "true" marks an item live. Null or any other value gets the
        // not-started styling.
        if (items[position].live == "true") {
            holder.liveBadge.visibility = View.VISIBLE
            holder.statusText.text = "Watch Now"
            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))

            val gd =
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(Color.parseColor("#10C58E"), Color.parseColor("#168B03"))
                )
            holder.background.setBackgroundDrawable(gd)
        } else {
            holder.liveBadge.visibility = View.GONE
            holder.statusText.text = "Match hasn't  started yet"
            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.red))

            val gd =
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(Color.parseColor("#4A004B"), Color.parseColor("#930011"))
                )
            holder.background.setBackgroundDrawable(gd)
        }

        Glide.with(activity).load(items[position].img1).placeholder(R.drawable.ic_logo).into(holder.image1)
        Glide.with(activity).load(items[position].img2).placeholder(R.drawable.ic_logo).into(holder.image2)

        val sdf = SimpleDateFormat(datePattern, Locale.ENGLISH)
        val dayFormat = SimpleDateFormat("EE,dd MMM", Locale.ENGLISH)
        val timeFormat = SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
        val utc = items[position].utc
        // utc must be non-null and in datePattern form. The !! throws on null, and parse throws
        // ParseException on text it cannot read.
        val utcDate = sdf.parse(utc!!)
        // The same shifted instant is formatted three ways: full text for the countdown to parse
        // back, plus a day label and a time label for display.
        val date = sdf.format(toLocalDate(utcDate))
        val dayLabel = dayFormat.format(toLocalDate(utcDate))
        val timeLabel = timeFormat.format(toLocalDate(utcDate))
        // Runs on every bind, so a rebind restarts this holder's countdown from the new item's
        // start time.
        updateCountdown(position, holder, date, dayLabel, timeLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself; parent still
        // supplies the layout params.
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.rcv_item_sports, parent, false)
        return MatchViewHolder(
            view
        )
    }

    override fun getItemCount(): Int = items.size

    // Shifts a GMT date by the device time zone's offset.
    fun toLocalDate(date: Date): Date {
        val tz = Calendar.getInstance().timeZone
        val timeZone = TimeZone.getTimeZone(tz.id)
        // getOffset at that instant includes daylight saving. For example, a +05:30 zone adds
        // 19800000 ms, so a parsed 10:00 AM is formatted as 03:30 PM.
        return Date(date.time + timeZone.getOffset(date.time))
    }

    interface MatchClickListener {
        fun onItemClick(position: Int, v: View)
    }

    inner class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(ViewIds.cardView)
        val titleText: TextView = itemView.findViewById(ViewIds.titleText)
        val localName1: TextView = itemView.findViewById(ViewIds.localName1)
        val shortName1: TextView = itemView.findViewById(ViewIds.shortName1)
        val localName2: TextView = itemView.findViewById(ViewIds.localName2)
        val shortName2: TextView = itemView.findViewById(ViewIds.shortName2)
        val image1: ImageView = itemView.findViewById(ViewIds.image1)
        val image2: ImageView = itemView.findViewById(ViewIds.image2)
        val timeText: TextView = itemView.findViewById(ViewIds.timeText)
        val statusText: TextView = itemView.findViewById(ViewIds.statusText)

        /**
         * Gets one of the two gradients by live state, while liveBadge switches between VISIBLE
         * and GONE.
         */
        val background: ConstraintLayout = itemView.findViewById(ViewIds.background)
        val liveBadge: LinearLayout = itemView.findViewById(ViewIds.liveBadge)
        /**
         * Null until this holder's first updateCountdown call; afterwards it holds the Runnable
         * that call posted.
         */
        var countdown: Runnable? = null

        /**
         * Each bind replaces the card's listener, so the reported position is the one captured at
         * the latest bind.
         */
        fun bindClickListener(position: Int, listener: MatchClickListener) {
            cardView.setOnClickListener { v -> listener.onItemClick(position, v) }
        }

    }
}
