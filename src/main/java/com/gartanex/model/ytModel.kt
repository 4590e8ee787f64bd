/*
 * Nullable entry with name, id, String show value and Int rank.
 */
package com.gartanex.model

import androidx.annotation.Keep

@Keep
class ytModel(
    var push: String? = null,
    var name: String? = null,
    var id: String? = null,
    var show: String? = null,
    var rank: Int? = null
)
