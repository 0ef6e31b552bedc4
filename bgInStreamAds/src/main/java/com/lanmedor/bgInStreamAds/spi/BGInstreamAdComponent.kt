package com.lanmedor.bgInStreamAds.spi

import com.lanmedor.bgInStreamAds.analytics.BGInstreamAdAnalytics
import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import com.lanmedor.core.di.BGSdkComponent
import dagger.Component

/**
 * Dagger component for the in-stream ads vertical.
 *
 * Depends on the root [BGSdkComponent] and exposes [BGInstreamAdAnalytics] and
 * [BGInstreamAdRepository] to [BGInstreamAdsImpl].
 */
@BGInstreamAdScope
@Component(
    dependencies = [BGSdkComponent::class],
)
interface BGInstreamAdComponent {

    /** The vertical's ad-event analytics. */
    fun analytics(): BGInstreamAdAnalytics

    /** The vertical's ad repository. */
    fun repository(): BGInstreamAdRepository

    @Component.Factory
    interface Factory {
        /**
         * Dagger takes the root component as a factory argument. Each call builds a new graph, and
         * scoped bindings are shared only within that graph.
         */
        fun create(core: BGSdkComponent): BGInstreamAdComponent
    }
}
