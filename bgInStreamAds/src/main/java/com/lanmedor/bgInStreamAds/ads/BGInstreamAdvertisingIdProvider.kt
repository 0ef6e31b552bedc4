package com.lanmedor.bgInStreamAds.ads

import com.lanmedor.core.ads.AdvertisingIdProvider

/**
 * Streaming-module [AdvertisingIdProvider]: supplies [BGInstreamAdvertisingIdResolver]
 * to resolve the device's Google Advertising Identifier.
 */
class BGInstreamAdvertisingIdProvider : AdvertisingIdProvider {
    /**
     * Returns the shared singleton object, so all callers share one cached ad-id result.
     */
    override fun provide(): BGInstreamAdvertisingIdResolver = BGInstreamAdvertisingIdResolver
}
