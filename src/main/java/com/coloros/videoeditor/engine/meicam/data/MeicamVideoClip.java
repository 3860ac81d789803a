/*
 * Holds the editable state of one clip on a timeline track and mirrors it onto an NvsVideoClip
 * from the SDK once bindNvsObject supplies one. Most setters first store their value in a field
 * and forward it to the SDK only when a clip is bound, so a clip can be configured before binding
 * and read back at any time. Effects live in two ordered lists, a normal one and a raw one, whose
 * positions are passed straight to the SDK's insert and remove calls and so are expected to match
 * the fx order on the bound clip. Image clips drive pan-and-zoom motion through a PhotoAutoRect
 * whose start and end regions are clamped and pushed to the SDK. Reverse playback swaps the file
 * path and remaps the trim points through a ReverseVideoInfo, and clone copies the clip by a Gson
 * round trip.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.PortraitDetectInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.ReverseVideoInfo;
import com.coloros.videoeditor.engine.base.data.TransformOffsetInfo;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IEffectManager;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.params.TransformParams;
import com.coloros.videoeditor.engine.effect.BaseStoryBoardVideoClipEffect;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.MeicamFileHelper;
import com.coloros.videoeditor.engine.meicam.data.image.PhotoAutoRect;
import com.coloros.videoeditor.engine.meicam.data.image.RecognizeFaceTaskManager;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.engine.utils.KeyFrameUtil;
import com.coloros.videoeditor.engine.utils.PropertyUtils;
import com.coloros.videoeditor.engine.utils.StoryBoardUtils;
import com.coloros.videoeditor.portrait.DetectType;
import com.google.gson.Gson;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsCustomVideoFx;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MeicamVideoClip implements IVideoClip {
    private static final String TAG = "MeicamVideoClip";

    /**
     * Microseconds per second; effect in and out times are divided by it to give seconds for the
     * "amplitude" expression variable.
     */
    private static final long TIME_BASE = 1000000L;
    /**
     * Speed at or above which getSpeed switches a bound clip away from software decoding.
     */
    private static final int SOFT_DECODE_SPEED_LIMIT = 2;
    private static final float FLOAT_DEFAULT_VALUE = 0.0f;
    private static final float FLOAT_DEFAULT_SCALE_VALUE = 1.0f;
    private static final float NORMAL_SPEED = 1.0f;

    /**
     * 图片移动最小时长 0.5s
     */
    private static final int IMAGE_MOVE_MIN_DURATION = 500000;
    private static final float DEFAULT_OPACITY_VALUE = 1.0f;
    /**
     * Normal effects, in the order of the bound clip's fx chain: the same index is handed to
     * insertEffectToNvsObj and removeFx, so this list and the SDK chain must change together.
     */
    private final ArrayList<BaseVideoClipEffect> mClipEffectList;
    /**
     * Raw effects, kept in step with the bound clip's raw fx chain in the same way as the normal
     * list, through insertRawBuiltinFx, insertRawPackagedFx and removeRawFx.
     */
    private ArrayList<BaseVideoClipEffect> mClipRawEffectList = new ArrayList<>();
    private boolean mKeepAudioPitch = false;
    private float mPan = 0.0f;
    private float mScan = 0.0f;
    private int mWidth;
    private int mHeight;
    private Volume mVolume;
    private boolean mNeedConvert;
    private String mFileSystemPath;
    /**
     * Negative means not yet looked up; getMaxSupportSpeed fills it on first use and never lets it
     * drop below 1.
     */
    private float mMaxSupportSpeed = -1.0f;
    private boolean mIsReversePlay;
    /**
     * File info shared by getFileDuration and getFileVideoSize; it is reloaded only when it is
     * null or mFileChanged is set.
     */
    private NvsAVFileInfo mNvsAVFileInfo;
    /**
     * Divisor applied to the trimmed length in getDuration; 1 means normal speed.
     */
    private double mSpeedFactor = 1.0f;
    private int mExtraVideoRotation = 0;
    private PortraitDetectInfo mReferenceDetectInfo;
    /**
     * Trim range in source file time; getDuration divides its length by mSpeedFactor.
     */
    private long mTrimInTime = 0L;
    private long mTrimOutTime = 0L;
    private long mAICaptionId;
    private long mAICaptionDiscernDuration = 0L;
    private long mRequestAICaptionTrimInTime = 0L;
    private long mRequestAICaptionTrimOutTime = 0L;
    private String mTag = "";
    private String mMediaPath;
    private int mClipType = 0;
    private int mTrackIndex = 0;
    /**
     * In point used when no NvsVideoClip is bound, or for any clip off track 0.
     */
    private long mInPoint = 0;
    private boolean mAnimationEnable = true;
    private boolean mRecognizeRoI = true;
    /**
     * Boxed so getOpacity can replace a null value with the default.
     */
    private Float mOpacity = DEFAULT_OPACITY_VALUE;
    private boolean mEnableVideoClipROI = false;
    private Random mRandom = new Random();
    private boolean mMuted = false;
    private List<BaseKeyFrameInfo> mKeyFrameList = new ArrayList<>();
    /**
     * Set when mMediaPath has changed since the file info was last loaded; starts true so the
     * first file query loads it.
     */
    private boolean mFileChanged = true;
    /**
     * Trim-in that addKeyframeEffect uses in place of mTrimInTime when the clip is an image.
     */
    private long mImageTrimIn = 0;
    private DetectType mPortraitType = DetectType.NONE;
    /**
     * Both -1 until set; getCuttedTailorSize returns null unless width and height are both
     * positive.
     */
    private int mCuttedTailorWidth = -1;
    private int mCuttedTailorHeight = -1;
    private Map<String, String> mAndroidLocalMap = new HashMap<>();
    /**
     * 媒体类型：video或者image. image：1, video: 0
     */
    private int mMediaType;
    /**
     * 原始文件资源路径
     */
    private String mSrcFilePath;
    private boolean mFillPadding;
    private PointF mAdsorbPointF;
    private List<PointF> mLiveWindowPointList;
    private ReverseVideoInfo mReverseInfo;
    private RectF mStartRegion;
    private RectF mEndRegion;
    private List<BaseCloudEffectInfo> mBaseCloudEffectInfoList;
    private PhotoAutoRect mPhotoAutoRect;
    private int mImageMotionMode = 0;
    private int mBlendingMode;
    /**
     * Runtime-only state, marked transient; mNvsVideoClip stays null until bindNvsObject is
     * called.
     */
    private transient boolean mInAuxiliaryStreamingContext = false;
    private transient NvsVideoClip mNvsVideoClip;
    private long mFileDate;
    private String mFileLocation;

    /**
     * Records the media path (the source path starts as the same path, media type as 0) and the
     * trim range, then replaces the passed width and height with the file's rotation-corrected
     * dimensions. getFileVideoSize never returns null, giving 0 by 0 when file info is
     * unavailable, so the passed size survives only in the debug log.
     */
    public MeicamVideoClip(String filePath, long trimIn, long trimOut,
            int width, int height, String fileSystemPath) {
        mMediaPath = filePath;
        mFileChanged = true;
        mSrcFilePath = filePath;
        mTrimInTime = trimIn;
        mTrimOutTime = trimOut;
        mMediaType = 0;
        mClipEffectList = new ArrayList<>();
        mVolume = new Volume();
        mWidth = width;
        mHeight = height;
        // This call also loads mNvsAVFileInfo and clears mFileChanged, so later getFileDuration
        // calls reuse the same lookup.
        Size size = getFileVideoSize();
        if (size != null) {
            mWidth = size.getWidth();
            mHeight = size.getHeight();
        }
        Debugger.logDebug(TAG, "MeicamVideoClip mWidth:" + width + ", height: " + height + ",mMediaPath:" + mMediaPath);
        mFileSystemPath = fileSystemPath;

        // Each new clip starts with a random motion mode of 0 or 1.
        mImageMotionMode = getRandomImageMotionMode();
    }

    /**
     * Same as the base constructor, then stores an in point that getInPoint and getOutPoint use
     * until a clip is bound or while the clip is off track 0.
     */
    public MeicamVideoClip(String filePath, long trimIn, long trimOut,
            int width, int height, String fileSystemPath, long inPoint) {
        this(filePath, trimIn, trimOut, width, height, fileSystemPath);
        this.mInPoint = inPoint;
    }

    /**
     * 获取随机图片移动模式
     *
     * @return 随机图片移动模式
     */
    private int getRandomImageMotionMode() {
        Debugger.logDebug(TAG, "getRandomImageMotionMode");
        int mode = 0;
        // nextBoolean gives each branch equal odds, so the result is 0 or 1, half the time each; a
        // false selects 1.
        if (!mRandom.nextBoolean()) {
            mode = 1;
        }
        return mode;
    }

    /**
     * The base constructor sets the media type to 0 and the source path to mediaPath, and reads
     * the size from mediaPath; these lines then override the type and source path.
     */
    public MeicamVideoClip(String mediaPath, String srcPath, int mediaType, boolean needConvertFlag,
            long trimInPoint, long trimOutPoint, int width, int height, String fileSystemPath) {
        this(mediaPath, trimInPoint, trimOutPoint, width, height, fileSystemPath);
        this.mSrcFilePath = srcPath;
        this.mMediaType = mediaType;
        this.mNeedConvert = needConvertFlag;
    }

    /**
     * Same as the constructor above, plus an explicit in point for use before binding.
     */
    public MeicamVideoClip(String mediaPath, String srcPath, int mediaType, boolean needConvertFlag,
            long trimInPoint, long trimOutPoint, int width, int height, String fileSystemPath,
            long inPoint) {
        this(mediaPath, trimInPoint, trimOutPoint, width, height, fileSystemPath);
        this.mSrcFilePath = srcPath;
        this.mMediaType = mediaType;
        this.mNeedConvert = needConvertFlag;
        this.mInPoint = inPoint;
    }

    /**
     * Stores the SDK clip and pushes part of the stored state onto it: the in point is read back
     * from the SDK, the software-decoding choice is applied, and mute is re-applied. Other stored
     * state such as speed, rotation, opacity or effects is not reapplied by this method.
     */
    @Override
    public void bindNvsObject(NvsVideoClip videoClip) {
        mNvsVideoClip = videoClip;
        setInPoint(videoClip.getInPoint());
        FileConvertUtil.applySoftwareDecoding(videoClip);
        // setMuted also writes the stored volume gains (or 0 while muted), so audio set before
        // binding reaches the SDK.
        setMuted(mMuted);
    }

    @Override
    public void addKeyFrame(BaseKeyFrameInfo baseKeyFrameInfo) {
        // Appended as given, with no sorting by time and no duplicate check.
        mKeyFrameList.add(baseKeyFrameInfo);
    }

    @Override
    public List<BaseKeyFrameInfo> getKeyFrameList() {
        // Recreates the list when the field is null, so callers always receive a list.
        if (null == mKeyFrameList) {
            mKeyFrameList = new ArrayList<>();
        }
        return mKeyFrameList;
    }

    @Override
    public List<BaseCloudEffectInfo> getCloudEffectList() {
        return mBaseCloudEffectInfoList;
    }

    @Override
    public boolean hasCloudEffect() {
        // A null list and an empty list both count as no cloud effect.
        return mBaseCloudEffectInfoList != null && mBaseCloudEffectInfoList.size() > 0;
    }

    @Override
    public void addCloudEffect(BaseCloudEffectInfo baseCloudEffectInfo) {
        if (mBaseCloudEffectInfoList == null) {
            mBaseCloudEffectInfoList = new ArrayList<>();
        }
        mBaseCloudEffectInfoList.add(baseCloudEffectInfo);
    }

    @Override
    public void removeAllCloudEffect() {
        // The list is cleared and then dropped, so getCloudEffectList returns null afterwards, not
        // an empty list.
        if (mBaseCloudEffectInfoList != null) {
            mBaseCloudEffectInfoList.clear();
        }
        mBaseCloudEffectInfoList = null;
    }

    /**
     * 判断当前片段中是否有关键帧特效
     *
     * @return true，有关键帧特效
     */
    @Override
    public boolean hasKeyframeEffect() {
        // Needs at least two keyframes; a lone keyframe does not count, and this check also
        // decides whether replaceFile shifts keyframe times.
        return mKeyFrameList != null && mKeyFrameList.size() > 1;
    }

    /**
     * Applies one offset to every keyframe and to the static "Transform 2D" effect: translations
     * and rotation are added, scales multiplied. For example a keyframe with x 0.2 and scaleX 1.5
     * under a translate offset of 0.1 and scale factor of 2 becomes x 0.3, scaleX 3.0. A null
     * offset changes nothing.
     */
    public void addKeyFrameOffset(TransformOffsetInfo transformOffsetInfo) {
        if (transformOffsetInfo == null) {
            return;
        }

        if (mKeyFrameList != null && mKeyFrameList.size() > 0) {
            for (BaseKeyFrameInfo baseKeyFrameInfo : mKeyFrameList) {
                float x = baseKeyFrameInfo.getX() + transformOffsetInfo.getTransXOffset();
                float y = baseKeyFrameInfo.getY() + transformOffsetInfo.getTransYOffset();
                float scaleX = baseKeyFrameInfo.getScaleX() * transformOffsetInfo.getScaleXOffset();
                float scaleY = baseKeyFrameInfo.getScaleY() * transformOffsetInfo.getScaleYOffset();
                float rotation = baseKeyFrameInfo.getRotation() + transformOffsetInfo.getRotationZOffset();
                baseKeyFrameInfo.setX(x);
                baseKeyFrameInfo.setY(y);
                baseKeyFrameInfo.setScaleX(scaleX);
                baseKeyFrameInfo.setScaleY(scaleY);
                baseKeyFrameInfo.setRotation(rotation);
            }
        }

        // Only the normal effect list is searched; a raw "Transform 2D" effect is not offset here.
        BaseVideoClipEffect baseVideoClipEffect = getEffect("Transform 2D");
        if (baseVideoClipEffect != null) {
            baseVideoClipEffect.setFloatOffset("Trans X", transformOffsetInfo.getTransXOffset());
            baseVideoClipEffect.setFloatOffset("Trans Y", transformOffsetInfo.getTransYOffset());
            baseVideoClipEffect.setFloatOffset("Scale X", transformOffsetInfo.getScaleXOffset());
            baseVideoClipEffect.setFloatOffset("Scale Y", transformOffsetInfo.getScaleYOffset());
            baseVideoClipEffect.setFloatOffset("Rotation", transformOffsetInfo.getRotationZOffset());
        }
    }

    @Override
    public void removeAllKeyFrame() {
        if (mKeyFrameList != null && mKeyFrameList.size() > 0) {
            mKeyFrameList.clear();
        }
    }

    @Override
    public void setImageTrimIn(long imageTrimInTime) {
        mImageTrimIn = imageTrimInTime;
    }

    @Override
    public long getImageTrimIn() {
        return mImageTrimIn;
    }

    @Override
    public void addKeyframeEffect(BaseVideoClipEffect effect, int width, int height) {
        if (effect == null) {
            return;
        }
        long trimIn = getTrimIn();
        // Images use the separately stored image trim-in instead of mTrimInTime.
        if (getVideoType() == 1) {
            trimIn = getImageTrimIn();
        }

        if (effect instanceof BaseStoryBoardVideoClipEffect
                && (((BaseStoryBoardVideoClipEffect) effect).getSubType() == 3)) {
            String blurXml =
                    KeyFrameUtil.buildStoryboardXml(getKeyFrameList(), width, height, getDuration(), trimIn);
            // The blur description also receives the clip's own width, height and extra rotation
            // besides the given size.
            blurXml = ((BaseStoryBoardVideoClipEffect) effect).getBlurDescription(blurXml, width, height,
                    getWidth(), getHeight(), getExtraVideoRotation());
            effect.setStringValue("Description String", blurXml);
            effect.setBooleanVal("No Background", true); // 没有背景
            return;
        }

        // The loop only acts at i == 1, so with fewer than two sub-effects nothing is written.
        for (int i = 0; i < effect.getSubEffectList().size(); i++) {
            if (i == 1) {
                BaseVideoClipEffect baseVideoClipEffect = effect.getSubEffectList().get(i);
                if (baseVideoClipEffect != null) {
                    String xml =
                            KeyFrameUtil.buildStoryboardXml(getKeyFrameList(), width, height, getDuration(), trimIn);
                    baseVideoClipEffect.setStringValue("Description String", xml);
                    baseVideoClipEffect.setBooleanVal("No Background",
                            true); // 没有背景
                }
                break;
            }
        }
    }

    @Override
    public void setReferencePortraitDetectInfo(PortraitDetectInfo info) {
        mReferenceDetectInfo = info;
    }

    @Override
    public PortraitDetectInfo getReferencePortraitDetectInfo() {
        return mReferenceDetectInfo;
    }

    @Override
    public int getVideoType() {
        return mMediaType;
    }

    @Override
    public void setVideoType(int videoType) {
        mMediaType = videoType;
    }

    @Override
    public void replaceFile(String filePath, String srcFilePath, int mediaType, boolean needConvert,
            long trimIn, long trimOut, int width, int height, String fileSystemPath, boolean removePortraitEffect) {
        Debugger.logDebug(TAG, "replaceFile, original mMediaPath:" + mMediaPath
                + ", replace path:" + filePath + ", original,mSrcFilePath:"
                + mSrcFilePath + ", replace srcFilePath:" + srcFilePath
                + ", replace fileSystemPath:" + fileSystemPath);
        mFileChanged = !TextUtils.equals(mMediaPath, filePath);
        // The old trim-in is kept so keyframe times can be moved by the trim-in difference.
        long oldTrackIn = mTrimInTime;
        mMediaPath = filePath;
        mSrcFilePath = srcFilePath;
        mTrimInTime = trimIn;
        mTrimOutTime = trimOut;
        mMediaType = mediaType;
        mNeedConvert = needConvert;
        mWidth = width;
        mHeight = height;
        Size size = getFileVideoSize();
        if (size != null) {
            mWidth = size.getWidth();
            mHeight = size.getHeight();
        }
        mFileSystemPath = fileSystemPath;
        if (hasPortraitEffect() && removePortraitEffect) {
            BaseVideoClipEffect baseVideoClipEffect = getRawEffect("AI Portrait");
            if (baseVideoClipEffect != null) {
                removeRawEffect((baseVideoClipEffect));
                // The portrait type is reset only when the raw "AI Portrait" effect was found and
                // removed.
                setPortraitType(DetectType.NONE);
            }
        }
        // Each keyframe keeps its distance from the trim-in: with an old trim-in of 1,000,000, a
        // new one of 4,000,000 and a keyframe at 1,500,000, the keyframe moves to 4,500,000. With
        // fewer than two keyframes nothing shifts.
        if (hasKeyframeEffect()) {
            for (BaseKeyFrameInfo baseKeyFrameInfo : mKeyFrameList) {
                baseKeyFrameInfo.setTime(baseKeyFrameInfo.getTime() - oldTrackIn + mTrimInTime);
            }
        }
    }

    @Override
    public long getInPoint() {
        if (mTrackIndex == 0) {
            if (mNvsVideoClip == null) {
                Debugger.logError(TAG, "getInPoint but mNvsVideoClip is null");
                return mInPoint;
            }
            return mNvsVideoClip.getInPoint();
        }
        return mInPoint;
    }

    @Override
    public void setInPoint(long inPoint) {
        mInPoint = inPoint;
    }

    @Override
    public void setPortraitType(DetectType portraitType) {
        mPortraitType = portraitType;
    }

    @Override
    public DetectType getPortraitType() {
        return mPortraitType;
    }

    @Override
    public long getOutPoint() {
        if (mNvsVideoClip == null) {
            Debugger.logError(TAG, "getOutPoint but mNvsVideoClip is null");
            return mInPoint + getDuration();
        }
        return mNvsVideoClip.getOutPoint();
    }

    @Override
    public long getTrimIn() {
        return mTrimInTime;
    }

    @Override
    public long getTrimOut() {
        return mTrimOutTime;
    }

    public void setTrimIn(long inTime) {
        mTrimInTime = inTime;
    }

    public void setTrimOut(long outTime) {
        mTrimOutTime = outTime;
    }

    @Override
    public long setTrimInPoint(long trimIn, boolean affectSibling) {
        if (trimIn < 0) {
            Debugger.logError(TAG, "trimIn should never be negative number!");
            trimIn = 0;
        }
        mTrimInTime = trimIn;
        if (haveBindNvsObj()) {
            mTrimInTime = mNvsVideoClip.changeTrimInPoint(trimIn, affectSibling);
            mInPoint = mNvsVideoClip.getInPoint();
        } else {
            Debugger.logError(TAG, "Call changeTrimInPoint error, mNvsVideoClip == null, trimIn "
                    + trimIn + ", affectSibling " + affectSibling);
        }
        return mTrimInTime;
    }

    @Override
    public long setTrimOutPoint(long trimOut, boolean affectSibling) {
        if (trimOut <= 0) {
            Debugger.logError(TAG, "trimOut have to be positive number!:" + trimOut);
            trimOut = 0;
        }
        mTrimOutTime = trimOut;
        if (haveBindNvsObj()) {
            mTrimOutTime = mNvsVideoClip.changeTrimOutPoint(trimOut, affectSibling);
        } else {
            Debugger.logDebug(TAG, "Call changeTrimOutPoint error: mNvsVideoClip == null:,trimOut:"
                    + trimOut + ", affectSibling " + affectSibling);
        }
        return mTrimOutTime;
    }

    @Override
    public void setFilePath(String filePath) {
        mFileChanged = !TextUtils.equals(mMediaPath, filePath);
        mMediaPath = filePath;
        Debugger.logDebug(TAG, "setFilePath, filePath:" + mMediaPath);
    }

    @Override
    public String getFilePath() {
        return mMediaPath;
    }

    @Override
    public float getMaxSupportSpeed() {
        if (mMaxSupportSpeed <= 0) {
            mMaxSupportSpeed = EditorEngineGlobalContext.getInstance().getFileDuration(mMediaPath);
            Debugger.logDebug(TAG, "getMaxSupportSpeed mMaxSupportSpeed = " + mMaxSupportSpeed
                    + ", filePath = " + mMediaPath);
        }
        mMaxSupportSpeed = Math.max(mMaxSupportSpeed, NORMAL_SPEED);
        return mMaxSupportSpeed;
    }

    @Override
    public double getSpeed() {
        if (mSpeedFactor >= SOFT_DECODE_SPEED_LIMIT && haveBindNvsObj()) {
            if (mNvsVideoClip.isSoftWareDeocedUsed()) {
                mNvsVideoClip.setSoftWareDecoding(false);
                Debugger.logDebug(TAG, "getSpeed.setVideoSoftwareDecode, useSoftDecode = false"
                        + ", speed = " + mSpeedFactor + ", file = " + mNvsVideoClip.getFilePath());
            }
        }
        return mSpeedFactor;
    }

    @Override
    public void setSpeed(double speed) {
        setSpeed(speed, false);
    }

    @Override
    public void setSpeed(double speed, boolean keepAudioPitch) {
        if (speed <= 0) {
            Debugger.logError(TAG, "speed is invalid");
            return;
        }
        mSpeedFactor = speed;
        if (haveBindNvsObj()) {
            mNvsVideoClip.changeSpeed(speed, keepAudioPitch);
        }
        mKeepAudioPitch = keepAudioPitch;
    }

    @Override
    public boolean getKeepAudioPitch() {
        return mKeepAudioPitch;
    }

    @Override
    public void setVolumeGain(float leftVolume, float rightVolume) {
        mVolume = new Volume(leftVolume, rightVolume);
        if (mNvsVideoClip == null) {
            Debugger.logError(TAG, "Call setVolumeGain error: mNvsVideoClip is null.");
            return;
        }
        if (mMuted) {
            mNvsVideoClip.setVolumeGain(0.0f, 0.0f);
        } else {
            mNvsVideoClip.setVolumeGain(mVolume.getLeftGain(), mVolume.getRightGain());
        }
    }

    @Override
    public Volume getVolumeGain() {
        return mVolume;
    }

    @Override
    public boolean isMuted() {
        return mMuted;
    }

    @Override
    public void setMuted(boolean muted) {
        mMuted = muted;
        if (mNvsVideoClip == null) {
            Debugger.logError(TAG, "Call setMuted error: mNvsVideoClip is null.");
            return;
        }
        if (mMuted) {
            mNvsVideoClip.setVolumeGain(0.0f, 0.0f);
        } else if (mVolume != null) {
            mNvsVideoClip.setVolumeGain(mVolume.getLeftGain(), mVolume.getRightGain());
        } else {
            mNvsVideoClip.setVolumeGain(1.0f, 1.0f);
        }
    }

    @Override
    public void setClipType(int clipType) {
        mClipType = clipType;
    }

    @Override
    public int getClipType() {
        return mClipType;
    }

    @Override
    public int getClipIndex() {
        if (mNvsVideoClip != null) {
            return mNvsVideoClip.getIndex();
        }
        return 0;
    }

    @Override
    public int getTrackIndex() {
        return mTrackIndex;
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    @Override
    public long getDuration() {
        return (long) ((mTrimOutTime - mTrimInTime) / mSpeedFactor);
    }

    @Override
    public long getFileDuration() {
        if (mNvsAVFileInfo == null || mFileChanged) {
            mFileChanged = false;
            mNvsAVFileInfo =
                    MeicamFileHelper.getAvFileInfo(getFilePath());
        }
        if (mNvsAVFileInfo == null) {
            Debugger.logError(TAG, "getFileDuration avFileInfo is null");
            return 0;
        }
        return mNvsAVFileInfo.getDuration();
    }

    @Override
    public long getNormalSpeedDuration() {
        return mTrimOutTime - mTrimInTime;
    }

    @Override
    public Size getFileVideoSize() {
        if (mNvsAVFileInfo == null || mFileChanged) {
            mFileChanged = false;
            mNvsAVFileInfo =
                    MeicamFileHelper.getAvFileInfo(getFilePath());
        }
        if (mNvsAVFileInfo == null) {
            Debugger.logError(TAG, "getFileDuration avFileInfo is null");
            return new Size(0, 0);
        }
        NvsSize nvsSize = mNvsAVFileInfo.getVideoStreamDimension(0);
        int rotation = mNvsAVFileInfo.getVideoStreamRotation(0);
        // 旋转 90 或 270 度时宽高互换
        switch (rotation) {
            case 1:
            case 3:
                // Rotation codes 1 and 3 swap the sides, so a 1920 by 1080 stream stored with
                // rotation 1 is reported as 1080 by 1920.
                return new Size(nvsSize.height, nvsSize.width);
            default:
        }
        return new Size(nvsSize.width, nvsSize.height);
    }

    @Override
    public BaseVideoClipEffect insertEffect(String builtinVideoFxName, int type, long inPoint,
            long outPoint, int trackIndex, boolean updateMeishe, int mainEffectType, int index,
            int effectPlayType) {
        BaseVideoClipEffect effect =
                initBaseVideoClipEffect(builtinVideoFxName, type, inPoint, outPoint, trackIndex, effectPlayType);
        effect.setEffectType(mainEffectType);
        if (updateMeishe) {
            if (effect.isRawFx()) {
                insertRawEffect(index, effect);
            } else {
                insertEffect(index, effect);
            }
        }
        return effect;
    }

    @Override
    public BaseVideoClipEffect appendEffect(String builtinVideoFxName, int type, long inPoint,
            long outPoint, int trackIndex, boolean updateMeishe, int effectPlayType, int mainEffectType) {
        BaseVideoClipEffect effect =
                initBaseVideoClipEffect(builtinVideoFxName, type, inPoint, outPoint, trackIndex, effectPlayType);
        effect.setEffectType(mainEffectType);
        if (updateMeishe) {
            if (effect.isRawFx()) {
                appendRawEffect(effect);
            } else {
                appendEffect(effect);
            }
        }
        return effect;
    }

    private BaseVideoClipEffect initBaseVideoClipEffect(String builtinVideoFxName, int type, long inPoint,
            long outPoint, int trackIndex, int effectPlayType) {
        BaseVideoClipEffect baseVideoClipEffect = null;
        if (type == 2) {
            baseVideoClipEffect = new CustomClipEffect(builtinVideoFxName);
        } else {
            baseVideoClipEffect = new MeicamVideoClipEffect(builtinVideoFxName, type);
        }
        baseVideoClipEffect.setEffectPlayDuration(outPoint - inPoint);
        baseVideoClipEffect.setInTime(inPoint);
        baseVideoClipEffect.setOutTime(outPoint);
        baseVideoClipEffect.setTrackIndex(trackIndex);
        baseVideoClipEffect.setSpecialEffectsPlayMode(effectPlayType);
        return baseVideoClipEffect;
    }

    @Override
    public void appendEffect(BaseVideoClipEffect baseVideoClipEffect) {
        if (baseVideoClipEffect != null) {
            if (baseVideoClipEffect instanceof BaseStoryBoardVideoClipEffect) {
                appendStoryBoardFx(baseVideoClipEffect);
                return;
            } else if (TextUtils.equals(baseVideoClipEffect.getClassType(), "cartoon")
                    || TextUtils.equals(baseVideoClipEffect.getClassType(), "background")) {
                appendStoryBoardFx(baseVideoClipEffect);
                return;
            } else if (TextUtils.equals(baseVideoClipEffect.getName(), "Mask Generator")) {
                insertEffect(0, baseVideoClipEffect);
                return;
            }
        }
        insertEffect(mClipEffectList.size(), baseVideoClipEffect);
    }

    @Override
    public void appendRawEffect(BaseVideoClipEffect baseVideoClipEffect) {
        insertRawEffect(getSafeRawEffectList().size(), baseVideoClipEffect);
        if ("Transform 2D".equals(baseVideoClipEffect.getName())) {
            float scaleX = baseVideoClipEffect.getFloatValue("Scale X");
            float scaleY = baseVideoClipEffect.getFloatValue("Scale Y");
            float rotationZ = baseVideoClipEffect.getFloatValue("Rotation");
            float tranX = baseVideoClipEffect.getFloatValue("Trans X");
            float tranY = baseVideoClipEffect.getFloatValue("Trans Y");
            TransformParams transformParams = new TransformParams();
            transformParams.scaleX = scaleX;
            transformParams.scaleY = scaleY;
            transformParams.rotation = rotationZ;
            transformParams.translateX = tranX;
            transformParams.translateY = tranY;
            setTransformEffectValue(transformParams);
        } else if (TextUtils.equals("Mask Generator", baseVideoClipEffect.getName())) {
            baseVideoClipEffect.setFilterMask(true);
            baseVideoClipEffect.setRegional(baseVideoClipEffect.isRegional());
            baseVideoClipEffect.setIgnoreBackground(baseVideoClipEffect.getIgnoreBackground());
            baseVideoClipEffect.setInverseRegion(baseVideoClipEffect.isInverseRegion());
            baseVideoClipEffect.setRegionInfo(baseVideoClipEffect.getRegionInfo());
            baseVideoClipEffect.setRegionalFeatherWidth(baseVideoClipEffect.getRegionalFeatherWidth());
        }
    }

    @Override
    public void appendStoryBoardFx(BaseVideoClipEffect baseVideoClipEffect) {
        if (baseVideoClipEffect == null) {
            Debugger.logError(TAG, "appendStoryBoardFx: param is invalid");
            return;
        }
        setStoryboardParam(baseVideoClipEffect);
        Object attachment = baseVideoClipEffect.getAttachment("sub_effect");
        if (attachment != null && attachment instanceof BaseVideoClipEffect) {
            setStoryboardParam((BaseVideoClipEffect) attachment);
        }
    }

    /**
     * Only a MeicamVideoClipEffect is accepted; it is added to the normal list before the bind
     * check, so an unbound clip still tracks it without any SDK fx.
     */
    private void setStoryboardParam(BaseVideoClipEffect baseVideoClipEffect) {
        if (baseVideoClipEffect != null && baseVideoClipEffect instanceof MeicamVideoClipEffect) {
            mClipEffectList.add(baseVideoClipEffect);
            if (mNvsVideoClip == null) {
                Debugger.logError(TAG, "setStoryboardParam: NvsVideoClip is null");
                return;
            }
            // The fx is appended at the end of the SDK chain, matching the add at the end of the
            // list above.
            NvsVideoFx nvsVideoFx = mNvsVideoClip.appendBuiltinFx(baseVideoClipEffect.getName());
            if (nvsVideoFx == null) {
                Debugger.logError(TAG, "setStoryboardParam: nvsVideoFx is null, "
                        + "effect name is " + baseVideoClipEffect.getName());
                return;
            }
            String desc = baseVideoClipEffect.getStringValue("Description String");
            // "No Background" and "Resource Dir" are copied only when a description string is
            // present; a description file is copied independently of that.
            if (!TextUtils.isEmpty(desc)) {
                nvsVideoFx.setStringVal("Description String", desc);
                Boolean boolVal = baseVideoClipEffect.getBooleanVal("No Background");
                if (boolVal != null) {
                    nvsVideoFx.setBooleanVal("No Background", boolVal.booleanValue());
                }
                nvsVideoFx.setStringVal("Resource Dir",
                        baseVideoClipEffect.getStringValue("Resource Dir"));
            }
            String srcXml = baseVideoClipEffect.getStringValue("Description File");
            if (!TextUtils.isEmpty(srcXml)) {
                nvsVideoFx.setStringVal("Description File", srcXml);
            }
            ((MeicamVideoClipEffect) baseVideoClipEffect).setNvsVideoFx(nvsVideoFx);
        } else {
            Debugger.logError(TAG, "setStoryboardParam not instance of MeicamVideoClipEffect");
        }
    }

    @Override
    public void insertEffect(int index, BaseVideoClipEffect effect) {
        if (index < 0 || index > mClipEffectList.size()) {
            Debugger.logError(TAG, "insertEffect to " + index + " but size is " + mClipEffectList.size());
            return;
        }
        boolean nvsObjectIsNull = (mNvsVideoClip == null);
        // Type 2 custom effects are added to the list even if some SDK inserts returned null.
        if (effect.getType() == 2) {
            insertCustomEffectToNvs(index, effect);
            mClipEffectList.add(index, effect);
        } else {
            if (effect instanceof MeicamVideoClipEffect) {
                NvsVideoFx nvsVideoFx = insertEffectToNvsObj(index, effect);
                // A bound clip whose SDK insert failed reports the failure and does not add the
                // effect, keeping the list in step with the fx chain; an unbound clip adds it with
                // a null fx.
                if (!nvsObjectIsNull && nvsVideoFx == null) {
                    Debugger.logDebug(TAG, "insertEffect nvs is not null, but insert failed");
                    EngineStatistic.getInstance().postStatistic("1", "ms_sdk_err", effect, null);
                } else {
                    ((MeicamVideoClipEffect) effect).setNvsVideoFx(nvsVideoFx);
                    // Every effect other than "Transform 2D" with a nonzero effect type is marked
                    // as a filter mask.
                    if (!effect.getName().equals("Transform 2D")
                            && effect.getEffectType() != 0) {
                        effect.setFilterMask(true);
                    }
                    mClipEffectList.add(index, effect);
                }
            } else {
                Debugger.logError(TAG, "insertEffect not instance of MeicamVideoClipEffect");
            }
        }
    }

    /**
     * Same flow as insertEffect, applied to the raw list; the index may equal the raw list size to
     * append.
     */
    public void insertRawEffect(int index, BaseVideoClipEffect effect) {
        if (index < 0 || index > getSafeRawEffectList().size()) {
            Debugger.logError(TAG, "insertRawEffect to " + index + " but size is " + getSafeRawEffectList().size());
            return;
        }
        if (effect.getType() == 2) {
            insertCustomEffectToNvs(index, effect);
            getSafeRawEffectList().add(index, effect);
        } else {
            boolean nvsObjectIsNull = (mNvsVideoClip == null);
            if (effect instanceof MeicamVideoClipEffect) {
                NvsVideoFx nvsVideoFx = insertEffectToNvsObj(index, effect);
                if (!nvsObjectIsNull && nvsVideoFx == null) {
                    Debugger.logDebug(TAG, "insertEffect nvs is not null, but insert failed");
                    EngineStatistic.getInstance().postStatistic("1", "ms_sdk_err", effect, null);
                } else {
                    ((MeicamVideoClipEffect) effect).setNvsVideoFx(nvsVideoFx);
                    if (!effect.getName().equals("Transform 2D")
                            && effect.getEffectType() != 0) {
                        effect.setFilterMask(true);
                    }
                    getSafeRawEffectList().add(index, effect);
                }
            } else {
                Debugger.logError(TAG, "insertEffect not instance of MeicamVideoClipEffect");
            }
        }
    }

    /**
     * Returns null when unbound, when the effect is not a MeicamVideoClipEffect, or for a type
     * other than 0 or 1.
     */
    private NvsVideoFx insertEffectToNvsObj(int index, BaseVideoClipEffect effect) {
        NvsVideoFx nvsVideoFx = null;
        if (mNvsVideoClip == null) {
            Debugger.logError(TAG, "insertEffectToNvsObj mNvsVideoClip is null!");
            return nvsVideoFx;
        }
        if (effect instanceof MeicamVideoClipEffect) {
            MeicamVideoClipEffect meicamTimelineEffect = (MeicamVideoClipEffect) effect;
            Debugger.logDebug(TAG, "insertEffectToNvsObj: getType: " + meicamTimelineEffect.getType()
                    + " getName: " + meicamTimelineEffect.getName() + " index: " + index);
            // Type 1 inserts a builtin fx by name and type 0 a packaged fx by name, each through
            // its raw variant when the effect is a raw fx.
            switch (meicamTimelineEffect.getType()) {
                case 1:
                    if (effect.isRawFx()) {
                        nvsVideoFx = mNvsVideoClip.insertRawBuiltinFx(meicamTimelineEffect.getName(), index);
                    } else {
                        nvsVideoFx = mNvsVideoClip.insertBuiltinFx(meicamTimelineEffect.getName(), index);
                    }
                    break;
                case 0:
                    if (effect.isRawFx()) {
                        nvsVideoFx = mNvsVideoClip.insertRawPackagedFx(meicamTimelineEffect.getName(), index);
                    } else {
                        nvsVideoFx = mNvsVideoClip.insertPackagedFx(meicamTimelineEffect.getName(), index);
                    }
                    break;
                default:
                    break;
            }
        }
        return nvsVideoFx;
    }

    /**
     * Non-custom effects are logged and skipped. The clip back-reference and media type are set on
     * the effect even when unbound, and the filter-mask rule of insertEffect applies at the end
     * either way.
     */
    private void insertCustomEffectToNvs(int index, BaseVideoClipEffect effect) {
        if (!(effect instanceof CustomClipEffect)) {
            Debugger.logError(TAG, "addEffectToNvsObject, meicamTimelineEffect is null:" + (effect == null));
            return;
        }
        CustomClipEffect meicamCustomEffect = (CustomClipEffect) effect;
        meicamCustomEffect.setVideoClip(this);
        meicamCustomEffect.setVideoClipType(getVideoType());
        if (mNvsVideoClip != null) {
            List<NvsCustomVideoFx.Renderer> rendererList = meicamCustomEffect.getRendererList();
            if (rendererList != null) {
                // One SDK fx is inserted per renderer at the same index, and each result is passed
                // to addFx even when null.
                for (NvsCustomVideoFx.Renderer renderer : rendererList) {
                    NvsVideoFx fx = null;
                    if (effect.isRawFx()) {
                        fx = mNvsVideoClip.insertRawCustomFx(renderer, index);
                    } else {
                        fx = mNvsVideoClip.insertCustomFx(renderer, index);
                    }
                    Debugger.logDebug(TAG, "insertCustomEffectToNvs, insertCustomFx result is null:" + (fx == null));
                    meicamCustomEffect.addFx(fx);
                }
            }
        } else {
            Debugger.logError(TAG, "insertEffectToNvsObj mNvsVideoClip is null!");
        }

        if (!effect.getName().equals("Transform 2D")
                && effect.getEffectType() != 0) {
            effect.setFilterMask(true);
        }
    }

    @Override
    public void removeEffect(BaseVideoClipEffect meicamTimelineEffect) {
        if (meicamTimelineEffect == null) {
            return;
        }
        int index = mClipEffectList.indexOf(meicamTimelineEffect);
        if (index < 0) {
            Debugger.logDebug(TAG, "removeEffect not exist");
            return;
        }
        if (meicamTimelineEffect.isPropertyEffect()) {
            // Play type 1 maps to the second package slot, the same split addCartoonEffect uses
            // when adding.
            boolean isFirstProperty = meicamTimelineEffect.getEffectPlayType() != 1;
            removePropertyEffect(index, isFirstProperty);
        } else {
            removeEffect(index);
        }
    }

    /**
     * Removes the list entry, then clears the chosen slot's package id and description strings on
     * the property fx; the property fx itself stays on the clip.
     */
    private void removePropertyEffect(int index, boolean isFirstProperty) {
        if (index >= mClipEffectList.size()) {
            Debugger.logError(TAG, "removeEffect:" + index + " but size is " + mClipEffectList.size());
            return;
        }
        mClipEffectList.remove(index);
        if (mNvsVideoClip == null) {
            return;
        }
        NvsVideoFx nvsVideoFx = mNvsVideoClip.getPropertyVideoFx();
        if (mNvsVideoClip.isPropertyVideoFxEnabled() && nvsVideoFx != null) {
            if (isFirstProperty) {
                nvsVideoFx.setStringVal("Description File", null);
                nvsVideoFx.setStringVal("Post Description String", null);
                nvsVideoFx.setStringVal("Package Id", null);
                nvsVideoFx.setStringVal("Post Package Id", null);
            } else {
                nvsVideoFx.setStringVal("Package2 Description File", null);
                nvsVideoFx.setStringVal("Post Package2 Description String", null);
                nvsVideoFx.setStringVal("Package2 Id", null);
                nvsVideoFx.setStringVal("Post Package2 Id", null);
            }
        }
    }

    @Override
    public void removeRawEffect(BaseVideoClipEffect baseVideoClipEffect) {
        int index = getSafeRawEffectList().indexOf(baseVideoClipEffect);
        if (index < 0) {
            Debugger.logError(TAG, "removeRawEffect not exist");
            return;
        }
        removeRawEffect(index);
    }

    @Override
    public void removeEffect(int index) {
        if (index >= mClipEffectList.size()) {
            Debugger.logError(TAG, "removeEffect:" + index + " but size is " + mClipEffectList.size());
            return;
        }
        BaseVideoClipEffect meicamTimelineEffect = mClipEffectList.get(index);
        mClipEffectList.remove(index);
        if (mNvsVideoClip == null) {
            return;
        }
        if (!mNvsVideoClip.removeFx(index)) {
            EngineStatistic.getInstance().postStatistic("2", "ms_sdk_err", meicamTimelineEffect, null);
        }
    }

    /**
     * Mirrors removeEffect(int) for the raw list and removeRawFx.
     */
    public void removeRawEffect(int index) {
        if (index >= getSafeRawEffectList().size()) {
            Debugger.logError(TAG,
                    "removeEffect:" + index + " but size is " + getSafeRawEffectList().size());
            return;
        }
        BaseVideoClipEffect meicamTimelineEffect = getSafeRawEffectList().get(index);
        getSafeRawEffectList().remove(index);

        if (mNvsVideoClip == null) {
            return;
        }
        if (!mNvsVideoClip.removeRawFx(index)) {
            EngineStatistic.getInstance().postStatistic("2", "ms_sdk_err", meicamTimelineEffect, null);
        }
    }

    @Override
    public void removeAllEffect() {
        BaseVideoClipEffect meicamTimelineEffect = null;
        if (mClipEffectList.size() > 0) {
            meicamTimelineEffect = mClipEffectList.get(0);
        }
        mClipEffectList.clear();
        getSafeRawEffectList().clear();
        if (mNvsVideoClip == null) {
            return;
        }
        if (!mNvsVideoClip.removeAllFx()) {
            EngineStatistic.getInstance().postStatistic("3", "ms_sdk_err", meicamTimelineEffect, null);
        }
    }

    @Override
    public void addCartoonEffect(BaseVideoClipEffect baseVideoClipEffect) {
        if (!(baseVideoClipEffect instanceof MeicamVideoClipEffect)) {
            Debugger.logError(TAG, "addCartoonEffect, not instance of MeicamVideoClipEffect");
            return;
        }
        mClipEffectList.add(baseVideoClipEffect);
        if (mNvsVideoClip == null) {
            Debugger.logError(TAG, "addCartoonEffect, NvsVideoClip is null");
            return;
        }
        mNvsVideoClip.enablePropertyVideoFx(true);
        NvsVideoFx nvsVideoFx = mNvsVideoClip.getPropertyVideoFx();
        if (baseVideoClipEffect.getEffectPlayType() == 1) {
            addSecondProperty(nvsVideoFx, baseVideoClipEffect);
        } else {
            addFirstProperty(nvsVideoFx, baseVideoClipEffect);
        }
        ((MeicamVideoClipEffect) baseVideoClipEffect).setNvsVideoFx(nvsVideoFx);
    }

    /**
     * Fills the first package slot of the property fx. For type 0 the effect name becomes the post
     * package id and the description values are cleared; otherwise ids are cleared and a
     * description is taken from the effect's "Xml File Path". A missing property fx, or empty
     * converted property data, ends the call early.
     */
    public void addFirstProperty(NvsVideoFx propertyVideoFx,
            BaseVideoClipEffect baseVideoClipEffect) {
        if (propertyVideoFx == null) {
            Debugger.logError(TAG, "addFirstProperty, propertyVideoFx is null");
            return;
        }
        if (baseVideoClipEffect.getType() == 0) {
            propertyVideoFx.setStringVal("Description File", null);
            propertyVideoFx.setStringVal("Post Description String", null);
            propertyVideoFx.setStringVal("Post Package Id", baseVideoClipEffect.getName());
            propertyVideoFx.setBooleanVal("Is Post Storyboard 3D", false);
        } else {
            propertyVideoFx.setStringVal("Package Id", null);
            propertyVideoFx.setStringVal("Post Package Id", null);

            propertyVideoFx.setStringVal("Description File", null);
            propertyVideoFx.setStringVal("Post Description String", null);
            propertyVideoFx.setBooleanVal("Is Storyboard 3D", false);
            propertyVideoFx.setBooleanVal("Is Post Storyboard 3D", false);

            String propertyXmlData = baseVideoClipEffect
                    .getStringValue("Xml File Path");
            String propertyData =
                    PropertyUtils.handleSplitDataToPropertyData(propertyXmlData);
            if (TextUtils.isEmpty(propertyData)) {
                Debugger.logError(TAG, "addFirstProperty, handle property xml is null");
                return;
            }
            // A 3D storyboard receives the path itself as its description file; otherwise the
            // file's XML text is read and set as the post description string.
            if (StoryBoardUtils.isStoryboard3d(propertyData)) {
                propertyVideoFx.setStringVal("Description File", propertyData);
                propertyVideoFx.setBooleanVal("Is Storyboard 3D", true);
            } else {
                propertyVideoFx.setStringVal("Post Description String",
                        FileUtil.readStringFromXmlFile(new File(propertyData)));
                propertyVideoFx.setBooleanVal("Is Post Storyboard 3D", false);
            }
            propertyVideoFx.setStringVal("Resource Dir",
                    baseVideoClipEffect.getStringValue("Resource Dir"));
        }
        // These shared settings and the time values below are skipped by the early return for
        // empty property data.
        propertyVideoFx.setBooleanVal("Enable MutliSample", true);
        propertyVideoFx.setBooleanVal("Enable Background Rotation", true);
        propertyVideoFx.setFloatVal("Package Effect In",
                baseVideoClipEffect.getInTime());
        propertyVideoFx.setFloatVal("Package Effect Out",
                baseVideoClipEffect.getOutTime());
        // In is subtracted from out, so the value is negative seconds: in 1,000,000 and out
        // 3,000,000 give -2.0.
        propertyVideoFx.setExprVar("amplitude",
                (baseVideoClipEffect.getInTime() - baseVideoClipEffect.getOutTime()) * 1.0f
                        / TIME_BASE);
    }

    /**
     * Same flow as addFirstProperty, using the "Package2" keys of the second slot; the multisample
     * and background-rotation flags and "amplitude" are shared names, so whichever slot is set
     * last decides "amplitude".
     */
    public void addSecondProperty(NvsVideoFx propertyVideoFx,
            BaseVideoClipEffect baseVideoClipEffect) {
        if (propertyVideoFx == null) {
            Debugger.logError(TAG, "addSecondProperty, propertyVideoFx is null");
            return;
        }
        if (baseVideoClipEffect.getType() == 0) {
            propertyVideoFx.setStringVal("Package2 Description File", null);
            propertyVideoFx.setStringVal("Post Package2 Description String", null);
            propertyVideoFx.setStringVal("Post Package2 Id", baseVideoClipEffect.getName());
            propertyVideoFx.setBooleanVal("Package2 Is Post Storyboard 3D", false);
        } else {
            propertyVideoFx.setStringVal("Package2 Id", null);
            propertyVideoFx.setStringVal("Post Package2 Id", null);

            propertyVideoFx.setStringVal("Package2 Description File", null);
            propertyVideoFx.setStringVal("Post Package2 Description String", null);
            propertyVideoFx.setBooleanVal("Package2 Is Storyboard 3D", false);
            propertyVideoFx.setBooleanVal("Package2 Is Post Storyboard 3D", false);

            String propertyXmlData = baseVideoClipEffect
                    .getStringValue("Xml File Path");
            String propertyData =
                    PropertyUtils.handleSplitDataToPropertyData(propertyXmlData);
            if (TextUtils.isEmpty(propertyData)) {
                Debugger.logError(TAG, "addSecondProperty, handle property xml is null");
                return;
            }
            if (StoryBoardUtils.isStoryboard3d(propertyData)) {
                propertyVideoFx.setStringVal("Package2 Description File", propertyData);
                propertyVideoFx.setBooleanVal("Package2 Is Storyboard 3D", true);
            } else {
                propertyVideoFx.setStringVal("Post Package2 Description String",
                        FileUtil.readStringFromXmlFile(new File(propertyData)));
                propertyVideoFx.setBooleanVal("Package2 Is Post Storyboard 3D", false);
            }
            propertyVideoFx.setStringVal("Package2 Resource Dir",
                    baseVideoClipEffect.getStringValue("Resource Dir"));
        }
        propertyVideoFx.setBooleanVal("Enable MutliSample", true);
        propertyVideoFx.setBooleanVal("Enable Background Rotation", true);
        propertyVideoFx.setFloatVal("Package2 Effect In", baseVideoClipEffect.getInTime());
        propertyVideoFx.setFloatVal("Package2 Effect Out", baseVideoClipEffect.getOutTime());
        propertyVideoFx.setExprVar("amplitude",
                (baseVideoClipEffect.getInTime() - baseVideoClipEffect.getOutTime()) * 1.0f / TIME_BASE);
    }

    @Override
    public BaseVideoClipEffect getEffect(String builtinFxName) {
        if (mClipEffectList == null) {
            return null;
        }
        for (BaseVideoClipEffect meicamTimelineEffect : mClipEffectList) {
            if (meicamTimelineEffect != null
                    && TextUtils.equals(meicamTimelineEffect.getName(), builtinFxName)) {
                return meicamTimelineEffect;
            }
        }
        return null;
    }

    @Override
    public BaseVideoClipEffect getRawEffect(String builtinFxName) {
        if (getSafeRawEffectList() == null) {
            return null;
        }
        for (BaseVideoClipEffect meicamTimelineEffect : getSafeRawEffectList()) {
            if (meicamTimelineEffect != null
                    && TextUtils.equals(meicamTimelineEffect.getName(), builtinFxName)) {
                return meicamTimelineEffect;
            }
        }
        return null;
    }

    @Override
    public BaseVideoClipEffect getEffect(int index) {
        if (mClipEffectList == null) {
            return null;
        }
        if (mClipEffectList.size() <= index) {
            return null;
        }
        return mClipEffectList.get(index);
    }

    public BaseVideoClipEffect getRawEffect(int index) {
        if (getSafeRawEffectList() == null) {
            return null;
        }
        if (getSafeRawEffectList().size() <= index) {
            return null;
        }
        return getSafeRawEffectList().get(index);
    }

    @Override
    public boolean hasPortraitEffect() {
        return getRawEffect("AI Portrait") != null;
    }

    @Override
    public boolean hasFaceStickerEffect() {
        return getEffectByType(7) != null;
    }

    @Override
    public List<BaseVideoClipEffect> getEffectList() {
        return (List<BaseVideoClipEffect>) mClipEffectList.clone();
    }

    @Override
    public List<BaseVideoClipEffect> getRawEffectList() {
        return (List<BaseVideoClipEffect>) getSafeRawEffectList().clone();
    }

    @Override
    public boolean isReversePlay() {
        return mIsReversePlay;
    }

    @Override
    public boolean needConvert() {
        return mNeedConvert;
    }

    @Override
    public void setNeedConvert(boolean needConvert) {
        mNeedConvert = needConvert;
    }

    public void setAICaptionDiscernDuration(long duration) {
        mAICaptionDiscernDuration = duration;
    }

    public long getAICaptionDiscernDuration() {
        return mAICaptionDiscernDuration;
    }

    @Override
    public void setReversePlay(boolean reversePlay) {
        if (mIsReversePlay == reversePlay) {
            return;
        }
        if (mReverseInfo == null) {
            Debugger.logError(TAG, "no any reverse file info!");
            return;
        }
        if (reversePlay) {
            if (mTrimInTime < mReverseInfo.getEndTime()) {
                Debugger.logError(TAG, "current reverser file is not enough length ");
                return;
            }
            setFilePath(mReverseInfo.getSourcePath());
            // With start time 10,000,000, end time 2,000,000 and trims 3,000,000 to 7,000,000:
            // shifted trims are 1,000,000 and 5,000,000, giving reverse trims 5,000,000 to
            // 9,000,000.
            long newTrimInTime = mTrimInTime - mReverseInfo.getEndTime();
            long newTrimOutTime = mTrimOutTime - mReverseInfo.getEndTime();
            // The max calls keep trim-in at least 0 and trim-out at least 1.
            long trimIn = Math.max(mReverseInfo.getStartTime() - newTrimOutTime, 0L);
            long trimOut = Math.max(mReverseInfo.getStartTime() - newTrimInTime, 1L);
            mTrimInTime = trimIn;
            mTrimOutTime = trimOut;
        } else {
            setFilePath(mReverseInfo.getTargetPath());
            // The inverse mapping: reverse trims 5,000,000 to 9,000,000 become 1,000,000 and
            // 5,000,000, plus end time 2,000,000, restoring 3,000,000 to 7,000,000.
            long trimIn = Math.max(mReverseInfo.getStartTime() - mTrimOutTime, 0L);
            long trimOut = Math.max(mReverseInfo.getStartTime() - mTrimInTime, 1L);
            mTrimInTime = trimIn + mReverseInfo.getEndTime();
            mTrimOutTime = trimOut + mReverseInfo.getEndTime();
        }
        Debugger.logDebug(TAG, "setReversePlay,mMediaPath:" + mMediaPath);
        // The flag is set only after the path and trims have been remapped.
        setReversePlayFlags(reversePlay);
    }

    @Override
    public String getReverseSourceFilePath() {
        if (mReverseInfo != null) {
            return mReverseInfo.getTargetPath();
        }
        return "";
    }

    @Override
    public String getReversePath() {
        if (mReverseInfo != null) {
            return mReverseInfo.getSourcePath();
        }
        return "";
    }

    /**
     * The end time that setReversePlay subtracts and adds back when remapping trims; 0 without
     * reverse info.
     */
    public long getOriginTrimInPointForReverse() {
        if (mReverseInfo != null) {
            return mReverseInfo.getEndTime();
        }
        return 0L;
    }

    /**
     * The start time that trim points are mirrored around in setReversePlay; 0 without reverse
     * info.
     */
    public long getReverseMediaDuration() {
        if (mReverseInfo != null) {
            return mReverseInfo.getStartTime();
        }
        return 0L;
    }

    @Override
    public void setReverseInfo(String reversePath, long startTime, long endTime) {
        mReverseInfo = new ReverseVideoInfo(reversePath, mMediaPath);
        mReverseInfo.setEndTime(endTime);
        mReverseInfo.setStartTime(startTime);
    }

    @Override
    public ReverseVideoInfo getReverseInfo() {
        return mReverseInfo;
    }

    @Override
    public float getPan() {
        return mPan;
    }

    @Override
    public float getScan() {
        return mScan;
    }

    @Override
    public void setPanAndScan(float pan, float scan, boolean isCheckZero) {
        Debugger.logDebug(TAG, "setPanAndScan，pan:" + pan + ",scan:" + scan);
        mPan = pan;
        mScan = scan;
        if (haveBindNvsObj()) {
            if (!isCheckZero || !(pan == 0 && scan == 0)) {
                mNvsVideoClip.setPanAndScan(pan, scan);
            }
        }
    }

    @Override
    public void setExtraVideoRotation(int rotation) {
        mExtraVideoRotation = rotation;
        if (haveBindNvsObj()) {
            mNvsVideoClip.setExtraVideoRotation(rotation);
        }
    }

    @Override
    public int getExtraVideoRotation() {
        return mExtraVideoRotation;
    }

    /**
     * Moves only the SDK trim point with sibling adjustment on; the stored trim fields and in
     * point are not updated. Returns false when unbound.
     */
    public boolean changeTrimPointOnTrimAdjust(long trimPoint, boolean trimIn) {
        if (mNvsVideoClip == null) {
            Debugger.logDebug(TAG, "changeTrimPointOnTrimAdjust mNvsVideoClip == null");
            return false;
        }
        if (trimIn) {
            mNvsVideoClip.changeTrimInPoint(trimPoint, true);
        } else {
            mNvsVideoClip.changeTrimOutPoint(trimPoint, true);
        }
        return true;
    }

    @Override
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void clearEffects() {
        mClipEffectList.clear();
        if (mNvsVideoClip != null) {
            mNvsVideoClip.removeAllFx();
        }
    }

    public void clearNvsObjects() {
    }

    @Override
    public IVideoClip clone() {
        IVideoClip meicamVideoClip = null;
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        String data = null;
        try {
            data = gson.toJson(this);
            meicamVideoClip = gson.fromJson(data, this.getClass());
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "clone, json = " + data + ", failed:", e);
        }
        // The fallback keeps only the paths, media type, convert flag, trims, size and file system
        // path; effects, keyframes and speed are lost, the size is re-read from the file, and a
        // new random motion mode is chosen.
        if (meicamVideoClip == null) {
            meicamVideoClip = new MeicamVideoClip(getFilePath(), getSrcFilePath(),
                    getFileType(), needConvert(), getTrimIn(), getTrimOut(), mWidth, mHeight,
                    mFileSystemPath);
        }
        return meicamVideoClip;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getFileType() {
        return mMediaType;
    }

    /**
     * Sets only the flag; the path and trims are left untouched, unlike setReversePlay.
     */
    public void setReversePlayFlags(boolean reversePlay) {
        mIsReversePlay = reversePlay;
    }

    private boolean haveBindNvsObj() {
        return mNvsVideoClip != null;
    }

    @Override
    public boolean haveBindObj() {
        return haveBindNvsObj();
    }

    @Override
    public String getSrcFilePath() {
        return mSrcFilePath;
    }

    @Override
    public void setSrcFilePath(String srcFilePath) {
        this.mSrcFilePath = srcFilePath;
    }

    @Override
    public void setFileLocation(String location) {
        mFileLocation = location;
    }

    public String getFileLocation() {
        return mFileLocation;
    }

    @Override
    public void setFileDate(long fileDate) {
        mFileDate = fileDate;
    }

    public long getFileDate() {
        return mFileDate;
    }

    @Override
    public String getFileSystemPath() {
        return mFileSystemPath;
    }

    @Override
    public void setFileSystemPath(String fileSystemPath) {
        this.mFileSystemPath = fileSystemPath;
    }

    @Override
    public void setRequestTrimInTime(long requestTrimInTime) {
        mRequestAICaptionTrimInTime = requestTrimInTime;
    }

    @Override
    public long getRequestTrimInTime() {
        return mRequestAICaptionTrimInTime;
    }

    @Override
    public void setRequestTrimOutTime(long requestTrimOutTime) {
        mRequestAICaptionTrimOutTime = requestTrimOutTime;
    }

    @Override
    public long getRequestTrimOutTime() {
        return mRequestAICaptionTrimOutTime;
    }

    @Override
    public void setAICaptionId(long captionId) {
        this.mAICaptionId = captionId;
    }

    @Override
    public long getAICaptionId() {
        return mAICaptionId;
    }

    @Override
    public String toString() {
        return "MeicamVideoClip{" +
                "mTrimInTime=" + mTrimInTime +
                ", mTrimOutTime=" + mTrimOutTime +
                ", mMediaPath='" + mMediaPath + '\'' +
                ", mSrcFilePath='" + mSrcFilePath + '\'' +
                ", mReverseInfo=" + mReverseInfo +
                '}';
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
    public PhotoAutoRect getPhotoAutoRect() {
        return mPhotoAutoRect;
    }

    @Override
    public void setPhotoAutoRect(PhotoAutoRect rect) {
        this.mPhotoAutoRect = rect;
    }

    @Override
    public boolean isImage() {
        return getVideoType() == 1;
    }

    @Override
    public void setImageMotionMode(int imageMotionMode) {
        Debugger.logDebug(TAG, "setImageMotionMode，imageMotionMode:" + imageMotionMode);
        mImageMotionMode = imageMotionMode;
        if (haveBindNvsObj()) {
            mNvsVideoClip.setImageMotionMode(imageMotionMode);
        }
    }

    @Override
    public int getImageMotionMode() {
        return mImageMotionMode;
    }

    @Override
    public void setImageMotionAnimationEnabled(boolean animationEnabled) {
        Debugger.logDebug(TAG, "setImageMotionAnimationEnabled，animationEnabled:" + animationEnabled);
        mAnimationEnable = animationEnabled;
        if (haveBindNvsObj()) {
            mNvsVideoClip.setImageMotionAnimationEnabled(mAnimationEnable);
        }
    }

    @Override
    public boolean getImageMotionAnimationEnabled() {
        return mAnimationEnable;
    }

    @Override
    public void setImageMotionROI(RectF rect1, RectF rect2) {
        if (rect1 != null) {
            if (mStartRegion == null) {
                mStartRegion = new RectF();
            }
            mStartRegion.set(rect1);
        } else {
            mStartRegion = null;
        }

        if (rect2 != null) {
            if (mEndRegion == null) {
                mEndRegion = new RectF();
            }
            mEndRegion.set(rect2);
        } else {
            mEndRegion = null;
        }

        if (haveBindNvsObj()) {
            mNvsVideoClip.setImageMotionROI(mStartRegion, mEndRegion);
        }
    }

    @Override
    public RectF getStartROI() {
        if (mStartRegion != null) {
            return mStartRegion;
        }
        return null;
    }

    @Override
    public RectF getEndROI() {
        if (mEndRegion != null) {
            return mEndRegion;
        }
        return null;
    }

    @Override
    public boolean changeTranseFromImage(float makeRate, boolean isNewMode) {
        if (!isImage()) {
            return false;
        }

        if (mPhotoAutoRect != null) {
            if (!mPhotoAutoRect.changeSize(makeRate, getDuration())) {
                setImageMotionAnimationEnabled(false);
                return false;
            }
        } else {
            try {
                mPhotoAutoRect = new PhotoAutoRect(mWidth, mHeight, makeRate,
                        0, null, true, getDuration());
                mPhotoAutoRect.run();
            } catch (Exception e) {
                Debugger.logError(TAG, "startTranseFromImage : PhotoAutoRect  exception " + e.toString());
                setImageMotionAnimationEnabled(false);
                return false;
            }
        }
        setNewMoveImage(isNewMode);
        RecognizeFaceTaskManager.getInstance().addTask(this);

        return true;
    }

    @Override
    public boolean haveAudio() {
        NvsAVFileInfo avFileInfo = NvsStreamingContext.getAVInfoFromFile(mSrcFilePath, 0);
        return (avFileInfo != null && avFileInfo.getAudioStreamCount() > 0);
    }

    @Override
    public void changeImageMove(float makeRate, int imageMotionMode) {
        if (!isImage()) {
            Debugger.logInfo(TAG, "this is not image  ");
            return;
        }

        try {
            mPhotoAutoRect = new PhotoAutoRect(mWidth, mHeight, makeRate, imageMotionMode,
                    null, false, getDuration());
            mPhotoAutoRect.run();
        } catch (Exception e) {
            Debugger.logError(TAG, "startTranseFromImage : PhotoAutoRect  exception " + e.toString());
        }
    }

    @Override
    public void removeTransformEffect() {
        if (mClipEffectList == null || mClipEffectList.size() <= 0) {
            return;
        }

        Iterator<BaseVideoClipEffect> iterator = mClipEffectList.iterator();
        while (iterator.hasNext()) {
            BaseVideoClipEffect effect = iterator.next();
            if ("Transform 2D".equals(effect.getName())) {
                int index = mClipEffectList.indexOf(effect);
                iterator.remove();
                if (mNvsVideoClip != null) {
                    if (!mNvsVideoClip.removeFx(index)) {
                        EngineStatistic.getInstance().postStatistic("2", "ms_sdk_err", effect, null);
                    }
                }
            }
        }
    }

    @Override
    public void startTranseFromImage(float makeRate, boolean isNewMode) {
        if (!isImage()) {
            return;
        }
        Debugger.logInfo(TAG, "  mWidth  " + mWidth + "  mHeight  " + mHeight
                + "  curMakeRatio  " + makeRate);
        if (mWidth != 0 && mHeight != 0 && makeRate != 0) {
            if (mPhotoAutoRect == null) {
                RectF endROI = mNvsVideoClip.getEndROI();
                if (endROI == null) {
                    endROI = new RectF();
                }
                try {
                    mPhotoAutoRect = new PhotoAutoRect(mWidth, mHeight, makeRate,
                            0, endROI, true,
                            getDuration());
                    mPhotoAutoRect.run();
                } catch (Exception e) {
                    Debugger.logError(TAG, "startTranseFromImage : PhotoAutoRect  exception " + e.toString());
                    setImageMotionAnimationEnabled(false);
                }
            } else {
                mPhotoAutoRect.changeSize(makeRate, getDuration());
            }

            setNewMoveImage(isNewMode);
        }
        // Face recognition is queued for every image, including when size or rate is zero and no
        // motion was set up.
        RecognizeFaceTaskManager.getInstance().addTask(this);
    }

    private void setNewMoveImage(boolean isNewMode) {
        // Animates only when both regions exist and isNewMode is true: the current motion mode is
        // re-applied, then the regions are clamped and pushed. Otherwise motion animation is
        // turned off.
        if (mPhotoAutoRect == null) {
            return;
        }

        Debugger.logDebug(TAG, "setNewMoveImage: " + isNewMode);
        if (mPhotoAutoRect.getStartROI() != null && mPhotoAutoRect.getEndROI() != null && isNewMode) {
            setImageMotionMode(mImageMotionMode);
            RectF iMoveRectF = mPhotoAutoRect.getStartROI();
            RectF iMoveRectF1 = mPhotoAutoRect.getEndROI();
            RectF startRectF = checkROIRectF(iMoveRectF);
            RectF endRectF = checkROIRectF(iMoveRectF1);

            setImageMotionAnimationEnabled(true);
            setImageMotionROI(startRectF, endRectF);
        } else {
            setImageMotionAnimationEnabled(false);
        }
    }

    /**
     * Clamps to the range -1 to 1: 1.3 becomes 1 and -2 becomes -1.
     */
    private float checkROIValue(float value) {
        if (value > 1.f) {
            return 1.f;
        } else if (value < -1.f) {
            return -1.f;
        }

        return value;
    }

    /**
     * Clamps all four edges of the given rect in place and returns the same object.
     */
    private RectF checkROIRectF(RectF rectF) {
        rectF.left = checkROIValue(rectF.left);
        rectF.top = checkROIValue(rectF.top);
        rectF.right = checkROIValue(rectF.right);
        rectF.bottom = checkROIValue(rectF.bottom);
        return rectF;
    }

    /**
     * Always builds a fresh motion rect, since a null rect is passed.
     */
    public void addNewImageMove(float makeRate, long duration, boolean isAnimationEnabled) {
        addMove(null, makeRate, duration, isAnimationEnabled);
    }

    /**
     * Passes the current motion rect, so an existing one only has its duration changed; without
     * one a fresh rect is built.
     */
    public void addImageMove(float makeRate, long duration, boolean isAnimationEnabled) {
        addMove(mPhotoAutoRect, makeRate, duration, isAnimationEnabled);
    }

    /**
     * Does nothing unless rate, width and height are nonzero and an SDK clip is bound; face
     * recognition is queued only past that check.
     */
    public void addMove(PhotoAutoRect iMoveRect, float makeRate, long duration, boolean isAnimationEnabled) {
        if (makeRate != 0 && mWidth != 0 && mHeight != 0 && mNvsVideoClip != null) {
            if (iMoveRect == null) {
                try {
                    mPhotoAutoRect = new PhotoAutoRect(mWidth, mHeight, makeRate, 0,
                            mNvsVideoClip.getEndROI(), true, duration);
                    mPhotoAutoRect.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This branch updates mPhotoAutoRect, not the iMoveRect argument.
                mPhotoAutoRect.setDuration(duration, true);
            }
            setNewMoveImage(isAnimationEnabled);
            RecognizeFaceTaskManager.getInstance().addTask(this);
        }
    }

    @Override
    public void setTransformEffectValue(float scale, float rotation, float transX, float transY) {
        TransformParams transformParams = new TransformParams();
        transformParams.scaleX = scale;
        transformParams.scaleY = scale;
        transformParams.rotation = rotation;
        transformParams.translateX = transX;
        transformParams.translateY = transY;
        setTransformEffectValue(transformParams);
    }

    /**
     * Writes into the normal-list "Transform 2D" effect, creating and appending it first when
     * missing; nothing is written if none can be obtained.
     */
    public void setTransformEffectValue(TransformParams transformParams) {
        BaseVideoClipEffect videoClipEffect = makesureTransformEffect(transformParams);
        if (videoClipEffect != null) {
            videoClipEffect.setFloatValue("Scale X", transformParams.scaleX);
            videoClipEffect.setFloatValue("Scale Y", transformParams.scaleY);
            videoClipEffect.setFloatValue("Trans X", transformParams.translateX);
            videoClipEffect.setFloatValue("Trans Y", transformParams.translateY);
            videoClipEffect.setFloatValue("Rotation", transformParams.rotation);
        }
    }

    /**
     * When the effect manager supplies the effect, appendEffect adds it at the end of the list; it
     * is returned even if the SDK insert fails to list it.
     */
    private BaseVideoClipEffect makesureTransformEffect(TransformParams transformParams) {
        BaseVideoClipEffect videoClipEffect = getEffect("Transform 2D");
        if (videoClipEffect == null) {
            IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
            videoClipEffect = effectManager.getEffectById("Transform 2D");
            if (videoClipEffect == null) {
                Debugger.logError(TAG, "setTransformEffectValue failed ,the effect is null");
            } else {
                appendEffect(videoClipEffect);
            }
        }
        return videoClipEffect;
    }

    @Override
    public BaseVideoClipEffect getEffectByType(int effectType) {
        if (mClipEffectList == null) {
            return null;
        }
        for (BaseVideoClipEffect videoClipEffect : mClipEffectList) {
            if (videoClipEffect == null) {
                continue;
            }
            if (videoClipEffect.getEffectType() == effectType && videoClipEffect.isMainEffect()) {
                return videoClipEffect;
            }
        }
        return null;
    }

    @Override
    public BaseVideoClipEffect getEffectByType(int effectType, long timestamp) {
        if (mClipEffectList == null) {
            return null;
        }
        for (BaseVideoClipEffect videoClipEffect : mClipEffectList) {
            if (videoClipEffect == null) {
                continue;
            }
            if (videoClipEffect.getEffectType() == effectType && videoClipEffect.isMainEffect()) {
                // The time window is half-open: an effect from 1,000,000 to 3,000,000 matches
                // 1,000,000 but not 3,000,000.
                if (videoClipEffect.getInTime() <= timestamp && videoClipEffect.getOutTime() > timestamp) {
                    return videoClipEffect;
                }
            }
        }
        return null;
    }

    @Override
    public BaseVideoClipEffect getRawEffectByType(int effectType) {
        if (getSafeRawEffectList() == null) {
            return null;
        }
        for (BaseVideoClipEffect videoClipEffect : getSafeRawEffectList()) {
            if (videoClipEffect == null) {
                continue;
            }
            if (videoClipEffect.getEffectType() == effectType && videoClipEffect.isMainEffect()) {
                return videoClipEffect;
            }
        }
        return null;
    }

    @Override
    public List<BaseVideoClipEffect> getEffectsByType(int effectType) {
        if (mClipEffectList == null) {
            return null;
        }
        List<BaseVideoClipEffect> effects = new ArrayList<>();
        for (BaseVideoClipEffect videoClipEffect : mClipEffectList) {
            if (videoClipEffect == null) {
                continue;
            }
            if (videoClipEffect.getEffectType() == effectType && videoClipEffect.isMainEffect()) {
                effects.add(videoClipEffect);
            }
        }
        return effects;
    }

    /**
     * Same collection rule as getEffectsByType, applied to the raw list.
     */
    public List<BaseVideoClipEffect> getRawEffectsByType(int effectType) {
        if (getSafeRawEffectList() == null) {
            return null;
        }
        List<BaseVideoClipEffect> effects = new ArrayList<>();
        for (BaseVideoClipEffect videoClipEffect : getSafeRawEffectList()) {
            if (videoClipEffect == null) {
                continue;
            }
            if (videoClipEffect.getEffectType() == effectType && videoClipEffect.isMainEffect()) {
                effects.add(videoClipEffect);
            }
        }
        return effects;
    }

    @Override
    public PointF getPipAdsorbPointF() {
        return mAdsorbPointF;
    }

    @Override
    public void setPipAdsorbPointF(PointF pointF) {
        this.mAdsorbPointF = pointF;
    }

    @Override
    public List<PointF> getPipInitPointFList() {
        return mLiveWindowPointList;
    }

    @Override
    public void setPipInitPointFList(List<PointF> pointFList) {
        this.mLiveWindowPointList = pointFList;
    }

    @Override
    public void setTransFormFloatValue(BaseVideoClipEffect baseVideoClipEffect, String key, float value) {
        if (baseVideoClipEffect == null) {
            return;
        }
        if (baseVideoClipEffect instanceof MeicamBackgroundStoryboard) {
            MeicamBackgroundStoryboard meicamBackgroundStoryboard = (MeicamBackgroundStoryboard) baseVideoClipEffect;
            meicamBackgroundStoryboard.setLocalFloatValue(key, value);
        } else {
            baseVideoClipEffect.setFloatValue(key, value);
        }
    }

    @Override
    public float getTransFormFloatValue(BaseVideoClipEffect baseVideoClipEffect, String key) {
        if (baseVideoClipEffect == null) {
            return 0f;
        }
        float value;
        if (baseVideoClipEffect instanceof MeicamBackgroundStoryboard) {
            MeicamBackgroundStoryboard meicamBackgroundStoryboard = (MeicamBackgroundStoryboard) baseVideoClipEffect;
            value = meicamBackgroundStoryboard.getLocalFloatValue(key);
        } else {
            value = baseVideoClipEffect.getFloatValue(key);
        }
        return value;
    }

    @Override
    public BaseVideoClipEffect setDefaultSourceBackground() {
        Debugger.logDebug(TAG, "setDefaultSourceBackground");
        return setStoryboardBackground();
    }

    @Override
    public boolean isClipTransformChanged() {
        BaseVideoClipEffect videoClipEffect = getEffectByType(1);
        if (videoClipEffect != null) {
            float scaleX = getTransFormFloatValue(videoClipEffect, "Scale X");
            float rotation = getTransFormFloatValue(videoClipEffect, "Rotation");
            float translateX = getTransFormFloatValue(videoClipEffect, "Trans X");
            float translateY = getTransFormFloatValue(videoClipEffect, "Trans Y");
            if (scaleX != FLOAT_DEFAULT_SCALE_VALUE || rotation != FLOAT_DEFAULT_VALUE
                    || translateX != FLOAT_DEFAULT_VALUE || translateY != FLOAT_DEFAULT_VALUE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBlendingMode(int mode) {
        mBlendingMode = mode;
        if (haveBindNvsObj()) {
            mNvsVideoClip.setBlendingMode(mBlendingMode);
        }
    }

    @Override
    public int getBlendingMode() {
        return mBlendingMode;
    }

    @Override
    public void setOpacity(float opacity) {
        mOpacity = opacity;
        if (haveBindNvsObj()) {
            mNvsVideoClip.setOpacity(opacity);
        }
    }

    @Override
    public float getOpacity() {
        if (mOpacity == null) {
            mOpacity = DEFAULT_OPACITY_VALUE;
        }
        return mOpacity.floatValue();
    }

    @Override
    public void setEnableVideoClipROI(boolean enableVideoClipROI) {
        mEnableVideoClipROI = enableVideoClipROI;
        if (haveBindNvsObj()) {
            mNvsVideoClip.enableSlowMotionBlended(mEnableVideoClipROI);
        }
    }

    @Override
    public boolean isEnableVideoClipROI() {
        return mEnableVideoClipROI;
    }

    @Override
    public boolean isInMainTrack() {
        return mTrackIndex == 0;
    }

    /**
     * Removes existing type 1 effects, then asks the effect manager for a new one sized to this
     * clip's width, height and duration, and appends its sub-effects before the effect itself.
     * Null is returned when no effect manager exists.
     */
    public BaseVideoClipEffect setStoryboardBackground() {
        removeSourceBackground();

        IEffectManager effectManager = EditorEngineGlobalContext.getInstance().getEffectManager();
        if (effectManager == null) {
            Debugger.logError(TAG, "setStoryboardBackground, effectManager is null");
            return null;
        }
        BaseVideoClipEffect videoClipEffect = effectManager.createEffect(getWidth(), getHeight(), getDuration());
        // Sub-effects enter the list and the SDK chain before their parent.
        for (BaseVideoClipEffect clipEffect : videoClipEffect.getSubEffectList()) {
            appendStoryBoardFx(clipEffect);
        }
        appendStoryBoardFx(videoClipEffect);

        return videoClipEffect;
    }

    /**
     * Iterates the copy from getEffectList because removeEffect changes mClipEffectList during the
     * loop.
     */
    private void removeSourceBackground() {
        List<BaseVideoClipEffect> baseVideoClipEffectList = getEffectList();
        if (CollectionUtils.isEmpty(baseVideoClipEffectList)) {
            return;
        }

        for (BaseVideoClipEffect baseVideoClipEffect : baseVideoClipEffectList) {
            if (baseVideoClipEffect.getEffectType() == 1) {
                removeEffect(baseVideoClipEffect);
            }
        }
    }

    @Override
    public boolean isFillPadding() {
        return mFillPadding;
    }

    @Override
    public void setFillPadding(boolean fillPadding) {
        mFillPadding = fillPadding;
    }

    @Override
    public void setFullPicture(boolean isFullPicture) {
        switch (mMediaType) {
            case 0:
                setPanAndScan(0.0f, isFullPicture ? 1.0f : 0.0f, true);
                break;
            case 1:
                setImageMotionMode(isFullPicture ? 2 : getRandomImageMotionMode());
                break;
            default:
        }
    }

    @Override
    public boolean isAutoRecognizeRoI() {
        return mRecognizeRoI;
    }

    @Override
    public void setAutoRecognizeRoI(boolean recognizeRoI) {
        mRecognizeRoI = recognizeRoI;
    }

    /**
     * Recreates the raw list if the field is null, so callers never receive null.
     */
    private ArrayList<BaseVideoClipEffect> getSafeRawEffectList() {
        if (mClipRawEffectList == null) {
            mClipRawEffectList = new ArrayList<>();
        }
        return mClipRawEffectList;
    }

    public void logStoryboardIfNeed() {
        if (mNvsVideoClip != null) {
            logStoryboard(mNvsVideoClip);
        }
    }

    /**
     * Logs the description string of each "Storyboard" builtin fx on the given SDK clip, at error
     * level under its own tag.
     */
    public static void logStoryboard(NvsVideoClip videoClip) {
        int fxCount = videoClip.getFxCount();
        for (int i = 0; i < fxCount; i++) {
            NvsVideoFx fx = videoClip.getFxByIndex(i);
            if ("Storyboard".equals(fx.getBuiltinVideoFxName())) {
                Debugger.logError("meicam-tell", "logStoryboard: Description String = "
                        + fx.getStringVal("Description String"));
            }
        }
    }

    @Override
    public void rebuildFaceSticker() {
        Debugger.logDebug(TAG, "rebuildFaceSticker");
        CustomClipEffect baseVideoClipEffect = (CustomClipEffect) getEffectByType(7);
        if (baseVideoClipEffect != null) {
            removeEffect(baseVideoClipEffect);
            CustomClipEffect meicamCustomEffect = new CustomClipEffect("face_sticker");
            meicamCustomEffect.setStickerPath(baseVideoClipEffect.getStickerPath());
            meicamCustomEffect.setPreviewUrl(baseVideoClipEffect.getPreviewUrl());
            meicamCustomEffect.setEffectId(baseVideoClipEffect.getEffectId());
            meicamCustomEffect.setVideoClip(this);
            meicamCustomEffect.setInTime(baseVideoClipEffect.getInTime());
            meicamCustomEffect.setOutTime(baseVideoClipEffect.getOutTime());
            meicamCustomEffect.setIsMainEffect(true);
            meicamCustomEffect.setEffectType(7);
            insertEffect(0, meicamCustomEffect);
        }
    }

    @Override
    public boolean isInAuxiliaryStreamingContext() {
        return mInAuxiliaryStreamingContext;
    }

    @Override
    public void setInAuxiliaryStreamingContext(boolean isInAuxiliaryContext) {
        mInAuxiliaryStreamingContext = isInAuxiliaryContext;
    }

    @Override
    public Map<String, String> getLocalOnlyMap() {
        if (null == mAndroidLocalMap) {
            mAndroidLocalMap = new HashMap<String, String>();
        }
        return mAndroidLocalMap;
    }

    @Override
    public Size getCuttedTailorSize() {
        if (mCuttedTailorWidth > 0 && mCuttedTailorHeight > 0) {
            return new Size(mCuttedTailorWidth, mCuttedTailorHeight);
        } else {
            return null;
        }
    }

    @Override
    public void setCuttedTailorSize(int cuttedTailorWidth, int cuttedTailorHeight) {
        mCuttedTailorWidth = cuttedTailorWidth;
        mCuttedTailorHeight = cuttedTailorHeight;
    }

    @Override
    public boolean clearEffectRendererCache(int type) {
        boolean result = false;
        BaseVideoClipEffect baseVideoClipEffect = getEffectByType(type);
        if (baseVideoClipEffect != null) {
            result = baseVideoClipEffect.clearEffectRendererCache();
        }
        return result;
    }
}
