package com.lanmedor.core.ads.external

import com.lanmedor.core.ads.instream.model.BGInstreamAdTagModel
import com.lanmedor.core.model.FeedResponseModel
import java.util.concurrent.ConcurrentHashMap

/** The ad network credentials that the loaded tags and feeds carried, by network; the newest wins. */
object AdNetworkCredentials {
    private val credentials = ConcurrentHashMap<String, String>()

    operator fun get(network: String): String? = credentials[network]

    internal fun putAll(captured: Map<String, String>) = credentials.putAll(captured)
}

fun BGInstreamAdTagModel.captureAdNetworkCredentials() = AdNetworkCredentials.putAll(adNetworkCredentials)

fun FeedResponseModel.captureAdNetworkCredentials() = AdNetworkCredentials.putAll(adNetworkCredentials)
