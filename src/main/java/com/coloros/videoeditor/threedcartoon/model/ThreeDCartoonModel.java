/*
 * Holds the state of the 3D cartoon screen: the clip being edited, the list of cartoon effects and
 * the outcome of applying one. loadCartoonList publishes loading, then the list or an error,
 * through the inherited resultLiveData, using the manager's network-with-cache query for effect
 * type 0. useCloudEffect restores the clip's original file, reuses a saved effect result or starts
 * a remote task, and reports through useResultLiveData. The remote task's id is kept so that
 * cancelUse and onCleared can stop it. setSelectedClip must be called before useCloudEffect or
 * getCloudEffectId, which read the clip without a null check.
 */
package com.coloros.videoeditor.threedcartoon.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;
import com.coloros.videoeditor.threedcartoon.bean.CloudEffectUseResultBean;
import com.coloros.videoeditor.threedcartoon.listener.OnUseCloudEffectListener;
import com.coloros.videoeditor.threedcartoon.manager.CloudEffectUseManager;
import com.coloros.videoeditor.threedcartoon.manager.ThreeDCartoonListManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 3d卡通视图模型类
 *
 */
public class ThreeDCartoonModel extends BaseViewModel<List<CloudEffectEntity>> {

    private static final String TAG = ThreeDCartoonModel.class.getSimpleName();
    private IVideoClip selectedClip = null;
    /**
     * resetUseResultLiveData replaces this object rather than clearing it. Observers of the old
     * instance then stop receiving results, so the view must fetch it again through
     * getUseResultLiveData.
     */
    private MutableLiveData<Resource<CloudEffectUseResultBean>> useResultLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<String>> messageLiveData = new MutableLiveData<>();
    private StringBuilder textBuilder = new StringBuilder();
    private Disposable disposable = null;
    /**
     * Id returned by the manager for the latest remote request. It stays 0 until one starts and is
     * not cleared when that request finishes.
     */
    private int taskId;

    public ThreeDCartoonModel() {
        resetUseResultLiveData();
    }

    public void resetUseResultLiveData() {
        useResultLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<Resource<CloudEffectUseResultBean>> getUseResultLiveData() {
        return useResultLiveData;
    }

    public MutableLiveData<Resource<String>> getMessageLiveData() {
        return messageLiveData;
    }

    public void setSelectedClip(IVideoClip videoClip) {
        Debugger.logDebug(TAG, "setSelectedClip iVideoClip:" + videoClip);
        selectedClip = videoClip;
    }

    public IVideoClip getSelectedClip() {
        return selectedClip;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (disposable != null) {
            disposable.dispose();
        }
        // Leaving the screen also cancels any remote effect request still running under the last
        // task id.
        cancelUse();
    }

    /**
     * 从本地取出卡通列表。
     */
    public List<CloudEffectEntity> getLocalCartoonList() {
        // Uses the same effect type 0 that loadCartoonList queries, so both read the same stored
        // rows.
        return ThreeDCartoonListManager.getInstance().getLocalCartoonList(0);
    }

    public void loadCartoonList() {
        // Loading is posted before subscribing so the view can show progress while the request
        // runs.
        resultLiveData.postValue(Resource.loadingEmpty());
        // Because the manager falls back to stored rows, onSuccess can carry cached or empty data
        // after a network failure. onError arrives only when the stored-row query returns null.
        ThreeDCartoonListManager.getInstance().queryCartoonEntities(0).subscribe(new SingleObserver<List<CloudEffectEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
                Debugger.logDebug(TAG, "onSubscribe");
            }

            @Override
            public void onSuccess(List<CloudEffectEntity> threeDCartoonEntityList) {
                Debugger.logDebug(TAG, "onSuccess threeDCartoonEntityList:" + threeDCartoonEntityList);
                resultLiveData.postValue(Resource.success(threeDCartoonEntityList));
            }

            @Override
            public void onError(Throwable e) {
                Debugger.logDebug(TAG, "onError e:" + e);
                resultLiveData.postValue(Resource.error(e != null ? e.getMessage() : null, null));
            }
        });
    }

    @Override
    public void load() {
    }

    /**
     * A currentRemoteUse of 0 restores the clip's original file. Any other value applies
     * effectEntity, first from a saved result and then remotely if the network is active. Each
     * outcome goes through postUseResult, which turns null into an error.
     */
    public void useCloudEffect(int currentRemoteUse, Context context, CloudEffectEntity effectEntity) {
        Debugger.logDebug(TAG, "getThreeDCartoonId" + effectEntity.getCloudEffectId());
        if (currentRemoteUse == 0) {
            postUseResult(CloudEffectUseManager.getInstance().useOrgPathEffect(selectedClip.getFilePath()));
        } else {
            // 先尝试是否有保存过的特效
            String orgFilePath = CloudEffectUseManager.getInstance().getOrgFilePath(selectedClip.getFilePath());
            CloudEffectUseResultBean useResultBean = CloudEffectUseManager.getInstance().useLocalCloudEffect(orgFilePath, effectEntity.getCloudEffectId());
            if (useResultBean != null) {
                postUseResult(useResultBean);
                return;
            } else if (!NetworkUtils.isNetworkActive(context)) {
                postUseResult(null);
                return;
            }
            // Loading is posted only on the remote path, just before the request starts.
            useResultLiveData.postValue(Resource.loadingEmpty());

            // The new id replaces any earlier one, so cancelUse reaches only the latest request.
            taskId = CloudEffectUseManager.getInstance().useCloudEffect(orgFilePath, effectEntity.getCloudEffectId(),
                    new OnUseCloudEffectListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onSuccess(CloudEffectUseResultBean cloudEffectUseResultBean) {
                            postUseResult(cloudEffectUseResultBean);
                        }

                        @Override
                        public void onFailure(CloudEffectUseResultBean cloudEffectUseResultBean, Throwable throwable) {
                            // The failure's bean and throwable are dropped; the view sees only the
                            // generic error from postUseResult.
                            postUseResult(null);
                        }
                    });
        }
    }

    public void cancelUse() {
        CloudEffectUseManager.getInstance().cancelRequest(taskId);
    }

    private void postUseResult(CloudEffectUseResultBean cloudEffectUseResultBean) {
        Debugger.logDebug(TAG, "replace cloudEffectUseResultBean:" + cloudEffectUseResultBean);
        // Every path uses null to mean failure, so null becomes an error Resource with no data.
        if (cloudEffectUseResultBean == null) {
            useResultLiveData.postValue(Resource.error("threeDCartoonDealResultEntity == null", null));
            return;
        }
        Debugger.logDebug(TAG, "replace to mThreeDCartonOperationLiveData.postValue");
        useResultLiveData.postValue(Resource.success(cloudEffectUseResultBean));
    }

    /**
     * Returns the id of the first effect on the selected clip, or 0 when the clip's effect list is
     * null or empty.
     */
    public int getCloudEffectId() {
        if (selectedClip.getCloudEffectList() == null || selectedClip.getCloudEffectList().isEmpty()) {
            return 0;
        }

        return selectedClip.getCloudEffectList().get(0).getCloudEffectId();
    }
}
