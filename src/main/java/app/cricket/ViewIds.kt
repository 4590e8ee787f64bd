/*
 * Named handles for the match row and link row views; each is the plain R.id value, so it finds
 * the view in whichever inflated row is searched.
 */
package app.cricket

import com.gartanex.R

/**
 * View ids of rcv_item_sports and rcv_item_link.
 */
object ViewIds {
    val cardView = R.id.card1
    val titleText = R.id.title
    val localName1 = R.id.lname1
    val shortName1 = R.id.sname1
    val localName2 = R.id.lname2
    val shortName2 = R.id.sname2
    val image1 = R.id.img1
    val image2 = R.id.img2
    val timeText = R.id.time
    val statusText = R.id.status
    val background = R.id.match_background
    val liveBadge = R.id.live_badge

    val linkNameText = R.id.link_name
    val linkStatusText = R.id.link_remarks
}
