/*
 * Holds media file extension constants in lowercase and uppercase forms, with the fallback
 * "unknown". EXTENSIONS collects all twelve case variants. The getters return the lowercase forms,
 * except getMkvUpper. AppUtils.getExtension lowercases its result and returns getUnknown() when
 * the name has no dot, so its output matches only the lowercase constants or UNKNOWN.
 */
package app.doubleclick

class MediaFormats {
    companion object {
        /**
         * Also what getExtension returns for a name with no dot, so it cannot be told apart from a
         * real ".unknown" extension.
         */
        const val UNKNOWN: String = "unknown"
        const val MP3: String = "mp3"
        const val MP3_UPPER: String = "MP3"
        const val OGG: String = "ogg"
        const val OGG_UPPER: String = "OGG"
        const val MP4: String = "mp4"
        const val MP4_UPPER: String = "MP4"
        const val M3U8: String = "m3u8"
        const val M3U8_UPPER: String = "M3U8"
        const val MPD: String = "mpd"
        const val MPD_UPPER: String = "MPD"
        const val MKV: String = "mkv"
        const val MKV_UPPER: String = "MKV"


        /**
         * Lists both cases so that a case-sensitive contains check matches "mp4" or "MP4", but not
         * mixed case such as "Mp4".
         */
        val EXTENSIONS: List<String> = listOf(
            MP3,
            MP3_UPPER,
            OGG,
            OGG_UPPER,
            MP4,
            MP4_UPPER,
            M3U8,
            M3U8_UPPER,
            MPD,
            MPD_UPPER,
            MKV,
            MKV_UPPER
        )

        fun getMp3(): String {
            return MP3
        }

        fun getM3u8(): String {
            return M3U8
        }

        fun getMpd(): String {
            return MPD
        }

        fun getMp4(): String {
            return MP4
        }

        fun getUnknown(): String {
            return UNKNOWN
        }

        fun getMkv(): String {
            return MKV
        }
        fun getMkvUpper(): String {
            return MKV_UPPER
        }

    }
}
