// Stand-in for Play services' advertising id client (a device service not served here): it reads
// the id and the limit-ad-tracking flag from the device's Settings.Secure.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.provider.Settings
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

object AdvertisingIdClient {
    private const val ADVERTISING_ID = "advertising_id"
    private const val LIMIT_AD_TRACKING = "limit_ad_tracking"
    private const val SERVICE_MISSING = 1

    /** Throws [GooglePlayServicesNotAvailableException] when the device has no advertising id. */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        val resolver = context.contentResolver
        val id = Settings.Secure.getString(resolver, ADVERTISING_ID)
        if (id.isNullOrEmpty()) throw GooglePlayServicesNotAvailableException(SERVICE_MISSING)
        return Info(id, Settings.Secure.getInt(resolver, LIMIT_AD_TRACKING, 0) == 1)
    }

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)
}
