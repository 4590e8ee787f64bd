/*
 * Each test starts a player screen with a url extra and reads the PlayerView's current media item
 * to see which URI and MIME type were loaded. The file extension picks the type, and a content URI
 * gets none. The lifecycle tests drive the ActivityController through pause, stop, start, resume
 * and destroy to check audio focus and what is still loaded after a stop. The redirect test stands
 * up two local sockets to see where each player asks for its stream.
 */
package com.gartanex.exoplayer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.webkit.WebView
import android.widget.TextView
import com.gartanex.R
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Video, VideoPlayer, CricketVideo and FootballVideo, each started from its caller's intent. */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * Returns the playback properties of the item on the exoPlayer view's player. Each non-null
     * assertion fails if the screen set up no player or no item.
     */
    private fun mediaItem(activity: android.app.Activity) =
        activity.findViewById<PlayerView>(R.id.exoPlayer).player!!.currentMediaItem!!.playbackProperties!!

    @Test
    fun videoPlaysTheUrlWithTheTypeItsExtensionPicksAndBackCloses() {
        val activity = Robolectric.buildActivity(Video::class.java, Intent().putExtra("url", "https://stream.example/match.mp4")).setup().get()
        assertEquals("https://stream.example/match.mp4", mediaItem(activity).uri.toString())
        // The ".mp4" ending gives the MP4 MIME type, and back then finishes the activity.
        assertEquals(MimeTypes.APPLICATION_MP4, mediaItem(activity).mimeType)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoPlayerPlaysALocalContentUri() {
        // A content URI has no extension to map, so the item carries no MIME type. One click on
        // the speed control moves it to 1.5x.
        val url = "content://media/external/video/media/42"
        val activity = Robolectric.buildActivity(VideoPlayer::class.java, Intent().putExtra("url", url)).setup().get()
        assertEquals(url, mediaItem(activity).uri.toString())
        assertNull(mediaItem(activity).mimeType)
        val speed = activity.findViewById<TextView>(R.id.exo_speed)
        speed.performClick()
        assertEquals("1.5x", speed.text.toString())
    }

    @Test
    fun videoPlayerGivesBackAudioFocusWhenItGoes() {
        val controller = Robolectric.buildActivity(VideoPlayer::class.java, Intent().putExtra("url", "https://stream.example/match.mp4")).setup()
        // After destroy, the last listener that abandoned audio focus must be the activity itself.
        controller.pause().stop().destroy()
        val audio = shadowOf(controller.get().getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        assertSame(controller.get(), audio.lastAbandonedAudioFocusListener)
    }

    @Test
    fun videoKeepsPlayingAfterAStopOutsidePictureInPicture() {
        // With picture-in-picture reported, pause and stop must not finish Video, and after start
        // and resume the same URL is still the current item.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val controller = Robolectric.buildActivity(Video::class.java, Intent().putExtra("url", "https://stream.example/match.mp4")).setup()
        controller.pause().stop()
        assertFalse(controller.get().isFinishing)
        controller.start().resume()
        assertEquals("https://stream.example/match.mp4", mediaItem(controller.get()).uri.toString())
    }

    @Test
    fun cricketAndFootballPlayersPlayTheirUrls() {
        val cricket = Robolectric.buildActivity(CricketVideo::class.java, Intent().putExtra("url", "https://stream.example/c.mkv")).setup().get()
        // ".mkv" maps to Matroska and ".m3u8" to HLS. FootballVideo also loads the linup extra
        // into its WebView.
        assertEquals(MimeTypes.APPLICATION_MATROSKA, mediaItem(cricket).mimeType)

        val intent = Intent().putExtra("url", "https://stream.example/f.m3u8").putExtra("linup", "https://lineup.example/f")
        val football = Robolectric.buildActivity(FootballVideo::class.java, intent).setup().get()
        assertEquals(MimeTypes.APPLICATION_M3U8, mediaItem(football).mimeType)
        assertEquals("https://lineup.example/f", shadowOf(football.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun streamsFollowARedirectFromHttpToHttps() {
        for (player in listOf(VideoPlayer::class.java, Video::class.java)) {
            // Port 0 takes free ports. The 10-second timeout makes accept on the https socket
            // throw if no request comes, so the test fails instead of hanging.
            val https = ServerSocket(0).apply { soTimeout = 10_000 }
            val http = ServerSocket(0)
            // The http side reads request lines up to the blank line that ends the headers before
            // replying. It then answers 302 with a Location on the https port and an empty body,
            // so the client can act on the redirect at once.
            thread {
                http.accept().use {
                    val request = it.getInputStream().bufferedReader()
                    while (request.readLine().isNotEmpty()) continue
                    it.getOutputStream().write("HTTP/1.1 302 Found\r\nLocation: https://127.0.0.1:${https.localPort}/live.mp4\r\nContent-Length: 0\r\n\r\n".toByteArray())
                }
            }
            Robolectric.buildActivity(player, Intent().putExtra("url", "http://127.0.0.1:${http.localPort}/live.mp4")).setup()
            // The player asks the https address for the stream; a refused redirect never gets there.
            https.accept().close()
            // Both sockets close every round, so the next player class gets fresh ports.
            https.close()
            http.close()
        }
    }
}
