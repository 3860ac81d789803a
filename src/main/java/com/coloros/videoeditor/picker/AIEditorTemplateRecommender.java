/*
 * Turns an ordered list of gallery media into an editor timeline built from a recommended
 * template, then opens the editor with it. recommend starts a chain of asynchronous steps: media
 * are converted into a segment selector in a race against a one-second timer, labels are gathered
 * from the gallery or identified on the fly, and the label counts are sent for template
 * recommendations. The chosen template's list entry, icon and resources are fetched as needed, and
 * finally the template is applied to the selector's items. Failed steps fall back to a timeline
 * from RecommendManager or, failing that, report onNoResult; release sets a cancel flag that stops
 * any later launch.
 */
package com.coloros.videoeditor.picker;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.ConvertUtile;
import com.coloros.videoeditor.editor.pojo.IConvertUtileListion;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.MediaLableManage;
import com.coloros.videoeditor.gallery.util.MediaUtils;
import com.coloros.videoeditor.resource.data.RecommendTemplateBean;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.listener.RxDownloadListener;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.story.RecommendManager;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.ui.main.moments.MyMomentFragment;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.coloros.videoeditor.util.IdentifyLabelHelper;
import com.coloros.videoeditor.util.PickerUtils;
import com.pribelio.statistic.StatisticDataHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p> Description: AI模板推荐的通用方法
 *
 */
public class AIEditorTemplateRecommender {
    private static final String TAG = "AIEditorTemplateRecommender";
    private Context context;
    private String extraInfo;
    /**
     * -1 means no recommendation has arrived; otherwise this holds the first id of the last
     * recommendation list, and startEditorActivity attaches recommendation extras only when the
     * built timeline carries this same template id.
     */
    private int recommendedTemplateId = -1;
    private ArrayList<Integer> recommendTemplateIds = new ArrayList<>();
    private UserSegmentSelector segmentSelector;
    private Template template;
    private IdentifyLabelHelper labelHelper;
    private OnResult resultListener;
    private Disposable convertDisposable;
    private Disposable timeoutDisposable;
    /**
     * Strategy recorded for statistics; it stays "random_recommend" unless gallery labels
     * ("gallery_label") or successful real-time identification ("media_parse") supplied the
     * labels.
     */
    private String recommendStrategy = "random_recommend";
    private Map<String, Object> extraParams = null;
    private String expId;
    private String expParam;
    /**
     * Set by release and checked by applySelection and startEditorActivity, so callbacks arriving
     * after release neither report a result nor launch an activity.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    public AIEditorTemplateRecommender(Context context) {
        this.context = context;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The map is created lazily, so extraParams stays null until the first put;
     * requestRecommendTemplates passes it on as is, and startEditorActivity checks it for a
     * "recommendationMode" key.
     */
    public void putExtraParam(String key, Object value) {
        if (extraParams == null) {
            extraParams = new ArrayMap<>();
        }
        extraParams.put(key, value);
    }

    /**
     * Sets the cancel flag first so in-flight callbacks stop at their guards, then disposes the
     * timeout and conversion subscriptions, destroys the label helper and disposes
     * TemplateManager's pending request and downloads.
     */
    public void release() {
        cancelled.set(true);
        if (convertDisposable != null && !convertDisposable.isDisposed()) {
            convertDisposable.dispose();
            convertDisposable = null;
        }

        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }

        if (labelHelper != null) {
            labelHelper.destroy();
            labelHelper = null;
        }

        TemplateManager.getInstance().disposeRequest();
        TemplateManager.getInstance().disposeDownloads();
        segmentSelector = null;
        template = null;
    }

    /**
     * 智能推荐模板入口
     *
     * @param mediaItemList 有序的媒体列表
     * @param listener      结果监听
     */
    public void recommend(List<MediaItem> mediaItemList, OnResult listener) {
        // Earlier results are cleared so applySelection cannot pair this run's result with a
        // selector or template left from a previous call.
        this.segmentSelector = null;
        this.template = null;
        this.resultListener = listener;
        convertFile(mediaItemList);
    }

    /**
     * Merges the non-null arguments into the fields and builds a timeline only when both a
     * selector and a template are present. Both null means the chain failed, so everything is
     * released and onNoResult fires. If applyToTimeline returns null, or one part is still
     * missing, the listener also gets onNoResult but without release; for example a finished
     * download whose template lookup returns null, with a selector set, ends in onNoResult.
     */
    private void applySelection(UserSegmentSelector selector, Template template, boolean exitCurrentActivity) {
        if (cancelled.get()) {
            return;
        }

        if (selector == null && template == null) {
            release();
            if (resultListener != null) {
                resultListener.onNoResult();
            }
            return;
        }

        if (selector != null) {
            this.segmentSelector = selector;
        }

        if (template != null) {
            this.template = template;
        }

        if (this.segmentSelector != null && this.template != null) {
            // The selector's items are first laid into a timeline (buildTimelineFirstSize with
            // true), then the template is applied onto that timeline using the same selector.
            ITimeline itemList = PickerUtils.buildTimelineFirstSize(this.segmentSelector.getPickerItemList(), true);
            ITimeline initTimeline = this.template.applyToTimeline(itemList, this.segmentSelector);
            if (initTimeline != null) {
                startEditorActivity(initTimeline);
                return;
            }
        }

        if (resultListener != null) {
            resultListener.onNoResult();
        }
    }

    /**
     * Stores the timeline in IntentDataHolder under "data_timeline" rather than in the intent,
     * replaces PickerUtils' shared picked-item list with this selector's items, and collects each
     * item's label list for the intent. The result listener is told before the activity is
     * started.
     */
    private void startEditorActivity(ITimeline timeline) {
        if (cancelled.get()) {
            return;
        }

        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        Intent intent;
        ArrayList<List<String>> clipLabelList = new ArrayList<>();
        StringBuilder oaps = new StringBuilder();
        if (segmentSelector.getPickerItemList() != null) {
            int totalSize = segmentSelector.getPickerItemList().size();
            PickerUtils.getPickedItems().clear();
            for (int i = 0; i < totalSize; i++) {
                PickerUtils.PickerItemInfo pickerItemInfo = segmentSelector.getPickerItemList().get(i);
                List<String> labelList = pickerItemInfo.labelNames;
                clipLabelList.add(labelList);
                PickerUtils.getPickedItems().add(pickerItemInfo);
                // Only the separator is appended, giving n-1 "||" pairs for n items; with three
                // items key_lable_detail becomes "||||".
                if (i != totalSize - 1) {
                    oaps.append("||");
                }
            }
        }
        Debugger.logDebug(TAG, "startEditorActivity, labelDetailInfo:" + oaps.toString());
        // The my-moment flag is removed once consumed, so a later launch goes to EditorActivity
        // unless the flag is set again.
        boolean isFromMyMoment = (boolean) StatisticDataHelper.getInstance().get("is_from_my_moment");
        if (isFromMyMoment) {
            Debugger.logDebug(TAG, "isFromMyMoment, start MyMomentUndertakeActivity");
            StatisticDataHelper.getInstance().remove("is_from_my_moment");
            intent = new Intent(context, MyMomentUndertakeActivity.class);
        } else {
            intent = new Intent(context, EditorActivity.class);
        }

        intent.putExtra("key_clip_lable", clipLabelList);
        intent.putExtra("key_lable_detail", oaps.toString());
        intent.putExtra("editor_is_from_import_clip", false);
        intent.putExtra("editor_is_ai_editor", true);
        intent.putExtra("extra_info", extraInfo);
        // Recommendation extras are attached only when the applied template is the recommended
        // one; a timeline with another template id leaves them out and logs a warning.
        if (recommendedTemplateId != -1) {
            int timelineTemplateId = timeline.getTemplateId();
            if (recommendedTemplateId == timelineTemplateId) {
                StatisticDataHelper.getInstance().put("recommend_strategy", recommendStrategy);
                intent.putIntegerArrayListExtra("recommend_template_list", recommendTemplateIds);
                intent.putExtra("expId", expId);
                intent.putExtra("expParam", expParam);
            } else {
                Debugger.logWarn(TAG, "useTimeline recommendTemplate not apply,"
                        + "recommendTemplate resource may download failed");
            }
        }

        // With a "recommendationMode" extra param, the moment key from MyMomentFragment is
        // forwarded as oaps_url when it is non-null.
        if (extraParams != null && extraParams.containsKey("recommendationMode")) {
            String oapsUrl = MyMomentFragment.getMomentKey();

            if (oapsUrl != null) {
                intent.putExtra("oaps_url", oapsUrl);
            }
        }

        if (resultListener != null) {
            resultListener.onResult(timeline, segmentSelector);
        }
        context.startActivity(intent);
    }

    /**
     * Counts how often each label appears across the media, reading an item's own tags and falling
     * back to MediaLableManage by index when the tags are null or empty. For items tagged [a, b]
     * and [a] the map is {a=2, b=1}. Any gallery label sends the map straight to the
     * recommendation request; none at all triggers real-time identification.
     */
    private void collectGalleryLabels(List<MediaItem> mediaItemList) {
        HashMap<String, Integer> autoMaticLabels = new HashMap<>();
        for (MediaItem mediaItem : mediaItemList) {
            List<String> labelList = mediaItem.getTags();
            if (labelList == null || labelList.isEmpty()) {
                labelList = MediaLableManage.getLabels(mediaItem.getIndex());
            }
            if (labelList != null) {
                for (String label : labelList) {
                    Integer frequency = autoMaticLabels.get(label);
                    if (frequency != null) {
                        autoMaticLabels.put(label, ++frequency);
                    } else {
                        autoMaticLabels.put(label, 1);
                    }
                }
            }
        }

        if (autoMaticLabels.isEmpty()) {
            realTimeIdentifyLabel(mediaItemList);
        } else {
            recommendStrategy = "gallery_label";
            requestRecommendTemplates(autoMaticLabels);
        }
    }

    /**
     * Identifies labels from freshly built picker items of the raw media, not the converted
     * selector items. Success marks the strategy "media_parse"; a timeout uses whatever partial
     * map was delivered and leaves the strategy unchanged; an error sends an empty map. Each of
     * the three outcomes therefore still requests recommendations.
     */
    private void realTimeIdentifyLabel(List<MediaItem> mediaItemList) {
        final long startTime = System.currentTimeMillis();
        List<PickerUtils.PickerItemInfo> pickerItemList = buildPickerItems(mediaItemList);
        // The helper is created once and reused across calls until release destroys it.
        if (labelHelper == null) {
            labelHelper = IdentifyLabelHelper.createInstance();
        }
        labelHelper.identifyLabels(pickerItemList, new IdentifyLabelHelper.OnIdentifyListener() {
            @Override
            public void onIdentifySuccess(HashMap<String, Integer> labelMap, String labelDetail) {
                recommendStrategy = "media_parse";
                Debugger.logDebug(TAG, "realTimeIdentifyLabel onIdentifySuccess,labelMap =" + labelMap);
                long endTime = System.currentTimeMillis();
                long identifyDuration = endTime - startTime;
                requestRecommendTemplates(labelMap);
            }

            @Override
            public void onIdentifyTimeout(HashMap<String, Integer> labelMap, String labelDetail) {
                Debugger.logDebug(TAG, "realTimeIdentifyLabel onTimeout,labelMap =" + labelMap);
                requestRecommendTemplates(labelMap);
            }

            @Override
            public void onIdentifyError(String errorMessage) {
                Debugger.logError(TAG, "realTimeIdentifyLabel onError:" + errorMessage);
                requestRecommendTemplates(new HashMap<String, Integer>());
            }
        });
    }

    /**
     * Asks TemplateManager for recommendations from the label counts plus any extra params. The
     * first id in the returned list becomes the target: it is fetched through the template list
     * when TemplateManager has no Template for it yet, and otherwise downloaded directly. An empty
     * or null list, or a request error, falls back to RecommendManager.recommendTimeline called
     * with -1 and the selector's items, and to onNoResult when that is null.
     */
    private void requestRecommendTemplates(HashMap<String, Integer> labelMap) {
        TemplateManager.getInstance().requestRecommendTemplateList(labelMap, extraParams).subscribe(new Consumer<RecommendTemplateBean>() {
            @Override
            public void accept(RecommendTemplateBean bean) throws Exception {
                Debugger.logDebug(TAG, "identifyLabelSuccess, getVideoTemplate onSuccess ");
                ArrayList<Integer> recommendTemplateIdList = bean.getTemplateIdList();
                if (recommendTemplateIdList != null && recommendTemplateIdList.size() != 0) {
                    int templateId = recommendTemplateIdList.get(0);
                    // The whole list is kept so startEditorActivity can pass it as
                    // recommend_template_list.
                    recommendTemplateIds = recommendTemplateIdList;
                    recommendedTemplateId = templateId;
                    expId = bean.getExpItemId();
                    expParam = bean.getExpParam();
                    boolean needRequestTemplateList = isTemplateMissing(templateId);
                    Debugger.logDebug(TAG, "identifyLabelSuccess getVideoTemplate "
                            + "onSuccess, needRequestTemplateList = " + needRequestTemplateList);
                    if (needRequestTemplateList) {
                        requestTemplateList(templateId);
                    } else {
                        downloadTemplate(templateId);
                    }
                } else {
                    if (segmentSelector != null) {
                        ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                        if (initTimeline != null) {
                            startEditorActivity(initTimeline);
                            return;
                        }
                    }
                    applySelection(null, null, false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Debugger.logDebug(TAG, "identifyLabelSuccess error:" + throwable.getMessage());
                if (segmentSelector != null) {
                    ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                    if (initTimeline != null) {
                        startEditorActivity(initTimeline);
                        return;
                    }
                }
                applySelection(null, null, false);
            }
        });
    }

    /**
     * A template counts as missing when TemplateManager returns no Template for the id.
     */
    private boolean isTemplateMissing(int templateId) {
        return TemplateManager.getInstance().getTemplate(templateId) == null;
    }

    /**
     * Any pending template request is disposed before a fresh one starts. The finished list is
     * scanned for the recommended id; a match moves on to the icon download, while no match, like
     * a loading error, takes the same RecommendManager then onNoResult fallback.
     */
    private void requestTemplateList(final int templateId) {
        TemplateManager.getInstance().disposeRequest();
        TemplateManager.getInstance().requestTemplates(true, false,
                new OnLoadingListener<TemplateEntity>() {
                    @Override
                    public void onLoadingFinish(int cnt, List<TemplateEntity> list) {
                        Debugger.logDebug(TAG, "requestTemplateList onLoadingFinish");
                        TemplateEntity targetTemplate = null;
                        if (list != null && !list.isEmpty()) {
                            for (TemplateEntity curTemplate : list) {
                                if (curTemplate.getTemplateId() == templateId) {
                                    targetTemplate = curTemplate;
                                    break;
                                }
                            }
                        }
                        Debugger.logDebug(TAG, "requestTemplateList onLoadingFinish，"
                                + " templateEntity = null? " + (targetTemplate == null));
                        if (targetTemplate == null) {
                            if (segmentSelector != null) {
                                ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                                if (initTimeline != null) {
                                    startEditorActivity(initTimeline);
                                    return;
                                }
                            }
                            applySelection(null, null, false);
                            return;
                        }
                        downloadTemplateIcon(targetTemplate, templateId);
                    }

                    @Override
                    public void onItemLoaded(TemplateEntity template) {
                    }

                    // Item updates are only logged here and do not change the flow.
                    @Override
                    public void onItemUpdated(int cnt, TemplateEntity template) {
                        Debugger.logError(TAG, "requestTemplateList onIconDownloadError");
                    }

                    @Override
                    public void onLoadingError(int error) {
                        Debugger.logError(TAG, "requestTemplateList onLoadingError");
                        if (segmentSelector != null) {
                            ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                            if (initTimeline != null) {
                                startEditorActivity(initTimeline);
                                return;
                            }
                        }
                        applySelection(null, null, false);
                    }
                });
    }

    /**
     * Calls TemplateManager.downloadFile with the entity and 1. The onErrorMessage callback is the
     * one that continues to downloadTemplate, onComplete only logs, and onFailed takes the usual
     * RecommendManager then onNoResult fallback.
     */
    private void downloadTemplateIcon(final TemplateEntity templateEntity, final int templateId) {
        TemplateManager.getInstance().downloadFile(templateEntity, 1,
                new FileDownloadListener() {
                    @Override
                    public void onComplete(String url) {
                        Debugger.logDebug(TAG, "downloadIcon onStart");
                    }

                    @Override
                    public void onProgress(int progress) {
                        //do nothing
                    }

                    @Override
                    public void onErrorMessage(String filePath) {
                        Debugger.logDebug(TAG, "downloadIcon onFinish");
                        downloadTemplate(templateId);
                    }

                    @Override
                    public void onFailed(int ret) {
                        Debugger.logError(TAG, "downloadIcon onError");
                        if (segmentSelector != null) {
                            ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                            if (initTimeline != null) {
                                startEditorActivity(initTimeline);
                                return;
                            }
                        }
                        applySelection(null, null, false);
                    }
                });
    }

    /**
     * Resolves the recommended Template and applies it at once when isNeedDownload reports nothing
     * to fetch. Otherwise the resources are downloaded first and the template is looked up again
     * in onErrorMessage; that fresh lookup, which may be null, is what applySelection receives. A
     * template unknown to TemplateManager, or a failed download, falls back to RecommendManager
     * and then onNoResult.
     */
    private void downloadTemplate(final int templateId) {
        final Template template = TemplateManager.getInstance().getTemplate(templateId);
        Debugger.logDebug(TAG, "downloadTemplate, "
                + "getRecommendTemplatesFromRealTimeIdentify is null = " + (template == null));
        if (template != null) {
            final boolean needDownloadMusicOrZip = TemplateManager.getInstance().isNeedDownload(template.getEntity());
            Debugger.logDebug(TAG, "downloadTemplate, isNeedDownloadMusicOrZip = " + needDownloadMusicOrZip);
            if (needDownloadMusicOrZip) {
                TemplateManager.getInstance().downloadTemplateById(templateId, new RxDownloadListener() {

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onProgress(int progress) {}

                    @Override
                    public void onErrorMessage(String filePath) {
                        Template template = TemplateManager.getInstance().getTemplate(templateId);
                        Debugger.logDebug(TAG, "downloadTemplate, download onFinish, template is null = " + (template == null));
                        applySelection(segmentSelector, template, false);
                    }

                    @Override
                    public void onFailed(int ret) {
                        Debugger.logDebug(TAG, "downloadTemplate,download onError");
                        if (segmentSelector != null) {
                            ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1, segmentSelector.getPickerItemList());
                            if (initTimeline != null) {
                                startEditorActivity(initTimeline);
                                return;
                            }
                        }
                        applySelection(null, null, false);
                    }
                });
            } else {
                applySelection(segmentSelector, template, false);
            }
        } else {
            if (segmentSelector != null) {
                ITimeline initTimeline = RecommendManager.getInstance().recommendTimeline(-1,
                        segmentSelector.getPickerItemList());
                if (initTimeline != null) {
                    startEditorActivity(initTimeline);
                    return;
                }
            }
            applySelection(null, null, false);
        }
    }

    /**
     * Races the media conversion against a 1000 ms timer, and whichever finishes first disposes
     * the other before calling prepareSelector. A timeout or a conversion error passes null, which
     * makes prepareSelector build a selector from the unconverted media.
     */
    private void convertFile(final List<MediaItem> mediaItemList) {
        Debugger.logDebug(TAG, "convertFile");
        // Subscriptions left from an earlier recommend call are disposed first so their results
        // cannot reach prepareSelector for this call.
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
        if (convertDisposable != null && !convertDisposable.isDisposed()) {
            convertDisposable.dispose();
        }

        // The timer has no observeOn, so on timeout prepareSelector and the label stage start on
        // an io thread, whereas a conversion result arrives on the main thread.
        Disposable dTimeout = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (convertDisposable != null && !convertDisposable.isDisposed()) {
                            convertDisposable.dispose();
                            convertDisposable = null;
                        }
                        prepareSelector(null, mediaItemList);
                    }
                });

        timeoutDisposable = dTimeout;

        convertDisposable = convertMediaToSelector(mediaItemList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserSegmentSelector>() {
                    @Override
                    public void accept(UserSegmentSelector segmentSelector) throws Exception {
                        Debugger.logDebug(TAG, "convertFile result :" + segmentSelector);
                        // A conversion result cancels the pending timer before handing the
                        // converted selector on.
                        if (!dTimeout.isDisposed()) {
                            dTimeout.dispose();
                        }
                        prepareSelector(segmentSelector, mediaItemList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.logError(TAG, "convertFile throwable :" + throwable);
                        if (!dTimeout.isDisposed()) {
                            dTimeout.dispose();
                        }
                        prepareSelector(null, mediaItemList);
                    }
                });
    }

    /**
     * A null selector is replaced by one built from the raw media with fixed duration enabled but
     * no duration value set, unlike the converted selector. The chosen selector is stored for all
     * later steps before labels are collected.
     */
    private void prepareSelector(UserSegmentSelector selector, List<MediaItem> mediaItemList) {
        if (selector == null) {
            selector = new UserSegmentSelector();
            selector.setPickerItemList(buildPickerItems(mediaItemList));
            selector.setFixedDurationEnabled(true);
        }

        segmentSelector = selector;
        collectGalleryLabels(mediaItemList);
    }

    /**
     * Runs the conversion synchronously inside the subscription: the io thread blocks on a
     * one-count latch until the converter reports onFinish or onCancel. If no converted items
     * arrive, for example after onCancel or an interrupted wait, the raw media items are used
     * instead. The selector is emitted with fixed duration enabled and set to 13000000L.
     */
    private Observable<UserSegmentSelector> convertMediaToSelector(final List<MediaItem> mediaItemList) {
        return Observable.create(new ObservableOnSubscribe<UserSegmentSelector>() {
            @Override
            public void subscribe(ObservableEmitter<UserSegmentSelector> e) throws Exception {
                Debugger.logDebug(TAG, "subscribe");
                final List<PickerUtils.PickerItemInfo> convertItemList = new ArrayList<>();
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                ConvertUtile convertUtile = new ConvertUtile(context, new IConvertUtileListion() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onError() {}

                    @Override
                    public void onFinish(ArrayList<SimplePickerItem> simplePickerItemList) {
                        Debugger.logDebug(TAG, "loadData endConvert simplePickerItemList.size = "
                                + simplePickerItemList.size());
                        List<PickerUtils.PickerItemInfo> pickerItemList = toPickerItems(simplePickerItemList);
                        convertItemList.addAll(pickerItemList);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        Debugger.logError(TAG, "loadData convertTimeout!");
                        countDownLatch.countDown();
                    }
                });
                convertUtile.startConvert(mediaItemList);
                try {
                    // An interrupt only prints the trace; execution continues with whatever items
                    // were collected.
                    countDownLatch.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Debugger.logDebug(TAG, "countDownLatch await end");
                if (convertItemList.isEmpty()) {
                    //格式转换失败，直接用原始的
                    convertItemList.addAll(buildPickerItems(mediaItemList));
                }
                UserSegmentSelector segmentSelector = new UserSegmentSelector();
                segmentSelector.setPickerItemList(convertItemList);
                segmentSelector.setFixedDurationEnabled(true);
                segmentSelector.setFixedDuration(13000000L);
                e.onNext(segmentSelector);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Copies each converted item field by field into a PickerItemInfo, keeping the converter's
     * needConvert flag and label names.
     */
    private List<PickerUtils.PickerItemInfo> toPickerItems(ArrayList<SimplePickerItem> simplePickerItemList) {
        List<PickerUtils.PickerItemInfo> pickerItemList = new ArrayList<>();
        for (SimplePickerItem simplePickerItem : simplePickerItemList) {
            PickerUtils.PickerItemInfo itemInfo = new PickerUtils.PickerItemInfo();
            itemInfo.mediaType = simplePickerItem.mediaType;
            itemInfo.duration = simplePickerItem.duration;
            itemInfo.width = simplePickerItem.width;
            itemInfo.height = simplePickerItem.height;
            itemInfo.path = simplePickerItem.path;
            itemInfo.srcFilePath = simplePickerItem.srcFilePath;
            itemInfo.fileSystemPath = simplePickerItem.fileSystemPath;
            itemInfo.needConvert = simplePickerItem.needConvert;
            itemInfo.labelNames = simplePickerItem.labelNames;
            pickerItemList.add(itemInfo);
        }
        return pickerItemList;
    }

    /**
     * Builds picker items straight from the media without conversion: needConvert is false, path
     * and srcFilePath both hold the file path, and getSubtitle supplies fileSystemPath.
     */
    private List<PickerUtils.PickerItemInfo> buildPickerItems(List<MediaItem> mediaItemList) {
        List<PickerUtils.PickerItemInfo> list = new ArrayList<>();
        for (int i = 0; i < mediaItemList.size(); i++) {
            MediaItem item = mediaItemList.get(i);
            PickerUtils.PickerItemInfo itemInfo = new PickerUtils.PickerItemInfo();
            itemInfo.path = item.getFilePath();
            itemInfo.srcFilePath = item.getFilePath();
            itemInfo.fileSystemPath = item.getSubtitle();
            itemInfo.width = item.getWidth();
            itemInfo.height = item.getHeight();
            // Media type 4 maps to picker type 0, whose duration is read from the file; every
            // other type maps to 1, to which the rotation check below applies.
            itemInfo.mediaType = item.getMediaType() == 4 ? 0 : 1;
            itemInfo.needConvert = false;
            if (itemInfo.mediaType == 0) {
                itemInfo.duration = FileConvertUtil.getVideoFileDuration(itemInfo.path);
            }

            if (itemInfo.mediaType == 1) {
                // A 90 or 270 degree rotation swaps the stored size, so a 1920x1080 item becomes
                // width 1080 and height 1920.
                if (MediaUtils.isRotated90or270(item.getRotationDefault())) {
                    int temp = itemInfo.width;
                    itemInfo.width = itemInfo.height;
                    itemInfo.height = temp;
                }
            }

            itemInfo.labelNames = item.getTags();
            list.add(itemInfo);
        }
        return list;
    }

    /**
     * onResult receives the built timeline and selector just before the editor activity is
     * started; onNoResult is called when no timeline could be produced.
     */
    public interface OnResult {
        void onResult(ITimeline timeline, UserSegmentSelector selector);

        void onNoResult();
    }
}
