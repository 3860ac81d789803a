/*
 * A lazily created singleton wrapping the Retrofit BackgroundService. fetchBackgroundList merges
 * each served bean with BackgroundTableHelper's row of the same id, and fetchBackground returns
 * the service's Single unchanged.
 */
package com.coloros.videoeditor.background.repository;

import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.background.api.BackgroundService;
import com.coloros.videoeditor.background.data.BackgroundDataBean;
import com.coloros.videoeditor.background.data.BackgroundDataEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches background pictures from the web service and joins them with the ones stored locally.
 */
public class BackgroundRepository {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built repository.
     */
    private static volatile BackgroundRepository sInstance;

    private final BackgroundService mService;

    private BackgroundRepository() {
        mService = WebServiceFactory.getInstance().create(BackgroundService.class);
    }

    public static BackgroundRepository getInstance() {
        if (sInstance == null) {
            synchronized (BackgroundRepository.class) {
                if (sInstance == null) {
                    sInstance = new BackgroundRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return the served backgrounds in list order, each the stored entity where it was downloaded
     * before, else a new entity that is not downloaded yet
     */
    public Single<List<BackgroundDataEntity>> fetchBackgroundList() {
        return mService.getBackgroundList().map(beans -> {
            List<BackgroundDataEntity> entities = new ArrayList<>();
            for (BackgroundDataBean bean : beans) {
                // A stored row is used as it is: the served url, thumbnail and order are not
                // copied onto it, so server changes show only for ids not stored yet. The lookup
                // runs inside map, on whatever thread the Single emits on.
                BackgroundDataEntity entity = BackgroundTableHelper.getInstance().getById(bean.getId());
                // Null also covers a failed query, since getById returns null then, so such a
                // background is shown as not downloaded.
                if (entity == null) {
                    entity = new BackgroundDataEntity();
                    entity.setBackgroundId(bean.getId());
                    entity.setBackgroundUrl(bean.getUrl());
                    entity.setThumbnailUrl(bean.getThumbnailUrl());
                    entity.setBackgroundOrder(bean.getOrder());
                }
                entities.add(entity);
            }
            return entities;
        });
    }

    public Single<BackgroundDataBean> fetchBackground(int backgroundId) {
        return mService.getBackgroundById(backgroundId);
    }
}
