/*
 * Drives the cricket tab of HomeActivity and the CricketLinkActivity screen under Robolectric.
 * Each test first hands its documents to firestore as a JSON string, then builds the activity and
 * idles the main looper, so the screen's reads see that data before anything is asserted. The
 * version document's payment flag decides whether a card click shows the contribute prompt. Card
 * clicks are checked through the next started intent, and link rows through their texts, toasts
 * and the intents they fire.
 */
package com.gartanex.cricket

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.HomeActivity
import com.gartanex.R
import com.gartanex.exoplayer.Video
import com.gartanex.checkRemarksWhileScrolling
import com.gartanex.checkStatusWhileScrolling
import com.gartanex.feeds
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.matchStarts
import com.gartanex.nextStarted
import com.gartanex.sidebar.PaymentActivity
import com.gartanex.texts
import com.yyydjk.library.BannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Builds one Cricket match document as a JSON string. Each short name also gives the long name
 * with an " XI" suffix, and utc is date and time joined by a space, so a test moves the start only
 * through date and time. For example, match("IND", "AUS", "20 Dec 2030") gives sname1 IND, lname1
 * "IND XI" and utc "20 Dec 2030 02:00 PM".
 */
private fun match(s1: String, s2: String, date: String, show: String = "true", time: String = "02:00 PM", live: String = "true") =
    """{"title":"T20","lname1":"$s1 XI","sname1":"$s1","lname2":"$s2 XI","sname2":"$s2","img1":"","img2":"",
       "date":"$date","time":"$time","utc":"$date $time","show":"$show","live":"$live"}"""

@RunWith(RobolectricTestRunner::class)
class CricketTest {
    /**
     * Opens HomeActivity with extra pos 2, the tab these tests read as the cricket list, after
     * seeding the given matches and a version document carrying the payment flag and the
     * empty-list text.
     */
    private fun home(payment: String, vararg matches: String): HomeActivity {
        // Keys follow argument order, so the first match becomes c0; the card-click tests expect
        // c0 as the push extra of the intent they start.
        val docs = matches.withIndex().joinToString(",") { "\"c${it.index}\": ${it.value}" }
        firestore("""{ "Cricket": {$docs}, "version": {"v": {"c_empty_msg": "No cricket", "payment": "$payment"}} }""")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 2)).setup().get()
        idle()
        return activity
    }

    /**
     * Extras for the link screen: push names the match document whose livelink entries are listed,
     * and the lower-case short names form the header, shown as "ind-aus".
     */
    private val linkIntent = Intent().putExtra("push", "c0").putExtra("live", "true").putExtra("sname1", "ind").putExtra("sname2", "aus")

    /**
     * Clicks the card at adapter position 0. The non-null assertion fails the test if that row has
     * no view holder, as happens when the list is empty.
     */
    private fun clickFirstCard(activity: HomeActivity) =
        activity.findViewById<RecyclerView>(R.id.v_recycler).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<CardView>(R.id.card1).performClick()

    @Test
    fun listShowsMatchesOldestFirstOrTheEmptyMessage() {
        // SA against NZ has show "false" and must drop out. ENG is dated 17 Dec and IND 20 Dec, so
        // oldest-first puts ENG before IND even though IND was passed first.
        val list = home("false", match("IND", "AUS", "20 Dec 2030"), match("ENG", "PAK", "17 Dec 2030"), match("SA", "NZ", "18 Dec 2030", "false"))
            .findViewById<RecyclerView>(R.id.v_recycler)
        assertEquals(listOf("ENG", "IND"), texts(list).filter { it == "ENG" || it == "IND" || it == "SA" })
        // The matches all lie in the future with live "true", and at least one row must still read
        // Watch Now.
        assertTrue(texts(list).contains("Watch Now"))

        // A second home with no Cricket documents must show the c_empty_msg text from the version
        // document.
        val empty = home("false").findViewById<TextView>(R.id.tv_msg)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("No cricket", empty.text.toString())
    }

    @Test
    fun cardOpensTheLinkScreenAfterThePromptWhenUnpaid() {
        // payment "true" with no paid flag saved means a card click starts nothing until a prompt
        // button is pressed.
        val activity = home("true", match("IND", "AUS", "20 Dec 2030"))
        clickFirstCard(activity)
        assertNull(nextStarted())
        // The negative button turns down paying but still goes on to the link screen, with the
        // document id, the short names and the live flag as extras.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_negative).performClick()
        val intent = nextStarted()!!
        assertEquals(CricketLinkActivity::class.java.name, intent.component!!.className)
        assertEquals("c0", intent.getStringExtra("push"))
        assertEquals("IND", intent.getStringExtra("sname1"))
        assertEquals("AUS", intent.getStringExtra("sname2"))
        assertEquals("true", intent.getStringExtra("live"))

        // A second click shows the prompt again, so turning it down once is not remembered. This
        // time the positive button leads to PaymentActivity.
        clickFirstCard(activity)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_positive).performClick()
        assertEquals(PaymentActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun scrolledRowsKeepTheirOwnMatchStatus() {
        // Each match gets its date and time from matchStarts and live "false", so a row's label
        // comes from its start alone. A label carried over from another row's view after scrolling
        // would therefore show up as a mismatch.
        val matches = matchStarts().map { (name, start) -> match(name, "OPP", start.first, time = start.second, live = "false") }
        checkStatusWhileScrolling(home("false", *matches.toTypedArray()).findViewById(R.id.v_recycler))
    }

    @Test
    fun cardOpensTheLinkScreenAtOnceWhenPaymentIsOff() {
        // With payment "false" no prompt appears, and the click starts the link screen at once.
        clickFirstCard(home("false", match("IND", "AUS", "20 Dec 2030")))
        assertEquals("c0", nextStarted()!!.getStringExtra("push"))
    }

    @Test
    fun scrolledLinkRowsSayWhetherTheirOwnLinkIsAvailable() {
        // Forty link documents make the list long enough to scroll, so reused rows must reset
        // their Available or Not Available remark.
        firestore("""{ "Cricket/c0/livelink": { ${feeds(40)} } }""")
        val activity = Robolectric.buildActivity(CricketLinkActivity::class.java, linkIntent).setup().get()
        idle()
        checkRemarksWhileScrolling(activity.findViewById(R.id.linkList))
    }

    @Test
    fun linkScreenShowsBannersAndLinksAndOpensThem() {
        // Only banner b1 has show true. Link l2 has show "no", a value other than "true", so it
        // must be listed as Not Available.
        firestore(
            """{ "version": {"v": {"c_msg": "Cricket links"}},
                 "banner": {"b1": {"url": "https://banner.example/1.png", "show": true, "action": "https://offer.example/"},
                            "b2": {"url": "https://banner.example/2.png", "show": false, "action": "https://hidden.example/"}},
                 "Cricket/c0/livelink": {
                   "l1": {"name": "HD", "link": "https://stream.example/hd.mp4", "show": "true"},
                   "l2": {"name": "Backup", "link": "https://stream.example/sd.mp4", "show": "no"},
                   "l3": {"name": "Tube", "link": "https://www.youtube.com/watch?v=y", "show": "true"} } }"""
        )
        val activity = Robolectric.buildActivity(CricketLinkActivity::class.java, linkIntent).setup().get()
        idle()
        assertEquals("ind-aus", activity.findViewById<TextView>(R.id.matchHead).text.toString())
        assertEquals("Cricket links", activity.findViewById<TextView>(R.id.cus_message).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.linkList)
        // Rows are sorted by name (Backup, HD, Tube) rather than kept in document order, and each
        // name is followed by its remark.
        assertEquals(listOf("Backup", "Not Available", "HD", "Available", "Tube", "Available"), texts(list))

        // Moves the main looper clock on 800 ms before the banner is inspected. By then only the
        // shown banner, b1, is a child.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
        val banner = activity.findViewById<BannerLayout>(R.id.Ubanner)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(1, banner.childCount)
        (banner.getChildAt(0) as ImageView).performClick()
        // Tapping the banner sends its action URL out as a view intent aimed at a fixed browser
        // package.
        val offer = nextStarted()!!
        assertEquals("https://offer.example/", offer.dataString)
        assertEquals("com.android.chrome", offer.`package`)

        // In sorted order, row 0 is Backup, which is unavailable and only shows a toast. Row 1 is
        // HD, a plain stream URL that plays in Video. Row 2 is a youtube.com watch URL, sent out
        // as a view intent with that URL as data.
        fun click(row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.card1).performClick()
        click(0)
        assertEquals("Link not available now", ShadowToast.getTextOfLatestToast())
        click(1)
        val video = nextStarted()!!
        assertEquals(Video::class.java.name, video.component!!.className)
        assertEquals("https://stream.example/hd.mp4", video.getStringExtra("url"))
        click(2)
        assertEquals("https://www.youtube.com/watch?v=y", nextStarted()!!.dataString)
    }
}
