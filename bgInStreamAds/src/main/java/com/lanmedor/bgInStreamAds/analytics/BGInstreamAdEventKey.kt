/*
 * Holds the string keys for ad-event payload fields as internal const vals, so only this module
 * sees them and every use is inlined at compile time. Keys are grouped by topic under section
 * comments, and every value is a distinct lower snake_case string. The value, not the constant
 * name, is what appears in a payload, so renaming a constant leaves the key unchanged, while
 * editing a value changes it everywhere.
 */
package com.lanmedor.bgInStreamAds.analytics

/**
 * Ad-event payload keys for the Streaming module.
 */
internal object BGInstreamAdEventKey {

    // ---- Shared / common payload keys ----------------------------------------------
    const val DEVICE_ID = "device_id"
    const val ENVIRONMENT = "environment"

    // ---- Geo / IP fields -----------------------------------------------------------
    const val IP = "ip"
    const val CITY = "city"
    const val REGION = "region"
    const val COUNTRY_CODE = "country_code"
    const val LOCATION = "location"
    const val POSTAL = "postal"
    const val TIMEZONE = "timezone"
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"

    // ---- Ad identity ---------------------------------------------------------------
    const val AD_TYPE = "ad_type"
    const val AD_SOURCE = "ad_source"
    const val VAST_URL_HASH = "vast_url_hash"
    /**
     * Latency keys differ by stage: ad_response_latency_ms here, vast_response_latency_ms under
     * errors, ad_render_latency_ms under playback, and a plain latency with no unit suffix.
     */
    const val AD_RESPONSE_LATENCY_MS = "ad_response_latency_ms"
    const val IS_FILLED = "is_filled"
    const val AD_ID = "ad_id"

    // ---- Errors / failures ---------------------------------------------------------
    const val ERROR_TYPE = "error_type"
    const val ERROR_MESSAGE = "error_message"
    /**
     * Filed under errors although it names a latency, and kept distinct from
     * ad_response_latency_ms.
     */
    const val VAST_RESPONSE_LATENCY_MS = "vast_response_latency_ms"
    const val ERROR = "error"
    const val ERROR_RESPONSE = "error_response"

    // ---- API / resource tracking ---------------------------------------------------
    const val RESOURCE_URL = "resource_url"
    const val API_DETAILS = "api_details"
    const val RESOURCE_DETAILS = "resource_details"
    const val AD_URL = "ad_url"

    // ---- Playback / ad length metadata ---------------------------------------------
    const val IS_SKIPABLE = "is_skipable"
    /**
     * playback_length and video_length carry no unit suffix, unlike the *_ms keys such as
     * ad_duration_ms.
     */
    const val PLAYBACK_LENGTH = "playback_length"
    const val VIDEO_LENGTH = "video_length"
    const val AD_RENDER_LATENCY_MS = "ad_render_latency_ms"
    const val LATENCY = "latency"

    // ---- Ad format / playback flags ------------------------------------------------
    const val AD_FORMAT = "ad_format"
    const val AD_SIZE = "ad_size"
    const val IS_AUTOPLAY = "is_autoplay"
    const val IS_MUTED_PLAY = "is_muted_play"
    const val AD_DURATION_MS = "ad_duration_ms"
    const val MRC_COMPLIANT = "mrc_compliant"
    const val QUARTILE = "quartile"

    // ---- Link / message ------------------------------------------------------------
    const val LINK = "link"
    const val MESSAGE = "message"

    // ---- User identity -------------------------------------------------------------
    const val GEN_USER_ID = "gen_user_id"
    const val GEN_USER_NAME = "gen_user_name"

    // ---- Video / content identity --------------------------------------------------
    const val VIDEO_ID = "video_id"
    /**
     * BGInstreamAdEventValue holds the values defined for this key: house_ad, sponsored and
     * content.
     */
    const val VIDEO_TYPE = "video_type"
    const val TAG_ID = "tag_id"
    const val CONTENT_ID = "content_id"
    const val CONTENT_TYPE = "content_type"
    const val BRAND_ID = "brand_id"
    const val CPM = "cpm"
    const val CONTENT_CATEGORY = "content_category"
    const val VISIT_ID = "visit_id"

    // ---- Join identifiers ----------------------------------------------------------
    const val GENUIN_SESSION_ID = "genuin_session_id"
    const val JOIN_KEY = "join_key"
    const val VIDEO_COHORT_IDS = "video_cohort_ids"
    const val CONSENT_STRING = "consent_string"

    /**
     * hem and dma_code follow the join identifiers without a section header of their own.
     */
    const val HEM = "hem"
    const val DMA_CODE = "dma_code"
}
