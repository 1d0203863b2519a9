// Stands in for the Salesforce Marketing Cloud SDK, which no registry here serves: only the members
// that the app calls, doing the SDK's local work, with no Marketing Cloud server behind it.
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.messages.push.PushMessageManager

/** status is 1 when the SDK is configured, -1 when its config is incomplete. */
class InitializationStatus(val status: Int)

fun interface SFMCSdkInitializationListener {
    fun onInit(status: InitializationStatus)
}

fun interface SFMCSdkReadyListener {
    fun ready(sdk: SFMCSdk)
}

fun interface PushModuleReadyListener {
    fun ready(pushModule: PushModule)
}

class SFMCSdkModuleConfig private constructor(val pushModuleConfig: MarketingCloudConfig?) {
    class Builder {
        var pushModuleConfig: MarketingCloudConfig? = null
    }

    companion object {
        fun build(block: Builder.() -> Unit) = SFMCSdkModuleConfig(Builder().apply(block).pushModuleConfig)
    }
}

class PushModule(val pushMessageManager: PushMessageManager)

class Identity {
    var profileId: String? = null
        private set

    fun setProfileId(profileId: String) {
        this.profileId = profileId
    }
}

class SFMCSdk private constructor(private val pushModule: PushModule) {
    val identity = Identity()

    fun mp(listener: PushModuleReadyListener) {
        listener.ready(pushModule)
    }

    companion object {
        private var sdk: SFMCSdk? = null
        private val waiting = mutableListOf<SFMCSdkReadyListener>()

        /** Checks the push config; once it is complete the SDK is ready and the held requests run. */
        @JvmStatic
        fun configure(context: Context, config: SFMCSdkModuleConfig, listener: SFMCSdkInitializationListener) {
            val pushConfig = config.pushModuleConfig
            if (pushConfig == null || !pushConfig.isComplete) {
                listener.onInit(InitializationStatus(-1))
                return
            }
            val ready = SFMCSdk(PushModule(PushMessageManager(context.applicationContext, pushConfig)))
            sdk = ready
            listener.onInit(InitializationStatus(1))
            waiting.forEach { it.ready(ready) }
            waiting.clear()
        }

        /** Runs the block with the ready SDK, or holds it until configure succeeds. */
        @JvmStatic
        fun requestSdk(listener: SFMCSdkReadyListener) {
            sdk?.let { listener.ready(it) } ?: waiting.add(listener)
        }
    }
}
