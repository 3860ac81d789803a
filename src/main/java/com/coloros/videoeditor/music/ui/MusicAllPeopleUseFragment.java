/*
 * Shows one music category's song list inside a dialog fragment, with a collapsing app bar (cover,
 * titles, song count) above a RecyclerView fed by ChildMusicLibraryViewModel. onViewCreated sets
 * up the window, then the views, then the view model. That order matters because initViewModel
 * requests data at once, and its observer writes into the adapter and count view that initViews
 * creates. Each Resource the LiveData emits goes through processData. On the first page it
 * switches full-page status views; on later pages it sets footer messages or toasts, and after a
 * success it advances the view model's page. A scroll listener asks for more pages near the end of
 * the list. Item callbacks record the chosen music for statistics and then either open the
 * material picker, finish the activity, or dismiss the dialog, depending on the oversea flag.
 */
package com.coloros.videoeditor.music.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.RecyclerViewPlayView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.editor.ui.adapter.ChildMusicLibraryAdapter;
import com.coloros.videoeditor.editor.ui.holder.music.MusicPeopleAllUsePageItemViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.viewmodel.ChildMusicLibraryViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CoverRecycleView;
import com.google.android.material.appbar.CustomCollapsingToolbarLayout;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MusicStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

import java.util.List;

/**
 * 音乐库分类下的歌曲列表页面,处理分页加载、等待、无数据、无网络或错误的显示。
 */
public class MusicAllPeopleUseFragment extends DialogFragment implements View.OnClickListener,
        MusicPeopleAllUsePageItemViewHolder.OnPeopleAllUsePageClickListener, IMusicContext {

    private static final String TAG = "MusicAllPeopleUseFragment";

    private static final String KEY_MUSIC_DATA_TYPE = "key_music_data_type";

    /**
     * Read in onCreateView, which runs before onViewCreated, so fromOverseaMaterial is already set
     * when initWindow, initViews and initList branch on it.
     */
    private static final String KEY_FROM_OVERSEA_MATERIAL = "from_oversea_material";

    /**
     * Page source passed to the view model factory in initViewModel.
     */
    private static final String PAGE_SOURCE = "from_people_all_use_list";

    /**
     * Distance from the list end that triggers the next page: with 30 items, a last fully visible
     * position of 25 or more (25 >= 30 - 5) requests more.
     */
    private static final int REST_COUNT = 5;

    private DataLoadView mLoadView;

    private CoverRecycleView mRecyclerView;

    /**
     * Set when a successful page is shorter than the page size; blocks further scroll-triggered
     * requests and is not cleared anywhere in this class.
     */
    private boolean mNoMore = false;

    private ChildMusicLibraryAdapter mAdapter;

    /**
     * Direction of the latest onScrolled call; true only for a downward content scroll (dy > 0).
     */
    private boolean mIsSlidingToLast;

    /**
     * Set on an EMPTY result; like mNoMore, it stops the scroll listener from requesting more
     * pages.
     */
    private boolean mIsEmpty;

    private WrapperLinearLayoutManager mLayoutManager;

    private int mDataType;

    /**
     * Must be set through setCategory before the view is created: initViews reads it for the
     * title, description and cover, and reportOversea reads its menu id. When it is null, those
     * parts are skipped.
     */
    private CategoryVO mCategory;

    /**
     * Timestamp taken in onResume; onPause subtracts it to get mPageDuration, which is reported as
     * page_duration.
     */
    private long mResumeTime;

    private long mPageDuration;

    private Button mTaskButton;

    /**
     * Created only in the oversea flow; reportPageStatistics uses it only there and otherwise
     * borrows the editor's MusicStatistics.
     */
    private MusicStatistics mMusicStatistics;

    private ImageView mBackButton;

    private ChildMusicLibraryViewModel mViewModel;

    private LiveData<Resource<List<MusicData<?>>>> mResultLiveData;

    private AppBarLayout appBarLayout;

    /**
     * Feed id that the oversea flow looks for in the first page, to scroll to that song and start
     * it automatically.
     */
    private String mOverseaFeedId;

    /**
     * Item id sent with media events: "7" from onMusicUsed, or the id passed to onMusicAction.
     */
    private String mItemId;

    /**
     * Must be non-null whenever reportPageStatistics runs with withMediaItemId true; both callers
     * assign it before reporting.
     */
    private TemplateMusicVO mSelectedMusic;

    private TextView mTitleShow;

    private TextView mScrollTitle;

    private TextView mMusicCountView;

    private NestedScrollView scrollView;

    private View musicInfoView;

    private View logoView;

    /**
     * Carries the delayed auto-play posted by scrollToItem; onMusicAction clears it, so a user tap
     * within the delay cancels the automatic play.
     */
    private Handler handler;

    private boolean fromOverseaMaterial;

    private OverseaMaterialLibraryStatistics overseaStatistics;

    {
        // Instance initializer, run at construction; the no-argument Handler binds to the
        // constructing thread's Looper.
        handler = new Handler();
    }

    /**
     * Same as the two-argument factory, with the oversea flag false.
     */
    public static MusicAllPeopleUseFragment newInstance(int dataType) {
        return newInstance(dataType, false);
    }

    /**
     * Only the data type and oversea flag go into the arguments Bundle; category and feed id are
     * passed through setters and are not stored there.
     */
    public static MusicAllPeopleUseFragment newInstance(int dataType, boolean isFromOversea) {
        MusicAllPeopleUseFragment musicCategoryDetailDialogFragment = new MusicAllPeopleUseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MUSIC_DATA_TYPE, dataType);
        bundle.putBoolean(KEY_FROM_OVERSEA_MATERIAL, isFromOversea);
        musicCategoryDetailDialogFragment.setArguments(bundle);
        return musicCategoryDetailDialogFragment;
    }

    public void setCategory(CategoryVO category) {
        mCategory = category;
    }

    public void setOverseaFeedId(String feedId) {
        mOverseaFeedId = feedId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromOverseaMaterial = arguments.getBoolean(KEY_FROM_OVERSEA_MATERIAL);
        }
        return inflater.inflate(R.layout.music_catefory_detail_fragment_new, container, false);
    }

    /**
     * Runs the setup in order: window, views (which create the adapter), view model (which loads
     * data at once), then statistics.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getInt(KEY_MUSIC_DATA_TYPE);
        }

        initWindow();

        initViews(view);

        initViewModel();

        // The oversea flow builds its own MusicStatistics with a fixed previous page id, because
        // no editor statistics are used in that case.
        if (fromOverseaMaterial) {
            mMusicStatistics = new MusicStatistics();
            String activityName = getActivity().getClass().getSimpleName();
            mMusicStatistics.setPageId(activityName);
            mMusicStatistics.setPrePageId("UndertakeMaterialActivity");
            mMusicStatistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance().getStartTimestamp());
        }

        initStatistics();
    }


    /**
     * Builds the oversea statistics from the host activity's class name and its looked-up previous
     * page id, then reports page entry at once.
     */
    private void initStatistics() {
        overseaStatistics = new OverseaMaterialLibraryStatistics(getActivity());
        overseaStatistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance()
                .getStartTimestamp());
        String activityName = getActivity().getClass().getSimpleName();
        overseaStatistics.setPageId(activityName);
        overseaStatistics.setPrePageId(StatisticsHelper.getPrePageIdOf(activityName));

        reportOversea();
    }

    /**
     * Scopes the view model to this fragment and sets the page size to 200, the value processData
     * compares page lengths against. It observes with the fragment as lifecycle owner, then
     * requests the first page.
     */
    private void initViewModel() {
        ChildMusicLibraryViewModel.MusicLibraryModelFactory factory = new ChildMusicLibraryViewModel
                .MusicLibraryModelFactory(0, PAGE_SOURCE);
        mViewModel = ViewModelProviders.of(this, factory).get(ChildMusicLibraryViewModel.class);
        mViewModel.setPageSize(200);
        mResultLiveData = mViewModel.getLiveData();
        mResultLiveData.observe(this, new Observer<Resource<List<MusicData<?>>>>() {
            @Override
            public void onChanged(Resource<List<MusicData<?>>> listResource) {
                processData(listResource);
            }
        });
        loadData();
    }

    /**
     * 处理从viewModel中获取的资源数据
     */
    private void processData(Resource<List<MusicData<?>>> resource) {
        // isFirstPage is read once, before the SUCCESS branch calls nextPage, so the whole switch
        // uses the page that produced this result.
        Status status = resource.status;
        boolean isFirstPage = mViewModel.isFirstPage();
        switch (status) {
            case SUCCESS:
                Debugger.logDebug(TAG, "processData, status: success");
                // Hides the status view first; a null data list then brings back the load-failed
                // view.
                hideStatus();
                List<MusicData<?>> searchBaseDataList = resource.data;
                if (searchBaseDataList == null) {
                    showLoadFail();
                    Debugger.logDebug(TAG, "processData, searchBaseDataList is null.");
                    return;
                }

                // The plural form of the count text is chosen by the view model's total count, not
                // by the size of this page.
                int totalCount = mViewModel.getTotalCount();
                mMusicCountView.setText(getResources()
                        .getQuantityString(R.plurals.music_song_count,
                                totalCount, totalCount));

                // Drops the old footer before this result is applied; a new footer message is set
                // further down.
                mAdapter.removeNoMoreFooter();
                if (isFirstPage) {
                    // Oversea entry with a target feed id: it replaces the list and searches it
                    // only if the adapter held no items before. Later first-page results therefore
                    // do not scroll or auto-play again.
                    if (fromOverseaMaterial && mOverseaFeedId != null) {
                        List<MusicData<?>> oldList = mAdapter.getMusicList();
                        int oldSize = 0;
                        if (oldList != null) {
                            oldSize = oldList.size();
                        }

                        mAdapter.setMusicList(searchBaseDataList);
                        List<MusicData<?>> musicList = mAdapter.getMusicList();
                        if (oldSize == 0 && musicList != null) {
                            int index = -1;
                            Debugger.logDebug(TAG, "processData mOverseaFeedId:" + mOverseaFeedId);
                            for (int i = 0; i < musicList.size(); i++) {
                                MusicData<?> musicData = musicList.get(i);
                                Object object = musicData.getData();
                                if ((object instanceof TemplateMusicVO)) {
                                    TemplateMusicVO item = (TemplateMusicVO) object;
                                    String feedId = item.getFeedId();
                                    // Calling equals on the non-null target keeps items whose feed
                                    // id is null from throwing.
                                    if (mOverseaFeedId.equals(feedId)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }

                            Debugger.logDebug(TAG, "processData index:" + index);
                            // An index of -1 means no TemplateMusicVO matched, so the list stays
                            // at its current position.
                            if (index != -1) {
                                scrollToItem(index);
                            }

                        }
                    } else {
                        mAdapter.setMusicList(searchBaseDataList);
                        // Posted to the view's queue, so the scroll to the top runs after the new
                        // list is set instead of in the same call.
                        mRecyclerView.post(new Runnable() {

                            @Override
                            public void run() {
                                mRecyclerView.scrollToPosition(0);
                            }
                        });
                    }
                } else {
                    mAdapter.appendMusicList(searchBaseDataList);
                }

                // With page size 200, a page of 150 items shows the no-more footer and sets
                // mNoMore. A full page of 200 leaves the footer blank, so scrolling can request
                // another page.
                if (searchBaseDataList.size() < mViewModel.getPageSize()) {
                    mAdapter.setFooterMessage("type_no_more");
                    mNoMore = true;
                } else {
                    mAdapter.setFooterMessage("no_value");
                }
                // Advances the view model's page after every successful result, including a short
                // final page.
                mViewModel.nextPage();
                break;
            case EMPTY:
                Debugger.logDebug(TAG, "processData, status: empty");
                // An empty first page shows the full-page empty view and unregisters the adapter's
                // download receiver; an empty later page only shows the no-more footer.
                if (isFirstPage) {
                    showEmpty();
                    mAdapter.unregisterDownloadReceiver();
                } else {
                    mAdapter.setFooterMessage("type_no_more");
                }
                mIsEmpty = true;
                break;
            case ERROR:
                Debugger.logDebug(TAG, "processData, status: error");
                // While connected, a first-page error shows load-failed; while offline, it shows
                // the no-network view. A later page only toasts a retry hint and keeps the rows
                // already loaded.
                if (NetworkUtils.isConnected(getActivity())) {
                    Debugger.logDebug(TAG, "processData, error: net error");
                    if (mViewModel.isFirstPage()) {
                        showLoadFail();
                        mAdapter.unregisterDownloadReceiver();
                    } else {
                        ScreenUtils.showToast(getActivity(),
                                getText(R.string.page_retry_for_network_abnormal).toString(), Toast.LENGTH_LONG);
                    }
                } else {
                    Debugger.logDebug(TAG, "processData, error: no net work");
                    if (mViewModel.isFirstPage()) {
                        showNetworkError();
                        mAdapter.unregisterDownloadReceiver();
                    } else {
                        ScreenUtils.showToast(getActivity(),
                                getText(R.string.page_retry_for_network_abnormal).toString(), Toast.LENGTH_LONG);
                    }
                }
                break;
            case LOADING:
                Debugger.logDebug(TAG, "processData, status: loading");
                // showLoading only hides the status view, so a first-page load shows no full-page
                // indicator; later pages show the loading footer instead.
                if (isFirstPage) {
                    showLoading();
                } else {
                    mAdapter.setFooterMessage("type_loading_more");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the target row in the adapter, waits for the list to lay out, scrolls the row to 40dp
     * below the top, and plays it 200ms later through playOrDownload.
     */
    private void scrollToItem(final int position) {
        List<MusicData<?>> musicDataList = mAdapter.getMusicList();
        if (musicDataList == null) {
            return;
        }

        mAdapter.setPeopleAllUseIndex(position);
        // With 10 items and position 9, 9 + 1 >= 10 collapses the app bar so the last row can
        // scroll fully into view.
        if (position + 1 >= musicDataList.size()) {
            Debugger.logDebug(TAG, "overseaEnter last item");
            appBarLayout.setExpanded(false);
        }

        // 列表布局完成后滚动到目标项,并延迟触发播放
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returns without removing the listener, so it keeps waiting until a layout pass
                // produces child views.
                if (mRecyclerView.getChildCount() <= 0) {
                    return;
                }

                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // getDimension gives pixels; the value is truncated to int for the offset.
                float px = getContext().getResources().getDimension(R.dimen.dp_40);
                mLayoutManager.scrollToPositionWithOffset(position, (int) px);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playOrDownload(position);
                    }
                }, 200);
            }
        });
    }

    /**
     * Starts the row's play or download by simulating a tap on its info layout. If that position
     * has no bound view holder, nothing happens.
     */
    private void playOrDownload(int position) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        Debugger.logDebug(TAG, "playOrDownload holder:" + holder);
        if (holder instanceof MusicPeopleAllUsePageItemViewHolder) {
            MusicPeopleAllUsePageItemViewHolder itemViewHolder = (MusicPeopleAllUsePageItemViewHolder) holder;
            itemViewHolder.musicInfoLayout.performClick();
        }
    }

    private void initViews(View view) {
        mBackButton = (ImageView) view.findViewById(R.id.iv_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when the host activity is already finishing or destroyed.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    Debugger.logError(TAG, "cancel, activity is finish .");
                    return;
                }

                // Reports the page event with duration before leaving. The oversea flow finishes
                // the whole host activity; otherwise only this dialog is dismissed, allowing state
                // loss so it also works after the state was saved.
                reportPageStatistics(true, false);
                if (fromOverseaMaterial) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        CustomCollapsingToolbarLayout toolBarLayout = (CustomCollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        toolBarLayout.setToolBarHeight((int) getResources()
                .getDimension(R.dimen.tool_bar_height));
        toolBarLayout.setStatusBarScrimColor(getContext().getResources().getColor(R.color.music_list_ui_bg));

        musicInfoView = view.findViewById(R.id.layout_music_info);
        mTitleShow = (TextView) view.findViewById(R.id.title);
        logoView = view.findViewById(R.id.iv_logo);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        // Cross-fades the header as the app bar collapses; verticalOffset runs from 0 when
        // expanded to negative values while collapsing.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            int triggerOffset = -1;
            Animator hideAnimator;
            Animator showAnimator;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Lazy one-time setup. scrollRange is the collapsible distance (app bar height
                // minus toolbar and status bar heights), and triggerOffset is 18dp of remaining
                // distance.
                if (-1 == scrollRange) {
                    Resources resources = getResources();
                    scrollRange = (int) (resources.getDimension(R.dimen.music_app_bar_height)
                            - resources.getDimension(R.dimen.tool_bar_height)
                            - ScreenUtils.getStatusBarHeight());
                    triggerOffset = (int) resources.getDimension(R.dimen.dp_18);
                }

                // Hands fling handling to the list only while the app bar is not fully expanded.
                mRecyclerView.setHandleFling(verticalOffset != 0);
                // With scrollRange 300 and offset -290, the remaining 10 is below the 18dp
                // trigger, so the toolbar title fades in and the info block hides. At offset -150
                // the info block instead gets alpha 150 / 300 = 0.5.
                if (scrollRange + verticalOffset < triggerOffset) {
                    if (null != hideAnimator && hideAnimator.isRunning()) {
                        hideAnimator.cancel();
                    }
                    // Starts a new fade-in only when none exists, or none is running and the title
                    // is not yet visible, so repeated offset callbacks do not restart it.
                    if (null == showAnimator ||
                            (!showAnimator.isRunning() && mTitleShow.getVisibility() != View.VISIBLE)) {
                        showAnimator = createAlphaAnimator(0f, 1f, mTitleShow, 300);
                    }
                    mTitleShow.setVisibility(View.VISIBLE);
                    musicInfoView.setVisibility(View.INVISIBLE);
                } else {
                    if (null != showAnimator && showAnimator.isRunning()) {
                        showAnimator.cancel();
                    }
                    // Mirror of the fade-in rule: a fade-out starts only when none exists, or none
                    // is running and the title is still visible.
                    if (null == hideAnimator ||
                            (!hideAnimator.isRunning() && mTitleShow.getVisibility() == View.VISIBLE)) {
                        hideAnimator = createAlphaAnimator(1f, 0f, mTitleShow, 300);
                    }
                    mTitleShow.setVisibility(View.INVISIBLE);
                    musicInfoView.setVisibility(View.VISIBLE);
                    musicInfoView.setAlpha((float) (scrollRange + verticalOffset) / scrollRange);
                }
            }
        });

        mTaskButton = view.findViewById(R.id.bt_task);
        mTaskButton.setOnClickListener(this);
        mTitleShow = view.findViewById(R.id.title);
        mScrollTitle = view.findViewById(R.id.tv_title_scroll);
        TextView descView = view.findViewById(R.id.tv_desc);
        mMusicCountView = view.findViewById(R.id.tv_music_count);
        ImageView imageView = view.findViewById(R.id.iv_cover);
        // Without a category, the description, titles and cover keep their layout defaults and the
        // logo stays visible.
        if (mCategory != null) {
            descView.setText(mCategory.getSongDesc());

            mTitleShow.setText(mCategory.getCategoryName());
            mScrollTitle.setText(mCategory.getCategoryName());

            ImageLoader.getInstance()
                    .loadGifWithListener(imageView.getContext(), mCategory.getCoverUrl(), null, new
                            ImageLoader.OnBitmapDownloadListener() {
                                @Override
                                public void onResourceReady(Drawable drawable) {
                                    // Once the cover is ready it replaces the placeholder, and the
                                    // logo is hidden.
                                    imageView.setImageDrawable(drawable);
                                    logoView.setVisibility(View.GONE);
                                }
                            });
        }
        FontSizeAdaptiveHelper.applyAutoSize(mMusicCountView, 10, 8);

        // Matches the expanded app bar at start: the scrolling title is shown, and the toolbar
        // title stays hidden until the collapse threshold.
        mScrollTitle.setVisibility(View.VISIBLE);
        mTitleShow.setVisibility(View.INVISIBLE);

        initUnavailableLayout(view);

        initList(view);

    }

    /**
     * Starts the linear fade at once and returns it, so the offset listener can check and cancel
     * it; each frame writes the animated value into the view's alpha.
     */
    private Animator createAlphaAnimator(float startValue, float endValue, final View view, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        return animator;
    }

    private void initList(View view) {
        mRecyclerView = view.findViewById(R.id.music_list);
        scrollView = (NestedScrollView) view.findViewById(R.id.nsv);
        mLayoutManager = new WrapperLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives this fragment and the list; the people-all-use row mode and its
        // click callbacks are enabled only in the oversea flow.
        mAdapter = new ChildMusicLibraryAdapter(this, mRecyclerView);
        mAdapter.setPeopleAllUseClickListener(this);
        mAdapter.setPeopleAllUseEnabled(fromOverseaMaterial);
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 20 off-screen rows bound, so scrolling back reuses them without rebinding.
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page only when scrolling stops, the network is up, the last
                // fully visible row is within REST_COUNT of the end, the last scroll moved down,
                // and neither the empty nor the no-more flag is set. The request uses the same
                // type array as loadData, with false in place of true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // If the fragment has no activity, the network check is skipped and the
                    // request can still go ahead.
                    if (getActivity() != null && !NetworkUtils.isConnected(getActivity())) {
                        Debugger.logError(TAG, "onScrollStateChanged, network error");
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    if (layoutManager != null) {
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        Debugger.logDebug(TAG,
                                "last visible : " + lastVisibleItem + "; " +
                                        "mIsSlidingToLast : " + mIsSlidingToLast);
                        if ((lastVisibleItem >= mAdapter.getItemCount() - REST_COUNT) && mIsSlidingToLast) {
                            if (!mIsEmpty && !mNoMore) {
                                mViewModel.requestMusicTypes(false, new int[]{2});
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0 counts as not sliding toward the end.
                if (dy > 0) {
                    mIsSlidingToLast = true;
                } else {
                    mIsSlidingToLast = false;
                }
            }
        });
        // With no item animator, notifyItemChanged calls, such as the one in onMusicAction, redraw
        // rows without a change animation.
        mRecyclerView.setItemAnimator(null);
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
    }

    /**
     * Tapping the status layout goes to onClick, which retries loadData.
     */
    private void initUnavailableLayout(View view) {
        mLoadView = (DataLoadView) view.findViewById(R.id.music_unavailable_layout);
        mLoadView.setOnClickListener(this);
        mLoadView.setTopLayoutParams((int) getContext().getResources()
                .getDimension(R.dimen.editor_music_un_available_icon_margin_top_self_cut));
    }

    public void showLoading() {
        mLoadView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when not shown as a dialog. Otherwise it lays the content out behind
     * transparent status and navigation bars, and sets the enter/exit animation only outside the
     * oversea flow.
     */
    private void initWindow() {
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            if (!fromOverseaMaterial) {
                window.setWindowAnimations(R.style.AICaptionDialogAnimator);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            ScreenUtils.setTransparentBars(window, true);
        }
    }

    /**
     * 显示无网络的界面。
     */
    public void showNetworkError() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showNoNetwork();
    }

    public void showLoadFail() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showLoadFailed(getString(R.string.page_loading_fail));
    }

    public void showEmpty() {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.showNoData(getString(R.string.no_qualified_content));
    }

    public void hideStatus() {
        mLoadView.setVisibility(View.GONE);
    }

    /**
     * Returns silently when the activity is gone. Outside the oversea flow it uses the
     * MusicStatistics from the activity-scoped EditViewModel and skips the report when that is
     * missing. withDuration adds page_duration; withMediaItemId adds the item, music and template
     * ids.
     */
    public void reportPageStatistics(boolean withDuration, boolean withMediaItemId) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StatisticsEvent event;
        if (!fromOverseaMaterial) {
            EditViewModel editViewModel = ViewModelProviders.of(activity)
                    .get(EditViewModel.class);
            if (editViewModel.getEditorStatistics() == null) {
                return;
            }
            MusicStatistics musicStatistics = editViewModel.getEditorStatistics().getMusicStatistics();
            if (musicStatistics == null) {
                return;
            }
            event = musicStatistics.createEvent("music_library");
        } else {
            event = mMusicStatistics.createEvent("music_library");
        }


        event.putParam("page_id", activity.getClass().getSimpleName());
        event.putParam("source_tab_id", "library");
        // The creation-mode flags are sent only when hosted by EditorActivity.
        if (activity instanceof EditorActivity) {
            EditorActivity editorActivity = (EditorActivity) activity;
            event.putParam("is_aicreate", String.valueOf(editorActivity.isStickerEditing()));
            event.putParam("is_auto", String.valueOf(editorActivity.isTemplateApplied()));
        }
        event.putParam("first_tab_id", "music_category");
        event.putParam("second_tab_id", getContext().getString(R.string.all_use));
        if (withMediaItemId) {
            event.putParam("item_id", mItemId);
            event.putParam("music_id", String.valueOf(mSelectedMusic.getMusicId()));
            event.putParam("music_template_id", mSelectedMusic.getFeedId());
        }
        event.putParam("is_local", String.valueOf(false));
        if (withDuration) {
            event.putParam("page_duration", String.valueOf(mPageDuration));
        }
        event.report();
    }

    /**
     * 界面没数据时重新加载数据。
     */
    public void showLoadFailedOrEmptyRefresh() {
        // Reloads only when the adapter reports no items, so returning to a filled list does not
        // refetch it.
        if (mAdapter.getItemCount() == 0) {
            loadData();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // First-page request: type array {2} with the true flag, while the scroll listener passes
        // false for later pages.
        mViewModel.requestMusicTypes(true, new int[]{2});
    }

    @Override
    public void onClick(View view) {
        // The settings button opens system Wi-Fi settings; a tap on the status layout retries
        // loading.
        if (R.id.music_unavailable_setting_btn == view.getId()) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else if (R.id.music_unavailable_layout == view.getId()) {
            loadData();
        }
    }

    /**
     * Retries an empty list and restarts the duration timer on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        showLoadFailedOrEmptyRefresh();
        mResumeTime = System.currentTimeMillis();
    }

    /**
     * Pauses a playing track. Otherwise, in the oversea flow, it resets the marked row's button to
     * paused and releases the shared player. Then it measures the resumed time and reports it.
     */
    @Override
    public void onPause() {
        super.onPause();
        HeyMediaPlayerWrapper mediaPlayer = HeyMediaPlayerWrapper.getInstance();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else if (fromOverseaMaterial) {
            int position = mAdapter.getPeopleAllUseIndex();
            Debugger.logDebug(TAG, "onPause enter");
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof MusicPeopleAllUsePageItemViewHolder) {
                MusicPeopleAllUsePageItemViewHolder itemViewHolder = (MusicPeopleAllUsePageItemViewHolder) holder;
                itemViewHolder.playView.setButtonStatus(RecyclerViewPlayView.VideoPlayStatus.STATUS_PAUSE);
            }
            mediaPlayer.release();
        }
        mPageDuration = System.currentTimeMillis() - mResumeTime;
        reportPageStatistics(true, false);
    }

    /**
     * Clears the shared player's state listener before releasing it, so the player keeps no
     * reference to this fragment's listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HeyMediaPlayerWrapper mediaPlayer = HeyMediaPlayerWrapper.getInstance();
        mediaPlayer.setStateListener((IMediaPlayerStateListener) null);
        mediaPlayer.release();
    }

    /**
     * In the oversea flow it opens MaterialPickerActivity with the chosen template music and
     * source details, if the activity is still alive. Otherwise it just dismisses the dialog. Both
     * paths then report with item id "7".
     */
    @Override
    public void onMusicUsed(TemplateMusicVO musicVO) {
        mSelectedMusic = musicVO;
        if (fromOverseaMaterial) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null && !fragmentActivity.isDestroyed() && !fragmentActivity.isFinishing()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MaterialPickerActivity.class);
                intent.putExtra("From AI Editor Choose", false);
                intent.putExtra("key_multiple_type", 100);
                intent.putExtra("key_material_id", musicVO.getFeedId());
                intent.putExtra("key_template_music_bean", musicVO);
                intent.putExtra("key_material_is_oversea_enter", true);
                intent.putExtra("source_page", fragmentActivity.getClass().getSimpleName());
                intent.putExtra("source_function", "music");
                intent.putExtra("source_function_category", "library");
                String source = String.valueOf(0);
                intent.putExtra("source_function_category_position", source);
                // Copies the launching intent's position extra into the picker intent under the
                // same key.
                String positionId = fragmentActivity.getIntent().getStringExtra("source_function_position");
                intent.putExtra("source_function_id", String.valueOf(musicVO.getFeedId()));
                intent.putExtra("source_function_position", String.valueOf(positionId));

                startActivity(intent);
            }
        } else {
            dismissAllowingStateLoss();
        }

        mItemId = "7";
        reportPageStatistics(false, true);
    }

    /**
     * Moves the marked row to the tapped index and refreshes the previous row so it drops its
     * marked state. It then reports the action and cancels any pending auto-play from
     * scrollToItem.
     */
    @Override
    public void onMusicAction(TemplateMusicVO musicVO, String itemId, int index) {
        mSelectedMusic = musicVO;
        mItemId = itemId;
        Debugger.logDebug(TAG, "onEventClick mItemId:" + mItemId);

        int previousIndex = mAdapter.getPeopleAllUseIndex();
        mAdapter.setPeopleAllUseIndex(index);
        if (previousIndex != index) {
            mAdapter.notifyItemChanged(previousIndex);
        }
        reportPageStatistics(false, true);

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports page entry to oversea statistics, using the category's menu id as text, or no id
     * when the category is unset.
     */
    protected void reportOversea() {
        String value = "";
        if (mCategory != null) {
            value += mCategory.getMusicMenuId();
        }

        String rawId = "";

        overseaStatistics.reportEnterWithSource("music", value, rawId, "");
    }

    /**
     * Item clicks in this list arrive through the people-all-use callbacks, so this callback is
     * left empty.
     */
    @Override
    public void onMusicItemClick(BaseMusicEntity baseMusicEntity, int type, String categoryName) {

    }

    @Override
    public void setLoading(boolean loading) {
    }

    /**
     * This page supplies no audio adapter or selected paths; callers of these methods get null.
     */
    @Override
    public IAudioAdapter getAudioAdapter() {
        return null;
    }

    @Override
    public List<String> getSelectedPaths() {
        return null;
    }

}
