/*
 * Performs the same check as PipExitTask, for FootballVideo: pipEnabled takes the real mode, and a
 * screen that stayed full-size goes back.
 */
package app.video.playback

import com.gartanex.exoplayer.FootballVideo

/**
 * Run shortly after FootballVideo asks for picture-in-picture: records whether the window really
 * went into it, and goes back when it did not.
 */
class PipRestoreTask(private val activity: FootballVideo) : Runnable {
    override fun run() {
        activity.pipEnabled = activity.isInPictureInPictureMode
        if (!activity.isInPictureInPictureMode) activity.onBackPressed()
    }
}
