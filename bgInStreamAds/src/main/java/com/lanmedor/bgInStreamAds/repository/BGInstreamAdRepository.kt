/*
 * Loads instream ad data: tag configs and ad feeds come from a CDN URL first and fall back to an
 * API endpoint, and credentials are captured from whichever result is returned. VAST XML is
 * downloaded from an ad URL and posted to an endpoint that returns a VAST model, and creatives can
 * also be loaded by universal ad id. Each request writes its request id into a private field
 * through onRequestReady. Optional failure callbacks are wrapped by reporting so that they receive
 * failures tagged with an endpoint.
 */
package com.lanmedor.bgInStreamAds.repository

import com.lanmedor.core.ads.external.captureAdNetworkCredentials
import com.lanmedor.core.ads.instream.BGInstreamAdApiFailure
import com.lanmedor.core.ads.instream.InstreamAdRepository
import com.lanmedor.core.ads.instream.model.BGInstreamAdTagModel
import com.lanmedor.core.ads.instream.model.BGInstreamAdTagResponseModel
import com.lanmedor.core.ads.instream.model.BGInstreamVastModel
import com.lanmedor.core.model.FeedResponseModel
import com.lanmedor.core.network.BGNetworkRequestModel
import com.lanmedor.core.repository.BGRepository
import javax.inject.Inject

class BGInstreamAdRepository @Inject constructor(
) : BGRepository(), InstreamAdRepository {

    /**
     * Each field holds the id of the latest request of one kind and is overwritten by every new
     * request of that kind.
     */
    private var configRequestId = ""
    private var cdnConfigRequestId = ""
    private var creativeRequestId = ""
    private var feedRequestId = ""
    private var cdnFeedRequestId = ""
    private var tritonRequestId = ""

    // Tries the CDN copy first and falls back to the API.
    override suspend fun loadTagConfig(tagId: String): BGInstreamAdTagModel? {
        // A CDN response without a tag also returns null here, so it falls through to the API call
        // just like a failed CDN fetch. Credentials are captured from whichever source supplied
        // the model.
        loadTagConfigFromCdn(tagId)?.let { return it.also { it.captureAdNetworkCredentials() } }
        val request = BGNetworkRequestModel(
            url = AD_CREATIVE,
            queryParams = mapOf(QUERY_TAG_ID to tagId),
            onRequestReady = { requestId -> configRequestId = requestId },
        )
        val response = fetch(request, BGInstreamAdTagResponseModel.serializer())
        return response?.iabStandardTag?.also { it.captureAdNetworkCredentials() }
    }

    private suspend fun loadTagConfigFromCdn(tagId: String): BGInstreamAdTagModel? {
        val request = BGNetworkRequestModel(
            url = InstreamAdRepository.tagDetailsUrl(tagId),
            onRequestReady = { requestId -> cdnConfigRequestId = requestId },
        )
        val response = fetchFromUrl(request, BGInstreamAdTagResponseModel.serializer(), false)
        return response?.iabStandardTag
    }

    // Tries the CDN feed first and falls back to the API.
    override suspend fun loadAdFeed(
        tagId: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)?,
    ): FeedResponseModel? {
        // The CDN attempt gets no onFailure, so the caller hears only of API failures. A feed that
        // is missing or empty on the CDN triggers the API request below.
        loadAdFeedFromCdn(tagId)?.let { return it.also { it.captureAdNetworkCredentials() } }
        val request = BGNetworkRequestModel(
            url = AD_CREATIVE_FEED,
            queryParams = mapOf(QUERY_TAG_ID to tagId),
            onRequestReady = { requestId -> feedRequestId = requestId },
        )
        // Errors are tagged with AD_CREATIVE_FEED. With a null onFailure, fetch receives null
        // instead of a wrapper.
        return fetch(
            request = request,
            serializer = FeedResponseModel.serializer(),
            onFailure = onFailure.reporting(AD_CREATIVE_FEED),
        )?.also { it.captureAdNetworkCredentials() }
    }

    // An empty CDN feed counts as missing.
    private suspend fun loadAdFeedFromCdn(tagId: String): FeedResponseModel? {
        val request = BGNetworkRequestModel(
            url = InstreamAdRepository.adFeedUrl(tagId),
            onRequestReady = { requestId -> cdnFeedRequestId = requestId },
        )
        val response = fetchFromUrl(request, FeedResponseModel.serializer(), false)
        // Example: a response whose feeds list has size 0 becomes null, so loadAdFeed goes on to
        // query the API.
        return response?.takeIf { it.feeds.isNotEmpty() }
    }

    /**
     * Failures are tagged with the ad URL itself rather than with one of the fixed endpoint paths.
     */
    override suspend fun fetchVastXml(
        adsUrl: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)?,
    ): String? = downloadString(adsUrl, onFailure.reporting(adsUrl))

    override suspend fun loadCreativeById(universalAdId: String): BGInstreamVastModel? {
        // fullUrlMode is set only here. No failure callback is passed, so the caller sees only the
        // nullable result.
        val request = BGNetworkRequestModel(
            url = InstreamAdRepository.creativeUrl(universalAdId),
            fullUrlMode = true,
            onRequestReady = { requestId -> creativeRequestId = requestId },
        )
        return fetchFromUrl(request, BGInstreamVastModel.serializer(), false)
    }

    override suspend fun loadVastCreative(
        vastXml: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)?,
    ): BGInstreamVastModel? {
        // The raw XML is sent in the body under the xml_content key, and errors are tagged with
        // VAST_XML_TRITON.
        return post(
            request = BGNetworkRequestModel(
                url = VAST_XML_TRITON,
                body = mapOf(BODY_XML_CONTENT to vastXml),
                onRequestReady = { requestId -> tritonRequestId = requestId },
            ),
            serializer = BGInstreamVastModel.serializer(),
            false,
            onFailure = onFailure.reporting(VAST_XML_TRITON),
        )
    }

    // Wraps the failure callback so errors are reported with the endpoint they came from.
    private fun ((BGInstreamAdApiFailure) -> Unit)?.reporting(
        endpoint: String,
    ): ((Exception) -> Unit)? {
        // A null callback yields null rather than a wrapper, so callers that passed no handler
        // also pass none downstream.
        val handler = this ?: return null
        // Example: an exception from the feed endpoint reaches the handler as
        // BGInstreamAdApiFailure.from(AD_CREATIVE_FEED, error).
        return { error -> handler(BGInstreamAdApiFailure.from(endpoint, error)) }
    }

    /**
     * The paths serve both as request URLs and as endpoint labels in failure reports. Changing one
     * alters what the failure handlers see.
     */
    companion object {
        const val AD_CREATIVE = "/goservices/iab_standard_tag"
        const val AD_CREATIVE_FEED = "/goservices/iab_standard_tag/feed"
        const val VAST_XML_TRITON = "/goservices/dsp/creative/vastxml/triton"

        private const val QUERY_TAG_ID = "tag_id"
        private const val BODY_XML_CONTENT = "xml_content"
    }
}
