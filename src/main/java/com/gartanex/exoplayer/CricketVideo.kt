/*
 * Plays a video stream whose address comes from the launching intent's "url" extra, and keeps the
 * playback position in the position field across lifecycle callbacks and saved state. onStart
 * builds a new ExoPlayerController on the layout's player view and starts playback at position,
 * and onStop releases the player attached to that view, so each visible period gets a fresh
 * player. Pressing Back or leaving by home calls enterPipMode, which hides the controls, asks for
 * picture-in-picture and stretches the media frame; onResume puts the 220 dp frame back unless the
 * player is fullscreen. Audio focus is requested in onCreate, followed in onAudioFocusChange and
 * given up in onDestroy.
 */
package com.gartanex.exoplayer

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.video.playback.PipExitTask
import app.player.ExoPlayerController
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.gartanex.R

class CricketVideo : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Looked up again on every access, so it can only be read after setContentView in onCreate; it
     * is the same view that playerView holds.
     */
    private val exoPlayer: PlayerView get() = findViewById(R.id.exoPlayer)
    private val cons_first: ConstraintLayout get() = findViewById(R.id.cons_first)
     /**
      * Set in onCreate. onAudioFocusChange and onPause check it and its player for null, while
      * onStart and onStop assume both are present.
      */
     var playerView: PlayerView? = null

    /**
     * Resume point handed to playVideo in onStart. It is refreshed from the player on pause, on
     * picture-in-picture changes and on resume, and restored from the bundle under positionKey.
     */
    var position: Long = 0
    val windowKey = "resumeWindow"
    val positionKey = "resumePosition"
    var url: String? = null
    var player: ExoPlayerController? = null
    var pipEnabled = true
    /**
     * Set true by onPictureInPictureModeChanged when the window leaves picture-in-picture.
     * onResume then keeps the stored position instead of reading the player again.
     */
    var pipExited = false
    /**
     * On API 26 and above the request reports whether it was accepted. On API 24 and 25 the call
     * returns nothing and accepted stays false, so PipExitTask is always posted there.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    fun enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            // Needs the controller that onStart builds.
            position = player!!.getCurrentPositionOrZero()
            exoPlayer.setUseController(false)
            exoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            var accepted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accepted = enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            } else {
                enterPictureInPictureMode()
            }
            // PipExitTask runs on the main thread 30 ms after a request that was not accepted; an
            // accepted one can take longer than that to switch.
            if (!accepted) Handler().postDelayed(PipExitTask(this), 30)
            val gridParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            findViewById<FrameLayout>(R.id.main_media_frame).layoutParams = gridParams
        }
    }

    /**
     * Any value other than AUDIOFOCUS_GAIN, transient losses included, sets playWhenReady to
     * false.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // A loss of focus pauses playback, and regaining it resumes.
        if (playerView != null && playerView!!.player != null) playerView!!.player!!.playWhenReady =
            focusChange == AudioManager.AUDIOFOCUS_GAIN
    }

    /**
     * Back turns into picture-in-picture only when all of these hold: the player is active and not
     * fullscreen, the device has the feature, and pipEnabled is set. Every other case finishes as
     * usual.
     */
    override fun onBackPressed() {
        if (player!!.isActive && !player!!.isFullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE) && pipEnabled
            ) {
                exoPlayer.controllerAutoShow = false
                enterPipMode()
            } else super.onBackPressed()
        } else super.onBackPressed()
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cricket_player)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        playerView = findViewById(R.id.exoPlayer)
        val connfirst = findViewById<ConstraintLayout>(R.id.cons_first)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // onStart forces this value non-null, so the activity needs a url extra.
        url = intent.getStringExtra("url")

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The returned result is not checked, so playback starts whether or not focus was granted.
        audioManager.requestAudioFocus(
            this,  // Use the music stream.
            AudioManager.STREAM_MUSIC,  // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )
        if (savedInstanceState != null) {
            val windowIndex = savedInstanceState.getInt(windowKey)
            position = savedInstanceState.getLong(positionKey)
        }
    }

    override fun onPause() {
        super.onPause()
        if (playerView != null && playerView!!.player != null) {
            position = player!!.getCurrentPositionOrZero()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        if (newConfig != null) {
            position = player!!.getCurrentPositionOrZero()
            pipExited = !isInPictureInPictureMode
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    /**
     * Sets the same value onCreate already read. Android calls this after onStart, so playback has
     * already started from that position.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        position = savedInstanceState.getLong(positionKey)
    }

    override fun onResume() {
        super.onResume()
        // With position 0 nothing is read. Otherwise the field is refreshed from the running
        // player, unless picture-in-picture has just ended.
        if (position > 0 && !pipExited)
            position = player!!.getCurrentPositionOrZero()

        exoPlayer.setUseController(true)

        if (!player!!.isFullscreen) {
            val heightInDp = 220f
            // At 320 dpi, 220 dp gives 220 × 2 = 440 px. The cast truncates, so at 420 dpi the
            // value 577.5 becomes 577.
            val heightInPx = (heightInDp * (applicationContext.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
            findViewById<FrameLayout>(R.id.main_media_frame).layoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, heightInPx)
        } else {
            exoPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reads the live player rather than the position field, so it needs the controller from
        // onStart. Only the position is stored.
        outState.putLong(positionKey, player!!.getCurrentPositionOrZero())
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // A new controller is built on every start, after onStop released the previous player.
        player = ExoPlayerController(this, playerView!!, cons_first)
        player!!.playVideo(url!!, position)
    }

    /**
     * Needs a player on the view. It is released on every stop, so a return to the screen depends
     * on onStart building a new one.
     */
    override fun onStop() {
        super.onStop()
        // A stop in picture-in-picture also removes the task, so closing the picture-in-picture
        // window ends the activity.
        playerView!!.player!!.release()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isInPictureInPictureMode) {
            finishAndRemoveTask()
        }
    }

    /**
     * Called when the user leaves by home or the task switcher. Here enterPipMode runs without the
     * isActive, fullscreen and pipEnabled checks that Back applies.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        enterPipMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The focus asked for in onCreate is given back when the screen goes.
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
    }

    companion object {
        val defaultValue = 0
    }
}
