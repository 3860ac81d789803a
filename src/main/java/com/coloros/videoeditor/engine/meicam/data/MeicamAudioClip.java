/*
 * Wraps one engine audio clip and keeps its own copy of the clip's settings: trim range, in point,
 * speed, pitch, volume, mute, fades, beat points, attachments and voiceover data. Each setter
 * first stores the value locally and then, if an engine clip is bound, pushes it to that clip, so
 * the object also works unbound. bindNvsObject reapplies the stored mute and volume to a newly
 * attached engine clip. For trims and in point the engine's adjusted result overwrites the stored
 * value, while out point and clip index are read from the engine. The file duration is probed from
 * the media file and cached until the path changes.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.data.BaseKeyFrameInfo;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsCustomAudioFx;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 音频对象
 * 对底层音频对象的封装
 */
public class MeicamAudioClip implements IAudioClip {
    private static final String TAG = "MeicamAudioClip";
    private String mSourceId;
    private long mTextReadId;
    private String mMediaPath = "";
    /**
     * -1 is the value before any trim is set; with both trims at -1, getDuration yields 0.
     */
    private long mTrimInTime = -1;
    private long mTrimOutTime = -1;
    private long mInPoint = 0;
    private long mFadeInDuration = 0;
    private long mFadeOutDuration = 0;
    private double mSpeed = 1.0;
    private Volume mVolume = new Volume();
    private boolean mKeepAudioPitch = false;
    private boolean mEdited = false;
    private String mDisplayName;
    private int mTrackIndex = 0;
    private int mMusicId = -1;
    private String mToneId;
    private String mResourceType = "";
    private String mFileSystemPath = "";
    private boolean mAutoDuration = true;
    private int mBeatType = 0;
    /**
     * Beat times per beat type that were added by hand; kept sorted by addBeatPoint.
     * copyManualBeatArray replaces this map with another clip's map.
     */
    private HashMap<Integer, ArrayList<Long>> mManualBeatMap = new HashMap<>();
    /**
     * Beat times per beat type; mBeatType selects which list the add and delete methods edit.
     */
    private HashMap<Integer, ArrayList<Long>> mBeatMap = new HashMap<>();
    private HashMap<String, Object> mAttachment = new HashMap<>();
    private String mCategrayName;
    private List<NarratorCaptionEntity> mNarratorCaptionList;
    /**
     * Starts true so that the first getFileDuration call probes the file; setFilePath sets it
     * again only when the path really changes.
     */
    private boolean mFileChanged = true;
    /**
     * Mute wins over mVolume: while set, the engine gain is forced to 0 but mVolume is kept, so
     * unmuting restores the previous level.
     */
    private boolean mMuted = false;
    private List<BaseKeyFrameInfo> mKeyFrameList = new ArrayList<>();
    /**
     * Transient, so Java serialization skips it; after deserialization or clearNvsObjects the clip
     * runs unbound until bindNvsObject is called.
     */
    private transient NvsAudioClip mNvsAudioClip;
    private NvsAVFileInfo mNvsAVFileInfo;

    /**
     * 默认构造函数
     */
    protected MeicamAudioClip() {
    }

    /**
     * 生成音频实例
     *
     * @param audioClipParams 音频参数
     */
    public MeicamAudioClip(AudioClipParams audioClipParams) {
        // Copies the path, the source trim range (start/end time) and the timeline in point
        // (offset) from the params; mFileChanged stays true so the duration gets probed.
        this.mMediaPath = audioClipParams.getFilePath();
        mFileChanged = true;
        this.mResourceType = audioClipParams.getFileName();
        this.mMusicId = audioClipParams.getChannelCount();
        mTrimInTime = audioClipParams.getStartTime();
        mTrimOutTime = audioClipParams.getEndTime();
        mFileSystemPath = audioClipParams.getLabel();
        mInPoint = audioClipParams.getOffset();
    }

    /**
     * 绑定音频内核对象
     *
     * @param nvsAudioClip 底层音频对象
     */
    @Override
    public void bindNvsObject(NvsAudioClip nvsAudioClip) {
        mNvsAudioClip = nvsAudioClip;
        // Pushes the stored mute state, and through it the stored volume, to the new engine clip;
        // speed, fades and trims are not reapplied here.
        setMuted(mMuted);
    }

    /**
     * 添加关键帧
     *
     * @param baseKeyFrameInfo 关键帧数据
     */
    public void addKeyFrame(BaseKeyFrameInfo baseKeyFrameInfo) {
        mKeyFrameList.add(baseKeyFrameInfo);
    }

    /**
     * 获取关键帧集合
     *
     * @return 关键帧集合
     */
    @Override
    public List<BaseKeyFrameInfo> getKeyFrameList() {
        // Rebuilds the list if it is null, so callers always get a non-null list they can add to.
        if (mKeyFrameList == null) {
            mKeyFrameList = new ArrayList<>();
        }
        return mKeyFrameList;
    }

    /**
     * 获取底层音频对象
     *
     * @return 获取底层音频对象
     */
    public NvsAudioClip getNvsAudioClip() {
        return mNvsAudioClip;
    }

    /**
     * 清空音频内核对象
     */
    public void clearNvsObjects() {
        mNvsAudioClip = null;
    }

    /**
     * 获取音频时长
     *
     * @return 音频时长
     */
    @Override
    public long getDuration() {
        // Source length divided by speed: with trim 1,000,000 to 5,000,000 and speed 2.0 this
        // gives 2,000,000. The division is done in double and then truncated to long.
        return (long) ((mTrimOutTime - mTrimInTime) / mSpeed);
    }

    /**
     * 设置inpoint
     *
     * @param inPoint inpoint
     */
    public void setInPoint(long inPoint) {
        mInPoint = inPoint;
    }

    /**
     * 获取inpoint
     *
     * @return inpoint
     */
    @Override
    public long getInPoint() {
        return mInPoint;
    }

    /**
     * 获取out point
     *
     * @return out point
     */
    @Override
    public long getOutPoint() {
        // Out point is not stored locally, so an unbound clip reports 0; getClipByTimelinePosition
        // depends on this value.
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG, "getOutPoint but mNvsAudioClip is null");
            return 0;
        }
        return mNvsAudioClip.getOutPoint();
    }

    /**
     * 获取裁剪点In
     *
     * @return 裁剪点In
     */
    @Override
    public long getTrimIn() {
        return mTrimInTime;
    }

    /**
     * 获取裁剪点Out
     *
     * @return 裁剪点out
     */
    @Override
    public long getTrimOut() {
        return mTrimOutTime;
    }

    /**
     * 指定In裁剪点、可设置裁剪影响下一个音频数据。
     *
     * @param trimIn        裁剪点In
     * @param affectSibling 是否影响下一个音频
     * @return 裁剪点In
     */
    @Override
    public long setTrimInPoint(long trimIn, boolean affectSibling) {
        // The requested value is stored first so that it survives when no engine clip is bound.
        mTrimInTime = trimIn;
        if (mNvsAudioClip != null) {
            // The engine may clamp or adjust the trim, so its return value replaces the request,
            // and the in point is read back because trimming the head can move the clip on the
            // timeline.
            mTrimInTime = mNvsAudioClip.changeTrimInPoint(trimIn, affectSibling);
            mInPoint = mNvsAudioClip.getInPoint();
        } else {
            Debugger.logError(TAG, "Call changeTrimInPoint error: mNvsAudioClip == null"
                    + ":trimIn " + trimIn + ", affectSibling " + affectSibling);
        }
        return mTrimInTime;
    }

    /**
     * 指定Out裁剪点、可设置裁剪影响下一个音频数据。
     *
     * @param trimOut       裁剪点out
     * @param affectSibling 是否影响下一个音频
     * @return 裁剪点Out
     */
    @Override
    public long setTrimOutPoint(long trimOut, boolean affectSibling) {
        mTrimOutTime = trimOut;
        if (mNvsAudioClip != null) {
            // Unlike trim-in, the in point is not refreshed here, because changing the tail does
            // not move the clip's start.
            mTrimOutTime = mNvsAudioClip.changeTrimOutPoint(trimOut, affectSibling);
        } else {
            Debugger.logError(TAG, "Call changeTrimOutPoint error: mNvsAudioClip == null"
                    + ":trimOut " + trimOut + ", affectSibling " + affectSibling);
        }
        return mTrimOutTime;
    }

    /**
     * 获取音频文件的物理路径
     *
     * @return 音频的物理路径
     */
    @Override
    public String getFilePath() {
        return this.mMediaPath;
    }

    /**
     * 设置文件系统路径
     *
     * @param fileSystemPath 文件系统路径
     */
    @Override
    public void setFileSystemPath(String fileSystemPath) {
        mFileSystemPath = fileSystemPath;
    }

    /**
     * 获取轨道index
     *
     * @return 轨道序号
     */
    @Override
    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * 设置轨道index
     *
     * @param trackIndex 轨道序号
     */
    @Override
    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    /**
     * 获取音频文件时长，文件变化后重新读取
     *
     * @return 音频文件时长
     */
    @Override
    public long getFileDuration() {
        // The file is probed only on the first call or after the path changes; a failed probe
        // leaves null, so the next call probes again and returns 0 meanwhile.
        if (mNvsAVFileInfo == null || mFileChanged) {
            mFileChanged = false;
            mNvsAVFileInfo = NvsStreamingContext.getAVInfoFromFile(getFilePath(), 0);
        }
        if (mNvsAVFileInfo == null) {
            Debugger.logError(TAG, "getFileDuration avFileInfo is null");
            return 0;
        }
        return mNvsAVFileInfo.getDuration();
    }

    /**
     * 设置文件路径
     *
     * @param filePath 新文件的物理路径
     */
    @Override
    public void setFilePath(String filePath) {
        // TextUtils.equals accepts nulls, so setting the same path again, or null over null, keeps
        // the cached file info.
        mFileChanged = !TextUtils.equals(mMediaPath, filePath);
        mMediaPath = filePath;
        Debugger.logDebug(TAG, "setFilePath, filePath:" + mMediaPath);
    }

    /**
     * 获取倍速
     *
     * @return 倍速
     */
    @Override
    public double getSpeed() {
        return mSpeed;
    }

    /**
     * 设置倍速
     *
     * @param speed 倍速值
     */
    @Override
    public void setSpeed(double speed) {
        // Zero or negative speed is ignored and the previous speed stays; getDuration divides by
        // mSpeed, so this also keeps that divisor positive.
        if (speed <= 0) {
            Debugger.logError(TAG, "speed is invalid");
            return;
        }
        // Stored before the engine check so that getDuration reflects the new speed even while
        // unbound.
        mSpeed = speed;
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG, "Call changeSpeed error: mNvsAudioClip == null"
                    + ":newSpeed " + speed);
            return;
        }
        mNvsAudioClip.changeSpeed(speed);
    }

    /**
     * 设置倍速
     *
     * @param speed         倍速值
     * @param keepAudioPitch 是否保持音频音高
     */
    @Override
    public void setSpeed(double speed, boolean keepAudioPitch) {
        if (speed <= 0) {
            Debugger.logError(TAG, "speed is invalid");
            return;
        }
        mSpeed = speed;
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG, "Call changeSpeed error: mNvsAudioClip == null"
                    + ":newSpeed " + speed + ", keepAudioPitch " + keepAudioPitch);
            return;
        }
        mNvsAudioClip.changeSpeed(speed, keepAudioPitch);
        // Recorded only after the engine call, so when no engine clip is bound the previous pitch
        // flag is kept while the speed still changes.
        mKeepAudioPitch = keepAudioPitch;
    }

    /**
     * 获取音高状态
     *
     * @return true 表示保持音高
     */
    @Override
    public boolean getKeepAudioPitch() {
        return mKeepAudioPitch;
    }

    /**
     * 音量调节
     *
     * @param leftVolumeGain  左声道音量相对百分比 0~1
     * @param rightVolumeGain 右声道音量相对百分比 0~1
     */
    @Override
    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        // The gain is always remembered, so a later unmute or bindNvsObject can apply it even if
        // it was set while muted or unbound.
        mVolume = new Volume(leftVolumeGain, rightVolumeGain);
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG, "Call setVolumeGain error: mNvsAudioClip is null.");
            return;
        }
        if (mMuted) {
            mNvsAudioClip.setVolumeGain(0, 0);
        } else {
            mNvsAudioClip.setVolumeGain(mVolume.getLeftVolume(), mVolume.getRightVolume());
        }
    }

    /**
     * 获取音量
     *
     * @return 音量
     */
    @Override
    public Volume getVolumeGain() {
        return mVolume;
    }

    /**
     * 获取静音状态
     *
     * @return 是否静音
     */
    @Override
    public boolean isMuted() {
        return mMuted;
    }

    /**
     * 设置静音状态
     *
     * @param isMuted 是否静音
     */
    @Override
    public void setMuted(boolean isMuted) {
        mMuted = isMuted;
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG, "Call setMuted error: mNvsAudioClip is null.");
            return;
        }
        if (mMuted) {
            mNvsAudioClip.setVolumeGain(0, 0);
        } else if (mVolume != null) {
            mNvsAudioClip.setVolumeGain(mVolume.getLeftVolume(), mVolume.getRightVolume());
        } else {
            mNvsAudioClip.setVolumeGain(1, 1);
        }
    }

    /**
     * 设置入场淡入时长
     *
     * @param duration 淡入时长
     */
    @Override
    public void setFadeInDuration(long duration) {
        mFadeInDuration = duration;
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG,
                    "Call setFadeInDuration error: mNvsAudioClip == null:duration "
                            + duration);
            return;
        }
        mNvsAudioClip.setFadeInDuration(duration);
    }

    /**
     * 获取入场淡入时长
     *
     * @return 淡入时长
     */
    @Override
    public long getFadeInDuration() {
        return mFadeInDuration;
    }

    /**
     * 设置离场淡出时长
     *
     * @param duration 淡出时长
     */
    @Override
    public void setFadeOutDuration(long duration) {
        mFadeOutDuration = duration;
        if (mNvsAudioClip == null) {
            Debugger.logError(TAG,
                    "Call setFadeOutDuration error: mNvsAudioClip == null:duration "
                            + duration);
            return;
        }
        mNvsAudioClip.setFadeOutDuration(duration);
    }

    /**
     * 获取离场淡出时长
     *
     * @return 离场淡出时长
     */
    @Override
    public long getFadeOutDuration() {
        return mFadeOutDuration;
    }

    /**
     * 设置配音id
     *
     * @param toneId 配音Id
     */
    @Override
    public void setToneId(String toneId) {
        this.mToneId = toneId;
    }

    /**
     * 获取配音id
     *
     * @return 配音Id
     */
    @Override
    public String getToneId() {
        return mToneId;
    }

    /**
     * 配音文本id
     *
     * @param textReadId 文本id
     */
    @Override
    public void setTextReadId(long textReadId) {
        this.mTextReadId = textReadId;
    }

    /**
     * 获取配音文本id
     *
     * @return 文本id
     */
    @Override
    public long getTextReadId() {
        return mTextReadId;
    }

    /**
     * 设置音频显示名称
     *
     * @param displayName 显示名称
     */
    @Override
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * 获取音频显示名称
     *
     * @return 显示名称
     */
    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * 获取Clip的轨道序号
     *
     * @return Clip的对应的底层轨道序号
     */
    @Override
    public int getClipIndex() {
        // Index comes from the engine, so every unbound clip reports 0.
        if (mNvsAudioClip != null) {
            return mNvsAudioClip.getIndex();
        }
        return 0;
    }

    /**
     * 设置音频的节奏点集合
     *
     * @param type   节奏点类型
     * @param points 节拍集合
     */
    @Override
    public void setBeatArray(int type, ArrayList<Long> points) {
        mBeatMap.put(type, points);
        // Setting an array also makes its type the current one used by getCurUsedBeatArray,
        // addBeatPoint and deleteBeatPoint.
        mBeatType = type;
    }

    /**
     * 获取音频节奏点集合
     *
     * @param type 节奏点集合策略
     * @return 节奏点集合
     */
    @Override
    public ArrayList<Long> getBeatArray(int type) {
        return mBeatMap.get(type);
    }

    /**
     * 获取当前使用的节奏点集合
     *
     * @return 当前的节奏点
     */
    @Override
    public ArrayList<Long> getCurUsedBeatArray() {
        return mBeatMap.get(mBeatType);
    }

    /**
     * 节奏点类型
     *
     * @return 当前使用的节奏点类型
     */
    @Override
    public int getCurUsedBeatType() {
        return mBeatType;
    }

    /**
     * 手动添加节奏点
     *
     * @param time 节奏点
     */
    @Override
    public void addBeatPoint(long time) {
        // The time goes into both the current beat list and the manual list of the same type, and
        // each list is re-sorted so it stays in time order; an existing equal time is not checked,
        // so duplicates are possible.
        ArrayList<Long> curUsedBeatArray = getCurUsedBeatArray();
        if (curUsedBeatArray != null) {
            curUsedBeatArray.add(time);
            Collections.sort(curUsedBeatArray);
        }
        // The manual list is created lazily on first use, but the current beat list is not: if no
        // array was set for mBeatType, only the manual list gets the point.
        ArrayList<Long> manualBeatArray = getManualBeatArray(mBeatType);
        if (manualBeatArray == null) {
            mManualBeatMap.put(mBeatType, new ArrayList<>());
            manualBeatArray = getManualBeatArray(mBeatType);
        }
        if (manualBeatArray != null) {
            manualBeatArray.add(time);
            Collections.sort(manualBeatArray);
        }
    }

    /**
     * Removes the time from the current beat list and the manual list of the current type; the
     * long argument is boxed to Long, so ArrayList.remove(Object) deletes the first equal value
     * rather than an element at that index.
     */
    @Override
    public void deleteBeatPoint(long time) {
        ArrayList<Long> curUsedBeatArray = getCurUsedBeatArray();
        if (curUsedBeatArray != null) {
            curUsedBeatArray.remove(time);
        }

        ArrayList<Long> manualBeatArray = getManualBeatArray(mBeatType);
        if (manualBeatArray != null) {
            manualBeatArray.remove(time);
        }
    }

    /**
     * 获取手动添加节奏点的集合
     *
     * @param type 节奏点策略
     * @return 手动节奏点集合
     */
    @Override
    public ArrayList<Long> getManualBeatArray(int type) {
        return mManualBeatMap.get(type);
    }

    /**
     * 拷贝手动添加的节奏点集合
     *
     * @param iAudioClip 克隆的audiocliop
     */
    @Override
    public void copyManualBeatArray(IAudioClip iAudioClip) {
        // The cast fails with ClassCastException for any other IAudioClip; the map itself is
        // shared, not copied, so later beat edits on either clip show in both.
        mManualBeatMap = ((MeicamAudioClip) iAudioClip).mManualBeatMap;
    }

    /**
     * 拷贝节奏点集合
     *
     * @param iAudioClip 克隆的audiocliop
     */
    @Override
    public void copyBeatArray(IAudioClip iAudioClip) {
        // Shares the other clip's beat map object as it is, the same way as copyManualBeatArray.
        mBeatMap = ((MeicamAudioClip) iAudioClip).mBeatMap;
    }

    /**
     * 拷贝附件
     *
     * @param iAudioClip 克隆的iAudioClip对象
     */
    @Override
    public void copyAttachment(IAudioClip iAudioClip) {
        // Unlike the beat maps, attachments get a new HashMap through clone(); the stored values
        // are still the same objects. For a non-Meicam clip nothing changes.
        if (iAudioClip instanceof MeicamAudioClip) {
            //noinspection unchecked
            this.mAttachment = (HashMap<String, Object>) ((MeicamAudioClip) iAudioClip).mAttachment.clone();
        }
    }

    /**
     * 是否编辑产生新音乐
     */
    @Override
    public void setMusicEdited() {
        mEdited = true;
    }

    /**
     * 获取音频是否按照音频本身的长度来
     *
     * @return ture :表示音频法按照本身的长度来
     */
    @Override
    public boolean getAutoDuration() {
        return mAutoDuration;
    }

    /**
     * 设置音频长度是否按照音频本身的长度来
     *
     * @param autoDuration 是否按照音频的本身长度来
     */
    @Override
    public void setAutoDuration(boolean autoDuration) {
        mAutoDuration = autoDuration;
    }

    /**
     * 音频是否被编辑
     *
     * @return true: 编辑 ; false, 未编辑
     */
    @Override
    public boolean isMusicEdited() {
        return mEdited;
    }

    /**
     * 获取音乐id
     *
     * @return 音乐id
     */
    @Override
    public int getMusicId() {
        return mMusicId;
    }

    /**
     * 设置附件
     *
     * @param tag  附件tag
     * @param data 附件内容
     */
    @Override
    public void setAttachment(String tag, Object data) {
        mAttachment.put(tag, data);
    }

    /**
     * 通过tag获取内容
     *
     * @param tag 附件tag
     * @return 获取内容
     */
    @Override
    public Object getAttachment(String tag) {
        return mAttachment.get(tag);
    }

    /**
     * 获取配音字幕信息
     *
     * @return 配音字幕列表
     */
    @Override
    public List<NarratorCaptionEntity> getNarratorCaptionList() {
        return mNarratorCaptionList;
    }

    /**
     * 设置配音字幕列表
     *
     * @param narratorCaptionList 配音字幕列表
     */
    @Override
    public void setNarratorCaptionList(List<NarratorCaptionEntity> narratorCaptionList) {
        mNarratorCaptionList = narratorCaptionList;
    }

    /**
     * 获取音频类型
     *
     * @return 音频类型
     */
    @Override
    public int getType() {
        return 1;
    }

    /**
     * 获取资源类型
     *
     * @return 音频资源类型
     */
    @Override
    public String getResourceType() {
        return mResourceType;
    }

    /**
     * 获取音频的本地路径
     *
     * @return 音频的本地路径
     */
    @Override
    public String getFileSystemPath() {
        return mFileSystemPath;
    }

    /**
     * Without a bound engine clip the renderer is dropped and not remembered for a later bind.
     */
    public void appendCustomFx(NvsCustomAudioFx.Renderer audioRenderer) {
        if (mNvsAudioClip != null) {
            mNvsAudioClip.appendCustomFx(audioRenderer);
        }
    }

    public boolean hasCloudEffect() {
        return false;
    }

    public List<BaseCloudEffectInfo> getCloudEffectList() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
