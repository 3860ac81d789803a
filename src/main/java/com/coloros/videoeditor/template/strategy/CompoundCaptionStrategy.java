/*
 * Places a compound caption on the timeline using the template's JSON fields, and fetches the
 * caption's style package when it is missing. needsDownload looks up the style row by compoundId
 * and sets resourceState. doDownload requests the row on an io thread, and downloadResources then
 * downloads the files and installs the .compoundcaption package found in the row's directory.
 * onInstallEffects installs a package that is already present and keeps its id in
 * compoundCaptionPackageId, which applyTo passes to the timeline, so installing has to happen
 * before applying. applyTo first fills the text slots with the current date and time, then
 * fillCaptionText overwrites them with values from the material that CaptionUtils picks.
 */
package com.coloros.videoeditor.template.strategy;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.gallery.model.MaterialInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.CaptionStyleTableHelper;
import com.coloros.videoeditor.util.CaptionUtils;
import com.google.gson.annotations.SerializedName;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 解析复合文字策略
 *
 */
public class CompoundCaptionStrategy extends CaptionStrategy {

    @SerializedName(value = "compoundId")
    private int compoundId;

    /**
     * Value 0 fills slot 0 with content, slot 1 with a date and slot 2 with a time; value 1 fills
     * a calendar-style layout. Any other value makes applyTo add nothing.
     */
    @SerializedName(value = "compoundCaptionType")
    private int captionType;

    @SerializedName(value = "positionX")
    private int positionX;

    @SerializedName(value = "positionY")
    private int positionY;

    /**
     * A value of -1 accepts any aspect ratio. Any other value must equal the ratio index that
     * VideoUtils.getRatioIndex computes for the timeline, or applyTo returns without adding a
     * caption.
     */
    @SerializedName(value = "ratio")
    private int ratio = -1;

    /**
     * Set by onInstallEffects from installAsset's output builder. It stays null until then, and
     * applyTo passes it on as it is.
     */
    private String compoundCaptionPackageId;

    /**
     * Transient, so Gson neither reads nor writes it. needsDownload, onInstallEffects and
     * downloadResources each reload it by compoundId, and onEntityReady sets it from the requested
     * row.
     */
    private transient CaptionStyleEntity captionStyleEntity;

    @Override
    public void applyTo(ITimeline timeline, TemplateEntity entity) {
        // Stops before touching the timeline when the base class rejects the in/out range.
        if (!isTimeRangeValid()) {
            Debugger.logError("compound_caption", "in/out is illegal:" + inTime + "," + outTime);
            return;
        }
        if (ratio != -1) {
            // Recomputes the ratio index from the timeline's current width and height, so the same
            // template can carry one caption per ratio and only the matching one is added.
            int ratioIndex = VideoUtils.getRatioIndex(timeline.getWidth(), timeline.getHeight(), true);
            if (ratioIndex != ratio) {
                return;
            }
        }
        final int x = positionX;
        final int y = positionY;
        final long in = inTime;
        final long out = outTime;

        // Asks for a track index where a caption of length out - in fits starting at in. For
        // example, in 1000 and out 4000 ask for a 3000-long slot at 1000.
        float availableTrackIndex = timeline.getCanAddCaptionOrStickerTrackIndex(in, out - in);
        Debugger.logDebug("CompoundCaptionStrategy", "applyTo,mCompoundCaptionPackageId:" + compoundCaptionPackageId);
        BaseCaption captionEffect = null;
        long time = System.currentTimeMillis();
        Date currentTime = new Date(time);
        // Both strings come from the same instant. Type 0 uses the abbreviated date and the short
        // time; type 1 uses only the short time from these two.
        String formatDate = DateUtils.formatDateTime(BaseApplication.getAppContext(), currentTime.getTime(), DateUtils.FORMAT_ABBREV_ALL);
        String formatTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(currentTime);
        if (captionType == 0) {
            // An empty content is replaced by a localized prompt string so that slot 0 has text.
            if (TextUtil.isEmpty(content)) {
                content = BaseApplication.getAppContext().getResources().getString(R.string.template_material_please_input_location);
            }
            // Creates the caption with content in slot 0. A null result means the timeline added
            // nothing, so the method returns without logging.
            captionEffect = timeline.appendCompoundCaption(compoundCaptionIndex, content,
                    in, out, compoundCaptionPackageId, 0,
                    System.currentTimeMillis(), availableTrackIndex, captionType);
            if (captionEffect == null) {
                return;
            }
            captionEffect.setText(1, formatDate, true);
            captionEffect.setText(2, formatTime, true);
        } else if (captionType == 1) {
            // Type 1 puts the weekday-style date in slot 0, the long date in slot 1 and the short
            // time in slot 2.
            String formatDateMonthDay = DateUtils.formatDateTime(BaseApplication.getAppContext(), currentTime.getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY);
            captionEffect = timeline.appendCompoundCaption(compoundCaptionIndex, formatDateMonthDay,
                    in, out, compoundCaptionPackageId, 0, time,
                    availableTrackIndex, captionType);
            if (captionEffect == null) {
                return;
            }
            captionEffect.setText(1, DateFormat.getDateInstance(DateFormat.LONG).format(currentTime), true);
            captionEffect.setText(2, formatTime, true);
        }
        // Both branches above return on their own null results, so this is reached with null only
        // when captionType is neither 0 nor 1.
        if (captionEffect == null) {
            Debugger.logError("CompoundCaptionStrategy", "applyTo appendCaption result null");
            return;
        }
        // This runs after the slots are set, so the current-time text above remains only when no
        // material is found.
        fillCaptionText(captionEffect, timeline);
        captionEffect.setIsFromAiTemplate(true);
    }

    @Override
    protected void onInstallEffects(TemplateEntity entity, IAssetManager assetManager) {
        // Reloads the style row for compoundId; without it there is no package path to install and
        // compoundCaptionPackageId keeps its previous value.
        captionStyleEntity = CaptionStyleManager.getInstance().findByCompoundId(compoundId);
        if (captionStyleEntity == null) {
            Debugger.logDebug("CompoundCaptionStrategy", "onInstallEffects,mCaptionStyleEntity==null,mCompoundCaptionId:" + compoundId);
            return;
        }
        styleName = captionStyleEntity.getPackagePath();
        if (!TextUtils.isEmpty(styleName)) {
            int result = 0;

            StringBuilder assetPackageId = new StringBuilder();
            // Only a path containing .compoundcaption is installed. Otherwise result stays 0 and
            // the builder stays empty, so the package id becomes an empty string.
            if (styleName.contains(".compoundcaption")) {
                result = assetManager.installAsset(styleName, null, 7, assetPackageId);
            }
            compoundCaptionPackageId = assetPackageId.toString();
            Debugger.logDebug("CompoundCaptionStrategy", "onInstallEffects: " + result + ", mCompoundCaptionPackageId:" + compoundCaptionPackageId);
        } else {
            Debugger.logWarn("CompoundCaptionStrategy", "onInstallEffects: styleName is null");
        }
    }

    @Override
    public boolean needsDownload() {
        // resourceState is set to 1 when there is no row, to 2 when the row lacks the download
        // flag or its package file is gone, and to 0 when nothing needs downloading.
        captionStyleEntity = CaptionStyleManager.getInstance().findByCompoundId(compoundId);
        if (captionStyleEntity == null) {
            resourceState = 1;
            return true;
        } else if (CaptionStyleManager.lacksFlagTwo(captionStyleEntity.getDownloadState())) {
            resourceState = 2;
            return true;
        } else {
            String filePath = captionStyleEntity.getPackagePath();
            // An empty path counts as present, so only a non-empty path to a missing file forces a
            // download.
            if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
                resourceState = 2;
                return true;
            } else {
                resourceState = 0;
                return false;
            }
        }
    }

    @Override
    public void doDownload(ResourceDownloadListener listener) {
        Debugger.logDebug("CompoundCaptionStrategy", "doDownload,mCompoundCaptionId:" + compoundId);
        // The request and the result handling both run on io threads. An error is routed to
        // onEntityReady with null, which reports failure to the listener.
        CaptionStyleManager.getInstance().requestCompoundCaption(compoundId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(entity -> onEntityReady(listener, entity), throwable -> onEntityReady(listener, null));
    }

    /**
     * A null row ends the download with a failure; otherwise the row is cached and the file
     * download starts.
     */
    private void onEntityReady(ResourceDownloadListener listener, CaptionStyleEntity entity) throws Exception {
        if (entity == null) {
            listener.onDownloadFinished(false, "");
            Debugger.logError("CompoundCaptionStrategy", "doDownload,entity == null,requestCompoundCaptionById:" + compoundId);
            return;
        }
        captionStyleEntity = entity;
        downloadResources(listener);
    }

    /**
     * Returns the same text as getResourceKey: the compoundId as a decimal string.
     */
    @Override
    public String getId() {
        return String.valueOf(compoundId);
    }

    @Override
    protected void downloadResources(ResourceDownloadListener listener) {
        // The local file name is derived from the style URL by EncryptUtils, and the target
        // directory comes from ResourceUtils.
        String fileName = EncryptUtils.md5HexOfString(captionStyleEntity.getStyleUrl());
        String fileDirPath = ResourceUtils.getDownloadPath("captionCartoon/zip");
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileDirPath)) {
            if (listener != null) {
                listener.onDownloadFinished(false, "fileName:" + fileName + ".zipRoot:" + fileDirPath);
            }
        }
        // Reloads the row by compoundId, replacing the entity set by onEntityReady, before passing
        // it to downloadFile with option 2.
        captionStyleEntity = CaptionStyleManager.getInstance().findByCompoundId(compoundId);
        // Only onErrorMessage and onFailed call the listener; onComplete and onProgress do nothing
        // here.
        CaptionStyleManager.getInstance().downloadFile(captionStyleEntity, 2, new FileDownloadListener() {
            @Override
            public void onComplete(String destFilePath) {
            }

            @Override
            public void onProgress(int progress) {
            }

            // onErrorMessage reports the finished download. Reloads the entity, then picks the first ".compoundcaption" file in its directory.
            // It stores that path in the table and installs the file as type 7; installFile
            // reports the final result.
            @Override
            public void onErrorMessage(String destFilePath) {
                Debugger.logDebug("CompoundCaptionStrategy", "onFinish,destFilePath:" + destFilePath);
                //刷新,拿到最新数据
                captionStyleEntity = CaptionStyleManager.getInstance().findByCompoundId(compoundId);
                if (captionStyleEntity != null) {
                    // listFiles returns null when the path is not a readable directory, and an
                    // empty array when the directory has no entries. Both cases end the download
                    // as failed.
                    File[] array = new File(captionStyleEntity.getDirFilePath()).listFiles();
                    if (array == null) {
                        listener.onDownloadFinished(false, "onFinish,allFiles ==null ");
                        return;
                    } else if (array.length == 0) {
                        listener.onDownloadFinished(false, "onFinish,allFiles.length ==0 ");
                        return;
                    }

                    // The first matching file in listing order is used, and File.listFiles
                    // guarantees no order. Its path is stored in the table before installFile
                    // runs, and installFile reports the outcome.
                    for (File single : array) {
                        //目标资源是一个.compoundcaption
                        if (single.getName().endsWith(".compoundcaption")) {
                            captionStyleEntity.setPackagePath(single.getAbsolutePath());
                            CaptionStyleTableHelper.getInstance().update(captionStyleEntity);
                            installFile(listener, single.getAbsolutePath(), 7);
                            return;
                        }
                    }
                    listener.onDownloadFinished(false, "onFinish,no .compoundcaption file ");
                } else {
                    listener.onDownloadFinished(false, "onFinish,mCaptionStyleEntity ==null ");
                }
            }

            @Override
            public void onFailed(int errCode) {
                // The download error code is reported to the listener in the reason text.
                listener.onDownloadFinished(false, "onError,errCode: " + errCode);
            }
        });
    }

    /**
     * Does nothing when CaptionUtils finds no material for the timeline. A non-empty label is
     * written to the content field for every type, and that change persists, but only type 0 shows
     * it.
     */
    private void fillCaptionText(BaseCaption captionEffect, ITimeline timeline) {
        MaterialInfo materialInfo = CaptionUtils.getMaterialInfoByRule(timeline);
        if (materialInfo == null) {
            return;
        }
        // The value returned by getSize is used as the epoch-millisecond instant for all the date
        // and time strings below.
        long createTime = materialInfo.getSize();
        String label = materialInfo.getLabel();
        if (!TextUtil.isEmpty(label)) {
            content = label;
        }
        Date currentTime = new Date(createTime);
        String formatDataTime = DateUtils.formatDateTime(BaseApplication.getAppContext(), currentTime.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY);
        String showCreateTime = DateUtils.formatDateTime(BaseApplication.getAppContext(), currentTime.getTime(), DateUtils.FORMAT_ABBREV_ALL);
        String formatTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(currentTime);
        if (captionType == 0) {
            captionEffect.setText(0, content, true);
            captionEffect.setText(1, showCreateTime, true);
            captionEffect.setText(2, formatTime, true);
        } else if (captionType == 1) {
            // In an English locale, for example, a date in early March gives Mar in slot 0 and 05
            // in slot 1, and the weekday-style date goes in slot 2.
            SimpleDateFormat outputMonth = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat outputDay = new SimpleDateFormat("dd", Locale.getDefault());
            String formatMonth = outputMonth.format(currentTime);

            String formatDay = outputDay.format(currentTime);
            captionEffect.setText(0, formatMonth, true);
            captionEffect.setText(1, formatDay, true);
            captionEffect.setText(2, formatDataTime, true);
        }
    }

    @Override
    public String getResourceKey() {
        return String.valueOf(compoundId);
    }

    @Override
    public String getCategory() {
            return "compound_caption";
        }

    @Override
    public String getStrategyName() {
        return "CompoundCaptionStrategy";
    }
}
