/*
 * Checks that DoubleClickListener, built with a 200 ms window, reports a lone click as single and
 * two quick clicks as one double, using the main looper clock to close each window.
 */
package com.gartanex.doubleclick

import android.view.View
import app.doubleclick.ClickActionListener
import app.doubleclick.DoubleClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DoubleClickTest {
    @Test
    fun oneClickIsSingleTwoWithinTheDelayAreDouble() {
        val clicks = ArrayList<String>()
        val view = View(RuntimeEnvironment.getApplication())
        val listener = DoubleClickListener(object : ClickActionListener {
            override fun onSingleClick(v: View) { clicks.add("single") }
            override fun onDoubleClick(v: View) { clicks.add("double") }
        }, 200)
        // After the first click the clock moves 200 ms, so that click ends as a single. The next
        // two clicks come at the same instant and must give one double, with no extra single
        // before it.
        listener.onClick(view)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        listener.onClick(view)
        listener.onClick(view)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(listOf("single", "double"), clicks)
    }
}
