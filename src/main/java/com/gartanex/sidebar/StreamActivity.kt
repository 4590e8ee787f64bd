/*
 * Shows a screen with a back control, a URL field and a play button, wiring both clicks in
 * onCreate before starting ads. Play opens the Video activity with the field's text under the
 * "url" extra, and back finishes this activity.
 */
package com.gartanex.sidebar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.gartanex.ViewIds
import com.appodeal.ads.Appodeal
import com.gartanex.R
import com.gartanex.exoplayer.Video

class StreamActivity : AppCompatActivity() {

    private val appKey = "YOUR_APPODEAL_APP_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream)
        findViewById<LinearLayout>(ViewIds.backButton).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<Button>(ViewIds.playButton).setOnClickListener {
            openVideoPlayer(it)
        }
        initAds()
    }

    private fun initAds() {
        // The banner view id and the other settings are applied before initialize, and both show
        // calls follow it, so within this method ads are only requested after setup.
        Appodeal.setBannerViewId(R.id.appodeal_banner_top)
        Appodeal.setTesting(false)
        Appodeal.disableLocationPermissionCheck()
        Appodeal.initialize(this, appKey, 132)
        Appodeal.show(this, Appodeal.BANNER_VIEW)
        Appodeal.show(this, 128)
    }

    fun onCloseClick(view: View) {
        finish()
    }

    fun openVideoPlayer(view: View) {
        val intent = Intent(applicationContext, Video::class.java)
        // The text is read when play is clicked and passed on unchecked, so an empty field sends
        // an empty string.
        intent.putExtra("url", findViewById<EditText>(ViewIds.urlInput).text.toString())
        startActivity(intent)
    }

}
