/*
 * Helpers shared by the Robolectric tests: setting the Firestore data file, driving the main
 * looper, reading started activities and visible texts, and generating feed and match data. The
 * feed and match generators pair with checkRemarksWhileScrolling and checkStatusWhileScrolling,
 * which expect exactly those names and counts.
 */
package com.gartanex

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Writes the Firestore data the app reads (the stand-in's file) for this test. */
fun firestore(json: String) {
    val file = File.createTempFile("firestore", ".json")
    file.deleteOnExit()
    file.writeText(json)
    // The path goes into the firestore.data system property; HomeTest calls this before building
    // its activity.
    System.setProperty("firestore.data", file.path)
}

/** Runs what is due on the main looper: Firestore deliveries, posted callbacks. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The activity the app started last, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The texts of a RecyclerView's (or any group's) visible TextViews, in order. */
fun texts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    // A TextView counts even with empty text, unlike in the printTexts of StartApp, and buttons
    // are TextViews too.
    if (view is TextView) return listOf(view.text.toString())
    if (view !is ViewGroup) return emptyList()
    return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
}

/** n livelink documents "Feed 01".."Feed n"; all but the first five have show "true". */
fun feeds(n: Int) = (1..n).joinToString { "\"l$it\": {\"name\": \"Feed %02d\", \"link\": \"https://s.example/$it.m3u8\", \"show\": \"${it > 5}\"}".format(it) }

/** Scrolls a list of those feeds to its end; each row on screen must say whether its own link is available. */
fun checkRemarksWhileScrolling(list: RecyclerView) {
    do {
        list.scrollBy(0, 150)
        idle()
        // Each row must give exactly a name and then a remark; takeLast(2) of "Feed 07" is 7, so
        // that row must say "Available".
        texts(list).chunked(2).forEach { (name, remark) ->
            assertEquals(name, if (name.takeLast(2).toInt() > 5) "Available" else "Not Available", remark)
        }
    } while (list.canScrollVertically(1))
    // After the last scroll the last text is the remark of Feed 40 and the one before it is its
    // name, so the list must hold 40 feeds.
    assertEquals("Feed 40", texts(list).dropLast(1).last())
}

/** The UTC "date" and "time" fields of a match that starts in the given minutes. */
fun startingIn(minutes: Long): Pair<String, String> {
    // minutes may be negative: -120 gives a start two hours back.
    val start = Date(System.currentTimeMillis() + minutes * 60_000)
    fun format(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(start)
    // Both strings use UTC, English month names and a 12-hour clock with AM or PM.
    return format("dd MMM yyyy") to format("hh:mm aa")
}

/** Names "P01".."P05" for five matches that started two hours ago, then "F06".."F40" for one a day ahead each. */
fun matchStarts() = (1..40).map { (if (it <= 5) "P%02d" else "F%02d").format(it) to startingIn(if (it <= 5) -120L else it * 1440L) }

/** Scrolls a list of those (not live) matches with their countdowns ticking; each row on screen must keep its own status. */
fun checkStatusWhileScrolling(list: RecyclerView) {
    do {
        list.scrollBy(0, 150)
        // Advancing the clock one second lets countdown callbacks run between scrolls.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        for (row in (0 until list.childCount).map { list.getChildAt(it) }) {
            val name = row.findViewById<TextView>(R.id.sname1).text.toString()
            // Only the rows on screen are checked: a P match must show "Watch Now" and an F match
            // anything else.
            assertEquals(name, name.startsWith("P"), row.findViewById<TextView>(R.id.status).text == "Watch Now")
        }
    } while (list.canScrollVertically(1))
}
