/*
 * ViewModel that hands caption cartoon lookups and downloads to the UI through LiveData. Both
 * lookups run the repository Singles on the io scheduler and post the found entity into one shared
 * entityLiveData; a failure is only logged. Download updates go to LiveData kept per cartoon id in
 * a SparseArray. The caller must call getDownloadLiveData before downloadCartoon, because
 * callbacks post only when an entry exists, and the entry is removed after success or failure.
 * Instances come from CaptionCartoonModelFactory, since the constructor is private.
 */
package com.coloros.videoeditor.caption.viewmodel;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.coloros.common.base.BaseViewModel;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.caption.repository.CaptionCartoonRepository;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Caption cartoon view model
 */
public class CaptionCartoonViewModel extends BaseViewModel<List<CaptionCartoonEntity>> {
    /**
     * Shared by loadCartoon and loadCartoonById, so whichever lookup finishes last sets the value
     * observers see.
     */
    private MutableLiveData<Resource<CaptionCartoonEntity>> entityLiveData
            = new MutableLiveData<Resource<CaptionCartoonEntity>>();

    /**
     * Keyed by cartoonId. Each entry is created by getDownloadLiveData and removed when its
     * download finishes.
     */
    private SparseArray<MutableLiveData<Resource<String>>> downloadLiveDatas = new SparseArray<>();

    private int type;

    public static class CaptionCartoonModelFactory implements ViewModelProvider.Factory {
        private int type;

        public CaptionCartoonModelFactory(int type) {
            this.type = type;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a CaptionCartoonViewModel, passing on the type
            // given to the factory.
            return (T) new CaptionCartoonViewModel(type);
        }
    }

    private CaptionCartoonViewModel(int type) {
        this.type = type;
    }

    @Override
    public void load() {

    }

    public void loadCartoon(final String packageId) {
        CaptionCartoonRepository.getInstance()
                .loadCartoonAsync(packageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beans -> postEntity(beans), throwable -> Debugger.logError(
                        "CaptionCartoonViewModel", "loadCartoon, error : " + throwable));
    }

    private void postEntity(CaptionCartoonEntity entity) throws Exception {
        entityLiveData.postValue(Resource.success(entity));
    }

    public void loadCartoonById(final int cartoonId) {
        CaptionCartoonRepository.getInstance()
                .loadCartoonByIdAsync(cartoonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(beans -> postEntityById(beans), throwable -> Debugger.logError(
                        "CaptionCartoonViewModel", "loadCartoonById, error : " + throwable));
    }

    private void postEntityById(CaptionCartoonEntity entity) throws Exception {
        entityLiveData.postValue(Resource.success(entity));
    }

    public void downloadCartoon(final CaptionCartoonEntity entity) {
        if (entity == null) {
            Debugger.logError("CaptionCartoonViewModel", "downloadCartoon, entity is null");
            return;
        }
        CaptionCartoonRepository.getInstance().downloadCartoon(entity,
                new FileDownloadListener() {
                    @Override
                    public void onProgress(int i) {
                        // Progress is posted as Resource.loading with the value as a string; it is
                        // dropped if no LiveData was registered for this cartoon.
                        if (downloadLiveDatas.get(entity.getCartoonId()) != null) {
                            downloadLiveDatas.get(entity.getCartoonId())
                                    .postValue(Resource.loading(String.valueOf(i)));
                        }
                    }

                    @Override
                    public void onComplete(String s) {

                    }

                    @Override
                    public void onErrorMessage(String s) {
                        Debugger.logDebug("CaptionCartoonViewModel",
                                "downloadCartoon, onFinish path : " + s);
                        if (downloadLiveDatas.get(entity.getCartoonId()) != null) {
                            downloadLiveDatas.get(entity.getCartoonId())
                                    .postValue(Resource.success(s));
                            // Removing the entry after success means a new download of the same
                            // cartoon needs a fresh getDownloadLiveData call.
                            downloadLiveDatas.remove(entity.getCartoonId());
                        }
                    }

                    @Override
                    public void onFailed(int errCode) {
                        Debugger.logError("CaptionCartoonViewModel",
                                "downloadCartoon, onError errCode : " + errCode);
                        if (downloadLiveDatas.get(entity.getCartoonId()) != null) {
                            downloadLiveDatas.get(entity.getCartoonId())
                                    .postValue(Resource.error("data error", null));
                            downloadLiveDatas.remove(entity.getCartoonId());
                        }
                    }
                });
    }

    public MutableLiveData<Resource<String>> getDownloadLiveData(int cartoonId) {
        MutableLiveData<Resource<String>> temp = new MutableLiveData<Resource<String>>();
        // put replaces any earlier LiveData for this id, so observers of the older one stop
        // getting updates.
        downloadLiveDatas.put(cartoonId, temp);
        return temp;
    }

    public MutableLiveData<Resource<CaptionCartoonEntity>> getEntityLiveData() {
        return entityLiveData;
    }
}
