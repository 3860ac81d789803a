/*
 * A single music entry whose two nested objects come from the JSON keys "templateMusicVO" and
 * "songVO". Either one is null when its key is missing, so readers must handle each being absent.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.videoeditor.music.data.base.SongListBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OverseaMusicItem implements Serializable{
    /**
     * Parsed as the TemplateMusicBean of this package, so its "id", "feedId" and "overseasTaskId"
     * keys follow that class's bindings.
     */
    @SerializedName("templateMusicVO")
    private TemplateMusicBean mTemplateMusicBean;
    @SerializedName("songVO")
    private SongListBean mSongListBean;

    public TemplateMusicBean getTemplateMusicBean() {
        return mTemplateMusicBean;
    }

    public void setTemplateMusicBean(TemplateMusicBean templateMusicBean) {
        mTemplateMusicBean = templateMusicBean;
    }

    public SongListBean getSongListBean() {
        return mSongListBean;
    }

    public void setSongListBean(SongListBean songListBean) {
        mSongListBean = songListBean;
    }
}
