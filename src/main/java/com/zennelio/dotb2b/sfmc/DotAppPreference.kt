/*
 * Stores and reads Marketing Cloud settings in the private dotapp_sfmc preferences file.
 * setConfigFromPreference writes the five config values, the contact id and the isOpCoConfigSaved
 * flag together. getConfigFromPreference rebuilds a config only when that flag is true.
 */
package com.zennelio.dotb2b.sfmc

import android.content.Context
import android.content.SharedPreferences

class DotAppPreference {

    companion object {
        val config: SfmcOpCoConfig? = null

        fun getConfigFromPreference(preferences: SharedPreferences): SfmcOpCoConfig? {
            // Without the flag this returns null even if the individual keys exist, which sends
            // SfmcHelper to the built-in config.
            val initSfmcSDK = preferences.getBoolean("isOpCoConfigSaved", false)
            if (initSfmcSDK) {
                return SfmcOpCoConfig(
                    java.lang.String.valueOf(preferences.getString("appId", null)),
                    java.lang.String.valueOf(preferences.getString("accessToken", null)),
                    java.lang.String.valueOf(preferences.getString("appEndpoint", null)),
                    java.lang.String.valueOf(preferences.getString("mid", null)),
                    java.lang.String.valueOf(preferences.getString("prefix", null)),
                )
            }
            return null
        }

        fun setConfigFromPreference(preferences: SharedPreferences, sfmcOpCoConfig: SfmcOpCoConfig, contactId: String) {
            val editor = preferences.edit()
            editor.putBoolean("isOpCoConfigSaved", true)
            editor.putString("appId", sfmcOpCoConfig.appId)
            editor.putString("accessToken", sfmcOpCoConfig.accessToken)
            editor.putString("appEndpoint", sfmcOpCoConfig.appEndpoint)
            editor.putString("mid", sfmcOpCoConfig.mid)
            editor.putString("prefix", sfmcOpCoConfig.prefix)
            editor.putString("contactId", contactId)
            // apply() writes to disk in the background, but reads through the same
            // SharedPreferences see the new values at once.
            editor.apply()
        }

        /**
         * Changes only the contact id and never sets the saved flag, so it cannot make
         * getConfigFromPreference return a config.
         */
        fun setContactId(preferences: SharedPreferences, contactId : String) {
            val editor = preferences.edit()
            editor.putString("contactId", contactId)
            editor.apply()
        }
        fun getContactId(preferences: SharedPreferences) : String? {
            return preferences.getString("contactId", null)
        }
        fun getPreference(applicationContext: Context): SharedPreferences {
            return applicationContext.getSharedPreferences("dotapp_sfmc", Context.MODE_PRIVATE)
        }
    }


}
