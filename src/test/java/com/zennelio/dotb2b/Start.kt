package com.zennelio.dotb2b

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * README's run command: starts the app on the Robolectric device as a phone does, with the "link"
 * property as the launch intent's "link" extra, and prints the url that the web view loaded. With
 * the "site" property the page first picks that country site, through the change-country broadcast.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Device.boot()
        var activity = Device.start(Device.launcher(System.getProperty("link")?.ifEmpty { null }))
        val site = System.getProperty("site")
        if (!site.isNullOrEmpty()) {
            Device.changeCountry(activity, site)
            activity = Device.start(shadowOf(Device.app).nextStartedActivity)
        }
        println("Loaded: " + Device.loadedUrl(activity))
    }
}
