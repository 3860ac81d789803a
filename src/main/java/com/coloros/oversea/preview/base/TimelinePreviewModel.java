/*
 * Downloads the preview image for a material into a cache folder and posts its local path through
 * previewLiveData. The file name is the URL's MD5 hex plus any extension, so a non-empty file
 * already on disk is reused without a download. Once a path is recorded, later calls do nothing. A
 * running download is tracked by its task id so it can be cancelled when a new one starts or the
 * model is cleared.
 */
package com.coloros.oversea.preview.base;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.StickerManager;

public abstract class TimelinePreviewModel<T> extends BaseViewModel<T> {
    private MutableLiveData<String> previewLiveData = new MutableLiveData<>();
    /**
     * Once set, every later loadPreviewImage call returns early.
     */
    private String previewImagePath;
    /**
     * Id of the running download, cleared when the download reports its path or fails.
     */
    private String downloadTaskId;
    /**
     * Created lazily under the cache directory; File here is the project's own class, not
     * java.io.File.
     */
    private File previewDir;

    public MutableLiveData<String> getPreviewLiveData() {
        return previewLiveData;
    }

    public void loadPreviewImage(String previewImageUrl) {
        if (TextUtils.isEmpty(previewImageUrl)) {
            Debugger.logDebug("StickerPreviewViewModel", "loadPreviewImage url null");
            return;
        }

        if (!TextUtils.isEmpty(previewImagePath)) {
            Debugger.logDebug("StickerPreviewViewModel", "loadPreviewImage mPreviewImagePath not null");
            return;
        }

        if (previewDir == null) {
            previewDir = new File(FileUtil.getCacheDirPath(), "oversea_sticker_preview");
        }

        final String suffix;
        final String fileName;
        // For a URL ending in cover.png the name is the URL's MD5 hex followed by .png; with no
        // dot the MD5 hex alone is used.
        int suffixIndex = previewImageUrl.lastIndexOf(".");
        if (suffixIndex != -1) {
            suffix = previewImageUrl.substring(suffixIndex);
            fileName = EncryptUtils.md5HexOfString(previewImageUrl) + suffix;
        } else {
            fileName = EncryptUtils.md5HexOfString(previewImageUrl);
        }
        final File file = new File(previewDir, fileName);
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() != 0) {
            previewImagePath = file.getPath();
            previewLiveData.postValue(file.getPath());
            Debugger.logDebug("StickerPreviewViewModel", "loadPreviewImage file.exists return");
            return;
        }

        // A download still tracked from an earlier call is cancelled before the new one starts.
        cancelDownload();

        downloadTaskId = DownloadManager.downloadWithDefaultTimeouts(previewImageUrl, file.getPath(),
                new FileDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onErrorMessage(String destFilePath) {
                        Debugger.logDebug("StickerPreviewViewModel", "onFinish destFilePath:" + destFilePath);
                        // The path handed to this callback becomes the preview path, which stops
                        // later loads.
                        previewImagePath = destFilePath;
                        previewLiveData.postValue(destFilePath);
                        downloadTaskId = null;
                    }

                    @Override
                    public void onFailed(int errCode) {
                        downloadTaskId = null;
                    }

                    @Override
                    public void onComplete(String result) {

                    }
                });
    }

    public void cancelDownload() {
        // Does nothing when no task id is held.
        if (downloadTaskId != null) {
            DownloadManager.cancelNetTask(downloadTaskId, false);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelDownload();
    }
}
