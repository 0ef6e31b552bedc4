/*
 * The loopback backend is started before BGSdk.init because the settings are built from its
 * baseUrl, which carries the port it actually bound. Each asynchronous step is then waited out by
 * pumping the main looper until a condition on backend or callback state holds.
 */
package com.lanmedor.example

import android.os.Looper
import android.provider.Settings
import com.lanmedor.core.BGSdk
import com.lanmedor.core.BGSdkSettings
import com.lanmedor.core.ads.instream.BGInstreamAdContext
import com.lanmedor.core.ads.instream.model.BGInstreamImaAdSlot
import com.lanmedor.core.player.BGPlayerHandler
import com.lanmedor.stubs.backend.BackendServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An app's part, run under Robolectric: start the backend stand-in, init the SDK against it, then
 * use the in-stream ads module as an app would and print what each step gives back.
 */
@RunWith(RobolectricTestRunner::class)
class InstreamAdsExample {

    @Test
    fun run() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Port 0 is the default, so the OS picks a free port. The data folder is resolved against
        // the working directory.
        val backend = BackendServer(File("../stubs/data"), API_KEY).start()
        BGSdk.init(
            app,
            BGSdkSettings(
                apiBaseUrl = backend.baseUrl,
                cdnBaseUrl = "${backend.baseUrl}/cdn",
                analyticsUrl = "${backend.baseUrl}/analytics",
                locationUrl = "${backend.baseUrl}/location.json",
                apiKey = API_KEY,
                environment = "example",
                userId = "user-1",
                userName = "Example user",
            ),
        )
        val ads = BGSdk.instreamAds()

        println("example: tag config of tag-api = ${ads.repository().loadTagConfig("tag-api")}")
        println("example: ad feed of tag-cdn = ${ads.repository().loadAdFeed("tag-cdn")?.feeds}")

        // The count is taken first so the wait below ends only on an event recorded after this
        // call, not on one already there.
        val eventsBefore = backend.events.size
        ads.analytics().trackTagInitialized(BGInstreamAdContext(tagId = "tag-cdn", videoId = "video-1"))
        runMainLooperUntil { backend.events.size > eventsBefore }
        // If no event came within the wait's deadline and none were recorded, last() throws
        // NoSuchElementException.
        println("example: the backend received ${backend.events.last()}")

        val engine = ads.engineFactory().create(app, BGPlayerHandler(app, 1), "example-ad")
        // An empty string means no terminal callback has run yet. Only onAdCompleted or
        // onAllAdsFailed ends the wait.
        var outcome = ""
        engine.onAdError = { code, message, _ -> println("example: waterfall ad error $code: $message") }
        engine.onAdCompleted = { outcome = "ad completed" }
        engine.onAllAdsFailed = { outcome = "all ads failed" }
        // The backend serves this tag through its GET route from ads/preroll.xml in the data
        // folder, or answers 404 if the file is missing.
        engine.configure(listOf(BGInstreamImaAdSlot(adTagUrl = "${backend.baseUrl}/ads/preroll.xml")))
        engine.startWaterfall()
        runMainLooperUntil { outcome.isNotEmpty() }
        println("example: one-slot waterfall = $outcome")
        engine.destroy()

        // The device's side: an advertising id set, and the app granted the AD_ID permission.
        Settings.Secure.putString(app.contentResolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d")
        shadowOf(app).grantPermissions("com.google.android.gms.permission.AD_ID")
        println("example: advertising id = ${BGSdk.advertisingIdResolver()?.getAdIdInfo(app)}")
        backend.stop()
    }

    /**
     * Posted main-thread work runs only when the main looper is idled here. The loop gives up
     * after 10 s without signalling it, so a caller cannot tell a timeout from success.
     */
    private fun runMainLooperUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private companion object {
        const val API_KEY = "example-api-key"
    }
}
