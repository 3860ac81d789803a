/*
 * Builds one "generate" statistics event describing the edited video at compile time, and hands it
 * to the inherited dispatchReport. setup must run first: it stores the activity, the editor engine
 * and the activity's launch intent, and reportCompileVideo reads all three. reportCompileVideo
 * only submits a job to the application thread pool; that job reads the engine's current timeline,
 * the intent extras, many public fields of CompileActivity and several shared singletons when it
 * runs, then fills the event. The private helpers each turn one part of the timeline into a
 * compact string, mostly with "*" between the fields of one item and "||" between items.
 */
package com.coloros.videoeditor.editor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArraySet;

import androidx.preference.PreferenceManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.KeyFrameTotalStatisticsInfo;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.mask.EditorMaskViewModel;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectStorageManager;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.ExportShareStatistics;
import com.pribelio.statistic.impl.MyMomentStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state shared between setup and the background job of reportCompileVideo; every helper
 * below reads either the engine's timeline or the stored activity.
 */
public class CompileActivityStatistics extends ExportShareStatistics{

    private static final String TAG = "CompileActivityStatistics";
    /**
     * Stays null until setup runs; the background job and hasAudioClip both check it and stop
     * early or return false while it is null.
     */
    private EditorEngine editorEngine = null;
    /**
     * Captured from the activity in setup, so every extra read later (extra_info, oaps_url,
     * template_category and others) comes from the intent the activity was launched with.
     */
    private Intent intent;
    /**
     * Source of most per-session values such as fromKey, sourceType, expId and outputVideoPath;
     * they are read inside the job, so they reflect the activity's state when the job runs, not
     * when reportCompileVideo was called.
     */
    private CompileActivity activity;

    /**
     * Baseline translation, also used as the baseline rotation, for key frame counting: a key
     * frame only counts as a move or rotation when it differs from the previous value, and the
     * first key frame is compared against this value.
     */
    private float defaultTranslate = 0f;
    /**
     * Baseline scale for key frames on main-track clips; a first key frame at scale 1 on both axes
     * is not counted as a scale change.
     */
    private float defaultScale = 1f;
    /**
     * Baseline scale for key frames on pip clips, which start from a smaller scale than main
     * clips; a first pip key frame at 0.8 on both axes adds nothing to the scale count.
     */
    private float pipDefaultScale = 0.8f;

    /**
     * Must be called before reportCompileVideo; without it the job finds editorEngine or activity
     * null, logs an error and reports nothing. Calling it again replaces all three references.
     */
    void setup(CompileActivity activity,EditorEngine editorEngine) {
        this.editorEngine = editorEngine;
        this.activity = activity;
        intent = activity.getIntent();
    }

    /**
     * Maps a detected portrait type to the label used in keying_detail: HeadAi gives "head" and
     * every other value, including null, gives an empty string, so an entry then reads like
     * "video*3000**main".
     */
    public String getPortraitTypeName(DetectType detectType){
        String kindType;
        if(detectType == DetectType.HeadAi){
            kindType = "head";
        } else {
            kindType = "";
        }
        return kindType;
    }

    /**
     * Collects and reports the compile event off the calling thread and returns at once. result is
     * compared with "success" (any case) to decide whether file_path carries the output path, and
     * with "fail" to add the failure reason and an SDK error statistic; costTime is reported
     * unchanged and lastTime is multiplied by 1000 before it is reported. If the application has
     * no thread pool the call does nothing.
     */
    void reportCompileVideo(String result, long costTime,long lastTime, String operType) {
        ThreadPool threadPool = BaseApplication.getInstance().getThreadPool();
        if (threadPool == null) {
            return;
        }
        // Everything below runs inside the pooled job, so each check against null here is made at
        // run time, not at submission time.
        threadPool.submit(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                Debugger.logVerbose(TAG, "onCompileVideoStatistics");
                // Each early return in this job leaves the event undispatched, so no partial event
                // is ever sent.
                if (editorEngine == null) {
                    Debugger.logError(TAG, "onCompileVideoStatistics, mEditorEngine is null");
                    return null;
                }

                if (activity == null || intent == null) {
                    Debugger.logError(TAG, "onCompileVideoStatistics, mActivity is null");
                    return null;
                }

                // video_feed_from_bridge decides further down whether the entry data comes from
                // the query of oaps_url (addUriParams) or from the plain enter_source extra.
                boolean isFromBridge = intent.getBooleanExtra("video_feed_from_bridge", false);
                String uriSource = intent.getStringExtra("oaps_url");
                String enterSource = intent.getStringExtra("enter_source");

                ITimeline timeline = editorEngine.getCurrentTimeline();
                if (timeline == null) {
                    Debugger.logError(TAG, "onCompileVideoStatistics, timeline is null");
                    return null;
                }
                int audioTrackCnt = timeline.getAudioTrackCount();
                // Counts every video track, the main one included, so hasPip is true only when at
                // least one overlay track exists besides track 0; the same count is later reported
                // as pip_level.
                int pipCnt = timeline.getVideoTrackCount();
                boolean hasPip = pipCnt > 1;

                // Track 0 is treated as the main track throughout: its clips feed video_detail,
                // transitions, cut statistics, background and cartoon details. Audio track 0 is
                // only used for the music volume and beat section and for volume_detail.
                IVideoTrack iVideoTrack = timeline.getVideoTrack(0);
                IAudioTrack iAudioTrack = timeline.getAudioTrack(0);
                if (iVideoTrack == null) {
                    Debugger.logError(TAG, "onCompileVideoStatistics, video track is null");
                    return null;
                }

                IVideoClip iVideoClip = iVideoTrack.getClipList().get(0);
                if (iVideoClip == null) {
                    Debugger.logError(TAG, "onCompileVideoStatistics, video clip is null");
                    return null;
                }

                // All parameters below are added to this one event; it is dispatched only at the
                // very end of the job.
                StatisticsEvent event = createEvent("generate");
                event.putParam("oper_type", operType);

                //get parameters
                String jsonStr = intent.getStringExtra("extra_info");
                // extra_info is a JSON object of string keys and values whose entries are copied
                // into the event as they are, so the caller of the activity decides those key
                // names. When parsing yields null, nothing is copied.
                Map<String, String> typeMap = JsonUtil.fromJsonType(jsonStr, new TypeToken<Map<String, String>>() {
                });
                if (typeMap != null) {
                    Set<String> keySet = typeMap.keySet();
                    for (String key : keySet) {
                        event.putParam(key, typeMap.get(key));
                    }
                }

                // Adds the moment id kept by MyMomentStatistics whenever one is set, whatever path
                // opened the editor.
                if (MyMomentStatistics.getMomentId() != null) {
                    event.putParam("moment_detail", MyMomentStatistics.getMomentId());
                }

                // The shared story id is only reported when it was stored as an Integer; any other
                // stored type, or no entry, adds nothing.
                Object id = StatisticDataHelper.getInstance().get("wonderful_story_id");
                if (id instanceof Integer)
                    event.putParam("story_id", String.valueOf(((Integer) id).intValue()));

                // uri stays null when oaps_url is missing or empty; addUriParams and the
                // act_enter_source lookup near the end both cope with a null uri.
                Uri uri = null;
                if (!TextUtil.isEmpty(uriSource)) {
                    uri = Uri.parse(uriSource);
                }

                // Bridge launches take their entry data from the deep link query; other launches
                // report the enter_source extra directly, which may be null.
                if (isFromBridge) {
                    addUriParams(uri, event);
                } else {
                    event.putParam("enter_source", enterSource);
                }

                // The activity adds its own source fields here; source_function_category and
                // source_function_id follow only when they are non-empty.
                activity.addSourceInfo(event);

                if(!TextUtils.isEmpty(activity.sourceFunctionCategory)){
                    event.putParam("source_function_category", activity.sourceFunctionCategory);
                }

                if(!TextUtils.isEmpty(activity.sourceFunctionId)){
                    event.putParam("source_function_id", activity.sourceFunctionId);
                }


                // Consumes the recommendation strategy held in StatisticDataHelper; see
                // addRecommendStrategy for why a second report will not see it again.
                addRecommendStrategy(event);

                // These builders are left empty here and filled in one pass by the
                // StatisticsHelper calls after the main-track loop, except videoDetail and
                // transitionDetail, which are filled clip by clip inside that loop.
                StringBuilder videoDetail = new StringBuilder();
                StringBuilder transitionDetail = new StringBuilder();
                StringBuilder ttsStyle = new StringBuilder();
                StringBuilder ttsWordNum = new StringBuilder();
                StringBuilder ttsDetail = new StringBuilder();
                StringBuilder ttsChooseStyle = new StringBuilder();

                StringBuilder ttsPreviewDetail = new StringBuilder();
                // Collects a total from appendAiCaptionDetail through its reference; its final
                // value is reported as emoji_cnt.
                AtomicInteger wordNum = new AtomicInteger(0);
                List<IVideoClip> videoClipList = iVideoTrack.getClipList();
                StringBuilder cutSize;
                StringBuilder cutSpeed;
                StringBuilder cutRotate;
                StringBuilder cutReverse;
                StringBuilder cutType;
                StringBuilder cutAdjust;

                StringBuilder cutCartoon;
                StringBuilder cutMatting ;
                // This first pass visits every video track, pip tracks included, for cloud effects
                // (cartoon_detail) and portrait keying (keying_detail); the later loops look only
                // at the main track.
                List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
                cutCartoon = new StringBuilder();
                cutMatting = new StringBuilder();
                if (videoTrackList != null) {
                    for (int i = 0; i < videoTrackList.size(); i++) {
                        IVideoTrack videoTrack = videoTrackList.get(i);
                        if (videoTrack != null) {
                            List<IVideoClip> iVideoClipList = videoTrack.getClipList();
                            if( iVideoClipList != null && iVideoClipList.size() != 0) {
                                for (int j =0; j< iVideoClipList.size();j++) {
                                    IVideoClip iEditorNvsVideoClip = iVideoClipList.get(j);
                                    // Each cloud effect adds "effectId*tag||", where the tag is
                                    // looked up by the clip's file path and effect id in
                                    // CloudEffectStorageManager.
                                    if (iEditorNvsVideoClip.hasCloudEffect()) {
                                        List<BaseCloudEffectInfo> nvsVideoClipList = iEditorNvsVideoClip.getCloudEffectList();
                                        for (BaseCloudEffectInfo effect : nvsVideoClipList) {
                                            cutCartoon.append(effect.getCloudEffectId());
                                            cutCartoon.append("*");
                                            cutCartoon.append(CloudEffectStorageManager.getInstance()
                                                    .getTag(iEditorNvsVideoClip.getFilePath(), effect.getCloudEffectId()));
                                            cutCartoon.append("||");
                                        }
                                    }
                                    // Each keyed clip adds "type*duration*portrait*track||".
                                    // Images report duration 0; videos report trimOut minus
                                    // trimIn, so a clip trimmed from 1000 to 4000 gives
                                    // "video*3000*head*main||".
                                    if (iEditorNvsVideoClip.hasPortraitEffect()) {
                                        cutMatting.append(iEditorNvsVideoClip.isImage() ? "image" : "video");
                                        cutMatting.append("*");
                                        if(iEditorNvsVideoClip.isImage()) {
                                            cutMatting.append(String.valueOf(0));
                                        } else {
                                            cutMatting.append(String.valueOf(iEditorNvsVideoClip.getTrimOut()-
                                                    iEditorNvsVideoClip.getTrimIn()));
                                        }
                                        cutMatting.append("*");
                                        cutMatting.append(getPortraitTypeName(iEditorNvsVideoClip.getPortraitType()));
                                        cutMatting.append("*");
                                        cutMatting.append(iEditorNvsVideoClip.isInMainTrack() ? "main" : "pip");
                                        cutMatting.append("||");
                                    }
                                }
                            }
                        }
                    }
                    // The tags were only needed for the lookups above and are cleared once all
                    // tracks have been scanned, so tags from this export are not carried into the
                    // next one.
                    CloudEffectStorageManager.getInstance().clearTags();
                    // Drops the last "||" of keying_detail, so two keyed clips give "a||b" instead
                    // of "a||b||".
                    int index = cutMatting.lastIndexOf("||");
                    if (index > 0) {
                        cutMatting.replace(index, cutMatting.length(), "");
                    }
                }
                event.putParam("cartoon_detail", cutCartoon.toString());
                event.putParam("keying_detail", cutMatting.toString());

                // One entry per main-track clip whose type is not 1 is appended to each builder;
                // the flags below record whether any such clip differs from the default, and only
                // then is the matching parameter reported.
                cutSize = new StringBuilder();
                cutSpeed = new StringBuilder();
                cutRotate = new StringBuilder();
                cutReverse = new StringBuilder();
                cutType = new StringBuilder();
                cutAdjust = new StringBuilder();

                // Counts only main-track clips whose type is not 1; reported as clip_cnt.
                int clipCount = 0;

                boolean reportCutAdjust = false;
                boolean reportCutRotate = false;
                boolean reportCutSpeed = false;
                boolean reportCutReverse = false;
                for (int i = 0; i < videoClipList.size(); i++) {
                    // The last index is passed on so appendVideoDetail can treat the final clip
                    // differently from the others.
                    boolean isLast = i == videoClipList.size() - 1;
                    StatisticsHelper.appendVideoDetail(i, (IVideoClip)iVideoTrack.getClip(i), videoDetail, isLast);
                    // Called for every index with the clip count, so the transition after clip i
                    // is recorded in transitionDetail in timeline order.
                    StatisticsHelper.appendTransitionInfo(iVideoTrack.getTransition(i), i, videoClipList.size(), transitionDetail);
                    IVideoClip clip = videoClipList.get(i);
                    // Clips of type 1 are left out of clip_cnt, cutType, cutSpeed, cutReverse,
                    // cutSize and cutRotate, yet they are still part of video_detail and
                    // transitions above.
                    if (clip.getClipType() != 1) {
                        clipCount++;
                        // The effect of type 1 holds the clip's framing; its local Rotation, Scale
                        // X, Trans X and Trans Y are the values compared with the neutral 0, 1 and
                        // zero offset.
                        BaseVideoClipEffect effect = clip.getEffectByType(1);
                        if (effect instanceof BaseStoryBoardVideoClipEffect) {
                            BaseStoryBoardVideoClipEffect nvsStoryBoardVideoClipEffect = (BaseStoryBoardVideoClipEffect) effect;
                            float r = nvsStoryBoardVideoClipEffect.getLocalFloatValue("Rotation");
                            float scale = nvsStoryBoardVideoClipEffect.getLocalFloatValue("Scale X");
                            float dX = nvsStoryBoardVideoClipEffect.getLocalFloatValue("Trans X");
                            float dY = nvsStoryBoardVideoClipEffect.getLocalFloatValue("Trans Y");
                            // The flag turns true as soon as one clip has scale not equal to 1,
                            // rotation not equal to 0 or an offset; once true it stays true for
                            // the rest of the loop, and pic_detail is then built from all clips,
                            // the unchanged ones included.
                            if(!reportCutAdjust && (Float.compare(scale, 1.0F) != 0 || Float.compare(r, 0.0F) != 0
                                    || StatisticsHelper.hasNonZeroOffset(dX, dY))){
                                reportCutAdjust = true;
                            }
                            ExportShareStatistics.appendItem(cutSize, r, scale, StatisticsHelper.getDirectionName(dX, dY));
                            if(!reportCutRotate && Float.compare(r, 0.0F) != 0){
                                reportCutRotate = true;
                            }
                            // Every clip's rotation is appended with a trailing "*", for example
                            // "0.0*90.0*"; the string is only reported when at least one rotation
                            // was not 0.
                            cutRotate.append(r);
                            cutRotate.append("*");
                        }

                        // File type 0 is reported as "video" and any other file type as "picture".
                        String type = clip.getFileType() == 0 ? "video" : "picture";
                        cutType.append(type);
                        cutType.append("*");
                        // Speed 1.0 is the default; with speeds 1.0 and 2.0 cutSpeed becomes
                        // "1.0*2.0*" and the speed parameter is reported because the second clip
                        // differs.
                        if(!reportCutSpeed && Double.compare(1.0, clip.getSpeed()) != 0){
                            reportCutSpeed = true;
                        }
                        cutSpeed.append(clip.getSpeed());
                        cutSpeed.append("*");

                        // cutReverse holds "true" or "false" per clip and is reported only when at
                        // least one clip plays in reverse.
                        if(!reportCutReverse && (clip.isReversePlay())){
                            reportCutReverse = true;
                        }
                        cutReverse.append(clip.isReversePlay());
                        cutReverse.append("*");
                    }
                }

                // Fills the AI caption builders from all timeline captions and adds the counted
                // total into wordNum; the next call fills ai_subtitle_detail from the main track.
                StatisticsHelper.appendAiCaptionDetail(timeline.getCaptionList(), ttsStyle, ttsDetail, ttsWordNum, wordNum, ttsChooseStyle);
                StatisticsHelper.appendAiSubtitleDetail(iVideoTrack, ttsPreviewDetail);

                // Sends the literal string "null" as file_path for any result other than
                // "success", so no output path is reported for failed or cancelled exports.
                String outputVideoPath = "success".equalsIgnoreCase(result) ?
                        activity.outputVideoPath : "null";

                // Adds sticker_name, sticker_info, sticker_category and track_cnt, but only when
                // the timeline has at least one animated sticker.
                List<BaseSticker> stickList = timeline.getAnimatedStickers();
                addStickerInfo(stickList, event);

                // Timeline-level effects are reported in timeline order: effect_name holds the fx
                // ids and effect_category their category ids, both looked up by id in
                // VideoFxManager.
                List<BaseVideoFx> nvsFxes = timeline.getVideoFxs();
                StringBuilder videoFxName = new StringBuilder();
                StringBuilder videoFxId = new StringBuilder();
                Set<Integer> videoFxTrackCnt = new ArraySet<>();
                if (nvsFxes != null) {
                    for (int i = 0; i < nvsFxes.size(); i++) {
                        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById((int)nvsFxes.get(i).getFxId());
                        if (fxEntity != null) {
                            videoFxName.append(fxEntity.getFxId());
                            videoFxId.append(fxEntity.getCategoryId());
                        }
                        // The separator is written for every effect except the last even when the
                        // lookup found nothing, so an unknown middle effect leaves an empty slot,
                        // as in "a||||c", and positions stay aligned with the timeline order.
                        if (i != nvsFxes.size() - 1) {
                            videoFxName.append("||");
                            videoFxId.append("||");
                        }
                        // A set of track indices, so effect_track_cnt counts distinct tracks:
                        // three effects on tracks 0, 0 and 2 give 2.
                        videoFxTrackCnt.add(nvsFxes.get(i).getTrackIndex());
                    }
                    Debugger.logDebug(TAG, "onCompileVideoStatistics, video fx : " +
                            videoFxName.toString() + "; fx category : " + videoFxId.toString());
                    Debugger.logDebug(TAG, "onCompileVideoStatistics, video fx track size  : " +
                            videoFxTrackCnt.size());
                }

                List<BaseCaption> nvsCaptions = timeline.getCaptionList();

                StringBuilder videoCartoons = new StringBuilder();
                StringBuilder videoStickers = new StringBuilder();

                int videoCartoonCnt = 0;

                //record cartoon and sticker
                for (IVideoClip iVideoCliip: videoClipList) {
                    // For every main-track clip, effects of type 0 add
                    // "effectId*playDuration[*firstDuration]*playType" to animation_name and are
                    // counted in animation_cnt; effects of type 7 are collected for
                    // ai_sticker_detail.
                    List<BaseVideoClipEffect> nvsVideoClipFxes = iVideoCliip.getEffectList();

                    for (int i = 0; i < nvsVideoClipFxes.size(); i++) {
                        BaseVideoClipEffect baseVideoClipEffect = nvsVideoClipFxes.get(i);
                        if (baseVideoClipEffect == null) {
                            continue;
                        }

                        if (baseVideoClipEffect.getEffectType() == 0) {
                            int effectId = baseVideoClipEffect.getEffectId();
                            videoCartoonCnt += 1;
                            videoCartoons.append(effectId);
                            videoCartoons.append("*");
                            videoCartoons.append(baseVideoClipEffect.getEffectPlayDuration());

                            // record cartoon first duration
                            String cartoonFirstDuration = baseVideoClipEffect.getSatisticsMaps().get("_cartoon_duration_first");
                            // The first-duration field is only present when the effect's
                            // statistics map holds it, so entries may have three or four fields.
                            if (cartoonFirstDuration != null) {
                                videoCartoons.append("*").append(cartoonFirstDuration);
                            }

                            videoCartoons.append("*");
                            videoCartoons.append(baseVideoClipEffect.getEffectPlayType());

                            // The "||" separator follows the effect's position in the clip's
                            // effect list, not its position among cartoons.
                            if (i != nvsVideoClipFxes.size() - 1) {
                                videoCartoons.append("||");
                            }
                        } else if (baseVideoClipEffect.getEffectType() == 7) {
                            videoStickers.append(baseVideoClipEffect);
                            if (i != nvsVideoClipFxes.size() - 1) {
                                videoStickers.append("||");
                            }
                        }
                    }
                }

                Debugger.logDebug(TAG, "onCompileVideoStatistics, video cartoon: " +
                        videoCartoons.toString() + "; cartoon count : " + videoCartoonCnt);

                // background detail
                StringBuilder videoBackground = new StringBuilder();
                // Builds background_detail from type 1 storyboard effects of the main-track clips
                // whose type is not 1 and whose index is not negative. Subtype 1 adds "color*"
                // plus the source file name up to its first dot, subtype 3 adds "blur*strength"
                // and subtype 2 adds "picture*effectId", each ending in "||".
                for (IVideoClip iVideoCliip: videoClipList) {
                    if (iVideoCliip.getClipType() == 1) {
                        continue;
                    }
                    List<BaseVideoClipEffect> nvsVideoClipFxes = iVideoCliip.getEffectList();
                    if (CollectionUtils.isEmpty(nvsVideoClipFxes)) {
                        break;
                    }
                    for (BaseVideoClipEffect baseVideoClipEffect : nvsVideoClipFxes) {
                        if (baseVideoClipEffect.getEffectType() == 1
                                && baseVideoClipEffect instanceof BaseStoryBoardVideoClipEffect) {
                            BaseStoryBoardVideoClipEffect effect = (BaseStoryBoardVideoClipEffect) baseVideoClipEffect;
                            if(effect.getIndex() < 0){
                                continue;
                            }
                            int subType = effect.getSubType();
                            if (subType == 1) {
                                videoBackground.append("color");
                                videoBackground.append("*");
                                if (!TextUtil.isEmpty(effect.getSourceFileName())) {
                                    // split on a literal dot keeps the part before the first dot,
                                    // so "red.png" gives "color*red||"; a name with no dot is kept
                                    // whole.
                                    videoBackground.append(effect.getSourceFileName().split("\\.")[0]);
                                }
                                videoBackground.append("||");
                            } else if (subType == 3) {
                                videoBackground.append("blur");
                                videoBackground.append("*");
                                videoBackground.append(effect.getEffectStrength());
                                videoBackground.append("||");
                            } else if (subType == 2) {
                                videoBackground.append("picture");
                                videoBackground.append("*");
                                videoBackground.append(baseVideoClipEffect.getEffectId());
                                videoBackground.append("||");
                            }
                        }
                    }
                }
                // The trailing "||" is removed, so one blurred clip gives "blur*0.5".
                String videoBackgroundResult = videoBackground.toString();
                if(!TextUtil.isEmpty(videoBackgroundResult) && videoBackgroundResult.endsWith("||")){
                    videoBackgroundResult = videoBackgroundResult.substring(0, videoBackgroundResult.lastIndexOf("||"));
                }

                Debugger.logDebug(TAG, "onCompileVideoStatistics,background detail: " + videoBackgroundResult);

                // Both resolution grades are read from preferences with "1080P" as the default
                // when nothing has been stored.
                String videoResolutionGradeAuto = VideoUtils.getString(activity,
                        "pref_auto_resolution_ratio", "1080P");
                String videoResolutionGrade = VideoUtils.getString(activity,
                        "pref_choose_resolution_ratio", "1080P");

                // template_category is only reported further down as ai_template_category when it
                // is non-empty. The template id that follows is the timeline's own template id for
                // AI editor sessions and the activity's templateFeedId otherwise.
                String templateCategory = intent.getStringExtra("template_category");

                //set template id
                String templateFeedId =
                        activity.fromAiEditor ? String.valueOf(timeline.getTemplateId())
                                : activity.templateFeedId;

                //remove trailing separator
                String cartoonDetail = videoCartoons.toString();
                // Removes the last "||" from animation_name; lastIndexOf is checked against 0 so a
                // string that is only "||" is left unchanged.
                if (!TextUtil.isEmpty(cartoonDetail) && cartoonDetail.endsWith("||")) {
                    int index = cartoonDetail.lastIndexOf("||");
                    if (index > 0) {
                        videoCartoons.delete(index, videoCartoons.length());
                    }
                }

                // Mask data of the main-track clips is built by EditorMaskViewModel; clip_detail
                // near the end is a separate mask summary over all tracks built by getMaskDetail.
                String maskDetail = EditorMaskViewModel.buildMaskDetail(videoClipList);
                event.putParam("mask_detail", maskDetail);

                // get captions tone and tone duration type info
                StringBuilder captionToneInfo = new StringBuilder();
                // Each caption with a tone id adds "toneId*1" when its duration is automatic and
                // "toneId*0" otherwise; captions without a tone add nothing.
                if (nvsCaptions != null) {
                    for (int i = 0; i < nvsCaptions.size(); i++) {
                        BaseCaption caption = nvsCaptions.get(i);
                        if (!TextUtil.isEmpty(caption.getToneId())) {
                            captionToneInfo.append(caption.getToneId()).append("*")
                                    .append(caption.getAutoDuration() ? "1" : "0");
                            if (i != nvsCaptions.size() - 1) {
                                captionToneInfo.append("||");
                            }
                        }
                    }
                }

                //AI intelligent editing entry
                if (activity.fromAiEditor) {
                    // AI editor sessions are reported with is_quick_edit "false"; the block below
                    // sets it to "true" when the session came from AI editor material.
                    event.putParam("is_quick_edit", "false");
                }

                // The experiment id comes from the default shared preferences and may be null.
                // experience_id is put again further down and at the end of the job, where expId
                // and the shared experiment id are merged.
                if ("from_ai_editor_material".equals(activity.fromKey)) {
                    String abTestExpId = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("ai_material_ab_test_pref_expid",
                                    null);
                    Debugger.logDebug(TAG,
                            "onCompileVideoStatistics ,abTestExpId :" + abTestExpId);
                    event.putParam("experience_id", abTestExpId);
                    event.putParam("is_quick_edit", "true");
                }

                //add common statistics
                event.putParam("template_id", templateFeedId)
                        .putParam("template_id_auto", String.valueOf(StatisticsHelper.clampToZero(timeline.getRecommendTemplateId())))
                        .putParam("video_detail", videoDetail.toString())
                        .putParam("video_duration", String.valueOf(timeline.getDuration() / 1000L))
                        .putParam("pic_size", VideoUtils.getRatioLabel(timeline.getWidth(), timeline.getHeight()))
                        .putParam("ai_subtitle_detail", ttsPreviewDetail.toString())
                        .putParam("subtitle_detail", ttsDetail.toString())
                        .putParam("transitions", transitionDetail.toString())
                        .putParam("generate_result", result)
                        .putParam("file_path", outputVideoPath)
                        .putParam("cost_time", String.valueOf(costTime))
                        .putParam("last_time", String.valueOf(lastTime * 1000L))
                        .putParam("result_cnt", ttsWordNum.toString())
                        .putParam("word_cnt", ttsStyle.toString())
                        .putParam("emoji_cnt", String.valueOf(wordNum.get()))
                        .putParam("ai_subtitle_style", ttsChooseStyle.toString())
                        .putParam("effect_category", videoFxId.toString())
                        .putParam("effect_name", videoFxName.toString())
                        .putParam("effect_track_cnt", String.valueOf(videoFxTrackCnt.size()))
                        .putParam("animation_name", videoCartoons.toString())
                        .putParam("animation_cnt", String.valueOf(videoCartoonCnt))
                        .putParam("tail_type", ExportShareStatistics.getRevisedStatus())
                        .putParam("ai_generate_duration", ExportShareStatistics.getShareFlag())
                        .putParam("is_recommend", String.valueOf(activity.isRecommend))
                        .putParam("music_track_cnt", String.valueOf(audioTrackCnt))
                        .putParam("background_detail", videoBackgroundResult)
                        .putParam("clip_cnt", String.valueOf(clipCount))
                        .putParam("video_type", StatisticsHelper.mergeDetail(cutType.toString(), "*"))
                        .putParam("is_topic", String.valueOf(activity.hasActId))
                        .putParam("resolution_ratio_auto", videoResolutionGradeAuto)
                        .putParam("resolution_ratio", videoResolutionGrade)
                        .putParam("ai_sticker_detail", videoStickers.toString())
                        .putParam("text_reading_detail", captionToneInfo.toString());

                // Values from the activity's globalStatisticBean are put only when non-null;
                // action_id and enter_source set here are put again further down for topic,
                // ad-float and unlock-material entries.
                if (activity.globalStatisticBean != null) {
                    if (activity.globalStatisticBean.getActionId() != null) {
                        event.putParam("action_id", activity.globalStatisticBean.getActionId());
                    }
                    if (activity.globalStatisticBean.getEnterSource() != null) {
                        event.putParam("enter_source", activity.globalStatisticBean.getEnterSource());
                    }
                    if (activity.globalStatisticBean.getMutiTemplateId() != null) {
                        event.putParam("muti_template_id", activity.globalStatisticBean.getMutiTemplateId());
                    }
                }

                if (!TextUtils.isEmpty(templateCategory)) {
                    event.putParam("ai_template_category", templateCategory);
                }

                // music_type is "true" when any music path of the timeline ends with ".mp3" and
                // "false" otherwise; it is reported only when some audio track holds a clip.
                if (hasAudioClip()) {
                    List<String> musicList = timeline.getMusicPathList();
                    boolean isLocalList = false;
                    for (String s : musicList) {
                        if (s.endsWith(".mp3")) {
                            isLocalList = true;
                        }
                    }
                    event.putParam("music_type", String.valueOf(isLocalList));
                }

                event.putParam("experience_id", activity.expId).putParam("experience_parameter", activity.expParam);
                //add photo labels and frequency
                event.putParam("label_detail", getPickerLabel());
                //add ai dynamic media label
                event.putParam("ai_media_detail", activity.labelDetail);

                // Ad-float entries put "popup" as enter_source together with the ad id as
                // enter_page_value.
                if ("from_ad_float".equals(activity.fromKey)) {
                    event.putParam("enter_source", "popup");
                    event.putParam("enter_page_value", String.valueOf(activity.adFloatId));
                }

                //make same video cover type
                if ("from_make_same_video".equals(activity.fromKey)) {
                    event.putParam("is_dynamic", String.valueOf(activity.coverIsDynamic));
                }

                // add unlock material info
                if ("unlock_material".equals(activity.fromKey)
                        || activity.fromUnlockMaterial) {
                    event.putParam("enter_source", "unlock_material");
                    event.putParam("unlock_material_id", String.valueOf(activity.unlockMaterialId));
                }

                if (activity.taskDecoratorInfo != null) {
                    // task_id is added as a long and only when the activity carries task decorator
                    // info.
                    event.putLongParam("task_id", activity.taskDecoratorInfo.getMaterialTaskId());
                }

                // is_ugc_activity is reported only for users whose overseas UGC join flag is not
                // 0, and is "true" only when the entry key is "ugc_template".
                if (UserInfoHelper.getInstance().getUserInfo().getOverseasUgcJoin() != 0) {
                    if ("ugc_template".equals(activity.fromKey)) {
                        event.putParam("is_ugc_activity", "true");
                    } else {
                        event.putParam("is_ugc_activity", "false");
                    }
                }

                if (activity.hasActId) {
                    // Topic entries put the activity's actId under action_id together with
                    // topic_source.
                    event.putParam("action_id", activity.actId).putParam("topic_source", activity.startFrom);
                }

                //add cutout statistics
                if (reportCutAdjust) {
                    // pic_detail is reported only when at least one main-track clip was moved,
                    // scaled or rotated; mergeDetail receives the whole "||"-joined cutSize
                    // string.
                    event.putParam("pic_detail", StatisticsHelper.mergeDetail(cutSize.toString(), "||"));
                    // Resets the flag because the pip section below reuses it for pip_pic_detail;
                    // without the reset, a main-track change alone would make pip_pic_detail
                    // appear.
                    reportCutAdjust = false;
                }

                // Source types 2 and 3 are the two that import_source later reports as template
                // and camera template, and only they report trim, replace and subtitle revise
                // counts.
                if (activity.sourceType == 2 || activity.sourceType == 3) {
                    event.putParam("clip_trim_cnt", String.valueOf(activity.clipTrimCount))
                            .putParam("clip_replace_cnt", String.valueOf(activity.clipReplaceCount))
                            .putParam("subtitle_revise_cnt", String.valueOf(activity.subtitleReviseCount));
                }

                if (reportCutRotate) {
                    event.putParam("rotate", StatisticsHelper.mergeDetail(cutRotate.toString(), "*"));
                }

                if (reportCutSpeed) {
                    event.putParam("speed", StatisticsHelper.mergeDetail(cutSpeed.toString(), "*"));
                }

                if (reportCutReverse) {
                    event.putParam("reverse", StatisticsHelper.mergeDetail(cutReverse.toString(), "*"));
                }

                // Runs only with overlay tracks. Each pip clip adds blending, transform, cartoon,
                // effect, filter, volume, detail and type entries; volumes and details are joined
                // with "||" between clips and again between tracks.
                if (hasPip) {
                    StringBuilder pipVideoFilters;
                    StringBuilder pipVideoCartoons;
                    StringBuilder pipVideoCartoonCategories;
                    StringBuilder pipVideoCartoonIds;
                    StringBuilder pipVideoVolumes;
                    StringBuilder pipVideoDetail;
                    StringBuilder pipVideoType;
                    StringBuilder pipVideoMix;
                    StringBuilder pipCutSize;

                    pipVideoFilters = new StringBuilder();
                    pipVideoCartoons = new StringBuilder();
                    pipVideoCartoonCategories = new StringBuilder();
                    pipVideoCartoonIds = new StringBuilder();
                    pipVideoVolumes = new StringBuilder();
                    pipVideoDetail = new StringBuilder();
                    pipVideoType = new StringBuilder();
                    pipVideoMix = new StringBuilder();
                    pipCutSize = new StringBuilder();
                    int clipTotalDuration = 0;
                    int pipClipCnt = 0;

                    boolean reportMixed = false;
                    videoTrackList = timeline.getVideoTrackList();
                    // Starts at 0 and skips track 0, so only overlay tracks are visited while i
                    // still matches the track index used for the separator check at the end of
                    // each track.
                    for (int i =0 ;i < pipCnt; i++) {
                        if (i== 0) {
                            continue;
                        }
                        IVideoTrack videoTrack = videoTrackList.get(i);
                        if (videoTrack != null) {
                            List<IVideoClip> iVideoClipList = videoTrack.getClipList();
                            if( iVideoClipList == null || iVideoClipList.size() == 0) {
                                continue;
                            }
                            for (int j=0;j< iVideoClipList.size();j++) {
                                IVideoClip iEditorNvsVideoClip = iVideoClipList.get(j);
                                if (iEditorNvsVideoClip != null) {
                                    pipClipCnt ++;
                                    // Opacity is scaled to percent; pipVideoMix gets
                                    // "modeName*percent||", for example an opacity of 0.5 gives
                                    // "*50||" after the mode name. Only blending mode 0 at exactly
                                    // 100 percent counts as unchanged.
                                    float alpha = iEditorNvsVideoClip.getOpacity() * 100;
                                    if (!(reportMixed)) {
                                        if (!(iEditorNvsVideoClip.getBlendingMode() == 0 && Float.compare(alpha, 100f) == 0)) {
                                            reportMixed = true;
                                        }
                                    }

                                    pipVideoMix.append(StatisticsHelper.getBlendingModeName(iEditorNvsVideoClip.getBlendingMode()));
                                    pipVideoMix.append("*");
                                    pipVideoMix.append((int) alpha);
                                    pipVideoMix.append("||");

                                    // The pip framing comes from the clip's "Transform 2D" effect;
                                    // each transformed clip adds one entry to pipCutSize, and any
                                    // non-default value sets the reset flag so pip_pic_detail is
                                    // reported.
                                    BaseVideoClipEffect transform2DEffect = iEditorNvsVideoClip.getEffect("Transform 2D");
                                    if (transform2DEffect != null) {
                                        float rotation = transform2DEffect.getFloatValue("Rotation");
                                        float scale = transform2DEffect.getFloatValue("Scale X");
                                        float dX = transform2DEffect.getFloatValue("Trans X");
                                        float dY = transform2DEffect.getFloatValue("Trans Y");
                                        if (!reportCutAdjust && (Float.compare(scale, 1.0F) != 0
                                                || Float.compare(rotation, 0.0F) != 0
                                                || StatisticsHelper.hasNonZeroOffset(dX, dY))) {
                                            reportCutAdjust = true;
                                        }

                                        ExportShareStatistics.appendItem(pipCutSize, rotation, scale,
                                                StatisticsHelper.getDirectionName(dX, dY));
                                    }

                                    // Effects of type 0 with an "effect_name" attachment add
                                    // "name*playDuration" to pip_animation; effects of type 2 add
                                    // their category and fx id, looked up in VideoFxManager, to
                                    // pip_effect_category and pip_effect_id, joined with "*".
                                    List<BaseVideoClipEffect> effectList = iEditorNvsVideoClip.getEffectList();
                                    for (int k = 0; k < effectList.size(); k++) {
                                        BaseVideoClipEffect baseVideoClipEffect = effectList.get(k);
                                        if (baseVideoClipEffect == null) {
                                            continue;
                                        }

                                        if (baseVideoClipEffect.getEffectType() == 0) {
                                            baseVideoClipEffect.getEffectPlayDuration();
                                            int effectPlayType = baseVideoClipEffect.getEffectPlayType();
                                            switch (effectPlayType) {
                                                case 0:
                                                    iEditorNvsVideoClip.getInPoint();
                                                    break;
                                                case 1:
                                                    iEditorNvsVideoClip.getOutPoint();
                                                    iEditorNvsVideoClip.getOutPoint();
                                                    break;
                                                case 2:
                                                    iEditorNvsVideoClip.getInPoint();
                                                    iEditorNvsVideoClip.getOutPoint();
                                                    break;
                                                default:
                                                    break;
                                            }

                                            String name = (String) baseVideoClipEffect.getAttachment("effect_name");
                                            if (!TextUtil.isEmpty(name)) {
                                                pipVideoCartoons.append(name);
                                                pipVideoCartoons.append("*");
                                                pipVideoCartoons.append(baseVideoClipEffect.getEffectPlayDuration());
                                                if (k != effectList.size() - 1) {
                                                    pipVideoCartoons.append("||");
                                                }
                                            }
                                        } else if (baseVideoClipEffect.getEffectType() == 2) {
                                            FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(baseVideoClipEffect.getEffectId());
                                            if (fxEntity != null) {
                                                pipVideoCartoonCategories.append(fxEntity.getCategoryId());
                                                pipVideoCartoonIds.append(fxEntity.getFxId());
                                                if (k != effectList.size() - 1) {
                                                    pipVideoCartoonCategories.append("*");
                                                    pipVideoCartoonIds.append("*");
                                                }
                                            }
                                        }
                                    }


                                    // A clip with no effects skips the rest of its loop body, so
                                    // it adds nothing to pip_volume, pip_video_detail,
                                    // pip_video_type or pip_video_duration either.
                                    List<BaseVideoClipEffect> baseVideoClipEffectList = iEditorNvsVideoClip.getEffectList();
                                    if (baseVideoClipEffectList == null || baseVideoClipEffectList.size() == 0) {
                                        continue;
                                    }
                                    int count = baseVideoClipEffectList.size();
                                    for (int k=0; k< count; k++) {
                                        BaseVideoClipEffect baseVideoClipEffect = baseVideoClipEffectList.get(k);
                                        // Only effects named "Lut" count as filters, and only when
                                        // StatisticsHelper resolves a non-empty name from the
                                        // effect's data file path.
                                        if (baseVideoClipEffect != null && baseVideoClipEffect.getName().equals("Lut")) {
                                            String name = StatisticsHelper.getFilterName(baseVideoClipEffect.getStringValue("Data File Path"));
                                            if (TextUtil.isEmpty(name)) {
                                                continue;
                                            }
                                            // Strength is clamped at 0 and scaled to an integer
                                            // percent, truncating: 0.755 gives "75" and a negative
                                            // strength gives "0".
                                            String intensity = String.valueOf((int) ((baseVideoClipEffect.getStrength() <= 0.0F
                                                    ? 0.0F : baseVideoClipEffect.getStrength()) * 100.0F));
                                            pipVideoFilters.append(name);
                                            pipVideoFilters.append("*");
                                            pipVideoFilters.append(intensity);
                                            if (k != count - 1) {
                                                pipVideoFilters.append("||");
                                            }
                                        }
                                    }
                                    // Muted clips report volume 0.0 whatever their gain setting.
                                    if (iEditorNvsVideoClip.isMuted()) {
                                        pipVideoVolumes.append(0.0f);
                                    } else {
                                        pipVideoVolumes.append(iEditorNvsVideoClip.getVolumeGain().getVolume());
                                    }
                                    // Each entry is "filePath*videoType*duration"; the durations
                                    // are also summed into pip_video_duration as an int.
                                    pipVideoDetail.append(iEditorNvsVideoClip.getFilePath());
                                    pipVideoDetail.append("*");
                                    pipVideoDetail.append(iEditorNvsVideoClip.getVideoType());
                                    pipVideoDetail.append("*");
                                    pipVideoDetail.append(iEditorNvsVideoClip.getDuration());
                                    clipTotalDuration += iEditorNvsVideoClip.getDuration();

                                    String type = iEditorNvsVideoClip.getFileType() == 0 ? "video" : "picture";
                                    pipVideoType.append(type);
                                    pipVideoType.append("*");
                                    // Separators between clips of one track.
                                    if (j != iVideoClipList.size() - 1) {
                                        pipVideoVolumes.append("||");
                                        pipVideoDetail.append("||");
                                    }
                                }
                            }
                            // Separators between tracks; no separator follows the last track
                            // because i then equals pipCnt minus 1.
                            if (i != pipCnt - 1) {
                                pipVideoVolumes.append("||");
                                pipVideoDetail.append("||");
                            }
                        }
                    }

                    // The three trims below drop a single trailing separator left when the last
                    // effect written was not the last in its list.
                    String cartoonFilepath = pipVideoCartoons.toString();
                    if (!TextUtil.isEmpty(cartoonFilepath) && cartoonFilepath.endsWith("||")) {
                        int index = cartoonFilepath.lastIndexOf("||");
                        if (index > 0) {
                            pipVideoCartoons = pipVideoCartoons.delete(index, pipVideoCartoons.length());
                        }
                    }

                    String cartoonCategories = pipVideoCartoonCategories.toString();
                    if (!TextUtil.isEmpty(cartoonCategories) && cartoonCategories.endsWith("*")) {
                        int index = cartoonCategories.lastIndexOf("*");
                        if (index > 0) {
                            pipVideoCartoonCategories = pipVideoCartoonCategories.delete(index, pipVideoCartoonCategories.length());
                        }
                    }


                    String cartoonIds = pipVideoCartoonIds.toString();
                    if (!TextUtil.isEmpty(cartoonIds) && cartoonIds.endsWith("*")) {
                        int index = cartoonIds.lastIndexOf("*");
                        if (index > 0) {
                            pipVideoCartoonIds = pipVideoCartoonIds.delete(index, pipVideoCartoonIds.length());
                        }
                    }

                    // pip_level reports the total video track count, the main track included, and
                    // pip_adjust_level whether the activity recorded a change of track hierarchy.
                    event.putParam("pip_animation", pipVideoCartoons.toString())
                            .putParam("pip_filter", pipVideoFilters.toString())
                            .putParam("pip_effect_category", pipVideoCartoonCategories.toString())
                            .putParam("pip_effect_id", pipVideoCartoonIds.toString())
                            .putParam("pip_volume", pipVideoVolumes.toString())
                            .putParam("pip_video_detail", pipVideoDetail.toString())
                            .putParam("pip_adjust_level", String.valueOf(activity.isChangeHierarchy))
                            .putParam("pip_level", String.valueOf(pipCnt))
                            .putParam("pip_video_duration", String.valueOf(clipTotalDuration))
                            .putParam("pip_video_type", StatisticsHelper.mergeDetail(pipVideoType.toString(), "*"));

                    // pip_mix is reported only when some pip clip is not in blending mode 0 at
                    // full opacity.
                    if (reportMixed) {
                        event.putParam("pip_mix", StatisticsHelper.mergeDetail(pipVideoMix.toString(), "||"));
                    }
                    if (reportCutAdjust) {
                        event.putParam("pip_pic_detail", StatisticsHelper.mergeDetail(pipCutSize.toString(), "||"));
                    }
                    event.putParam("pip_clip_cnt", String.valueOf(pipClipCnt));
                }

                // guest_package_name is reported only for calls from a third-party app.
                if(activity.isThirdPartyCall){
                    event.putParam("guest_package_name", activity.guestPackageName);
                }

                // import_source is chosen in this order: AI editor first, then source type 2
                // (template), then 3 (camera template), and "manual_edit" for anything else.
                if (activity.fromAiEditor) {
                    event.putParam("import_source", "ai_edit").putParam("is_from_undertake",
                            String.valueOf(activity.fromMyMoment));
                } else if (activity.sourceType == 2) {
                    event.putParam("import_source", "template");
                } else if (activity.sourceType == 3) {
                    event.putParam("import_source", "camera_template");
                    event.putParam("camera_template_detail", intent.getStringExtra("template_camera_clip_extra_info"));
                    // is_from_slide defaults to "true" when the camera template launch did not set
                    // the extra.
                    event.putParam("is_from_slide", String.valueOf(intent.getBooleanExtra("is_from_slide", true)));
                } else {
                    event.putParam("import_source", "manual_edit");
                }

                // For template imports, a "template_match" entry marks the material as
                // recommended, reports whether the recommendation was kept (not replaced) and the
                // entry source as recom_strategy.
                if (activity.sourceType == 2) {
                    if ("template_match".equals(activity.fromKey)) {
                        event.putParam("recom_replace", String.valueOf(!activity.isReplaced));
                        event.putParam("is_recom_material", "true");
                        event.putParam("recom_strategy", activity.enterSource);
                    } else {
                        event.putParam("is_recom_material", "false");
                    }
                }

                event.putParam("is_order", String.valueOf(activity.isOrder));
                if (hasAudioClip()) {
                    // With mode 1, getMusicInfo collects audio template ids instead of music
                    // names.
                    event.putParam("music_template_id", getMusicInfo(timeline, 1));
                }

                event.putParam("user_type", String.valueOf(UserInfoHelper.getInstance().getUserInfo().getUserType()));

                // Only the first audio track is used here: per clip it builds volume (0.0 when
                // muted), whether the music was edited, and a beat summary, each list joined with
                // ",".
                if (iAudioTrack != null && iAudioTrack.getClipList() != null && !iAudioTrack.getClipList().isEmpty()) {
                    StringBuilder musicVolume = new StringBuilder();
                    StringBuilder musicRevise = new StringBuilder();
                    StringBuilder beatLocation = new StringBuilder();
                    ArrayList<Long> curUsedBeatArray;
                    ArrayList<Long> beatArray;
                    for (int i = 0; i < iAudioTrack.getClipCount(); i++) {
                        IClip iClip = iAudioTrack.getClip(i);
                        if (iClip == null) {
                            continue;
                        }
                        IAudioClip iAudioClip = (IAudioClip) iClip;

                        if (iAudioClip.isMuted()) {
                            musicVolume.append(0.0f);
                        } else {
                            musicVolume.append(iAudioClip.getVolumeGain().getVolume());
                        }

                        musicRevise.append(iAudioClip.isMusicEdited() ? "true" : "false");
                        // The beat summary compares the manual beat list of the clip's current
                        // beat type with the beats in use. With 10 beats in use and 7 manual beats
                        // the entry is "type:3||7"; a negative difference is reported as 0.
                        beatArray = iAudioClip.getManualBeatArray(iAudioClip.getCurUsedBeatType());
                        int beatArraySize = 0;
                        if(beatArray != null) {
                            beatArraySize = beatArray.size();
                        }

                        curUsedBeatArray = iAudioClip.getCurUsedBeatArray();
                        int deleteSize = 0;
                        if(curUsedBeatArray != null) {
                            deleteSize = curUsedBeatArray.size() - beatArraySize;
                            if(deleteSize < 0) {
                                deleteSize = 0;
                            }
                        }
                        beatLocation.append(iAudioClip.getCurUsedBeatType() + ":" + deleteSize + "||" + beatArraySize);

                        if (i != iAudioTrack.getClipCount() - 1) {
                            musicVolume.append(",");
                            musicRevise.append(",");
                            beatLocation.append(",");
                        }
                    }
                    event.putParam("is_music_revised", musicRevise.toString());
                    event.putParam("music_volume", musicVolume.toString());
                    event.putParam("point_value", beatLocation.toString());
                } else {
                    Debugger.logError(TAG, "onCompileVideoStatistics, audio track is null");
                    event.putParam("music_source", "none")
                            .putParam("music", "null");
                }

                // music_source, music and music_id are always put here, after the audio section
                // above.
                event.putParam("music_source", getMusicSource(timeline));
                event.putParam("music", getMusicInfo(timeline, 0));
                event.putParam("music_id", getMusicIds(timeline));

                // is_mute reflects the main video track's mute state, not any audio track.
                if (iVideoTrack.isMuted()) {
                    event.putParam("is_mute", "true");
                } else {
                    event.putParam("is_mute", "false");
                }

                // have_auto_music is reported only outside the AI editor and only when some audio
                // track holds a clip.
                if (!activity.fromAiEditor) {//No intelligent editing
                    if (hasAudioClip()) {
                        event.putParam("have_auto_music", activity.autoMusic ? "true" : "false");
                    }
                }
                event.putParam("have_replace", activity.usedRecommendTemplate ? "true" : "false");

                event.putParam("filter_type", getFilterDetail(timeline));

                event.putParam("clip_detail", getMaskDetail(timeline));

                Debugger.logDebug(TAG, "onCompileVideoStatistics\n" +
                        "pip_video_type:" + event.getParam("pip_video_type") + "\n" +
                        "video_type:" + event.getParam("video_type") + "\n" +
                        "rotate:" + event.getParam("rotate") + "\n" +
                        "reverse:" + event.getParam("reverse") + "\n" +
                        "speed:" + event.getParam("speed"));


                // The activity adds its tab statistics; act_enter_source from the deep link is
                // then put again when the uri carries it.
                activity.addTabStatistics(event);
                if(uri != null) {
                    String actEnterSource = uri.getQueryParameter("act_enter_source");
                    if(!TextUtils.isEmpty(actEnterSource)) {
                        event.putParam("act_enter_source", actEnterSource);
                    }
                }

                // Caption style, colour and font builders are filled by StatisticsHelper;
                // subtitle_style is only put when non-empty, while font, colour and entry
                // animation are always put, possibly empty.
                StringBuilder captionStyle = new StringBuilder();
                StringBuilder captionColor = new StringBuilder();
                StringBuilder captionFont = new StringBuilder();
                StringBuilder captionEnterAnimationInfo = getCaptionAnimationInfo(timeline.getCaptionList());
                StatisticsHelper.appendCaptionStyle(timeline.getCaptionList(), captionStyle, captionColor, captionFont);
                if (!TextUtil.isEmpty(captionStyle)) {
                    event.putParam("subtitle_style", captionStyle.toString());
                }
                event.putParam("subtitle_fancy", captionFont.toString());
                event.putParam("subtitle_colour", captionColor.toString());
                event.putParam("subtitle_animation", captionEnterAnimationInfo.toString());

                // keyframe_detail is a JSON list with two entries, main first and pip second; each
                // gets its statistics only if a clip of that kind with a key frame list was found.
                List<KeyFrameTotalStatisticsInfo> keyFrameTotalStatisticsInfo = new ArrayList<>();
                KeyFrameTotalStatisticsInfo keyFrameTotalStatisticsInfo1 = new KeyFrameTotalStatisticsInfo();
                KeyFrameTotalStatisticsInfo keyFrameTotalStatisticsInfo2 = new KeyFrameTotalStatisticsInfo();

                KeyFrameTotalStatisticsInfo.KeyFrameStatisticsInfo keyFrameStatisticsInfo = new KeyFrameTotalStatisticsInfo.KeyFrameStatisticsInfo();
                KeyFrameTotalStatisticsInfo.KeyFrameStatisticsInfo keyFrameStatisticsInfo2 = new KeyFrameTotalStatisticsInfo.KeyFrameStatisticsInfo();
                int keyFrameCnts2 = 0;
                int keyFrameCnts = 0;
                for (int j = 0; j < timeline.getVideoTrackCount(); j++) {
                    if (timeline.getVideoTrack(j) != null) {
                        List<IVideoClip> videoClips = timeline.getVideoTrack(j).getClipList();
                        if (videoClips == null || videoClips.isEmpty()) {
                            continue;
                        }
                        // counters are shared by main and pip clips of the same track
                        int scaleCnt = 0;
                        // A clip's key frames are walked in order and each counter rises when a
                        // value differs from the previous key frame, or from the baseline for the
                        // first one. Key frames with scale 1, 1.5, 1.5 add one scale change.
                        int translateCnt = 0;
                        int rotateCnt = 0;
                        for (IVideoClip videoClip : videoClips) {
                            if (videoClip.getKeyFrameList() == null) {
                                continue;
                            }
                            if (videoClip.isInMainTrack()) {
                                float scaleX = defaultScale;
                                float scaleY = defaultScale;
                                float translateX = defaultTranslate;
                                float translateY = defaultTranslate;
                                float rotateZ = defaultTranslate;
                                for (BaseKeyFrameInfo keyFrameInfo : videoClip.getKeyFrameList()) {
                                    float curScaleX = keyFrameInfo.getScaleX();
                                    float curScaleY = keyFrameInfo.getScaleY();
                                    if (curScaleX != scaleX || curScaleY != scaleY) {
                                        scaleCnt++;
                                        scaleX = curScaleX;
                                        scaleY = curScaleY;
                                    }

                                    float curTX = keyFrameInfo.getTransX();
                                    float curTY = keyFrameInfo.getTransY();
                                    if (curTX != translateX || curTY != translateY) {
                                        translateCnt++;
                                        translateX = curTX;
                                        translateY = curTY;
                                    }

                                    float curRZ = keyFrameInfo.getRotationZ();
                                    if (curRZ != rotateZ) {
                                        rotateCnt++;
                                        rotateZ = curRZ;
                                    }

                                }

                                // The key frame total keeps growing across tracks, while the
                                // change counters restart at 0 for each track; the info object is
                                // overwritten with the latest values after each clip.
                                keyFrameCnts += videoClip.getKeyFrameList().size();

                                keyFrameStatisticsInfo.setKeyFrameCount(keyFrameCnts);
                                keyFrameStatisticsInfo.setScale(scaleCnt);
                                keyFrameStatisticsInfo.setTransform(translateCnt);
                                keyFrameStatisticsInfo.setRotate(rotateCnt);
                                keyFrameStatisticsInfo.setTrackName("main");
                                keyFrameTotalStatisticsInfo1.setKeyFrameStatisticsInfo(keyFrameStatisticsInfo);
                            } else {
                                // pip clip
                                float xScaleX = pipDefaultScale;
                                // Pip clips start from the smaller pip baseline scale, so a pip
                                // key frame at 0.8 adds no scale change while one at 1.0 does.
                                float xScaleY = pipDefaultScale;
                                float xTranslateX = defaultTranslate;
                                float xTranslateY = defaultTranslate;
                                float xRotateZ = defaultTranslate;
                                for (BaseKeyFrameInfo keyFrameInfo : videoClip.getKeyFrameList()) {
                                    float curScaleX = keyFrameInfo.getScaleX();
                                    float curScaleY = keyFrameInfo.getScaleY();
                                    if (curScaleX != xScaleX || curScaleY != xScaleY) {
                                        scaleCnt++;
                                        xScaleX = curScaleX;
                                        xScaleY = curScaleY;
                                    }

                                    float curTX = keyFrameInfo.getTransX();
                                    float curTY = keyFrameInfo.getTransY();
                                    if (curTX != xTranslateX || curTY != xTranslateY) {
                                        translateCnt++;
                                        xTranslateX = curTX;
                                        xTranslateY = curTY;
                                    }

                                    float curRZ = keyFrameInfo.getRotationZ();
                                    if (curRZ != xRotateZ) {
                                        rotateCnt++;
                                        xRotateZ = curRZ;
                                    }
                                }

                                keyFrameCnts2 += videoClip.getKeyFrameList().size();
                                keyFrameStatisticsInfo2.setKeyFrameCount(keyFrameCnts2);
                                keyFrameStatisticsInfo2.setScale(scaleCnt);
                                keyFrameStatisticsInfo2.setTransform(translateCnt);
                                keyFrameStatisticsInfo2.setRotate(rotateCnt);
                                keyFrameStatisticsInfo2.setTrackName("pip");
                                keyFrameTotalStatisticsInfo2.setKeyFrameStatisticsInfo(keyFrameStatisticsInfo2);
                            }
                        }
                    }
                }

                // Both entries are always added, so the list always holds two items and
                // keyframe_detail is always put.
                keyFrameTotalStatisticsInfo.add(keyFrameTotalStatisticsInfo1); // main track
                keyFrameTotalStatisticsInfo.add(keyFrameTotalStatisticsInfo2); // pip track

                if (keyFrameTotalStatisticsInfo.size() > 0) {
                    event.putParam("keyframe_detail", JsonUtil.toJson(keyFrameTotalStatisticsInfo));
                }

                // add subtitle template edit info
                StringBuilder subtitleTemplateDetail = new StringBuilder();
                // Each caption template adds "templateId*categoryId*1||" when any of its captions
                // had its text changed and "…*0||" otherwise; the trailing separator is kept.
                List<BaseCaptionTemplate> captionTemplates = timeline.getCaptionTemplateList();
                if (captionTemplates != null && !captionTemplates.isEmpty()) {
                    for (BaseCaptionTemplate captionTemplate : captionTemplates) {
                        boolean isEdited = false;
                        for (BaseCaption baseCaption : captionTemplate.getCaptionList()) {
                            if (baseCaption.isModifyText()) {
                                isEdited = true;
                                break;
                            }
                        }
                        subtitleTemplateDetail.append(captionTemplate.getTemplateId()).append("*")
                                .append(captionTemplate.getTemplateCategoryId()).append("*")
                                .append(isEdited ? 1 : 0).append("||");
                    }
                }
                event.putParam("subtitle_template_detail", subtitleTemplateDetail.toString());

                // A muti_template_id extra is put after the globalStatisticBean value.
                String mutiTemplateId = intent.getStringExtra("muti_template_id");
                if (!TextUtils.isEmpty(mutiTemplateId)) {
                    event.putParam("muti_template_id", mutiTemplateId);
                }

                // Among compound captions, the loop stops at the first one whose original was
                // changed; otherwise isChangeOriginal and the type come from the last compound
                // caption. Type 0 is reported as template_info "2" and any other type as "1".
                if(timeline.getCaptionCount() > 0) {
                    boolean hasCompoundCaption = false;
                    boolean isChangeOriginal = false;
                    int compoundCaptionType = 0;
                    for(BaseCaption baseCaption : timeline.getCaptionList()) {
                        if(!baseCaption.isCompoundCaption()) {
                            continue;
                        }

                        hasCompoundCaption = true;
                        isChangeOriginal = baseCaption.isChangeOriginal();
                        compoundCaptionType = baseCaption.getCompoundCaptionType();
                        if(isChangeOriginal) {
                            break;
                        }

                    }

                    if(hasCompoundCaption) {
                        event.putParam("is_template_revise", String.valueOf(isChangeOriginal));
                        if(compoundCaptionType == 0) {
                            event.putParam("template_info", "2");
                        } else {
                            event.putParam("template_info", "1");
                        }
                    }

                }

                // The following intent extras are each reported only when non-empty.
                String sampleId = intent.getStringExtra("sample_id");
                if (!TextUtils.isEmpty(sampleId)) {
                    event.putParam("sample_id", sampleId);
                }

                String aiPosition = intent.getStringExtra("ai_position");
                if (!TextUtils.isEmpty(aiPosition)) {
                    event.putParam("ai_position", aiPosition);
                }

                String aiPositionCategory = intent.getStringExtra("ai_position_category");
                if (!TextUtils.isEmpty(aiPositionCategory)) {
                    event.putParam("ai_position_category", aiPositionCategory);
                }

                String templateCnt = intent.getStringExtra("template_cnt");
                if (!TextUtils.isEmpty(templateCnt)) {
                    event.putParam("template_cnt", templateCnt);
                }

                if ("fail".equals(result)) {
                    // A failed compile also posts a separate SDK error statistic, and adds the
                    // activity's failure reason when it has one.
                    reportSdkError();
                    if (activity.failReason != null) {
                        event.putParam("generate_fail", activity.failReason);
                    }
                }

                //add mark id
                String modelId = VideoUtils.getString(BaseApplication.getAppContext().getApplicationContext(),
                        "sp_mark_id", "");
                // mark_id comes from application preferences and is put only when non-empty.
                if (!TextUtil.isEmpty(modelId)) {
                    event.putParam("mark_id", modelId);
                }

                // is_adjusted is "true" exactly when the launch extras carry an ai_clip_detail
                // string, which is then reported as function_detail.
                String textInfo = intent.getExtras().getString("ai_clip_detail", null);
                if(textInfo != null) {
                    event.putParam("function_detail", textInfo);
                    event.putParam("is_adjusted", "true");
                } else {
                    event.putParam("is_adjusted", "false");
                }

                // test_type is 0 when the config feature is enabled and 1 otherwise.
                int testType = CommonConfigMgr.getInstance().isFeatureEnabled("ai_editor_ab_test_rnd_result") ? 0 : 1;
                event.putIntParam("test_type", testType);

                if (activity.fromAiEditor){
                    // volume_detail, a small JSON object of the main and music track volumes in
                    // percent, is reported only for AI editor sessions.
                    event.putParam("volume_detail", getVolumeDetail(iVideoTrack,iAudioTrack));
                }

                //add material play duration and progress
                if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getPlayProgress())) {
                    // Play progress, template duration and play duration come from the shared
                    // CommonStatisticsKey singleton and are put only when non-empty.
                    event.putParam("play_progress", CommonStatisticsKey.getInstance().getPlayProgress());
                }
                if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getTemplateDuration())) {
                    event.putParam("template_duration", CommonStatisticsKey.getInstance().getTemplateDuration());
                }
                if (!TextUtil.isEmpty(CommonStatisticsKey.getInstance().getPlayDuration())) {
                    event.putParam("play_duration", CommonStatisticsKey.getInstance().getPlayDuration());
                }

                // topic_label and word_info are put even when the extras are absent; the topic and
                // card values after them are put only when non-empty.
                event.putParam("topic_label", intent.getStringExtra("topic_label"));
                event.putParam("word_info", intent.getStringExtra("word_info"));
                if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicId())) {
                    event.putParam("topic_id", CommonStatisticsKey.getInstance().getTopicId());
                }

                if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicUrl())) {
                    event.putParam("topic_url", CommonStatisticsKey.getInstance().getTopicUrl());
                }

                if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicType())) {
                    event.putParam("topic_type", CommonStatisticsKey.getInstance().getTopicType());
                }

                if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getCardId())) {
                    event.putParam("card_id", CommonStatisticsKey.getInstance().getCardId());
                }

                if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getItemDetail())) {
                    event.putParam("item_detail", CommonStatisticsKey.getInstance().getItemDetail());
                }

                // is_gallery_share is reported only when the guest package is the gallery app
                // named here.
                if ("com.coloros.gallery3d".equals(activity.guestPackageName)) {
                    event.putParam("is_gallery_share", String.valueOf(activity.albumShareClick));
                }

                if (activity.templateVideoFeed != null) {
                    // is_recommend was already put from activity.isRecommend; when the activity
                    // has a template feed, its recommend flag is put again here.
                    event.putParam("is_recommend", String.valueOf(
                            activity.templateVideoFeed.ismIsRecommend()));
                }

                // Combines the activity's experiment id and parameter with the shared ones, joined
                // by ",": expId "a" and a shared id "b" give "a,b"; a null activity value is
                // replaced by the shared one. These are the last puts for both keys in this job.
                String experienceId = activity.expId;
                String expericeParame = activity.expParam;
                if(!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())){
                    if(experienceId != null){
                        experienceId = experienceId + "," + CommonStatisticsKey.getInstance().getExperienceId();
                    }else {
                        experienceId = CommonStatisticsKey.getInstance().getExperienceId();
                    }
                }
                if(!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParameter())){
                    if(expericeParame != null){
                        expericeParame = expericeParame + "," + CommonStatisticsKey.getInstance().getExperienceParameter();
                    }else {
                        expericeParame = CommonStatisticsKey.getInstance().getExperienceParameter();
                    }
                }
                event.putParam("experience_id", experienceId);
                event.putParam("experience_parameter", expericeParame);


                String reModifiedType = intent.getStringExtra("re_modified_type");
                if(!TextUtils.isEmpty(reModifiedType)) {
                    event.putParam("re_modified_type", reModifiedType);
                }

                // Dispatch happens only here, after every parameter has been added.
                dispatchReport(new BaseStatistic.EventReport(event));
                return null;
            }
        });
    }

    /**
     * Turns the main video track and the audio track volumes into whole percents, truncating, and
     * returns them as a JSON object with keys "original" and "music"; a null or muted track counts
     * as 0, so gain 0.5 gives "50". Newlines are removed so the JSON stays on one line.
     */
    private String getVolumeDetail(IVideoTrack iVideoTrack ,IAudioTrack iAudioTrack) {
        float originalVolume = (iVideoTrack == null || iVideoTrack.isMuted() )
                ? 0f : iVideoTrack.getVolumeGain().getVolume();
        float musicVolume = (iAudioTrack == null || iAudioTrack.isMuted() )
                ? 0f : iAudioTrack.getVolumeGain().getVolume();
        HashMap<String,String> volumeDetail = new HashMap<>();
        volumeDetail.put("original",String.valueOf((long)(originalVolume * 100.0F)));
        volumeDetail.put("music",String.valueOf((long)(musicVolume * 100.0F)));
        return JsonUtil.toJson(volumeDetail).trim().replace("\n","");
    }

    /**
     * Copies entry data from a deep link's query into the event: id, type, start_from, message_id
     * and act_enter_source, each only when non-empty, then every pair of a JSON extra_info query
     * value. A null uri adds nothing.
     */
    public void addUriParams(Uri uri,StatisticsEvent event){
        if(uri == null){
            return;
        }
        String enterPageIdValue = uri.getQueryParameter("id");
        if(!TextUtils.isEmpty(enterPageIdValue)) {
            event.putParam("enter_page_value", enterPageIdValue);
        }

        String enterPageIdType = uri.getQueryParameter("type");
        if(!TextUtils.isEmpty(enterPageIdType)) {
            event.putParam("enter_page_type", enterPageIdType);
        }

        String enterSource = uri.getQueryParameter("start_from");
        if(!TextUtils.isEmpty(enterSource)) {
            // For a "pictorial_video" start, the pictorial type read from the uri replaces the
            // enter source when that type is non-empty.
            if("pictorial_video".equals(enterSource)) {
                String pictorialEnterSource = TripartiteApplicationUtils.getPictorialType(uri);
                if(!TextUtils.isEmpty(pictorialEnterSource)) {
                    enterSource = pictorialEnterSource;
                }
            }
            event.putParam("enter_source", enterSource);
        }

        String messageId = uri.getQueryParameter("message_id");
        if(!TextUtils.isEmpty(messageId)) {
            event.putParam("message_id", messageId);
        }

        String actEnterSource = uri.getQueryParameter("act_enter_source");
        if(!TextUtils.isEmpty(actEnterSource)) {
            event.putParam("act_enter_source", actEnterSource);
        }

        String uriExtraInfo = uri.getQueryParameter("extra_info");
        if(!TextUtils.isEmpty(uriExtraInfo)) {
            Map<String, String> typeMap = JsonUtil.fromJsonType(uriExtraInfo, new TypeToken<Map<String, String>>() {
            });
            if(typeMap != null) {
                Set<String> keySet  = typeMap.keySet();
                for (String key : keySet) {
                    event.putParam(key,typeMap.get(key));
                }
            }
        }
    }

    /**
     * Reads and removes the recommendation strategy from StatisticDataHelper, so it is reported by
     * at most one event. For "media_parse", both parse_info and parse_result must be strings; if
     * one is missing the method returns without recommend_strategy, though parse_info may already
     * have been put.
     */
    private void addRecommendStrategy(StatisticsEvent event) {
        Object strategy = StatisticDataHelper.getInstance().getAndRemove("recommend_strategy");
        if (!(strategy instanceof String)) {
            return;
        }

        String recommendStrategy = (String) strategy;
        if ("media_parse".equals(recommendStrategy)) {
            strategy = StatisticDataHelper.getInstance().getAndRemove("parse_info");
            if (strategy instanceof String) {
                event.putParam("parse_info", (String)strategy);
            } else {
                return;
            }

            strategy = StatisticDataHelper.getInstance().getAndRemove("parse_result");
            if (strategy instanceof String) {
                event.putParam("parse_result", (String)strategy);
            } else {
                return;
            }
        }
        event.putParam("recommend_strategy", recommendStrategy);
    }

    /**
     * Counts how often each non-empty label occurs over all the activity's picked clips and
     * returns "label:count" entries joined with "||". Labels [["cat","dog"],["cat"]] give cat:2
     * and dog:1, in HashMap order. Returns null when clipLabels is null or no label was counted.
     */
    public String getPickerLabel() {
        String labelDetail = null;
        StringBuilder labelBuilder = new StringBuilder();
        Map<String, Integer> labelsMap = new HashMap<>();
        if (activity.clipLabels != null) {
            for (List<String> labels : activity.clipLabels) {
                if (labels != null && !labels.isEmpty()) {
                    for (String label : labels) {
                        if (TextUtils.isEmpty(label)) {
                            continue;
                        }
                        if (labelsMap.get(label) != null) {
                            labelsMap.put(label, labelsMap.get(label) + 1);
                        } else {
                            labelsMap.put(label, 1);
                        }
                    }
                }
            }

            Set<String> keySet = labelsMap.keySet();
            for (String key : keySet) {
                labelBuilder.append(key + ":" + labelsMap.get(key).toString());
                labelBuilder.append("||");
            }
            labelDetail =
                    (!(TextUtils.isEmpty(labelBuilder.toString())) && (labelBuilder.toString().endsWith("||"))) ?
                            labelBuilder.toString().substring(0,
                                    labelBuilder.toString().lastIndexOf("||")) : null;
        }
        Debugger.logDebug(TAG, "getPickerLabel, picker label : " + labelDetail);
        return labelDetail;
    }


    /**
     * True as soon as any audio track of the engine's timeline has at least one clip; false for a
     * null engine or timeline, or when every track is null or empty.
     */
    private boolean hasAudioClip() {
        if (editorEngine == null) {
            return false;
        }
        ITimeline iTimeline = editorEngine.getTimeline();
        if (iTimeline == null) {
            return false;
        }
        for (int i = 0; i < iTimeline.getAudioTrackCount(); i++) {
            IAudioTrack iAudioTrack = iTimeline.getAudioTrack(i);
            if (iAudioTrack == null) {
                continue;
            }
            List<IAudioClip> iAudioClipList = iAudioTrack.getClipList();
            if (iAudioClipList != null && !iAudioClipList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the source type of every audio clip with a file path whose music name is not "none".
     * The "||" separator depends on the track index, not the clip index, and a trailing "||" is
     * removed before returning. A null timeline gives an empty string.
     */
    private String getMusicSource(ITimeline iTimeline) {
        StringBuilder musicSource = new StringBuilder();
        if (iTimeline == null) {
            return musicSource.toString();
        }
        for (int i = 0; i < iTimeline.getAudioTrackCount(); i++) {
            if (iTimeline.getAudioTrack(i) == null) {
                continue;
            }
            List<IAudioClip> nvsAudioClipList = iTimeline.getAudioTrack(i).getClipList();
            if (nvsAudioClipList != null && nvsAudioClipList.size() > 0) {
                for (int j = 0; j < nvsAudioClipList.size(); j++) {
                    if(nvsAudioClipList.get(j) == null || TextUtils.isEmpty(nvsAudioClipList.get(j).getFilePath())){
                        continue;
                    }
                    String s = StatisticsHelper.getResourceSourceType(nvsAudioClipList.get(j).getFilePath());
                    if (!TextUtils.equals(StatisticsHelper.getMusicName(s,nvsAudioClipList.get(j).getFilePath()),"none")) {
                        musicSource.append(s);
                        if (i != iTimeline.getAudioTrackCount() - 1) {
                            musicSource.append("||");
                        }
                    }
                }
            }
        }
        if (musicSource.toString().endsWith("||")) {
            return musicSource.toString().substring(0, musicSource.toString().lastIndexOf("||"));
        }

        return musicSource.toString();
    }

    /**
     * Mode 0 builds "name*type" per audio clip with a file path and mode 1 lists the audio
     * template id attachment of each clip; other modes return an empty string. Separators follow
     * the track index and a trailing "||" is removed.
     */
    private String getMusicInfo(ITimeline iTimeline, int mode) {
        StringBuilder musicSource = new StringBuilder();
        if (iTimeline == null) {
            return musicSource.toString();
        }
        Set<String> set = new HashSet<>();
        StringBuilder trackInfo = new StringBuilder();
        for (int i = 0; i < iTimeline.getAudioTrackCount(); i++) {
            if (iTimeline.getAudioTrack(i) == null) {
                continue;
            }
            List<IAudioClip> iAudioClipList = iTimeline.getAudioTrack(i).getClipList();
            if (iAudioClipList != null && iAudioClipList.size() > 0) {
                for (int j = 0; j < iAudioClipList.size(); j++) {
                    if (iAudioClipList.get(j) == null || TextUtils.isEmpty(iAudioClipList.get(j).getFilePath())) {
                        continue;
                    }
                    if (mode == 0) {
                        String s = StatisticsHelper.getResourceSourceType(iAudioClipList.get(j).getFilePath());
                        String name = StatisticsHelper.getMusicName(s, iAudioClipList.get(j).getFilePath());
                        String musicName = name;
                        String type = "local";
                        // A clip whose source type is "null" and whose music id is -2 keeps the
                        // type "local" and, when no name could be resolved, falls back to its
                        // display name; any other source type becomes the type.
                        if (TextUtils.equals(s, "null") && (iAudioClipList.get(j).getMusicId() == -2)) {
                            if ("none".equals(name)) {
                                musicName = iAudioClipList.get(j).getDisplayName();
                            }
                        } else {
                            type = s;
                        }

                        if (!TextUtils.equals(musicName, "none")) {
                            // Internal music whose resource type is "narrator" is reported with
                            // the type "sound_effect".
                            if (TextUtils.equals(type, "internal") && TextUtils.equals("narrator", iAudioClipList.get(j).getResourceType())) {
                                type = "sound_effect";
                            }
                            trackInfo.setLength(0);
                            trackInfo.append(musicName);
                            trackInfo.append("*");
                            trackInfo.append(type);
                            String trackKey = trackInfo.toString();
                            // In AI editor sessions, identical "name*type" entries are reported
                            // once; other sessions keep duplicates.
                            if (activity.fromAiEditor) {
                                if (set.contains(trackKey)) {
                                    continue;
                                }
                                set.add(trackKey);
                            }

                            musicSource.append(trackKey);
                            if (i != iTimeline.getAudioTrackCount() - 1) {
                                musicSource.append("||");
                            }
                        }
                    } else if (1 == mode) {
                        Object templateId = iAudioClipList.get(j).getAttachment("key_extra_audio_templateid");
                        if (templateId != null) {
                            musicSource.append(templateId);
                            if (i != iTimeline.getAudioTrackCount() - 1) {
                                musicSource.append("||");
                            }
                        }

                    }
                }
            }
        }
        if (musicSource.toString().endsWith("||")) {
            return musicSource.toString().substring(0, musicSource.toString().lastIndexOf("||"));
        }

        return musicSource.toString();
    }

    /**
     * Builds "id*secondTab*firstTab" for each audio clip with a file path, joined with "||". The
     * id is the music id unless it is -2, in which case the resolved music name, or the display
     * name when that is "none", is used. Missing tab attachments are appended as "null".
     */
    private String getMusicIds(ITimeline iTimeline) {
        StringBuilder musicResult = new StringBuilder();
        if (iTimeline == null) {
            return musicResult.toString();
        }
        Set<String> set = new HashSet<>();
        StringBuilder trackInfo = new StringBuilder();
        for (int i = 0; i < iTimeline.getAudioTrackCount(); i++) {
            IAudioTrack iAudioTrack = iTimeline.getAudioTrack(i);
            List<IAudioClip> iAudioClipList = null;
            if(iAudioTrack != null) {
                iAudioClipList = iAudioTrack.getClipList();
            }
            if (iAudioClipList == null) {
                continue;
            }
            int size = iAudioClipList.size();
            for (int j = 0; j < size; j++) {
                IAudioClip iAudioClip = iAudioClipList.get(j);
                if (iAudioClip == null || TextUtils.isEmpty(iAudioClip.getFilePath())) {
                    continue;
                }
                // The separator is written before an entry whenever something is already in the
                // result, so no separator comes before the first entry.
                if (!TextUtils.isEmpty(musicResult)) {
                    musicResult.append("||");
                }
                trackInfo.setLength(0);
                int pichId = iAudioClip.getMusicId();
                if (pichId != -2) {
                    trackInfo.append(pichId);
                } else {
                    String source = StatisticsHelper.getResourceSourceType(iAudioClip.getFilePath());
                    String name = StatisticsHelper.getMusicName(source, iAudioClip.getFilePath());
                    if ("none".equals(name)) {
                        name = iAudioClip.getDisplayName();
                    }
                    trackInfo.append(name);
                }
                trackInfo.append("*");
                trackInfo.append(iAudioClip.getAttachment("second_tab_id"));
                trackInfo.append("*");
                trackInfo.append(iAudioClip.getAttachment("first_tab_id"));

                String musicId = trackInfo.toString();
                // In AI editor sessions, an entry identical to one already reported is skipped.
                if (activity.fromAiEditor) {
                    if (set.contains(musicId)) {
                        continue;
                    }
                    set.add(musicId);
                }

                musicResult.append(musicId);
            }
        }

        if (musicResult.toString().endsWith("||")) {
            return musicResult.toString().substring(0, musicResult.toString().lastIndexOf("||"));
        }

        return musicResult.toString();
    }



    /**
     * Lists the entry animation of each caption that has an entry animation package id, as
     * "animationId*duration", joined with "||"; captions without a package id are skipped. A null
     * list gives an empty builder.
     */
    private StringBuilder getCaptionAnimationInfo(List<BaseCaption> captions) {
        StringBuilder stringBuilder = new StringBuilder();

        if (captions != null) {
            for (int i = 0; i < captions.size(); i++) {
                BaseCaption caption = captions.get(i);
                String animationId = caption.getInAnimationPackageId();

                if (!TextUtils.isEmpty(animationId)) {
                    if (!TextUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append("||");
                    }
                    stringBuilder.append(caption.getInAnimationId());
                    stringBuilder.append("*");
                    stringBuilder.append(caption.getInAnimationDuration());
                }
            }
        }
        return stringBuilder;
    }

    /**
     * Combines timeline-level "Lut" filters, each as "fxId*strength percent" with the float left
     * unrounded (0.8 gives "80.0"), with "Lut" effects of main-track clips as "name*integer
     * percent". Returns null when the timeline has no main track, and only the timeline part when
     * that track has no clips.
     */
    private String getFilterDetail(ITimeline iTimeline) {
        Debugger.logDebug(TAG, "getFilterMsg");
        List<BaseVideoFx> videoFxes = iTimeline.getFilterVideoFxs();
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (BaseVideoFx videoFx : videoFxes) {
            if (videoFx == null || !videoFx.getName().equals("Lut")) {
                continue;
            }
            if (!isFirst) {
                stringBuilder.append("||");
            }
            stringBuilder.append(videoFx.getFxId()).append("*").append(videoFx.getStrength() * 100.0F);
            isFirst = false;
        }

        IVideoTrack iVideoTrack = iTimeline.getVideoTrack(0);
        if (iVideoTrack == null) {
            Debugger.logError(TAG, "onCompileVideoStatistics, video track is null");
            return null;
        }
        List<IVideoClip> videoClipList = iVideoTrack.getClipList();
        if (videoClipList == null || videoClipList.size() == 0){
            return stringBuilder.toString();
        }
        for (int i = 0; i < videoClipList.size(); i++) {
            IVideoClip iVideoClip = videoClipList.get(i);
            if (iVideoClip == null) {
                continue;
            }

            List<BaseVideoClipEffect> baseVideoClipEffectList = iVideoClip.getEffectList();
            if (baseVideoClipEffectList == null || baseVideoClipEffectList.size() == 0) {
                continue;
            }
            int count = baseVideoClipEffectList.size();
            for (int j=0; j< count; j++) {
                BaseVideoClipEffect baseVideoClipEffect = baseVideoClipEffectList.get(j);
                if (baseVideoClipEffect != null && baseVideoClipEffect.getName().equals("Lut")) {
                    if (!isFirst) {
                        stringBuilder.append("||");
                    }
                    String name = StatisticsHelper.getFilterName(baseVideoClipEffect.getStringValue("Data File Path"));
                    if (TextUtil.isEmpty(name)) {
                        continue;
                    }
                    float strength = baseVideoClipEffect.getStrength();
                    float intensityValue = 0.0F;
                    if (!(strength <= 0.0F)) {
                        intensityValue = baseVideoClipEffect.getStrength();
                    }
                    String intensity = String.valueOf((int) (intensityValue * 100.0F));
                    stringBuilder.append(name);
                    stringBuilder.append("*");
                    stringBuilder.append(intensity);
                    if (j != count - 1) {
                        stringBuilder.append("||");
                    }
                    isFirst = false;
                }
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Summarises each "Mask Cut" effect on clips of type 0 across all video tracks as
     * "track*ratio*inverse", where track is "0" for the main track and "1" for any overlay. Two
     * masks give "0*16:9*0||1*1:1*1" once the leading "||" is removed below.
     */
    private String getMaskDetail(ITimeline iTimeline) {
        StringBuilder builder = new StringBuilder();
        for(int i=0;i< iTimeline.getVideoTrackCount();i++) {
            IVideoTrack videoTrack = iTimeline.getVideoTrack(i);
            int clipCount = videoTrack.getClipCount();
            for(int j=0;j<clipCount;j++) {
                IVideoClip clip = (IVideoClip) videoTrack.getClip(j);
                if(clip.getClipType() != 0) {
                    continue;
                }
                BaseVideoClipEffect clipFx = clip.getRawEffect("Mask Cut");
                if(clipFx == null) {
                    continue;
                }
                builder.append("||");
                builder.append(i > 0 ? "1" : "0").append("*");
                int ratio = clipFx.getEffectPlayType();
                builder.append(getAspectRatio(ratio)).append("*");
                builder.append(clipFx.isInverseRegion() ? "1" : "0");
            }
        }
        // Every entry is written with a leading "||", so removing the first two characters leaves
        // the entries joined by "||"; an empty builder is left unchanged.
        if(builder.length() > 2) {
            builder.replace(0,2,"");
        }
        return builder.toString();
    }

    /**
     * Adds four sticker parameters for a non-empty sticker list: sticker_name and sticker_category
     * from the StickerManager entity when one is found by id, sticker_info as
     * "id,category,favorite" from the sticker's own statistics map, and track_cnt as the number of
     * distinct track indices.
     */
    private void addStickerInfo(List<BaseSticker> nvsStickList, StatisticsEvent event) {
        if (nvsStickList == null || nvsStickList.isEmpty()) {
            return;
        }

        StringBuilder videoFilters = new StringBuilder();
        StringBuilder videoFxId = new StringBuilder();
        StringBuilder videoFilter = new StringBuilder();
        Set<Integer> videoStickTrackCnt = new ArraySet<>();

        for (int i = 0; i < nvsStickList.size(); i++) {
            BaseSticker baseSticker = nvsStickList.get(i);
            StickerEntity stickerEntity = StickerManager.getInstance().getStickerById((int)baseSticker.getStickerId());
            if (stickerEntity != null) {
                videoFilters.append(stickerEntity.getStickerId());
                videoFxId.append(stickerEntity.getCategoryId());
            }

            videoFilter.append(baseSticker.getStickerId());

            videoFilter.append(",");
            videoFilter.append(baseSticker.getSatisticsMaps().get("extra_sticker_category"));

            videoFilter.append(",");
            videoFilter.append(baseSticker.getSatisticsMaps().get("extra_is_favorite"));

            // The "||" separators are written for every sticker but the last even when the entity
            // lookup failed, so the three lists keep the same positions as the timeline's
            // stickers.
            if (i != nvsStickList.size() - 1) {
                videoFilters.append("||");
                videoFxId.append("||");
                videoFilter.append("||");
            }
            videoStickTrackCnt.add(baseSticker.getTrackIndex());
        }
        Debugger.logDebug(TAG, "onCompileVideoStatistics, sticker : " +
                videoFilters.toString() + "; sticker category : " + videoFxId.toString());
        Debugger.logDebug(TAG, "onCompileVideoStatistics, sticker track size  : " +
                videoStickTrackCnt.size());

        event.putParam("sticker_name", videoFilters.toString())
                .putParam("sticker_info",videoFilter.toString())
                .putParam("sticker_category", videoFxId.toString())
                .putParam("track_cnt", String.valueOf(videoStickTrackCnt.size()));
    }

    /**
     * Posts a separate engine statistic through EngineStatistic; called only when the compile
     * result is "fail".
     */
    private void reportSdkError() {
        EngineStatistic.getInstance().postStatistic("6", "ms_sdk_err", null, null);
    }

    /**
     * Maps a mask ratio code to its label: 3 gives "16:9", 2 gives "3:4", 1 gives "4:3", 0 gives
     * "1:1", 5 gives "-1", and every other code, 4 or 7 for example, gives "9:16".
     */
    private String getAspectRatio(int ratio) {
        return ratio == 3 ? "16:9"
                : (ratio == 2 ? "3:4" : (ratio == 1 ? "4:3"
                  : (ratio == 0 ? "1:1" :
                        (ratio == 5 ? "-1" : "9:16"))));
    }
}
