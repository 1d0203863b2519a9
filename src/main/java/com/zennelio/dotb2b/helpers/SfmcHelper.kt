/*
 * Starts Marketing Cloud push for a contact, choosing both the configuration and the action from
 * the shared MobilePush status. A configuration saved in the dotapp_sfmc preferences takes
 * priority over the built-in one from SfmcOpCoConfig. Any exception is logged and swallowed.
 */
package com.zennelio.dotb2b.helpers

import android.content.Context
import android.util.Log
import com.zennelio.dotb2b.sfmc.DotAppPreference
import com.zennelio.dotb2b.sfmc.MobilePush
import com.zennelio.dotb2b.sfmc.SfmcOpCoConfig
import com.zennelio.dotb2b.sfmc.SfmcSdkStatus

object SfmcHelper {

    fun initialize(context: Context, contactId: String, isProd: Boolean, selectedOpCo: String) {
        try {
            val sharedPref = context.getSharedPreferences(
                "dotapp_sfmc", Context.MODE_PRIVATE
            )
            val sfmcOpCoConfig = DotAppPreference.getConfigFromPreference(sharedPref)
            if (sfmcOpCoConfig != null) {
                // With a saved config, Initialized only updates the contact key and NotStarted
                // starts the SDK; Started does nothing.
                if (MobilePush.sfmcSdkStatus == SfmcSdkStatus.Initialized) {
                    MobilePush.mobilePushInstance.setContactKey(contactId)
                } else if (MobilePush.sfmcSdkStatus == SfmcSdkStatus.NotStarted) {
                    MobilePush.mobilePushInstance.initialize(
                        context, sfmcOpCoConfig, contactId
                    )
                }
            } else {
                val newSfmcOpCoConfig = SfmcOpCoConfig.getSfmcSdkConfig(
                    isProd, selectedOpCo
                )
                // Without a saved config, only NotStarted leads to initialization, and a null
                // built-in config means nothing happens.
                if (newSfmcOpCoConfig != null) {
                    if (MobilePush.sfmcSdkStatus == SfmcSdkStatus.NotStarted) {
                        MobilePush.mobilePushInstance.initialize(
                            context, newSfmcOpCoConfig, contactId
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("initSFMC", "error$e")
        }
    }
}
