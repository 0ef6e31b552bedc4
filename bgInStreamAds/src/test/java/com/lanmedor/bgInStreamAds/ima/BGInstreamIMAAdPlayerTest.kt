/*
 * Drives InstreamAdEngine instances against the shared backend: waterfalls of IMA ad slots played
 * on a BGPlayerHandler pool, and VMAP content ads around a one-second silent source. Each engine's
 * callbacks append to one list, and the tests compare that list, or the server's request log, with
 * the expected sequence. Waiting goes through TestBackend.await, which spins the main looper until
 * a completion or failure entry shows up. The pool tests rely on acquirePlayer giving null once
 * the handler holds maxPlayers ids.
 */
package com.lanmedor.bgInStreamAds.ima

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.lanmedor.bgInStreamAds.TestBackend
import com.lanmedor.bgInStreamAds.TestBackend.await
import com.lanmedor.core.BGSdk
import com.lanmedor.core.ads.instream.InstreamAdEngine
import com.lanmedor.core.ads.instream.InstreamContentAdConfig
import com.lanmedor.core.ads.instream.InstreamContentAdEvent
import com.lanmedor.core.ads.instream.InstreamContentAdEvent.BreakEnded
import com.lanmedor.core.ads.instream.InstreamContentAdEvent.BreakStarted
import com.lanmedor.core.ads.instream.InstreamContentAdEvent.Quartile
import com.lanmedor.core.ads.instream.InstreamContentAdEvent.Rendered
import com.lanmedor.core.ads.instream.InstreamContentAdEvent.Started
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError
import com.lanmedor.core.ads.instream.model.BGInstreamImaAdSlot
import com.lanmedor.core.player.BGPlayerHandler
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BGInstreamIMAAdPlayerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = TestBackend.server
    private val engines = BGSdk.instreamAds().engineFactory()
    private val preroll = File("../stubs/data/ads/preroll.xml").readText()

    /**
     * Ignores DRM and load-error settings and always builds one second (1 000 000 µs) of silence,
     * so content needs no media file.
     */
    private val silentContent = object : MediaSource.Factory {
        override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider) = this
        override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy) = this
        override fun getSupportedTypes() = intArrayOf(C.CONTENT_TYPE_OTHER)
        override fun createMediaSource(mediaItem: MediaItem): MediaSource =
            SilenceMediaSource.Factory().setDurationUs(1_000_000).createMediaSource()
    }

    /**
     * Hooks every engine callback to one shared list, so errors, events and completion keep the
     * order they happened in; errors are stored as strings of the form "error <code>
     * <isMediaError>".
     */
    private fun InstreamAdEngine.record(): MutableList<Any> {
        val log = mutableListOf<Any>()
        onAdError = { code, _, isMediaError -> log += "error $code $isMediaError" }
        onAdCompleted = { log += "completed" }
        onAllAdsFailed = { log += "all failed" }
        onAdEvent = { log += it }
        return log
    }

    /**
     * The id names the engine's place in the handler's pool; the log is returned once it holds
     * "completed" or "all failed", and with no slots the engine goes straight to "all failed", as
     * waterfallFailsWhenNoSlotLoads shows.
     */
    private fun waterfall(handler: BGPlayerHandler, id: String, vararg slots: BGInstreamImaAdSlot): MutableList<Any> {
        val engine = engines.create(context, handler, id)
        val log = engine.record()
        engine.configure(slots.toList())
        engine.startWaterfall()
        await("end of waterfall $id") { "completed" in log || "all failed" in log }
        return log
    }

    /** Plays [vmapTagUrl] around silent content until the ads complete or fail to load. */
    private fun contentAds(vmapTagUrl: String, afterEnd: (InstreamAdEngine) -> Unit = {}): List<Any> {
        // The content plays on the separate ExoPlayer built below, not on a pooled player.
        val engine = engines.create(context, BGPlayerHandler(context, 1), "content")
        val log = engine.record()
        // configureContentAds returns a function from player to MediaSource; it is applied to the
        // content player before prepare, so the engine's source is the one that gets prepared.
        val sourceFactory = engine.configureContentAds(InstreamContentAdConfig(vmapTagUrl, "silence://content", silentContent))
        val player = ExoPlayer.Builder(context).build()
        player.setMediaSource(sourceFactory(player))
        player.prepare()
        engine.startWaterfall()
        // The first wait ends on completion or a RequestFailed event; the second makes sure the
        // content itself reached STATE_READY before afterEnd runs and everything is released.
        await("content ads of $vmapTagUrl") { "completed" in log || log.any { it is InstreamContentAdEvent.RequestFailed } }
        await("content ready") { player.playbackState == Player.STATE_READY }
        afterEnd(engine)
        // Destroying the engine and releasing the player on every call keeps repeated calls in one
        // test from sharing state.
        engine.destroy()
        player.release()
        return log
    }

    @Test
    fun waterfallPlaysTheFirstSlotThatLoads() {
        val log = waterfall(
            BGPlayerHandler(context, 1), "waterfall",
            BGInstreamImaAdSlot(adTagUrl = "", vastXml = "<VAST version=\"4.1\"/>"),
            BGInstreamImaAdSlot(adTagUrl = "${server.baseUrl}/ads/preroll.xml", vastXml = " "),
        )
        // The first slot's VAST has no ads, so it reports VAST_EMPTY_RESPONSE and the engine moves
        // on; the second slot's ad is fetched from its adTagUrl, as the request log shows.
        assertEquals(listOf("error VAST_EMPTY_RESPONSE false", "completed"), log)
        assertTrue(server.requests.contains("GET /ads/preroll.xml"))
    }

    @Test
    fun waterfallFailsWhenNoSlotLoads() {
        val handler = BGPlayerHandler(context, 2)
        val log = waterfall(
            handler, "failing",
            BGInstreamImaAdSlot(adTagUrl = "", vastXml = "<VAST><Ad>"),
            BGInstreamImaAdSlot(adTagUrl = "${server.baseUrl}/ads/missing.xml"),
        )
        // Malformed inline XML and a tag URL the server cannot serve each give one error, and "all
        // failed" follows only after the last slot.
        assertEquals(listOf("error VAST_MALFORMED_RESPONSE false", "error FAILED_TO_REQUEST_ADS false", "all failed"), log)
        // A new id on the same two-player pool with no slots fails at once, with no error entries.
        assertEquals(listOf("all failed"), waterfall(handler, "empty"))
    }

    @Test
    fun aFullPoolFailsAtOnceUntilDestroyFreesItsPlace() {
        val handler = BGPlayerHandler(context, 1)
        val first = engines.create(context, handler, "first")
        // first takes the pool's only player and keeps it until it is destroyed below, so second
        // finds the pool full.
        first.configure(listOf(BGInstreamImaAdSlot("", preroll)))
        first.startWaterfall()

        // With maxPlayers 1, acquirePlayer returns null for a new id while first holds its place,
        // and the engine reports only "all failed".
        assertEquals(listOf("all failed"), waterfall(handler, "second", BGInstreamImaAdSlot("", preroll)))
        // release through destroy frees the place, so third gets a player and completes.
        first.destroy()
        assertEquals(listOf("completed"), waterfall(handler, "third", BGInstreamImaAdSlot("", preroll)))
    }

    @Test
    fun contentAdsReportEachAdOfTheBreak() {
        // The click happens after the ads end, so Clicked names the last ad, ad-2002, and comes
        // after "completed".
        val log = contentAds("${server.baseUrl}/ads/vmap.xml") { it.view.performClick() }
        // Quartile times are quarters of each ad's duration in ms: 20 500 / 4 = 5 125, then 10
        // 250, 15 375 and 20 500; Started's last two numbers read 1, 2 for the first ad and 2, 2
        // for the second.
        assertEquals(
            listOf(
                InstreamContentAdEvent.Requested,
                Rendered("ad-2001"), BreakStarted, Started("ad-2001", 10_000, 1, 2),
                Quartile("ad-2001", 25, 2_500), Quartile("ad-2001", 50, 5_000),
                Quartile("ad-2001", 75, 7_500), Quartile("ad-2001", 100, 10_000), BreakEnded,
                Rendered("ad-2002"), BreakStarted, Started("ad-2002", 20_500, 2, 2),
                Quartile("ad-2002", 25, 5_125), Quartile("ad-2002", 50, 10_250),
                Quartile("ad-2002", 75, 15_375), Quartile("ad-2002", 100, 20_500), BreakEnded,
                InstreamContentAdEvent.Completed(null), BreakEnded, "completed",
                InstreamContentAdEvent.Clicked("ad-2002", "https://bikes.example.test/offer"),
            ),
            log,
        )
    }

    @Test
    fun eachVmapRequestCarriesAFreshCorrelator() {
        contentAds("${server.baseUrl}/ads/vmap.xml")
        contentAds("${server.baseUrl}/ads/vmap.xml?correlator=123&site=news")
        // takeLast(2) keeps only this test's two VMAP requests, since the server log also holds
        // requests from earlier tests.
        val vmapRequests = server.requests.filter { it.startsWith("GET /ads/vmap.xml") }.takeLast(2)
        assertTrue(vmapRequests[0], vmapRequests[0].matches(Regex("GET /ads/vmap.xml\\?correlator=\\d+")))
        // A URL without a query gets ?correlator=<digits>; a URL that already has correlator=123
        // gets a number in its place while site=news stays after it.
        assertTrue(vmapRequests[1], vmapRequests[1].matches(Regex("GET /ads/vmap.xml\\?correlator=\\d+&site=news")))
        // Proves 123 was replaced by a new value rather than kept.
        assertNotEquals("GET /ads/vmap.xml?correlator=123&site=news", vmapRequests[1])
    }

    @Test
    fun loadErrorsAreClassified() {
        // Each bad URL must give exactly one RequestFailed event; single() throws if there are
        // none or several.
        fun failure(url: String) = contentAds(url).filterIsInstance<InstreamContentAdEvent.RequestFailed>().single().error
        // An ad XML without ads is NO_FILL, a JSON file is PARSE_ERROR, a missing path is
        // HTTP_ERROR and a file: URL is UNKNOWN.
        assertEquals(BGInstreamAdRequestError.NO_FILL, failure("${server.baseUrl}/ads/empty.xml"))
        assertEquals(BGInstreamAdRequestError.PARSE_ERROR, failure("${server.baseUrl}/location.json"))
        assertEquals(BGInstreamAdRequestError.HTTP_ERROR, failure("${server.baseUrl}/ads/missing.xml"))
        assertEquals(BGInstreamAdRequestError.UNKNOWN, failure("file:///ads/vmap.xml"))
    }
}
