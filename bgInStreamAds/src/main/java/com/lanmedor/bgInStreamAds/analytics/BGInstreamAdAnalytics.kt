/*
 * Turns in-stream ad lifecycle callbacks into analytics events. Each public track method builds a
 * fresh mutable parameter map and fills its event-specific keys. It then adds shared video,
 * ad-context and placeholder keys through the private put helpers. Every path ends in the private
 * track method, which adds device, environment, user and location fields from the injected
 * providers and passes a BGAnalyticsEvent to BGAnalyticsTracker. Later writes to the same key
 * replace earlier ones, so the order of helper calls decides which value is sent. Four events also
 * pull accumulated API and resource details at send time.
 */
package com.lanmedor.bgInStreamAds.analytics

import com.lanmedor.core.ads.instream.BGInstreamAdContext
import com.lanmedor.core.ads.instream.InstreamAdAnalytics
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdType
import com.lanmedor.core.analytics.ApiDetailsProvider
import com.lanmedor.core.analytics.BGAnalyticsEvent
import com.lanmedor.core.analytics.BGAnalyticsTracker
import com.lanmedor.core.analytics.ExtraInfoProvider
import com.lanmedor.core.analytics.LocationInfoProvider
import com.lanmedor.core.analytics.ResourceDetailsProvider
import com.lanmedor.core.analytics.UserInfoProvider

import javax.inject.Inject

/**
 * Implements InstreamAdAnalytics through constructor injection. The class holds no fields beyond
 * the tracker and the five providers, and the providers are queried each time an event is built,
 * so no provider value is cached between events.
 */
class BGInstreamAdAnalytics @Inject constructor(
    private val analyticsTracker: BGAnalyticsTracker,
    private val extraInfoProvider: ExtraInfoProvider,
    private val locationInfoProvider: LocationInfoProvider,
    private val userInfoProvider: UserInfoProvider,
    private val apiDetailsProvider: ApiDetailsProvider,
    private val resourceDetailsProvider: ResourceDetailsProvider
) : InstreamAdAnalytics {

    /**
     * Tag events pass null as adType to putUserScreenVideoContext, so video_type and ad_format
     * never appear for them. Only video_id and ad_size from the context can come through that
     * helper.
     */
    override fun trackTagInitialized(adContext: BGInstreamAdContext?) {
        val eventParams = mutableMapOf<String, Any?>()
        // putUserScreenVideoContext and putAdContext write disjoint keys, so swapping their order
        // would not change this payload.
        putUserScreenVideoContext(eventParams, null, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        track(
            BGInstreamAdEventName.TAG_INITIALIZED,
            eventParams
        )
    }

    /**
     * Same keys as trackTagInitialized, plus latency and the drained debug details. A null
     * latencyMs leaves the key out instead of sending null.
     */
    override fun trackTagRendered(latencyMs: Long?, adContext: BGInstreamAdContext?) {
        val eventParams = mutableMapOf<String, Any?>()
        putUserScreenVideoContext(eventParams, null, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "latency", latencyMs)
        putDebugDetails(eventParams)
        track(
            BGInstreamAdEventName.TAG_RENDERED,
            eventParams
        )
    }

    /**
     * Payload shape is identical to trackTagInitialized; only the event name differs.
     */
    override fun trackTagViewed(adContext: BGInstreamAdContext?) {
        val eventParams = mutableMapOf<String, Any?>()
        putUserScreenVideoContext(eventParams, null, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        track(
            BGInstreamAdEventName.TAG_VIEWED,
            eventParams
        )
    }

    override fun trackRequested(
        adType: BGInstreamAdType,
        adSource: String?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        // ad_type is seeded at construction because adType is non-null here. The map carries
        // adType.value, not the enum itself.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        // Only the value computed by vastUrlHash from the URL goes under vast_url_hash. A null,
        // empty or whitespace-only adsUrl skips the call to vastUrlHash and leaves the key out.
        putIfNotNull(eventParams, "vast_url_hash", adsUrl?.takeIf { it.isNotBlank() }?.let { vastUrlHash(it) })
        putIfNotNull(eventParams, "ad_source", adSource)
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        track(
            BGInstreamAdEventName.AD_REQUESTED,
            eventParams
        )
    }

    /**
     * Records a filled response: is_filled is always true and is_skipable is always false on this
     * event.
     */
    override fun trackResponseReceived(
        adType: BGInstreamAdType,
        adResponseLatencyMs: Long,
        adSource: String?,
        adId: String?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        // The response latency is written under both ad_response_latency_ms and the generic
        // latency key, so the two always carry the same number.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "ad_response_latency_ms" to adResponseLatencyMs,
            "latency" to adResponseLatencyMs,
            "is_filled" to true,
            "is_skipable" to false
        )
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "ad_id", adId)
        // A blank URL is treated like a missing one, so ad_url never carries an empty string.
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // The millisecond position is converted to seconds as a Double, for example 12500 ms
        // becomes 12.5. A null position leaves playback_length unset.
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        // content_category repeats adContext.contentType, which putAdContext already wrote as
        // content_type. With a context present, both keys hold the same value; with a null
        // context, neither appears.
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        // Debug details are drained after all event keys are in place and before track adds the
        // common context.
        putDebugDetails(eventParams)
        track(
            BGInstreamAdEventName.AD_RESPONSE_RECEIVED,
            eventParams
        )
    }

    /**
     * Failure variant of the response event. error_type comes from the error enum's value, and
     * errorMessage is stored unchanged.
     */
    override fun trackRequestFailed(
        adType: BGInstreamAdType,
        errorType: BGInstreamAdRequestError,
        errorMessage: String,
        vastResponseLatencyMs: Long,
        adSource: String?,
        errorResponse: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        // As on the success path, the latency appears twice, under vast_response_latency_ms and
        // under latency.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "error_type" to errorType.value,
            "error_message" to errorMessage,
            "vast_response_latency_ms" to vastResponseLatencyMs,
            "latency" to vastResponseLatencyMs
        )
        // errorResponse is stored as given, even when blank; only null omits it. ad_url and
        // resource_url elsewhere also drop blank strings.
        putIfNotNull(eventParams, "error_response", errorResponse)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_REQUEST_FAILED,
            eventParams
        )
    }

    /**
     * adDurationSeconds arrives in seconds and goes to video_length unchanged. The position
     * arrives in milliseconds and is divided, so both fields end up in seconds.
     */
    override fun trackImpression(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        impressionLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        // A null impression latency omits latency rather than reporting zero.
        putIfNotNull(eventParams, "latency", impressionLatencyMs)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_IMPRESSION,
            eventParams
        )
    }

    /**
     * The render event is one of the four that attach drained debug details.
     */
    override fun trackRendered(
        adType: BGInstreamAdType,
        adRenderLatencyMs: Long?,
        adId: String?,
        adSource: String?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        // The render latency is written as both ad_render_latency_ms and latency, and both are
        // skipped together when adRenderLatencyMs is null.
        putIfNotNull(eventParams, "ad_render_latency_ms", adRenderLatencyMs)
        putIfNotNull(eventParams, "latency", adRenderLatencyMs)
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        putDebugDetails(eventParams)
        track(
            BGInstreamAdEventName.AD_RENDERED,
            eventParams
        )
    }

    /**
     * Unlike trackRendered, the render failure sends no ad_url and no debug details. latency is
     * its only timing field.
     */
    override fun trackRenderedFailed(
        adType: BGInstreamAdType,
        renderFailLatencyMs: Long?,
        adId: String?,
        adSource: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        putIfNotNull(eventParams, "latency", renderFailLatencyMs)
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_RENDERED_FAILED,
            eventParams
        )
    }

    /**
     * The only event that takes the ad duration in milliseconds rather than seconds.
     */
    override fun trackMediaPlay(
        adType: BGInstreamAdType,
        isMutedPlay: Boolean,
        adDurationMs: Long?,
        adId: String?,
        adSource: String?,
        mediaPlayLatencyMs: Long?,
        adsUrl: String?,
        requestPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        // is_autoplay is hard-coded true for every media play event, while is_muted_play reflects
        // the caller's flag.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "is_autoplay" to true,
            "is_muted_play" to isMutedPlay
        )
        putIfNotNull(eventParams, "ad_duration_ms", adDurationMs)
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", mediaPlayLatencyMs)
        // adDurationMs feeds two keys: raw milliseconds in ad_duration_ms and seconds in
        // video_length. For example, 30000 gives 30000 and 30.0.
        putIfNotNull(eventParams, "video_length", adDurationMs?.div(MILLIS_PER_SECOND))
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // playback_length comes from requestPositionMs, divided into seconds like the other
        // millisecond positions.
        putIfNotNull(eventParams, "playback_length", requestPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_MEDIA_PLAY,
            eventParams
        )
    }

    /**
     * Pause, play, mute and unmute all go through trackPlaybackMoment and differ only in the event
     * name. Their positions and durations already arrive in seconds, so no conversion happens on
     * this path.
     */
    override fun trackPaused(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        pauseLatencyMs: Long?,
        pausePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        trackPlaybackMoment(
            eventName = BGInstreamAdEventName.AD_PAUSED,
            adType = adType,
            adId = adId,
            adSource = adSource,
            latencyMs = pauseLatencyMs,
            positionSeconds = pausePositionSeconds,
            adDurationSeconds = adDurationSeconds,
            adsUrl = adsUrl,
            adContext = adContext
        )
    }

    /**
     * Delegates with AD_PLAYED and the same payload shape as trackPaused.
     */
    override fun trackPlayed(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        playLatencyMs: Long?,
        playPositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        trackPlaybackMoment(
            eventName = BGInstreamAdEventName.AD_PLAYED,
            adType = adType,
            adId = adId,
            adSource = adSource,
            latencyMs = playLatencyMs,
            positionSeconds = playPositionSeconds,
            adDurationSeconds = adDurationSeconds,
            adsUrl = adsUrl,
            adContext = adContext
        )
    }

    /**
     * Delegates with AD_MUTED; the mute position is forwarded as seconds.
     */
    override fun trackMuted(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        muteLatencyMs: Long?,
        mutePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        trackPlaybackMoment(
            eventName = BGInstreamAdEventName.AD_MUTED,
            adType = adType,
            adId = adId,
            adSource = adSource,
            latencyMs = muteLatencyMs,
            positionSeconds = mutePositionSeconds,
            adDurationSeconds = adDurationSeconds,
            adsUrl = adsUrl,
            adContext = adContext
        )
    }

    /**
     * Delegates with AD_UNMUTED; the unmute position is forwarded as seconds.
     */
    override fun trackUnmuted(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        unmuteLatencyMs: Long?,
        unmutePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        trackPlaybackMoment(
            eventName = BGInstreamAdEventName.AD_UNMUTED,
            adType = adType,
            adId = adId,
            adSource = adSource,
            latencyMs = unmuteLatencyMs,
            positionSeconds = unmutePositionSeconds,
            adDurationSeconds = adDurationSeconds,
            adsUrl = adsUrl,
            adContext = adContext
        )
    }

    /**
     * Builds the payload for the four playback-moment events. positionSeconds and
     * adDurationSeconds are stored without conversion, so a caller passing milliseconds would
     * report values a thousand times too large.
     */
    private fun trackPlaybackMoment(
        eventName: String,
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        latencyMs: Long?,
        positionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", latencyMs)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // Here playback_length is the raw seconds value, unlike most other events, which divide a
        // millisecond position.
        putIfNotNull(eventParams, "playback_length", positionSeconds)
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            eventName,
            eventParams
        )
    }

    /**
     * Payload matches trackImpression apart from the event name and the extra flag below.
     */
    override fun trackViewableImpression(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        viewableLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        // mrc_compliant is always true on this event. Nothing in this method measures viewability;
        // the flag is sent whenever the caller reports the event.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "mrc_compliant" to true
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", viewableLatencyMs)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_VIEWABLE_IMPRESSION,
            eventParams
        )
    }

    /**
     * The quartile number is stored exactly as passed, with no range check.
     */
    override fun trackMediaQuartile(
        adType: BGInstreamAdType,
        quartile: Int,
        playbackPositionMs: Long,
        adId: String?,
        adSource: String?,
        quartileLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        requestPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "quartile" to quartile
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", quartileLatencyMs)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // playback_length on this event is derived from requestPositionMs, converted to seconds.
        putIfNotNull(eventParams, "playback_length", requestPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_MEDIA_QUARTILE,
            eventParams
        )
    }

    /**
     * Click events take the click position and ad duration already in seconds.
     */
    override fun trackClicked(
        adType: BGInstreamAdType,
        destinationUrl: String,
        adId: String?,
        adSource: String?,
        message: String?,
        clickPositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        // destinationUrl is required and stored under link without the blank check that ad_url
        // gets, so an empty string is sent as is.
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "link" to destinationUrl
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        // A blank or whitespace-only message is dropped rather than sent.
        putIfNotNull(eventParams, "message", message?.takeIf { it.isNotBlank() })
        // clickPositionSeconds is already in seconds and is stored unchanged.
        putIfNotNull(eventParams, "playback_length", clickPositionSeconds)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            eventName = BGInstreamAdEventName.AD_CLICKED,
            eventParams = eventParams
        )
    }

    /**
     * The completion payload carries the same keys as trackImpression.
     */
    override fun trackCompleted(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        brandId: Int?,
        embedStyle: String?,
        embedType: String?,
        ctaName: String?,
        completedLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        requestPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value
        )
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", completedLatencyMs)
        putIfNotNull(eventParams, "video_length", adDurationSeconds)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // Completion reports requestPositionMs, converted to seconds, as playback_length.
        putIfNotNull(eventParams, "playback_length", requestPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        track(
            BGInstreamAdEventName.AD_COMPLETED,
            eventParams
        )
    }

    /**
     * Ad errors carry the raw error text under error, not error_type or error_message as request
     * failures do.
     */
    override fun trackError(
        adType: BGInstreamAdType,
        error: String,
        errorResponse: String?,
        adId: String?,
        adSource: String?,
        adsUrl: String?,
        isSkipable: Boolean?,
        errorLatencyMs: Long?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "error" to error
        )
        putIfNotNull(eventParams, "error_response", errorResponse)
        putIfNotNull(eventParams, "ad_id", adId)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "ad_url", adsUrl?.takeIf { it.isNotBlank() })
        // is_skipable appears only when the caller knows it; null omits the key.
        // trackResponseReceived, by contrast, always sends false.
        putIfNotNull(eventParams, "is_skipable", isSkipable)
        putIfNotNull(eventParams, "latency", errorLatencyMs)
        putIfNotNull(eventParams, "playback_length", playbackPositionMs?.div(MILLIS_PER_SECOND))
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        putIfNotNull(eventParams, "content_category", adContext?.contentType)
        putDebugDetails(eventParams)
        track(
            BGInstreamAdEventName.AD_ERROR,
            eventParams
        )
    }

    /**
     * Unlike every other ad event here, adType is nullable on this event.
     */
    override fun trackApiFailure(
        error: String,
        resourceUrl: String?,
        errorResponse: String?,
        adType: BGInstreamAdType?,
        adSource: String?,
        latencyMs: Long?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "error" to error
        )
        // With a null adType, ad_type is omitted, and the same null flowing into
        // putUserScreenVideoContext also drops video_type and ad_format.
        putIfNotNull(eventParams, "ad_type", adType?.value)
        putIfNotNull(eventParams, "error_response", errorResponse)
        putIfNotNull(eventParams, "resource_url", resourceUrl?.takeIf { it.isNotBlank() })
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", latencyMs)
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        track(
            BGInstreamAdEventName.API_FAILURE,
            eventParams
        )
    }

    /**
     * Same error shape as trackApiFailure, but adType is required, so ad_type, video_type and
     * ad_format are always present.
     */
    override fun trackPlaybackFailed(
        adType: BGInstreamAdType,
        error: String,
        errorResponse: String?,
        adSource: String?,
        latencyMs: Long?,
        resourceUrl: String?,
        adContext: BGInstreamAdContext?,
    ) {
        val eventParams = mutableMapOf<String, Any?>(
            "ad_type" to adType.value,
            "error" to error
        )
        putIfNotNull(eventParams, "error_response", errorResponse)
        putIfNotNull(eventParams, "ad_source", adSource)
        putIfNotNull(eventParams, "latency", latencyMs)
        // A blank resourceUrl is dropped, matching the handling in trackApiFailure.
        putIfNotNull(eventParams, "resource_url", resourceUrl?.takeIf { it.isNotBlank() })
        putUserScreenVideoContext(eventParams, adType, adContext)
        putAdContext(eventParams, adContext)
        putUnsupportedSpecPlaceholders(eventParams)
        track(
            BGInstreamAdEventName.PLAYBACK_FAILED,
            eventParams
        )
    }

    /**
     * Single exit point for every event. The common context is added last, so a common key would
     * overwrite an event-specific key with the same name.
     */
    private fun track(eventName: String, eventParams: MutableMap<String, Any?>) {
        putAllCommonContext(eventParams)
        analyticsTracker.track(
            BGAnalyticsEvent(
                eventName = eventName,
                eventParams = eventParams
            )
        )
    }

    /**
     * Adds identity and location fields. A null from any provider getter leaves that key out,
     * except environment.
     */
    private fun putAllCommonContext(eventParams: MutableMap<String, Any?>) {
        putIfNotNull(eventParams, "device_id", extraInfoProvider.getDeviceId())
        // environment is assigned directly rather than through putIfNotNull, so the key is present
        // even when the provider returns null.
        eventParams["environment"] = extraInfoProvider.getEnvironment()
        putIfNotNull(eventParams, "gen_user_id", userInfoProvider.getUserId())
        putIfNotNull(eventParams, "gen_user_name", userInfoProvider.getUserName())

        // A null location info writes none of the nine location keys. Each field is also checked
        // on its own, so a partial location sends only its known parts.
        val provInfo = locationInfoProvider.getLocationInfo()
        if(provInfo != null) {
            putIfNotNull(eventParams, "ip", provInfo.ip)
            putIfNotNull(eventParams, "city", provInfo.city)
            putIfNotNull(eventParams, "region", provInfo.region)
            putIfNotNull(eventParams, "country_code", provInfo.country)
            putIfNotNull(eventParams, "location", provInfo.location)
            putIfNotNull(eventParams, "postal", provInfo.postal)
            putIfNotNull(eventParams, "timezone", provInfo.timezone)
            putIfNotNull(eventParams, "latitude", provInfo.latitude)
            putIfNotNull(eventParams, "longitude", provInfo.longitude)
        }

        // These five keys are always present with a null value. They are set last in the common
        // context, so they would replace any same-named key written earlier for the event.
        eventParams["genuin_session_id"] = null
        eventParams["join_key"] = null
        eventParams["video_cohort_ids"] = null
        eventParams["hem"] = null
        eventParams["dma_code"] = null
    }

    /**
     * Called only from trackTagRendered, trackResponseReceived, trackRendered and trackError.
     */
    private fun putDebugDetails(eventParams: MutableMap<String, Any?>) {
        // Each provider's drain() result is attached only when non-empty, so an empty result adds
        // no key.
        val apiDetails = apiDetailsProvider.drain()
        putIfNotNull(eventParams, "api_details", apiDetails.takeIf { it.isNotEmpty() })
        val resourceDetails = resourceDetailsProvider.drain()
        putIfNotNull(eventParams, "resource_details", resourceDetails.takeIf { it.isNotEmpty() })
    }

    /**
     * Adds the ad-context fields; each one is omitted individually when null.
     */
    private fun putAdContext(
        eventParams: MutableMap<String, Any?>,
        adContext: BGInstreamAdContext?
    ) {
        // A null context adds nothing, so tag_id, content_id and the other context keys are absent
        // rather than present as null.
        adContext ?: return
        putIfNotNull(eventParams, "tag_id", adContext.tagId)
        putIfNotNull(eventParams, "content_id", adContext.contentId)
        putIfNotNull(eventParams, "content_type", adContext.contentType)
        putIfNotNull(eventParams, "cpm", adContext.cpm)
        putIfNotNull(eventParams, "visit_id", adContext.visitId)
        // brand_id is sent only for a positive destinationBrandId. For example, 0 or -1 is
        // dropped, while 42 is sent.
        putIfNotNull(eventParams, "brand_id", adContext.destinationBrandId?.takeIf { it > 0L })
    }

    /**
     * video_id and ad_size come from the context, and video_type and ad_format from the adType
     * mappings. Each key is omitted on its own when its source is null.
     */
    private fun putUserScreenVideoContext(
        eventParams: MutableMap<String, Any?>,
        adType: BGInstreamAdType?,
        adContext: BGInstreamAdContext?,
    ) {
        putIfNotNull(eventParams, "video_id", adContext?.videoId)
        putIfNotNull(eventParams, "video_type", videoType(adType))
        putIfNotNull(eventParams, "ad_format", adFormat(adType))
        putIfNotNull(eventParams, "ad_size", adContext?.adSize)
    }

    /**
     * VIDEO and IN_STREAM share one ad_format value. The when has no else branch, so any new
     * BGInstreamAdType entry must be mapped here before the code compiles.
     */
    private fun adFormat(adType: BGInstreamAdType?): String? = when (adType) {
        BGInstreamAdType.InFeed -> BGInstreamAdEventValue.AD_FORMAT_AUDIO
        BGInstreamAdType.VIDEO, BGInstreamAdType.IN_STREAM -> BGInstreamAdEventValue.AD_FORMAT_VIDEO
        BGInstreamAdType.SPONSORED_POST -> BGInstreamAdEventValue.AD_FORMAT_SPONSORED
        null -> null
    }

    /**
     * Parallel mapping for video_type, with the same grouping as adFormat. A type added to one
     * table must be added to the other.
     */
    private fun videoType(adType: BGInstreamAdType?): String? = when (adType) {
        BGInstreamAdType.InFeed -> BGInstreamAdEventValue.VIDEO_TYPE_HOUSE_AD
        BGInstreamAdType.VIDEO, BGInstreamAdType.IN_STREAM -> BGInstreamAdEventValue.VIDEO_TYPE_CONTENT
        BGInstreamAdType.SPONSORED_POST -> BGInstreamAdEventValue.VIDEO_TYPE_SPONSORED
        null -> null
    }

    /**
     * consent_string is always sent with a null value. Every public event calls this after
     * putAdContext, and the common context later adds its own null keys.
     */
    private fun putUnsupportedSpecPlaceholders(eventParams: MutableMap<String, Any?>) {
        eventParams["consent_string"] = null
    }

    /**
     * Turns absent data into a missing key. The direct assignments in putAllCommonContext and
     * putUnsupportedSpecPlaceholders instead store explicit nulls.
     */
    private fun putIfNotNull(eventParams: MutableMap<String, Any?>, key: String, value: Any?) {
        if (value != null) eventParams[key] = value
    }

    private companion object {
        /**
         * A Double divisor makes Long.div return a Double, so 1500 ms becomes 1.5 seconds instead
         * of being truncated to 1.
         */
        const val MILLIS_PER_SECOND = 1000.0
    }
}
