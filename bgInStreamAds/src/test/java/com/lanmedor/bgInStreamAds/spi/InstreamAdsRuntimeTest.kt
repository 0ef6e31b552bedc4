/*
 * Exercises the in-stream ads module through its entry points against the shared backend: the
 * process-wide provider, the analytics tracker, and the repository with its use cases. Analytics
 * tests read back the JSON events the server received, waiting until a matching event_name and
 * ad_id appear, then check which fields the SDK fills, blanks or leaves out. Repository tests
 * check where tag config and ad feeds come from, the credentials stored in AdNetworkCredentials as
 * a side effect of each load, and the endpoint and status carried by BGInstreamAdApiFailure when a
 * load fails.
 */
package com.lanmedor.bgInStreamAds.spi

import android.provider.Settings
import com.lanmedor.bgInStreamAds.TestBackend
import com.lanmedor.bgInStreamAds.TestBackend.await
import com.lanmedor.bgInStreamAds.analytics.vastUrlHash
import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import com.lanmedor.bgInStreamAds.usecase.FetchBGInstreamVastUseCase
import com.lanmedor.bgInStreamAds.usecase.LoadBGInstreamAdConfigUseCase
import com.lanmedor.bgInStreamAds.usecase.LoadBGInstreamAdFeedUseCase
import com.lanmedor.bgInStreamAds.usecase.ResolveBGInstreamTritonUseCase
import com.lanmedor.core.BGSdk
import com.lanmedor.core.ads.external.AdNetworkCredentials
import com.lanmedor.core.ads.instream.BGInstreamAdApiFailure
import com.lanmedor.core.ads.instream.BGInstreamAdContext
import com.lanmedor.core.ads.instream.InstreamAds
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdType
import com.lanmedor.core.ads.instream.model.BGInstreamVastModel
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstreamAdsRuntimeTest {

    private val server = TestBackend.server
    private val ads: InstreamAds = BGSdk.instreamAds()
    /**
     * The cast gives access to BGInstreamAdRepository's own loads and its endpoint constants.
     */
    private val repository = ads.repository() as BGInstreamAdRepository
    private val preroll = File("../stubs/data/ads/preroll.xml").readText()

    /**
     * Waits until the server has an event with this name and ad_id, then returns the params of the
     * last such event, so an older event of the same name cannot be read by mistake.
     */
    private fun event(name: String, adId: String): JsonObject {
        await("$name of $adId") { server.events.any { it.isEvent(name, adId) } }
        return server.events.last { it.isEvent(name, adId) }.getValue("event_params").jsonObject
    }

    /**
     * Events that lack event_name, event_params or ad_id simply do not match.
     */
    private fun JsonObject.isEvent(name: String, adId: String) =
        this["event_name"]?.jsonPrimitive?.content == name &&
            this["event_params"]?.jsonObject?.get("ad_id")?.jsonPrimitive?.content == adId

    private fun JsonObject.text(key: String) = this[key]?.jsonPrimitive?.content

    @Test
    fun theProviderHandsOutOneProcessWideModule() {
        // Two new providers must hand back the same module and the same engine factory as
        // BGSdk.instreamAds().
        assertSame(ads, BGInstreamAdsProviderImpl().provide())
        assertSame(ads.engineFactory(), BGInstreamAdsProviderImpl().provide().engineFactory())

        val fresh = BGInstreamAdsImpl()
        // Kotlin keeps a `by lazy` property's Lazy in a field named after the property plus
        // $delegate; reading it shows whether the component was built yet.
        val component = BGInstreamAdsImpl::class.java.getDeclaredField("component\$delegate")
            .apply { isAccessible = true }.get(fresh) as Lazy<*>
        fresh.engineFactory()
        // engineFactory alone must not build the component, while repository must.
        assertFalse(component.isInitialized())
        fresh.repository()
        assertTrue(component.isInitialized())
    }

    @Test
    fun eachTrackCallReachesTheAnalyticsUrl() {
        val type = BGInstreamAdType.VIDEO
        val context = BGInstreamAdContext(tagId = "tag-cdn", videoId = "every-call")
        val app = RuntimeEnvironment.getApplication()
        // ANDROID_ID is set so each event's device_id can be checked below.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        // Counting from the current size ignores events sent by earlier tests.
        val before = server.events.size
        with(ads.analytics()) {
            trackTagInitialized(context)
            trackTagRendered(12, context)
            trackTagViewed(context)
            trackRequested(type, "ima", "https://ads.example.test/tag", context)
            trackResponseReceived(type, 40, "ima", "a", null, null, context)
            trackRequestFailed(type, BGInstreamAdRequestError.NO_FILL, "none", 30, "ima", null, null, context)
            trackImpression(type, "a", "ima", 5, 15.0, null, null, context)
            trackRendered(type, 5, "a", "ima", null, null, context)
            trackRenderedFailed(type, 5, "a", "ima", null, context)
            trackMediaPlay(type, false, 15_000, "a", "ima", 5, null, null, context)
            trackPaused(type, "a", "ima", 5, 1.0, 15.0, null, context)
            trackPlayed(type, "a", "ima", 5, 1.0, 15.0, null, context)
            trackMuted(type, "a", "ima", 5, 1.0, 15.0, null, context)
            trackUnmuted(type, "a", "ima", 5, 1.0, 15.0, null, context)
            trackViewableImpression(type, "a", "ima", 5, 15.0, null, null, context)
            trackMediaQuartile(type, 25, 3_750, "a", "ima", 5, 15.0, null, null, context)
            trackClicked(type, "https://shop.example.test", "a", "ima", null, 2.0, 15.0, null, context)
            trackCompleted(type, "a", "ima", null, null, null, null, 5, 15.0, null, null, context)
            trackError(type, "boom", null, "a", "ima", null, null, 5, null, context)
            trackApiFailure("down", "https://api.example.test", null, null, null, 5, context)
            trackPlaybackFailed(type, "stalled", null, "ima", 5, null, context)
        }
        // Twenty-one track calls above; the wait needs that many new events, and the next line
        // keeps only those with this test's video_id.
        await("21 events") { server.events.size - before >= 21 }
        val mine = server.events.drop(before).filter { it.getValue("event_params").jsonObject.text("video_id") == "every-call" }
        // Twenty-one distinct names prove each call sent its own event, not just 21 events in all.
        assertEquals(21, mine.map { it.text("event_name") }.toSet().size)
        mine.forEach { event ->
            val params = event.getValue("event_params").jsonObject
            // Every event carries the environment and user id from TestBackend's settings, the
            // location loaded at start, the context's tag id and the device id.
            assertEquals("test", params.text("environment"))
            assertEquals("user-7", params.text("gen_user_id"))
            assertEquals("Lisbon", params.text("city"))
            assertEquals("PT", params.text("country_code"))
            assertEquals("tag-cdn", params.text("tag_id"))
            assertEquals("device-42", params.text("device_id"))
            // assertEquals against JsonNull fails when a key is missing, so these five keys must
            // be sent as JSON null rather than left out.
            listOf("genuin_session_id", "join_key", "video_cohort_ids", "hem", "dma_code")
                .forEach { assertEquals(JsonNull, params[it]) }
        }
    }

    @Test
    fun eventKeysFollowTheAnalyticsRules() {
        val analytics = ads.analytics()
        // No ad id, a blank ad URL and a brand id of 0.
        analytics.trackRequested(BGInstreamAdType.IN_STREAM, null, " ", BGInstreamAdContext(destinationBrandId = 0))
        // Duration 12 345 ms, a blank ad URL and brand 42 on an InFeed response.
        analytics.trackResponseReceived(
            BGInstreamAdType.InFeed, 1_500, null, "rules-1", " ", 12_345,
            BGInstreamAdContext(destinationBrandId = 42, contentType = "news"),
        )
        val received = event("Ad Response Received", "rules-1")
        // A blank ad_url is dropped, 12 345 ms becomes playback_length 12.345 seconds, the brand
        // id goes as text and the context's contentType becomes content_category.
        assertNull(received["ad_url"])
        assertEquals(12.345, received.text("playback_length")!!.toDouble(), 0.0)
        assertEquals("42", received.text("brand_id"))
        assertEquals("news", received.text("content_category"))
        assertEquals("house_ad", received.text("video_type"))
        assertEquals("audio", received.text("ad_format"))
        // Looked up by ad_type, since this request has no ad id and event() cannot find it.
        await("Ad Requested") { server.events.any { it.text("event_name") == "Ad Requested" && it.getValue("event_params").jsonObject.text("ad_type") == "in_stream" } }
        val requested = server.events.last { it.text("event_name") == "Ad Requested" && it.getValue("event_params").jsonObject.text("ad_type") == "in_stream" }
            .getValue("event_params").jsonObject
        // The blank URL sends no vast_url_hash, brand 0 sends no brand_id and the null source
        // sends no ad_source, while consent_string is still present.
        assertFalse("vast_url_hash" in requested)
        assertFalse("brand_id" in requested)
        assertFalse("ad_source" in requested)
        assertTrue("consent_string" in requested)

        analytics.trackRequested(BGInstreamAdType.VIDEO, "ima", "https://ads.example.test/tag?x=1", null)
        // A non-blank URL is sent as vastUrlHash of the exact URL string.
        await("hashed request") { server.events.any { it.getValue("event_params").jsonObject.text("vast_url_hash") == vastUrlHash("https://ads.example.test/tag?x=1") } }
    }

    @Test
    fun debugDetailsAreSentOnce() = runBlocking {
        // The creative load leaves details of its API call behind; the next error event carries
        // them in api_details, and the error after it carries none.
        repository.loadCreativeById("ua-1001")
        ads.analytics().trackError(BGInstreamAdType.VIDEO, "first", null, "debug-1", null, null, null, null, null, null)
        ads.analytics().trackError(BGInstreamAdType.VIDEO, "second", null, "debug-2", null, null, null, null, null, null)
        val details = event("Ad Error", "debug-1")["api_details"]!!.toString()
        assertTrue(details, details.contains("/cdn/instream/creatives/ua-1001.json"))
        assertNull(event("Ad Error", "debug-2")["api_details"])
    }

    @Test
    fun tagConfigComesFromTheCdnFirstThenTheApi() = runBlocking {
        // tag-cdn comes from the CDN, and loading it also stores its triton credential in
        // AdNetworkCredentials.
        val fromCdn = repository.loadTagConfig("tag-cdn")
        assertEquals("trt-cdn-7781", fromCdn?.adNetworkCredentials?.get("triton"))
        assertEquals("trt-cdn-7781", AdNetworkCredentials["triton"])

        // tag-api is fetched from the iab_standard_tag API, as the request log shows, and its
        // triton credential replaces the one stored above.
        val fromApi = LoadBGInstreamAdConfigUseCase(repository)("tag-api")
        assertEquals("ima-api-4410", fromApi?.adNetworkCredentials?.get("ima"))
        assertEquals("trt-api-0932", AdNetworkCredentials["triton"])
        assertTrue(server.requests.any { it.startsWith("GET /goservices/iab_standard_tag?tag_id=tag-api") })
        // A tag known to neither source gives null.
        assertNull(repository.loadTagConfig("tag-none"))
    }

    @Test
    fun adFeedTreatsAnEmptyCdnFeedAsAMiss() = runBlocking {
        // The CDN feed for tag-cdn lists two feeds and stores its ima credential.
        assertEquals(listOf("feed-101", "feed-102"), repository.loadAdFeed("tag-cdn")?.feeds?.map { it.text("id") })
        assertEquals("ima-cdn-5521", AdNetworkCredentials["ima"])

        // For tag-api the API feed is used, giving feed-201 and storing its triton credential.
        val fromApi = LoadBGInstreamAdFeedUseCase(repository)("tag-api")
        assertEquals(listOf("feed-201"), fromApi?.feeds?.map { it.text("id") })
        assertEquals("trt-feed-6610", AdNetworkCredentials["triton"])

        val failures = mutableListOf<BGInstreamAdApiFailure>()
        // When no feed is found, onFailure is called once with the AD_CREATIVE_FEED endpoint and
        // status 404.
        assertNull(repository.loadAdFeed("tag-none") { failures += it })
        assertEquals(listOf(BGInstreamAdRepository.AD_CREATIVE_FEED), failures.map { it.endpoint })
        assertEquals(404, failures.single().statusCode)
        // With a null callback the same miss still returns null without throwing.
        assertNull(repository.loadAdFeed("tag-none", null))
    }

    @Test
    fun vastXmlIsDownloadedAndFailuresNameTheUrl() = runBlocking {
        // The use case returns the downloaded XML text equal to the file's own text.
        assertEquals(preroll, FetchBGInstreamVastUseCase(repository)("${server.baseUrl}/ads/preroll.xml"))
        val missing = "${server.baseUrl}/ads/missing.xml"
        val failures = mutableListOf<BGInstreamAdApiFailure>()
        assertNull(repository.fetchVastXml(missing) { failures += it })
        // For a failed download the failure's endpoint is the full URL itself, not an endpoint
        // constant.
        assertEquals(missing, failures.single().endpoint)
    }

    @Test
    fun creativeIsLoadedByUniversalAdId() = runBlocking {
        val creative = repository.loadCreativeById("ua-1001")
        assertEquals(BGInstreamVastModel("ad-1001", "ua-1001", "https://media.example.test/ads/spring-sale.mp4", 15.0, "https://shop.example.test/spring"), creative)
        // An unknown universal ad id gives null rather than a partly filled model.
        assertNull(repository.loadCreativeById("ua-none"))
    }

    @Test
    fun tritonTurnsPostedVastIntoTheCreative() = runBlocking {
        // The use case turns the preroll VAST into its creative, with universal ad id ua-1001 and
        // a 15-second duration.
        val creative = ResolveBGInstreamTritonUseCase(repository)(preroll)
        assertEquals("ua-1001", creative?.universalAdId)
        assertEquals(15.0, creative?.durationSeconds)
        val failures = mutableListOf<BGInstreamAdApiFailure>()
        assertNull(repository.loadVastCreative("<VAST/>") { failures += it })
        // An empty VAST gives null and one failure naming the VAST_XML_TRITON endpoint.
        assertEquals(BGInstreamAdRepository.VAST_XML_TRITON, failures.single().endpoint)
    }
}
