/*
 * Checks the web view screens and the Highlights list. checkPage is shared by WebActivity and
 * LiveScoreActivity: it drives the shadowed WebVieWidget through page finished and two back
 * presses, and returns what was loaded after the page finished. Highlights reads the Youtube
 * collection. The last test scrolls its list to the end with the view cache off, faking network
 * and YouTube player readiness for the rows on screen, to catch a recycled row cueing its new
 * video.
 */
package com.gartanex.sidebar

import android.content.Intent
import android.os.Looper
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.R
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.texts
import com.gartanex.utils.webview.WebVieWidget
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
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
        // The shadow records loads without fetching anything, so page events are sent by hand.
        val page = shadowOf(web)
        assertEquals(url, page.lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        // The bar stays visible until the client reports the page finished.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        page.webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // Whatever onPageFinished loaded: a javascript: url for WebActivity, the page url again
        // for LiveScoreActivity.
        val afterLoad = page.lastLoadedUrl

        // With history, back goes back one page and the screen stays; without it, back finishes
        // the screen. The order matters, since a finished activity cannot test the first case.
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
        // back is a LinearLayout row, not a button.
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
        // The progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progL).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals("Highlights", activity.findViewById<TextView>(R.id.title).text.toString())
        // Filtered to the video names because texts also returns other text in the rows; Semi
        // (rank 1) comes before Final (rank 2), and Old is left out for its "false".
        assertEquals(listOf("Semi", "Final"), texts(list).filter { it == "Semi" || it == "Final" || it == "Old" })
    }

    @Test
    fun scrolledHighlightsRowsCueTheirOwnVideo() {
        // Twelve shown videos, V0 to V11, with ids id0 to id11 and a rank equal to their index,
        // enough to need scrolling.
        firestore("""{ "Youtube": { ${(0 until 12).joinToString { "\"y$it\": {\"name\": \"V$it\", \"id\": \"id$it\", \"show\": \"true\", \"rank\": $it}" }} } }""")
        val activity = Robolectric.buildActivity(Highlights::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)
        // With no cached views, rows scrolled off go to the pool and come back bound to other
        // videos on the players they already have.
        list.setItemViewCacheSize(0)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // A depth-first search for the first WebView inside a row, or null.
        fun web(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        val looper = shadowOf(Looper.getMainLooper())
        val loaded = mutableListOf<String>()
        while (list.canScrollVertically(1)) {
            // The rows on screen get the network and report ready, then the list scrolls on.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
            idle()
            for (i in 0 until list.childCount) {
                (shadowOf(web(list.getChildAt(i))).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).run { sendYouTubeIFrameAPIReady(); idle(); sendReady() }
            }
            idle()
            list.scrollBy(0, 100)
            // What the scroll alone loads: a recycled row cues its new video on the player it has.
            while (!looper.isIdle) { looper.runOneTask(); loaded += (0 until list.childCount).mapNotNull { shadowOf(web(list.getChildAt(it))).lastLoadedUrl } }
        }
        // The loop has reached the bottom: the last row shown is V11.
        assertEquals("V11", texts(list.getChildAt(list.childCount - 1)).first())
        // The row now showing V11 cued id11 at 0 seconds; on failure, the message lists every
        // load.
        assertTrue(loaded.toString(), "javascript:cueVideo('id11',0.0)" in loaded)
    }
}
