/*
 * Checks the league list in two places, the league tab of HomeActivity and LeagueActivity: only
 * documents with show true appear, ordered by rank, and each row opens WebActivity with its link.
 * Every test starts from the four leagues set in data. The second test checks that a load
 * finishing after its tab is gone does no harm, and that an unreadable collection hides the
 * spinner and leaves a toast. The third checks that LeagueActivity follows later changes.
 */
package com.gartanex.sidebar

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.HomeActivity
import com.gartanex.R
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.nextStarted
import com.gartanex.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LeagueTest {
    /**
     * Ranks 3, 1, 2 and 4 with Ligue 1 hidden, so the expected order is Bundesliga, Serie A,
     * Eredivisie.
     */
    @Before
    fun data() = firestore(
        """{ "league": {
              "a": {"name": "Serie A", "img": "", "link": "https://league.example/a", "rank": 3, "show": true},
              "b": {"name": "Bundesliga", "img": "", "link": "https://league.example/b", "rank": 1, "show": true},
              "c": {"name": "Ligue 1", "img": "", "link": "https://league.example/c", "rank": 2, "show": false},
              "d": {"name": "Eredivisie", "img": "", "link": "https://league.example/d", "rank": 4, "show": true} } }"""
    )

    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition gives null and the !!
     * throws.
     */
    private fun clickRow(list: RecyclerView, row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()

    @Test
    fun leagueTabListsLeaguesWhoseShowIsTrueByRankAndOpensOne() {
        // pos 1 opens the league tab.
        val list = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 1)).setup().get()
            .also { idle() }.findViewById<RecyclerView>(R.id.rv_league)
        assertEquals(listOf("Bundesliga", "Serie A", "Eredivisie"), texts(list))
        // Row 1 is Serie A, hence the link ending in /a.
        clickRow(list, 1)
        val intent = nextStarted()!!
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("https://league.example/a", intent.getStringExtra("url"))
    }

    @Test
    fun leavingBeforeTheResultIsSafeAndAFailedLoadSaysWhy() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab 1 is shown and then left for tab 0 before idle lets its load finish;
        // executePendingTransactions makes each switch take effect at once.
        for (tab in listOf(1, 0)) activity.showTab(tab).also { activity.supportFragmentManager.executePendingTransactions() }
        idle()
        // From here the data cannot be parsed, so the next load of tab 1 fails.
        firestore("{ not json")
        activity.showTab(1)
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot read"))
    }

    @Test
    fun leagueScreenListsTheSameKeepsItLiveAndOpensOneInANewTask() {
        val list = Robolectric.buildActivity(LeagueActivity::class.java).setup().get().also { idle() }.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals(listOf("Bundesliga", "Serie A", "Eredivisie"), texts(list))
        firestore("""{ "league": {"e": {"name": "MLS", "img": "", "link": "https://league.example/e", "rank": 1, "show": true},
                                  "b": {"name": "Bundesliga", "img": "", "link": "https://league.example/b", "rank": 2, "show": true}} }""")
        // One second of main looper time is the period at which the Firestore stub's snapshot
        // listener looks for changed data.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("MLS", "Bundesliga"), texts(list))
        clickRow(list, 0)
        val intent = nextStarted()!!
        assertEquals("https://league.example/e", intent.getStringExtra("url"))
        // Masked, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
