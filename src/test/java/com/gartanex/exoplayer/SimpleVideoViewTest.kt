/*
 * Exercises SimpleVideoViewActivity, started with an HLS url and a linup page, through its
 * PlayerView, its custom control views and the track selector of its player wrapper. Speed,
 * fullscreen and quality controls are clicked directly, then their labels and the window state are
 * checked. The quality test first feeds the track selector a hand-made group of video tracks so
 * the dialog has entries. The remaining tests drive the ActivityController to check that the
 * position survives stop and start, and that back enters picture-in-picture where the device has
 * it.
 */
package com.gartanex.exoplayer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import com.gartanex.R
import com.gartanex.idle
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.RendererCapabilities
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SimpleVideoViewTest {
    /**
     * Shared starting intent. Tests that need another url copy it with Intent(intent), so linup
     * stays set.
     */
    private val intent = Intent().putExtra("url", "https://stream.example/live.m3u8").putExtra("linup", "https://lineup.example/")

    @Test
    fun playsTheUrlWithTheLineupPage() {
        val activity = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, intent).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.exoPlayer).player!!
        assertEquals(MimeTypes.APPLICATION_M3U8, player.currentMediaItem!!.playbackProperties!!.mimeType)
        // Playback is set to start on its own, with no tap, and the linup URL is loaded into the
        // WebView.
        assertTrue(player.playWhenReady)
        assertEquals("https://lineup.example/", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun dashLinksPrepareAsDash() {
        val url = "https://dash.example/derby/manifest.mpd"
        val activity = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, Intent(intent).putExtra("url", url)).setup().get()
        val player = activity.findViewById<PlayerView>(R.id.exoPlayer).player!!
        val item = player.currentMediaItem!!.playbackProperties!!
        assertEquals(MimeTypes.APPLICATION_MPD, item.mimeType)
        // The ".mpd" ending must give the DASH MIME type, which ExoPlayer's Util in turn maps to
        // the DASH content type.
        assertEquals(C.TYPE_DASH, Util.inferContentTypeForUriAndMimeType(item.uri, item.mimeType))
    }

    @Test
    fun controlsChangeSpeedAndFullscreenAndBackCloses() {
        val activity = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, intent).setup().get()
        val speed = activity.findViewById<TextView>(R.id.exo_speed)
        // Speed starts at 1.0x and steps to 1.5x, then 2.0x, then back to 1.0x, one step per
        // click.
        assertEquals("1.0x", speed.text.toString())
        speed.performClick()
        assertEquals("1.5x", speed.text.toString())
        speed.performClick()
        assertEquals("2.0x", speed.text.toString())
        speed.performClick()
        assertEquals("1.0x", speed.text.toString())

        // Fullscreen sets the wrapper's flag, asks for sensor landscape, sets the window
        // fullscreen flag and hides cons_first. The exo_back view then finishes the activity.
        activity.findViewById<View>(R.id.bt_fullscreen).performClick()
        assertTrue(activity.player.isFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cons_first).visibility)

        activity.findViewById<View>(R.id.exo_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qualityDialogAppliesTheChosenTrackAndShowsItsLabel() {
        val activity = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, intent).setup().get()
        val trackSelector = activity.player.trackSelector
        val tracks = TrackGroupArray(TrackGroup(video(720), video(360)))
        // Acts as if the player had chosen tracks. selectTracks runs over a 720p and a 360p H.264
        // format for one video renderer, and onSelectionActivated publishes the result, so the
        // quality dialog has current track info to list.
        trackSelector.onSelectionActivated(trackSelector.selectTracks(arrayOf(VideoCapabilities()), tracks, MediaSource.MediaPeriodId(Any()), Timeline.EMPTY).info)

        val quality = activity.findViewById<TextView>(R.id.exo_quality)
        quality.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog lists Auto first, then each track as its height plus "p" in group order. So
        // list position 2 is the 360p track, which is index 1 in the group.
        assertEquals(listOf("Auto", "720p", "360p"), (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        shadowOf(dialog).clickOnItem(2)
        assertEquals("360p", quality.text.toString())
        // Picking it sets the label and stores a selection override for renderer 0 that points at
        // track index 1.
        assertEquals(1, trackSelector.parameters.getSelectionOverride(0, tracks)!!.tracks[0])
    }

    /**
     * Width follows 16:9 with integer division: 720 gives 1280 and 360 gives 640.
     */
    private fun video(height: Int) = Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(height * 16 / 9).setHeight(height).build()

    /**
     * One video renderer that handles every format and cannot adapt across MIME types, which is
     * enough for selectTracks to choose from the group.
     */
    private class VideoCapabilities : RendererCapabilities {
        override fun getName() = "video"
        override fun getTrackType() = C.TRACK_TYPE_VIDEO
        override fun supportsFormat(format: Format) = RendererCapabilities.create(C.FORMAT_HANDLED)
        override fun supportsMixedMimeTypeAdaptation() = RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
    }

    @Test
    fun positionIsKeptAcrossStopAndStart() {
        val controller = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, intent).setup()
        val activity = controller.get()
        // Seeks to 5000 ms. After pause, stop, start and resume, the same player must still report
        // that position.
        activity.findViewById<PlayerView>(R.id.exoPlayer).player!!.seekTo(5000)
        controller.pause().stop()
        controller.start().resume()
        assertEquals(5000, activity.findViewById<PlayerView>(R.id.exoPlayer).player!!.currentPosition)
    }

    @Test
    fun backGoesPictureInPictureWhereTheDeviceHasIt() {
        // With the picture-in-picture feature reported, back enters picture-in-picture instead of
        // finishing. Idling lets the mode change settle before it is read.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val activity = Robolectric.buildActivity(SimpleVideoViewActivity::class.java, intent).setup().get()
        activity.onBackPressed()
        idle()
        assertTrue(activity.isInPictureInPictureMode)
        assertTrue(!activity.isFinishing)
    }
}
