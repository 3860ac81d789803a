/*
 * Pushes the favorite templates stored on the device to the server and clears them once the upload
 * reports success.
 */
package com.coloros.videoeditor.template.pojo;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;
import com.coloros.videoeditor.template.repository.TemplateRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 本地的点赞数据和后台做同步
 */
public class TemplateLikeDecorator {

    private static final String TAG = "TemplateLikeDecorator";

    /**
     * 把本地读取到的点赞数据上传
     */
    public void uploadLocalData() {
        // Reads the locally saved favorites through the shared repository instance.
        List<TemplateListEntity> list = TemplateRepository.getInstance().getFavoriteList();
        // Logs the count, and logs 0 when the list is null.
        Debugger.logDebug(TAG, "uploadLocalData" + ((list != null) ? list.size() : 0));
        // Nothing is sent when there are no local favorites.
        if (list != null && list.size() > 0) {
            TemplateRepository.getInstance()
                    .syncLikes(list)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String resultCode) throws Exception {
                            Debugger.logDebug(TAG, "accept");
                            // 同步成功后，清空本地的数据
                            TemplateRepository.getInstance().clearFavorites();
                        }
                    }, new Consumer<Throwable>() {
                        // Failures are ignored, so the local favorites stay in place for a later
                        // call.
                        @Override
                        public void accept(Throwable e) throws Exception {
                        }
                    });
        }
    }
}
