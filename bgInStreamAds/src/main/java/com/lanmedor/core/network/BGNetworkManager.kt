package com.lanmedor.core.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/** A request to the SDK's API: [url] is a path under the API base unless [fullUrlMode]. */
data class BGNetworkRequestModel(
    val url: String,
    val queryParams: Map<String, String> = emptyMap(),
    val body: Map<String, String>? = null,
    val fullUrlMode: Boolean = false,
    val onRequestReady: (requestId: String) -> Unit = {},
)

/** An answer outside 2xx. */
class BGHttpException(val statusCode: Int, val responseBody: String) :
    IOException("HTTP $statusCode")

/**
 * Sends the SDK's HTTP calls. Each call gets a request id, and its details (id, method, URL,
 * status, latency) are kept until [drainDetails] empties them.
 */
class BGNetworkManager(private val apiKey: String) {

    private val details = ConcurrentLinkedQueue<Map<String, Any?>>()

    /**
     * Returns the body of a 2xx answer and throws [BGHttpException] for any other; a JSON [body]
     * is posted. [record] false leaves the call out of the details.
     */
    fun execute(
        url: String,
        method: String = "GET",
        body: String? = null,
        withAuth: Boolean = false,
        record: Boolean = true,
        onRequestReady: (String) -> Unit = {},
    ): String {
        val requestId = UUID.randomUUID().toString()
        onRequestReady(requestId)
        val startedAt = System.currentTimeMillis()
        var status: Int? = null
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                if (withAuth) connection.setRequestProperty(API_KEY_HEADER, apiKey)
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                status = connection.responseCode
                val ok = status in 200..299
                val text = (if (ok) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                if (!ok) throw BGHttpException(status, text)
                return text
            } finally {
                connection.disconnect()
            }
        } finally {
            if (record) {
                details.add(
                    mapOf(
                        "request_id" to requestId,
                        "method" to method,
                        "url" to url,
                        "status_code" to status,
                        "latency_ms" to System.currentTimeMillis() - startedAt,
                    )
                )
            }
        }
    }

    fun drainDetails(): List<Map<String, Any?>> = generateSequence { details.poll() }.toList()

    companion object {
        const val API_KEY_HEADER = "X-Api-Key"
        private const val TIMEOUT_MS = 15_000
    }
}
