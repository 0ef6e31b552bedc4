/*
 * Starts one BackendServer over the sample data folder and initialises the SDK against its base
 * URL, so every test that reads `server` shares one running server and one SDK state. The lazy
 * delegate makes only the first access start the server, call BGSdk.init and block until location
 * info is loaded; later accesses reuse that instance. `await` is the polling helper the tests use
 * for asynchronous SDK work.
 */
package com.lanmedor.bgInStreamAds

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.lanmedor.core.BGSdk
import com.lanmedor.core.BGSdkSettings
import com.lanmedor.core.di.provideInternalComponent
import com.lanmedor.stubs.backend.BackendServer
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The backend stand-in on a free loopback port with the sample data, and the SDK started against it once. */
object TestBackend {
    /**
     * The same key is passed both to the server and to the SDK settings below.
     */
    const val API_KEY = "test-api-key"

    val server: BackendServer by lazy {
        BackendServer(File("../stubs/data"), API_KEY).start().also { server ->
            BGSdk.init(
                RuntimeEnvironment.getApplication(),
                BGSdkSettings(
                    apiBaseUrl = server.baseUrl,
                    cdnBaseUrl = "${server.baseUrl}/cdn",
                    analyticsUrl = "${server.baseUrl}/analytics",
                    locationUrl = "${server.baseUrl}/location.json",
                    apiKey = API_KEY,
                    environment = "test",
                    userId = "user-7",
                    userName = "Ana",
                ),
            )
            // Holds the first access until the location provider has a result, so tests start with
            // location info already loaded.
            await("location loaded") { provideInternalComponent().locationInfoProvider().getLocationInfo() != null }
        }
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper so posted callbacks run, then sleeps 10 ms so
        // background threads can progress.
        while (!condition()) {
            // The deadline is checked only after a failed check, so a condition that already holds
            // returns without idling; past 10 000 ms fail() throws an AssertionError.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
