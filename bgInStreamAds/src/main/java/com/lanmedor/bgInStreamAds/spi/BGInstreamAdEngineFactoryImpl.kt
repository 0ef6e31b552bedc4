package com.lanmedor.bgInStreamAds.spi

import android.content.Context
import com.lanmedor.bgInStreamAds.ima.BGInstreamIMAAdPlayer
import com.lanmedor.core.ads.instream.InstreamAdEngine
import com.lanmedor.core.ads.instream.InstreamAdEngineFactory
import com.lanmedor.core.player.BGPlayerHandler

/**
 * [InstreamAdEngineFactory] backed by the Google IMA SDK. Creates a fresh
 * `BGInstreamIMAAdPlayer` on every call.
 */
class BGInstreamAdEngineFactoryImpl : InstreamAdEngineFactory {

    /**
     * Nothing is cached here. Each call returns a new engine bound to the given player handler and
     * adPlayerId.
     */
    override fun create(
        context: Context,
        playerHandler: BGPlayerHandler,
        adPlayerId: String,
    ): InstreamAdEngine = BGInstreamIMAAdPlayer(context, playerHandler, adPlayerId)
}
