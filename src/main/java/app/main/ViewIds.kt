/*
 * Named handles for views of the match rows, link rows, the link screen and the player screen;
 * card through live hold the same R.id values that app.cricket.ViewIds holds under other names.
 */
package app.main

import com.gartanex.R

/**
 * View ids of rcv_item_sports, rcv_item_link, activity_football_link and activity_player.
 */
object ViewIds {
    val card = R.id.card1
    val title = R.id.title
    val team1LongName = R.id.lname1
    val team2LongName = R.id.lname2
    val team1ShortName = R.id.sname1
    val team2ShortName = R.id.sname2
    val team1Logo = R.id.img1
    val team2Logo = R.id.img2
    val timeDisplay = R.id.time
    val statusText = R.id.status
    val layout = R.id.match_background
    val live = R.id.live_badge

    val linkName = R.id.link_name
    val remarks = R.id.link_remarks

    val matchTitle = R.id.matchHead
    val backButton = R.id.close
    val previewCard = R.id.preview_card
    val previewWebView = R.id.preview_web
    val messageText = R.id.cus_message
    val linkList = R.id.linkList
    val progressBar = R.id.progressBar
    val bannerView = R.id.appodeal_banner

    /**
     * playerView and playerContainer are the same R.id values that app.ui.ViewIds names exoPlayer
     * and mediaFrame.
     */
    val playerView = R.id.exoPlayer
    val playerContainer = R.id.main_media_frame
}
