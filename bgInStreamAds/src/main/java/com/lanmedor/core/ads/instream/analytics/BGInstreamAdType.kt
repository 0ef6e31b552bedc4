/*
 * Pairs each ad type and each request error kind with a lowercase string value, and gives each
 * error kind a fixed default message.
 */
package com.lanmedor.core.ads.instream.analytics

enum class BGInstreamAdType(val value: String) {
    InFeed("in_feed"),
    VIDEO("video"),
    IN_STREAM("in_stream"),
    SPONSORED_POST("sponsored_post"),
}

enum class BGInstreamAdRequestError(val value: String, val message: String) {
    NO_FILL("no_fill", "No ad was returned"),
    PARSE_ERROR("parse_error", "The ad response could not be parsed"),
    HTTP_ERROR("http_error", "The ad request failed"),
    UNKNOWN("unknown", "Unknown ad error"),
}
