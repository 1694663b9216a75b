// Stand-in for Oplus log uploader's IHttpDelegate: how the log uploader sends files and codes.
package com.oplus.log.uploader

import java.io.File

interface IHttpDelegate {
    fun uploadFile(url: String, file: File): ResponseWrapper?
    fun uploadCode(url: String): ResponseWrapper?
}
