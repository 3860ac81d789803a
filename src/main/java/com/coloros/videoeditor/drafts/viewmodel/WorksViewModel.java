/*
 * Lists finished works. `load` first reads every `WorksEntity` on a new thread into a map keyed by
 * project path, then on the main thread runs the base load through a `WorksProjectLoader`. The
 * `isTargetDraft` override uses that map to keep only works whose output file is ready, and
 * records the info whose path equals `searchKeyword`. The subscription is held so that `onCleared`
 * can dispose of a pending read.
 */
package com.coloros.videoeditor.drafts.viewmodel;

import android.text.TextUtils;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.room.helper.WorksHelper;
import com.coloros.videoeditor.drafts.loader.BaseDraftProjectLoader;
import com.coloros.videoeditor.drafts.loader.WorksProjectLoader;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.util.WorksUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksViewModel extends BaseDraftViewModel<WorksEntity> {
    private final static String TAG = WorksViewModel.class.getSimpleName();
    /**
     * Set during filtering when a work's project path equals `searchKeyword`. `load` does not
     * reset it, so it keeps a match from an earlier load.
     */
    private DraftInfo currentDraftInfo;
    /**
     * Filled on the background thread before the Single succeeds and read on the main thread by
     * `isTargetDraft`. When paths repeat, the last entity read wins.
     */
    private Map<String, WorksEntity> worksEntityMap = new HashMap<>();
    private List<WorksEntity> worksEntities = null;
    private String searchKeyword = "";
    private Disposable disposable = null;

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public DraftInfo getCurrentDraftInfo() {
        return currentDraftInfo;
    }

    @Override
    protected BaseDraftProjectLoader createProjectLoader() {
        return new WorksProjectLoader();
    }


    @Override
    public void load() {
        draftItems.clear();
        worksEntityMap.clear();
        if (worksEntities != null) {
            worksEntities.clear();
        }

        // An exception thrown by `loadWorks` is routed by `Single.create` to `onError`, which
        // posts code 1 with the already cleared item list.
        Single.create((SingleOnSubscribe<Object>) e -> loadWorks(e))
                .subscribeOn(Schedulers.newThread()) //subscribe on other thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    @Override
                    public void onSuccess(Object projectEntityList) {
                        onWorksLoaded((List) projectEntityList);
                    }

                    //订阅后回调
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    // The loaded entities are ignored here; the base `load` fetches projects again
                    // through the loader and relies only on the map filled by `loadWorks`.
                    public void onWorksLoaded(List<WorksEntity> projectEntityList) {
                        WorksViewModel.super.load();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        resultLiveData.postValue(Resource.errorWithCode(1,
                                throwable.getMessage(), draftItems));
                    }
                });
    }

    /**
     * A null result from `WorksHelper` emits an empty list, and the base load then still runs with
     * an empty map. Null entries are skipped.
     */
    private void loadWorks(SingleEmitter emitter) throws Exception {
        worksEntities = WorksHelper.getInstance().getAll();
        if (worksEntities == null) {
            emitter.onSuccess(Collections.emptyList());
            return;
        }

        for (WorksEntity worksEntity : worksEntities) {
            if (worksEntity == null) {
                continue;
            }
            Debugger.logDebug(TAG, "loadData subscribe worksEntity:" + worksEntity);
            String path = worksEntity.getProjectPath();
            worksEntityMap.put(path, worksEntity);
        }

        emitter.onSuccess(worksEntities);
    }

    public WorksEntity getWorksEntity(String projectPath) {
        return worksEntityMap.get(projectPath);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected boolean isTargetDraft(DraftInfo info) {
        // 仅显示输出文件存在的作品
        if (!WorksUtils.isWorks(this.context, info)) {
            return false;
        }
        String path = info.getEntity().getProjectPath();
        WorksEntity worksEntity = worksEntityMap.get(path);
        if (worksEntity != null) {
            String workId = worksEntity.getProjectPath();
            if (TextUtils.equals(workId, searchKeyword)) {
                currentDraftInfo = info;
            }
        }

        String outputUri = worksEntity != null ? worksEntity.getOutputUri() : null;
        return WorksUtils.isTargetFileReady(context, outputUri);
    }


}
