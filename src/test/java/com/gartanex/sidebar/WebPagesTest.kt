package com.gartanex.sidebar

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.R
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.texts
import com.gartanex.utils.webview.WebVieWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /** Loads the url, hides the bar when the page has loaded, and walks back through the history. */
    private fun checkPage(activity: androidx.appcompat.app.AppCompatActivity, url: String): String {
        val web = activity.findViewById<WebVieWidget>(R.id.web)
        val page = shadowOf(web)
        assertEquals(url, page.lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        page.webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        val afterLoad = page.lastLoadedUrl

        page.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)
        page.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        return afterLoad
    }

    @Test
    fun webActivityLoadsThePageAndReappliesItsScript() {
        val url = "https://league.example/a"
        val activity = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", url)).setup().get()
        assertTrue(checkPage(activity, url).startsWith("javascript:"))
    }

    @Test
    fun liveScoreLoadsThePage() {
        val url = "https://www.scorebat.com/embed/livescore/"
        assertEquals(url, checkPage(Robolectric.buildActivity(LiveScoreActivity::class.java, Intent().putExtra("url", url)).setup().get(), url))
    }

    @Test
    fun backButtonCloses() {
        val activity = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", "https://a.example/")).setup().get()
        activity.findViewById<LinearLayout>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun highlightsListTheVideosWhoseShowIsTheStringTrueByRank() {
        firestore(
            """{ "Youtube": {
                  "y1": {"name": "Final", "id": "aaa", "show": "true", "rank": 2},
                  "y2": {"name": "Semi", "id": "bbb", "show": "true", "rank": 1},
                  "y3": {"name": "Old", "id": "ccc", "show": "false", "rank": 3} } }"""
        )
        val activity = Robolectric.buildActivity(Highlights::class.java).setup().get()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progL).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals("Highlights", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(listOf("Semi", "Final"), texts(list).filter { it == "Semi" || it == "Final" || it == "Old" })
    }
}
