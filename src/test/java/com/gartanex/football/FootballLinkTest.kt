/*
 * Opens FootballLinkActivity for document m2 and checks the header, custom message, preview card
 * and sorted link rows. It then checks how a link click acts with and without a loaded
 * interstitial ad. The @Before data runs first, and a test that calls firestore again does so
 * before open builds the screen. Clicks are judged by the next started intent or the latest toast.
 */
package com.gartanex.football

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.R
import com.gartanex.exoplayer.SimpleVideoViewActivity
import com.gartanex.checkRemarksWhileScrolling
import com.gartanex.feeds
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.nextStarted
import com.gartanex.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FootballLinkTest {
    /**
     * Links are seeded out of name order, and l2 has show "false". The screen must sort them by
     * name and mark that one Not Available.
     */
    @Before
    fun data() = firestore(
        """{ "version": {"v": {"f_msg": "Pick a link"}},
             "Football/m2/livelink": {
               "l1": {"name": "B link", "link": "https://stream.example/b.m3u8", "show": "true"},
               "l2": {"name": "A link", "link": "https://stream.example/a.m3u8", "show": "false"},
               "l3": {"name": "C tube", "link": "https://www.youtube.com/watch?v=x", "show": "true"} } }"""
    )

    /**
     * preview defaults to empty, which keeps the preview card hidden. linup is the page the opened
     * player is expected to carry along.
     */
    private fun open(preview: String = ""): FootballLinkActivity {
        val intent = Intent().putExtra("push", "m2").putExtra("linup", "https://lineup.example/")
            .putExtra("preview", preview).putExtra("sname1", "rma").putExtra("sname2", "bar").putExtra("live", "true")
        val activity = Robolectric.buildActivity(FootballLinkActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun click(activity: FootballLinkActivity, row: Int) =
        activity.findViewById<RecyclerView>(R.id.linkList).findViewHolderForAdapterPosition(row)!!
            .itemView.findViewById<CardView>(R.id.card1).performClick()

    @Test
    fun showsTitleMessageAndLinksByName() {
        val activity = open()
        // The header joins the two short names with a hyphen, as given: "rma-bar".
        assertEquals("rma-bar", activity.findViewById<TextView>(R.id.matchHead).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.preview_card).visibility)
        assertEquals("Pick a link", activity.findViewById<TextView>(R.id.cus_message).text.toString())
        assertEquals(
            listOf("A link", "Not Available", "B link", "Available", "C tube", "Available"),
            texts(activity.findViewById(R.id.linkList))
        )
        // A second screen, opened with a preview URL, shows the card. The close view then finishes
        // the first screen.
        assertEquals(View.VISIBLE, open("https://preview.example/").findViewById<View>(R.id.preview_card).visibility)
        activity.findViewById<LinearLayout>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scrolledRowsSayWhetherTheirOwnLinkIsAvailable() {
        firestore("""{ "Football/m2/livelink": { ${feeds(40)} } }""")
        checkRemarksWhileScrolling(open().findViewById(R.id.linkList))
    }

    @Test
    fun linkClickWithoutAnAdOpensTheLinkAtOnce() {
        val activity = open()
        // With no ad loaded, clicks act at once. Row 0, the hidden A link, only shows a toast. Row
        // 2, a youtube.com watch URL, goes out as a view intent. Row 1, an m3u8 stream, opens
        // SimpleVideoViewActivity with the url and linup extras.
        activity.setInterstitialLoaded(false)
        click(activity, 0)
        assertEquals("Link not available now", ShadowToast.getTextOfLatestToast())
        click(activity, 2)
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://www.youtube.com/watch?v=x", view.dataString)
        click(activity, 1)
        val player = nextStarted()!!
        assertEquals(SimpleVideoViewActivity::class.java.name, player.component!!.className)
        assertEquals("https://stream.example/b.m3u8", player.getStringExtra("url"))
        assertEquals("https://lineup.example/", player.getStringExtra("linup"))
    }

    @Test
    fun linkClickWithALoadedAdOpensTheLinkWhenTheAdCloses() {
        val activity = open()
        // Here an ad counts as loaded once the screen is open. Clicking row 1 uses it up, and the
        // player intent for B link is still started.
        assertTrue(activity.isInterstitialLoaded())
        click(activity, 1)
        assertFalse(activity.isInterstitialLoaded())
        assertEquals("https://stream.example/b.m3u8", nextStarted()!!.getStringExtra("url"))
    }
}
