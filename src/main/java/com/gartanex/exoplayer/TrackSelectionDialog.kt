/*
 * Builds the single-choice quality list for one renderer of a DefaultTrackSelector. The labels and
 * an index-aligned list of group and track pairs are filled together, so a picked row maps
 * straight to an override. Row 0 is "Auto" and has no override. The caller gets the dialog
 * together with the labels.
 */
package com.gartanex.exoplayer

import android.app.Activity
import android.app.AlertDialog
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * The quality dialog of the players: "Auto" and one entry per track of the renderer, by height.
 */
object TrackSelectionDialog {
    const val AUTO = "Auto"

    interface QualityListener {
        fun onQualityChanged(qualityName: String?)
    }

    /**
     * Returns the dialog and the labels it offers. Picking one applies it to trackSelector and
     * tells the listener its label.
     */
    fun createDialog(
        activity: Activity,
        title: String,
        trackSelector: DefaultTrackSelector,
        rendererIndex: Int,
        listener: QualityListener,
        currentQuality: String,
        videoFormat: Format?
    ): Pair<AlertDialog, List<String>> {
        // The !! throws when no track info has been mapped yet.
        val trackGroups = trackSelector.currentMappedTrackInfo!!.getTrackGroups(rendererIndex)
        val labels = arrayListOf(AUTO)
        // choices[i] belongs to labels[i]: two groups of two tracks and one track give labels
        // Auto, a, b, c and choices null, (0,0), (0,1), (1,0).
        val choices = arrayListOf<Pair<Int, Int>?>(null)
        for (group in 0 until trackGroups.length) {
            for (track in 0 until trackGroups[group].length) {
                labels.add(label(trackGroups[group].getFormat(track)))
                choices.add(Pair(group, track))
            }
        }
        // The current label wins, then the label of the playing format; when both miss, maxOf
        // checks Auto. With equal labels, indexOf marks the first.
        var checked = labels.indexOf(currentQuality)
        if (checked < 0 && videoFormat != null) checked = labels.indexOf(label(videoFormat))
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), maxOf(checked, 0)) { dialog, which ->
                val parameters = trackSelector.buildUponParameters().clearSelectionOverrides(rendererIndex)
                // Overrides for this renderer were cleared just before, so Auto leaves the choice
                // to the selector, while any other row pins exactly one track.
                choices[which]?.let {
                    parameters.setSelectionOverride(rendererIndex, trackGroups, DefaultTrackSelector.SelectionOverride(it.first, it.second))
                }
                trackSelector.setParameters(parameters)
                listener.onQualityChanged(labels[which])
                dialog.dismiss()
            }
            .create()
        return Pair(dialog, labels)
    }

    /**
     * Height when known, so 720 gives "720p"; otherwise the bitrate in whole kilobits, so 128000
     * gives "128 kbps".
     */
    private fun label(format: Format): String =
        if (format.height != Format.NO_VALUE) "${format.height}p" else "${format.bitrate / 1000} kbps"
}
