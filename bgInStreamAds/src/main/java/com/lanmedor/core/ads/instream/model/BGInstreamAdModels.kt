/*
 * Models the JSON of tag configs, VAST creatives and waterfall slots for kotlinx.serialization.
 * Every field except adTagUrl has a default, so a missing key yields null or an empty map instead
 * of a decoding failure.
 */
package com.lanmedor.core.ads.instream.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BGInstreamAdTagResponseModel(
    @SerialName("iab_standard_tag") val iabStandardTag: BGInstreamAdTagModel? = null,
)

/**
 * A tag without a credentials key decodes to an empty map, so captureAdNetworkCredentials adds
 * nothing from it.
 */
@Serializable
data class BGInstreamAdTagModel(
    @SerialName("ad_network_credentials") val adNetworkCredentials: Map<String, String> = emptyMap(),
)

@Serializable
data class BGInstreamVastModel(
    @SerialName("ad_id") val adId: String? = null,
    @SerialName("universal_ad_id") val universalAdId: String? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Double? = null,
    @SerialName("click_through_url") val clickThroughUrl: String? = null,
)

/** One slot of a waterfall: inline VAST XML, or else the tag URL to fetch it from. */
@Serializable
data class BGInstreamImaAdSlot(
    @SerialName("ad_tag_url") val adTagUrl: String,
    @SerialName("vast_xml") val vastXml: String? = null,
)
