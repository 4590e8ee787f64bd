/*
 * A delayed check for CricketVideo after a picture-in-picture request: it copies the real mode
 * into pipEnabled, then leaves the screen through onBackPressed when the mode did not take.
 */
package app.video.playback

import com.gartanex.exoplayer.CricketVideo

/**
 * Run shortly after CricketVideo asks for picture-in-picture: records whether the window really
 * went into it, and goes back when it did not.
 */
class PipExitTask(private val activity: CricketVideo) : Runnable {
    override fun run() {
        // The flag is read from the activity itself, so it matches what happened rather than what
        // was asked for.
        activity.pipEnabled = activity.isInPictureInPictureMode
        if (!activity.isInPictureInPictureMode) activity.onBackPressed()
    }
}
