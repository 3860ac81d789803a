/*
 * Keeps a local table of user activities in step with the activity list served over the network
 * and reports results through a loading listener. buildQueryString chooses between a network
 * request and an asynchronous read of the stored table, depending on isFlagTwo and
 * needRequestNetwork. On a network success, requestActivities converts the response beans into
 * entities and merges them into the table inside one database transaction through pageResources,
 * then reports the whole table. pageResources walks the stored and new lists in id order,
 * deleting, updating and inserting rows so the table ends up holding exactly the new ids. Calls
 * made through buildQueryString go to a proxy whose target setListener can swap.
 */
package com.coloros.videoeditor.resource.manager;

import android.text.TextUtils;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.resource.data.ActivityResponseData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListenerProxy;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.UserActivityTableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserActivityManager extends
        BaseResourceManager<UserActivityEntity, List<ActivityResponseData.ActivityListBean>> {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile UserActivityManager sInstance;

    /**
     * Starts as a proxy with a null target; setListener swaps in the real listener without
     * replacing this object.
     */
    private OnLoadingListener mListener = new OnLoadingListenerProxy<>(null);


    private UserActivityManager() {
        super(3,
                "key_user_activity_last_request_time");
    }

    /**
     * The lock is taken only while the instance is still null, and the second check stops a racing
     * thread from building a second one.
     */
    public static UserActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (CaptionStyleManager.class) {
                if (sInstance == null) {
                    sInstance = new UserActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Retargets the existing proxy instead of reassigning the field, so callbacks already holding
     * mListener deliver to the newest listener; the cast holds because the field is only ever
     * assigned this proxy.
     */
    public void setListener(OnLoadingListener onLoadingListener) {
        ((OnLoadingListenerProxy) mListener).setListener(onLoadingListener);
    }

    /**
     * check resource if need update
     */
    @Override
    protected boolean checkUpdate(boolean forceUpdate) {
        return true;
    }

    @Override
    protected String buildQueryString(Map<String, String> params, boolean isRefresh) {
        // When isFlagTwo is false the listener gets error 652 and no request is made.
        if (!isFlagTwo()) {
            mListener.onLoadingError(652);
            return null;
        }
        // When a network request is due, the string from NetServiceApi is returned and results
        // reach mListener later through the request callback.
        if (needRequestNetwork()) {
            return requestActivities(mListener);
        } else {
            Debugger.logDebug("UserActivityManager", "At intervals");
            // Inside the request interval the stored rows are read through an async command and
            // delivered with code 193; this path returns null.
            new AsyncDbCommand() {
                @Override
                protected Object executeQuery() {
                    return queryEntities();
                }

                protected List<UserActivityEntity> queryEntities() {
                    return getResourceList();
                }
            }.setCallback(new DaoResultCallback<List<UserActivityEntity>>() {
                @Override
                public void onResult(List<UserActivityEntity> entityList) {
                    // A null query result sends nothing to the listener.
                    if (entityList != null) {
                        mListener.onLoadingFinish(193, entityList);
                    }
                }
            }).execute();
            return null;
        }
    }

    /**
     * request activities from network
     *
     * @param onLoadingListener receives the result
     */
    public String requestActivities(final OnLoadingListener onLoadingListener) {
        // Returns whatever NetServiceApi.getActivities returns; the listener is called later from
        // the callback and may be null, which every branch checks.
        return NetServiceApi.getActivities(new AppResultCallback<HttpResponseData<ActivityResponseData>>() {

            @Override
            public void onSuccess(HttpResponseData<ActivityResponseData> data) {
                Debugger.logDebug("UserActivityManager", "updateActivities,getActivitys,onSuccess");
                // A null response or payload is reported as error 897, the same code used for a
                // null activity list.
                if (data != null && data.getData() != null) {
                    List<ActivityResponseData.ActivityListBean> activityList =
                            data.getData().getActivityList();
                    if (activityList == null) {
                        Debugger.logError("UserActivityManager", "updateActivities,activityList is null");
                        if (onLoadingListener != null) {
                            onLoadingListener.onLoadingError(
                                    897);
                        }
                        return;
                    }

                    // Conversion and merge run in one transaction; endTransaction in finally runs
                    // even if either throws, and setTransactionSuccessful is reached only when
                    // both complete.
                    try {
                        ResourceDatabaseHelper.getInstance().beginTransaction();

                        List<UserActivityEntity> newEntities = convertToEntities(activityList,
                                0);
                        // pageResources acts as the merge step here; its null return value is not
                        // used.
                        pageResources(newEntities, -1);

                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                    } finally {
                        ResourceDatabaseHelper.getInstance().endTransaction();
                    }

                    // The table is read again after the transaction so the listener gets the
                    // merged rows, including kept badge flags, not the raw response.
                    List<UserActivityEntity> list = getResourceList();
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingFinish(192,
                                list);
                    }
                } else {
                    Debugger.logError("UserActivityManager", "updateActivities, ResponseData is null");
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingError(
                                897);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Network errors pass their own code straight to the listener.
                Debugger.logError("UserActivityManager",
                        "updateActivities,getActivitys,onFailed code = " + errorCode + " , msg = " + errorMsg);
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadingError(errorCode);
                }
            }
        });
    }

    /**
     * Copies each response bean field by field into a new entity, keeping the response order; a
     * null list returns null and an empty one returns an empty list.
     */
    protected List<UserActivityEntity> convertToEntities(
            List<ActivityResponseData.ActivityListBean> bannerListBean, int flag) {
        if (bannerListBean == null) {
            Debugger.logError("UserActivityManager", "bannerListBean is null");
            return null;
        }
        List<UserActivityEntity> entities = new ArrayList<>();
        for (int i = 0; i < bannerListBean.size(); i++) {
            ActivityResponseData.ActivityListBean activityListBean = bannerListBean.get(i);
            UserActivityEntity currentEntity = new UserActivityEntity();
            currentEntity.setId(activityListBean.getId());
            currentEntity.setActivityName(activityListBean.getActivityName());
            currentEntity.setHomeContent(activityListBean.getHomeContent());
            currentEntity.setHomeIconUrl(activityListBean.getHomeIcon());
            currentEntity.setHomeLink(activityListBean.getHomeLink());
            currentEntity.setShareIconUrl(activityListBean.getShareIcon());
            currentEntity.setShareLink(activityListBean.getShareLink());
            currentEntity.setOnlineType(activityListBean.getOnlineType());
            currentEntity.setStartTime(activityListBean.getStartTime());
            // A null or empty end time is replaced by a fixed end-time string, so each stored
            // entity has a non-empty end time.
            if(TextUtils.isEmpty(activityListBean.getEndTime())){
                currentEntity.setEndTime("2200-00-00 00:00:00");
            }else{
                currentEntity.setEndTime(activityListBean.getEndTime());
            }
            currentEntity.setUpdateTime(activityListBean.getUpdateTime());
            currentEntity.setHomeName(activityListBean.getHomeName());
            currentEntity.setShareName(activityListBean.getShareName());
            currentEntity.setIconNumFlag(activityListBean.getIconNumFlag());
            currentEntity.setRedPointFlag(activityListBean.getRedPointFlag());

            Debugger.logDebug("UserActivityManager", "currentEntity = " + currentEntity);
            entities.add(currentEntity);
        }
        return entities;
    }

    @Override
    protected List<UserActivityEntity> filterResources(List<UserActivityEntity> entities) {
        return null;
    }

    /**
     * Looks up each entity's id in the table and returns the stored rows in input order, skipping
     * ids not found; null input yields an empty list.
     */
    @Override
    protected List<UserActivityEntity> filterResourcesByType(List<UserActivityEntity> entities,
            int type) {
        List<UserActivityEntity> validEntities = new ArrayList<>();
        if (entities != null) {
            for (UserActivityEntity entity : entities) {
                UserActivityEntity storedEntity = UserActivityTableHelper.getInstance().getEntityById(entity.getId());
                if(storedEntity!=null){
                    validEntities.add(storedEntity);
                }
            }
        }
        return validEntities;
    }

    // sync the local table with the new entities, both sorted by id
    @Override
    protected List<UserActivityEntity> pageResources(List<UserActivityEntity> newEntities,
            int totalPages) {
        // Both lists are sorted in place, so the caller's newEntities list is reordered too; the
        // walk below needs both in ascending id order.
        List<UserActivityEntity> localEntities = UserActivityTableHelper.getInstance().getAll();
        Collections.sort(localEntities);
        Collections.sort(newEntities);
        int oldIndex = 0;
        int index = 0;
        // Merge walk: a lower stored id is deleted with its file, equal ids are matched, and a
        // lower new id is inserted. Example: stored 1, 3, 4 and new 2, 3, 5 delete 1, insert 2,
        // match 3, delete 4, then leave 5 for the insert loop below.
        for (; index < newEntities.size(); ) {
            if (oldIndex >= localEntities.size()) {
                break;
            }
            UserActivityEntity newEntity = newEntities.get(index);
            UserActivityEntity oldEntity = localEntities.get(oldIndex);
            if (oldEntity.getId() < newEntity.getId()) {
                Debugger.logDebug("UserActivityManager",
                        "removeInvalidEntity: will delete normal:" + oldEntity.getId());
                FileUtil.deleteFile(oldEntity.getFilePath(), true);
                UserActivityTableHelper.getInstance().delete(oldEntity);
                oldIndex++;
            } else if (oldEntity.getId() == newEntity.getId()) {
                // A matched id keeps the stored badge flag, and the row is written only when the
                // update time string differs, so an unchanged activity causes no write.
                boolean changeTime = !newEntity.getUpdateTime().equals(
                        oldEntity.getUpdateTime());
                Debugger.logDebug("UserActivityManager",
                        "removeInvalidEntity: will update normal:" + newEntity.getId());
                newEntity.setIsShowBadge(oldEntity.getIsShowBadge());
                if(changeTime){
                    UserActivityTableHelper.getInstance().update(newEntity);
                }
                index++;
                oldIndex++;
            } else {
                Debugger.logDebug("UserActivityManager",
                        "removeInvalidEntity: will insert normal:" + newEntity.getId());
                UserActivityTableHelper.getInstance().insert(newEntity);
                index++;
            }
        }
        // Stored rows left once the new list is used up have no match and are deleted; here only
        // the table row is removed, not the file.
        while (oldIndex < localEntities.size()) {
            UserActivityEntity entity = localEntities.get(oldIndex);
            Debugger.logDebug("UserActivityManager",
                    "removeInvalidEntity: will delete left:" + entity.getId());
            UserActivityTableHelper.getInstance().delete(entity);
            oldIndex++;
        }
        // New entities left once the stored list is used up are inserted.
        for (; index < newEntities.size(); index++) {
            UserActivityEntity entity = newEntities.get(index);
            Debugger.logDebug("UserActivityManager",
                    "removeInvalidEntity: will insert left:" + entity.getId());
            UserActivityTableHelper.getInstance().insert(entity);
        }
        // The table changes are the whole effect; the return value is always null.
        return null;
    }


    @Override
    protected void applyParams(Map<String, String> parmas) {
    }

    @Override
    protected List<UserActivityEntity> getResourceList() {
        return UserActivityTableHelper.getInstance().getAll();
    }
}
