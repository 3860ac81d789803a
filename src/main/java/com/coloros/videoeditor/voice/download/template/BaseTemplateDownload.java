/*
 * Shared base for template-selection steps in the download chain. It holds the step's progress
 * weight and template type, picks template ids through RecommendManager, and applies a template to
 * a timeline built from the user's picked items. It also tracks the latest wait latch, so a
 * subclass's cancel() can release a blocked process().
 */
package com.coloros.videoeditor.voice.download.template;

import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.story.RecommendManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class BaseTemplateDownload implements Download {
    /**
     * Share of the chain's total progress this step reports when done; DownloadChain adds these
     * up.
     */
    protected float weight;
    /**
     * Passed to TemplateManager to select which templates load. It is 2 unless the constructor
     * gives another value.
     */
    protected int templateType = 2;
    /**
     * The latch made last by createLatch, so that cancel() can release a thread waiting on it.
     */
    private volatile CountDownLatch activeLatch;

    public BaseTemplateDownload(int weight) {
        this.weight = weight;
    }

    public BaseTemplateDownload(int weight, int templateType) {
        this.weight = weight;
        this.templateType = templateType;
    }

    /**
     * Subclasses wait on the returned latch; remembering it lets releaseLatch count it down from
     * another thread.
     */
    protected CountDownLatch createLatch(int size) {
        CountDownLatch latch = new CountDownLatch(size);
        activeLatch = latch;
        return latch;
    }

    /**
     * Counts down the latch made last by createLatch, if any, for cancel().
     */
    protected final void releaseLatch() {
        CountDownLatch latch = activeLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public final float getWeight() {
        return weight;
    }
    /**
     * Picks up to count ids one at a time. Each round asks RecommendManager to choose from a fresh
     * copy of the remaining templates, then removes the chosen template from the caller's list so
     * it is not picked again. A null pick ends the loop early, so with count 3 and only two usable
     * templates the result can hold two ids. A null list gives an empty result.
     */
    protected final List<Integer> recommendTemplateIds(
            Request request, List<Template> templates, int count) {
        List<Integer> recommendTemplateIdList = new ArrayList<>();
        if (templates != null) {
            for (int i = 0; i < count; i++) {
                List<Template> templateList = new ArrayList<>(templates);
                Template recommendTemplate = RecommendManager.getInstance().
                        recommendTemplate(templateList, request.getSelector());
                if (recommendTemplate == null) {
                    Debugger.logError("BaseTemplateDownload", "recommendTimelineForUserSelected, recommendTemplate got null");
                    break;
                }
                recommendTemplateIdList.add(recommendTemplate.getTemplateId());
                templates.remove(recommendTemplate);
            }
        } else {
            Debugger.logError("BaseTemplateDownload", "recommendTimelineForUserSelected, got null templateList");
        }
        return recommendTemplateIdList;
    }

    /**
     * Applies the template with its music option on, then sets a fade-out of 2000000L on the last
     * clip of the first audio track. A null result from the template is returned unchanged.
     */
    protected final ITimeline applyTailTemplate(Template templateTail, ITimeline timeline, UserSegmentSelector selector) {
        Debugger.logDebug("BaseTemplateDownload", "applyTailTemplate");
        ITimeline resultTimeline = templateTail.applyToTimelineWithMusicOption(timeline, selector, true);
        //尾片模板应用音频后
        if (resultTimeline != null) {
            IAudioTrack audioTrack = resultTimeline.getAudioTrack(0);
            if (audioTrack != null) {
                IAudioClip audioClip = (IAudioClip) audioTrack.getClip(audioTrack.getClipCount() - 1);
                if (audioClip != null) {
                    audioClip.setFadeOutDuration(2000000L);
                }
            }
        }
        return resultTimeline;
    }

    /**
     * Builds the base timeline from the picked items, by first-size rules when a movie is
     * preferred and by basic-ratio rules otherwise. An aspectRatio above zero then overrides the
     * video size: 5 and 6 go through getSizeForFloatRatio, and any other positive value through
     * getResolutionSize with 1080. A null request gives null.
     */
    protected ITimeline createTimeline(Request request){
        if (request == null) return null;
        UserSegmentSelector selector = request.getSelector();
        ITimeline originTimeline;
        if (request.isPreferMovie()){
            originTimeline = PickerUtils.buildTimelineFirstSize(selector.getPickerItemList(),request.isMovieTemplate());
        }else{
            originTimeline = PickerUtils.buildTimelineBasicRatio(selector.getPickerItemList(),request.isMovieTemplate());
        }
        int aspectRatio = request.getAspectRatio();
        if (aspectRatio > 0){
            Size videoSize;
            if (aspectRatio == 5
                    || aspectRatio == 6)
                videoSize = VideoUtils.getSizeForFloatRatio(aspectRatio);
            else
               videoSize = VideoUtils.getResolutionSize(aspectRatio, 1080);

            if(originTimeline != null){
                originTimeline.setVideoSize(videoSize.getWidth(),videoSize.getHeight());
            }
        }
        return originTimeline;
    }
}
