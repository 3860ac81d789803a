/*
 * Extends the timeline preview model with a favourite flag LiveData and access to material tasks.
 * Task reads and writes go straight to the MaterialTaskManage singleton: getMaterialTask looks a
 * task up by id, and updateMaterialTask stores it through insertTask and returns that call's
 * result. load does nothing.
 */
package com.coloros.oversea.preview.sticker;

import androidx.lifecycle.MutableLiveData;

import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.preview.base.TimelinePreviewModel;

/**
 * 贴纸预览页的viewmodel
 */
public class StickerPreviewViewModel extends TimelinePreviewModel {

    private MutableLiveData<Boolean> favouriteState;

    public StickerPreviewViewModel() {
        favouriteState = new MutableLiveData<>();
    }

    public MutableLiveData<Boolean> getFavouriteState() {
        return favouriteState;
    }

    public MaterialTaskBean getMaterialTask(long taskId) {
        return MaterialTaskManage.getInstance().getTask(taskId);
    }

    public long updateMaterialTask(MaterialTaskBean taskBean) {
        return MaterialTaskManage.getInstance().insertTask(taskBean);
    }

    @Override
    public void load() {

    }


}
