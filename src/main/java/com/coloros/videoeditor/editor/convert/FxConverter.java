/*
 * Turns the fx entries of a request timeline into video effects on the engine timeline. For each
 * FxClip, startTasks looks up the stored entity by id. A usable entity is applied at once, one
 * without a usable file is downloaded or copied, and with no entity the fx list entry is fetched
 * first. Downloads and copies report through a BaseFileDownloadListener bound to this converter.
 * installFx goes through the install manager back into onPackageInstalled, which re-validates the
 * clip and calls applyFx. applyFx adds the effect over the clip's time range and reports through
 * onApplyResult.
 */
package com.coloros.videoeditor.editor.convert;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.editor.convert.impl.BaseFileDownloadListener;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.manager.VideoFxManager;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.helper.FxTableHelper;
import com.coloros.videoeditor.videofx.data.FxListBean;
import com.google.gson.Gson;
import com.pribelio.requestconverter.data.Resource;
import com.pribelio.requestconverter.data.clip.Clip;
import com.pribelio.requestconverter.data.clip.FxClip;
import com.pribelio.requestconverter.data.networkdata.FxItemOfCategoryBean;

import java.util.List;

/**
 * Fx Converter.
 */

public class FxConverter extends BaseConverter {
    private static final String TAG = "FxConverter";

    @Override
    public void install(Clip clip, String destFilePath) {
        // Casts without a check, so a Clip of another type throws ClassCastException; null passes
        // through to installFx, which completes with code 1286.
        installFx((FxClip) clip, destFilePath);
    }

    @Override
    protected void onResourceChecked(Object bean, Clip clip) {
        // Hands a checked bean on to applyFxBean; the bean must be an FxListBean and the clip an
        // FxClip, or the casts throw.
        applyFxBean((FxListBean) bean, (FxClip) clip);
    }

    @Override
    public void startTasks() {
        // Without a request timeline the conversion ends with code 1286.
        if (mTimeLine == null) {
            checkAllTasksFinished(true, null, false, 1286);
            return;
        }

        List<FxClip> fxClipList = mTimeLine.getFxList();

        // The Gson instance is only used below to copy an item bean into an FxListBean for entries
        // that have no stored entity.
        Gson gson = new Gson();
        if (fxClipList == null || fxClipList.isEmpty()) {
            checkAllTasksFinished(true, null, true, 0);
            return;
        }
        int realClipCnt = 0;
        for (FxClip fxClip : fxClipList) {
            // Null entries are skipped without becoming tasks. Entries that fail the FX resource
            // check or lack detail are registered and then completed with code 1286.
            if (fxClip == null) {
                continue;
            }
            onTaskStarted(fxClip);
            if (!checkResource(fxClip.getResource())) {
                onTaskCompleted(fxClip, 1286);
                continue;
            }
            FxItemOfCategoryBean fxItemOfCategoryBean = fxClip.getDetail();
            if (fxItemOfCategoryBean == null) {
                onTaskCompleted(fxClip, 1286);
                continue;
            }
            realClipCnt++;
            int id = fxItemOfCategoryBean.getId();

            // An entity that is marked downloaded and whose file still exists is applied directly,
            // using the fx name taken from its file path.
            FxEntity fxEntity = FxTableHelper.getInstance().getEffectById(id);
            if (fxEntity != null) {
                Debugger.logError(TAG, "onConvert fxEntity:" + fxEntity);
                if (fxEntity.isDownloaded() && FileUtil.isPathExists(fxEntity.getFilePath())) {
                    Debugger.logError(TAG, "fxEntity.isDownloaded()");
                    applyFx(VideoFxManager.getInstance().getFxNameFromPath(fxEntity.getFilePath()), fxClip, fxEntity);
                } else {
                    Debugger.logError(TAG, "!!!fxEntity.isDownloaded()");
                    // Without a network connection, a failure with code 3 is reported and
                    // startTasks returns at once, so later entries are not dispatched and the
                    // final checkAllTasksFinished is not reached.
                    if (!NetworkUtils.isConnected(mContext)) {
                        onApplyResult(null, null, false, 3);
                        return;
                    }
                    downloadOrCopy(fxEntity, fxClip);
                }
            } else {
                Debugger.logError(TAG, "fxEntity == null");
                if (!NetworkUtils.isConnected(mContext)) {
                    onApplyResult(null, null, false, 3);
                    return;
                }
                // Serializes the item bean to JSON and parses it back as an FxListBean; only
                // fields whose JSON names match between the two classes carry over.
                FxListBean fxListBean = gson.fromJson(gson.toJson(fxItemOfCategoryBean), FxListBean.class);
                downloadFxList(fxListBean, fxClip);
            }
        }
        if (realClipCnt == 0) {
            Debugger.logError(TAG, "onConvert. realClipCnt == 0");
        }
        // Downloads and copies started above report later through their listeners, after this
        // call.
        checkAllTasksFinished(true, null, true, 0);
        Debugger.logDebug(TAG, "onConvert. end");
    }

    @Override
    public void clearState() {
        super.clearState();
        // After the base reset, this converter's invalid-parameter, disabled and unavailable codes
        // are set to 1286, 1287 and 1.
        mInvalidParamErrCode = 1286;
        mDisabledErrCode = 1287;
        mUnavailableErrCode = 1;
    }

    @Override
    public void onPackageInstalled(Clip clipTask, boolean result, String destFilePath, int errorCode) {
        // Reached through the install manager. The resource and detail checks are repeated, and the
        // entity is looked up again by id before the fx is applied.
        if (clipTask instanceof FxClip) {
            FxClip fxClip = (FxClip) clipTask;
            if (!result) {
                Debugger.logError(TAG, "onInstallResult. install failed. errorCode:" + errorCode);
                onTaskCompleted(fxClip, errorCode);
                return;
            }
            if (!checkResource(fxClip.getResource())) {
                Debugger.logError(TAG, "onInstallResult. resource == null. task:" + clipTask);
                onTaskCompleted(fxClip, 1286);
                return;
            }
            FxItemOfCategoryBean fxItemOfCategoryBean = fxClip.getDetail();
            if (fxItemOfCategoryBean == null) {
                Debugger.logError(TAG, "onInstallResult. fxItemOfCategoryBean == null. task:" + clipTask);
                onTaskCompleted(fxClip, 1286);
                return;
            }
            FxEntity fxEntity = FxTableHelper.getInstance().getEffectById(fxItemOfCategoryBean.getId());
            if (fxEntity == null) {
                Debugger.logError(TAG, "onInstallResult. fxEntity == null. task:" + clipTask);
                onTaskCompleted(fxClip, 1286);
                return;
            }
            // the fx name comes from the stored entity
            applyFx(VideoFxManager.getInstance().getFxNameFromPath(fxEntity.getFilePath()), fxClip,
                    fxEntity);
        } else {
            Debugger.logError(TAG, "onInstallResult task " + clipTask + " is not a FxClip instance!");
            onTaskCompleted(null, 1286);
        }
    }

    @Override
    protected boolean checkResource(Resource resource) {
        // Accepts any access type as long as the base check passes and the type is FX;
        // downloadOrCopy later branches on the access type.
        boolean result = super.checkResource(resource)
                && resource.getResourceType() == Resource.ResourceType.FX;
        if (!result) {
            Debugger.logError(TAG, "onCheckResourceTypeAndAccessType. failed!");
        }
        return result;
    }

    /**
     * Start download {@linkplain FxListBean} list info.
     *
     * @param fxListBean item of the packaged list
     * @param clip       current clip need to be applied
     */
    protected void downloadFxList(final FxListBean fxListBean, final FxClip clip) {
        if (fxListBean == null || clip == null) {
            onTaskCompleted(clip, 1286);
            return;
        }

        // Fetches by sticker id. onErrorMessage continues to applyFxBean with the same bean, and
        // onFailed completes the task with the listener's error code.
        VideoFxManager.getInstance().fetchFxListById(fxListBean.getStickerId(),
                new DownloadListener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onErrorMessage(String path) {
                        applyFxBean(fxListBean, clip);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Debugger.logError(TAG, "checkIsResourceIdValid. onError. errCode:" + errorCode);
                        onTaskCompleted(clip, errorCode);
                    }
                });
    }

    /**
     * Look up the stored fx entity of the bean, then download or copy its file.
     *
     * @param fxListBean fx list bean
     * @param clip       current clip need to be applied
     */
    protected void applyFxBean(FxListBean fxListBean, FxClip clip) {
        if (fxListBean == null || clip == null) {
            onTaskCompleted(clip, 1286);
            return;
        }

        // The entity is queried through the fx manager by sticker id and then handed to
        // downloadOrCopy.
        FxEntity fxEntity = VideoFxManager.getInstance().queryFxById(fxListBean.getStickerId());
        if (fxEntity == null) {
            onTaskCompleted(clip, 1286);
            return;
        }
        downloadOrCopy(fxEntity, clip);
    }

    /**
     * Install the fx clip through the package install manager.
     *
     * @param fxClip fx clip
     */
    public void installFx(FxClip fxClip, String destFilePath) {
        // Needs both the clip and mIAssetManager, and the clip's resource must be present;
        // otherwise the task ends with code 1286.
        if (fxClip == null || mIAssetManager == null) {
            Debugger.logError(TAG, "onInstall ," + "PARAM_INVALID fxClip:" + fxClip
                    + " mIAssetManager:" + mIAssetManager);
            onTaskCompleted(fxClip, 1286);
            return;
        }
        Resource<FxItemOfCategoryBean> fxItemOfCategoryBeanResource = fxClip.getResource();
        if (fxItemOfCategoryBeanResource == null) {
            Debugger.logError(TAG, "onInstall ,PARAM_INVALID fxItemOfCategoryBeanResource == null");
            onTaskCompleted(fxClip, 1286);
            return;
        }
        // The converter itself is passed as the install callback, so the outcome arrives in
        // onPackageInstalled.
        mInstallManager.addInstallTask(fxClip, destFilePath, null, 0, new StringBuilder(), this);
    }

    /**
     * 根据资源的访问类型选择下载或者复制
     */
    private void downloadOrCopy(FxEntity fxEntity, FxClip fxClip) {
        Debugger.logError(TAG, "downloadOrCopy ,fxEntity:" + fxEntity);
        // Reached from startTasks and, through applyFxBean, from the fx list fetch; the FX
        // resource check applies on both paths.
        if (fxEntity == null
                || fxClip == null
                || !checkResource(fxClip.getResource())) {
            Debugger.logError(TAG, "downloadOrCopy ,PARAM_INVALID");
            onTaskCompleted(fxClip, 1286);
            return;
        }
        final Resource<FxItemOfCategoryBean> fxBeanResource = fxClip.getResource();
        // A single listener carrying the clip and this converter serves whichever branch runs
        // below.
        BaseFileDownloadListener downloadListener = new BaseFileDownloadListener(fxClip, FxConverter.this);
        Resource.AccessType accessType = fxBeanResource.getAccessType();
        Debugger.logError(TAG, "downloadOrCopy ,accessType:" + accessType);

        switch (accessType) {
            case URL:
                // URL resources are downloaded by the entity's fx id.
                VideoFxManager.getInstance().downloadFxById(fxEntity.getFxId(),
                        downloadListener);
                break;
            case MEDIA_STORE:
            case FILE_PROVIDER:
                Uri uri = null;
                try {
                    // Media-store and file-provider resources are opened read-only from their
                    // content URI. The AutoCloseInputStream closes the descriptor when the stream
                    // is closed, and the stream is copied for the entity with the URI string as
                    // its source.
                    uri = Uri.parse(accessType == Resource.AccessType.MEDIA_STORE
                            ? fxBeanResource.getMediaStoreUri()
                            : fxBeanResource.getFileProviderUri());
                    ParcelFileDescriptor fileDescriptor = mContext.getContentResolver()
                            .openFileDescriptor(uri, "r");
                    if (fileDescriptor != null) {
                        ParcelFileDescriptor.AutoCloseInputStream inputStream
                                = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor);
                        VideoFxManager.getInstance().copyFxStream(fxEntity, uri.toString(),
                                inputStream, 2, downloadListener);
                    }
                } catch (Exception e) {
                    // A failure to parse or open the URI completes the task with code 1286.
                    Debugger.logError(TAG, "downloadOrCopy error. uri:" + uri
                            + "\ne:" + e.getMessage());
                    onTaskCompleted(fxClip, 1286);
                }
                break;
            // Other access types start neither a download nor a copy.
            default:
                break;
        }
    }

    /**
     * Apply the fx to the timeline.
     *
     * @param fxPath   fx path
     * @param fxClip   fx clip
     * @param fxEntity fx db table entity
     */
    private void applyFx(String fxPath, FxClip fxClip, FxEntity fxEntity) {
        Debugger.logDebug(TAG, "apply");
        // fxPath holds the fx name derived from the entity's path; an empty name or a missing clip
        // or entity reports failure 1286.
        if (TextUtils.isEmpty(fxPath) || fxClip == null || fxEntity == null) {
            onApplyResult(fxClip, fxPath, false, 1286);
            return;
        }
        prepareClipTime(fxClip);
        // The effect spans from the clip's start to start plus duration, for example 1000 to 4000
        // for a 3000 long clip starting at 1000.
        mITimeline.addVideoFx(fxPath, 0L, 0,
                fxClip.getStartTimeInTimeLine(),
                (fxClip.getStartTimeInTimeLine() + fxClip.getDuration()),
                fxEntity.getZhName(),
                fxEntity.getChName(),
                fxEntity.getEnName(),
                fxEntity.getEffectName());
        // The success result carries the entity's file path rather than the name passed to
        // addVideoFx.
        onApplyResult(fxClip, fxEntity.getFilePath(), true, 0);
    }
}
