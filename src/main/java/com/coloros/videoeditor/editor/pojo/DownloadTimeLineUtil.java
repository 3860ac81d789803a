/*
 * Fetches a template timeline for a video feed and hands it, with the feed's resource addresses,
 * to the resource provider, reporting outcomes through one IResourceDownloadListener.
 * startDownload first asks the provider for a stored result by feed id. When there is none, it
 * downloads the timeline file into the cache directory, parses it in buildDownloadInfo, and passes
 * the built ResourceDownloadInfo to the provider's download. The provider's progress, success and
 * failure come back through the static ResourceDownloadListener, which forwards them to whatever
 * listener this object holds at that moment. The provider is injected in the constructor and the
 * listener should be set before startDownload; release drops the listener, so any event that
 * arrives later is lost.
 */
package com.coloros.videoeditor.editor.pojo;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载Timeline
 *
 */
public class DownloadTimeLineUtil {
    private static final String TAG = "DownloadTimeLineUtil";
    private Context context;
    private Disposable downloadDisposable;
    /**
     * Filled by ARouter in the constructor from the "/resource/api" route and left package-visible
     * so the injector can assign it; startDownload dereferences it without a null check.
     */
    IResourceProvider mIResourceProvider;
    private IResourceDownloadListener<ITimeline> resourceDownloadListener;
    private VideoFeedVO videoFeed;
    /**
     * Starts false and is copied into each ResourceDownloadInfo built here, where it is unboxed.
     */
    private Boolean forceDownload = false;

    /**
     * Instantiates a new Download time line util.
     *
     * @param context the context
     */
    public DownloadTimeLineUtil(Context context) {
        // Injection must run first because it assigns mIResourceProvider, which startDownload, the
        // download callback and cancel all use.
        ARouter.getInstance().inject(this);
        this.context = context;
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * 开始更新，如果没有已下载的结果则去下载Timeline，否则直接回调结果
     *
     * @param videoFeed 更新信息
     */
    public void startDownload(VideoFeedVO videoFeed) {
        // Stored because buildDownloadInfo reads the feed later, when the timeline file arrives; a
        // second call before then replaces the feed that the earlier download will use.
        this.videoFeed = videoFeed;
        VideoFeedVO videoFeed2 = this.videoFeed;
        // The timelineContent of this clip info selects the file downloaded below.
        TemplateMaterialClipInfo clipInfo = new TemplateMaterialClipInfo(videoFeed2.getFeedId(), JsonUtil.toJson(videoFeed2.getPartTimeList()), videoFeed2.getTimelineContent());
        clipInfo.resourceUrl = videoFeed2.getResourceUrl();
        clipInfo.videoFileUrl = videoFeed2.getVideoFileUrl();
        // A stored result with non-null data skips the download and goes straight to the listener;
        // a null result, or one with null data, leads to a fresh download.
        ResourceDownloadResult<ITimeline> result = this.mIResourceProvider.getDownloadResult(videoFeed2.getFeedId());
        if (result == null || result.data == null) {
            // The offline check runs only while a context exists, so after release clears it the
            // download is attempted anyway; with no listener set, the offline case returns without
            // any report.
            if (getContext() != null && !NetworkUtils.isConnected(getContext())) {
                IResourceDownloadListener<ITimeline> iResourceDownloadListener = this.resourceDownloadListener;
                if (iResourceDownloadListener != null) {
                    iResourceDownloadListener.onFail("net_is_not_connect");
                    return;
                }
                return;
            }
            downloadTimeline(clipInfo.timelineContent);
            return;
        }
        IResourceDownloadListener<ITimeline> iResourceDownloadListener2 = this.resourceDownloadListener;
        if (iResourceDownloadListener2 != null) {
            iResourceDownloadListener2.onSuccess(result);
        }
    }

    /**
     * 取消更新资源
     */
    public void cancel() {
        // Stops the timeline file transfer and clears the provider's cache, but unlike release it
        // keeps the listener and the context.
        if (this.downloadDisposable != null && !this.downloadDisposable.isDisposed()) {
            this.downloadDisposable.dispose();
        }
        IResourceProvider iResourceProvider2 = this.mIResourceProvider;
        if (iResourceProvider2 != null) {
            iResourceProvider2.clearCache();
        }
    }

    private void downloadTimeline(String timelineContent) {
        String cacheDirPath = FileUtil.getCacheDirPath();
        // The timeline content serves both as the download source and as the name under the cache
        // directory, so a value such as "../x" would resolve outside it; the check below rejects
        // such paths before anything is fetched.
        File file = new File(cacheDirPath + timelineContent);
        Debugger.logDebug(TAG, "downloadTemplate timelineContent:" + timelineContent);
        // A null cache path is replaced by an empty one because the File constructor throws on
        // null.
        if (!isInsideDir(new File(cacheDirPath == null ? "" : cacheDirPath), file)) {
            Debugger.logError(TAG, "downloadTemplate path outside cache dir:" + timelineContent);
            IResourceDownloadListener<ITimeline> listener = this.resourceDownloadListener;
            if (listener != null) {
                listener.onFail("invalid_timeline_path");
            }
            return;
        }
        // Kept so that cancel and release can dispose of the pending transfer.
        this.downloadDisposable = CommonRepository.getInstance().downloadFile(timelineContent, file.getAbsolutePath(), new DownloadFileListener() {

            @Override
            public void onSuccess(String str) {
                // Parses the file inside the download callback; a null info means it did not read
                // as a timeline or the feed has no editable clip data, and both cases are reported
                // as "invalid_timeline".
                ResourceDownloadInfo indo = DownloadTimeLineUtil.this.buildDownloadInfo(file);
                if (indo != null) {
                    // A new wrapper is created for each download; it holds this object only
                    // weakly, so the provider does not keep it alive.
                    DownloadTimeLineUtil.this.mIResourceProvider.download(indo, new ResourceDownloadListener(DownloadTimeLineUtil.this));
                } else {
                    IResourceDownloadListener<ITimeline> listener = DownloadTimeLineUtil.this.resourceDownloadListener;
                    if (listener != null) {
                        listener.onFail("invalid_timeline");
                    }
                }
            }

            @Override
            public void onFailure(String str) {
                // The repository's failure text is passed to the listener unchanged.
                Debugger.logError(DownloadTimeLineUtil.TAG, "downloadTemplate msg:" + str);
                IResourceDownloadListener resourceDownloadListener = DownloadTimeLineUtil.this.resourceDownloadListener;
                if (resourceDownloadListener != null) {
                    resourceDownloadListener.onFail(str);
                }
            }

            @Override
            public void onProgress(int i) {
            }
        });
    }

    /**
     * Compares canonical paths, so ".." segments are resolved before the prefix test, and any
     * IOException counts as outside. Example: with base "/data/cache" and file
     * "/data/cache/../t.json", the canonical path is "/data/t.json", which does not start with the
     * prefix "/data/cache/", so the result is false. The added separator also keeps a sibling like
     * "/data/cache2/a" from matching, and it makes the base directory itself fail.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            Debugger.logError(TAG, "isInsideDir:" + e.getMessage());
            return false;
        }
    }

    /**
     * 把模板配置信息和资源地址等需要检查更新的信息封装到ResourceDownloadInfo并返回
     *
     * @param templateFile 模板配置文件
     * @return ResourceDownloadInfo ResourceDownloadInfo
     */
    private ResourceDownloadInfo<ITimeline> buildDownloadInfo(File templateFile) {
        // Returns null when the file yields no timeline or the feed lacks editable clip JSON;
        // otherwise it returns an info filled from the timeline and the stored feed.
        boolean isSyntaxException = false;
        ITimeline timeline = null;
        StringBuilder fileContent = new StringBuilder();
        InputStreamReader read = null;
        BufferedReader buffreader = null;
        try {
            read = new InputStreamReader(new FileInputStream(templateFile), "UTF-8");
            // In the first attempt Gson reads the stream directly; only a JsonSyntaxException
            // triggers the retry below, and any other failure leaves timeline null.
            timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(read, ITimeline.class);
        } catch (JsonSyntaxException e) {
            isSyntaxException = true;
            Debugger.logDebug(TAG, e.getMessage());
        } catch (Exception e) {
            Debugger.logDebug(TAG, e.getMessage());
        } finally {
            Utils.closeQuietly(read);
        }
        if (isSyntaxException) {
            // retry with the compound caption text maps removed from the caption list
            try {
                String line;
                read = new InputStreamReader(new FileInputStream(templateFile), "UTF-8");
                buffreader = new BufferedReader(read);
                // Lines are joined without newlines, which JSON tolerates because line breaks are
                // only whitespace between tokens.
                while ((line = buffreader.readLine()) != null) {
                    fileContent.append(line);
                }
                JSONObject jObject = new JSONObject(fileContent.toString());
                // getJSONArray throws when "mCaptionList" is absent, and the catch below then
                // leaves timeline null.
                JSONArray jCaptionClipArray = jObject.getJSONArray("mCaptionList");
                if (jCaptionClipArray != null) {
                    int nLen = jCaptionClipArray.length();
                    for (int i = 0; i < nLen; i++) {
                        // Each caption object loses its "mCompoundCaptionTextMap" entry, and Gson
                        // then parses the rest of the edited text again.
                        jCaptionClipArray.getJSONObject(i).remove("mCompoundCaptionTextMap");
                    }
                }
                timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(jObject.toString(), ITimeline.class);
            } catch (Exception e) {
                Debugger.logDebug(TAG, e.getMessage());
            } finally {
                Utils.closeQuietly(read);
                Utils.closeQuietly(buffreader);
                Debugger.logDebug("DownloadTimeLineUtil", "onNumberFormatExceptionProcess finally,");
            }
        }

        if (timeline == null) {
            Debugger.logError(TAG, "downloadNormalReal timeline == null");
            return null;
        }
        // Reads the feed stored by the most recent startDownload.
        String feedId = this.videoFeed.getFeedId();
        String editableClip = this.videoFeed.getEditableClip();
        // Without editable clip JSON the parsed timeline is discarded, and the caller reports
        // "invalid_timeline".
        if (editableClip == null) {
            Debugger.logError(TAG, "clipInfo == null");
            return null;
        }
        ResourceDownloadInfo<ITimeline> downloadInfo = new ResourceDownloadInfo<>();
        downloadInfo.timeline = timeline;
        downloadInfo.feed = this.videoFeed;
        downloadInfo.resourceUrl = this.videoFeed.getResourceUrl();
        downloadInfo.videoFileUrl = this.videoFeed.getVideoFileUrl();
        downloadInfo.forceDownload = this.forceDownload;
        downloadInfo.feedId = feedId;
        // Parses the editable clip string as a JSON array of EditableClipInfo; the anonymous
        // TypeToken keeps the generic list type for the parser.
        downloadInfo.editableClipInfos = JsonUtil.fromJsonType(editableClip, new TypeToken<ArrayList<EditableClipInfo>>() {
        });
        return downloadInfo;
    }


    /**
     * 设置ResourceDownloadListener
     *
     * @param listener 接收下载完成的回调
     */
    public void setResourceDownloadListener(IResourceDownloadListener<ITimeline> listener) {
        this.resourceDownloadListener = listener;
    }

    /**
     * 清理
     */
    public void release() {
        // Unlike cancel, this leaves the provider cache alone, and clearing the listener means
        // that any callback arriving later is dropped.
        if (this.downloadDisposable != null && !this.downloadDisposable.isDisposed()) {
            this.downloadDisposable.dispose();
        }
        this.context = null;
        this.resourceDownloadListener = null;
    }

    /**
     * Relays provider events to the owner's current listener, which each method reads at call
     * time, so events stop reaching anyone once the owner is collected or released.
     */
    private static class ResourceDownloadListener implements IResourceDownloadListener {
        private WeakReference<DownloadTimeLineUtil> utilRef;

        private ResourceDownloadListener(DownloadTimeLineUtil util) {
            this.utilRef = new WeakReference<>(util);
        }

        @Override // com.coloros.videoeditor.editor.pojo.IResourceDownloadListener
        public void onProgress(int progress) {
            WeakReference<DownloadTimeLineUtil> weakReference = this.utilRef;
            DownloadTimeLineUtil util = weakReference == null ? null : weakReference.get();
            if (util != null) {
                IResourceDownloadListener iResourceDownloadListener = util.resourceDownloadListener;
                if (iResourceDownloadListener != null) {
                    iResourceDownloadListener.onProgress(progress);
                }
            }
        }

       @Override
        public void onSuccess(ResourceDownloadResult result) {
            WeakReference<DownloadTimeLineUtil> weakReference = this.utilRef;
            DownloadTimeLineUtil util = weakReference == null ? null : weakReference.get();
            if (util != null) {
                IResourceDownloadListener iResourceDownloadListener = util.resourceDownloadListener;
                if (iResourceDownloadListener != null) {
                    iResourceDownloadListener.onSuccess(result);
                }
            }
        }

        @Override // com.coloros.videoeditor.editor.pojo.IResourceDownloadListener
        public void onFail(String message) {
            WeakReference<DownloadTimeLineUtil> weakReference = this.utilRef;
            DownloadTimeLineUtil util = weakReference == null ? null : weakReference.get();
            if (util != null) {
                IResourceDownloadListener iResourceDownloadListener = util.resourceDownloadListener;
                if (iResourceDownloadListener != null) {
                    iResourceDownloadListener.onFail(message);
                }
            }
            // The failure is logged even when there is no listener left to receive it.
            Debugger.logError(DownloadTimeLineUtil.TAG, "onResourceUpdateFail:" + message);
        }
    }


}
