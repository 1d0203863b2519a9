/*
 * Checks that DotApplication.onCreate brings push back from a config saved earlier. With the test
 * table's AB config and contact id stored, MobilePush reaches Initialized; with nothing stored it
 * stays NotStarted.
 */
package com.zennelio.dotb2b

import com.zennelio.dotb2b.sfmc.DotAppPreference
import com.zennelio.dotb2b.sfmc.MobilePush
import com.zennelio.dotb2b.sfmc.SfmcOpCoConfig
import com.zennelio.dotb2b.sfmc.SfmcSdkStatus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DotApplicationTest {
    private val app get() = Device.app as DotApplication

    @Before
    fun boot() {
        Device.boot()
    }

    @Test
    fun savedConfigStartsPushAgain() {
        DotAppPreference.setConfigFromPreference(
            DotAppPreference.getPreference(app), SfmcOpCoConfig.getSfmcSdkConfig(false, "AB")!!, "AB_123"
        )
        // Robolectric has already run onCreate once before the test, so calling it again here
        // makes it read the preference just written.
        app.onCreate()

        assertEquals(SfmcSdkStatus.Initialized, MobilePush.sfmcSdkStatus)
    }

    @Test
    fun withoutSavedConfigNothingStarts() {
        app.onCreate()

        assertEquals(SfmcSdkStatus.NotStarted, MobilePush.sfmcSdkStatus)
    }
}
