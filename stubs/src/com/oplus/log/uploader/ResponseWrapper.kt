// Stand-in for Oplus log uploader's ResponseWrapper: an HTTP status and optional body.
package com.oplus.log.uploader

class ResponseWrapper @JvmOverloads constructor(val code: Int, val body: String? = null)
