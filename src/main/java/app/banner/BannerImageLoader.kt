package app.banner

import android.content.Context
import android.widget.ImageView
import com.yyydjk.library.BannerLayout

class BannerImageLoader : BannerLayout.f_2 {

    /**
     * Unlike the league adapters, no R.drawable fallback is passed here.
     */
    override fun e(context: Context, path: String, imageView: ImageView) {
        c.f.a.b_2.t(context)
            .p(path)
            .c()
            .x0(imageView)
    }
}
