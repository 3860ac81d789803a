/*
 * Lets music items reach the audio adapter, toggle loading, read selected paths and report clicks.
 */
package com.coloros.videoeditor.music.ui;

import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.List;

public interface IMusicContext {
    IAudioAdapter getAudioAdapter();

    void setLoading(boolean state);

    List<String> getSelectedPaths();

    void onMusicItemClick(BaseMusicEntity data, int state, String path);
}
