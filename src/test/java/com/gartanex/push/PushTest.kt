/*
 * Feeds MyFirebaseMessagingService one RemoteMessage at a time and checks two outputs: the message
 * text sent as a local "pushNotification" broadcast, and the intent behind each notification
 * posted to the shadowed NotificationManager. Two message shapes are used. Notification messages
 * are flagged by gcm.n.e and carry a gcm.notification title and body. Data messages carry title,
 * message and a JSON payload whose type picks the HomeActivity tab sent in the "pos" extra.
 */
package com.gartanex.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.gartanex.HomeActivity
import com.gartanex.idle
import com.gartanex.utils.firebase.service.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val broadcasts = ArrayList<String?>()

    /** Hands a message to the service as the messaging host does; returns the posted notifications' intents. */
    private fun receive(vararg fields: Pair<String, String>): List<Intent> {
        // A receiver is added on every call and never removed, so broadcasts is only asserted in
        // tests that call receive once.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcasts.add(intent.getStringExtra("message")) }
        }, IntentFilter("pushNotification"))
        val bundle = Bundle()
        fields.forEach { bundle.putString(it.first, it.second) }
        // The service is built without onCreate, and only onMessageReceived is called on it.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).get().onMessageReceived(RemoteMessage(bundle))
        idle()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Returns every notification posted so far in the test, not only this call's: the second
        // receive in notificationPayloadWithoutBodyOrTitleStillShows sees 2.
        return manager.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
    }

    @Test
    fun notificationPayloadOpensTheFootballTab() {
        // A notification message with both title and body: its body is broadcast, and its tap
        // opens HomeActivity at tab 0.
        val intents = receive("gcm.n.e" to "1", "gcm.notification.title" to "Kick-off", "gcm.notification.body" to "ARS v CHE")
        assertEquals(listOf("ARS v CHE"), broadcasts)
        assertEquals(HomeActivity::class.java.name, intents.single().component!!.className)
        assertEquals(0, intents.single().getIntExtra("pos", -1))
    }

    @Test
    fun dataPayloadPicksTheScreenByType() {
        // The image url names a file that does not exist, yet one notification is still expected.
        val payload = """{"image": "file:///no/such/image.png", "type": "cricket", "url": ""}"""
        val intents = receive("title" to "Toss", "message" to "IND won the toss", "payload" to payload)
        assertEquals(listOf("IND won the toss"), broadcasts)
        // Type cricket maps to tab 2.
        assertEquals(2, intents.single().getIntExtra("pos", -1))
    }

    @Test
    fun eachNotificationKeepsItsOwnTapAndPlace() {
        receive("gcm.n.e" to "1", "gcm.notification.title" to "Kick-off", "gcm.notification.body" to "ARS v CHE")
        receive("gcm.n.e" to "1", "gcm.notification.title" to "Goal", "gcm.notification.body" to "ARS 1-0")
        receive("title" to "Toss", "message" to "IND won the toss", "payload" to """{"image": "", "type": "cricket", "url": ""}""")
        val intents = receive("title" to "Update", "message" to "New version", "payload" to """{"image": "", "type": "more", "url": ""}""")
        // Sorted because the order of allNotifications is not relied on; four entries mean no
        // notification replaced another, even the two that share tab 0.
        assertEquals(listOf(0, 0, 2, 3), intents.map { it.getIntExtra("pos", -1) }.sorted())
    }

    @Test
    fun notificationPayloadWithoutBodyOrTitleStillShows() {
        assertEquals(1, receive("gcm.n.e" to "1", "gcm.notification.title" to "Kick-off").size)
        assertEquals(2, receive("gcm.n.e" to "1", "gcm.notification.body" to "ARS v CHE").size)
    }

    @Test
    fun malformedPayloadShowsNothing() {
        // Unreadable payload JSON gives neither a notification nor a broadcast.
        assertTrue(receive("title" to "Toss", "message" to "IND won", "payload" to "{not json").isEmpty())
        assertTrue(broadcasts.isEmpty())
    }
}
