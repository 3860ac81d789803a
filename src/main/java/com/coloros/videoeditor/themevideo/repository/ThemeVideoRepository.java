/*
 * Fetches one page of the theme feed from the web service and, in a map step on the returned
 * Single, caches it in the local database before handing the bean on. On the first page it also
 * rewrites the tab table through localizeTab, keeping each cached tab's template count and show
 * type, and then clears the cached themes for that tab. Each non-empty page is stamped with global
 * positions and a tab id, and then inserted. The class is a lazily created singleton that holds
 * one service proxy.
 */
package com.coloros.videoeditor.themevideo.repository;

import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.ThemeEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.ThemeVideoTableHelper;
import com.coloros.videoeditor.themevideo.pojo.ThemeVideoFeedBean;
import com.coloros.videoeditor.themevideo.ws.ThemeVideoService;
import com.pribelio.requestconverter.utils.Debugger;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 Repository
 *
 */

public class ThemeVideoRepository {

    private static final String TAG = "ThemeVideoRepository";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ThemeVideoRepository instance;

    private ThemeVideoService themeVideoService;

    private ThemeVideoRepository() {
        themeVideoService = WebServiceFactory.getInstance().create(ThemeVideoService.class);
    }

    public static ThemeVideoRepository getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (ThemeVideoRepository.class) {
                if (instance == null) {
                    instance = new ThemeVideoRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 获取推荐的封面数据
     *
     * @param tabId    标签id
     * @param pageSize 每页数据数量
     * @param pageIdex 分页位置
     * @return 推荐封面bean
     */
    public Single<ThemeVideoFeedBean> fetchThemeVideoFeed(final String tabId,
                                                          final int pageSize, final int pageIdex) {
        // The caching runs inside map, before the scheduler transformer is composed in, so
        // subscribers receive the bean only after the database writes.
        return themeVideoService.fetchThemeVideos(tabId, pageSize,
                pageIdex).map(new Function<ThemeVideoFeedBean, ThemeVideoFeedBean>() {
            public ThemeVideoFeedBean apply(ThemeVideoFeedBean bean) throws Exception {
                // A null bean or an empty theme list is returned untouched, and nothing is
                // written, including the tab table.
                if (bean == null) {
                    return bean;
                }
                List<ThemeEntity> dataList = bean.getThemeVideoList();
                if (dataList == null || dataList.size() == 0) {
                    return bean;
                }

                //正常情况下tabId就是此刻附带的参数
                String tabIdInDb = tabId;

                //但tabs不为空，同时是需要全部主题下
                if ("0".equals(tabId)) {
                    // With tabId "0", the rows are stored under the first returned tab's id. If
                    // the tab list is null or empty, "0" is kept.
                    List<AiTabEntity> tabs = bean.getTabList();
                    if (tabs != null && tabs.size() != 0) {
                        //取一级标签的tabId 替换Tab内传的叫全部的 tab_Id
                        tabIdInDb = tabs.get(0).getTabId();
                    }
                }

                // Only the first page refreshes the tab table, so later pages leave the tabs as
                // page 0 wrote them.
                if (pageIdex == 0) {
                    //更新所有一级标签
                    localizeTab(bean.getTabList());
                }

                // Walking backwards means removing a null at i does not shift the entries still to
                // be visited.
                for (int i = dataList.size() - 1; i >= 0; i--) {
                    ThemeEntity theme = dataList.get(i);
                    if (theme == null) {
                        dataList.remove(i);
                        continue;
                    }
                    // The position is global across pages: pageSize 20, pageIdex 2 and i 3 give
                    // 43. Each position is set from the index before lower nulls are removed, so a
                    // null leaves a gap in the numbering.
                    theme.setPositionInTab(i + pageSize * pageIdex);
                    theme.setFromUndertake(1);
                    theme.setTabId(tabIdInDb);
                }

                //删除本地tabId数据
                if (pageIdex == 0) {
                    // Page 0 clears the earlier rows for this tab before the insert, so a new
                    // first page replaces the cached data while later pages are appended.
                    ThemeVideoTableHelper.getInstance().deleteEntityInUnderTakeByTabId(tabIdInDb);
                }

                //重新存入本地数据库
                ThemeVideoTableHelper.getInstance().insertAll(dataList);
                Debugger.d(TAG, "getThemeVideo insertAll result,themeVideoList size:" + dataList.size()
                        + ",tabIdInDb:" + tabIdInDb);
                return bean;
            }
        }).compose(SchedulersUtil.singleIoToMain());
    }

    /**
     * 首页推荐和一级Tab需要做数据本地化处理
     *
     * @param newTabs 一级标签列表
     */
    private void localizeTab(List<AiTabEntity> newTabs) {
        // All reads and writes here run in one transaction. Any exception is logged and swallowed,
        // and the work is kept only on paths that reach setTransactionSuccessful.
        try {
            List<AiTabEntity> deleteList;
            ResourceDatabaseHelper.getInstance().beginTransaction();
            //若拉下来的数据为空，则把数据库之前数据手动删除
            if (newTabs == null || newTabs.size() == 0) {
                //手动删除数据库内tab标签数据
                AiTabTableHelper.getInstance().deleteAllTabs();
                ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                Debugger.d(TAG, "localizeTab tabList empty");
                return;
            }

            //获取缓存数据(Tabs) 需要保存模板数量及编辑类型不变
            List<AiTabEntity> localTabs = AiTabTableHelper.getInstance().getAllTabs();
            if (localTabs == null) {
                return;
            }
            // Each new tab's position becomes its index in the response.
            for (int newTabIndex = 0; newTabIndex < newTabs.size(); newTabIndex++) {
                if (newTabs.get(newTabIndex) != null) {
                    newTabs.get(newTabIndex).setPosition(newTabIndex);
                }
            }
            //本次接口返回数据不包含缓存的数据
            deleteList = new ArrayList<>();
            for (int local = 0; local < localTabs.size(); local++) {
                AiTabEntity localTab = localTabs.get(local);
                if (localTab == null) {
                    continue;
                }

                String localTabId = localTab.getTabId();
                if (localTabId == null) {
                    continue;
                }

                boolean hasContain = false;
                //获取新tab位置
                for (int newTabIndex = 0; newTabIndex < newTabs.size(); newTabIndex++) {
                    AiTabEntity newTab = newTabs.get(newTabIndex);
                    if (newTab == null) {
                        continue;
                    }
                    String newTabId = newTab.getTabId();
                    // Example: with local tabs [A, B] and new tabs [A, C], the new A takes its
                    // template count and show type from the local A. B matches nothing, so it goes
                    // to deleteList.
                    if (localTabId.equals(newTabId)) {
                        hasContain = true;
                        //同步更新模板数量，个数不变
                        newTab.setTemplateNum(localTab.getTemplateNum());
                        //同步 编辑类型
                        newTab.setShowType(localTab.getShowType());
                        break;
                    }

                    //更新位置
                    newTab.setPosition(newTabIndex);
                }

                //本次接口返回中不包含的本地tab
                if (!hasContain) {
                    deleteList.add(localTab);
                }
            }

            //处理本地缓存中不再返回的tab
            if (deleteList.size() != 0) {
                Debugger.d(TAG, "localizeTab deleteList.size:" + deleteList.size());
                AiTabTableHelper.getInstance().insertTabs(deleteList);
            }
            //按照更新位置后的tab列表插入
            AiTabTableHelper.getInstance().insertAll(newTabs);
            ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            Debugger.e(TAG, "localizeTab err:" + e);
        } finally {
            Debugger.d(TAG, "localizeTab finally");
            // Runs on every path, including the early returns, so the transaction begun above is
            // always closed.
            ResourceDatabaseHelper.getInstance().endTransaction();
        }
    }
}
