// Stands in for the Salesforce Marketing Cloud SDK, which no registry here serves: only the members
// that the app calls, doing the SDK's local work, with no Marketing Cloud server behind it.
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import java.net.URL

class MarketingCloudConfig(
    val applicationId: String?,
    val accessToken: String?,
    val marketingCloudServerUrl: String?,
    val mid: String?,
    val notificationCustomizationOptions: NotificationCustomizationOptions?
) {
    /** A config is complete with the app's id, its access token, an https server url and the MID. */
    val isComplete: Boolean
        get() = !applicationId.isNullOrBlank() && !accessToken.isNullOrBlank() && !mid.isNullOrBlank() &&
                runCatching { URL(marketingCloudServerUrl).protocol == "https" }.getOrDefault(false)

    class Builder {
        private var applicationId: String? = null
        private var accessToken: String? = null
        private var marketingCloudServerUrl: String? = null
        private var mid: String? = null
        private var notificationCustomizationOptions: NotificationCustomizationOptions? = null

        fun setApplicationId(applicationId: String) = apply { this.applicationId = applicationId }
        fun setAccessToken(accessToken: String) = apply { this.accessToken = accessToken }
        fun setMarketingCloudServerUrl(url: String) = apply { marketingCloudServerUrl = url }
        fun setMid(mid: String) = apply { this.mid = mid }
        fun setNotificationCustomizationOptions(options: NotificationCustomizationOptions) =
            apply { notificationCustomizationOptions = options }

        // Analytics and registration are the server's part, which this replacement doesn't have.
        fun setAnalyticsEnabled(enabled: Boolean) = this
        fun setPiAnalyticsEnabled(enabled: Boolean) = this
        fun setUseLegacyPiIdentifier(useLegacy: Boolean) = this
        fun setDelayRegistrationUntilContactKeyIsSet(delay: Boolean) = this

        fun build(context: Context) =
            MarketingCloudConfig(applicationId, accessToken, marketingCloudServerUrl, mid, notificationCustomizationOptions)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
