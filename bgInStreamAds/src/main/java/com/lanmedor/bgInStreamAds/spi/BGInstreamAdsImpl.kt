package com.lanmedor.bgInStreamAds.spi

import com.lanmedor.core.ads.instream.InstreamAdAnalytics
import com.lanmedor.core.ads.instream.InstreamAdEngineFactory
import com.lanmedor.core.ads.instream.InstreamAdRepository
import com.lanmedor.core.ads.instream.InstreamAds
import com.lanmedor.core.di.provideInternalComponent

/**
 * The [InstreamAds] binding. The Dagger component, analytics and repository are
 * created lazily on first use; the engine factory is backed by the Google IMA SDK.
 */
class BGInstreamAdsImpl : InstreamAds {

    /**
     * Lazy, so provideInternalComponent() runs only on first use of analytics or repository. The
     * default synchronized lazy builds just one component under concurrent first access.
     */
    private val component: BGInstreamAdComponent by lazy {
        DaggerBGInstreamAdComponent.factory().create(provideInternalComponent())
    }

    private val analytics: InstreamAdAnalytics by lazy { component.analytics() }

    private val repository: InstreamAdRepository by lazy { component.repository() }

    /** Google IMA engine factory; each call creates a fresh `BGInstreamIMAAdPlayer`. */
    private val engineFactory: InstreamAdEngineFactory = BGInstreamAdEngineFactoryImpl()

    override fun analytics(): InstreamAdAnalytics = analytics

    override fun repository(): InstreamAdRepository = repository

    /**
     * Created eagerly and independent of the component, so using it never builds the Dagger graph.
     */
    override fun engineFactory(): InstreamAdEngineFactory = engineFactory
}
