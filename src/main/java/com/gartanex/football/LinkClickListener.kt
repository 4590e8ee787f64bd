/*
 * Handles clicks on rows of the link list built in FootballLinkActivity.loadLinks and reads the
 * clicked link from that activity's shared links list by position. Only clicks on card1 do
 * anything. Only links whose show field is the string "true" open; the others show a toast.
 */
package com.gartanex.football

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import app.football.LinkAdapter

import com.appodeal.ads.Appodeal
import com.gartanex.R
import com.gartanex.exoplayer.SimpleVideoViewActivity

internal class LinkClickListener(
    private val activity: FootballLinkActivity,
    private val linup: String,
) : LinkAdapter.LinkClickListener{
    override fun onItemClick(position: Int, v: View) {
        if(v.id== R.id.card1){
            if(activity.links[position].show=="true") {
                // When an interstitial is loaded, openLinkAt must run before show so the link
                // opens when the ad closes. Otherwise the link opens at once by the same
                // YouTube-or-player rule as openLinkAfterAd.
                if (activity.isInterstitialLoaded()) {
                    activity.openLinkAt(position)
                    Appodeal.show(
                    activity,
                    Appodeal.INTERSTITIAL
                )
                } else {
                    val url = activity.links[position].link!!
                    if (url.contains("https://www.youtube.com/watch")) {
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(activity.links[position].link)
                            )
                        )
                    } else {
                        val videoIntent = Intent(
                            activity.applicationContext,
                            SimpleVideoViewActivity::class.java
                        )
                        videoIntent.putExtra("url", activity.links[position].link)
                        videoIntent.putExtra("linup", linup)
                        activity.startActivity(videoIntent)
                    }
                }
            }else{
                Toast.makeText(activity.applicationContext, "Link not available now",Toast.LENGTH_LONG).show()
            }
        }
    }
}
