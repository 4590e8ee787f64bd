/*
 * Named handles for the views of the web and stream screens: page, back button, progress, URL
 * field and play button.
 */
package com.gartanex

/**
 * View ids of activity_web and activity_stream.
 */
object ViewIds {
    val webView = R.id.web
    val backButton = R.id.back
    val progressBar = R.id.progressBar
    val urlInput = R.id.stream_url
    val playButton = R.id.play
}
