package com.lanmedor.core.ads.instream

import com.lanmedor.core.network.BGHttpException

/** A failed ad request, told against the endpoint it was sent to. */
data class BGInstreamAdApiFailure(
    val endpoint: String,
    val statusCode: Int?,
    val message: String,
) {
    companion object {
        fun from(endpoint: String, error: Exception): BGInstreamAdApiFailure = BGInstreamAdApiFailure(
            endpoint = endpoint,
            statusCode = (error as? BGHttpException)?.statusCode,
            message = error.message ?: error.javaClass.simpleName,
        )
    }
}
