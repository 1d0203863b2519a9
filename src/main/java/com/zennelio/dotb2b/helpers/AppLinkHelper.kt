/*
 * Decides whether an incoming Intent carries a link for this app. It parses both the intent's data
 * string and the given app URL with java.net.URL, and passes the full link to the handler only
 * when the two hosts match.
 */
package com.zennelio.dotb2b.helpers

import android.content.Intent
import java.net.MalformedURLException
import java.net.URL

object AppLinkHelper {



    fun hasAppLinkUrl(intent: Intent): Boolean {
        val str = intent.dataString
        return str != null && str.isNotEmpty()
    }

    private fun getAppLinkUrl(intent: Intent): String {
        val str = intent.dataString
        return str ?: ""
    }


    fun handleAppLink(intent: Intent, appUrl: String, handler: (String) -> Unit) {
        if (!hasAppLinkUrl(intent)) {
            return
        }
        val appLinkUrl = getAppLinkUrl(intent)

        // A string without a recognized protocol makes URL throw, so getHost returns null and the
        // method returns without calling the handler.
        val appLinkHost = getHost(appLinkUrl) ?: return
        val appHost = getHost(appUrl) ?: return

        if (appHost == appLinkHost) {
            handler(appLinkUrl)
        }
    }


    private fun getHost(link: String): String? {
        return try {
            val url = URL(link)
            url.host
        } catch (ex: MalformedURLException) {
            null
        }
    }


}
