/*
 * Holds one engine audio track together with an ordered list of MeicamAudioClip wrappers that
 * mirrors the track's clips. When a track is bound, appending, inserting and removing go to both
 * the list and the engine, and a failure on either side leaves the list as it was. When unbound,
 * only the list changes and in points are worked out locally. Track-level mute and volume are kept
 * in fields and pushed to the engine track, and the track's mute state is copied onto each clip it
 * creates.
 */
package com.coloros.videoeditor.engine.meicam.data;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.base.data.Volume;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.IAudioTrack;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.params.AudioClipParams;
import com.coloros.videoeditor.engine.satistics.EngineStatistic;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频轨道对象
 * 封装一个底层的音频轨道对象
 */
public class MeicamAudioTrack implements IAudioTrack {
    private static final String TAG = "MeicamAudioTrack";
    private transient NvsAudioTrack mNvsAudioTrack;
    private boolean mIsFromAiTemplate = false;
    private boolean mMuted = false;

    /**
     * 保存所有音频数据
     */
    private final ArrayList<MeicamAudioClip> mAudioClipList = new ArrayList<>();
    private Volume mVolume = new Volume();

    /**
     * @param isFromAi 是否来自AI模板 true：来自AI模板；false：不是
     */
    @Override
    public void setIsFromAiTemplate(boolean isFromAi) {
        mIsFromAiTemplate = isFromAi;
    }

    /**
     * 获取是否来自AI模板的标识
     *
     * @return true：来自AI模板 false：不是
     */
    @Override
    public boolean isFromAiTemplate() {
        return mIsFromAiTemplate;
    }

    /**
     * 绑定音频内核对象
     *
     * @param nvsAudioTrack 音频内核对象
     */
    public void bindNvsObject(NvsAudioTrack nvsAudioTrack) {
        mNvsAudioTrack = nvsAudioTrack;
        // Reapplies the stored mute state, and through it the stored volume, to the newly bound
        // engine track.
        setMuted(mMuted);
    }

    /**
     * 清除轨道上各音频对象绑定的内核对象
     */
    public void clearNvsObjects() {
        // Only the clips' engine references are dropped; the track keeps its own reference, so
        // hasNvsObject is unchanged.
        for (MeicamAudioClip clip : mAudioClipList) {
            clip.clearNvsObjects();
        }
    }

    /**
     * 添加音频片段到尾部
     *
     * @param audioClipParams 音频片段参数
     * @return 音频实例
     */
    @Override
    public IAudioClip appendAudioClip(AudioClipParams audioClipParams) {
        if (audioClipParams == null) {
            return null;
        }
        // Rejects an empty path, a negative start, or an end not after the start; nothing is added
        // to the list in those cases.
        if (TextUtils.isEmpty(audioClipParams.getFilePath()) || audioClipParams.getStartTime() < 0
                || audioClipParams.getEndTime() <= audioClipParams.getStartTime()) {
            Debugger.logError(TAG, "appendAudioClip exception, in:"
                    + audioClipParams.getStartTime() + ", out:" + audioClipParams.getEndTime()
                    + ", path:" + audioClipParams.getFilePath());
            return null;
        }
        MeicamAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
        // Added to the list before the engine call; on engine failure it is the last element, so
        // removing the last entry undoes the add.
        mAudioClipList.add(meicamAudioClip);
        if (hasNvsObject()) {
            NvsAudioClip nvsAudioClip = mNvsAudioTrack.appendClip(audioClipParams.getFilePath(),
                    audioClipParams.getStartTime(), audioClipParams.getEndTime());
            if (nvsAudioClip == null) {
                Debugger.logError(TAG, "nvsAudioClip == null:" + audioClipParams.getFilePath()
                        + ",in" + audioClipParams.getStartTime() + ",out"
                        + audioClipParams.getEndTime());
                EngineStatistic.getInstance().postStatistic("4", "ms_sdk_err",
                    audioClipParams.getFilePath(), null);
                mAudioClipList.remove(mAudioClipList.size() - 1);
                return null;
            }
            meicamAudioClip.bindNvsObject(nvsAudioClip);
            // In point is taken from the engine, which places the appended clip after the current
            // last clip.
            meicamAudioClip.setInPoint(nvsAudioClip.getInPoint());
        } else {
            // 没有内核对象时，入点接在前一个音频之后
            if (mAudioClipList.size() >= 2) {
                // The new clip is at size - 1, so size - 2 is its predecessor. Example:
                // predecessor in point 0 with trim 0 to 3,000,000 at speed 1.0 gives a new in
                // point of 3,000,000. For the first clip the offset from the params stays.
                int preIndex = mAudioClipList.size() - 2;
                MeicamAudioClip preClip = mAudioClipList.get(preIndex);
                if (preClip != null) {
                    meicamAudioClip.setInPoint(preClip.getInPoint() + preClip.getDuration());
                }
            }

        }
        // New clips inherit the track's mute flag; without an engine clip this only stores the
        // flag.
        meicamAudioClip.setMuted(isMuted());
        Debugger.logDebug(TAG, "appendAudioClip: meicamAudioClip is muted : " + meicamAudioClip.isMuted());
        return meicamAudioClip;
    }

    /**
     * 添加音频流到轨道
     *
     * @param audioClipParams 音频片段参数
     * @return 音频实例
     */
    @Override
    public IAudioClip addAudioClip(AudioClipParams audioClipParams) {
        if (audioClipParams == null) {
            return null;
        }
        // Same checks as appendAudioClip plus a non-negative offset, since the offset is the
        // timeline in point here.
        if (TextUtils.isEmpty(audioClipParams.getFilePath()) || audioClipParams.getStartTime() < 0
                || audioClipParams.getEndTime() <= audioClipParams.getStartTime()
                || audioClipParams.getOffset() < 0) {
            Debugger.logError(TAG, "addAudioClip exception, in:"
                    + audioClipParams.getStartTime() + ", " + "out:"
                    + audioClipParams.getEndTime() + ", path:" + audioClipParams.getFilePath()
                    + " inPoint: " + audioClipParams.getOffset());
            return null;
        }
        MeicamAudioClip meicamAudioClip = new MeicamAudioClip(audioClipParams);
        int index = mAudioClipList.size();

        // Finds the first clip whose in point is at or after the new offset, so the list stays
        // ordered by in point. Example: in points 0, 2,000,000, 5,000,000 and offset 3,000,000
        // give index 2; an equal in point puts the new clip before the existing one.
        for (int i = 0; i < mAudioClipList.size(); i++) {
            if (mAudioClipList.get(i).getInPoint() >= audioClipParams.getOffset()) {
                index = i;
                break;
            }
        }

        if (index < mAudioClipList.size()) {
            mAudioClipList.add(index, meicamAudioClip);
        } else {
            mAudioClipList.add(meicamAudioClip);
        }
        if (hasNvsObject()) {
            NvsAudioClip nvsAudioClip = mNvsAudioTrack.addClip(audioClipParams.getFilePath(),
                    audioClipParams.getOffset(), audioClipParams.getStartTime(),
                    audioClipParams.getEndTime());
            if (nvsAudioClip == null) {
                Debugger.logError(TAG, "nvsAudioClip == null:" + audioClipParams.getFilePath()
                        + ",inPoint=" + audioClipParams.getOffset() + ",in="
                        + audioClipParams.getStartTime() + ",out=" + audioClipParams.getEndTime());
                EngineStatistic.getInstance().postStatistic("4", "ms_sdk_err",
                    audioClipParams.getFilePath(), null);
                // Rolls back by the same index used for insertion, so the list matches its state
                // before the call.
                mAudioClipList.remove(index);
                return null;
            }
            // The in point is not read back from the engine here; it stays the offset given in the
            // params.
            meicamAudioClip.bindNvsObject(nvsAudioClip);
        }
        meicamAudioClip.setMuted(isMuted());
        Debugger.logDebug(TAG, "addAudioClip: meicamAudioClip is muted : " + meicamAudioClip.isMuted());
        return meicamAudioClip;
    }

    /**
     * 移动音频对象，未实现
     *
     * @return 始终返回false
     */
    public boolean moveClip(int index, int closeGap) {
        return false;
    }

    /**
     * 音频对象是否已经绑定底层对象
     *
     * @return true:底层对象存在false:底层对象不存在
     */
    public boolean hasNvsObject() {
        return mNvsAudioTrack != null;
    }

    /**
     * 获取音频列表
     *
     * @return 音频对象副本
     */
    @Override
    public List<IAudioClip> getClipList() {
        //noinspection unchecked
        return (List<IAudioClip>) mAudioClipList.clone();
    }

    /**
     * 根据时间轴的位置获取音频对象
     *
     * @param time 时间点
     * @return 音频对象
     */
    @Override
    public IAudioClip getClipByTimelinePosition(long time) {
        // Requires a bound track because clips report out point 0 when unbound, which would make
        // every range empty.
        if (!hasNvsObject()) {
            return null;
        }
        if (!mAudioClipList.isEmpty() && time >= 0) {
            for (MeicamAudioClip audioClip : mAudioClipList) {
                // Matches the half-open range from in point up to but not including out point, and
                // returns the first such clip in list order.
                if (audioClip != null && audioClip.getInPoint() <= time
                        && audioClip.getOutPoint() > time) {
                    return audioClip;
                }
            }
        }
        return null;
    }

    /**
     * 获取入点不早于该时间轴位置的第一个音频对象
     *
     * @param time 时间
     * @return 音频对象
     */
    public IAudioClip getNextClipByTimelinePosition(long time) {
        if (!hasNvsObject()) {
            return null;
        }
        if (!mAudioClipList.isEmpty() && time >= 0) {
            for (MeicamAudioClip audioClip : mAudioClipList) {
                if (audioClip == null) {
                    continue;
                }
                // List order is taken as timeline order, which holds for clips placed by
                // addAudioClip's sorted insertion.
                if (audioClip.getInPoint() >= time) {
                    return audioClip;
                }
            }
        }
        return null;
    }

    /**
     * 轨道上的音频对象数量
     *
     * @return 数量
     */
    @Override
    public int getClipCount() {
        return mAudioClipList.size();
    }

    /**
     * 所有音频的时长之和（不含空隙）
     *
     * @return 时长总和
     */
    @Override
    public long getDuration() {
        long duration = 0;
        // Adds the clip lengths only, so gaps between clips are not counted.
        for (MeicamAudioClip audioClip : mAudioClipList) {
            duration += audioClip.getDuration();
        }
        return duration;
    }

    /**
     * 删除标定音频对象
     *
     * @param index        删除下标
     * @param closeGap     是否保留空隙
     * @return 成功状态true 失败状态false
     */
    @Override
    public boolean removeClip(int index, boolean closeGap) {
        if (index < 0 || index >= mAudioClipList.size()) {
            Debugger.logError(TAG, "removeClip error: current index is invalid!");
            return false;
        }
        if (hasNvsObject()) {
            // The engine removal runs first; if it fails the list is left untouched, so list and
            // engine stay aligned.
            boolean result = mNvsAudioTrack.removeClip(index, closeGap);
            if (!result) {
                Debugger.logError(TAG, "Call removeClip, error:clipIndex: " + index
                        + ", keepSpace: " + closeGap);
                return false;
            }
        }

        mAudioClipList.remove(index);
        return true;
    }

    /**
     * 删除该轨道上的所有音频对象
     *
     * @return boolean
     */
    @Override
    public boolean removeAllClips() {
        if (hasNvsObject()) {
            // As in removeClip, the list is cleared only after the engine succeeds; unbound, the
            // list is simply cleared.
            boolean result = mNvsAudioTrack.removeAllClips();
            if (!result) {
                Debugger.logError(TAG, "Call removeAllClips error: mNvsAudioTrack == null");
                return false;
            }
        }

        mAudioClipList.clear();
        return true;
    }

    /**
     * 切分音频对象，未实现
     *
     * @return 始终返回false
     */
    @Override
    public boolean splitClip(int splitPoint, long type, boolean closeGap) {
        return false;
    }

    /**
     * 根据序号取相应的音频对象
     *
     * @param index 序号
     * @return 音频对象
     */
    @Override
    public IClip getClip(int index) {
        // Returns null for an out-of-range index instead of throwing.
        if (index < 0 || index >= mAudioClipList.size()) {
            Debugger.logError(TAG, "get audio clip error: index is invalid!");
            return null;
        }
        return mAudioClipList.get(index);
    }

    /**
     * 设置音量
     *
     * @param leftGain  左声道音量相对百分比 0~1
     * @param rightGain 右声道音量相对百分比 0~1
     */
    @Override
    public void setVolumeGain(float leftGain, float rightGain) {
        // Stored even when unbound, so bindNvsObject and unmuting can apply it later; while muted
        // the engine gain stays at 0.
        mVolume = new Volume(leftGain, rightGain);
        if (mNvsAudioTrack == null) {
            Debugger.logError(TAG, "Call setVolumeGain error: mNvsAudioTrack is null.");
            return;
        }
        if (mMuted) {
            mNvsAudioTrack.setVolumeGain(0, 0);
        } else {
            mNvsAudioTrack.setVolumeGain(mVolume.getLeftVolume(), mVolume.getRightVolume());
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
     * 是否静音
     *
     * @return true: 静音 false：正常播放
     */
    @Override
    public boolean isMuted() {
        return mMuted;
    }

    /**
     * 设置音频轨道静音
     *
     * @param isMute 静音状态
     */
    @Override
    public void setMuted(boolean isMute) {
        mMuted = isMute;
        if (mNvsAudioTrack == null) {
            Debugger.logError(TAG, "Call setMuted error: mNvsAudioTrack is null.");
            return;
        }
        if (mMuted) {
            mNvsAudioTrack.setVolumeGain(0, 0);
        } else if (mVolume != null) {
            mNvsAudioTrack.setVolumeGain(mVolume.getLeftVolume(), mVolume.getRightVolume());
        } else {
            // Falls back to full gain (1, 1) when no volume object is stored.
            mNvsAudioTrack.setVolumeGain(1, 1);
        }
    }

    /**
     * 设置音频对象入点，未实现
     *
     * @return 始终返回-1
     */
    public long setInPoint(int trackIndex, long in) {
        return -1;
    }

    /**
     * 设置音频对象出点，未实现
     *
     * @return 始终返回-1
     */
    public long setOutPoint(int index, long out) {
        return -1;
    }

    /**
     * 获取音频对象类型
     *
     * @return 类型
     */
    public int getType() {
        return 1;
    }
}
