/*
 * Singleton that finds the currently running user activity and reports it to a listener in two
 * rounds. loadActivity first reads the local table on the app thread pool and reports any hit as
 * cached. It then registers a loading listener with UserActivityManager and starts a load. When
 * that load succeeds, it preloads home icons, queries the table again and reports the result only
 * when it differs from the cached one. The listener is held weakly and is shared by all pending
 * callbacks, and queryCurrentActivity chooses between two table lookups keyed by the current time.
 */
package com.coloros.videoeditor.util;

import android.content.Context;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TimeUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.manager.UserActivityManager;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;
import com.coloros.videoeditor.resource.room.helper.UserActivityTableHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ShowUserActivityHelper {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ShowUserActivityHelper instance;
    /**
     * Each loadActivity call overwrites this, so callbacks from an earlier call reach the newest
     * listener. Once the listener is collected, the callbacks silently do nothing.
     */
    private WeakReference<OnloadingActivityEntityListener> listenerRef;

    public static ShowUserActivityHelper getInstance(){
        if(instance== null){
            synchronized (ShowUserActivityHelper.class){
                if(instance ==null){
                    instance = new ShowUserActivityHelper();
                }
            }
        }
        return instance;
    }

    public void loadActivity(final Context context, final OnloadingActivityEntityListener listener, final int mode){
        this.listenerRef = new WeakReference<>(listener);
        // The first table query runs as a pool job, not on the caller's thread.
        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                new ThreadPool.Job() {

                    @Override
                    public Object run(ThreadPool.JobContext jc) {
                        return runQuery(jc);
                    }

                    public UserActivityEntity runQuery(ThreadPool.JobContext jc) {

                        return queryCurrentActivity();
                    }
                },
                new FutureListener<UserActivityEntity>() {
                    @Override
                    public void onFutureDone(Future<UserActivityEntity> localEntity) {
                        // The cached result is captured here and later compared with the result
                        // after the load.
                        final UserActivityEntity entity = localEntity.get();
                        if((entity!=null)&&(listenerRef!=null)&&(listenerRef.get()!=null)){
                            listenerRef.get().onCachedActivityLoaded(entity);
                            Debugger.logDebug("ShowUserActivityHelper","get userActivityEntity from db:"+entity);
                        }
                        //注册回调
                        UserActivityManager.getInstance().setListener(new OnLoadingListener<UserActivityEntity>() {
                            @Override
                            public void onItemLoaded(UserActivityEntity item) {

                            }

                            @Override
                            public void onLoadingFinish(int errCode, List<UserActivityEntity> allEntityList) {
                                // Only codes 192 and 193 are handled as success; other codes are
                                // ignored here.
                                if((errCode==192) || (errCode == 193)){
                                    if(allEntityList != null){
                                        Debugger.logDebug("ShowUserActivityHelper", "allEntityList.size():"+allEntityList.size());
                                        //预加载应用内、banner大图
                                        int realWidth = 0;
                                        int realHeight = 0;
                                        // Modes 0 and 1 request 234x234 icons; any other mode
                                        // passes 0x0 to loadResized.
                                        if(mode == 0 || mode == 1){
                                            realWidth = 234;
                                            realHeight = 234;
                                        }
                                        //遍历队列中所有数据，预加载banner图
                                        for(int i=0;i<allEntityList.size();i++){
                                            if(allEntityList.get(i)!=null){
                                                ImageLoader.getInstance().loadResized(context, allEntityList.get(i).getHomeIconUrl(), realWidth, realHeight);
                                            }
                                        }
                                        // After the load the table is queried again, using the
                                        // same time-based selection as the cached round.
                                        UserActivityEntity userActivityEntity = queryCurrentActivity();
                                        if((listenerRef!=null)&&(listenerRef.get()!=null)){
                                            if(userActivityEntity!=null){
                                                Debugger.logDebug("ShowUserActivityHelper","get userActivityEntity from network:"+userActivityEntity);
                                                //确保数据不冲突，只有数据库数据跟网络数据不一致时才回调
                                                if(((entity == null)||(!(entity.getUpdateTime().equals(userActivityEntity.getUpdateTime()))))
                                                        || (entity.getId() != userActivityEntity.getId())){
                                                    listenerRef.get().onActivityLoaded(userActivityEntity);
                                                    //活动内容变化，将提示文案展示标识置false
                                                    if (entity != null && entity.getId() != userActivityEntity.getId()) {
                                                        VideoUtils.saveBoolean(context, "has_show_banner_activity_tips", false);
                                                    }
                                                }
                                            }else{
                                                // A successful load with no current activity clears
                                                // whatever was shown from the cache.
                                                listenerRef.get().onNoActivity();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadingError(int errCode) {
                                Debugger.logDebug("ShowUserActivityHelper", "onLoadingError,errCode:"+errCode);
                                // An error reports no activity only for code 897 or when nothing
                                // was cached; otherwise the cached entity already reported stays
                                // in place.
                                if(errCode == 897 || entity==null ){
                                    if((listenerRef!=null)&&(listenerRef.get()!=null)){
                                        listenerRef.get().onNoActivity();
                                    }
                                }
                            }

                            @Override
                            public void onItemUpdated(int errCode, UserActivityEntity item) {
                            }

                        });
                        //执行加载
                        UserActivityManager.getInstance().buildQueryString((Map) null);
                    }
                });
    }

    /**
     * Formats the current time twice: date uses GMT+8 and date2 uses the device's default zone.
     * The file-path lookup uses the local time and the alt lookup uses GMT+8. This runs
     * synchronously, both from the pool job and from the load callback. Its formatters are local,
     * since SimpleDateFormat instances are not thread-safe.
     */
    public UserActivityEntity queryCurrentActivity(){
        UserActivityEntity currentActivity;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));  //设置时区为GMT+08:00
        String date = sdf.format(new Date());

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String date2 = sdf2.format(new Date());

        UserActivityEntity localEntity = UserActivityTableHelper.getInstance().getEntityByFilePath(date2);
        UserActivityEntity altEntity = UserActivityTableHelper.getInstance().getEntityByAltFilePath(date);
        if(localEntity==null && altEntity==null){
            return null;
        }else if(localEntity == null){
            currentActivity = altEntity;
        } else if(altEntity == null){
            currentActivity = localEntity;
        }else{
            // 多个活动时段重合，以开始时间为准，比较大小,优先显示后面的
            long time1 = TimeUtil.parseTimeMillis("yyyy-MM-dd HH:mm:ss", altEntity.getStartTime());
            long time2 = TimeUtil.parseTimeMillis("yyyy-MM-dd HH:mm:ss", localEntity.getStartTime());
            // Both matched: the one with the later start wins, and equal starts keep localEntity.
            // Example: alt starting 10:00 and local starting 09:00 gives alt.
            currentActivity = (time1 > time2) ? altEntity : localEntity;
        }
        return currentActivity;
    }

    /**
     * onCachedActivityLoaded carries the first, table-only result, onActivityLoaded the changed
     * result after a load, and onNoActivity says nothing is running.
     */
    public interface OnloadingActivityEntityListener{
        void onCachedActivityLoaded(UserActivityEntity UserActivityEntity);
        void onActivityLoaded(UserActivityEntity UserActivityEntity);
        void onNoActivity();
    }
}
