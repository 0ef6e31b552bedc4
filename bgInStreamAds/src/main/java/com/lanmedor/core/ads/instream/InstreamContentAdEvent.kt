/*
 * Carries the values given to the onAdEvent callback of InstreamAdEngine. The class is sealed, so
 * a when over it can cover every case without an else branch.
 */
package com.lanmedor.core.ads.instream

import com.lanmedor.core.ads.instream.analytics.BGInstreamAdRequestError

/** What an engine in content mode reports of the ad breaks. */
sealed class InstreamContentAdEvent {
    object Requested : InstreamContentAdEvent()
    data class RequestFailed(val error: BGInstreamAdRequestError, val message: String) : InstreamContentAdEvent()
    object BreakStarted : InstreamContentAdEvent()
    object BreakEnded : InstreamContentAdEvent()
    data class Rendered(val adId: String?) : InstreamContentAdEvent()
    /**
     * adId and durationMs may be null, but adPosition and totalAds are always given.
     */
    data class Started(val adId: String?, val durationMs: Long?, val adPosition: Int, val totalAds: Int) :
        InstreamContentAdEvent()
    data class Quartile(val adId: String?, val quartile: Int, val positionMs: Long) : InstreamContentAdEvent()
    data class Clicked(val adId: String?, val destinationUrl: String) : InstreamContentAdEvent()
    data class Completed(val adId: String?) : InstreamContentAdEvent()
}
