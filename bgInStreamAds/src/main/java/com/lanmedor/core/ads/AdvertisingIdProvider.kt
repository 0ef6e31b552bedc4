package com.lanmedor.core.ads

import android.content.Context

/** Registered in `META-INF/services`; the core finds the advertising id resolver through it. */
interface AdvertisingIdProvider {
    fun provide(): IAdvertisingIdResolver
}

interface IAdvertisingIdResolver {
    /** The device's advertising id, or null when it can't be had now. */
    suspend fun getAdIdInfo(context: Context): AdIdInfo?

    /** [lat]: "1" with Limit Ad Tracking on, "0" off. */
    data class AdIdInfo(val adId: String, val lat: String)
}
