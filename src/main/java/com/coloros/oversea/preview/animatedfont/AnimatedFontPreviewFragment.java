/*
 * Shows a grid of caption in-animation entries and previews the selected one on a timeline loaded
 * by the base fragment. The activity-scoped view model supplies the preview timeline path, the
 * entry list and download progress through LiveData, and the observers route these to
 * loadTimeline, processData and processItemDownload. Picking an entry either installs its asset at
 * once or downloads it first. installCartoon records the choice in selectedEntity so it can be
 * applied once the timeline loads or the asset install reports back. Exposure statistics are
 * posted one second after the first layout or after scrolling stops, and the use action opens the
 * material picker.
 */
package com.coloros.oversea.preview.animatedfont;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.StatisticsUtil;
import com.coloros.oversea.preview.DownloadInfo;
import com.coloros.oversea.preview.base.TimelinePreviewFragment;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListenerImpl;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The animated font preview show effect of font animation.
 */
public class AnimatedFontPreviewFragment extends TimelinePreviewFragment implements IAssetProcessListener {
    private RecyclerView recyclerView;
    private DataLoadView dataLoadView;
    private GridLayoutManager layoutManager;
    private AnimatedFontPreviewAdapter adapter;
    private Disposable loadDisposable;
    private AnimatedPreviewViewModel viewModel;
    private FragmentActivity activity;
    /**
     * Backing list for the grid. processData clears and refills this same list and then notifies
     * the adapter.
     */
    private List<CaptionCartoonEntity> entities = new ArrayList<>();
    /**
     * The single caption this preview puts on the timeline. applyCartoonCaption creates it on
     * first use and reuses it, and onItemUnselected removes it and sets it back to null.
     */
    private BaseCaption currentCaption;
    /**
     * The last entry passed to installCartoon, kept even when the timeline was not ready.
     * loadTimeline and onAssetInstalled apply it later.
     */
    private CaptionCartoonEntity selectedEntity;
    private int captionFontSize;
    /**
     * Reset to 0 by each install. The player listener restarts the preview only while this stays
     * below 2.
     */
    private int eofCount = 0;
    private String previewUrl;

    /**
     * Only key_preview_url is read back in this class, in onViewCreated.
     */
    public static AnimatedFontPreviewFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        AnimatedFontPreviewFragment fragment = new AnimatedFontPreviewFragment();
        args.putString("key_category_name", title);
        args.putString("key_preview_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }
        // Without arguments, setup stops here, so neither the grid nor the preview is loaded.
        Bundle bundle = getArguments();
        if (bundle == null) {
            Debugger.logError("TimelinePreviewFragment", "bundle == null");
            return;
        }

        // Converts the 48dp dimension to pixels; applyCartoonCaption uses it as the caption font
        // size.
        captionFontSize = (int) (getResources().getDimension(R.dimen.dp_48));

        initRecyclerView(view);

        descView.setText(activity.getString(R.string.title_animated_font));
        // Scoped to the activity, so the same view model instance is returned for any fragment of
        // that activity.
        viewModel = ViewModelProviders.of(activity).get(AnimatedPreviewViewModel.class);
        observeViewModel();

        // Read after the observers are registered, so results from the load started next reach
        // this fragment.
        previewUrl = bundle.getString("key_preview_url");
        initStatistics();
    }

    /**
     * Starts loading rather than reporting: it requests the preview timeline for previewUrl and
     * the entry list. The results arrive through the observers set up in observeViewModel. The
     * error view's retry calls this again.
     */
    private void initStatistics() {
        viewModel.loadPreviewImage(previewUrl);
        viewModel.load();
    }

    private void initRecyclerView(View root) {
        // With attachToRoot true, inflate returns materialContainer itself, so the lookups below
        // search the whole container.
        View expandContainer = getLayoutInflater().inflate(R.layout.layout_oversea_animated_font, materialContainer, true);
        recyclerView = expandContainer.findViewById(R.id.animated_font_recycler_view);
        dataLoadView = expandContainer.findViewById(R.id.data_load_view);
        // Four columns, scrolling vertically.
        layoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int spacing = (int) (getResources().getDimension(R.dimen.dp_16));
        recyclerView.addItemDecoration(new AnimatedFontItemDecoration(spacing));
        adapter = new AnimatedFontPreviewAdapter(activity, entities);
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<CaptionCartoonEntity>() {
            @Override
            public void onItemSelected(View v, int position, CaptionCartoonEntity item, boolean isCheck) {
                // The selection is marked before installing or downloading, so onUseClick sees
                // this position even while a download is still running.
                adapter.setSelectedPosition(position);
                Debugger.logDebug("TimelinePreviewFragment", "onItemSelected ,item.isDownloaded:" + item.isDownloaded());
                if (item.isDownloaded()) {
                    installCartoon(item);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // When offline, the click only shows a toast and nothing downloads. If
                        // there is no activity, the network check is skipped and the download
                        // still starts.
                        if (!NetworkUtils.isConnected(activity)) {
                            ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
                            Debugger.logError("TimelinePreviewFragment", "onCartoonClick, no network connect");
                            return;
                        }
                    }
                    // Progress comes back through the download LiveData into processItemDownload.
                    viewModel.startDownload(item, position);
                }
            }

            @Override
            public void onItemUnselected(int lastSelectedPosition) {
                // Unselecting removes the preview caption and rewinds to 0. Clearing
                // currentCaption makes the next apply create a fresh caption.
                if (currentCaption == null || editorEngine == null) {
                    return;
                }
                Debugger.logDebug("TimelinePreviewFragment", "onItemUnSelected enter");
                editorEngine.stop();
                editorEngine.getTimeline().removeCaption(currentCaption);
                editorEngine.seekTo(0, 0);
                currentCaption = null;
            }

            @Override
            public void onItemClicked(View v, int position, CaptionCartoonEntity item) {

            }
        });
        recyclerView.setAdapter(adapter);
        //avoid refresh animation
        recyclerView.setItemAnimator(null);

        //report exposure
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits until items are actually laid out. The listener then removes itself, so
                // only the first populated layout reports; later reports come from scroll idle.
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    postExposeReport();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        postExposeReport();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Debugger.logDebug("TimelinePreviewFragment", "onScrollStateChanged mRecyclerView idle");
                        // Cancels any queued exposure report while the list moves, so only the
                        // positions where scrolling settles are reported.
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
            }
        });
    }

    private void observeViewModel() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed.
        viewModel.getPreviewLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String path) {
                Debugger.logDebug("TimelinePreviewFragment", "onViewCreated path:" + path);
                loadTimeline(path);
            }
        });

        viewModel.getLiveData().observe(this, new Observer<Resource<List<CaptionCartoonEntity>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<CaptionCartoonEntity>> listResource) {
                processData(listResource);
            }
        });

        viewModel.getDownloadLiveData().observe(this, new Observer<DownloadInfo>() {
            @Override
            public void onChanged(@Nullable DownloadInfo downloadInfo) {
                processItemDownload(downloadInfo);
            }
        });
    }

    @Override
    protected void loadTimeline(String timelinePath) {
        super.loadTimeline(timelinePath);
        editorEngine.addVideoPlayerListener(playerListener);
        if (selectedEntity != null) {
            installCartoon(selectedEntity);
        }
    }


    /**
     * Created with the fragment, on the Looper of the constructing thread. Scroll handling cancels
     * everything posted to it.
     */
    private Handler handler = new Handler();

    private void postExposeReport() {
        // A 1000 ms delay, so a report only goes out if the list stays still for a second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 1000);
    }

    private void reportExposure() {
        // -1 (no position) from either call means no item is visible, and nothing is reported.
        final int firstItemPos = layoutManager.findFirstVisibleItemPosition();
        final int lastItemPos = layoutManager.findLastVisibleItemPosition();

        if (firstItemPos == -1 || lastItemPos == -1) {
            //none exposure
            return;
        }

        // This local shadows the field and reads the adapter's current items.
        List<CaptionCartoonEntity> entities = adapter.getItems();
        View childView = null;
        JsonArray materialData = new JsonArray();
        int percents = -1;
        Debugger.logDebug("TimelinePreviewFragment", "reportExposeEventReal lastItemPos:" + lastItemPos);
        for (int i = firstItemPos; i <= lastItemPos; i++) {
            childView = layoutManager.findViewByPosition(i);
            if (childView == null) {
                Debugger.logError("TimelinePreviewFragment", "reportExposeEvent childView[" + i + "] is null");
                continue;
            }
            percents = StatisticsUtil.getVisiblePercent(childView);
            Debugger.logDebug("TimelinePreviewFragment", "reportExposeEventReal percents:" + percents + ",i:" + i);
            // An item counts only when more than 50% of it is visible and its position is inside
            // the list. For example, with positions 4 to 11 on screen and item 11 at 40%, only 4
            // to 10 are added.
            if (percents > 50 && i < entities.size()) {
                final CaptionCartoonEntity entity = entities.get(i);
                JsonObject json = new JsonObject();
                json.addProperty("item_type", "animated_font");
                json.addProperty("item_id", Integer.valueOf(entity.getCartoonId()));
                json.addProperty("position", Integer.valueOf(i));
                materialData.add(json);
            }
        }
        // The array is sent even when no item qualified.
        statistics.reportExposure("animated_font", materialData.toString());
    }

    private void processItemDownload(DownloadInfo downloadInfo) {
        Debugger.logDebug("TimelinePreviewFragment", "processItemDownload downloadInfo:" + downloadInfo.progress);
        // Only state 2 (progress) and state 3 (finished) are handled. Other states are ignored.
        switch (downloadInfo.state) {
            // downloading
            case 2:
                adapter.updateProgress(downloadInfo.size, downloadInfo.progress);
                break;
            // download completed
            case 3:
                // The finished entry is taken from the tag and installed, and its progress is then
                // forced to 100.
                installCartoon((CaptionCartoonEntity) downloadInfo.tag);
                adapter.updateProgress(downloadInfo.size, 100);
                break;
            default:
                break;
        }
    }

    /**
     * selectedEntity is set before any check, so a call made before the timeline loads is kept for
     * loadTimeline. A null argument also clears it.
     */
    public void installCartoon(CaptionCartoonEntity cartoon) {
        selectedEntity = cartoon;
        if (!timelineLoaded) {
            Debugger.logDebug("TimelinePreviewFragment", "installCartoon mHasInitTimeline false");
            return;
        }
        if (cartoon == null) {
            Debugger.logError("TimelinePreviewFragment", "installCartoon, cartoon is null");
            return;
        }
        IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(getActivity());
        if (assetManager == null) {
            Debugger.logError("TimelinePreviewFragment", "installCartoon, getAssetManager got null");
            return;
        }
        Debugger.logDebug("TimelinePreviewFragment", "installCartoon,start");
        // A new animation gets its restart allowance back.
        eofCount = 0;
        // The callback is registered before installing, so an install that completes later reaches
        // onAssetInstalled.
        assetManager.setAssetProcessCallback(this);
        StringBuilder packagePath = new StringBuilder();
        // 11: caption in-animation asset type
        int result = assetManager.installAsset(cartoon.getFilePath(), null,
                Integer.valueOf(11), packagePath);
        // 2: the asset is already installed
        if (result == 2) {
            applyCartoonCaption(cartoon, packagePath.toString());
        }
    }

    /**
     * Applies an in-animation to the shared caption, creating that caption on first use. Its
     * initial span is 21 * 60 * 1000 = 1,260,000 ms, and the duration is then set to 1,200,000 ms
     * (20 minutes). Playback seeks back to 0 and is trimmed to that duration.
     */
    private void applyCartoonCaption(CaptionCartoonEntity cartoon, String packagePath) {
        if (currentCaption == null) {
            Debugger.logDebug("TimelinePreviewFragment", "applyCartoonCaption mCurrCaption null");
            currentCaption = editorEngine.addStyledCaption("ABC123", 0L, 21 * 60 * 1000L,
                    "defaultCaptionId", 0, System.currentTimeMillis(),
                    0.0F, "", "", "");

            if (currentCaption != null) {
                currentCaption.setFontSize(captionFontSize);
            }
        }
        if (currentCaption == null) {
            Debugger.logError("TimelinePreviewFragment", "applyCartoonCaption, mCurrCaption == null");
            return;
        }
        Debugger.logDebug("TimelinePreviewFragment", "applyCartoonCaption:" + currentCaption.getOutTime());
        // Each call overwrites the previous animation id and package, so the preview shows only
        // the latest selection.
        currentCaption.setInAnimationId(cartoon.getCartoonId());
        currentCaption.setInAnimationPackageId(packagePath);
        currentCaption.setDuration(1200000L);

        editorEngine.seekTo(0L, 2);
        editorEngine.setTrimRange(0L, currentCaption.getDuration());
    }

    /**
     * Switches between the grid and the load view by status. SUCCESS refills the list, ERROR
     * offers a retry, and EMPTY shows a no-content message.
     */
    private void processData(@NonNull Resource<List<CaptionCartoonEntity>> listResource) {
        List<CaptionCartoonEntity> entityList = listResource.data;
        Debugger.logDebug("TimelinePreviewFragment", "processData listResource.status" + listResource.status);
        switch (listResource.status) {
            case SUCCESS:
                dataLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Only on the first successful load, while the list is still empty, is the first
                // item auto-selected. It is posted, so it runs after the list is refilled below
                // and checks the size at that time.
                if (entities.size() == 0) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (entities.size() > 0) {
                                CaptionCartoonEntity item = entities.get(0);
                                adapter.setSelectedPosition(0);
                                if (item.isDownloaded()) {
                                    installCartoon(item);
                                } else {
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        if (!NetworkUtils.isConnected(activity)) {
                                            ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
                                            Debugger.logError("TimelinePreviewFragment", "onCartoonClick, no network connect");
                                            return;
                                        }
                                    }
                                    viewModel.startDownload(item, 0);
                                }
                            }
                        }
                    });
                }
                // A null data list leaves the grid empty, and the count shown is 0.
                entities.clear();
                if (entityList != null) {
                    entities.addAll(entityList);
                }
                adapter.notifyDataSetChanged();
                int count = entities.size();
                // The count picks the plural form and fills it in; for example, 12 entries pass 12
                // for both.
                materialCountView.setText(getResources().getQuantityString(R.plurals.desc_font_anim_count, count, count));
                break;
            case ERROR:
                dataLoadView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                dataLoadView.showLoadFailed();
                dataLoadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads both the preview timeline and the entry list.
                        initStatistics();
                    }
                });
                break;
            case EMPTY:
                dataLoadView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                dataLoadView.showNoData(getString(R.string.editor_text_read_no_content));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAssetInstalled(String id, String filePath, int type, int error) {
        Debugger.logDebug("TimelinePreviewFragment", "onFinishAssetPackageInstallation, id : " + id +
                ", file path : " + filePath + ", type : " + type + ", error : " + error);
        // Only an error code of 0 applies anything. The reported id is used as the package id, and
        // it is applied to selectedEntity, the latest choice, rather than to the asset named in
        // the call.
        if (error == 0 && selectedEntity != null) {
            applyCartoonCaption(selectedEntity, id);
        }
    }

    /**
     * Adds spacing after each cell on its trailing side (right in left-to-right layouts, left in
     * right-to-left layouts) and below it.
     */
    final class AnimatedFontItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private boolean isRtl;

        public AnimatedFontItemDecoration(int spacing) {
            this.spacing = spacing;
            // Layout direction is read once, when the decoration is created.
            isRtl = ScreenUtils.isLayoutRtl(getContext());
        }

        @Override
        public void getItemOffsets(Rect outRect, View v, RecyclerView rv, RecyclerView.State state) {
            super.getItemOffsets(outRect, v, rv, state);
            if (isRtl) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
            outRect.bottom = spacing;
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String filePath, int type, int errorCode) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        editorEngine.removeVideoPlayerListener(playerListener);
    }

    private IVideoPlayerListener playerListener = new IVideoPlayerListenerImpl() {
        @Override
        public void initStatistics() {
            Debugger.logDebug("TimelinePreviewFragment", "onEOF");
            eofCount++;
            // Despite its name, this override is logged as onEOF. The first call after an install
            // seeks back to 0 and resets the trim range. Later calls do nothing until the next
            // install resets eofCount.
            if (eofCount < 2 && currentCaption != null) {
                editorEngine.seekTo(0L, 2);
                editorEngine.setTrimRange(0L, currentCaption.getDuration());
            }
        }

        @Override
        public void onPlayProgress(long ms) {
        }
    };

    @Override
    protected void onUseClick() {
        super.onUseClick();
        // Passes the grid's currently marked position to the picker.
        openMaterialPicker(adapter.getSelectedPosition());
    }


    public void openMaterialPicker(int selectedPosition) {
        List<CaptionCartoonEntity> entities = adapter.getItems();
        if (entities == null) {
            return;
        }
        Intent intent;
        CaptionCartoonEntity primaryItem = null;
        final int count = entities.size();
        String materialId = "-1";
        intent = new Intent(getContext(), MaterialPickerActivity.class);
        // An out-of-range position, such as -1 when nothing is selected, gives an empty entity and
        // material id "-1", and no key_material_id extra is added.
        if (selectedPosition >= 0 && selectedPosition < count) {
            primaryItem = entities.get(selectedPosition);
            materialId = String.valueOf(primaryItem.getCartoonId());
            intent.putExtra("key_material_id", String.valueOf(primaryItem.getCartoonId()));
        } else {
            primaryItem = new CaptionCartoonEntity();
        }

        // The chosen item is stored in the helper singleton rather than in the intent.
        OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(primaryItem);

        String sourcePage = activity.getClass().getSimpleName();
        String sourceFunction = "sticker";
        String sourceFunctionCategory = String.valueOf(category);
        String sourceFunctionId = materialId;
        String sourceFunctionPosition = String.valueOf(selectedPosition);
        String sourceFunctionCategoryPosition = "3";

        intent.putExtra("key_multiple_type", 4);
        intent.putExtra("key_sticker_category_id", category);
        intent.putExtra("source_page", sourcePage);
        intent.putExtra("source_function", sourceFunction);
        intent.putExtra("source_function_category", sourceFunctionCategory);
        intent.putExtra("source_function_id", sourceFunctionId);
        intent.putExtra("source_function_category_position", sourceFunctionCategoryPosition);
        intent.putExtra("source_function_position", sourceFunctionPosition);

        startActivity(intent);
    }

    @Override
    protected void onStatisticsReady() {
        String function = "font";
        String contentType = "" + category;
        statistics.reportEnterWithSource(function, contentType, "", "");
    }
}
