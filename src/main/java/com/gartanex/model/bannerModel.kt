/*
 * Banner settings (show flag, url, type, action), each nullable and defaulting to null.
 */
package com.gartanex.model

import androidx.annotation.Keep

@Keep
class bannerModel(
    var show: Boolean? = null,
    var url: String? = null,
    var type: String? = null,
    var action: String? = null)
