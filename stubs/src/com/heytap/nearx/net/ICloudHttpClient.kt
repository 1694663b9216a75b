// Stand-in for HeyTap nearx net's ICloudHttpClient: the HTTP client the cloud-config library is given.
package com.heytap.nearx.net

interface ICloudHttpClient {
    fun sendRequest(request: IRequest): IResponse
}
