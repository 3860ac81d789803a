/*
 * Keeps a local database of video templates in step with a built-in config and a remote template
 * service, and downloads each template's icon, zip and dependent resources on demand. Network
 * lists go through requestNetworkResourceV2. That method rewrites tab and template rows, prunes
 * rows the server no longer lists, and may then fetch missing icons through applyParams; built-in
 * rows come from checkBuiltinTemplate instead. A download runs downloadFile, then downloadZip to
 * unpack, then downloadResources, with progress split 70/30 and broadcast through the shared
 * downloadInfos map and progressListeners. The singleton also caches parsed Template objects in
 * templateList, patched after downloads, and stores A/B test assignments in default shared
 * preferences.
 */
package com.coloros.videoeditor.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.preference.PreferenceManager;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.data.AbTestResponseBean;
import com.coloros.common.mvvm.SchedulersUtil;
import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.networklib.other.MimeType;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.ZipUtil;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.common.webservice.WebServiceFactory;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.ws.AiCutTemplateService;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.data.TemplateResponseData;
import com.coloros.videoeditor.resource.data.TemplateResponseDataV2;
import com.coloros.videoeditor.resource.listener.DownloadListener;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListenerProxy;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.listener.TemplateOnLoadingListener;
import com.coloros.videoeditor.resource.listener.TemplateOnLoadingListenerProxy;
import com.coloros.videoeditor.resource.manager.BaseResourceManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.AiTabTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.template.data.MusicInfo;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.template.parse.TemplateParser;
import com.coloros.videoeditor.template.resource.TemplateResourceHelper;
import com.coloros.videoeditor.template.strategy.TemplateStrategy;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.BackStageStatistics;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.RequestBody;

/**
 * The type Template manager.
 */
public class TemplateManager
    extends BaseResourceManager<TemplateEntity, List<TemplateResponseData.TemplateListBean>>
{
    private static final String TAG = "TemplateManager";
    /**
     * TYPE_ICON and TYPE_ZIP pick which URL downloadFile fetches. They are also the type passed to
     * lacksFlag and updateDownloadState, so the same values select which download-state flag is
     * checked or set.
     */
    private static final int TYPE_ICON = 1;
    private static final int TYPE_ZIP = 2;
    /**
     * Share of overall progress given to the zip download; the other 30 percent covers resource
     * loading in downloadResources. For example, a zip at 50 percent reports 35, and resources at
     * 50 percent report 70 + 50 * 30 / 100 = 85.
     */
    private static final int DOWNLOAD_PERCENTAGE = 70;
    /**
     * volatile so that the double-checked locking in getInstance cannot hand another thread a
     * reference to a manager whose constructor has not finished.
     */
    private static volatile TemplateManager instance = null;
    /**
     * Relative folder for tab samples. getSampleZipPath nests it as
     * resource/template/sample/zip/<name> under the files dir, and downloadSample also uses it for
     * the sample download path.
     */
    private static final String sampleDirName = "template" + File.SEPARATOR + "sample";
    private static final String builtinConfigPath = "template" + File.SEPARATOR + "template.cfg";    
    /**
     * Asset folder copied for the one tab whose id equals the last segment of this path;
     * downloadSample compares tab ids against that same literal.
     */
    private static final String builtinSamplePath = "sample" + File.SEPARATOR + "846452236367167488";
    /**
     * Each of these three fields holds only the most recent subscription of its kind. A new
     * request or download overwrites the earlier reference, and disposeRequest and
     * disposeDownloads dispose and clear them.
     */
    private Disposable requestDisposable;
    private Disposable downloadDisposable;
    private Disposable prepareDisposable;
    private int sourceType;
    /**
     * Copy-on-write list: each broadcast iterates a snapshot, so a listener added or removed while
     * an onProgress, onFinish or onTemplateReady event is being delivered does not cause a
     * ConcurrentModificationException.
     */
    private List<UpdateDownloadProgress> progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Per-template progress keyed by template id. An entry exists from createDownloadInfo in
     * downloadResources until notifyDownloadFinished, cancelDownloadTask, clearDownloadInfo or
     * reset removes it, and setDownloadProgress drops progress for ids with no entry.
     */
    private HashMap<Integer, TemplateDownloadInfo> downloadInfos = new HashMap<> ();
    /**
     * Starts as a proxy with no delegate and is never reassigned. setLoadingListener swaps only
     * the delegate, so the code here calls this field directly without checking whether a real
     * listener is attached.
     */
    private OnLoadingListener loadingListener = new OnLoadingListenerProxy<>(null);
    private int currentDownloadPosition = 0;
    /**
     * Parsed templates last produced by loadTemplateData or by a finished network request.
     * refreshTemplate and updateTemplate patch entries in place by template id, and both leave it
     * alone while it is null.
     */
    private List<Template> templateList = null;
    private TemplateParser parser = new TemplateParser();
    private AiCutTemplateService aiCutService;

    private TemplateManager()
    {
        // Private so that instances come only from getInstance; both arguments are handed to
        // BaseResourceManager.
        super(3, "key_template_last_request_time");
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static TemplateManager getInstance()
    {
        // Double-checked locking. The outer check avoids taking the lock once the singleton
        // exists, and the inner check under the lock stops two threads that both saw null from
        // each building a manager.
        if (instance == null)
        {
            synchronized (TemplateManager.class)
            {
                if (instance == null)
                {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gets aiCutService.
     *
     * @return the aiCutService
     */
    public synchronized AiCutTemplateService getAiCutService()
    {
        // Created lazily on first use and reused afterwards; the method is synchronized so that
        // concurrent first callers all receive the same service object.
        if (null == aiCutService)
        {
            aiCutService = WebServiceFactory.getInstance()
                .create(AiCutTemplateService.class);
        }
        return aiCutService;
    }

    /**
     * Gets download info.
     *
     * @return the download info
     */
    public HashMap<Integer, TemplateDownloadInfo> getDownloadInfos()
    {
        // Returns the live map rather than a copy, so callers read and can change the same entries
        // that setDownloadProgress and notifyDownloadFinished work on.
        return downloadInfos;
    }

    private void refreshTemplate(int templateID, Template template)
    {
        // Re-reads the stored row so the template reflects what a download just wrote, such as a
        // new directory path. It parses that row into the given object, reloads its music, then
        // swaps it into the cache by id. A null template or a missing row only logs and leaves the
        // cache as it was.
        if (template == null)
        {
            Debugger.logError(TAG, "refreshTemplate, template is null");
            return;
        }
        TemplateEntity templateEntity = TemplateTableHelper.getInstance().getEntity(templateID);
        if (templateEntity == null)
        {
            Debugger.logError(TAG, "refreshTemplate, entity is null");
            return;
        }
        parser.parseTemplateEntityInto(templateEntity, template);
        loadTemplateMusic(template);

        // Only the first cached template with a matching id is replaced. If no cached template
        // matches, the refreshed object is not added to the list.
        if (templateList != null)
        {
            for (int i = 0; i < templateList.size(); ++i)
            {
                if (template.getTemplateId() == templateList.get(i).getTemplateId())
                {
                    templateList.set(i, template);
                    break;
                }
            }
        }
    }

    private void updateTemplate(TemplateEntity templateEntity)
    {
        // Unlike refreshTemplate, this attaches a fresh entity to the cached Template without
        // re-parsing it. A new icon path therefore becomes visible while the parsed template
        // content stays as it was.
        if (templateEntity == null)
        {
            Debugger.logError(TAG, "updateTemplate, entity is null");
            return;
        }
        if (templateList != null)
        {
            for (int i = 0; i < templateList.size(); ++i)
            {
                if (templateEntity.getTemplateId() == templateList.get(i).getTemplateId())
                {
                    Template template = templateList.get(i);
                    template.setEntity(templateEntity);
                    // set stores the same object back in its slot, so the list changes only
                    // through the setEntity call on that element.
                    templateList.set(i, template);
                    break;
                }
            }
        }
    }

    /**
     * Load all available template synchronously.
     *
     * @param tabType the tab type
     * @return all available template list
     */
    public List<Template> loadAllAvailableTemplateSync(int tabType)
    {
        // Unlike loadAllTemplateSync, which returns an empty list, this returns null when nothing
        // was loaded, so callers must check for null. For example, 10 loaded templates of which 3
        // lack music or still need a download leave 7.
        List<Template> templateList = loadAllTemplateSync(tabType);
        if (templateList == null || templateList.isEmpty())
        {
            Debugger.logError(TAG, "loadAllAvailableTemplateSync, templateList is null or empty.");
            return null;
        }
        int size = templateList.size();
        // removeIf drops every template that isAvailable rejects, editing the list returned by
        // loadAllTemplateSync in place.
        templateList.removeIf(this::isUnavailable);
        Debugger.logDebug(
            TAG, "loadAllAvailableTemplateSync,total size = " + size + ",availble = " + templateList.size());
        return templateList;
    }

    private boolean isUnavailable(Template template)
    {
        return !isAvailable(template);
    }

    private boolean isAvailable(Template template)
    {
        // A template counts as available only when loadTemplateMusic found its music and
        // isNeedDownload reports nothing left to fetch for the template, its music or its clip_fx
        // filter.
        if (template == null)
        {
            return false;
        }
        if (template.getMusicInfo() == null)
        {
            return false;
        }
        return !isNeedDownload(template.getEntity());
    }

    /**
     * Load all template synchronously.
     *
     * @param tabType the tab type
     * @return all available template list
     */
    public List<Template> loadAllTemplateSync(int tabType)
    {
        // Goes through the singleton, which is this same object. When the tab has no rows,
        // checkUpdate(true) forces the built-in config to be reloaded. The fallback then reads
        // every stored entity, not only the rows of tabType.
        List<TemplateEntity> templateEntities = TemplateManager.getInstance().getEntitiesByTab(tabType);
        if (templateEntities == null || templateEntities.size() == 0)
        {
            TemplateManager.getInstance().checkUpdate(true);
            templateEntities = TemplateManager.getInstance().getResourceList();
        }

        List<Template> templates = new ArrayList<>();
        if (templateEntities == null || templateEntities.isEmpty())
        {
            Debugger.logError(TAG, "loadAllTemplateSync templateEntities is null");
            return templates;
        }

        for (TemplateEntity entity : templateEntities)
        {
            // Entities the parser cannot turn into a Template are skipped, so the result can be
            // shorter than the entity list. Each template that is kept gets its music looked up
            // before it is added.
            Template template = parser.parseTemplateEntity(entity);
            if (template != null)
            {
                loadTemplateMusic(template);
                templates.add(template);
            }
        }
        return templates;
    }

    /**
     * Load all template from Resource Lists.
     *
     * @param resourceLists the template entities
     * @return all available template list
     */
    public List<Template> getTemplatesFromResourceLists(List<TemplateEntity> resourceLists)
    {
        // Same conversion as loadAllTemplateSync, but on a list supplied by the caller, with no
        // database read and no built-in fallback. A null or empty input gives an empty list rather
        // than null.
        List<Template> templates = new ArrayList<>();
        if (resourceLists == null || resourceLists.isEmpty())
        {
            Debugger.logError(TAG, "getAllTemplateFromResourceLists resourceLists is null");
            return templates;
        }

        for (TemplateEntity entity : resourceLists)
        {
            Template template = parser.parseTemplateEntity(entity);
            if (template != null)
            {
                loadTemplateMusic(template);
                templates.add(template);
            }
        }
        return templates;
    }

    private List<Template> sortTemplates(List<Template> templateList)
    {
        // Sorts in place by ascending entity sort value and returns the same list. Network
        // templates get sort builtinSize + index, so after two built-ins the first network
        // template has sort 2. Every template needs a non-null getEntity.
        Collections.sort(templateList, new Comparator<Template>()
        {
            @Override
            public int compare(Template o1, Template o2)
            {
                return o1.getEntity().getSort() - o2.getEntity().getSort();
            }
        });
        return templateList;
    }

    /**
     * Load current typed template data.
     *
     * @param callback the data callback
     * @param tabType the tab type
     */
    public void loadTemplateData(DataCallback callback, int tabType)
    {
        // executeQuery runs buildWrapper through AsyncDbCommand, and the result arrives in the
        // DaoResultCallback. buildWrapper also overwrites the cached templateList field as a side
        // effect, so loading one tab type replaces a cache built for another.
        new AsyncDbCommand()
        {
            @Override
            protected Object executeQuery()
            {
                return buildWrapper();
            }

            protected DataWrapper buildWrapper()
            {
                DataWrapper dataWrapper = new DataWrapper();
                // loadAllTemplateSync returns an empty list instead of null, so sortTemplates
                // always receives a list here.
                templateList = loadAllTemplateSync(tabType);
                sortTemplates(templateList);
                dataWrapper.templates = templateList;
                List<AiTabEntity> tabs = AiTabTableHelper.getInstance().getTabsByType(tabType);
                sortAiTabs(tabs);
                dataWrapper.aiTabs = tabs;
                return dataWrapper;
            }
        }.setCallback(new DaoResultCallback<DataWrapper>()
        {
            @Override
            public void onResult(DataWrapper result)
            {
                // An empty template list still goes to onSuccess; only a null list is reported
                // through onError.
                List<Template> templateList = result.templates;
                if (templateList == null)
                {
                    Debugger.logError(TAG, "loadTemplateData is null");
                    if (callback != null)
                    {
                        callback.onError("templateList is null");
                    }
                    return;
                }
                if (callback != null)
                {
                    Debugger.logDebug(TAG, "load new TemplateData");
                    callback.onSuccess(templateList, result.aiTabs);
                }
            }
        }).execute();
    }

    /**
     * Carries the templates and the tabs of one tab type from the background query to the result
     * callback as a single value.
     */
    private static class DataWrapper
    {
        List<Template> templates;
        List<AiTabEntity> aiTabs;
    }

    /**
     * The interface Data callback.
     */
    public interface DataCallback
    {
        /**
         * On error.
         *
         * @param message the error message
         */
        void onError(String message);

        /**
         * On success.
         *
         * @param templates the templates
         * @param aiTabs the ai tabs
         */
        void onSuccess(List<Template> templates, List<AiTabEntity> aiTabs);
    }

    private void sortAiTabs(List<AiTabEntity> resourceLists)
    {
        // Sorts in place by ascending position. Equal positions compare as 0, and Collections.sort
        // is stable, so tied tabs keep their incoming order: positions 3, 1a, 1b become 1a, 1b, 3.
        // A null list is left alone.
        if (resourceLists == null)
        {
            return ;
        }
        Collections.sort(resourceLists, new Comparator<AiTabEntity>()
        {
            @Override
            public int compare(AiTabEntity o1, AiTabEntity o2)
            {
                if (o1.getPosition().intValue() == o2.getPosition().intValue())
                {
                    return 0;
                }
                return o1.getPosition().intValue() < o2.getPosition().intValue() ? -1 : 1;
            }
        });
    }

    private void loadTemplateMusic(Template template)
    {
        Debugger.logDebug(TAG, "loadTemplateMusic name:" + template.getName());
        // Refreshes the music list before every lookup, once per template, so music rows written
        // since the last call are found. When no music row matches songId, the template keeps no
        // music info, and isAvailable then rejects it.
        int songId = template.getMusicId();
        MusicManager.getInstance().refreshMusicList();
        MusicEntity musicEntity = MusicManager.getInstance().queryMusicById(songId);
        if (musicEntity == null)
        {
            Debugger.logDebug(TAG, "loadTemplateMusic , got null:" + template);
            return;
        }
        template.setMusicInfo(new MusicInfo(musicEntity));
    }

    /**
     * @param templateId templateId
     * @return template entity by id
     */
    public TemplateEntity getTemplateEntity(int templateId)
    {
        return TemplateTableHelper.getInstance().getEntity(templateId);
    }

    @Override
    public boolean checkUpdate(boolean forceUpdate)
    {
        // isFlagOne comes from the base class. When it is false, nothing is checked and success is
        // reported. Otherwise the result is that of checkBuiltinTemplate, where forceUpdate
        // decides whether existing built-in rows are rebuilt.
        if (!isFlagOne())
        {
            return true;
        }

        if (!checkBuiltinTemplate(forceUpdate))
        {
            return false;
        }

        return true;
    }

    private boolean checkBuiltinTemplate(boolean force)
    {
        Debugger.logDebug(TAG, "checkBuiltinTemplate start");
        // The previous built-in rows are read first for two reasons: to skip work, and to carry
        // their last click times onto the rebuilt rows. Without force, any existing built-in row
        // means the config is not read again.
        List<TemplateEntity> oldBuiltinList = TemplateTableHelper.getInstance().getAllBuiltin();

        int builtinSize = oldBuiltinList == null ? 0 : oldBuiltinList.size();
        if (!force && builtinSize > 0)
        {
            return true;
        }

        // Reads the built-in config through parseBuiltinConfig. An empty result is treated as
        // failure and leaves the existing rows untouched.
        String data = parseBuiltinConfig(builtinConfigPath);
        if (TextUtil.isEmpty(data))
        {
            Debugger.logError(TAG, "checkBuiltinTemplate parseBuiltinConfig failed!");
            return false;
        }

        List<TemplateEntity> templateList =
            JsonUtil.fromJsonType(data, new TypeToken<List<TemplateEntity>>()
            {
            });
        // A config that parses to no entries clears every built-in row and still reports success.
        if (templateList == null || templateList.isEmpty())
        {
            TemplateTableHelper.getInstance().deleteAllBuiltin();
            return true;
        }

        // Must run before insertAll so that the copied click times and the show type are written
        // together with the new rows.
        setBuiltInTimeByOldEntities(oldBuiltinList, templateList);

        List<Long> result = TemplateTableHelper.getInstance().insertAll(templateList);
        if (result == null)
        {
            Debugger.logError(TAG, "checkBuiltinTemplate insertAll failed!");
            return false;
        }

        // Runs after the insert and deletes built-in rows whose ids are missing from the new
        // config list, so a template dropped from the config also leaves the database.
        filterResources(templateList);
        return true;
    }

    private void setBuiltInTimeByOldEntities(final List<TemplateEntity> oldBuiltinList, final List<TemplateEntity> templateList) {
        // Does its work only when an old built-in list was read. Each new non-null entity gets
        // show type 3, plus the last click time of the old entity with the same id, so rebuilding
        // the built-ins keeps how recently each one was used. Null old entries are skipped.
        if (oldBuiltinList != null) {
            for (int i = 0; i < templateList.size(); i++) {
                TemplateEntity entity = templateList.get(i);
                if (entity != null) {
                    entity.setShowType(3);
                    for (int j = 0; j < oldBuiltinList.size(); j++) {
                        TemplateEntity oldEntity = oldBuiltinList.get(j);
                        if (oldEntity == null) {
                            continue;
                        }
                        if (oldEntity.getTemplateId() == entity.getTemplateId()) {
                            entity.setLastClickTimeMills(oldEntity.getLastClickTimeMills());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Request templates
     *
     * @param isForce   whether unchanged entries are rebuilt as well
     * @param isNormal  whether missing icons are downloaded afterwards
     * @param listenner http request listenner
     */
    public String requestTemplates(boolean isForce, boolean isNormal, final OnLoadingListener listenner) {
        // Stores the listener in the shared proxy before starting the request.
        // requestTemplatesInternal passes that proxy on, so the same listener also receives the
        // later icon events from applyParams.
        setLoadingListener(listenner);
        return requestTemplatesInternal(isForce, null, isNormal);
    }

    /**
     * Request templates
     *
     * @param params the statistics map
     * @param isForce whether missing icons are downloaded afterwards
     */
    @Override
    public String buildQueryString(Map<String, String> params, boolean isForce) {
        // Passes false for sendEventImmediately and forwards isForce as isNormal. This path
        // therefore never forces unchanged rows to be rebuilt, but it can trigger icon downloads
        // after the list is written.
        return requestTemplatesInternal(false, params, isForce);
    }

    private boolean isNetworkAvailable() {
        // Checked before each template request; with no connection, requestNetworkResourceV2
        // reports error 268 and sends nothing.
        return NetworkUtils.isConnected(BaseApplication.getInstance().getContext());
    }

    private String requestTemplatesInternal(boolean sendEventImmediately, Map<String, String> statMap, boolean isNormal) {
        // Always requests tab type 2 and reports through the shared loadingListener proxy.
        return requestNetworkResourceV2(sendEventImmediately, statMap, isNormal, 2, loadingListener);
    }

    /**
     * Request templates from ai lab website, the v2 protocol
     *
     * @param sendEventImmediately whether unchanged entries are rebuilt as well
     * @param statMap map for data inf
     * @param isNormal whether missing icons are downloaded afterwards
     * @param tabType tab type
     * @param loadingListener loadingListener
     */
    public String requestNetworkResourceV2(boolean sendEventImmediately,
        Map<String, String> statMap,
        boolean isNormal,
        int tabType,
        OnLoadingListener loadingListener)
    {
        // The caller's listener is wrapped so that finish and error events also put is_normal into
        // statMap (0 on finish, 1 on error) and send the update_resource event. The plain
        // onLoadingFinish is only logged. The method always returns null, and all results arrive
        // through the listener.
        TemplateOnLoadingListenerProxy templateOnLoadingListenerProxy =
            new TemplateOnLoadingListenerProxy(loadingListener);
        TemplateOnLoadingListener templateOnLoadingListener =
            new TemplateOnLoadingListener<TemplateEntity>()
            {
                @Override
                public void onTemplateLoadingFinish(int reason,
                    List<TemplateEntity> list,
                    List<AiTabEntity> tabList)
                {
                    Debugger.logDebug(TAG, "requestNetworkResourceV2 TemplateOnLoadingListener onLoadingFinish1");
                    if (templateOnLoadingListenerProxy != null)
                    {
                        templateOnLoadingListenerProxy.onTemplateLoadingFinish(reason,list, tabList);
                    }
                    if (statMap != null)
                    {
                        statMap.put("is_normal", String.valueOf(0));
                        reportUpdateResource(statMap);
                    }
                }

                @Override
                public void onLoadingFinish(int reason, List list)
                {
                    Debugger.logDebug(TAG, "requestNetworkResourceV2 TemplateOnLoadingListener onLoadingFinish2");
                }

                @Override
                public void onItemLoaded(TemplateEntity music)
                {
                    if (templateOnLoadingListenerProxy != null)
                    {
                        templateOnLoadingListenerProxy.onItemLoaded(music);
                    }
                }

                @Override
                public void onItemUpdated(int reason, TemplateEntity music)
                {
                    if (templateOnLoadingListenerProxy != null)
                    {
                        templateOnLoadingListenerProxy.onItemUpdated(reason, music);
                    }
                }

                @Override
                public void onLoadingError(int reason)
                {
                    if (templateOnLoadingListenerProxy != null)
                    {
                        templateOnLoadingListenerProxy.onLoadingError(reason);
                    }
                    if (statMap != null)
                    {
                        statMap.put("is_normal", String.valueOf(1));
                        reportUpdateResource(statMap);
                    }
                }
            };
        // Fails fast without a network. Error 268 still goes through the wrapper, so statistics
        // are reported when statMap is given.
        if (!isNetworkAvailable())
        {
            templateOnLoadingListener.onLoadingError(268);
            return null;
        }
        Context context = BaseApplication.getInstance().getContext();
        // Start time for list_request_time, measured until the response reaches the map step
        // below.
        final long requestStartTime = System.currentTimeMillis();
        // The whole database update happens inside this map step, and listener calls are made from
        // there; the subscriber's onNext does nothing. The disposable is kept so that
        // disposeRequest can cancel the request before that step runs.
        requestDisposable = getAiCutService().getTemplates(tabType)
            .map(new Function<TemplateResponseDataV2, TemplateResponseDataV2>()
            {
                @Override
                public TemplateResponseDataV2 apply(TemplateResponseDataV2 responseBean) throws Exception {
                    Debugger.logDebug(TAG, "responseBean:" + responseBean);

                    if (statMap != null) {
                        long requestEndTime = System.currentTimeMillis();
                        statMap.put("list_request_time",
                            String.valueOf(requestEndTime - requestStartTime));
                    }
                    if (responseBean != null) {
                        long updateStartTime = System.currentTimeMillis();
                        List<TemplateResponseData.TemplateListBean> templateList = null;
                        ArrayMap<String, Integer> tabShowType = new ArrayMap<>();
                        List<TemplateResponseDataV2.TemplateTabRelationBean> tabRelationBeans =
                            responseBean.getTemplateTabRelationBeans();
                        // Handles two response shapes. With tab relations, every template is
                        // tagged with its tab id and show type, the per-tab lists are flattened
                        // into one list, and that list is written back as the music template list.
                        // Without relations, the flat list from the response is used and only the
                        // show types are filled in.
                        if (tabRelationBeans != null && tabRelationBeans.size() > 0)
                        {
                            templateList = new ArrayList<>();
                            for (int i = 0; i < tabRelationBeans.size(); i++) {
                                TemplateResponseDataV2.TemplateTabRelationBean bean = tabRelationBeans.get(i);
                                String aiTabId = bean.getTemplateTabId();
                                List<TemplateResponseData.TemplateListBean> relationList = bean.getTemplateList();
                                // ORs the show types of one tab's templates. A tab holding
                                // templates of type 1 and 2 gets 3, a tab with only type 1 gets 1,
                                // and a tab with no templates gets 0.
                                int showTypeVal = 0;
                                for (int j = 0; j < relationList.size(); j++) {
                                    TemplateResponseData.TemplateListBean templateBean = relationList.get(j);
                                    if (templateBean == null)
                                        continue;
                                    templateBean.setAiTabId(aiTabId);
                                    int showType = getShowType(templateBean);
                                    templateBean.setShowType(showType);
                                    showTypeVal |= showType;
                                }
                                tabShowType.put(aiTabId, showTypeVal);
                                templateList.addAll(relationList);
                            }
                            responseBean.setMusicTemplateList(templateList);
                        } else
                        {
                            templateList = responseBean.getMusicTemplateList();
                            if (templateList != null) {
                                for (int i = 0; i < templateList.size(); i++) {
                                    TemplateResponseData.TemplateListBean responseData = templateList.get(i);
                                    if (responseData != null) {
                                        responseData.setShowType(getShowType(responseData));
                                    }
                                }
                            }
                        }
                        Debugger.logDebug(TAG, "templateList：" + templateList);
                        if (templateList != null) {
                            int builtinSize = TemplateTableHelper.getInstance().getAllBuiltinSize();
                            if (builtinSize == 0) {
                                Debugger.logDebug(TAG, "checkBuiltin maybe not yet called");
                            }
                            // Built-ins plus the network list, compared with the stored total. For
                            // example, 10 network templates and 2 built-ins give newSize 12. With
                            // 15 stored rows, oldSize is larger, and in the no-change branch the
                            // pruned rows are then recorded as clear_list.
                            int newSize = templateList.size() + builtinSize;
                            int oldSize = TemplateTableHelper.getInstance().getAllResourceSize();
                            Debugger.logDebug(TAG, "newSize = " + newSize + " , oldSize = " + oldSize);

                            // localize the tab api.
                            buildAiTabEntities(responseBean, tabShowType);
                            // buildAiTabEntities has just rewritten the tab rows, so this read
                            // sees the new tabs. If none exist for tabType, clearAiTab makes every
                            // rebuilt template drop its tab id.
                            List<AiTabEntity> aiTabEntityList = AiTabTableHelper.getInstance().getTabsByType(tabType);
                            Debugger.logDebug(TAG, "aiTabEntityList = " + aiTabEntityList);
                            boolean clearAiTab = false;
                            if (aiTabEntityList == null || aiTabEntityList.size() == 0) {
                                clearAiTab = true;
                            }
                            // Unchanged entities are left out unless sendEventImmediately is set
                            // or net resources count as outdated, so an empty result means nothing
                            // needs writing.
                            List<TemplateEntity> templateEntityList =
                                buildTemplateEntities(sendEventImmediately, templateList, builtinSize, true, clearAiTab);
                            Debugger.logDebug(TAG, "templateEntityList = " + templateEntityList);
                            // list_update_time covers building the tabs and the entities;
                            // update_list holds the JSON of the rebuilt entities, which may be an
                            // empty list.
                            if (statMap != null) {
                                long updateEndTime = System.currentTimeMillis();
                                statMap.put(
                                    "list_update_time", String.valueOf(updateEndTime - updateStartTime));
                                statMap.put("update_list", JsonUtil.toJson(templateEntityList));
                            }
                            long writeStartTime = System.currentTimeMillis();
                            // No-change branch: nothing is inserted. Templates the server no
                            // longer lists are still pruned, the tab's rows are re-read, counted
                            // and converted into the cache, and the listener gets finish code 33
                            // before the optional icon downloads. The
                            // key_template_has_request_finish flag is set only in the write
                            // branch.
                            if (templateEntityList == null || templateEntityList.size() == 0) {
                                Debugger.logDebug(TAG, "There is no need to update v2.");
                                List<TemplateEntity> resourceLists = removeInvalidEntities(templateList);
                                if (oldSize > newSize) {
                                    if (statMap != null) {
                                        statMap.put("clear_list", JsonUtil.toJson(resourceLists));
                                    }
                                } else {
                                    Debugger.logDebug(TAG, "And size is no change.");
                                }
                                // 记录列表写入耗时
                                if (statMap != null) {
                                    long writeEndTime = System.currentTimeMillis();
                                    statMap.put("list_write_time",
                                        String.valueOf(writeEndTime - writeStartTime));
                                }

                                // Re-reads the rows filtered by tab type after pruning, so the
                                // callback, the counts and the cache all match what is now stored.
                                List<TemplateEntity> filteredLists = getEntitiesByTab(tabType);
                                recordDownloadCounts(filteredLists, statMap);
                                ResourceUtils.syncNetVersionName();

                                // 处理回调
                                TemplateManager.this.templateList = getTemplatesFromResourceLists(filteredLists);
                                templateOnLoadingListener.onTemplateLoadingFinish(
                                    33, filteredLists, aiTabEntityList);

                                if (isNormal) {
                                    // applyParams fetches missing icons and sends its own
                                    // statistics report when they are done. With isNormal,
                                    // update_resource can therefore be reported both by the finish
                                    // callback above and again by applyParams.
                                    applyParams(statMap);
                                }
                                return responseBean;
                            }

                            // 筛选需要更新的模板列表，对比数据库中的数据是否相同
                            List<TemplateEntity> coveredEntityList = filterResourcesByType(templateEntityList, oldSize);
                            if (statMap != null) {
                                statMap.put("cover_list", JsonUtil.toJson(coveredEntityList));
                            }
                            Debugger.logDebug(TAG, "coveredEntityList = " + coveredEntityList);
                            // A null result from insertAll is treated as a database failure and
                            // reported as 259, with no pruning, no cache refresh and no finish
                            // flag.
                            List<Long> result = TemplateTableHelper.getInstance().insertAll(templateEntityList);
                            if (result != null) {
                                Debugger.logDebug(TAG, "requestNetworkResourceV2 all template:" + TemplateTableHelper.getInstance().getAll().toString());

                                // 删除已过期的模板
                                List<TemplateEntity> resourceLists = removeInvalidEntities(templateList);
                                // 记录列表写入耗时
                                if (statMap != null) {
                                    long writeEndTime = System.currentTimeMillis();
                                    statMap.put("list_write_time",
                                        String.valueOf(writeEndTime - writeStartTime));
                                    statMap.put("clear_list", JsonUtil.toJson(resourceLists));
                                }

                                // Same refresh as in the no-change branch, but after a real write;
                                // the finish flag is then stored in preferences before the
                                // listener hears code 33.
                                List<TemplateEntity> filteredLists = getEntitiesByTab(tabType);
                                recordDownloadCounts(filteredLists, statMap);
                                ResourceUtils.syncNetVersionName();

                                // 设置网络请求结束标志
                                VideoUtils.saveBoolean(context, "key_template_has_request_finish", true);

                                // 处理回调
                                TemplateManager.this.templateList = getTemplatesFromResourceLists(filteredLists);
                                templateOnLoadingListener.onTemplateLoadingFinish(
                                    33, filteredLists, aiTabEntityList);

                                if (isNormal) {
                                    applyParams(statMap);
                                }
                            } else {
                                // 请求列表出错,更新数据库失败
                                Debugger.logError(TAG, "requestNetworkResource database update failed!");
                                templateOnLoadingListener.onLoadingError(259);
                            }
                        } else {
                            // 请求列表出错,返回templateList为null
                            templateOnLoadingListener.onLoadingError(257);
                        }
                    } else {
                        // 请求失败，返回为空
                        Debugger.logError(TAG, "ResponseData is null");
                        // A null response and a response without any template list both report
                        // 257, the same code the subscriber's error consumer uses when the request
                        // itself fails.
                        templateOnLoadingListener.onLoadingError(257);
                    }
                    // Returned only because map needs a value; the subscriber ignores it.
                    return responseBean;
                }
            }).compose(SchedulersUtil.flowableIoToMain())
            .subscribe(new Consumer<TemplateResponseDataV2>() {
                @Override
                public void accept(TemplateResponseDataV2 responseData) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // 返回数据失败后的操作
                    templateOnLoadingListener.onLoadingError(257);
                }
            });
        // The request runs asynchronously, so this returns null without waiting for the list.
        return null;
    }

    private int getShowType(TemplateResponseData.TemplateListBean responseData) {
        // Gives 1 or 2 only when the bean's show type list holds exactly one non-null entry of
        // that value; everything else gives 3. For example, [2] gives 2, while [1, 2], [5], an
        // empty list or null all give 3. Since 3 has the bits of both 1 and 2, it fits the OR used
        // per tab.
        List<Integer> showTypeList = responseData.getShowTypeList();
        if (showTypeList != null && showTypeList.size() == 1) {
            Integer firstType = showTypeList.get(0);
            if (firstType != null) {
                int showType = firstType.intValue();
                if (showType == 1) {
                    return 1;
                } else if (showType == 2){
                    return 2;
                }
            }
        }
        return 3;
    }

    private List<AiTabEntity> buildAiTabEntities(TemplateResponseDataV2 responseData,
        ArrayMap<String, Integer> tabShowType) {
        // Writes one tab row per non-null tab bean, copying its names, position and sample fields,
        // the ORed show type from tabShowType and the template count of its relation. Existing tab
        // rows are read and inserted again first. The tab whose getZnName equals the localized
        // ai_tab_common string, or else the first tab, becomes the tab of every built-in template.
        List<AiTabEntity> aiTabEntityList = new ArrayList<>();
        List<TemplateResponseDataV2.TemplateTabRelationBean> relationBeans =
            responseData.getTemplateTabRelationBeans();
        List<AiTabEntity> oldAiTabEntityList = AiTabTableHelper.getInstance().getAllTabs();
        AiTabTableHelper.getInstance().insertTabs(oldAiTabEntityList);
        String commonAiTabId = null;
        if (relationBeans != null) {
            // Template count per tab id, taken from the relation list. A tab without a relation
            // entry keeps its default template count.
            Map<String, Integer> idAndSize = new HashMap<>();
            for (int i = 0; i < relationBeans.size(); i++) {
                TemplateResponseDataV2.TemplateTabRelationBean relationBean = relationBeans.get(i);
                List<TemplateResponseData.TemplateListBean> list = relationBean.getTemplateList();
                if (list != null) {
                    idAndSize.put(relationBean.getTemplateTabId(), list.size());
                }
            }
            List<TemplateResponseDataV2.TemplateTabBean> relationList = responseData.getTemplateTabList();
            if (relationList != null) {
                String commonName = AppUtil.getInstance().getAppGlobal().getAndroidContext()
                    .getString(com.coloros.videoeditor.main.R.string.ai_tab_common);
                for (int i = 0; i < relationList.size(); i++) {
                    TemplateResponseDataV2.TemplateTabBean relationBean = relationList.get(i);
                    if (relationBean == null) {
                        continue;
                    }
                    AiTabEntity entity = new AiTabEntity();
                    String tabId = relationBean.getTabId();
                    entity.setTabId(tabId);
                    entity.setZnName(relationBean.getZhName());
                    entity.setCnName(relationBean.getChName());
                    entity.setEnName(relationBean.getEnName());
                    entity.setPosition(relationBean.getPosition());
                    entity.setSampleUrl(relationBean.getSampleUrl());
                    entity.setSampleMD5(relationBean.getSampleMD5());
                    Integer showType = tabShowType.get(tabId);
                    if (showType != null) {
                        entity.setShowType(showType);
                    }
                    Integer tabTemplateSize = idAndSize.get(relationBean.getTabId());
                    if (tabTemplateSize != null) {
                        Debugger.logDebug(TAG, "localizeTabData:" + tabTemplateSize);
                        entity.setTemplateNum(tabTemplateSize);
                    }
                    // The match depends on getZnName holding exactly the text of the ai_tab_common
                    // resource on this device; if several tabs match, the last one wins.
                    if (commonName.equals(entity.getZnName())) {
                        commonAiTabId = entity.getTabId();
                    }
                    aiTabEntityList.add(entity);
                }
                AiTabTableHelper.getInstance().insertAll(aiTabEntityList);
            }
        }
        if (aiTabEntityList.size() > 0) {
            // The fallback is the first tab in response order, because sorting by position happens
            // only afterwards. With no tabs at all, every built-in gets a null tab id.
            commonAiTabId = commonAiTabId == null ? aiTabEntityList.get(0).getTabId() : commonAiTabId;
            updateBuiltInTabId(commonAiTabId);
        } else {
            updateBuiltInTabId((String) null);
        }
        sortAiTabs(aiTabEntityList);
        return aiTabEntityList;
    }

    private void updateBuiltInTabId(String tabId) {
        // Assigns the given tab id to every built-in row and writes the rows back, so built-ins
        // follow the chosen tab after each tab refresh.
        List<TemplateEntity> builtinList = TemplateTableHelper.getInstance().getAllBuiltin();
        if (builtinList != null) {
            for (int i = 0; i < builtinList.size(); i++) {
                TemplateEntity entity = builtinList.get(i);
                Debugger.logDebug(TAG, "updateBuiltInTabId templateEntity:" + entity.getChName());
                entity.setAiTabId(tabId);
            }
            TemplateTableHelper.getInstance().insertAll(builtinList);
        }
    }

    private void recordDownloadCounts(List<TemplateEntity> filteredLists, Map<String, String> statMap)
    {
        // database_cnt is the list size. downloaded_cnt counts entities whose download state fails
        // lacksFlagTwo, and show_cnt those whose state fails lacksFlagOne. For example, three rows
        // where two pass the first test and one passes the second give 2, 1 and 3. A null list
        // gives zeros.
        int downloadedCnt = 0;
        int showCnt = 0;
        int databaseCnt = filteredLists != null ? filteredLists.size() : 0;
        if (filteredLists != null)
        {
            for (TemplateEntity entity : filteredLists)
            {
                if (!lacksFlagTwo(entity.getDownloadState()))
                    ++downloadedCnt;
                if (!lacksFlagOne(entity.getDownloadState()))
                    ++showCnt;
            }
        }
        if (statMap != null)
        {
            statMap.put("downloaded_cnt", String.valueOf(downloadedCnt));
            statMap.put("show_cnt", String.valueOf(showCnt));
            statMap.put("database_cnt", String.valueOf(databaseCnt));
        }
    }

    private void reportUpdateResource(Map<String, String> statMap)
    {
        // Copies the collected statMap values into an update_resource event; any key that was
        // never set is sent as a null value.
        if (statMap == null)
        {
            return;
        }

        BackStageStatistics statistics = BackStageStatistics.getInstance();
        StatisticsEvent event = statistics.createEvent("update_resource");
        event.putParam("trigger",
            statMap.get("trigger"))
            .putParam("resource_type",
                statMap.get("resource_type"))
            .putParam("is_normal",
                statMap.get("is_normal"))
            .putParam("downloaded_cnt",
                statMap.get("downloaded_cnt"))
            .putParam("show_cnt",
                statMap.get("show_cnt"))
            .putParam("database_cnt",
                statMap.get("database_cnt"))
            .putParam("list_request_time",
                statMap.get("list_request_time"))
            .putParam("list_update_time",
                statMap.get("list_update_time"))
            .putParam("list_write_time",
                statMap.get("list_write_time"))
            .putParam("icon_download_time",
                statMap.get("icon_download_time"))
            .putParam("update_list",
                statMap.get("update_list"))
            .putParam("cover_list",
                statMap.get("cover_list"))
            .putParam("clear_list",
                statMap.get("clear_list"));
        // A client_timestamp entry in statMap replaces the current time as the report time. The
        // entry must parse as a long, or parseLong throws NumberFormatException.
        String clientTimestampStr = statMap.get("client_timestamp");
        long clientTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(clientTimestampStr))
        {
            clientTimestamp = Long.parseLong(clientTimestampStr);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(clientTimestamp, event, false));
    }

    /**
     * Build list of template entities.
     */
    private List<TemplateEntity> buildTemplateEntities(boolean sendEventImmediately,
        List<TemplateResponseData.TemplateListBean> templateListBean,
        int builtinSize,
        boolean supportAi,
        boolean clearAiTabId)
    {
        // Turns network beans into entities. The local paths and download state of the stored row
        // are reused when the update leaves the downloaded files usable; otherwise the state is
        // reset so the files are fetched again.
        if (templateListBean == null)
        {
            Debugger.logError(TAG, "templateListBean is null");
            return null;
        }
        List<TemplateEntity> templateEntityList = new ArrayList<>();

        // needCheckIcon makes unchanged beans be rebuilt rather than skipped, either on request
        // through sendEventImmediately or when ResourceUtils reports outdated net resources.
        boolean needCheckIcon = sendEventImmediately || ResourceUtils.isNetResourceOutdated();
        TemplateEntity oldEntity;
        for (int i = 0; i < templateListBean.size(); i++)
        {
            TemplateResponseData.TemplateListBean templateBean = templateListBean.get(i);
            Debugger.logDebug(TAG, "templateBean = " + templateBean);
            TemplateEntity currentEntity = new TemplateEntity();

            // Decision per bean. Same icon URL, update time and tab: skipped, or copied with its
            // local state when needCheckIcon. Same icon URL but a different update time or tab:
            // local state kept only if the version is unchanged, otherwise reset to 0. New id or
            // changed icon URL: state 0.
            oldEntity = TemplateTableHelper.getInstance().getEntity(templateBean.getTemplateId());
            // 判断旧数据中是否含有当前数据，赋值downloadState字段
            if (oldEntity != null
                && TextUtils.equals(oldEntity.getIconUrl(), templateBean.getIconPath()))
            {
                Debugger.logDebug(TAG,
                    "older icon" + oldEntity.getIconUrl() + ",new icon:" + templateBean.getIconPath()
                        + ",getZhName:" + oldEntity.getZhName());
                Debugger.logDebug(TAG, "oldEntity = " + oldEntity);
                String oldUpdateTime = oldEntity.getUpdateTime();
                String updateTime = templateBean.getUpdateTime();
                String oldAiTabId = oldEntity.getAiTabId();
                String aiTabId = templateBean.getAiTabId();
                if (TextUtils.equals(updateTime, oldUpdateTime)
                    && TextUtils.equals(oldAiTabId, aiTabId))
                {
                    // A skipped bean produces no entity, which is how an empty result tells the
                    // caller that nothing changed.
                    if (!needCheckIcon)
                    {
                        continue;
                    }
                    currentEntity.setIconPath(oldEntity.getIconPath());
                    currentEntity.setZipFilePath(oldEntity.getZipFilePath());
                    currentEntity.setDownloadState(oldEntity.getDownloadState());
                    currentEntity.setDirectoryPath(oldEntity.getDirectoryPath());
                }
                else
                {
                    String oldVersion = oldEntity.getVersion();
                    String version = templateBean.getVersion();
                    if (TextUtils.equals(version, oldVersion))
                    {
                        currentEntity.setIconPath(oldEntity.getIconPath());
                        currentEntity.setZipFilePath(oldEntity.getZipFilePath());
                        currentEntity.setDownloadState(oldEntity.getDownloadState());
                        currentEntity.setDirectoryPath(oldEntity.getDirectoryPath());
                    }
                    else
                    {
                        currentEntity.setDownloadState(0);
                    }
                }
            }
            else
            {
                currentEntity.setDownloadState(0);
            }

            if (oldEntity != null) {
                // The last click time survives every rebuild, including rebuilds that reset the
                // download state.
                currentEntity.setLastClickTimeMills(oldEntity.getLastClickTimeMills());
            }

            // 赋值templateBean中的信息
            currentEntity.setTemplateId(templateBean.getTemplateId());
            currentEntity.setZhName(templateBean.getTemplateName());
            currentEntity.setChName(templateBean.getChName());
            currentEntity.setEnName(templateBean.getEnName());
            currentEntity.setTheme(templateBean.getCategory());
            currentEntity.setSongId(templateBean.getSongId());
            currentEntity.setIconUrl(templateBean.getIconPath());
            currentEntity.setZipFileUrl(templateBean.getZipPath());
            currentEntity.setVersion(templateBean.getVersion());
            currentEntity.setUpdateTime(templateBean.getUpdateTime());
            currentEntity.setIsBuiltin(0);
            currentEntity.setIsMovie(templateBean.getIsMovie());
            // Sort continues after the built-ins in response order. With 2 built-ins, index 0 gets
            // sort 2 and index 5 gets sort 7.
            currentEntity.setSort(builtinSize + i);

            // clearAiTabId takes precedence over supportAi; with both false, the entity keeps its
            // default tab id.
            if (clearAiTabId)
            {
                currentEntity.setAiTabId(null);
            }
            else if (supportAi)
            {
                currentEntity.setAiTabId(templateBean.getAiTabId());
            }
            currentEntity.setShowType(templateBean.getShowType());
            Debugger.logDebug(TAG, "currentEntity = " + currentEntity);
            templateEntityList.add(currentEntity);
        }
        return templateEntityList;
    }

    @Override
    protected List<TemplateEntity> pageResources(List<TemplateEntity> resList, int type) {
        return null;
    }

    @Override
    protected  List<TemplateEntity> filterResourcesByType(List<TemplateEntity> resList, int type) {
        // Returns the new entities whose ids already have a stored row and whose update time or
        // version differs. When net resources are outdated, every matched id is returned. For
        // example, with stored ids 1 and 2, new 1 unchanged, new 2 with a new version and new 3
        // unseen, the result is [2].
        List<TemplateEntity> filteredList = new ArrayList<>();
        List<TemplateEntity> oldEntityList = TemplateTableHelper.getInstance().getAll();
        boolean needCheckIcon = ResourceUtils.isNetResourceOutdated();
        for (TemplateEntity oldEntity : oldEntityList) {
            for (TemplateEntity newEntity : resList) {
                if (oldEntity.getTemplateId() == newEntity.getTemplateId()) {
                    if (!needCheckIcon) {
                        if (TextUtils.equals(oldEntity.getUpdateTime(), newEntity.getUpdateTime())
                        && TextUtils.equals(oldEntity.getVersion(), newEntity.getVersion())) {
                            break;
                        }
                    }
                    filteredList.add(newEntity);
                    break;
                }
            }
        }
        return filteredList;
    }

    private List<TemplateEntity> removeInvalidEntities(List<TemplateResponseData.TemplateListBean> templateListBean)
    {
        // Deletes every non-built-in stored template whose id is missing from the network list,
        // and returns the deleted entities for the clear_list statistic. Built-ins are kept
        // whatever the list says. For example, stored ids 1, 2 and built-in 3 against a network
        // list of 1 delete only 2.
        List<TemplateEntity> deletedEntities = new ArrayList<>();
        List<TemplateEntity> oldEntityList = TemplateTableHelper.getInstance().getAll();
        if (oldEntityList == null || oldEntityList.size() <= 0)
        {
            Debugger.logError(TAG, "removeInvalidEntity, local template is null");
            return deletedEntities;
        }
        for (TemplateEntity entity : oldEntityList)
        {
            if (entity.getIsBuiltin() == 1)
            {
                continue;
            }

            boolean expire = true;
            for (TemplateResponseData.TemplateListBean bean : templateListBean)
            {
                if (entity.getTemplateId() == bean.getTemplateId())
                {
                    expire = false;
                    break;
                }
            }

            if (expire)
            {
                // The zip, icon and unpacked directory are removed before the row is deleted,
                // while the entity still holds their paths; otherwise the files would be left with
                // nothing pointing at them.
                FileUtil.deleteFile(entity.getZipFilePath(), true);
                FileUtil.deleteFile(entity.getIconPath(), true);
                FileUtil.deleteFile(entity.getDirectoryPath(), true);
                deletedEntities.add(entity);
                TemplateTableHelper.getInstance()
                    .deleteTemplateById(entity.getTemplateId());
                Debugger.logDebug(TAG,
                    "removeInvalidEntity, template[" + entity.getChName()
                        + "] is expire, delete from db.");
            }
        }
        return deletedEntities;
    }

    /**
     * Remove built-in entities that are not in the given list.
     */
    @Override
    public List<TemplateEntity> filterResources(List<TemplateEntity> resList)
    {
        // Counterpart of removeInvalidEntities for built-ins: a built-in row whose id is not in
        // resList loses its database row, but no files are deleted here.
        List<TemplateEntity> deletedEntities = new ArrayList<>();
        List<TemplateEntity> oldBuiltinList = TemplateTableHelper.getInstance().getAllBuiltin();

        if (oldBuiltinList == null || oldBuiltinList.size() <= 0)
        {
            Debugger.logError(TAG, "removeInvalidBuiltEntity, local template is null");
            return deletedEntities;
        }

        for (TemplateEntity oldEntity : oldBuiltinList)
        {
            if (oldEntity.getIsBuiltin() != 1)
            {
                continue;
            }

            boolean expire = true;
            for (TemplateEntity newEntity : resList)
            {
                if (oldEntity.getTemplateId() == newEntity.getTemplateId())
                {
                    expire = false;
                    break;
                }
            }

            if (expire)
            {
                deletedEntities.add(oldEntity);
                TemplateTableHelper.getInstance().deleteTemplateById(oldEntity.getTemplateId());
                Debugger.logDebug(TAG,
                    "removeInvalidBuiltEntity, template[" + oldEntity.getChName()
                        + "] is expire, delete from db.");
            }
        }
        return deletedEntities;
    }

    @Override
    public void applyParams(Map<String, String> statMap)
    {
        Debugger.logDebug(TAG, "checkIcon begin");
        // Start time for icon_download_time, measured until the last icon callback arrives.
        long startTime = System.currentTimeMillis();
        // getNoIconEntityList decides which rows need an icon. A null list means the query failed
        // and ends quietly. An empty list is reported to the loading listener as 261 and sends no
        // statistics.
        final List<TemplateEntity> noIconEntityList =
            TemplateTableHelper.getInstance().getNoIconEntityList();

        // 异常情况
        if (noIconEntityList == null)
        {
            Debugger.logError(TAG, "getNoIconEntityList failed!");
            return;
        }

        // 无需下载图标
        if (noIconEntityList.size() == 0)
        {
            Debugger.logDebug(TAG, "there is no entity without icon!");
            if (loadingListener != null)
            {
                loadingListener.onLoadingError(261);
            }
            return;
        }

        Debugger.logDebug(TAG, "noIconEntityList = " + noIconEntityList);
        // Counts down once per entity in either terminal callback. Only the callback that brings
        // the count to zero records the counts and sends the report, whatever mix of successes and
        // failures came before. For example, with 3 icons where 2 succeed and 1 fails, the report
        // goes out after the third callback.
        final AtomicInteger downloadedSize = new AtomicInteger(noIconEntityList.size());
        for (TemplateEntity entity : noIconEntityList)
        {
            final int templateId = entity.getTemplateId();
            // downloadFile can answer synchronously, for instance when the stored state already
            // has the icon flag. The counter can therefore reach zero before this loop ends.
            downloadFile(entity, TYPE_ICON, new FileDownloadListener()
            {
                @Override
                public void onComplete(String path)
                {
                }

                @Override
                public void onFailed(int errorCode)
                {
                    // A failure still sends the current row with the error code through
                    // onItemUpdated, so listeners hear about this template even though no icon
                    // arrived.
                    Debugger.logError(TAG, "downloadFile Icon errCode = " + errorCode);
                    TemplateEntity templateEntity =
                        TemplateTableHelper.getInstance().getEntity(templateId);
                    // 更新列表信息
                    if (loadingListener != null)
                    {
                        loadingListener.onItemUpdated(errorCode, templateEntity);
                    }
                    if (downloadedSize.decrementAndGet() == 0)
                    {
                        if (statMap != null)
                        {
                            statMap.put("icon_download_time",
                                String.valueOf(System.currentTimeMillis() - startTime));
                            List<TemplateEntity> filteredLists = getResourceList();
                            recordDownloadCounts(filteredLists, statMap);
                            reportUpdateResource(statMap);
                        }
                    }
                }

                @Override
                public void onProgress(int progress)
                {
                }

                @Override
                public void onErrorMessage(String msg)
                {
                    TemplateEntity templateEntity =
                        TemplateTableHelper.getInstance().getEntity(templateId);
                    // downloadFile reports success through onErrorMessage only after writing the
                    // icon path to the row, so the row read here includes it. updateTemplate
                    // pushes the row into the cache before onItemLoaded is called.
                    updateTemplate(templateEntity);
                    // 更新列表信息
                    if (loadingListener != null)
                    {
                        loadingListener.onItemLoaded(templateEntity);
                    }
                    if (downloadedSize.decrementAndGet() == 0)
                    {
                        if (statMap != null)
                        {
                            statMap.put("icon_download_time",
                                String.valueOf(System.currentTimeMillis() - startTime));
                            List<TemplateEntity> filteredLists = getResourceList();
                            recordDownloadCounts(filteredLists, statMap);
                            reportUpdateResource(statMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Download file.
     *
     * @param musicEntity the template entity
     * @param type download type, {@link #TYPE_ICON} or {@link #TYPE_ZIP}
     * @param callback listener
     */
    public String downloadFile(TemplateEntity musicEntity, final int type, FileDownloadListener callback)
    {
        // The checks run in order, and each failure ends with one onFailed code and a null return:
        // null entity 267, negative stored state 263, unknown type 262, empty files dir 265. If
        // the flag for type is already set, the stored zip path comes back through onErrorMessage
        // without any network work.
        if (musicEntity == null)
        {
            Debugger.logError(TAG, "musicEntity is null!");
            if(callback!=null){
                callback.onFailed(267);
            }
            return null;
        }

        final int templateId = musicEntity.getTemplateId();
        // The state is read from the database by id, not from the passed entity, so a stale entity
        // object still sees the current flags.
        int downloadState = TemplateTableHelper.getInstance().getDownloadStateById(musicEntity.getTemplateId());
        if (downloadState < 0)
        {
            if(callback!=null){
                callback.onFailed(263);
            }
            return null;
        }

        Debugger.logDebug(TAG, "downloadFile, download state : " + downloadState + "; type : " + type);
        if (!lacksFlag(downloadState, type))
        {
            if(callback!=null){
                callback.onErrorMessage(musicEntity.getZipFilePath());
            }
            Debugger.logError(TAG, "downloadFile, no need download, path : " + musicEntity.getZipFilePath());
            return null;
        }

        String urlStr;
        if (type == TYPE_ICON)
        {
            urlStr = musicEntity.getIconUrl();
        }
        else if (type == TYPE_ZIP)
        {
            urlStr = musicEntity.getZipFileUrl();
        }
        else
        {
            Debugger.logError(TAG, "Error downloadFile type = " + type);
            if(callback!=null){
                callback.onFailed(262);
            }
            return null;
        }

        if (TextUtils.isEmpty(FileUtil.getFilesDirPath()))
        {
            if(callback!=null){
                callback.onFailed(265);
            }
            Debugger.logError(TAG, "Error downloadFile filesDir is null, type = " + type);
            return null;
        }

        // The file name is the MD5 hex of the URL. The same URL therefore always maps to the same
        // file in the template download folder, and a changed URL gets a new file.
        String md5FileName = EncryptUtils.md5HexOfString(urlStr);
        String destFilePath = new java.io.File(ResourceUtils.getDownloadPath("template"), md5FileName).getAbsolutePath();
        return downloadFile(urlStr, destFilePath, new FileDownloadListener()
        {

            @Override
            public void onComplete(String fileId)
            {
                if (callback != null)
                {
                    callback.onComplete(fileId);
                }
            }

            @Override
            public void onProgress(int progress)
            {
                if (callback != null)
                {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFailed(int errorCode)
            {
                Debugger.logError(TAG, "downloadNormal File errCode = " + errorCode);
                if (callback != null)
                {
                    callback.onFailed(errorCode);
                }
            }

            // Receives the downloaded file path. The file must exist; then the row is updated on
            // the app thread pool inside a transaction. Only after that does the caller get
            // onErrorMessage with the path, or 258 when the row was missing or the update returned
            // a negative result.
            @Override
            public void onErrorMessage(final String destFilePath)
            {
                if (!FileUtil.isPathExists(destFilePath))
                {
                    Debugger.logError(TAG, "downloadNormal destFilePath is invalid!");
                    if (callback != null)
                    {
                        callback.onFailed(263);
                    }
                    return;
                }

                AppUtil.getInstance().getAppGlobal().getThreadPool().submit(jc ->
                {
                    int result = -1;
                    try
                    {
                        ResourceDatabaseHelper.getInstance().beginTransaction();
                        TemplateEntity entity = TemplateTableHelper.getInstance().getEntity(templateId);
                        if (entity == null)
                        {
                            Debugger.logError(TAG, "downloadNormal entity is null");
                            return result;
                        }

                        // An icon download records the icon path and sets its flag. A zip download
                        // records only the zip path; the zip flag is set later by markDownloaded.
                        if (type == TYPE_ICON)
                        {
                            entity.setIconPath(destFilePath);
                            entity.updateDownloadState(type);
                        }
                        else if (type == TYPE_ZIP)
                        {
                            entity.setZipFilePath(destFilePath);
                        }

                        result = TemplateTableHelper.getInstance().update(entity);
                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                    }
                    finally
                    {
                        // endTransaction runs in finally, including on the early return when the
                        // row has gone, so the transaction opened above is always ended.
                        ResourceDatabaseHelper.getInstance().endTransaction();
                    }
                    return result;
                }, future ->
                {
                    // result stays -1 when the row is missing, so that case is also reported as
                    // failure 258.
                    if (future != null && future.get() < 0)
                    {
                        Debugger.logError(TAG, "downloadNormal update data failed!");
                        if (callback != null)
                        {
                            callback.onFailed(258);
                        }
                        return;
                    }

                    if (callback != null)
                    {
                        callback.onErrorMessage(destFilePath);
                    }
                });
            }
        });
    }

    @Override
    public List<TemplateEntity> getResourceList()
    {
        return TemplateTableHelper.getInstance().getAll();
    }

    /**
     * Gets entities by tab.
     *
     * @param tabType the tab type
     */
    public List<TemplateEntity> getEntitiesByTab(int tabType)
    {
        return TemplateTableHelper.getInstance().getResourceListsFilterType(tabType);
    }
    /**
     * Gets template by id.
     *
     * @param id the template id
     * @return the template according id.
     */
    public Template getTemplate(int id)
    {
        // Reads the row fresh from the database on every call. It returns null when parsing fails,
        // and otherwise a template with its music looked up.
        TemplateEntity templateEntity = TemplateTableHelper.getInstance().getEntity(id);
        Template template = parser.parseTemplateEntity(templateEntity);
        if (template == null)
        {
            Debugger.logError(TAG, "getTemplate template is null");
            return null;
        }
        loadTemplateMusic(template);
        return template;
    }

    /**
     * Gets Template from entity
     *
     * @param entity the templateEntity
     * @return the template according id.
     */
    public Template getTemplateFromEntity(TemplateEntity entity)
    {
        // Like getTemplate, but parses the given entity as it is, so changes made on it and not
        // yet stored are used.
        if (entity == null)
        {
            return null;
        }
        Template template = parser.parseTemplateEntity(entity);
        if (template == null)
        {
            Debugger.logError(TAG, "getTemplate template is null");
            return null;
        }
        loadTemplateMusic(template);
        return template;
    }

    /**
     * get the templateEntity filter to empty case
     * @param id templateId
     * @return Single<TemplateEntity>  emits an error when the entity is not found
     */
    public Single<TemplateEntity> getTemplateEntityById(final int id){
        // Lazy: the lookup runs on the subscribing thread each time a subscriber arrives. A
        // missing row becomes an error, since a Single cannot emit null.
        return Single.create(new SingleOnSubscribe<TemplateEntity>(){
            @Override
            public void subscribe(SingleEmitter<TemplateEntity> emitter) throws Exception {
                TemplateEntity entity = getTemplateEntity(id);
                if(entity != null){
                    emitter.onSuccess(entity);
                }else{
                    emitter.onError(new Throwable("getTemplateById got null"));
                }

            }
        });
    }

    /**
     * download template.
     *
     * @param entity the template entity
     * @return the observable
     */
    public Observable<Template> downloadTemplateAsync(final TemplateEntity entity)
    {
        // Download the template zip file
        return Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception
            {
                // Emits one unpacked directory path and completes when downloadZip reports success
                // through onErrorMessage. Progress goes into downloadInfos, and a failure reaches
                // progress listeners through notifyDownloadFinished with the error code.
                downloadTemplateEntity(entity, new FileDownloadListener()
                {
                    @Override
                    public void onProgress(int progress)
                    {
                        // Maps progress into the first 70 percent with integer division: 50 gives
                        // 35, 99 gives 69. setDownloadProgress acts only if downloadResources has
                        // already created a download info for this id.
                        int realProgress = progress * DOWNLOAD_PERCENTAGE / 100;
                        setDownloadProgress(entity.getTemplateId(), realProgress);
                    }

                    @Override
                    public void onErrorMessage(String msg)
                    {
                        emitter.onNext(msg);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(int errorCode)
                    {
                        Debugger.logError(TAG, "downloadTemplateAsync errCode:" + errorCode);
                        notifyDownloadFinished(entity.getTemplateId(), errorCode);
                    }

                    @Override
                    public void onComplete(String id)
                    {
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(s -> {
                    // Runs on an io thread because of the last observeOn. It stores the unpacked
                    // directory, falling back to the passed entity when the row is missing, then
                    // rebuilds the Template and re-caches it, so both the returned object and the
                    // cache show the new directory.
                    Debugger.logError(TAG, "downloadTemplateAsync map");
                    // 记录数据库
                    TemplateEntity templateEntity = TemplateTableHelper.getInstance().getEntity(entity.getTemplateId());
                    if (templateEntity == null)
                    {
                        templateEntity = entity;
                    }
                    templateEntity.setDirectoryPath(s);
                    TemplateTableHelper.getInstance().update(templateEntity);

                    // 刷新内存数据
                    Template template = getInstance().getTemplateFromEntity(templateEntity);
                    refreshTemplate(entity.getTemplateId(), template);
                    return template;
                }
            );
    }

    private void removeDownloadInfo(int templateId)
    {
        downloadInfos.remove(templateId);
    }

    /**
     * Download template.
     *
     * @param template the template entity
     */
    public void downloadTemplate(final Template template)
    {
        // Starts downloadResources for this template's id with no callback and no template, so no
        // category is copied onto the loaded template.
        if (template == null)
        {
            Debugger.logDebug(TAG, "download template is null");
            return;
        }
        downloadTemplateById(template.getTemplateId(), null);
    }

    /**
     * Notify download finished.
     *
     * @param templateId template id
     * @param errorCode error code
     */
    private void notifyDownloadFinished(int templateId, int errorCode)
    {
        // Hands the current info to each listener before removing it, so onFinish still sees the
        // last progress. Afterwards getDownloadProgress returns -1 for this id.
        TemplateDownloadInfo info = downloadInfos.get(templateId);
        for (UpdateDownloadProgress listener : progressListeners)
        {
            if (listener != null)
            {
                listener.onFinish(templateId, errorCode, info);
            }
        }
        removeDownloadInfo(templateId);
    }

    /**
     * Download template resources.
     *
     * @param templateId template id
     * @param template template
     * @param callback download listener
     */
    public void downloadResources(int templateId, Template template, DownloadListener callback)
    {
        // A listener created for this call only. setDownloadProgress broadcasts every template's
        // progress to all listeners, so this one forwards to the callback only the events whose id
        // matches templateId.
        UpdateDownloadProgress updateDownloadProgress = new UpdateDownloadProgress()
        {
            @Override
            public void onTemplateReady(Template template, TemplateDownloadInfo info)
            {
            }

            @Override
            public void onProgress(int id, int precent)
            {
                if (templateId == id && callback != null)
                {
                    callback.onProgress(precent);
                }
            }

            @Override
            public void onFinish(int id, int errorCode, TemplateDownloadInfo info)
            {

            }
        };

        final CompositeDisposable compositeDisposable = new CompositeDisposable();
        // Resource progress and completion arrive on the main thread. Progress is mapped into the
        // last 30 percent; on completion the zip flag is marked, the template is reloaded and
        // handed to the listeners and the callback.
        TemplateResourceHelper.loadTemplateResources(templateId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Integer>()
            {
                // Maps resource progress into 70..100 with integer division: 0 gives 70, 50 gives
                // 85, 100 gives 100.
                private void handleProgress(Integer progress)
                {
                    // 资源下载占总下载进度的 30%
                    int percent = DOWNLOAD_PERCENTAGE + progress * (100 - DOWNLOAD_PERCENTAGE) / 100;
                    setDownloadProgress(templateId, percent);
                }

                @Override
                public void onNext(Integer progress)
                {
                    handleProgress(progress);
                }

                @Override
                public void onSubscribe(Disposable disposable)
                {
                    // Registration and a fresh download info at progress 0 happen at subscription,
                    // before any progress, so the first event finds an entry. The disposable
                    // replaces any earlier downloadDisposable and is also added to the local
                    // composite.
                    addProgressListener(updateDownloadProgress);
                    downloadDisposable = disposable;
                    createDownloadInfo(templateId, 0, template);
                    compositeDisposable.add(disposable);
                    if (callback instanceof RxDownloadListener)
                    {
                        ((RxDownloadListener) callback).onSubscribe(disposable);
                    }
                }

                @Override
                public void onError(Throwable throwable)
                {
                    // Listeners get 269 along with the current info, which is then removed, and
                    // the callback also gets 269.
                    Debugger.logError(TAG, templateId + "download resources onError:" + throwable);
                    removeProgressListener(updateDownloadProgress);
                    notifyDownloadFinished(templateId, 269);
                    if (callback != null)
                    {
                        callback.onFailed(269);
                    }
                }

                @Override
                public void onComplete()
                {
                    // The zip flag is written to the database before reloading, so the loaded
                    // template's entity already carries it. When the template cannot be loaded,
                    // listeners get 269 but the callback gets 0.
                    markDownloaded(templateId);
                    Template loadedTemplate = getTemplate(templateId);
                    if (loadedTemplate == null)
                    {
                        Debugger.logError(TAG, templateId + "download resources onError: can not find template");
                        removeProgressListener(updateDownloadProgress);
                        notifyDownloadFinished(templateId, 269);
                        if (callback != null)
                        {
                            callback.onFailed(0);
                        }
                        return;
                    }

                    // Passes the template through an io-then-main Single, so listeners and the
                    // callback are called on the main thread. Its disposable is kept in
                    // prepareDisposable for disposeDownloads.
                    Single.just(loadedTemplate)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                prepareDisposable = disposable;
                                compositeDisposable.add(prepareDisposable);
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Template>() {
                            @Override
                            public void accept(Template all_template) throws Exception {
                                for (UpdateDownloadProgress progressListener : progressListeners)
                                {
                                    if (progressListener != null)
                                    {
                                        // The caller's category is copied only when a template was
                                        // passed in (downloadTemplateById passes none), and only
                                        // inside this loop, so it is not copied when no listener
                                        // is registered.
                                        if (template != null) {
                                            all_template.setCategory(template.getCategory());
                                        }
                                        progressListener.onTemplateReady(all_template, downloadInfos.get(templateId));
                                    }
                                }

                                // The callback gets the template directory through onErrorMessage,
                                // or an empty string when the template or its entity is missing.
                                // The download info stays in the map here, so getDownloadProgress
                                // keeps returning its last value until a clear.
                                if (null != callback)
                                {
                                    if (null == all_template || null == all_template.getEntity())
                                    {
                                        callback.onErrorMessage("");
                                    }
                                    else
                                    {
                                        callback.onErrorMessage(all_template.getEntity().getDirectoryPath());
                                    }
                                }
                                // The per-call listener is removed only after the ready event, so
                                // it keeps forwarding progress until then; the error consumer
                                // below removes it too.
                                removeProgressListener(updateDownloadProgress);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Debugger.logError(TAG, "onComplete error:" + throwable.getMessage());
                                removeProgressListener(updateDownloadProgress);
                            }
                        });
                }
            });
    }

    /**
     * Download template.
     *
     * @param templateId template id
     * @param callback download listener
     */
    public void downloadTemplateById(int templateId, RxDownloadListener callback)
    {
        // Same as downloadResources with no template, so only the callback sees progress and the
        // result.
        downloadResources(templateId, null, callback);
    }

    /**
     * Stop rx download.
     */
    public void disposeDownloads()
    {
        // Only the subscriptions stored by the most recent downloadResources call are reached. The
        // fields are cleared, so a second call does nothing. downloadInfos and listeners stay as
        // they are.
        if (prepareDisposable != null)
        {
            if(!prepareDisposable.isDisposed()){
                prepareDisposable.dispose();
            }
            prepareDisposable = null;
        }
        if (downloadDisposable != null)
        {
            if(!downloadDisposable.isDisposed()){
                downloadDisposable.dispose();
            }
            downloadDisposable = null;
        }
    }

    /**
     * Stop the template list request.
     */
    public void disposeRequest()
    {
        // Disposing before the response arrives also stops the database update in the map step,
        // since that step only runs on emission.
        if (requestDisposable != null)
        {
            if(!requestDisposable.isDisposed()){
                requestDisposable.dispose();
            }
            requestDisposable = null;
        }
    }

    /**
     * Download template zip file.
     *
     * @param templateEntity template entity
     * @param callback download listener
     */
    private void downloadTemplateEntity(TemplateEntity templateEntity, FileDownloadListener callback)
    {
        // A null entity fails with 267; anything else goes straight to downloadZip.
        if (templateEntity == null)
        {
            Debugger.logError(TAG, "download templateEntity is null");
            if(callback!=null){
                callback.onFailed(267);
            }
            return;
        }
        downloadZip(templateEntity, callback);
    }

    /**
     * Mark download status.
     *
     * @param templateId template id
     */
    public void markDownloaded(int templateId)
    {
        // Sets the TYPE_ZIP flag through updateDownloadState and writes the row back; nothing
        // happens when the row is missing.
        TemplateEntity entity = getTemplateEntity(templateId);
        if (entity != null)
        {
            entity.updateDownloadState(TYPE_ZIP);
            TemplateTableHelper.getInstance().update(entity);
        }
    }

    /**
     * Download and unzip the template zip file.
     * @param templateEntity template entity
     * @param callback download listener
     */
    private void downloadZip(final TemplateEntity templateEntity, final FileDownloadListener callback)
    {
        // A music template without a zip URL has nothing to fetch and finishes at once with an
        // empty path.
        if (templateEntity.isMusicTemplate() && TextUtils.isEmpty(templateEntity.getZipFileUrl()))
        {
            if (callback != null)
            {
                callback.onErrorMessage("");
            }
            return;
        }
        final int templateId = templateEntity.getTemplateId();
        int downloadState =
            TemplateTableHelper.getInstance().getDownloadStateById(templateEntity.getTemplateId());
        // When the stored state has the zip flag and the recorded directory exists, that directory
        // is returned without downloading. A set flag with a missing directory falls through to
        // downloadFile.
        if (!lacksFlag(downloadState, TYPE_ZIP))
        {
            String path = templateEntity.getDirectoryPath();
            Debugger.logDebug(TAG, "downloadZip, no need download zip, template directory path : " + path);
            if (!TextUtils.isEmpty(path))
            {
                java.io.File file = new java.io.File(path);
                if (file.exists())
                {
                    if (callback != null)
                    {
                        callback.onErrorMessage(templateEntity.getDirectoryPath());
                    }
                    return;
                }
            }
        }
        // With the zip flag already set, downloadFile returns the stored zip path right away, and
        // onErrorMessage below unpacks it just as it would a fresh download.
        downloadFile(templateEntity, TYPE_ZIP, new FileDownloadListener()
        {
            @Override
            public void onComplete(String fileId)
            {
                if (callback != null)
                {
                    callback.onComplete(fileId);
                }
            }

            @Override
            public void onProgress(int progress)
            {
                if (callback != null)
                {
                    // Zip progress fills the first 70 percent, so 50 becomes 35.
                    callback.onProgress(progress * DOWNLOAD_PERCENTAGE / 100);
                }
            }

            @Override
            public void onErrorMessage(String msg)
            {
                try
                {
                    // The unpack target is resource/template/zip/<downloaded file name> under the
                    // files dir. Because the file name is the URL hash, the same URL always
                    // unpacks into the same directory.
                    final java.io.File file = new java.io.File(msg);
                    Debugger.logDebug(TAG, "downloadZip onFinish " + msg + "file exit:" + file.exists());
                    if (file.exists())
                    {
                        final String destFilePath = getTemplateZipPath(file.getName());
                        if (TextUtils.isEmpty(destFilePath))
                        {
                            if (null != callback)
                            {
                                callback.onFailed(265);
                            }
                            return;
                        }
                        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                            jc ->
                            {
                                // Unzip and bookkeeping run on the app thread pool. The zip is
                                // deleted once isNeedDownload, checked with the new directory,
                                // reports nothing more to fetch. The result is posted to the main
                                // looper: the directory on success, 264 on unzip failure or a
                                // missing row.
                                boolean ret = ZipUtil.unZipFile(file, destFilePath);
                                if (ret)
                                {
                                    try
                                    {
                                        ResourceDatabaseHelper.getInstance().beginTransaction();
                                        TemplateEntity entity = TemplateTableHelper.getInstance().getEntity(templateId);
                                        if (entity == null)
                                        {
                                            Debugger.logError(TAG, "onFinish entity is null");
                                            return false;
                                        }
                                        entity.setDirectoryPath(destFilePath);
                                        boolean needDownload = TemplateManager.getInstance().isNeedDownload(entity);
                                        if (!needDownload)
                                        {
                                            FileUtil.deleteFile(file.getAbsolutePath(), true);
                                        }
                                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                                    }
                                    finally
                                    {
                                        ResourceDatabaseHelper.getInstance().endTransaction();
                                    }
                                    return true;
                                }
                                return false;
                            },
                            future ->
                            {
                                // A null future or a null value counts as failure.
                                boolean ret = (future != null && future.get() != null)
                                    ? future.get()
                                    : false;
                                Debugger.logDebug(TAG, "downloadZip ret = " + ret + ", directory = " + destFilePath);
                                final boolean success = ret;
                                new Handler(Looper.getMainLooper()).post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (success)
                                            {
                                                if (null != callback)
                                                {
                                                    callback.onErrorMessage(destFilePath);
                                                }
                                            }
                                            else
                                            {
                                                if (null != callback)
                                                {
                                                    callback.onFailed(264);
                                                }
                                            }
                                        }
                                    });
                            });
                    }
                    else if (!TextUtils.isEmpty(templateEntity.getDirectoryPath()))
                    {
                        // When the downloaded file is missing, an existing unpacked directory from
                        // the entity is accepted instead; otherwise the result is 265.
                        Debugger.logDebug(TAG, "downloadZip, template directory : "
                            + templateEntity.getDirectoryPath());
                        java.io.File dirFile = new java.io.File(templateEntity.getDirectoryPath());
                        if (dirFile.exists())
                        {
                            if (callback != null)
                            {
                                callback.onErrorMessage(templateEntity.getDirectoryPath());
                            }
                        }
                        else
                        {
                            if (null != callback)
                            {
                                callback.onFailed(265);
                            }
                        }
                    }
                    else
                    {
                        if (null != callback)
                        {
                            callback.onFailed(265);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception thrown while handling the finished download, for example from
                    // file access, is reported as 264.
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.onFailed(264);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode)
            {
                Debugger.logDebug(TAG, "download onError errCode = " + errorCode);
                if (callback != null)
                {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Gets template zip path.
     *
     * @param zipName template zip name
     * @return template zip path
     */
    public static String getTemplateZipPath(String zipName)
    {
        // Returns null when there is no context, no name or no files dir. Otherwise it joins
        // filesDir, resource, template, zip and the name with File.SEPARATOR.
        Context context = BaseApplication.getInstance().getContext();
        if (context == null)
        {
            Debugger.logError(TAG, "getTemplateZipPath context is null, zipName = " + zipName);
            return null;
        }

        if (TextUtils.isEmpty(zipName))
        {
            Debugger.logError(TAG, "getTemplateZipPath zipName is null");
            return null;
        }

        String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir))
        {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null, zipName = " + zipName);
            return null;
        }

        return filesDir + File.SEPARATOR + "resource" + File.SEPARATOR + "template" + File.SEPARATOR
            + "zip" + File.SEPARATOR + zipName;
    }

    /**
     * Gets sample zip path.
     *
     * @param zipName sample zip name
     * @return sample zip path
     */
    public static String getSampleZipPath(String zipName)
    {
        // Same checks as getTemplateZipPath, but the path goes through sampleDirName, giving
        // filesDir, resource, template, sample, zip and then the name.
        Context context = BaseApplication.getInstance().getContext();
        if (context == null)
        {
            Debugger.logError(TAG, "getTemplateZipPath context is null, zipName = " + zipName);
            return null;
        }

        if (TextUtils.isEmpty(zipName))
        {
            Debugger.logError(TAG, "getTemplateZipPath zipName is null");
            return null;
        }

        String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir))
        {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null, zipName = " + zipName);
            return null;
        }

        return filesDir + File.SEPARATOR + "resource" + File.SEPARATOR + sampleDirName + File.SEPARATOR
            + "zip" + File.SEPARATOR + zipName;
    }

    /**
     * Gets sample zip dir.
     *
     * @return sample zip dir
     */
    public static String getSampleZipDir()
    {
        // Parent folder of every getSampleZipPath result; downloadSample copies the built-in
        // sample assets here.
        Context context = BaseApplication.getInstance().getContext();
        if (context == null)
        {
            Debugger.logError(TAG, "getTemplateZipPath context is null ");
            return null;
        }


        String filesDir = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(filesDir))
        {
            Debugger.logError(TAG, "getTemplateZipPath filesDir is null ");
            return null;
        }

        return filesDir + File.SEPARATOR + "resource" + File.SEPARATOR + sampleDirName + File.SEPARATOR
            + "zip";
    }

    /**
     * Checks whether the template, its music or its filter still need downloading.
     *
     * @param entity template
     * @return need download or not
     */
    public boolean isNeedDownload(TemplateEntity entity)
    {
        // A null entity counts as needing a download. Music needs one when no music row matches
        // the song id or that row is not downloaded. For example, a downloaded zip and music whose
        // clip_fx strategy reports needsDownload still returns true.
        if (entity == null)
        {
            Debugger.logError(TAG, "isNeedDownloadMusicOrZip, templateEntity is null");
            return true;
        }

        boolean isNeedDownloadMusic;
        MusicEntity musicEntity =
            MusicManager.getInstance().queryMusicById(entity.getSongId());
        if (musicEntity != null)
        {
            isNeedDownloadMusic = !musicEntity.isDownloaded();
            Debugger.logError(TAG, " musicEntity is not null , isNeedDownloadMusic = " + isNeedDownloadMusic);
        }
        else
        {
            isNeedDownloadMusic = true;
            Debugger.logError(TAG, " musicEntity is null name = " + entity.getChName());
        }

        // The filter is checked only when lacksFlagTwo is false for the download state, because
        // parseSingleFile needs the template's files to read its strategies.
        boolean isNeedDownloadTemplate = lacksFlagTwo(entity.getDownloadState());
        boolean isNeedDownloadFilter = false;
        if (!isNeedDownloadTemplate)
        {
            Template template = parser.parseSingleFile(entity);
            if (template != null)
            {
                // Only the first strategy with category clip_fx is checked. A template without
                // one, or one that cannot be parsed, needs no filter download.
                for (TemplateStrategy strategy : template.getStrategyList())
                {
                    if (TextUtils.equals("clip_fx", strategy.getCategory()))
                    {
                        isNeedDownloadFilter = strategy.needsDownload();
                        break;
                    }
                }
            }
        }

        Debugger.logDebug(TAG, "name = " + entity.getChName() + "isNeedDownloadMusicOrZip，"
            + " isNeedDownloadTemplate：" + isNeedDownloadTemplate + ",isNeedDownloadMusic:"
            + isNeedDownloadMusic + ", isNeedDownloadFilter:" + isNeedDownloadFilter);
        return isNeedDownloadTemplate || isNeedDownloadMusic || isNeedDownloadFilter;
    }

    /**
     * Sets source type.
     *
     * @param sourceType source type
     */
    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    /**
     * Gets source type.
     *
     * @return the source type
     */
    public int getSourceType()
    {
        return sourceType;
    }

    /**
     * Gets download progress by id.
     *
     * @param template template
     * @return the download progress
     */
    public int getDownloadProgress(Template template)
    {
        // -1 means no download is tracked for this id, which matches TemplateDownloadInfo's
        // default before any progress is set.
        TemplateDownloadInfo templateDownloadInfo = downloadInfos.get(template.getTemplateId());
        if (templateDownloadInfo != null)
        {
            return templateDownloadInfo.getProgress();
        }
        return -1;
    }

    private TemplateDownloadInfo createDownloadInfo(int templateId, int progress, Template template)
    {
        // Replaces any existing entry for the same id, restarting both progress and start time.
        TemplateDownloadInfo info = new TemplateDownloadInfo();
        info.setProgress(progress);
        info.setTemplateId(templateId);
        info.setStartTime(System.currentTimeMillis());
        info.setTemplate(template);
        downloadInfos.put(templateId, info);
        return info;
    }

    /**
     * Template download info.
     */
    public static class TemplateDownloadInfo
    {
        private long startTime;
        /**
         * Stays -1 until setProgress is called; createDownloadInfo sets it to the given value, 0
         * in downloadResources.
         */
        private int progress = -1;
        private int templateId;
        private Template template;

        /**
         * Gets progress.
         *
         * @return the progress
         */
        public int getProgress()
        {
            return progress;
        }

        /**
         * Sets progress.
         *
         * @param progress the progress
         */
        public void setProgress(int progress)
        {
            this.progress = progress;
        }

        /**
         * Sets template id.
         *
         * @param templateId the template id
         */
        public void setTemplateId(int templateId)
        {
            this.templateId = templateId;
        }

        /**
         * Gets start time.
         *
         * @return the start time
         */
        public long getStartTime()
        {
            return startTime;
        }

        /**
         * Sets start time.
         *
         * @param startTime the start time
         */
        public void setStartTime(long startTime)
        {
            this.startTime = startTime;
        }

        /**
         * Sets template.
         *
         * @param template template
         */
        public void setTemplate(Template template)
        {
            this.template = template;
        }

        /**
         * Gets template.
         *
         * @return the template
         */
        public Template getTemplate()
        {
            return template;
        }
    }

    /**
     * Sets download progress.
     *
     * @param templateId  the template id
     * @param progress the progress
     */
    public void setDownloadProgress(int templateId, int progress)
    {
        // Progress for untracked ids is dropped, and so are repeats of the current value, so
        // listeners see only changes. For example, 35, 35, 36 produce two onProgress calls.
        TemplateDownloadInfo info = downloadInfos.get(templateId);
        if (info == null)
        {
            Debugger.logDebug(TAG, "setDownloadProgress,but download info is null:" + templateId + ",progress = " + progress);
            return;
        }
        if (progress == info.getProgress()) {
            Debugger.logDebug(TAG, "setDownloadProgress,templateId:" + templateId + ",progress = " + progress + " progress not changed");
            return;
        }

        info.setProgress(progress);
        info.setTemplateId(templateId);
        for (UpdateDownloadProgress listener : progressListeners)
        {
            if (listener != null)
            {
                listener.onProgress(templateId, progress);
            }
        }
    }

    /**
     * cancel download tasks
     */
    public void cancelDownloadTask()
    {
        Debugger.logDebug(TAG, "cancelDownloadTask");
        // Asks the shared NetTaskManager to cancel all of its tasks, then forgets all tracked
        // progress without calling onFinish on any listener.
        NetTaskManager.getInstance().cancelAll(true);
        downloadInfos.clear();
    }

    /**
     * Clear download info.
     */
    public synchronized void clearDownloadInfo()
    {
        Debugger.logDebug(TAG, "clearDownloadInfo");
        downloadInfos.clear();
    }

    /**
     * Add progress listener.
     *
     * @param progressListener the progress listener
     */
    public void addProgressListener(UpdateDownloadProgress progressListener)
    {
        // A plain list add: registering the same listener twice delivers each event to it twice.
        progressListeners.add(progressListener);
    }

    /**
     * Remove progress listener.
     *
     * @param progressListener the progress listener
     */
    public void removeProgressListener(UpdateDownloadProgress progressListener)
    {
        progressListeners.remove(progressListener);
    }

    /**
     * Set loading listener.
     *
     * @param listener the listener
     */
    public void setLoadingListener(OnLoadingListener listener)
    {
        ((OnLoadingListenerProxy) loadingListener).setListener(listener);
    }

    /**
     * Set the list position of the template being downloaded.
     *
     * @param position list position
     */
    public void setCurrentDownloadPosition(int position)
    {
        currentDownloadPosition = position;
    }

    /**
     * Get the list position of the template being downloaded.
     *
     * @return list position
     */
    public int getCurrentDownloadPosition()
    {
        return currentDownloadPosition;
    }

    /**
     * The interface Update download progress.
     */
    public interface UpdateDownloadProgress
    {
        /**
         * On template ready.
         *
         * @param template the template
         */
        void onTemplateReady(Template template, TemplateDownloadInfo info);

        /**
         * On progress.
         *
         * @param templateId the template id
         * @param progress the progress
         */
        void onProgress(int templateId, int progress);

        /**
         * On finish.
         *
         * @param templateId the template id
         * @param errorCode the error code
         */
        void onFinish(int templateId, int errorCode, TemplateDownloadInfo info);
    }

    /**
     * Reset list.
     */
    public void reset()
    {
        // Detaches the loading listener and drops all progress listeners and download info.
        // Running downloads are not cancelled here.
        setLoadingListener(null);
        progressListeners.clear();
        if (null != downloadInfos)
        {
            downloadInfos.clear();
        }
    }

    /**
     * Request recommend template list
     */
    public Flowable<RecommendTemplateBean> requestRecommendTemplateList(
        HashMap<String, Integer> labelsMap, Map<String, Object> extendMap)
    {
        // Builds the request body. tags is added only when labelsMap is not empty, extendMap
        // entries with null values are skipped, and sourceChannel is put last, so it overrides any
        // extendMap value of that key. For example, {a: 1, b: null} gives tags, a: 1 and
        // sourceChannel: 2.
        Debugger.logDebug(TAG, "requestRecommendTemplateList label:" + labelsMap);
        // 获取网络数据
        HashMap<String, Object> bodyMap = new HashMap<>();
        if (!labelsMap.isEmpty())
        {
            bodyMap.put("tags", labelsMap);
        }

        if (extendMap != null && !extendMap.isEmpty())
        {
            Iterator<Map.Entry<String, Object>> it = extendMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, Object> entry = it.next();
                Object value = entry.getValue();
                if (value != null)
                {
                    bodyMap.put(entry.getKey(), value);
                }
            }
        }
        bodyMap.put("sourceChannel", 2);

        // Sent as JSON with the media type of MimeType.TEXT; the result is composed with
        // SchedulersUtil.flowableIoToMain.
        String body = JsonUtil.toJson(bodyMap);
        RequestBody requestBody =
            RequestBody.create(MimeType.TEXT.getMediaType(), body);

        return getAiCutService().getVideoTemplates(requestBody)
            .compose(SchedulersUtil.flowableIoToMain());
    }

    /**
     * Request ab test result
     *
     */
    public Flowable requestABTestResult(String abExpId,
                                        String expItemKey,
                                        String isHitKey)
    {
        Debugger.logDebug(TAG, "requestABTestResult:");
        // Stores only the first experiment assignment. Once expItemKey holds an id, or isHitKey
        // holds anything but -1, later responses pass through unchanged. A hit is stored as 1 and
        // anything else as 2, so -1 means nothing is stored yet.
        return CommonRepository.getInstance().getAbTest(abExpId)
            .compose(SchedulersUtil.flowableIoToMain())
            .map(new Function<AbTestResponseBean, AbTestResponseBean>()
            {
                @Override
                public AbTestResponseBean apply(AbTestResponseBean abTestResponseBean)
                    throws Exception {
                    Debugger.logDebug(TAG, "requestABTestResult apply");
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext().getApplicationContext());
                    String expId = sharedPreferences.getString(expItemKey, null);
                    if (expId != null) {
                        return abTestResponseBean;
                    }
                    if (sharedPreferences.getInt(isHitKey, -1) != -1) {
                        return abTestResponseBean;
                    }
                    // A null response, or one with an empty experiment item id, stores nothing.
                    // commit writes the two values synchronously.
                    if (abTestResponseBean != null) {
                        String experienceId =abTestResponseBean.getExpItemId();
                        if (!TextUtils.isEmpty(experienceId)) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString(expItemKey, experienceId);
                            if (abTestResponseBean.getIsHit() == 1) {
                                edit.putInt(isHitKey, 1);
                            } else {
                                edit.putInt(isHitKey, 2);
                            }
                            edit.commit();
                        }
                    }
                    return abTestResponseBean;
                }
            });
    }

    /**
     * @param statisticsEvent used to report
     * @param context any context (from EditorActivity for Session ID)
     */
    public void addExperienceId(StatisticsEvent statisticsEvent, Context context) {
        // Adds the string from getExperienceId as experience_id on the event.
        statisticsEvent.putParam("experience_id",
            getExperienceId(context));
    }

    public String getExperienceId (Context context) {
        // Joins the stored ai_editor_ab_test_pref_expid value with the session id when context is
        // an EditorActivity that has one, putting a comma only when both are present. For example,
        // e1 and s9 give "e1,s9", only s9 gives "s9", and neither gives "".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder stringBuilder = new StringBuilder();
        boolean needSeparator = false;
        String expId = sharedPreferences.getString("ai_editor_ab_test_pref_expid", null);
        if (expId != null) {
            stringBuilder.append(expId);
            needSeparator = true;
        }
        if (context instanceof EditorActivity) {
            EditorActivity activity = (EditorActivity) context;
            if (!TextUtils.isEmpty(activity.getSessionId())) {
                if (needSeparator) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(activity.getSessionId());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Download sample.
     *
     * @param aiTabEntity the ai tab entity
     * @param callback download listener
     */
    public String downloadSample(final AiTabEntity aiTabEntity, FileDownloadListener callback)
    {
        // The tab whose id matches the folder in builtinSamplePath is served from assets: they are
        // copied into the sample zip dir, the path is saved on the tab row and reported through
        // onErrorMessage. All of this runs only when a callback is given, and the method returns
        // null either way.
        String urlStr = aiTabEntity.getSampleUrl();
        if ("846452236367167488".equals(aiTabEntity.getTabId())) {
            if (null != callback)
            {
                String destFilePath = getSampleZipPath("846452236367167488");
                FileUtil.copyAssetsDirToSDCard(
                    ContextUtil.getContext(),
                    builtinSamplePath,
                    getSampleZipDir());
                aiTabEntity.setSampleDirPath(destFilePath);
                AiTabTableHelper.getInstance().update(aiTabEntity);
                callback.onErrorMessage(destFilePath);
            }
            return null;
        }
        // Every other tab needs a sample URL; without one the result is 267.
        if (TextUtils.isEmpty(urlStr))
        {
            if (null != callback)
            {
                callback.onFailed(267);
            }
            return null;
        }
        // The downloaded zip is named by the MD5 hex of the URL inside the sample download path;
        // an empty name or an empty folder gives 271.
        String md5FileName = EncryptUtils.md5HexOfString(urlStr);
        String destDirPath = ResourceUtils.getDownloadPath(sampleDirName);
        if (TextUtils.isEmpty(md5FileName) || TextUtils.isEmpty(destDirPath))
        {
            if (null != callback)
            {
                callback.onFailed(271);
            }
            return null;
        }

        String destFilePath = new java.io.File(destDirPath, md5FileName).getAbsolutePath();
        return downloadFile(urlStr, destFilePath, new FileDownloadListener() {
            @Override
            public void onProgress(int progress)
            {
                if (null != callback)
                {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onErrorMessage(String msg)
            {
                try
                {
                    final java.io.File file = new java.io.File(msg);
                    Debugger.logDebug(TAG, "downloadZip onFinish " + msg + "file exit:" + file.exists());
                    if (file.exists())
                    {
                        // Unpacks into the sample zip dir under the downloaded file name. The tab
                        // row, re-read by tab id inside a transaction, gets the directory path.
                        // The result goes to the main looper: the path on success, 264 on unzip
                        // failure or a missing tab.
                        final String destFilePath = getSampleZipPath(file.getName());
                        if (TextUtils.isEmpty(destFilePath))
                        {
                            if (null != callback)
                            {
                                callback.onFailed(265);
                            }
                            return;
                        }
                        AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                            jc ->
                            {
                                boolean ret = ZipUtil.unZipFile(file, destFilePath);
                                if (ret)
                                {
                                    try
                                    {
                                        ResourceDatabaseHelper.getInstance().beginTransaction();
                                        // 更新数据库中模板资源路径
                                        AiTabEntity entity = AiTabTableHelper.getInstance().getTabById(aiTabEntity.getTabId());
                                        if (entity == null)
                                        {
                                            Debugger.logError(TAG, "onFinish entity is null");
                                            return false;
                                        }
                                        entity.setSampleDirPath(destFilePath);
                                        AiTabTableHelper.getInstance().update(entity);
                                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                                    }
                                    finally
                                    {
                                        ResourceDatabaseHelper.getInstance().endTransaction();
                                    }
                                    return true;
                                }
                                return false;
                            },
                            future ->
                            {
                                boolean ret = (future != null && future.get() != null)
                                    ? future.get()
                                    : false;
                                Debugger.logDebug(TAG, "downloadZip ret = " + ret + ", directory = " + destFilePath);
                                final boolean success = ret;
                                new Handler(Looper.getMainLooper()).post(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (success)
                                            {
                                                if (null != callback)
                                                {
                                                    callback.onErrorMessage(destFilePath);
                                                }
                                            }
                                            else
                                            {
                                                if (null != callback)
                                                {
                                                    callback.onFailed(264);
                                                }
                                            }
                                        }
                                    });
                            });
                    }
                    else if (!TextUtils.isEmpty(aiTabEntity.getSampleDirPath()))
                    {
                        // When the downloaded file is missing, the tab's existing sample directory
                        // is accepted if it exists; otherwise the result is 265.
                        Debugger.logDebug(TAG, "downloadZip, template directory : "
                            + aiTabEntity.getSampleDirPath());
                        java.io.File dirFile = new java.io.File(aiTabEntity.getSampleDirPath());
                        if (dirFile.exists())
                        {
                            if (callback != null)
                            {
                                callback.onErrorMessage(aiTabEntity.getSampleDirPath());
                            }
                        }
                        else
                        {
                            if (null != callback)
                            {
                                callback.onFailed(265);
                            }
                        }
                    }
                    else
                    {
                        if (null != callback)
                        {
                            callback.onFailed(265);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception thrown while handling the finished sample download is reported
                    // as 264.
                    e.printStackTrace();
                    if (callback != null)
                    {
                        callback.onFailed(264);
                    }
                }
            }

            @Override
            public void onFailed(int errCode)
            {
                if (null != callback)
                {
                    callback.onFailed(errCode);
                }
            }

            @Override
            public void onComplete(String s)
            {
                if (null != callback)
                {
                    callback.onComplete(s);
                }
            }
        });
    }
}
