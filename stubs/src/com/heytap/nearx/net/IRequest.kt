// Stand-in for HeyTap nearx net's IRequest: a request the cloud-config library asks the client to send.
package com.heytap.nearx.net

interface IRequest {
    val url: String
    val header: Map<String, String>
    val params: Map<String, String>
    val configs: Map<String, Any>
}
