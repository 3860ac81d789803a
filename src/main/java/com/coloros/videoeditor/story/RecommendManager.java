/*
 * Lazily created singleton that picks a template for the user's picked items and builds a timeline
 * with it. recommendTemplate drops templates without label requests and counts, for each remaining
 * template, how many picked items share a main label with it. It then draws one of the top-scoring
 * templates with a shared Random. recommendTimelineForSelection either asks for that
 * recommendation (template id -1) or looks the template up by id, then builds a timeline from the
 * picked items and applies the template when one exists. recommendTimeline and recommendTemplateId
 * wrap these calls around a fresh UserSegmentSelector.
 */
package com.coloros.videoeditor.story;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.story.data.LabelClip;
import com.coloros.videoeditor.story.data.LabelRequest;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Recommends templates and timelines for the material picked by the user.
 */
public class RecommendManager {
    private static final String TAG = "RecommendManager";

    private Random random;

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RecommendManager instance;

    /**
     * Get the singleton of RecommendManager
     */
    public static RecommendManager getInstance() {
        if (instance == null) {
            synchronized (RecommendManager.class) {
                if (instance == null) {
                    instance = new RecommendManager();
                }
            }
        }
        return instance;
    }

    private RecommendManager() {
        initRandom();
    }

    private void initRandom() {
        // Seeded once with the clock at construction, so tie-breaking differs between process
        // runs.
        random = new Random(System.currentTimeMillis());
    }

    /**
     * 通过用户选中的视频列表，推荐一个templateId，然后返回基于这个templateId所生成的Timeline
     */
    public ITimeline recommendTimelineForSelection(UserSegmentSelector userSelection, int templateId) {
        // A null list is only logged: the recommend branch then gets null from recommendTemplate,
        // and the id branch does not use the list.
        List<Template> recommendTemplates = TemplateManager.getInstance().loadAllAvailableTemplateSync(2);
        // TemplateList exception tips
        if (recommendTemplates == null) {
            Debugger.logError(TAG, "recommendTimelineForUserSelected, got null templateList");
        }
        Template template = null;
        boolean isDeliverTimeline = false;
        // -1 asks for a recommendation, and any other id is looked up. Only a looked-up template
        // whose entity is not in movie state sets isDeliverTimeline, so recommended templates
        // always build with false.
        if (templateId == -1) {
            template = recommendTemplate(recommendTemplates, userSelection);
        } else {
            template = TemplateManager.getInstance().getTemplate(templateId);

            if (template != null) {
                TemplateEntity entity = template.getEntity();
                if (entity != null && !entity.getIsMovieState()) {
                    isDeliverTimeline = true;
                }
            }
        }
        // The timeline is built before the template check, so without a template the caller still
        // gets a plain timeline of the picked items.
        ITimeline timeline = PickerUtils.buildTimeline(userSelection.getPickerItemList(), true, isDeliverTimeline);
        if (template == null) {
            Debugger.logError(TAG, "recommendTimelineForUserSelected, recommendTemplate got null");
            return timeline;
        } else {
            return template.applyToTimeline(timeline, userSelection);
        }
    }

    /**
     * 通过templateId和选中的素材生成Timeline
     */
    public ITimeline recommendTimeline(int musicId, List<PickerUtils.PickerItemInfo> pickerItemList) {
        UserSegmentSelector userSegmentSelector = new UserSegmentSelector();
        userSegmentSelector.setPickerItemList(pickerItemList);
        // musicId is passed as the template id, so -1 here also asks for a recommendation.
        return recommendTimelineForSelection(userSegmentSelector, musicId);
    }

    /**
     * 通过用户选中的视频列表，推荐一个templateId
     */
    public int recommendTemplateId(List<PickerUtils.PickerItemInfo> items) {
        UserSegmentSelector userSelection = new UserSegmentSelector();
        userSelection.setPickerItemList(items);
        List<Template> templateList = TemplateManager.getInstance().loadAllAvailableTemplateSync(2);
        if (templateList != null && !templateList.isEmpty()) {
            Template template = recommendTemplate(templateList, userSelection);
            if (template != null) {
                // The result is the chosen template's music id; -1 means there was no list or no
                // pick.
                return template.getMusicId();
            }
        }
        return -1;
    }

    /**
     * 从模板列表中随机选出一个与用户选中素材标签匹配次数最多的模板
     */
    public Template recommendTemplate(List<Template> templateList, UserSegmentSelector userSelectedMaterial) {
        long startTime = System.currentTimeMillis();
        if (templateList == null || templateList.isEmpty()) {
            Debugger.logError(TAG, "recommendByUserSelectedMaterial , templateList is empty:" + templateList);
            return null;
        }

        List<PickerUtils.PickerItemInfo> pickerItemList = userSelectedMaterial.getPickerItemList();
        if (pickerItemList == null || pickerItemList.isEmpty()) {
            Debugger.logError(TAG, "recommendByUserSelectedMaterial , pickerItemList is empty:" + pickerItemList);
            return null;
        }
        int originalTemplateCount = templateList.size();
        List<Template> finalTemplateList = new ArrayList<>(templateList);
        // Working on a copy leaves the caller's list intact. removeIf drops nulls and templates
        // without label requests, so matchesLabels can read the requests without null checks.
        finalTemplateList.removeIf(template -> hasNoRecommendInfo(template));
        if (Debugger.isDebugMode()) {
            // The logged value is the change in size, so it is zero or negative: 10 templates with
            // 3 dropped log -3.
            Debugger.logDebug(TAG, "recommendByUserSelectedMaterial, remove no recommend info :" + (finalTemplateList.size() - originalTemplateCount));
        }

        // Only the first picked item's resolution is checked; when it is null, no template is
        // recommended.
        if (PickerUtils.getVideoResolution(pickerItemList.get(0), true, false) == null) {
            Debugger.logError(TAG, "buildTimelineByItemList videoResolution is null");
            return null;
        }

        // Seeding every template with 0 keeps matchTime.get in countMatches from returning null.
        HashMap<Template, Integer> matchTime = new HashMap<>();
        for (Template template : finalTemplateList) {
            matchTime.put(template, 0);
        }
        int maxCount = countMatches(finalTemplateList, matchTime, pickerItemList);
        Debugger.logDebug(TAG, "recommendByUserSelectedMaterial, max count = " + maxCount);
        // If no template matched anything, maxCount stays 0 and every remaining template ties, so
        // the draw is among all of them. An empty filtered list gives an empty result and null.
        List<Template> bestMatchList = collectTemplatesWithCount(matchTime, maxCount);

        Debugger.logDebug(TAG, "recommendByUserSelectedMaterial, resultList.size() = " + bestMatchList.size());

        if (bestMatchList.isEmpty()) {
            return null;
        }
        // Uniform draw among the tied templates; the bound passed to nextInt is at least 1 here.
        Template ret = bestMatchList.get(random.nextInt(bestMatchList.size()));
        if (Debugger.isDebugMode()) {
            Debugger.logDebug(TAG, "recommendByUserSelectedMaterial cost time = " + (System.currentTimeMillis() - startTime));
        }
        return ret;
    }

    private static boolean hasNoRecommendInfo(Template template) {
        return template == null || template.getRecommendInfo() == null || template.getRecommendInfo().getLabelRequests() == null;
    }

    private List<Template> collectTemplatesWithCount(HashMap<Template, Integer> matchTime, int maxCount) {
        List<Template> bestMatchList = new ArrayList<Template>();
        for (Template template : matchTime.keySet()) {
            // The Integer unboxes, so this compares values rather than references.
            if (matchTime.get(template) == maxCount) {
                bestMatchList.add(template);
            }
        }
        return bestMatchList;
    }

    /**
     * Each picked item adds at most 1 per template, because matchesLabels stops at its first hit.
     * Example: with items 1 to 3, template A matching items 1 and 3 scores 2 and template B
     * matching item 2 scores 1, so the method returns 2.
     */
    private int countMatches(List<Template> templateList, HashMap<Template, Integer> matchTime, List<PickerUtils.PickerItemInfo> pickerItemList) {
        int maxCount = 0;
        for (PickerUtils.PickerItemInfo materialItem : pickerItemList) {
            for (Template template : templateList) {
                if (matchesLabels(materialItem, template)) {
                    int count = matchTime.get(template) + 1;
                    matchTime.put(template, count);

                    if (count > maxCount) {
                        maxCount = count;
                    }
                }
            }
        }
        return maxCount;
    }

    /**
     * True when the main label of any non-null highlight clip equals any label in any non-null
     * request of the template; an item without highlight clips matches nothing.
     */
    private boolean matchesLabels(PickerUtils.PickerItemInfo materialItem, Template template) {
        List<LabelClip> clipList = materialItem.highlightClips;
        if (clipList == null) {
            return false;
        }
        List<LabelRequest> labelList = template.getRecommendInfo().getLabelRequests();
        for (LabelClip label : clipList) {
            if (label == null) {
                continue;
            }
            for (LabelRequest requirements : labelList) {
                if (requirements == null || requirements.getLabels() == null) {
                    continue;
                }
                int[] filterLabels = requirements.getLabels();
                for (int l : filterLabels) {
                    if (l == label.getMainLabel().label) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
