/*
 * Sends a TrackRequest over HTTP and wraps the result in a TrackResponse, using one of two
 * INetworkAdapter objects: one built on OkHttp and one built on HttpsURLConnection. Both add the
 * query parameters to the URL and copy the headers. Both send a converted byte body only for POST,
 * and read the whole reply body into memory before returning. Exceptions caught inside sendRequest
 * come back as a TrackResponse with code 1000 or 400, not as thrown errors.
 */
package com.heytap.nearx.track

import android.content.Context
import android.net.SSLSessionCache
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.getLogger
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.upload.net.OkHttpClientManager
import com.heytap.nearx.track.internal.upload.net.SSLHelper
import com.heytap.nearx.track.internal.utils.Logger
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.Request
import okhttp3.RequestBody

object NetworkAdapterHelper {

    /**
     * Picks which object the adapter property returns; true selects the OkHttp adapter.
     */
    private var useOkHttp = true;


    private val OKHTTP_DEFAULT = object : INetworkAdapter {
        override fun sendRequest(trackRequest: TrackRequest): TrackResponse {
            val builder = Request.Builder();
            var sendUrl: String = trackRequest.url;
            val url: URL

            try {
                var splitMark = "?"
                if (sendUrl.contains("?")) {
                    splitMark = "&"
                }
                for (item in trackRequest.queryParams) {
                    sendUrl += (splitMark + item.key + "=" + item.value)
                    splitMark = "&"
                }
                url = URL(sendUrl)
            } catch (e: MalformedURLException) {
                val msg = e.getStackTraceString()
                getLogger().d("URLError", "sendRequest error $msg")
                // Code 1000 marks a URL that could not be parsed. The headers are empty and both
                // suppliers return null.
                return TrackResponse(1000, e.message ?: "", LinkedHashMap(), { null }, { null }, trackRequest.extra)
            }
            for (item in trackRequest.headers) {
                builder.addHeader(item.key, item.value)
            }
            ("requestUrl=[$url]").printLogForAnalysis("RequestNet_OKHttp")

            val requestOkHttp = if (trackRequest.method == "POST") {
                val bodyString = trackRequest.body
                val bodyConverter = trackRequest.bodyConverter
                // Bytes are produced only when both the body and its converter are present.
                // Otherwise the request is built without a POST body.
                val bodyByteArray = if (bodyString != null && bodyConverter != null) {
                    bodyConverter(bodyString)
                } else {
                    null
                }
                builder.url(url).apply {
                    if (bodyByteArray != null) {
                        // With a null media type the body adds no Content-Type of its own, so any
                        // such header has to come from trackRequest.headers.
                        post(RequestBody.create(null, bodyByteArray))
                    }
                }.build()
            } else {
                builder.url(url).get().build()
            }
            return try {
                val response =
                    OkHttpClientManager.instance.client.newCall(requestOkHttp).execute()
                // The body is read in full here, so the supplier lambdas return stored values and
                // never touch the response later.
                val byteArray = response.body()?.bytes()
                val contentLength = response.body()?.contentLength()
                // Header names with no values are dropped. Repeated values are joined with ", ",
                // so two Set-Cookie values become one string.
                TrackResponse(
                    response.code(), response.message(),
                    response.headers().toMultimap()
                        .filter { it.value.isNotEmpty() }
                        .mapValues { it.value.joinToString() },
                    { byteArray },
                    { contentLength }, trackRequest.extra
                )
            } catch (e: Exception) {
                val msg = e.getStackTraceString()
                getLogger().d("TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error $msg"
                )
                // Any exception thrown by the call or the body read is reported as code 400 with
                // the exception message.
                TrackResponse(
                    400, e.message ?: "", LinkedHashMap(),
                    { null }, { null }, trackRequest.extra
                )
            }
        }
    }

    private val HTTP_CONNECTION_DEFAULT = object : INetworkAdapter {
        override fun sendRequest(trackRequest: TrackRequest): TrackResponse {
            return try {
                val sslContext = SSLContext.getInstance("TLS")
                // Passing null arguments gives the platform's default key and trust managers. This
                // context's factory is the fallback used below.
                sslContext.init(null, null, null)
                val trustManager = SSLHelper.getTrustManager()
                // When SSLHelper supplies a trust manager, the factory gets a session cache kept
                // in the app-private directory track_sslcache.
                val socketFactoryExt = if (trustManager != null) {
                    SSLHelper.getSSLSocketFactory(
                        trustManager,
                        SSLSessionCache(
                            GlobalConfigHelper.application
                                .getDir("track_sslcache", Context.MODE_PRIVATE)
                        )
                    )
                } else {
                    null
                }
                // Fall back to the default TLS context's factory when no cached factory is available
                if (socketFactoryExt != null) {
                    // This sets the default for the whole process. It happens before
                    // openConnection, so the connection opened below uses it.
                    HttpsURLConnection.setDefaultSSLSocketFactory(socketFactoryExt)
                } else {
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
                }

                var sendUrl: String = trackRequest.url;
                var splitMark = "?"
                if (sendUrl.contains("?")) {
                    splitMark = "&"
                }
                for (item in trackRequest.queryParams) {
                    sendUrl += (splitMark + item.key + "=" + item.value)
                    splitMark = "&"
                }
                val url = URL(sendUrl)
                val post = trackRequest.method == "POST"
                val httpURLConnection = (url.openConnection() as HttpsURLConnection).apply {
                    requestMethod = trackRequest.method
                    if (post) {
                        // doOutput has to be set before connect() so the body can be written to
                        // the output stream afterwards.
                        doOutput = true
                        doInput = true
                    }
                }
                for (item in trackRequest.headers) {
                    httpURLConnection.setRequestProperty(item.key, item.value)
                }
                ("requestUrl=[$url]").printLogForAnalysis("RequestNet_HttpConnection")
                httpURLConnection.connect()

                if (post) {
                    val body = trackRequest.body;
                    if (body != null) {
                        // Nothing is written if the converter is null or if it returns null.
                        trackRequest.bodyConverter?.invoke(body)?.let {
                            val dos = DataOutputStream(httpURLConnection.outputStream)
                            dos.write(it)
                            dos.flush()
                            dos.close()
                        }
                    }
                }
                // Only a 200 status reads inputStream. Any other status reads errorStream, which
                // can be null and then gives a null body.
                val `is` =
                    if (httpURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        httpURLConnection.inputStream
                    } else {
                        httpURLConnection.errorStream
                    }

                // Read failures are swallowed and give a null body, so the status and headers are
                // still returned.
                val byteArray = try {
                    `is`?.readBytes()
                } catch (e: Throwable) {
                    null
                } finally {
                    `is`?.close()
                }
                TrackResponse(
                    httpURLConnection.responseCode,
                    httpURLConnection.responseMessage,
                    httpURLConnection.headerFields
                        .filter { it.key != null && it.value != null && it.value.isNotEmpty() }
                        .mapValues { it.value.joinToString() },
                    { byteArray }, { httpURLConnection.contentLength.toLong() }, trackRequest.extra
                )
            } catch (e: Exception) {
                val msg = e.getStackTraceString()
                getLogger().d("TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error $msg"
                )
                TrackResponse(400, e.message ?: "", LinkedHashMap(), { null }, { null }, trackRequest.extra)
            }
        }
    }

    /**
     * The choice is made again on every read, based on useOkHttp.
     */
    @JvmStatic
    val adapter: INetworkAdapter
        get() =
            if (useOkHttp) OKHTTP_DEFAULT else HTTP_CONNECTION_DEFAULT

}
