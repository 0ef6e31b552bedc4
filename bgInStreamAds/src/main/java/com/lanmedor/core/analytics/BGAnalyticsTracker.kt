package com.lanmedor.core.analytics

import com.lanmedor.core.logger.BGSDKLogger
import com.lanmedor.core.network.BGNetworkManager
import com.lanmedor.core.network.toJsonElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class BGAnalyticsEvent(
    val eventName: String,
    val eventParams: Map<String, Any?>,
)

/** Where the core's background work runs: analytics delivery and the location look-up. */
internal val analyticsScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/**
 * Posts each event as JSON (`event_name`, `event_params`) to the analytics URL, in the
 * background; a failed post is logged and dropped.
 */
class BGAnalyticsTracker(
    private val networkManager: BGNetworkManager,
    private val analyticsUrl: String,
) {
    fun track(event: BGAnalyticsEvent) {
        val json = JsonObject(
            mapOf(
                "event_name" to JsonPrimitive(event.eventName),
                "event_params" to event.eventParams.toJsonElement(),
            )
        ).toString()
        analyticsScope.launch {
            try {
                networkManager.execute(analyticsUrl, method = "POST", body = json, withAuth = true, record = false)
            } catch (e: Exception) {
                BGSDKLogger.d("BGAnalyticsTracker: ${event.eventName} not sent — ${e.message}")
            }
        }
    }
}
