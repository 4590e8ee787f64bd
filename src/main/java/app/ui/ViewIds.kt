/*
 * Named handles for the player screen views and for the banner, update notice and menu buttons of
 * fragment_more, each the plain R.id value.
 */
package app.ui

import com.gartanex.R

/**
 * View ids of activity_exo and fragment_more.
 */
object ViewIds {
    val consFirst = R.id.cons_first
    /**
     * mediaFrame and exoPlayer are the same R.id values that app.main.ViewIds names
     * playerContainer and playerView.
     */
    val mediaFrame = R.id.main_media_frame
    val exoPlayer = R.id.exoPlayer
    val webView = R.id.webview
    val progressBar = R.id.progressbar

    val bannerContainer = R.id.banner_layout
    val bannerSlider = R.id.banner
    val updateLayout = R.id.update_layout
    val updateMessage = R.id.update_message
    val paymentButton = R.id.btn_payment
    val localVideosButton = R.id.btn_local_videos
    val streamButton = R.id.btn_stream
    val contactButton = R.id.btn_contact
    val liveTvButton = R.id.btn_live_tv
    val playStoreButton = R.id.btn_play_store
    val highlightsButton = R.id.btn_highlights
    val liveScoreButton = R.id.btn_live_score
    val leagueButton = R.id.btn_league
    val disclaimerButton = R.id.btn_disclaimer
    val shareButton = R.id.btn_share
}
