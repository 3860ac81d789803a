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
    fun getPackageName(): String?

    /**
     * apk当前安装渠道
     *
     * @return apk当前安装渠道
     */
    fun getChannel(): String?

    /**
     * apk版本号
     *
     * @return apk版本号
     */
    fun getVersionName(): String?

    /**
     * 获取产品的 id，opid
     *
     * @return 返回产品的 id
     */
    fun getOpenId(): OpenId?

    /**
     * 返回产品的 key
     *
     * @return 返回产品的 key
     */
    fun getAppKey(): String

    /**
     * 返回产品的区域码
     *
     * @return 返回产品的区域码
     */
    fun getAreaCode(): TrackAreaCode?
}
