/*
 * Removes tracked events whose type and id appear in a cloud-delivered blacklist for the current
 * operation value. On construction the service registers itself and keeps a persistent
 * subscription that replaces the cached config map on each delivery. filterEvents filters a
 * TimeoutObserver's event list in place and passes it on with sendData. It does this synchronously
 * when the map is cached, or after a one-shot request when it is not. Configs are matched by the
 * key eventType_eventId, built the same way when the map is made and when events are checked.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.text.TextUtils
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.EventBlackConfig
import com.heytap.nearx.track.internal.cloudctrl.dao.IEventBlackConfigService
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.extension.getStackTraceString
import com.heytap.nearx.track.internal.extension.logger
import com.heytap.nearx.track.internal.extension.printLogForAnalysis
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.utils.PhoneMsgUtil
import org.json.JSONException

class BlackEventRuleService(compassId: Long) :
            BaseControlService(String.format("compass_%s", compassId), compassId) {
    private val logTag = "BlackEventRuleService[${String.format("compass_%s", compassId)}] "

    private val blackConfigList = emptyList<EventBlackConfig>()

    /**
     * Null until the first delivery. Initializers run in source order, so this must stay above
     * init, or its null initializer would run after the subscription is set up.
     */
    private var blackConfigs: Map<String, EventBlackConfig>? = null

    init {
        register(this)
        // Unlike the fallback in filterEvents, this persistent subscription stores the map even
        // when it is empty.
        requestEventBlackConfig(isSubscribeOnce = false) {
            blackConfigs = it
        }
    }

    private fun getEventBlackService(): IEventBlackConfigService? {
       return getService(IEventBlackConfigService::class.java)
    }

    fun filterEvents(observer: TimeoutObserver<MutableList<TrackBean>>) {
        // The check is throttled by the base class, and its result is ignored here.
        checkUpdate()
        logger.v(logTag, "filter Black event rule start")
        val events: MutableList<TrackBean>? = observer.data
        // While no map is cached, the list is sent from the async callback, and this call returns
        // without sending anything itself.
        val blackConfigs = blackConfigs?:run {
            requestEventBlackConfig {
                // An empty result is not cached, so the next call without a cached map requests
                // again.
                if (it.isNotEmpty()) {
                    blackConfigs = it
                }
                filterBlackEvents(events, it)
                observer.sendData(events)
            }
            return
        }
         filterBlackEvents(events,  blackConfigs)
         observer.sendData(events)
    }

    private fun filterBlackEvents(events: MutableList<TrackBean>?, map: Map<String, EventBlackConfig>) {
        events?.run {
            // Locks on the list itself, so other code that synchronizes on the same list can't see
            // it while events are being removed.
            synchronized(events) {
                try {
                    val  currentOperation = PhoneMsgUtil.getOperation()
                    val each: MutableIterator<TrackBean> = events.iterator()
                    while (each.hasNext()) {
                        val trackBean = each.next()
                        // For example, eventType 2 and eventId "login" give the key "2_login".
                        val configKey = "${trackBean.eventType}_" +
                                "${trackBean.eventId}"
                        val eventRuleConfig = map[configKey]
                        if (eventRuleConfig != null) {
                                // 比较黑名单操作类型
                                val isBlackOperation = shouldFilterOperation(
                                    eventRuleConfig.operationBlackList,
                                    currentOperation)
                                // A listed event whose current operation is not blacklisted stays
                                // in the list.
                                if (!isBlackOperation) {
                                    continue
                                }
                                ("eventType=[${trackBean.eventType}]," +
                                    " eventId=[${trackBean.eventId}], " +
                                    "operation=[$currentOperation] is black event," +
                                    " not upload").printLogForAnalysis("DataFilterBlackList")
                                each.remove()
                               }
                    }
                } catch (e: Exception) {
                    // Any exception ends the loop. Events already removed stay removed, and the
                    // rest are kept.
                    logger.w(logTag, e.toString())
                }
            }
        }
    }

    private fun requestEventBlackConfig(
        isSubscribeOnce: Boolean = true,
        nextWork: (Map<String, EventBlackConfig>) -> Unit) {
        getEventBlackService()
            ?.queryEventBlackConfig(blackConfigList)
            ?.subscribeOn(Scheduler.io())?.run {
                if (isSubscribeOnce) {
                    // subscribeOnce delivers a single result for the fallback in filterEvents,
                    // while subscribe keeps delivering to the cache set up in init.
                    subscribeOnce { result ->
                        dispatchConfigMap(result, isSubscribeOnce, nextWork)
                    }
                } else {
                    subscribe { result ->
                        dispatchConfigMap(result, isSubscribeOnce, nextWork)
                    }
                }
            }
    }

    private fun dispatchConfigMap(
        result: List<EventBlackConfig>,
        isSubscribeOnce: Boolean,
        nextWork: (Map<String, EventBlackConfig>) -> Unit
    ) {
        logger.v(logTag, "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$result]")
        // associateBy keeps the last config when two configs share a type and id.
        nextWork(result.associateBy { "${it.eventType}_${it.eventId}" })
    }

    /**
     * An empty blacklist blocks the event for every operation; an unknown operation is never blocked.
     */
    private fun shouldFilterOperation(blackList: String, currentOperation: String): Boolean {
        return try {
            // Spaces are stripped first, so "[ ]" also counts as an empty list.
            if (blackList.isEmpty() || TextUtils.equals(blackList.replace(" ", ""), "[]")) {
                true
            } else {
                ("is contains operation = [" +
                        blackList.contains(currentOperation) + "]").printLogForAnalysis("RequestNet")
                // This check is needed because contains("") is true for any string. The log line
                // above runs before it.
                if (currentOperation.isEmpty()) {
                    return false
                }
                // A plain substring test on the raw list text, with no parsing. For example, "4g"
                // matches a list text that contains 4g anywhere.
                blackList.contains(currentOperation)
            }
        } catch (e: JSONException) {
            logger.w(logTag, "generate cacheEventRuleMap error=[${e.getStackTraceString()}]")
            false
        }
    }
}
