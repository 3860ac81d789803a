/*
 * Adapts one product's CloudConfigCtrl to the IControl interface used by the control services. The
 * constructor sets up the controller with the area code, environment and app version. It also
 * gives it a parser that names the config for each of four service interfaces, any bundled default
 * assets for this compass id, and a network check tied to CTA consent. Every IControl method then
 * forwards to that controller: update notices, version queries, update checks and service proxies.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.app.Application
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.net.INetworkCallback
import com.heytap.nearx.track.TrackAreaCode
import com.heytap.nearx.track.internal.cloudctrl.dao.IEventBlackConfigService
import com.heytap.nearx.track.internal.cloudctrl.dao.IEventRuleConfigService
import com.heytap.nearx.track.internal.cloudctrl.dao.ISDKConfigService
import com.heytap.nearx.track.internal.cloudctrl.dao.IWhiteListService
import com.heytap.nearx.track.internal.common.TrackEnv
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.extension.isCtaAllowed
import com.heytap.nearx.track.internal.extension.logger
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import java.io.File
import java.net.UnknownServiceException

class CloudConfig(private val productId: String, val compassId: Long) :
    IControl {

    companion object {
        private val logHook = CloudConfigLogHook()
        /**
         * Chosen once per process from the global environment: TEST maps to the test backend, and
         * anything else maps to release.
         */
        private val env: Env =
            if (GlobalConfigHelper.env == TrackEnv.TEST) Env.TEST else Env.RELEASE
        /**
         * Null when the track_default asset folder can't be listed. In that case no local configs
         * are added.
         */
        private val defaultAssets =
            GlobalConfigHelper.application.assets
                .list("track_default")
                ?.map { "track_default" + File.separator + it }
                ?.toTypedArray()
    }

    private val app: Application = GlobalConfigHelper.application

    private val configCtrl: CloudConfigCtrl


    init {
        val buildInfo = ApkBuildInfo(appVersionName =
        PhoneMsgUtil.getAppVersionName())
        val builder: CloudConfigCtrl.Builder = CloudConfigCtrl
            .Builder()
            .areaCode(TrackAreaCode.getAreaCode())
            .setEnv(env)
            .logLevel(LogLevel.LEVEL_VERBOSE)
            .logHook(logHook)
            .productId(productId)
            .setBuildInfo(buildInfo)
            .setConfigParser(object : ConfigParser {
                // Maps a service interface to its config code, with version -1. For compassId 100,
                // the blacklist service gets "BUSINESS_100_BanList". ISDKConfigService uses one
                // fixed code for every product.
                override fun configInfo(service: Class<*>): Pair<String, Int> {
                    when(service){
                        IWhiteListService::class.java -> return Pair(String.format("BUSINESS_%s_WHITE", compassId),-1)
                        IEventBlackConfigService::class.java -> return Pair(String.format("BUSINESS_%s_BanList", compassId),-1)
                        IEventRuleConfigService::class.java -> return Pair(String.format("BUSINESS_%s_EventRule", compassId),-1)
                        ISDKConfigService::class.java -> return Pair("TrackGlobalConfig2", -1)
                    }
                    // Any interface other than the four listed above fails here.
                    throw UnknownServiceException("Unknown service ${service.simpleName}")
                }
            }, arrayOf(
                IEventBlackConfigService::class.java, IEventRuleConfigService::class.java, ISDKConfigService::class.java,
                IWhiteListService::class.java))
        // local asset files are matched by the compass id part of the product id
        defaultAssets?.filter { it.contains(productId.removePrefix("compass_"))}?.toTypedArray()?.apply {
            // For productId "compass_100", the filter keeps every asset path that contains "100".
            // An empty match adds nothing to the builder.
            if (isNotEmpty()) {
                logger.v("BaseControlService", "productId of [$productId], localAssets is [${this.contentToString()}]!")
                builder.localAssetConfigs(*this)
            }
        }
        configCtrl = builder.setNetworkCallback( object : INetworkCallback{
            // The controller may use the network only while isCtaAllowed returns true at the
            // moment it asks.
            override fun isNetworkAvailable(): Boolean = isCtaAllowed()}).build(app)
        }

    override fun notifyUpdate(compassVersion: Int) {
        configCtrl.notifyProductUpdated(compassVersion)
    }

    override fun getConfigInfo(): Pair<String, Int> {
        return configCtrl.productVersion()
    }

    override fun checkUpdate(): Boolean {
       return configCtrl.checkUpdate()
    }

    override fun <T> getService(clazz: Class<T>): T {
       // Returns the controller's proxy for the interface. clazz must be one of the four
       // interfaces registered with the parser.
       return configCtrl.create(clazz)
    }
}
