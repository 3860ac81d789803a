/*
 * Feeds caption template data to the UI through events: a template list per category, the category
 * list, and one event per template download. Loads go through the repository singleton and post a
 * Resource that is empty, success or error. A download needs its event registered first with
 * createDownloadEvent under the entity's id. The listener then posts progress, and once the path
 * arrives it re-parses the template and installs each strategy's assets on the io scheduler. It
 * then copies the parse into the caller's template and posts success with the path. Each success
 * or failure removes the event, so one event serves one download.
 */
package com.coloros.videoeditor.captiontemplate.viewmodel;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.event.SingleLiveDataEvent;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateCategoryBean;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.repository.CaptionTemplateRepository;
import com.coloros.videoeditor.captiontemplate.strategy.CaptionTemplateStrategy;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CaptionTemplateViewModel extends BaseViewModel<List<CaptionTemplateData>> {

    private static final String TAG = "CaptionTemplateViewModel";

    /**
     * Carries each loadTemplates result as empty, success or error.
     */
    private SingleLiveDataEvent<Resource<List<CaptionTemplateData>>> templatesEvent;

    private SingleLiveDataEvent<Resource<List<CaptionTemplateCategoryBean>>> categoriesEvent;

    /**
     * Download events keyed by template entity id. An entry lives from createDownloadEvent until
     * that download succeeds or fails, and progress, path and failure callbacks for ids without an
     * entry are dropped.
     */
    private SparseArray<SingleLiveDataEvent<Resource<String>>> downloadEvents;

    /**
     * Private so that instances come only from CaptionTemplateModelFactory.
     */
    private CaptionTemplateViewModel() {
        templatesEvent = new SingleLiveDataEvent<>();
        categoriesEvent = new SingleLiveDataEvent<>();
        downloadEvents = new SparseArray<>();
    }

    /**
     * Left empty because data is loaded on demand through loadTemplates and loadCategories.
     */
    @Override
    public void load() {

    }

    /**
     * 获取口令模板
     */
    public void loadTemplates(int categoryId) {
        // Results are handled on an io thread, so they are handed on with postValue.
        CaptionTemplateRepository.getInstance()
                .getTemplatesByCategory(categoryId)
                .observeOn(Schedulers.io())
                .subscribe((list) -> {
                            Resource<List<CaptionTemplateData>> resource;
                            // An empty entity list yields Resource.empty, which is distinct from
                            // an error.
                            if (list.isEmpty()) {
                                resource = Resource.empty();
                            } else {
                                List<CaptionTemplateData> data = new ArrayList<>();
                                for (CaptionTemplateEntity entity : list) {
                                    CaptionTemplateData parsed = CaptionTemplateRepository.getInstance().parseTemplate(entity);
                                    // Entities that fail to parse are skipped. For example, three
                                    // entities that all fail produce Resource.success with an
                                    // empty list, not Resource.empty.
                                    if (parsed != null) {
                                        data.add(parsed);
                                    }
                                }
                                resource = Resource.success(data);
                            }
                            templatesEvent.postValue(resource);
                        }
                        , (error) -> {
                            // The cause is only logged, and observers get a fixed message with
                            // null data.
                            Debugger.logError(TAG, "loadData, get caption template by category error : "
                                    + error.getMessage());
                            Resource<List<CaptionTemplateData>> resource =
                                    Resource.error("get caption template list error", null);
                            templatesEvent.postValue(resource);
                        });
    }

    /**
     * 获取口令模板的分类
     */
    public void loadCategories() {
        CaptionTemplateRepository.getInstance().getCategories()
                .observeOn(Schedulers.io())
                .subscribe((list) -> {
                            Resource<List<CaptionTemplateCategoryBean>> resource;
                            if (list.isEmpty()) {
                                resource = Resource.empty();
                            } else {
                                resource = Resource.success(list);
                            }
                            categoriesEvent.postValue(resource);
                        }
                        , (error) -> {
                            Debugger.logError(TAG, "loadCaptionTemplateCategory, get categoryList error.");
                            Resource<List<CaptionTemplateCategoryBean>> resource =
                                    Resource.error("get categoryList error", null);
                            categoriesEvent.postValue(resource);
                        });
    }

    /**
     * 下载口令模板资源
     *
     * @param captionTemplate 口令模板数据
     */
    public void downloadTemplate(final CaptionTemplateData captionTemplate) {
        // Both the template and its entity are required, because the entity is what gets
        // downloaded and what keys the event. If either is missing, the method logs and returns
        // without posting anything.
        if (captionTemplate == null) {
            Debugger.logError(TAG, "downloadCaptionTemplate, captionTemplate is null");
            return;
        }

        CaptionTemplateEntity entity = captionTemplate.getEntity();
        if (entity == null) {
            Debugger.logError(TAG, "downloadCaptionTemplate, entity is null");
            return;
        }

        CaptionTemplateRepository.getInstance().downloadTemplate(entity, new FileDownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is posted as a loading Resource whose payload is the number as text, so
                // 42 becomes "42".
                if (downloadEvents.get(entity.getId()) != null) {
                    Resource<String> resource = Resource.loading(String.valueOf(progress));
                    downloadEvents.get(entity.getId()).postValue(resource);
                }
            }

            @Override
            public void onErrorMessage(String path) {
                // This callback receives the downloaded file's path and starts installation, but
                // only if an event is still registered for the id.
                Debugger.logDebug(TAG, "downloadCaptionTemplate, onFinish path : " + path);
                if (downloadEvents.get(entity.getId()) != null) {
                    // Installation runs on the io scheduler and emits nothing. Only its error
                    // branch does work, posting an install error if the event still exists.
                    Observable.create((emitter)
                            -> installTemplate(entity, captionTemplate, path, emitter)
                    ).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe((ignored) -> {
                            }, (error) -> {
                                Debugger.logError(TAG, "onFinish, install template error : " + error.getMessage());
                                SingleLiveDataEvent<Resource<String>> event = downloadEvents.get(entity.getId());
                                if (event != null) {
                                    event.postValue(Resource.error("install error", null));
                                    downloadEvents.remove(entity.getId());
                                }
                            });
                }
            }

            // Re-parses the template from the entity now that the files are in place, installs
            // assets for each strategy whose resources are present, and reports the outcome on the
            // download event. Any exception it throws reaches the error branch of the subscription
            // above.
            private void installTemplate(CaptionTemplateEntity entity,
                                         CaptionTemplateData captionTemplate,
                                         String path,
                                         ObservableEmitter emitter) throws Exception{
                CaptionTemplateData data = CaptionTemplateRepository.getInstance().parseTemplate(entity);
                // A failed parse or a missing strategy list ends the download with a data error
                // and frees the event.
                if (data == null || data.getStrategies() == null) {
                    Resource<String> resource = Resource.error("data error", null);
                    downloadEvents.get(entity.getId()).postValue(resource);
                    downloadEvents.remove(entity.getId());
                    return;
                }

                for (CaptionTemplateStrategy strategy : data.getStrategies()) {
                    // Strategies that still need resources are skipped rather than failing the
                    // install. The first installAssets call that returns false aborts the install
                    // with an error.
                    if (!strategy.needDownloadResource(entity)) {
                        boolean res = strategy.installAssets();
                        if (!res) {
                            Debugger.logError(TAG, "onFinish, resource install error.");
                            Resource<String> resource = Resource.error("install error", null);
                            downloadEvents.get(entity.getId()).postValue(resource);
                            downloadEvents.remove(entity.getId());
                            return;
                        }
                    }
                }

                // Copies the fresh parse into the caller's object so that code holding it sees the
                // new version, size, ratio and strategies, while its entity is left unchanged.
                captionTemplate.setVersion(data.getVersion());
                captionTemplate.setHeight(data.getHeight());
                captionTemplate.setWidth(data.getWidth());
                captionTemplate.setRatio(data.getRatio());
                captionTemplate.setStrategies(data.getStrategies());
                // Success carries the downloaded path. Because the event is removed afterwards, a
                // later download of the same id needs createDownloadEvent again.
                Resource<String> resource = Resource.success(path);
                downloadEvents.get(entity.getId()).postValue(resource);
                downloadEvents.remove(entity.getId());
            }

            @Override
            public void onFailed(int errCode) {
                Debugger.logError(TAG, "downloadCaptionTemplate, onError errCode : " + errCode);
                if (downloadEvents.get(entity.getId()) != null) {
                    // The error code is appended to the message, so code 5 gives "data error : 5".
                    Resource<String> resource = Resource.error("data error : " + errCode, null);
                    downloadEvents.get(entity.getId()).postValue(resource);
                    downloadEvents.remove(entity.getId());
                }

            }

            @Override
            public void onComplete(String message) {

            }
        });
    }

    /**
     * Registers a fresh event for a template id and replaces any earlier event for that id, so
     * only the newest observer gets that download's updates. Call it before downloadTemplate, or
     * early progress for the id is dropped.
     */
    public SingleLiveDataEvent<Resource<String>> createDownloadEvent(int id) {
        SingleLiveDataEvent<Resource<String>> event = new SingleLiveDataEvent<>();
        downloadEvents.put(id, event);
        return event;
    }

    public SingleLiveDataEvent<Resource<List<CaptionTemplateData>>> getTemplatesEvent() {
        return templatesEvent;
    }

    public SingleLiveDataEvent<Resource<List<CaptionTemplateCategoryBean>>> getCategoriesEvent() {
        return categoriesEvent;
    }

    public static class CaptionTemplateModelFactory implements ViewModelProvider.Factory {

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always returns a new CaptionTemplateViewModel.
            return (T) new CaptionTemplateViewModel();
        }
    }
}
