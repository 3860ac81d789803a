/*
 * Loads the music tab's category data and publishes it through BaseViewModel's resultLiveData.
 * loadMusicLibrary posts a loading state first. On an instance's first call it reads a serialized
 * MusicMapCategory from a private cache file and posts it as an early success, all inside an
 * AsyncDbCommand. Only after that step does its callback query MainModuleRepository on the io
 * scheduler. A non-empty response has its template category moved to the front, is written back to
 * the same cache file, and is then posted. Empty or failed responses post empty or error states
 * and leave the cache untouched.
 */
package com.coloros.videoeditor.viewmodel;

import android.content.Context;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.music.data.category.MusicLibraryResponseData;
import com.coloros.videoeditor.music.data.category.MusicRequestBody;
import com.coloros.videoeditor.repository.MainModuleRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音乐Tab页面的ViewModel
 */
public class OverseaTabMusicViewModel extends BaseViewModel<MusicLibraryResponseData> {
    private static final String TAG = "OverseaTabMusicViewModel";

    /**
     * Per instance, so each new ViewModel reads the cache once, on its first load.
     */
    private boolean isFirstLoad = true;

    @Override
    public void load() {
        // The default load requests only type 1.
        loadMusicByTypes(1);
    }

    /**
     * 通过请求传进来的int型不定参数
     *
     * @param type 请求的类型
     */
    public void loadMusicByTypes(int... type) {
        // One body per type, each with offset 0; type 1 asks for num -1 and any other type for 10.
        // For example, loadMusicByTypes(1, 3) sends {type 1, num -1} and {type 3, num 10}. With no
        // arguments an empty request list is still sent.
        List<MusicRequestBody> requestBodies = new ArrayList<>();
        for (int index : type) {
            MusicRequestBody body = new MusicRequestBody();
            body.setOffset(0);
            if (index == 1) {
                body.setNum(-1);
            } else {
                body.setNum(10);
            }
            body.setType(index);
            requestBodies.add(body);
        }
        loadMusicLibrary(requestBodies);
    }


    /**
     * 加载音乐Tab的数据，首次加载时先读取本地缓存，再从网络获取。
     */
    public void loadMusicLibrary(final List<MusicRequestBody> request) {
        resultLiveData.postValue(Resource.loadingEmpty());
        Debugger.logDebug(TAG, "loadData start");
        // The flag is copied and cleared before the async work starts, so a second call made while
        // the first is still reading skips the cache.
        final boolean firstLoad = isFirstLoad;
        isFirstLoad = false;
        new AsyncDbCommand<String>() {
            @Override
            protected String executeQuery() {
                return readCache();
            }

            // Always returns null, because the cached data is posted from here directly. The
            // return value only triggers the callback, which starts the network request once the
            // cache step has finished.
            protected String readCache() {
                MusicMapCategory bean = null;
                ObjectInputStream input = null;
                File file = null;
                try {
                    if (firstLoad) {// 是第一次加载
                        file = getCacheFile();
                        if (file.exists()) {
                            input = new ObjectInputStream(new FileInputStream(file));
                            // A file that holds another type or a damaged stream throws here and
                            // leads to the file being deleted below.
                            bean = (MusicMapCategory) input.readObject();
                            MusicLibraryResponseData data = new MusicLibraryResponseData();
                            data.setCategory(bean);
                            Resource<MusicLibraryResponseData> resource = Resource.success(data);
                            Debugger.logDebug(TAG, "loadData doInBackground bean:" + bean);
                            resultLiveData.postValue(resource);
                        }
                    }
                } catch (Exception e) {
                    Debugger.logError(TAG, "loadData catch error:" + e.getMessage());
                    // 缓存读取失败时删除缓存文件
                    if (file != null) {
                        // Deleting the file stops later first loads from failing the same way, and
                        // the next successful response writes a fresh copy.
                        file.delete();
                    }
                }
                finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Debugger.logError(TAG, "loadData finally error:" + e.getMessage());
                        }
                    }
                }
                return null;
            }
        }.setCallback(new DaoResultCallback<String>() {
            @Override
            public void onResult(String result) {
                // Subscribing and observing on io keeps the response handling and the cache write
                // off the main thread, and the UI only sees results through postValue.
                MainModuleRepository.getInstance().queryMusicLibrary(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<MusicLibraryResponseData>() {
                            @Override
                            public void accept(MusicLibraryResponseData data) throws Exception {
                                handleMusicData(data);
                            }

                            public void handleMusicData(MusicLibraryResponseData data) throws Exception {
                                MusicMapCategory category = data.getCategory();
                                if (category == null) {
                                    resultLiveData.postValue(Resource.empty());
                                    return;
                                }
                                List<CategoryVO> categoryVOs = category.getCategoryVOList();
                                // A null category and an empty list both post empty and skip
                                // saveCategoryCache, so the previous cache stays on disk.
                                if (categoryVOs == null || categoryVOs.size() == 0) {
                                    resultLiveData.postValue(Resource.empty());
                                    return;
                                }
                                // 将模板音乐放在第一位显示
                                int templateMusicIndex = -1;
                                // Finds the first template category and swaps it with index 0,
                                // without shifting the others. For example [A, T, B] becomes [T,
                                // A, B], and [A, B, T] becomes [T, B, A].
                                for (int index = 0; index < categoryVOs.size(); index++) {
                                    CategoryVO categoryVO = categoryVOs.get(index);
                                    if (categoryVO.isTemplateMusicCategory()) {
                                        templateMusicIndex = index;
                                        break;
                                    }
                                }
                                if (templateMusicIndex != -1 && templateMusicIndex != 0) {
                                    Collections.swap(categoryVOs, 0, templateMusicIndex);
                                }
                                // The cache is written with the reordered list before success is
                                // posted, so the next first load shows the template category
                                // first.
                                saveCategoryCache(category);
                                Debugger.logDebug(TAG, "loadData :" + categoryVOs);
                                resultLiveData.postValue(Resource.success(data));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                handleError(throwable);
                            }

                            public void handleError(Throwable throwable) throws Exception {
                                Debugger.logError(TAG, "error:" + throwable.getMessage());
                                // Posts error with the throwable's message, which may be null, and
                                // no data.
                                resultLiveData.postValue(Resource.error(throwable.getMessage(), null));
                            }
                        });

            }
        }).execute();
    }

    private void saveCategoryCache(MusicMapCategory category) throws IOException {
        // The lock is on the class, not the instance, so writes from every instance to the one
        // shared file run one at a time.
        synchronized (OverseaTabMusicViewModel.class) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(getCacheFile()));
                oos.writeObject(category);
                Debugger.logDebug(TAG, "serialize ret:");
            } catch (Exception e) {
                // Write failures are only printed, and the close in finally still runs and may
                // throw its own IOException.
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    oos.close();
                }
            }
        }
    }

    private File getCacheFile() {
        Context c = AppUtil.getInstance().getAppGlobal().getContext();
        File dir = c.getApplicationContext().getFilesDir();
        // A fixed file name in the app's private files directory, so every instance reads and
        // writes the same file.
        return new File(dir, "oversea_material_music_tab_page_cache");
    }
}
