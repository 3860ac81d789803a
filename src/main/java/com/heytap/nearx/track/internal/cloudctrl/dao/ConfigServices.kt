/*
 * Interfaces through which the cloud config client delivers each config, as an Observable of
 * parsed rows; the shown callers all pass an empty list. Every field of the row classes has a
 * default, so each row class also has a no-argument constructor.
 */
package com.heytap.nearx.track.internal.cloudctrl.dao

import com.heytap.nearx.cloudconfig.observable.Observable

/**
 * The blacklist config of a product (config code BUSINESS_<compassId>_BanList).
 */
interface IEventBlackConfigService {
    fun queryEventBlackConfig(defaultList: List<EventBlackConfig>): Observable<List<EventBlackConfig>>
}

/**
 * The event-level rules of a product (config code BUSINESS_<compassId>_EventRule).
 */
interface IEventRuleConfigService {
    /**
     * EventRuleService turns these rows into an EventRule through EventLevel.fromValue, where the
     * default level 3 is NO_CORE_DATA.
     */
    fun queryEventRuleConfig(defaultList: List<EventRuleConfig>): Observable<List<EventRuleConfig>>
}

/**
 * The SDK's global settings (config code TrackGlobalConfig2), as key/value pairs.
 */
interface ISDKConfigService {
    /**
     * SDKConfigService folds these pairs into its settings map.
     */
    fun querySDKConfig(defaultList: List<SDKConfig>): Observable<List<SDKConfig>>
}

/**
 * The events a product lets the visual tracker record (config code BUSINESS_<compassId>_WHITE).
 */
interface IWhiteListService {
    /**
     * VisualWhiteEventRuleService turns these rows into "type_id" keys.
     */
    fun queryWhiteList(defaultList: List<EventWhiteConfig>): Observable<List<EventWhiteConfig>>
}

/** The upload level (an EventLevel value) of one event. */
data class EventRuleConfig(val eventType: String = "", val eventId: String = "", val eventLevel: Int = 3)

/** One global SDK setting. */
data class SDKConfig(val key: String = "", val value: String = "")

/** One event the visual tracker may record. */
data class EventWhiteConfig(val eventType: String = "", val eventId: String = "")
