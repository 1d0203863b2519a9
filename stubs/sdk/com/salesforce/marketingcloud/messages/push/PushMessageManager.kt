// Stands in for the Salesforce Marketing Cloud SDK, which no registry here serves: only the members
// that the app calls, doing the SDK's local work, with no Marketing Cloud server behind it.
package com.salesforce.marketingcloud.messages.push

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.notifications.NotificationMessage
import java.util.Random

/**
 * Shows Marketing Cloud pushes through the app's notification customisation. Push stays off until
 * enablePush, which the device remembers.
 */
class PushMessageManager(private val context: Context, private val config: MarketingCloudConfig) {
    private val preferences = context.getSharedPreferences("marketingcloud_push", Context.MODE_PRIVATE)
    var token: String? = null
        private set

    fun enablePush() {
        preferences.edit().putBoolean("pushEnabled", true).apply()
    }

    fun setPushToken(pushToken: String) {
        token = pushToken
    }

    fun handleMessage(remoteMessage: RemoteMessage) {
        val options = config.notificationCustomizationOptions
        if (!isMarketingCloudPush(remoteMessage) || !preferences.getBoolean("pushEnabled", false) || options == null) return
        val data = remoteMessage.data
        val message = NotificationMessage(data["title"], data["alert"], data["url"])
        val notification = NotificationCompat.Builder(context, options.channelIdProvider.getNotificationChannelId(context, message))
            .setSmallIcon(options.smallIconResId)
            .setContentTitle(message.title)
            .setContentText(message.alert)
            .setContentIntent(options.launchIntentProvider.getNotificationPendingIntent(context, message))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(Random().nextInt(), notification)
    }

    companion object {
        /** The data key that marks a push as sent by Marketing Cloud, in this replacement. */
        const val MARKER = "marketingCloudPush"

        @JvmStatic
        fun isMarketingCloudPush(remoteMessage: RemoteMessage) = remoteMessage.data.containsKey(MARKER)
    }
}
