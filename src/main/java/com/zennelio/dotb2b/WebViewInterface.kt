/*
 * Object exposed to page scripts, whose annotated methods the page calls. onOpenDotApp resolves an
 * SFMC config for the opco, prefixes the contact id, hands it to the activity's callback and saves
 * the config to preferences, which DotApplication reads on the next launch. registerPushToken
 * fetches the Firebase token and sends it back to the page as a DOM event through the script
 * callback.
 */
package com.zennelio.dotb2b

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.zennelio.dotb2b.sfmc.DotAppPreference
import com.zennelio.dotb2b.sfmc.SfmcOpCoConfig

class WebViewInterface(var mContext: Context, val sfmcCallBack: (String, Boolean, String) -> Unit, val pushTokenCallBack:(String) -> Unit) {
    @JavascriptInterface
    fun onOpenDotApp(contactId: String?, selectedOpCo: String?, isProd: Boolean) {
        // Trimming drops every char up to ' ', so an id made only of whitespace or control chars
        // ends the call silently.
        if(contactId == null || contactId.trim { it <= ' ' }.isEmpty() || selectedOpCo == null || selectedOpCo.trim { it <= ' ' }.isEmpty()) return
        try {
            val sfmcSdkConfig = SfmcOpCoConfig.getSfmcSdkConfig(isProd, selectedOpCo)
            if(sfmcSdkConfig != null) {
                // For example, prefix "P-" with contact "42" gives "P-42".
                val contactIdPrefixed = sfmcSdkConfig.prefix + contactId
                Log.d("MainActivity:contactId", contactIdPrefixed)
                sfmcCallBack.invoke(contactIdPrefixed, isProd, selectedOpCo)
                val preferences = DotAppPreference.getPreference(mContext)
                DotAppPreference.setConfigFromPreference(preferences, sfmcSdkConfig, contactIdPrefixed)
            }
        } catch (e: Exception) {
            Log.e("onOpenDotApp","Error occured during sfmc initialization in activity class")
        }
    }

    @JavascriptInterface
    fun registerPushToken() {
        // Auto-init is enabled before the token request so Firebase is allowed to generate the
        // token.
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        FirebaseMessaging.getInstance().token.addOnCompleteListener{ task: Task<String> ->
            if (task.isSuccessful && task.result != null) {
                sendPushTokenToWebView(task.result)
            }
        }
    }

    fun sendPushTokenToWebView(token: String?) {
        // With token "abc" this builds document.dispatchEvent(new CustomEvent('pushTokenEvent',
        // {'detail': 'abc'})); the token is inserted as is, inside single quotes.
        val jsScript = String.format(
            "document.dispatchEvent(new CustomEvent('%s', {'detail': '%s'}));"
            , "pushTokenEvent", token
        )
        pushTokenCallBack.invoke(jsScript)

    }

}
