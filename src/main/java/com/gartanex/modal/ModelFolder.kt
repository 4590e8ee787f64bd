/*
 * One folder of local videos with its name and video count; @Keep protects it from code shrinking.
 */
package com.gartanex.modal

import androidx.annotation.Keep

@Keep
class ModelFolder(
    var size: Int,
    var album: String
)
