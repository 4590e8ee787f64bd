/*
 * Hosts one fragment at a time in home_container and keeps four tab views in step with it. A tab
 * click or the start intent goes through showTab, which swaps the fragment and calls select. tab
 * remembers the position, so onSaveInstanceState can hand it to a recreated activity.
 */
package com.gartanex

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.cricket.CricketFragment
import app.football.FootballFragment
import app.league.LeagueFragment
import com.gartanex.more.MoreFragment

/**
 * The start screen: the tabs Football, League, Cricket and More. The int extra "pos" (0 to 3)
 * picks the tab shown first.
 */
class HomeActivity : AppCompatActivity() {
    /**
     * The array index is the position: 0 is football and 3 is more, matching the when in showTab.
     */
    private val tabs = intArrayOf(R.id.tab_football, R.id.tab_league, R.id.tab_cricket, R.id.tab_more)
    private var tab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        tabs.forEachIndexed { pos, id -> findViewById<View>(id).setOnClickListener { showTab(pos) } }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) showTab(intent.getIntExtra("pos", 0)) else select(savedInstanceState.getInt("pos"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pos", tab)
    }

    fun showTab(pos: Int) {
        // Positions other than 1 to 3, including a missing extra that reads as 0, fall through to
        // football.
        val fragment = when (pos) {
            1 -> LeagueFragment()
            2 -> CricketFragment()
            3 -> MoreFragment()
            else -> FootballFragment()
        }
        // replace drops whatever fragment was shown; commit runs the transaction later on the main
        // thread, not at once.
        supportFragmentManager.beginTransaction().replace(R.id.home_container, fragment).commit()
        select(pos)
    }

    private fun select(pos: Int) {
        tab = pos
        tabs.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == pos }
    }
}
