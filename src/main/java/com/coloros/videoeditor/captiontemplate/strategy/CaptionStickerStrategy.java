/*
 * Supplies a caption template's single sticker, identified by a path inside the template or by a
 * sticker id. needDownloadResource resolves that to filePath and reports whether the file is
 * missing, and installAssets installs it and keeps the package id. applyTemplate or
 * replaceResource then put that package on the template, installing it there when no id was kept.
 * filePath and packageId are shared state, so needDownloadResource has to run before the other
 * calls.
 */
package com.coloros.videoeditor.captiontemplate.strategy;

import android.graphics.PointF;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.data.BaseSticker;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class CaptionStickerStrategy extends CaptionTemplateStrategy {
    private static final String TAG = "CaptionStickerStrategy";

    /**
     * Path inside the template's unzip directory; when set it takes precedence over the id.
     */
    @SerializedName("path")
    private String stickerPath;

    @SerializedName("id")
    private int stickerId;

    /**
     * Resolved by needDownloadResource and read by every install call.
     */
    private String filePath;

    /**
     * Set by installAssets or by the fallback install in applyTemplate; while it is empty, the
     * sticker is installed again on use.
     */
    private String packageId;

    @Override
    public boolean needDownloadResource(CaptionTemplateEntity entity) {
        if (entity == null) {
            return false;
        }

        Debugger.logDebug(TAG, "needDownloadResource, id : "
                + stickerId + "; path : " + stickerPath);

        if (!TextUtils.isEmpty(stickerPath)) {
            filePath = entity.getUnzipPath() + "/" + stickerPath;
        } else if (stickerId > 0) {
            StickerEntity stickerEntity = StickerManager.getInstance().getStickerById(stickerId);
            // An id whose sticker is unknown or not yet downloaded counts as needing a download.
            if (stickerEntity == null || !stickerEntity.isDownloaded()) {
                Debugger.logError(TAG, "needDownloadResource, sticker entity not download");
                return true;
            } else {
                filePath = stickerEntity.getFilePath();
            }
        } else {
            // With neither a path nor a positive id there is nothing to fetch, and filePath keeps
            // any earlier value.
            return false;
        }

        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("assets:/")) {
                // For an asset path, the folder and file name are split off. Example: with no
                // template path, assets:/stickers/a gives folder stickers and name a; with a
                // template path, the captionTemplate folder and that path are checked instead.
                File assetFile = new File(filePath.substring("assets:/".length()));
                String assetDir = TextUtils.isEmpty(stickerPath)
                        ? (assetFile.getParent() == null ? "" : assetFile.getParent()) : "captionTemplate";
                String assetName = TextUtils.isEmpty(stickerPath) ? assetFile.getName() : stickerPath;
                if (!FileUtil.hasAssetFile(assetDir, assetName)) {
                    Debugger.logError(TAG, "needDownloadResource, file["
                            + filePath + "] not exists");
                    return true;
                }
            } else if (!new File(filePath).exists()) {
                Debugger.logError(TAG, "needDownloadResource, file["
                        + filePath + "] not exists");
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean installAssets() {
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                .getAssetManager(BaseApplication.getInstance().getContext());
        if (assetManager == null) {
            return false;
        }

        StringBuilder newPackageId = new StringBuilder();
        // 3 is the sticker asset type; results 0 and 2 are both accepted as installed
        int result = assetManager.installAssetSync(filePath, null, 3, newPackageId);
        if (result == 0
                || result == 2) {
            packageId = newPackageId.toString();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void applyTemplate(BaseCaptionTemplate captionTemplate, int maxWidth, int maxHeight) {
        if (captionTemplate == null) {
            return;
        }

        BaseSticker oldSticker = captionTemplate.getSticker();
        // Defaults when there is no old sticker: no offset, scale 1 and no rotation.
        PointF translation = new PointF();
        float scale = 1.0f;
        float rotation = 0f;
        if (oldSticker != null) {
            translation = oldSticker.getTranslation();
            scale = oldSticker.getScale();
            rotation = oldSticker.getRotation();
            // The old sticker is removed before the new one is added, and the new one inherits its
            // position, scale and rotation.
            captionTemplate.removeSticker(oldSticker);
        }

        Debugger.logDebug(TAG, ", sticker package id : "
                + packageId + "; path : " + filePath);

        if (!TextUtils.isEmpty(packageId)) {
            BaseSticker newSticker = captionTemplate.addSticker(packageId);
            if (newSticker != null) {
                newSticker.setTranslation(translation);
                newSticker.setScale(scale);
                newSticker.setRotation(rotation);
                newSticker.setStickerId(stickerId);
                newSticker.setTrackIndex(captionTemplate.getTrackIndex());
            }
        } else {
            IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                    .getAssetManager(BaseApplication.getInstance().getContext());
            if (assetManager == null) {
                Debugger.logError(TAG, "applyCaptionTemplate, getAssetManager got null");
                return;
            }
            StringBuilder newPackageId = new StringBuilder();
            // Only result 2 is accepted here; on success the id is kept so later calls reuse it.
            int result = assetManager.installAsset(filePath, null, 3, newPackageId);
            if (result == 2) {
                packageId = newPackageId.toString();
                BaseSticker newSticker = captionTemplate.addSticker(packageId);
                if (newSticker != null) {
                    newSticker.setTranslation(translation);
                    newSticker.setScale(scale);
                    newSticker.setRotation(rotation);
                    newSticker.setStickerId(stickerId);
                    newSticker.setTrackIndex(captionTemplate.getTrackIndex());
                }
            }
        }
    }

    @Override
    public void replaceResource(BaseCaptionTemplate captionTemplate) {
        if (captionTemplate == null) {
            return;
        }

        BaseSticker oldSticker = captionTemplate.getSticker();
        if (oldSticker != null) {
            // Keeps the existing sticker and its placement and only changes its name to the
            // package id.
            if (!TextUtils.isEmpty(packageId)) {
                oldSticker.setName(packageId);
            } else {
                IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                        .getAssetManager(BaseApplication.getInstance().getContext());
                if (assetManager == null) {
                    Debugger.logError(TAG, "replaceCaptionTemplateResource, getAssetManager got null");
                    return;
                }
                StringBuilder newPackageId = new StringBuilder();
                int result = assetManager.installAsset(filePath, null, 3, newPackageId);
                if (result == 2) {
                    oldSticker.setName(newPackageId.toString());
                }
            }
        }
    }

    @Override
    public int getCaptionCount() {
        // A sticker adds no text captions.
        return 0;
    }
}
