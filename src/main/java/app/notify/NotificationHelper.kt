/*
 * Builds and posts notifications that open a given intent when tapped, optionally with a picture
 * fetched from a URL. Both showNotification forms end in post, which makes sure the
 * high-importance channel exists, takes a fresh id from the shared counter, wraps the intent and
 * picks the big-picture or big-text style. The counter lives in the companion, so every instance
 * in the process draws from one sequence. playSound stands apart and only plays the default
 * notification tone.
 */
package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gartanex.R
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Posts the app's push notifications; a tap opens the given intent.
 */
class NotificationHelper(private val context: Context) {

    fun playSound() {
        // The ?. skips playing when no ringtone comes back.
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    fun showNotification(title: String, message: String, time: String, intent: Intent) {
        post(title, message, time, intent, null)
    }

    /**
     * Shows the picture at image; when it can't be read the plain notification is shown.
     */
    fun showNotification(title: String, message: String, time: String, intent: Intent, image: String) {
        // Any failure, from a malformed URL to a read error, is caught and becomes null; data that
        // does not decode also yields null, so both cases fall back to the plain style.
        val bitmap = try {
            URL(image).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Log.e("NotificationHelper", "Image not read: " + e.message)
            null
        }
        post(title, message, time, intent, bitmap)
    }

    private fun post(title: String, message: String, time: String, intent: Intent, picture: Bitmap?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel, so it is created on every post; creating
            // the same channel again does not add another.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Matches", NotificationManager.IMPORTANCE_HIGH))
        }
        // Each notification has its own id, which is also its tap's request code, so that a later
        // one neither replaces it nor changes what its tap opens.
        val id = nextId.getAndIncrement()
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent; from API 23 the
        // intent is also marked immutable, a choice newer Android versions require to be stated.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        // time is read as epoch milliseconds; text that is not a whole number, such as "9:30",
        // shows the posting moment instead. Auto-cancel removes the notification when its tap
        // opens the intent.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(time.toLongOrNull() ?: System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
        // With a picture it appears both as the large icon and as the expanded image, with message
        // as the summary line; without one, the big-text style lets a long message expand.
        if (picture != null) {
            builder.setLargeIcon(picture)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message))
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message))
        }
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    companion object {
        /**
         * Ties every notification to the one "Matches" channel.
         */
        private const val CHANNEL_ID = "gartanex"
        // Seeded from the clock so that ids of an earlier run are not reused.
        private val nextId = AtomicInteger((System.currentTimeMillis() / 1000).toInt())
    }
}
