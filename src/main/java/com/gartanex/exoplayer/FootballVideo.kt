/*
 * Shows a video through ExoPlayerController beside a WebView that loads the page named by the
 * intent's "linup" extra. Its picture-in-picture and audio-focus handling match CricketVideo.
 * onCreate reads the video url and any saved window index and position, sets up the WebView with
 * PageWebViewClient, and shows the progress bar until the page finishes. onStart builds a new
 * controller and plays from position, onStop releases the player, and Back or the home gesture
 * calls enterPipMode. Unlike CricketVideo, onPause reads position and window index straight from
 * the ExoPlayer, and onSaveInstanceState stores those fields without asking the player again.
 */
package com.gartanex.exoplayer

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.video.playback.PipRestoreTask
import app.player.ExoPlayerController
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.gartanex.R
import com.google.android.exoplayer2.ui.PlayerView

class FootballVideo : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Looked up again on every access, so it is only usable after setContentView.
     */
    private val exoPlayer: PlayerView get() = findViewById(R.id.exoPlayer)
    private val cons_first: ConstraintLayout get() = findViewById(R.id.cons_first)
    private val webview: WebView get() = findViewById(R.id.webview)
    /**
     * Nullable and used with ?., so a layout without this id simply shows no progress indicator.
     */
    private val progressbar: ProgressBar? get() = findViewById(R.id.progressbar)

    /**
     * Read from the "linup" extra. onCreate forces it non-null before loading it, so the extra is
     * required.
     */
    var lineup: String? = null
    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_football_player)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val isNight = resources.getBoolean(R.bool.isNight)
        // Forced non-null into a lateinit field, so a missing extra throws here.
        url = intent.getStringExtra("url")!!
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(
            this,  // Use the music stream.
            AudioManager.STREAM_MUSIC,  // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )
        if (savedInstanceState != null) {
            windowIndex = savedInstanceState.getInt(windowKey)
            position = savedInstanceState.getLong(positionKey)
        }
        lineup = intent.getStringExtra("linup")

        webview.setWebChromeClient(WebChromeClient())
        webview.webViewClient=WebViewClient()
        webview.settings.setAllowFileAccessFromFileURLs(false);
        webview.settings.setAllowUniversalAccessFromFileURLs(false)
        webview.settings.allowContentAccess = true
        webview.settings.domStorageEnabled = true
        // JavaScript must be on for the javascript: snippet that PageWebViewClient injects to run.
        webview.settings.javaScriptEnabled = true
        webview.settings.builtInZoomControls = true
        webview.settings.setSupportZoom(true)
        // With a wide viewport and overview mode, the page lays out at its own width and is zoomed
        // out to fit. Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webview.getSettings().setLoadWithOverviewMode(true)
        webview.getSettings().setUseWideViewPort(true)
        webview.getSettings().setBuiltInZoomControls(true)
        webview.getSettings().setDisplayZoomControls(false)

        // Replaces the plain WebViewClient set above. Only the last client assigned receives
        // callbacks.
        webview.webViewClient = PageWebViewClient()
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl(lineup!!)
        // Stays visible until PageWebViewClient.onPageFinished hides it.
        progressbar?.visibility = View.VISIBLE
    }

    inner class PageWebViewClient : WebViewClient() {
        /**
         * Runs for every resource the page loads, so the styling script is injected again and
         * again and can reach elements added after the first pass. If a class has no element,
         * indexing [0] throws inside the script and the statements after it do not run.
         */
        override fun onLoadResource(webview: WebView, url: String) {

            webview.loadUrl("javascript:(function() {" +
                    "  document.getElementsByTagName('body')[0].style.background='#001629'; document.getElementsByClassName('BatFeedItemPadding')[0].style.display='none';  document.getElementsByClassName('EmbedCodeWrapper')[0].style.display='none';" +
                    " })()");

        }

        override fun onPageFinished(webview: WebView, url: String) {
            println("on finish")
            progressbar?.visibility = View.GONE
            webview.visibility = View.VISIBLE
        }

        /**
         * Every certificate error cancels the load.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
            handler!!.cancel()
        }

        /**
         * Returning true for every URL keeps the WebView on its first page: tapped links go
         * nowhere and nothing opens in another app. Calls to loadUrl do not pass through here, so
         * the initial page and the injected scripts still load.
         */
        override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
            println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>$url")
            return true
        }
    }

    /**
     * First set in onStart, which runs before onResume and before any Back press or
     * picture-in-picture callback.
     */
    lateinit var player: ExoPlayerController
    var pipEnabled = true
    /**
     * Filled from currentWindowIndex in onPause, and saved and restored under windowKey.
     */
    var windowIndex = 0
    /**
     * Resume point handed to playVideo. onPause, picture-in-picture changes and onResume update
     * it, and a saved bundle restores it.
     */
    var position: Long = 0
    val windowKey = "resumeWindow"
    val positionKey = "resumePosition"
    lateinit var url: String
    var pipExited = false

    /**
     * Same steps as CricketVideo.enterPipMode, except the media frame is resized to fill its
     * parent before the controller is hidden and the request is made. On API 24 and 25 the request
     * returns nothing, so accepted stays false and PipRestoreTask is always posted there.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    fun enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            position = player.getCurrentPositionOrZero()
            val gridParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            findViewById<FrameLayout>(R.id.main_media_frame).layoutParams = gridParams
            exoPlayer.setUseController(false);
            exoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            var accepted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accepted = enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } else {
                enterPictureInPictureMode()
            }
            // PipRestoreTask runs on the main thread 30 ms after a request that was not accepted;
            // an accepted one can take longer than that to switch.
            if (!accepted) Handler().postDelayed(PipRestoreTask(this), 30)
        }
    }

    /**
     * Any value other than AUDIOFOCUS_GAIN, transient losses included, sets playWhenReady to
     * false.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // A loss of focus pauses playback, and regaining it resumes.
        if (exoPlayer != null && exoPlayer.player != null) exoPlayer.player!!.playWhenReady =
            focusChange == AudioManager.AUDIOFOCUS_GAIN
    }


    /**
     * Picture-in-picture replaces finishing only for an active, non-fullscreen player on a device
     * with the feature while pipEnabled is true.
     */
    override fun onBackPressed() {
        if (player.isActive && !player.isFullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE) && pipEnabled
            ) {
                exoPlayer.controllerAutoShow = false
                enterPipMode()
            } else super.onBackPressed()
        } else super.onBackPressed()
    }

    /**
     * Math.max keeps negative readings out, so a contentPosition of -5 is stored as 0.
     */
    override fun onPause() {
        super.onPause()
        if (exoPlayer != null && exoPlayer.player != null) {
            windowIndex = exoPlayer.player!!.currentWindowIndex
            position = Math.max(0, exoPlayer.player!!.contentPosition)
        }
    }

    /**
     * A null configuration leaves both position and pipExited unchanged.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        if (newConfig != null) {
            position = player.getCurrentPositionOrZero()
            pipExited = !isInPictureInPictureMode
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onResume() {
        super.onResume()

        // Position 0 is left as is. A positive value is refreshed from the player, unless
        // picture-in-picture has just ended.
        if (position > 0 && !pipExited)
            position = player.getCurrentPositionOrZero()

        exoPlayer.setUseController(true)

        if (!player.isFullscreen) {
            val heightInDp = 220f
            // At 480 dpi, 220 dp becomes 660 px.
            val heightInPx = (heightInDp * (applicationContext.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
            findViewById<FrameLayout>(R.id.main_media_frame).layoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, heightInPx)
        } else {
            exoPlayer.resizeMode=AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    /**
     * Writes the fields as onPause last set them, and onPause always runs before this call.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(windowKey, windowIndex)
        outState.putLong(positionKey, position)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart();
        // A new controller is built on every start, after onStop released the earlier player.
        player = ExoPlayerController(this, exoPlayer,cons_first)
        player.playVideo(url, position)
    }

    /**
     * Needs a player on the view. Because it is released on every stop, returning depends on
     * onStart building a new one.
     */
    override
    fun onStop() {
        super.onStop()
        exoPlayer.player!!.release()
        // A stop in picture-in-picture ends the task rather than leaving it in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The focus asked for in onCreate is given back when the screen goes.
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
    }

    /**
     * Called when the user leaves by home or the task switcher. enterPipMode runs here without the
     * checks that Back applies.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        enterPipMode()
    }



    companion object {
        val defaultValue = 0

        /**
         * Computes dp × densityDpi / 160, truncated toward zero, so 220 dp at 240 dpi gives 330
         * px.
         */
        fun dpToPx(dp: Float, context: Context): Int {
            return (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }
    }
}
