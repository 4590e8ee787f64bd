/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications. A notification
 * payload is shown directly as type "football". A data payload goes to handlePushPayload, which
 * reads the title and message plus image, type and url from an optional "payload" string. Both
 * paths end in showNotification, which broadcasts the message locally, maps the type to a target
 * Intent, plays a sound and posts a plain or image notification through NotificationHelper, so a
 * push carrying both payloads produces two notifications.
 */
package com.gartanex.utils.firebase.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.notify.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gartanex.HomeActivity
import com.gartanex.sidebar.Highlights
import com.gartanex.sidebar.LiveTvActivity
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Replaced by a new helper on every posted notification, so it refers only to the most recent
     * one.
     */
    var notifier: NotificationHelper? = null

    companion object {
        private val logTag = MyFirebaseMessagingService::class.java.simpleName
    }

    override
    fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("TAG", "From: " + remoteMessage.from)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // Notification payloads always route as "football" with no URL. eventTime may be null,
            // and a missing image URL gives null, which selects the plain notification.
            Log.e(logTag, "Notification Body: " + remoteMessage.notification!!.body)
            showNotification(
                remoteMessage.notification!!.body,
                remoteMessage.notification!!.title,
                remoteMessage.notification!!.eventTime,
                remoteMessage.notification!!.imageUrl?.toString(),
                "football",
                null
            )
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.e(logTag, "IntroDataArray Payload: " + remoteMessage.data)

            try {
                // The data map becomes a JSON object of string values. Any failure here is logged
                // and the message is dropped without a notification.
                handlePushPayload(JSONObject(remoteMessage.data))
            } catch (e: Exception) {
                Log.e(logTag, "JSonException: " + e.message)
            }
        }
    }

    private fun handlePushPayload(
        jsonObj: JSONObject
    ) {
        Log.v("TAG", "push json:$jsonObj")

        try {
            // getString throws if "title" or "message" is absent, so such a push shows nothing;
            // the catches below only log it.
            val title = jsonObj.getString("title")
            val message = jsonObj.getString("message")
            // The time is when the push was handled on the device, not a time taken from the
            // message.
            val time = System.currentTimeMillis()
            val image: String?
            val type: String?
            val url: String?
            var dataObj: JSONObject
            if (jsonObj.has("payload")) {
                // "payload" holds a JSON string rather than a nested object, and it must contain
                // image, type and url; a single missing key throws and drops the whole push.
                // Without "payload", the empty type falls to the default branch and opens
                // Highlights with a plain notification.
                val payloadStr = jsonObj.getString("payload")
                Log.v("TAG", "push json:$payloadStr")
                dataObj = JSONObject(payloadStr)
                image = dataObj.getString("image")
                type = dataObj.getString("type")
                url = dataObj.getString("url")
                showNotification(message, title, time, image, type, url)
            } else {
                showNotification(message, title, time, null, "", null)
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Json Exception: " + e.message)
        } catch (e: Exception) {
            Log.e(logTag, "Exception: " + e.message)
        }

    }

    private fun showNotification(message: String?, title: String?, time: Long?, image: String?, type: String?, url: String?) {
        // Sent through LocalBroadcastManager, so only receivers in this app's process get it, and
        // it carries only the message.
        val pushNotification = Intent("pushNotification")
        // send data to push notification
        pushNotification.putExtra("message", message)
        // send broad cast
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)

        val resultIntent: Intent
        // Maps the type to the screen the notification opens. football, league, cricket and more
        // open HomeActivity with pos 0, 1, 2 and 3; tv opens LiveTvActivity; website opens url in
        // Chrome. Any other value, including "" or null, opens Highlights.
        when (type) {
            "website" -> {
                resultIntent = Intent()
                resultIntent.setPackage("com.android.chrome")
                resultIntent.action = Intent.ACTION_VIEW
                resultIntent.data = Uri.parse(url)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            "football" -> {
                resultIntent = Intent(applicationContext, HomeActivity::class.java)
                resultIntent.putExtra("pos", 0)
                resultIntent.putExtra("prediction", "false")
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            "cricket" -> {
                resultIntent = Intent(applicationContext, HomeActivity::class.java)
                resultIntent.putExtra("pos", 2)
                resultIntent.putExtra("prediction", "false")
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            "tv" -> {
                resultIntent = Intent(applicationContext, LiveTvActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            "league" -> {
                resultIntent = Intent(applicationContext, HomeActivity::class.java)
                resultIntent.putExtra("pos", 1)
                resultIntent.putExtra("prediction", "false")
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            "more" -> {
                resultIntent = Intent(applicationContext, HomeActivity::class.java)
                resultIntent.putExtra("pos", 3)
                resultIntent.putExtra("prediction", "false")
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            else -> {
                resultIntent = Intent(applicationContext, Highlights::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        // Display notification with message and play sound.
        NotificationHelper(applicationContext).playSound()

        Log.e(logTag, "Notification Body********:$image")
        // Only null selects the plain layout; any image string, even an empty one, takes the image
        // path. "$time" turns a null eventTime into the text "null".
        if (image == null) {
            showPlainNotification(applicationContext, title.orEmpty(), message.orEmpty(), "$time", resultIntent)
        } else {
            showBigTextNotification(applicationContext, title.orEmpty(), message.orEmpty(), "$time", resultIntent, image)
        }
    }

    private fun showPlainNotification(context: Context, title: String, message: String, time: String, intent: Intent) {
        notifier = NotificationHelper(context)
        // Assigning flags replaces the ones set in the branch above rather than adding to them.
        // The target starts in a new task after any existing task for it is cleared.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        notifier!!.showNotification(title, message, time, intent)
    }

    private fun showBigTextNotification(
        context: Context,
        title: String,
        message: String,
        time: String,
        intent: Intent,
        image: String
    ) {
        notifier = NotificationHelper(context)
        // Uses the same flag replacement as the plain path; only the extra image argument differs.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        notifier!!.showNotification(title, message, time, intent, image)
    }
}
