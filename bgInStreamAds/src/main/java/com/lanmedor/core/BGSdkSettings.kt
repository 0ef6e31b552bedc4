package com.lanmedor.core

/**
 * What an app hands to [BGSdk.init]: where the SDK's API, CDN, analytics and location services
 * live, and who is using it.
 */
data class BGSdkSettings(
    val apiBaseUrl: String,
    val cdnBaseUrl: String,
    val analyticsUrl: String,
    val locationUrl: String,
    val apiKey: String,
    val environment: String?,
    val userId: String? = null,
    val userName: String? = null,
)
