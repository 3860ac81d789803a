/*
 * Shows a horizontal carousel of video templates, lets the user download the centred one, and
 * opens the material picker once it is on the device. onCreate builds the views, shows a single
 * placeholder card and asks TemplateManager for its template list. When that load finishes with
 * code 33 or 34, it requests video templates; their list replaces the placeholder and gets a
 * TemplateOperationScaleHelper for snapping. currentIndex is shared by the snap callback, the
 * download progress listener and the button listener, and selects the entity whose state drives
 * the button. downloading, downloadPercent and skipNextStateChange coordinate button state changes
 * with the asynchronous download callbacks. Statistics events record exits, create attempts and
 * page duration.
 */
package com.coloros.videoeditor.templateoperation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.manager.DownloadManager;
import com.coloros.videoeditor.resource.manager.TransitionManager;
import com.coloros.videoeditor.resource.manager.VideoTemplateManager;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.templateoperation.adapter.TemplateOperationAdapter;
import com.coloros.videoeditor.templateoperation.data.VideoTemplateEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.heytap.nearx.uikit.widget.progress.NearLoadProgress;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateOperationStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateOperationActivity extends BaseActivity {
    private static final String LOG_TAG = "TemplateOperationActivity";

    private TemplateOperationRecyclerView recyclerView;

    private TemplateOperationAdapter adapter;

    private TemplateOperationScaleHelper scaleHelper = null;

    private NearInstallLoadProgress downloadProgress;

    private LinearLayoutManager layoutManager;

    /**
     * Last progress percent accepted for the centred template. It goes back to 0 whenever a card
     * settles or a download ends or fails.
     */
    private int downloadPercent = 0;

    /**
     * Index into videoTemplateList of the card that last settled in the centre, written only by
     * the scale helper callback and read by every button and progress path.
     */
    private int currentIndex;

    private int previousIndex;

    private List<VideoTemplateEntity> videoTemplateList = new ArrayList<>();

    /**
     * True from the moment the button starts a download until the next settle, a failure, or the
     * picker being opened. Progress callbacks are ignored while it is false.
     */
    private boolean downloading = false;

    /**
     * While true, the next DEFAULT_UNINSTALL change reported by the button is swallowed instead of
     * being handled as a tap. It starts true and is set again on every settle.
     */
    private boolean skipNextStateChange = true;

    private TemplateOperationStatistics statistics;

    /**
     * Kept as a field so onDestroy can detach this exact listener from VideoTemplateManager.
     */
    private OnLoadingListener<VideoTemplateEntity> videoTemplateListener;

    /**
     * Set in onResume and read in onStop, so each reported duration covers one visible stretch of
     * the page.
     */
    private long pageStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_operation);
        ScreenUtils.setTransparentBars(getWindow(), true);
        statistics = new TemplateOperationStatistics();
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        String prePageId = StatisticsHelper.getPrePageIdOf(
                TemplateOperationStatistics.class.getSimpleName());
        statistics.setPrePageId(prePageId);

        // 布局延伸到导航栏下方
        View decorView = getWindow().getDecorView();
        // ORing into the current flags keeps whatever system UI flags are already set.
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // initViews has to come first, because showPlaceholder inside loadTemplateList sets an
        // adapter on recyclerView.
        initViews();
        loadTemplateList();
        installAssetPackage();
        registerDownloadListener();
    }

    private void installAssetPackage() {
        // The engine is created here only to install transitions; if it can't be created, the
        // failure is logged and nothing is installed.
        EditorEngine editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (editorEngine == null) {
            Debugger.logError(LOG_TAG, "installAssetPackage, null == editorEngine");
            return;
        }

        TransitionManager.getInstance().installTransitions(editorEngine, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageStartTime = System.currentTimeMillis();
    }

    private void initViews() {
        CommonToolBar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.soloop_yellow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.applyTopMargin();

        downloadProgress = findViewById(R.id.download_progress);
        downloadProgress.setTextId(R.string.template_operation_use_template);
        // Taps on the download button arrive as state changes, which stateChangeListener handles.
        downloadProgress.setOnStateChangeListener(stateChangeListener);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onBackPressed() {
        // buildItemId reads videoTemplateList at currentIndex, which holds at least the
        // placeholder entry from the first step of onCreate onward.
        super.onBackPressed();
        reportEvent("exit", buildItemId(currentIndex), "");
    }

    private void loadTemplateList() {
        // The placeholder goes in before the request, so the list already has one card while
        // loading.
        showPlaceholder();
        DownloadManager.restartAllResources();
        // resource_type and trigger are both sent as the string "0", next to the current time in
        // milliseconds.
        Map<String, String> requestParams = Collections.synchronizedMap(new HashMap<String, String>());
        requestParams.put("client_timestamp", String.valueOf(System.currentTimeMillis()));
        requestParams.put("resource_type", String.valueOf(0));
        requestParams.put("trigger", String.valueOf(0));
        TemplateManager.getInstance().buildQueryString(requestParams);
        TemplateManager.getInstance().setLoadingListener(new OnLoadingListener<TemplateEntity>() {
            @Override
            public void onLoadingFinish(int errorCode, List<TemplateEntity> templateEntityList) {
                // Only finish codes 33 and 34 go on to request video templates; any other code
                // leaves the placeholder showing.
                if (errorCode == 33 || errorCode == 34) {
                    loadVideoTemplates();
                }
            }

            @Override
            public void onLoadingError(int errorCode) {
                Debugger.logError(LOG_TAG, "TemplateList onLoadingError = " + errorCode);
                // Every error except code 261 resets to the placeholder, while 261 leaves the
                // current list untouched.
                if (errorCode != 261) {
                    showPlaceholder();
                }
            }

            @Override
            public void onItemUpdated(int errorCode, TemplateEntity item) {
            }

            @Override
            public void onItemLoaded(TemplateEntity item) {
            }
        });
    }

    private void loadVideoTemplates() {
        videoTemplateListener = new OnLoadingListener<VideoTemplateEntity>() {
            @Override
            public void onLoadingFinish(int errorCode, List<VideoTemplateEntity> newVideoTemplateList) {

                // Only code 256 with a non-null list replaces the content; other finish codes
                // leave the list as it was.
                if (errorCode == 256
                        && newVideoTemplateList != null) {
                    Debugger.logDebug(LOG_TAG, "onLoadingFinish,mVideoTemplateEntityList =" + newVideoTemplateList);

                    // The new items are copied into the field list, which the adapter, the
                    // listeners and buildItemId all index.
                    videoTemplateList.clear();
                    videoTemplateList.addAll(newVideoTemplateList);

                    adapter = new TemplateOperationAdapter(videoTemplateList, TemplateOperationActivity.this);
                    recyclerView.setAdapter(adapter);
                    // Removing the item animator makes adapter updates take effect without change
                    // animations.
                    recyclerView.setItemAnimator(null);

                    // A fresh helper is built for every successful load, starting on the first
                    // card.
                    scaleHelper = new TemplateOperationScaleHelper();
                    scaleHelper.setInitialPosition(0);

                    // The download button is made visible here, once real templates have arrived.
                    downloadProgress.setVisibility(View.VISIBLE);
                    // 缓存下载好每一个背景图
                    for (int i = 0; i < videoTemplateList.size(); i++) {
                        ImageLoader.getInstance().loadResized(TemplateOperationActivity.this,
                                videoTemplateList.get(i).getBgUrl(),
                                ScreenUtils.getScreenWidth(),
                                (int) getResources().getDimension(R.dimen.template_operation_header_cover_height));
                        ImageLoader.getInstance().loadResized(TemplateOperationActivity.this,
                                videoTemplateList.get(i).getTemplateBannerUrl(),
                                (int) getResources().getDimension(R.dimen.template_operation_card_view_width),
                                (int) getResources().getDimension(R.dimen.template_operation_card_view_height));
                    }

                    scaleHelper.setPositionChangeListener(new TemplateOperationScaleHelper.OnCurrentPositionChangeListener() {
                        @Override
                        public void onCurrentPositionChanged(int position) {
                            // On each settle, previousIndex takes the old value before
                            // currentIndex is replaced. The button resets only when the index
                            // really changed, but downloading and downloadPercent are cleared
                            // every time. So after a scroll that lands back on 2 from 2, later
                            // progress callbacks no longer update the button.
                            adapter.updateCurrentPosition(position);
                            previousIndex = currentIndex;
                            currentIndex = position;
                            downloadPercent = 0;
                            skipNextStateChange = true;
                            if (currentIndex != previousIndex) {
                                downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                                downloadProgress.setTextId(R.string.template_operation_use_template);
                            }
                            downloading = false;
                        }
                    });
                    // setup is called after the listener is registered on the helper.
                    scaleHelper.setup(recyclerView, layoutManager, videoTemplateList);
                }
            }

            @Override
            public void onLoadingError(int errorCode) {
                Debugger.logError(LOG_TAG, "templateManager onLoadingError = " + errorCode);
                showPlaceholder();
            }

            @Override
            public void onItemUpdated(int errorCode, VideoTemplateEntity item) {
            }

            @Override
            public void onItemLoaded(VideoTemplateEntity item) {
            }
        };

        VideoTemplateManager.getInstance().requestVideoTemplates(videoTemplateListener);
    }

    private void showPlaceholder() {
        // The placeholder is one built-in entity, which keeps index 0 valid for currentIndex and
        // buildItemId while loading.
        videoTemplateList.clear();
        VideoTemplateEntity tempEntity = new VideoTemplateEntity();
        tempEntity.setBuiltIn(true);
        videoTemplateList.add(tempEntity);
        adapter = new TemplateOperationAdapter(videoTemplateList, TemplateOperationActivity.this);
        recyclerView.setAdapter(adapter);
    }

    private void updateDownloadProgress() {
        // Values above 100 are ignored, and 100 itself is still shown.
        if (downloadPercent > 100) {
            return;
        }

        downloadProgress.setProgress(downloadPercent);
        downloadProgress.setText(String.format(getString(R.string.template_operation_download_progress),
                Integer.valueOf(downloadPercent)));
    }

    private TemplateManager.UpdateDownloadProgress downloadProgressListener = new TemplateManager.UpdateDownloadProgress() {

        @Override
        public void onProgress(int templateId, int percent) {
            // Progress is taken only for the template at currentIndex and only while downloading;
            // progress for any other template is dropped.
            if (templateId == videoTemplateList.get(currentIndex).getTemplateId() && downloading) {
                downloadPercent = percent;
                updateDownloadProgress();
            }

        }

        @Override
        public void onTemplateReady(Template template, TemplateManager.TemplateDownloadInfo info) {
            downloadPercent = 0;
            // Clearing the flag lets the next DEFAULT_UNINSTALL change reach the tap handling. The
            // button is reset only when the ready template is the centred one.
            skipNextStateChange = false;
            if (template.getTemplateId() == videoTemplateList.get(currentIndex).getTemplateId()) {
                downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                downloadProgress.setTextId(R.string.template_operation_use_template);
            }
        }

        @Override
        public void onFinish(int templateId, int errorCode, TemplateManager.TemplateDownloadInfo info) {
            // Any finish callback takes the failure path: it resets the button and flags, shows a
            // toast and reports "fail".
            Debugger.logError(LOG_TAG, "getDownloadProgress\uff0cerrCode =" + errorCode);
            downloadPercent = 0;
            downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            // Storing -1 puts the progress outside downloadTemplate's 0–99 range, so the next tap
            // can start this template again.
            TemplateManager.getInstance().setDownloadProgress(templateId, -1);
            downloadProgress.setTextId(R.string.template_operation_use_template);
            downloading = false;
            ScreenUtils.showToast(TemplateOperationActivity.this, R.string.template_operation_download_failed);
            reportEvent("create", buildItemId(currentIndex),
                    "fail");
        }
    };

    private NearLoadProgress.OnStateChangeListener stateChangeListener = new NearLoadProgress.OnStateChangeListener() {

        @Override
        public void onStateChanged(NearLoadProgress view, int state) {
            // Rapid repeat taps are ignored before any state is touched.
            if (ClickUtil.isFastClick()) {
                return;
            }

            if (skipNextStateChange && state == NearLoadProgress.DEFAULT_UNINSTALL) {
                skipNextStateChange = false;
                return;
            }

            // Re-registering on each tap keeps exactly one copy of the progress listener attached.
            registerDownloadListener();

            // There are three cases. If the template is not downloaded and no download is running,
            // it downloads when online and otherwise toasts and reports failure. If a download is
            // running while offline, the button resets. If the template is on disk and still
            // centred, the picker opens.
            if (!downloading
                    && !isTemplateDownloaded(videoTemplateList.get(currentIndex).getTemplateId())) {
                if (NetworkUtils.isConnected(TemplateOperationActivity.this)) {
                    downloadTemplate(videoTemplateList.get(currentIndex).getTemplateId());
                    // Shows the current downloadPercent, normally 0 after a settle, as soon as the
                    // download is requested.
                    updateDownloadProgress();
                    downloading = true;
                } else {
                    ScreenUtils.showToast(TemplateOperationActivity.this, R.string.template_operation_no_network);
                    downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                    reportEvent("create", buildItemId(currentIndex),
                            "fail");
                }

            } else if (!NetworkUtils.isConnected(TemplateOperationActivity.this)
                    && downloading) {
                downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                ScreenUtils.showToast(TemplateOperationActivity.this, R.string.template_operation_no_network);
            } else if (isTemplateDownloaded(videoTemplateList.get(currentIndex).getTemplateId())
                    && currentIndex == scaleHelper.getCurrentPosition()) {
                downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
                downloadProgress.setTextId(R.string.template_operation_use_template);
                Intent intent = new Intent(TemplateOperationActivity.this,
                        MaterialPickerActivity.class);
                // The picker receives the template id and key_disable_recommend set to true.
                intent.putExtra("video_template_id",
                        videoTemplateList.get(currentIndex).getTemplateId());
                intent.putExtra("key_disable_recommend",
                        true);
                startActivity(intent);
                reportEvent("create", buildItemId(currentIndex),
                        "success");
                // After launching, the flags are cleared so that returning to this page starts
                // from a fresh button.
                downloading = false;
                downloadPercent = 0;
            }
        }
    };

    private void downloadTemplate(int videoTemplateId) {

        Template template = getTemplateById(videoTemplateId);
        if (template == null) {
            return;
        }

        // A stored percent from 0 to 99 means a download is already running, so nothing new
        // starts. Negative values or 100 and above start one; for example, -1 after a failure
        // downloads again, while 50 returns here.
        int percent = TemplateManager.getInstance().getDownloadProgress(template);
        if (percent >= 0 && percent < 100) {
            Debugger.logError(LOG_TAG, "downloadTemplate, template is downloading "
                    + ",templateId =" + videoTemplateId);
            return;
        }

        TemplateManager.getInstance().downloadTemplate(template);
    }

    private boolean isTemplateDownloaded(int videoTemplateId) {
        Template template = getTemplateById(videoTemplateId);
        if (template == null) {
            return false;
        }

        // A template is downloaded when the manager says its entity needs no download; an unknown
        // id counts as not downloaded.
        return !TemplateManager.getInstance().isNeedDownload(template.getEntity());
    }

    /**
     * obtain the template according to templateId
     *
     * @param videoTemplateId The template unique identity
     * @return Template
     */
    public Template getTemplateById(int videoTemplateId) {

        // When the id is unknown, this method itself resets the button, shows the failure toast
        // and reports "fail" for currentIndex, before returning null.
        Template template = TemplateManager.getInstance().getTemplate(videoTemplateId);
        if (template == null) {
            Debugger.logError(LOG_TAG, "getTemplateById, template is null"
                    + ",templateId =" + videoTemplateId);
            downloadProgress.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
            downloadProgress.setTextId(R.string.template_operation_use_template);
            ScreenUtils.showToast(TemplateOperationActivity.this,
                    R.string.template_operation_download_failed);
            reportEvent("create", buildItemId(currentIndex),
                    "fail");
        }

        return template;
    }

    public void reportEvent(String itemId, String itemValue, String operResult) {

        // Nothing is sent when all three values are empty; otherwise only the non-empty ones
        // become parameters.
        if (TextUtils.isEmpty(itemId) && TextUtils.isEmpty(itemValue)
                && TextUtils.isEmpty(operResult)) {
            return;
        }

        StatisticsEvent event = statistics.createEvent("template_video");
        if (!TextUtils.isEmpty(itemId)) {
            event.putParam("item_id", itemId);
        }
        if (!TextUtils.isEmpty(itemValue)) {
            event.putParam("item_value", itemValue);
        }
        if (!TextUtils.isEmpty(operResult)) {
            event.putParam("oper_result", operResult);
        }

        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * The format is templateId*position*playType with a 1-based position. For example, template 12
     * at index 2 with play type 1 gives "12*3*1".
     */
    public String buildItemId(int index) {
        String itemId;
        itemId = videoTemplateList.get(index).getTemplateId() + "*" +
                (index + 1) + "*" + videoTemplateList.get(index).getPlayType();
        return itemId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared template manager and detaches the video template listener stored when
        // loading began.
        TemplateManager.getInstance().reset();
        VideoTemplateManager.getInstance().removeListener(videoTemplateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports one duration per stop, measured from the latest onResume.
        reportPageDuration();
    }

    private void reportPageDuration() {
        StatisticsEvent event =
                statistics.createEvent("template_video_duration");

        event.putParam("page_duration" /* 展示时长 */,
                String.valueOf(System.currentTimeMillis() - pageStartTime));

        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void registerDownloadListener() {
        // Removing before adding keeps a single registration, however often this runs from
        // onCreate and from button state changes.
        if (downloadProgressListener != null) {
            TemplateManager.getInstance().removeProgressListener(downloadProgressListener);
            TemplateManager.getInstance().addProgressListener(downloadProgressListener);
        }
    }
}
