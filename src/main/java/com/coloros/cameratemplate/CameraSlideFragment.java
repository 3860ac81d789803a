/*
 * Shows a horizontal, one-item-at-a-time list of template video previews and plays the one snapped
 * to the center. On a download tap it fetches that template's timeline and posts it, with camera
 * settings, on the "into_camerashoot" LiveDataBus event. Templates come from the ViewModel's
 * LiveData into processTemplateData and then the adapter. A scroll that stops moves
 * currentPosition, currentHolder and currentFeed to the snapped item. A download runs
 * downloadTemplate, then downloadTemplateFile and buildDownloadInfo, then the resource provider,
 * then ResourceDownloadListener, then downloadListener and openCamera. onViewCreated's call order
 * matters: the view model must exist before initList builds the adapter and starts the first load.
 */
package com.coloros.cameratemplate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.cameratemplate.adapter.TemplatePreviewAdapter;
import com.coloros.cameratemplate.adapter.TemplatePreviewHolder;
import com.coloros.cameratemplate.ui.StickyNavLayout;
import com.coloros.cameratemplate.viewmodule.CameraPreviewViewModel;
import com.coloros.common.data.CameraInfo;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.ui.CenterLayoutManager;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.IResourceDownloadListener;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadResult;
import com.coloros.videoeditor.editor.pojo.template.TemplateMaterialClipInfo;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraSlideFragment extends Fragment implements View.OnClickListener, StickyNavLayout.Stickylisten {

    private static final String TAG = "CameraSlideFragment";
    /**
     * Bundle keys written by newInstance and read back in initList.
     */
    private static final String PARAM_CAMERA_INFO = "template_camera_info";
    private static final String START_FROM = "template_camera_start_from";
    private static final String NOT_PERMISSION = "template_camera_is_not_permission";

    private LinearLayout closeButton;
    private RelativeLayout downloadView;
    private CommonCircleProgressBar loadingProgress;
    private RecyclerView templateList;
    private StickyNavLayout stickyNavLayout;
    private CenterLayoutManager layoutManager;
    private TemplatePreviewAdapter adapter;
    private PagerSnapHelper snapHelper;
    private NetWorkStateReceiver networkReceiver;

    private CameraPreviewViewModel viewModel;
    private LiveData<Resource<List<VideoFeedVO>>> templatesLiveData;
    /**
     * Package-visible so the ARouter injector can assign it when bindViews calls inject. It is
     * used for cached download results, provider downloads and clearCache.
     */
    IResourceProvider mIResourceProvider;

    private CameraInfo cameraInfo;
    private String startFrom;
    private boolean notPermission;
    /**
     * Holder whose preview is playing. It is null before the first layout after a load, after a
     * swipe to an item that is not a TemplatePreviewHolder, and when no list is loaded.
     */
    private TemplatePreviewHolder currentHolder;
    /**
     * Feed at currentPosition. It stays null until a list is loaded and a preview holder is found,
     * and downloadTemplate treats null as nothing to download.
     */
    private VideoFeedVO currentFeed;

    private int currentPosition = 0;
    /**
     * Position captured when a download starts; -1 means no download is awaited.
     * downloadListener.onSuccess drops any result whose pendingPosition differs from
     * currentPosition, so opening the drawer, which resets it to -1, discards an in-flight
     * download.
     */
    private int pendingPosition = -1;

    /**
     * Set only by an ERROR load status and cleared by SUCCESS, EMPTY or the retry event. While
     * set, a network change reloads the list, updateScale shows the retry view on holders, and
     * downloadTemplate can show the no-network toast.
     */
    private boolean hasError;
    /**
     * Set when the more-templates screen is opened. It makes onResume schedule message 1, which
     * restarts playback and clears the flag.
     */
    private boolean pendingResume = false;

    private Disposable reportDisposable;
    private Disposable downloadDisposable;

    //界面刷新处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent by onResume and message 2 by the network receiver, both after 400
            // ms. Message 2 reloads only while the last load had failed, so network changes after
            // a good load do nothing.
            switch (msg.what) {
                case 1:
                    resumePreview();
                    pendingResume = false;
                    break;
                case 2:
                    if (hasError) {
                        loadTemplates();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Last stop for download results. The cached-result path calls it directly, and provider
     * downloads reach it through the weakly held ResourceDownloadListener.
     */
    private IResourceDownloadListener<ITimeline> downloadListener = new IResourceDownloadListener<ITimeline>() {
        @Override
        public void onProgress(int progress) {
            Debugger.logDebug("CameraSlideFragment", "Progress" + progress);
        }

        @Override
        public void onSuccess(ResourceDownloadResult<ITimeline> result) {
            // Example: a download starts at position 2 and the user swipes to 3. The check sees 2
            // != 3 and ignores the result; the swipe has already hidden the loading indicator.
            if (pendingPosition != currentPosition) { //不是当前模板，不响应
                return;
            }
            showLoading(false);
            openCamera(result);

        }

        @Override
        public void onFail(String msg) {
            // pendingPosition is left as is, so a later success for the same position would still
            // open the camera.
            showLoading(false);
            ScreenUtils.showToast(getContext(), R.string.template_down_fail);
        }
    };

    /**
     * The arguments are read only in initList, so they take effect when the view is created, not
     * here.
     */
    public static CameraSlideFragment newInstance(CameraInfo cameraInfo, String startFrom, boolean notPermission) {
        Bundle args = new Bundle();
        args.putBoolean(NOT_PERMISSION, notPermission);
        args.putSerializable(PARAM_CAMERA_INFO, cameraInfo);
        args.putString(START_FROM, startFrom);
        CameraSlideFragment fragment = new CameraSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * function: onCreateView override method
     * description: 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_template_proview, null);
    }

    /**
     * function: onViewCreated override method
     * description: 页面生命周期回调的方法，在该方法中对页面进行初始化的处理
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first: it injects mIResourceProvider and finds the views that the later steps
        // use.
        bindViews(view);

        observeBus();

        // Must come before initList, which passes viewModel to the adapter and calls
        // loadTemplates.
        initViewModel();
        initList();
        registerNetworkReceiver();

    }

    /**
     * function: bindViews method
     * description: bind属性
     *
     * @param view --- 当前View
     */
    public void bindViews(View view) {
        ARouter.getInstance().inject(this);

        closeButton = view.findViewById(R.id.template_close);
        downloadView = view.findViewById(R.id.template_download_view);
        loadingProgress = view.findViewById(R.id.loading_progress);
        templateList = view.findViewById(R.id.camera_template_list);

        downloadView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        stickyNavLayout = view.findViewById(R.id.over_sroll_layout);
        // This fragment gets the layout's onOpenTriggered and onDrawerStateChanged callbacks.
        stickyNavLayout.setListen(this);
    }

    /**
     * function: initList method
     * description: 设置RecycleView属性
     */
    public void initList() {
        // Without arguments, startFrom stays null and notPermission stays false.
        if (getArguments() != null) {
            cameraInfo = (CameraInfo) getArguments().getSerializable(PARAM_CAMERA_INFO);
            startFrom = getArguments().getString(START_FROM);
            notPermission = getArguments().getBoolean(NOT_PERMISSION);
        }
        // Fallback so openCamera and onOpenTriggered can read and write cameraInfo fields without
        // null checks.
        if (cameraInfo == null) {
            cameraInfo = new CameraInfo();
        }
        layoutManager = new CenterLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        templateList.setLayoutManager(layoutManager);

        snapHelper = new PagerSnapHelper();
        // The snap helper centers one item per fling. The scroll listener asks it which view ended
        // up snapped.
        snapHelper.attachToRecyclerView(templateList);

        adapter = new TemplatePreviewAdapter(getContext(), viewModel);
        adapter.setStateListener(this);
        templateList.setAdapter(adapter);

        templateList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * function: onScrollStateChanged method
             * description: RecycleView滑动状态改变的时候回调的方法
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                recyclerView = templateList;
                switch (newState) {
                    // The current item changes only once scrolling stops. Dragging and settling do
                    // nothing; only onScrolled keeps rescaling.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        View view = snapHelper.findSnapView(templateList.getLayoutManager());
                        int position = templateList.getChildAdapterPosition(view);
                        // Switching order: cancel the old item's pending exposure report, stop its
                        // playback, then start the new holder and report. Example: leaving item 0
                        // within a second of reaching it drops item 0's exposure report.
                        if (position != currentPosition) {
                            if (currentHolder != null) {
                                cancelClickReport();
                                currentHolder.stopPlayback();
                                currentHolder = null;
                            }
                            currentPosition = position;
                            List<VideoFeedVO> list = adapter.getItems();
                            if (list != null) {
                                currentFeed = list.get(currentPosition);
                                // Hides any loading indicator left from a download of the previous
                                // template. That download's result is later dropped by the
                                // position check.
                                showLoading(false);
                                RecyclerView.ViewHolder viewHolder = templateList.findViewHolderForAdapterPosition(currentPosition);
                                if (viewHolder instanceof TemplatePreviewHolder) {
                                    TemplatePreviewHolder holder = (TemplatePreviewHolder) viewHolder;
                                    holder.startPlayback();
                                    currentHolder = holder;
                                    // The slide click is reported at once; the exposure follows
                                    // one second later unless another swipe cancels it.
                                    reportClick("slide_template");
                                    scheduleClickReport(currentFeed);
                                }
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            /**
             * function: onScrolled method
             * description: RecycleView滑动的时候回调的方法
             */
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScale();
            }
        });

        loadTemplates();
    }

    /**
     * function: updateScale method
     * description: 滑动时更新provaview缩放比例
     */
    public void updateScale() {
        // Scales each visible item by how far its left edge is from the centered slot's left edge,
        // spaceWidth. Example with list width 1000 and item width 600, so spaceWidth is 200: left
        // 200 gives scale 1.0. Left -100 gives rate 300/600 = 0.5 and scale 0.9. Left -500, more
        // than one item width past the slot, gives rate 1 and scale 0.8. On the right, left 500
        // gives rate (1000-200-500)/600 = 0.5 and scale 0.9, and left 800 or more gives 0.8.
        int childCount = templateList.getChildCount();

        // The first child's width is used as the width of every item when locating the centered
        // slot.
        int itemWidth = templateList.getChildAt(0).getWidth();
        int spaceWidth = (templateList.getWidth() - itemWidth) / 2;

        for (int j = 0; j < childCount; j++) {
            View child = templateList.getChildAt(j);
            // The loop stops at the first child that is not a preview holder, such as a footer, so
            // children after it are not rescaled.
            if (!(templateList.getChildViewHolder(child) instanceof TemplatePreviewHolder)) {
                break;
            }
            TemplatePreviewHolder holder = (TemplatePreviewHolder) templateList.getChildViewHolder(child);
            float scale;
            if (child.getLeft() <= spaceWidth) {
                float rate = 1;
                if (child.getLeft() >= spaceWidth - child.getWidth()) {
                    rate = (spaceWidth - child.getLeft()) * 1f / child.getWidth();
                }
                scale = 1 - 0.2f * rate;
                child.setScaleY(scale);
                child.setScaleX(scale);
            } else {
                float rate = 0;
                if (child.getLeft() <= templateList.getWidth() - spaceWidth) {
                    rate = (templateList.getWidth() - spaceWidth - child.getLeft()) * 1f / child.getWidth();
                }
                scale = 0.8f + 0.2f * rate;
                child.setScaleY(scale);
                child.setScaleX(scale);
            }
            if (holder != null) {
                // Alpha follows the same scale value. Retry visibility is refreshed from hasError
                // on every scroll.
                holder.applyAlpha(scale);
                holder.setRetryVisible(hasError);
            }
            Debugger.logDebug(TAG, "j :" + j + " scale :" + scale);
        }
    }

    public void observeBus() {
        // Both observers are bound to the activity's lifecycle, not the fragment's view. A retry
        // event clears hasError before reloading.
        LiveDataBus.getInstance().with("retry_cameranet", String.class).observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String isDestroy) {
                Debugger.logDebug(TAG, "onCreate,onChanged，finish activity, isDestroy:" + isDestroy);
                hasError = false;
                loadTemplates();
            }
        });

        LiveDataBus.getInstance().with("click_scroll", Integer.class).observe(getActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer position) {
                Debugger.logDebug(TAG, "onCreate,onChanged，finish activity, isDestroy:" + position);
                // Smooth-scrolls to the position from the "click_scroll" event. The snap then
                // settles and the idle-state branch switches playback to that item.
                layoutManager.smoothScrollToPosition(templateList, new RecyclerView.State(), position.intValue());
            }
        });
    }

    /**
     * function: initViewModel method
     * description: 初始化ViewModel
     */
    public void initViewModel() {
        // Scoped to this fragment. Entry is reported once per view creation, tagged with the host
        // activity's simple class name.
        viewModel = ViewModelProviders.of(this).get(CameraPreviewViewModel.class);
        viewModel.reportEnterTemplate(getActivity().getClass().getSimpleName(), null);
        templatesLiveData = viewModel.getLiveData();
        // Observed with the fragment's lifecycle. Every emission from the ViewModel goes to
        // processTemplateData.
        templatesLiveData.observe(this, new Observer<Resource<List<VideoFeedVO>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<VideoFeedVO>> listResource) {
                handleResource(listResource);
            }

            /**
             * function: handleResource method
             * description: 获取Resource
             */
            public void handleResource(Resource<List<VideoFeedVO>> listResource) {
                processTemplateData(listResource);
            }
        });
    }


    /**
     * function: loadTemplates method
     * description: 刷新页面
     */
    public void loadTemplates() {
        // Results come back through the LiveData observed in initViewModel, not as a return value.
        viewModel.load();
    }

    /**
     * function: pausePreview method
     * description: pausePreview
     */
    public void pausePreview() {
        // Acts only on currentHolder and does nothing when no preview is playing.
        if (currentHolder != null) {
            currentHolder.stopPlayback();
        }
    }

    /**
     * function: resumePreview method
     * description: resumePreview
     */
    public void resumePreview() {
        if (currentHolder != null) {
            currentHolder.startPlayback();
        }
    }

    /**
     * function: processTemplateData method
     * description: 处理新获取的数据
     */
    private void processTemplateData(Resource<List<VideoFeedVO>> listResource) {
        Status status = listResource.status;
        Debugger.logDebug("TAG", "processTemplateData: " + status);
        // On SUCCESS, new holders exist only after the RecyclerView lays out the new items.
        // Playback start and the first exposure report therefore wait for the next global layout.
        if (status == Status.SUCCESS) {
            hasError = false;
            List<VideoFeedVO> list = listResource.data;
            adapter.setItems(list);

            templateList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getActivity() != null && isVisible() && list != null) {
                        // Keeps the old position valid for a shorter list. Example: position 5
                        // with a new list of 3 items becomes 2.
                        if (currentPosition >= list.size()) {
                            currentPosition = list.size() - 1;
                        }
                        RecyclerView.ViewHolder viewHolder = templateList.findViewHolderForAdapterPosition(currentPosition);
                        if (viewHolder != null && viewHolder instanceof TemplatePreviewHolder) {
                            currentFeed = list.get(currentPosition);
                            currentHolder = (TemplatePreviewHolder) viewHolder;
                            currentHolder.startPlayback();
                            scheduleClickReport(currentFeed);
                        }
                    }
                    updateScale();
                    // The listener removes itself, so it runs once per successful load.
                    templateList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // Only a successful load sets this; EMPTY and ERROR leave the layout as it was.
            stickyNavLayout.setIsScroll(true);

        } else if (status == Status.EMPTY) {
            // EMPTY clears the error flag but leaves the adapter's previous items in place.
            hasError = false;
        } else if (status == Status.ERROR) {
            // ERROR shows retry on the current holder now; updateScale keeps other holders in step
            // on later scrolls. The failure toast is skipped when the fragment was created with
            // notPermission true.
            hasError = true;
            RecyclerView.ViewHolder viewHolder = templateList.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder != null && viewHolder instanceof TemplatePreviewHolder) {
                TemplatePreviewHolder holder = (TemplatePreviewHolder) viewHolder;
                holder.setRetryVisible(hasError);
            }
            if (!notPermission) {
                ScreenUtils.showToast(getContext(), R.string.page_loading_fail);
            }
        }
    }

    /**
     * function: onResume method
     * description: onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The resume waits 400 ms in handler message 1, which also clears pendingResume.
        if (pendingResume) {
            handler.sendEmptyMessageDelayed(1, 400);
        }
    }

    /**
     * function: reportClick method
     * description: 报告点击事件
     */
    private void reportClick(String type) {
        viewModel.reportItemClick(type);
    }

    /**
     * function: scheduleClickReport method
     * description: 延迟上报曝光事件
     */
    private void scheduleClickReport(VideoFeedVO feed) {
        // After one second, on RxJava's timer scheduler, this builds a one-element JSON array and
        // reports it on the main thread. currentPosition is read when the timer fires, not when it
        // is scheduled. Example: feed id x at position 3 gives
        // [{"item_id":"x","item_type":"slide_template","position":3}]. A null feed yields an
        // object holding only position.
        reportDisposable = Flowable.timer(1, TimeUnit.SECONDS)
                .map(new Function<Long, Object>() {
                    @Override
                    public Object apply(Long aLong) throws Exception {
                        JsonArray array = new JsonArray();
                        JsonObject feedObject = new JsonObject();

                        if (feed != null) {
                            feedObject.addProperty("item_id", feed.getFeedId());
                            feedObject.addProperty("item_type", "slide_template");
                        }
                        feedObject.addProperty("position", currentPosition);
                        array.add(feedObject);

                        return array.toString();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String content = (String) o;
                        // Cleared before reporting, so a later cancelClickReport does not dispose
                        // a finished subscription.
                        reportDisposable = null;
                        viewModel.reportItemExposure(content);
                    }
                });
    }

    /**
     * function: cancelClickReport method
     * description: 取消延迟的曝光上报
     */
    private void cancelClickReport() {
        // Disposing before the timer fires means no exposure is reported. It is called on each
        // swipe and in onDestroyView.
        if (reportDisposable != null) {
            reportDisposable.dispose();
            reportDisposable = null;
        }
    }

    /**
     * function: downloadTemplate method
     * description: 处理下载模版事件
     */
    private void downloadTemplate() {
        // With no current feed nothing is downloaded. A toast appears only when the last load
        // failed and the device is offline; otherwise the tap is silent.
        if (currentFeed == null) {
            if (hasError) {
                if (!NetworkUtils.isConnected(getContext())) {
                    ScreenUtils.showToast(getContext(), R.string.editor_caption_network_failed);
                    Debugger.logError(TAG, "downloadTemplate no network connect, return");
                }
            }

            return;
        }

        // Captured before any result can arrive, including the synchronous cached path below, so
        // the position check in downloadListener passes.
        pendingPosition = currentPosition;

        TemplateMaterialClipInfo clipInfo = new TemplateMaterialClipInfo(currentFeed.getFeedId(), JsonUtil.toJson(currentFeed.getPartTimeList()), currentFeed.getTimelineContent());
        clipInfo.resourceUrl = currentFeed.getResourceUrl();
        clipInfo.videoFileUrl = currentFeed.getVideoFileUrl();

        // A cached result for this feed goes straight to onSuccess with no network check.
        ResourceDownloadResult result = mIResourceProvider.getDownloadResult(currentFeed.getFeedId());
        if (result != null && result.data != null) {
            downloadListener.onSuccess(result);
        } else {
            if (!NetworkUtils.isConnected(getContext())) {
                ScreenUtils.showToast(getContext(), R.string.editor_caption_network_failed);
                return;
            }

            // The URL downloaded is the feed's timeline content field, taken through clipInfo.
            String url = clipInfo.timelineContent;
            downloadTemplateFile(url);
        }
    }

    private void downloadTemplateFile(String url) {
        // The local path is the cache directory path with the URL text appended as is. Example:
        // "/cache/" plus "a/t.json" gives "/cache/a/t.json".
        final File file = new File(FileUtil.getCacheDirPath() + url);
        Debugger.logDebug(TAG, "downloadTemplate timelineContent:" + url);

        // The download button stays disabled until showLoading(false) runs on success, failure, a
        // swipe or opening the drawer.
        showLoading(true);
        // Kept so onDestroyView can dispose the download.
        downloadDisposable = CommonRepository.getInstance().downloadFile(url, file.getAbsolutePath(), new DownloadFileListener() {
            @Override
            public void onSuccess(String s) {
                // Parsing runs on whatever thread delivers onSuccess. Only UI work is posted to
                // the handler.
                ResourceDownloadInfo<ITimeline> resourceDownloadInfo = buildDownloadInfo(file);
                if (resourceDownloadInfo == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                        }
                    });
                    return;
                }
                // Hands the parsed timeline to the provider. The listener holds the fragment only
                // weakly, so a collected fragment gets no callback.
                mIResourceProvider.download(resourceDownloadInfo, new ResourceDownloadListener(CameraSlideFragment.this));
            }

            @Override
            public void onFailure(final String msg) {
                Debugger.logError(TAG, "downloadTemplate msg:" + msg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadListener != null) {
                            downloadListener.onFail(msg);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /*
    * 构建下载信息
    */
    private ResourceDownloadInfo<ITimeline> buildDownloadInfo(File file) {
        // First parses the file straight into ITimeline with the engine's Gson. A
        // JsonSyntaxException triggers the fallback parse; any other exception leaves timeline
        // null. Returns null when no timeline could be parsed or the feed has no editable clip,
        // and the caller then hides the loading indicator.
        InputStreamReader downloadIsr = null;
        BufferedReader timelineBufferedReader = null;
        StringBuilder timelineBuilder = new StringBuilder();
        ITimeline timeline = null;
        try {
            downloadIsr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(downloadIsr, ITimeline.class);
        } catch (Exception e) {
            Debugger.logDebug(TAG, e.getMessage());
            if (e instanceof JsonSyntaxException) {
                // Java passes references by value, so the readers the fallback opens are closed in
                // its own finally. timelineBufferedReader here stays null.
                timeline = parseTimelineFallback(timeline, downloadIsr, timelineBufferedReader, timelineBuilder, file);
            }
        } finally {
            Utils.closeQuietly(downloadIsr);
            Utils.closeQuietly(timelineBufferedReader);
        }

        if (timeline == null) {
            Debugger.logError(TAG, "downloadNormalReal timeline == null");
            return null;
        }

        // currentFeed is read when the file arrives, not when the download started. A swipe in
        // between pairs this file with another feed; the position check in onSuccess later drops
        // that result.
        String feedId = currentFeed.getFeedId();
        VideoFeedVO feed = currentFeed;
        String editableClip = feed.getEditableClip();
        if (editableClip == null) {
            Debugger.logError(TAG, "clipInfo == null");
            return null;
        }

        // Every field comes from the parsed timeline and from the feed that was current when the
        // file arrived.
        ResourceDownloadInfo<ITimeline> downloadInfo = new ResourceDownloadInfo<>();
        downloadInfo.timeline = timeline;
        downloadInfo.feed = feed;
        downloadInfo.resourceUrl = feed.getResourceUrl();
        downloadInfo.videoFileUrl = feed.getVideoFileUrl();
        // Always asks the provider to download even if it has the resources already.
        downloadInfo.forceDownload = true;
        downloadInfo.feedId = feedId;
        // The feed's editable clip JSON string becomes a list of EditableClipInfo.
        downloadInfo.editableClipInfos = JsonUtil.fromJsonType(editableClip, new TypeToken<ArrayList<EditableClipInfo>>() {
        });

        return downloadInfo;
    }

    /*
     * 解析时间线
     */
    private ITimeline parseTimelineFallback(ITimeline timeline, InputStreamReader timelineIsr, BufferedReader timelineBufferedReader, StringBuilder timelineBuilder, File file) {
        // Reads the whole file into one string, line breaks dropped, and removes
        // "mCompoundCaptionTextMap" from each mCaptionList entry. It then parses the result again
        // with Gson. If the root has no mCaptionList array, getJSONArray throws and the timeline
        // passed in is returned, which is null when called from buildDownloadInfo.
        String line;
        try {
            timelineIsr = new InputStreamReader(new FileInputStream(file), "UTF-8");
            timelineBufferedReader = new BufferedReader(timelineIsr);
            while ((line = timelineBufferedReader.readLine()) != null) {
                timelineBuilder.append(line);
            }
            JSONObject rootJson = new JSONObject(timelineBuilder.toString());
            JSONArray jsonArray = rootJson.getJSONArray("mCaptionList");
            if (jsonArray != null) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonObject.remove("mCompoundCaptionTextMap");
                }
            }
            timeline = EditorEngineGlobalContext.getInstance().getGson().fromJson(rootJson.toString(), ITimeline.class);
        } catch (Exception ex) {
            Debugger.logDebug(TAG, ex.getMessage());
        } finally {
            Utils.closeQuietly(timelineIsr);
            Utils.closeQuietly(timelineBufferedReader);
            Debugger.logDebug(TAG, "onNumberFormatExceptionProcess finally,");
        }
        return timeline;
    }

    /**
     * function: openCamera method
     * description: 进入Camera
     */
    private void openCamera(ResourceDownloadResult<ITimeline> result) {
        // Builds the launch bundle from the feed at currentPosition. downloadListener has already
        // made sure this equals pendingPosition.
        List<VideoFeedVO> feeds = adapter.getItems();
        if (feeds == null) {
            return;
        }

        VideoFeedVO feed = feeds.get(currentPosition);
        TemplateFeedInfo info = new TemplateFeedInfo(feed.getFeedId(), feed.getEditableClip(), feed.getEditableCaption());
        info.position = currentPosition;
        info.keepVoice = false;
        info.scaleType = feed.getScaleType();
        // The result's message is used as the template video's local path.
        info.templateVideoLocalPath = result.message;
        // The timeline object goes through the IntentDataHolder singleton under "data_timeline",
        // not inside the bundle.
        IntentDataHolder.getInstance().putExtra("data_timeline", result.data);

        Bundle bundle = new Bundle();
        // A known shoot type overwrites cameraInfo's mode in place. Later onOpenTriggered calls
        // therefore pass the changed mode too.
        if (feed.getmShootType() != null && !"unknown".equals(feed.getmShootType())) {
            cameraInfo.cameraMode = feed.getmShootType();
        }
        bundle.putSerializable("template_camera_info", cameraInfo);
        bundle.putParcelable("key_template_info", info);

        // Records the playing preview's scale, on-screen x and y, and playback position in the
        // bundle for the event's receiver. These keys are absent when no holder is current.
        if (currentHolder != null) {
            View view = currentHolder.getItemView();
            float scale = view.getScaleX();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            bundle.putFloat("viewscaleinfo", scale);
            bundle.putInt("viewxlotioninfo", location[0]);
            bundle.putInt("viewylotioninfo", location[1]);
            bundle.putLong("viewcurrentpositioninfo", currentHolder.getPlaybackPosition());
        }
        LiveDataBus.getInstance().with("into_camerashoot").setValue(bundle);

        reportClick("use_template");
    }

    /**
     * function: onDestroyView method
     * description: onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: stop the download, cancel the pending exposure report, and drop queued
        // handler messages so no delayed resume or reload touches a destroyed view. Then
        // unregister the network receiver registered in onViewCreated.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }

        cancelClickReport();

        handler.removeCallbacksAndMessages(null);

        unregisterNetworkReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.template_close) {
            reportClick("exit_template");
            getActivity().finish();
        } else if (v.getId() == R.id.template_download_view) {
            // Without storage permission a dialog points to app settings and nothing is
            // downloaded.
            if (!Utils.checkStoragePermission(getActivity())) {
                showPermissionDialog(getActivity());
                return;
            }
            // The provider cache is cleared before downloadTemplate looks up a cached result for
            // the feed.
            mIResourceProvider.clearCache();
            downloadTemplate();
        }
    }

    /**
     * function: showPermissionDialog method
     * description: 展示未获取权限的dialog，提示用户去设置中开启权限
     */
    protected void showPermissionDialog(final Context context) {
        AlertDialog dialog = CustomDialogHelper.createPermissionDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings.
                Intent AppInfoIntent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(AppInfoIntent);
            }
        }, null);
        // The dialog cannot be dismissed by touching outside or by back; only its buttons close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onOpenTriggered() {
        reportClick("more_template");

        // Forwards the camera type, mode and start source to the full template list screen.
        Intent intent = new Intent(getActivity(), CameraTemplateActivity.class);
        intent.putExtra("template_camera_id", cameraInfo.cameraType);
        intent.putExtra("template_camera_mode", cameraInfo.cameraMode);
        intent.putExtra("template_camera_start_from", startFrom);
        startActivity(intent);

        // Playback pauses while that screen is on top and resumes 400 ms after this fragment
        // resumes.
        pausePreview();
        pendingResume = true;
    }

    /**
     * function: onDrawerStateChanged method
     * description: onDrawerStateChanged状态改变的时候回调该方法
     */
    @Override
    public void onDrawerStateChanged(boolean isOpen) {
        // Opening the drawer hides the loading indicator and sets pendingPosition to -1, so any
        // in-flight download result is ignored.
        if (isOpen) {
            showLoading(false);
            pendingPosition = -1;
        }

        // The last adapter position is checked for the footer holder, whose arrow follows the
        // drawer state. Example: with item count 6 it looks at position 5.
        int count = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder viewHolder = templateList.findViewHolderForAdapterPosition(count);
        if (viewHolder != null && viewHolder instanceof TemplatePreviewAdapter.FootHolder) {
            TemplatePreviewAdapter.FootHolder holder = (TemplatePreviewAdapter.FootHolder) viewHolder;
            holder.setArrowDirection(isOpen);
        }
    }

    /**
     * function: showLoading method
     * description: 展示Loading
     *
     * @param show 是否展示下载
     */
    public void showLoading(boolean show) {
        if (show) {
            setDownloadEnabled(false);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            setDownloadEnabled(true);
            // INVISIBLE keeps the indicator's layout space, so the button does not shift.
            loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * function: setDownloadEnabled method
     * description: 设置下载按钮是否可用
     *
     * @param enabled 下载按钮是否可用
     */
    public void setDownloadEnabled(boolean enabled) {
        // Both enabled and clickable are switched, so a disabled button neither looks active nor
        // takes taps.
        if (enabled) {
            downloadView.setEnabled(true);
            downloadView.setClickable(true);
        } else {
            downloadView.setEnabled(false);
            downloadView.setClickable(false);
        }
    }

    /**
     * function: registerNetworkReceiver method
     * description: 注册一个网络状态切换的recer
     */
    public void registerNetworkReceiver() {
        // One receiver instance is reused, so unregisterNetworkReceiver unregisters the same
        // object that was registered.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the fragment's context in onViewCreated and unregistered in onDestroyView.
        getContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * function: unregisterNetworkReceiver method
     * description: 取消网络状态切换的listener
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
        }
    }

    // 网络是否发生改变的监听事件
    public class NetWorkStateReceiver extends BroadcastReceiver {
        /**
         * Each connectivity broadcast queues its own message 2. Several broadcasts in a row can
         * each reload while hasError is still set, since loadTemplates does not clear it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessageDelayed(2, 400);
        }
    }

    /**
     * Passes provider callbacks on to the fragment's downloadListener and holds the fragment only
     * through a weak reference. A callback that arrives after the fragment is collected is
     * dropped.
     */
    private static class ResourceDownloadListener implements IResourceDownloadListener {

        private WeakReference<CameraSlideFragment> fragmentRef;

        private ResourceDownloadListener(CameraSlideFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onProgress(int progress) {
            if (fragmentRef != null) {
                CameraSlideFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.downloadListener != null) {
                        fragment.downloadListener.onProgress(progress);
                    }
                }
            }
        }

        @Override
        public void onSuccess(ResourceDownloadResult downloadResult) {
            if (fragmentRef != null) {
                CameraSlideFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.downloadListener != null) {
                        fragment.downloadListener.onSuccess(downloadResult);
                    }
                }
            }

        }

        @Override
        public void onFail(String s) {
            if (fragmentRef != null) {
                CameraSlideFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.downloadListener != null) {
                        fragment.downloadListener.onFail(s);
                    }
                }
            }

            // Logged even when the fragment is gone and the failure was not forwarded.
            Debugger.logError(TAG, "onResourceUpdateFail:" + s);
        }
    }
}
