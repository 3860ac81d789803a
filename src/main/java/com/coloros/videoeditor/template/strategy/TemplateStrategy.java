/*
 * Base class for strategies that read settings from template JSON and apply them to a timeline.
 * installEffects looks up the asset manager and hands it to onInstallEffects; subclasses that use
 * installed package ids in applyTo need this to run before applyTo. Strategies with remote
 * resources override needsDownload, doDownload and downloadResources, and end with installFile,
 * which reports to a ResourceDownloadListener.
 */
package com.coloros.videoeditor.template.strategy;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

/**
 * 解析策略基类
 *
 */
public abstract class TemplateStrategy {
    /**
     * 下载监听器
     */
    public interface ResourceDownloadListener {
        /**
         * 下载结束
         *
         * @param success  是否成功
         * @param reason 原因
         */
        void onDownloadFinished(boolean success, String reason);
    }

    /**
     * Stays -1 until a subclass's needsDownload sets it. CompoundCaptionStrategy sets it to 0, 1
     * or 2.
     */
    protected int resourceState = -1;

    /**
     * 获得策略名
     *
     * @return 策略名
     */
    public String getStrategyName() {
        return String.valueOf(-1);
    }

    /**
     * 获取id
     *
     * @return id
     */
    public String getId() {
        return String.valueOf(-1);
    }

    /**
     * 应用模版
     *
     * @param timeline       时间轴
     */
    public abstract void applyTo(ITimeline timeline, TemplateEntity entity);

    /**
     * 对于有文件数据的模版策略，添加Effect数据
     */
    public void installEffects(TemplateEntity templateEntity) {
        // Subclasses resolve file paths against the entity, so a null entity stops installation
        // before any asset work.
        if (templateEntity == null) {
            Debugger.logError("TemplateStrategy", "installEffects , templateEntity is null");
            return;
        }
        Context context = BaseApplication.getInstance().getContext();
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
        if (assetManager == null) {
            Debugger.logError("TemplateStrategy", "installEffects, getAssetManager got null");
            return;
        }
        onInstallEffects(templateEntity, assetManager);
    }

    /**
     * onInstallEffects
     *
     * @param templateEntity 模版实体
     * @param assetManager   资源管理器
     */
    protected abstract void onInstallEffects(TemplateEntity templateEntity,
                                             IAssetManager assetManager);

    /**
     * 检查是否需要下载网络资源
     *
     * @return {@code true} : 需要下载<br>
     * {@code false}: 不需要下载
     */
    public boolean needsDownload() {
        return false;
    }

    /**
     * 资源下载，需要过程中需调用installFile下载好的文件
     *
     * @param listener 监听器
     */
    public void doDownload(ResourceDownloadListener listener) {
    }

    /**
     * 被doDownload调用，根据具体情况下载资源
     *
     * @param listener 监听器
     */
    protected void downloadResources(ResourceDownloadListener listener) {
    }

    /**
     * 安装特效文件
     *
     * @param listener   资源下载监听器
     * @param filePath   文件路径
     * @param assetType 类型
     */
    public static void installFile(final ResourceDownloadListener listener, final String filePath,
                                      int assetType) {
        // Reports the outcome either immediately or through the callback. An installAsset result
        // of 2 reports success at once, 0 and 3 leave reporting to onAssetInstalled, and any other
        // value reports failure.
        final Context context = BaseApplication.getInstance().getContext();
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
        if (assetManager == null) {
            Debugger.logError("TemplateStrategy", "installFile, getAssetManager got null");
            if (listener != null) {
                listener.onDownloadFinished(false, "");
            }
            return;
        }
        // Registered before installAsset so that it is in place if installation finishes during
        // that call. It reports success only when error is 0 and ignores failures.
        assetManager.addAssetProcessCallback(new IAssetProcessListener() {
            @Override
            public void onAssetInstalled(String assetPackageId, String assetPackageFilePath, int assetType, int error) {
                Debugger.logDebug("TemplateStrategy",
                        "onFinishAssetPackageInstallation, destFilePath is " + filePath
                                + "; assetPackageFilePath : " + assetPackageFilePath
                                + "; assetPackageId : " + assetPackageId + "; error : " + error);
                if (error == 0 && listener != null) {
                    listener.onDownloadFinished(true, "");
                }
            }

            @Override
            public void onAssetInstallFailed(String assetPackageId, String assetPackageFilePath, int assetType, int error) {
            }
        });

        StringBuilder assetPackageId = new StringBuilder();
        int result = assetManager.installAsset(filePath, null, assetType, assetPackageId);
        Debugger.logDebug("TemplateStrategy", "installEffect, path : " + filePath
                + ";effectType:" + assetType + "; result is " + result);
        if (result == 2) {
            if (listener != null) {
                listener.onDownloadFinished(true, "");
            }
        } else if (result != 0 // 0 与 3 不在此处回调结果
                && result != 3) {
            if (listener != null) {
                listener.onDownloadFinished(false, "");
            }
        }
    }

    /**
     * 组合文件路径
     *
     * @param templateEntity templateEntity
     * @param fileName 文件相对名
     * @return 完整文件路径
     */
    protected String resolveFilePath(TemplateEntity templateEntity, String fileName) {
        // Joins the template directory and the relative name with File.SEPARATOR; no existence
        // check is made.
        return templateEntity.getDirectoryPath() + File.SEPARATOR + fileName;
    }

    /**
     * 获取分类
     *
     * @return 分类
     */
    public String getCategory() {
        return "";
    }

    /**
     * 是否为贴图
     *
     * @return true 为贴图
     */
    public boolean isSticker() {
        // StickerStrategy overrides this to return true.
        return false;
    }

    /**
     * 获取资源key
     *
     * @return 资源key
     */
    public String getResourceKey() {
        return "";
    }
}
