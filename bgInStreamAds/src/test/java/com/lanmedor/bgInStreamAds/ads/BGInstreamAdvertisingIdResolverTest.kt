/*
 * Checks the SDK's advertising-id resolver under Robolectric, with the ad id and the
 * limit-tracking flag written into secure settings and the AD_ID permission granted per test.
 * Before each test the resolver's static `cached` field is reset by reflection, so no kept result
 * carries over between tests. The cases show that a granted, successful lookup is kept and reused,
 * while a missing permission or a null id gives null, keeps nothing and lets the next call resolve
 * afresh.
 */
package com.lanmedor.bgInStreamAds.ads

import android.provider.Settings
import com.lanmedor.core.BGSdk
import com.lanmedor.core.ads.IAdvertisingIdResolver.AdIdInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BGInstreamAdvertisingIdResolverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = BGSdk.advertisingIdResolver()!!

    @Before
    fun forgetTheKeptResult() {
        // set(null, null) writes null into a static field; the first null is the receiver, which a
        // static field ignores.
        BGInstreamAdvertisingIdResolver::class.java.getDeclaredField("cached").apply { isAccessible = true }.set(null, null)
    }

    private fun device(adId: String?, limitAdTracking: Int = 0) {
        Settings.Secure.putString(app.contentResolver, "advertising_id", adId)
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", limitAdTracking)
    }

    private fun grantAdId() = shadowOf(app).grantPermissions("com.google.android.gms.permission.AD_ID")

    @Test
    fun resolvesTheDeviceAdIdAndKeepsIt() = runBlocking {
        grantAdId()
        device("38400000-8cf0-11bd-b23e-10b96e40000d")
        val info = resolver.getAdIdInfo(app)
        assertEquals(AdIdInfo("38400000-8cf0-11bd-b23e-10b96e40000d", "0"), info)
        device("another-id")
        // assertSame, not assertEquals: the second call must return the very kept object even
        // though the device id has changed.
        assertSame(info, resolver.getAdIdInfo(app))
    }

    @Test
    fun limitAdTrackingSendsAnEmptyId() = runBlocking {
        grantAdId()
        device("38400000-8cf0-11bd-b23e-10b96e40000d", limitAdTracking = 1)
        // With limit_ad_tracking 1 the id is sent as an empty string and the flag as the string
        // "1".
        assertEquals(AdIdInfo("", "1"), resolver.getAdIdInfo(app))
    }

    @Test
    fun withoutPermissionNothingIsKeptAndALaterCallResolves() = runBlocking {
        device("id-after-grant")
        // Without the permission the call gives null, and the later call after the grant shows
        // that nothing was kept.
        assertNull(resolver.getAdIdInfo(app))
        grantAdId()
        assertEquals(AdIdInfo("id-after-grant", "0"), resolver.getAdIdInfo(app))
    }

    @Test
    fun aPlayServicesFailureIsRetriedOnTheNextCall() = runBlocking {
        grantAdId()
        device(null)
        assertNull(resolver.getAdIdInfo(app))
        device("id-after-failure")
        assertEquals(AdIdInfo("id-after-failure", "0"), resolver.getAdIdInfo(app))
    }
}
