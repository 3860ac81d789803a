package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.Bitmap;
import android.graphics.PointF;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.data.BaseVideoFx;
import com.coloros.videoeditor.engine.base.data.BaseWaterMark;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.base.params.CaptionParams;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTimelineEffect;
import com.coloros.videoeditor.engine.opeffect.AiCustomEffect;
import com.coloros.videoeditor.engine.opeffect.CustomEffect;
import com.coloros.videoeditor.engine.opeffect.OpMergeEffect;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.daltedor.component.PoseEffectRenderer;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of one editing timeline. The Java lists hold the edit state. mNvsTimeline is the Meicam
 * timeline it drives, and it may be unbound. Track edits change the lists every time and also
 * change the Meicam side when a timeline is attached, so track indexes in both must stay aligned.
 */
public class MeicamTimeline implements ITimeline {
    private static final String TAG = "MeicamTimeline";
    public static final int DEFAULT_STACK_ID = 0;
    public static final float DEFAULT_OPACITY = 1.0F;

    private static final float FLOAT_ROUND = 0.01f;

    private static final float ONE_VALUE = 1.0f;

    private static final int FONT_SIZE_NUM = 30;
    private static final int LIST_POINT_SIZE = 4;

    // AI smart image animation min duration
    private static final int IMAGE_MOVE_MIN_DURATION = 500000;//us

    private static final String COMPOUND_CAPTION_SUFFIX = ".compoundcaption";

    private static final int MIN_THREE_D_EFFECT_ID = 100;
    private static final int MAX_THREE_D_EFFECT_ID = 200;

    private static final int DEFAULT_WIDTH = 2520;

    private static final String TRIM_DOWN_ADD_CAPTION_VALUE = "AICaption";

    // aspect ratio: width/height
    private static final float VIDEO_ASPECT_RATIO_FLOAT_16V9 = 16f / 9f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_9V16 = 9f / 16f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_4V3 = 4f / 3f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_3V4 = 3f / 4f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_1V1 = 1f;

    public static final int TAIL_FONT_SIZE = 48;

    public static final String TAIL_CAPTION_FONTFAMILY = "OPPOSans_OS_Medium_1.4";

    // old timeline filter max id number
    private static final int LAST_VERSION_FILTER_MAX_ID = 10027;
    private static final int FILTER_FROM_MIN_ID = 20000;

    // old timeline transition max id number
    private static final int LAST_VERSION_TRANSITION_MAX_ID = 10023;

    private static final float CAPTION_FONT_SIZE_OLD_BASE = 80f;

    private static final float CAPTION_FONT_SIZE_BASE = 64f;

    private static final float CAPTION_FONT_SIZE_UPDATE_BASE = 48f;

    private static final float SCREEN_SIZE_BASE = 1080f;

    private static final float SCALE_RATIO = 0.8f;

    private static final String FIAL_STYLE_ID = "D54DD109-D4CF-4F0A-8824-6F1C31F030D9";

    private static final String TAIL_CAPTION_TEXT = "Soloop";

    private static final float RATIO_16_9_1 = 25.0f;

    private static final float RATIO_16_9_2 = 26.0f;

    private static final float RATIO_1_1_1 = 23.0f;

    private static final float RATIO_1_1_2 = 25.0f;

    private static final float RATIO_3_4_1 = 36.0f;

    private static final float RATIO_3_4_2 = 40.0f;

    private static final float RATIO_9_16_1 = 56.0f;

    private static final float RATIO_9_16_2 = 60.0f;

    private static final float RATIO_4_3_1 = 18.0f;

    private static final float RATIO_4_3_2 = 19.0f;

    private static final float RATIO_OTHER = 17.0f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_21V9 = 21f / 9f;

    private static final float VIDEO_ASPECT_RATIO_FLOAT_9V21 = 9f / 21f;

    private static final float RATIO_21_9_1 = 40.0f;

    private static final float RATIO_21_9_2 = 40.0f;

    private static final float RATIO_9_21_1 = 80.0f;

    private static final float RATIO_9_21_2 = 80.0f;

    private static final String TIMELINE_VERSION_1_22 = "1.22.0";
    private static final String TIMELINE_VERSION_1_23 = "1.23.0";
    private static final String TIMELINE_VERSION_1_24 = "1.24.0";
    private static final String TIMELINE_VERSION_1_28 = "1.28.0";
    private static final String TIMELINE_VERSION_1_29 = "1.29.0";
    private static final String TIMELINE_VERSION_1_30 = "1.30.0";
    private static final String TIMELINE_VERSION_1_31 = "1.31.0";
    private static final String TIMELINE_VERSION_1_34 = "1.34.0";
    private static final String TIMELINE_VERSION_1_35 = "1.35.0";
    /**
     * Milliseconds, written only as a side effect of getDuration. It can be stale until that
     * method runs.
     */
    private String mResolution;
    private long mTimelineDuration;
    // effect  list temp
    private ArrayList mTimeLineEffectParmList = new ArrayList<PoseEffectRenderer.EffectParam>();
    // timeline params
    private int mWidth;
    /**
     * 时间线高度
     **/
    private int mHeight;
    private int mFps;
    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<MeicamVideoTrack>();
    private List<MeicamAudioTrack> mAudioTrackList = new ArrayList<MeicamAudioTrack>();
    private List<BaseCaption> mCaptionList = new ArrayList<BaseCaption>();
    private List<BaseSticker> mAnimatedStickerList = new ArrayList<BaseSticker>();
    private List<BaseVideoTimelineEffect> mEffectList = new ArrayList<BaseVideoTimelineEffect>();
    private List<BaseVideoTimelineEffect> mTailClipEffectList = new ArrayList<BaseVideoTimelineEffect>();
    private List<BaseVideoFx> mVideoFxList = new ArrayList<BaseVideoFx>();
    private List<BaseVideoFx> mFilterFxList = new ArrayList<BaseVideoFx>();
    private List<BaseVideoFx> mFaceStickerList = new ArrayList<BaseVideoFx>();
    // timeline is from template
    private int mTemplateId = -1;
    private int mMusicId = -1;
    private int mMusicPointType = -1;
    private int mRecommendTemplateId = -1;

    private String mMusicPath;
    private List<BaseCaptionTemplate> mCaptionTemplateList = new ArrayList<BaseCaptionTemplate>();
    /**
     * Transient, so Java serialization leaves it out. After deserialization it is null until
     * bindNvsObject is called again, and every guarded path then skips the Meicam side.
     */
    private transient NvsTimeline mNvsTimeline;
    private boolean mAICaptionsVisible = false;
    private boolean mNeedRecognizeAiCaption = false;
    private boolean mNeedCycleMusic = false;
    private String mAiCaptionStyleId = "defaultCaptionId";
    private int mAiCacheStackId = DEFAULT_STACK_ID;
    private boolean mSkipAudio = false;
    private float mFontScale = ONE_VALUE;
    private boolean mNeedChangeTimeline = false;
    private int mTailCaptionFontSize;

    private String mTailCaptionText;
    private boolean mNeedAdaptationResolution = false;
    private List<BaseWaterMark> mWatermarkList = new ArrayList<BaseWaterMark>();
    private boolean mIsNeedPicMove = true;

    private boolean mIsRemoveTailCaption = false;

    private int mCurrentAspectRatio = -1;


    private int mTailCaptionTranslation;
    private int mOriginalWidth;
    private int mOriginalHeight;

    /**
     * Binds only the timeline. Existing tracks keep whatever Meicam objects they already have.
     */
    public void bindNvsObject(NvsTimeline nvsTimeline) {
        mNvsTimeline = nvsTimeline;
    }

    /**
     * Clears the bindings held by tracks. mNvsTimeline itself stays set.
     */
    public void clearNvsObjects() {
        for (MeicamVideoTrack videoTrack : mVideoTrackList) {
            videoTrack.clearNvsObjects();
        }

        for (MeicamAudioTrack audioTrack : mAudioTrackList) {
            audioTrack.clearNvsObjects();
        }
    }

    @Override
    public Bitmap grabImageFromTimeline(long currentTimestamp, int previewRatio) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            Debugger.logError(TAG, "streamingContext is null!");
            return null;
        }
        // A non-positive ratio becomes mWidth, giving mWidth/mWidth, the full timeline size. For
        // example, previewRatio 540 with mWidth 1080 grabs at half size.
        if (previewRatio <= 0) {
            previewRatio = mWidth;
        }
        return streamingContext.grabImageFromTimeline(mNvsTimeline, currentTimestamp, new NvsRational(previewRatio, mWidth));
    }

    @Override
    public boolean grabImageFromTimelineAsync(final long currentTimestamp, int previewRatio, final IImageGrabListener grabListener) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null) {
            Debugger.logError(TAG, "grabImageFromTimelineAsync streamingContext is null!");
            return false;
        }
        if (previewRatio <= 0) {
            previewRatio = mWidth;
        }
        // The callback is set on the shared streaming context, so it replaces any callback
        // registered earlier. With a null listener the earlier callback stays in place and
        // receives this grab.
        if (grabListener != null) {
            streamingContext.setImageGrabberCallback(new NvsStreamingContext.ImageGrabberCallback() {
                @Override
                public void onImageGrabbedArrived(Bitmap bitmap, long id) {
                    Debugger.logDebug(TAG, "grabImageFromTimelineAsync.onImageGrabbedArrived, w = " +
                            (bitmap == null ? null : bitmap.getWidth()) +
                            ", h = " + (bitmap == null ? null : bitmap.getHeight()));
                    grabListener.onImageGrabbed(bitmap, id);
                }
            });
        }
        return streamingContext.grabImageFromTimelineAsync(mNvsTimeline, currentTimestamp, new NvsRational(previewRatio, mWidth), 0);
    }
    @Override
    public IVideoTrack appendVideoTrack() {
        MeicamVideoTrack videoTrack = new MeicamVideoTrack();
        // The model track is added even when no Meicam timeline is attached, so the track is
        // unbound in that case. Appending in both places keeps list index n matching Meicam track
        // n.
        mVideoTrackList.add(videoTrack);
        if (haveNvsAttach()) {
            videoTrack.bindNvsObject(mNvsTimeline.appendVideoTrack());
        }
        return videoTrack;
    }

    @Override
    public IVideoTrack getVideoTrack(int index) {
        // Only the upper bound is checked. Callers must pass a non-negative index; an index past
        // the end returns null.
        if (index < mVideoTrackList.size()){
            return mVideoTrackList.get(index);
        }
        return null;
    }

    @Override
    public int getFaceStickerCount() {
        // Counts only clips on the first video track. With no track the count is 0.
        IVideoTrack videoTrack = getVideoTrack(0);
        if (videoTrack == null){
            return 0;
        }
        int count = 0;
        for (IVideoClip videoClip : videoTrack.getClipList()){
            for (BaseVideoClipEffect baseVideoClipEffect : videoClip.getEffectList()) {
                // face sticker effect type
                if (baseVideoClipEffect.getEffectType() == 7) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void removeVideoTrack(int index) {
        if (index < 0 || mVideoTrackList == null || mVideoTrackList.size()  <= index) {
            Debugger.logError(TAG, "removeVideoTrack, index out bounds : " + index);
            return;
        }
        // The same index is removed from the list and from the Meicam timeline. This relies on
        // both keeping the same track order.
        mVideoTrackList.remove(index);
        if (haveNvsAttach()) {
            mNvsTimeline.removeVideoTrack(index);
        }
    }

    @Override
    public void removeAudioTrack(int index) {
        if (index < 0 || mAudioTrackList == null || mAudioTrackList.size() <= index) {
            Debugger.logError(TAG, "removeAudioTrack, index out bounds : " + index);
            return;
        }
        // Same index pairing as removeVideoTrack, for audio tracks.
        mAudioTrackList.remove(index);
        if (haveNvsAttach()) {
            mNvsTimeline.removeAudioTrack(index);
        }
    }

    @Override
    public IAudioTrack getAudioTrack(int index) {
        if (index < mAudioTrackList.size()){
            return mAudioTrackList.get(index);
        }
        return null;
    }

    @Override
    public int getVideoTrackCount() {
        return mVideoTrackList.size();
    }

    @Override
    public List<? extends IVideoTrack> getVideoTrackList() {
        return mVideoTrackList;
    }

    @Override
    public List<? extends IAudioTrack> getAudioTrackList() {
        return mAudioTrackList;
    }

    @Override
    public int getAudioTrackCount() {
        return mAudioTrackList.size();
    }

    @Override
    public IAudioTrack appendAudioTrack() {
        MeicamAudioTrack audioTrack = new MeicamAudioTrack();
        mAudioTrackList.add(audioTrack);

        if (haveNvsAttach()) {
            audioTrack.bindNvsObject(mNvsTimeline.appendAudioTrack());
        }

        return audioTrack;
    }

    @Override
    public long getDuration() {
        long duration = 0;
        // Duration comes from the first video track only. With no tracks it is 0.
        if (!mVideoTrackList.isEmpty()) {
            IVideoTrack vt = mVideoTrackList.get(0);
            if (vt != null) {
                duration = vt.getDuration();
            }
        }
        // The track duration is in microseconds, and dividing by 1000 caches milliseconds. For
        // example, 15,000,000 becomes 15,000.
        mTimelineDuration = duration / 1000L;
        return duration;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    @Override
    public int getFps() {
        return mFps;
    }

    /**
     * Changes the timeline video size and updates the image clips for the new aspect ratio.
     *
     * @param width  timeline width
     * @param height timeline height
     * @return change video size true false
     */
    @Override
    public boolean setVideoSize(int width, int height) {
        boolean bRet;
        // Without a Meicam timeline the size is only stored, and the method reports false.
        if (mNvsTimeline == null) {
            mWidth = width;
            mHeight = height;
            bRet = false;
        } else {
            // The stored size changes only if Meicam accepts the new size.
            if (mNvsTimeline.changeVideoSize(width, height)) {
                mWidth = width;
                mHeight = height;
                bRet = true;
            } else {
                bRet = false;
                Debugger.logError(TAG, "mNvsTimeline.changeVideoSize failed!");
            }
            // The zero check prevents division by zero in the aspect ratio. For example, 1080x1920
            // gives 0.5625.
            boolean valid = (mWidth != 0) && (mHeight != 0);
            if(valid && mVideoTrackList != null && mVideoTrackList.size() > 0) {
                MeicamVideoTrack track = mVideoTrackList.get(0);
                float aspectRatio = (float) mWidth / (float)mHeight;
                // The ratio is recorded on the track before the early return, so tracks without
                // images still get it.
                track.setCurMakeRatio(aspectRatio);
                if (!track.isContainImage()) {
                    return bRet;
                }
                //recalc zoom data follow the aspect ratio
                for (IVideoClip videoClip : track.getClipList()) {
                    // Clips with no bound Meicam object are skipped.
                    if (!videoClip.haveBindObj()) {
                        continue;
                    }
                    int videoType = videoClip.getVideoType();
                    // image clip
                    if (videoType == 1) {
                        // only change the image clip which have binding nvs object.
                        if (videoClip.getWidth() == 0 || videoClip.getHeight() == 0) {
                            continue;
                        }
                        videoClip.changeTranseFromImage(aspectRatio, isNeedPicMove());
                    }
                }

            }
        }
        return bRet;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean addOutputWatermark(String file, int posX, int posY, float alpha, int rotation, int scaleWidth, int scaleHeight) {
        // An empty path returns false before the timeline is touched.
        if (TextUtil.isEmpty(file)) {
            Debugger.logError(TAG, "logoFilePath is null");
            return false;
        }

        if (mNvsTimeline != null) {
            // Position and size are multiplied by the resolution scale, and the int cast
            // truncates. For example, scale 0.5 turns posX 101 into 50.
            float resolutionScale = getResolutionScale();
            return mNvsTimeline.addWatermark(file, (int) (posX * resolutionScale), (int) (posY * resolutionScale),
                    alpha, rotation,
                    (int) (scaleWidth * resolutionScale), (int) (scaleHeight * resolutionScale));
        }

        return false;
    }

    @Override
    public BaseVideoTimelineEffect addSticker(String filePath, int anchorX, int anchorY, int resourceWidth,
                                              int resourceHeight, long inPoint, long pointRange, int labelId,
                                              int flag, boolean isEffectAll, float stickerScale) {
        // The static-sticker branch passes positionRatio to setOpacity, so 1.0f here means full
        // opacity.
        return addSticker(filePath, anchorX, anchorY, 1.0f, resourceWidth, resourceHeight, inPoint, pointRange,
                labelId, flag, isEffectAll, stickerScale);
    }

    public BaseVideoTimelineEffect addSticker(String filePath, int anchorX, int anchorY, float positionRatio,
                                              int resourceWidth, int resourceHeight, long inPoint, long pointRange,
                                              int labelId, int flag, boolean isEffectAll, float stickerScale) {

        // The flag selects the kind: 0 is a static sticker, 1 a merge effect, and 2 an animated
        // sticker. Any other value adds nothing and returns null. Kinds 0 and 1 go to mEffectList
        // and kind 2 to mAnimatedStickerList. stickerScale is used only for kind 2.
        if (flag == 0) {
            // static sticker
            Debugger.logDebug(TAG, " addSticker MeicamStickerEffect");
            MeicamStickerEffect stickerEffect = new MeicamStickerEffect(filePath);
            stickerEffect.setSize(anchorX, anchorY);
            stickerEffect.setOpacity(positionRatio);
            stickerEffect.setTransition(resourceWidth, resourceHeight);
            stickerEffect.setInTime(inPoint);
            stickerEffect.setOutTime(pointRange);
            // labelId is used as the repeat type here and as the repeat count in the merge branch.
            stickerEffect.setRepeatType(labelId);
            stickerEffect.setIsUseAllClipExceptTail(isEffectAll);
            addEffectToNvsObject(stickerEffect);
            mEffectList.add(stickerEffect);
            return stickerEffect;
        } else if (flag == 1) {
            // merge effect sticker
            Debugger.logDebug(TAG, " addSticker OpMergeEffect");
            OpMergeEffect opMergeEffect = new OpMergeEffect(filePath);
            // The offset is fixed at 0,0. anchorX and anchorY are used as the size.
            opMergeEffect.setSizeAndOffset(0, 0, anchorX, anchorY);
            opMergeEffect.setInTime(inPoint);
            opMergeEffect.setOutTime(pointRange);
            opMergeEffect.setRepeatCount(labelId);
            opMergeEffect.setIsUseAllClipExceptTail(isEffectAll);
            addEffectToNvsObject(opMergeEffect);
            mEffectList.add(opMergeEffect);
            return opMergeEffect;
        } else if (flag == 2) {
            // animated sticker
            Debugger.logDebug(TAG, " addSticker MeicamAnimatedSticker");
            MeicamAnimatedSticker animatedSticker = new MeicamAnimatedSticker(filePath);
            animatedSticker.setTranslation(new PointF(anchorX, anchorY));
            animatedSticker.setInTime(inPoint);
            animatedSticker.setOutTime(pointRange);
            animatedSticker.setIsUseAllClipExceptTail(isEffectAll);
            addAnimatedStickerToNvsObject(animatedSticker, stickerScale);
            mAnimatedStickerList.add(animatedSticker);
            return animatedSticker;
        }
        return null;
    }

    @Override
    public BaseSticker addAnimatedSticker(final String filePath, final long resourceId, final long inPoint,
                                          long pointRange, final String stickerUrl, float stickerScale) {
        MeicamAnimatedSticker animatedSticker = new MeicamAnimatedSticker(filePath);
        animatedSticker.setStickerId(resourceId);
        animatedSticker.setInTime(inPoint);
        animatedSticker.setOutTime(pointRange);
        animatedSticker.setPreviewUrl(stickerUrl);
        addAnimatedStickerToNvsObject(animatedSticker, stickerScale);
        animatedSticker.setClipAffinityEnabled(false);
        mAnimatedStickerList.add(animatedSticker);
        return animatedSticker;
    }

    @Override
    public BaseCaptionTemplate addCaptionTemplate(long resourceId, long inPoint, long pointRange) {
        MeicamCaptionTemplate meicamCaptionTemplate = new MeicamCaptionTemplate();
        meicamCaptionTemplate.setTemplateId(resourceId);
        meicamCaptionTemplate.setInTime(inPoint);
        meicamCaptionTemplate.setOutTime(pointRange);
        meicamCaptionTemplate.setNvsTimeline(mNvsTimeline);
        mCaptionTemplateList.add(meicamCaptionTemplate);
        return meicamCaptionTemplate;
    }

    @Override
    public BaseWaterMark addWaterMarkText(CaptionParams params) {
        // The watermark wraps the caption object that addCaption returns.
        BaseCaption meicamCaption = addCaption(params);

        MeicamCaptionWatermark captionWatermark = new MeicamCaptionWatermark();
        captionWatermark.setCaption(meicamCaption);
        mWatermarkList.add(captionWatermark);
        return captionWatermark;
    }

    @Override
    public BaseWaterMark addWatermarkIcon(String filePath, int anchorX, int anchorY,
                                          float positionRatio, int resourceWidth, int resourceHeight) {
        MeicamStickerWatermark stickerWatermark = new MeicamStickerWatermark();
        BaseVideoTimelineEffect timelineEffect = stickerWatermark.addSticker(filePath, anchorX, anchorY, positionRatio, resourceWidth, resourceHeight);
        // The end time is the duration at the moment of the call. A later change in timeline
        // length does not move it.
        timelineEffect.setOutTime(getDuration());
        // Only MeicamTimelineEffect instances are attached to the Meicam timeline. Other effects
        // are only recorded in mWatermarkList.
        if (timelineEffect instanceof MeicamTimelineEffect) {
            MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) timelineEffect;
            addEffectToNvsObject(meicamTimelineEffect);
        }
        mWatermarkList.add(stickerWatermark);
        return stickerWatermark;
    }

    @Override
    public BaseVideoFx addVideoFx(String videoFxId, long labelId, int repeatType, long inPoint,
                                  long pointRange, String nameEn, String name, String acId, String captionType) {
        // Meicam Video Fx
        BaseVideoFx videoFx = null;
        // repeatType 0 is a built-in Meicam effect, 2 a custom effect and 4 an AI custom effect.
        // Other values create no effect and return null.
        if (repeatType == 0) {
            videoFx = new MeicamTimelineEffect(videoFxId, repeatType);
            videoFx.setInTime(inPoint);
            videoFx.setOutTime(pointRange);
            videoFx.setFxId(labelId);
            videoFx.setZhName(nameEn);
            videoFx.setChName(name);
            videoFx.setEnName(acId);
            addEffectToNvsObject((MeicamTimelineEffect) videoFx);
            rebuildWaterMark(mNvsTimeline);
        } else if (repeatType == 2 || repeatType == 4) { // add custom video effect
            if (repeatType == 2) {
                videoFx = new CustomEffect(videoFxId, repeatType);
            } else {
                videoFx = new AiCustomEffect(videoFxId, repeatType);
            }

            videoFx.setInTime(inPoint);
            videoFx.setOutTime(pointRange);
            videoFx.setFxId(labelId);
            videoFx.setZhName(nameEn);
            videoFx.setChName(name);
            videoFx.setEnName(acId);
            videoFx.setEffectName(captionType);
            addCustomEffectListToNvs(videoFx);
            rebuildWaterMark(mNvsTimeline);
        }

        mVideoFxList.add(videoFx);
        // AI custom effect: rebuild the parameter list of all AI effects
        if (repeatType == 4) {

            mTimeLineEffectParmList.clear();
            int size = mVideoFxList.size();

            for (int index = 0; index < size; index++) {
                BaseVideoFx baseVideoFx = mVideoFxList.get(index);
                if (baseVideoFx.getType() == 4) {
                    // The long id is cast to int, so ids outside the int range wrap.
                    int effectId = (int) baseVideoFx.getFxId();
                    String newCaptionType = baseVideoFx.getEffectName();
                    long newInPoint = mVideoFxList.get(index).getInTime();
                    long newPointRange = mVideoFxList.get(index).getOutTime();
                    PoseEffectRenderer.EffectParam effectParam = new PoseEffectRenderer.EffectParam();
                    Debugger.logDebug(TAG, "addVideoFx,aieffect id:" + effectId + ", inTime:" + newInPoint +  ", outtime:" + newPointRange);
                    effectParam.id = effectId;
                    effectParam.inTime = newInPoint;
                    effectParam.outTime = newPointRange;
                    effectParam.name = newCaptionType;
                    mTimeLineEffectParmList.add(effectParam);
                }
            }

            ((AiCustomEffect) videoFx).setEffectParamList(mTimeLineEffectParmList);
        }
        return videoFx;
    }

    @Override
    public BaseVideoFx addFilterFx(String filterFxId, long labelId, int repeatType, String configFile, float filterValue,
                                   long inPoint, long pointRange, String nameEn, String name, String acId) {
        BaseVideoFx filterFx = null;
        // Only repeatType 1 creates a filter. Other values record nothing and return null.
        if (repeatType == 1) {
            filterFx = new MeicamTimelineEffect(filterFxId, repeatType);
            filterFx.setInTime(inPoint);
            filterFx.setOutTime(pointRange);
            filterFx.setFxId(labelId);
            filterFx.setZhName(nameEn);
            filterFx.setChName(name);
            filterFx.setEnName(acId);
            addFilterEffectToNvsObject((MeicamTimelineEffect) filterFx);
            // The config path and strength are set after the effect is attached to the Meicam
            // timeline.
            filterFx.setStringValue("Data File Path", configFile);
            filterFx.setStrength(filterValue);
            mFilterFxList.add(filterFx);
        }
        return filterFx;
    }
}
