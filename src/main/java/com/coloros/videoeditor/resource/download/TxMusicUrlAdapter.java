/*
 * Resolves a download URL for a music entity by asking the network API with the entity's
 * tripartite song id. It then reports exactly one outcome to the callback: either the URL through
 * onUrlChanged or a status code through onStatusChanged. setCallback must be called before
 * requestDownloadUrl, since every outcome is dropped when no callback is set.
 */
package com.coloros.videoeditor.resource.download;

import android.text.TextUtils;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.UrlAdapterCallback;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.TxSongDownloadBean;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;

/**
 * 腾讯音乐下载链接适配
 *
 */
public class TxMusicUrlAdapter {
    private MusicEntity musicEntity;
    /**
     * Read when the result arrives, not when the request starts, so replacing it in between
     * redirects the outcome.
     */
    private UrlAdapterCallback callback;

    public TxMusicUrlAdapter(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public TxMusicUrlAdapter setCallback(UrlAdapterCallback callback) {
        this.callback = callback;
        return this;
    }

    public void requestDownloadUrl() {
        // Without an entity there is no song id to request, so status 138 is reported at once and
        // no network call is made.
        if (musicEntity == null) {
            if (callback != null) {
                callback.onStatusChanged(138);
            }

            return;
        }

        NetServiceApi.getTencentSongUrl(musicEntity.getTripartiteSongId(),
                new AppResultCallback<HttpResponseData<TxSongDownloadBean>>() {
                    @Override
                    public void onSuccess(HttpResponseData<TxSongDownloadBean> responseData) {
                        // A missing response, missing data or an empty URL all report the same
                        // status 140, so the callback cannot tell these three cases apart.
                        if (responseData == null) {
                            if (callback != null) {
                                callback.onStatusChanged(140);
                            }
                            return;
                        }

                        TxSongDownloadBean songBean = responseData.getData();
                        if (songBean == null) {
                            if (callback != null) {
                                callback.onStatusChanged(140);
                            }
                            return;
                        }

                        String downloadUrl = songBean.getUrl();
                        if (TextUtils.isEmpty(downloadUrl)) {
                            if (callback != null) {
                                callback.onStatusChanged(140);
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onUrlChanged(downloadUrl);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            // Network failures pass the API's own error code through unchanged.
                            callback.onStatusChanged(errorCode);
                        }
                    }
                }
        );
    }
}
