/*
 * Gives layout view ids named handles, each the generated R.id constant, for the screens and row
 * holders that look views up.
 */
package app

import com.gartanex.R

/**
 * View ids of fragment_football (the same ids fragment_cricket uses), fragment_league,
 * rcv_item_league and row_video.
 */
object ViewIds {
    val recyclerView = R.id.v_recycler
    val progressBar = R.id.progressBar1
    val swipeRefresh = R.id.refresh
    val emptyMessage = R.id.tv_msg

    val rv_league = R.id.rv_league
    val progress_bar = R.id.progress_bar

    /**
     * LiveTvActivity binds league_name and league_image in its channel rows.
     */
    val cv_main = R.id.cv_main
    val league_name = R.id.league_name
    val league_image = R.id.league_image

    /**
     * LocalVideos writes a folder's name into video_title and its video count into video_duration.
     */
    val video_title = R.id.video_title
    val video_duration = R.id.video_duration
    val video_thumbnail = R.id.video_thumbnail
}
