package com.lanmedor.core.repository

import com.lanmedor.core.BGSdk
import com.lanmedor.core.logger.BGSDKLogger
import com.lanmedor.core.network.BGJson
import com.lanmedor.core.network.BGNetworkRequestModel
import java.net.URLEncoder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The SDK's HTTP loads. Each gives null on any failure (an answer outside 2xx, I/O, JSON that
 * does not fit) and hands the exception to onFailure when one is given.
 */
abstract class BGRepository : BGBaseRepository() {

    /** Authenticated GET of an API path, or of a full URL in fullUrlMode. */
    protected suspend fun <T> fetch(
        request: BGNetworkRequestModel,
        serializer: KSerializer<T>,
        onFailure: ((Exception) -> Unit)? = null,
    ): T? = send(request, serializer, underApi = true, withAuth = true, isPost = false, onFailure)

    /** GET of a full URL. */
    protected suspend fun <T> fetchFromUrl(
        request: BGNetworkRequestModel,
        serializer: KSerializer<T>,
        withAuth: Boolean,
        onFailure: ((Exception) -> Unit)? = null,
    ): T? = send(request, serializer, underApi = false, withAuth, isPost = false, onFailure)

    /** POST of the request's body as a JSON object to an API path. */
    protected suspend fun <T> post(
        request: BGNetworkRequestModel,
        serializer: KSerializer<T>,
        withAuth: Boolean,
        onFailure: ((Exception) -> Unit)? = null,
    ): T? = send(request, serializer, underApi = true, withAuth, isPost = true, onFailure)

    /** GET of a full URL as text. */
    protected suspend fun downloadString(url: String, onFailure: ((Exception) -> Unit)? = null): String? =
        load(onFailure) { networkManager.execute(url) }

    private suspend fun <T> send(
        request: BGNetworkRequestModel,
        serializer: KSerializer<T>,
        underApi: Boolean,
        withAuth: Boolean,
        isPost: Boolean,
        onFailure: ((Exception) -> Unit)?,
    ): T? = load(onFailure) {
        val body = networkManager.execute(
            url = request.resolve(underApi),
            method = if (isPost) "POST" else "GET",
            body = if (isPost) JsonObject(request.body.orEmpty().mapValues { JsonPrimitive(it.value) }).toString() else null,
            withAuth = withAuth,
            onRequestReady = request.onRequestReady,
        )
        BGJson.decodeFromString(serializer, body)
    }

    private suspend fun <T> load(onFailure: ((Exception) -> Unit)?, block: () -> T): T? =
        withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                BGSDKLogger.d("BGRepository: request failed — ${e.message}")
                onFailure?.invoke(e)
                null
            }
        }

    private fun BGNetworkRequestModel.resolve(underApi: Boolean): String {
        val base = if (underApi && !fullUrlMode) BGSdk.settings.apiBaseUrl.trimEnd('/') + url else url
        if (queryParams.isEmpty()) return base
        val query = queryParams.entries.joinToString("&") { (key, value) -> "${encode(key)}=${encode(value)}" }
        return base + (if ('?' in base) "&" else "?") + query
    }

    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
