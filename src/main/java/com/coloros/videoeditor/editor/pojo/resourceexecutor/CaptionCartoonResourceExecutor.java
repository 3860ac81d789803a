/*
 * Handles the in-animation packages of timeline captions. The check step collects distinct
 * positive in-animation ids from captions that carry a package id. The download step resolves a
 * given id through CaptionCartoonRepository on an I/O thread and either reports the file as
 * already on disk or downloads it. The replace step writes new package ids back onto the captions,
 * keyed by those same ids. Install loads the cartoon entity for the path and installs the path as
 * an engine asset.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.caption.dao.CaptionCartoonTableHelper;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.caption.repository.CaptionCartoonRepository;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaptionCartoonResourceExecutor extends BaseTimelineResourceExecutor<Integer> {

    private static final String TAG = "CaptionCartoonResourceExecutor";

    @Override
    protected int doInstallResource(ResourceDownloadInfo<ITimeline> info, String path, StringBuilder errorCode) {
        CaptionCartoonEntity captionCartoonEntity = CaptionCartoonRepository.getInstance().loadCartoon(path);
        if (captionCartoonEntity != null) {
            captionCartoonEntity.getPlayType();
        }
        // The engine's result code is returned unchanged; the loaded entity does not affect the
        // call.
        return assetManager.installAssetSync(path, null, 11, errorCode);
    }

    @Override
    public String getResourceType() {
        return "caption_cartoon";
    }

    @Override
    protected List<Integer> doCheckResource(ResourceDownloadInfo<ITimeline> info) {
        List<BaseCaption> captionList = info.timeline.getCaptionList();
        List<Integer> captionCartoonIdList = new ArrayList<>();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "checkoutResource captionList empty");
            return captionCartoonIdList;
        }
        for (BaseCaption caption : captionList) {
            // A caption qualifies only with a positive in-animation id and a non-empty package id,
            // and duplicates are dropped by the contains check. For example, captions with ids 4,
            // 4 and 0 give [4].
            boolean isCheckCaptionCartoon = !captionCartoonIdList.contains(caption.getInAnimationId()) &&
                    caption.getInAnimationId() > 0 && !TextUtils.isEmpty(caption.getInAnimationPackageId());
            if (isCheckCaptionCartoon) {
                captionCartoonIdList.add(caption.getInAnimationId());
            }
        }
        return captionCartoonIdList;
    }

    @Override
    protected void doDownloadResource(Integer resourceId, ResourceDownloadInfo<ITimeline> info,
                                      FileDownloadListener downloadListener) {
        Debugger.logDebug(TAG, "downLoadResource, caption cartoon id ：" + resourceId);
        // The lookup and every callback below run on Schedulers.io(). The method therefore returns
        // before any of them, and the listener is invoked off the calling thread.
        CaptionCartoonRepository.getInstance()
                .loadCartoonByIdAsync(resourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(throwable -> {
                    // This runs before the error reaches the error consumer given to subscribe.
                    // That consumer is left empty so RxJava does not treat the error as unhandled.
                    Debugger.logError(TAG, "getCaptionCartoonById, error : " + throwable.getMessage());
                    fallbackDownload(resourceId, downloadListener);
                })
                .subscribe(captionCartoonEntity -> {
                    // An entity whose file already exists needs no download: its file path goes to
                    // the listener through onErrorMessage, the same convention the other executors
                    // use.
                    if (captionCartoonEntity != null && FileUtil.isPathExists(captionCartoonEntity.getFilePath())) {
                        downloadListener.onErrorMessage(captionCartoonEntity.getFilePath());
                        Debugger.logDebug(TAG, "downLoadResource isFileExist " + captionCartoonEntity.getFilePath());
                    } else if (captionCartoonEntity == null) {
                        fallbackDownload(resourceId, downloadListener);
                    } else {
                        // An entity whose file is missing is downloaded by the repository with the
                        // caller's listener.
                        CaptionCartoonRepository.getInstance()
                                .downloadCartoon(captionCartoonEntity, downloadListener);
                    }
                }, throwable -> {
                    // already logged and handled in doOnError
                });
    }

    private void fallbackDownload(final int resourceId, FileDownloadListener downloadListener) {
    }

    @Override
    protected boolean doReplaceResource(
            ResourceDownloadInfo<ITimeline> resourceDownloadInfo, HashMap<Integer, String> replaceMap) {
        // A null map fails with false, while a timeline without captions has nothing to replace
        // and returns true.
        if (replaceMap == null) {
            Debugger.logDebug(TAG, "startReplaceResource  replaceMap == null");
            return false;
        }
        List<BaseCaption> captionList = resourceDownloadInfo.timeline.getCaptionList();
        if (captionList == null || captionList.isEmpty()) {
            Debugger.logDebug(TAG, "updateResource fxList empty");
            return true;
        }
        //mgr pkg id to update
        for (BaseCaption caption : captionList) {
            // Captions skipped by the check step are skipped here too. Every other caption needs a
            // mapping for its in-animation id. The first one without one ends the loop with false,
            // and captions before it keep their new package ids.
            if (caption.getInAnimationId() <= 0 || TextUtils.isEmpty(caption.getInAnimationPackageId())) {
                continue;
            }
            // Map keys are in-animation ids as returned by doCheckResource, and the values are the
            // package ids to apply.
            String pkgId = replaceMap.get(caption.getInAnimationId());
            Debugger.logDebug(TAG, "updateResource pkgId: " + pkgId);
            if (TextUtil.isEmpty(pkgId)) {
                return false;
            }
            caption.setInAnimationPackageId(pkgId);
            // re-apply the current animation duration
            caption.setInAnimationDuration(caption.getInAnimationDuration());
        }
        return true;
    }

    @Override
    public boolean cancelDownload(String key) {
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        // Empty keys are ignored, and true is returned whether or not a task was cancelled.
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    @Override
    public String queryResourcePath(Integer id) {
        // Reads the table helper rather than the repository. Returns null, not an empty string,
        // when the id is unknown.
        CaptionCartoonEntity captionCartoonEntity = CaptionCartoonTableHelper.getInstance()
                .getEntityById(id);
        if (captionCartoonEntity != null) {
            return captionCartoonEntity.getFilePath();
        }
        return null;
    }

}
