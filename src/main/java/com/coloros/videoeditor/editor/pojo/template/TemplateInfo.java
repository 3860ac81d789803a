/*
 * Carries the state of one template fill as public fields that the fill code reads and overwrites.
 * The constructors only seed the timelines, feed id, clip JSON, scale type and positions, and they
 * leave pickerItemsJson and replacedClipsJson null until a fill writes them.
 */
package com.coloros.videoeditor.editor.pojo.template;

import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

/**
 * A template being filled with the user's media: the template's own timeline, the timeline built
 * from the picked media, the template feed id, the JSON of its editable clips (and, for templates
 * whose slots sit at given part times, of those positions), how picked media are scaled into a
 * slot, and the JSON results of the last fill.
 */
public class TemplateInfo {
    /** The template's timeline as loaded; each fill starts from a clone of it. */
    public ITimeline originalTimeline;
    /** The timeline built by the last fill (the template's own until then). */
    public ITimeline timeline;
    public String feedId;
    /** JSON list of the template's editable clips. */
    public String clipInfoJson;
    /** How picked media are scaled into a slot. */
    public int scaleType;
    /** JSON list of the slot positions (part times), or null when slots follow the clips. */
    public String materialIdsJson;
    /** JSON list of the picked media of the last fill. */
    public String pickerItemsJson;
    /** JSON list of the clips that the last fill replaced. */
    public String replacedClipsJson;

    public TemplateInfo(ITimeline timeline, String feedId, String clipInfoJson, int scaleType) {
        this(timeline, feedId, clipInfoJson, scaleType, null);
    }

    public TemplateInfo(ITimeline timeline, String feedId, String clipInfoJson, int scaleType,
                        String materialIdsJson) {
        // Both fields start as the same object, so until a fill assigns timeline a new one, any
        // change made through either reference is seen through the other.
        this.originalTimeline = timeline;
        this.timeline = timeline;
        this.feedId = feedId;
        this.clipInfoJson = clipInfoJson;
        this.scaleType = scaleType;
        this.materialIdsJson = materialIdsJson;
    }
}
