/*
 * Holds a call's status, message, headers, body text and body length.
 */
package com.oplus.nearx.track.internal.upload.net.model

internal class TrackResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    val body: String?,
    val contentLength: Long
)
