/*
 * Plays a video from the "url" intent extra through ExoPlayerController while a WebView loads the
 * page from the "linup" extra, with script injected on each resource load to restyle and hide
 * parts of that page. The lifecycle callbacks share resumePosition: onPause, picture-in-picture
 * changes and enterPip store it, onSaveInstanceState keeps it across recreation, and onStart
 * builds a new controller that starts at it. The controller is created in onStart and its player
 * is released in onStop, so onResume and the back and PiP handlers rely on onStart having run.
 * Back presses and leaving the app ask for picture-in-picture, and checkPipExit falls back to a
 * normal back press when the window stays full size.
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
import android.os.Build.VERSION.SDK_INT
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

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import app.player.ExoPlayerController

import app.ui.ViewIds

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.gartanex.R

class SimpleVideoViewActivity : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Index of the playlist window, stored on pause and saved, though initPlayer passes only
     * resumePosition to playVideo.
     */
    private var resumeWindowIndex = 0
    /**
     * Offset in milliseconds from which playVideo starts on each onStart; 0 starts from the
     * beginning.
     */
    private var resumePosition: Long = 0
    lateinit var url: String
    private var analytics: FirebaseAnalytics? = null
    private var linUpUrl: String? = null
    private var isNight = true
    /**
     * Set in onStart; being lateinit, any use before the first onStart throws.
     */
    lateinit var player: ExoPlayerController

    override fun onAudioFocusChange(focusChange: Int) {
        // A loss of focus pauses playback, and regaining it resumes.
        if (findViewById<PlayerView?>(ViewIds.exoPlayer) != null) {
            // playWhenReady is true only for AUDIOFOCUS_GAIN, so transient losses and ducking
            // pause playback as well.
            if (findViewById<PlayerView?>(ViewIds.exoPlayer)!!.player != null) {
                findViewById<PlayerView?>(ViewIds.exoPlayer)!!.player!!.playWhenReady = focusChange == AudioManager.AUDIOFOCUS_GAIN
            }
        }
    }

    override fun onBackPressed() {
        // PiP is requested only when the controller is active, not fullscreen, the device is API
        // 24 or above with the PiP feature, and pipEnabled is still true; every other case is a
        // normal back press. Auto-show is turned off first so the controls do not pop up in the
        // small window.
        if (player.isActive) {
            if (!player.isFullscreen) {
                if (SDK_INT >= Build.VERSION_CODES.N && packageManager
                                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && pipEnabled ) {
                    findViewById<PlayerView>(ViewIds.exoPlayer).setControllerAutoShow(false)
                    enterPip()
                } else {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo)
        analytics = FirebaseAnalytics.getInstance(this)
        isNight = resources.getBoolean(R.bool.isNight)

        // The "url" extra is required; if it is missing, the !! throws before any view is set up.
        url = intent.getStringExtra("url")!!
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager.requestAudioFocus(
            this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
            // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN
        )
        // Restoring here, before onStart, means initPlayer starts playback from the saved
        // position.
        if (savedInstanceState != null) {
            resumeWindowIndex = savedInstanceState.getInt(resumeWindowKey)
            resumePosition = savedInstanceState.getLong(resumePositionKey)
        }
        linUpUrl =intent.getStringExtra("linup")

        findViewById<WebView>(ViewIds.webView) .setWebChromeClient(WebChromeClient());
        findViewById<WebView>(ViewIds.webView) .setWebViewClient(WebViewClient());
        findViewById<WebView>(ViewIds.webView) .settings.allowFileAccessFromFileURLs = false;
        findViewById<WebView>(ViewIds.webView) .settings.allowUniversalAccessFromFileURLs = false;
        findViewById<WebView>(ViewIds.webView) .settings.setAllowContentAccess(true);
        findViewById<WebView>(ViewIds.webView) .settings.domStorageEnabled = true;
        findViewById<WebView>(ViewIds.webView) .settings.javaScriptEnabled = true;
        findViewById<WebView>(ViewIds.webView) .settings.builtInZoomControls = true;
        findViewById<WebView>(ViewIds.webView) .settings.setSupportZoom(true);
        findViewById<WebView>(ViewIds.webView) .settings.setLoadWithOverviewMode(true);
        findViewById<WebView>(ViewIds.webView) .settings.useWideViewPort = true;
        findViewById<WebView>(ViewIds.webView) .settings.builtInZoomControls = true;
        findViewById<WebView>(ViewIds.webView) .settings.displayZoomControls = false;
        // This replaces the plain WebViewClient set above, so only PageWebClient's overrides
        // apply.
        findViewById<WebView>(ViewIds.webView) .webViewClient = PageWebClient()

        findViewById<WebView>(ViewIds.webView).setBackgroundColor(Color.TRANSPARENT)
        // The "linup" extra is required as well; a missing one throws here.
        findViewById<WebView>(ViewIds.webView).loadUrl(linUpUrl!!);
        // The bar stays visible until PageWebClient.onPageFinished hides it and shows the WebView.
        findViewById<ProgressBar?>(ViewIds.progressBar)?.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Stores the window index and content position of whatever player the view holds, with a
        // negative position clamped to 0.
        if (findViewById<PlayerView?>(ViewIds.exoPlayer) != null) {
            if (findViewById<PlayerView>(ViewIds.exoPlayer).player != null) {
                val player: Player = findViewById<PlayerView>(ViewIds.exoPlayer).player!!
                resumeWindowIndex = player.currentWindowIndex
                resumePosition = Math.max(0L, player.contentPosition)
            }
        }
    }

    private var pipEnabled = true
    private var notInPip = false
    /**
     * Each mode change that comes with a configuration stores the current position; notInPip
     * records a move out of PiP, which stops onResume from overwriting resumePosition.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        if (newConfig != null) {

                resumePosition = player.getCurrentPositionOrZero()
                notInPip = !isInPictureInPictureMode
        }

        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }
    override fun onResume() {
        super.onResume()
        // A position above 0 is refreshed from the controller unless the last PiP change was an
        // exit.
        if (resumePosition > 0 && !notInPip) {
            resumePosition = player.getCurrentPositionOrZero()
        }
        findViewById<PlayerView>(ViewIds.exoPlayer).useController = true

        // A non-fullscreen player gets a 220 dp high frame, undoing the full-size frame set by
        // enterPip; in fullscreen the video is stretched to fill the view instead.
        if (!player.isFullscreen){
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,  dpToPx(220f,  applicationContext))
            findViewById<FrameLayout>(ViewIds.mediaFrame).layoutParams = params
        }else{
            findViewById<PlayerView>(ViewIds.exoPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        }

    }



    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the fields as they were last set, not the live player position; onCreate reads
        // them back.
        outState.putInt(resumeWindowKey, resumeWindowIndex)
        outState.putLong(resumePositionKey, resumePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Builds a new controller on every start, after onStop has released the previous player,
        // so playback carries over only through resumePosition.
        initPlayer()
    }

    override fun onStop() {
        super.onStop()
        // Throws if the view holds no player, which initPlayer in onStart provides.
        findViewById<PlayerView>(ViewIds.exoPlayer).player!!.release()

        // On devices with PiP, a stop while the activity is in the PiP window also ends and
        // removes the task.
        if (SDK_INT >= Build.VERSION_CODES.N && packageManager
                        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isInPictureInPictureMode) {
            finishAndRemoveTask();
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Home or recents also requests PiP, without the isActive, fullscreen and pipEnabled
        // checks that onBackPressed makes.
        enterPip()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The focus asked for in onCreate is given back when the screen goes.
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
    }

    fun checkPipExit() {
        pipEnabled = isInPictureInPictureMode
        // While the activity is still in PiP, pipEnabled stays true, so later back presses can ask
        // for PiP again.
        if (!isInPictureInPictureMode){
            onBackPressed()
        }
    }

    /**
     * Saves the position, makes the media frame fill its parent, hides the controls and fits the
     * video with its aspect ratio kept, all before the request. On API 24 and 25 the request
     * returns nothing, so accepted stays false and the check is always posted.
     */
    fun enterPip(){
        if (SDK_INT >= Build.VERSION_CODES.N && packageManager
                        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

            resumePosition = player.getCurrentPositionOrZero()

            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,  ConstraintLayout.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(ViewIds.mediaFrame).layoutParams = params
            findViewById<PlayerView>(ViewIds.exoPlayer).useController = false
            findViewById<PlayerView>(ViewIds.exoPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            var accepted = false
            if (SDK_INT >= Build.VERSION_CODES.O) {
                accepted = enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } else {
                enterPictureInPictureMode()
            }
            // About 30 ms after a PiP request that was not accepted, checkPipExit reads the real
            // mode; an accepted one can take longer than that to switch. If the window did not
            // enter PiP, pipEnabled becomes false and the back press it triggers finishes the
            // activity instead of asking for PiP again.
            if (!accepted) Handler().postDelayed({
                checkPipExit()
            }, 30)
        }
    }


    fun initPlayer() {
        // Replaces any previous controller, so player always refers to the one made at the latest
        // onStart.
        player = ExoPlayerController(
                this,
                findViewById(ViewIds.exoPlayer),
                findViewById(ViewIds.consFirst)
        )
        player.playVideo(url, resumePosition)
    }

    companion object Utils{
        /**
         * Scales by densityDpi over 160 and truncates: 220 dp at 480 dpi gives 220 × 3 = 660 px,
         * and at 420 dpi 220 × 2.625 = 577.5, cut down to 577.
         */
        fun dpToPx(dp: Float, context: Context): Int {
            return (dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
        }
    }






    private inner class PageWebClient : WebViewClient() {
        /**
         * Runs for every resource the page loads, so the script is run again many times as the
         * page fills in.
         */
        override fun onLoadResource(webview: WebView, url: String) {
            // Sets the body background and hides the first element of each of two CSS classes; if
            // an element is missing, [0] is undefined and the script stops at that statement.
            val javascript = "javascript:(function() {  " +
                "document.getElementsByTagName('body')[0].style.background='#001629';" +
                " document.getElementsByClassName('BatFeedItemPadding')[0].style.display='none'; " +
                " document.getElementsByClassName('EmbedCodeWrapper')[0].style.display='none';" +
                " })()"


            webview.loadUrl( javascript  )
        }

        override fun onPageFinished(webview: WebView, url: String) {
            println("on finish")
            findViewById<ProgressBar?>(ViewIds.progressBar)?.visibility = View.GONE
            webview.visibility = View.VISIBLE
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?) {
            // Any certificate error cancels that load rather than going on with it.
            handler!!.cancel()
        }

        /**
         * Returning true stops the WebView from following any navigation the page starts; pages
         * load only through the loadUrl calls in this class.
         */
        override fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean {
            println("<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>$url")
            return true
        }
    }
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    private val resumeWindowKey = "resumeWindow"
    private val resumePositionKey = "resumePosition"
}
