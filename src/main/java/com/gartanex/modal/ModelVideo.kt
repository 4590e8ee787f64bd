/*
 * Mutable holder for one video's id, Uri, title, duration and album.
 */
package com.gartanex.modal

import android.net.Uri

import androidx.annotation.Keep

@Keep
class ModelVideo (
    var id: Long,
    var data: Uri,
    var title: String,
    var duration: String,
    var album: String
)
