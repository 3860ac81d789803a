/*
 * One shared instance holds the statistics context as mutable fields that screens set as the user
 * moves on. The report methods build fresh maps from those fields on every call. getCommonParams
 * gives the source chain, getParams adds topic, card, playback and A/B test data on top of it, and
 * getExtraParams gives the feed attachment and click details on their own.
 */
package com.coloros.common.utils;

import android.text.TextUtils;

import com.coloros.common.data.AbTestResponseBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The statistics context shared between screens: where the user came from (source page and
 * function, the chain of keys), the topic or card being watched, its playback, and the A/B tests
 * the user is in. Screens set what they know; events read it when they are reported.
 */
public final class CommonStatisticsKey {
    /**
     * Created eagerly, so getInstance always returns the same object.
     */
    private static final CommonStatisticsKey INSTANCE = new CommonStatisticsKey();

    /**
     * Keyed by the caller's test key, and touched only inside synchronized methods.
     */
    private final Map<String, AbTestResponseBean> abTests = new HashMap<>();

    private Map<String, String> keyMap;
    private String firstKey;
    private String secondKey;
    private String thirdKey;
    private String fourthKey;
    private String fifthKey;
    private String sixthKey;
    private String seventhKey;
    private String eighthKey;
    private String ninthKey;

    private String sourcePage;
    private String sourceFunction;
    private String sourceFunctionCategory;
    private String sourceFunctionId;
    private String sourceFunctionCategoryPosition;
    private String sourceFunctionPosition;

    private String topicId;
    private String topicUrl;
    private String topicFlag;
    private String topicJump;
    private String topicCardId;
    private String itemDetail;
    private String clickSource;
    private String isNew;
    private String loadStatus;
    private Map<String, String> attachment;

    private String expId;
    private String expParam;

    private String playProgress;
    private String playTime;
    private String videoDuration;

    private CommonStatisticsKey() {
    }

    public static CommonStatisticsKey getInstance() {
        return INSTANCE;
    }

    // ---- A/B tests ----

    /** Keeps the answer of the A/B test under key; its experiment id and parameter join the events. */
    public synchronized void recordAbTest(String key, AbTestResponseBean bean) {
        // A null key is ignored. A null bean removes the test under that key, which drops it from
        // the joined ids and parameters.
        if (key == null) {
            return;
        }
        if (bean == null) {
            abTests.remove(key);
        } else {
            abTests.put(key, bean);
        }
    }

    public synchronized AbTestResponseBean getAbTestBean(String key) {
        return abTests.get(key);
    }

    /**
     * Gives the same result as getAbTestBean.
     */
    public AbTestResponseBean getAbTestResponse(String key) {
        return getAbTestBean(key);
    }

    /** The experiment ids of the recorded A/B tests, comma-joined. */
    public synchronized String getExperienceId() {
        // Returns an empty string, never null, when no test is recorded. HashMap order is not
        // defined, so the order of ids in the joined string is not fixed.
        StringBuilder sb = new StringBuilder();
        for (AbTestResponseBean bean : abTests.values()) {
            appendJoined(sb, bean.getExpItemId());
        }
        return sb.toString();
    }

    /** The experiment parameters of the recorded A/B tests, comma-joined. */
    public synchronized String getExperienceParameter() {
        StringBuilder sb = new StringBuilder();
        for (AbTestResponseBean bean : abTests.values()) {
            appendJoined(sb, bean.getExpParam());
        }
        return sb.toString();
    }

    public String getExperienceParam() {
        return getExperienceParameter();
    }

    private static void appendJoined(StringBuilder sb, String value) {
        // Null or empty values add nothing, and a comma goes only between two values, so two tests
        // where one id is empty give just the other id.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(value);
    }

    /** The experiment of the page last shown (search, topic list), as its server sent it. */
    public String getExpId() {
        // Set directly and kept apart from the recorded A/B tests; getParams does not include it.
        return expId;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }

    public String getExpParam() {
        return expParam;
    }

    public void setExpParam(String expParam) {
        this.expParam = expParam;
    }

    // ---- the chain of keys ----

    public Map<String, String> getKeyMap() {
        return keyMap;
    }

    public void setKeyMap(Map<String, String> keyMap) {
        // The map is kept as given, not copied; getCommonParams copies its entries on each call.
        this.keyMap = keyMap;
    }

    public void setFirstKey(String firstKey) {
        this.firstKey = firstKey;
    }

    public void setSecondKey(String secondKey) {
        this.secondKey = secondKey;
    }

    public void setThirdKey(String thirdKey) {
        this.thirdKey = thirdKey;
    }

    public void setFourthKey(String fourthKey) {
        this.fourthKey = fourthKey;
    }

    public void setFifthKey(String fifthKey) {
        this.fifthKey = fifthKey;
    }

    public void setSixthKey(String sixthKey) {
        this.sixthKey = sixthKey;
    }

    public void setSeventhKey(String seventhKey) {
        this.seventhKey = seventhKey;
    }

    public void setEighthKey(String eighthKey) {
        this.eighthKey = eighthKey;
    }

    public void setNinthKey(String ninthKey) {
        this.ninthKey = ninthKey;
    }

    // ---- source ----

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public void setSourceFunction(String sourceFunction) {
        this.sourceFunction = sourceFunction;
    }

    public void setSourceFunctionCategory(String sourceFunctionCategory) {
        this.sourceFunctionCategory = sourceFunctionCategory;
    }

    public void setSourceFunctionId(String sourceFunctionId) {
        this.sourceFunctionId = sourceFunctionId;
    }

    public void setSourceFunctionCategoryPosition(String sourceFunctionCategoryPosition) {
        this.sourceFunctionCategoryPosition = sourceFunctionCategoryPosition;
    }

    public void setSourceFunctionPosition(String sourceFunctionPosition) {
        this.sourceFunctionPosition = sourceFunctionPosition;
    }

    // ---- topic and card ----

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    /** "1" for a special topic, "0" for a plain one. */
    public String getTopicType() {
        return topicFlag;
    }

    public void setTopicFlag(String topicFlag) {
        this.topicFlag = topicFlag;
    }

    public void setSpecialTopicId(String specialTopicId) {
        // The special-topic setters write the same fields as setTopicId, setTopicUrl and
        // setTopicFlag, so whichever call comes last wins.
        this.topicId = specialTopicId;
    }

    public void setSpecialTopicUrl(String specialTopicUrl) {
        this.topicUrl = specialTopicUrl;
    }

    public void setSpecialTopicFlag(String specialTopicFlag) {
        this.topicFlag = specialTopicFlag;
    }

    public void setTopicJump(String topicJump) {
        this.topicJump = topicJump;
    }

    public String getCardId() {
        return topicCardId;
    }

    public void setTopicCardId(String topicCardId) {
        this.topicCardId = topicCardId;
    }

    public String getItemDetail() {
        return itemDetail;
    }

    public void setItemDetail(String itemDetail) {
        this.itemDetail = itemDetail;
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setLoadStatus(String loadStatus) {
        this.loadStatus = loadStatus;
    }

    public void setAttachment(Map<String, String> attachment) {
        this.attachment = attachment;
    }

    // ---- playback ----

    public String getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(String playProgress) {
        this.playProgress = playProgress;
    }

    /** How long the template was watched, in ms. */
    public String getPlayDuration() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    /** The length of the template's video, in ms. */
    public String getTemplateDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    // ---- parameter sets ----

    /** Where the user came from: the chain of keys and the source function. */
    public Map<String, String> getCommonParams() {
        // A LinkedHashMap keeps insertion order: keyMap's entries come first, then the named keys,
        // which replace any keyMap entry of the same name. Null fields are left out.
        Map<String, String> map = new LinkedHashMap<>();
        if (keyMap != null) {
            map.putAll(keyMap);
        }
        putIfSet(map, "first_key", firstKey);
        putIfSet(map, "second_key", secondKey);
        putIfSet(map, "third_key", thirdKey);
        putIfSet(map, "fourth_key", fourthKey);
        putIfSet(map, "fifth_key", fifthKey);
        putIfSet(map, "sixth_key", sixthKey);
        putIfSet(map, "seventh_key", seventhKey);
        putIfSet(map, "eighth_key", eighthKey);
        putIfSet(map, "ninth_key", ninthKey);
        putIfSet(map, "source_page", sourcePage);
        putIfSet(map, "source_function", sourceFunction);
        putIfSet(map, "source_function_category", sourceFunctionCategory);
        putIfSet(map, "source_function_id", sourceFunctionId);
        putIfSet(map, "source_function_category_position", sourceFunctionCategoryPosition);
        putIfSet(map, "source_function_position", sourceFunctionPosition);
        return map;
    }

    /** The source and the watched template's topic and playback, for the template's events. */
    public Map<String, String> getParams() {
        // Builds on getCommonParams, so the same source keys come first. experience_id and
        // experience_parameter come from the joined A/B tests, which are never null, so both are
        // always present and are empty when no test is recorded.
        Map<String, String> map = getCommonParams();
        putIfSet(map, "topic_id", topicId);
        putIfSet(map, "topic_url", topicUrl);
        putIfSet(map, "topic_type", topicFlag);
        putIfSet(map, "card_id", topicCardId);
        putIfSet(map, "item_detail", itemDetail);
        putIfSet(map, "play_progress", playProgress);
        putIfSet(map, "play_duration", playTime);
        putIfSet(map, "template_duration", videoDuration);
        putIfSet(map, "experience_id", getExperienceId());
        putIfSet(map, "experience_parameter", getExperienceParameter());
        return map;
    }

    /** The feed item's attachment and how the user reached it. */
    public Map<String, String> getExtraParams() {
        // Attachment entries come first and are overwritten by the four named keys when those are
        // set.
        Map<String, String> map = new LinkedHashMap<>();
        if (attachment != null) {
            map.putAll(attachment);
        }
        putIfSet(map, "click_source", clickSource);
        putIfSet(map, "is_new", isNew);
        putIfSet(map, "topic_jump", topicJump);
        putIfSet(map, "load_status", loadStatus);
        return map;
    }

    /**
     * Only null is skipped; an empty string is still put.
     */
    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
