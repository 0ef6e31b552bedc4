package com.lanmedor.core.ads.instream

import com.lanmedor.core.BGSdk
import com.lanmedor.core.ads.instream.model.BGInstreamAdTagModel
import com.lanmedor.core.ads.instream.model.BGInstreamVastModel
import com.lanmedor.core.model.FeedResponseModel

/** Loads what in-stream ads need: tag configs, ad feeds, VAST XML and creatives. A failure gives null. */
interface InstreamAdRepository {
    suspend fun loadTagConfig(tagId: String): BGInstreamAdTagModel?

    suspend fun loadAdFeed(
        tagId: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)? = null,
    ): FeedResponseModel?

    suspend fun fetchVastXml(
        adsUrl: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)? = null,
    ): String?

    suspend fun loadCreativeById(universalAdId: String): BGInstreamVastModel?

    suspend fun loadVastCreative(
        vastXml: String,
        onFailure: ((BGInstreamAdApiFailure) -> Unit)? = null,
    ): BGInstreamVastModel?

    /** Where the CDN keeps each file, under the CDN base URL of the settings. */
    companion object {
        fun tagDetailsUrl(tagId: String): String = cdnUrl("instream/tags/$tagId.json")

        fun adFeedUrl(tagId: String): String = cdnUrl("instream/feeds/$tagId.json")

        fun creativeUrl(universalAdId: String): String = cdnUrl("instream/creatives/$universalAdId.json")

        private fun cdnUrl(path: String): String = "${BGSdk.settings.cdnBaseUrl.trimEnd('/')}/$path"
    }
}
