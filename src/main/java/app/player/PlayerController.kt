/*
 * Wraps an ExoPlayer bound to a PlayerView inside an Activity, adding a playback speed cycle, a
 * quality picker, full-screen switching and a buffering spinner. Construction runs initViews,
 * which looks up the controller views, builds the track selector and player, applies the first
 * speed and wires the listeners, so the player exists before any public method is called. Callers
 * start media through playVideoInExoPlayer, which picks audio or video controller behavior from
 * the URL and builds a MediaItem whose MIME type is chosen by extension. It then prepares, starts
 * and seeks on the UI thread. The fullscreen button flips the isFullScreen state through
 * toggleFullScreen, and the quality dialog reports back through onQualityChanged, which rewrites
 * the quality label.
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

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.MimeTypes
import com.gartanex.R
import com.gartanex.exoplayer.TrackSelectionDialog

/**
 * Implements the dialog's QualityListener so the quality dialog can write the chosen name back
 * into exo_quality.
 */
class PlayerController(
    context: Activity,
    private val playerView: PlayerView
) : TrackSelectionDialog.QualityListener {
    private val activity: Activity = context
    /**
     * Created once in initViews; every later use dereferences it with !!.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Passed to the quality dialog along with the player, and starts with its parameters capped at
     * SD video size.
     */
    lateinit var trackSelector: DefaultTrackSelector
    private var httpDataSourceFactory: DefaultHttpDataSourceFactory? = null
    private var dataSourceFactory: DataSource.Factory? = null
    lateinit var exo_quality: TextView
    lateinit var exo_speed: TextView
    private var fullscreenButton: ImageView? = null
    private var mediaFrame: FrameLayout? = null
    private var backButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var playerLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Cycled by the speed button; applySpeed reduces its index modulo the list size of 3.
     */
    private val speedOptions = listOf(1f, 1.5f, 2f)
    /**
     * Only ever grows: each click pre-increments it, so clicks 1, 2 and 3 give 1.5x, 2x and then
     * 1x again.
     */
    private var speedIndex = 0
    private var isFullScreen = false
    /**
     * Refreshed from the current configuration at each enter or exit of full screen.
     */
    private var orientation = 0
    private var isAudioOnly = false
    /**
     * Never reassigned, so every seekTo targets window 0.
     */
    private var windowIndex: Int = 0

    /**
     * Runs setup during construction, so the views and player are ready before any public call.
     */
    init {
        initViews()
    }

    /**
     * Order matters: the player must exist before applySpeed and setupListeners, because both
     * dereference it with !!.
     */
    private fun initViews() {
        playerLayoutParams = playerView.layoutParams
        dataSourceFactory = DefaultDataSourceFactory(activity, "com.google.android.exoplayer2")
        fullscreenButton = playerView.findViewById(R.id.bt_fullscreen)
        // Looked up on the activity, not the player view; this is the container resized in full
        // screen.
        mediaFrame = activity.findViewById(R.id.main_media_frame)
        exo_quality = playerView.findViewById(R.id.exo_quality)
        exo_quality.visibility = View.GONE
        exo_speed = playerView.findViewById(R.id.exo_speed)
        exo_speed.visibility = View.VISIBLE
        backButton = playerView.findViewById(R.id.exo_back)
        progressBar = playerView.findViewById(R.id.progressBar)
        // Arguments are the user agent, no transfer listener, 8000 ms connect and read timeouts,
        // and cross-protocol redirects allowed.
        httpDataSourceFactory =
            DefaultHttpDataSourceFactory("com.google.android.exoplayer2", null, 8000, 8000, true)

        trackSelector = DefaultTrackSelector()
        // setMaxVideoSizeSd limits video track choice to standard definition, and audio tracks
        // tagged "ml" are preferred when present.
        trackSelector.parameters =
            trackSelector.getParameters().buildUpon().setMaxVideoSizeSd()
                .setPreferredAudioLanguage("ml").build()
        val loadControl = DefaultLoadControl()
        player =
            ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl)
        playerView.player = player
        // Index 0 sets 1x and writes "1.0x" into the speed label.
        applySpeed(0)

        setupListeners()

        // The dialog opens only once the selector has mapped tracks, which exist after media is
        // prepared; before that a click does nothing.
        exo_quality.setOnClickListener {
            Log.d(TAG, "playVideoInExoPlayer:")
            val mappedTrackInfo: MappedTrackInfo? = trackSelector.getCurrentMappedTrackInfo()
            if (mappedTrackInfo != null) {
                // The dialog receives the selector, the value 0, this listener, the current label
                // text and the player's current video format; its first element is what gets
                // shown.
                val qualityDialog =
                    TrackSelectionDialog.createDialog(
                        activity, "Available Quality", trackSelector,
                        0, this, exo_quality.getText().toString(), player!!.videoFormat
                    )

                qualityDialog!!.first.show();
            }
        }

        backButton!!.setOnClickListener {
            activity.finish()
        }

    }

    /**
     * Clears playWhenReady instead of stopping, so the loaded media and position are kept; with no
     * player it returns quietly.
     */
    fun pausePlayback() {
        if (player == null) return
        player!!.playWhenReady = false
        player!!.playbackState
    }

    /**
     * ExoPlayer reports an unknown duration as a negative TIME_UNSET, so a call before the media
     * is prepared returns 0 rather than a position.
     */
    fun getCurrentPosition(): Long {
        if (player == null || player!!.duration <= 0L) return 0L
        return player!!.currentPosition
    }

    fun isFullScreen(): Boolean = isFullScreen

    /**
     * position is passed to seekTo as the start position in milliseconds.
     */
    fun playVideoInExoPlayer(url: String, position: Long) {
        Log.d(TAG, "playVideoInExoPlayer: $url")
        // Only a playing player is stopped; a paused one is left for setMediaSource to replace.
        if (player != null && player!!.isPlaying) player!!.stop()
        // A URL containing ".mp3" anywhere counts as audio: timeout 0 keeps the controls showing
        // and touches no longer hide them.
        if (!TextUtils.isEmpty(url) && url.contains(".mp3")) {
            isAudioOnly = true
            playerView.clearDisappearingChildren()
            playerView.setControllerShowTimeoutMs(0)
            playerView.setControllerHideOnTouch(false)
        } else {
            playerView.clearDisappearingChildren()
            // Video keeps the usual behavior: controls auto-hide after 5000 ms and a touch hides
            // them.
            playerView.setControllerShowTimeoutMs(5000)
            playerView.setControllerHideOnTouch(true)
            isAudioOnly = false
        }
        // Prepare runs before seekTo, so with windowIndex 0 a position of 90000 starts playback at
        // 1:30 of the first item.
        activity.runOnUiThread {
            val mediaItem = buildMediaItem(url)
            // Loads go through the http factory, with its timeouts and http/https redirects.
            player!!.setMediaSource(DefaultMediaSourceFactory(DefaultDataSourceFactory(activity, httpDataSourceFactory!!)).createMediaSource(mediaItem))
            player!!.prepare()
            player!!.playWhenReady = true
            player!!.seekTo(windowIndex, position)
        }
    }

    /**
     * Maps the extension from AppUtils.getExtension to a MIME hint: mp3 reuses the MP4 builder,
     * both mkv spellings go to Matroska, and any other extension gets no type, leaving the format
     * to the media source factory.
     */
    private fun buildMediaItem(url: String): MediaItem {
        val ext = AppUtils.getExtension(url)
        return when (ext) {
            MediaFormats.getMp4() -> buildMp4Item(url)
            MediaFormats.getM3u8() -> buildHlsItem(url)
            MediaFormats.getMp3() -> buildMp4Item(url)
            MediaFormats.getMpd() -> buildDashItem(url)
            MediaFormats.getMkv() -> buildMkvItem(url)
            MediaFormats.MKV_UPPER -> buildMkvItem(url)

            else -> buildDefaultItem(url)
        }
    }

    /**
     * The M3U8 type makes the media source factory build an HLS source for this item.
     */
    private fun buildHlsItem(url: String): MediaItem {
        return MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_M3U8).build()
    }

    private fun buildDashItem(url: String): MediaItem {
        return MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_MPD).build()
    }

    private fun buildMp4Item(url: String): MediaItem {
        return MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_MP4).build()
    }

    private fun buildMkvItem(url: String): MediaItem {
        return MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_MATROSKA).build()
    }

    private fun buildDefaultItem(url: String): MediaItem {
        return MediaItem.Builder().setUri(url).build()
    }

    /**
     * Does nothing when the player view is gone, and only portrait changes the window. For
     * example, a portrait screen 1080 px wide gets a frame 1080 px tall, a full-screen flag and a
     * sensor-landscape request. In landscape only the flag and icon change.
     */
    fun enterFullScreen() {
        Log.d(TAG, "makeVideoFullScreen: called")
        if (playerView.getVisibility() == View.GONE) return
        isFullScreen = true
        fullscreenButton!!.setImageDrawable(
            activity.getResources().getDrawable(R.drawable.ic_fullscreen_exit)
        )
        // Read before the landscape request, so it reflects the orientation the user was in.
        orientation = activity.getResources().getConfiguration().orientation
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                activity.getWindow()
                    .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    widthPixels()
                )
                params.setMargins(0, 0, 0, 0)
                mediaFrame!!.setLayoutParams(params)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            }
        }
    }

    /**
     * Reads the default display's width at call time; enterFullScreen calls it while still in
     * portrait, where the width is the short side.
     */
    private fun widthPixels(): Int {
        val dm = DisplayMetrics()
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * The icon and flag always revert, but the layout, orientation request and window flag revert
     * only when the current orientation is not portrait.
     */
    fun exitFullScreen() {
        Log.d(TAG, "exitVideoFullScreen: called: ")
        if (playerView.getVisibility() == View.GONE) return
        isFullScreen = false
        fullscreenButton!!.setImageDrawable(
            activity.getResources().getDrawable(R.drawable.ic_fullsecreen)
        )
        orientation = activity.getResources().getConfiguration().orientation
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            val layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            mediaFrame!!.setLayoutParams(layoutParams)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun toggleFullScreen() {
        if (isFullScreen) exitFullScreen() else enterFullScreen()
    }

    /**
     * Needs the player set, because the event listener is added with !!; initViews calls it once.
     */
    fun setupListeners() {
        playerView.findViewById<View>(R.id.exo_speed).setOnClickListener { onSpeedClick(it) }
        playerView.findViewById<View>(R.id.bt_fullscreen).setOnClickListener { onFullScreenClick(it) }
        player!!.addListener(object : Player.EventListener {
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                player!!.currentManifest
            }

            // Hides the spinner as soon as frames actually play, whatever state change came
            // before.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    progressBar!!.visibility = View.GONE
                }
            }

            // BUFFERING shows the spinner and READY hides it; both keep the screen on while media
            // is loaded.
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        progressBar!!.visibility = View.VISIBLE;
                        playerView.setKeepScreenOn(true);
                    }

                    Player.STATE_READY -> {
                        playerView.setKeepScreenOn(true);
                        progressBar!!.visibility = View.GONE;
                    }

                    // IDLE and ENDED release keep-screen-on and set playWhenReady on the view's
                    // player, so a later prepare or seek plays without another call.
                    Player.STATE_IDLE -> {
                        progressBar!!.visibility = View.GONE;
                        playerView.setKeepScreenOn(false);
                        playerView.getPlayer()!!.setPlayWhenReady(true);
                    }

                    Player.STATE_ENDED -> {
                        playerView.setKeepScreenOn(false);
                        playerView.getPlayer()!!.setPlayWhenReady(true);
                    }
                }
            }

            // Logs the message and pauses through pausePlayback, which clears playWhenReady.
            override fun onPlayerError(error: ExoPlaybackException) {
                Log.d(TAG, "onPlayerError: " + error.message)
                pausePlayback()
            }
        })
    }

    /**
     * Pre-increment means the first click moves from index 0 to 1, giving 1.5x.
     */
    private fun onSpeedClick(view: View) {
        applySpeed(++speedIndex)
    }

    private fun onFullScreenClick(view: View) {
        Log.d(TAG, "onClick: " + isFullScreen())
        toggleFullScreen()
    }

    /**
     * Any non-negative index maps to a speed: index 4 gives 4 % 3 = 1, so 1.5x. The label is
     * formatted with one decimal in the default locale, so 2f shows as "2.0x".
     */
    fun applySpeed(index: Int) {
        val speed = speedOptions[index % speedOptions.size]
        player!!.playbackParameters = PlaybackParameters(speed)
        val speedView = playerView.findViewById<TextView>(R.id.exo_speed)
        Log.d(TAG, "onClick:Speed $speed")
        speedView.text = "%.1f".format(speed) + "x"
    }

    /**
     * Called by the quality dialog; a null name leaves the label empty.
     */
    override fun onQualityChanged(qualityName: String?) {
        exo_quality.text = qualityName
    }

    companion object {
        private const val TAG = "tag"
    }
}
