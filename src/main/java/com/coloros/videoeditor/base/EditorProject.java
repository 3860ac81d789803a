/*
 * Project state serialized with Gson, with each field under a fixed JSON key. It holds the editing
 * timeline, a template timeline, picker selections, a draft directory, a story path and flags for
 * compiled video and AI editing. The caption cache is transient, so Gson leaves it out and it must
 * be set again after loading.
 */
package com.coloros.videoeditor.base;

import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditorProject {

    @SerializedName("timeline")
    private ITimeline timeline;

    /**
     * transient keeps this cache out of the JSON, so a loaded project has null here until
     * setCaptionCache is called.
     */
    @SerializedName("captionCache")
    private transient AiCaptionsCache captionCache;

    /**
     * draftDirPath and compileVideo have no setters here, so they get values only through
     * deserialization.
     */
    @SerializedName("draftDirPath")
    private String draftDirPath;

    @SerializedName("isCompileVideo")
    private boolean compileVideo;

    @SerializedName("isAiEditor")
    private boolean aiEditor;

    @SerializedName("storyPath")
    private String storyPath;

    @SerializedName("templateTimeline")
    private ITimeline templateTimeline;

    @SerializedName("pickerList")
    private List<PickerUtils.PickerItemInfo> pickerList;

    public void setPickerList(List<PickerUtils.PickerItemInfo> pickerList) {
        this.pickerList = pickerList;
    }

    public List<PickerUtils.PickerItemInfo> getPickerList() {
        return this.pickerList;
    }

    public ITimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(ITimeline timeline) {
        this.timeline = timeline;
    }

    public boolean isCompileVideo() {
        return compileVideo;
    }

    public AiCaptionsCache getCaptionCache() {
        return captionCache;
    }

    public void setCaptionCache(AiCaptionsCache captionCache) {
        this.captionCache = captionCache;
    }

    public void setStoryPath(String storyPath) {
        this.storyPath = storyPath;
    }

    public boolean isAiEditor() {
        return aiEditor;
    }

    public void setAiEditor(boolean aiEditor) {
        this.aiEditor = aiEditor;
    }

    public ITimeline getTemplateTimeline() {
        return templateTimeline;
    }

    public void setTemplateTimeline(ITimeline templateTimeline) {
        this.templateTimeline = templateTimeline;
    }
}
