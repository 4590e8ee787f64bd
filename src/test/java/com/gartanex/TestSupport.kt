package com.gartanex

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Writes the Firestore data the app reads (the stand-in's file) for this test. */
fun firestore(json: String) {
    val file = File.createTempFile("firestore", ".json")
    file.deleteOnExit()
    file.writeText(json)
    System.setProperty("firestore.data", file.path)
}

/** Runs what is due on the main looper: Firestore deliveries, posted callbacks. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The activity the app started last, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The texts of a RecyclerView's (or any group's) visible TextViews, in order. */
fun texts(view: View): List<String> {
    if (view.visibility != View.VISIBLE) return emptyList()
    if (view is TextView) return listOf(view.text.toString())
    if (view !is ViewGroup) return emptyList()
    return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
}
