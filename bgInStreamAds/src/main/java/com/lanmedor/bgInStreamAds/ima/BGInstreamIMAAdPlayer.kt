/*
 * Plays in-stream IMA ads in one of two modes: a waterfall that tries a list of ad slots in order
 * on a pooled player, or a content mode that puts IMA ad breaks into a caller's content stream. In
 * waterfall mode each slot's tag is wrapped in an AdsMediaSource over a silent placeholder, and an
 * IMA error moves to the next slot until one completes or the list runs out. In content mode,
 * configureContentAds returns a factory that wires the same loader to the caller's player, and IMA
 * events are turned into InstreamContentAdEvent callbacks. The loader is created lazily and reads
 * inContentMode when it is built, so configureContentAds must run before the loader is first used.
 */
package com.lanmedor.bgInStreamAds.ima

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.media3.common.AdViewProvider
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.lanmedor.core.ads.instream.InstreamAdEngine
import com.lanmedor.core.ads.instream.InstreamContentAdConfig
import com.lanmedor.core.ads.instream.InstreamContentAdEvent
import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError
import com.lanmedor.core.ads.instream.model.BGInstreamImaAdSlot
import com.lanmedor.core.logger.BGSDKLogger
import com.lanmedor.core.player.BGCorePlayer
import com.lanmedor.core.player.BGExoCache
import com.lanmedor.core.player.BGMediaResourceTracker
import com.lanmedor.core.player.BGPlayerHandler
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent

/**
 * [InstreamAdEngine] backed by the IMA SDK via Media3's [ImaAdsLoader]. Handles both a per-slot
 * waterfall mode and a content-ads mode. Borrows a pooled player in waterfall mode, owns one
 * [ImaAdsLoader], and translates the IMA SDK's [AdEvent] stream into [InstreamContentAdEvent]s.
 */
@SuppressLint("ViewConstructor")
@OptIn(UnstableApi::class)
internal class BGInstreamIMAAdPlayer(
    context: Context,
    val playerHandler: BGPlayerHandler,
    private val adPlayerId: String
) : FrameLayout(context), InstreamAdEngine {

    override val view: View get() = this

    override var onAdCompleted: (() -> Unit)? = null
    override var onAllAdsFailed: (() -> Unit)? = null
    override var onAdError: ((errorCode: String, errorMsg: String, isMediaError: Boolean) -> Unit)? =
        null
    override var onAdEvent: ((InstreamContentAdEvent) -> Unit)? = null

    private val surfaceView: SurfaceView = SurfaceView(context)
    private val adViewProvider: AdViewProvider = AdViewProvider { this }

    /**
     * Lazy so that inContentMode is read when the loader is first used, not at construction, and
     * so that the two listener fields declared further down are already set when the builder takes
     * them.
     */
    private val imaAdsLoaderDelegate: Lazy<ImaAdsLoader> = lazy {
        val builder = ImaAdsLoader.Builder(context)
            .setAdEventListener(adEventListener)
            .setAdErrorListener(adErrorListener)
        if (inContentMode) {
            // In content mode IMA renders none of its own ad UI elements.
            builder.setAdUiElements(emptySet())
        }
        builder
            .setVastLoadTimeoutMs(VAST_LOAD_TIMEOUT_MS)
            .setMediaLoadTimeoutMs(MEDIA_LOAD_TIMEOUT_MS)
            .build()
    }
    /**
     * The delegate is kept in its own field so destroy can ask whether the loader was ever built
     * without building it just to release it.
     */
    private val imaAdsLoader: ImaAdsLoader by imaAdsLoaderDelegate

    /**
     * Uses the cache-backed data source factory when BGExoCache returns one; otherwise it falls
     * back to a tracked DefaultDataSource factory. Both modes load ad media through this factory.
     */
    private val adMediaSourceFactory: DefaultMediaSourceFactory = run {
        val dataSourceFactory =
            BGExoCache.getCacheDataSourceFactory(context) ?: BGMediaResourceTracker.track(
                DefaultDataSource.Factory(context)
            )
        DefaultMediaSourceFactory(dataSourceFactory)
    }

    private val adErrorListener = AdErrorEvent.AdErrorListener { event -> handleAdError(event) }
    private val adEventListener = AdEvent.AdEventListener { event -> handleAdEvent(event) }

    /**
     * Set once the first slot has acquired the pooled player; later slots reuse that player
     * through loadAdMediaSource instead of acquiring it again.
     */
    private var playerAcquired = false
    private var slots: List<BGInstreamImaAdSlot> = emptyList()
    private var currentIndex = 0
    /**
     * Makes startWaterfall run at most once per instance; nothing resets it.
     */
    private var waterfallStarted = false

    // Content-ads mode state.
    private var inContentMode = false
    /**
     * Cleared on each LOADED event and set on the first STARTED event after it, so repeated
     * STARTED events for one ad give a single Started event.
     */
    private var impressionFired = false

    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            BGSDKLogger.d("IAB IMA player error: ${error.errorCodeName} ${error.message}")
            // Playback failures are reported as media errors (third argument true), but unlike IMA
            // ad errors they do not move the waterfall to the next slot.
            onAdError?.invoke(error.errorCodeName, error.message ?: "", true)
        }
    }

    override fun configure(slots: List<BGInstreamImaAdSlot>) {
        this.slots = slots
        // The parent check stops a second configure call from adding the same SurfaceView twice,
        // which would throw.
        if (surfaceView.parent == null) addView(surfaceView)
    }

    /**
     * Switches to content-ads mode and returns a factory that wires [imaAdsLoader] to the given player
     * and wraps the content source from [config] in an [AdsMediaSource] requesting the VMAP tag.
     */
    override fun configureContentAds(config: InstreamContentAdConfig): (BGCorePlayer) -> MediaSource {
        inContentMode = true
        // Each call of the returned factory builds a new DataSpec, so every content source asks
        // for the VMAP tag with its own correlator.
        return { exoPlayer ->
            val adsDataSpec = DataSpec(Uri.parse(withFreshCorrelator(config.vmapTagUrl)))
            // Wire IMA and the error listener before building the ads media source.
            exoPlayer.addListener(playerListener)
            imaAdsLoader.setPlayer(exoPlayer)

            val contentSource = config.contentMediaSourceFactory.createMediaSource(MediaItem.fromUri(config.contentUri))
            AdsMediaSource(
                contentSource,
                adsDataSpec,
                "in_stream_$adPlayerId",
                adMediaSourceFactory,
                imaAdsLoader,
                adViewProvider
            )
        }
    }

    // Sets or appends the correlator parameter to the current time.
    private fun withFreshCorrelator(url: String): String {
        // Example: "a?x=1&correlator=5&y=2" becomes "a?x=1&correlator=<now>&y=2", "a?x=1" becomes
        // "a?x=1&correlator=<now>", and "a" becomes "a?correlator=<now>". The regex replaces the
        // value only up to the next '&'.
        val correlator = System.currentTimeMillis()
        return if (url.contains("correlator=")) {
            url.replace(Regex("correlator=[^&]*"), "correlator=$correlator")
        } else if (url.contains("?")) {
            "$url&correlator=$correlator"
        } else {
            "$url?correlator=$correlator"
        }
    }

    override fun startWaterfall() {
        if (waterfallStarted) return
        waterfallStarted = true
        if (inContentMode) {
            // In content mode IMA drives the ad break; only report the request here.
            onAdEvent?.invoke(InstreamContentAdEvent.Requested)
            return
        }
        currentIndex = 0
        loadSlot(0)
    }

    override fun destroy() {
        // The loader was never built, so only the pooled player (waterfall mode only) needs
        // releasing.
        if (!imaAdsLoaderDelegate.isInitialized()) {
            if (!inContentMode) playerHandler.release(adPlayerId)
            return
        }
        // The player is detached from the loader before the loader is released.
        imaAdsLoader.setPlayer(null)
        if (!inContentMode) playerHandler.release(adPlayerId) // Content mode never acquired a pooled player.
        imaAdsLoader.release()
    }

    // ---- Internals ----

    private fun loadSlot(index: Int) {
        // getOrNull turns an index past the end, including index 0 on an empty list, into the
        // all-failed outcome instead of an exception.
        val slot = slots.getOrNull(index)
        if (slot == null) {
            onAllAdsFailed?.invoke()
            return
        }
        if (!playerAcquired) {
            // The callback attaches the surface, the error listener and the IMA loader to the
            // acquired player, then returns the first slot's media source for it to play.
            val managed = playerHandler.acquirePlayer(adPlayerId, "", true) { player ->
                player.setVideoSurfaceView(surfaceView)
                player.addListener(playerListener)
                imaAdsLoader.setPlayer(player)
                buildAdsMediaSource(slot, index)
            }
            // A null result means no player could be acquired, so the whole waterfall fails at
            // once instead of trying the next slot.
            if (managed == null) {
                BGSDKLogger.d("IAB IMA engine: player pool exhausted, cannot acquire $adPlayerId")
                onAllAdsFailed?.invoke()
                return
            }
            playerAcquired = true
        } else {
            playerHandler.loadAdMediaSource(adPlayerId, buildAdsMediaSource(slot, index))
        }
    }

    private fun buildAdsMediaSource(slot: BGInstreamImaAdSlot, index: Int): AdsMediaSource {
        // A short silent placeholder stands in for content so the slot's ad plays on its own.
        val placeholderContent = SilenceMediaSource.Factory()
            .setDurationUs(CONTENT_DURATION_US)
            .createMediaSource()
        // The ads id includes the slot index, so each waterfall step gets its own ads id.
        return AdsMediaSource(
            placeholderContent,
            DataSpec(adTagUri(slot)),
            "iab_ad_$index",
            adMediaSourceFactory,
            imaAdsLoader,
            adViewProvider
        )
    }

    /**
     * Inline VAST is used in place of the tag URL whenever it is non-blank. A blank or null
     * vastXml falls back to adTagUrl.
     */
    private fun adTagUri(slot: BGInstreamImaAdSlot): Uri {
        val vast = slot.vastXml?.takeIf { it.isNotBlank() }
        if (vast != null) {
            // Base64-encode so the XML survives as a Data URI.
            val encoded = Base64.encodeToString(vast.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            return Uri.parse("data:text/xml;base64,$encoded")
        }
        return Uri.parse(slot.adTagUrl)
    }

    /**
     * If the new index is past the last slot, loadSlot reports onAllAdsFailed.
     */
    private fun advanceWaterfall() {
        currentIndex++
        loadSlot(currentIndex)
    }

    private fun handleAdError(adErrorEvent: AdErrorEvent) {
        val error = adErrorEvent.error
        BGSDKLogger.d("IAB IMA ad error: ${error.errorCode} ${error.message}")
        // Errors of any other type, such as playback errors during a break, are only logged in
        // content mode.
        if (inContentMode) {
            // In content mode only load errors are reported.
            if (error.errorType == AdError.AdErrorType.LOAD) {
                val classified = classify(error)
                onAdEvent?.invoke(
                    InstreamContentAdEvent.RequestFailed(
                        classified,
                        error.message ?: classified.message
                    )
                )
            }
            return
        }
        // In waterfall mode each IMA error is reported with isMediaError false, then the next slot
        // is tried.
        onAdError?.invoke(error.errorCode.toString(), error.message ?: "", false)
        advanceWaterfall()
    }

    private fun handleAdEvent(adEvent: AdEvent) {
        if (inContentMode) {
            handleContentAdEvent(adEvent)
            return
        }
        // In waterfall mode every other IMA event type is ignored; only the end of all ads counts
        // as success.
        if (adEvent.type == AdEvent.AdEventType.ALL_ADS_COMPLETED) handleAllAdsCompleted()
    }

    private fun handleAllAdsCompleted() {
        // The pooled player is stopped before onAdCompleted runs, so the listener sees an idle ad
        // player.
        playerHandler.stop(adPlayerId)
        onAdCompleted?.invoke()
    }

    private fun handleContentAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> onAdEvent?.invoke(InstreamContentAdEvent.BreakStarted)
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> onAdEvent?.invoke(InstreamContentAdEvent.BreakEnded)
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                // The order is Completed, then BreakEnded, then onAdCompleted, so listeners close
                // the break before the engine reports overall completion.
                onAdEvent?.invoke(InstreamContentAdEvent.Completed(adEvent.ad?.adId))
                onAdEvent?.invoke(InstreamContentAdEvent.BreakEnded)
                onAdCompleted?.invoke()
            }
            // A new ad was delivered — reset so the next STARTED emits Started again.
            AdEvent.AdEventType.LOADED -> {
                impressionFired = false
                onAdEvent?.invoke(InstreamContentAdEvent.Rendered(adEvent.ad?.adId))
            }
            // Started is emitted at most once per loaded ad.
            AdEvent.AdEventType.STARTED -> if (!impressionFired) {
                impressionFired = true
                val ad = adEvent.ad
                onAdEvent?.invoke(
                    InstreamContentAdEvent.Started(
                        adId = ad?.adId,
                        durationMs = ad?.duration?.takeIf { it > 0 }?.times(MILLIS_PER_SECOND)?.toLong(),
                        adPosition = ad?.adPodInfo?.adPosition?.takeIf { it > 0 } ?: 1,
                        totalAds = ad?.adPodInfo?.totalAds?.takeIf { it > 0 } ?: 1
                    )
                )
            }
            AdEvent.AdEventType.FIRST_QUARTILE -> emitQuartile(adEvent.ad, QUARTILE_FIRST)
            AdEvent.AdEventType.MIDPOINT -> emitQuartile(adEvent.ad, QUARTILE_MID)
            AdEvent.AdEventType.THIRD_QUARTILE -> emitQuartile(adEvent.ad, QUARTILE_THIRD)
            AdEvent.AdEventType.COMPLETED -> emitQuartile(adEvent.ad, QUARTILE_COMPLETE)
            AdEvent.AdEventType.CLICKED, AdEvent.AdEventType.TAPPED -> {
                // Prefers clickThroughUrl, then url, and uses "" when neither is set.
                val destination = adEvent.adData?.get(AD_DATA_CLICK_THROUGH)
                    ?: adEvent.adData?.get(AD_DATA_URL)
                    ?: ""
                onAdEvent?.invoke(InstreamContentAdEvent.Clicked(adEvent.ad?.adId, destination))
            }
            else -> Unit
        }
    }

    private fun emitQuartile(ad: Ad?, percent: Int) {
        // Example: a 30-second ad at percent 75 gives 30000.0 × 75 / 100 = 22500 ms. A null ad or
        // duration gives 0 ms.
        val total = ad?.duration?.times(MILLIS_PER_SECOND) ?: 0.0
        val positionMs = (total * percent / PERCENT_SCALE).toLong()
        onAdEvent?.invoke(InstreamContentAdEvent.Quartile(ad?.adId, percent, positionMs))
    }

    /** Maps an IMA [AdError] to a [BGInstreamAdRequestError]. */
    private fun classify(error: AdError): BGInstreamAdRequestError = when (error.errorCode) {
        AdError.AdErrorCode.VAST_EMPTY_RESPONSE,
        AdError.AdErrorCode.VAST_NO_ADS_AFTER_WRAPPER -> BGInstreamAdRequestError.NO_FILL
        AdError.AdErrorCode.VAST_MALFORMED_RESPONSE,
        AdError.AdErrorCode.VAST_ASSET_NOT_FOUND,
        AdError.AdErrorCode.VAST_LINEAR_ASSET_MISMATCH,
        AdError.AdErrorCode.UNKNOWN_AD_RESPONSE -> BGInstreamAdRequestError.PARSE_ERROR
        AdError.AdErrorCode.VAST_TOO_MANY_REDIRECTS,
        AdError.AdErrorCode.VAST_LOAD_TIMEOUT,
        AdError.AdErrorCode.VAST_MEDIA_LOAD_TIMEOUT,
        AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
        AdError.AdErrorCode.ADS_REQUEST_NETWORK_ERROR -> BGInstreamAdRequestError.HTTP_ERROR
        else -> BGInstreamAdRequestError.UNKNOWN
    }

    private companion object {
        /**
         * One second of silence in microseconds, used as placeholder content under each waterfall
         * ad.
         */
        const val CONTENT_DURATION_US = 1_000_000L

        // VAST and media load timeouts for the IMA loader.
        const val VAST_LOAD_TIMEOUT_MS = 15_000
        const val MEDIA_LOAD_TIMEOUT_MS = 30_000

        const val MILLIS_PER_SECOND = 1000
        const val PERCENT_SCALE = 100
        const val QUARTILE_FIRST = 25
        const val QUARTILE_MID = 50
        const val QUARTILE_THIRD = 75
        const val QUARTILE_COMPLETE = 100

        /**
         * Keys looked up in the IMA event's adData map to find a click destination.
         */
        const val AD_DATA_CLICK_THROUGH = "clickThroughUrl"
        const val AD_DATA_URL = "url"
    }
}
