/*
 * Holds the editor's timeline model as plain lists: video and audio tracks, captions, animated
 * stickers, caption templates, watermarks, timeline effects, filters and track effects. It mirrors
 * each item into a Meicam SDK NvsTimeline whenever one is bound. Most add and remove methods
 * change the list and, only when mNvsTimeline is non-null, the matching NVS object, so the data
 * can be edited while unbound. rebuildTimeline binds a timeline, empties it, and then re-creates
 * everything from the lists in a fixed order: size, video tracks with clips, transitions and clip
 * effects, audio, captions, stickers, caption templates, tail stickers, timeline effects and
 * filters, and finally watermarks. During a rebuild, stored positions and scales are multiplied by
 * resolution scale factors that depend on mResolution, the timeline size and
 * mNeedAdaptationResolution. Further helpers pick caption and sticker tracks, shift AI caption
 * times, loop music to the video length, and list effect usage tags.
 */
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
import android.text.TextUtils;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.videoeditor.engine.effect.BaseVideoEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoTrackEffect;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import android.content.Context;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.google.gson.Gson;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.engine.base.data.BaseTransition;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import java.util.HashMap;
import java.util.Map;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsTrackVideoFx;
import android.util.Size;
import com.coloros.common.utils.ResolutionHelper;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.utils.ColorUtil;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import android.util.Pair;
import com.coloros.videoeditor.engine.base.data.CaptionStyleConfig;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITrack;
import com.coloros.videoeditor.engine.utils.TimelineUtil;
import java.io.File;
import java.util.UUID;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.utils.PropertyUtils;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Implements ITimeline on top of the Meicam SDK. Every non-static field except the transient
 * mNvsTimeline is serialized by Gson in clone, so a copy carries the whole edit state without any
 * engine object, and rebuildTimeline can later push it into a fresh NvsTimeline.
 */
public class MeicamTimeline implements ITimeline {
    private static final String TAG = "MeicamTimeline";
    /**
     * Initial value of mAiCacheStackId.
     */
    public static final int DEFAULT_STACK_ID = 0;
    public static final float DEFAULT_OPACITY = 1.0F;

    private static final float FLOAT_ROUND = 0.01f;

    private static final float ONE_VALUE = 1.0f;

    private static final int FONT_SIZE_NUM = 30;
    private static final int LIST_POINT_SIZE = 4;

    // AI smart image animation min duration
    private static final int IMAGE_MOVE_MIN_DURATION = 500000;//us

    /**
     * The same literal is what addNarratorCaption searches a style asset name for when it chooses
     * asset type 7 instead of 2.
     */
    private static final String COMPOUND_CAPTION_SUFFIX = ".compoundcaption";

    /**
     * These bounds match the literals getTimelineEffectInfo uses, both exclusive, to split cloud
     * effect ids between its two cloud effect tags.
     */
    private static final int MIN_THREE_D_EFFECT_ID = 100;
    private static final int MAX_THREE_D_EFFECT_ID = 200;

    private static final int DEFAULT_WIDTH = 2520;

    /**
     * Matches the value trimTouchUpRemoveCaption compares against under the attachment key
     * trimDownAddCaption.
     */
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
    /**
     * getTimelineEffectInfo compares filter ids against this threshold and against
     * LAST_VERSION_FILTER_MAX_ID as literals; ids above this one get the second tag.
     */
    private static final int FILTER_FROM_MIN_ID = 20000;

    // old timeline transition max id number
    private static final int LAST_VERSION_TRANSITION_MAX_ID = 10023;

    /**
     * These are the font bases per 1080 pixels of the shorter timeline side. The three size
     * methods near the end use the same numbers as literals: 80 for the old style, 64 for the
     * default, and 48 for the single style id that rebuildCaption checks.
     */
    private static final float CAPTION_FONT_SIZE_OLD_BASE = 80f;

    private static final float CAPTION_FONT_SIZE_BASE = 64f;

    private static final float CAPTION_FONT_SIZE_UPDATE_BASE = 48f;

    private static final float SCREEN_SIZE_BASE = 1080f;

    private static final float SCALE_RATIO = 0.8f;

    private static final String FIAL_STYLE_ID = "D54DD109-D4CF-4F0A-8824-6F1C31F030D9";

    private static final String TAIL_CAPTION_TEXT = "Soloop";

    /**
     * These are the caption bottom offsets per aspect ratio. Each _1 value equals what
     * getCaptionBottom returns without a subtitle, and each _2 value what it returns with one; the
     * 21:9 and 9:21 pairs correspond to its 7:3 and 3:7 branches.
     */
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
     * Resolution label of the project. The scale helpers compare it with "1080P" and "480P", and
     * it is only changed through setNodeResolution, which ignores null.
     */
    private String mResolution;
    /**
     * Cached by getDuration as the track 0 duration divided by 1000, for example 5,000,000 becomes
     * 5000.
     */
    private long mTimelineDuration;
    // effect  list temp
    private ArrayList mTimeLineEffectParmList = new ArrayList<PoseEffectRenderer.EffectParam>();
    // timeline params
    private int mWidth;
    /**
     * 时间线高度
     **/
    private int mHeight;
    /**
     * Frame rate as stored by setFps; it is not pushed into the NVS timeline by any method shown
     * here.
     */
    private int mFps;
    /**
     * Video tracks in order. Index 0 is the main track that getDuration, the face sticker helpers,
     * custom effects and background rebuilding read from.
     */
    private List<MeicamVideoTrack> mVideoTrackList = new ArrayList<MeicamVideoTrack>();
    private List<MeicamAudioTrack> mAudioTrackList = new ArrayList<MeicamAudioTrack>();
    private List<BaseCaption> mCaptionList = new ArrayList<BaseCaption>();
    private List<BaseSticker> mAnimatedStickerList = new ArrayList<BaseSticker>();
    /**
     * Static sticker effects, merge effects and effects added by appendEffect. clearStickerEffects
     * removes the sticker and merge entries, and rebuildTimelineVideoFx re-adds all of them first.
     */
    private List<BaseVideoTimelineEffect> mEffectList = new ArrayList<BaseVideoTimelineEffect>();
    /**
     * Effects bound to the tail clip. rebuildVideoTrack re-times them to the tail clip's in and
     * out points, and rebuildTailClipSticker re-creates them.
     */
    private List<BaseVideoTimelineEffect> mTailClipEffectList = new ArrayList<BaseVideoTimelineEffect>();
    /**
     * Mixed list of native timeline effects, CustomEffect and AiCustomEffect instances, and track
     * effects. Code that reads it dispatches on instanceof or on getType, with type 4 marking AI
     * effects.
     */
    private List<BaseVideoFx> mVideoFxList = new ArrayList<BaseVideoFx>();
    private List<BaseVideoFx> mFilterFxList = new ArrayList<BaseVideoFx>();
    /**
     * Face sticker entries. In this class they are only read, by getFaceStickerList,
     * getFaceStickerListSort and getFaceStickersByTimelinePosition.
     */
    private List<BaseVideoFx> mFaceStickerList = new ArrayList<BaseVideoFx>();
    // timeline is from template
    private int mTemplateId = -1;
    /**
     * -1 means no music or point type; removeTemplateElements resets the template id and music
     * point type back to -1.
     */
    private int mMusicId = -1;
    private int mMusicPointType = -1;
    private int mRecommendTemplateId = -1;

    private String mMusicPath;
    private List<BaseCaptionTemplate> mCaptionTemplateList = new ArrayList<BaseCaptionTemplate>();
    /**
     * transient, so Gson skips it. A clone therefore comes back unbound, and every NVS call site
     * checks it for null or relies on the caller having bound it.
     */
    private transient NvsTimeline mNvsTimeline;
    /**
     * When false, captions of type 1 are skipped by rebuildCaption and rebuildWaterMark, so hidden
     * AI captions get no NVS object on a rebuild.
     */
    private boolean mAICaptionsVisible = false;
    private boolean mNeedRecognizeAiCaption = false;
    /**
     * Chooses the branch of syncAudioToVideo: false only trims audio to the video length, true
     * re-lays each audio track by repeating its first clip.
     */
    private boolean mNeedCycleMusic = false;
    private String mAiCaptionStyleId = "defaultCaptionId";
    private int mAiCacheStackId = DEFAULT_STACK_ID;
    /**
     * When true, clone empties audio track 0 of this instance before serializing, so both the
     * original and the copy lose those clips.
     */
    private boolean mSkipAudio = false;
    private float mFontScale = ONE_VALUE;
    /**
     * True only while the four-argument rebuildTimeline runs; that overload resets it to false
     * when the rebuild ends.
     */
    private boolean mNeedChangeTimeline = false;
    private int mTailCaptionFontSize;

    /**
     * rebuildTimeline calls rebuildTailCaption only when this is non-empty. removeTailCaptionData
     * sets it to null without setting mIsRemoveTailCaption.
     */
    private String mTailCaptionText;
    /**
     * Gate for all three scale helpers: while false, getResolutionScale, getOriginalScale and
     * getPipResolutionScale return 1. It is true only during the four-argument rebuildTimeline.
     */
    private boolean mNeedAdaptationResolution = false;
    private List<BaseWaterMark> mWatermarkList = new ArrayList<BaseWaterMark>();
    /**
     * Passed to image clips when their transform is recalculated, in setVideoSize and rebuildClip.
     */
    private boolean mIsNeedPicMove = true;

    /**
     * Set to true when setTailCaptionText receives null; passing a non-null text later does not
     * reset it.
     */
    private boolean mIsRemoveTailCaption = false;

    /**
     * -1 means unset; it is only stored and returned here.
     */
    private int mCurrentAspectRatio = -1;


    private int mTailCaptionTranslation;
    /**
     * Set together by setOriginalSize, which ignores a null size.
     */
    private int mOriginalWidth;
    private int mOriginalHeight;
    /**
     * Fallback caption height used by setDefaultCaptionPosition when a caption has fewer than four
     * bounding vertices.
     */
    private static final int DEFAULT_FONT_SIZE = 17;
    private static final String DEFAULT_CAPTION_ID = "defaultCaptionId";

    /**
     * Only stores the reference. It neither clears nor fills the timeline, but from then on the
     * add methods also create NVS objects on it.
     */
    public void bindNvsObject(NvsTimeline nvsTimeline) {
        mNvsTimeline = nvsTimeline;
    }

    /**
     * Lets every video and audio track drop its NVS references. mNvsTimeline itself and the NVS
     * references held by captions, stickers and effects are left as they are.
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
        // Without this default the rational would be 0/width, or a negative scale.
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
        // The callback is set on the singleton streaming context and replaces any callback set
        // before. When grabListener is null the previous callback stays installed.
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
        mVideoTrackList.add(videoTrack);
        if (haveNvsAttach()) {
            videoTrack.bindNvsObject(mNvsTimeline.appendVideoTrack());
        }
        return videoTrack;
    }

    @Override
    public IVideoTrack getVideoTrack(int index) {
        // Only the upper bound is checked: an index past the end returns null, and the caller must
        // not pass a negative one.
        if (index < mVideoTrackList.size()){
            return mVideoTrackList.get(index);
        }
        return null;
    }

    @Override
    public int getFaceStickerCount() {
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

    /**
     * Counts data tracks; this can differ from the NVS track count while no timeline is bound.
     */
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
        if (!mVideoTrackList.isEmpty()) {
            IVideoTrack vt = mVideoTrackList.get(0);
            if (vt != null) {
                duration = vt.getDuration();
            }
        }
        mTimelineDuration = duration / 1000L;
        return duration;
    }

    /**
     * Stored only; no NVS call is made.
     */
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
        if (mNvsTimeline == null) {
            mWidth = width;
            mHeight = height;
            bRet = false;
        } else {
            if (mNvsTimeline.changeVideoSize(width, height)) {
                mWidth = width;
                mHeight = height;
                bRet = true;
            } else {
                bRet = false;
                Debugger.logError(TAG, "mNvsTimeline.changeVideoSize failed!");
            }
            // The check uses the stored size, which after a failed change is still the previous
            // one, so clips are recalculated for that old ratio.
            boolean valid = (mWidth != 0) && (mHeight != 0);
            if(valid && mVideoTrackList != null && mVideoTrackList.size() > 0) {
                MeicamVideoTrack track = mVideoTrackList.get(0);
                float aspectRatio = (float) mWidth / (float)mHeight;
                track.setCurMakeRatio(aspectRatio);
                // Tracks without image clips need no transform change, so the method returns here
                // with the size result.
                if (!track.isContainImage()) {
                    return bRet;
                }
                //recalc zoom data follow the aspect ratio
                for (IVideoClip videoClip : track.getClipList()) {
                    // Unbound clips are skipped because changeTranseFromImage works on their NVS
                    // clips.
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
        if (TextUtil.isEmpty(file)) {
            Debugger.logError(TAG, "logoFilePath is null");
            return false;
        }

        if (mNvsTimeline != null) {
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
        return addSticker(filePath, anchorX, anchorY, 1.0f, resourceWidth, resourceHeight, inPoint, pointRange,
                labelId, flag, isEffectAll, stickerScale);
    }

    /**
     * flag selects the kind: 0 makes a static sticker effect, 1 a merge effect, 2 an animated
     * sticker; any other value returns null and adds nothing. Parameters are reused by position
     * rather than by name. For flag 0, anchorX and anchorY become the size, positionRatio the
     * opacity, resourceWidth and resourceHeight the translation, and labelId the repeat type.
     * pointRange is always the out time, not a length.
     */
    public BaseVideoTimelineEffect addSticker(String filePath, int anchorX, int anchorY, float positionRatio,
                                              int resourceWidth, int resourceHeight, long inPoint, long pointRange,
                                              int labelId, int flag, boolean isEffectAll, float stickerScale) {

        if (flag == 0) {
            // static sticker
            Debugger.logDebug(TAG, " addSticker MeicamStickerEffect");
            MeicamStickerEffect stickerEffect = new MeicamStickerEffect(filePath);
            stickerEffect.setSize(anchorX, anchorY);
            stickerEffect.setOpacity(positionRatio);
            stickerEffect.setTransition(resourceWidth, resourceHeight);
            stickerEffect.setInTime(inPoint);
            stickerEffect.setOutTime(pointRange);
            stickerEffect.setRepeatType(labelId);
            stickerEffect.setIsUseAllClipExceptTail(isEffectAll);
            // Creates the NVS effect before the list add. For sticker effects addEffectToNvsObject
            // also multiplies size and translation by the current scale, writing the scaled values
            // back into the effect.
            addEffectToNvsObject(stickerEffect);
            mEffectList.add(stickerEffect);
            return stickerEffect;
        } else if (flag == 1) {
            // merge effect sticker
            Debugger.logDebug(TAG, " addSticker OpMergeEffect");
            OpMergeEffect opMergeEffect = new OpMergeEffect(filePath);
            // The merge effect gets a zero offset and anchorX and anchorY as its size, and labelId
            // becomes its repeat count.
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
            // The animated sticker uses anchorX and anchorY as its translation; the resource size
            // and labelId are not used in this branch.
            animatedSticker.setTranslation(new PointF(anchorX, anchorY));
            animatedSticker.setInTime(inPoint);
            animatedSticker.setOutTime(pointRange);
            animatedSticker.setIsUseAllClipExceptTail(isEffectAll);
            // stickerScale reaches addAnimatedStickerToNvsObject as its trackIndex parameter.
            // There it is truncated to int and stored as the sticker's track index, and only when
            // a timeline is bound.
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
        timelineEffect.setOutTime(getDuration());
        // Only a MeicamTimelineEffect gets an NVS object here; other effect types are kept in the
        // watermark data only.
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
        if (repeatType == 0) {
            videoFx = new MeicamTimelineEffect(videoFxId, repeatType);
            videoFx.setInTime(inPoint);
            videoFx.setOutTime(pointRange);
            videoFx.setFxId(labelId);
            videoFx.setZhName(nameEn);
            videoFx.setChName(name);
            videoFx.setEnName(acId);
            addEffectToNvsObject((MeicamTimelineEffect) videoFx);
            // rebuildWaterMark removes and re-adds the watermark stickers and captions, so they
            // are created again after the newly added effect.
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
            // Custom effects get one NVS custom timeline effect per renderer. This requires a
            // bound timeline, because addCustomEffectListToNvs dereferences it without a check.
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
        if (repeatType == 1) {
            filterFx = new MeicamTimelineEffect(filterFxId, repeatType);
            filterFx.setInTime(inPoint);
            filterFx.setOutTime(pointRange);
            filterFx.setFxId(labelId);
            filterFx.setZhName(nameEn);
            filterFx.setChName(name);
            filterFx.setEnName(acId);
            addFilterEffectToNvsObject((MeicamTimelineEffect) filterFx);
            filterFx.setStringValue("Data File Path", configFile);
            filterFx.setStrength(filterValue);
            mFilterFxList.add(filterFx);
        }
        return filterFx;
    }

    /**
     * 在时间线某个轨道上添加视频特效
     */
    @Override
    public BaseVideoFx addTrackVideoFx(int trackIndex, String videoFxName, long duration,
                                       int trackType, long inPoint, long outPoint,
                                       String rawName, String curLanguageName, String enName) {
        long trackFxId = duration;
        for (BaseVideoFx baseVideoFx : mVideoFxList) {
            if ((baseVideoFx.getInTime() == inPoint)
                    && (baseVideoFx.getOutTime() == outPoint)
                    && (baseVideoFx.getFxId() == duration)) {
                addEffectToTrackNvsObject(trackIndex, (BaseVideoTrackEffect) baseVideoFx);
                return baseVideoFx;
            }
        }
        BaseVideoTrackEffect trackEffect = new MeicamTrackEffect(videoFxName, trackType);
        trackEffect.setInTime(inPoint);
        trackEffect.setOutTime(outPoint);
        trackEffect.setFxId(trackFxId);
        // 添加轨道特效时要设置属于哪条轨道
        trackEffect.setTrackIndex(trackIndex);
        trackEffect.setZhName(rawName);
        trackEffect.setChName(curLanguageName);
        trackEffect.setEnName(enName);

        addEffectToTrackNvsObject(trackIndex, trackEffect);
        mVideoFxList.add(trackEffect);
        return trackEffect;
    }


    @Override
    public void addTailClipSticker(String effectName, int translationX, int translationY, int width, int height, long inTime, long outTime, int factor, int type) {
        if (type == 0) {
            Debugger.debug("MeicamTimeline", " addTailSticker MeicamStickerEffect");
            MeicamStickerEffect stickerEffect = new MeicamStickerEffect(effectName);
            stickerEffect.setSize(translationX, translationY);
            stickerEffect.setTransition(width, height);
            stickerEffect.setInTime(inTime);
            stickerEffect.setOutTime(outTime);
            stickerEffect.setRepeatType(factor);
            addEffectToNvsObject(stickerEffect);
            mTailClipEffectList.add(stickerEffect);
        } else if (type == 2) {
            Debugger.debug("MeicamTimeline", " addTailClipSticker MeicamAnimatedStickerEffect");
            MeicamAnimatedSticker animatedSticker = new MeicamAnimatedSticker(effectName);
            animatedSticker.setTranslation(new PointF(width, height));
            animatedSticker.setInTime(inTime);
            animatedSticker.setOutTime(outTime);
            addAnimatedStickerToNvsObject(animatedSticker, 0);
            mTailClipEffectList.add(animatedSticker);
        }
    }

    @Override
    public void removeAllTailStickerEffects(boolean isRemoveAll) {
        int size = mTailClipEffectList.size();
        for (int i = 0; i < size; i++) {
            BaseVideoEffect videoEffect = mTailClipEffectList.get(i);
            if (videoEffect instanceof MeicamStickerEffect) {
                BaseVideoEffect mMeicamVideoEffect = mTailClipEffectList.get(i);
                MeicamTimelineEffect stickerEffect = (MeicamTimelineEffect) mMeicamVideoEffect;
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(stickerEffect.getNvsVideoFx());
                }
            } else if (videoEffect instanceof MeicamAnimatedSticker) {
                MeicamAnimatedSticker meicamAniStickerEffect = (MeicamAnimatedSticker) mTailClipEffectList.get(i);
                if (mNvsTimeline != null)
                    mNvsTimeline.removeAnimatedSticker(meicamAniStickerEffect.getNvsAnimatedSticker());
            }
        }
        if (!isRemoveAll) {
            mTailClipEffectList.clear();
        }
    }


    @Override
    public void removeAnimatedSticker(BaseSticker effect) {
        if (effect instanceof MeicamAnimatedSticker) {
            MeicamAnimatedSticker mMeicamAniStickerEffect = (MeicamAnimatedSticker) effect;
            if (mNvsTimeline != null)
                mNvsTimeline.removeAnimatedSticker(mMeicamAniStickerEffect.getNvsAnimatedSticker());
            mAnimatedStickerList.remove(mMeicamAniStickerEffect);
        }
    }


    @Override
    public void removeVideoFx(BaseVideoFx videoFx) {
        if (videoFx instanceof MeicamTimelineEffect) {
            MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
            if (mNvsTimeline != null)
                mNvsTimeline.removeTimelineVideoFx(meicamVideoFx.getNvsVideoFx());
            mVideoFxList.remove(videoFx);
        } else if (videoFx instanceof CustomEffect) {
            CustomEffect customEffect = (CustomEffect) videoFx;
            if (customEffect.getTimelineFxList() != null) {
                for (NvsTimelineVideoFx nvsTimelineVideoFx : customEffect.getTimelineFxList()) {
                    mNvsTimeline.removeTimelineVideoFx(nvsTimelineVideoFx);
                }
            }
            mVideoFxList.remove(videoFx);
            if (videoFx instanceof AiCustomEffect) {
                // 重建剩余时间线特效的参数列表
                int length = mVideoFxList.size();
                mTimeLineEffectParmList.clear();
                for (int i = 0; i < length; i++) {
                    if (mVideoFxList.get(i).getType() == 4) {
                        int effectId = (int) mVideoFxList.get(i).getFxId();
                        String effectName = mVideoFxList.get(i).getEffectName();
                        long inTime = mVideoFxList.get(i).getInTime();
                        long outTime = mVideoFxList.get(i).getOutTime();
                        PoseEffectRenderer.EffectParam param = new PoseEffectRenderer.EffectParam();
                        param.id = effectId;
                        param.inTime = inTime;
                        param.outTime = outTime;
                        param.name = effectName;
                        mTimeLineEffectParmList.add(param);
                    }
                }
                ((AiCustomEffect) videoFx).setEffectParamList(mTimeLineEffectParmList);
            }
        }
    }

    @Override
    public void removeFilterVideoFx(BaseVideoFx videoFx) {
        if (videoFx instanceof MeicamTimelineEffect) {
            MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
            if (mNvsTimeline != null)
                mNvsTimeline.removeTimelineVideoFx(meicamVideoFx.getNvsVideoFx());
            mFilterFxList.remove(videoFx);
        }
    }

    @Override
    public void removeCaptionTemplate(BaseCaptionTemplate captionTemplate) {
        if (captionTemplate == null)
            return;
        BaseSticker baseSticker = captionTemplate.getSticker();
        if (baseSticker instanceof MeicamAnimatedSticker) {
            MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) baseSticker;
            if (mNvsTimeline != null)
                mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
        }
        List<BaseCaption> baseCaptionList = captionTemplate.getCaptionList();
        if (baseCaptionList != null) {
            for (BaseCaption baseCaption : baseCaptionList) {
                if (baseCaption instanceof MeicamCaption) {
                    MeicamCaption meicamCaption = (MeicamCaption) baseCaption;
                    if (mNvsTimeline != null)
                        mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                }
            }
        }
        mCaptionTemplateList.remove(captionTemplate);
    }

    @Override
    public void removeWatermark(BaseWaterMark waterMark) {
        Debugger.error("MeicamTimeline", "removeWatermark");
        if (mNvsTimeline != null) {
            if (waterMark instanceof MeicamStickerWatermark) {
                BaseVideoTimelineEffect videoFx = waterMark.getSticker();
                if (videoFx instanceof MeicamTimelineEffect) {
                    MeicamTimelineEffect meicamVideoFx = (MeicamTimelineEffect) videoFx;
                    NvsTimelineVideoFx nvsVideoFx = meicamVideoFx.getNvsVideoFx();
                    if (nvsVideoFx != null) {
                        mNvsTimeline.removeTimelineVideoFx(nvsVideoFx);
                    }
                }
            }

            if (waterMark instanceof MeicamCaptionWatermark) {
                BaseCaption baseCaption = waterMark.getCaption();
                if (baseCaption instanceof MeicamCaption) {
                    MeicamCaption meicamCaption = (MeicamCaption) baseCaption;
                    if (meicamCaption.getNvsCaption() != null) {
                        mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                    }
                }
            }
        }
        mWatermarkList.remove(waterMark);
    }

    @Override
    public void removeTrackVideoFx(BaseVideoFx videoFx, int trackIndex, boolean removeFromList) {
        if (trackIndex < 0) {
            return;
        }
        if (videoFx instanceof MeicamTrackEffect) {
            MeicamTrackEffect meicamTrackEffect = (MeicamTrackEffect) videoFx;
            if (mNvsTimeline != null) {
                NvsVideoTrack videoTrack = mNvsTimeline.getVideoTrackByIndex(trackIndex);
                if (videoTrack != null) {
                    videoTrack.removeTrackVideoFx(meicamTrackEffect.getNvsVideoFx());
                }
            }
        } else if (videoFx instanceof CustomEffect) {
            CustomEffect customEffect = (CustomEffect) videoFx;
        }
        if (removeFromList) {
            mVideoFxList.remove(videoFx);
        }
    }

    /**
     * Removes the effect and its list entry.
     */
    public void removeTrackVideoFx(BaseVideoFx videoFx, int trackIndex) {
        removeTrackVideoFx(videoFx, trackIndex, true);
    }

    @Override
    public void removeAllStickerEffects() {
        clearStickerEffects();
    }


    @Override
    public List<BaseSticker> getStickersByTimelinePosition(long timelinePosition) {
        ArrayList<BaseSticker> effectList = new ArrayList<>();
        List<BaseSticker> animatedStickers = getAnimatedStickers();
        for (int i = 0; i < animatedStickers.size(); i++) {
            BaseSticker baseSticker = animatedStickers.get(i);
            if (baseSticker != null && baseSticker.getInTime() <= timelinePosition
                    && baseSticker.getOutTime() > timelinePosition) {
                effectList.add(baseSticker);
            }
        }
        return effectList;
    }

    @Override
    public List<BaseCaptionTemplate> getCaptionTemplatesByTimelinePosition(long timelinePosition) {
        ArrayList<BaseCaptionTemplate> captionTemplateList = new ArrayList<>();
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            if (captionTemplate != null && captionTemplate.getInTime() <= timelinePosition
                    && captionTemplate.getOutTime() > timelinePosition) {
                captionTemplateList.add(captionTemplate);
            }
        }
        return captionTemplateList;
    }

    @Override
    public List<BaseCaptionTemplate> getCaptionTemplateList() {
        return new ArrayList<>(mCaptionTemplateList);
    }

    @Override
    public List<BaseWaterMark> getWatermarkList() {
        return new ArrayList<>(mWatermarkList);
    }

    @Override
    public List<BaseCaption> getCaptionList() {
        return new ArrayList<>(mCaptionList);
    }

    @Override
    public List<BaseCaption> getCaptionListWithCaptionTemplate() {
        List<BaseCaption> list = new ArrayList<>(mCaptionList);
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            if (captionTemplate != null && !captionTemplate.getCaptionList().isEmpty()) {
                list.addAll(captionTemplate.getCaptionList());
            }
        }
        return list;
    }

    /**
     * Builds a data-only caption: it is not added to any list and has no NVS object. A style of
     * asset type 7 makes a compound caption, and zValue is truncated to the track index.
     */
    public BaseCaption createCaption(String captionText, long inPoint, long outPoint, String captionStyle, int captionType, long id, float zValue) {
        BaseCaption captionTmp;
        if (MeicamAssetManager.isRequiredAssetType(captionStyle, 7)) {
            captionTmp = new MeicamCompoundCaption();
        } else {
            captionTmp = new MeicamCaption();
        }
        captionTmp.setText(captionText);
        captionTmp.setInTime(inPoint);
        captionTmp.setOutTime(outPoint);
        captionTmp.setCaptionStyleId(captionStyle);
        captionTmp.setCaptionId(id);
        captionTmp.setOriginText(captionText);
        captionTmp.setCaptionType(captionType);
        captionTmp.setTrackIndex((int) zValue);
        fillCaptionLimitLength(captionTmp, captionType);
        return captionTmp;
    }

    @Override
    public BaseCaption appendCaption(CaptionParams params) {
        BaseCaption captionTmp = addCaption(params);
        if (captionTmp != null) {
            mCaptionList.add(captionTmp);
        }
        return captionTmp;
    }

    /**
     * Returns null when either time is negative or outPoint <= inPoint, so in 0 and out 0 fails.
     * It always builds a MeicamCaption, even for a compound style. The caption is not added to
     * mCaptionList; appendCaption does that.
     */
    public BaseCaption addCaption(CaptionParams params) {
        String captionText = params.text();
        long inPoint = params.inTime();
        long outPoint = params.outTime();
        String captionStyle = params.captionStyleId();
        int captionType = params.captionType();
        long id = params.subtitleId();
        float zValue = params.zValue();
        String fontFamily = params.fontFamily();
        String fontId = params.fontId();
        String textColor = params.textColor();
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "appendCaption:trim info is wrong");
            return null;
        }
        MeicamCaption meicamCaption = new MeicamCaption();
        if (mNvsTimeline != null) {
            NvsTimelineCaption nvsTimelineCaption;
            // On versions passing isVersionAtLeast12200, captions other than types 4 and 5 become
            // modular captions without a style. Otherwise a classic caption is added with the
            // style id, where "defaultCaptionId" is passed as an empty string.
            if (PhoneUtils.isVersionAtLeast12200() &&
                    (captionType != 4 && captionType != 5)) {
                nvsTimelineCaption = mNvsTimeline.addModularCaption(captionText, inPoint, outPoint - inPoint);
            } else {
                nvsTimelineCaption = mNvsTimeline.addCaption(captionText, inPoint,
                        outPoint - inPoint, TextUtils.equals(captionStyle, "defaultCaptionId") ? "" : captionStyle);
            }
            if (nvsTimelineCaption != null) {
                NvsVideoResolution resolution = mNvsTimeline.getVideoRes();
                if (resolution != null) {
                    // The initial font size is the shorter side over 1080 times 64: 1080x1920
                    // gives 64 and 720x1280 about 42.67.
                    nvsTimelineCaption.setFontSize(getCaptionFontSizeFromTimelineSize(resolution.imageWidth, resolution.imageHeight));
                    nvsTimelineCaption.setBold(false);
                }
                meicamCaption.setNvsCaption(nvsTimelineCaption);
                meicamCaption.setTrackIndex((int) zValue);
            }
        }
        meicamCaption.setCaptionType(captionType);
        meicamCaption.setText(captionText);
        meicamCaption.setInTime(inPoint);
        meicamCaption.setOutTime(outPoint);
        meicamCaption.setOriginText(captionText);
        meicamCaption.setCaptionStyleId(captionStyle);
        meicamCaption.setCaptionId(id);
        // Counted before appendCaption adds this caption, so the first caption gets extra value 0,
        // the second 1, and so on.
        int len = getCaptionCount();
        meicamCaption.setExtraValue(len);
        if (PhoneUtils.isVersionAtLeast12200() && (captionType != 4
                && captionType != 5)) {
            meicamCaption.setFontFamily(fontFamily);
            meicamCaption.setFontID(fontId);
            // Pure white is not stored as an explicit text color; any other value is.
            if (!TextUtils.equals(textColor, "#FFFFFFFF")) {
                meicamCaption.setTextColor(textColor);
            }
        }
        // Clip affinity is off for types 0 and 2 and on for all others.
        meicamCaption.setClipAffinityEnabled(captionType != 0 &&
                captionType != 2);
        fillCaptionLimitLength(meicamCaption, captionType);
        return meicamCaption;
    }

    @Override
    public BaseCaption appendCompoundCaption(int id, String captionText, long inPoint, long outPoint, String captionStyle, int captionType, long subtitleId, float zValue, int stickerId) {
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "appendCaption:trim info is wrong");
            return null;
        }
        MeicamCompoundCaption meicamCompoundCaption = new MeicamCompoundCaption(stickerId);
        meicamCompoundCaption.setText(id, captionText, true);
        meicamCompoundCaption.setInTime(inPoint);
        meicamCompoundCaption.setOutTime(outPoint);
        meicamCompoundCaption.setOriginText(captionText);
        meicamCompoundCaption.setCaptionStyleId(captionStyle);
        if (mNvsTimeline != null) {
            NvsTimelineCompoundCaption nvsTimelineCaption = mNvsTimeline.addCompoundCaption(inPoint, outPoint - inPoint, captionStyle);
            if (nvsTimelineCaption != null) {
                nvsTimelineCaption.setText(id, captionText);
                meicamCompoundCaption.setNvsCompoundCaption(nvsTimelineCaption);
                meicamCompoundCaption.setTrackIndex((int) zValue);
            }
        }
        meicamCompoundCaption.setCaptionId(subtitleId);
        meicamCompoundCaption.setCaptionType(captionType);
        int len = getCaptionCount();
        meicamCompoundCaption.setExtraValue(len);
        meicamCompoundCaption.setClipAffinityEnabled(captionType != 0 &&
                captionType != 2);
        fillCaptionLimitLength(meicamCompoundCaption, captionType);
        mCaptionList.add(meicamCompoundCaption);
        return meicamCompoundCaption;
    }

    /**
     * Caption type 1 allows 15 characters and type 2 allows 2; type 0 and all other types allow
     * 100.
     */
    private void fillCaptionLimitLength(BaseCaption caption, int captionType) {
        switch (captionType) {
            case 0:
                caption.setLimitLength(100);
                break;
            case 1:
                //AI字幕默认15个字符
                caption.setLimitLength(15);
                break;
            case 2:
                caption.setLimitLength(2);
                break;
            default:
                caption.setLimitLength(100);
                break;
        }
    }

    @Override
    public void sortCaption() {
        if (mCaptionList != null) {
            Collections.sort(mCaptionList, new Comparator<BaseCaption>() {
                @Override
                public int compare(BaseCaption lhs, BaseCaption rhs) {
                    if (lhs.getInTime() > rhs.getInTime()) {
                        return 1;
                    } else if (lhs.getInTime() == rhs.getInTime()) {
                        return 0;
                    } else {
                        return -1;
                    }

                }
            });

        }
    }

    @Override
    public boolean removeCaption(BaseCaption caption) {
        if (caption == null) {
            return true;
        }
        mCaptionList.remove(caption);
        return removeNvsCaption(caption);
    }

    /**
     * Removes only the NVS object and returns true when that call was made; mCaptionList is left
     * alone.
     */
    private boolean removeNvsCaption(BaseCaption caption) {
        if (caption instanceof MeicamCaption) {
            MeicamCaption meicamCaption = (MeicamCaption) caption;
            if (mNvsTimeline != null) {
                mNvsTimeline.removeCaption(meicamCaption.getNvsCaption());
                return true;
            }
        } else if (caption instanceof MeicamCompoundCaption) {
            MeicamCompoundCaption meicamCompoundCaption = (MeicamCompoundCaption) caption;
            if (mNvsTimeline != null) {
                mNvsTimeline.removeCompoundCaption(meicamCompoundCaption.getNvsCompoundCaption());
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAICaptionSize() {
        int size = 0;
        if (mCaptionList != null && mCaptionList.size() > 0) {
            for (int i = 0; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                if (baseCaption != null && baseCaption.getCaptionType() == 1) {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public List<BaseCaption> getAllAiCaptions() {
        List<BaseCaption> lists = new ArrayList<>();
        if (mCaptionList != null) {
            for (BaseCaption baseCaption : mCaptionList) {
                if (baseCaption.getCaptionType() == 1) {
                    lists.add(baseCaption);
                }
            }
        }
        return lists;
    }


    @Override
    public void clearAICaption() {
        if (mCaptionList != null && mCaptionList.size() > 0) {
            Iterator<BaseCaption> iterator = mCaptionList.iterator();
            while (iterator.hasNext()) {
                BaseCaption caption = iterator.next();
                if (caption.getCaptionType() == 1) {
                    if (mNvsTimeline != null) {
                        if (caption instanceof MeicamCaption) {
                            mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                        } else if (caption instanceof MeicamCompoundCaption) {
                            mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                        }
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * For type 1 captions lying fully inside [inPoint, outPoint], only the NVS objects are
     * removed; the data entries stay in mCaptionList. Invalid or inverted bounds are logged and
     * ignored.
     */
    public void trimTouchDownRemoveCaption(long inPoint, long outPoint) {
        if (inPoint < 0 || outPoint < 0 || (outPoint <= inPoint)) {
            Debugger.error("MeicamTimeline", "trimTouchDownRemoveCaption :inTime or outTIme info is wrong");
            return;
        }
        if (mCaptionList != null && mCaptionList != null && mCaptionList.size() > 0) {
            for (int i = 0; i < mCaptionList.size(); i++) {
                BaseCaption caption = mCaptionList.get(i);
                // Null entries pass this test, but the next condition filters them out, so only
                // non-null type 1 captions go on.
                if(caption == null || caption.getCaptionType() == 1){
                    if(caption != null && caption.getInTime() >= inPoint && caption.getOutTime() <= outPoint){
                        if (mNvsTimeline != null) {
                            if (caption instanceof MeicamCaption) {
                                mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                            } else if (caption instanceof MeicamCompoundCaption) {
                                mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除在trimTouchDown中添加的、完全落在新入点和出点之间的AI字幕
     */
    public void trimTouchUpRemoveCaption(long newInPoint,long newOutPoint) {
       if (newInPoint < 0 || newOutPoint < 0 || newOutPoint <= newInPoint) {
           Debugger.logError("MeicamTimeline", "trimTouchUpRemoveCaption :inTime or outTIme info is wrong");
           return;
       }
        //普通字幕
        for (NvsTimelineCaption caption = mNvsTimeline.getFirstCaption(); caption != null; ) {
            // The next caption is fetched before the current one may be removed, so the walk can
            // continue after a removal.
            NvsTimelineCaption nextCaption = mNvsTimeline.getNextCaption(caption);
            Object attachment = caption.getAttachment("trimDownAddCaption");
            // Only captions tagged with the trimDownAddCaption attachment whose value is
            // "AICaption" and that lie fully inside the new range are removed.
            if (attachment != null && attachment.equals("AICaption") && caption.getInPoint() >= newInPoint && caption.getOutPoint() <= newOutPoint) {
                mNvsTimeline.removeCaption(caption);
            }
            caption = nextCaption;
        }
        //复合字幕
        for (NvsTimelineCompoundCaption caption = mNvsTimeline.getFirstCompoundCaption(); caption != null;) {
            // Same walk and test for compound captions, using the compound overload of
            // getNextCaption.
            NvsTimelineCompoundCaption captionNext = mNvsTimeline.getNextCaption(caption);
            Object attachment = caption.getAttachment("trimDownAddCaption");
            if (attachment != null && attachment.equals("AICaption") && caption.getInPoint() >= newInPoint && caption.getOutPoint() <= newOutPoint) {
                mNvsTimeline.removeCompoundCaption(caption);
            }
            caption = captionNext;
        }
    }

    /**
     * 修改与之对应的ai字幕的inTime & outTime
     * @param startIindex 从该索引后开始改
     * @param captureIntervea 减少的时间
     */
    @Override
    public void reduceCaptionInAndOutTime(int startIindex, long captureIntervea) {
        if (mCaptionList != null && startIindex >= 0 && mCaptionList.size() >= startIindex) {
            for (int i = startIindex; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                if(baseCaption.getCaptionType() == 1){
                    baseCaption.setInTime(baseCaption.getInTime()-captureIntervea);
                    baseCaption.setOutTime(baseCaption.getOutTime()-captureIntervea);
                    Debugger.logDebug("MeicamTimeline", "reduceCaptionInAndOutTime: "+i+","+baseCaption.getInTime()+","+baseCaption.getOutTime());
                }
            }
        }
     }

    /**
     * 修改与之对应的ai字幕的inTime & outTime
     * @param startIindex 从该索引后开始改
     * @param addIntervea 增加时间
     */
    @Override
    public void addCaptionInAndOutTime(int startIindex, long addIntervea) {
        if (mCaptionList != null && startIindex >= 0 && mCaptionList.size() >= startIindex) {
            for (int i = startIindex; i < mCaptionList.size(); i++) {
                BaseCaption baseCaption = mCaptionList.get(i);
                if (baseCaption.getCaptionType() == 1) {
                    baseCaption.setInTime(baseCaption.getInTime() + addIntervea);
                    baseCaption.setOutTime(baseCaption.getOutTime() + addIntervea);
                    Debugger.logDebug("MeicamTimeline", "addCaptionInAndOutTime: " + i + "," + baseCaption.getInTime() + "," + baseCaption.getOutTime());
                }
            }
        }
    }


    /**
     * 重新设置人脸贴纸的inTime和outTime
     */

    public void refreshFaceStickerInAndOutTime(){
        IVideoTrack videoTrack = getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError("MeicamTimeline", "refreshFaceStickerInAndOutTime videoTrack == null");
            return;
        }
        for (IVideoClip clip : videoTrack.getClipList()) {
            CustomClipEffect customClipEffect = (CustomClipEffect) clip.getEffectByType(7);
            if (customClipEffect != null) {
                customClipEffect.setInTime(customClipEffect.getInTime());
                customClipEffect.setOutTime(customClipEffect.getOutTime());
            }
        }
    }

    @Override
    public BaseCaption getCaption(int index) {
        if (index < 0) {
            Debugger.logError("MeicamTimeline", "getCaption index is less than zero");
            return null;
        } else if (index >= mCaptionList.size()) {
            Debugger.logError("MeicamTimeline", "getCaption index is " + index + ", but size is " + mCaptionList.size());
            return null;
        } else {
            return mCaptionList.get(index);
        }
    }

    @Override
    public int getCaptionCount() {
        return mCaptionList.size();
    }

    private boolean haveNvsAttach() {
        return mNvsTimeline != null;
    }

    @Override
    public MeicamTimeline clone() {
        if (mSkipAudio) {
            IAudioTrack audioTrack = getAudioTrack(0);
            if (audioTrack != null) {
                audioTrack.removeAllClips();
            }
        }
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        MeicamTimeline newTimeline = null;
        try {
            newTimeline = gson.fromJson(gson.toJson(this), this.getClass());
        } catch (Exception ex) {
            Debugger.logError("MeicamTimeline", "clone error ：" + ex);
        }
        return newTimeline == null ? new MeicamTimeline() : newTimeline;
    }

    public void removeEffect(BaseVideoTimelineEffect baseVideoTimelineEffect) {
        // Removes a timeline effect from mEffectList and its NVS object; other effect classes are
        // logged and ignored.
        if (!(baseVideoTimelineEffect instanceof MeicamTimelineEffect)) {
            Debugger.logError("MeicamTimeline", "removeEffect baseVideoTimelineEffect is not MeicamTimelineEffect "+baseVideoTimelineEffect);
            return;
        }

        mEffectList.remove(baseVideoTimelineEffect);
        MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) baseVideoTimelineEffect;
        if (mNvsTimeline != null) {
            mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
        }
    }

    private void removeEffect(int index) {
        // Removes by index; the entry must be a MeicamTimelineEffect, or the cast fails.
        MeicamTimelineEffect meicamTimelineEffect = (MeicamTimelineEffect) mEffectList.remove(index);
        if (mNvsTimeline != null) {
            mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
        }
    }

    private void clearStickerEffects() {
        // Index loops advance only when nothing is removed, so the element that moves into slot i
        // is still checked. Only animated stickers from an AI template are removed, while every
        // static sticker and merge effect in mEffectList goes, whatever its origin.
        for (int i = 0; i < mAnimatedStickerList.size(); ) {
            BaseSticker baseSticker = mAnimatedStickerList.get(i);
            if (baseSticker instanceof MeicamAnimatedSticker) {
                if (!((MeicamAnimatedSticker) baseSticker).isFromAiTemplate()) {
                    i++;
                    continue;
                }
                MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) mAnimatedStickerList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
                }
            } else {
                i++;
            }
        }
        // removeEffect(i) shifts the list left, which is why i is not incremented after it.
        for (int i = 0; i < mEffectList.size(); ) {
            BaseVideoEffect baseVideoEffect = mEffectList.get(i);
            if (baseVideoEffect instanceof MeicamStickerEffect || baseVideoEffect instanceof OpMergeEffect) {
                removeEffect(i);
            } else {
                i++;
            }
        }
    }

    private void clearTimelineFxes() {
        // Removes AI template entries from mVideoFxList: a native effect loses its one NVS effect,
        // a custom effect all of its own. Other entries, including track effects of other classes,
        // stay.
        if (mVideoFxList == null) {
            return;
        }
        Iterator<BaseVideoFx> it = mVideoFxList.iterator();
        BaseVideoFx baseVideoFx;
        MeicamTimelineEffect meicamTimelineEffect;
        while (it.hasNext()) {
            baseVideoFx = it.next();
            if (baseVideoFx != null && baseVideoFx.isFromAiTemplate()) {
                if (baseVideoFx instanceof MeicamTimelineEffect) {
                    meicamTimelineEffect = (MeicamTimelineEffect) baseVideoFx;
                    if (mNvsTimeline != null) {
                        mNvsTimeline.removeTimelineVideoFx(meicamTimelineEffect.getNvsVideoFx());
                    }
                    it.remove();
                } else if (baseVideoFx instanceof CustomEffect) {
                    CustomEffect customEffect = (CustomEffect) baseVideoFx;
                    if (customEffect.getTimelineFxList() != null) {
                        for (NvsTimelineVideoFx timelineVideoFx : customEffect.getTimelineFxList()) {
                            if (mNvsTimeline != null && timelineVideoFx != null) {
                                mNvsTimeline.removeTimelineVideoFx(timelineVideoFx);
                            }
                        }
                    }
                    it.remove();
                }
            }
        }
    }

    /**
     * 删除timeline上所有特效及转场
     */
    public void clearAllEffectAndTransitions() {
        if (mVideoTrackList == null || mVideoTrackList.isEmpty()) {
            return;
        }
        MeicamVideoTrack videoTrack = mVideoTrackList.get(0);
        videoTrack.removeAllTransitions();
        int count = videoTrack.getClipCount();
        for (int i = 0; i < count; i++) {
            MeicamVideoClip clip = (MeicamVideoClip) videoTrack.getClip(i);
            if (clip != null) {
                clip.removeAllEffect();
                clip.setCuttedTailorSize(0, 0);
            }
        }

        // Only the list is emptied here; no NVS removal is made for these entries.
        mEffectList.clear();

        //删除动画贴纸
        for (int i = 0; i < mAnimatedStickerList.size();) {
            BaseSticker baseSticker = mAnimatedStickerList.get(i);
            if (baseSticker instanceof MeicamAnimatedSticker && ((MeicamAnimatedSticker) baseSticker).isFromAiTemplate()) {
                MeicamAnimatedSticker meicamAnimatedSticker = (MeicamAnimatedSticker) mAnimatedStickerList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeAnimatedSticker(meicamAnimatedSticker.getNvsAnimatedSticker());
                }
            }else {
                i++;
            }
        }

        //删除时间线特效
        for (int i = 0; i < mVideoFxList.size(); ) {
            BaseVideoFx fx = mVideoFxList.get(i);
            if (fx instanceof MeicamTimelineEffect && ((MeicamTimelineEffect) fx).isFromAiTemplate()) {
                MeicamTimelineEffect effect = (MeicamTimelineEffect) mVideoFxList.remove(i);
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(effect.getNvsVideoFx());
                }
            } else {
                i++;
            }
        }

        //删除滤镜
        for (int i = 0; i < mFilterFxList.size(); ) {
            BaseVideoFx fx = mFilterFxList.get(i);
            if (fx instanceof MeicamTimelineEffect && ((MeicamTimelineEffect) fx).isFromAiTemplate()) {
                MeicamTimelineEffect effect = (MeicamTimelineEffect) mFilterFxList.remove(i);
                if (mNvsTimeline != null) {

                    mNvsTimeline.removeTimelineVideoFx(effect.getNvsVideoFx());
                }
            } else {
                i++;
            }
        }

        //去除音频轨道
        for (int i = getAudioTrackCount() - 1; i >= 0; i--) {
            IAudioTrack audioTrack = getAudioTrack(i);
            if (audioTrack != null) {
                removeAudioTrack(i);
            }
        }

        //去除画外音字幕
        List<BaseCaption> captionList = getNarratorCaption(this);
        if (captionList != null && !captionList.isEmpty()) {
            for (BaseCaption narratorCaption: captionList) {
                removeCaption(narratorCaption);
            }
        }

    }

    private List<BaseCaption> getNarratorCaption(ITimeline iTimeline) {
        // Returns null, not an empty list, when the timeline is null or has no captions; otherwise
        // it returns captions of types 4 and 5.
        if (iTimeline == null) {
            Debugger.logError("MeicamTimeline", "getNarratorCaption: current timeline is null");
            return null;
        }

        List<BaseCaption> captionList = iTimeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError("MeicamTimeline", "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> narratorList = new ArrayList<>();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                narratorList.add(caption);
            }
        }
        return narratorList;
    }

    @Override
    public void setTemplateId(int templateId) {
        mTemplateId = templateId;
    }

    @Override
    public int getTemplateId() {
        return mTemplateId;
    }

    @Override
    public void setMusicId(int musicId) {
        mMusicId = musicId;
    }

    @Override
    public int getMusicId() {
        return mMusicId;
    }

    @Override
    public void setMusicPointType(int musicPointType) {
        mMusicPointType = musicPointType;
        Debugger.logDebug("MeicamTimeline", "setMusicPointType:" + musicPointType);
    }

    @Override
    public int getMusicPointType() {
        return mMusicPointType;
    }

    @Override
    public boolean isNeedRecognizeAiCaption() {
        return mNeedRecognizeAiCaption;
    }

    @Override
    public void setNeedRecognizeAiCaption(boolean needRecognizeAiCaption) {
        Debugger.logDebug("MeicamTimeline", "setNeedRecognizeAiCaption: " + needRecognizeAiCaption);
        mNeedRecognizeAiCaption = needRecognizeAiCaption;
    }

    @Override
    public void setRecommendTemplateId(int templateId) {
        mRecommendTemplateId = templateId;
    }

    @Override
    public int getRecommendTemplateId() {
        return mRecommendTemplateId;
    }

    @Override
    public void removeTemplateElements(boolean keepMusic) {
        if (keepMusic) {
            clearStickerEffects();
            clearTimelineFxes();
        } else {
            clearAllEffectAndTransitions();
        }
        for (int i = 0; i < mCaptionList.size(); ) {
            BaseCaption baseCaption = mCaptionList.get(i);
            // Same advance-only-when-kept loop as clearStickerEffects, so removals do not skip
            // entries.
            if (baseCaption == null || !baseCaption.isFromAiTemplate()) {
                i++;
                continue;
            }
            BaseCaption caption = mCaptionList.remove(i);
            if (caption != null) {
                if (mNvsTimeline != null) {
                    if (caption instanceof MeicamCaption) {
                        mNvsTimeline.removeCaption(((MeicamCaption) caption).getNvsCaption());
                    } else if (caption instanceof MeicamCompoundCaption) {
                        mNvsTimeline.removeCompoundCaption(((MeicamCompoundCaption) caption).getNvsCompoundCaption());
                    }
                }
            }
        }
        setTemplateId(-1);
        setMusicPointType(-1);
    }

    @Override
    public boolean removeFromCaptionList(BaseCaption baseCaption) {
        mCaptionList.remove(baseCaption);
        return true;
    }

    @Override
    public void setAiCaptionVisible(boolean bShow) {
        mAICaptionsVisible = bShow;
    }

    @Override
    public boolean getAiCaptionsVisible() {
        return mAICaptionsVisible;
    }

    @Override
    public String getMusicPath() {
        IAudioTrack baseAudioTrack = getAudioTrack(0);
        if (baseAudioTrack == null) {
            return mMusicPath;
        }
        List<IAudioClip> clipList = baseAudioTrack.getClipList();
        if (clipList == null || clipList.isEmpty()) {
            return mMusicPath;
        }
        if (!TextUtil.isEmpty(clipList.get(0).getFilePath())) {
            return clipList.get(0).getFilePath();
        }
        return mMusicPath;
    }

    @Override
    public ArrayList<String> getMusicPathList() {
        ArrayList<String> musicPaths = new ArrayList<String>();
        int count = getAudioTrackCount();
        for (int i = 0; i < count; i++) {
            IAudioTrack baseAudioTrack = getAudioTrack(i);
            if (baseAudioTrack != null) {
                int clipCount = baseAudioTrack.getClipCount();
                for (int j = 0; j < clipCount; j++) {
                    MeicamAudioClip meicamAudioClip = (MeicamAudioClip) baseAudioTrack.getClip(j);
                    if (meicamAudioClip != null) {
                        musicPaths.add(meicamAudioClip.getFilePath());
                    }
                }
            }
        }
        return musicPaths;
    }


    @Override
    public void setMusicPath(String path) {
        mMusicPath = path;
    }

    /**
     * The two flags hold only while the rebuild runs and are reset to false afterwards. Later
     * scale calls, for example in addOutputWatermark, therefore use scale 1.
     */
    public boolean rebuildTimeline(Context context, NvsTimeline timeline, boolean needChangeTimeline, boolean needToAdaptionResolution) {
        mNeedChangeTimeline = needChangeTimeline;
        mNeedAdaptationResolution = needToAdaptionResolution;
        boolean ret = rebuildTimeline(context, timeline);
        mNeedChangeTimeline = false;
        mNeedAdaptationResolution = false;
        return ret;
    }

    /**
     * Binds the given timeline and rebuilds it completely from the data lists. Each step that
     * fails returns false at once and leaves a partly filled timeline. A null timeline returns
     * false without binding.
     */
    public boolean rebuildTimeline(Context context, NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError("MeicamTimeline", "timeline is null!");
            return false;
        }
        mNvsTimeline = timeline;
        // Emptying first keeps a rebuild on an already filled timeline from creating duplicate
        // tracks, effects and captions.
        clearTimeline(mNvsTimeline);
        rebuildSize(mNvsTimeline);
        if (!rebuildVideoTrack(context, mNvsTimeline)) {
            return false;
        }
        if (!rebuildAudioTrack(mNvsTimeline)) {
            return false;
        }
        // Passes a copy of mCaptionList, so the rebuild loop is not affected by list changes.
        if (!rebuildCaption(mNvsTimeline, getCaptionList())) {
            return false;
        }
        if (!rebuildAnimatedSticker(mNvsTimeline)) {
            return false;
        }
        if (!rebuildCaptionTemplate(mNvsTimeline)) {
            return false;
        }
        if (!rebuildTailClipSticker(mNvsTimeline)) {
            return false;
        }
        if (!TextUtils.isEmpty(mTailCaptionText)) {
            rebuildTailCaption();
        }
        if (!rebuildTimelineVideoFx(mNvsTimeline)) {
            return false;
        }
        if (!rebuildWaterMark(mNvsTimeline)) {
            return false;
        }
        // 1,000,000 is one second in the SDK's microsecond time base, matching the microsecond
        // note on IMAGE_MOVE_MIN_DURATION.
        mNvsTimeline.setAudioFadeOutDuration(1000000L);
        return true;
    }

    /**
     * Re-creates watermark NVS objects. Caption watermarks lose their NVS caption and are added
     * again through rebuildCaption, while hidden AI ones are skipped. Sticker watermarks have
     * their NVS effect removed and added again. Returns false only when no timeline is bound.
     */
    private boolean rebuildWaterMark(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError("MeicamTimeline", "rebuildWaterMark is null!");
            return false;
        }
        if (mNvsTimeline == null) {
            Debugger.logError("MeicamTimeline", "rebuildWaterMark, timeline is null!");
            return false;
        }
        Debugger.logDebug("MeicamTimeline", "rebuildWaterMark");
        List<BaseCaption> caps = new ArrayList<>();
        for (BaseWaterMark waterMark : mWatermarkList) {
            if (waterMark instanceof MeicamCaptionWatermark) {
                BaseCaption cap = waterMark.getCaption();
                // A hidden AI caption is skipped before removeNvsCaption, so its existing NVS
                // object is left as it is.
                if (cap.getCaptionType() == 1 && !mAICaptionsVisible) {
                    continue;
                }
                caps.add(cap);
                removeNvsCaption(cap);
            } else if (waterMark instanceof MeicamStickerWatermark) {
                BaseVideoTimelineEffect cap = waterMark.getSticker();
                Debugger.logDebug("MeicamTimeline", "rebuildWaterMark");
                if (cap instanceof MeicamTimelineEffect) {
                    MeicamTimelineEffect sticker = (MeicamTimelineEffect) cap;

                    if (mNvsTimeline != null && sticker.getNvsVideoFx() != null) {
                        mNvsTimeline.removeTimelineVideoFx(sticker.getNvsVideoFx());
                    }

                    addEffectToNvsObject(sticker);
                }
            }
        }

        if (!caps.isEmpty()) {
            rebuildCaption(timeline, caps);
        }
        return true;
    }

    /**
     * Calls changeVideoSize only when the timeline has no resolution or its image size differs
     * from the stored mWidth and mHeight.
     */
    private void rebuildSize(NvsTimeline nvsTimeline) {
        Debugger.logDebug("MeicamTimeline", "rebuildSize:width = " + mWidth + ",mHeight" + mHeight);
        NvsVideoResolution nvsVideoResolution = nvsTimeline.getVideoRes();
        if (nvsVideoResolution == null) {
            nvsTimeline.changeVideoSize(mWidth, mHeight);
        } else {
            if (nvsVideoResolution.imageWidth != mWidth || nvsVideoResolution.imageHeight != mHeight) {
                nvsTimeline.changeVideoSize(mWidth, mHeight);
            }
        }
    }

    @Override
    public float getCurMakeRatio() {
        if (mHeight == 0 || mWidth == 0) {
            return 1.0F;
        }
        return mWidth / (float) mHeight;
    }

    public String getTailCaptionText() {
        return mTailCaptionText;
    }

    @Override
    public void setTailCaptionText(String tailCaptionText) {
        mTailCaptionText = tailCaptionText;

        if (null == tailCaptionText) {
            mIsRemoveTailCaption = true;
        }
    }

    @Override
    public void removeTailCaptionData() {
        mTailCaptionText = null;

        if (mCaptionList == null || mCaptionList.isEmpty()) {
            return;
        }
        for (int i = mCaptionList.size() - 1; i >= 0; i--) {
            BaseCaption captionData = mCaptionList.get(i);
            // 3 为片尾字幕
            if (captionData.getCaptionType() == 3) {
                mCaptionList.remove(captionData);
                return;
            }
        }
    }

    /**
     * Appends one NVS track per data track, in order, and binds it. It re-adds the clips, sets
     * transitions, and re-times the tail effects. A failed track or clip append returns false. The
     * aspect ratio stays 0 when the size is unset and is pushed to track 0 only.
     */
    private boolean rebuildVideoTrack(Context context, NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError("MeicamTimeline", "timeline is null!");
            return false;
        }
        // 获取当前制作比例
        float ratio = 0;
        if (mHeight != 0 && mWidth != 0) {
            ratio = mWidth / (float) mHeight;
            if (mVideoTrackList.size() > 0) {
                mVideoTrackList.get(0).setCurMakeRatio(ratio);
            }
        }

        MeicamVideoTrack meicamVideoTrack = null;
        NvsVideoTrack nvsVideoTrack = null;
        for (int i = 0; i < mVideoTrackList.size(); i++) {
            meicamVideoTrack = mVideoTrackList.get(i);
            nvsVideoTrack = nvsTimeline.appendVideoTrack();
            if (nvsVideoTrack == null) {
                Debugger.logError("MeicamTimeline", "nvsVideoTrack is null!");
                return false;
            }

            // 音量为0时改为静音并恢复增益
            Volume volume = meicamVideoTrack.getVolumeGain();
            // A saved left volume of 0 is turned into mute with unity gain, so 0 is stored as mute
            // rather than as silent gain.
            if (volume != null && volume.getLeftVolume() == 0.0F) {
                meicamVideoTrack.setMuted(true);
                meicamVideoTrack.setVolumeGain(1.0F, 1.0F);
            }

            // 绑定对象
            meicamVideoTrack.bindNvsObject(nvsVideoTrack);
            List<? extends IVideoClip> videoClipList = meicamVideoTrack.getClipList();
            Debugger.logDebug("MeicamTimeline", "videoClipList size:" + videoClipList.size() + "");
            // 添加所有片段
            for (IVideoClip videoClip : videoClipList) {
                String filePath = videoClip.getFilePath();
                // Under scoped storage, paths outside the app's files directory are turned into
                // URIs. The file path must be non-null, because startsWith is called on it.
                if (AppUtil.getInstance().getAppGlobal().isScopedStorage() && !filePath.startsWith(FileUtil.getFilesDirPath())) {
                    filePath = UriUtils.checkAndGetUriByFilePath(context, filePath, videoClip.getFileSystemPath());
                }
                // When the path changed, both the file path and the source path are updated so
                // later reads use the same reference.
                if (!TextUtils.equals(filePath, videoClip.getFilePath())) {
                    videoClip.setFilePath(filePath);
                    videoClip.setSrcFilePath(filePath);
                }
                NvsVideoClip nvsVideoClip;
                // NVS track 0 is filled by appendClip, which places clips one after another; other
                // tracks use addClip at each clip's stored in point.
                if (nvsVideoTrack.getIndex() == 0) {
                    // 轨道索引0时，调用NvsVideoTrack.appendClip(filePath, trimIn, trimOut)，第0轨自动排列
                    nvsVideoClip = nvsVideoTrack.appendClip(filePath, videoClip.getTrimIn(), videoClip.getTrimOut());
                } else {
                    // 轨道索引大于0时，调用NvsVideoTrack.addClip(filePath, inPoint, trimIn, trimOut)，使用指定位置
                    nvsVideoClip = nvsVideoTrack.addClip(filePath, videoClip.getInPoint(), videoClip.getTrimIn(), videoClip.getTrimOut());
                }

                Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack nvsVideoTrack clipCount: " + nvsVideoTrack.getClipCount() + "    SrcFilePath  " + videoClip.getSrcFilePath()
                        + "    FilePath: " + videoClip.getFilePath() + "    ReversePath: " + videoClip.getReversePath() + "    ReverseSourceFilePath: " + videoClip.getReverseSourceFilePath());

                // One missing clip aborts the whole rebuild with false, leaving the tracks built
                // so far in place.
                if (nvsVideoClip == null) {
                    Debugger.logError("MeicamTimeline", "NvsVideoClip is null!, trimIn = " + videoClip.getTrimIn() + ",trimOut = " + videoClip.getTrimOut());
                    return false;
                }
                rebuildClip(ratio, i, meicamVideoTrack, videoClip, nvsVideoClip);
            }

            // 添加转场
            for (int j = 0; j < nvsVideoTrack.getClipCount(); j++) {
                BaseTransition baseTransition = null;
                baseTransition = meicamVideoTrack.getTransition(j);
                if (baseTransition == null) {
                    nvsVideoTrack.setBuiltinTransition(j, "");
                    continue;
                }
                if (!(baseTransition instanceof MeicamVideoTransition)) {
                    Debugger.logError("MeicamTimeline", "transition is not MeicamVideoTransition class!");
                    continue;
                }

                MeicamVideoTransition meicamVideoTransition = (MeicamVideoTransition) baseTransition;
                if (meicamVideoTransition.getType() == 0) {
                    nvsVideoTrack.setPackagedTransition(j, meicamVideoTransition.getName());
                } else {
                    nvsVideoTrack.setBuiltinTransition(j, meicamVideoTransition.getName());
                }
            }

            // The tail effects take the tail clip's in and out points. When the track reports a
            // tail clip but returns none, the tail effect list is emptied.
            if (meicamVideoTrack.isContainTailClip()) {
                IVideoClip videoClip = meicamVideoTrack.getTailClip();
                if (videoClip != null) {
                    for (int j = 0; j < mTailClipEffectList.size(); j++) {
                        mTailClipEffectList.get(j).setInTime(videoClip.getInPoint());
                        mTailClipEffectList.get(j).setOutTime(videoClip.getOutPoint());
                    }
                } else {
                    mTailClipEffectList.clear();
                }
            }
        }
        return true;
    }

    /**
     * 重新构建video clip
     *
     * @param ratio            宽高比
     * @param trackIndex       轨道索引
     * @param meicamVideoTrack 轨道数据
     * @param videoClip        剪辑数据
     * @param nvsVideoClip     nvs剪辑
     */
    private void rebuildClip(float ratio, int trackIndex, MeicamVideoTrack meicamVideoTrack, IVideoClip videoClip, NvsVideoClip nvsVideoClip) {
        // The track index stored on the clip comes from the data track's position in
        // mVideoTrackList, not from the trackIndex argument.
        videoClip.setTrackIndex(mVideoTrackList.indexOf(meicamVideoTrack));
        List<BaseVideoClipEffect> videoClipEffectList = videoClip.getEffectList();
        if (null != videoClipEffectList) {
            boolean entity = isOriginalAndNot1080P();
            for (BaseVideoClipEffect videoClipEffect : videoClipEffectList) {
                if (!(videoClipEffect instanceof BaseStoryBoardVideoClipEffect)) {
                    continue;
                }
                // Only storyboard effects of effect type 1 have their Trans X and Trans Y local
                // values scaled; the scaled value is written back into the effect.
                if (videoClipEffect.getEffectType() != 1) {
                    continue;
                }

                Map<String, Float> localFloatParams = ((BaseStoryBoardVideoClipEffect) videoClipEffect).getLocalFloatParams();
                for (Map.Entry<String, Float> floatParam : localFloatParams.entrySet()) {
                    String key = floatParam.getKey();
                    float value = floatParam.getValue();
                    if (key.equals("Trans X") || key.equals("Trans Y")) {
                        // isOriginalAndNot1080P picks the original scale over the resolution
                        // scale. For example, with scale 0.5 a Trans X of 100 becomes 50.
                        value *= entity ? getOriginalScale() : getResolutionScale();
                    }
                    videoClipEffect.setLocalFloatValue(floatParam.getKey(), value);
                }
            }
        }

        videoClip.bindNvsObject(nvsVideoClip);
        // Pan and scan are applied only to NVS clips of type 0.
        if (nvsVideoClip.getType() == 0) {
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack,setPanAndScan,MeicamTimeline");
            nvsVideoClip.setPanAndScan(videoClip.getPan(), videoClip.getScan());
        }

        // 设置图片运动模式
        if (videoClip.getVideoType() == 1) {
            videoClip.startTranseFromImage(ratio, isNeedPicMove());
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack,setImageMotionMode");
            nvsVideoClip.setImageMotionMode(videoClip.getImageMotionMode());
            nvsVideoClip.setImageMotionAnimationEnabled(videoClip.getImageMotionAnimationEnabled());
        }
        // 启动 Smart ROI 以裁剪 clip 的画面。根据已探测到的视频 roi 特征来动态裁剪画面
        nvsVideoClip.enableVideoClipROI(videoClip.isEnableVideoClipROI());

        // 设置定位裁剪（非均匀缩放变换）
        nvsVideoClip.setImageMotionROI(videoClip.getStartROI(), videoClip.getEndROI());

        // 变速
        nvsVideoClip.changeSpeed(videoClip.getSpeed(), videoClip.getKeepAudioPitch());
        // 设置不透明度
        nvsVideoClip.setOpacity(videoClip.getOpacity());
        // 混合模式
        nvsVideoClip.setBlendingMode(videoClip.getBlendingMode());

        // 设置视频剪辑附加旋转
        nvsVideoClip.setExtraVideoRotation(videoClip.getExtraVideoRotation());

        // 填充模式
        if (videoClip.isFillPadding()) {
            Debugger.logDebug("MeicamTimeline", "rebuildVideoTrack index:" + videoClip.getDuration());
            nvsVideoClip.setClipWrapMode(2);
        }

        // 添加未上屏特效
        List<BaseVideoClipEffect> videoClipEffects = videoClip.getRawEffectList();
        for (BaseVideoClipEffect bcEffect : videoClipEffects) {
            NvsVideoFx videoFx = null;
            boolean isMeicamEffect = bcEffect instanceof MeicamVideoClipEffect;
            if (!isMeicamEffect && (!(bcEffect instanceof CustomClipEffect))) {
                Debugger.logError("MeicamTimeline", "bcEffect is not MeicamVideoClipEffect or CustomClipEffect class!");
                continue;
            }
            int effectType = bcEffect.getType();

            switch (effectType) {
                case 0:
                    videoFx = nvsVideoClip.appendRawPackagedFx(bcEffect.getName());
                    break;
                case 1:
                    videoFx = nvsVideoClip.appendRawBuiltinFx(bcEffect.getName());
                    break;
                case 2:
                    CustomClipEffect customEffect = (CustomClipEffect) bcEffect;
                    customEffect.setVideoClip(videoClip);
                    customEffect.setVideoClipType(videoClip.getVideoType());
                    List<NvsCustomVideoFx.Renderer> customRenderList = customEffect.getRendererList();
                    if (customRenderList != null) {
                        for (NvsCustomVideoFx.Renderer render : customRenderList) {
                            customEffect.addFx(nvsVideoClip.appendRawCustomFx(render));
                        }
                    }
                    break;
            }
            if (null == videoFx) {
                Debugger.logError("MeicamTimeline", "videoFx is null!");
                continue;
            }

            if (isMeicamEffect) {
                ((MeicamVideoClipEffect) bcEffect).setNvsVideoFx(videoFx);
            }
        }

        if (videoClipEffectList != null) {
            // 添加上屏特效
            for (BaseVideoClipEffect bcEffect : videoClipEffectList) {
                boolean isMeicamEffect = bcEffect instanceof MeicamVideoClipEffect;
                if (!isMeicamEffect && (!(bcEffect instanceof CustomClipEffect))) {
                    Debugger.logError("MeicamTimeline", "effect is not MeicamVideoClipEffect or CustomClipEffect class!");
                    continue;
                }
                // Property effects do not get their own NVS effect. They are attached to the
                // clip's property effect, as the second property for play type 1 and the first for
                // any other.
                if (bcEffect.isPropertyEffect()) {
                    nvsVideoClip.enablePropertyVideoFx(true);
                    NvsVideoFx propertyVideoFx = nvsVideoClip.getPropertyVideoFx();
                    if (propertyVideoFx == null) {
                        Debugger.logError("MeicamTimeline", "rebuildClip, propertyVideoFx is null");
                        // A missing property effect returns from rebuildClip. The remaining
                        // effects and the default background for this clip are then not rebuilt.
                        return;
                    }
                    if (videoClip instanceof MeicamVideoClip) {
                        if (bcEffect.getEffectPlayType() == 1) {
                            ((MeicamVideoClip) videoClip).addSecondProperty(propertyVideoFx, bcEffect);
                        } else {
                            ((MeicamVideoClip) videoClip).addFirstProperty(propertyVideoFx, bcEffect);
                        }
                    }
                    continue;
                }

                NvsVideoFx videoFx = null;
                int effectType = bcEffect.getType();
                switch (effectType) {
                    case 0:
                        videoFx = nvsVideoClip.appendPackagedFx(bcEffect.getName());
                        break;
                    case 1:
                        videoFx = nvsVideoClip.appendBuiltinFx(bcEffect.getName());
                        break;
                    case 2:
                        CustomClipEffect customEffect = (CustomClipEffect) bcEffect;
                        customEffect.setVideoClip(videoClip);
                        customEffect.setVideoClipType(videoClip.getVideoType());
                        // A face sticker, effect type 7, is re-timed from fractions of the clip
                        // duration. With clip in 2,000,000, duration 4,000,000, offset 0.25 and
                        // percentage 0.5, it runs from 3,000,000 to 5,000,000.
                        if (bcEffect.getEffectType() == 7) {
                            long duration = (long) (videoClip.getDuration() * customEffect.getDurationPercentage());
                            long offset = (long) (videoClip.getDuration() * customEffect.getClipOffset());
                            bcEffect.setInTime(videoClip.getInPoint() + offset);
                            bcEffect.setOutTime(bcEffect.getInTime() + duration);
                        }

                        List<NvsCustomVideoFx.Renderer> customRenderList = customEffect.getRendererList();
                        if (customRenderList != null) {
                            for (NvsCustomVideoFx.Renderer render : customRenderList) {
                                customEffect.addFx(nvsVideoClip.appendCustomFx(render));
                            }
                        }
                        break;
                }
                if (videoFx == null) {
                    Debugger.logError("MeicamTimeline", "videoFx is null!");
                    continue;
                }

                if (isMeicamEffect) {
                    ((MeicamVideoClipEffect) bcEffect).setNvsVideoFx(videoFx);
                }

                // For Transform 2D, each stored region setting, including the keyframed regions by
                // time, is written back through its setter once the NVS effect is bound.
                boolean isTransform2D = bcEffect.getName().equals("Transform 2D");
                if (isTransform2D) {
                    bcEffect.setRegional(bcEffect.isRegional());
                    bcEffect.setIgnoreBackground(bcEffect.getIgnoreBackground());

                    if (bcEffect.hasKeyframe()) {
                        HashMap<Long, float[]> keyframeRegions = bcEffect.getTimeRegions();
                        if (keyframeRegions != null) {
                            for (Map.Entry<Long, float[]> regionValue : keyframeRegions.entrySet()) {
                                bcEffect.setRegionAtTime(regionValue.getValue(), regionValue.getKey());
                            }
                        }
                    } else {
                        float[] region = bcEffect.getRegion();
                        bcEffect.setRegion(region);
                    }
                } else if (bcEffect.getEffectType() != 0) {
                    bcEffect.setFilterMask(true);
                    if (TextUtils.equals("Mask Generator", bcEffect.getName())) {
                        bcEffect.setRegional(bcEffect.isRegional());
                        bcEffect.setIgnoreBackground(bcEffect.getIgnoreBackground());
                        bcEffect.setInverseRegion(bcEffect.isInverseRegion());
                        bcEffect.setRegionInfo(bcEffect.getRegionInfo());
                        bcEffect.setRegionalFeatherWidth(bcEffect.getRegionalFeatherWidth());
                    }
                }

                // isOriginalAndNot1080P is evaluated again for each effect; it depends only on
                // mResolution and the size.
                boolean entity = isOriginalAndNot1080P();
                if (bcEffect.hasKeyframe()) {
                    Map<String, HashMap<Long, Float>> timeFloatParams = bcEffect.getTimeFloatParams();
                    for (Map.Entry<String, HashMap<Long, Float>> floatParam : timeFloatParams.entrySet()) {
                        String noPropertyKey = floatParam.getKey();
                        HashMap<Long, Float> mKeyFrameInfoList = floatParam.getValue();
                        for (Map.Entry<Long, Float> keyFrameInfo : mKeyFrameInfoList.entrySet()) {
                            long key = keyFrameInfo.getKey();
                            float value = keyFrameInfo.getValue();
                            // By operator precedence, Trans Y is scaled for any effect, but Trans
                            // X only for Transform 2D. In the original-ratio case X passes mWidth
                            // and Y passes mHeight to getPipResolutionScale.
                            if ((isTransform2D && noPropertyKey.equals("Trans X")) || noPropertyKey.equals("Trans Y")) {
                                value *= entity ? (noPropertyKey.equals("Trans X") ? getPipResolutionScale(mWidth) : getPipResolutionScale(mHeight)) : getResolutionScale();
                            }
                            videoFx.setFloatValAtTime(floatParam.getKey(), value, key);
                        }
                    }
                } else {
                    Map<String, Float> cameraFloatParams = bcEffect.getFloatParams();
                    for (Map.Entry<String, Float> floatParam : cameraFloatParams.entrySet()) {
                        String key = floatParam.getKey();
                        float value = floatParam.getValue();
                        // Same scaling rule as the keyframed branch, applied to plain float
                        // parameters.
                        if ((isTransform2D && key.equals("Trans X")) || key.equals("Trans Y")) {
                            value *= entity ? (key.equals("Trans X") ? getPipResolutionScale(mWidth) : getPipResolutionScale(mHeight)) : getResolutionScale();
                        }
                        videoFx.setFloatVal(floatParam.getKey(), value);
                    }
                }

                Map<String, String> stringParams = bcEffect.getStringParams();
                for (Map.Entry<String, String> floatParam : stringParams.entrySet()) {
                    videoFx.setStringVal(floatParam.getKey(), floatParam.getValue());
                }

                Map<String, Boolean> booleanParams = bcEffect.getBooleanParams();
                for (Map.Entry<String, Boolean> floatParam : booleanParams.entrySet()) {
                    videoFx.setBooleanVal(floatParam.getKey(), floatParam.getValue());
                }

                // Filter intensity comes from the effect's mStrength, except for Transform 2D and
                // Storyboard, whose intensity is not set.
                if (isMeicamEffect) {
                    String effectName = bcEffect.getName();
                    if (!"Transform 2D".equals(effectName)
                            && !"Storyboard".equals(effectName)) {
                        videoFx.setFilterIntensity(((MeicamVideoClipEffect) bcEffect).mStrength);
                    }
                }
            }
        }

        // Only clips on data track 0 rebuild their default background.
        if (trackIndex == 0) {
            setDefaultSourceBackground(videoClip);
        }

    }

    /**
     * Replaces the clip's background storyboard. Existing type 1 effects are removed, and a clone
     * of the main one is kept. When there was none, the effect manager creates one for the
     * timeline size and clip duration; otherwise the kept one recalculates its parameters. Cartoon
     * effects (effect type 0) are then moved around it.
     */
    public void setDefaultSourceBackground(IVideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        BaseVideoClipEffect backgroundEffect = removeSourceBackground(videoClip);
        if (backgroundEffect == null) {
            IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
            if (effectManager == null) {
                Debugger.logError("MeicamTimeline", "setDefaultSourceBackground, effectManager is null");
                return;
            }
            // The effect manager gets the timeline size and clip duration; a null manager logs and
            // returns.
            backgroundEffect = effectManager.createEffect(getWidth(), getHeight(), videoClip.getDuration());
        } else {
            float[] region = null;
            BaseVideoClipEffect transform2D = videoClip.getEffect("Transform 2D");
            if (transform2D != null) {
                region = transform2D.getRegion();
            }
            if (backgroundEffect instanceof BaseStoryBoardVideoClipEffect) {
                if (getWidth() != 0 && getHeight() != 0) {
                    BaseStoryBoardVideoClipEffect backGround = (BaseStoryBoardVideoClipEffect) backgroundEffect;
                    int clipWidth;
                    int clipHeight;
                    Map<String, String> localOnlyMap;
                    // The clip size comes from the Transform 2D region corners when present. A
                    // region of 100, 200, 900, 1400 gives 800x1200.
                    if (region != null) {
                        clipWidth = (int) Math.abs(region[2] - region[0]);
                        clipHeight = (int) Math.abs(region[3] - region[1]);
                    } else {
                        clipWidth = videoClip.getWidth();
                        clipHeight = videoClip.getHeight();
                        localOnlyMap = videoClip.getLocalOnlyMap();
                        if (localOnlyMap != null && !localOnlyMap.isEmpty()) {
                            // Without a region, positive template sizes in the local-only map
                            // override the clip's own size. Missing, zero or unparsable values
                            // keep it.
                            String width = localOnlyMap.getOrDefault("extra_tamplateclip_width", "0");
                            String height = localOnlyMap.getOrDefault("extra_tamplateclip_height", "0");
                            Integer clipWidthRule = Utils.stringToInteger(width);
                            if (clipWidthRule != null && clipWidthRule > 0) {
                                clipWidth = clipWidthRule;
                            }

                            Integer clipHeightRule = Utils.stringToInteger(height);
                            if (clipHeightRule != null && clipHeightRule > 0) {
                                clipHeight = clipHeightRule;
                            }
                        }
                    }

                    backGround.buildEffectParam(backGround.getDirPath(), backGround.getSourceFileName(), backGround.getEffectStrength(), getWidth(), getHeight(),
                            clipWidth, clipHeight, videoClip.getDuration(), videoClip.getExtraVideoRotation(), backGround.getSubType(),
                            videoClip.hasKeyframeEffect());
                } else {
                    // With a zero timeline width or height nothing is appended, so the clip keeps
                    // no background after the removal above.
                    Debugger.logError("MeicamTimeline", "setDefaultSourceBackground, width or height divide_by_zero");
                    return;
                }
            }
        }

        if (backgroundEffect instanceof BaseStoryBoardVideoClipEffect) {
            // For sub type 3, cartoon effects are re-added before the background itself. For other
            // sub types, the background's sub effects come first, then the cartoon effects, then
            // the background.
            if (((BaseStoryBoardVideoClipEffect) backgroundEffect).getSubType() == 3) {
                List<BaseVideoClipEffect> cartoonEffects = getCartoonEffect(videoClip);
                if (!CollectionUtils.isEmpty(cartoonEffects)) {
                    for (BaseVideoClipEffect item : cartoonEffects) {
                        videoClip.addCartoonEffect(item);
                    }
                }
                videoClip.appendStoryBoardFx(backgroundEffect);
            } else {
                List<BaseVideoClipEffect> list = backgroundEffect.getSubEffectList();
                for (BaseVideoClipEffect item : list) {
                    videoClip.appendStoryBoardFx(item);
                }
                List<BaseVideoClipEffect> cartoonEffects = getCartoonEffect(videoClip);
                if (!CollectionUtils.isEmpty(cartoonEffects)) {
                    for (BaseVideoClipEffect item : cartoonEffects) {
                        videoClip.addCartoonEffect(item);
                    }
                }
                videoClip.appendStoryBoardFx(backgroundEffect);
            }
        }
    }

    /**
     * Removes every effect of effect type 1 from the clip and returns a clone of the last main
     * one, or null. The clone must be a MeicamBackgroundStoryboard, or the cast fails.
     */
    private BaseVideoClipEffect removeSourceBackground(IVideoClip videoClip) {
        BaseVideoClipEffect backgroundEffect = null;
        List<BaseVideoClipEffect> list = videoClip.getEffectList();
        if (CollectionUtils.isEmpty(list)) {
            return backgroundEffect;
        }
        for (BaseVideoClipEffect effect : list) {
            if (effect.getEffectType() == 1) {
                if (effect.isMainEffect()) {
                    backgroundEffect = (MeicamBackgroundStoryboard) effect.clone();
                }
                videoClip.removeEffect(effect);
            }
        }
        return backgroundEffect;

    }

    /**
     * Removes effect type 0 effects from the clip and returns them. The result is null when the
     * clip has no effects and an empty list when none match.
     */
    private List<BaseVideoClipEffect> getCartoonEffect(IVideoClip videoClip) {
        List<BaseVideoClipEffect> cartoonEffect = null;
        List<BaseVideoClipEffect> list = videoClip.getEffectList();
        if (CollectionUtils.isEmpty(list)) {
            return cartoonEffect;
        }
        cartoonEffect = new ArrayList<>();
        for (BaseVideoClipEffect effect : list) {
            if (effect.getEffectType() == 0) {
                cartoonEffect.add(effect);
                videoClip.removeEffect(effect);
            }
        }
        return cartoonEffect;

    }

    /**
     * Appends one NVS audio track per data track and re-adds each clip at its in point with trim,
     * speed and fades. A null track or clip is logged and skipped, and the method still returns
     * true.
     */
    private boolean rebuildAudioTrack(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.e("MeicamTimeline", "timeline is null!");
            return false;
        }
        Iterator it = mAudioTrackList.iterator();
        while (it.hasNext()) {
            MeicamAudioTrack meicamAudioTrack = (MeicamAudioTrack) it.next();
            NvsAudioTrack appendAudioTrack = nvsTimeline.appendAudioTrack();
            if (appendAudioTrack == null) {
                Debugger.e("MeicamTimeline", "nvsAudioTrack is null!");
            } else {
                meicamAudioTrack.bindNvsObject(appendAudioTrack);
                for (IAudioClip iAudioClip : meicamAudioTrack.getClipList()) {
                    NvsAudioClip addClip = appendAudioTrack.addClip(iAudioClip.getFilePath(), iAudioClip.getInPoint(), iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
                    if (addClip == null) {
                        Debugger.e("MeicamTimeline", "nvsAudioClip is null!");
                    } else {
                        iAudioClip.bindNvsObject(addClip);
                        addClip.changeSpeed(iAudioClip.getSpeed(), iAudioClip.getKeepAudioPitch());
                        addClip.setFadeInDuration(iAudioClip.getFadeInDuration());
                        addClip.setFadeOutDuration(iAudioClip.getFadeOutDuration());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Re-lays the track by repeating its first clip until the video length is filled. The copy's
     * parameters start from the first clip's trim range. Speed, volume and fades are read from the
     * new MeicamAudioClip built from those parameters, while mute, display name and attachments
     * come from the original clip.
     */
    public boolean cycleMusicToTargetTrack(boolean needCycle, IAudioTrack iAudioTrack) {
        if (iAudioTrack == null) {
            Debugger.e("MeicamTimeline", "syncAudioToTargetTrack: audio track is null");
            return false;
        } else if (!needCycle) {
            return true;
        } else {
            List<IAudioClip> clipList = iAudioTrack.getClipList();
            if (clipList.size() == 0) {
                Debugger.e("MeicamTimeline", "There is no audioClip here!");
                return false;
            }
            IAudioClip iAudioClip = clipList.get(0);
            AudioClipParams audioClipParams = new AudioClipParams(iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
            audioClipParams.setFilePath(iAudioClip.getFilePath()).setFileName(iAudioClip.getResourceType()).setMusicId(iAudioClip.getMusicId()).setLabel(iAudioClip.getFileSystemPath());
            IAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
            if (!iAudioTrack.removeAllClips()) {
                Debugger.e("MeicamTimeline", "removeAllClips error!");
                return false;
            }
            long duration = getDuration();
            long audioDuration = meicamAudioClip.getDuration();
            long position = 0L;
            // Stops when the video is under 500 or the audio piece under 1000 time units, after
            // the clips were already removed from the track.
            if (duration < 500 || audioDuration < 1000) {
                Debugger.e("MeicamTimeline", "Too small! maxVideoDuration = " + duration + " audioDuration = " + audioDuration);
                return false;
            }
            while (position < duration) {
                // The last piece is cut to fit. With a 10,000,000 video and a 0 to 4,000,000
                // piece, the copies start at 0 and 4,000,000. At 8,000,000 the trim out becomes
                // 2,000,000, so the total is exactly 10,000,000. The shared params keep this
                // shorter trim from then on.
                if (((double) ((meicamAudioClip.getTrimOut() - meicamAudioClip.getTrimIn()) + position)) >= ((double) duration)) {
                    audioClipParams.setTrimOut(meicamAudioClip.getTrimIn() + (duration - position));
                }
                IAudioClip appendAudioClip = iAudioTrack.appendAudioClip(audioClipParams);
                if (appendAudioClip == null) {
                    Debugger.e("MeicamTimeline", "audioClip is null!");
                    return false;
                }
                Volume volumeGain = meicamAudioClip.getVolumeGain();
                if (volumeGain == null) {
                    Debugger.e("MeicamTimeline", "audioClipVolume is null!");
                } else {
                    appendAudioClip.setVolumeGain(volumeGain.getLeftGain(), volumeGain.getRightGain());
                }
                appendAudioClip.copyAttachment(iAudioClip);
                appendAudioClip.setMuted(iAudioClip.isMuted());
                appendAudioClip.setDisplayName(iAudioClip.getDisplayName());
                appendAudioClip.setSpeed(meicamAudioClip.getSpeed(), meicamAudioClip.getKeepAudioPitch());
                appendAudioClip.setFadeInDuration(meicamAudioClip.getFadeInDuration());
                appendAudioClip.setFadeOutDuration(meicamAudioClip.getFadeOutDuration());
                // The position advances by the appended clip's duration, which reflects its speed.
                position += appendAudioClip.getDuration();
            }
            if (haveNvsAttach()) {
                this.mNvsTimeline.setAudioFadeOutDuration(1000000L);
            }
            return true;
        }
    }

    @Override
    public boolean syncAudioToVideo() {
        if (!this.mNeedCycleMusic) {
            Debugger.debug("MeicamTimeline", "syncAudioToVideo: needn't cycle music according to video track, just check duration");
            long duration = getDuration();
            for (MeicamAudioTrack meicamAudioTrack : this.mAudioTrackList) {
                // Scans from the last clip. A clip starting at or after the end is removed, and i
                // jumps back to the new last index, so the scan restarts from the end.
                for (int i = meicamAudioTrack.getClipCount() - 1; i >= 0; i--) {
                    IClip clip = meicamAudioTrack.getClip(i);
                    if (clip == null) {
                        continue;
                    }
                    if (clip.getInPoint() >= duration) {
                        meicamAudioTrack.removeClip(i, false);
                        i = meicamAudioTrack.getClipCount() - 1;
                    } else if (clip.getOutPoint() > duration) {
                        long trimOut = clip.getTrimOut();
                        // A clip crossing the end is dropped when less than 100,000 of it remains.
                        // Otherwise its trim out is cut by the overflow: in 9,000,000, out
                        // 12,000,000, trim out 5,000,000 and duration 10,000,000 give trim out
                        // 3,000,000.
                        if (duration - clip.getInPoint() < 100000) {
                            meicamAudioTrack.removeClip(i, false);
                        } else {
                            clip.setTrimOutPoint(trimOut - (clip.getOutPoint() - duration), true);
                        }
                    }
                }
            }
            return true;
        }
        // clearAudioTrack also copies each NVS clip's in point into its data clip before the NVS
        // tracks are removed.
        clearAudioTrack(this.mNvsTimeline);
        Iterator it = this.mAudioTrackList.iterator();
        while (it.hasNext()) {
            MeicamAudioTrack meicamAudioTrack = (MeicamAudioTrack) it.next();
            if (haveNvsAttach()) {
                NvsAudioTrack appendAudioTrack = this.mNvsTimeline.appendAudioTrack();
                if (appendAudioTrack == null) {
                    Debugger.e("MeicamTimeline", "nvsAudioTrack is null!");
                    return false;
                }
                meicamAudioTrack.bindNvsObject(appendAudioTrack);
            }
            List<IAudioClip> clipList = meicamAudioTrack.getClipList();
            if (clipList.size() == 0) {
                Debugger.e("MeicamTimeline", "There is no audioClip here!");
            } else {
                // The fades of the old last clip are saved here and applied to the new last clip
                // after re-laying.
                long fadeInDuration = clipList.get(clipList.size() - 1).getFadeInDuration();
                long fadeOutDuration = clipList.get(clipList.size() - 1).getFadeOutDuration();
                IAudioClip iAudioClip = clipList.get(0);
                AudioClipParams audioClipParams = new AudioClipParams(iAudioClip.getTrimIn(), iAudioClip.getTrimOut());
                audioClipParams.setFilePath(iAudioClip.getFilePath()).setFileName(iAudioClip.getResourceType()).setMusicId(iAudioClip.getMusicId()).setLabel(iAudioClip.getFileSystemPath());
                IAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
                meicamAudioClip.copyAttachment(iAudioClip);
                meicamAudioClip.setNarratorCaptionList(iAudioClip.getNarratorCaptionList());
                if (!meicamAudioTrack.removeAllClips()) {
                    Debugger.e("MeicamTimeline", "removeAllClips error!");
                    return false;
                }
                long duration = getDuration();
                long audioDuration = meicamAudioClip.getDuration();
                long position = 0L;
                if (duration < 500 || audioDuration < 1000) {
                    Debugger.e("MeicamTimeline", "Too small! maxVideoDuration = " + duration + " audioDuration = " + audioDuration);
                    return false;
                }
                while (position < duration) {
                    if (((double) ((meicamAudioClip.getTrimOut() - meicamAudioClip.getTrimIn()) + position)) >= ((double) duration)) {
                        audioClipParams.setTrimOut(meicamAudioClip.getTrimIn() + (duration - position));
                    }
                    IAudioClip appendAudioClip = meicamAudioTrack.appendAudioClip(audioClipParams);
                    if (appendAudioClip == null) {
                        Debugger.e("MeicamTimeline", "audioClip is null!");
                        return false;
                    }
                    appendAudioClip.setNarratorCaptionList(meicamAudioClip.getNarratorCaptionList());
                    appendAudioClip.copyAttachment(meicamAudioClip);
                    Volume volumeGain = meicamAudioClip.getVolumeGain();
                    if (volumeGain == null) {
                        Debugger.e("MeicamTimeline", "audioClipVolume is null!");
                    } else {
                        appendAudioClip.setVolumeGain(volumeGain.getLeftGain(), volumeGain.getRightGain());
                    }
                    appendAudioClip.setMuted(iAudioClip.isMuted());
                    appendAudioClip.setTrackIndex(getTrackIndex(meicamAudioTrack));
                    appendAudioClip.setDisplayName(iAudioClip.getDisplayName());
                    appendAudioClip.setSpeed(meicamAudioClip.getSpeed(), meicamAudioClip.getKeepAudioPitch());
                    position += appendAudioClip.getDuration();
                    // Narrator audio is placed once and not repeated.
                    if (TextUtils.equals(meicamAudioClip.getResourceType(), "narrator")) {
                        Debugger.e("MeicamTimeline", "audio type is narrator, break");
                        break;
                    }
                }
                List<IAudioClip> newClipList = meicamAudioTrack.getClipList();
                if (!newClipList.isEmpty()) {
                    IAudioClip lastClip = newClipList.get(newClipList.size() - 1);
                    if (lastClip != null) {
                        lastClip.setFadeInDuration(fadeInDuration);
                        lastClip.setFadeOutDuration(fadeOutDuration);
                    }
                }
                if (haveNvsAttach()) {
                    this.mNvsTimeline.setAudioFadeOutDuration(1000000L);
                }
            }
        }
        return true;
    }

    @Override
    public BaseVideoTimelineEffect appendEffect(long inTime, long duration, String name, int type) {
        MeicamTimelineEffect meicamTimelineEffect = new MeicamTimelineEffect(name, type);
        meicamTimelineEffect.setInTime(inTime);
        meicamTimelineEffect.setOutTime(inTime + duration);
        addEffectToNvsObject(meicamTimelineEffect);
        this.mEffectList.add(meicamTimelineEffect);
        return meicamTimelineEffect;
    }

    /**
     * Removes the NVS object of every entry when bound, then empties the list. Entries must be
     * MeicamTimelineEffect instances, or the cast fails.
     */
    public void clearTimelineEffects() {
        if (this.mNvsTimeline != null) {
            for (BaseVideoTimelineEffect baseVideoTimelineEffect : this.mEffectList) {
                this.mNvsTimeline.removeTimelineVideoFx(((MeicamTimelineEffect) baseVideoTimelineEffect).getNvsVideoFx());
            }
        }
        this.mEffectList.clear();
    }

    /**
     * Adds one NVS custom timeline effect per renderer, spanning the effect's in to out time, and
     * gives the effect video track 0. A bound timeline is required, since it is dereferenced
     * without a check.
     */
    private void addCustomEffectListToNvs(BaseVideoFx baseVideoFx) {
        List<NvsCustomVideoFx.Renderer> rendererList;
        if (!(baseVideoFx instanceof CustomEffect)) {
            Debugger.e("MeicamTimeline", new StringBuilder("addEffectToNvsObject, meicamTimelineEffect is null:").append(baseVideoFx == null).toString());
            return;
        }
        CustomEffect customEffect = (CustomEffect) baseVideoFx;
        customEffect.setVideoTrack(getVideoTrack(0));
        if (baseVideoFx instanceof AiCustomEffect) {
            rendererList = ((AiCustomEffect) baseVideoFx).getRendererList();
        } else {
            rendererList = customEffect.getRendererList();
        }
        if (rendererList != null) {
            for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                customEffect.addTimelineFx(this.mNvsTimeline.addCustomTimelineVideoFx(baseVideoFx.getInTime(), baseVideoFx.getOutTime() - baseVideoFx.getInTime(), renderer));
            }
        }
    }

    /**
     * Creates the NVS effect by type: 0 packaged, 1 builtin, 2 custom from the first renderer of
     * an OpMergeEffect, which the cast requires. Other types leave it null. The result, even null,
     * is stored on the effect. Sticker effects then have size and translation scaled and written
     * back.
     */
    private void addEffectToNvsObject(MeicamTimelineEffect meicamTimelineEffect) {
        if (meicamTimelineEffect == null) {
            Debugger.e("MeicamTimeline", "addEffectToNvsObject, meicamTimelineEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsTimelineVideoFx nvsTimelineVideoFx = null;
            switch (meicamTimelineEffect.getType()) {
                case 0:
                    nvsTimelineVideoFx = this.mNvsTimeline.addPackagedTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                case 1:
                    nvsTimelineVideoFx = this.mNvsTimeline.addBuiltinTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                case 2:
                    Debugger.debug("MeicamTimeline", "addEffectToNvsObject BaseVideoClipEffect.TYPE_CUSTOMER_FX");
                    List<NvsCustomVideoFx.Renderer> renderers = ((OpMergeEffect) meicamTimelineEffect).getRenderers();
                    if (renderers != null && renderers.size() > 0) {
                        nvsTimelineVideoFx = this.mNvsTimeline.addCustomTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), renderers.get(0));
                        break;
                    } else {
                        nvsTimelineVideoFx = null;
                        break;
                    }
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            meicamTimelineEffect.setNvsVideoFx(nvsTimelineVideoFx);
            // Every created effect gets a filter mask except one whose builtin name is Transform
            // 2D.
            if (!(nvsTimelineVideoFx == null || nvsTimelineVideoFx.getBuiltinTimelineVideoFxName().equals("Transform 2D"))) {
                nvsTimelineVideoFx.setFilterMask(true);
            }
            if (meicamTimelineEffect instanceof MeicamStickerEffect) {
                // The scale is stored into the sticker's own size and translation. With scale 0.5,
                // a 200x100 sticker becomes 100x50, and the result is synced with the timeline
                // size.
                float originalScale = isOriginalAndNot1080P() ? getOriginalScale() : getResolutionScale();
                MeicamStickerEffect meicamStickerEffect = (MeicamStickerEffect) meicamTimelineEffect;
                meicamStickerEffect.setSize((int) (((float) meicamStickerEffect.getWidth()) * originalScale), (int) (((float) meicamStickerEffect.getHeight()) * originalScale));
                meicamStickerEffect.setTransition(meicamStickerEffect.getTransX() * originalScale, meicamStickerEffect.getTransY() * originalScale);
                meicamStickerEffect.syncPropertyToNvs(getWidth(), getHeight());
            }
        }
    }

    /**
     * Adds a packaged (type 0) or builtin (type 1) effect to NVS track trackIndex; type 2 creates
     * nothing. For types 0 and 1 the track must exist, since the lookup result is used without a
     * null check. Only a MeicamTrackEffect stores the result.
     */
    private void addEffectToTrackNvsObject(int trackIndex, BaseVideoTrackEffect baseVideoTrackEffect) {
        if (baseVideoTrackEffect == null) {
            Debugger.e("MeicamTimeline", "addEffectToTrackNvsObject, meicamVideoTrackEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsVideoTrack videoTrackByIndex = this.mNvsTimeline.getVideoTrackByIndex(trackIndex);
            NvsTrackVideoFx nvsTrackVideoFx = null;
            switch (baseVideoTrackEffect.getType()) {
                case 0:
                    nvsTrackVideoFx = videoTrackByIndex.addPackagedTrackVideoFx(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime() - baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getInstalledName());
                    break;
                case 1:
                    nvsTrackVideoFx = videoTrackByIndex.addBuiltinTrackVideoFx(baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getOutTime() - baseVideoTrackEffect.getInTime(), baseVideoTrackEffect.getInstalledName());
                    break;
                case 2:
                    break;
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            if (baseVideoTrackEffect instanceof MeicamTrackEffect) {
                ((MeicamTrackEffect) baseVideoTrackEffect).setNvsVideoFx(nvsTrackVideoFx);
            }
        }
    }

    /**
     * Only builtin filters (type 1) get an NVS effect; types 0 and 2 are bound to null, and a
     * created effect gets a filter mask.
     */
    private void addFilterEffectToNvsObject(MeicamTimelineEffect meicamTimelineEffect) {
        if (meicamTimelineEffect == null) {
            Debugger.e("MeicamTimeline", "addFilterEffectToNvsObject, meicamTimelineEffect is null");
        } else if (this.mNvsTimeline != null) {
            NvsTimelineVideoFx nvsTimelineVideoFx = null;
            switch (meicamTimelineEffect.getType()) {
                case 0:
                case 2:
                    break;
                case 1:
                    nvsTimelineVideoFx = this.mNvsTimeline.addBuiltinTimelineVideoFx(meicamTimelineEffect.getInTime(), meicamTimelineEffect.getOutTime() - meicamTimelineEffect.getInTime(), meicamTimelineEffect.getInstalledName());
                    break;
                default:
                    Debugger.e("MeicamTimeline", "appendEffect , type not found");
                    break;
            }
            meicamTimelineEffect.setNvsVideoFx(nvsTimelineVideoFx);
            if (nvsTimelineVideoFx != null) {
                nvsTimelineVideoFx.setFilterMask(true);
            }
        }
    }

    /**
     * The float parameter is truncated to an int track index, and both steps happen only while a
     * timeline is bound.
     */
    private void addAnimatedStickerToNvsObject(MeicamAnimatedSticker meicamAnimatedSticker, float trackIndex) {
        if (meicamAnimatedSticker == null) {
            Debugger.e("MeicamTimeline", "addAnimatedStickerToNvsObject, animatedStickerEffect is null");
        } else if (this.mNvsTimeline != null) {
            meicamAnimatedSticker.setNvsAnimatedSticker(this.mNvsTimeline.addAnimatedSticker(meicamAnimatedSticker.getInTime(), meicamAnimatedSticker.getOutTime() - meicamAnimatedSticker.getInTime(), meicamAnimatedSticker.getInstalledName()));
            meicamAnimatedSticker.setTrackIndex((int) trackIndex);
        }
    }

    /**
     * Re-adds mEffectList first, then rebuilds the shared AI parameter list before any AI effect
     * is set up, so each gets the complete list. Each mVideoFxList entry is then re-added by
     * class, with track effects also attached to their track. Filters come last.
     */
    private boolean rebuildTimelineVideoFx(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.e("MeicamTimeline", "timeline is null!");
            return false;
        } else if (this.mNvsTimeline == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoFx, timeline is null!");
            return false;
        } else {
            for (BaseVideoTimelineEffect baseVideoTimelineEffect : this.mEffectList) {
                addEffectToNvsObject((MeicamTimelineEffect) baseVideoTimelineEffect);
            }
            this.mTimeLineEffectParmList.clear();
            int size = this.mVideoFxList.size();
            for (int i = 0; i < size; i++) {
                BaseVideoFx baseVideoFx = this.mVideoFxList.get(i);
                if (baseVideoFx.getType() == 4) {
                    int fxId = (int) baseVideoFx.getFxId();
                    String effectName = baseVideoFx.getEffectName();
                    long inTime = this.mVideoFxList.get(i).getInTime();
                    long outTime = this.mVideoFxList.get(i).getOutTime();
                    PoseEffectRenderer.EffectParam effectParam = new PoseEffectRenderer.EffectParam();
                    Debugger.debug("MeicamTimeline", "rebuildTimelineVideoFx,aieffect id:" + fxId + ", inTime:" + inTime + ", outtime:" + outTime);
                    effectParam.id = fxId;
                    effectParam.inTime = inTime;
                    effectParam.outTime = outTime;
                    effectParam.name = effectName;
                    this.mTimeLineEffectParmList.add(effectParam);
                }
            }
            for (BaseVideoFx videoFx : this.mVideoFxList) {
                if (videoFx instanceof MeicamTimelineEffect) {
                    addEffectToNvsObject((MeicamTimelineEffect) videoFx);
                } else if (videoFx instanceof CustomEffect) {
                    if (videoFx instanceof AiCustomEffect) {
                        ((AiCustomEffect) videoFx).setEffectParamList(this.mTimeLineEffectParmList);
                    }
                    addCustomEffectListToNvs(videoFx);
                }
                if (videoFx instanceof BaseVideoTrackEffect) {
                    addEffectToTrackNvsObject(((BaseVideoTrackEffect) videoFx).getVideoTrackIndex(), (BaseVideoTrackEffect) videoFx);
                }
            }
            rebuildFilter();
            return true;
        }
    }

    @Override
    public void rebuildCustomVideoFx() {
        // Re-adds NVS effects for non-AI custom effects that end after the tail clip's in point.
        // Their existing NVS effects are not removed first. Nothing happens without a track 0 tail
        // clip.
        if (getVideoTrack(0) != null && getVideoTrack(0).getTailClip() != null) {
            long inPoint = getVideoTrack(0).getTailClip().getInPoint();
            for (BaseVideoFx baseVideoFx : this.mVideoFxList) {
                if (baseVideoFx.getOutTime() <= inPoint) {
                    Debugger.e("MeicamTimeline", "rebuildTailVideoFx, fx not at tail");
                } else if (!(baseVideoFx instanceof AiCustomEffect) && (baseVideoFx instanceof CustomEffect)) {
                    addCustomEffectListToNvs(baseVideoFx);
                }
            }
        }
    }

    /**
     * Rebuilds the default background of every clip on video track 0.
     */
    public void rebuildBackground() {
        if (this.mVideoTrackList != null && !this.mVideoTrackList.isEmpty()) {
            for (IVideoClip clip : this.mVideoTrackList.get(0).getClipList()) {
                setDefaultSourceBackground(clip);
            }
        }
    }

    /**
     * Replaces one NVS clip. The clip at clipIndex is removed and the stored file is inserted at
     * the same index, then rebuildClip runs on it. trackIndex and clipIndex must be valid, because
     * list access is unchecked. The URI conversion below happens after the insert, so the NVS clip
     * uses the stored path.
     */
    public void rebuildVideoClip(Context context, int trackIndex, int clipIndex) {
        if (this.mVideoTrackList == null || this.mVideoTrackList.isEmpty()) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  mVideoTrackList.isEmpty");
            return;
        }
        MeicamVideoTrack meicamVideoTrack = this.mVideoTrackList.get(trackIndex);
        if (meicamVideoTrack.getClipList() == null || meicamVideoTrack.getClipList().isEmpty()) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  getClipList.isEmpty");
            return;
        }
        NvsVideoTrack nvsVideoTrack = meicamVideoTrack.getNvsVideoTrack();
        if (nvsVideoTrack == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  nvsVideoTrack.isEmpty");
            return;
        }
        MeicamVideoClip meicamVideoClip = (MeicamVideoClip) meicamVideoTrack.getClipList().get(clipIndex);
        // aspect ratio of the timeline, 0 while its size is unset
        float aspectRatio = 0.0F;
        if (this.mHeight != 0 && this.mWidth != 0) {
            aspectRatio = (float) this.mWidth / this.mHeight;
        }
        nvsVideoTrack.removeClip(clipIndex, true);
        NvsVideoClip insertClip = nvsVideoTrack.insertClip(meicamVideoClip.getFilePath(), meicamVideoClip.getTrimIn(), meicamVideoClip.getTrimOut(), clipIndex);
        if (insertClip == null) {
            Debugger.e("MeicamTimeline", "rebuildVideoClip  nvsVideoClip.isEmpty");
            return;
        }
        String filePath = meicamVideoClip.getFilePath();
        if (AppUtil.getInstance().getAppGlobal().isUriPathEnabled()) {
            filePath = UriUtils.checkAndGetUriByFilePath(context, filePath, meicamVideoClip.getFileSystemPath());
        }
        if (!TextUtils.equals(filePath, meicamVideoClip.getFilePath())) {
            meicamVideoClip.setFilePath(filePath);
            meicamVideoClip.setSrcFilePath(filePath);
        }
        rebuildClip(aspectRatio, trackIndex, meicamVideoTrack, meicamVideoClip, insertClip);
    }

    @Override
    public void rebuildFaceSticker() {
        Debugger.logError(TAG, "rebuildFaceSticker");
        // 目前只考虑一条轨道的情况
        IVideoTrack videoTrack = getVideoTrack(0);
        if (videoTrack == null) {
            Debugger.logError(TAG, "rebuildFaceSticker videoTrack == null");
            return;
        }
        List<IVideoClip> videoClipList = videoTrack.getClipList();
        for (IVideoClip iVideoClip : videoClipList) {
            iVideoClip.rebuildFaceSticker();
        }
    }

    /**
     * Re-creates the NVS object of every MeicamAnimatedSticker; it always returns true once a
     * timeline is given.
     */
    private boolean rebuildAnimatedSticker(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildAnimatedSticker: timeline is null!");
            return false;
        }
        for (BaseSticker sticker : mAnimatedStickerList) {
            if (sticker instanceof MeicamAnimatedSticker) {
                rebuildAnimatedStickerToNvs(nvsTimeline, (MeicamAnimatedSticker) sticker);
            }
        }
        return true;
    }

    /**
     * Adds the sticker to the NVS timeline with its stored translation, scale, rotation and
     * affinity. The translation is first multiplied by the scale and written back into the
     * sticker: (100, -200) with scale 0.5 becomes (50, -100).
     */
    private void rebuildAnimatedStickerToNvs(final NvsTimeline nvsTimeline,
                                             final MeicamAnimatedSticker meicamAnimatedSticker) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildSticker: timeline is null!");
            return;
        }
        final NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = nvsTimeline.addAnimatedSticker(meicamAnimatedSticker.getInTime(),
                meicamAnimatedSticker.getOutTime() - meicamAnimatedSticker.getInTime(),
                meicamAnimatedSticker.getInstalledName());
        if (nvsTimelineAnimatedSticker == null) {
            Debugger.logError(TAG, "rebuildAnimatedSticker, nvsTimelineAnimatedSticker is null.");
            return;
        }
        PointF translation = meicamAnimatedSticker.getTranslation();
        if (isOriginalAndNot1080P()) {
            translation.x *= getOriginalScale();
            translation.y *= getOriginalScale();
        } else {
            translation.x *= getResolutionScale();
            translation.y *= getResolutionScale();
        }
        meicamAnimatedSticker.setTranslation(translation);
        nvsTimelineAnimatedSticker.setTranslation(meicamAnimatedSticker.getTranslation());
        nvsTimelineAnimatedSticker.setScale(meicamAnimatedSticker.getScale());
        nvsTimelineAnimatedSticker.setRotationZ(meicamAnimatedSticker.getRotation());
        nvsTimelineAnimatedSticker.setClipAffinityEnabled(meicamAnimatedSticker.getClipAffinityEnabled());
        meicamAnimatedSticker.setNvsAnimatedSticker(nvsTimelineAnimatedSticker);
        // The stored track index is set again now that the NVS sticker is bound.
        meicamAnimatedSticker.setTrackIndex(meicamAnimatedSticker.getTrackIndex());
    }

    /**
     * Re-creates each template's animated sticker and its captions as modular NVS captions. It
     * applies font, style, animation, scaled translation and scale, and the text attributes.
     * Optional attributes are set only when present: spacings above 0, non-empty colors, opacity
     * above 0.
     */
    private boolean rebuildCaptionTemplate(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildTailClipSticker: timeline is null!");
            return false;
        }
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            BaseSticker sticker = captionTemplate.getSticker();
            if (sticker instanceof MeicamAnimatedSticker) {
                rebuildAnimatedStickerToNvs(nvsTimeline, (MeicamAnimatedSticker) sticker);
            }
            for (BaseCaption caption : captionTemplate.getCaptionList()) {
                long duration = caption.getOutTime() - caption.getInTime();
                final NvsTimelineCaption nvsTimelineCaption =
                        nvsTimeline.addModularCaption(caption.getText(), caption.getInTime(), duration);
                if (nvsTimelineCaption == null) {
                    Debugger.logError(TAG, "caption is null!");
                    continue;
                }
                // A caption with a font file path registers that font and uses the returned
                // family; otherwise the stored family name is used.
                if (!TextUtils.isEmpty(caption.getFontPath())) {
                    nvsTimelineCaption.setFontFamily(EditorEngineGlobalContext.getInstance()
                            .getAssetManager(NvsStreamingContext.getContext())
                            .registerFontByFilePath(caption.getFontPath()));
                } else {
                    nvsTimelineCaption.setFontFamily(caption.getFontFamily());
                }
                nvsTimelineCaption.setFrameCaptionMaxFontSize(caption.getMaxFontSize());
                nvsTimelineCaption.setFontSize(caption.getFontSize());
                // Caption asset type 8 applies a modular caption context. Otherwise the newer
                // modular renderer is used, except for narrator types 4 and 5 or on older
                // versions, which apply a classic style.
                if (caption.getCaptionAssetType() == 8) {
                    nvsTimelineCaption.applyModularCaptionContext(caption.getCaptionStyleId());
                } else {
                    if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                        nvsTimelineCaption.applyModularCaptionRenderer(caption.getCaptionStyleId());
                    } else {
                        nvsTimelineCaption.applyCaptionStyle(caption.getCaptionStyleId());
                    }
                }
                nvsTimelineCaption.setTextColor(ColorUtil.toNvsColor(caption.getTextColor()));
                nvsTimelineCaption.applyModularCaptionInAnimation(caption.getInAnimationPackageId());
                nvsTimelineCaption.setModularCaptionInAnimationDuration(caption.getInAnimationDuration());
                PointF point = caption.getTranslation();
                float captionFinalScaleX = caption.getScaleX() * getResolutionScale();
                float captionFinalScaleY = caption.getScaleY() * getResolutionScale();

                // The original scale replaces the resolution scale for both translation and scale.
                // The translation is changed in place on the caption's point.
                if (isOriginalAndNot1080P()) {
                    point.x *= getOriginalScale();
                    point.y *= getOriginalScale();

                    captionFinalScaleX = caption.getScaleX() * getOriginalScale();
                    captionFinalScaleY = caption.getScaleY() * getOriginalScale();
                } else {

                    point.x *= getResolutionScale();
                    point.y *= getResolutionScale();
                }
                nvsTimelineCaption.setScaleX(captionFinalScaleX);
                nvsTimelineCaption.setScaleY(captionFinalScaleY);
                nvsTimelineCaption.setRotationZ(caption.getRotation());
                nvsTimelineCaption.setCaptionTranslation(point);
                nvsTimelineCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());

                nvsTimelineCaption.setBold(caption.isBold());
                nvsTimelineCaption.setTextFrameOriginRect(caption.getOriginRect());
                nvsTimelineCaption.setTextAlignment(caption.getCationAlignment());
                if (caption.getLetterSpacing() > 0) {
                    nvsTimelineCaption.setLetterSpacingType(1);
                    nvsTimelineCaption.setLetterSpacing(caption.getLetterSpacing());
                }
                if (caption.getLineSpacing() > 0) {
                    nvsTimelineCaption.setLineSpacing(caption.getLineSpacing());
                }
                if (!TextUtils.isEmpty(caption.getOutlineColor())) {
                    nvsTimelineCaption.setDrawOutline(caption.isDrawOutline());
                    nvsTimelineCaption.setOutlineColor(ColorUtil.toNvsColor(caption.getOutlineColor()));
                    nvsTimelineCaption.setOutlineWidth(caption.getOutlineWidth());
                }
                if (!TextUtils.isEmpty(caption.getShadowColor())) {
                    nvsTimelineCaption.setDrawShadow(caption.isDrawShadow());
                    nvsTimelineCaption.setShadowColor(ColorUtil.toNvsColor(caption.getShadowColor()));
                    nvsTimelineCaption.setShadowOffset(caption.getShadowOffset());
                    nvsTimelineCaption.setShadowFeather(caption.getShadowFeather());
                }
                if (!TextUtils.isEmpty(caption.getBackgroundColor())) {
                    nvsTimelineCaption.setBackgroundColor(ColorUtil.toNvsColor(caption.getBackgroundColor()));
                }
                if (caption.getOpacity() > 0) {
                    nvsTimelineCaption.setOpacity(caption.getOpacity());
                }
                nvsTimelineCaption.setItalic(caption.isItalic());
                nvsTimelineCaption.setUnderline(caption.isUnderline());
                if (caption instanceof MeicamCaption) {
                    ((MeicamCaption) caption).setNvsCaption(nvsTimelineCaption);
                }
                caption.setTrackIndex(caption.getTrackIndex());
            }
        }
        return true;
    }

    /**
     * True only when the label is not "1080P", the size is set, and the exact ratio index is 5 or
     * 6; this selects getOriginalScale over getResolutionScale.
     */
    private boolean isOriginalAndNot1080P() {
        if ("1080P".equals(mResolution)) {
            return false;
        }

        if (mWidth == 0 || mHeight == 0) {
            return false;
        }
        int ratioIndex = VideoUtils.getExactRatioIndex(mWidth, mHeight);
        if (ratioIndex == 5 || ratioIndex == 6) {
            return true;
        }

        return false;
    }

    /**
     * Returns 1 for "1080P", when adaptation is off, or when the size is unset. Otherwise it
     * returns a base length over 1920, where the base is the width for ratio indexes 1, 3 and 5
     * and the height for any other index. Width 1440 at index 5 gives 0.75.
     */
    private float getOriginalScale() {
        if ("1080P".equals(mResolution)) {
            return 1.0f;
        }
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        if (mHeight == 0 || mWidth == 0) {
            return 1.0f;
        }
        int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
        float resolutionScale = 1.0f;
        int baseLength = mHeight;
        switch (ratioIndex) {
            case 3:
            case 1:
            case 5:
                baseLength = mWidth;
                break;
            case 6:
            case 4:
            case 2:
                baseLength = mHeight;
                break;
            default:
                break;
        }

        resolutionScale = baseLength / 1920.0f;
        return resolutionScale;
    }

    /**
     * The argument named captionType is a length. 0 gives 1, adaptation off gives 1. Otherwise the
     * width or height is picked by ratio index as in getOriginalScale, the passed value is used
     * for unlisted indexes, and the result is divided by 1920. For example 1080 at an unlisted
     * index gives 0.5625. Unlike getOriginalScale, "1080P" is not checked.
     */
    private float getPipResolutionScale(int captionType) {
        if (captionType == 0) {
            return 1.0f;
        }
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
        float resolutionScale = 1.0f;
        // 其他比例时沿用传入的值
        int baseLength = captionType;

        switch (ratioIndex) {
            case 3:
            case 1:
            case 5:
                baseLength = mWidth;
                break;
            case 6:
            case 4:
            case 2:
                baseLength = mHeight;
                break;
            default:
                break;
        }
        resolutionScale = baseLength / 1920.0f;
        return resolutionScale;
    }

    /*
     * 获取分辨率变化 应该缩放的倍率
     */
    private float getResolutionScale() {
        if (!mNeedAdaptationResolution) {    //来自工程支持调整分辨率时，才使用scale调整。
            return 1.0f;
        }
        if (mWidth == 0 || mHeight == 0) {
            return 1.0f;
        }

        float resolutionScale = 1.0f;

        if ("1080P".equals(mResolution)) {
            resolutionScale = 1.0f;
        } else if ("480P".equals(mResolution)) {
            int ratioIndex = VideoUtils.getRatioIndex(mWidth, mHeight, true);
            switch (ratioIndex) {
                case 3:
                    resolutionScale = mWidth / 1920.0f;
                    break;
                case 4:
                    resolutionScale = mHeight / 1920.0f;
                    break;
                case 2:
                    resolutionScale = mWidth / 1080.0f;
                    break;
                case 1:
                case 0:
                    resolutionScale = mHeight / 1080.0f;
                    break;
                default:
                    break;
            }
        } else {
            Size resolution = new Size(mWidth, mHeight);
            Size standardSize = ResolutionHelper.getInstance().getResolutionLevel(resolution);
            int standardArea = standardSize.getHeight() * standardSize.getWidth();
            int highLevelArea = ResolutionHelper.RESOLUTION_2K.getHeight() * ResolutionHelper.RESOLUTION_2K.getWidth();
            int lowLevelArea = ResolutionHelper.RESOLUTION_720P.getHeight() * ResolutionHelper.RESOLUTION_720P.getWidth();
            // The bounds are strict, so a level whose area equals the 720P area still gets scaled:
            // a shorter side of 720 gives about 0.667.
            if (standardArea < highLevelArea && standardArea > lowLevelArea) {
                return 1.0f;
            }
            // 以较短边为基准
            int baseLength = mHeight;
            if (mHeight > mWidth) {
                baseLength = mWidth;
            }
            resolutionScale = baseLength / 1080.0f;
        }

        return resolutionScale;
    }

    /**
     * Re-creates tail effects on track index 0. Entries that are not animated stickers must be
     * MeicamTimelineEffect instances, or the cast fails.
     */
    private boolean rebuildTailClipSticker(final NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "rebuildTailClipSticker: timeline is null!");
            return false;
        }
        for (BaseVideoTimelineEffect effect : mTailClipEffectList) {
            if (effect instanceof MeicamAnimatedSticker) {
                addAnimatedStickerToNvsObject((MeicamAnimatedSticker) effect, 0);
            } else {
                addEffectToNvsObject((MeicamTimelineEffect) effect);
            }
        }
        return true;
    }

    /**
     * Creates NVS captions for the given list, skipping hidden AI captions. Compound captions get
     * one text per NVS slot. Other captions become modular or classic captions depending on
     * version and type, with font, color, animation, scaled translation and font size. A null list
     * or timeline returns false.
     */
    private boolean rebuildCaption(final NvsTimeline nvsTimeline, List<BaseCaption> captionList) {
        Debugger.logDebug(TAG, "rebuildCaption");
        if (nvsTimeline == null || captionList == null) {
            Debugger.logError(TAG, "timeline is null!");
            return false;
        }
        NvsVideoResolution videoRes = nvsTimeline.getVideoRes();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() == 1 && !mAICaptionsVisible) {
                continue;
            }
            final NvsTimelineCaption nvsTimelineCaption;
            long duration = caption.getOutTime() - caption.getInTime();

            Debugger.logDebug(TAG, " caption text: " + caption.getText()
                    + ", caption CaptionType: " + caption.getCaptionType()
                    + ", caption style: " + caption.getCaptionStyleId()
                    + ", caption fontFamily: " + caption.getFontFamily()
                    + ", caption fontId: " + caption.getFontID()
                    + ", caption fontSize: " + caption.getFontSize()
                    + ", translation: " + caption.getTranslation()
                    + ", caption scaleX:" + caption.getScaleX()
                    +", caption scaleY" + caption.getScaleY()
                    + ", caption duration" + duration
                    + ", caption in time: " + caption.getInTime()
                    + ", caption out time: " + caption.getOutTime()
                    + ", caption font path: " + caption.getFontPath()
            );
            if (caption instanceof MeicamCompoundCaption) {
                final NvsTimelineCompoundCaption nvsTimelineCompoundCaption =
                        nvsTimeline.addCompoundCaption(caption.getInTime(), duration, caption.getCaptionStyleId());
                if (nvsTimelineCompoundCaption == null) {
                    Debugger.logError(TAG, "compound caption is null!");
                    continue;
                }
                int captionCount = nvsTimelineCompoundCaption.getCaptionCount();
                // Slot texts are copied up to the slot count reported by the new NVS compound
                // caption, whatever the stored text count is.
                for (int i = 0; i < captionCount; i++) {
                    nvsTimelineCompoundCaption.setText(i, caption.getText(i));
                }
                PointF point = caption.getTranslation();
                float compoundCaptionFinalScaleX = caption.getScaleX() * getResolutionScale();
                float compoundCaptionFinalScaleY = caption.getScaleY() * getResolutionScale();

                // The translation is scaled in place and stored back, and the NVS compound caption
                // reads it from the caption.
                if (isOriginalAndNot1080P()) {
                    point.x *= getOriginalScale();
                    point.y *= getOriginalScale();

                    compoundCaptionFinalScaleX = caption.getScaleX() * getOriginalScale();
                    compoundCaptionFinalScaleY = caption.getScaleY() * getOriginalScale();
                } else {

                    point.x *= getResolutionScale();
                    point.y *= getResolutionScale();
                }
                caption.setTranslation(point);
                nvsTimelineCompoundCaption.setCaptionTranslation(caption.getTranslation());
                nvsTimelineCompoundCaption.setScaleX(compoundCaptionFinalScaleX);
                nvsTimelineCompoundCaption.setScaleY(compoundCaptionFinalScaleY);
                nvsTimelineCompoundCaption.setRotationZ(caption.getRotation());
                nvsTimelineCompoundCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
                ((MeicamCompoundCaption) caption).setNvsCompoundCaption(nvsTimelineCompoundCaption);
                ((MeicamCompoundCaption) caption).setTrackIndex(caption.getTrackIndex());
            } else {
                String captionStyleId;
                if (caption.getCaptionStyleId() == null) {
                    captionStyleId = "defaultCaptionId";
                } else {
                    captionStyleId = caption.getCaptionStyleId();
                }
                if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                    nvsTimelineCaption = nvsTimeline.addModularCaption(caption.getText(),
                            caption.getInTime(), duration);
                    if (nvsTimelineCaption != null) {
                        if (!TextUtils.isEmpty(caption.getFontPath())) {
                            nvsTimelineCaption.setFontFamily(EditorEngineGlobalContext.getInstance()
                                    .getAssetManager(NvsStreamingContext.getContext())
                                    .registerFontByFilePath(caption.getFontPath()));
                        } else {
                            nvsTimelineCaption.setFontFamily(caption.getFontFamily());
                        }
                        String color = caption.getTextColor();
                        String captionId = caption.getCaptionStyleId();
                        // "defaultCaptionId" becomes an empty renderer id. Both color branches
                        // apply the renderer, and only a non-white text color is set afterwards.
                        if ("defaultCaptionId".equals(caption.getCaptionStyleId())) {
                            captionId = "";
                        }
                        if ("#FFFFFFFF".equals(color)) {
                            nvsTimelineCaption.applyModularCaptionRenderer(captionId);
                        } else {
                            nvsTimelineCaption.applyModularCaptionRenderer(captionId);
                            nvsTimelineCaption.setTextColor(ColorUtil.toNvsColor(caption.getTextColor()));
                        }
                    }
                } else {
                    nvsTimelineCaption = nvsTimeline.addCaption(caption.getText(), caption.getInTime(),
                            duration, "defaultCaptionId".equals(captionStyleId) ? "" : caption.getCaptionStyleId());
                }
                if (nvsTimelineCaption == null) {
                    Debugger.logError(TAG, "caption is null!");
                    continue;
                }
                nvsTimelineCaption.applyModularCaptionInAnimation(caption.getInAnimationPackageId());
                nvsTimelineCaption.setModularCaptionInAnimationDuration(caption.getInAnimationDuration());
                PointF point = caption.getTranslation();
                float captionFinalScaleX = caption.getScaleX();
                float captionFinalScaleY = caption.getScaleY();
                // Narrator captions (types 4 and 5) keep their stored translation and scale
                // without any resolution scaling.
                if(caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                } else {
                    captionFinalScaleX = caption.getScaleX() * getResolutionScale();
                    captionFinalScaleY = caption.getScaleY() * getResolutionScale();
                    if (isOriginalAndNot1080P()) {
                        point.x *= getOriginalScale();
                        point.y *= getOriginalScale();

                        captionFinalScaleX = caption.getScaleX() * getOriginalScale();
                        captionFinalScaleY = caption.getScaleY() * getOriginalScale();
                    } else {
                        point.x *= getResolutionScale();
                        point.y *= getResolutionScale();
                    }
                }

                caption.setTranslation(point);
                nvsTimelineCaption.setCaptionTranslation(caption.getTranslation());
                nvsTimelineCaption.setScaleX(captionFinalScaleX);
                nvsTimelineCaption.setScaleY(captionFinalScaleY);
                nvsTimelineCaption.setRotationZ(caption.getRotation());

                nvsTimelineCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
                nvsTimelineCaption.setBold(caption.isBold());
                if (PhoneUtils.isVersionAtLeast12200() && caption.getCaptionType() != 4 && caption.getCaptionType() != 5) {
                    // A stored font size other than -1 is used as is. Otherwise, on a 1080x1920
                    // timeline, the one fixed style id gets 48 and other styles get 80, from the
                    // shorter side over 1080.
                    if (caption.getFontSize() != -1) {
                        nvsTimelineCaption.setFontSize(caption.getFontSize());
                    } else if (videoRes != null){
                        if ("D54DD109-D4CF-4F0A-8824-6F1C31F030D9".equalsIgnoreCase(captionStyleId)) {
                            nvsTimelineCaption.setFontSize(getUpdateCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        } else {
                            nvsTimelineCaption.setFontSize(getOldCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        }
                    }
                } else {
                    if (videoRes != null) {
                        // On the classic path only the default style gets a computed size: 64
                        // times the shorter side over 1080.
                        if ("defaultCaptionId".equals(captionStyleId)) {
                            nvsTimelineCaption.setFontSize(getCaptionFontSizeFromTimelineSize(videoRes.imageWidth, videoRes.imageHeight));
                        }
                    }
                }
                if (caption instanceof MeicamCaption) {
                    ((MeicamCaption) caption).setNvsCaption(nvsTimelineCaption);
                    ((MeicamCaption) caption).setTrackIndex(caption.getTrackIndex());
                }
                // Narrator captions without a saved back bounding get their position recalculated.
                // Otherwise the saved back translation's y is scaled and stored as the data
                // translation only; the NVS caption keeps what was set above.
                if (caption.getCaptionType() == 4 || caption.getCaptionType() == 5) {
                    if (caption.getBackBounding() == null || caption.getBackBounding().isEmpty()) {
                        rebuildCaptionTranslation(caption);
                    } else {
                        PointF backPoint = caption.getBackTranslation();
                        if (isOriginalAndNot1080P()) {
                            backPoint.y *= getOriginalScale();
                        } else {
                            backPoint.y *= getResolutionScale();
                        }
                        caption.setTranslation(backPoint);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Places a narrator caption vertically. Its height is the y difference of bounding vertices 0
     * and 1, or 17 without them. The offset from getCaptionBottom gets that height added for type
     * 5. The translation y is -height/2 + bottom + itemHeight/2: on 1080x1920 a main caption of
     * height 17 lands at -960 + 56 + 8.5 = -895.5.
     */
    private void rebuildCaptionTranslation(BaseCaption caption) {
        List<PointF> pointFList = caption.getBoundingRectangleVertices();
        float itemHeight = 17;
        if (pointFList != null && pointFList.size() >= 4) {
            PointF pointRightTop = pointFList.get(0);
            PointF pointRightBottom = pointFList.get(1);
            itemHeight = pointRightTop.y - pointRightBottom.y;
        }

        float bottom = 0;
        if(caption.getCaptionType() == 4) {
            bottom = MeicamTimeline.this.getCaptionBottom(caption.haveSubTitle());
        } else {
            bottom = MeicamTimeline.this.getCaptionBottom(caption.haveSubTitle()) + itemHeight;
        }

        final float y;
        PointF backPoint = null;
        // With zero height no translation or backup is set.
        if(getHeight() > 0) {
            y = -getHeight() * 1.0f /2 + bottom / getHeight() * getHeight() + itemHeight/2;
            backPoint = new PointF(0, y);
            caption.setTranslation(backPoint);
        }
        if(backPoint != null) {
            caption.setBackupTranslation(backPoint);
        }
    }

    /*
     * 清除时间线上的轨道、特效、字幕和贴纸
     */
    private void clearTimeline(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }

        clearVideoTrack(nvsTimeline);
        clearAudioTrack(nvsTimeline);
        clearTimelineVideoFx(nvsTimeline);
        clearCaption(nvsTimeline);
        clearAnimatedSticker(nvsTimeline);
    }

    private void clearVideoTrack(NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        // Tracks are removed from the last index down so the remaining indexes stay valid.
        for (int i = nvsTimeline.videoTrackCount() - 1; i >= 0; i--) {
            nvsTimeline.removeVideoTrack(i);
        }
    }

    /**
     * Before the NVS audio tracks are removed, each bound MeicamAudioClip takes its in point from
     * its NVS clip, so positions set through the engine are kept in data.
     */
    private void clearAudioTrack(NvsTimeline nvstimeline) {
        for (MeicamAudioTrack audiotrack : mAudioTrackList) {
            int clipCount = audiotrack.getClipCount();
            for (int index = 0; index < clipCount; index++) {
                IAudioClip clip = (IAudioClip) audiotrack.getClip(index);
                if (clip instanceof MeicamAudioClip) {
                    // restore the in point from the NVS clip
                    MeicamAudioClip meicamAudioClip = (MeicamAudioClip) clip;
                    NvsAudioClip nvsAudioClip = meicamAudioClip.getNvsAudioClip();
                    if (nvsAudioClip != null) {
                        meicamAudioClip.setInPoint(nvsAudioClip.getInPoint());
                    }
                }
            }
        }

        // Remove audio track from timeline
        if (nvstimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        for (int i = nvstimeline.audioTrackCount() - 1; i >= 0; i--) {
            nvstimeline.removeAudioTrack(i);
        }
    }

    private void clearTimelineVideoFx(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        NvsTimelineVideoFx timelineVideoFx = timeline.getFirstTimelineVideoFx();
        while (timelineVideoFx != null) {
            // removeTimelineVideoFx returns the next effect, so the loop walks and empties the
            // whole chain.
            timelineVideoFx = timeline.removeTimelineVideoFx(timelineVideoFx);
        }
    }

    /**
     * Remove previous filter on the timeline
     */
    private void clearFilter() {
        if (mNvsTimeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        Debugger.logDebug(TAG,"clearFilter");

        for (BaseVideoFx videoFx : mFilterFxList) {
            if (videoFx instanceof MeicamTimelineEffect) {
                MeicamTimelineEffect timelineEffect = (MeicamTimelineEffect) videoFx;
                if (mNvsTimeline != null) {
                    mNvsTimeline.removeTimelineVideoFx(timelineEffect.getNvsVideoFx());
                }
            }
        }
    }

    /**
     * Re add filter on the timeline
     */
    private void rebuildFilter() {
        Debugger.logDebug(TAG,"rebuildFilter");
        for (BaseVideoFx videoFx : mFilterFxList) {
            if (videoFx instanceof MeicamTimelineEffect) {
                MeicamTimelineEffect timelineEffect = (MeicamTimelineEffect) videoFx;
                addFilterEffectToNvsObject(timelineEffect);
                timelineEffect.setStringValue("Data File Path", videoFx.getStringValue("Data File Path"));
                timelineEffect.setStrength(videoFx.getStrength());
            }
        }
    }

    /**
     * Re-applies every filter from mFilterFxList: removes the current NVS filters, then re-creates
     * them.
     */
    public void syncFilterToTimeline() {
        clearFilter();
        rebuildFilter();
    }

    /**
     * Each remove call returns the next caption, so both loops empty the timeline of plain and
     * compound captions.
     */
    private void clearCaption(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return;
        }
        NvsTimelineCaption timelineCaption = timeline.getFirstCaption();
        while (timelineCaption != null) {
            timelineCaption = timeline.removeCaption(timelineCaption);
        }

        NvsTimelineCompoundCaption timelineCompoundCaption = timeline.getFirstCompoundCaption();
        while (timelineCompoundCaption != null) {
            timelineCompoundCaption = timeline.removeCompoundCaption(timelineCompoundCaption);
        }
    }

    private void clearAnimatedSticker(NvsTimeline timeline) {
        if (timeline == null) {
            Debugger.logError(TAG, "clearAnimatedSticker: timeline is null!");
            return;
        }
        // Same walk as clearCaption: removeAnimatedSticker returns the next sticker until none is
        // left.
        NvsTimelineAnimatedSticker timelineAnimatedSticker = timeline.getFirstAnimatedSticker();
        while (timelineAnimatedSticker != null) {
            timelineAnimatedSticker = timeline.removeAnimatedSticker(timelineAnimatedSticker);
        }
    }

    @Override
    public int getAiCacheStackId() {
        return mAiCacheStackId;
    }

    @Override
    public void setAiCacheStackId(int aiCacheStackId) {
        Debugger.logDebug(TAG, "setAiCacheStackId: " + aiCacheStackId);
        mAiCacheStackId = aiCacheStackId;
    }

    @Override
    public String getAiCaptionStyleId() {
        return mAiCaptionStyleId;
    }

    @Override
    public void setAiCaptionStyleId(String styleId) {
        mAiCaptionStyleId = styleId;
    }

    /**
     * Returns the live list; callers that change it change this timeline's effects.
     */
    public List<BaseVideoTimelineEffect> getVideoTimeLineEffects() {
        return mEffectList;
    }

    @Override
    public List<BaseSticker> getAnimatedStickers() {
        return mAnimatedStickerList;
    }

    @Override
    public List<BaseVideoFx> getVideoFxs() {
        return mVideoFxList;
    }

    @Override
    public List<BaseVideoFx> getFaceStickerList() {
        return mFaceStickerList;
    }

    /**
     * Returns a copy sorted by in time; a pair containing null compares as equal.
     */
    public List<BaseVideoFx> getFaceStickerListSort() {
        List<BaseVideoFx> faceStickerSortedList = new ArrayList<>(mFaceStickerList);
        faceStickerSortedList.sort(new Comparator<BaseVideoFx>() {
            @Override
            public int compare(BaseVideoFx o1, BaseVideoFx o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                return (int) (o1.getInTime() - o2.getInTime());
            }
        });
        return faceStickerSortedList;
    }

    @Override
    public List<BaseVideoFx> getFilterVideoFxs() {
        return mFilterFxList;
    }

    /**
     * Set caption style corresponding to captionStyleId
     */
    @Override
    public BaseCaption setCaptionStyle(BaseCaption caption, String captionStyleId) {
        if (caption == null || captionStyleId == null) {
            Debugger.logError(TAG, "setCaptionStyle: invalid params");
            return caption;
        }
        BaseCaption newCaption = null;
        // check caption style, set different style by is compound or not
        if (MeicamAssetManager.isRequiredAssetType(captionStyleId, PhoneUtils.getVersionTier())) {
            // style is caption
            newCaption = appendCaption(new CaptionParams(caption.getInTime(), caption.getOutTime()) {
                @Override
                public String text() {
                    return caption.getText();
                }

                @Override
                public long inTime() {
                    return caption.getInTime();
                }

                @Override
                public long outTime() {
                    return caption.getOutTime();
                }

                @Override
                public String captionStyleId() {
                    return captionStyleId;
                }

                @Override
                public int captionType() {
                    return caption.getCaptionType();
                }

                @Override
                public long subtitleId() {
                    return caption.getCaptionId();
                }

                @Override
                public float zValue() {
                    return caption.getZValue();
                }

                @Override
                public String fontFamily() {
                    return caption.getFontFamily();
                }

                @Override
                public String fontId() {
                    return caption.getFontID();
                }

                @Override
                public String textColor() {
                    return caption.getTextColor();
                }
            });
        } else {
            // style is compound caption
            newCaption = appendCompoundCaption(0, caption.getText(), caption.getInTime(),
                caption.getOutTime(), captionStyleId, caption.getCaptionType(), caption.getCaptionId(),
                caption.getZValue(), 0);
        }

        if (newCaption == null) {
            return caption;
        }

        // copy caption properties to the new caption
        Object spanAttach = caption.getAttachment("span_attach");
        if (spanAttach != null) {
            newCaption.setAttachment("span_attach", spanAttach);
        }
        Object trimDownAddCaption = caption.getAttachment("trimDownAddCaption");
        if (trimDownAddCaption != null) {
            newCaption.setAttachment("trimDownAddCaption", trimDownAddCaption);
        }

        newCaption.setClipAffinityEnabled(caption.getClipAffinityEnabled());
        newCaption.setExtraValue(caption.getExtraValue());
        newCaption.setIsFromAiTemplate(caption.isFromAiTemplate());
        newCaption.setLimitLength(caption.getLimitLength());
        newCaption.setScaleX(caption.getScaleX());
        newCaption.setScaleY(caption.getScaleY());
        newCaption.setTranslation(caption.getTranslation());
        newCaption.rotateCaption(caption.getRotation());
        newCaption.setIsUseAllClipExceptTail(caption.getIsUseAllClipExceptTail());
        newCaption.setFontSize(caption.getFontSize());
        newCaption.setInAnimationId(caption.getInAnimationId());
        newCaption.setInAnimationPackageId(caption.getInAnimationPackageId());
        newCaption.setInAnimationDuration(caption.getInAnimationDuration());
        newCaption.setSoundEffectPath(caption.getSoundEffectPath());
        newCaption.setToneId(caption.getToneId());
        newCaption.setTextReadId(caption.getTextReadId());

        // update old caption with new caption, caption's index not change in mCaptionList
        int captionIndex = mCaptionList.indexOf(caption);
        if (captionIndex >= 0 && captionIndex < mCaptionList.size()) {
            mCaptionList.set(captionIndex, newCaption);
            mCaptionList.remove(mCaptionList.size() - 1);
        }

        // remove old caption and use new caption instead;
        removeCaption(caption);
        return newCaption;
    }

    @Override
    public void setNeedCycleMusic(boolean needCycleMusic) {
        mNeedCycleMusic = needCycleMusic;
    }

    @Override
    public boolean getNeedCycleMusic() {
        return mNeedCycleMusic;
    }

    @Override
    public void setSkipAudio(boolean isSkipAudio) {
        mSkipAudio = isSkipAudio;
    }

    @Override
    public boolean getSkipAudio() {
        return mSkipAudio;
    }

    /**
     * Returns the position in the matching track list, or -1 for other track types or tracks not
     * in this timeline.
     */
    @Override
    public int getTrackIndex(ITrack iTrack) {
        int index = -1;
        if (iTrack instanceof IAudioTrack) {
            if (mAudioTrackList == null) {
                Debugger.logError(TAG, "mAudioTrackList is null!");
                return index;
            }
            index = mAudioTrackList.indexOf(iTrack);
        } else if (iTrack instanceof IVideoTrack) {
            if (mVideoTrackList == null) {
                Debugger.logError(TAG, "mVideoTrackList is null!");
                return index;
            }
            index = mVideoTrackList.indexOf(iTrack);
        }
        return index;
    }

    /**
     * Creates narrator captions from entities for one audio clip. A fresh category id links the
     * clip and all its captions. Each caption runs from clip in + start - trimIn for the entity's
     * end value and is clamped to the clip. For example clip in 5,000,000, trim 1,000,000, start
     * 2,000,000 and end 1,500,000 give 6,000,000 to 7,500,000. Returns null for empty entities or
     * a null clip.
     */
    @Override
    public List<BaseCaption> addNarratorCaption(List<NarratorCaptionEntity> captionEntities, IAudioClip iAudioClip,
                                                long duration, boolean needChangeModifyTime, boolean needCreateNew) {
        if (captionEntities == null || captionEntities.isEmpty()) {
            Debugger.logError(TAG, "addNarratorCaption captionEntities is null!");
            return null;
        }
        if (iAudioClip == null) {
            Debugger.logError(TAG, "addNarratorCaption captionEntities is null!");
            return null;
        }
        List<BaseCaption> captionList = new ArrayList<>();
        String categoryId = UUID.randomUUID().toString();
        iAudioClip.setAttachment("category_id", categoryId);
        long narratorStartTime;
        long narratorEndTime;
        long inPoint = iAudioClip.getInPoint();
        long trimIn = iAudioClip.getTrimIn();
        long trimOut = iAudioClip.getTrimOut();
        long clipStartTime = inPoint;
        long clipEndTime = inPoint + trimOut - trimIn;
        // The clip's narrator list is replaced only when needChangeModifyTime is false.
        if (!needChangeModifyTime) {
            // update the narration-subtitle list.
            iAudioClip.setNarratorCaptionList(captionEntities);
        }
        for (NarratorCaptionEntity captionEntity : captionEntities) {
            narratorStartTime = captionEntity.getStartTime();
            narratorStartTime = TimelineUtil.convertDuration(this, narratorStartTime);
            narratorEndTime = captionEntity.getEndTime();
            narratorEndTime = TimelineUtil.convertDuration(this, narratorEndTime);
            List<NarratorCaptionEntity.CaptionStyle> entityCaptionStyles = captionEntity.getCaptionStyles();
            if (entityCaptionStyles == null || entityCaptionStyles.isEmpty()) {
                continue;
            }
            Pair<Float, Float> captionSizePair = null;
            for (int index = 0; index < entityCaptionStyles.size(); index++) {
                NarratorCaptionEntity.CaptionStyle entityCaptionStyle = entityCaptionStyles.get(index);
                long captionStartTime = iAudioClip.getInPoint() + narratorStartTime - iAudioClip.getTrimIn();
                long captionEndTime = captionStartTime + narratorEndTime;
                // Captions entirely outside the clip are skipped; partly overlapping ones are
                // clamped to the clip's start and end.
                if (captionEndTime < clipStartTime || captionStartTime > clipEndTime) {
                    continue;
                }
                if (captionEndTime > clipEndTime) {
                    captionEndTime = clipEndTime;
                }
                if (captionStartTime < clipStartTime) {
                    captionStartTime = clipStartTime;
                }

                boolean hasSubTitle = entityCaptionStyles.size() > 1;
                int captionSize = getCaptionCount();
                CaptionStyleConfig config = entityCaptionStyle.loadStyleConfig();
                // The style config is only checked to log whether its asset is installed; the
                // result does not change what is created.
                if (config != null) {
                    String styleAssertName = entityCaptionStyle.getStyleName() + File.separator + config.getSubtitleStyleName();
                    int assetType = styleAssertName.contains(".compoundcaption") ? 7 : 2;
                    IAssetManager iAssetManager =
                            EditorEngineGlobalContext.getInstance().getAssetManager(NvsStreamingContext.getContext());
                    boolean isInstall = !iAssetManager.needInstall(styleAssertName, assetType);
                    Debugger.logDebug(TAG, "addNarratorCaption, caption style : "
                            + entityCaptionStyle.getFontPath() + "; install status : " + isInstall);
                }
                CaptionParams caption = new CaptionParams(captionStartTime, captionEndTime);
                // The style's font path is passed as the caption style id, and font family, font
                // id and color are left empty.
                caption.withText(entityCaptionStyle.getText()).withCaptionStyleId(entityCaptionStyle.getFontPath());
                caption.withCaptionType(entityCaptionStyle.getCaptionType()).withSubtitleId(index).withZValue(0);
                caption.withFontFamily("").withFontId("").withTextColor("");

                BaseCaption baseCaption = appendCaption(caption);
                // Called before the null check; that method returns early for null, and its
                // attachments mark the caption as narrator, its category, and whether it is a
                // preview.
                setNarratorCaptionExtraData(baseCaption, categoryId, needChangeModifyTime);
                if (baseCaption == null) {
                    continue;
                }
                captionList.add(baseCaption);
                baseCaption.setHaveSubTitle(hasSubTitle);
                baseCaption.setRelativeClipStart(narratorStartTime);
                baseCaption.setDuration(duration);
                // Mark the number of captions before adding this set
                baseCaption.setExtraValue(captionSize);
                // not support clip affinity
                baseCaption.setClipAffinityEnabled(false);
                baseCaption.setCaptionType(entityCaptionStyle.getCaptionType());
                baseCaption.setDefaultFontSize(entityCaptionStyle.getDefaultFontSize());
                entityCaptionStyle.setCaption(baseCaption);
                // Only index 1 with more than one style is a subtitle, type 5, placed above the
                // main caption using the main caption's offset and height. Every other index is a
                // main caption, type 4, scaled to 0.8.
                if (index == 1 && hasSubTitle) {
                    // subtitle: placed relative to the position of the main caption
                    captionSizePair = setDefaultCaptionPosition(baseCaption, hasSubTitle, captionSizePair);
                    baseCaption.setCaptionType(5);
                    entityCaptionStyle.setPosition(captionSizePair);
                } else {
                    // main caption: scaled down and placed by the aspect ratio of the timeline
                    baseCaption.setScaleX(0.8f);
                    baseCaption.setScaleY(0.8f);
                    captionSizePair = setDefaultCaptionPosition(baseCaption, hasSubTitle, null);
                    baseCaption.setCaptionType(4);
                    entityCaptionStyle.setPosition(captionSizePair);
                }
            }
        }
        return captionList;
    }

    @Override
    public void removeNarratorCaption() {
        List<BaseCaption> captionList = getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            return;
        }
        for (BaseCaption baseCaption : captionList) {
            if (baseCaption.getAttachment("category_id") != null) {
                removeCaption(baseCaption);
            }
        }
    }

    private void removeTailCaption() {
        // Removes the last type 3 caption, if any, through removeCaption.
        BaseCaption caption = getTailCaption();
        if (caption == null) {
            return;
        }
        removeCaption(caption);
    }

    /**
     * Scans from the end and returns the last caption of type 3, or null.
     */
    private BaseCaption getTailCaption() {
        if (mCaptionList == null || mCaptionList.isEmpty()) {
            return null;
        }
        for (int index = mCaptionList.size() - 1; index >= 0; index--) {
            BaseCaption baseCaption = mCaptionList.get(index);
            if (baseCaption.getCaptionType() == 3) {
                return baseCaption;
            }
        }
        return null;
    }

    /**
     * Only captions of types 4 and 5 get the narrator attachments.
     */
    private void setNarratorCaptionExtraData(BaseCaption baseCaption, String categoryId, boolean isPreview) {
        if (baseCaption == null) {
            return;
        }
        if (baseCaption.getCaptionType() == 4
                || baseCaption.getCaptionType() == 5) {
            baseCaption.setAttachment("is_narrator", true);
            baseCaption.setAttachment("category_id", categoryId);
            baseCaption.setAttachment("is_preview", isPreview);
        }
    }

    /**
     * set default position
     *
     * @return first is the bottom offset, second is the caption height
     */
    private Pair<Float, Float> setDefaultCaptionPosition(BaseCaption caption, boolean hasSubTitle,
                                                         Pair<Float, Float> captionSizePair) {
        if (caption == null) {
            return null;
        }
        List<PointF> captionVertices = caption.getBoundingRectangleVertices();
        caption.setBackBounding(captionVertices);
        float captionSize = DEFAULT_FONT_SIZE;
        if (captionVertices != null && captionVertices.size() >= 4) {
            captionSize = captionVertices.get(0).y - captionVertices.get(1).y;
        }
        float captionY = 0;
        if (caption.getCaptionType() == 4) {// main title style
            captionY += getCaptionBottom(hasSubTitle);
        } else if (caption.getCaptionType() == 5 && captionSizePair != null) {
            captionY = captionSizePair.first + captionSizePair.second;
        }
        int height = getHeight();
        PointF point = null;
        if (height > 0) {
            point = new PointF(0, -getHeight() * 1.0f / 2 + captionY / height * getHeight() + captionSize / 2);
            caption.setTranslation(point);
        }
        if (point != null) {
            caption.setBackupTranslation(point);
        }
        return new Pair<>(captionY, captionSize);
    }


    /**
     * Get position by ratio
     */
    public float getCaptionBottom(boolean hasSubTitle) {
        float ratio = getWidth() * 1.0f / getHeight();
        if (Math.abs(ratio - 1.7777778f) < 0.01f) { // 16:9
            return hasSubTitle ? 26 : 25;
        } else if (Math.abs(ratio - 1.3333334f) < 0.01f) { // 4:3
            return hasSubTitle ? 19 : 18;
        } else if (Math.abs(ratio - 1.0f) < 0.01f) { // 1:1
            return hasSubTitle ? 25 : 23;
        } else if (Math.abs(ratio - 0.75f) < 0.01f) { // 3:4
            return hasSubTitle ? 40 : 36;
        } else if (Math.abs(ratio - 0.5625f) < 0.01f) { // 9:16
            return hasSubTitle ? 60 : 56;
        } else if (Math.abs(ratio - 2.3333333f) < 0.01f) { // 7:3
            return 40;
        } else if (Math.abs(ratio - 0.42857143f) < 0.01f) { // 3:7
            return 80;
        } else {
            return 17;
        }
    }

    /**
     * Get the narrator captions bound to the specified audio clip
     */
    private List<BaseCaption> getNarratorCaption(IAudioClip iAudioClip) {
        if (iAudioClip == null) {
            return null;
        }
        Object tag = iAudioClip.getAttachment("category_id");
        if (tag == null) {
            return null;
        }
        String categoryId = null;
        if (tag instanceof String) {
            categoryId = (String) tag;
        }
        if (TextUtils.isEmpty(categoryId)) {
            return null;
        }
        List<BaseCaption> captionList = getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logError(TAG, "getNarratorCaption: captionList is null");
            return null;
        }
        List<BaseCaption> targetCaptionList = new ArrayList<>();
        for (BaseCaption caption : captionList) {
            if (caption.getCaptionType() == 4
                    || caption.getCaptionType() == 5) {
                Object captionCategoryIdTag = caption.getAttachment("category_id");
                if (captionCategoryIdTag != null && captionCategoryIdTag instanceof String) {
                    String captionCategoryId = String.valueOf(captionCategoryIdTag);
                    if (categoryId.equals(captionCategoryId)) {
                        targetCaptionList.add(caption);
                    }
                }
            }
        }
        return targetCaptionList;
    }

    /**
     * Delete all old subtitles under the audio
     */
    private void deleteOldNarratorCaption(List<BaseCaption> oldCaptionList) {
        if (oldCaptionList == null || oldCaptionList.isEmpty()) {
            return;
        }
        for (BaseCaption caption : oldCaptionList) {
            removeCaption(caption);
        }
    }

    @Override
    public boolean isNeedPicMove() {
        return mIsNeedPicMove;
    }

    @Override
    public boolean isMainTrack(IVideoTrack track) {
        return getTrackIndex(track) == 0;
    }

    @Override
    public BaseSticker getAnimatedStickersByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseSticker stickerObject : mAnimatedStickerList) {
            float stickerZValue = stickerObject.getZValue();
            float stickerInPoint = stickerObject.getInTime();
            float stickerOutPoint = stickerObject.getOutTime();
            if (zValue == stickerZValue && stickerInPoint <= timelinePositon && stickerOutPoint > timelinePositon) {
                return stickerObject;
            }
        }
        return null;
    }

    /**
     * Returns the first face sticker whose [in, out) range contains the position.
     */
    public BaseVideoFx getFaceStickersByTimelinePosition(long timelinePositon) {
        for (BaseVideoFx faceSticker : getFaceStickerList()) {
            float stickerInPoint = faceSticker.getInTime();
            float stickerOutPoint = faceSticker.getOutTime();
            if (stickerInPoint <= timelinePositon && stickerOutPoint > timelinePositon) {
                return faceSticker;
            }
        }
        return null;
    }

    /**
     * Highest sticker track index, but only while a timeline is bound; otherwise 0. It never goes
     * below 0.
     */
    public float getLastAnimatedStickerZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseSticker animatedSticker : mAnimatedStickerList) {
                float temp = animatedSticker.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    @Override
    public BaseCaption getCaptionByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseCaption captionObject : mCaptionList) {
            float captionZValue = captionObject.getZValue();
            float captionInPoint = captionObject.getInTime();
            float captionOutPoint = captionObject.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePositon && captionOutPoint > timelinePositon) {
                return captionObject;
            }
        }
        return null;
    }

    /**
     * Picks a caption or sticker track, numbered from 1, with room at timelinePosition. It takes
     * an empty track, or one where nothing covers the position and the next item starts at least
     * duration later. Failing that, it returns one past the last track visited. With nothing on
     * any track it returns 1.
     */
    @Override
    public float getCanAddCaptionOrStickerTrackIndex(long timelinePosition, long duration) {
        HashMap<Integer, List<BaseVideoTimelineEffect>> captionAndStickerList = getCaptionAndStickerList();
        if (captionAndStickerList.isEmpty()) {
            return 1;
        }
        int canAddTrackIndex = 1;
        for (Map.Entry<Integer, List<BaseVideoTimelineEffect>> entry : captionAndStickerList.entrySet()) {
            List<BaseVideoTimelineEffect> effectList = entry.getValue();
            if (effectList.isEmpty()) {
                return entry.getKey();
            }
            BaseVideoTimelineEffect currentCaption = getBaseEffectByTimelinePosition(effectList, timelinePosition, entry.getKey());
            if (currentCaption == null) {
                BaseVideoTimelineEffect nextCaption = getNextBaseEffectByTimelinePosition(effectList, timelinePosition);
                if (nextCaption == null) {
                    return entry.getKey();
                } else if (nextCaption.getInTime() - timelinePosition >= duration) {
                    return entry.getKey();
                }
            }
            // The fallback is the last key visited plus one; HashMap iteration order decides which
            // key that is.
            canAddTrackIndex = entry.getKey();
        }
        return canAddTrackIndex + 1;
    }

    @Override
    public BaseCaptionTemplate getCaptionTemplateByTimelinePosition(long timelinePositon, float zValue) {
        for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
            float captionZValue = captionTemplate.getTrackIndex();
            float captionInPoint = captionTemplate.getInTime();
            float captionOutPoint = captionTemplate.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePositon && captionOutPoint > timelinePositon) {
                return captionTemplate;
            }
        }
        return null;
    }

    @Override
    public void setNeedPicMove(boolean isNeedPicMove) {
        mIsNeedPicMove = isNeedPicMove;
    }

    /**
     * Like getCaptionByTimelinePosition, but compares an int track index within the given list.
     */
    private BaseVideoTimelineEffect getBaseEffectByTimelinePosition(List<BaseVideoTimelineEffect> effectList, long timelinePosition, int zValue) {
        for (BaseVideoTimelineEffect captionObject : effectList) {
            int captionZValue = captionObject.getTrackIndex();
            float captionInPoint = captionObject.getInTime();
            float captionOutPoint = captionObject.getOutTime();
            if (zValue == captionZValue && captionInPoint <= timelinePosition && captionOutPoint > timelinePosition) {
                return captionObject;
            }
        }
        return null;
    }

    /**
     * Returns the first item starting after the position. Lists from getCaptionAndStickerList are
     * sorted by in time, so this is the nearest later item.
     */
    private BaseVideoTimelineEffect getNextBaseEffectByTimelinePosition(List<BaseVideoTimelineEffect> effectList, long timelinePosition) {
        if (!effectList.isEmpty()) {
            for (BaseVideoTimelineEffect captionObject : effectList) {
                if (captionObject.getInTime() > timelinePosition) {
                    return captionObject;
                }
            }
        }
        return null;
    }

    /**
     * Highest caption track index, or 0 when unbound or empty.
     */
    public float getLastCaptionZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseCaption timelineCaption : mCaptionList) {
                float temp = timelineCaption.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    /**
     * Highest caption template track index, or 0 when unbound or empty.
     */
    public float getLastCaptionTemplateZValue() {
        float zValue = 0;
        if (mNvsTimeline != null) {
            for (BaseCaptionTemplate timelineCaption : mCaptionTemplateList) {
                float temp = timelineCaption.getTrackIndex();
                if (temp > zValue) {
                    zValue = temp;
                }
            }
        }
        return zValue;
    }

    /**
     * Groups captions, stickers and caption templates by track index from 1 to each kind's highest
     * index, merging kinds into the same keys. Track 0 is never included, nor captions of types 3,
     * 4 and 5. Each list is sorted by in time. A kind whose highest index is 0 adds nothing.
     */
    @Override
    public HashMap<Integer, List<BaseVideoTimelineEffect>> getCaptionAndStickerList() {
        HashMap<Integer, List<BaseVideoTimelineEffect>> captionAndStickerList = new HashMap<>();
        if (!mCaptionList.isEmpty()) {
            int captionZValue = (int) getLastCaptionZValue();
            if (captionZValue != 0) {
                putBaseVideoTimelineEffectByZ(captionZValue, captionAndStickerList, mCaptionList);
            }
        }
        if (!mAnimatedStickerList.isEmpty()) {
            int stickerZValue = (int) getLastAnimatedStickerZValue();
            if (stickerZValue != 0) {
                putBaseVideoTimelineEffectByZ(stickerZValue, captionAndStickerList, mAnimatedStickerList);
            }
        }
        if (!mCaptionTemplateList.isEmpty()) {
            int captionTemplateZValue = (int) getLastCaptionTemplateZValue();
            if (captionTemplateZValue != 0) {
                putBaseVideoTimelineEffectByZ(captionTemplateZValue, captionAndStickerList, mCaptionTemplateList);
            }
        }
        for (Map.Entry<Integer, List<BaseVideoTimelineEffect>> entry : captionAndStickerList.entrySet()) {
            entry.getValue().sort((o1, o2) -> {
                if (o1 != null && o2 != null) {
                    return (int) (o1.getInTime() - o2.getInTime());
                } else {
                    return 0;
                }
            });
        }
        return captionAndStickerList;
    }

    @Override
    public BaseVideoTimelineEffect getVideoTimelineEffectFromMap(float trackIndex, int selectIndex) {
        HashMap<Integer, List<BaseVideoTimelineEffect>> timelineEffectList = getCaptionAndStickerList();
        if (timelineEffectList.isEmpty()) {
            return null;
        }
        List<BaseVideoTimelineEffect> effectInfoList = timelineEffectList.get((int) trackIndex);
        if (effectInfoList != null && !effectInfoList.isEmpty()) {
            if (effectInfoList.size() <= selectIndex) {
                return null;
            }
            effectInfoList.sort((o1, o2) -> {
                if (o1 != null && o2 != null) {
                    return (int) (o1.getInTime() - o2.getInTime());
                } else {
                    return 0;
                }
            });
            return effectInfoList.get(selectIndex);
        } else {
            return null;
        }
    }

    @Override
    public void captionAndStickerMoveToNextTrackForAI() {
        for (BaseSticker stickerObject : mAnimatedStickerList) {
            int dstZValue = stickerObject.getTrackIndex() + 1;
            stickerObject.setTrackIndex(dstZValue);
        }
        for (BaseCaption captionObject : mCaptionList) {
            int dstZValue = captionObject.getTrackIndex() + 1;
            captionObject.setTrackIndex(dstZValue);
        }
    }

    private void putBaseVideoTimelineEffectByZ(int captionZValue, HashMap<Integer,
            List<BaseVideoTimelineEffect>> captionAndStickerList, List list) {
        for (int i = 1; i <= captionZValue; ++i) {
            if (!captionAndStickerList.containsKey(i)) {
                captionAndStickerList.put(i, new ArrayList<>());
            }
            List<BaseVideoTimelineEffect> captionList = captionAndStickerList.get(i);
            if (captionList == null) {
                captionList = new ArrayList<>();
            }
            captionList.addAll(getVideoTimelineEffectFromCaptionByZ(list, i));
        }
    }

    /**
     * Filters the mixed list by exact track index, leaving out captions of types 3, 4 and 5.
     */
    private List<BaseVideoTimelineEffect> getVideoTimelineEffectFromCaptionByZ(List list, float zValue) {
        List<BaseVideoTimelineEffect> baseTimelineEffectList = new ArrayList<>();
        for (Object baseObject : list) {
            if (baseObject instanceof BaseCaption) {
                BaseCaption captionObject = (BaseCaption) baseObject;
                // caption types 4, 5 and 3 are not placed on caption tracks
                if (captionObject.getCaptionType() != 4
                    && captionObject.getCaptionType() != 5
                    && captionObject.getCaptionType() != 3) {
                    if (captionObject.getTrackIndex() == zValue) {
                        baseTimelineEffectList.add(captionObject);
                    }
                }
            } else if (baseObject instanceof BaseSticker) {
                BaseSticker captionObject = (BaseSticker) baseObject;
                if (captionObject.getTrackIndex() == zValue) {
                    baseTimelineEffectList.add(captionObject);
                }
            } else if (baseObject instanceof BaseCaptionTemplate) {
                BaseCaptionTemplate captionObject = (BaseCaptionTemplate) baseObject;
                if (captionObject.getTrackIndex() == zValue) {
                    baseTimelineEffectList.add(captionObject);
                }
            }
        }
        return baseTimelineEffectList;
    }

    @Override
    public List<String> getTimelineEffectInfo() {
        List<String> idList = new ArrayList<>();
        for (MeicamVideoTrack videoTrack : mVideoTrackList) {
            if (videoTrack == null) {
                continue;
            }
            List<IVideoClip> videoClipList = videoTrack.getClipList();
            if (videoClipList == null) {
                continue;
            }
            for (int index = 0; index < videoClipList.size(); ++index) {
                IVideoClip videoClip = videoClipList.get(index);
                if (videoClip.getCloudEffectList() != null && videoClip.getCloudEffectList().size() > 0) {
                    for (BaseCloudEffectInfo effectInfo : videoClip.getCloudEffectList()) {
                        // Both bounds are exclusive, so ids 100 and 200 get the second tag.
                        if (effectInfo.getCloudEffectId() > 100 && effectInfo.getCloudEffectId() < 200) {
                            idList.add("tx_3dgy");
                        } else {
                            idList.add("tx_fgh");
                        }
                    }
                }
                BaseVideoClipEffect portraitEffect = videoClip.getRawEffect("AI Portrait");
                if (portraitEffect != null) {
                    if (portraitEffect.getEffectType() == 5) {
                        idList.add("tx_kx");
                    } else if (portraitEffect.getEffectType() == 6) {
                        idList.add("tx_kt");
                    }
                }
                if (videoClip.getRawEffectByType(8) != null) {
                    if (videoClip.getCuttedTailorSize() != null) {
                        idList.add("tx_cj");
                    }
                }
                if (videoClip.hasFaceStickerEffect()) {
                    idList.add("tx_rltz");
                }
                if ((videoClip.getKeyFrameList() != null && videoClip.getKeyFrameList().size() > 0)) {
                    idList.add("tx_gjz");
                }
                for (BaseVideoClipEffect videoClipEffect : videoClip.getEffectList()) {
                    if (TextUtils.equals("Mask Generator", videoClipEffect.getName())) {
                        idList.add("tx_mb");
                    }
                    if (videoClipEffect.getEffectType() == 3) {
                        // Filter ids above 20000 get one tag and ids from 10028 to 20000 another;
                        // lower ids add nothing.
                        if (videoClipEffect.getEffectId() > 20000) {
                            idList.add("lj_pd_2");
                        } else if (videoClipEffect.getEffectId() > 10027) {
                            idList.add("lj_pd");
                        }
                    }
                    if (videoClipEffect.getEffectType() == 0) {
                        if (videoClipEffect.getType() == 1) {
                            if (PropertyUtils.isPropertyXml(videoClipEffect.getStringValue("Xml File Path"))) {
                                idList.add("tx_dh");
                            }
                        }
                    }
                }
                // Transition ids above 10023 add a tag. Transitions are looked up by clip index on
                // the same track.
                if (videoTrack.getTransition(index) != null) {
                    if (videoTrack.getTransition(index).getTransitionId() > 10023L) {
                        idList.add("tx_zc");
                    }
                }
            }
        }
        for (BaseVideoFx baseVideoFx : mFilterFxList) {
            if (TextUtils.equals(baseVideoFx.getName(), "Lut")) {
                if (baseVideoFx.getType() == 1) {
                    idList.add("lj_nz_lut");
                }
            }
            if (baseVideoFx.getFxId() > 20000L) {
                idList.add("lj_tl_2");
            } else if (baseVideoFx.getFxId() > 10027L) {
                idList.add("lj_tl");
            }
        }
        for (BaseCaption caption : mCaptionList) {
            if (!TextUtils.equals(caption.getFontID(), "-1")) {
                idList.add("zt_hz");
            }
            if (!TextUtils.equals(caption.getCaptionStyleId(), "defaultCaptionId")) {
                idList.add("zt_ys");
            }
            if (!TextUtils.isEmpty(caption.getInAnimationPackageId())) {
                idList.add("zt_dh_rc");
            }
        }
        if (!mCaptionTemplateList.isEmpty()) {
            boolean is2Version = false;
            for (BaseCaptionTemplate captionTemplate : mCaptionTemplateList) {
                // One template of version 2 or higher is enough for the version 2 tag.
                if (captionTemplate.getVersion() >= 2) {
                    is2Version = true;
                    break;
                }
            }
            if (is2Version) {
                idList.add("zt_mb_2");
            } else {
                idList.add("zt_mb");
            }
        }
        for (BaseVideoFx baseVideoFx : mVideoFxList) {
            if (baseVideoFx.getType() == 4) {
                idList.add("tx_ai_zdy");
            }
            if (baseVideoFx.getType() == 2) {
                idList.add("tx_zdy");
            }
        }
        if (!idList.isEmpty()) {
            idList = idList.stream().distinct().collect(Collectors.toList());
            Debugger.logDebug("MeicamTimeline", "effect list size:" + idList.size() + ", list:" + Arrays.toString(idList.toArray()));
        }
        return idList;
    }

    @Override
    public float getCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 64;
    }

    /**
     * The shorter side over 1080 times 80; rebuildCaption uses it for styles other than the fixed
     * id when no font size is stored.
     */
    public float getOldCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 80;
    }

    /**
     * The shorter side over 1080 times 48; rebuildCaption uses it for the one fixed style id.
     */
    public float getUpdateCaptionFontSizeFromTimelineSize(int timelineWidth, int timelineHeight) {
        return (timelineWidth > timelineHeight ? timelineHeight : timelineWidth) / 1080f * 48;
    }

    /**
     * Returns the smallest per-caption scale. Each scale is captionBottom over the caption width,
     * capped at the default font size × (timeline width / 2520) × 30 over the caption height.
     * Without four vertices the width becomes getCaptionBottom(false) and the height 0, which
     * disables the cap. An empty list gives 0.
     */
    private float getFontScale(List<BaseCaption> captionRangeList, int captionBottom) {
        float fontScaleInFrame = 0;
        if (captionRangeList != null && captionRangeList.size() > 0) {
            for (int index = 0; index < captionRangeList.size(); index++) {
                BaseCaption captionObject = captionRangeList.get(index);
                float captionHeight;
                float captionWidth;
                List<PointF> pointFList = captionObject.getBoundingRectangleVertices();
                if (pointFList != null && pointFList.size() >= 4) {
                    captionHeight = Math.abs(pointFList.get(0).y - pointFList.get(1).y);
                    captionWidth = Math.abs(pointFList.get(3).x - pointFList.get(0).x);
                } else {
                    captionWidth = getCaptionBottom(false);
                    captionHeight = 0;
                }
                float systemFontSize = captionObject.getDefaultFontSize() * (getWidth() * 1.f / 2520f) * 30;
                float scale = captionWidth > 0 ? captionBottom / captionWidth : 1;
                float maxFontSize = captionHeight > 0 ? systemFontSize / captionHeight : 1;
                if (scale > maxFontSize) {
                    scale = maxFontSize;
                }
                // Index 0 always sets the starting value, so the first caption's scale is the base
                // even when it is larger than later ones.
                if (scale < fontScaleInFrame || index == 0) {
                    fontScaleInFrame = scale;
                }
            }
        }
        return fontScaleInFrame;
    }

    public int getCurrentAspectRatio() {
        return mCurrentAspectRatio;
    }

    @Override
    public Size getOriginalSize() {
        return new Size(mOriginalWidth, mOriginalHeight);
    }

    @Override
    public void setOriginalSize(Size originalSize) {
        if (originalSize != null) {
            mOriginalWidth = originalSize.getWidth();
            mOriginalHeight = originalSize.getHeight();
        }
    }

    public String getNodeResolution() {
        return mResolution;
    }

    @Override
    public void setNodeResolution(String resolution) {
        // Null is ignored, so the previous label and its scaling stay in effect.
        if (resolution != null) {
            mResolution = resolution;
        }
    }

    @Override
    public void setCurrentAspectRatio(int currentAspectRatio) {
        mCurrentAspectRatio = currentAspectRatio;
    }

    /**
     * Passes the position only to AI effects (type 4), which track playback themselves.
     */
    public void seekTo(long progress) {
        int size = mVideoFxList.size();
        Debugger.logDebug("MeicamTimeline", "SeekTo len:" + size + ", progress:" + progress);
        for (int i = 0; i < size; i++) {
            if (mVideoFxList.get(i).getType() == 4) {
                mVideoFxList.get(i).seekTo(progress);
            }
        }
    }

    public BaseVideoFx addFaceSticker(String stickerPath, long inTime, int index, long duration, long position,
            String stickerId, String extra) {
        return null;
    }

    public void rebuildTailCaption() {
    }
}
