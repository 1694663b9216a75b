/*
 * Turns a TrackRequest into an OkHttp request, runs it synchronously on the calling thread with
 * one shared client, and returns a TrackResponse. Every call passes through the interceptor added
 * to that client.
 */
package com.oplus.nearx.track.internal.upload.net

import com.oplus.nearx.track.internal.common.Constants
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.CloudCtrlUpdateInterceptor
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.upload.net.model.TrackResponse
import com.oplus.nearx.track.internal.utils.logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal object NetworkManager {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(CloudCtrlUpdateInterceptor()).build()
    }

    fun buildUploadNetwork(appId: Long, request: TrackRequest) = UploadNetwork(appId, request)

    class UploadNetwork(private val appId: Long, private val request: TrackRequest) {

        /** Never throws: an IO failure answers [Constants.RequestCode.CLIENT_ERROR]. */
        fun sendRequest(): TrackResponse = try {
            // use closes the response. The length is read before string() consumes the body; it is
            // 0 with no body, and OkHttp gives -1 when it is unknown.
            client.newCall(toOkHttp()).execute().use {
                val length = it.body?.contentLength() ?: 0L
                TrackResponse(it.code, it.message, it.headers.toMap(), it.body?.string(), length)
            }
        } catch (e: Exception) {
            // toOkHttp runs inside the try, so a malformed URL or a POST without a body, both
            // rejected by OkHttp, also end here as a client error.
            logger.e(Constants.AutoTestTag.REQUEST_NET, "appId=[$appId] url=[${request.url}] sendRequest error=$e")
            TrackResponse(Constants.RequestCode.CLIENT_ERROR, e.toString(), emptyMap(), null, 0L)
        }

        private fun toOkHttp(): Request {
            val url = request.url.toHttpUrl().newBuilder()
            // Params become query parameters only for GET; with any other method they are not
            // sent.
            if (request.method == "GET") request.params.forEach { url.addQueryParameter(it.key, it.value) }
            val body = request.body?.toRequestBody("application/json; charset=utf-8".toMediaType())
            return Request.Builder().url(url.build()).apply {
                request.header.forEach { header(it.key, it.value) }
            }.method(request.method, body).build()
        }
    }
}
