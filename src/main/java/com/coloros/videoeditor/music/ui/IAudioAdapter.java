package com.coloros.videoeditor.music.ui;

import com.coloros.videoeditor.editor.ui.adapter.MusicListDataAdapter;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

/**
 * 音乐场景的Adapter可以实现的接口。
 */
public interface IAudioAdapter {
    /**
     * 获取列表歌曲的播放状态
     * @param position 下标
     * @return 播放状态
     */
    MusicListDataAdapter.AudioPlayInfo getPlayInfo(int position);

    /**
     * 获取当前播放位置
     * @return 播放位置
     */
    long getCurrentPosition();

    /**
     * 判断一个歌曲是否正在播放
     * @param position 下标
     * @return 是否正在播放
     */
    boolean isItemPlaying(int position);

    /**
     * 设置音乐播放状态
     * @param position 下标
     * @param isPlaying 是否播放
     * @return 是否设置成功
     */
    boolean setItemPlaying(int position, boolean isPlaying);

    /**
     * 设置歌曲选中
     * @param position 下标
     * @param data 选中的歌曲实体类
     * @param state 选中/取消
     * @return 是否操作成功
     */
    boolean setItemSelected(int position, BaseMusicEntity data, boolean state);

    /**
     * 获取音乐播放器
     * @return 音乐播放器包装类
     */
    AudioPlayerWrapper getAudioPlayer();

    /**
     * 获取当前选中的下标
     * @return 位置
     */
    int getSelectedPosition();

    int getPlayingPosition();

    /**
     * 获取当前列表长度
     * @return 长度
     */
    int getItemCount();
}
