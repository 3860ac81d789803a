/*
 * Merges repeated identical events into one record with a count, then writes them to storage in
 * batches. commit looks up, or creates once, a cache entity per moduleId and queues the event
 * there. In the queued task the event is matched by the hash of its type, id and data: it either
 * raises the stored instance's count or becomes the stored instance, with count 1 and an NTP time.
 * A flush drains all stored events to TrackRecordManager as TrackBeans when the added-item counter
 * reaches the configured maximum, when the configured interval has passed, or when the app goes to
 * background.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.dao.ITrack
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.AppLifeManager
import com.heytap.nearx.track.internal.common.IGoBackGroundListener
import com.heytap.nearx.track.internal.common.ntp.NtpHelper
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.extension.hashString
import com.heytap.nearx.track.internal.extension.jsonToString
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import com.heytap.nearx.visulization_assist.TrackSerializable
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * description 仅统计累计次数的数据埋点,按条数或时间间隔批量写入
 *
 */
open class AccumulateTrackEvent<T : ITrack> : ITrack {

    /**
     * Fields set by put and bind; its string form is part of the cache key, so two events merge
     * only when every field matches.
     */
    private var jsonData = JSONObject()
    private var eventType: String? = null
    private var eventId: String? = null
    private var eventTime: Long = 0
    private var count: Long = 0
    /**
     * 根据类型[eventType], eventId 和数据jsonData进行拼接并取哈希,得到唯一的事件标识
     */
    fun getCacheKey() = "$eventType$eventId$jsonData".hashString()

    /**
     * 累计次数自增
     */
    fun incrementCount(): Long {
        // Called only on the instance already stored in the entity map; a later duplicate adds to
        // this count and is otherwise dropped.
        return ++count
    }

    /**
     * 重置累计次数并记录事件触发时间
     * @param eventTime 事件触发的时间戳
     * @return AccumulateTrackEvent<ITrack>
     */
    fun withEventTime(eventTime: Long): AccumulateTrackEvent<ITrack> {
        // Starts the count at 1 because the event that stores itself is the first occurrence; the
        // kept time is that of the first occurrence in the batch.
        count = 1
        this.eventTime = eventTime
        return this as AccumulateTrackEvent<ITrack>
    }

    /**
     * 转换为本地存储的bean
     *
     * @return TrackBean
     */
    fun toTrackBean(): TrackBean {
        // A null type or id is written as an empty string, and the count goes into the bean
        // alongside the first occurrence's time.
        return TrackBean(eventType ?: "", eventId ?: "", eventTime, jsonData.jsonToString(), count)
    }

    /**
     *将target的数据转化为json并填充data
     * @param target TrackSerializable
     * @return T
     */
    override fun bind(target: TrackSerializable): T {
        TrackParseUtil.fillTrackFields(target, jsonData)
        return this as T
    }

    override fun put(key: String, value: Any?): T {
        // With org.json, a null value removes the key instead of storing null.
        jsonData.put(key, value)
        return this as T
    }

    override fun commit(context: TrackContext) {
        //put in cache
        val cacheWriter = getOrCreateEntity(context)
        // Returns at once; matching and counting happen later on the entity's task queue.
        cacheWriter.putEvent(this as AccumulateTrackEvent<ITrack>)
    }

    companion object {
        /**
         * key:moduleId value:缓存实体
         */
        private val moduleAccumulateCache = ConcurrentHashMap<Long, CacheAccumulateEntity>()

        init {
            // Registered when the companion is first initialised, so every cache entity is drained
            // each time the app goes to the background.
            AppLifeManager.instance.addBackgroundListener(object : IGoBackGroundListener {
                override fun onGoBackground() {
                    AccumulateTrackEvent.flushAll()
                }

            })
        }

        fun flushAll() {
            var entities = moduleAccumulateCache.values
            entities.forEach { it.flush() }
        }

        /**
         *获取或创建CacheAccumulateEntity 实例
         * @param trackContext TrackContext
         * @return CacheAccumulateEntity
         */
        private fun getOrCreateEntity(trackContext: TrackContext): CacheAccumulateEntity =
                moduleAccumulateCache[trackContext.moduleId] ?: createEntity(trackContext)

        /**
         *创建CacheAccumulateEntity 实例
         * @param trackContext TrackContext
         * @return CacheAccumulateEntity
         */
        @Synchronized
        private fun createEntity(trackContext: TrackContext): CacheAccumulateEntity {
            val moduleId = trackContext.moduleId
            // Runs under the companion lock, and the lock-free read in getOrCreateEntity falls
            // back here only on a miss, so each moduleId gets one entity; the non-null assertion
            // holds because no shown code removes entries.
            if (moduleAccumulateCache[moduleId] == null) {
                //注意putIfAbsent 用法
                moduleAccumulateCache.putIfAbsent(moduleId, CacheAccumulateEntity(trackContext))
            }
            return moduleAccumulateCache[moduleId]!!
        }
    }

    private class CacheAccumulateEntity(val trackContext: TrackContext) {

        /**
         * Keyed by getCacheKey, it holds at most one event per key, in insertion order, until the
         * next flush.
         */
        private val trackItems: MutableMap<String, AccumulateTrackEvent<ITrack>> = LinkedHashMap()

        private val taskQueue = QueueTask()
        /**
         * Counts every put, including duplicates that only raised a count; only the
         * count-triggered compareAndSet resets it, while time-triggered and background flushes
         * leave it unchanged.
         */
        private val itemCount = AtomicInteger()
        /**
         * Starts at entity creation, so the first interval is measured from then.
         */
        private var lastFlushTime = System.currentTimeMillis()

        /**
         * Returns null when nothing is cached, so flush skips the write; otherwise it converts
         * every stored event and empties the map.
         */
        private fun drainTrackBeans(): List<TrackBean>? {
            val values = trackItems.values
            var trackBeans: MutableList<TrackBean>? = null
            if (values.isNotEmpty()) {
                trackBeans = ArrayList()
                values.forEach { trackBeans!!.add(it.toTrackBean()) }
                trackItems.clear()
            }
            return trackBeans
        }

        /**
         * Example: with a maximum of 100, the 100th put finds itemCount equal to 100, resets it to
         * 0 and flushes, since compareAndSet matches only on equality. Otherwise a flush happens
         * once the interval has elapsed since the last flush, and abs counts a backwards clock
         * jump as elapsed time.
         */
        private fun shouldFlush() = (itemCount.compareAndSet(SDKConfigService.instance.getMaxTrackingNum(), 0)
                || abs(System.currentTimeMillis() - lastFlushTime) >= SDKConfigService.instance.getMaxTrackingInterval())

        fun putEvent(trackEvent: AccumulateTrackEvent<ITrack>) {
            taskQueue.add(object : QueueTask.TaskRunnable() {
                override fun run() {
                    // Map, counter and flush request are handled in the time callback, and
                    // finish() runs after them.
                    NtpHelper.getTimeAsync { currentTime ->
                        val cacheKey = trackEvent.getCacheKey()
                        val accumulateTrackEvent = trackItems.get(cacheKey)
                        accumulateTrackEvent?.incrementCount() ?: run {
                            trackItems.set(cacheKey, trackEvent.withEventTime(currentTime))
                        }
                        itemCount.addAndGet(1)
                        if (shouldFlush()) {
                            // flush queues its own task rather than draining here, so the drain
                            // runs as a separate queue task.
                            flush()
                        }
                        finish()
                    }
                }

            })
        }

        fun flush() {
            taskQueue.add(object : QueueTask.TaskRunnable() {
                override fun run() {
                    val trackBeans = drainTrackBeans()
                    trackBeans?.let { TrackRecordManager.track(trackContext, it.toMutableList()) }
                    // Reset even when nothing was written, which restarts the interval.
                    lastFlushTime = System.currentTimeMillis()
                    finish()
                }

            })
        }
    }
}
