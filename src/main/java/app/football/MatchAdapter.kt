/*
 * Shows each ItemModel as a match card with both teams' names and logos, a title, and a status
 * line whose look depends on whether the item's live flag is "true". onBindViewHolder converts the
 * item's utc string to device-local time, formats it three ways and passes the strings to
 * startCountdown. startCountdown posts a runnable on the adapter's shared Handler that rewrites
 * the card's time text every second until the start time passes. Each holder keeps its runnable so
 * that a rebind cancels the old one, and detaching the adapter clears every posted runnable.
 */
package app.football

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
import app.main.ViewIds
import com.bumptech.glide.Glide
import com.gartanex.R
import com.gartanex.model.ItemModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MatchAdapter(
    val items: ArrayList<ItemModel>,
    val activity: FragmentActivity?,
    private val itemKey: String,
    private val clickListener: MatchClickListener
) : RecyclerView.Adapter<MatchAdapter.MatchViewHolder>() {

    private var handler: Handler? = null
    private var latestRunnable: Runnable? = null
    /**
     * Both the utc string and the full local time are read and written with this pattern, and
     * startCountdown parses that local time back, so the two must match; it has no seconds, so
     * start times are to the minute.
     */
    private val DATE_PATTERN = "dd MMM yyyy hh:mm aa"

    /**
     * The no-argument Handler uses the Looper of the thread that builds the adapter, so every
     * countdown tick runs on that thread.
     */
    init {
        handler = Handler()
    }

    inner class MatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val card: CardView = view.findViewById(ViewIds.card)
        val title: TextView = view.findViewById(ViewIds.title)
        val team1LongName: TextView = view.findViewById(ViewIds.team1LongName)
        val team2LongName: TextView = view.findViewById(ViewIds.team2LongName)
        val team1ShortName: TextView = view.findViewById(ViewIds.team1ShortName)
        val team2ShortName: TextView = view.findViewById(ViewIds.team2ShortName)
        val team1Logo: ImageView = view.findViewById(ViewIds.team1Logo)
        val team2Logo: ImageView = view.findViewById(ViewIds.team2Logo)
        val timeDisplay: TextView = view.findViewById(ViewIds.timeDisplay)
        val statusText: TextView = view.findViewById(ViewIds.statusText)
        val layout: ConstraintLayout = view.findViewById(ViewIds.layout)
        val live: LinearLayout = view.findViewById(ViewIds.live)
        /**
         * Holds the runnable this holder last posted, so a rebind can remove it before posting a
         * new one.
         */
        var countdown: Runnable? = null
        fun bind(position: Int, listener: MatchClickListener) {

            card.setOnClickListener {
                listener.onItemClick(position,it)
            }
        }
    }

    /* shifts a GMT date by the offset of the device's time zone */
    fun gmtToLocalDate(date: Date): Date {
        val id = Calendar.getInstance().timeZone.id
        // getOffset includes daylight saving at that instant; in a zone at UTC+5:30 the offset is
        // 19800000 ms, so 10:00 AM becomes 03:30 PM.
        return Date(date.time + TimeZone.getTimeZone(id).getOffset(date.time))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bind(position, clickListener)
        holder.team1ShortName.text = items[position].sname1
        holder.team1LongName.text = items[position].lname1
        holder.team2ShortName.text = items[position].sname2
        holder.team2LongName.text = items[position].lname2
        holder.title.text = items[position].title
        // Only the exact string "true" takes the live branch; anything else, null included, hides
        // the badge and shows the not-started status until the countdown reaches the start.
        if (items[position].live == "true") {
            holder.live.visibility = View.VISIBLE
            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))
            holder.statusText.text = "Watch Now"
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.parseColor(
                        "#10C58E"
                    ), Color.parseColor(
                        "#168B03"
                    )
                )
            )
            holder.layout.setBackgroundDrawable(gradient)
        } else {
            holder.live.visibility = View.GONE
            holder.statusText.text = "Match hasn't started yet"
            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.red))
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.parseColor(
                        "#4A004B"
                    ), Color.parseColor(
                        "#930011"
                    )
                )
            )
            holder.layout.setBackgroundDrawable(gradient)
        }

        // Each logo shows ic_logo until Glide finishes loading the image URL or path from the
        // item.
        Glide.with(activity)
            .load(items[position].img1)
            .placeholder(R.drawable.ic_logo).into(holder.team1Logo)
        Glide.with(activity)
            .load(items[position].img2)
            .placeholder(R.drawable.ic_logo).into(holder.team2Logo)
        // None of the three formats sets a time zone, so each uses the device default both to read
        // utc and to write the shifted date; the offset added by gmtToLocalDate is what moves it
        // from GMT.
        val formatter =
            SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH)
        val dayFormat =
            SimpleDateFormat("EE,dd MMM", Locale.ENGLISH)
        val timeFormat =
            SimpleDateFormat("hh:mm aa", Locale.ENGLISH)

        // A null utc throws NullPointerException and text that does not match DATE_PATTERN throws
        // ParseException; neither is caught here.
        val dateConvert =
            formatter.parse(items[position].utc!!)
        // time keeps the full pattern so startCountdown can parse it back, date holds the weekday
        // and day-month, and timeOfDay holds the hour and minute with AM or PM.
        val time = formatter.format(
            gmtToLocalDate(
                dateConvert!!
            )
        )
        val date = dayFormat.format(
            gmtToLocalDate(
                dateConvert
            )
        )
        // timeOfDay is the second line of the Today and Tomorrow labels.
        val timeOfDay = timeFormat.format(
            gmtToLocalDate(
                dateConvert
            )
        )
        startCountdown(
            position,
            holder,
            time,
            date,
            timeOfDay
        )
    }

    /**
     * Builds a runnable that recomputes the time left on each tick and picks a display form from
     * the largest unit that is not zero, then posts it at once on the shared handler.
     */
    fun startCountdown(
        position: Int,
        holder: MatchViewHolder,
        desiredTime: String,
        date: String,
        timeOfDay: String
    ) {
        // A recycled holder first stops the countdown of the match it showed before.
        holder.countdown?.let { handler!!.removeCallbacks(it) }
         val runnable  = object : Runnable {
            override fun run() {
                try {
                    // The next tick is posted before any work, so an exception caught below still
                    // leaves the countdown repeating until the match has started.
                    handler!!.postDelayed(this, 1000)

                    // Parsing again in the default zone, which is the zone desiredTime was written
                    // in, gives back the local start instant.
                    val sdf = SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH)
                    sdf.timeZone = TimeZone.getDefault()
                    val convertedDate = sdf.parse(desiredTime)!!

                    val currentDate = Date()
                    val currentTime = Date()
                    val currentCalendar = Calendar.getInstance()
                    currentCalendar.time = currentTime
                    val matchCalendar = Calendar.getInstance()
                    matchCalendar.time = convertedDate
                    val currentDay = currentCalendar[Calendar.DAY_OF_YEAR]
                    val matchDay = matchCalendar[Calendar.DAY_OF_YEAR]
                    // day is 0 for the same calendar day and 1 for the next, as counted by day of
                    // year; a match in the next year counts on from the end of this one.
                    val day = matchDay - currentDay + (matchCalendar[Calendar.YEAR] - currentCalendar[Calendar.YEAR]) * currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)
                    val countDownTime = convertedDate.time

                    // get difference from our current time to event time
                    val diff: Long = countDownTime - currentDate.time

                    // 86400000 ms is one day. A diff of 90061000 ms gives 1 day, 1 hour, 1 minute
                    // and 1 second.
                    val days = diff / 86400000
                    // Each value is the remainder within the next larger unit; a diff of 125000 ms
                    // gives 0 hours, 2 minutes and 5 seconds.
                    val hours = diff / (60 * 60 * 1000) % 24
                    val minutes = diff / (60 * 1000) % 60
                    val seconds = diff / 1000 % 60

                    // here we need two digit format 01,02 etc.
                    val DAYS = String.format("%02d", days)
                    val HOUR = String.format("%02d", hours)
                    val MIN = String.format("%02d", minutes)
                    val SEC = String.format("%02d", seconds)

                    // here we set the time
                    if (convertedDate.before(currentDate)) {
                        holder.timeDisplay.text = "started."
                        handler!!.removeCallbacks(this)
                        if (items[position].live != "true") {
                            holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))
                            holder.statusText.text = "Watch Now"
                            val gradient = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                intArrayOf(
                                    Color.parseColor(
                                        "#10C58E"
                                    ), Color.parseColor(
                                        "#168B03"
                                    )
                                )
                            )
                            holder.layout.setBackgroundDrawable(gradient)
                            holder.live.visibility = View.VISIBLE
                        }
                    } else if (DAYS >= "01") {
                        if (day == 1) holder.timeDisplay.text = """
     Tomorrow
     $timeOfDay
     """.trimIndent() else holder.timeDisplay.text = """
     $date
     $timeOfDay
     """.trimIndent()
                        println("******time1$hours")
                    } else if (HOUR >= "01") {
                        if (day == 0) {
                            holder.timeDisplay.text = """
     Today
     $timeOfDay
     """.trimIndent()
                        } else if (day == 1) {
                            holder.timeDisplay.text = """
     Tomorrow
     $timeOfDay
     """.trimIndent()
                        }
                        println("******time2")
                    } else if (MIN >= "01") {
                        holder.timeDisplay.text = "$MIN" + "m " + SEC + "s"
                        println("******time3")
                    } else {
                        // Under a minute away, only seconds show; with less than a second left,
                        // the card reaches the same started state as above.
                        if (SEC >= "01") {
                            holder.timeDisplay.text = "$SEC" + "s"
                        } else {
                            holder.timeDisplay.text = "started."
                            handler!!.removeCallbacks(this)
                            if (items[position].live != "true") {
                                holder.statusText.setTextColor(activity!!.resources.getColor(R.color.green))
                                holder.statusText.text = "Watch Now"
                                val gradient = GradientDrawable(
                                    GradientDrawable.Orientation.LEFT_RIGHT,
                                    intArrayOf(
                                        Color.parseColor(
                                            "#10C58E"
                                        ), Color.parseColor(
                                            "#168B03"
                                        )
                                    )
                                )
                                holder.layout.setBackgroundDrawable(gradient)
                                holder.live.visibility = View.VISIBLE
                            }
                        }
                        println("******time4$MIN")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // latestRunnable keeps only the most recently started runnable; each holder keeps its own.
        latestRunnable = runnable
        holder.countdown = runnable
        // A delay of 0 runs the first tick on the next pass of the handler's Looper, so the time
        // text is filled soon after binding.
        handler!!.postDelayed(latestRunnable!!, 0)
    }

    // A replaced adapter stops all of its countdowns.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Passing null removes every runnable and message on this handler, so the countdowns of
        // all holders stop, not only latestRunnable.
        handler!!.removeCallbacksAndMessages(null)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MatchViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.rcv_item_sports, viewGroup, false)
        return MatchViewHolder(view)
    }

    interface MatchClickListener {
        fun onItemClick(position: Int, view: View)
    }
}
