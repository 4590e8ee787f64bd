/*
 * Plays the video from the "url" extra in a PlayerView through ExoPlayerController, handling audio
 * focus, the saved position and picture-in-picture much as SimpleVideoViewActivity does, but with
 * no WebView. The views and the controller sit in nullable fields: onCreate looks up the views,
 * onStart builds the controller and onStop releases its player, so each method that uses
 * controller!! needs onStart to have run. resumePosition is the value passed between lifecycle
 * steps; it is read from the controller on pause, on PiP changes and in enterPip, and the bundle
 * gets the live controller position.
 */
package com.gartanex.exoplayer

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import app.player.ExoPlayerController

import app.ui.ViewIds

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.gartanex.R

class Video: AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    private var playerView: PlayerView? = null
    private var resumeWindowIndex = 0
    /**
     * Offset in milliseconds from which playVideo starts on each onStart.
     */
    private var resumePosition: Long = 0
    private var url: String? = null
    private var analytics: FirebaseAnalytics? = null
    private var rootLayout: ConstraintLayout? = null
    /**
     * Null until the first onStart; currentController returns it.
     */
    private var controller: ExoPlayerController? = null
    private var progressBar: ProgressBar? = null

    /**
     * A loss of focus pauses playback, and regaining it resumes.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (playerView != null) {
            if (playerView!!.player != null) {
                playerView!!.player!!.playWhenReady = focusChange == AudioManager.AUDIOFOCUS_GAIN
            }
        }
    }

    override fun onBackPressed() {
        // controller!! throws if back is pressed before onStart; PiP then needs the same
        // conditions as in SimpleVideoViewActivity.
        if (controller!!.isActive) {
            if (!controller!!.isFullscreen) {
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

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo)
        analytics = FirebaseAnalytics.getInstance(this)

        playerView = findViewById(R.id.exoPlayer)
        rootLayout = findViewById(R.id.cons_first)
        progressBar = findViewById(R.id.progressBar)
        // url may be null here; the url!! in initPlayer then throws at the first onStart.
        url = intent.getStringExtra("url")

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        audioManager.requestAudioFocus(
            this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
            // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN
        )
        if (savedInstanceState != null) {
            // onSaveInstanceState in this class never writes resumeWindowKey, so getInt returns
            // its default of 0.
            resumeWindowIndex = savedInstanceState.getInt(resumeWindowKey)
            resumePosition = savedInstanceState.getLong(resumePositionKey)
        }
    }

    public override fun onPause() {
        super.onPause()
        if (playerView != null) {
            if (playerView!!.player != null) {
                // Takes the position from the controller; the view's player is only checked for
                // presence.
                resumePosition = controller!!.getCurrentPositionOrZero()
            }
        }
    }

    private var pipEnabled = true
    private var notInPip = false
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        if (newConfig != null) {
            // Every mode change that comes with a configuration refreshes the position, and
            // notInPip blocks the refresh in onResume after a move out of PiP.
            resumePosition = controller!!.getCurrentPositionOrZero()
            notInPip = !isInPictureInPictureMode
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onStart, so the player has already started at the value read in onCreate;
        // this copy takes effect at the next onStart.
        resumePosition = savedInstanceState.getLong(resumePositionKey)
    }

    public override fun onResume() {
        super.onResume()
        if (resumePosition > 0 && !notInPip) {
            resumePosition = controller!!.getCurrentPositionOrZero()
        }
        findViewById<PlayerView>(ViewIds.exoPlayer).useController = true

        if (!controller!!.isFullscreen){
            // The 220 dp frame height comes from SimpleVideoViewActivity.dpToPx, as in that
            // class's onResume.
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,  SimpleVideoViewActivity.dpToPx(220f,  applicationContext))
            findViewById<FrameLayout>(ViewIds.mediaFrame).layoutParams = params
        }else{
            findViewById<PlayerView>(ViewIds.exoPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the live controller position instead of the field, and throws if no controller
        // exists yet.
        outState.putLong(resumePositionKey, currentController()!!.getCurrentPositionOrZero())
        super.onSaveInstanceState(outState)
    }

    public override fun onStart() {
        super.onStart()

        initPlayer()
    }

    public override fun onStop() {
        super.onStop()
        // Releases the player the view holds; the next onStart builds a new controller.
        playerView!!.player!!.release()

        // Closing the picture-in-picture window ends the screen; any other stop keeps it.
        if (SDK_INT >= Build.VERSION_CODES.N && packageManager
                        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isInPictureInPictureMode) {
                finishAndRemoveTask();
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving by home or recents requests PiP without checking pipEnabled.
        enterPip()
    }

    fun checkPipExit() {
        // Reached 30 ms after an unaccepted request; outside PiP it clears pipEnabled, so the back
        // press it sends goes to super.onBackPressed instead of asking for PiP again.
        pipEnabled = isInPictureInPictureMode
        if (!isInPictureInPictureMode){
            onBackPressed()
        }
    }

    fun enterPip(){
        if (SDK_INT >= Build.VERSION_CODES.N && packageManager
                        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {

            // Unlike SimpleVideoViewActivity, this sets the full-size frame only after the request
            // is made and the check is posted.
            resumePosition = controller!!.getCurrentPositionOrZero()

            findViewById<PlayerView>(ViewIds.exoPlayer).useController = false
            findViewById<PlayerView>(ViewIds.exoPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            var accepted = false
            if (SDK_INT >= Build.VERSION_CODES.O) {
                accepted = enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } else {
                enterPictureInPictureMode()
            }
            // After the delayed check, the frame is stretched to match parent. If PiP did not take
            // hold, checkPipExit may already have sent a back press. An accepted request is not
            // checked, since the switch can take longer than the delay.
            if (!accepted) Handler().postDelayed({
                checkPipExit()
            }, 30)
            // Runs at once within this call, before the posted check fires; onResume sets the 220
            // dp height back when the player is not fullscreen.
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,  ConstraintLayout.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(ViewIds.mediaFrame).layoutParams = params
        }
    }

    /**
     * Null before the first onStart; onSaveInstanceState relies on it being set.
     */
    fun currentController(): ExoPlayerController? {
        return controller
    }

    fun initPlayer() {
        // Each call replaces the controller with one bound to playerView and started at
        // resumePosition.
        controller = ExoPlayerController(
                this,
                playerView!!,
                findViewById(ViewIds.consFirst),
        )
        controller!!.playVideo(url!!, resumePosition)
    }

    /**
     * Named companion with no members.
     */
    companion object VideoCompanion

    override fun onDestroy() {
        super.onDestroy()
        // The focus asked for in onCreate is given back when the screen goes.
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
    }

    /**
     * Bundle keys; only resumePositionKey is written by this class.
     */
    private val resumeWindowKey = "resumeWindow"
    private val resumePositionKey = "resumePosition"
}
