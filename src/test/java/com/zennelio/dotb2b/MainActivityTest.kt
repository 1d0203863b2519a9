package com.zennelio.dotb2b

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.google.firebase.messaging.FirebaseMessaging
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.zennelio.dotb2b.device.ShadowServiceWorkerController
import com.zennelio.dotb2b.sfmc.DotAppPreference
import com.zennelio.dotb2b.sfmc.MobilePush
import com.zennelio.dotb2b.sfmc.SfmcOpCoConfig
import com.zennelio.dotb2b.sfmc.SfmcSdkStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The country site the tests use; links must match its host, shop.example.com, to load.
     */
    private val site = "https://shop.example.com/nl"

    @Before
    fun boot() {
        Device.boot()
    }

    /**
     * Writes the same preferences the change-country test shows the app writing itself. It uses
     * commit rather than apply, so the values are written before the activity starts and reads
     * them.
     */
    private fun saveSite() {
        Device.app.getSharedPreferences("external", Context.MODE_PRIVATE).edit()
            .putBoolean("useExternalUrl", true).putString("url", site).commit()
    }

    /**
     * The token here comes from the DeviceInstanceId registered in Device.boot, which keeps one
     * token until deleteToken, so every call in a test gives the same value.
     */
    private fun token() = FirebaseMessaging.getInstance().token.result

    @Test
    fun startLoadsTheBundledWebAppAndJoinsTheAppToIt() {
        // Push configured by an earlier session (job 1), so the token reaches SFMC at once.
        DotAppPreference.setConfigFromPreference(
            DotAppPreference.getPreference(Device.app), SfmcOpCoConfig.getSfmcSdkConfig(false, "AB")!!, "AB_123"
        )
        (Device.app as DotApplication).onCreate()
        // onCreate has configured SFMC from the saved config before the activity starts, so the
        // SDK is already ready when the app hands it the FCM token.
        val activity = Device.start()

        assertEquals("https://localhost", Device.loadedUrl(activity))
        assertNotNull(activity.bridge.getPlugin("ServiceWorker"))
        assertNotNull(Device.mobile(activity))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        var sfmcToken: String? = null
        // requestSdk runs the block at once only if configure has already succeeded; otherwise the
        // block is held, sfmcToken stays null and the equality fails.
        SFMCSdk.requestSdk { sdk -> sdk.mp { sfmcToken = it.pushMessageManager.token } }
        assertEquals(token(), sfmcToken)
        // Choosing a country from the bundled app finishes this activity; the restart onto the
        // site is checked in the change-country test.
        Device.changeCountry(activity, site)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savedSiteLoadsWithItsHostAsHostname() {
        saveSite()
        val activity = Device.start()

        assertEquals(site, Device.loadedUrl(activity))
        assertEquals("shop.example.com", activity.bridge.host)
        assertEquals("https", activity.bridge.scheme)
    }

    @Test
    fun changeCountrySavesTheSiteAndRestartsOnIt() {
        val activity = Device.start()
        Device.changeCountry(activity, site)

        val external = Device.app.getSharedPreferences("external", Context.MODE_PRIVATE)
        assertTrue(external.getBoolean("useExternalUrl", false))
        assertEquals(site, external.getString("url", null))
        // nextStartedActivity is the restart intent that the broadcast issued; starting it shows
        // that the new activity loads the saved site.
        assertEquals(site, Device.loadedUrl(Device.start(shadowOf(Device.app).nextStartedActivity)))
    }

    @Test
    fun notificationLinkLoadsOnlyOnTheSavedHost() {
        saveSite()
        // A link on another host is ignored and the saved site loads instead. So is a link on a
        // parent domain: example.com is not shop.example.com.
        assertEquals(site, Device.loadedUrl(Device.start(Device.launcher("https://evil.example.org/nl"))))
        assertEquals(site, Device.loadedUrl(Device.start(Device.launcher("https://example.com/nl"))))
        // Built by hand instead of through Device.start, so that the same controller can receive
        // new intents after the first start.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Device.launcher("$site/offers")).setup()
        Device.idle()
        assertEquals("$site/offers", Device.loadedUrl(controller.get()))

        // newIntent stands for a link arriving while the activity already runs. A link on the
        // saved host replaces the page; a link on another host leaves $site/cart in place.
        controller.newIntent(Device.launcher("$site/cart"))
        Device.idle()
        assertEquals("$site/cart", Device.loadedUrl(controller.get()))
        controller.newIntent(Device.launcher("https://evil.example.org/nl/cart"))
        Device.idle()
        assertEquals("$site/cart", Device.loadedUrl(controller.get()))
    }

    @Test
    fun appLinkOnTheSavedHostLoads() {
        saveSite()
        // An ACTION_VIEW intent carries the link as its data, the way an app link opens the app;
        // the path /product/42 is kept when the link loads.
        val activity = Device.start(Intent(Intent.ACTION_VIEW, Uri.parse("$site/product/42")).setClass(Device.app, MainActivity::class.java))

        assertEquals("$site/product/42", Device.loadedUrl(activity))
    }

    @Test
    fun dynamicLinkOnTheConfiguredHostLoads() {
        saveSite()
        val intent = Device.launcher()
        // Puts DynamicLinkData into the extra under the key the Dynamic Links library reads, so
        // the start sees a dynamic link without any Dynamic Links server.
        SafeParcelableSerializer.serializeToIntentExtra(
            DynamicLinkData(null, "$site/promo", 0, 0L, null, null), intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA"
        )

        assertEquals("$site/promo", Device.loadedUrl(Device.start(intent)))
    }

    @Test
    fun onOpenDotAppStartsPushAndSavesTheConfig() {
        val activity = Device.start()
        // The arguments are the user id, the OpCo and isProd. With false, the test table's AB
        // entry is used, and the contact id becomes the prefix AB_ followed by 123.
        Device.mobile(activity).onOpenDotApp("123", "AB", false)

        assertEquals(SfmcSdkStatus.Started, MobilePush.sfmcSdkStatus)
        val saved = DotAppPreference.getPreference(Device.app)
        assertEquals("AB_123", DotAppPreference.getContactId(saved))
        // The saved config is read back and matched to the test-table entry on its appId.
        assertEquals(SfmcOpCoConfig.getSfmcSdkConfig(false, "AB")!!.appId, DotAppPreference.getConfigFromPreference(saved)!!.appId)
    }

    @Test
    fun onOpenDotAppIgnoresBlankIdsAndUnknownOpCos() {
        val mobile = Device.mobile(Device.start())
        // A blank id, a blank OpCo and an OpCo missing from the production table each leave the
        // SDK NotStarted and nothing saved.
        mobile.onOpenDotApp(" ", "AB", false)
        mobile.onOpenDotApp("123", " ", false)
        mobile.onOpenDotApp("123", "XY", true)

        assertEquals(SfmcSdkStatus.NotStarted, MobilePush.sfmcSdkStatus)
        assertNull(DotAppPreference.getConfigFromPreference(DotAppPreference.getPreference(Device.app)))
    }

    @Test
    fun registerPushTokenDispatchesTheTokenIntoThePage() {
        val activity = Device.start()
        // Turned off first, so the assertion shows that registerPushToken itself turns FCM
        // auto-init on.
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        Device.mobile(activity).registerPushToken()
        // The token reaches the page only after the main looper runs, so idle comes before reading
        // the evaluated JavaScript.
        Device.idle()

        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
        // The page receives the token as the detail of a pushTokenEvent dispatched on document.
        assertEquals(
            "document.dispatchEvent(new CustomEvent('pushTokenEvent', {'detail': '${token()}'}));",
            shadowOf(activity.bridge.webView).lastEvaluatedJavascript
        )
    }

    @Test
    fun serviceWorkerRequestsAreServedByTheLocalServer() {
        // The shadow's client field is static and Robolectric keeps statics between tests, so it
        // is cleared here. After the start it then holds only the client the ServiceWorker plugin
        // set.
        ShadowServiceWorkerController.client = null
        Device.start()
        // WebResourceRequest is an interface, so a minimal GET for the bundled index page is built
        // by hand.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://localhost/index.html")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The local server answers with the bundled index.html, whose title the assertion looks
        // for; a null response would throw at the !! operator.
        val page = ShadowServiceWorkerController.client.shouldInterceptRequest(request)!!.data.bufferedReader().readText()

        assertTrue(page.contains("<title>DOT B2B</title>"))
    }
}
