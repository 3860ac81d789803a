/*
 * Fetches the list of cloud cartoon effects for an effect type from a web service and keeps a copy
 * in the local database. One lazily created instance holds the service proxy and a Gson parser
 * shared by every call. queryCartoonList only parses the response. queryCartoonEntities maps each
 * item to a CloudEffectEntity and replaces the stored rows of that type with the new ones. It
 * falls back to the stored rows when the request fails or the body parses to nothing. Both return
 * Singles that make the request on the IO scheduler and hand later steps to the main thread.
 */
package com.coloros.videoeditor.threedcartoon.manager;

import com.coloros.common.utils.Debugger;
import com.coloros.common.webservice.ApiException;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.room.entity.CloudEffectEntity;
import com.coloros.videoeditor.resource.room.helper.CloudEffectItemHelper;
import com.coloros.videoeditor.threedcartoon.bean.ThreeDCartoonBean;
import com.coloros.videoeditor.threedcartoon.bean.ThreeDCartoonListResponse;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 3d卡通的列表管理类，单例模式
 */
public class ThreeDCartoonListManager {

    private static final String TAG = ThreeDCartoonListManager.class.getSimpleName();

    /**
     * volatile so that a thread which sees a non-null reference also sees the fields set in the
     * constructor, which the double-checked lock in getInstance relies on.
     */
    private static volatile ThreeDCartoonListManager instance;

    private CloudEffectService cloudEffectService = null;

    private Gson gson = null;

    private ThreeDCartoonListManager() {
        this.gson = new Gson();
        cloudEffectService = WebServiceFactory.getInstance().create(CloudEffectService.class);
    }

    /**
     * The outer check skips locking once the instance exists; the inner one, under the lock, keeps
     * two threads that both saw null from each building an instance.
     */
    public static ThreeDCartoonListManager getInstance() {
        if (instance == null) {
            synchronized (ThreeDCartoonListManager.class) {
                if (instance == null) {
                    instance = new ThreeDCartoonListManager();
                }
            }
        }
        return instance;
    }

    public Single<ThreeDCartoonListResponse> queryCartoonList(int effectType) {
        // observeOn comes before onErrorReturn and map, so reading the body and parsing the JSON
        // run on the main thread; only the request uses the IO scheduler.
        return cloudEffectService.queryEffectOpList(effectType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, ResponseBody>() {
                    @Override
                    public ResponseBody apply(Throwable e) throws Exception {
                        // No value is ever supplied here: ApiException is rethrown unchanged and
                        // anything else is wrapped with the original as its cause, so the Single
                        // still ends in onError.
                        if (e instanceof ApiException) {
                            throw (ApiException) e;
                        } else {
                            throw new Exception(e.getMessage(), e);
                        }
                    }
                })
                .map(new Function<ResponseBody, ThreeDCartoonListResponse>() {
                    @Override
                    public ThreeDCartoonListResponse apply(ResponseBody responseBody) throws Exception {
                        if (responseBody == null) {
                            Debugger.logDebug(TAG, "query3DCartoonList responseBody == null");
                            return null;
                        }
                        // bytes() reads the whole body into memory at once.
                        byte[] bytes = responseBody.bytes();
                        String decryptStr = new String(bytes, StandardCharsets.UTF_8);
                        Debugger.logDebug(TAG, "query3DCartoonList apply decryptStr:" + decryptStr);
                        return gson.fromJson(decryptStr, ThreeDCartoonListResponse.class);
                    }
                });
    }

    /**
     * Reads stored rows synchronously on the calling thread, with no network request.
     */
    public List<CloudEffectEntity> getLocalCartoonList(int effectType){
        return queryLocalEntities(effectType);
    }

    /**
     * effectType is final so both callbacks can reuse it to read stored rows of the same type. As
     * in queryCartoonList, the fallback query, parsing and database writes below run on the main
     * thread.
     */
    public Single<List<CloudEffectEntity>> queryCartoonEntities(final int effectType) {
        return cloudEffectService.queryEffectOpList(effectType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, ResponseBody>() {
                    @Override
                    public ResponseBody apply(Throwable e) throws Exception {
                        // A non-null local list, even an empty one, suppresses the error.
                        // Returning an empty body routes the next step to the cached rows, so
                        // subscribers see success rather than onError.
                        List<CloudEffectEntity> list = queryLocalEntities(effectType);
                        if(list != null) {
                            return ResponseBody.create(null, new byte[0]);
                        }
                        if (e instanceof ApiException) {
                            throw (ApiException) e;
                        } else {
                            throw new Exception(e.getMessage(), e);
                        }
                    }
                })
                .map(new Function<ResponseBody, List<CloudEffectEntity>>() {
                    @Override
                    public List<CloudEffectEntity> apply(ResponseBody responseBody) throws Exception {
                        // Built fresh for each response; the same list is inserted and returned,
                        // so the caller sees exactly the rows just stored.
                        List<CloudEffectEntity> list = new ArrayList<>();
                        if (responseBody == null) {
                            Debugger.logDebug(TAG, "query3DCartoonList responseBody == null");
                            // A null body also falls back to the cached rows.
                            return queryLocalEntities(effectType);
                        }
                        byte[] bytes = responseBody.bytes();
                        String decryptStr = new String(bytes, StandardCharsets.UTF_8);
                        Debugger.logDebug(TAG, "query3DCartoonList apply decryptStr:" + decryptStr);
                        ThreeDCartoonListResponse threeDCartoonListResponse = gson.fromJson(decryptStr, ThreeDCartoonListResponse.class);
                        // The empty body from the error handler parses to null with Gson, so it
                        // lands here and returns the stored rows.
                        if (threeDCartoonListResponse == null || threeDCartoonListResponse.getData() == null) {
                            return queryLocalEntities(effectType);
                        }
                        List<ThreeDCartoonBean> beanList = threeDCartoonListResponse.getData();
                        if (beanList == null) {
                            return queryLocalEntities(effectType);
                        }

                        for (ThreeDCartoonBean threeDCartoonBean : beanList) {
                            // Null items are skipped, so the result can be shorter than the
                            // server's list.
                            if (threeDCartoonBean == null) {
                                Debugger.logError(TAG, "query3DCartoonList threeDCartoonBean == null");
                                continue;
                            }
                            Debugger.logError(TAG, "threeDCartoonBean" + threeDCartoonBean.toString());
                            CloudEffectEntity cartoonEntity = new CloudEffectEntity();
                            cartoonEntity.setChName(threeDCartoonBean.getChName());
                            cartoonEntity.setZhName(threeDCartoonBean.getZhName());
                            cartoonEntity.setEnName(threeDCartoonBean.getEnName());
                            // The server's opCode becomes the cloud effect id that
                            // ThreeDCartoonModel later passes when applying an effect.
                            cartoonEntity.setCloudEffectId(threeDCartoonBean.getOpCode());
                            cartoonEntity.setIconUrl(threeDCartoonBean.getIconUrl());
                            cartoonEntity.setEffectType(threeDCartoonBean.getEffectType());
                            cartoonEntity.setLimitType(threeDCartoonBean.getUseLimit());
                            list.add(cartoonEntity);
                        }
                        // Old rows of this type are deleted before the new ones are inserted, so
                        // the database mirrors the latest parsed list. An empty data array
                        // therefore removes every stored row of the type.
                        List<CloudEffectEntity> oldCloudEffectEntities = queryLocalEntities(effectType);
                        if(oldCloudEffectEntities != null){
                            CloudEffectItemHelper.getInstance().deleteAll(oldCloudEffectEntities);
                        }
                        CloudEffectItemHelper.getInstance().insertAll(list);
                        return list;
                    }
                });
    }

    /**
     * Every fallback path and getLocalCartoonList read the cache through this one query.
     */
    private  List<CloudEffectEntity> queryLocalEntities(int effectType){
      return  CloudEffectItemHelper.getInstance().getEffectsByType(effectType);
    }

}
