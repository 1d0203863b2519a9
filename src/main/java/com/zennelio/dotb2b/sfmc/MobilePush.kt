/*
 * Configures the Marketing Cloud SDK for push and tracks its progress in the shared sfmcSdkStatus
 * field. initialize and initializeWithDelay build the same module config from an SfmcOpCoConfig,
 * with registration held back until a contact key is set; only initialize then sets the contact
 * key once startup succeeds. SDK operations go through SFMCSdk.requestSdk callbacks instead of
 * running directly. The status moves from NotStarted to Initialized on success, then to Started
 * once a contact key is applied, and back to NotStarted on failure.
 */
package com.zennelio.dotb2b.sfmc

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zennelio.dotb2b.MainActivity
import com.zennelio.dotb2b.R
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import java.util.Random

class MobilePush {
    companion object {
        /**
         * The single instance that SfmcHelper and initialize call into.
         */
        val mobilePushInstance = MobilePush()
        /**
         * SfmcHelper reads this to choose between starting the SDK and only setting the contact
         * key.
         */
        var sfmcSdkStatus = SfmcSdkStatus.NotStarted
    }

    public fun setPushToken(token: String) {
        SFMCSdk.requestSdk { sdk ->
            sdk.mp { it.pushMessageManager.setPushToken(token) }
        }
    }

    fun initialize(applicationContext: Context, config: SfmcOpCoConfig, contactId:String){
        // Issued before configure; the work happens inside the requestSdk callback, not in this
        // call.
        mobilePushInstance.enablePush()
        SFMCSdk.configure(applicationContext, SFMCSdkModuleConfig.build {
            pushModuleConfig = MarketingCloudConfig.builder().apply {
                setApplicationId(config.appId)
                setAccessToken(config.accessToken)
                setMarketingCloudServerUrl(config.appEndpoint)
                setMid(config.mid)
                setAnalyticsEnabled(true)
                setPiAnalyticsEnabled(true)
                setUseLegacyPiIdentifier(false)
                // Holds back registration with Marketing Cloud until setContactKey supplies a
                // profile id.
                setDelayRegistrationUntilContactKeyIsSet(true)
                this.setNotificationCustomizationOptions(
                    NotificationCustomizationOptions.create(
                        R.mipmap.ic_launcher_round,
                        { context: Context, notificationMessage: NotificationMessage ->
                            val notificationId = Random().nextInt()
                            val url= notificationMessage.url()
                            val intent = Intent(
                                context, MainActivity::class.java
                            )
                            // When the user taps the notification, MainActivity receives its URL
                            // under the link extra.
                            intent.putExtra("link", url)
                            PendingIntent.getActivity(
                                context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE or
                                        PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }) { _: Context, _: NotificationMessage -> "notification_channel" })
            }.build(applicationContext)

        }
        ) {
            // Status 1 means success and -1 means failure; any other value leaves sfmcSdkStatus
            // unchanged.
            initStatus: InitializationStatus ->
            when (initStatus.status) {
                // success
                1 -> {
                    Log.v("MobilePush:Status", "Marketing Cloud initialization successful.")
                    sfmcSdkStatus = SfmcSdkStatus.Initialized
                    // Applying the contact key here lets the delayed registration proceed and
                    // moves the status on to Started.
                    setContactKey(contactId)
                }
                // failure
                -1 -> {
                    // Resetting to NotStarted lets a later SfmcHelper.initialize call try again.
                    sfmcSdkStatus = SfmcSdkStatus.NotStarted
                    Log.e("MobilePush:Status", "Marketing Cloud initialization failed.  Exiting App with exception.")
                }
                else -> {}
            }
        }
    }

    /**
     * Uses the same configuration as initialize but neither enables push nor sets a contact key,
     * so on success the status stays Initialized until setContactKey is called.
     */
    fun initializeWithDelay(applicationContext: Context, config: SfmcOpCoConfig){
        SFMCSdk.configure(applicationContext, SFMCSdkModuleConfig.build {
            pushModuleConfig = MarketingCloudConfig.builder().apply {
                setApplicationId(config.appId)
                setAccessToken(config.accessToken)
                setMarketingCloudServerUrl(config.appEndpoint)
                setMid(config.mid)
                setAnalyticsEnabled(true)
                setPiAnalyticsEnabled(true)
                setDelayRegistrationUntilContactKeyIsSet(true)
                setUseLegacyPiIdentifier(false)
                this.setNotificationCustomizationOptions(
                    NotificationCustomizationOptions.create(
                        R.mipmap.ic_launcher_round,
                        { context: Context, notificationMessage: NotificationMessage ->
                            val notificationId = Random().nextInt()
                            val url= notificationMessage.url()
                            val intent = Intent(
                                context, MainActivity::class.java
                            )
                            intent.putExtra("link", url)
                            PendingIntent.getActivity(
                                context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE or
                                        PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }) { _: Context, _: NotificationMessage -> "notification_channel" })
            }.build(applicationContext)

        }
        ) {
                initStatus: InitializationStatus ->
            when (initStatus.status) {
                // success
                1 -> {
                    Log.v("MobilePush:Status", "Marketing Cloud initialization successful.")
                    sfmcSdkStatus = SfmcSdkStatus.Initialized
                }
                // failure
                -1 -> {
                    sfmcSdkStatus = SfmcSdkStatus.NotStarted
                    Log.e("MobilePush:Status", "Marketing Cloud initialization failed.  Exiting App with exception.")
                }
                else -> {}
            }
        }
    }

    public fun enablePush() {
        SFMCSdk.requestSdk { sdk ->
            sdk.mp {
                it.pushMessageManager.enablePush()
            }
        }
    }

    public fun setContactKey(contactId: String) {
        SFMCSdk.requestSdk { sdk ->
            sdk.identity.setProfileId(contactId)
            // This is set inside the callback, so the status changes when the SDK runs the
            // request, not when setContactKey returns.
            sfmcSdkStatus = SfmcSdkStatus.Started
        }
    }
}
