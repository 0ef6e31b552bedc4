// Stand-in for the SDK's backend (a server not served here): a small HTTP server on loopback that
// answers from a data folder. It serves the CDN files, ad tags and the location as they lie there,
// answers the tag and feed API from its files, turns VAST XML posted to the triton path into the
// creative model, and records and prints each analytics event it receives.
package com.lanmedor.stubs.backend

import com.lanmedor.stubs.VastDocument
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BackendServer(private val dataDir: File, private val apiKey: String, port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Each request as "METHOD /path?query", in order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Each analytics event received, as posted. */
    val events = CopyOnWriteArrayList<JsonObject>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add("${exchange.requestMethod} $uri")
        val body = exchange.requestBody.bufferedReader().readText()
        val (status, answer) = try {
            route(exchange, uri.path, query(uri.rawQuery), body)
        } catch (e: Exception) {
            400 to """{"error":${JsonPrimitive(e.toString())}}"""
        }
        val bytes = answer.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange, path: String, query: Map<String, String>, body: String): Pair<Int, String> =
        when {
            path == TAG_PATH || path == FEED_PATH ->
                if (exchange.requestHeaders.getFirst(API_KEY_HEADER) != apiKey) 401 to """{"error":"unauthorized"}"""
                else file("${path.removePrefix("/")}/${query["tag_id"]}.json")
            path == TRITON_PATH && exchange.requestMethod == "POST" -> triton(body)
            path == ANALYTICS_PATH && exchange.requestMethod == "POST" -> {
                val event = Json.parseToJsonElement(body).jsonObject
                events.add(event)
                println("backend: analytics ${event["event_name"]?.jsonPrimitive?.content} ${event["event_params"]}")
                204 to ""
            }
            exchange.requestMethod == "GET" -> file(path.removePrefix("/"))
            else -> 405 to ""
        }

    private fun file(relativePath: String): Pair<Int, String> {
        val file = File(dataDir, relativePath)
        return if (file.isFile) 200 to file.readText() else 404 to """{"error":"not found"}"""
    }

    /** The first ad of the posted VAST XML as the creative model; 422 when it holds none. */
    private fun triton(body: String): Pair<Int, String> {
        val xml = Json.parseToJsonElement(body).jsonObject.getValue("xml_content").jsonPrimitive.content
        val ad = VastDocument.parseAds(xml).firstOrNull() ?: return 422 to """{"error":"no ad"}"""
        val model = JsonObject(
            mapOf(
                "ad_id" to JsonPrimitive(ad.id),
                "universal_ad_id" to JsonPrimitive(ad.universalAdId),
                "media_url" to JsonPrimitive(ad.mediaUrl),
                "duration_seconds" to JsonPrimitive(ad.durationSeconds),
                "click_through_url" to JsonPrimitive(ad.clickThroughUrl),
            )
        )
        return 200 to model.toString()
    }

    private fun query(rawQuery: String?): Map<String, String> =
        rawQuery.orEmpty().split('&').filter { '=' in it }.associate { pair ->
            val (key, value) = pair.split('=', limit = 2)
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    private companion object {
        const val API_KEY_HEADER = "X-Api-Key"
        const val TAG_PATH = "/goservices/iab_standard_tag"
        const val FEED_PATH = "/goservices/iab_standard_tag/feed"
        const val TRITON_PATH = "/goservices/dsp/creative/vastxml/triton"
        const val ANALYTICS_PATH = "/analytics"
    }
}
