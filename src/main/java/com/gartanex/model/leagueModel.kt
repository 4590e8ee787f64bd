/*
 * Nullable league entry; show defaults to true, while every other field defaults to null.
 */
package com.gartanex.model

import androidx.annotation.Keep

@Keep
class leagueModel(
    var push: String? = null,
    var img: String? = null,
    var name: String? = null,
    var link: String? = null,
    var rank: Int? = null,
    var show: Boolean? = true

)
