/*
 * Tests the More tab of HomeActivity, opened with pos 3 after update settings, three Banner
 * documents and a version document are seeded. It checks that the update row shows only for a
 * newer version and then opens the store or downloads the APK through DownloadManager, and that
 * banners open a browser or place a call according to their type. The download tests find the
 * queued request through the shadow DownloadManager and set its status. They then either wait for
 * the wait dialog to close or broadcast completion so the screen reacts.
 */
package com.gartanex.more

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gartanex.HomeActivity
import com.gartanex.R
import com.gartanex.firestore
import com.gartanex.idle
import com.gartanex.nextStarted
import com.gartanex.sidebar.Highlights
import com.gartanex.sidebar.LeagueActivity
import com.gartanex.sidebar.LiveScoreActivity
import com.gartanex.sidebar.LiveTvActivity
import com.gartanex.sidebar.LocalVideos
import com.gartanex.sidebar.PaymentActivity
import com.gartanex.sidebar.StreamActivity
import com.yyydjk.library.BannerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MoreTest {
    /**
     * newVersion fills new_version and the update message. playstore "true" sends update to the
     * store, and any other value downloads link1. Banners b1 (phone) and b3 (browser) have show
     * true, and b2 does not.
     */
    private fun more(newVersion: Int = 2, playstore: String = "true"): HomeActivity {
        firestore(
            """{ "update": {"u": {"playstore": "$playstore", "link1": "https://download.example/app.apk", "banner": true}},
                 "Banner": {"b1": {"url": "https://banner.example/1.png", "show": true, "type": "phone", "action": "123456"},
                            "b2": {"url": "https://banner.example/2.png", "show": false, "type": "browser", "action": "https://hidden.example/"},
                            "b3": {"url": "https://banner.example/3.png", "show": true, "type": "browser", "action": "https://offer.example/"}},
                 "version": {"v": {"new_version": $newVersion, "message": "Update to $newVersion"}} }"""
        )
        val activity = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 3)).setup().get()
        idle()
        return activity
    }

    private val storeIntent = "market://details?id=com.gartanex"

    @Test
    fun updateRowShowsOnlyForANewerVersion() {
        // new_version 2 shows the row and new_version 1 makes it GONE. playstore "false" hides
        // only the store button, and it does so as INVISIBLE, keeping its space.
        val activity = more()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.update_layout).visibility)
        assertEquals("Update to 2", activity.findViewById<TextView>(R.id.update_message).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_play_store).visibility)
        assertEquals(View.GONE, more(newVersion = 1).findViewById<View>(R.id.update_layout).visibility)
        assertEquals(View.INVISIBLE, more(playstore = "false").findViewById<View>(R.id.btn_play_store).visibility)
    }

    @Test
    fun bannersShowAndOpenByType() {
        val activity = more()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.banner_layout).visibility)
        val banner = activity.findViewById<BannerLayout>(R.id.banner)
        // Only the two shown banners become children, in document order: b1 at 0 and b3 at 1.
        assertEquals(2, banner.childCount)
        (banner.getChildAt(1) as ImageView).performClick()
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://offer.example/", browser.dataString)

        (banner.getChildAt(0) as ImageView).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        (banner.getChildAt(0) as ImageView).performClick()
        val call = nextStarted()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:123456", call.dataString)
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val activity = more()
        fun open(button: Int): Intent {
            activity.findViewById<View>(button).performClick()
            return nextStarted()!!
        }
        assertEquals(PaymentActivity::class.java.name, open(R.id.btn_payment).component!!.className)
        assertEquals(LocalVideos::class.java.name, open(R.id.btn_local_videos).component!!.className)
        assertEquals(StreamActivity::class.java.name, open(R.id.btn_stream).component!!.className)
        assertEquals(LiveTvActivity::class.java.name, open(R.id.btn_live_tv).component!!.className)
        assertEquals(Highlights::class.java.name, open(R.id.btn_highlights).component!!.className)
        assertEquals(LeagueActivity::class.java.name, open(R.id.btn_league).component!!.className)
        // Live score is opened with a fixed URL in its url extra, and the store button opens the
        // app's market details URI.
        val score = open(R.id.btn_live_score)
        assertEquals(LiveScoreActivity::class.java.name, score.component!!.className)
        assertEquals("https://www.scorebat.com/embed/livescore/", score.getStringExtra("url"))
        assertEquals(storeIntent, open(R.id.btn_play_store).dataString)

        // Contact wraps a SENDTO mail intent in a chooser, and share sends text that contains the
        // app name.
        val chooser = open(R.id.btn_contact)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@app.example", mail.data!!.schemeSpecificPart)

        val share = open(R.id.btn_share)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("GartaNex"))

        // The disclaimer dialog shows the app name as its title with the negative button GONE. The
        // positive button closes it.
        activity.findViewById<View>(R.id.btn_disclaimer).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("GartaNex", dialog.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialog_negative).visibility)
        dialog.findViewById<View>(R.id.dialog_positive).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateOpensTheStoreWhenPlaystoreIsOn() {
        // With playstore "true", tapping the update row opens the store URI.
        more().findViewById<View>(R.id.update_layout).performClick()
        assertEquals(storeIntent, nextStarted()!!.dataString)
    }

    @Test
    fun updateWithoutItsSettingsDoesNothingAndAFailedDownloadEndsTheWait() {
        // Only the version document is seeded, with no update settings. A tap on the update row
        // must then show no dialog.
        firestore("""{ "version": {"v": {"new_version": 2, "message": "Update to 2"}} }""")
        val bare = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("pos", 3)).setup().get().also { idle() }
        bare.findViewById<View>(R.id.update_layout).performClick()
        assertNull(ShadowDialog.getLatestDialog())

        val activity = more(playstore = "false")
        activity.findViewById<View>(R.id.update_layout).performClick()
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Reads the id of the first queued download from the DownloadManager cursor and marks it
        // failed. The screen must close its wait dialog on its own, which is polled every 100 ms
        // for up to five seconds with the looper idled.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED)
        val dialog = ShadowDialog.getLatestDialog()
        for (wait in 1..50) if (dialog.isShowing) Thread.sleep(100).also { idle() }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun leavingBeforeTheVersionOrTheDownloadArrivesIsSafe() {
        val activity = more(playstore = "false")
        activity.findViewById<View>(R.id.update_layout).performClick()
        // The test switches to tab 0 and back, runs the fragment transactions at once, and
        // broadcasts completion while the download is still pending. The activity must stay
        // running.
        for (tab in listOf(0, 3, 0)) activity.showTab(tab).also { activity.supportFragmentManager.executePendingTransactions() }
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun updateDownloadsTheApkAndDeletesOneThatIsNotThisApp() {
        val activity = more(playstore = "false")
        activity.findViewById<View>(R.id.update_layout).performClick()
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(manager).getRequest(id)
        assertEquals("https://download.example/app.apk", shadowOf(request).uri.toString())
        // After the download is marked successful, the wait shown is a ProgressDialog.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)

        // A file named gartanex.apk in the app's external files directory holds plain text, not a
        // package. On completion the screen deletes it and then requests permissions.
        val apk = File(activity.getExternalFilesDir(null), "gartanex.apk")
        apk.writeText("not this app")
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        idle()
        assertFalse(apk.exists())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted()!!.action)
    }
}
