package com.lanmedor.core

import android.content.Context
import com.lanmedor.core.ads.AdvertisingIdProvider
import com.lanmedor.core.ads.IAdvertisingIdResolver
import com.lanmedor.core.ads.instream.InstreamAds
import com.lanmedor.core.ads.instream.InstreamAdsProvider
import com.lanmedor.core.di.BGSdkComponent
import com.lanmedor.core.di.BGSdkRootComponent
import java.util.ServiceLoader

/**
 * The SDK's entry point. [init] builds the root component; the modules registered in
 * `META-INF/services` are then looked up through [instreamAds] and [advertisingIdResolver].
 */
object BGSdk {

    @Volatile
    private var component: BGSdkComponent? = null

    @Volatile
    private var currentSettings: BGSdkSettings? = null

    val settings: BGSdkSettings
        get() = checkNotNull(currentSettings) { NOT_INITIALIZED }

    fun init(context: Context, settings: BGSdkSettings) {
        currentSettings = settings
        val root = BGSdkRootComponent(context.applicationContext, settings)
        component = root
        root.locationInfoProvider().refresh()
    }

    internal fun component(): BGSdkComponent = checkNotNull(component) { NOT_INITIALIZED }

    /** The in-stream ads module of the registered [InstreamAdsProvider]. */
    fun instreamAds(): InstreamAds =
        ServiceLoader.load(InstreamAdsProvider::class.java).first().provide()

    /** The resolver of the registered [AdvertisingIdProvider], or null when none is registered. */
    fun advertisingIdResolver(): IAdvertisingIdResolver? =
        ServiceLoader.load(AdvertisingIdProvider::class.java).firstOrNull()?.provide()

    private const val NOT_INITIALIZED = "BGSdk.init(context, settings) has not been called"
}
