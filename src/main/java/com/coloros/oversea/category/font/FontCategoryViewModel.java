/*
 * Loads font categories in two stages: cached rows from the database are posted first, then the
 * network list replaces them and is synced back into the table. Both stages run in one RxJava
 * chain on the IO scheduler, so results reach observers through resultLiveData.postValue. Starting
 * a new load, or clearing the view model, disposes the previous chain, so only one load posts at a
 * time. A network failure posts an error only when no cached list was shown; otherwise the cached
 * data stays on screen.
 */
package com.coloros.oversea.category.font;

import android.content.Context;
import android.util.SparseArray;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.DbSyncUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.FontCategoryEntity;
import com.coloros.videoeditor.resource.room.helper.FontCategoryTableHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FontCategoryViewModel extends EffectCategoryViewModel<FontCategoryBean> {
    private static final String TAG = "FontCategoryViewModel";
    /**
     * Holds the last database result. The error path checks it to decide whether to show an error.
     */
    private List<FontCategoryBean> cachedCategories;
    private Resource<List<FontCategoryBean>> resource;
    /**
     * Subscription of the running load, disposed by disposeLoad.
     */
    private Disposable disposable;
    /**
     * Maps category ids to localized titles. fillTitles fills it once, on first use.
     */
    private SparseArray<String> categoryTitles = new SparseArray<String>();

    @Override
    public void load() {
        // Cancels an earlier load still in flight, so it cannot post after this one.
        disposeLoad();

        // No observeOn follows in this chain, so both consumers run off the main thread, which is
        // why they post values rather than set them.
        disposable = loadFromDb()
                .flatMap(new Function<List<FontCategoryBean>, SingleSource<List<FontCategoryBean>>>() {
                    @Override
                    public SingleSource<List<FontCategoryBean>> apply(List<FontCategoryBean> cachedData) throws Exception {
                        Debugger.logDebug(TAG, "loadData from Db:" + cachedData);

                        cachedCategories = cachedData;
                        // An empty table posts nothing here, so the screen waits for the network
                        // result.
                        if (cachedData != null && cachedData.size() != 0) {
                            resource = Resource.success(cachedData);
                            resultLiveData.postValue(Resource.success(cachedData));
                        }

                        FontCategoryService categoryService = WebServiceFactory.getInstance().create(FontCategoryService.class);
                        // The network request starts only after the database read finishes, and
                        // its result becomes the chain's final emission.
                        return categoryService.fetchCategories();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<FontCategoryBean>>() {
                    @Override
                    public void accept(List<FontCategoryBean> fontCategoryBeans) throws Exception {
                        // A null or empty network list posts an empty resource, which replaces any
                        // cached list already shown.
                        if (fontCategoryBeans != null && fontCategoryBeans.size() != 0) {
                            // update cache
                            fillTitles(fontCategoryBeans);

                            // Names are set by fillTitles before syncing, so both the stored rows
                            // and the posted list carry localized titles rather than the server's.
                            List<FontCategoryEntity> old = FontCategoryTableHelper.getInstance().getAllFontCategories();
                            DbSyncUtils.sync(fontCategoryBeans, old, new DbSyncUtils.Callback<FontCategoryBean, FontCategoryEntity>(){

                                @Override
                                public FontCategoryEntity createEntity(FontCategoryBean newItem, int pos) {
                                    // pos becomes the stored position, so the entities keep the
                                    // order of the network list.
                                    return toEntity(newItem, pos);
                                }

                                @Override
                                public void onInsert(List<FontCategoryEntity> newItems) {
                                    FontCategoryTableHelper.getInstance().insertAll(newItems);
                                }

                                @Override
                                public void onUpdate(List<FontCategoryEntity> updateItems) {
                                    FontCategoryTableHelper.getInstance().insertFontCategories(updateItems);
                                }
                            });

                            // update ui
                            resource = Resource.success(fontCategoryBeans);
                            Resource<List<FontCategoryBean>> result = Resource.success(fontCategoryBeans);
                            resultLiveData.postValue(result);
                        } else {
                            resultLiveData.postValue(Resource.empty());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "loadData error:" + throwable);

                        // update ui
                        if (cachedCategories == null || cachedCategories.size() == 0) {
                            resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                        }
                    }
                });
    }

    /**
     * Copies the fields the table stores, saving arrage as the row position.
     */
    private FontCategoryEntity toEntity(FontCategoryBean newItem, int arrage) {
        FontCategoryEntity entity = new FontCategoryEntity();
        entity.setCategoryId(newItem.getId());
        entity.setPreviewPictureUrl(newItem.getPreviewUrl());
        entity.setThumbnailUrl(newItem.getThumbnailUrl());
        entity.setPosition(arrage);
        entity.setName(newItem.getCategoryName());

        return entity;
    }

    Single<List<FontCategoryBean>> loadFromDb() {
        return Single.create(new SingleOnSubscribe<List<FontCategoryBean>>() {
            @Override
            public void subscribe(SingleEmitter<List<FontCategoryBean>> singleEmitter) throws Exception {
                // Runs on subscription, on the IO thread chosen by subscribeOn in load.
                List<FontCategoryEntity> entityList = FontCategoryTableHelper.getInstance().getAllFontCategories();

                List<FontCategoryBean> dataList = new ArrayList<>();
                // A null result and null rows are skipped, so the emitted list is never null and
                // is empty when nothing is cached.
                if (entityList != null) {
                    for (int i = 0; i < entityList.size(); i++) {
                        FontCategoryEntity entity = entityList.get(i);
                        if (entity != null) {
                            FontCategoryBean bean = new FontCategoryBean();
                            fillBeanFromEntity(entity, bean);
                            dataList.add(bean);
                        }
                    }
                }

                singleEmitter.onSuccess(dataList);
            }
        });
    }

    private void fillBeanFromEntity(FontCategoryEntity entity, FontCategoryBean bean) {
        bean.setId(entity.getCategoryId());
        bean.setPreviewUrl(entity.getPreviewPictureUrl());
        bean.setThumbnailUrl(entity.getThumbnailUrl());
        bean.setCategoryName(entity.getName());
    }

    private void fillTitles(List<FontCategoryBean> list) {
        // Titles are built once from the application context, and later calls reuse them.
        if (categoryTitles.size() == 0) {
            Context context = AppUtil.getInstance().getAppGlobal().getContext().getApplicationContext();
            categoryTitles.put(1, context.getString(R.string.editor_caption_tab_text_style));
            categoryTitles.put(2, context.getString(R.string.editor_caption_text_font_laciness));
            categoryTitles.put(3, context.getString(R.string.title_animated_font));
        }

        for (int i = 0; i < list.size(); i++) {
            FontCategoryBean bean = list.get(i);
            // Ids other than 1, 2 and 3 get a null name, which the adapter handles by hiding the
            // name text.
            bean.setCategoryName(categoryTitles.get(bean.getId()));
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Stops a running load so that it does not post after the view model is cleared.
        disposeLoad();
    }

    private void disposeLoad() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
