// Stand-in for media3's IMA extension (it needs the IMA SDK, an ad service not served here): a
// plain AdsLoader that reads the ad tag and plays its ads out to the listeners as IMA events on
// the main thread. It renders nothing, inserts no ad into the content and sends no tracking.
package androidx.media3.exoplayer.ima

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.UiElement
import com.lanmedor.stubs.VastAd
import com.lanmedor.stubs.VastDocument
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Base64
import kotlin.concurrent.thread

class ImaAdsLoader private constructor(
    private val adEventListener: AdEvent.AdEventListener?,
    private val adErrorListener: AdErrorEvent.AdErrorListener?,
    private val vastLoadTimeoutMs: Int,
) : AdsLoader {

    /**
     * The context is not kept in this stub, unlike media3's builder, which keeps it to create the
     * IMA SDK's objects.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var adEventListener: AdEvent.AdEventListener? = null
        private var adErrorListener: AdErrorEvent.AdErrorListener? = null
        private var vastLoadTimeoutMs = DEFAULT_TIMEOUT_MS

        fun setAdEventListener(listener: AdEvent.AdEventListener) = apply { adEventListener = listener }

        fun setAdErrorListener(listener: AdErrorEvent.AdErrorListener) = apply { adErrorListener = listener }

        /** Nothing is rendered here, so the elements are not kept. */
        fun setAdUiElements(@Suppress("UNUSED_PARAMETER") adUiElements: Set<UiElement>) = this

        fun setVastLoadTimeoutMs(vastLoadTimeoutMs: Int) = apply { this.vastLoadTimeoutMs = vastLoadTimeoutMs }

        /** No ad media is loaded here, so the timeout is not kept. */
        fun setMediaLoadTimeoutMs(@Suppress("UNUSED_PARAMETER") mediaLoadTimeoutMs: Int) = this

        fun build() = ImaAdsLoader(adEventListener, adErrorListener, vastLoadTimeoutMs)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The source whose ad tag is being played out; events of any other are dropped. */
    private var active: AdsMediaSource? = null
    private var shownAd: StandInAd? = null

    /**
     * The player is ignored here, whereas media3's loader listens to the given player to time and
     * report ad playback.
     */
    override fun setPlayer(player: Player?) = Unit

    override fun release() {
        active = null
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) = Unit

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener,
    ) {
        active = adsMediaSource
        // No ad group: the content plays at once.
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
        adViewProvider.adViewGroup?.setOnClickListener {
            shownAd?.let { ad -> fire(AdEventType.CLICKED, ad, mapOf(CLICK_THROUGH_URL to ad.vast.clickThroughUrl.orEmpty())) }
        }
        val uri = adTagDataSpec.uri
        thread(name = "ima-stand-in", isDaemon = true) {
            val outcome = runCatching { loadAds(uri) }
            mainHandler.post {
                if (active !== adsMediaSource) return@post
                outcome.fold(::playOut) { error ->
                    val adError = error as? AdError
                        ?: AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.UNKNOWN_ERROR, error.toString())
                    adErrorListener?.onAdError(object : AdErrorEvent {
                        override val error = adError
                    })
                }
            }
        }
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        if (active === adsMediaSource) active = null
    }

    /**
     * Ad media preparation results are ignored here. Media3's loader passes a prepare error on to
     * IMA as a failed ad.
     */
    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) = Unit

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException,
    ) = Unit

    private fun loadAds(uri: Uri): List<VastAd> {
        val xml = try {
            readTag(uri)
        } catch (e: SocketTimeoutException) {
            throw loadError(AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "Ad tag timed out: $uri")
        } catch (e: IOException) {
            throw loadError(AdError.AdErrorCode.FAILED_TO_REQUEST_ADS, "Ad tag failed: ${e.message}")
        }
        val ads = try {
            VastDocument.parseAds(xml)
        } catch (e: Exception) {
            throw loadError(AdError.AdErrorCode.VAST_MALFORMED_RESPONSE, "Ad response does not parse: ${e.message}")
        }
        if (ads.isEmpty()) throw loadError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "Ad response has no ad")
        return ads
    }

    private fun readTag(uri: Uri): String = when (uri.scheme) {
        "data" -> String(Base64.getDecoder().decode(uri.toString().substringAfter("base64,")), Charsets.UTF_8)
        "http", "https" -> {
            val connection = URL(uri.toString()).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = vastLoadTimeoutMs
                connection.readTimeout = vastLoadTimeoutMs
                if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
        else -> throw loadError(AdError.AdErrorCode.UNKNOWN_ERROR, "Unsupported ad tag: $uri")
    }

    private fun loadError(code: AdError.AdErrorCode, message: String) = AdError(AdError.AdErrorType.LOAD, code, message)

    private fun playOut(ads: List<VastAd>) {
        for (vast in ads) {
            val ad = StandInAd(vast)
            shownAd = ad
            AD_SEQUENCE.forEach { fire(it, ad) }
        }
        fire(AdEventType.ALL_ADS_COMPLETED, null)
    }

    private fun fire(eventType: AdEventType, eventAd: Ad?, eventAdData: Map<String, String>? = null) {
        adEventListener?.onAdEvent(object : AdEvent {
            override val type = eventType
            override val ad = eventAd
            override val adData = eventAdData
        })
    }

    private class StandInAd(val vast: VastAd) : Ad, AdPodInfo {
        override val adId get() = vast.id
        override val duration get() = vast.durationSeconds
        override val adPodInfo: AdPodInfo get() = this
        override val adPosition get() = vast.position
        override val totalAds get() = vast.totalAds
    }

    private companion object {
        const val DEFAULT_TIMEOUT_MS = 8_000
        const val CLICK_THROUGH_URL = "clickThroughUrl"
        val AD_SEQUENCE = listOf(
            AdEventType.LOADED,
            AdEventType.CONTENT_PAUSE_REQUESTED,
            AdEventType.STARTED,
            AdEventType.FIRST_QUARTILE,
            AdEventType.MIDPOINT,
            AdEventType.THIRD_QUARTILE,
            AdEventType.COMPLETED,
            AdEventType.CONTENT_RESUME_REQUESTED,
        )
    }
}
