/*
 * Binds one ExoPlayer instance to a PlayerView and drives the controls around it: playing a URL
 * from a start position, cycling speed, choosing quality, switching fullscreen and handling the
 * back button. Construction builds the track selector, the player and all click and player
 * listeners, so the object can play as soon as it exists. playVideo sets controller behaviour from
 * the URL, then posts prepareAndSeek to the UI thread, which turns the URL into a MediaItem by its
 * extension and starts playback. Player callbacks drive the progress bar, the screen-on flag and
 * isActive, and the fullscreen methods share isFullscreen and resize the media frame.
 */
package app.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.doubleclick.AppUtils
import app.doubleclick.MediaFormats
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.gartanex.R
import com.gartanex.exoplayer.SimpleVideoViewActivity
import com.gartanex.exoplayer.TrackSelectionDialog

class ExoPlayerController(
    private val activity: Activity,
    private val playerView: PlayerView,
    private val controlsLayout: ConstraintLayout
) : TrackSelectionDialog.QualityListener {
    /**
     * Starts true; the player listener sets it to false on a playback error or when playback ends,
     * and nothing in this class sets it back.
     */
    var isActive = true

    companion object {
        private const val FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN
    }

    private var player: SimpleExoPlayer? = null
    private var fullscreenButton: ImageView? = null
    private var backButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var originalLayoutParams: ViewGroup.LayoutParams? = playerView.layoutParams
    private var httpDataSourceFactory: DefaultHttpDataSourceFactory? = null
    private var dataSourceFactory: DataSource.Factory? = null
    var isFullscreen = false
        private set
    /**
     * Never reassigned here, so every seek targets window 0.
     */
    private var startWindowIndex: Int = 0
    private var audioOnly = false
    /**
     * Grows by one on each speed click and is never reset; changeSpeed maps it onto playbackSpeeds
     * with a modulo.
     */
    private var speedIndex = 0
    private val playbackSpeeds = listOf(1f, 1.5f, 2f)
    private var mediaFrame: FrameLayout? = null
    /**
     * Refreshed from the current configuration at each fullscreen enter or exit, and read only
     * within that same call.
     */
    private var orientation: Int = 0


    /**
     * Assigned in init before any listener can read it. Declared before init, which assigns it.
     */
    lateinit var trackSelector: DefaultTrackSelector
    lateinit var qualityText: TextView

    /**
     * Order matters: the track selector must exist before the player is created, and changeSpeed
     * and initListeners dereference player, so they run after it is assigned.
     */
    init {
        dataSourceFactory = DefaultDataSourceFactory(activity, "com.google.android.exoplayer2")
        fullscreenButton = playerView.findViewById(R.id.bt_fullscreen)
        mediaFrame = activity.findViewById(R.id.main_media_frame)
        qualityText = playerView.findViewById(R.id.exo_quality)
        backButton = playerView.findViewById(R.id.exo_back)
        progressBar = playerView.findViewById(R.id.progressBar)

        // Arguments are user agent, no transfer listener, 8000 ms connect and read timeouts, and
        // cross-protocol redirects allowed.
        httpDataSourceFactory =
            DefaultHttpDataSourceFactory("com.google.android.exoplayer2", null, 8000, 8000, true)

        // Initialize TrackSelector
        trackSelector = DefaultTrackSelector().apply {
            parameters = parameters.buildUpon()
                .setMaxVideoSizeSd() // start in SD
                .setPreferredAudioLanguage("ml") // Malayalam audio
                .build()
        }

        // Initialize Player
        val loadControl = DefaultLoadControl()
        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)
        playerView.player = player

        // Applies 1.0x at start and writes "1.0x" into the speed label, matching speedIndex 0.
        changeSpeed(0)
        initListeners()

        //quality
        qualityText.setOnClickListener {
            Log.d("tag", "playVideoInExoPlayer:")
            // Mapped track info exists only after the selector has chosen tracks for a prepared
            // source, so a tap before that does nothing.
            if (trackSelector.currentMappedTrackInfo != null) {
                // Passes renderer index 0, the current label text and the current video format;
                // this controller is the listener, so a choice comes back through
                // onQualityChanged.
                val alertDialog = TrackSelectionDialog.createDialog(
                    activity, "Available Quality", trackSelector, 0, this, qualityText.text.toString(),
                    player!!.videoFormat
                )
                alertDialog!!.first.show()
            }
        }
        backButton!!.setOnClickListener { activity.finish() }
    }

    private fun enterFullscreen(){
        Log.d("tag", "makeVideoFullScreen: called")
        // When the player view is hidden nothing changes, not even isFullscreen.
        if (playerView.visibility == View.GONE) return
        // The flag flips before the orientation check, so in landscape only the icon and resize
        // mode change, yet the next toggle still goes to exitFullscreen.
        isFullscreen = true
        fullscreenButton!!.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_fullscreen_exit))
        orientation = activity.resources.configuration.orientation
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // In portrait the width is the short side, which becomes the frame height for
            // landscape; a 1080x2340 portrait display gives a frame 1080 px high, filling the
            // landscape screen height.
            val height = displayMetrics.widthPixels
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    height)
            params.setMargins(0, 0, 0, 0)
            mediaFrame!!.layoutParams = params
            // Sensor landscape lets the device use either landscape direction; hiding
            // controlsLayout leaves the screen to the frame.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            controlsLayout.visibility = View.GONE
        }
    }
    private fun toggleFullscreen() {
        if (isFullscreen)exitFullscreen() else enterFullscreen()
    }
    fun pausePlayback() {
        // Does nothing before a player exists; otherwise it only pauses, keeping the media and
        // position.
        player ?: return
        player!!.playWhenReady = false
        player!!.playbackState
    }
    fun playVideo(url: String, position: Long) {
        Log.d("tag", "playVideoInExoPlayer: $url")
        // Stops only when actually playing. A paused or buffering player keeps its state until
        // setMediaSource replaces the item.
        if (player?.isPlaying == true) player!!.stop()

        // The test is a case-sensitive suffix check on the raw URL, so "song.MP3" takes the video
        // branch.
        if (!TextUtils.isEmpty(url) && url.endsWith(".mp3")) {
            audioOnly = true
            playerView.clearDisappearingChildren()
            // A timeout of zero keeps the controller shown until the user hides it, and with
            // hide-on-touch off the controls stay up for audio.
            playerView.controllerShowTimeoutMs = 0
            playerView.controllerHideOnTouch = false
        } else {
            playerView.clearDisappearingChildren()

            // Video controls hide after 5 seconds without interaction, or on a tap.
            playerView.controllerShowTimeoutMs = 5000

            playerView.controllerHideOnTouch = true

            audioOnly = false
        }
        // setMediaSource, prepare and seekTo touch the player, so they run on the UI thread.
        activity.runOnUiThread {
            prepareAndSeek(url, position)
        }
    }
    private fun prepareAndSeek(videoUrl: String,position: Long) {
        // Loads go through the http factory, with its timeouts and http/https redirects.
        player!!.setMediaSource(DefaultMediaSourceFactory(DefaultDataSourceFactory(activity, httpDataSourceFactory!!)).createMediaSource(buildMediaItem(videoUrl)))
        // prepare runs before seekTo so the seek applies to the newly set item; position is in
        // milliseconds within window startWindowIndex.
        player!!.prepare()
        player!!.playWhenReady = true
        player!!.seekTo(startWindowIndex, position)
    }
    /**
     * Called by the quality dialog with the chosen label; a null label leaves the text empty.
     */
    override fun onQualityChanged(quality: String?) {
        qualityText.text = quality
    }
    private fun exitFullscreen() {
        Log.d("tag", "exitVideoFullScreen: called: ")
        if (playerView.visibility == View.GONE) return
        isFullscreen = false
        fullscreenButton!!.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_fullsecreen))
        orientation = activity.resources.configuration.orientation
        // Only when not in portrait is the frame put back to 220 dp high, orientation released to
        // the system and the fullscreen window flag cleared; controlsLayout is shown again in
        // every case past the visibility check.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                SimpleVideoViewActivity.dpToPx(220f, activity)
            )
            mediaFrame!!.layoutParams = params
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.window.clearFlags(FULLSCREEN)
        }

        controlsLayout.visibility = View.VISIBLE
    }
    /**
     * Receives an ever-growing index; for example speedIndex 4 gives 4 % 3 = 1, so 1.5x is applied
     * and the label reads "1.5x".
     */
    private fun changeSpeed(index: Int) {
        val speed = playbackSpeeds[index % playbackSpeeds.size]
        player!!.playbackParameters = PlaybackParameters(speed)
        val currentSpeedLabel = playerView.findViewById<TextView>(R.id.exo_speed)
        Log.d("tag", "onClick:Speed $speed")
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        currentSpeedLabel.text = String.format("%.1f", speed) + "x"
    }
    fun getCurrentPositionOrZero(): Long {
        // Duration is negative while unknown, such as before the source is prepared, so 0 is
        // reported until a duration is known.
        return if (player != null && player!!.duration > 0) player!!.currentPosition else 0
    }
    /**
     * An explicit MIME type tells DefaultMediaSourceFactory which source to build instead of
     * inferring it from the URI; the HLS, MP4 and Matroska builders work the same way.
     */
    private fun buildDashItem(videoUrl: String): MediaItem {
        return MediaItem.Builder()
            .setUri(videoUrl)
            .setMimeType(MimeTypes.APPLICATION_MPD)
            .build()
    }
    /**
     * No MIME type is set, so the media source factory infers the type from the URI.
     */
    private fun buildDefaultItem(videoUrl: String) = MediaItem.Builder()
        .setUri(videoUrl)
        .build()

    private fun buildHlsItem(videoUrl: String): MediaItem {
        return MediaItem.Builder()
            .setUri(videoUrl)
            .setMimeType(MimeTypes.APPLICATION_M3U8)
            .build()
    }
    /**
     * The extension from AppUtils.getExtension is compared with each MediaFormats value in order;
     * both mkv values lead to Matroska, and any unmatched extension falls to the builder without a
     * MIME type.
     */
    private fun buildMediaItem(videoUrl: String): MediaItem {
        val sourceType = AppUtils.getExtension(videoUrl)

        return when (sourceType) {

            MediaFormats.getMp4() -> buildMp4Item(videoUrl)

            MediaFormats.getM3u8() -> buildHlsItem(videoUrl)

            MediaFormats.getMp3() -> buildMp4Item(videoUrl) // audio fallback

            MediaFormats.getMpd() -> buildDashItem(videoUrl)

            MediaFormats.getMkv() -> buildMkvItem(videoUrl)

            MediaFormats.getMkvUpper() -> buildMkvItem(videoUrl)

            else -> buildDefaultItem(videoUrl)
        }
    }
    private fun initListeners() {

        playerView.findViewById<View>(R.id.exo_speed).setOnClickListener {
            speedIndex++
            changeSpeed(speedIndex)
        }
        playerView.findViewById<View>(R.id.bt_fullscreen).setOnClickListener {
            Log.d("tag", "onClick: $isFullscreen")
            toggleFullscreen()
        }

        // Registered once at construction, so these callbacks run for every item this instance
        // plays.
        player!!.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Only hides the bar; it is shown again only on entering the buffering state.
                if (isPlaying) {
                    progressBar!!.visibility = View.GONE
                }
            }


            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                player!!.currentManifest
            }
            override fun onPlayerError(error: ExoPlaybackException) {
                Log.d("tag", "onPlayerError: ${error.message}")
                isActive = false
                pausePlayback()
            }
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {

                    // playWhenReady is set here so playback starts as soon as the player is
                    // prepared again.
                    Player.STATE_IDLE -> {
                        progressBar!!.visibility = View.GONE
                        playerView.keepScreenOn = false
                        playerView.player!!.playWhenReady = true
                    }

                    Player.STATE_BUFFERING -> {
                        progressBar!!.visibility = View.VISIBLE
                        playerView.keepScreenOn = true
                    }

                    Player.STATE_READY -> {
                        playerView.keepScreenOn = true
                        progressBar!!.visibility = View.GONE
                    }

                    // Lets the screen sleep and marks the controller inactive; playWhenReady stays
                    // true, so a later prepare or seek plays without another call.
                    Player.STATE_ENDED -> {
                        playerView.keepScreenOn = false
                        playerView.player!!.playWhenReady = true
                        isActive = false
                    }

                    else -> {}
                }
            }
        })
    }
    /**
     * Used for both the mp4 and mp3 extensions.
     */
    private fun buildMp4Item(videoUrl: String) = MediaItem.Builder()
        .setUri(videoUrl)
        .setMimeType(MimeTypes.APPLICATION_MP4)
        .build()
    private fun buildMkvItem(videoUrl: String): MediaItem {
        return MediaItem.Builder()
            .setUri(videoUrl)
            .setMimeType(MimeTypes.APPLICATION_MATROSKA)
            .build()
    }
}
