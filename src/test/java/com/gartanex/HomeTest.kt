/*
 * Checks the tab handling of HomeActivity under Robolectric: the default and "pos" start tabs,
 * switching by clicking tabs, and keeping the tab across recreation. Firestore data is set to an
 * empty object before any activity starts.
 */
package com.gartanex

import android.content.Intent
import app.cricket.CricketFragment
import app.football.FootballFragment
import app.league.LeagueFragment
import com.gartanex.more.MoreFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Returns the fragment now in home_container, or null.
     */
    private fun shown(activity: HomeActivity) = activity.supportFragmentManager.findFragmentById(R.id.home_container)

    @Test
    fun posPicksTheTabAndTabsSwitch() {
        firestore("{}")
        val football = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(shown(football) is FootballFragment)
        assertTrue(football.findViewById<android.view.View>(R.id.tab_football).isSelected)

        val cricket = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 2)).setup().get()
        assertTrue(shown(cricket) is CricketFragment)
        assertTrue(cricket.findViewById<android.view.View>(R.id.tab_cricket).isSelected)
        assertFalse(cricket.findViewById<android.view.View>(R.id.tab_football).isSelected)

        cricket.findViewById<android.view.View>(R.id.tab_league).performClick()
        // The click commits its transaction asynchronously, so idle runs it before the check.
        idle()
        assertTrue(shown(cricket) is LeagueFragment)
        cricket.findViewById<android.view.View>(R.id.tab_more).performClick()
        idle()
        assertTrue(shown(cricket) is MoreFragment)

        // recreate passes saved state through, so this check covers the restore branch of
        // onCreate, not the intent.
        val recreated = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 2)).setup().recreate().get()
        assertTrue(shown(recreated) is CricketFragment)
        assertTrue(recreated.findViewById<android.view.View>(R.id.tab_cricket).isSelected)
    }
}
