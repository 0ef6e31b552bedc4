package com.lanmedor.core.ads.instream

import android.content.Context
import android.view.View
import androidx.media3.exoplayer.source.MediaSource
import com.lanmedor.core.ads.instream.model.BGInstreamImaAdSlot
import com.lanmedor.core.player.BGCorePlayer
import com.lanmedor.core.player.BGPlayerHandler

/**
 * Plays in-stream ads: either a waterfall of ad slots on a pooled player, or the ad breaks of a
 * VMAP tag around content on the app's own player.
 */
interface InstreamAdEngine {
    val view: View
    var onAdCompleted: (() -> Unit)?
    var onAllAdsFailed: (() -> Unit)?
    var onAdError: ((errorCode: String, errorMsg: String, isMediaError: Boolean) -> Unit)?
    var onAdEvent: ((InstreamContentAdEvent) -> Unit)?

    fun configure(slots: List<BGInstreamImaAdSlot>)
    fun configureContentAds(config: InstreamContentAdConfig): (BGCorePlayer) -> MediaSource
    fun startWaterfall()
    fun destroy()
}

interface InstreamAdEngineFactory {
    fun create(context: Context, playerHandler: BGPlayerHandler, adPlayerId: String): InstreamAdEngine
}

/** Content to play with the ad breaks of [vmapTagUrl]. */
data class InstreamContentAdConfig(
    val vmapTagUrl: String,
    val contentUri: String,
    val contentMediaSourceFactory: MediaSource.Factory,
)
