/*
 * Resolves the Google Play Services advertising ID and Limit Ad Tracking flag, then reuses the
 * first successful result. getAdIdInfo returns the cached value if there is one. Otherwise it
 * checks the AD_ID permission and queries AdvertisingIdClient on the IO dispatcher. It caches only
 * a non-null result, so failures and missing permission are retried on the next call.
 */
package com.lanmedor.bgInStreamAds.ads

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.lanmedor.core.ads.IAdvertisingIdResolver
import com.lanmedor.core.logger.BGSDKLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves Google Advertising ID + LAT via the Google Play Services
 * `AdvertisingIdClient` API.
 */
object BGInstreamAdvertisingIdResolver : IAdvertisingIdResolver {

    private const val AD_ID_PERMISSION = "com.google.android.gms.permission.AD_ID"
    // Limit Ad Tracking flag values: `1` = Limit Ad Tracking on, `0` = off.
    private const val LAT_ON = "1"
    private const val LAT_OFF = "0"

    @Volatile
    private var cached: IAdvertisingIdResolver.AdIdInfo? = null

    override suspend fun getAdIdInfo(context: Context): IAdvertisingIdResolver.AdIdInfo? {
        cached?.let { return it }

        val hasPermission = ContextCompat.checkSelfPermission(
            context, AD_ID_PERMISSION
        ) == PackageManager.PERMISSION_GRANTED
        // Without the permission the call returns null and caches nothing, so a later grant takes
        // effect on the next call.
        if (!hasPermission) return null

        val result = withContext(Dispatchers.IO) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val lat = info.isLimitAdTrackingEnabled
                // With tracking limited the ID becomes an empty string and LAT is "1"; otherwise a
                // null ID also becomes empty, with LAT "0".
                val adId = if (lat) "" else (info.id ?: "")
                IAdvertisingIdResolver.AdIdInfo(adId, if (lat) LAT_ON else LAT_OFF)
            } catch (e: IOException) {
                logResolveFailure(e)
            } catch (e: IllegalStateException) {
                logResolveFailure(e)
            } catch (e: GooglePlayServicesNotAvailableException) {
                logResolveFailure(e)
            } catch (e: GooglePlayServicesRepairableException) {
                logResolveFailure(e)
            }
        }

        if (result != null) cached = result
        return result
    }

    /**
     * Returns null so that each catch branch becomes the result of the withContext block.
     */
    private fun logResolveFailure(e: Exception): IAdvertisingIdResolver.AdIdInfo? {
        BGSDKLogger.d("IABAdvertisingIdResolver: unable to resolve ad id — ${e.message}")
        return null
    }
}
