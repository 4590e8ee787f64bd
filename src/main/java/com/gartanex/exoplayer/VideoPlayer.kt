package com.gartanex.exoplayer

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import app.main.ViewIds

import app.player.PlayerController

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.gartanex.R

/**
 * This is the activity for user interaction with the player.
 */
class VideoPlayer :  AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    // This variable is used to keep a reference to our player
    var player: PlayerController? = null
    var playerView: PlayerView? = null
    var videoUrl: String? = null
    var analytics: FirebaseAnalytics? = null
    // This variable is used as a key to save the current position inside the `onSaveInstanceState` method
    val positionKey: String = "resumePosition"
    var notInPip = false
    // This will hold our current position inside the video or stream
    var position: Long = 0

    var canEnterPip = true

    override fun onBackPressed() {
        // player is created in onStart, so this assumes the activity has started. From full
        // screen, back falls through to the default handling. Otherwise the activity tries to
        // shrink into picture-in-picture instead of closing.
        if (player!!.isFullScreen()) { super.onBackPressed()
        } else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && canEnterPip) {
                // Keeps the controller from popping up over the small PIP window.
                findViewById<PlayerView>(ViewIds.playerView).controllerAutoShow = false
                enterPipMode()
            } else {
                super.onBackPressed()
            }
        }

    }

    /**
     * Overriden Activity life cycle methods
     */

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_player)
        analytics = FirebaseAnalytics.getInstance(this)
        playerView = findViewById<PlayerView>(R.id.exoPlayer)
        // Get the video url passed with the intent
        videoUrl = intent.getStringExtra("url")
        val audioManager =
            getSystemService(AUDIO_SERVICE) as AudioManager

// Request audio focus for playback
         audioManager.requestAudioFocus(this@VideoPlayer,  AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)
        // Check if we have saved the player position inside `savedInstanceState` before
        if (bundle != null) {
            // Set the current position of the player equal to that saved inside `savedInstanceState`
            this.position = bundle.getLong(this.positionKey)
        }
    }

    override fun onPause() {
        super.onPause()

        // The position is read only while the view has a player attached. Otherwise the last saved
        // value is kept.
        if (playerView != null && playerView!!.player != null) {
            // Save current video player position
            this.position = player!!.getCurrentPosition()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPipMode: Boolean, newConfig: Configuration?
    ) {
        if (newConfig != null) {
            position = player!!.getCurrentPosition()
            // notInPip becomes true only when leaving PIP. onResume uses it to decide whether to
            // re-read the position.
            notInPip=!isInPipMode
        }

        super.onPictureInPictureModeChanged(isInPipMode, newConfig)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Here, we save the position value on the `onSaveInstanceState` to use it
        // later during the player initialization
        this.position = savedInstanceState.getLong(this.positionKey)
    }

    override fun onResume() {
        super.onResume()
        // The position is re-read only when one was saved and the activity has not just left PIP.
        if(position>0 && !notInPip) {
            // Take the current position from the player
            position = player!!.getCurrentPosition()
        }
        findViewById<PlayerView>(ViewIds.playerView).useController = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Here, we save the current position of the player on `outState`
        outState.putLong(this.positionKey, player!!.getCurrentPosition())
        super.onSaveInstanceState(outState)
    }

    public override fun onStart() {
        super.onStart()

        // A new PlayerController is built on every start because onStop releases the player.
        // Playback resumes from position.
        initializePlayer()
    }

    public override fun onStop() {
        super.onStop()

            // The player is released on every stop. A stop in PIP also finishes the task, so
            // closing the PIP window ends this screen.
            playerView!!.player!!.release()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE) && isInPictureInPictureMode) {
            finishAndRemoveTask()
        }

    }

    /**
     * Initializes the player and uses the video link passed to it
     */
    fun initializePlayer() {
        // We initialize the player and play the video located at the given url
        player = PlayerController(this, playerView!!)
        // Requires the "url" extra and an earlier call to initializePlayer's caller onStart with a
        // non-null playerView.
        this.player!!.playVideoInExoPlayer(this.videoUrl!!, this.position)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving with home moves playback into PIP rather than stopping it.
        enterPipMode()
    }

    /**
     * Records whether the activity is in PIP mode and goes back once it is not
     */

    fun updatePipState() {
        // canEnterPip follows the actual PIP state. If the window did not end up in PIP,
        // canEnterPip is false and onBackPressed below takes the default back path.
        canEnterPip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInPictureInPictureMode
        } else {
            false
        }
        if (!isInPictureInPictureMode) {
            onBackPressed()
        }
    }
    fun enterPipMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            // The position is captured before the mode switch so it survives it.
            position = player!!.getCurrentPosition()
            findViewById<PlayerView>(ViewIds.playerView).useController = false
            findViewById<PlayerView>(ViewIds.playerView).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

            // API 26 and above take a params object; 24 and 25 use the no-argument form.
            var accepted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                accepted = enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            }else{

                enterPictureInPictureMode()
            }
            // Check the PIP state shortly after a request that was not accepted; an accepted one
            // can take longer than that to switch.
            if (!accepted) Handler().postDelayed({
                updatePipStateDelayed(this)
            }, 30)
            // Stretches the player container to fill the PIP window.
            val frameLayoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(ViewIds.playerContainer).layoutParams = frameLayoutParams

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The focus asked for in onCreate is given back when the screen goes.
        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
    }

    private fun updatePipStateDelayed(activity: VideoPlayer) {
        activity.updatePipState()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (playerView != null && playerView!!.player != null) {
            // A loss of focus pauses playback, and regaining it resumes.
            playerView!!.player!!.playWhenReady = focusChange == AudioManager.AUDIOFOCUS_GAIN
        }
    }
}
