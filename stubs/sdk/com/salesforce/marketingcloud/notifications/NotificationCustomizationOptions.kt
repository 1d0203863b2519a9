// Stands in for the Salesforce Marketing Cloud SDK, which no registry here serves: only the members
// that the app calls.
package com.salesforce.marketingcloud.notifications

import android.app.PendingIntent
import android.content.Context

fun interface NotificationLaunchIntentProvider {
    fun getNotificationPendingIntent(context: Context, notificationMessage: NotificationMessage): PendingIntent?
}

fun interface NotificationChannelIdProvider {
    fun getNotificationChannelId(context: Context, notificationMessage: NotificationMessage): String
}

/** How the app wants its Marketing Cloud pushes shown: the small icon, the tap and the channel. */
class NotificationCustomizationOptions private constructor(
    val smallIconResId: Int,
    val launchIntentProvider: NotificationLaunchIntentProvider,
    val channelIdProvider: NotificationChannelIdProvider
) {
    companion object {
        @JvmStatic
        fun create(
            smallIconResId: Int,
            launchIntentProvider: NotificationLaunchIntentProvider,
            channelIdProvider: NotificationChannelIdProvider
        ) = NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider)
    }
}

/** A Marketing Cloud push as the SDK shows it. */
class NotificationMessage(val title: String?, val alert: String?, private val url: String?) {
    fun url() = url
}
