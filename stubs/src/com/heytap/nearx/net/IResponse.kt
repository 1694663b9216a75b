// Stand-in for HeyTap nearx net's IResponse: the client's answer; body and length are read on first use.
package com.heytap.nearx.net

class IResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    bodyFunction: () -> String?,
    contentLengthFunction: () -> Long,
    val configs: MutableMap<String, Any>
) {
    val body: String? by lazy(bodyFunction)
    val contentLength: Long by lazy(contentLengthFunction)
    val isSuccess: Boolean get() = code == 200
}
