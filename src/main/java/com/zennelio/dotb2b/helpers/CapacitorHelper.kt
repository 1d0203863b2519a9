/*
 * Builds the Capacitor configuration, keeps it in the shared config field, and registers plugins
 * on a bridge builder. loadConfig copies the default settings into a fresh builder.
 * updateServerHostname then overrides that builder with a new server URL, the URL's host and the
 * https Android scheme, while initializeCapConfig builds it unchanged. initCapacitorConfig instead
 * builds from a bare builder and then loads plugins. Each of these three methods replaces config,
 * so the last one called wins.
 */
package com.zennelio.dotb2b.helpers

import android.content.Context
import com.getcapacitor.Bridge
import com.getcapacitor.CapConfig
import com.getcapacitor.Logger
import com.getcapacitor.PluginLoadException
import com.getcapacitor.PluginManager
import com.zennelio.dotb2b.ServiceWorker
import java.net.MalformedURLException
import java.net.URL

object CapacitorHelper {

    /**
     * Null until one of the three config methods runs; each call overwrites it.
     */
    var config: CapConfig? = null

    fun updateServerHostname(context: Context, newUrl: String) {
        config = loadConfig(context).setServerUrl(newUrl).setHostname(getHost(newUrl)).setAndroidScheme("https").create()
    }

    fun initCapacitorConfig(context: Context, bridgeBuilder: Bridge.Builder) {
        config = CapConfig.Builder(context).create()
        loadPlugins(context, bridgeBuilder)
    }

    fun initializeCapConfig(context: Context): CapConfig? {
        config = loadConfig(context).create()
        return config
    }

    /**
     * Returns an unbuilt builder so callers can override fields before create(); only the settings
     * listed here are carried over from the defaults.
     */
    fun loadConfig(context: Context): CapConfig.Builder {
        val config = CapConfig.loadDefault(context)
        val builder = CapConfig.Builder(context)
        builder.setHTML5mode(config.isHTML5Mode)
        builder.setServerUrl(config.serverUrl)
        builder.setHostname(config.hostname)
        builder.setAndroidScheme(config.androidScheme)
        builder.setAllowNavigation(config.allowNavigation)
        builder.setOverriddenUserAgentString(config.overriddenUserAgentString)
        builder.setAppendedUserAgentString(config.appendedUserAgentString)
        builder.setBackgroundColor(config.backgroundColor)
        builder.setAllowMixedContent(config.isMixedContentAllowed)
        builder.setCaptureInput(config.isInputCaptured)
        builder.setWebContentsDebuggingEnabled(
            config.isWebContentsDebuggingEnabled
        )
        builder.setLoggingEnabled(config.isLoggingEnabled)
        builder.setInitialFocus(config.isInitialFocus)
        builder.setStartPath(config.startPath)
        return builder
    }

    fun loadPlugins(context: Context, bridgeBuilder: Bridge.Builder) {
        val pm = PluginManager(context.assets)
        try {
            // If listing the plugin classes throws PluginLoadException, neither the listed plugins
            // nor ServiceWorker get added, and the error is only logged.
            val pluginList = pm.loadPluginClasses()
            bridgeBuilder.addPlugins(pluginList)
            bridgeBuilder.addPlugin(ServiceWorker::class.java)
        } catch (ex: PluginLoadException) {
            Logger.error("Error loading plugins.", ex)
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
