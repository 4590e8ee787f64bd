/*
 * Drives four sidebar screens through their views. PaymentActivity keeps a paid result as the
 * "payment" flag in the myPrefs preferences. LocalVideos and Folder_Details group the rows of the
 * fake MediaStore provider by folder and open VideoPlayer on a content url. StreamActivity hands a
 * typed url to Video, and LiveTvActivity lists channels from the tv collection. Each screen is
 * built and set up, then clicked, and the next started intent shows where it went.
 */
package com.gartanex.sidebar

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.R
import com.gartanex.exoplayer.Video
import com.gartanex.exoplayer.VideoPlayer
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.nextStarted
import com.gartanex.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, so each read fetches the preferences anew after the activity has written them.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

    @Test
    fun paymentRefusesAnEmptyAmountKeepsThePromptWhenUnpaidAndStoresAPaidResult() {
        val activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.contribute).performClick()
        // The contribute click is made while the amount field is still empty.
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.amount).setText("50")
        activity.findViewById<android.view.View>(R.id.contribute).performClick()
        // With an amount the attempt still fails here, and that failure must neither set the flag
        // nor close the screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed"))
        assertFalse(prefs.getBoolean("payment", false))
        assertFalse(activity.isFinishing)

        // The success callback is called directly; it alone stores the flag and finishes the
        // activity.
        activity.onPaymentSuccess("pay_1")
        assertTrue(prefs.getBoolean("payment", false))
        assertTrue(activity.isFinishing)
    }

    /** The device's MediaStore, as the test fills it. */
    class Videos : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // Columns come in the order the caller asks for; a null projection makes the !! below
            // throw.
            val cursor = MatrixCursor(projection)
            // Fixed rows of id, title, duration in milliseconds and folder. Each requested column
            // is looked up in that order, and a column outside these four gives index -1 and
            // throws. Camera holds Goal (65000 ms) and Cup (5000 ms); Downloads holds Save.
            listOf(arrayOf(1L, "Goal", 65_000L, "Camera"), arrayOf(2L, "Save", 3_725_000L, "Downloads"), arrayOf(3L, "Cup", 5_000L, "Camera"))
                .forEach { row -> cursor.addRow(projection!!.map { row[listOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME).indexOf(it)] }) }
            return cursor
        }
        /**
         * Read-only: inserts give null, and deletes and updates change no rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun localVideosListFoldersThenTheFolderThenPlayOne() {
        // Registered under the MediaStore authority, so the app's MediaStore queries reach Videos.
        Robolectric.setupContentProvider(Videos::class.java, MediaStore.AUTHORITY)
        // Granted before the screen starts, so a permission check in it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val folders = Robolectric.buildActivity(LocalVideos::class.java).setup().get()
        idle()
        val list = folders.findViewById<RecyclerView>(R.id.rcv_list)
        // Each folder row gives its name and then its count: Camera has ids 1 and 3, Downloads has
        // id 2, and the count text has no singular form.
        assertEquals(listOf("Camera", "2 videos", "Downloads", "1 videos"), texts(list))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = nextStarted()!!
        assertEquals("Camera", open.getStringExtra("albumName"))

        // The intent that LocalVideos started is the one used to start Folder_Details.
        val details = Robolectric.buildActivity(Folder_Details::class.java, open).setup().get()
        idle()
        val videos = details.findViewById<RecyclerView>(R.id.rcv_list)
        // Only Camera's videos appear, with 65000 ms shown as 01:05 and 5000 ms as 00:05.
        assertEquals(listOf("Goal", "01:05", "Cup", "00:05"), texts(videos))
        videos.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = nextStarted()!!
        assertEquals(VideoPlayer::class.java.name, play.component!!.className)
        // Row 1 is Cup, whose _ID 3 ends the external video content uri.
        assertEquals("content://media/external/video/media/3", play.getStringExtra("url"))
    }

    @Test
    fun streamOpensTheTypedUrlInVideoAndBackCloses() {
        val activity = Robolectric.buildActivity(StreamActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.stream_url).setText("https://stream.example/typed.m3u8")
        activity.findViewById<android.view.View>(R.id.play).performClick()
        val video = nextStarted()!!
        assertEquals(Video::class.java.name, video.component!!.className)
        // The typed url is passed on unchanged in the url extra.
        assertEquals("https://stream.example/typed.m3u8", video.getStringExtra("url"))
        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveTvListsChannelsWhoseShowIsTheStringTrueByRankAndPlaysOne() {
        // Here show is a string, unlike the boolean in the league data; Off air has the lowest
        // rank but show "false", so it is left out.
        firestore(
            """{ "tv": {
                  "t1": {"name": "Sports 2", "link": "https://tv.example/2.m3u8", "img": "", "show": "true", "rank": 2},
                  "t2": {"name": "Sports 1", "link": "https://tv.example/1.m3u8", "img": "", "show": "true", "rank": 1},
                  "t3": {"name": "Off air", "link": "https://tv.example/3.m3u8", "img": "", "show": "false", "rank": 0} } }"""
        )
        val activity = Robolectric.buildActivity(LiveTvActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals(listOf("Sports 1", "Sports 2"), texts(list))
        // After sorting by rank, row 1 is Sports 2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val video = nextStarted()!!
        assertEquals(Video::class.java.name, video.component!!.className)
        assertEquals("https://tv.example/2.m3u8", video.getStringExtra("url"))
    }
}
