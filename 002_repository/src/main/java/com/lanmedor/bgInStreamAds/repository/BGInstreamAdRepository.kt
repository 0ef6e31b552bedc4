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

/**
 * Loads instream ad tag configs, ad feeds and VAST creatives, trying the CDN before the
 * authenticated API where both exist.
 */
class BGInstreamAdRepository @Inject constructor() : BGRepository(), InstreamAdRepository {

    // ---- request ids captured from the most recent call of each kind ----
    private var configRequestId: String = ""
    /**
     * Each field is overwritten by the next call of its kind, so it holds only the latest id.
     */
    private var cdnConfigRequestId: String = ""
    private var creativeRequestId: String = ""
    private var feedRequestId: String = ""
    private var cdnFeedRequestId: String = ""
    private var tritonRequestId: String = ""

    /**
     * CDN-first: fetch the tag config from the CDN and only fall back to the authenticated
     * `/iab_standard_tag` API when the CDN returns nothing.
     */
    override suspend fun loadTagConfig(tagId: String): BGInstreamAdTagModel? {
        // A null from the CDN falls back to the API; CDN failures are not reported to any caller.
        val model = loadTagConfigFromCdn(tagId) ?: run {
            val request = BGNetworkRequestModel(
                path = AD_CREATIVE,
                queryParams = mapOf(QUERY_TAG_ID to tagId),
                captureRequestId = { configRequestId = it }
            )
            fetch(request, BGInstreamAdTagResponseModel.serializer())?.iabStandardTag
        }
        // Credentials are captured from whichever source supplied the model, and only when one
        // did.
        model?.captureAdNetworkCredentials()
        return model
    }

    private suspend fun loadTagConfigFromCdn(tagId: String): BGInstreamAdTagModel? {
        val request = BGNetworkRequestModel(
            path = InstreamAdRepository.tagDetailsUrl(tagId),
            captureRequestId = { cdnConfigRequestId = it }
        )
        return fetchFromUrl(request, BGInstreamAdTagResponseModel.serializer(), false)?.iabStandardTag
    }

    /** CDN-first ad loader: try the CDN feed, and fall back to the authenticated `/feed` API when the CDN has no feed. */
    override suspend fun loadAdFeed(
        tagId: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)?
    ): FeedResponseModel? {
        // Falls back when the CDN fetch fails, returns nothing, or returns an empty `feeds` list;
        // CDN failures are never passed to onFailure, only failures of the `/feed` call are.
        val feedResponse = loadAdFeedFromCdn(tagId) ?: run {
            val request = BGNetworkRequestModel(
                path = AD_CREATIVE_FEED,
                queryParams = mapOf(QUERY_TAG_ID to tagId),
                captureRequestId = { feedRequestId = it }
            )
            fetch(request, FeedResponseModel.serializer(), reporting(onFailure, AD_CREATIVE_FEED))
        }
        feedResponse?.captureAdNetworkCredentials()
        return feedResponse
    }

    private suspend fun loadAdFeedFromCdn(tagId: String): FeedResponseModel? {
        val request = BGNetworkRequestModel(
            path = InstreamAdRepository.adFeedUrl(tagId),
            captureRequestId = { cdnFeedRequestId = it }
        )
        val response = fetchFromUrl(request, FeedResponseModel.serializer(), false) ?: return null
        // An empty `feeds` list counts as a miss so the caller falls back to the authenticated `/feed` API.
        return response.takeIf { it.feeds.isNotEmpty() }
    }

    /**
     * Failures are reported against adsUrl itself, not a fixed API path.
     */
    override suspend fun fetchVastXml(adsUrl: String, onFailure: ((BGInstreamAdApiFailure) -> Unit)?): String? =
        downloadString(adsUrl, reporting(onFailure, adsUrl))

    /** Fetches the VAST creative for the given universal ad id from the CDN. */
    override suspend fun loadCreativeById(universalAdId: String): BGInstreamVastModel? =
        fetchFromUrl(
            BGNetworkRequestModel(
                path = InstreamAdRepository.creativeUrl(universalAdId),
                isCallParallel = true,
                captureRequestId = { creativeRequestId = it }
            ),
            BGInstreamVastModel.serializer(),
            false
        )

    /**
     * Sends the raw VAST XML as the `xml_content` body field and returns the server's parsed
     * model, reporting failures against the triton path.
     */
    override suspend fun loadVastCreative(
        vastXml: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)?
    ): BGInstreamVastModel? =
        post(
            BGNetworkRequestModel(
                path = VAST_XML_TRITON,
                params = mapOf(BODY_XML_CONTENT to vastXml),
                captureRequestId = { tritonRequestId = it }
            ),
            BGInstreamVastModel.serializer(),
            false,
            reporting(onFailure, VAST_XML_TRITON)
        )

    /**
     * Returns null when no handler is given, so the request runs with no failure callback;
     * otherwise each exception is wrapped with the given url before it reaches the handler.
     */
    private fun reporting(
        handler: ((BGInstreamAdApiFailure) -> Unit)?,
        url: String
    ): ((Exception) -> Unit)? = handler?.let { { error -> it(BGInstreamAdApiFailure.from(url, error)) } }

    companion object {
        const val AD_CREATIVE = "/goservices/iab_standard_tag"
        const val AD_CREATIVE_FEED = "/goservices/iab_standard_tag/feed"
        const val VAST_XML_TRITON = "/goservices/dsp/creative/vastxml/triton"

        private const val QUERY_TAG_ID = "tag_id"
        private const val BODY_XML_CONTENT = "xml_content"
    }
}
