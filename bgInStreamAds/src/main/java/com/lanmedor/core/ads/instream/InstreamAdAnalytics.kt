/*
 * Declares one method per in-stream ad event, covering the tag's setup, ad requests, rendering,
 * playback and errors. Every method ends with an optional BGInstreamAdContext, and all but the
 * three tag methods take an ad type. Latencies are Long milliseconds. Positions and durations come
 * either as Long milliseconds or as Double seconds, depending on the method, so a caller must
 * convert to the unit each parameter names.
 */
package com.lanmedor.core.ads.instream

import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdType

/** The in-stream ad events that the module reports to the SDK's analytics. */
interface InstreamAdAnalytics {
    /**
     * The three tag-level methods take no ad type and no ad id, only an optional context.
     */
    fun trackTagInitialized(adContext: BGInstreamAdContext?)

    fun trackTagRendered(latencyMs: Long?, adContext: BGInstreamAdContext?)

    fun trackTagViewed(adContext: BGInstreamAdContext?)

    fun trackRequested(
        adType: BGInstreamAdType,
        adSource: String?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * adResponseLatencyMs is required here, unlike the nullable latencies of the playback events
     * below.
     */
    fun trackResponseReceived(
        adType: BGInstreamAdType,
        adResponseLatencyMs: Long,
        adSource: String?,
        adId: String?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * BGInstreamAdRequestError already carries a fixed message for each kind, yet errorMessage is
     * a separate required string, and vastResponseLatencyMs is required too.
     */
    fun trackRequestFailed(
        adType: BGInstreamAdType,
        errorType: BGInstreamAdRequestError,
        errorMessage: String,
        vastResponseLatencyMs: Long,
        adSource: String?,
        errorResponse: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    fun trackImpression(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        impressionLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    fun trackRendered(
        adType: BGInstreamAdType,
        adRenderLatencyMs: Long?,
        adId: String?,
        adSource: String?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    fun trackRenderedFailed(
        adType: BGInstreamAdType,
        renderFailLatencyMs: Long?,
        adId: String?,
        adSource: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * Takes requestPositionMs rather than the playbackPositionMs of the impression and render
     * events.
     */
    fun trackMediaPlay(
        adType: BGInstreamAdType,
        isMutedPlay: Boolean,
        adDurationMs: Long?,
        adId: String?,
        adSource: String?,
        mediaPlayLatencyMs: Long?,
        adsUrl: String?,
        requestPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * Pause, play, mute and unmute share one shape: a latency in milliseconds, a position and a
     * duration in Double seconds, and no position in milliseconds.
     */
    fun trackPaused(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        pauseLatencyMs: Long?,
        pausePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    fun trackPlayed(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        playLatencyMs: Long?,
        playPositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    fun trackMuted(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        muteLatencyMs: Long?,
        mutePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    fun trackUnmuted(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        unmuteLatencyMs: Long?,
        unmutePositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    fun trackViewableImpression(
        adType: BGInstreamAdType,
        adId: String?,
        adSource: String?,
        viewableLatencyMs: Long?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        playbackPositionMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * quartile is an Int and playbackPositionMs is required, as in the Quartile content event, and
     * a request position is passed as well.
     */
    fun trackMediaQuartile(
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
    )

    fun trackClicked(
        adType: BGInstreamAdType,
        destinationUrl: String,
        adId: String?,
        adSource: String?,
        message: String?,
        clickPositionSeconds: Double?,
        adDurationSeconds: Double?,
        adsUrl: String?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * brandId is an Int, while BGInstreamAdContext holds destinationBrandId as a Long, so passing
     * that value here needs a conversion.
     */
    fun trackCompleted(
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
    )

    fun trackError(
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
    )

    /**
     * This is the only method with a nullable adType, and it takes no ad id or playback position.
     */
    fun trackApiFailure(
        error: String,
        resourceUrl: String?,
        errorResponse: String?,
        adType: BGInstreamAdType?,
        adSource: String?,
        latencyMs: Long?,
        adContext: BGInstreamAdContext?,
    )

    /**
     * Unlike trackApiFailure, this method requires an adType.
     */
    fun trackPlaybackFailed(
        adType: BGInstreamAdType,
        error: String,
        errorResponse: String?,
        adSource: String?,
        latencyMs: Long?,
        resourceUrl: String?,
        adContext: BGInstreamAdContext?,
    )
}
