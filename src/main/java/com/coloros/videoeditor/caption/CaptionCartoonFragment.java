/*
 * Shows a horizontal list of caption animations fetched through CaptionCartoonViewModel, plus a
 * seek bar for the animation's duration, and reports the user's choice to an
 * OnCartoonChangeListener. After onViewCreated reads the fragment arguments, loadData shows a
 * "none" item with placeholders and then replaces them with the loaded entities, optionally
 * preselecting or auto-clicking a given cartoon. Clicking an item clears the animation, installs
 * an already downloaded one through the engine's IAssetManager, or downloads it first and then
 * installs it. Durations are kept in milliseconds and shown on the seek bar in seconds. The
 * entities list is shared with the adapter, and the adapter holds the selected position.
 */
package com.coloros.videoeditor.caption;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.caption.adapter.CaptionCartoonAdapter;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.caption.viewmodel.CaptionCartoonViewModel;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.utils.CollectionUtils;
import com.coloros.videoeditor.gallery.video.FloatBubbleSeekBar;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the asset manager's process callback, so engine install results come back to
 * onAssetInstalled.
 */
public class CaptionCartoonFragment extends Fragment implements IAssetProcessListener {

    private static final String TAG = "CaptionCartoonFragment";
    private DataLoadView dataLoadView;
    private RelativeLayout seekBarLayout;
    private FloatBubbleSeekBar seekBar;
    private HorizontalListView cartoonList;
    private CaptionCartoonAdapter adapter;
    /**
     * Cartoon to preselect after loading; it is used only together with a non-empty packageId, and
     * -1 means none.
     */
    private int cartoonId;
    private String packageId;
    /**
     * Caption length in milliseconds, which is the upper bound of the duration seek bar.
     */
    private int captionDuration;
    /**
     * Initial animation duration in milliseconds, shown as the seek bar's starting progress.
     */
    private int cartoonDuration;
    private OnCartoonChangeListener changeListener;
    private CaptionCartoonViewModel viewModel;
    private LiveData<Resource<List<CaptionCartoonEntity>>> dataLiveData;
    private CaptionStatistics statistics;
    private static final int DEFAULT_COUNT = 6;
    /**
     * Cartoon whose icon is clicked automatically once the list is laid out; -1 disables this.
     */
    private int enterCartoonId = -1;
    /**
     * Latest successfully installed asset id, read by the single entity observer so that it always
     * reports the newest install.
     */
    private String installedAssetId;
    /**
     * Ensures the entity observer in onAssetInstalled is attached only once, however many installs
     * follow.
     */
    private boolean installObserved;

    /**
     * Real list contents: the "none" entry at index 0 followed by the loaded cartoons. Adapter
     * positions index into it, and it stays empty while only placeholders are shown.
     */
    private List<CaptionCartoonEntity> entities = new ArrayList<>();

    /**
     * 字幕动画数据加载状态监听.
     */
    public interface OnCartoonChangeListener {
        /**
         * 动画状态改变
         *
         * @param cartoonId        动画ID
         * @param assetId          动画资源ID
         * @param cartoonDuration  动画时长
         */
        void onCartoonApplied(int cartoonId, String assetId, int cartoonDuration);

        /**
         * 加载状态改变
         *
         * @param isSuccess 数据加载成功
         */
        void onLoadStateChanged(boolean isSuccess);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_caption_cartoon_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            cartoonId = getArguments().getInt("cartoon_id");
            // Defaults to -1 when absent, which turns off the auto-click in scrollToEnterCartoon.
            enterCartoonId = getArguments().getInt("enter_cartoon_id", -1);
            packageId = getArguments().getString("cartoon_package_id");
            cartoonDuration = getArguments().getInt("cartoon_duration");
            captionDuration = getArguments().getInt("caption_duration");
        }

        initViews(view);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible load view means the last load failed or there was no network, so returning to
        // the fragment retries.
        if (dataLoadView.getVisibility() == View.VISIBLE) {
            loadData();
        }

        // Placeholders do not fill entities, so the listener still hears a failure while the real
        // data has not arrived.
        if (entities.size() <= 0 && changeListener != null) {
            changeListener.onLoadStateChanged(false);
        }
    }

    private void initViews(View view) {
        dataLoadView = view.findViewById(R.id.caption_cartoon_unavailable_layout);
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the failure view is visible, so taps do nothing during a
                // normal display.
                if (dataLoadView.getVisibility() == View.VISIBLE) {
                    loadData();
                }
            }
        });

        seekBarLayout = view.findViewById(R.id.caption_cartoon_seek_bar_layout);
        seekBar = view.findViewById(R.id.caption_cartoon_seek_bar);
        seekBar.setNeedTextBg(false);
        Debugger.logDebug(TAG, "initView, seek bar set max : " + (captionDuration / 1000F)
            + "; set progress : " + (cartoonDuration / 1000F));
        // Milliseconds become seconds, e.g. a 3000 ms caption gives a maximum of 3.0 and a 1200 ms
        // cartoon starts at 1.2.
        seekBar.setMax(captionDuration / 1000F);
        seekBar.setMin(0.1F);
        seekBar.setProgress(cartoonDuration / 1000F);
        seekBar.setOnSeekBarChangeListener(new FloatBubbleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onLimitReached() {
            }

            @Override
            public void onStartTrackingTouch(FloatBubbleSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(FloatBubbleSeekBar seekBar, float progressFloat, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(FloatBubbleSeekBar seekBar) {
                // Converts the seconds shown back to milliseconds; progress 1.25 becomes 1250.
                int progress = (int) (seekBar.getProgress() * 1000F);
                Debugger.logDebug(TAG, "onStopTrackingTouch, progress : " + progress);
                // The selected position is checked against entities because the adapter may hold a
                // position that the real list does not cover.
                if (changeListener != null && entities != null
                    && adapter.getSelectedPosition2() != RecyclerView.NO_POSITION
                    && adapter.getSelectedPosition2() < entities.size()) {
                    CaptionCartoonEntity entity = entities.get(adapter.getSelectedPosition2());
                    if (entity != null) {
                        // The asset id is looked up from the selected entity's file path rather
                        // than stored, so it reflects what the asset manager currently knows.
                        changeListener.onCartoonApplied(entity.getCartoonId(),
                            getSelectedAssetId(), progress);
                    }
                }
            }
        });

        cartoonList = view.findViewById(R.id.caption_cartoon_list);
        adapter = new CaptionCartoonAdapter(getActivity(), entities);
        cartoonList.setAdapter(adapter);
        adapter.setOnCartoonClickListener(new CaptionCartoonAdapter.OnCartoonClickListener() {
            @Override
            public void onCartoonClick(int position, CaptionCartoonEntity entity) {
                // -2 marks a loading placeholder item
                if (entity.getCartoonId() == -2) {
                    Debugger.logError(TAG, "onCartoonClick, data is loading");
                    return;
                }

                Debugger.logDebug(TAG, "onCartoonClick, position : " + position);
                reportSubAnimation(entity.getCartoonId());
                // -1 marks the "none" item
                if (entity.getCartoonId() == -1) {
                    seekBarLayout.setVisibility(View.GONE);
                    if (changeListener != null) {
                        changeListener.onCartoonApplied(-1, null, 0);
                    }
                    // For the "none" item, the seek bar is hidden and the listener gets id -1, a
                    // null asset id and zero duration.
                    adapter.setSelectedPosition3(position);
                } else {
                    if (entity.isDownloaded()) {
                        installCartoon(entity);
                        // A downloaded cartoon is selected right away; a cartoon that still needs
                        // downloading is selected only when its download succeeds.
                        adapter.setSelectedPosition3(position);
                    } else {
                        Activity activity = getActivity();
                        // With no activity, the network check is skipped and the download is
                        // attempted anyway.
                        if (activity != null && !NetworkUtils.isConnected(activity)) {
                            ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
                            Debugger.logError(TAG, "onCartoonClick, no network connect");
                            return;
                        }
                        downloadCartoon(position, entity);
                    }
                }
            }
        });
    }

    private void reportSubAnimation(int id) {
        if (statistics == null) {
            return;
        }

        StatisticsEvent event = statistics.createEvent("subtitle_edit");
        event.putParam("oper_type", "6")
            .putParam("sub_animation", String.valueOf(id));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Builds one "none" item plus DEFAULT_COUNT items with id -2, seven in all, so the row has
     * content while loading. These go to the adapter only and not into entities.
     */
    private void showPlaceholderList() {
        if (dataLoadView.getVisibility() == View.VISIBLE) {
            dataLoadView.setVisibility(View.GONE);
        }

        List<CaptionCartoonEntity> list = new ArrayList<>();
        CaptionCartoonEntity entity = new CaptionCartoonEntity();
        entity.setCartoonId(-1);
        entity.setZhName(getResources().getString(R.string.editor_text_none));
        entity.setChName(getResources().getString(R.string.editor_text_none));
        entity.setEnName(getResources().getString(R.string.editor_text_none));
        entity.setIconUrl("file:///android_asset/music/editor_music_none.png");
        list.add(entity);

        for (int i = 0; i < DEFAULT_COUNT; i++) {
            CaptionCartoonEntity entityPlaceHolder = new CaptionCartoonEntity();
            entityPlaceHolder.setCartoonId(-2);
            list.add(entityPlaceHolder);
        }

        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    /**
     * Without a connection, the no-network view is shown and failure is reported before any view
     * model request, so no observer is attached on that path.
     */
    private void loadData() {
        if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
            Debugger.logError(TAG, "loadData, network error.");
            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showNoNetwork();

            if (changeListener != null) {
                changeListener.onLoadStateChanged(false);
            }

            return;
        }

        showPlaceholderList();

        // ViewModelProviders scopes the view model to this fragment, so repeated calls return the
        // same instance rather than a new one.
        viewModel = ViewModelProviders.of(this,
            new CaptionCartoonViewModel.CaptionCartoonModelFactory(0))
            .get(CaptionCartoonViewModel.class);

        dataLiveData = viewModel.getLiveData();
        // The observer is tied to the fragment's lifecycle and is attached before load() so that
        // the result reaches handleCartoonData.
        dataLiveData.observe(this, resource -> handleCartoonData(resource));

        viewModel.load();
    }

    private void handleCartoonData(Resource resource) {
        Debugger.logDebug(TAG, "loadData onChanged, status : " + resource.status);
        if (resource.status == Status.SUCCESS && (resource.data != null)) {
            if (changeListener != null) {
                changeListener.onLoadStateChanged(true);
            }

            if (adapter != null) {
                // The "none" entry is prepended, so loaded item k ends up at list position k + 1.
                CaptionCartoonEntity entity = new CaptionCartoonEntity();
                entity.setCartoonId(-1);
                entity.setZhName(getResources().getString(R.string.editor_text_none));
                entity.setChName(getResources().getString(R.string.editor_text_none));
                entity.setEnName(getResources().getString(R.string.editor_text_none));
                entity.setIconUrl("file:///android_asset/music/editor_music_none.png");
                entities.clear();
                entities.add(entity);
                entities.addAll((List<CaptionCartoonEntity>) resource.data);
                adapter.setItems(entities);

                // Runs after setItems so that the searched entities hold the loaded data.
                scrollToEnterCartoon();
            }
            // Preselection needs both a package id and a real cartoon id. It resolves
            // asynchronously through loadCartoonById, and the seek bar is shown at once for it.
            if (!TextUtils.isEmpty(packageId) && cartoonId != -1) {
                loadCartoonById(cartoonId);
                seekBarLayout.setVisibility(View.VISIBLE);
            } else {
                // With nothing to preselect, position 0, the "none" entry, is selected and the
                // duration control is hidden.
                adapter.setSelectedPosition3(0);
                seekBarLayout.setVisibility(View.GONE);
            }
        } else {
            Debugger.logDebug(TAG, "loadData, finish and list is null");
            if (adapter != null) {
                // On failure or null data, the placeholders are cleared and the retry view takes
                // their place.
                adapter.setItems(new ArrayList<CaptionCartoonEntity>());
            }

            dataLoadView.setVisibility(View.VISIBLE);
            dataLoadView.showLoadFailed();

            if (changeListener != null) {
                changeListener.onLoadStateChanged(false);
            }
        }
    }

    /**
     * Looks for the first entity whose id equals enterCartoonId, scrolls to it, and after the next
     * layout clicks its icon so that the normal click path runs (install, download or clear).
     */
    private void scrollToEnterCartoon() {
        if (enterCartoonId == -1) {
            return;
        }

        if (CollectionUtils.isEmpty(entities)) {
            return;
        }

        int position = -1;
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getCartoonId() == enterCartoonId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            cartoonList.scrollToPosition(position);
            int finalPosition = position;
            cartoonList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the auto-click fires only once, even though layouts
                        // happen again.
                        cartoonList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        RecyclerView.ViewHolder viewHolder =
                            cartoonList.findViewHolderForAdapterPosition(finalPosition);
                        // The holder is null if the item was not laid out during this pass; then
                        // no click happens.
                        if (viewHolder == null) {
                            return;
                        }
                        ImageView imageView = viewHolder.itemView
                            .findViewById(R.id.caption_cartoon_icon);
                        if (imageView != null) {
                            imageView.performClick();
                        }

                    }
                }
            );
        }
    }

    /**
     * A download runs at most once per position: an existing progress value blocks a second tap,
     * and progress 0 is set before the request starts.
     */
    private void downloadCartoon(final int position, final CaptionCartoonEntity entity) {
        if (adapter.hasDownloadProgress(position)) {
            Debugger.logError(TAG, "downloadCartoon, cartoon is downloading ");
            return;
        }
        adapter.setDownloadProgress(position, 0);
        // The observer is attached before viewModel.downloadCartoon is called, and it is tied to
        // the fragment's lifecycle.
        viewModel.getDownloadLiveData(entity.getCartoonId()).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // SUCCESS installs and selects the item, LOADING carries progress as a numeric
                // string, and ERROR marks progress -1 and shows a toast.
                final Resource<String> resource = (Resource<String>) o;
                if (resource.status == Status.SUCCESS
                        && resource.data != null) {
                    Debugger.logDebug(TAG, "downloadCartoon, download success path : "
                            + entity.getFilePath());
                    installCartoon(entity);
                    adapter.setSelectedPosition3(position);
                } else if (resource.status == Status.LOADING && resource.data != null) {
                    try {
                        // A progress string that is not a number is logged and ignored, leaving
                        // the previous progress shown.
                        int progress = Integer.parseInt(resource.data);
                        adapter.setDownloadProgress(position, progress);
                    } catch (Exception e) {
                        Debugger.logError(TAG, "downloadCartoon, progress error.");
                    }
                } else if (resource.status == Status.ERROR) {
                    Debugger.logError(TAG, "downloadCartoon, download error");
                    adapter.setDownloadProgress(position, -1);
                    Activity activity = getActivity();
                    // The toast is skipped when the activity is gone or closing, since the result
                    // can arrive after the user has left.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        ScreenUtils.showToast(activity, R.string.editor_music_download_failed);
                    }
                }
            }
        });
        viewModel.downloadCartoon(entity);
    }

    /**
     * Looks up a cartoon by id through the view model; the result is handled in
     * selectDownloadedCartoon. The entity LiveData observed here is also the one requested in
     * onAssetInstalled.
     */
    private void loadCartoonById(int cartoonId) {
        if (viewModel != null) {
            viewModel.getEntityLiveData().observe(this,
                resource -> selectDownloadedCartoon(resource));
            viewModel.loadCartoonById(cartoonId);
        }
    }

    /**
     * Matches the returned entity's id against entities, selects the first match and
     * smooth-scrolls to it after the next layout pass.
     */
    private void selectDownloadedCartoon(Resource resource) {
        if (resource.status == Status.SUCCESS && resource.data != null) {
            for (int i = 0; i < entities.size(); i++) {
                if (((CaptionCartoonEntity) resource.data).getCartoonId()
                    == entities.get(i).getCartoonId()) {
                    adapter.setSelectedPosition3(i);
                    int position = i;
                    cartoonList.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                cartoonList.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                cartoonList.smoothScrollToPosition(position);
                            }
                        }
                    );
                    break;
                }
            }
        }
    }

    /**
     * 安装字幕动画.
     *
     * @param entity 数据
     */
    public void installCartoon(CaptionCartoonEntity entity) {
        // Null entities are logged and ignored, leaving the seek bar and selection unchanged.
        if (entity == null) {
            Debugger.logError(TAG, "installCartoon, cartoon is null");
            return;
        }

        // Default duration: 0.5 s for captions longer than 500 ms, the whole caption for shorter
        // ones (a 300 ms caption gives 0.3), and a 3.0 s maximum with 0.5 s when the caption
        // length is unknown or zero.
        if (captionDuration > 0) {
            if (captionDuration > 500F) {
                seekBar.setProgress(0.5F);
            } else {
                Debugger.logDebug(TAG, "installCartoon, set progress : "
                    + (captionDuration / 1000F));
                seekBar.setProgress(captionDuration / 1000F);
            }
        } else {
            seekBar.setMax(3.0F);
            seekBar.setProgress(0.5F);
        }
        seekBarLayout.setVisibility(View.VISIBLE);

        IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
            .getAssetManager(getActivity());
        if (assetManager == null) {
            Debugger.logError(TAG, "installCartoon, getAssetManager got null");
            return;
        }

        // The callback is registered before installAsset so that results delivered through
        // onAssetInstalled reach this fragment.
        assetManager.setAssetProcessCallback(this);

        // Receives the installed asset's id from installAsset.
        StringBuilder assetId = new StringBuilder();
        int res = assetManager.installAsset(entity.getFilePath(),
            null, Integer.valueOf(11), assetId);
        // Only return code 2 reports here, with 500 ms matching the seek bar's usual 0.5 s
        // default. Other codes report nothing from this method.
        if (res == 2) {
            if (changeListener != null) {
                changeListener.onCartoonApplied(entity.getCartoonId(), assetId.toString(), 500);
            }
        }
    }

    /**
     * Returns null when there is no adapter, no valid selection, or no asset manager; otherwise it
     * returns the id the asset manager maps to the selected entity's file path.
     */
    private String getSelectedAssetId() {
        String id = null;
        if ((adapter != null) && (entities.size() > adapter.getSelectedPosition2())) {
            if (adapter.getSelectedPosition2() >= 0) {
                CaptionCartoonEntity entity = entities.get(adapter.getSelectedPosition2());
                IAssetManager assetManager = EditorEngineGlobalContext.getInstance()
                    .getAssetManager(getActivity());
                if (assetManager != null) {
                    id = assetManager.getIdByPath(entity.getFilePath());
                }
            }
        }

        return id;
    }

    @Override
    public void onAssetInstalled(String assetId, String assetPath, int assetType, int errId) {
        Debugger.logDebug(TAG, "onFinishAssetPackageInstallation, id : " + assetId
                + ", file path : " + assetPath
                + ", type : " + assetType + ", error : " + errId);

        // Only errId 0 counts as success; other values are only logged.
        if (errId == 0) {
            installedAssetId = assetId;
            if (!installObserved) {
                installObserved = true;
                viewModel.getEntityLiveData().observe(this, resource -> {
                    notifyCartoonInstalled(installedAssetId, resource);
                });
            }
            // Asks the view model for the entity behind the new asset; the observer above passes
            // it to notifyCartoonInstalled.
            viewModel.loadCartoon(assetId);
        }
    }

    private void notifyCartoonInstalled(String assetId, Resource resource) {
        // Reports the installed cartoon with the default 500 ms duration, and only when the lookup
        // succeeded with data.
        if (resource.status == Status.SUCCESS && (resource.data != null)) {
            if (changeListener != null) {
                changeListener.onCartoonApplied(((CaptionCartoonEntity) resource.data).getCartoonId(),
                        assetId, 500);
            }
        }
    }

    @Override
    public void onAssetInstallFailed(String id, String path, int type, int errId) {
    }
}
