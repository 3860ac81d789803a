/*
 * Builds and sends the check-update call for a product. checkUpdate turns the match conditions for
 * a degrade value into a SystemCondition, wraps it with the items and custom params, and passes it
 * to sendRequest. sendRequest encodes the request with its ADAPTER, compresses it with gzip(),
 * Base64-encodes it into the URL and sends it through ICloudHttpClient. A successful reply is
 * ungzipped and decoded; any failure is logged and becomes a response that carries only a status
 * code.
 */
package com.oplus.nearx.cloudconfig.datasource

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.SystemCondition
import com.oplus.nearx.cloudconfig.bean.gzip
import com.oplus.nearx.cloudconfig.bean.unGzip
import com.oplus.nearx.cloudconfig.device.MatchConditions
import com.oplus.nearx.cloudconfig.util.Base64
import com.oplus.nearx.net.ICloudHttpClient
import com.oplus.nearx.net.IRequest
import com.oplus.nearx.net.IResponse
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * Describe : 【HTTP 请求】 拉取单数据 配置列表
 */
class CheckUpdateRequest(
    private val client: ICloudHttpClient,
    private val logger: Logger,
    private val productId: String,
    private val matchConditions: MatchConditions
) {


    fun checkUpdate(
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem>,
        degrade: Int
    ): CheckUpdateConfigResponse {
        // Every condition field below comes from the object returned for this degrade value, not
        // from matchConditions itself.
        val checkCondition = matchConditions.forDegrade(degrade)

        val checkUpdateConfigRequest = CheckUpdateConfigRequest(
            items, productId, SystemCondition(
                package_name = checkCondition.packageName,
                version_code = checkCondition.versionCode,
                build_number = checkCondition.buildNumber,
                channel_id = checkCondition.channelId,
                platform_brand = checkCondition.brand,
                platform_os_version = checkCondition.osVersion,
                platform_android_version = checkCondition.androidVersion,
                model = checkCondition.model,
                region_code = checkCondition.regionCode,
                adg_model = checkCondition.adgModel,
                preview = checkCondition.preview
            ),
            checkCondition.customParams
        )
        return sendRequest(checkUpdateUrl, checkUpdateConfigRequest)
    }


    private fun sendRequest(
        url: String,
        request: CheckUpdateConfigRequest
    ): CheckUpdateConfigResponse {

        // The whole request travels in the query string, not a body: proto bytes are compressed,
        // then encoded with the URL Base64 encoder so the text can sit in a query parameter.
        val encode64 = Base64.getUrlEncoder().encodeToString(
            CheckUpdateConfigRequest.ADAPTER.encode(request).gzip()
        )

        val requestUrl = buildUrl(url , encode64)

        val headers = IRequest.Builder()
                .url(requestUrl)
                .addHeader("cloud_conf_product_id" , request.product_id?:"")
                .timeout(10000 , 10000 , -1)
                .build()
        // Declared outside the try so the fallback at the end can still report the server's code
        // when a response arrived.
        var response: IResponse? = null
        try {
            response = client.sendRequest(headers)
            // A success status with a null body counts as an error and is logged in the else
            // branch.
            if (response.isSuccess() && response.body != null) {
                val checkUpdateConfigResponse = CheckUpdateConfigResponse.ADAPTER.decode(response.body!!.unGzip())

                logInfo("url: ${headers.url} \n request: $request \n response: $checkUpdateConfigResponse")
                return checkUpdateConfigResponse

            } else {
                logError("url: ${headers.url} , request: $request \n error response: code[${response.code}], reason: ${response.message}, \n header[${response.header}],\n body:[${response.body?.let { String(it, Charsets.UTF_8) }}] ")
            }
        } catch (e: IOException) {
            // Only IOException and TimeoutException are caught; other exceptions from the client
            // or from decoding reach the caller.
            logError("url: ${headers.url} , request: $request \n error :$e ")
        } catch (e: TimeoutException) {
            logError("url: ${headers.url} , request: $request \n error :$e  ")
        }
        // Reached on every failure path: the code is the server's status when a response arrived,
        // or -1 when client.sendRequest threw before response was assigned.
        return CheckUpdateConfigResponse(response?.code ?: -1)
    }

    /**
     * Joins with & when url already has a query and with ? otherwise, e.g. "path?a=1" becomes
     * "path?a=1&body=<b64>&cloudConfigVersion=3.2.1".
     */
    private fun buildUrl(url: String, encode64: String): String {
        val builder = StringBuilder(url)
        if (url.contains("?")) {
            builder.append("&")
        } else {
            builder.append("?")
        }
        builder.append("body=$encode64")
        builder.append("&cloudConfigVersion=3.2.1")
        return builder.toString()
    }


    private fun logInfo(message: Any, tag: String = "Request") {
        logger.d(tag, message.toString())
    }

    private fun logError(message: Any, tag: String = "Request") {
        logger.e(tag, message.toString())
    }

    companion object
}
