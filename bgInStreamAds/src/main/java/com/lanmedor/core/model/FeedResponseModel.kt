/*
 * Holds one ad feed response. A missing feeds key decodes to an empty list, which
 * loadAdFeedFromCdn treats as no feed.
 */
package com.lanmedor.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class FeedResponseModel(
    val feeds: List<JsonObject> = emptyList(),
    @SerialName("ad_network_credentials") val adNetworkCredentials: Map<String, String> = emptyMap(),
)
