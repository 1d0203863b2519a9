/*
 * Feeds FCM messages to MyFirebaseMessagingService and inspects what NotificationManager posts. A
 * message carrying PushMessageManager.MARKER takes the Marketing Cloud path. That path shows a
 * notification only after onOpenDotApp has started push, using the app's channel, the round
 * launcher icon and the url as the tap link. Other data messages are built by the app from title,
 * body, link and an optional image. Tapping a notification opens MainActivity with the link in its
 * "link" extra.
 */
package com.zennelio.dotb2b

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val link = "https://shop.example.com/nl/sale"

    @Before
    fun boot() {
        Device.boot()
    }

    /**
     * onMessageReceived is called directly on a Robolectric-built service, so no FCM connection is
     * needed; each pair becomes an entry in the message's data map.
     */
    private fun receive(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("sender").apply { data.forEach { addData(it.first, it.second) } }.build()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
    }

    private val notificationManager get() = Device.app.getSystemService(NotificationManager::class.java)!!

    /**
     * Opens the intent inside the notification's PendingIntent, checks that it targets
     * MainActivity and returns its link extra.
     */
    private fun tapLink(notification: Notification) = shadowOf(notification.contentIntent).savedIntent.let {
        assertEquals(MainActivity::class.java.name, it.component!!.className)
        it.getStringExtra("link")
    }

    @Test
    fun marketingCloudPushIsShownWithTheAppsCustomisation() {
        val activity = Device.start()
        // Without this the marked message is not shown: handleMessage returns early unless push is
        // enabled and the config carries notification options.
        Device.mobile(activity).onOpenDotApp("123", "AB", false)
        receive(PushMessageManager.MARKER to "1", "title" to "Sale", "alert" to "Today only", "url" to link)

        val notification = shadowOf(notificationManager).allNotifications.single()
        assertNotNull(notificationManager.getNotificationChannel("notification_channel"))
        assertEquals("notification_channel", notification.channelId)
        assertEquals(R.mipmap.ic_launcher_round, notification.smallIcon.resId)
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(link, tapLink(notification))
    }

    @Test
    fun dataPushShowsItsTitleBodyPictureAndLink() {
        // A local HTTP server on a free port (port 0) serves the launcher icon's bytes as the
        // image, so the picture download needs no outside network.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/banner.png") { exchange ->
            val png = Device.app.resources.openRawResource(R.mipmap.ic_launcher).readBytes()
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            receive("title" to "Sale", "body" to "Today only", "link" to link, "image" to "http://127.0.0.1:${server.address.port}/banner.png")
        } finally {
            server.stop(0)
        }

        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE))
        // Data pushes use ic_notification as their small icon, unlike the Marketing Cloud path's
        // round launcher icon.
        assertEquals(R.mipmap.ic_notification, notification.smallIcon.resId)
        assertEquals(link, tapLink(notification))
    }

    @Test
    fun dataPushesWithoutImageStillPostEachWithItsOwnLink() {
        receive("title" to "Sale", "body" to "Today only", "link" to link)
        // The second push must not replace the first: two notifications are expected. Their links
        // are compared as a set, since the order of the notifications is not asserted.
        receive("title" to "Cart", "body" to "Waiting", "link" to "https://shop.example.com/nl/cart")

        val notifications = shadowOf(notificationManager).allNotifications
        assertEquals(2, notifications.size)
        assertNull(notifications[0].extras.getParcelable(Notification.EXTRA_PICTURE))
        assertEquals(setOf(link, "https://shop.example.com/nl/cart"), notifications.map { tapLink(it) }.toSet())
    }
}
