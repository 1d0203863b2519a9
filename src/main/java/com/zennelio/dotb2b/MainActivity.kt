/*
 * A Capacitor bridge activity that shows either the default web app or an external URL saved in
 * the "external" preferences, and routes deep links (the "link" extra), app links and Firebase
 * dynamic links into its WebView. onCreate sets up config, notification permission, Firebase and a
 * local broadcast receiver, then decides which bridge to show. The preferences and appUrl fields
 * are read in handleWebAppInitialization and reused by the deep-link handlers. A "change-country"
 * broadcast saves a new URL and restarts the activity, so the next onCreate builds the bridge for
 * it.
 */
package com.zennelio.dotb2b

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.getcapacitor.BridgeActivity
import com.getcapacitor.CapConfig
import com.zennelio.dotb2b.helpers.AppLinkHelper
import com.zennelio.dotb2b.helpers.CapacitorHelper
import com.zennelio.dotb2b.helpers.FirebaseHelper
import com.zennelio.dotb2b.helpers.SfmcHelper
import com.zennelio.dotb2b.sfmc.MobilePush
import java.net.MalformedURLException
import java.net.URL

class MainActivity : BridgeActivity() {

    /**
     * Stays null until handleWebAppInitialization runs, so before that save writes nothing and
     * checkForDeepLink does nothing.
     */
    private var preferences: SharedPreferences? = null
    /**
     * The saved external web app URL, or an empty string when none was stored.
     */
    private var appUrl: String? = null

    /**
     * Read from CapacitorHelper on every access, not cached in this class.
     */
    private val capConfig: CapConfig?
        get() {
            return CapacitorHelper.config
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate so the bridge built there includes the plugin.
        registerPlugin(ServiceWorker::class.java)
        super.onCreate(savedInstanceState)
        CapacitorHelper.initCapacitorConfig(this, bridgeBuilder)
        requestNotificationPermission()
        initializeFirebase()
        registerReceiver()
        handleWebAppInitialization()
        // Runs after handleWebAppInitialization so appUrl has already been read when the callback
        // checks app links.
        checkForFirebaseDynamicLink(intent)
        configureJsInterface()
    }

    /**
     * For an activity that is already running, a matching link is loaded into the existing bridge
     * (handleDeepLink with false), and the bridge is not rebuilt.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkForDeepLink(intent)
        checkForFirebaseDynamicLink(intent)
    }

    public override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    private fun registerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("com.zennelio.event.change-country"))
    }

    /**
     * A missing "url" extra gives null, and that null is still saved before the restart.
     */
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val dataBundle = intent.extras
            val coUrl = dataBundle?.getString("url")
            saveAndGoExternal(coUrl)
        }
    }

    private fun checkForDeepLink(intent: Intent) {
        try {
            appUrl = preferences?.getString("url", "")
            if (appUrl != null) {
                val baseUrlDeepLink = getBaseUrlDeepLink(intent)
                if (hasDeepLink(intent) && baseUrlDeepLink != null && appUrl!!.isNotEmpty() && appUrl!!.contains(baseUrlDeepLink)) {
                    handleDeepLink(intent,false)
                }
            }
        }
        catch (ex: Exception) {

        }

    }

    /**
     * With useExternalUrl set, rebuilds the Capacitor config and a new bridge. If the launch
     * link's host equals the saved URL's host (ignoring case), the bridge points at the link;
     * otherwise it points at the saved URL. Without the flag, the bridge from super.onCreate is
     * kept.
     */
    private fun handleWebAppInitialization() {
        preferences = getSharedPreferences("external", Context.MODE_PRIVATE)
        if (preferences != null) {
            if (preferences!!.getBoolean("useExternalUrl", false)) {
                config = CapacitorHelper.initializeCapConfig(this)
                appUrl = preferences?.getString("url", "")
                val baseUrlDeepLink = getBaseUrlDeepLink(intent)
                if (hasDeepLink(intent) && baseUrlDeepLink != null && appUrl != null && appUrl!!.isNotEmpty() && getHost(appUrl!!).equals(baseUrlDeepLink, true)) {
                    handleDeepLink(intent, true)
                } else {
                    if (appUrl != null) {
                        CapacitorHelper.updateServerHostname(this, appUrl!!)
                    }
                    initBridgeActivity()
                }
            } else return
        }
    }

    /**
     * Hands off to AppLinkHelper only for a non-empty saved URL and an intent that carries an app
     * link; the callback then loads that link through the host check.
     */
    private fun checkForAppLink(appUrlMatches: String?, intent: Intent) {
        if (appUrlMatches != null) {
            if (appUrlMatches.isNotEmpty() && AppLinkHelper.hasAppLinkUrl(intent))
                AppLinkHelper.handleAppLink(intent, appUrlMatches) { appLinkUrl: String -> initBridgeActivityForDeepLink(appLinkUrl)}
        }
    }

    /**
     * Exposes WebViewInterface to page scripts as the global "mobile". Null values coming from JS
     * become "" or false before SFMC is initialized, and the second lambda runs the given script
     * in this WebView.
     */
    private fun configureJsInterface() {
        this.bridge.webView.addJavascriptInterface(
            WebViewInterface(this,
                { contactId: String?, isProd: Boolean?, opco: String? -> SfmcHelper.initialize(this, contactId ?: "", isProd ?: false, opco ?: "")},
                { jsScript: String ->
                    bridge.webView.evaluateJavascript(jsScript, null)}), "mobile")
    }

    /**
     * Saves the URL with useExternalUrl=true, then finishes and relaunches with the same intent so
     * a fresh onCreate reads the new preferences.
     */
    private fun saveAndGoExternal(coUrl: String?) {
        save(coUrl, true)
        finish()
        startActivity(intent)
    }

    private fun save(coUrl: String?, value: Boolean) {
        if (preferences != null) {
            val edit = preferences!!.edit()
            if (edit != null) {
                edit.putString("url", coUrl)
                edit.putBoolean("useExternalUrl", value)
                edit.putBoolean("KeepRunning", false)
                // commit writes synchronously, so the relaunched activity reads the new values.
                edit.commit()
            }
        }
    }


    private fun requestNotificationPermission() {
        // Only Android 13 and later require runtime permission to post notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 100)
            }
        }
    }

    /**
     * Loads plugins and builds a new bridge from the current config. Loading serverUrl is posted
     * to the main looper, so it runs after the current work, such as the rest of onCreate. Errors
     * are only logged.
     */
    private fun initBridgeActivity() {
        if (capConfig != null) {
            try {
                CapacitorHelper.loadPlugins(this, bridgeBuilder)
                bridge = bridgeBuilder
                    .setConfig(capConfig).create()

                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ bridge.webView.loadUrl(capConfig?.serverUrl ?: ""); }, 0)

            } catch (ex: Exception) {
                Log.d("Error occured", ex.toString())
            }
        }
    }

    /**
     * The link is loaded only when its host equals the configured hostname, ignoring case; any
     * other link is dropped.
     */
    private fun initBridgeActivityForDeepLink(deepLink: String) {
        if (capConfig != null) {
            val host = getHost(deepLink)
            if (host.equals(capConfig?.hostname, true)) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ bridge.webView.loadUrl(deepLink) }, 0)
            }
        }
    }

    private fun getHost(link: String): String {
        var host: String
        try {
            host = URL(link).host
        } catch (ex: MalformedURLException) {
            host = link
        }
        return host
    }

    private fun hasDeepLink(intent: Intent): Boolean {
        return intent.hasExtra("link")
    }

    /**
     * Returns null when there is no link extra or the link cannot be parsed as a URL.
     */
    private fun getBaseUrlDeepLink(intent: Intent): String? {
        if (hasDeepLink(intent)) {
            try {
                val deepLinkUrl = intent.getStringExtra("link")
                return URL(deepLinkUrl).host
            } catch (ex: MalformedURLException) {
                return null
            }
        }
        return null
    }

    /**
     * true points the config's hostname at the link and builds a new bridge; false loads the link
     * into the existing bridge after the host check. A null or empty link is ignored.
     */
    private fun handleDeepLink(intent: Intent, isInitBridgeNeeded: Boolean) {
        if (intent.hasExtra("link")) {
            val urlString = intent.getStringExtra("link")
            if (urlString != null && urlString != "") {
                if (isInitBridgeNeeded) {
                    CapacitorHelper.updateServerHostname(this, urlString)
                    initBridgeActivity()
                } else {
                    initBridgeActivityForDeepLink(urlString)
                }
            }
        }
    }

    private fun initializeFirebase() {
        try {
            // The token callback passes the token to SFMC; failures there are logged and not
            // rethrown.
            FirebaseHelper.firebaseInit(this) { pushToken ->
                try {
                    MobilePush.mobilePushInstance.setPushToken(pushToken!!)
                } catch (ex: Exception) {
                    Log.e(
                        "MainActivity:SFMCSdk",
                        ex.toString()
                    )
                }
            }

        } catch (ex: Exception) {
            Log.e(TAG, ex.toString())
        }
    }

    private fun checkForFirebaseDynamicLink(intent: Intent) {
        FirebaseHelper.checkForFirebaseDynamicLink(intent, this) { deepLinkUrl: Uri?, isExternal: Boolean, newIntent: Intent ->
                if (isExternal) {
                    initBridgeActivityForDeepLink(deepLinkUrl.toString())
                } else {
                    appUrl?.let { checkForAppLink(it, newIntent) }
                }
        }
    }

    companion object {
        private const val TAG = "MainActivity"
    }

}
