package com.heytap.nearx.track

/**
 * Host app details the SDK reads. getAppKey is the only method typed non-null, so every
 * implementation has to return a key.
 */
interface ApkBuildInfo {

    /**
     * apk包名
     *
     * @return apk包名
     */
    val packageName: String?

    /**
     * apk当前安装渠道
     *
     * @return apk当前安装渠道
     */
    val channel: String?

    /**
     * apk版本号
     *
     * @return apk版本号
     */
    val versionName: String?

    /**
     * 获取产品的 id，opid
     *
     * @return 返回产品的 id
     */
    val openId: OpenId?

    /**
     * 返回产品的 key
     *
     * @return 返回产品的 key
     */
    val appKey: String

    /**
     * 返回产品的区域码
     *
     * @return 返回产品的区域码
     */
    val areaCode: TrackAreaCode?
}
