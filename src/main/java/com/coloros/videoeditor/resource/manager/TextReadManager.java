/*
 * Loads the catalogue of read-aloud tones from the network service and reconciles it with the tone
 * table. New tones are inserted, tones with a changed update time are updated, and stored tones
 * the server no longer lists are deleted. getAllTones returns the merged list with an empty
 * placeholder entity at index 0. getLocalTones builds the same layout from the table alone, for
 * use without a network result.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.room.helper.TextReadHelper;
import com.coloros.videoeditor.textRead.ITextReadService;
import com.coloros.videoeditor.textRead.bean.ToneDbEntity;
import com.coloros.videoeditor.textRead.bean.ToneListEntity;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 朗读音色资源管理
 */
public class TextReadManager {
    private static final String TAG = "TextReadManager";

    // 单例
    private static volatile TextReadManager instance;

    /**
     * Created once in the constructor and shared by every getAllTones call.
     */
    private ITextReadService textReadService;

    public static TextReadManager getInstance() {
        if (instance == null) {
            synchronized (VideoFxManager.class) {
                if (instance == null) {
                    instance = new TextReadManager();
                }
            }
        }
        return instance;
    }

    public TextReadManager() {
        textReadService = WebServiceFactory.getInstance().create(ITextReadService.class);
    }


    /**
     * The network call runs on io, and the mapping, including all table writes, runs on the single
     * scheduler. A null tone list maps to an empty list; a non-null list goes through
     * localizeEntityList.
     */
    public Single<List<ToneDbEntity>> getAllTones() {
        return textReadService.getVoiceList()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .onErrorReturn(TextReadManager::onGetAllTonesError)
                .map(new Function<List<ToneListEntity>, List<ToneDbEntity>>() {
                    @Override
                    public List<ToneDbEntity> apply(List<ToneListEntity> beanList) throws Exception {
                        return localizeTones(beanList);
                    }

                    public List<ToneDbEntity> localizeTones(List<ToneListEntity> beanList) throws Exception {
                        if (beanList == null) {
                            return new ArrayList<>();
                        }
                        return localizeEntityList(beanList);
                    }
                });
    }

    private static List onGetAllTonesError(Throwable error) throws Exception {
        Debugger.logError(TAG, "getAllToneData, onErrorReturn : " + error);
        return null;
    }

    /**
     * 本地化列表信息
     *
     * @param beanList NetBean类型的列表
     */
    private List<ToneDbEntity> localizeEntityList(List<ToneListEntity> beanList) {
        if (beanList == null || beanList.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, filterBeanList is empty");
            return new ArrayList<>();
        }
        // localList is the result in server order, while insertList and updateList gather rows for
        // two batch writes after the loop.
        List<ToneDbEntity> localList = new ArrayList<>();
        List<ToneDbEntity> updateList = new ArrayList<>();
        List<ToneDbEntity> insertList = new ArrayList<>();
        //默认置零
        localList.add(0, new ToneDbEntity());
        for(ToneListEntity listEntity : beanList){
            ToneDbEntity newEntity = toToneDbEntity(listEntity);
            ToneDbEntity oldEntity = TextReadHelper.getInstance()
                    .getEntityByToneId(listEntity.getToneId());
            if (oldEntity == null) {
                localList.add(newEntity);
                insertList.add(newEntity);
            } else if (oldEntity.getUpdateTime() != listEntity.getUpdateTime()) {
                localList.add(newEntity);
                updateList.add(newEntity);
            } else {
                // 使用旧的数据
                localList.add(oldEntity);
            }
        }
        // 后端已删除，本地删除
        List<ToneDbEntity> localStickers = TextReadHelper.getInstance().getAll();
        if (localStickers != null) {
            for (ToneDbEntity oldEntity : localStickers) {
                String localToneId = oldEntity.getToneId();
                for (int i = 0; i < beanList.size(); i++) {
                    if (TextUtils.equals(localToneId, beanList.get(i).getToneId())) {
                        break;
                    }
                    if (i == beanList.size() - 1) {
                        TextReadHelper.getInstance().deleteByToneId(localToneId);
                    }
                }
            }
        }
        // 本地化
        if (!insertList.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, insert.size : " + insertList.size());
            TextReadHelper.getInstance().insertAll(insertList);
        }
        if (!updateList.isEmpty()) {
            Debugger.logError(TAG, "localizeEntityList, update.size : " + updateList.size());
            TextReadHelper.getInstance().updateAll(updateList);
        }
        return localList;
    }

    private ToneDbEntity toToneDbEntity(ToneListEntity beanList){
        ToneDbEntity localEntity = new ToneDbEntity();
        localEntity.setId(beanList.getId());
        localEntity.setChName(beanList.getChName());
        localEntity.setEnName(beanList.getEnName());
        localEntity.setZhName(beanList.getZhName());
        localEntity.setCreateTime(beanList.getCreateTime());
        localEntity.setPosition(beanList.getPosition());
        localEntity.setToneId(beanList.getToneId());
        localEntity.setUpdateTime(beanList.getUpdateTime());
        localEntity.setIconPath(beanList.getIconPath());
        return localEntity;
    }

    public List<ToneDbEntity> getLocalTones() {
        List<ToneDbEntity> entityList = TextReadHelper.getInstance().getAll();
        if (entityList == null || entityList.isEmpty()) {
            return new ArrayList<>();
        }
        // 默认置零
        entityList.add(0, new ToneDbEntity());
        return entityList;
    }


}
