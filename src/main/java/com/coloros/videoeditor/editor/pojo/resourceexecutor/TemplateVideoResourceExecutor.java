/*
 * Serves template videos as a resource keyed by template id. The check step yields just that id,
 * and install and replace do nothing and succeed. The download step either reports a local file
 * that is already present or starts a download through CommonRepository. Each running download is
 * held as an RxJava Disposable under a random UUID key, which is handed back through onComplete,
 * and cancelDownload takes that same key to dispose of the download and forget it.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TemplateVideoResourceExecutor extends BaseResourceExecutor<String, String> {

    /**
     * Live download handles keyed by the UUID passed to onComplete; only cancelDownload removes
     * entries.
     */
    private final HashMap<String, Disposable> disposables = new HashMap<>();

    private final HashMap<String, String> requestParams = new HashMap<>();

    @Override
    public List<String> doCheckResource(String templateId) {

        ArrayList<String> keyList = new ArrayList<>();
        // The template id itself is the only resource key, so the list always has exactly one
        // entry, even when the id is null or empty.
        keyList.add(templateId);
        return keyList;
    }

    @Override
    public int doInstallResource(String templateId, String folderPath, StringBuilder assetDefinition) {
        // Nothing is installed for template videos, and 0 is returned for every input.
        return 0;
    }

    @Override
    public void doDownloadResource(String templateId, ResourceDownloadInfo<ITimeline> downloadInfo, FileDownloadListener downloadListener) {
        if (!TextUtils.isEmpty(templateId)) {
            // A null result means no local path could be resolved for this id; this is reported as
            // failure code -1 and nothing is downloaded.
            File localTemplateVideoFile = TemplateResourceSetHelper.getLocalTemplateVideoFile(templateId);
            if (localTemplateVideoFile == null) {
                if (downloadListener != null) {
                    downloadListener.onFailed(-1);
                }
                return;
            }
            // An existing file skips the download: its absolute path goes straight to
            // onErrorMessage, the same callback a finished download uses.
            if (localTemplateVideoFile.exists()) {
                if (downloadListener != null) {
                    downloadListener.onErrorMessage(localTemplateVideoFile.getAbsolutePath());
                }
                return;
            }
            Debugger.logDebug("TemplateVideoResourceExecutor", "downLoadResource file path:" + localTemplateVideoFile.getAbsolutePath());
            Map<String, String> clientParams = new HashMap<>();
            clientParams.put("connect_timeout", "60000");
            clientParams.put("read_timeout", "60000");
            clientParams.put("write_timeout", "60000");
            // Downloads to the resolved local path; progress, the final path and failures are
            // forwarded to the listener, each guarded against a null listener.
            Disposable disposable = CommonRepository.getInstance().downloadFile(templateId, localTemplateVideoFile.getAbsolutePath(), new DownloadFileListener() {
                @Override
                public void onProgress(int progress) {
                    if (downloadListener != null) {
                        downloadListener.onProgress(progress);
                    }
                }

                @Override
                public void onSuccess(String destFilePath) {
                    Debugger.logDebug("TemplateVideoResourceExecutor", "downResource onFinish destFilePath:" + destFilePath);
                    if (downloadListener != null) {
                        downloadListener.onErrorMessage(destFilePath);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (downloadListener != null) {
                        downloadListener.onFailed(-1);
                    }
                }
            });
            // A key is issued only when a Disposable came back, so a null return leaves the caller
            // with no onComplete call and nothing to cancel.
            if (disposable != null) {
                String downloadKey = UUID.randomUUID().toString();
                disposables.put(downloadKey, disposable);
                if (downloadListener != null) {
                    downloadListener.onComplete(downloadKey);
                }
            }
        } else {
            if (downloadListener != null) {
                downloadListener.onFailed(-1);
            }
        }
    }

    @Override
    public boolean doReplaceResource(String templateId, HashMap<String, String> replaceMap) {
        return true;
    }

    @Override
    public boolean cancelDownload(String key) {
        // An unknown or already removed key is a no-op, and an already disposed handle is just
        // dropped from the map; the result is true in every case.
        Disposable disposable = disposables.get(key);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposables.remove(key);
        return true;
    }

    @Override
    public String getResourceType() {
        return "template_video";
    }
}
