/*
 * Serves per-product settings that come from remote config. EventRuleService subscribes when it is
 * created and keeps its cached EventRule up to date. get answers from that cache; while the cache
 * is empty, it makes a one-shot request and forwards that answer instead.
 * VisualWhiteEventRuleService also subscribes, to the white list, and keeps a set of "type_id"
 * keys that isWhiteEvent looks up. When no config service is available, neither class makes a
 * request.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.track.internal.cloudctrl.dao.EventRuleConfig
import com.heytap.nearx.track.internal.cloudctrl.dao.IEventRuleConfigService
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.extension.logger

/**
 * The upload levels of a product's events (config BUSINESS_<compassId>_EventRule), keyed by event id.
 */
class EventRule(private val levels: Map<String, EventLevel>) {
    /** The level configured for [eventId], or null when the rule names none. */
    fun getEventLevel(eventId: String): EventLevel? = levels[eventId]

    override fun toString(): String = "EventRule(levels=$levels)"
}

/**
 * Serves a product's [EventRule]: the last result of its config subscription, or, before one came,
 * the answer of a one-off request. The observer gets null when no rule is known in time.
 */
class EventRuleService(compassId: Long) :
    BaseControlService(String.format("compass_%s", compassId), compassId) {
    private val logTag = "EventRuleService[${String.format("compass_%s", compassId)}] "

    /**
     * Filled by the long-lived subscription started in init and, when a one-off request returns a
     * rule, by get.
     */
    private var eventRule: EventRule? = null

    init {
        // isSubscribeOnce = false keeps listening, so each later config push replaces the cached
        // rule, and an empty push sets it back to null.
        requestEventRule(isSubscribeOnce = false) {
            eventRule = it
        }
    }

    fun get(observer: TimeoutObserver<EventRule?>) {
        checkUpdate()
        // With no cached rule, the answer of a one-off request goes to the observer; only a
        // non-null answer is cached, so an empty answer doesn't clear a rule the subscription set
        // meanwhile.
        val rule = eventRule ?: run {
            requestEventRule { rule ->
                if (rule != null) {
                    eventRule = rule
                }
                observer.sendData(rule)
            }
            // Returns here so the observer is sent data once, from the request's callback, not
            // also below.
            return
        }
        observer.sendData(rule)
    }

    private fun requestEventRule(isSubscribeOnce: Boolean = true, nextWork: (EventRule?) -> Unit) {
        val service: IEventRuleConfigService? = getService(IEventRuleConfigService::class.java)
        service?.queryEventRuleConfig(emptyList<EventRuleConfig>())
            ?.subscribeOn(Scheduler.io())?.run {
                // Example: rows (eventId "a", level 1) and ("b", 9) give {a=CORE_DATA,
                // b=NO_CORE_DATA}; a repeated eventId keeps its last level, and an empty result
                // gives null.
                val action = { result: List<EventRuleConfig> ->
                    logger.v(logTag, "isSubscribeOnce=[$isSubscribeOnce], requestEventRule result=[$result]")
                    nextWork(
                        if (result.isEmpty()) null
                        else EventRule(result.associate { it.eventId to EventLevel.fromValue(it.eventLevel) })
                    )
                }
                // The one-shot form answers once; the other keeps delivering each config update to
                // nextWork.
                if (isSubscribeOnce) subscribeOnce(action) else subscribe(action)
            }
    }
}

/**
 * The events of a product that the visual tracker may record (config BUSINESS_<compassId>_WHITE).
 */
class VisualWhiteEventRuleService(compassId: Long) :
    BaseControlService(String.format("compass_%s", compassId), compassId) {
    private val logTag = "VisualWhiteEventRuleService[${String.format("compass_%s", compassId)}] "

    @Volatile
    private var whiteEvents: Set<String> = emptySet()

    init {
        val service: com.heytap.nearx.track.internal.cloudctrl.dao.IWhiteListService? =
            getService(com.heytap.nearx.track.internal.cloudctrl.dao.IWhiteListService::class.java)
        service?.queryWhiteList(emptyList())?.subscribeOn(Scheduler.io())?.subscribe { result ->
            logger.v(logTag, "requestWhiteList result=[$result]")
            // Keys join type and id with an underscore, as isWhiteEvent does, e.g. type "click"
            // and id "btn" become "click_btn"; the whole set is replaced on each push, and
            // @Volatile makes the new set visible to other threads.
            whiteEvents = result.map { "${it.eventType}_${it.eventId}" }.toSet()
        }
    }

    /** Whether the white list names the event. */
    fun isWhiteEvent(eventType: String, eventId: String): Boolean = "${eventType}_$eventId" in whiteEvents
}
