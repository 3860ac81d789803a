/*
 * Combines TemplateService network calls with the TemplateDatabase DAOs to supply template feeds,
 * tab lists, favorites, locally stored templates and assorted search, statistics and configuration
 * requests. The central path is fetchFeedWithCache: cacheFeed writes a page-0 response into the
 * tab, list, banner and card tables, loadLocalFeed rebuilds the returned feed from those tables,
 * and on a network error the same tables serve as the fallback. The showLabel state of each tab
 * survives refreshes through mergeTabStatus and is set to 2 by markTabAsRead. Favorites are rows
 * of the same list table stored under tab id "3". Most Single chains run the request on the io
 * scheduler and their callbacks, including database writes, on the single scheduler. Search,
 * like-sync and upload bodies are AES-encrypted JSON sent as text.
 */
package com.coloros.videoeditor.template.repository;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.webservice.ApiException;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.template.data.report.BannerResponseData;
import com.coloros.videoeditor.template.db.BannerDao;
import com.coloros.videoeditor.template.db.CardDao;
import com.coloros.videoeditor.template.db.LikeDao;
import com.coloros.videoeditor.template.db.TabDao;
import com.coloros.videoeditor.template.db.TemplateDao;
import com.coloros.videoeditor.template.db.TemplateDatabase;
import com.coloros.videoeditor.template.db.TemplateListDao;
import com.coloros.videoeditor.template.db.entity.BannerEntity;
import com.coloros.videoeditor.template.db.entity.CardEntity;
import com.coloros.videoeditor.template.db.entity.LikeEntity;
import com.coloros.videoeditor.template.db.entity.TabEntity;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;
import com.coloros.videoeditor.template.db.entity.TemplateListEntity;
import com.coloros.videoeditor.template.pojo.MatchStrategInfo;
import com.coloros.videoeditor.template.pojo.RedDotResponse;
import com.coloros.videoeditor.template.pojo.SpecialTopicResponseData;
import com.coloros.videoeditor.template.pojo.TypeVideoCntVO;
import com.coloros.videoeditor.template.pojo.UGCFeedVideoResponse;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.pojo.VideoFeedCardVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.pojo.VideoTabVO;
import com.coloros.videoeditor.template.pojo.release.TemplateUploadInfo;
import com.coloros.videoeditor.template.search.data.service.SearchAssociationServiceData;
import com.coloros.videoeditor.template.search.request.SearchBody;
import com.coloros.videoeditor.template.search.request.SearchHotResponseData;
import com.coloros.videoeditor.template.search.request.SearchResponseData;
import com.coloros.videoeditor.template.templatefilter.feedquery.FeedListQueryVo;
import com.coloros.videoeditor.template.ws.TemplateService;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class TemplateRepository {
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see the
     * reference before the constructor's field writes are visible.
     */
    private volatile static TemplateRepository instance;

    private TemplateService templateService;
    private TemplateDao templateDao;
    private TemplateListDao templateListDao;
    private TabDao tabDao;
    private LikeDao likeDao;
    private BannerDao bannerDao;
    private CardDao cardDao;
    /**
     * Feed last obtained for tab id "-1". It is written by finalizeFeed in fetchFeedWithCache and
     * by loadLatestFeed, and stays null until one of them runs.
     */
    private VideoFeed latestFeed;

    /**
     * Private so that getInstance is the only way to build the repository. The service comes from
     * WebServiceFactory and every DAO from the same TemplateDatabase instance, so all methods here
     * share one network client and one database.
     */
    private TemplateRepository() {
        templateService = WebServiceFactory.getInstance().create(TemplateService.class);
        templateDao = TemplateDatabase.getInstance().templateDao();
        templateListDao = TemplateDatabase.getInstance().templateListDao();
        tabDao = TemplateDatabase.getInstance().tabDao();
        likeDao = TemplateDatabase.getInstance().likeDao();
        bannerDao = TemplateDatabase.getInstance().bannerDao();
        cardDao = TemplateDatabase.getInstance().cardDao();
    }

    /**
     * Checks the field once without the lock for the common case, then again inside the lock so
     * that two threads racing on the first call still build exactly one repository.
     */
    public static TemplateRepository getInstance() {
        if (instance == null) {
            synchronized (TemplateRepository.class) {
                if (instance == null) {
                    instance = new TemplateRepository();
                }
            }
        }
        return instance;
    }

    public VideoFeed getLatestFeed() {
        return latestFeed;
    }

    /**
     * Plain feed request with no database involvement. Success passes through untouched, and an
     * error is only logged before it reaches the subscriber unchanged.
     */
    public Single<VideoFeed> fetchFeed(final String tabId, int type, int page, int pageSize) {
        return templateService.getVideoFeedByType(tabId, type, page, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed response) throws Exception {
                        onFeedReceived(response);
                    }

                    // Left empty: the success hook of this chain does nothing with the response.
                    public void onFeedReceived(VideoFeed response) throws Exception {
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        onFeedError(error);
                    }

                    public void onFeedError(Throwable error) throws Exception {
                        Debugger.logDebug("TemplateRepository", error.getMessage());
                    }
                });
    }

    /**
     * Requests the red-dot data and, on success, stores its tab list through saveTabs on the
     * single scheduler thread before the response reaches the subscriber. A failure is not turned
     * into a value: onRedDotError throws again, so the chain still ends in an error.
     */
    public Single<RedDotResponse> fetchRedDot() {
        return templateService.getRedDot()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<RedDotResponse>() {
                    @Override
                    public void accept(RedDotResponse response) throws Exception {
                        onRedDotReceived(response);
                    }

                    public void onRedDotReceived(final RedDotResponse response) throws Exception {
                        if (response != null) {
                            saveTabs(response);
                        }
                    }
                }).onErrorReturn(new Function<Throwable, RedDotResponse>() {
                    @Override
                    public RedDotResponse apply(Throwable throwable) throws Exception {
                        return onRedDotError(throwable);
                    }

                    // Rethrows an ApiException as it is and wraps any other throwable in a plain
                    // Exception that keeps its message and cause, so callers can tell
                    // server-reported failures from the rest.
                    public RedDotResponse onRedDotError(Throwable throwable) throws Exception {
                        if (throwable instanceof ApiException) {
                            throw (ApiException) throwable;
                        }
                        throw new Exception(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * Tab lists from the red-dot response are stored only when non-empty, so a null or empty list
     * leaves the table as it was. toTabEntities fills just the id, name, type, label, desktop icon
     * and showLabel, so the default flag and the experiment and paging fields stay unset on this
     * path. Before the insert, the showLabel values are merged with any rows already stored.
     */
    private void saveTabs(RedDotResponse response) {
        List<VideoTabVO> tabs = response.getTabList();
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        List<TabEntity> localTabs = tabDao.queryAll();
        List<TabEntity> newTabs = toTabEntities(tabs);
        if (localTabs != null && localTabs.size() > 0) {
            mergeTabStatus(localTabs, newTabs);
        }
        if (newTabs != null && newTabs.size() > 0) {
            tabDao.insertAll(newTabs);
        }
    }

    /**
     * Carries the local showLabel value 2 (the value markTabAsRead writes) over to a freshly built
     * tab so a refresh does not bring back a label the user already saw. A new tab with showLabel
     * 1 keeps 2 only when its labelId equals the stored one. Example: stored labelId "a" with 2,
     * new labelId "b" with 1, so the new tab stays 1 and shows again. A new tab with any other
     * showLabel takes 2 whenever the stored row has 2. Each tab is looked up by id in the DAO, and
     * tabs with no stored row are left as built.
     */
    private void mergeTabStatus(List<TabEntity> localTabs, List<TabEntity> newTabs) {
        for (int i = 0; i < newTabs.size(); i++) {
            TabEntity newTab = newTabs.get(i);
            if (newTab.getShowLabel() == 1) {
                TabEntity localTab = tabDao.queryById(newTab.getTabId());
                if (localTab == null) {
                    continue;
                }
                if (localTab.getShowLabel() == 2) {
                    if (TextUtils.equals(localTab.getLabelId(), newTab.getLabelId())) {
                        newTab.setShowLabel(2);
                    }
                }
            } else {
                TabEntity localTab = tabDao.queryById(newTab.getTabId());
                if (localTab == null) {
                    continue;
                }
                if (localTab.getShowLabel() == 2) {
                    newTab.setShowLabel(2);
                }
            }
        }
        tabDao.updateAll(localTabs);
    }

    /**
     * First-page shortcut with an empty feedId. The parameter order here is pageSize then page,
     * the reverse of fetchFeed and fetchFeedNoCache.
     */
    public Single<VideoFeed> fetchFeedFirstPage(String tabId, int pageSize, int page) {
        return fetchFeedWithCache(tabId, "", pageSize, page);
    }

    /**
     * Network-first feed load that writes page 0 to the database and reads it back. A successful
     * page-0 response for any tab except "3" is cached. The value returned for page 0 is then the
     * copy rebuilt from the tables, so only fields the entity conversions carry, plus the interest
     * label copied in finalizeFeed, reach the caller. When the request fails, the stored page 0 is
     * returned with isCache set. Other pages are never stored or read back and fail normally.
     */
    public Single<VideoFeed> fetchFeedWithCache(final String tabId, String feedId, int pageSize, final int page) {
        // The request flag becomes 1 once the "template_click_guide" preference is true, and stays
        // 0 otherwise, including when the preference was never written.
        int ignoreTemplateClickGuide = 0;
        boolean isGuide = PrefUtils.getBoolean(BaseApplication.getAppContext().getApplicationContext(), "template_click_guide", false);
        if (isGuide) {
            ignoreTemplateClickGuide = 1;
        }
        // The personalized-content preference defaults to true when it is absent, so the request
        // opts in unless the user turned it off.
        boolean onPref = VideoUtils.getBoolean(BaseApplication.getAppContext().getApplicationContext(), "pref_personalized_content_push", true);

        return templateService.getTabVideoFeed(tabId, feedId, pageSize, page, null, ignoreTemplateClickGuide, onPref)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed response) throws Exception {
                        onFeedReceived(response);
                    }

                    public void onFeedReceived(VideoFeed response) throws Exception {
                        // Tab "3" is skipped here and again in finalizeFeed; it is the tab id
                        // under which addFavorite stores rows in the same list table.
                        if (response != null && !"3".equals(tabId)) {
                            cacheFeed(tabId, response, page);
                        }
                    }
                })
                .onErrorReturn(new Function<Throwable, VideoFeed>() {
                    @Override
                    public VideoFeed apply(Throwable throwable) throws Exception {
                        return recoverFromCache(throwable);
                    }

                    // loadLocalFeed only returns data when page is 0, so for later pages this
                    // always rethrows. Rethrowing uses the same ApiException-or-wrapped rule as
                    // the other error handlers, and the chain then ends in an error.
                    public VideoFeed recoverFromCache(Throwable throwable) throws Exception {
                        VideoFeed local = loadLocalFeed(tabId, page);
                        if (local != null) {
                            local.setIsCache(true);
                            return local;
                        }
                        if (throwable instanceof ApiException) {
                            throw (ApiException) throwable;
                        }
                        throw new Exception(throwable.getMessage(), throwable);
                    }
                }).map(new Function<VideoFeed, VideoFeed>() {
                    @Override
                    public VideoFeed apply(VideoFeed response) throws Exception {
                        return finalizeFeed(response);
                    }

                    // Runs after both success and cache recovery, so both paths end with the same
                    // replacement and filtering.
                    public VideoFeed finalizeFeed(VideoFeed response) throws Exception {
                        VideoFeed newResponse = response;
                        // For page 0 the response is swapped for the rows cacheFeed just wrote.
                        // When the request failed and recovery already returned the stored feed,
                        // this reload simply produces an equal feed. The isCache flag and the user
                        // interest label are copied over because the tables do not hold them.
                        if (page == 0 && !"3".equals(tabId)) {
                            VideoFeed local = loadLocalFeed(tabId, page);
                            if (local != null) {
                                if (response != null && response.isIsCache()) {
                                    local.setIsCache(response.isIsCache());
                                }
                                if (response != null) {
                                    local.setUserInterestLabelVO(response.getUserInterestLabelVO());
                                }
                                newResponse = local;
                            }
                        }
                        // Only the "-1" request updates latestFeed, and it stores the feed after
                        // the page-0 swap, so getLatestFeed returns what the tables hold.
                        if ("-1".equals(tabId)) {
                            latestFeed = newResponse;
                        }
                        // Filtering happens last, on whichever object is returned, so status-89
                        // items are dropped from network, rebuilt and recovered feeds alike.
                        hideUnavailableTemplates(newResponse);
                        return newResponse;

                    }
                });
    }

    /**
     * Camera-tab feed request with no database access. The error handler only rethrows
     * (ApiException as is, anything else wrapped), and the final map returns the response
     * unchanged.
     */
    public Single<VideoFeed> fetchFeedNoCache(String tabId, int type, int page, int pageSize) {
        return templateService.getCameraTabVideoFeed(tabId, type, page, null, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed response) throws Exception {
                        onFeedReceived(response);
                    }

                    public void onFeedReceived(VideoFeed response) throws Exception {
                    }
                }).onErrorReturn(new Function<Throwable, VideoFeed>() {
                    @Override
                    public VideoFeed apply(Throwable throwable) throws Exception {
                        return onFeedError(throwable);
                    }

                    public VideoFeed onFeedError(Throwable throwable) throws Exception {
                        if (throwable instanceof ApiException) {
                            throw (ApiException) throwable;
                        }
                        throw new Exception(throwable.getMessage(), throwable);
                    }
                }).map(new Function<VideoFeed, VideoFeed>() {
                    @Override
                    public VideoFeed apply(VideoFeed response) throws Exception {
                        return finalizeFeed(response);
                    }

                    public VideoFeed finalizeFeed(VideoFeed response) throws Exception {
                        return response;
                    }
                });
    }

    /**
     * Slide-page request whose success hook and map leave the list untouched. Errors are rethrown
     * with the same ApiException-or-wrapped rule.
     */
    public Single<List<VideoFeedVO>> fetchFeedVOList() {
        return templateService.getSlidePage()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<List<VideoFeedVO>>() {
                    @Override
                    public void accept(List<VideoFeedVO> response) throws Exception {
                        onFeedVOsReceived(response);
                    }

                    public void onFeedVOsReceived(List<VideoFeedVO> response) throws Exception {
                    }
                })
                .onErrorReturn(new Function<Throwable, List<VideoFeedVO>>() {
                    @Override
                    public List<VideoFeedVO> apply(Throwable throwable) throws Exception {
                        return onFeedVOsError(throwable);
                    }

                    public List<VideoFeedVO> onFeedVOsError(Throwable throwable) throws Exception {
                        if (throwable instanceof ApiException) {
                            throw (ApiException) throwable;
                        }
                        throw new Exception(throwable.getMessage(), throwable);
                    }
                }).map(new Function<List<VideoFeedVO>, List<VideoFeedVO>>() {
                    @Override
                    public List<VideoFeedVO> apply(List<VideoFeedVO> response) throws Exception {
                        return finalizeFeedVOs(response);
                    }

                    public List<VideoFeedVO> finalizeFeedVOs(List<VideoFeedVO> response) throws Exception {
                        return response;
                    }
                });
    }

    /**
     * Reads the cached page 0 for tab "-1" (the default tab, see loadLocalFeed) from the database
     * on the caller's thread and stores it in latestFeed, which may become null when nothing is
     * cached.
     */
    public VideoFeed loadLatestFeed() {
        latestFeed = TemplateRepository.getInstance().loadLocalFeed("-1", 0);
        return latestFeed;
    }

    /**
     * Serializes the search bodies to JSON, encrypts them and posts the result as a text body. If
     * EncryptKeyHolder reports a load error, a Flowable that fails with that error is returned and
     * no request is made. If the JSON is empty, an empty body is sent unencrypted.
     */
    public Flowable<SearchResponseData> searchTemplates(List<SearchBody> searchBodyList) {
        String bodyJson = JsonUtil.toJson(searchBodyList);
        Debugger.logDebug("TemplateRepository", "search data:" + bodyJson);
        String cipher = "";
        if (!TextUtils.isEmpty(bodyJson)) {
            if (EncryptKeyHolder.getLoadError() != null) {
                return Flowable.error(EncryptKeyHolder.getLoadError());
            }
            // The key held as Base64 text is decoded to raw bytes, the JSON is encrypted with AES
            // in CTR mode without padding using the IV from EncryptUtils, and the ciphertext comes
            // back Base64-encoded, so it can be carried as a UTF-8 string.
            byte[] cipherByte = EncryptUtils.encryptAesToBase64(bodyJson.getBytes(
                    StandardCharsets.UTF_8), EncryptUtils.base64Decode(
                    EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            cipher = new String(cipherByte, StandardCharsets.UTF_8);
        }
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), cipher);
        return templateService.searchVideos(requestBody);
    }

    /**
     * Turns each list row into a LikeEntity holding only its feedId and timestamp, encrypts the
     * JSON the same way as searchTemplates and posts it. A key load error fails the Single before
     * any request. Success passes the server string through, and errors are rethrown in the
     * ApiException-or-wrapped form.
     */
    public Single<String> syncLikes(List<TemplateListEntity> entities) {
        List<LikeEntity> likes = new ArrayList<>();
        for (TemplateListEntity entity : entities) {
            LikeEntity tmp = new LikeEntity();
            tmp.setFeedId(entity.getFeedId());
            tmp.setUpDateTime(entity.getTimestamp());
            likes.add(tmp);
        }
        String bodyJson = JsonUtil.toJson(likes);
        Debugger.logDebug("TemplateRepository", "search data:" + bodyJson);
        String cipher = "";
        if (!TextUtils.isEmpty(bodyJson)) {
            if (EncryptKeyHolder.getLoadError() != null) {
                return Single.error(EncryptKeyHolder.getLoadError());
            }
            byte[] cipherByte = EncryptUtils.encryptAesToBase64(bodyJson.getBytes(
                    StandardCharsets.UTF_8), EncryptUtils.base64Decode(
                    EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            cipher = new String(cipherByte, StandardCharsets.UTF_8);
        }
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), cipher);
        return templateService.syncLike(requestBody)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        onSyncLikesReceived(response);
                    }

                    public void onSyncLikesReceived(String response) throws Exception {
                    }
                }).onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        return onSyncLikesError(throwable);
                    }

                    public String onSyncLikesError(Throwable throwable) throws Exception {
                        if (throwable instanceof ApiException) {
                            throw (ApiException) throwable;
                        }
                        throw new Exception(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * Rebuilds a feed from the tab, list, banner and card tables, or returns null. The second
     * argument must be 0, and callers pass their page number, so only the first page is ever
     * served from the database. A null result also covers an empty tab id, an empty tab table, an
     * unknown tab, and a tab with no list, banner or card rows.
     */
    public VideoFeed loadLocalFeed(String tabId, int type) {
        if (TextUtils.isEmpty(tabId) || type != 0) { // param check
            return null;
        }

        List<TabEntity> tabs = tabDao.queryAll();
        if (tabs == null || tabs.size() == 0) {
            return null;
        }

        TabEntity fetchTab = null;
        String fetchTabId = null;
        // Tab id "-1" resolves to the first stored tab whose defaultValue is 1 (set by
        // toTabEntitiesForFeed for the tab the server named). With no such tab, it falls back to
        // the first row returned by queryAll.
        if ("-1".equals(tabId)) {
            for (TabEntity tab : tabs) {
                if (tab.getDefaultValue() == 1) {
                    fetchTabId = tab.getTabId();
                    fetchTab = tab;
                    break;
                }
            }
            if (TextUtils.isEmpty(fetchTabId)) {
                fetchTabId = tabs.get(0).getTabId();
                fetchTab = tabs.get(0);
            }
        } else {
            // Any other id must match a stored tab row. Rows cached for a tab that has no tab row
            // are never served.
            for (TabEntity tab : tabs) {
                if (tabId.equals(tab.getTabId())) {
                    fetchTab = tab;
                    break;
                }
            }
            if (fetchTab == null) {
                return null;
            }
            fetchTabId = tabId;
        }
        List<TemplateListEntity> list = templateListDao.getByTab(fetchTabId);
        List<BannerEntity> bannerList = bannerDao.queryByTabId(fetchTabId);
        List<CardEntity> cardList = cardDao.queryByTabId(fetchTabId);
        // Any one non-empty list is enough to build a feed; the other two then come back as empty
        // lists.
        if ((list == null || list.size() == 0)
                && (bannerList == null || bannerList.size() == 0)
                && (cardList == null || cardList.size() == 0)) {
            return null;
        }
        // The full tab list is attached only for "-1", matching cacheFeed, which stores tabs only
        // for that request.
        return buildLocalFeed(tabs, list, bannerList, cardList, fetchTab, "-1".equals(tabId));
    }

    /**
     * Sets showLabel to 2 for a stored tab; mergeTabStatus later keeps that value across
     * refreshes. An unknown id does nothing.
     */
    public void markTabAsRead(String tabId) {
        TabEntity existEntity = tabDao.queryById(tabId);
        if (existEntity != null) {
            existEntity.setShowLabel(2);
            tabDao.updateTab(existEntity);
        }
    }

    /**
     * Writes a first-page response to the database; other pages, an empty tab id or a null
     * response are ignored. For "-1" the tab table is refreshed as well. In that case a response
     * without tabs returns early, so its feeds, banners and cards are not stored either.
     */
    private void cacheFeed(String tabId, VideoFeed response, int page) {
        if (TextUtils.isEmpty(tabId) || response == null || page != 0) {
            return;
        }
        List<VideoFeedVO> feeds = response.getFeedList();
        List<BannerResponseData.BannerListBean> banners = response.getOpBannerList();
        List<VideoFeedCardVO> cards = response.getFeedCardList();
        // Stored tabs missing from the new list lose their cached list, banner and card rows.
        // Their tab rows are not deleted here.
        if ("-1".equals(tabId)) {
            List<VideoTabVO> tabs = response.getTabList();
            if (tabs == null || tabs.size() == 0) {
                return;
            }
            String defaultTabId = response.getTabId();
            List<TabEntity> localTabs = tabDao.queryAll();
            List<TabEntity> newTabs = toTabEntitiesForFeed(response, tabs, defaultTabId);
            if (localTabs != null && localTabs.size() > 0) {
                List<TabEntity> invalidLocalTabs = new ArrayList<>();
                for (TabEntity tab : localTabs) {
                    // Rows with an empty tab id are skipped, so no cache delete runs with an empty
                    // key.
                    if (TextUtils.isEmpty(tab.getTabId())) {
                        continue;
                    }
                    if (newTabs != null) {
                        boolean isContain = false;
                        for (TabEntity newTab : newTabs) {
                            if (tab.getTabId().equals(newTab.getTabId())) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            invalidLocalTabs.add(tab);
                        }
                    } else {
                        invalidLocalTabs.add(tab);
                    }
                }
                if (invalidLocalTabs.size() > 0) {
                    for (TabEntity invalidTab : invalidLocalTabs) {
                        templateListDao.deleteById(invalidTab.getTabId());
                        bannerDao.deleteByTabId(invalidTab.getTabId());
                        cardDao.deleteByTabId(invalidTab.getTabId());
                    }
                }
                // Must run before insertAll so the new rows already carry the merged showLabel
                // values when they replace or join the stored ones.
                mergeTabStatus(localTabs, newTabs);
            }
            if (newTabs != null && newTabs.size() > 0) {
                tabDao.insertAll(newTabs);
            }
        }
        // Keyed by the tab id in the response, not the requested one. A "-1" request therefore
        // stores its lists under the real default tab id, which is how loadLocalFeed finds them
        // through the defaultValue flag.
        replaceCachedFeed(response.getTabId(), feeds, banners, cards);
    }

    /**
     * Deletes before inserting, so the tab ends up holding exactly this response's items. Null
     * input lists become empty lists and leave the tab with no rows of that kind.
     */
    private void replaceCachedFeed(String tabId, List<VideoFeedVO> feeds, List<BannerResponseData.BannerListBean> banners, List<VideoFeedCardVO> cards) {
        templateListDao.deleteById(tabId);
        bannerDao.deleteByTabId(tabId);
        cardDao.deleteByTabId(tabId);
        List<TemplateListEntity> entities = toTemplateEntities(tabId, feeds);
        List<BannerEntity> bannerEntities = toBannerEntities(tabId, banners);
        List<CardEntity> cardEntityList = toCardEntities(tabId, cards);
        templateListDao.insertAll(entities);
        bannerDao.insertAll(bannerEntities);
        cardDao.insertAll(cardEntityList);
    }

    /**
     * Paging and experiment fields come from the tab row, because cacheFeed copies them onto every
     * tab row from the response. The tab list is filled only when isLatestFeed is true; otherwise
     * it is null.
     */
    private VideoFeed buildLocalFeed(List<TabEntity> tabs, List<TemplateListEntity> listEntities, List<BannerEntity> bannerEntities,
                                     List<CardEntity> cardEntities, TabEntity tab, boolean isLatestFeed) {
        List<VideoFeedVO> feedList = toFeedVOs(listEntities);
        List<BannerResponseData.BannerListBean> bannerList = toBannerBeans(bannerEntities);
        List<VideoFeedCardVO> cardList = toCardVOs(cardEntities);
        if (isLatestFeed) {
            List<VideoTabVO> tabList = toVideoTabVOs(tabs);
            return new VideoFeed(tab.getTabId(), feedList, tabList, tab.getExpId(), tab.getExpParam(),
                    bannerList, cardList, null, tab.getNumber(), tab.getSum(), tab.getOffset(), tab.getExtraParams());
        } else {
            return new VideoFeed(tab.getTabId(), feedList, null, tab.getExpId(),
                    tab.getExpParam(), bannerList, cardList, null, tab.getNumber(), tab.getSum(), tab.getOffset(), tab.getExtraParams());
        }
    }

    /**
     * Inverse of toTemplateEntities; both must change together. A null list yields an empty list.
     */
    private List<VideoFeedVO> toFeedVOs(List<TemplateListEntity> entities) {
        List<VideoFeedVO> voList = new ArrayList<>();
        if (entities == null) {
            return voList;
        }
        for (TemplateListEntity entity : entities) {
            // The editableCaption column holds the caption list as JSON text, written by
            // JsonUtil.toJson in the entity conversions.
            List<Integer> cutOut = JsonUtil.fromJsonType(entity.getEditableCaption(), new TypeToken<List<Integer>>() {
            });
            VideoFeedVO feed = new VideoFeedVO(
                    entity.getFeedId(), entity.getSourceSoloopId(), entity.getSourceUserName(), entity.getSourceAvatarUrl(),
                    entity.getVideoType(), entity.getSourceType(), entity.getTitle(), entity.getDescription(),
                    entity.getVideoFileUrl(), entity.getCoverFileUrl(), entity.getUsage(), entity.getPlayCount(), entity.getLabel(),
                    entity.getLabelType(), entity.getScaleType(), entity.getVideoWidth(), entity.getVideoHeight(),
                    entity.getKeepVoice(), entity.getExtraTag(), entity.getEditableClip(), cutOut, entity.getResourceUrl(),
                    entity.getUuid(), entity.getVideoResourceStatus(), entity.getMaterialStatus(), entity.getLikeCount(),
                    entity.getLikeStatus(), entity.getShareCount(), entity.getShareTitle(), entity.getShareContent(),
                    entity.getUploadState(), entity.getTag(), entity.getTagUrl(), entity.getTagId(), entity.getClipCount());
            feed.setMusicUrl(entity.getMusicUrl());
            // Stored in whole seconds and widened back to milliseconds. Example: 15500 ms is
            // stored as 15 and read back as 15000 ms.
            feed.setVideoDuration(entity.getVideoDuration() * 1000L);
            String partTimeListStr = entity.getPartTimeList();
            // Parsed only when the column is not null; otherwise the part-time list on the VO
            // stays as its constructor left it.
            if (partTimeListStr != null) {
                List<Long> partTimeList = JsonUtil.fromJsonType(partTimeListStr, new TypeToken<List<Long>>() {
                });
                feed.setPartTimeList(partTimeList);
            }
            feed.setGifCoverFileUrl(entity.getGifCoverFileUrl());
            feed.setBadgeType(entity.getTagType());
            feed.setAutoPlayUrl(entity.getAutoPlayUrl());
            // The thumbnailUrl, previewUrl and subtitle columns hold JSON lists of font ids, color
            // subtitle ids and caption style ids. toTemplateEntities and toTemplateListEntity
            // write them in the same pairing.
            List<String> fontIdList = JsonUtil.fromJsonType(entity.getThumbnailUrl(), new TypeToken<List<String>>() {
            });
            feed.setFontIdList(fontIdList);
            List<String> colorSubtitleIdList = JsonUtil.fromJsonType(entity.getPreviewUrl(), new TypeToken<List<String>>() {
            });
            feed.setColorSubtitleIdList(colorSubtitleIdList);
            List<String> captionStyleIdList = JsonUtil.fromJsonType(entity.getSubtitle(), new TypeToken<List<String>>() {
            });
            feed.setCaptionStyleIdList(captionStyleIdList);
            List<String> editableShootTypes = JsonUtil.fromJsonType(entity.getEditableShootTypes(), new TypeToken<List<String>>() {
            });
            feed.setEditableShootTypes(editableShootTypes);
            // The row timestamp doubles as the like time; addFavorite sets it to the moment the
            // favorite was added.
            feed.setLikeTime(entity.getTimestamp());
            feed.setAttachment(entity.getAttachment());
            feed.setCoverTransUrl(entity.getCoverTransUrl());
            voList.add(feed);
        }
        return voList;
    }

    /**
     * Inverse of toBannerEntities. A null list yields an empty list.
     */
    private List<BannerResponseData.BannerListBean> toBannerBeans(List<BannerEntity> bannerEntities) {
        List<BannerResponseData.BannerListBean> bannerList = new ArrayList<>();
        if (bannerEntities == null) {
            return bannerList;
        }
        for (BannerEntity entity : bannerEntities) {
            BannerResponseData.BannerListBean bean = new BannerResponseData.BannerListBean();
            bean.setId(entity.getBannerId());
            bean.setBannerContent(entity.getBannerContent());
            bean.setBannerIcon(entity.getBannerIconUrl());
            bean.setBannerTitle(entity.getBannerTitle());
            bean.setBannerUrl(entity.getBannerUrl());
            bannerList.add(bean);
        }
        return bannerList;
    }

    /**
     * Inverse of toCardEntities. The cardSubtitle column carries the GIF cover URL in both
     * directions.
     */
    private List<VideoFeedCardVO> toCardVOs(List<CardEntity> cardEntityList) {
        List<VideoFeedCardVO> cardList = new ArrayList<>();
        if (cardEntityList == null) {
            return cardList;
        }
        for (CardEntity entity : cardEntityList) {
            VideoFeedCardVO card = new VideoFeedCardVO();
            card.setTopicCardId(entity.getTopicCardId());
            card.setCoverUrl(entity.getCoverUrl());
            card.setCardTitle(entity.getCardTitle());
            card.setCardDescription(entity.getCardDescription());
            card.setCardName(entity.getCardName());
            card.setPlacement(entity.getPlacement());
            card.setShow(entity.getShow());
            card.setCardType(entity.getCardType());
            card.setCardUrl(entity.getCardUrl());
            card.setGifCoverUrl(entity.getCardSubtitle());
            cardList.add(card);
        }
        return cardList;
    }

    /**
     * Tags every card with the tab id so replaceCachedFeed and loadLocalFeed can delete and query
     * by tab. A null list yields an empty list.
     */
    private List<CardEntity> toCardEntities(String tabId, List<VideoFeedCardVO> list) {
        List<CardEntity> entityList = new ArrayList<>();
        if (list == null) {
            Debugger.logDebug("TemplateRepository", "transferBannerVO, bannerListBeanList is null");
            return entityList;
        }
        for (VideoFeedCardVO card : list) {
            CardEntity entity = new CardEntity();
            entity.setTabId(tabId);
            entity.setTopicCardId(card.getTopicCardId());
            entity.setCoverUrl(card.getCoverUrl());
            entity.setCardTitle(card.getCardTitle());
            entity.setCardDescription(card.getCardDescription());
            entity.setCardName(card.getCardName());
            entity.setPlacement(card.getPlacement());
            entity.setShow(card.getShow());
            entity.setCardType(card.getCardType());
            entity.setCardUrl(card.getCardUrl());
            entity.setCardSubtitle(card.getGifCoverUrl());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Builds one list-table row per VO for the given tab. Durations are cut to whole seconds, and
     * list fields are stored as JSON text that toFeedVOs parses back. Every row gets uploadState
     * 1. A null list yields an empty list.
     */
    private List<TemplateListEntity> toTemplateEntities(String tabId, List<VideoFeedVO> feedVOS) {
        List<TemplateListEntity> entityList = new ArrayList<>();
        if (feedVOS == null) {
            Debugger.logDebug("TemplateRepository", "transferFeedVO, feedVOS is null");
            return entityList;
        }
        for (VideoFeedVO feed : feedVOS) {
            TemplateListEntity entity = new TemplateListEntity();
            entity.setFeedId(feed.getFeedId());
            entity.setTabId(tabId);
            entity.setSourceSoloopId(feed.getSourceSoloopId());
            entity.setSourceUserName(feed.getSourceUserName());
            entity.setSourceAvatarUrl(feed.getSourceAvatarUrl());
            entity.setSourceType(feed.getSourceUserType());
            entity.setTitle(feed.getTitle());
            entity.setVideoType(feed.getVideoType());
            entity.setDescription(feed.getDescription());
            entity.setVideoFileUrl(feed.getVideoFileUrl());
            entity.setCoverFileUrl(feed.getCoverFileUrl());
            entity.setResourceUrl(feed.getResourceUrl());
            entity.setUsage(feed.getUsage());
            entity.setPlayCount(feed.getPlayCount());
            entity.setLikeCount(feed.getLikeCount());
            entity.setLikeStatus(feed.getLikeStatus());
            entity.setShareCount(feed.getShareCount());
            entity.setLikeStatus(feed.getLikeStatus());
            entity.setTimestamp(feed.getLikeTime());
            entity.setLabel(feed.getLabel());
            entity.setLabelType(feed.getLabelType());
            entity.setScaleType(feed.getScaleType());
            entity.setVideoWidth(feed.getVideoWidth());
            entity.setVideoHeight(feed.getVideoHeight());
            entity.setKeepVoice(feed.isKeepVoice());
            // timelineContent is stored in the extraTag column, which toFeedVOs hands back to the
            // VO constructor.
            entity.setExtraTag(feed.getTimelineContent());
            entity.setEditableClip(feed.getEditableClip());
            entity.setClipCount(feed.getEditableClipSize());
            entity.setEditableCaption(JsonUtil.toJson(feed.getEditableCaption()));
            entity.setUploadState(1);
            entity.setVideoResourceStatus(feed.getVideoResourceStatus());
            entity.setMaterialStatus(feed.getMaterialStatus());
            entity.setShareTitle(feed.getShareTitle());
            entity.setShareContent(feed.getShareContent());
            entity.setGifCoverFileUrl(feed.getGifCoverFileUrl());
            entity.setPartTimeList(JsonUtil.toJson(feed.getPartTimeList()));
            entity.setTag(feed.getTag());
            entity.setTagUrl(feed.getTagUrl());
            entity.setTagId(feed.getTagId());
            entity.setTagType(feed.getBadgeType());
            entity.setAutoPlayUrl(feed.getAutoPlayUrl());
            entity.setSubtitle(JsonUtil.toJson(feed.getCaptionStyleIdList()));
            entity.setThumbnailUrl(JsonUtil.toJson(feed.getFontIdList()));
            entity.setPreviewUrl(JsonUtil.toJson(feed.getColorSubtitleIdList()));
            entity.setMusicUrl(feed.getMusicUrl());
            // Integer division truncates, so any sub-second part of the duration is lost on the
            // way in.
            entity.setVideoDuration((int) (feed.getVideoDuration() / 1000L));
            entity.setEditableShootTypes(JsonUtil.toJson(feed.getEditableShootTypes()));
            entity.setAttachment(feed.getAttachment());
            entity.setCoverTransUrl(feed.getCoverTransUrl());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Single-item form of the same mapping, used by addFavorite. A null VO yields an entity with
     * no fields set, not null.
     */
    private TemplateListEntity toTemplateListEntity(String tabId, VideoFeedVO feed) {
        TemplateListEntity entity = new TemplateListEntity();
        if (feed == null) {
            Debugger.logDebug("TemplateRepository", "transferFeedVO, feedVOS is null");
            return entity;
        }

        entity.setFeedId(feed.getFeedId());
        entity.setTabId(tabId);
        entity.setSourceSoloopId(feed.getSourceSoloopId());
        entity.setSourceUserName(feed.getSourceUserName());
        entity.setSourceAvatarUrl(feed.getSourceAvatarUrl());
        entity.setSourceType(feed.getSourceUserType());
        entity.setTitle(feed.getTitle());
        entity.setVideoType(feed.getVideoType());
        entity.setDescription(feed.getDescription());
        entity.setVideoFileUrl(feed.getVideoFileUrl());
        entity.setCoverFileUrl(feed.getCoverFileUrl());
        entity.setResourceUrl(feed.getResourceUrl());
        entity.setUsage(feed.getUsage());
        entity.setPlayCount(feed.getPlayCount());
        entity.setLikeCount(feed.getLikeCount());
        entity.setLikeStatus(feed.getLikeStatus());
        entity.setTimestamp(feed.getLikeTime());
        entity.setShareCount(feed.getShareCount());
        entity.setLabel(feed.getLabel());
        entity.setLabelType(feed.getLabelType());
        entity.setScaleType(feed.getScaleType());
        entity.setVideoWidth(feed.getVideoWidth());
        entity.setVideoHeight(feed.getVideoHeight());
        entity.setKeepVoice(feed.isKeepVoice());
        entity.setExtraTag(feed.getTimelineContent());
        entity.setEditableClip(feed.getEditableClip());
        entity.setClipCount(feed.getEditableClipSize());
        entity.setEditableCaption(JsonUtil.toJson(feed.getEditableCaption()));
        entity.setUploadState(1);
        entity.setVideoResourceStatus(feed.getVideoResourceStatus());
        entity.setMaterialStatus(feed.getMaterialStatus());
        entity.setShareTitle(feed.getShareTitle());
        entity.setShareContent(feed.getShareContent());
        entity.setGifCoverFileUrl(feed.getGifCoverFileUrl());
        entity.setPartTimeList(JsonUtil.toJson(feed.getPartTimeList()));
        entity.setTag(feed.getTag());
        entity.setTagUrl(feed.getTagUrl());
        entity.setTagId(feed.getTagId());
        entity.setTagType(feed.getBadgeType());
        entity.setAutoPlayUrl(feed.getAutoPlayUrl());
        entity.setSubtitle(JsonUtil.toJson(feed.getCaptionStyleIdList()));
        entity.setThumbnailUrl(JsonUtil.toJson(feed.getFontIdList()));
        entity.setPreviewUrl(JsonUtil.toJson(feed.getColorSubtitleIdList()));
        entity.setMusicUrl(feed.getMusicUrl());
        entity.setVideoDuration((int) (feed.getVideoDuration() / 1000L));
        entity.setEditableShootTypes(JsonUtil.toJson(feed.getEditableShootTypes()));
        entity.setAttachment(feed.getAttachment());
        entity.setCoverTransUrl(feed.getCoverTransUrl());
        return entity;
    }

    /**
     * Every banner is tagged with the tab id so it is deleted and reloaded together with that
     * tab's feed.
     */
    private List<BannerEntity> toBannerEntities(String tabId, List<BannerResponseData.BannerListBean> list) {
        List<BannerEntity> entityList = new ArrayList<>();
        if (list == null) {
            Debugger.logDebug("TemplateRepository", "transferBannerVO, bannerListBeanList is null");
            return entityList;
        }
        for (BannerResponseData.BannerListBean bean : list) {
            BannerEntity entity = new BannerEntity();
            entity.setTabId(tabId);
            entity.setBannerContent(bean.getBannerContent());
            entity.setBannerTitle(bean.getBannerTitle());
            entity.setBannerIconUrl(bean.getBannerIcon());
            entity.setBannerUrl(bean.getBannerUrl());
            entity.setBannerId(bean.getId());
            entityList.add(entity);
        }
        return entityList;
    }

    /**
     * Rebuilds the VO tab list for a "-1" feed, including the stored showLabel, so callers see
     * merged label state.
     */
    private List<VideoTabVO> toVideoTabVOs(List<TabEntity> tabEntities) {
        List<VideoTabVO> voList = new ArrayList<>();
        for (TabEntity tab : tabEntities) {
            voList.add(new VideoTabVO(tab.getTabId(), tab.getName(), tab.getTabType(),
                    tab.getLabelId(), tab.getLabelName(), tab.getDesktopIcon(), tab.getShowLabel()));
        }
        return voList;
    }

    /**
     * Tab rows for the "-1" feed response. Unlike toTabEntities, these also mark the default tab
     * and copy the response-level experiment, attachment and paging fields onto every row.
     */
    private List<TabEntity> toTabEntitiesForFeed(VideoFeed response, List<VideoTabVO> tabs, String defaultTabId) {
        List<TabEntity> entities = new ArrayList<>();
        for (VideoTabVO tab : tabs) {
            TabEntity tabEntity = new TabEntity();
            tabEntity.setTabId(tab.getTabId());
            tabEntity.setName(tab.getName());
            tabEntity.setTabType(tab.getTabType());
            tabEntity.setLabelId(tab.getLabelId());
            tabEntity.setLabelName(tab.getLabelName());
            tabEntity.setDesktopIcon(tab.isDesktopIcon());
            // showLabel starts at 1 only when both the label id and the label name are non-empty,
            // otherwise at 0; mergeTabStatus may then raise it to 2.
            if (TextUtil.isEmpty(tab.getLabelId()) || TextUtil.isEmpty(tab.getLabelName())) {
                tabEntity.setShowLabel(0);
            } else {
                tabEntity.setShowLabel(1);
            }
            // Exactly the tabs whose id equals the response's own tab id get defaultValue 1, which
            // loadLocalFeed("-1") searches for.
            if (defaultTabId.equals(tab.getTabId())) {
                tabEntity.setDefaultValue(1);
            } else {
                tabEntity.setDefaultValue(0);
            }
            // Each tab receives the same values, because they belong to the response rather than
            // to any one tab; buildLocalFeed reads them back from whichever tab it resolves.
            tabEntity.setExpId(response.getExpId());
            tabEntity.setExpParam(response.getExpParam());
            tabEntity.setExtraParams(response.getAttachment());
            tabEntity.setNumber(response.getNumber());
            tabEntity.setOffset(response.getOffset());
            tabEntity.setSum(response.getSum());
            entities.add(tabEntity);
        }
        return entities;
    }

    /**
     * Tab rows from the red-dot response carry only identity and label fields; the default flag
     * and the paging fields are left to the entity's defaults.
     */
    private List<TabEntity> toTabEntities(List<VideoTabVO> tabs) {
        List<TabEntity> entities = new ArrayList<>();
        for (VideoTabVO tab : tabs) {
            TabEntity tabEntity = new TabEntity();
            tabEntity.setTabId(tab.getTabId());
            tabEntity.setName(tab.getName());
            tabEntity.setTabType(tab.getTabType());
            tabEntity.setLabelId(tab.getLabelId());
            tabEntity.setLabelName(tab.getLabelName());
            tabEntity.setDesktopIcon(tab.isDesktopIcon());
            if (TextUtil.isEmpty(tab.getLabelId()) || TextUtil.isEmpty(tab.getLabelName())) {
                tabEntity.setShowLabel(0);
            } else {
                tabEntity.setShowLabel(1);
            }
            entities.add(tabEntity);
        }
        return entities;
    }


    /**
     * Maps a VO to the separate template table used by saveTemplate, cacheVideoFeedByType and the
     * upload callbacks. Unlike the list-table mapping, it stores the pictorial sync flags and
     * leaves duration, tag and autoplay fields unset.
     */
    private TemplateEntity toTemplateEntity(VideoFeedVO feed) {
        TemplateEntity entity = new TemplateEntity();
        entity.setFeedId(feed.getFeedId());
        entity.setSourceSoloopId(feed.getSourceSoloopId());
        entity.setSourceUserName(feed.getSourceUserName());
        entity.setSourceAvatarUrl(feed.getSourceAvatarUrl());
        entity.setTitle(feed.getTitle());
        entity.setDescription(feed.getDescription());
        entity.setVideoFileUrl(feed.getVideoFileUrl());
        entity.setCoverFileUrl(feed.getCoverFileUrl());
        entity.setResourceUrl(feed.getResourceUrl());
        entity.setUsage(feed.getUsage());
        entity.setPlayCount(feed.getPlayCount());
        entity.setLikeCount(feed.getLikeCount());
        entity.setLikeStatus(feed.getLikeStatus());
        entity.setShareCount(feed.getShareCount());
        entity.setLabel(feed.getLabel());
        entity.setLabelType(feed.getLabelType());
        entity.setScaleType(feed.getScaleType());
        entity.setVideoWidth(feed.getVideoWidth());
        entity.setVideoHeight(feed.getVideoHeight());
        entity.setKeepVoice(feed.isKeepVoice());
        entity.setExtraTag(feed.getTimelineContent());
        entity.setEditableClip(feed.getEditableClip());
        entity.setClipCount(feed.getEditableClipSize());
        entity.setVideoType(feed.getVideoType());
        entity.setEditableCaption(JsonUtil.toJson(feed.getEditableCaption()));
        // uploadState 1 marks rows built from server data; removeInvalidEntities prunes only rows
        // with that state, and onUploadError sets -1 instead.
        entity.setUploadState(1);
        entity.setVideoResourceStatus(feed.getVideoResourceStatus());
        entity.setMaterialStatus(feed.getMaterialStatus());
        entity.setShareTitle(feed.getShareTitle());
        entity.setShareContent(feed.getShareContent());
        entity.setIsSuccessSynchronizeToPictorial(feed.isSuccessSynchronizeToPictorial());
        entity.setSynchronizeToPictorial(feed.isSynchronizeToPictorial());
        entity.setGifCoverFileUrl(feed.getGifCoverFileUrl());
        entity.setPartTimeList(JsonUtil.toJson(feed.getPartTimeList()));
        // These three JSON id lists go into the musicUrl, musicName and musicId columns of
        // TemplateEntity, a different column pairing from the list table.
        entity.setMusicUrl(JsonUtil.toJson(feed.getColorSubtitleIdList()));
        entity.setMusicName(JsonUtil.toJson(feed.getFontIdList()));
        entity.setMusicId(JsonUtil.toJson(feed.getCaptionStyleIdList()));
        entity.setCoverTransUrl(feed.getCoverTransUrl());
        return entity;
    }

    /**
     * Removes items whose material status is 89 in place through the iterator, so the feed list
     * must be mutable. A null feed or an empty list is left alone.
     */
    private void hideUnavailableTemplates(VideoFeed feed) {
        if (feed == null) {
            return;
        }
        List<VideoFeedVO> feedList = feed.getFeedList();

        if (feedList == null || feedList.size() == 0) {
            return;
        }

        Iterator<VideoFeedVO> iterator = feedList.iterator();
        while (iterator.hasNext()) {
            VideoFeedVO feedVO = iterator.next();
            if (feedVO.getMaterialStatus() == 89) {
                Debugger.logDebug("TemplateRepository", "hideTemplateUnavailableInLatestVersion, remove.");
                iterator.remove();
            }
        }
    }

    /**
     * Deferred database write: nothing happens until subscription, and with no scheduler applied
     * it runs on the subscribing thread. onUploadSuccess and onUploadError rely on this when they
     * call subscribe() inline.
     */
    public Single<String> saveTemplate(final TemplateEntity entity) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                saveTemplateToDb(entity, emitter);
            }
        });
    }

    /**
     * Inserts when no row has this feedId, otherwise updates. A negative DAO result is reported as
     * an error, and zero or more as success.
     */
    private void saveTemplateToDb(TemplateEntity entity, SingleEmitter<String> emitter) throws Exception {
        long result;
        TemplateEntity existEntity = templateDao.getById(entity.getFeedId());
        if (existEntity == null) {
            result = templateDao.insert(entity);
        } else {
            result = templateDao.update(entity);
        }
        if (result < 0) {
            emitter.onError(new Throwable("saveDB error"));
        } else {
            emitter.onSuccess("saveDB success");
        }
    }


    /**
     * Deletes by the given id when subscribed and then always reports success. An exception thrown
     * by the DAO inside subscribe reaches the subscriber as an error.
     */
    public Single<String> deleteTemplate(final String uuid) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                deleteTemplateFromDb(uuid, emitter);
            }
        });
    }

    private void deleteTemplateFromDb(String uuid, SingleEmitter<String> emitter) throws Exception {
        templateDao.deleteById(uuid);
        emitter.onSuccess("delete success");
    }

    /**
     * Synchronous lookup on the caller's thread; returns whatever the DAO returns, including null
     * for an unknown id.
     */
    public TemplateEntity getTemplate(String uuid) {
        return templateDao.getById(uuid);
    }

    /**
     * Refreshes the template table for one tab and type from the server, then always answers from
     * the database. A failed request is turned into an empty VideoFeed. The caching step runs only
     * on success, so stored rows are kept on failure and still returned.
     */
    public Single<List<TemplateEntity>> fetchTemplatesByType(final String tabId, final int type) {
        Debugger.logDebug("TemplateRepository", "getVideoFeedByType, video type : " + type);
        return templateService.getVideoFeedByType(tabId, type, 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single())
                .doOnSuccess(feed -> cacheVideoFeedByType(tabId, type, feed))
                .onErrorReturn(new Function<Throwable, VideoFeed>() {
                    @Override
                    public VideoFeed apply(Throwable throwable) throws Exception {
                        return onTemplateTypeError(throwable);
                    }

                    // Logs and substitutes an empty feed so that the following map still runs and
                    // serves the stored templates.
                    public VideoFeed onTemplateTypeError(Throwable throwable) throws Exception {
                        Debugger.logError("TemplateRepository", "getVideoFeedByType, error");
                        return new VideoFeed();
                    }
                })
                .map(new Function<VideoFeed, List<TemplateEntity>>() {
                    @Override
                    public List<TemplateEntity> apply(VideoFeed feed) throws Exception {
                        return loadTemplatesByType(feed);
                    }

                    // Reads the stored rows for the tab and type. For type 0, rows of type 4 for
                    // the same tab are appended, so one list holds both. The feed argument is only
                    // used for logging its size.
                    public List<TemplateEntity> loadTemplatesByType(VideoFeed feed) throws Exception {
                        List<TemplateEntity> map = templateDao.getByTabAndType(tabId, type);
                        if (type == 0) {
                            List<TemplateEntity> tutorialList = templateDao.getByTabAndType(tabId, 4);
                            if (tutorialList != null) {
                                map.addAll(tutorialList);
                            }
                        }
                        Debugger.logDebug("TemplateRepository", "getVideoFeedByType, VideoFeed size : " + (feed.getFeedList() == null ? 0 : feed.getFeedList().size()));
                        Debugger.logDebug("TemplateRepository", "getVideoFeedByType, map size : " + (map != null ? map.size() : 0));
                        return map;
                    }
                });
    }

    /**
     * Brings the stored rows in line with the server list. The two removals run before insertAll
     * so the fresh rows are not deleted right after being written. An empty or null list still
     * prunes every server-sourced row of that tab and type.
     */
    private void cacheVideoFeedByType(String tabId, int type, VideoFeed feed) throws Exception {
        List<VideoFeedVO> feedList = feed.getFeedList();

        if (feedList != null && feedList.size() > 0) {
            removeInvalidEntities(feedList, tabId, type);
            removeIterateEntities(feedList, tabId, type);
            List<TemplateEntity> entities = new ArrayList<>();
            for (VideoFeedVO feedVO : feedList) {
                entities.add(toTemplateEntity(feedVO));
            }
            templateDao.insertAll(entities);
        } else {
            removeInvalidEntities(new ArrayList<VideoFeedVO>(), tabId, type);
        }
    }

    /**
     * Deletes each stored row with uploadState 1 whose feedId is not in the server list. Rows in
     * any other upload state are kept whatever the list holds. Example: stored ids a, b and server
     * ids b, c, so only a is deleted.
     */
    private void removeInvalidEntities(List<VideoFeedVO> feedVOS, String tabId, int type) {
        List<TemplateEntity> entities = templateDao.getByTabAndType(tabId, type);
        if (entities == null) {
            return;
        }
        for (TemplateEntity entity : entities) {
            if (entity.getUploadState() != 1) {
                continue;
            }
            boolean isContain = false;
            for (VideoFeedVO feedVO : feedVOS) {
                if (TextUtils.equals(entity.getFeedId(), feedVO.getFeedId())) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                Debugger.logDebug("TemplateRepository", "removeInvalidEntity, delete entity[" + entity.getTitle() + "] from db .");
                templateDao.deleteById(entity.getFeedId());
            }
        }
    }

    /**
     * Deletes every stored row whose uuid matches a server item's uuid, by that row's feedId, so
     * the copy built from the server item replaces it on insert. With n server items and m stored
     * rows this makes n times m comparisons.
     */
    private void removeIterateEntities(List<VideoFeedVO> feedVOS, String tabId, int type) {
        List<TemplateEntity> entities = templateDao.getByTabAndType(tabId, type);
        if (entities == null) {
            return;
        }
        for (VideoFeedVO feedVO : feedVOS) {
            for (TemplateEntity entity : entities) {
                if (TextUtils.equals(feedVO.getUuid(), entity.getUuid())) {
                    Debugger.logDebug("TemplateRepository", "removeIterateEntity, delete entity[" + entity.getTitle() + "] from db .");
                    templateDao.deleteById(entity.getFeedId());
                }
            }
        }
    }

    /**
     * Single VO lookup; the given id is passed to getVideoFeedByFeedId.
     */
    public Flowable<VideoFeedVO> fetchVideoFeedVO(String uuid) {
        return templateService.getVideoFeedByFeedId(uuid).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Fetches per-type video counts from the server. When hasDb is true, the counts for types 0
     * and 1 are raised by the values read from templateDao for this tab. A null or empty server
     * list becomes null.
     */
    public Flowable<List<TypeVideoCntVO>> fetchTypeVideoCounts(final String tabId, final boolean hasDb) {
        return templateService.getUserTypeVideoCount(tabId)
                .map(new Function<List<TypeVideoCntVO>, List<TypeVideoCntVO>>() {
                    @Override
                    public List<TypeVideoCntVO> apply(List<TypeVideoCntVO> list) throws Exception {
                        return adjustCounts(list);
                    }

                    // Example: server count 10 for type 0 and a local value of 3 for type 0, so 13
                    // is emitted. Entries of other types are returned unchanged.
                    public List<TypeVideoCntVO> adjustCounts(List<TypeVideoCntVO> list) throws Exception {
                        if (list == null || list.size() <= 0) {
                            return null;
                        }
                        if (hasDb) {
                            long templateUC = templateDao.getIdByNameAndType(tabId, 0, 1);
                            long tutorialUC = templateDao.getIdByNameAndType(tabId, 1, 1);
                            Debugger.logDebug("TemplateRepository", "templateUC = " + templateUC);
                            Debugger.logDebug("TemplateRepository", "tutorialUC = " + tutorialUC);
                            for (int i = 0; i < list.size(); i++) {
                                TypeVideoCntVO v = list.get(i);
                                if (v.getType() == 0) {
                                    long templateSC = v.getCount();
                                    Debugger.logDebug("TemplateRepository", "templateSC = " + templateSC);
                                    v.setCount(templateSC + templateUC);
                                }
                                if (v.getType() == 1) {
                                    long tutorialSC = v.getCount();
                                    Debugger.logDebug("TemplateRepository", "tutorialSC = " + tutorialSC);
                                    v.setCount(tutorialSC + tutorialUC);
                                }
                            }
                        }
                        return list;
                    }
                })
                .compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Asks the server to remove the video and, only when it answers true, deletes the local
     * template row with the same feedId before the value is delivered.
     */
    public Flowable<Boolean> deleteRemoteTemplate(final String feedId, final String type) {
        return templateService.removeVideo(feedId, type)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean delOk) throws Exception {
                        onRemoteDeleted(delOk);
                    }

                    public void onRemoteDeleted(Boolean delOk) throws Exception {
                        if (delOk) {
                            templateDao.deleteById(feedId);
                        }
                    }
                }).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Sends the id list as plain JSON text; unlike search, like sync and upload, this body is not
     * encrypted.
     */
    public Flowable<String> submitTemplateIds(final List<String> fids) {
        return templateService.reportExposureStatistics(
                RequestBody.create(MimeType.TEXT.getMediaType(), JsonUtil.toJson(fids))).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Calls the play-statistics endpoint with the feed id and returns its string response.
     */
    public Flowable<String> fetchTemplateInfo(String feedId) {
        return templateService.reportPlayStatistics(feedId).compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<FeedListQueryVo> fetchFeedListQuery() {
        return templateService.getFeedListQuery().compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<SearchHotResponseData> fetchHotSearch() {
        return templateService.getHotWords().compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<SearchAssociationServiceData> fetchSearchAssociation(String keyword) {
        return templateService.searchAssociation(keyword).compose(SchedulersUtil.flowableIoToMain());
    }

    public Flowable<Map<String, String>> fetchConfigMap() {
        return templateService.getShareSwitchConfigs().compose(SchedulersUtil.flowableIoToMain());
    }
    
    /**
     * Returns the service Single as it is, with no schedulers or callbacks applied, unlike the
     * other Single calls here.
     */
    public Single<String> requestTemplateAction(String feedId, String actionType) {
        return templateService.setUserInterestLabel(feedId, actionType);
    }

    /**
     * Encrypts the upload info like searchTemplates and posts it. On success the local row is
     * replaced by one built from the server VO. On failure the stored row is marked with
     * uploadState -1. The final map turns the VO into a TemplateEntity.
     */
    public Single<TemplateEntity> uploadTemplate(final String uuid, TemplateUploadInfo info) {
        String bodyJson = JsonUtil.toJson(info);
        String cipher = "";
        // Without the native key library nothing is encrypted or sent: the upload fails through
        // onUploadError.
        Throwable missingKeys = EncryptKeyHolder.getLoadError();
        if (!TextUtils.isEmpty(bodyJson) && missingKeys == null) {
            byte[] cipherByte = EncryptUtils.encryptAesToBase64(bodyJson.getBytes(
                    StandardCharsets.UTF_8), EncryptUtils.base64Decode(
                    EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            cipher = new String(cipherByte, StandardCharsets.UTF_8);
        }
        RequestBody requestBody = RequestBody.create(MimeType.TEXT.getMediaType(), cipher);
        // With a key load error, an already failed Single takes the place of the request, so the
        // error path below still runs and marks the local row.
        return (missingKeys == null ? templateService.uploadCallback(requestBody) : Single.<VideoFeedVO>error(missingKeys))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(vo -> onUploadSuccess(uuid, vo))
                .onErrorReturn(e -> onUploadError(uuid, e))
                .map(vo -> mapUploadResult(vo));
    }

    /**
     * The local row under the upload uuid is deleted first, and then the server VO is saved under
     * its own feedId. The nested save runs at once on this thread because saveTemplate applies no
     * scheduler.
     */
    private void onUploadSuccess(String uuid, VideoFeedVO vo) throws Exception {
        Debugger.logDebug("TemplateRepository", "uploadTemplate, success data : " + vo);
        templateDao.deleteById(uuid);
        if (vo != null) {
            saveTemplate(toTemplateEntity(vo)).subscribe();
        }
    }

    /**
     * Marks the stored row with -1 so that removeInvalidEntities, which prunes only state-1 rows,
     * keeps it. The handler then returns null.
     */
    private VideoFeedVO onUploadError(String uuid, Throwable e) throws Exception {
        Debugger.logDebug("TemplateRepository", "uploadTemplate, error");
        TemplateEntity entity = templateDao.getById(uuid);
        if (entity != null) {
            entity.setUploadState(-1);
            saveTemplate(entity).subscribe();
        }
        return null;
    }

    /**
     * Converts the uploaded VO with the template-table mapping, so the result carries the same
     * fields as the row saved in onUploadSuccess.
     */
    private TemplateEntity mapUploadResult(VideoFeedVO vo) throws Exception {
        Debugger.logDebug("TemplateRepository", "uploadTemplate, map");
        return toTemplateEntity(vo);
    }

    /**
     * Calls the like endpoint with the feed id and returns its string response.
     */
    public Flowable<String> fetchTemplateStatus(String feedId) {
        return templateService.likeVideo(feedId).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Calls the dislike endpoint with the feed id and returns its string response.
     */
    public Flowable<String> fetchTemplateExtra(String feedId) {
        return templateService.dislikeVideo(feedId).compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Stores the VO in the list table under tab "3" when subscribed. It first writes the current
     * time into the caller's VO as its like time, which becomes the row timestamp.
     */
    public Single<String> addFavorite(final VideoFeedVO vo) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                vo.setLikeTime(System.currentTimeMillis());
                TemplateListEntity entity = toTemplateListEntity("3", vo);
                templateListDao.insert(entity);
                emitter.onSuccess("insert success");
            }
        });
    }

    /**
     * Deletes the favorite row for this feed id under tab "3" and then reports success.
     */
    public Single<String> removeFavorite(final VideoFeedVO vo) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                templateListDao.deleteByTabAndName("3", vo.getFeedId());
                emitter.onSuccess("insert success");
            }
        });
    }

    /**
     * Page and page size go straight to the DAO; the rows are converted with toFeedVOs, so the
     * duration and JSON list rules apply here too.
     */
    public Single<List<VideoFeedVO>> getFavorites(final int page, final int pageSize) {
        return Single.create(new SingleOnSubscribe<List<VideoFeedVO>>() {
            @Override
            public void subscribe(SingleEmitter<List<VideoFeedVO>> emitter) throws Exception {
                List<TemplateListEntity> list = templateListDao.getByNameAndType("3", page, pageSize);
                emitter.onSuccess(toFeedVOs(list));
            }
        });
    }

    /**
     * Emits true when at least one tab-"3" row has this feed id, and false for a null or empty
     * result.
     */
    public Single<Boolean> isFavorite(final String feedId) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                List<TemplateListEntity> list = templateListDao.getByTabAndName("3", feedId);
                if (list == null || list.size() == 0) {
                    emitter.onSuccess(false);
                } else {
                    emitter.onSuccess(true);
                }
            }
        });
    }

    /**
     * Synchronous read of every favorite row on the caller's thread.
     */
    public List<TemplateListEntity> getFavoriteList() {
        return templateListDao.getByTab("3");
    }

    /**
     * Removes every row stored under tab "3", using the same tab-keyed delete that
     * replaceCachedFeed uses.
     */
    public void clearFavorites() {
        templateListDao.deleteById("3");
    }

    /**
     * Fetches the media-matching strategy and, before emitting it, rewrites its start time,
     * selection and interval from the ISO-8601 period strings it carries. Subscribers therefore
     * receive the adjusted object, not the raw server values.
     */
    public Single<MatchStrategInfo> fetchMatchStrategy(String mediaType, String createTime, String updateTime) {
        return templateService.getMatchStrategy(mediaType, createTime, updateTime)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<MatchStrategInfo>() {
                    // Only the first non-empty of createPeriod and updatePeriod is used, and it
                    // sets a start time only when the shifted moment lies in the past. Example:
                    // "-P7D" moves the start to seven days ago and selects 0, while "P7D" lies in
                    // the future and changes nothing. The interval is the absolute gap, in
                    // seconds, between now and now shifted by the first non-empty between-period.
                    // Example: "P1D" gives about 86400.
                    public void applyMatchStrategy(MatchStrategInfo matchStrategInfo) throws Exception {
                        if (matchStrategInfo != null) {
                            String createPeriod = matchStrategInfo.getCreatePeriod();
                            String updatePeriod = matchStrategInfo.getUpdatePeriod();
                            String createBetweenPeriod = matchStrategInfo.getCreateBetweenPeriod();
                            String updateBetweenPeriod = matchStrategInfo.getUpdateBetweenPeriod();
                            Instant instant = Instant.now();
                            LocalDateTime localDateTime = LocalDateTime.now();
                            if (!TextUtil.isEmpty(createPeriod)) {
                                // Period.parse throws on a malformed string, which fails the whole
                                // Single.
                                LocalDateTime resultDateTime = localDateTime.plus(Period.parse(createPeriod));
                                Instant resultInstant = resultDateTime.atZone(ZoneId.systemDefault()).toInstant();
                                if (resultInstant.getEpochSecond() < instant.getEpochSecond()) {
                                    matchStrategInfo.setMediaStartTime(resultInstant.getEpochSecond());
                                    matchStrategInfo.setMediaSelect(0);
                                }
                            } else if (!TextUtil.isEmpty(updatePeriod)) {
                                LocalDateTime resultDateTime = localDateTime.plus(Period.parse(updatePeriod));
                                Instant resultInstant = resultDateTime.atZone(ZoneId.systemDefault()).toInstant();
                                if (resultInstant.getEpochSecond() < instant.getEpochSecond()) {
                                    matchStrategInfo.setMediaStartTime(resultInstant.getEpochSecond());
                                    matchStrategInfo.setMediaSelect(1);
                                }
                            }

                            if (!TextUtil.isEmpty(createBetweenPeriod)) {
                                LocalDateTime resultDateTime = localDateTime.plus(Period.parse(createBetweenPeriod));
                                Instant resultInstant = resultDateTime.atZone(ZoneId.systemDefault()).toInstant();
                                matchStrategInfo.setTimeInterval(Math.abs(instant.getEpochSecond() - resultInstant.getEpochSecond()));
                            } else if (!TextUtil.isEmpty(updateBetweenPeriod)) {
                                LocalDateTime resultDateTime = localDateTime.plus(Period.parse(updateBetweenPeriod));
                                Instant resultInstant = resultDateTime.atZone(ZoneId.systemDefault()).toInstant();
                                matchStrategInfo.setTimeInterval(Math.abs(instant.getEpochSecond() - resultInstant.getEpochSecond()));
                            }

                            // When the selection reads 0 after these steps, whether set above or
                            // taken from the server, both the interval and the start time are
                            // scaled from seconds to milliseconds. For other selections they stay
                            // in seconds.
                            if (matchStrategInfo.getMediaSelect() == 0) {
                                matchStrategInfo.setTimeInterval(matchStrategInfo.getTimeInterval() * 1000L);  // seconds to millis
                                matchStrategInfo.setMediaStartTime(matchStrategInfo.getMediaStartTime() * 1000L);  // seconds to millis
                            }
                        }
                    }

                    @Override
                    public void accept(MatchStrategInfo matchStrategInfo) throws Exception {
                        applyMatchStrategy(matchStrategInfo);
                    }

                }

                );
    }

    /**
     * Filtered feed query with the font and caption style id strings passed through as given.
     * Success and failure are only logged, and errors reach the subscriber unchanged.
     */
    public Single<VideoFeed> fetchTemplateFilterFeed(String labelId, int pageNum, int pageSize, String fontIds, String captionStyleIds) {
        return templateService.queryVideoFeed(labelId, pageNum, pageSize, fontIds, captionStyleIds)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<VideoFeed>() {
                    @Override
                    public void accept(VideoFeed response) throws Exception {
                        onFilterFeedReceived(response);
                    }

                    public void onFilterFeedReceived(VideoFeed response) throws Exception {
                        Debugger.logDebug("TemplateRepository", "getTemplateFilterFeed: Success");
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onFilterFeedError(throwable);
                    }

                    public void onFilterFeedError(Throwable throwable) throws Exception {
                        Debugger.logDebug("TemplateRepository", "getTemplateFilterFeed: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Paged special-topic request. Success is logged at debug level and failure at error level,
     * and nothing else is done with either.
     */
    public Single<SpecialTopicResponseData> fetchSpecialTopics(int pageNum, int pageSize) {
        return templateService.getSpecialTopics(pageNum, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<SpecialTopicResponseData>() {
                    @Override
                    public void accept(SpecialTopicResponseData response) throws Exception {
                        onSpecialTopicsReceived(response);
                    }

                    public void onSpecialTopicsReceived(SpecialTopicResponseData response) throws Exception {
                        Debugger.logDebug("TemplateRepository", "getSpecialTopicList: Success");
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        onSpecialTopicsError(error);
                    }

                    public void onSpecialTopicsError(Throwable error) throws Exception {
                        Debugger.logError("TemplateRepository", "getSpecialTopicList: " + error.getMessage());
                    }
                });
    }

    /**
     * Paged user-generated feed request with the same logging-only callbacks as
     * fetchSpecialTopics.
     */
    public Single<UGCFeedVideoResponse> fetchUgcFeedVideos(int page, int pageSize) {
        return templateService.getUgcFeedVideos(page, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.single())
                .doOnSuccess(new Consumer<UGCFeedVideoResponse>() {
                    @Override
                    public void accept(UGCFeedVideoResponse response) throws Exception {
                        onUgcFeedReceived(response);
                    }

                    public void onUgcFeedReceived(UGCFeedVideoResponse response) throws Exception {
                        Debugger.logDebug("TemplateRepository", "getAllUGCFeedVideo: Success");
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        onUgcFeedError(error);
                    }

                    public void onUgcFeedError(Throwable error) throws Exception {
                        Debugger.logError("TemplateRepository", "getAllUGCFeedVideo: " + error.getMessage());
                    }
                });
    }
}
