/*
 * Holds the values defined for the video_type and ad_format payload keys as internal const vals.
 */
package com.lanmedor.bgInStreamAds.analytics

/**
 * Ad-event payload values for the Streaming module.
 */
internal object BGInstreamAdEventValue {

    // ---- video_type ----------------------------------------------------------------
    const val VIDEO_TYPE_HOUSE_AD = "house_ad"
    const val VIDEO_TYPE_SPONSORED = "sponsored"
    const val VIDEO_TYPE_CONTENT = "content"

    // ---- ad_format -----------------------------------------------------------------
    const val AD_FORMAT_AUDIO = "audio"
    /**
     * Sends "sponsor", not the "sponsored" used by VIDEO_TYPE_SPONSORED.
     */
    const val AD_FORMAT_SPONSORED = "sponsor"
    const val AD_FORMAT_VIDEO = "video"
}
