/*
 * Describes one request, built step by step through Builder and turned into an OkHttp call by
 * NetworkManager.
 */
package com.oplus.nearx.track.internal.upload.net.model

internal class TrackRequest private constructor(
    val url: String,
    val method: String,
    val header: Map<String, String>,
    val params: Map<String, String>,
    val configs: Map<String, String>,
    val body: String?
) {
    class Builder {
        private var method = "GET"
        private val header = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, String>()
        private val configs = LinkedHashMap<String, String>()
        private var body: String? = null

        fun setRequestMethod(method: String) = apply { this.method = method }
        fun addConfig(key: String, value: String) = apply { configs[key] = value }
        /**
         * A repeated key replaces the earlier value; LinkedHashMap keeps the order in which keys
         * were first added.
         */
        fun addHeader(key: String, value: String) = apply { header[key] = value }
        fun addParams(params: Map<String, String>) = apply { this.params.putAll(params) }
        fun setBody(body: String) = apply { this.body = body }
        /**
         * Passes the builder's own maps, so any call on the same builder after build also changes
         * the built request.
         */
        fun build(url: String) = TrackRequest(url, method, header, params, configs, body)
    }
}
