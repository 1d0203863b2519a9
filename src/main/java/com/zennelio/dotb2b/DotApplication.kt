/*
 * At app start, reads any SFMC push configuration saved in preferences and, if one exists, starts
 * mobile push with a delay; any exception is only logged, so startup continues.
 */
package com.zennelio.dotb2b

import android.app.Application
import android.util.Log
import com.zennelio.dotb2b.sfmc.DotAppPreference
import com.zennelio.dotb2b.sfmc.MobilePush

class DotApplication : Application(){
    override fun onCreate() {
        super.onCreate()
        try {
            val previousConfig = DotAppPreference.getPreference(this.applicationContext)
                .let { DotAppPreference.getConfigFromPreference(it) }
            // Null means nothing was saved yet, so push stays uninitialized.
            if (previousConfig != null) {
                MobilePush.mobilePushInstance.initializeWithDelay(this, previousConfig)
            }
        } catch (e: Exception) {
            Log.e("DotApplication", "Error occured during sfmc initialization in application class")
        }

    }
}
