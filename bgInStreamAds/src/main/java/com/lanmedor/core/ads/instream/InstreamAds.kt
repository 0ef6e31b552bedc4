package com.lanmedor.core.ads.instream

/** The in-stream ads module as the SDK core sees it. */
interface InstreamAds {
    fun analytics(): InstreamAdAnalytics
    fun repository(): InstreamAdRepository
    fun engineFactory(): InstreamAdEngineFactory
}

/** Registered in `META-INF/services`; the core finds the module through it. */
interface InstreamAdsProvider {
    fun provide(): InstreamAds
}
