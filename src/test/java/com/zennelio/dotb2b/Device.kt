package com.zennelio.dotb2b

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentDiscoveryService
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.zennelio.dotb2b.device.DeviceInstanceId
import com.zennelio.dotb2b.sfmc.MobilePush
import com.zennelio.dotb2b.sfmc.SfmcSdkStatus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * The device's part of a start, as a phone does it: each run is a new process (Robolectric keeps
 * statics from one test to the next), a WebView package is installed, and Firebase is started
 * before any activity, as FirebaseInitProvider does (Robolectric runs no manifest provider). The
 * FCM token comes from the DeviceInstanceId stand-in, registered here at run time.
 */
object Device {
    val app get() = RuntimeEnvironment.getApplication()

    fun boot() {
        MobilePush.sfmcSdkStatus = SfmcSdkStatus.NotStarted
        SFMCSdk::class.java.getDeclaredField("sdk").apply { isAccessible = true }.set(null, null)
        (SFMCSdk::class.java.getDeclaredField("waiting").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { versionName = "120.0.0" })
        val discovery = app.packageManager.getServiceInfo(
            ComponentName(app, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA
        )
        discovery.metaData.putString(
            "com.google.firebase.components:" + DeviceInstanceId.Registrar::class.java.name,
            "com.google.firebase.components.ComponentRegistrar"
        )
        shadowOf(app.packageManager).addOrUpdateService(discovery)
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
    }

    /** Starts MainActivity from the launcher, with an optional "link" extra, and lets it settle. */
    fun start(intent: Intent = launcher()): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    fun launcher(link: String? = null): Intent = Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(ComponentName(app, MainActivity::class.java))
        .apply { if (link != null) putExtra("link", link) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The page picks a country site: the app's change-country broadcast, then the main looper runs. */
    fun changeCountry(activity: MainActivity, url: String) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("com.zennelio.event.change-country").putExtra("url", url))
        idle()
    }

    fun loadedUrl(activity: MainActivity): String? = shadowOf(activity.bridge.webView).lastLoadedUrl

    /** The "mobile" interface, as the page calls it. */
    fun mobile(activity: MainActivity) = shadowOf(activity.bridge.webView).getJavascriptInterface("mobile") as WebViewInterface
}
