/*
 * Lists the ad-event names as internal const vals, grouped into lifecycle, playback or
 * interaction, and failure events. Each name is a Title Case phrase with spaces, unlike the
 * snake_case payload keys in BGInstreamAdEventKey.
 */
package com.lanmedor.bgInStreamAds.analytics

/**
 * Ad-event names for the Streaming module.
 */
internal object BGInstreamAdEventName {

    // ---- Core lifecycle events -----------------------------------------------------
    const val TAG_INITIALIZED = "Tag Initialized"
    const val TAG_RENDERED = "Tag Rendered"
    const val TAG_VIEWED = "Tag Viewed"
    const val AD_REQUESTED = "Ad Requested"
    const val AD_RESPONSE_RECEIVED = "Ad Response Received"
    const val AD_REQUEST_FAILED = "Ad Request Failed"
    const val AD_IMPRESSION = "Ad Impression"
    const val AD_RENDERED = "Ad Rendered"
    /**
     * The string, with its exact wording, is the event name, and renaming the constant leaves it
     * unchanged.
     */
    const val AD_RENDERED_FAILED = "Ad Rendered Failed"

    // ---- Ad playback / interaction events ------------------------------------------
    const val AD_MEDIA_PLAY = "Ad Media Play"
    const val AD_PAUSED = "Ad Paused"
    const val AD_PLAYED = "Ad Played"
    const val AD_MUTED = "Ad Muted"
    const val AD_UNMUTED = "Ad Unmuted"
    const val AD_VIEWABLE_IMPRESSION = "Ad Viewable Impression"
    const val AD_MEDIA_QUARTILE = "Ad Media Quartile"
    const val AD_CLICKED = "Ad Clicked"
    const val AD_COMPLETED = "Ad Completed"
    const val AD_ERROR = "Ad Error"

    // ---- Failure events ------------------------------------------------------------
    const val API_FAILURE = "Api Failure"
    /**
     * These two failure names have no "Ad" prefix, unlike the other ad events.
     */
    const val PLAYBACK_FAILED = "Playback Failed"
}
