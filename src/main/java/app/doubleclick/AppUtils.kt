/*
 * Static helpers: lowercase file extension lookup with a fallback, and the system display's width
 * in pixels.
 */
package app.doubleclick

import android.content.res.Resources
import java.util.Locale

class AppUtils {
    companion object {
        /**
         * Takes the text after the last dot, so "clip.M3U8" gives "m3u8", and a name with no dot
         * gives "unknown".
         */
        fun getExtension(source: String): String {
            return source.substringAfterLast(".", MediaFormats.getUnknown())
                .lowercase(Locale.getDefault())
        }

        /**
         * Return the current device screen width in pixels.
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }
    }
}
