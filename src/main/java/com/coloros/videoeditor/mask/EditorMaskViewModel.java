/*
 * Builds the list of mask choices, applies the chosen one to the selected clip's "Mask Generator"
 * effect, moves the playhead so the preview redraws, and sends mask analytics events. initEngine
 * and setClipModel supply the engine, statistics and selected clip that the other methods share.
 * The report methods and the seeks in onMaskInfoClick and toggleInverseRegion use the engine and
 * statistics without null checks, so initEngine must run before them. load fills mMaskInfos from
 * two resource arrays and a fixed type table and posts it through resultLiveData. Reports read
 * only the clips on video track 0 and describe each one's mask effect through buildMaskDetail.
 */
package com.coloros.videoeditor.mask;

import android.text.TextUtils;
import android.util.SparseArray;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.data.MenuDataUtils;
import com.coloros.videoeditor.editor.pojo.MaskInfo;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.EditorPreviewView;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.MeicamMaskRegionInfo;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.main.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.EditorStatistics;
import com.pribelio.statistic.impl.MaskFxStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The editor mask view model.
 */
public class EditorMaskViewModel extends BaseViewModel<List<MaskInfo>> implements IAssetProcessListener {
    private static final String TAG = "EditorMaskViewModel";
    /**
     * Engine-time offset from a clip's in or out point, used when a click or toggle moves the
     * playhead onto a clip on a track other than 0.
     */
    private static final int TIME_INTERVAL = 1000;
    /**
     * Wall-clock milliseconds, set at construction and reset by showAgain;
     * reportMaskClickWithTicker reports the time elapsed since then as "duration".
     */
    private long mLastClickTime = System.currentTimeMillis();
    private List<MaskInfo> mMaskInfos;
    /**
     * Mask type for each list position, index-aligned with the two resource arrays; -1 marks the
     * item that removes the mask.
     */
    private int[] mEffectIds;
    private IVideoClip mSelectClip;
    private EditorEngine mEditorEngine;
    private EditorStatistics mEditorStatistics;
    /**
     * Last clicked item, whose mask type becomes "item_id" in reportMaskClick.
     */
    private MaskInfo mSelectMaskInfo = null;
    private ClipModel mClipModel;

    void initEngine(EditorEngine editorEngine, EditorStatistics statistics) {
        mEditorEngine = editorEngine;
        mEditorStatistics = statistics;
    }

    /**
     * Assumes the model's clip is an IVideoClip, since the cast throws otherwise; a null model
     * clears the selection.
     */
    void setClipModel(ClipModel clipModel) {
        mClipModel = clipModel;
        if (mClipModel != null) {
            mSelectClip = (IVideoClip) mClipModel.getClip();
        } else {
            mSelectClip = null;
        }
    }

    /**
     * Returns null when no clip is selected or the clip has no mask yet; the same effect name is
     * used to insert the effect in onMaskInfoClick and to read it in buildMaskDetail.
     */
    BaseVideoClipEffect getMaskClipEffect() {
        if (mSelectClip == null) {
            Debugger.logError(TAG, "getMaskClipEffect error, mSelectClip is null");
            return null;
        }
        return mSelectClip.getEffect("Mask Generator");
    }

    /**
     * Logs the region info only in debug mode; in debug mode with no selected clip it returns
     * early, so mLastClickTime is not reset in that case.
     */
    void showAgain() {
        if (Debugger.isDebugMode()) {
            if (mSelectClip == null) {
                Debugger.logError(TAG, "clickMaskInfo error, mSelectClip is null");
                return;
            }

            BaseVideoClipEffect effect = getMaskClipEffect();
            if (effect != null) {
                MeicamMaskRegionInfo info = effect.getRegionInfo();
                if (info != null) {
                    Debugger.logDebug(TAG, "showAgain regionInfo- " + info.joinRegionInfos());
                }
            }
        }

        mLastClickTime = System.currentTimeMillis();
    }

    /**
     * Moves the playhead by 1000 engine units; it only moves back when the clip starts at least
     * 1000 after the current position. With in point 5000 and position 4500, the gap is 500, so it
     * seeks to 5500; with in point 10000 and position 3000, it seeks back to 2000.
     */
    void nudgePlayhead() {
        if (mEditorEngine == null) {
            return;
        }

        if (mSelectClip == null) {
            return;
        }

        // At zero or below, it always seeks forward, so the target is never negative;
        // getCurrentTime also returns 0 when there is no engine.
        if (getCurrentTime() <= 0) {
            mEditorEngine.seekTo(getCurrentTime() + 1000, 0);
        } else if (mSelectClip.getInPoint() - getCurrentTime() < 1000) {
            mEditorEngine.seekTo(getCurrentTime() + 1000, 0);
        } else {
            mEditorEngine.seekTo(getCurrentTime() - 1000, 0);
        }
    }

    /**
     * Loops over the title array, so the icon array and mEffectIds need at least as many entries
     * (six here). The title id goes to setMaskHeight and the icon id to setMaskWidth, as the
     * setters stand.
     */
    @Override
    public void load() {
        mMaskInfos = new ArrayList<>();
        int[] maskTitleArray = MenuDataUtils.loadResourceIds(BaseApplication.getAppContext(),
                R.array.editor_mask_text_array);
        int[] maskIdArray = MenuDataUtils.loadResourceIds(BaseApplication.getAppContext(),
                R.array.editor_mask_icon_array);
        // Position 0 holds -1, which onMaskInfoClick treats as removing the mask effect.
        mEffectIds = new int[] {
                -1, 1,
                2, 4,
                5,
                6
        };
        for (int i = 0; i < maskTitleArray.length; i++) {
            MaskInfo item = new MaskInfo();
            item.setMaskHeight(maskTitleArray[i]);
            item.setMaskWidth(maskIdArray[i]);
            item.setMaskType(mEffectIds[i]);
            mMaskInfos.add(item);
        }

        // Make the callback LiveData to show data.
        resultLiveData.postValue(Resource.success(mMaskInfos));
    }

    @Override
    public void onAssetInstalled(String id, String filePath, int type, int error) {
        // Install callbacks are only logged; nothing in this model waits on them.
        Debugger.logDebug(TAG, "onFinishAssetPackageInstallation, id : " + id +
                ", file path : " + filePath + ", type : " + type + ", error : " + error);
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int error) {
    }

    /**
     * Records the item before anything else. If the global effect manager is null, it returns
     * before the preview update, the report and any seek. Type -1 removes an existing mask; any
     * other type reuses the clip's mask effect or creates one, then sets its play type and id to
     * the mask type.
     */
    void onMaskInfoClick(EditorPreviewView previewView, MaskInfo item, EditorControlView controlView) {
        mSelectMaskInfo = item;

        IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "clickMaskInfo error, effectManager is null");
            return;
        }

        if (mSelectClip != null) {
            BaseVideoClipEffect maskGeneratorEffect = getMaskClipEffect();
            if (item.getMaskType() == -1) { // click none item
                if (maskGeneratorEffect != null) {
                    mSelectClip.removeEffect(maskGeneratorEffect);
                }
            } else { // click another item which is not none item
                // A new effect is inserted at index 0 and given its fixed region setup once; later
                // clicks only change the id, so inversion and feather settings carry over between
                // mask types.
                if (maskGeneratorEffect == null) {
                    maskGeneratorEffect = effectManager.getEffectByNameAndType(
                            "Mask Generator", 1);

                    // Insert mask effect to first position.
                    mSelectClip.insertEffect(0, maskGeneratorEffect);
                    maskGeneratorEffect.setRegional(true);
                    maskGeneratorEffect.setEffectType(4);
                    maskGeneratorEffect.setFilterMask(true);
                    maskGeneratorEffect.setIgnoreBackground(true);
                    maskGeneratorEffect.setInverseRegion(false);
                    maskGeneratorEffect.setRegionalFeatherWidth(0.0f);
                }

                // update the effect id
                maskGeneratorEffect.setEffectPlayType(item.getMaskType());
                maskGeneratorEffect.setEffectId(item.getMaskType());
            }
        }
        showClipPreview(previewView);
        reportMaskClick("mask_click");

        // On tracks other than 0, a playhead outside the clip is moved inside it. With in 2000,
        // out 8000 and TIME_INTERVAL 1000, position 500 seeks to 3000 and position 9000 seeks to
        // 7000. A position inside the clip, and every case on track 0, re-seeks the same time so
        // the new effect is rendered.
        if (mSelectClip != null && mSelectClip.getTrackIndex() != 0) {
            if (getCurrentTime() < mSelectClip.getInPoint()) {
                controlView.seekTo(mSelectClip.getInPoint() + TIME_INTERVAL, 0, true);
            } else if (getCurrentTime() > mSelectClip.getOutPoint()) {
                controlView.seekTo(mSelectClip.getOutPoint() - TIME_INTERVAL, 0, true);
            } else {
                mEditorEngine.seekTo(getCurrentTime(), 0);
            }
        } else {
            mEditorEngine.seekTo(getCurrentTime(), 0);
        }
    }

    void showClipPreview(EditorPreviewView previewView) {
        // Passes the current selection, which may be null when no clip model is set.
        previewView.updateMaskClip(mSelectClip);
    }

    /**
     * Does nothing without a selected clip or an existing mask effect, so a mask must have been
     * chosen first.
     */
    void toggleInverseRegion(EditorControlView controlView) {
        if (mSelectClip == null) {
            Debugger.logError(TAG, "clickMaskInfo error, mSelectClip is null");
            return;
        }

        // Get the exist effect.
        BaseVideoClipEffect maskGeneratorEffect = getMaskClipEffect();
        if (maskGeneratorEffect == null) {
            return;
        }

        maskGeneratorEffect.setInverseRegion(!maskGeneratorEffect.isInverseRegion());
        // Unlike onMaskInfoClick, a playhead on either side of a non-zero-track clip always goes
        // to in point plus TIME_INTERVAL.
        if (mSelectClip.getTrackIndex() != 0) {
            if (getCurrentTime() >= mSelectClip.getInPoint() && getCurrentTime() <= mSelectClip.getOutPoint()) {
                mEditorEngine.seekTo(getCurrentTime(), 0);
            } else {
                controlView.seekTo(mSelectClip.getInPoint() + TIME_INTERVAL, 0, true);
            }
        } else {
            mEditorEngine.seekTo(getCurrentTime(), 0);
        }

        // Only the inverted state writes this entry; nothing here removes it when inversion is
        // turned off again.
        if (maskGeneratorEffect.isInverseRegion()) {
            maskGeneratorEffect.getSatisticsMaps()
                    .put("extra_mask_reversal", "1");
        }
    }

    /**
     * Stops playback only while the engine reports playing; without an engine it does nothing.
     */
    void pauseIfPlaying() {
        if (mEditorEngine == null) {
            return;
        }

        boolean playing = mEditorEngine.isPlaying();
        if (!playing) {
            return;
        }

        mEditorEngine.stop();
    }

    /**
     * Returns null, with a log, before initEngine has supplied an engine.
     */
    ITimeline getTimeline() {
        if (mEditorEngine == null) {
            Debugger.logError(TAG, "getCurrentTimeLine, editorEngine is null");
            return null;
        }

        return mEditorEngine.getTimeline();
    }

    private long getCurrentTime() {
        if (mEditorEngine == null) {
            return 0;
        }

        return mEditorEngine.getCurrentPosition();
    }

    IVideoClip getSelectClip() {
        return mSelectClip;
    }

    /**
     * report mask click
     */
    void reportMaskClick(String operType) {
        // Sends nothing when track 0 has no timeline, no track or no clips. "item_id" is added
        // only after a mask item has been clicked.
        ITimeline timeline = mEditorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        // Get timeline clips
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }

        List<IVideoClip> clipList = videoTrack.getClipList();
        if (clipList == null || clipList.size() == 0) {
            return;
        }

        MaskFxStatistics statistics = mEditorStatistics.getMaskFxStatistics();
        StatisticsEvent statisticsEvent = statistics.createEvent("mask_click");
        statisticsEvent.putParam("oper_type", operType);
        if (mSelectMaskInfo != null) {
            statisticsEvent.putParam("item_id",
                    "" + mSelectMaskInfo.getMaskType());
        }
        statisticsEvent.putParam("mask_detail", buildMaskDetail(clipList));
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * report mask click
     */
    void reportMaskClickWithTicker(boolean isTicker) {
        ITimeline timeline = mEditorEngine.getTimeline();
        if (timeline == null) {
            return;
        }

        // Get timeline clips
        IVideoTrack videoTrack = timeline.getVideoTrack(0);
        if (videoTrack == null) {
            return;
        }

        List<IVideoClip> clipList = videoTrack.getClipList();
        if (clipList == null || clipList.size() == 0) {
            return;
        }

        // With showAgain at 10000 ms and this report at 12500 ms, "duration" is "2500".
        long newTime = System.currentTimeMillis();
        MaskFxStatistics statistics = mEditorStatistics.getMaskFxStatistics();
        StatisticsEvent statisticsEvent = statistics.createEvent("mask_click");
        statisticsEvent.putParam("is_ticker", isTicker ? "true" : "false");
        statisticsEvent.putParam("duration", String.valueOf(newTime - mLastClickTime));
        statisticsEvent.putParam("mask_detail", buildMaskDetail(clipList));

        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * For each clip that has a mask effect, it appends
     * "id:reversal*rotate*blur*adjust*scale*translate*corner||" and skips clips without one; an
     * empty list yields an empty string. An id of 4 with an empty map gives "4:0*0*0*0*0*0*0||",
     * and an id of 1 with reversal "1" gives "1:1*0*0*-1*0*0*-1||".
     */
    public static String buildMaskDetail(List<IVideoClip> clips) {
        StringBuilder builder = new StringBuilder();
        for (IVideoClip clip : clips) {
            BaseVideoClipEffect effect = clip.getEffect(
                    "Mask Generator");
            if (effect == null) {
                continue;
            }

            // The defaults for adjust and corner depend on the mask id: ids 1, 5 and 6 default
            // adjust to "-1", and only id 4 defaults corner to "0".
            String adjust = "0";
            if (effect.getEffectId() == 1 || effect.getEffectId() == 5
                    || effect.getEffectId() == 6) {
                adjust = "-1";
            }

            String corner = "-1";
            if (effect.getEffectId() == 4) {
                corner = "0";
            }

            builder.append(effect.getEffectId()).append(":")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_reversal", "0"))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_rorate", "0"))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_blur", "0"))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_adjust", adjust))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_scale", "0"))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_translate", "0"))
                    .append("*")
                    .append(getStatisticValue(effect.getSatisticsMaps(), "extra_mask_corner", corner))
                    .append("||");
        }
        return builder.toString();
    }

    /**
     * Get the statistic value, or the default value when it is empty.
     */
    private static String getStatisticValue(Map<String, String> map, String key, String defaultValue) {
        // A missing or empty entry falls back to the default; a null map throws here.
        String value = map.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Report the exposure of mask items.
     */
    void reportMaskExpose(SparseArray<MaskInfo> entityList) {
        // The keys are list positions and the values are the items shown there; null values are
        // skipped, so the array can hold fewer objects than the sparse array's size.
        if (entityList == null || entityList.size() <= 0) {
            Debugger.logError(TAG, "onMaskExposeStatistics, entityList is null");
            return;
        }
        MaskFxStatistics statistics = mEditorStatistics.getMaskFxStatistics();
        StatisticsEvent statisticsEvent = statistics
                .createCustomEvent("116", "expose");
        JsonArray item = new JsonArray();
        int size = entityList.size();
        for (int i = 0; i < size; i++) {
            // Reads each key and then looks its item up by that key, so every JSON object carries
            // the item's position together with its mask type.
            int position = entityList.keyAt(i);
            MaskInfo info = entityList.get(position);

            if (info == null) {
                continue;
            }

            JsonObject object = new JsonObject();
            object.addProperty("item_type", "mask");
            object.addProperty("item_id", info.getMaskType());
            object.addProperty("position", position);
            item.add(object);
        }

        statisticsEvent.putParam("item", item.toString());
        statistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }
}
