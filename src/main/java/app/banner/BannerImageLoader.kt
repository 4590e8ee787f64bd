/*
 * Loads each banner image from its path with Glide, center-cropped into the ImageView that
 * BannerLayout hands in.
 */
package app.banner

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yyydjk.library.BannerLayout

class BannerImageLoader : BannerLayout.ImageLoader {

    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context)
            .load(path)
            .centerCrop()
            .into(imageView)
    }
}
