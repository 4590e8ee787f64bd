/*
 * Covers the football tab of HomeActivity: which Football documents become rows and in what order,
 * what shows with no rows or a failed read, the countdown labels, and how a card click reaches
 * FootballLinkActivity. withMatches seeds three matches plus a version document whose payment flag
 * turns the contribute prompt on, and a paid flag in shared preferences turns it back off. The
 * home helper opens HomeActivity with no tab extra, and the tests read v_recycler on it as the
 * football list.
 */
package com.gartanex.football

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartanex.HomeActivity
import com.gartanex.R
import com.gartanex.checkStatusWhileScrolling
import com.gartanex.exoplayer.SimpleVideoViewActivity
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.matchStarts
import com.gartanex.nextStarted
import com.gartanex.startingIn
import com.gartanex.sidebar.PaymentActivity
import com.gartanex.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Builds one Football match document. linup comes from s1 (lineup.example/RMA for RMA), long names
 * add " FC", and live is always "false", so a row's label rests on date, time and show.
 */
private fun match(title: String, s1: String, s2: String, date: String, show: String = "true", preview: String = "", time: String = "07:30 PM") =
    """{"title":"$title","linup":"https://lineup.example/$s1","preview":"$preview","lname1":"$s1 FC","sname1":"$s1",
       "lname2":"$s2 FC","sname2":"$s2","img1":"","img2":"","date":"$date","time":"$time","utc":"$date $time",
       "show":"$show","live":"false"}"""

/**
 * m2 has the earliest date, 18 Dec, so it is row 0 and the match every card-click test opens. m3
 * is dropped by show "false".
 */
private val matches = """"Football": {
    "m1": ${match("Cup", "ARS", "CHE", "20 Dec 2030")},
    "m2": ${match("League", "RMA", "BAR", "18 Dec 2030", preview = "https://preview.example/")},
    "m3": ${match("Hidden", "MIL", "INT", "19 Dec 2030", show = "false")}
  }"""

@RunWith(RobolectricTestRunner::class)
class FootballTest {
    private fun home(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun withMatches(payment: String) = firestore(
        """{ $matches, "version": {"v": {"f_empty_msg": "No matches", "f_msg": "Pick a link", "payment": "$payment"}} }"""
    )

    private fun rows(activity: HomeActivity) = activity.findViewById<RecyclerView>(R.id.v_recycler)

    @Test
    fun listShowsMatchesWhoseShowIsTheStringTrueOldestFirst() {
        withMatches("false")
        val list = rows(home())
        // Only two of the three documents have show "true". League (18 Dec) comes before Cup (20
        // Dec).
        assertEquals(2, list.adapter!!.itemCount)
        val cards = texts(list)
        assertEquals(listOf("League", "Cup"), cards.filter { it == "League" || it == "Cup" })
        // Future dates with live "false" give the not-started label.
        assertTrue(cards.contains("Match hasn't started yet"))
    }

    @Test
    fun noMatchShowsTheEmptyMessageAndRefreshListensAgain() {
        // Only the version document is seeded, so there are no matches and f_empty_msg shows.
        firestore("""{ "version": {"v": {"f_empty_msg": "No matches"}} }""")
        val activity = home()
        val message = activity.findViewById<TextView>(R.id.tv_msg)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("No matches", message.text.toString())

        withMatches("false")
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The refresh listener is reached through the private mListener field and called with
        // onRefresh, as a pull would do. The screen must read again, hide the message and show the
        // two newly seeded matches.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        assertEquals(View.GONE, message.visibility)
        assertEquals(2, rows(activity).adapter!!.itemCount)
    }

    @Test
    fun failedListenKeepsTheSpinnerAndNoRows() {
        // Data that is not valid JSON makes the read fail. The progress bar stays visible and no
        // adapter is ever set on the list.
        firestore("{ not json")
        val activity = home()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar1).visibility)
        assertNull(rows(activity).adapter)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun countdownLabelsFollowTheStartTime() {
        // Fixes the default time zone, so the start strings built here and the screen's own clock
        // use the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        fun starting(title: String, minutes: Long) = startingIn(minutes).let { (date, time) -> match(title, title, "OPP", date, time = time) }
        // Starts two hours ago, in 30 minutes and in 14 days. Sorted oldest first, these are rows
        // 0, 1 and 2.
        firestore("""{ "Football": {"a": ${starting("PST", -120)}, "b": ${starting("SON", 30)}, "c": ${starting("LTR", 14 * 24 * 60)}} }""")
        val list = rows(home())
        fun card(row: Int) = texts(list.findViewHolderForAdapterPosition(row)!!.itemView)
        // drop(1) skips the card's first text. A started match reads LIVE, "started." and Watch
        // Now. The match 30 minutes away shows a countdown such as "29m 59s". The one 14 days off
        // shows a short weekday, day, month and a 12-hour time on a second line.
        assertEquals(listOf("LIVE", "PST", "PST FC", "OPP", "OPP FC", "started.", "Watch Now"), card(0).drop(1))
        assertTrue(card(1)[6], Regex("\\d\\dm \\d\\ds").matches(card(1)[5]))
        assertEquals("Match hasn't started yet", card(1)[6])
        assertTrue(card(2)[5], Regex("\\w{3},\\d\\d \\w{3}\\n\\d\\d:\\d\\d [AP]M").matches(card(2)[5]))
    }

    @Test
    fun scrolledRowsKeepTheirOwnMatchStatus() {
        // The document keys are the names, every match has the same opponent, and each start comes
        // from matchStarts.
        val docs = matchStarts().joinToString { (name, start) -> "\"$name\": ${match(name, name, "OPP", start.first, time = start.second)}" }
        firestore("{ \"Football\": {$docs} }")
        checkStatusWhileScrolling(rows(home()))
    }

    private fun clickFirstCard(activity: HomeActivity) {
        rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CardView>(R.id.card1).performClick()
    }

    /**
     * Row 0 is m2, so the intent must carry its id, its lineup and preview URLs, its upper-case
     * short names and live "false".
     */
    private fun assertOpensFirstMatch(intent: Intent?) {
        assertEquals(FootballLinkActivity::class.java.name, intent!!.component!!.className)
        assertEquals("m2", intent.getStringExtra("push"))
        assertEquals("https://lineup.example/RMA", intent.getStringExtra("linup"))
        assertEquals("https://preview.example/", intent.getStringExtra("preview"))
        assertEquals("RMA", intent.getStringExtra("sname1"))
        assertEquals("BAR", intent.getStringExtra("sname2"))
        assertEquals("false", intent.getStringExtra("live"))
    }

    @Test
    fun cardOpensTheLinkScreenWhenPaymentIsOff() {
        withMatches("false")
        val activity = home()
        clickFirstCard(activity)
        // With payment off, no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog())
        assertOpensFirstMatch(nextStarted())
    }

    @Test
    fun unpaidCardShowsTheContributePromptFirst() {
        withMatches("true")
        val activity = home()
        clickFirstCard(activity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNull(nextStarted())
        // The positive button leads to PaymentActivity. A second click shows the prompt again, and
        // the negative button closes it and still opens the link screen.
        dialog.findViewById<Button>(R.id.dialog_positive).performClick()
        assertEquals(PaymentActivity::class.java.name, nextStarted()!!.component!!.className)

        clickFirstCard(activity)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_negative).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertOpensFirstMatch(nextStarted())
    }

    @Test
    fun paidCardSkipsThePrompt() {
        withMatches("true")
        // commit writes the paid flag to myPrefs before the activity is built, so the prompt is
        // skipped even with payment on.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("payment", true).commit()
        val activity = home()
        clickFirstCard(activity)
        assertNull(ShadowDialog.getLatestDialog())
        assertOpensFirstMatch(nextStarted())
    }
}
