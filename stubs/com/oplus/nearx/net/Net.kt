// Stand-in for the maker's network library (com.oplus.nearx.net), which no registry serves: a request, its
// response, the HTTP client interface the remote-config client sends through, and a default client on
// HttpURLConnection.
package com.oplus.nearx.net

import java.net.HttpURLConnection
import java.net.URL

interface INetworkCallback {
    fun isNetworkConnected(): Boolean
}

class IRequest private constructor(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: ByteArray?,
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    class Builder {
        private var url = ""
        private var method = "GET"
        private val headers = LinkedHashMap<String, String>()
        private var body: ByteArray? = null
        private var connectTimeout = -1
        private var readTimeout = -1
        private var writeTimeout = -1

        fun url(url: String) = apply { this.url = url }
        fun addHeader(name: String, value: String) = apply { headers[name] = value }
        fun post(body: ByteArray) = apply { this.method = "POST"; this.body = body }
        /** Timeouts in milliseconds; -1 keeps the client's default. */
        fun timeout(connect: Int, read: Int, write: Int) = apply {
            connectTimeout = connect; readTimeout = read; writeTimeout = write
        }
        fun build() = IRequest(url, method, headers, body, connectTimeout, readTimeout, writeTimeout)
    }
}

class IResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    val body: ByteArray?
) {
    fun isSuccess(): Boolean = code == 200
}

interface ICloudHttpClient {
    fun sendRequest(request: IRequest): IResponse

    companion object {
        /** The default client: sends with HttpURLConnection. */
        @JvmStatic
        fun defaultClient(): ICloudHttpClient = DEFAULT

        private val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            override fun sendRequest(request: IRequest): IResponse {
                val conn = URL(request.url).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = request.method
                    if (request.connectTimeout > 0) conn.connectTimeout = request.connectTimeout
                    if (request.readTimeout > 0) conn.readTimeout = request.readTimeout
                    request.headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                    request.body?.let { body ->
                        conn.doOutput = true
                        conn.outputStream.use { it.write(body) }
                    }
                    val code = conn.responseCode
                    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                    val bytes = stream?.use { it.readBytes() }
                    val headers = conn.headerFields.filterKeys { it != null }.mapValues { it.value.joinToString() }
                    return IResponse(code, conn.responseMessage ?: "", headers, bytes)
                } finally {
                    conn.disconnect()
                }
            }
        }
    }
}
