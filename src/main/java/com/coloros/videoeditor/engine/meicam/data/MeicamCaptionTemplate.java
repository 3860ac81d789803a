/*
 * Groups one optional animated sticker and a list of modular captions as a single caption template
 * that shares timing and track index. When a timeline has been set, each added sticker or caption
 * is created on that timeline over the template's current in and out times. Otherwise it is only
 * stored. Changing in time, out time or track index on the template forwards the same value to the
 * sticker and to every caption.
 */
package com.coloros.videoeditor.engine.meicam.data;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.google.gson.Gson;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.List;

public class MeicamCaptionTemplate extends BaseCaptionTemplate {
    private static final String TAG = "MeicamCaptionTemplate";
    private static final String NAME = "caption_template";
    private List<BaseCaption> mCaptionList = new ArrayList<>();
    private BaseSticker mSticker;
    private NvsTimeline mNvsTimeline;

    public MeicamCaptionTemplate() {
        super(NAME);
    }

    public void setNvsTimeline(NvsTimeline timeline) {
        mNvsTimeline = timeline;
    }

    @Override
    public MeicamCaptionTemplate clone() {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String json = null;
        MeicamCaptionTemplate template = null;
        try {
            json = gson.toJson(this);
            template = gson.fromJson(json, this.getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = "
                    + json + ", failed:", e);
        }
        if (template == null) {
            template = new MeicamCaptionTemplate();
        }
        return template;
    }

    @Override
    public void setInTime(long inPoint) {
        super.setInTime(inPoint);
        if (mSticker != null) {
            // The sticker and every caption get the same in point. The out point and track index
            // are forwarded the same way.
            mSticker.setInTime(inPoint);
        }
        for (BaseCaption caption : mCaptionList) {
            caption.setInTime(inPoint);
        }
    }

    @Override
    public void setOutTime(long outPoint) {
        super.setOutTime(outPoint);
        if (mSticker != null) {
            mSticker.setOutTime(outPoint);
        }
        for (BaseCaption caption : mCaptionList) {
            caption.setOutTime(outPoint);
        }
    }

    @Override
    public BaseSticker addSticker(String packageId) {
        MeicamAnimatedSticker sticker = new MeicamAnimatedSticker(packageId);
        if (mNvsTimeline != null) {
            // The engine sticker starts at the template's in time and lasts out minus in, so it
            // must be added after the template times are set. For example, in 1000 and out 4000
            // gives duration 3000.
            NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = mNvsTimeline.addAnimatedSticker(getInTime(),
                    getOutTime() - getInTime(), packageId);
            sticker.setNvsAnimatedSticker(nvsTimelineAnimatedSticker);
            sticker.setOutTime(getOutTime());
            sticker.setInTime(getInTime());
        }
        mSticker = sticker;
        return sticker;
    }

    @Override
    public void removeSticker(BaseSticker sticker) {
        if (!(sticker instanceof MeicamAnimatedSticker)) {
            return;
        }
        MeicamAnimatedSticker animatedSticker = (MeicamAnimatedSticker) sticker;
        if (mNvsTimeline != null) {
            mNvsTimeline.removeAnimatedSticker(animatedSticker.getNvsAnimatedSticker());
        }
        // The held sticker reference is cleared whenever a MeicamAnimatedSticker is passed. Other
        // sticker types are ignored.
        mSticker = null;
    }

    @Override
    public BaseCaption addCaption(String compoundCaption) {
        MeicamCaption meicamCaption = new MeicamCaption();
        if (mNvsTimeline != null) {
            NvsTimelineCaption nvsTimelineCaption = mNvsTimeline.addModularCaption(compoundCaption, getInTime(), getOutTime() - getInTime());
            // The text is set before the engine caption is bound, so this call updates only the
            // stored text. The engine caption already received the same text when it was created.
            meicamCaption.setText(compoundCaption);
            meicamCaption.setNvsCaption(nvsTimelineCaption);
            meicamCaption.setOutTime(getOutTime());
            meicamCaption.setInTime(getInTime());
        }
        mCaptionList.add(meicamCaption);
        return meicamCaption;
    }

    @Override
    public BaseSticker getSticker() {
        return mSticker;
    }

    @Override
    public List<BaseCaption> getCaptionList() {
        // Recreates the list if it is null, for example when deserialized JSON sets it to null, so
        // callers always get a list.
        if (mCaptionList == null) {
            mCaptionList = new ArrayList<>();
        }
        return mCaptionList;
    }

    @Override
    public void removeCaption(BaseCaption caption) {
        if (!(caption instanceof MeicamCaption)) {
            return;
        }

        MeicamCaption captionImpl = (MeicamCaption) caption;
        if (mNvsTimeline != null) {
            mNvsTimeline.removeCaption(captionImpl.getNvsCaption());
        }
        // The caption is unlinked from the timeline before it is dropped from the list. Types
        // other than MeicamCaption are ignored.
        mCaptionList.remove(caption);
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        super.setTrackIndex(trackIndex);
        if (mSticker != null) {
            mSticker.setTrackIndex(trackIndex);
        }
        for (BaseCaption caption : mCaptionList) {
            caption.setTrackIndex(trackIndex);
        }
    }
}
