/*
 * Nullable link entry whose show value is kept as a String.
 */
package com.gartanex.model

import androidx.annotation.Keep

@Keep
class linkModel(
    var push: String? = null,
    var name: String? = null,
    var link: String? = null,
    var show: String? = null)
