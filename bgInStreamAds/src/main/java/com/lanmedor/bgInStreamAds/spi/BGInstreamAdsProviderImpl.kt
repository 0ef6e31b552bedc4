package com.lanmedor.bgInStreamAds.spi

import com.lanmedor.core.ads.instream.InstreamAds
import com.lanmedor.core.ads.instream.InstreamAdsProvider

/**
 * [InstreamAdsProvider] that always returns the same process-wide
 * [BGInstreamAdsImpl] instance.
 */
class BGInstreamAdsProviderImpl : InstreamAdsProvider {

    override fun provide(): InstreamAds = instance

    private companion object {
        /**
         * Created once per process, and every provider instance returns this same object.
         */
        val instance: InstreamAds = BGInstreamAdsImpl()
    }
}
