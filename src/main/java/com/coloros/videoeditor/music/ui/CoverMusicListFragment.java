/*
 * Shows one category's songs in a collapsing-header list. Songs are loaded page by page through
 * MusicListViewModel and drawn by MusicListAdapter. The same screen handles play, download,
 * favorite and "use" taps, can lock the list behind a material task, and reports usage statistics.
 * Arguments are read in onCreateView and onViewCreated. initViews builds the header, the list and
 * all listeners, and initViewModel routes each LiveData result to onLoadingFinish or
 * onLoadingError. onResume starts loadMusicData, which requests offset 0, and scrolling near the
 * end requests the next offset. musicList, isLoading, statisticsMap and hasStatisticsPending are
 * shared across these paths, and setCategory and setLocateSongId should be called before the view
 * is created.
 */
package com.coloros.videoeditor.music.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.base.BaseMusicDialogFragment;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.editor.ui.adapter.BaseMusicLibraryAdapter;
import com.coloros.videoeditor.editor.ui.adapter.MusicListAdapter;
import com.coloros.videoeditor.editor.ui.adapter.MusicListDataAdapter;
import com.coloros.videoeditor.editor.ui.holder.music.MusicItemViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.data.category.MusicCategoryStrategyInfo;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.viewmodel.MusicListInfo;
import com.coloros.videoeditor.viewmodel.MusicListViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CoverRecycleView;
import com.google.android.material.appbar.CustomCollapsingToolbarLayout;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MusicStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fragment for show music list
 */
public class CoverMusicListFragment extends BaseMusicDialogFragment implements View.OnClickListener, IMusicContext {
    /**
     * Log tag, plus the Bundle keys that newInstance writes and onCreateView and onViewCreated
     * read back.
     */
    private static final String TAG = "CoverMusicListFragment";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_TITLE = "title";
    private static final String MUSIC_PATH_LIST = "music_path_list";
    /**
     * Only half of this value is used, as the load-more margin: with 30 songs loaded, reaching
     * fully visible position 25 (30 - 10 / 2) while dragging toward the end requests the next
     * page.
     */
    private static final int DISTANCE_OFFSET_MUSIC_LIST = 10;

    private static final String KEY_COVER_URL = "cover_url";


    /**
     * One view serves the no-network, load-failed and empty states; whenever it is made visible,
     * musicListView is hidden, and the other way round.
     */
    private DataLoadView loadView;
    private MusicListAdapter adapter;
    private WrapperLinearLayoutManager layoutManager;
    private CoverRecycleView musicListView;
    private View musicInfoLayout;
    /**
     * Running totals for the whole fragment life; toggleFavorite writes them into statisticsMap as
     * strings after each toggle.
     */
    private long collectCount = 0L;
    private long discollectCount = 0L;
    /**
     * Synchronized map holding the current row's statistic fields; reportMusicStatistics and
     * reportClick read "music_id", "is_in" and similar keys from it when building events.
     */
    private Map<String, String> statisticsMap = Collections.synchronizedMap(
        new HashMap<String, String>());
    /**
     * All pages received so far. onLoadingFinish clears it only when its refresh flag is true and
     * otherwise appends, then hands the whole list to the adapter.
     */
    private List<BaseMusicEntity> musicList = new ArrayList<>();
    /**
     * Stays -1 when no arguments are given; onResume treats -1 as "must load".
     */
    private int categoryId = -1;
    /**
     * Starts at -1, so the first row click records "-1" as location_value; a change of value is
     * what triggers a statistics flush.
     */
    private int lastClickPosition = -1;
    /**
     * Set whenever statisticsMap starts describing a new or newly used row; reportMusicStatistics
     * sends nothing unless it is true and clears it before sending.
     */
    private boolean hasStatisticsPending = false;
    private View rootView;
    private boolean fromOverseaMaterial;
    private OverseaMaterialLibraryStatistics overseaStatistics;
    /**
     * 0 means no task; refreshTaskState copies a non-zero id from the category and keeps the old
     * value when the category has none.
     */
    private int materialTaskId;
    private CategoryVO category;
    private MaterialTaskBean materialTask;
    protected MusicListViewModel viewModel;
    private View logoView;
    private ImageView lockImage;
    /**
     * Song id that onLoadingFinish scrolls to and auto-clicks, but only on the first non-empty
     * page in the oversea entry.
     */
    private int locateSongId;
    /**
     * Read from arguments in initViews; returned by getSelectedPaths and passed to the adapter as
     * filter tags.
     */
    private List<String> musicPathList;

    /**
     * Packs all inputs into arguments so they survive re-creation; the oversea flag uses a literal
     * key that onCreateView reads back.
     */
    public static CoverMusicListFragment newInstance(int category, String title, String coverUrl, ArrayList<String> musicPathList, boolean fromOverseaMaterial) {
        CoverMusicListFragment fragment = new CoverMusicListFragment();
        Bundle data = new Bundle();
        data.putInt(KEY_CATEGORY, category);
        data.putString(KEY_COVER_URL, coverUrl);
        data.putString(KEY_TITLE, title);
        data.putStringArrayList(MUSIC_PATH_LIST, musicPathList);
        data.putBoolean("from_oversea_material", fromOverseaMaterial);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * The category is read in initViews for the description text and again in refreshTaskState.
     * refreshTaskState runs in onResume only for category ids other than -1000 to -1004.
     */
    public void setCategory(CategoryVO category) {
        this.category = category;
    }

    /**
     * Compared with each entity's getSongId in onLoadingFinish.
     */
    public void setLocateSongId(int locateSongId) {
        this.locateSongId = locateSongId;
    }

    /**
     * Created only for the oversea entry; reportClick and reportMusicStatistics use it when the
     * host is not an EditorActivity, and otherwise return or skip.
     */
    private MusicStatistics musicStatistics;
    private String title;
    private TextView titleView;
    private TextView musicCountView;
    private MusicCategoryStrategyInfo categoryStrategy;
    /**
     * Updated by onScrolled from the sign of dy; load-more fires only when the last movement was
     * toward the end.
     */
    private boolean isSlidingToLast;
    private boolean firstLoad = true;
    /**
     * Guards against overlapping requests. It is set by loadMusicData and by load-more, and
     * cleared by onLoadingFinish, showError and onDestroy.
     */
    private boolean isLoading;
    /**
     * Set only in the oversea entry, when a page comes back shorter than 30; once set, scrolling
     * no longer requests pages.
     */
    private boolean noMoreData = false;
    /**
     * Runs the delayed placeholder task from loadMusicData; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Runs the delayed auto-click on the located song; a "use" tap clears it so the auto-click
     * cannot fire after a song is chosen.
     */
    private Handler clickHandler = new Handler();
    /**
     * Reset on every onResume; reportMusicStatistics sends the time since then as page_duration.
     */
    private long pageStartTime;

    private TextView titleScrollView;
    private NestedScrollView nestedScrollView;
    private TextView descView;
    private TextView taskButton;
    private String coverUrl = "";
    private ImageView coverImage;
    /**
     * -1 until the first load result; set from the strategy's sum, or 0 when there is none.
     */
    private int musicSongCount = -1;
    /**
     * Computed only by refreshTaskState; while true, "use" taps open the task dialog and favorite
     * taps do nothing.
     */
    private boolean isTaskLocked = false;

    /**
     * fromOverseaMaterial is read from arguments in onCreateView, so this returns false before
     * that call.
     */
    @Override
    protected boolean isFullScreen() {
        // 料神入口全部全屏展示
        return this.fromOverseaMaterial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the oversea flag is read before inflation; category, title and cover URL are read
        // in onViewCreated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromOverseaMaterial = bundle.getBoolean("from_oversea_material");
        }
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // a container.
        return inflater.inflate(R.layout.fragment_music_list_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must come before initViewModel: once the lifecycle starts, the observer may
        // deliver a result, and onLoadingFinish needs the adapter and views.
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (getArguments() != null) {
            categoryId = getArguments().getInt(KEY_CATEGORY);
            title = getArguments().getString(KEY_TITLE);
            coverUrl = getArguments().getString(KEY_COVER_URL);
        }
        initViews(view);
        initViewModel();

        initDefaultStatistics();
        // For the oversea entry the fragment owns its MusicStatistics with a fixed previous page
        // id; in other hosts the statistics come from EditorActivity's EditViewModel instead.
        if (fromOverseaMaterial) {
            musicStatistics = new MusicStatistics();
            String pageName = getActivity().getClass().getSimpleName();
            musicStatistics.setPageId(pageName);
            musicStatistics.setPrePageId("UndertakeMaterialActivity");
            musicStatistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance().getStartTimestamp());
        }
        // Runs for every entry point, after categoryId has been read, so the page-enter report
        // carries the real category.
        initOverseaStatistics();
    }

    /**
     * If there is no activity, overseaStatistics stays null and no page-enter event is sent.
     */
    private void initOverseaStatistics() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            overseaStatistics = new OverseaMaterialLibraryStatistics(activity);
            overseaStatistics.initWithStartTime(activity, AppLaunchStatistics.getInstance().getStartTimestamp());
            String pageName = activity.getClass().getSimpleName();
            overseaStatistics.setPageId(pageName);
            overseaStatistics.setPrePageId(StatisticsHelper.getPrePageIdOf(pageName));
            reportPageEnter();
        }
    }

    private void initViewModel() {
        // The ViewModel is scoped to this fragment, so each opened category gets its own copy;
        // setLimitResults follows the oversea flag.
        viewModel = ViewModelProviders.of(this).get(MusicListViewModel.class);
        viewModel.setLimitResults(fromOverseaMaterial);
        // A raw Observer is used, so the value is cast to the expected Resource type inside
        // onChanged.
        viewModel.getMusicListLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResource((Resource<MusicListInfo<BaseMusicEntity, MusicCategoryStrategyInfo>>) o);
            }

            public void handleResource(Resource<MusicListInfo<BaseMusicEntity, MusicCategoryStrategyInfo>> resource) {
                // SUCCESS passes the result's hasMore flag as onLoadingFinish's third argument,
                // which decides whether musicList is cleared first; ERROR shows the failure view;
                // any other status is ignored.
                if (resource.status == Status.SUCCESS) {
                    onLoadingFinish(resource.data.items, resource.data.extra, resource.data.hasMore);
                } else if (resource.status == Status.ERROR) {
                    onLoadingError(resource.errorCode);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public List<String> getSelectedPaths() {
        // Paths given in the arguments; null when none were passed.
        return musicPathList;
    }

    private void initViews(View v) {
        final FragmentActivity activity = getActivity();
        //toolbar
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the title is shown by titleView and titleScrollView,
        // which the offset listener swaps.
        toolbar.setTitle("");
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // Installed as the action bar only when the host is an AppCompatActivity; other hosts
            // keep a plain toolbar.
            appCompatActivity.setSupportActionBar(toolbar);
            Debugger.logDebug(TAG, "initViews appCompatActivity");
        }

        // collaps toolbar
        CustomCollapsingToolbarLayout collapsingToolbarLayout = v.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setToolBarHeight((int) getResources().getDimension(R.dimen.tool_bar_height));
        collapsingToolbarLayout.setStatusBarScrimColor(getContext().getResources().getColor(R.color.music_list_ui_bg));
        musicInfoLayout = v.findViewById(R.id.layout_music_info);

        AppBarLayout appBarLayout = v.findViewById(R.id.app_bar);
        // Switches between the expanded header and the collapsed title as the app bar moves.
        // verticalOffset is 0 when fully expanded and becomes more negative as it collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            int threshold = -1;
            Animator fadeInAnimator;
            Animator fadeOutAnimator;

            @Override
            public void onOffsetChanged(AppBarLayout appBarlayout, int verticalOffset) {
                // Computed once, on the first callback: the collapsible distance is the app bar
                // height minus the toolbar and status bar heights, and the threshold is dp_18.
                if (scrollRange == -1) {
                    Resources resources = CoverMusicListFragment.this.getResources();
                    scrollRange = (int) (resources.getDimension(R.dimen.music_app_bar_height) - resources.getDimension(
                        R.dimen.tool_bar_height) - ScreenUtils.getStatusBarHeight());
                    threshold = (int) resources.getDimension(R.dimen.dp_18);
                }
                // Fling handling in the list is enabled whenever the app bar is not fully
                // expanded.
                musicListView.setHandleFling(verticalOffset != 0);
                // dy is the distance still left before full collapse. For example, with
                // scrollRange 300, an offset of -290 gives 10, which is below an 18-pixel
                // threshold, so the collapsed title shows.
                int dy = scrollRange + verticalOffset;
                if (dy < threshold) {
                    if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                        fadeOutAnimator.cancel();
                    }
                    // A new fade-in is made only if none exists yet, or the last one has finished
                    // and the title is not already visible, so repeated callbacks do not restart
                    // it.
                    if (fadeInAnimator == null || (!fadeInAnimator.isRunning() && titleView.getVisibility() != View.VISIBLE)) {
                        fadeInAnimator = createAlphaAnimator(0.0f, 1.0f, titleView, 300);
                    }
                    // Visibility flips at once; the animator only drives alpha.
                    titleView.setVisibility(View.VISIBLE);
                    musicInfoLayout.setVisibility(View.INVISIBLE);
                } else {
                    if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                        fadeInAnimator.cancel();
                    }
                    // Same rule as the fade-in: start a fade-out only when one isn't running and
                    // the title is still visible.
                    if (fadeOutAnimator == null || (!fadeOutAnimator.isRunning() && titleView.getVisibility() == View.VISIBLE)) {
                        fadeOutAnimator = createAlphaAnimator(1.0f, 0.0f, titleView, 300);
                    }
                    titleView.setVisibility(View.INVISIBLE);
                    musicInfoLayout.setVisibility(View.VISIBLE);
                    // The header fades with the remaining distance: scrollRange 300 and offset
                    // -150 give an alpha of 150 / 300 = 0.5.
                    musicInfoLayout.setAlpha((float) (scrollRange + verticalOffset) / scrollRange);
                }
            }
        });

        View backView = v.findViewById(R.id.iv_back);
        titleView = v.findViewById(R.id.title);
        musicCountView = v.findViewById(R.id.tv_music_count);
        nestedScrollView = v.findViewById(R.id.nsv);
        // Hidden until the first load result sets the count text.
        musicCountView.setVisibility(View.INVISIBLE);

        titleScrollView = v.findViewById(R.id.tv_title_scroll);
        lockImage = v.findViewById(R.id.img_lock);
        descView = v.findViewById(R.id.tv_desc);
        // Filled here only if setCategory was called before the view was created.
        if (category != null) {
            descView.setText(category.getSongDesc());
        }
        taskButton = v.findViewById(R.id.bt_task);
        taskButton.setOnClickListener(this);
        titleView.setText(title);
        titleScrollView.setText(title);
        // The scrolling title starts visible and the toolbar title hidden; the offset listener
        // swaps them once the header nearly collapses.
        titleScrollView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        FontSizeAdaptiveHelper.applyAutoSize(musicCountView, 10, 8);

        backView.setOnClickListener(this::onBackClick);
        loadView = (DataLoadView) v.findViewById(R.id.music_unavailable_layout);
        coverImage = v.findViewById(R.id.iv_cover);
        logoView = v.findViewById(R.id.iv_logo);
        // The cover is loaded as a GIF; the placeholder logo is hidden only once the image is
        // ready, so it stays if loading never completes.
        ImageLoader.getInstance().loadGifWithListener(coverImage.getContext(), coverUrl, null, new ImageLoader.OnBitmapDownloadListener() {
            @Override
            public void onResourceReady(Drawable resource) {
                coverImage.setImageDrawable(resource);
                logoView.setVisibility(View.GONE);
            }
        });
        loadView.setVisibility(View.GONE);
        loadView.setOnClickListener(this);
        loadView.setOnClickListener(this);
        // Moves the empty/error content down by a fixed dimension.
        loadView.setTopLayoutParams((int) getContext().getResources().getDimension(R.dimen.editor_music_un_available_icon_margin_top_self_cut));

        // init music list
        musicListView = v.findViewById(R.id.music_list);
        layoutManager = new WrapperLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        musicListView.setLayoutManager(layoutManager);
        // The list size never changes the RecyclerView's own size, so it can skip re-measuring on
        // content changes.
        musicListView.setHasFixedSize(true);
        int dp6 = getResources().getDimensionPixelSize(R.dimen.dp_6);
        // Adds dp_6 above every row except the first, giving gaps only between rows.
        musicListView.addItemDecoration(new SpaceItemDecoration(dp6));
        if (getArguments() != null) {
            this.musicPathList = getArguments().getStringArrayList(MUSIC_PATH_LIST);
        }

        adapter = new MusicListAdapter(this, musicListView);
        adapter.setPeopleAllUseEnabled(fromOverseaMaterial);
        // The adapter observes the view lifecycle, so it follows the view's state rather than the
        // fragment's.
        getViewLifecycleOwner().getLifecycle().addObserver(adapter);

        // The path list filters the adapter's items; any previous try-listen selection is cleared
        // before data arrives.
        adapter.setFilterTags(musicPathList);
        adapter.clearTryMusicSelection();
        // Play-state changes from the adapter count as plays with isIn false; a position change
        // reports item "14", which also carries listen_time.
        adapter.setAudioListener(new BaseMusicLibraryAdapter.IAudioListener() {
            @Override
            public void onPlayStateChanged(boolean play, int position, boolean isIn, boolean isAudit) {
                recordPlay(play, false);
            }

            @Override
            public void onPositionChanged(int position) {
                reportClick("14");
            }
        });
        // Passes the category so the adapter can play an item once its pending download finishes.
        adapter.playPendingAfterDownload(categoryId);

        // The item animator is detached, so row updates such as progress or play state redraw
        // without change animations.
        RecyclerView.ItemAnimator anim = musicListView.getItemAnimator();
        musicListView.setItemAnimator(null);
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        musicListView.setAdapter(adapter);
        // Pages are requested only when scrolling stops, to avoid firing a request on every scroll
        // frame.
        musicListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With no network, nothing is requested; the next idle state after
                    // reconnecting can retry.
                    if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
                        Debugger.logError(TAG, "onScrollStateChanged, network error");
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        Debugger.logDebug(TAG, "last visible : " + lastVisiblePosition + "; mIsSlidingToLast : " + isSlidingToLast + "; mLoadingStart : " + isLoading);
                        if (lastVisiblePosition >= musicList.size() - DISTANCE_OFFSET_MUSIC_LIST / 2 && isSlidingToLast && !noMoreData) {
                            // Needs a strategy from an earlier success, because the next offset is
                            // that strategy's offset plus one; refresh is false, so the new page
                            // is appended.
                            if (categoryStrategy != null && !isLoading) {
                                isLoading = true;
                                viewModel.requestCategoryItemList(categoryId, categoryStrategy.getOffset() + 1, false);
                                adapter.setFooterMessage("type_loading_more");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 大于0表示正在向上滑动
                    isSlidingToLast = true;
                } else {
                    // 小于等于0表示停止或向下滑动
                    isSlidingToLast = false;
                }
            }
        });

        // All row interactions arrive through this listener; favorite, use, row and action taps
        // each take a different path.
        adapter.setItemClickListener(new MusicListDataAdapter.ItemClickListener<MusicData<?>>() {
            @Override
            public void onCollectClick(MusicData<?> musicData, int position) {
                toggleFavorite(musicData, position);
            }

            @Override
            public void onUseClick(MusicData musicData, int position) {
                if (musicData != null && musicData.getData() instanceof BaseMusicEntity) {
                    // Repeated fast taps are dropped before any selection or navigation happens.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // While the task is locked, "use" opens the task dialog instead of selecting
                    // the song.
                    if (isTaskLocked) {
                        showTaskDialog();
                        return;
                    }
                    BaseMusicEntity baseMusicEntity = (BaseMusicEntity) musicData.getData();
                    Debugger.logDebug(TAG, "onBtnClick mOnMusicSelectListener is null : " + (musicSelectListener == null));
                    // The listener receives the entity together with the category it came from.
                    if (musicSelectListener != null) {
                        musicSelectListener.onMusicSelected(baseMusicEntity, categoryId);
                    }

                    // The oversea entry opens the picker with this song as the primary item and
                    // copies source extras from the host's intent. Other entries just close this
                    // dialog.
                    if (fromOverseaMaterial) {
                        final FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity != null && !fragmentActivity.isDestroyed() && !fragmentActivity.isFinishing()) {
                            Intent intent = new Intent();
                            intent.setClass(fragmentActivity, MaterialPickerActivity.class);
                            intent.putExtra("From AI Editor Choose", false);
                            // The chosen song is handed over through the helper singleton rather
                            // than through the Intent.
                            OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(baseMusicEntity);
                            Intent oldIntent = fragmentActivity.getIntent();
                            intent.putExtra("source_page", oldIntent.getStringExtra("source_page"));
                            intent.putExtra("source_function", "music");
                            intent.putExtra("source_function_category", "library");
                            intent.putExtra("source_function_category_position", String.valueOf(0));
                            String functionPosition = oldIntent.getStringExtra("source_function_position");
                            intent.putExtra("source_function_id", String.valueOf(baseMusicEntity.getSongId()));
                            // If the host intent has no position extra, String.valueOf turns the
                            // null into the text "null".
                            intent.putExtra("source_function_position", String.valueOf(functionPosition));
                            startActivity(intent);

                        }
                    } else {
                        dismissAllowingStateLoss();
                    }
                    // Cancels any pending auto-click from onLoadingFinish so it cannot fire after
                    // a song has been chosen.
                    clickHandler.removeCallbacksAndMessages(null);
                    recordUsedMusic(baseMusicEntity);
                    // Sent after recordUsedMusic, so the event carries the chosen song's music_id
                    // and the current listen_time.
                    reportClick("7");
                }
            }

            @Override
            public void onItemClick(View itemView, int position, MusicData musicData, boolean isIn) {
                if (musicData == null || !(musicData.getData() instanceof BaseMusicEntity)) {
                    return;
                }
                BaseMusicEntity mMusicEntity = (BaseMusicEntity) musicData.getData();
                if (mMusicEntity == null) {
                    Debugger.logError(TAG, "onItemViewClick, music entity is null");
                    return;
                }
                // Song type -1 marks the placeholder rows from showLoadingPlaceholders; taps on
                // them are ignored.
                if (mMusicEntity.getSongType() == -1) {
                    Debugger.logError(TAG, "onItemViewClick, music is loading");
                    return;
                }
                int lastSelectedPosition = getAudioAdapter().getPlayingPosition();
                if (lastSelectedPosition != -1 && position != lastSelectedPosition) {
                    getAudioAdapter().isItemPlaying(lastSelectedPosition);
                }

                // On a tap on a different row, the previous position is stored as location_value,
                // the new row's id and is_in are written, and any pending statistics are sent with
                // those values.
                if (lastClickPosition != position) {
                    statisticsMap.put("location_value", String.valueOf(lastClickPosition));
                    lastClickPosition = position;
                    statisticsMap.put("music_id", mMusicEntity.getStatisticMusicId());
                    statisticsMap.put("is_in", String.valueOf(isIn));
                    reportMusicStatistics();
                }

                // Downloaded songs, and every song in categories -1000 and -1002, play directly;
                // everything else goes through the download path below.
                if (mMusicEntity.isDownloaded() || categoryId == -1000 || categoryId == -1002) {
                    hasStatisticsPending = true;
                    updateMusicNameStat(mMusicEntity);
                    statisticsMap.put("is_audit", "true");

                    // Read before setItemSelected changes the selection: true only if this row is
                    // selected and the player is currently playing.
                    boolean isPlaying = position == getAudioAdapter().getSelectedPosition()
                        && adapter.getAudioPlayer().isPlaying(adapter.getCurrentPosition());

                    getAudioAdapter().setItemSelected(position, mMusicEntity, isIn);
                    recordPlay(isPlaying, isIn);
                } else {
                    // Progress from 0 to 99 means a download is already running, so the tap is
                    // ignored; a negative value or 100 allows a new download.
                    int progress = MusicManager.getInstance().getProgress(mMusicEntity.getSongId());
                    if (progress >= 0 && progress < 100) {
                        Debugger.logDebug(TAG, "onItemViewClick, music is downloading,return");
                        return;
                    }
                    if (!NetworkUtils.isConnected(getContext())) {
                        ScreenUtils.showToast(getContext(), R.string.editor_music_download_failed);
                        Debugger.logError(TAG, "onItemViewClick, no network connect, return");
                        // Without network, the try selection is cleared and the row redrawn so it
                        // doesn't stay in a selected state.
                        adapter.clearTryMusicSelection();
                        adapter.notifyItemChanged(position);
                        return;
                    }

                    // The download manager is chosen by entity type; entity types not listed start
                    // no download but still report the click.
                    if (mMusicEntity instanceof NarratorEntity) {
                        NarratorManager.getInstance().download((NarratorEntity) mMusicEntity);
                    } else if (mMusicEntity instanceof MusicEntity) {
                        MusicManager.getInstance().download((MusicEntity) mMusicEntity);
                    } else if (mMusicEntity instanceof MusicInTemplateEntity) {
                        MusicInTemplateManager.getInstance().startDownload((MusicInTemplateEntity) mMusicEntity);
                    }
                    reportClick("6");
                }
            }

            @Override
            public void onItemActionClick(int position, MusicData musicData) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Debugger.logDebug(TAG, "onMoreClick position:" + position);
                if (getAudioAdapter() != null) {
                    // Stops playback on the currently playing row before the action is reported.
                    getAudioAdapter().setItemPlaying(getAudioAdapter().getPlayingPosition(), false);
                }
                reportClick("15");
            }

            @Override
            public boolean onItemLongClick(int position, MusicData musicData) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        initDefaultStatistics();
    }

    /**
     * In the oversea entry this fragment fills its host, so back closes the whole activity unless
     * it is already finishing; otherwise only the dialog is closed.
     */
    private void onBackClick(View view) {
        if (fromOverseaMaterial) {
            FragmentActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } else {
            dismissAllowingStateLoss();
        }

    }

    /**
     * Decides whether the list is locked behind a material task and updates the description, title
     * icon, lock image and task button to match.
     */
    private void refreshTaskState() {
        if (category != null && category.getMaterialTaskId() != 0) {
            materialTaskId = category.getMaterialTaskId();
        }
        if (this.category != null) {
            descView.setText(this.category.getSongDesc());
        }
        // With a task id: no saved task means unlocked. Status 1 is locked with task tips when the
        // countdown is at or below 0, and unlocked with finish tips otherwise. Status 3 is
        // unlocked. Any other status is locked with task tips.
        if (materialTaskId != 0) {
            materialTask = viewModel.findMaterialTask(materialTaskId);
            if (materialTask == null) {
                isTaskLocked = false;
            } else {
                if (1 == materialTask.getTaskStatus()) {
                    if (materialTask.getCountDownTime() <= 0) {
                        isTaskLocked = true;
                        descView.setText(R.string.task_Tips);
                    } else {
                        isTaskLocked = false;
                        descView.setText(R.string.task_finish_Tips);
                    }
                } else if (3 == materialTask.getTaskStatus()) {
                    isTaskLocked = false;
                } else {
                    isTaskLocked = true;
                    descView.setText(R.string.task_Tips);
                }
            }
        } else {
            isTaskLocked = false;
        }
        // isTaskLocked is only ever true when materialTask is non-null, which showTaskDialog
        // relies on.
        if (isTaskLocked) {
            taskButton.setVisibility(View.VISIBLE);
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.union), null, null, null);
            titleView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dp_14));
            lockImage.setVisibility(View.VISIBLE);
        } else {
            taskButton.setVisibility(View.GONE);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            lockImage.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the fade at once and returns it so the offset listener can cancel it when the
     * direction reverses.
     */
    private Animator createAlphaAnimator(float start, float end, final View view, int duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        return anim;
    }

    private void toggleFavorite(MusicData musicData, int position) {
        // While locked, favorites cannot change and no statistics are recorded.
        if (isTaskLocked) {
            return;
        }
        // Tapping the favorite on a different row also moves the statistics focus: song type and
        // id are written and any pending report is sent before the new row is marked pending.
        if (lastClickPosition != position) {
            lastClickPosition = position;
            if (musicData != null && musicData.getData() instanceof BaseMusicEntity) {
                BaseMusicEntity musicEntity = (BaseMusicEntity) musicData.getData();
                statisticsMap.put("song_type", String.valueOf(musicEntity.getSongType()));
                statisticsMap.put("music_id", musicEntity.getStatisticMusicId());
                reportMusicStatistics();
                updateMusicNameStat(musicEntity);
                hasStatisticsPending = true;
            }
        }

        boolean isFavorite = false;
        if (musicData != null && musicData.getData() instanceof BaseMusicEntity) {
            BaseMusicEntity musicEntity = (BaseMusicEntity) musicData.getData();

            // The current favorite state is checked in the matching store, music or narrator, and
            // then flipped in that same store.
            boolean isMusic =  musicEntity instanceof MusicEntity;
            if (isMusic) {
                isFavorite = MusicFavoriteManager.getInstance().isMusicCollect(musicEntity.getSongId());
            } else if (musicEntity instanceof NarratorEntity) {
                isFavorite = NarratorFavoriteManager.getInstance().isMusicCollect(musicEntity.getSongId());
            }

            if (isFavorite) {
                if (isMusic) {
                    MusicFavoriteManager.getInstance().deleteFavoriteMusic((MusicEntity) musicEntity);
                } else if (musicEntity instanceof NarratorEntity) {
                    NarratorFavoriteManager.getInstance().deleteFavorite(musicEntity);
                }
                // The toast is skipped if the host is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ScreenUtils.showToast(getContext(), R.string.music_collect_cancel_success);
                }

                discollectCount++;
                statisticsMap.put("discollect_cnt", String.valueOf(discollectCount));
                reportClick("5");
            } else {
                if (isMusic) {
                    MusicFavoriteManager.getInstance().insertFavoriteMusic((MusicEntity) musicEntity);
                } else if (musicEntity instanceof NarratorEntity) {
                    NarratorFavoriteManager.getInstance().insertFavorite((NarratorEntity) musicEntity);
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ScreenUtils.showToast(getContext(), R.string.music_collect_success);
                }

                collectCount++;
                statisticsMap.put("collect_cnt", String.valueOf(collectCount));
                reportClick("4");
            }
        }
    }

    /**
     * Resets the play count and writes the source and category tab ids from the current
     * categoryId.
     */
    private void initDefaultStatistics() {
        statisticsMap.put("play_click_cnt", String.valueOf(0));
        statisticsMap.put("source_tab_id", "music_library");
        statisticsMap.put("category_tab_id", String.valueOf(categoryId));
    }

    /**
     * If the row was already playing, only item "3" is reported. Otherwise the in-list or
     * out-of-list play counter is incremented and item "2" is reported.
     */
    protected void recordPlay(boolean isPlaying, boolean isIn) {
        if (isPlaying) {
            reportClick("3");
        } else {
            String key;
            if (isIn) {
                key = "play_in_cnt";
            } else {
                key = "play_out_cnt";
            }

            if (!TextUtils.isEmpty(key)) {
                String countText = statisticsMap.get(key);
                // A missing counter starts at 1, and an existing one is incremented, so "4"
                // becomes "5".
                int count = 1;
                if (!TextUtils.isEmpty(countText)) {
                    int countValue = Integer.parseInt(countText);
                    count = countValue + 1;
                }
                statisticsMap.put(key, String.valueOf(count));
            }

            reportClick("2");
        }
    }

    /**
     * Fills the list with grey rows while the first page loads: 6 rows in full screen, otherwise
     * 9. Every row is the same MusicEntity with song type -1, which row taps ignore.
     */
    private void showLoadingPlaceholders() {
        List<BaseMusicEntity> musicEntityList = new ArrayList<>();
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setSongType(-1);
        int size = fullScreen ? 6 : 9;
        for (int i = 0; i < size; ++i) {
            musicEntityList.add(musicEntity);
        }
        loadView.setVisibility(View.GONE);
        musicListView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.replaceMusicList(musicEntityList);
        }
    }


    @Override
    public void onResume() {
        // Restarts the page timer used for page_duration.
        super.onResume();
        pageStartTime = System.currentTimeMillis();
        // Categories -1001, -1004, -1000, -1002 and -1003 reload on every resume and return early,
        // skipping the notify and refreshTaskState below.
        if (categoryId == -1001 || categoryId == -1004) {
            loadMusicData();
            return;
        } else if (categoryId != -1000
            && categoryId != -1002
            && categoryId != -1003) {
            // Other categories reload only when the error view is up, the id is -1, or nothing has
            // been loaded yet; otherwise the existing list is redrawn.
            if (loadView.getVisibility() == View.VISIBLE || categoryId == -1 || musicList.isEmpty()) {
                Debugger.logDebug(TAG, "onResume loadMusicData.");
                loadMusicData();
            }
        } else {
            loadMusicData();
            return;
        }

        if (adapter != null && adapter.getMusicList() != null && adapter.getMusicList().size() > 0) {
            adapter.notifyDataSetChanged();
        }
        refreshTaskState();
    }

    /**
     * Starts a fresh load at offset 0. The network check applies only to category ids outside
     * -1000 to -1004.
     */
    private void loadMusicData() {
        if (categoryId != -1000
            && categoryId != -1002
            && categoryId != -1003
            && categoryId != -1001
            && categoryId != -1004) {
            if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
                musicListView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadView.showNoNetwork();
                return;
            }
        }

        // A load already in flight makes this a no-op.
        if (isLoading) {
            Debugger.logDebug(TAG, "loadCategory, last loading not finish");
            return;
        }

        isLoading = true;

        loadView.setVisibility(View.GONE);
        // Placeholders appear only if nothing has arrived after 600 ms and the list is still
        // visible and empty, so fast loads don't flash grey rows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (musicListView.getVisibility() == View.VISIBLE && adapter.getItemCount() == 0) {
                    showLoadingPlaceholders();
                }
            }
        }, 600);

        if (!TextUtils.isEmpty(title)) {
            statisticsMap.put("music_type", title);
        }

        // Tab id for statistics: -1000 and -1002 map to "local", -1001 and -1004 to "favorite",
        // and every other id to "recommend".
        if (categoryId == -1000) {
            statisticsMap.put("music_tab_id", "local");
        } else if (categoryId == -1002) {
            statisticsMap.put("music_tab_id", "local");
        } else if (categoryId == -1001) {
            statisticsMap.put("music_tab_id", "favorite");
        } else if (categoryId == -1004) {
            statisticsMap.put("music_tab_id", "favorite");
        } else {
            statisticsMap.put("music_tab_id", "recommend");
        }

        // Offset 0 with the refresh flag true.
        viewModel.requestCategoryItemList(categoryId, 0, true);
    }

    @Override
    public void onClick(View view) {
        // A tap on the unavailable view retries only while it is shown.
        if (view.getId() == R.id.music_unavailable_layout) {
            if (loadView.getVisibility() == View.VISIBLE) {
                loadMusicData();
                reportClick("12");
            }
        } else if (view.getId() == R.id.music_unavailable_setting_btn) {
            // Opens the system Wi-Fi settings screen through the standard settings action.
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            reportClick("11");
        } else if (R.id.bt_task == view.getId()) {
            showTaskDialog();
        }
    }

    /**
     * Shows the task's description and images in a bottom sheet. It expects materialTask to be
     * set, which refreshTaskState does before locking.
     */
    protected void showTaskDialog() {
        recordEvent(5, "to_do_button");
        NearBottomSheetDialog taskDialog = BottomSheetDialog.createTaskDialog(getContext(), materialTask.getDesc(), materialTask.getDescImageUrls(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The unfinished-task red dot is reset only the first time the task is received;
                // the task is then marked received and saved.
                if (!materialTask.isReceive()) {
                    MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                }
                materialTask.setReceive(true);
                viewModel.saveMaterialTask(materialTask);
                TaskDecoratorInfo info = new TaskDecoratorInfo();
                info.setMaterialTaskId(materialTask.getTaskId());
                // In the oversea entry the jump value picks the target. "3" opens the picker with
                // the AI flag false, "2" with it true, and "1" returns to the main screen with
                // CLEAR_TOP. Any other value starts nothing. Other entries only dismiss the
                // dialog.
                if (fromOverseaMaterial) {
                    if ("3".equals(materialTask.getJumpUrl())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MaterialPickerActivity.class);
                        intent.putExtra("From AI Editor Choose", false);
                        intent.putExtra("key_from", "unlock_material");
                        intent.putExtra("source_function", "music");
                        intent.putExtra("limitTaskId", info);
                        startActivity(intent);
                    } else if ("2".equals(materialTask.getJumpUrl())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MaterialPickerActivity.class);
                        intent.putExtra("From AI Editor Choose", true);
                        intent.putExtra("key_from", "unlock_material");
                        intent.putExtra("source_function", "music");
                        intent.putExtra("limitTaskId", info);
                        startActivity(intent);
                    } else if ("1".equals(materialTask.getJumpUrl())) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_unlock_material", true);
                        bundle.putSerializable("limitTaskId", info);

                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), OverSeaMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    dialog.dismiss();
                }
                recordEvent(5, "to_do_task");
            }
        });
        taskDialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {
            @Override
            public void onDismissAnimationEnd() {
                // The mask event is recorded only when the sheet closes without its button having
                // been clicked, as tracked by the dialog's static flag.
                if (!BottomSheetDialog.clicked) {
                    recordEvent(5, "mask_oper");
                }
            }
        });

        taskDialog.show();
    }

    /**
     * Sends an item click through overseaStatistics with the category id as text; this needs
     * initOverseaStatistics to have had an activity.
     */
    protected void recordEvent(int type, String itemId) {
        String category = "" + categoryId;
        overseaStatistics.reportItemClick(type, itemId, "music", category);
    }


    protected void showError() {
        // Late results after the fragment is detached are ignored.
        if (!isAdded()) {
            Debugger.logError(TAG, "showError, fragment is not add");
            return;
        }

        // Cleared so that the retry tap can start a new load.
        isLoading = false;

        musicListView.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        loadView.showLoadFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends any pending row statistics, resets playback, and cancels the delayed placeholder
        // task.
        isLoading = false;
        reportMusicStatistics();
        if (adapter != null) {
            adapter.resetPlayState();
        }
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public IAudioAdapter getAudioAdapter() {
        return adapter;
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    protected void appendMusicList(List<BaseMusicEntity> musicEntityList) {
        // Null or empty pages leave the list unchanged.
        if (musicEntityList == null || musicEntityList.isEmpty()) {
            return;
        }
        musicList.addAll(musicEntityList);
    }

    private String getMusicName(BaseMusicEntity musicEntity) {
        String currentMusicName = null;
        if (musicEntity == null) {
            Debugger.logError(TAG, "getMusicName entity is null.");
            return currentMusicName;
        }
        // The display name follows the system language: the Chinese name when it is Chinese,
        // otherwise the English name. It returns null for a null entity.
        if (ResourceUtils.isChineseLanguage()) {
            currentMusicName = musicEntity.getZhName();
        } else {
            currentMusicName = musicEntity.getEnName();
        }
        return currentMusicName;
    }


    /**
     * Uses the same language rule as getMusicName, but writes the result into statisticsMap as
     * music_name.
     */
    private void updateMusicNameStat(BaseMusicEntity musicEntity) {
        if (musicEntity == null) {
            Debugger.logDebug(TAG, "updateMusicName entity is null.");
            return;
        }

        if (ResourceUtils.isChineseLanguage()) {
            statisticsMap.put("music_name", musicEntity.getZhName());
        } else {
            statisticsMap.put("music_name", musicEntity.getEnName());
        }
    }

    private String getPageName() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Falls back to this fragment's class name when detached.
            return getClass().getSimpleName();
        }
        return activity.getClass().getSimpleName();
    }

    /**
     * Marks the chosen song as used in statisticsMap. With no name recorded yet, or the same name,
     * it just sets is_used. With a different name, any pending report is sent first and then the
     * new name is stored.
     */
    private void recordUsedMusic(BaseMusicEntity musicEntity) {
        String currentMusicName = getMusicName(musicEntity);
        if (TextUtils.isEmpty(currentMusicName)) {
            Debugger.logError(TAG, "onBtnClick currentMusicName is null.");
            return;
        }

        String musicName = statisticsMap.get("music_name");
        // music_id is replaced before the flush below, so a flush on a name change carries the new
        // song's id.
        statisticsMap.put("music_id", musicEntity.getStatisticMusicId());
        if (TextUtils.isEmpty(musicName)) {
            statisticsMap.put("is_used", "true");
            statisticsMap.put("music_name", currentMusicName);
            hasStatisticsPending = true;
        } else {
            if (TextUtils.equals(musicName, currentMusicName)) {
                statisticsMap.put("is_used", "true");
                hasStatisticsPending = true;
            } else {

                if (hasStatisticsPending) {
                    reportMusicStatistics();
                }

                statisticsMap.put("is_used", "true");
                statisticsMap.put("music_name", currentMusicName);
                hasStatisticsPending = true;
            }
        }
    }

    public void reportMusicStatistics() {
        FragmentActivity activity = getActivity();
        MusicStatistics statistics;
        // Nothing is sent unless a row has changed since the last report.
        if (!hasStatisticsPending) {
            return;
        }
        boolean isAICreate = false;
        // Inside the editor, the editor's MusicStatistics is used, and the method returns without
        // clearing the pending flag if the editor has none. Elsewhere the fragment's own instance
        // is used.
        if (activity instanceof EditorActivity) {
            Debugger.logDebug(TAG, "onStatisticsMoreMusicClick map = " + statisticsMap);
            EditViewModel editViewModel = ViewModelProviders.of(activity).get(EditViewModel.class);
            if (editViewModel.getEditorStatistics() == null) {
                return;
            }
            statistics = editViewModel.getEditorStatistics().getMusicStatistics();
        } else {
            statistics = musicStatistics;
        }
        // Cleared before the null check, so a missing statistics object also drops the pending
        // report.
        hasStatisticsPending = false;

        if (statistics == null) {
            return;
        }

        String tabId;
        tabId = "music_library";
        StatisticsEvent event = statistics.createEvent(tabId);
        if (activity instanceof EditorActivity) {
            EditorActivity editorActivity = (EditorActivity) activity;
            isAICreate = editorActivity.isStickerEditing();
            event.putParam("is_aicreate", (String.valueOf(isAICreate)));
        }
        // Only category -1000 counts as local here, even though loadMusicData also tags -1002 as
        // "local".
        event.putParam("is_local", categoryId == -1000 ? "true" : "false");
        event.putParam("is_in", statisticsMap.get("is_in"));
        event.putParam("music_id", statisticsMap.get("music_id"));
        // Time since the last onResume, in milliseconds.
        event.putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Sends one click event for the given item id. Inside the editor, is_aicreate comes from the
     * portrait flag; elsewhere it is false and the fragment's own statistics are used if present.
     */
    public void reportClick(String item) {
        FragmentActivity activity = getActivity();
        MusicStatistics statistics;
        boolean isAICreate = false;
        if (activity instanceof EditorActivity) {
            EditViewModel editViewModel = ViewModelProviders.of(activity).get(EditViewModel.class);
            if (editViewModel.getEditorStatistics() == null) {
                return;
            }
            statistics = editViewModel.getEditorStatistics().getMusicStatistics();
            if (statistics == null) {
                return;
            }
            isAICreate = editViewModel.getPortraitEnabled();
        } else {
            statistics = musicStatistics;
            if (statistics == null) {
                return;
            }
        }

        String tabId;
        tabId = "music_library";
        StatisticsEvent event = statistics.createEvent(tabId);
        event.putParam("first_tab_id", "music_library");
        // page_id is added only outside the oversea entry.
        if (!fromOverseaMaterial) {
            event.putParam("page_id", getPageName());
        }
        event.putParam("is_aicreate", String.valueOf(isAICreate));
        event.putParam("is_local", categoryId == -1000 ? "true" : "false");
        event.putParam("music_id", statisticsMap.get("music_id"));
        event.putParam("item_id", item);
        // For items "7" and "14", the playback position of the selected row is attached as
        // listen_time.
        if ("7".equals(item) ||
            "14".equals(item)) {
            event.putParam("listen_time",
                String.valueOf(adapter.getCurrentPositionMs(adapter.getSelectedPosition())));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }


    /**
     * Applies one page of results. The third argument decides whether musicList is cleared before
     * appending. The footer, empty state, count text and load-more strategy all follow from this
     * page.
     */
    private void onLoadingFinish(List<BaseMusicEntity> musicEntityList,
                                MusicCategoryStrategyInfo info,
                                boolean isRefresh) {
        if (!isAdded()) {
            Debugger.logError(TAG, "onLoadingFinish, fragment is not add");
            return;
        }

        if (adapter == null) {
            Debugger.logError(TAG, "onLoadingFinish, listAdapter null");
            return;
        }
        // Captured before any clearing, so sizeBefore is 0 only when nothing had been loaded yet;
        // that gates the locate-and-click step below.
        int sizeBefore = musicList.size();
        if (isRefresh) {
            musicList.clear();
        }

        isLoading = false;

        // A page under 30 items ends paging: a 12-item page shows the "no more" footer, while a
        // full 30-item page keeps the footer empty. Only the oversea entry also sets noMoreData.
        if (musicEntityList == null || musicEntityList.size() < 30) {
            adapter.setFooterMessage("type_no_more");
            if (fromOverseaMaterial) {
                noMoreData = true;
            }
        } else {
            adapter.setFooterMessage("no_value");
        }

        // An empty result shows the empty state only when nothing was loaded before. On a refresh
        // the footer is reset and the adapter redrawn.
        if (musicEntityList == null || musicEntityList.size() <= 0) {
            Debugger.logError(TAG, "onLoadingFinish, music list is null");
            if (musicList.size() <= 0) {
                showEmptyState();
                musicCountView.setVisibility(View.VISIBLE);
                musicSongCount = 0;
                musicCountView.setText(getResources().getQuantityString(R.plurals.music_song_count, musicSongCount, musicSongCount));
            }
            // 空数据，无需插入数据
            if (isRefresh) {
                adapter.setFooterMessage("no_value");
                notifyAdapterChanged();
            }
            return;
        }

        Debugger.logDebug(TAG, "onLoadingFinish musicEntityList size:" + musicEntityList.size());
        loadView.setVisibility(View.GONE);
        musicListView.setVisibility(View.VISIBLE);
        // The page is appended, then the adapter gets the whole accumulated list, and the
        // try-listen item and index are re-resolved against it.
        appendMusicList(musicEntityList);
        adapter.replaceMusicList(musicList);
        adapter.refreshTryMusicItem();
        adapter.refreshTryMusicIndex();
        // Kept for load-more, which requests its offset plus one.
        categoryStrategy = info;

        int index = -1;
        // Only on the first oversea page is the list searched for locateSongId; the first match
        // wins.
        if (fromOverseaMaterial && sizeBefore == 0) {
            for (int i = 0; i < musicList.size(); i++) {
                BaseMusicEntity entity = musicList.get(i);
                if (entity.getSongId() == locateSongId) {
                    index = i;
                    break;
                }
            }
            Debugger.logDebug(TAG, "onLoadingFinish index:" + index);
            if (index != -1) {
                int targetIndex = index;
                // Scrolling waits for a layout that has children; the listener then removes itself
                // so it runs once, and clicks the row 200 ms later.
                musicListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int childCount = musicListView.getChildCount();
                        if (childCount <= 0) {
                            return;
                        }
                        // Places the target row dp_40 from the top.
                        layoutManager.scrollToPositionWithOffset(targetIndex, (int) getContext().getResources().getDimension(R.dimen.dp_40));
                        musicListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        clickHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playOrDownload(targetIndex);
                            }
                        }, 200);
                    }
                });
            }
        }
        musicCountView.setVisibility(View.VISIBLE);
        // The count text shows the strategy's total sum, not the number of loaded rows; with no
        // strategy it shows 0.
        if (null != info) {
            musicSongCount = info.getSum();
            musicCountView.setText(getResources().getQuantityString(R.plurals.music_song_count, musicSongCount, musicSongCount));
        } else {
            musicSongCount = 0;
            musicCountView.setText(getResources().getQuantityString(R.plurals.music_song_count, musicSongCount, musicSongCount));
        }
    }

    /**
     * Simulates a tap on the row's info area so the located song goes through the normal play or
     * download path. If the row has no holder yet, nothing happens.
     */
    private void playOrDownload(int targetIndex) {
        final RecyclerView.ViewHolder holder = musicListView.findViewHolderForAdapterPosition(targetIndex);
        Debugger.logDebug(TAG, "playOrDownload holder:" + holder);
        if (holder instanceof MusicItemViewHolder) {
            ((MusicItemViewHolder) holder).infoLayout.performClick();
        }

    }

    /**
     * The empty message depends on the category: favorites for -1001 and -1004, video music for
     * -1002 and -1003, and the generic message for -1000 and any other id.
     */
    private void showEmptyState() {
        musicListView.setVisibility(View.GONE);
        loadView.setVisibility(View.VISIBLE);
        if (categoryId == -1001
            || categoryId == -1004) {
            loadView.showNoData(getString(R.string.music_collection_empty_now));
        } else if (categoryId == -1000) {
            loadView.showNoData(getString(R.string.editor_more_music_no_music));
        } else if (categoryId == -1002) {
            loadView.showNoData(getString(R.string.editor_video_music_no_music));
        } else if (categoryId == -1003) {
            loadView.showNoData(getString(R.string.editor_video_music_no_music));
        } else {
            loadView.showNoData(getString(R.string.editor_more_music_no_music));
        }

    }

    private void onLoadingError(int errorCode) {
        // The code is logged even when the fragment is detached.
        Debugger.logError(TAG, "onLoadingError, code = " + errorCode);
        if (!isAdded()) {
            Debugger.logError(TAG, "onLoadingError, fragment is not add");
            return;
        }

        showError();
    }

    /**
     * Sends the page-enter event with the category id as text and empty extra fields.
     */
    protected void reportPageEnter() {
        String category = "" + categoryId;
        overseaStatistics.reportEnterWithSource("music", category, "", "");
    }


    @Override
    public void setLoading(boolean isLoading) {

    }


    @Override
    public void onMusicItemClick(BaseMusicEntity musicEntity, int position, String itemID) {

    }

    /**
     * Adds a fixed top gap to every row except adapter position 0.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int itemSpac;

        public SpaceItemDecoration(int itemSpac) {
            this.itemSpac = itemSpac;
        }

        @Override
        public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
            //获取当前所在位置
            int position = parent.getChildAdapterPosition(itemView);
            if (position != 0) {
                outRect.top = itemSpac;
            }
        }
    }
}
