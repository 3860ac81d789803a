/*
 * Connects the overseas material-task endpoints with a local task table. Remote calls go through
 * the Retrofit MaterialTaskService, run on the io scheduler and deliver on the main thread, while
 * local reads and writes go straight to MaterialTaskTableHelper on the caller's thread. toBean and
 * toEntity convert between table rows and beans, storing list fields as JSON text and booleans as
 * 0 or 1. syncTasks uploads local entities as an AES/CTR-encrypted JSON body and receives the
 * server's task list.
 */
package com.coloros.videoeditor.repository;

import android.text.TextUtils;

import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.oversea.main.pojo.MaterialGiftBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.videoeditor.resource.room.entity.MaterialTaskEntity;
import com.coloros.videoeditor.resource.room.helper.MaterialTaskTableHelper;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class MaterialTaskRepository {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile MaterialTaskRepository instance;
    private static final String TEA_TAG = "MaterialTaskRepository";
    private MaterialTaskService service;

    private MaterialTaskRepository() {
        service = WebServiceFactory.getInstance().create(MaterialTaskService.class);
    }

    public static MaterialTaskRepository getInstance() {
        if (instance == null) {
            synchronized (MaterialTaskRepository.class) {
                if (instance == null) {
                    instance = new MaterialTaskRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Reads every stored task, unlike getLocalTaskEntities, which asks for active ones, and
     * converts them to beans; a null result from the helper stays null.
     */
    public List<MaterialTaskBean> getLocalTasks() {
        List<MaterialTaskEntity> materialTaskEntityList = MaterialTaskTableHelper.getInstance().getAllMaterialTasks();
        return toBeanList(materialTaskEntityList);
    }

    public Single<String> getTaskCompletion(long taskId) {
        // The completion result arrives as a plain string and is not interpreted here.
        return service.fetchTaskCompletion(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<MaterialTaskBean>> getTaskList() {
        // Task and gift lists are returned as the server sends them; nothing here writes them to
        // the table.
        return service.fetchTaskList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<MaterialGiftBean>> getGiftList() {
        return service.fetchGiftList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id list string is sent unchanged as a query parameter, so the caller must format it.
     */
    public Single<List<MaterialGiftBean>> getGiftListForUnlogin(String taskIdListString) {
        return service.fetchGiftListForUnlogin(taskIdListString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<String> getRewardUsed(long taskId) {
        return service.fetchRewardUsed(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the encrypted body on the calling thread before any subscription. A key-load failure
     * returns Single.error without making a request, and an empty JSON string is sent as an empty,
     * unencrypted body.
     */
    public Single<List<MaterialTaskBean>> syncTasks(List<MaterialTaskEntity> localEntities) {
        String strList = JsonUtil.toJson(localEntities);
        Debugger.logDebug(TEA_TAG, "search data:" + strList);
        final String encryptedString;
        if (!TextUtils.isEmpty(strList)) {
            if (EncryptKeyHolder.getLoadError() != null) {
                return Single.error(EncryptKeyHolder.getLoadError());
            }
            // The key from EncryptKeyHolder is base64-decoded before use, and the IV comes from
            // EncryptUtils.
            byte[] encryptedResultBytes = EncryptUtils.encryptAes(strList.getBytes(StandardCharsets.UTF_8),
                    EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding",
                    EncryptUtils.getIvKeyBytes());
            encryptedString = new String(encryptedResultBytes, StandardCharsets.UTF_8);
        } else {
            encryptedString = "";
        }
        RequestBody body = RequestBody.create(MimeType.TEXT.getMediaType(), encryptedString);
        return service.syncTasks(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns only the rows the helper treats as active.
     */
    public List<MaterialTaskEntity> getLocalTaskEntities() {
        return MaterialTaskTableHelper.getInstance().getActiveMaterialTasks();
    }


    /**
     * A null list gives null; a null element becomes a null bean because toBean returns null for
     * it, so the output keeps the input's size and order.
     */
    public List<MaterialTaskBean> toBeanList(List<MaterialTaskEntity> entityList) {
        if (entityList == null) {
            return null;
        }
        List<MaterialTaskBean> taskBeanList = new ArrayList<>();
        for (MaterialTaskEntity entity : entityList) {
            taskBeanList.add(toBean(entity));
        }
        return taskBeanList;
    }

    public MaterialTaskBean toBean(MaterialTaskEntity materialTaskEntity) {
        if (materialTaskEntity == null) {
            return null;
        }
        MaterialTaskBean taskBean = new MaterialTaskBean();
        // roomId carries the table's primary key, so a later toEntity yields an entity with the
        // same id and an update targets the existing row.
        taskBean.setRoomId(materialTaskEntity.getId());
        taskBean.setTaskId(materialTaskEntity.getTaskId());
        taskBean.setAccountId(materialTaskEntity.getAccountId());
        taskBean.setName(materialTaskEntity.getName());
        taskBean.setDesc(materialTaskEntity.getDesc());
        taskBean.setTaskStatus(materialTaskEntity.getTaskStatus());
        taskBean.setJumpUrl(materialTaskEntity.getJumpUrl());
        // List fields are stored as JSON text; the TypeToken keeps the generic element type that
        // erasure would otherwise lose.
        taskBean.setDescImageUrls(JsonUtil.fromJsonType(materialTaskEntity.getDescImageUrls(), new TypeToken<List<String>>() {
        }));
        taskBean.setBannerImageUrls(JsonUtil.fromJsonType(materialTaskEntity.getBannerImageUrls(), new TypeToken<List<String>>() {
        }));
        taskBean.setCompleteTime(materialTaskEntity.getCompleteTime());
        // Only the stored value 1 maps to true; 0, or any other number such as 2, gives false.
        taskBean.setRetransmission(materialTaskEntity.getRetransmission() == 1);
        taskBean.setReceive(materialTaskEntity.getReceive() == 1);
        taskBean.setDecalIdList(JsonUtil.fromJsonType(materialTaskEntity.getDecalIdList(), new TypeToken<List<Integer>>() {
        }));
        taskBean.setSpecialEffectIdList(JsonUtil.fromJsonType(materialTaskEntity.getSpecialEffectIdList(), new TypeToken<List<Integer>>() {
        }));
        taskBean.setSongIdList(JsonUtil.fromJsonType(materialTaskEntity.getSongIdList(), new TypeToken<List<Integer>>() {
        }));
        return taskBean;
    }

    public List<MaterialTaskEntity> toEntityList(List<MaterialTaskBean> taskBeanList) {
        if (taskBeanList == null) {
            return null;
        }
        List<MaterialTaskEntity> taskEntityList = new ArrayList<>();
        for (MaterialTaskBean bean : taskBeanList) {
            taskEntityList.add(toEntity(bean));
        }
        return taskEntityList;
    }

    /**
     * Reverse of toBean: lists are serialized back to JSON text and booleans stored as 1 or 0, so
     * a bean with receive true and retransmission false becomes receive 1 and retransmission 0.
     */
    public MaterialTaskEntity toEntity(MaterialTaskBean materialTaskBean) {
        if (materialTaskBean == null) {
            return null;
        }
        MaterialTaskEntity taskEntity = new MaterialTaskEntity();
        taskEntity.setId(materialTaskBean.getRoomId());
        taskEntity.setTaskId(materialTaskBean.getTaskId());
        taskEntity.setAccountId(materialTaskBean.getAccountId());
        taskEntity.setName(materialTaskBean.getName());
        taskEntity.setDesc(materialTaskBean.getDesc());
        taskEntity.setTaskStatus(materialTaskBean.getTaskStatus());
        taskEntity.setJumpUrl(materialTaskBean.getJumpUrl());
        taskEntity.setDescImageUrls(JsonUtil.toJson(materialTaskBean.getDescImageUrls()));
        taskEntity.setBannerImageUrls(JsonUtil.toJson(materialTaskBean.getBannerImageUrls()));
        taskEntity.setCompleteTime(materialTaskBean.getCompleteTime());
        taskEntity.setReceive(materialTaskBean.isReceive() ? 1 : 0);
        taskEntity.setRetransmission(materialTaskBean.isRetransmission() ? 1 : 0);
        taskEntity.setDecalIdList(JsonUtil.toJson(materialTaskBean.getDecalIdList()));
        taskEntity.setSpecialEffectIdList(JsonUtil.toJson(materialTaskBean.getSpecialEffectIdList()));
        taskEntity.setSongIdList(JsonUtil.toJson(materialTaskBean.getSongIdList()));
        return taskEntity;
    }

    /**
     * Returns the helper's insert result, or -1 when the bean is null.
     */
    public long insertTask(MaterialTaskBean materialTaskBean) {
        MaterialTaskEntity taskEntity = toEntity(materialTaskBean);
        if (taskEntity != null) {
            return MaterialTaskTableHelper.getInstance().insert(taskEntity);
        }
        return -1;
    }

    /**
     * Returns the helper's update result, or -1 for a null bean.
     */
    public long updateTask(MaterialTaskBean materialTaskBean) {
        MaterialTaskEntity taskEntity = toEntity(materialTaskBean);
        if (taskEntity != null) {
            return MaterialTaskTableHelper.getInstance().update(taskEntity);
        }
        return -1;
    }

    /**
     * Writes the list through the helper's updateAll and returns its result, or -1 for a null
     * list.
     */
    public long insertTasks(List<MaterialTaskEntity> entityList) {
        if (entityList == null) {
            return -1;
        }
        return MaterialTaskTableHelper.getInstance().updateAll(entityList);
    }

    /**
     * Converts the beans and passes them to the helper's deleteAll, returning its result, or -1
     * for a null list.
     */
    public long updateTasks(List<MaterialTaskBean> taskBeanList) {
        if (taskBeanList == null) {
            return -1;
        }
        return MaterialTaskTableHelper.getInstance().deleteAll(toEntityList(taskBeanList));
    }

    /**
     * Retrofit endpoints: taskId and taskIdListString are query parameters, and sync posts the
     * body prepared by syncTasks.
     */
    public interface MaterialTaskService {

        @GET("/overseasTask/v1/list")
        Single<List<MaterialTaskBean>> fetchTaskList();

        @GET("/overseasTask/v1/completed")
        Single<String> fetchTaskCompletion(@Query("taskId") long taskId);

        @GET("/overseasTask/v1/reward/listForUnLogin")
        Single<List<MaterialGiftBean>> fetchGiftListForUnlogin(@Query("taskIdListString") String taskIdListString);

        @POST("/overseasTask/v1/sync")
        Single<List<MaterialTaskBean>> syncTasks(@Body RequestBody body);

        @GET("/overseasTask/v1/reward/list")
        Single<List<MaterialGiftBean>> fetchGiftList();

        @GET("/overseasTask/v1/reward/used")
        Single<String> fetchRewardUsed(@Query("taskId") long taskId);
    }
}
