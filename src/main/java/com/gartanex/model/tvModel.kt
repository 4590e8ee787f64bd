/*
 * Nullable entry with name, link, image, String show value and Int rank, each defaulting to null.
 */
package com.gartanex.model

import androidx.annotation.Keep

@Keep
class tvModel(
    var push: String? = null,
    var name: String? = null,
    var link: String? = null,
    var show: String? = null,
    var img: String? = null,
    var rank: Int? = null
)
