package com.gartanex.modal

import androidx.annotation.Keep

@Keep
class ModelVideo1(
    var size: Int,
    var album: String
)
