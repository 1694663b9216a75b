/*
 * Sends log files and fetches trace settings over HttpURLConnection, opening a new connection on
 * every call with no state shared between calls. uploadFile posts a file's raw bytes and returns
 * the status code with the response body; uploadCode posts an empty request and returns only the
 * status code. Both upload methods print any exception and return null. checkUpload sends a GET,
 * reads the body and passes it to parseUserTraceConfigDto, which copies fixed JSON fields into a
 * UserTraceConfigDto. Unlike the upload methods, checkUpload rethrows any failure as an
 * IOException.
 */
package com.oplus.nearx.track.internal.log

import android.util.Log
import com.oplus.log.uploader.IHttpDelegate
import com.oplus.log.uploader.ResponseWrapper
import com.oplus.nearx.track.internal.common.JsonContainer
import com.oplus.nearx.track.internal.utils.logger
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class DefaultHttpDelegate : IHttpDelegate {

    @Throws(IOException::class)
    override fun uploadFile(url: String, file: File): ResponseWrapper? {
        // These are declared outside the try so the finally block can close whichever streams were
        // opened; a null means that stream was never reached.
        var inputStream: InputStream? = null
        var dos: DataOutputStream? = null
        var fis: FileInputStream? = null
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            conn.setRequestProperty("Accept", "application/json")
            // The body is the file's bytes sent as they are, with no multipart wrapping, which
            // fits the octet-stream content type.
            dos = DataOutputStream(conn.outputStream)
            fis = FileInputStream(file)
            // The file is copied in 1024-byte chunks until read returns -1, and each write sends
            // only len bytes, so a 2500-byte file goes out as 1024, 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            var len = fis.read(buffer)
            while (len != -1) {
                dos.write(buffer, 0, len)
                len = fis.read(buffer)
            }
            dos.flush()
            // The response is read only after flush, so the whole body has been written first; an
            // error status makes getInputStream throw, which ends in the null return below.
            inputStream = conn.inputStream
            val sb1 = StringBuilder()
            val reader = BufferedReader(InputStreamReader(inputStream!!))
            var line: String? = null
            // readLine drops line breaks, so the lines of a multi-line body are joined with no
            // separator.
            while (reader.readLine().also { line = it } != null) {
                sb1.append(line)
            }
            return ResponseWrapper(conn.responseCode, sb1.toString())

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            // These closes run in the finally block, so an exception thrown by close still
            // propagates to the caller even though the catch returns null.
            fis?.close()
            dos?.close()
            inputStream?.close()
        }
    }

    @Throws(IOException::class)
    override fun uploadCode(url: String): ResponseWrapper? {
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.setRequestProperty("Connection", "Keep-Alive")
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty("Accept", "application/json")
            // No body is written and the response body is never read; only the status is used.
            conn.connect()
            return ResponseWrapper(conn.responseCode)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    @Throws(IOException::class)
    fun checkUpload(url: String): UserTraceConfigDto {
        logger.d("HLog", "checkUpload url:$url")
        val hostUrl = url
        var inputStream: InputStream? = null
        var urlConnection: HttpURLConnection? = null
        var jsonStr = ""
        try {
            // This local url shadows the parameter, which is why the string was copied to hostUrl
            // first.
            val url = URL(hostUrl)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            //设置超时间为5秒
            urlConnection.connectTimeout = 5 * 1000
            //设置请求头
            urlConnection.setRequestProperty("Accept", "application/json")
            urlConnection.connect()

            Log.d(
                "ysd", "executeByGET_code:" + urlConnection.responseCode
                        + ",message:" + urlConnection.responseMessage
            )


            // An HTTP error status makes this call throw, and the catch below turns it into an
            // IOException.
            inputStream = urlConnection.inputStream
            val sb1 = StringBuilder()
            val reader = BufferedReader(InputStreamReader(inputStream!!))
            var line: String? = null
            while (reader.readLine().also { line = it } != null) {
                sb1.append(line)
            }
            jsonStr = sb1.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            // Wrapping the exception means a failed call never reaches the parser and never
            // returns a partial result.
            throw IOException(e)
        } finally {
            inputStream?.close()
            try {
                // disconnect is guarded so that a failure while releasing the connection cannot
                // replace the result or the exception already in flight.
                urlConnection?.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Parsing happens only after the body was read in full and the connection was released.
        return parseUserTraceConfigDto(jsonStr)
    }

    /**
     * It reads eight fixed keys: traceId, beginTime and endTime as longs, force as an int, and the
     * other four as strings.
     */
    private fun parseUserTraceConfigDto(string: String): UserTraceConfigDto {
        logger.d("HLog", "parseUserTraceConfigDto:$string")
        val userTraceConfigDto = UserTraceConfigDto()
        val absJson = JsonContainer.create(string)
        userTraceConfigDto.traceId = absJson.getLong("traceId")
        userTraceConfigDto.imei = absJson.getString("imei")
        userTraceConfigDto.beginTime = absJson.getLong("beginTime")
        userTraceConfigDto.endTime = absJson.getLong("endTime")
        userTraceConfigDto.force = absJson.getInt("force")
        userTraceConfigDto.tracePkg = absJson.getString("tracePkg")
        userTraceConfigDto.openId = absJson.getString("openId")
        userTraceConfigDto.registrationId = absJson.getString("registrationId")
        return userTraceConfigDto
    }

}
