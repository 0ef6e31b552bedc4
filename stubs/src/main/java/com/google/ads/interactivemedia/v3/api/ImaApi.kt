// Stand-in for the IMA SDK's API (an ad service not served here): the types that the in-stream
// ads engine and the ImaAdsLoader stand-in use, with only the members they call.
package com.google.ads.interactivemedia.v3.api

interface Ad {
    val adId: String?
    /** Seconds. */
    val duration: Double
    val adPodInfo: AdPodInfo?
}

interface AdPodInfo {
    val adPosition: Int
    val totalAds: Int
}

class AdError(val errorType: AdErrorType, val errorCode: AdErrorCode, message: String) : Exception(message) {
    enum class AdErrorType { LOAD, PLAY }

    enum class AdErrorCode {
        VAST_EMPTY_RESPONSE,
        VAST_NO_ADS_AFTER_WRAPPER,
        VAST_MALFORMED_RESPONSE,
        VAST_ASSET_NOT_FOUND,
        VAST_LINEAR_ASSET_MISMATCH,
        UNKNOWN_AD_RESPONSE,
        VAST_TOO_MANY_REDIRECTS,
        VAST_LOAD_TIMEOUT,
        VAST_MEDIA_LOAD_TIMEOUT,
        FAILED_TO_REQUEST_ADS,
        ADS_REQUEST_NETWORK_ERROR,
        UNKNOWN_ERROR,
    }
}

interface AdErrorEvent {
    val error: AdError

    fun interface AdErrorListener {
        fun onAdError(adErrorEvent: AdErrorEvent)
    }
}

interface AdEvent {
    val type: AdEventType
    val ad: Ad?
    val adData: Map<String, String>?

    enum class AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED,
        CLICKED,
        TAPPED,
    }

    fun interface AdEventListener {
        fun onAdEvent(adEvent: AdEvent)
    }
}

enum class UiElement { AD_ATTRIBUTION, COUNTDOWN }
