/*
 * Adapts caption templates to the timeline resource executor: the do* hooks cast their Object
 * arguments to an Integer template id or a ResourceDownloadInfo<ITimeline> and delegate to methods
 * here. Collecting gathers distinct positive template ids from the timeline. Downloading runs on
 * RxJava io threads: a local entity with an unzipped folder is parsed at once, a known but
 * undownloaded entity is downloaded, and an unknown id is fetched from the repository and then
 * downloaded. Parsing yields CaptionTemplateStrategy objects that install assets, and success is
 * reported through onErrorMessage with the unzip path, while every failure reports onFailed(2049).
 * Replacing and path queries reparse each template's local data and let the strategies act on it.
 */
package com.coloros.videoeditor.editor.pojo.resourceexecutor;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.captiontemplate.dao.CaptionTemplateTableHelper;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.repository.CaptionTemplateRepository;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategy;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.engine.base.data.BaseCaptionTemplate;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：负责花字模板的资源操作，下载，应用，更新路径，替换模板（改时间线）
 */
public class CaptionTemplateResourceExecutor extends BaseTimelineResourceExecutor {

    private static final String TAG = "CaptionTemplateResourceExecutor";

    @Override
    public String getResourceType() {
        return "caption_template";
    }

    @Override
    protected int doInstallResource(Object buildResource, String resourcePath, StringBuilder validateReason) {
        return installResource((ResourceDownloadInfo<ITimeline>) buildResource, resourcePath, validateReason);
    }

    @Override
    public String queryResourcePath(Object mTimeLineImpl) {
        // The argument is a template id as Integer; the result is the unzip path or an empty
        // string.
        String styleDirPath = getTemplatePath((Integer) mTimeLineImpl);
        return styleDirPath;
    }

    @Override
    protected void doDownloadResource(Object type,
                                      ResourceDownloadInfo buildResource,
                                      FileDownloadListener resourceListener) {
        // type is the Integer id produced by collectTemplateIds.
        downloadTemplate((Integer) type, buildResource, resourceListener);
    }

    @Override
    protected boolean doReplaceResource(Object refresherResource, HashMap updateIdMap) {
        return updateTemplates((ResourceDownloadInfo<ITimeline>) refresherResource, updateIdMap);
    }

    @Override
    protected List doCheckResource(Object buildResource) {
        // The returned list holds Integer ids, each later passed as the type of
        // doDownloadResource.
        return collectTemplateIds((ResourceDownloadInfo<ITimeline>) buildResource);
    }


    /**
     * 收集时间线中花字模板的id。
     *
     * @param buildResource 资源下载信息
     * @return 花字模板id列表
     */
    protected List<Integer> collectTemplateIds(ResourceDownloadInfo<ITimeline> buildResource) {
        // Ids are cast from the template's id type to int before being compared and stored.
        List<Integer> resourceList = new ArrayList<Integer>();
        List<BaseCaptionTemplate> captionTemplateList = buildResource.timeline.getCaptionTemplateList();
        if (captionTemplateList == null || captionTemplateList.isEmpty()) {
            Debugger.logDebug(TAG, "checkoutResource captionTemplateList empty");
            return resourceList;
        }
        // Only positive ids are kept and duplicates are dropped; e.g. template ids 3, 3, 0, 5 give
        // [3, 5].
        for (BaseCaptionTemplate captionTemplate : captionTemplateList) {
            if (!resourceList.contains((int) captionTemplate.getTemplateId())
                    && captionTemplate.getTemplateId() > 0) {
                resourceList.add((int) captionTemplate.getTemplateId());
            }
        }
        return resourceList;
    }

    /**
     * 下载花字模板，已下载时直接解析。
     *
     * @param id               caption cartoon id
     * @param buildResource    资源下载信息
     * @param resourceListener
     */
    protected void downloadTemplate(Integer id, ResourceDownloadInfo<ITimeline> buildResource, FileDownloadListener resourceListener) {
        Debugger.logDebug(TAG, "downLoadResource, caption cartoon id ：" + id);

        // The local lookup and every listener callback below run on io threads, not on the
        // caller's thread.
        CaptionTemplateRepository.getInstance().getLocalTemplate(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(throwable -> {
                    //查询出错
                    Debugger.logError(TAG, "downLoadResource, error : " + throwable.getMessage());
                    // A failed local query falls back to the repository lookup, so an error still
                    // leads to a download attempt.
                    loadTemplateEntity(id, resourceListener);
                })
                .subscribe(templateEntity -> {
                    //如果已经下载过，路径不为空
                    if (templateEntity != null && FileUtil.isPathExists(templateEntity.getUnzipPath())) {
                        // An entity whose unzip folder exists skips the download and goes straight
                        // to parsing and asset install.
                        parseTemplateAsync(templateEntity, resourceListener);
                        Debugger.logDebug(TAG, "downLoadResource isFileExist " + templateEntity.getUnzipPath());
                        return;
                    }

                    // No local row means the entity must first be fetched by id; a row without
                    // files is downloaded directly.
                    if (templateEntity == null) {
                        //数据库不存在，去获取
                        loadTemplateEntity(id, resourceListener);
                    } else {
                        //如果没有下载过，去下载
                        CaptionTemplateRepository.getInstance().downloadTemplate(templateEntity, resourceListener);
                    }
                }, throwable -> {
                    //已在doOnError中处理
                });
    }

    private void loadTemplateEntity(int id, FileDownloadListener resourceListener) {
        CaptionTemplateRepository.getInstance().getTemplateById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(entity -> {
                    if (entity != null) {
                        // A wrapping listener is used so that a finished download leads to parsing
                        // before the caller hears of success.
                        CaptionTemplateRepository.getInstance().downloadTemplate(entity, new FileDownloadListener() {
                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onComplete(String path) {

                            }

                            @Override
                            public void onFailed(int errorCode) {
                                if (resourceListener != null) {
                                    // Every download failure is reported to the caller as 2049,
                                    // whatever the original error code.
                                    resourceListener.onFailed(2049);
                                }
                            }

                            // Here onErrorMessage signals the finished download, and parsing and
                            // asset install follow. Progress and onComplete are ignored.
                            @Override
                            public void onErrorMessage(String resultPath) {
                                parseTemplateAsync(entity, resourceListener);
                            }


                        });
                    }
                }, throwable -> {
                    // A failed repository lookup ends the flow with 2049.
                    Debugger.logError(TAG, "loadTemplateEntity, error : " + throwable.getMessage());
                    if (resourceListener != null) {
                        resourceListener.onFailed(2049);
                    }
                });
    }

    private void parseTemplateAsync(CaptionTemplateEntity templateEntity, FileDownloadListener resourceListener) {
        // A null entity reports nothing to the listener.
        if (templateEntity == null) {
            return;
        }
        // Parsing runs inside Observable.create so any exception thrown by parseTemplate reaches
        // the error consumer below and becomes onFailed(2049); results are reported only through
        // the listener.
        Observable.create(
                emitter -> {
                    parseTemplate(templateEntity, resourceListener, emitter);
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> {
                    Debugger.logError(TAG, "parseTemplateAsync, error : " + throwable.getMessage());
                    if (resourceListener != null) {
                        resourceListener.onFailed(2049);
                    }
                });
    }

    //解析花字
    private static void parseTemplate(CaptionTemplateEntity templateEntity, FileDownloadListener resourceListener, ObservableEmitter emitter) throws Exception {
        // Parses the unzipped template into a CaptionTemplateData whose strategies describe the
        // resources it needs.
        CaptionTemplateData templateData = CaptionTemplateRepository.getInstance().parseTemplate(templateEntity);
        //资源安装
        if (templateData != null && templateData.getStrategies() != null) {
            for (CaptionTemplateStrategy strategy : templateData.getStrategies()) {
                // Because of the short-circuit, installAssets runs only when needDownloadResource
                // returns false; a strategy that returns true there counts as finished without
                // installing.
                boolean isFinished = strategy.needDownloadResource(templateEntity)
                        || strategy.installAssets();
                // The first strategy that fails stops the loop with 2049, so later strategies are
                // not installed.
                if (!isFinished) {
                    Debugger.logError(TAG, "parseCaptionTemplate, resource install error.");

                    if (resourceListener != null) {
                        resourceListener.onFailed(2049);
                    }
                    return;
                }
            }

            // Success is reported through onErrorMessage with the unzip path, the same ready
            // signal loadTemplateEntity waits for.
            if (resourceListener != null) {
                resourceListener.onErrorMessage(templateEntity.getUnzipPath());
            }
        } else {
            // A template that parses to no data or no strategies is reported as failed.
            if (resourceListener != null) {
                resourceListener.onFailed(2049);
            }
        }
    }

    protected int installResource(ResourceDownloadInfo<ITimeline> downloadResource, String templateData, StringBuilder validateReason) {
        // Installs nothing: the result is always 0, and a non-empty path is appended to
        // validateReason so the caller receives it there.
        int resultType = 0;
        if (!TextUtils.isEmpty(templateData)) {
            validateReason.append(templateData);
        } else {
            Debugger.logError(TAG, "installResourceSync: filter path is null");
        }
        return resultType;
    }

    protected boolean updateTemplates(ResourceDownloadInfo<ITimeline> downloadResource, HashMap<Integer, String> replaceMap) {
        // A null map fails; an empty template list counts as success.
        if (replaceMap == null) {
            Debugger.logDebug(TAG, "startReplaceResource " + " replaceMap == null");
            return false;
        }

        List<BaseCaptionTemplate> fxList = downloadResource.timeline.getCaptionTemplateList();
        //replace caption cartoon
        if (fxList == null || fxList.isEmpty()) {
            Debugger.logDebug(TAG, "updateResource fxList empty");
            return true;
        }

        for (BaseCaptionTemplate captionTemplate : fxList) {
            // Each template is reloaded from its local row by id and reparsed, and every
            // strategy's replaceResource then receives the timeline's template object.
            CaptionTemplateEntity templateEntity = CaptionTemplateTableHelper.getInstance().getEntityById((int) captionTemplate.getTemplateId());
            CaptionTemplateData templateData = CaptionTemplateRepository.getInstance().parseTemplate(templateEntity);
            //刷新数据给模板
            if (templateData != null && templateData.getStrategies() != null) {
                for (CaptionTemplateStrategy strategy : templateData.getStrategies()) {
                    strategy.replaceResource(captionTemplate);
                }
            }
        }
        return true;
    }


    /**
     * 根据key取消资源下载
     */
    @Override
    public boolean cancelDownload(String key) {
        // An empty key is ignored; the result is true in every case.
        Debugger.logDebug(TAG, "cancelDownload: key:" + key);
        if (!TextUtils.isEmpty(key)) {
            DownloadManager.cancelTaskAndBackground(key);
        }
        return true;
    }

    /**
     * 获取花字模板下载文件夹
     */
    public String getTemplatePath(Integer id) {
        // An unknown id gives an empty string rather than null.
        CaptionTemplateEntity entity = CaptionTemplateTableHelper.getInstance().getEntityById(id);
        if (entity == null) {
            return "";
        }
        CaptionTemplateData templateData = CaptionTemplateRepository.getInstance().parseTemplate(entity);
        //资源检测
        if (templateData != null && templateData.getStrategies() != null) {
            for (CaptionTemplateStrategy strategy : templateData.getStrategies()) {
                // Querying the path also installs the assets of each strategy that needs no
                // download, and their install results are not checked.
                if (!strategy.needDownloadResource(entity)) {
                    strategy.installAssets();
                }
            }
            // The unzip path is returned once the template parses with strategies; otherwise the
            // result is an empty string.
            return entity.getUnzipPath();
        } else {
            return "";
        }
    }

}
