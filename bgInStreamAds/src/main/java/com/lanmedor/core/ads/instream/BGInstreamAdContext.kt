package com.lanmedor.core.ads.instream

/** Where an ad is shown; the analytics send each field that is set. */
data class BGInstreamAdContext(
    val tagId: String? = null,
    val contentId: String? = null,
    val contentType: String? = null,
    val cpm: Double? = null,
    val visitId: String? = null,
    val destinationBrandId: Long? = null,
    val videoId: String? = null,
    val adSize: String? = null,
)
