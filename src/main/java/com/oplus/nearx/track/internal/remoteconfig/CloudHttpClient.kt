/*
 * Connects the cloud config library's HTTP client interface to the tracker's own network stack for
 * one appId. sendRequest turns the incoming request into a GET TrackRequest, copying configs as
 * strings along with headers and params, sends it through the upload network built for the appId,
 * and wraps the reply in an IResponse.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.track.internal.upload.net.NetworkManager
import com.oplus.nearx.track.internal.upload.net.model.TrackRequest
import com.oplus.nearx.track.internal.utils.getLogger

/**
 * ICloudHttpClient的实现类
 */
class CloudHttpClient(private val appId: Long) : ICloudHttpClient {

    override fun sendRequest(request: IRequest): IResponse {
        val response = NetworkManager.buildUploadNetwork(
            appId, TrackRequest.Builder()
                .setRequestMethod("GET")
                .apply {
                    request.configs.entries.forEach {
                        addConfig(it.key, it.value.toString())
                    }
                }
                .apply {
                    request.header.entries.forEach {
                        addHeader(it.key, it.value)
                    }
                }
                .addParams(request.params)
                .build(request.url)
        )
            .sendRequest()
        getLogger().d("CloudHttpClient", "body=[${response.body}]")
        // Body and content length are handed over as lambdas over the response already received,
        // and the last argument is a new empty mutable map.
        return IResponse(response.code, response.message, response.header,
            { response.body }, { response.contentLength }, mutableMapOf())
    }

}
