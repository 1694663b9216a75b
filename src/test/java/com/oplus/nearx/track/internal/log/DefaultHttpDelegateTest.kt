/*
 * Tests DefaultHttpDelegate against a local JDK HttpServer that records the request body and
 * answers with fixed JSON. It then checks how the delegate fails against a port where nothing is
 * expected to listen.
 */
package com.oplus.nearx.track.internal.log

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultHttpDelegateTest {
    private val delegate = DefaultHttpDelegate()

    @Test
    fun uploadsFileAndReadsTraceConfig() {
        var got = ByteArray(0)
        // Port 0 lets the OS choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            got = ex.requestBody.readBytes()
            val out = """{"traceId":7,"imei":"i1","beginTime":1,"endTime":2,"force":1,"tracePkg":"p"}""".toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        // The bytes 0 and -1 check that the upload sends raw binary unchanged.
        val file = File.createTempFile("log", ".bin").apply { writeBytes(byteArrayOf(1, 2, 0, -1)) }
        try {
            assertEquals(200, delegate.uploadFile(url, file)!!.code)
            assertArrayEquals(byteArrayOf(1, 2, 0, -1), got)
            val dto = delegate.checkUpload(url)
            // The same handler serves checkUpload, so each field of the fixed JSON must appear in
            // the parsed result with its type.
            assertEquals(listOf(7L, "i1", 1L, 2L, 1, "p"),
                listOf(dto.traceId, dto.imei, dto.beginTime, dto.endTime, dto.force, dto.tracePkg))
        } finally {
            server.stop(0)
        }
        // Port 1 is expected to refuse connections: the two upload methods report that as null,
        // while checkUpload lets the IOException out.
        assertNull(delegate.uploadFile("http://127.0.0.1:1/", file))
        assertNull(delegate.uploadCode("http://127.0.0.1:1/"))
        assertThrows(IOException::class.java) { delegate.checkUpload("http://127.0.0.1:1/") }
    }
}
