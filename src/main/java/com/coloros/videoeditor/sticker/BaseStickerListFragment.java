/*
 * Base fragment that shows one sticker category as a grid and fills it from a cache or a presenter
 * request, leaving click handling, exposure reporting and default-selection rules to subclasses.
 * onViewCreated builds the grid, adapter and observers, and onResume then reloads, loads or
 * re-binds the shared mStickerList. Each result goes through onStickerListLoaded or onListError,
 * which switch between the grid and the DataLoadView, and a successful load posts
 * refreshSelection. mExposeRun reports the visible stickers one second after scrolling stops, and
 * startDownload tracks progress and task ids per sticker.
 */
package com.coloros.videoeditor.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.NoPredictAnimGridLayoutManager;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.StatisticsUtil;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;
import com.coloros.videoeditor.editor.EditViewModel;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.HideLineRecyclerView;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStickerListFragment extends Fragment implements IStickerContract.View {
    private static final String TAG = "BaseStickerListFragment";

    protected Activity mActivity;
    protected GridLayoutManager mLayoutManager;
    protected HideLineRecyclerView mRecyclerView;
    protected StickerListDataAdapter mAdapter;
    protected StickerPresenter mStickerPresenter;
    protected DataLoadView mDataLoadView;
    protected ViewGroup mCategoryContainer;
    protected View mLineView;
    /**
     * Download progress keyed by sticker id, not list position; an entry exists from startDownload
     * until the download completes or fails.
     */
    protected SparseArray<Integer> mDownloadProgress = new SparseArray<>();
    /**
     * Download task ids returned by StickerManager, keyed by sticker id; entries are removed only
     * in the completion callback.
     */
    protected SparseArray<String> mDownloadTaskIds = new SparseArray<>();
    protected long mTaskId;
    protected long mMaterialTaskId;
    protected boolean mIsTaskLimit;
    protected Handler mHandler = new Handler();
    /**
     * Holds StickerEntity or LocalStickerEntity items and is replaced wholesale by loads; sticker
     * row positions match list indexes because buildItemList keeps the order and only appends the
     * tips row at the end.
     */
    protected List mStickerList = new ArrayList<>();
    /**
     * Stays -1 until arguments supply a category; category 0 requests 100 items and is the only
     * one that can show the tips row.
     */
    protected int mCategoryId = -1;

    /**
     * Set when a like-status event arrives, so the next onResume forces a network refresh instead
     * of reusing the current list.
     */
    private boolean mNeedFetchStickersAfterLoveStateChanged = false;

    /**
     * Grid span count: 4 when folded, 8 when unfolded.
     */
    public int mColumnCount = 4;

    protected OnStickerListener mStickerListener;
    /**
     * Last response passed to onStickerListLoaded; it is null when the list came from the cache,
     * which suppresses the tips row.
     */
    private HttpResponseData<StickerResponseData> mResponseData;
    private Observer<StickerLikeStatusBean> mLoveStateObserver;

    protected long mPrevTaskId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null when the fragment is attached to a non-Activity context.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public void setStickerListener(OnStickerListener listener) {
        mStickerListener = listener;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new StickerItemNewDecoration((int) getResources().getDimension(R.dimen.dp_10));
    }

    protected StickerListDataAdapter createAdapter() {
        return new StickerListDataAdapter(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oversea_fragment_sticker_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments mCategoryId stays -1; with a bundle that lacks the key, getInt yields
        // 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCategoryId = bundle.getInt("category");
        }

        Debugger.logDebug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mCategoryContainer = view.findViewById(R.id.sticker_category_container);
        mDataLoadView = view.findViewById(R.id.oversea_sticker_unavailable_layout);
        mLineView = view.findViewById(R.id.oversea_sticker_line);
        // Tapping the empty or error view forces a fresh request that bypasses the cache.
        mDataLoadView.setOnClickListener(v -> {
            loadData(true);
            if (mStickerListener != null) {
                mStickerListener.onRetryClick();
            }
        });

        mRecyclerView = view.findViewById(R.id.oversea_sticker_list);
        mRecyclerView.setHideLineView(mLineView);

        // Reset before observing, so a recreated view starts with 4 columns until the config says
        // otherwise.
        mColumnCount = 4;
        ResponsiveUIConfig.getDefault(mActivity).getUiConfig().observe(this, new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                applyUiConfig(uiConfig);
            }

            public void applyUiConfig(UIConfig uiConfig) {
                // A state that is neither folded nor unfolded keeps the current count; the null
                // check covers a config delivered before the layout manager below is created.
                if (FolderConstants.isUnfolded()) {
                    // unfold
                    mColumnCount = 8;
                } else if (FolderConstants.isFolded()) {
                    // fold
                    mColumnCount = 4;
                }
                if (mLayoutManager != null) {
                    mLayoutManager.setSpanCount(mColumnCount);
                }
            }
        });

        mLayoutManager = new NoPredictAnimGridLayoutManager(mActivity, mColumnCount);
        // The tips row spans the whole row, e.g. 8 cells when unfolded, while each sticker takes
        // one cell.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (mAdapter.getItemViewType(position) == R.layout.item_sticker_list_tips) {
                    return mColumnCount;
                }

                return 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        mRecyclerView.addItemDecoration(itemDecoration);

        mAdapter = createAdapter();
        mAdapter.setItems(buildItemList(mStickerList));
        mAdapter.setItemClickListener(createItemClickListener());
        // Change animations are turned off so the frequent progress updates rebind rows without
        // cross-fading them.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only after the list has stayed idle for one second; any new
                // scroll cancels the pending report.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mStickerListener != null) {
                        mStickerListener.onScrollIdle();
                    }

                    mHandler.removeCallbacks(mExposeRun);
                    mHandler.postDelayed(mExposeRun, 1000);
                } else {
                    mHandler.removeCallbacks(mExposeRun);
                }
            }
        });

        // The created presenter is not stored here; mStickerPresenter is set only through
        // setPresenter, and loadData sends no request while it is null.
        new StickerPresenter(this);

        // The observer is created once and kept in a field, so onDestroy removes the same instance
        // from the bus.
        if (mLoveStateObserver == null) {
            mLoveStateObserver = new Observer<StickerLikeStatusBean>() {
                @Override
                public void onChanged(StickerLikeStatusBean stickerLikeStatusBean) {
                    handleLikeStatus(stickerLikeStatusBean);
                }

                public void handleLikeStatus(StickerLikeStatusBean stickerLikeStatusBean) {
                    // Only flag 200 is handled: it marks the list for a refetch on the next resume
                    // and updates like state in place when ids are present.
                    switch (stickerLikeStatusBean.localFlag) {
                        case 200:
                            mNeedFetchStickersAfterLoveStateChanged = true;
                            if (stickerLikeStatusBean.getIdList() != null) {
                                if (mAdapter != null) {
                                    //Update like status
                                    mAdapter.updateLikeStatus(stickerLikeStatusBean);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        LiveDataBus.get().with("_extra_sticker_likeornot", StickerLikeStatusBean.class)
                .observe(this, mLoveStateObserver);
    }

    /**
     * Wraps each sticker as a row in order, and a null list gives no rows. A full-width tips row
     * is appended only when the last response is for category 0 and reports a sum above 100: a sum
     * of 120 adds it, a sum of 100 does not.
     */
    protected List<BaseItemData> buildItemList(List<? extends StickerEntity> stickerList) {
        List<BaseItemData> itemDataList = new ArrayList<>();
        if (stickerList != null) {
            for (StickerEntity entity : stickerList) {
                BaseItemData item = new BaseItemData(entity, R.layout.item_sticker_list);
                itemDataList.add(item);
            }
        }
        if (mResponseData != null && mResponseData.getData() != null) {
            if (mResponseData.getData().getCategoryId() == 0) {
                if (mResponseData.getData().getSum() > 100) {
                    BaseItemData baseItemData = new BaseItemData(
                            R.layout.item_sticker_list_tips + "", R.layout.item_sticker_list_tips);
                    itemDataList.add(baseItemData);
                }
            }
        }
        return itemDataList;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            // Task values are read again on every resume, so the latest arguments apply.
            mTaskId = getArguments().getLong("taskId");
            mMaterialTaskId = getArguments().getLong("materialTaskId");
            mIsTaskLimit = getArguments().getBoolean("isTaskLimit");
        }

        Debugger.logDebug(TAG, "onResume, mStickerList: "
                + (mStickerList == null ? " null" : mStickerList.size()));
        // A like change forces loadData(true) and clears the flag. Otherwise an empty list is
        // loaded from the cache or the network, and a non-empty one is bound again and its
        // exposure report scheduled again.
        if (mNeedFetchStickersAfterLoveStateChanged) {
            loadData(true);
            mNeedFetchStickersAfterLoveStateChanged = false;
        } else {
            if (mStickerList == null || mStickerList.size() <= 0) {
                loadData(false);
            } else {
                if (mAdapter != null) {
                    mAdapter.setItems(buildItemList(mStickerList));
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mDataLoadView.setVisibility(View.GONE);
                }
                mHandler.removeCallbacks(mExposeRun);
                mHandler.postDelayed(mExposeRun, 1000);
            }
        }
        // Runs even while a load is pending; onStickerListLoaded posts another attempt once data
        // arrives.
        refreshSelection();
    }

    private void refreshSelection() {
        if (isStickerSelectable()) {
            selectDefaultSticker();
        } else {
            onNoDefaultSelection();
        }
    }

    /**
     * Needs a primary sticker set in OverseaMaterialLibraryHelper, a non-empty list and a matching
     * category; every early return skips the reset() call below.
     */
    private void selectDefaultSticker() {
        if (!OverseaMaterialLibraryHelper.getInstance().isPrimarySet()) {
            Debugger.logDebug(TAG, "selectedDefaultSticker unAvailable");
            return;
        }
        if (mStickerList != null && mStickerList.size() != 0) {
            StickerEntity stickerEntity = OverseaMaterialLibraryHelper.getInstance().getPrimarySticker();
            if (stickerEntity == null) {
                Debugger.logError(TAG, "selectedDefaultSticker stickerEntity == null");
                return;
            }

            if (stickerEntity.getCategoryId() != mCategoryId) {
                Debugger.logDebug(TAG, "selectedDefaultSticker mCategoryId not match,"
                        + " mCategoryId:" + mCategoryId + ",categoryId:"
                        + stickerEntity.getCategoryId());
                return;
            }
            int defaultSelectedItemPosition = -1;
            // Matches by sticker id across both entity types; any other object keeps the id -1.
            for (int i = 0; i < mStickerList.size(); i++) {
                Object o = mStickerList.get(i);
                int stickerId = -1;
                if (o instanceof StickerEntity) {
                    stickerId = ((StickerEntity) o).getStickerId();
                } else if (o instanceof LocalStickerEntity) {
                    stickerId = ((LocalStickerEntity) o).getStickerId();
                }

                if (stickerEntity.getStickerId() == stickerId) {
                    defaultSelectedItemPosition = i;
                    break;
                }
            }

            // If the primary sticker is not in this list, the first item is used: no match among
            // 20 items selects position 0.
            defaultSelectedItemPosition = defaultSelectedItemPosition == -1
                    ? 0 : defaultSelectedItemPosition;
            Debugger.logDebug(TAG, "selectedDefaultSticker defaultSelectedItemPosition:"
                    + defaultSelectedItemPosition);
            Object defaultSticker = mStickerList.get(defaultSelectedItemPosition);
            if (defaultSticker == null) {
                return;
            }
            boolean isStickerEntity = defaultSticker instanceof StickerEntity;
            // A downloaded primary sticker passes its download state and file path to the list
            // entry, so the selected entry points at the local file.
            if (isStickerEntity && stickerEntity.isDownloaded()) {
                StickerEntity defaultStickerEntity = (StickerEntity) defaultSticker;
                defaultStickerEntity.setDownloadState(stickerEntity.getDownloadState());
                defaultStickerEntity.setFilePath(stickerEntity.getFilePath());
            }
            // reset runs only after a position is chosen, and before scrolling and notifying the
            // subclass; a LocalStickerEntity at that position is scrolled to but not reported.
            OverseaMaterialLibraryHelper.getInstance().reset();
            mRecyclerView.scrollToPosition(defaultSelectedItemPosition);

            if (isStickerEntity) {
                onDefaultStickerSelected(defaultSelectedItemPosition, (StickerEntity) defaultSticker);
            }
        } else {
            Debugger.logDebug(TAG, "selectedDefaultSticker mStickerList empty");
        }
    }

    /**
     * Subclasses decide what tapping a row does.
     */
    abstract BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData> createItemClickListener();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending exposure report and detaches the like observer from the bus.
        mHandler.removeCallbacks(mExposeRun);
        if (mLoveStateObserver != null) {
            LiveDataBus.get().with("_extra_sticker_likeornot", StickerLikeStatusBean.class)
                    .removeObserver(mLoveStateObserver);
        }
    }

    /**
     * Without refreshFlag, a non-empty cache, or else the current list, is shown at once with a
     * null response; otherwise a request goes to the presenter. Category 0 asks for 100 items and
     * every other category passes 0, e.g. category 5 calls loadStickers(5, 0, 0, true).
     */
    private void loadData(boolean refreshFlag) {
        if (!refreshFlag) {
            List<StickerEntity> cachedList =
                    StickerManager.getInstance().getCachedStickers(mCategoryId);
            if (cachedList != null) {
                mStickerList = cachedList;
            }

            if (mStickerList != null && !mStickerList.isEmpty()) {
                onStickerListLoaded(mStickerList, null);
                return;
            }
        }

        Debugger.logDebug(TAG, "loadData, category id : " + mCategoryId);
        if (mStickerPresenter != null) {
            int pageSize = mCategoryId == 0 ? 100 : 0;
            mStickerPresenter.loadStickers(mCategoryId, pageSize, 0, true);
        }
    }


    @Override
    public void onStickerListLoaded(List list, HttpResponseData<StickerResponseData> responseData) {
        Debugger.logDebug(TAG, "onStickerListFinish, mCategoryId:" + mCategoryId);
        // Stored before the rows are built, so buildItemList can decide on the tips row.
        mResponseData = responseData;
        if (list != null && list.size() > 0) {
            mDataLoadView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mStickerList = list;
            if (mAdapter != null) {
                mAdapter.setItems(buildItemList(mStickerList));
                mHandler.removeCallbacks(mExposeRun);
                mHandler.postDelayed(mExposeRun, 1000);
            }

            // Posted so selection runs after this callback returns and the new rows are bound.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshSelection();
                }
            });
        } else {
            Debugger.logDebug(TAG, "onStickerListFinish, sticker list is null");
            mRecyclerView.setVisibility(View.GONE);
            // The empty-state texts need the activity, so nothing is shown once the fragment is
            // detached.
            if (isAdded()) {
                // Code 200 with no items means the category is empty: the list and rows are
                // cleared and a no-data message is shown, with extra tips and no image for
                // category 0. Any other code shows the no-network view only when the network is
                // inactive, and otherwise leaves the view as it is.
                if (responseData != null && responseData.getCode() == 200) {
                    if (mStickerList != null) {
                        mStickerList.clear();
                    }
                    if (mAdapter != null) {
                        mAdapter.setItems(buildItemList(mStickerList));
                        mHandler.removeCallbacks(mExposeRun);
                    }
                    if (mCategoryId == 0) {
                        mDataLoadView.setImageVisibility(View.GONE);
                        mDataLoadView.showNoData(mActivity.getString(R.string.oversea_text_no_sticker),
                                mActivity.getString(R.string.editor_tips_stickers_empty));
                    } else {
                        mDataLoadView.showNoData(mActivity.getString(R.string.oversea_text_no_sticker));
                    }
                } else if (!NetworkUtils.isNetworkActive(mActivity)) {
                    Debugger.logError(TAG, "onStickerListFinish, connection is not active.");
                    mRecyclerView.setVisibility(View.GONE);
                    mDataLoadView.showNoNetwork();
                }
            }
        }
    }

    @Override
    public void onCategoriesLoaded(List<StickerCategoryBean> categories) {
    }

    @Override
    public void onListError(int response, HttpResponseData<StickerResponseData> responseData) {
        // With no connection, the no-network view is shown and the list is kept. With a
        // connection, code 200 shows the no-data message, any other failure shows load failed, and
        // then the list and rows are cleared.
        if (!NetworkUtils.isConnected(mActivity)) {
            Debugger.logError(TAG, "loadData, network error.");
            mRecyclerView.setVisibility(View.GONE);
            mDataLoadView.showNoNetwork();
        } else {
            Debugger.logDebug(TAG, "onStickerListError, code = " + response);
            mRecyclerView.setVisibility(View.GONE);
            if (responseData != null && responseData.getCode() == 200) {
                if (mCategoryId == 0) {
                    mDataLoadView.setImageVisibility(View.GONE);
                    mDataLoadView.showNoData(mActivity.getString(R.string.oversea_text_no_sticker),
                            mActivity.getString(R.string.editor_tips_stickers_empty));
                } else {
                    mDataLoadView.showNoData(mActivity.getString(R.string.oversea_text_no_sticker));
                }
            } else {
                mDataLoadView.showLoadFailed();
            }

            if (mStickerList != null) {
                mStickerList.clear();
            }

            if (mAdapter != null) {
                mAdapter.setItems(buildItemList(mStickerList));
                mHandler.removeCallbacks(mExposeRun);
            }
        }
    }

    @Override
    public void setPresenter(IStickerContract.Presenter presenter) {
        // The cast requires the presenter to be a StickerPresenter.
        mStickerPresenter = (StickerPresenter) presenter;
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onTabUnselected(int position) {

    }

    // Collects the stickers whose item views are more than half visible and reports them as exposed
    private Runnable mExposeRun = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView == null) {
                return;
            }
            if (mStickerList == null) {
                return;
            }

            // Child index i is added to the first visible adapter position to get the list index:
            // a first position of 8 and child 2 give position 10.
            int childCount = mRecyclerView.getChildCount();
            Debugger.logDebug(TAG,
                    "mExposeRun, report expose visible view count : " + childCount);
            SparseArray<StickerEntity> visibleItems = new SparseArray<>();
            for (int i = 0; i <= childCount; i++) {
                View childView = mRecyclerView.getChildAt(i);
                if (childView == null) {
                    Debugger.logError(TAG, "childView[" + i + "] is null");
                    continue;
                }

                int percent = StatisticsUtil.getVisiblePercent(childView);
                int first = mLayoutManager.findFirstVisibleItemPosition();
                Debugger.logDebug(TAG, "mExposeRun, item["
                        + i + "] visible  percent : " + percent
                        + "; first visible : " + first);
                // Only items more than half visible count; positions past the end of the list,
                // such as the tips row, and LocalStickerEntity items are skipped.
                if (percent > 50) {
                    int position = first + i;

                    if (position < mStickerList.size() && mStickerList.get(position) instanceof StickerEntity) {
                        visibleItems.put(position, (StickerEntity) mStickerList.get(position));
                    }
                }
            }
            Debugger.logDebug(TAG,
                    "mExposeRun, expose sticker size : " + visibleItems.size());
            // Nothing is reported when no sticker qualifies.
            if (visibleItems.size() > 0) {
                showExposedStickers(visibleItems);
            }
        }
    };

    abstract void showExposedStickers(SparseArray<StickerEntity> visibleItems);

    /**
     * Hook for subclasses, called only when the selected item is a StickerEntity.
     */
    void onDefaultStickerSelected(int position, StickerEntity stickerEntity) {
    }

    /**
     * Checked on every refreshSelection to choose between selectDefaultSticker and
     * onNoDefaultSelection.
     */
    protected abstract boolean isStickerSelectable();

    protected void onNoDefaultSelection() {
    }

    /**
     * Marks the row at 0 and records the progress under the sticker id before starting the
     * download, then stores the returned task id.
     */
    protected void startDownload(final StickerEntity stickerEntity, final int position) {
        if (mAdapter != null) {
            mAdapter.setDownloadProgress(position, 0);
        }
        mDownloadProgress.put(stickerEntity.getStickerId(), 0);
        String downloadTaskId = StickerManager.getInstance().downloadSticker(stickerEntity,
                new FileDownloadListener() {
                    long startTime = 0;
                    long duration = 0;

                    @Override
                    public void onComplete(String path) {
                        // Start time for the duration reported later by the completion or failure
                        // callback.
                        startTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (mAdapter != null) {
                            mAdapter.setDownloadProgress(position, progress);
                        }
                        mDownloadProgress.put(stickerEntity.getStickerId(), progress);
                    }

                    @Override
                    public void onErrorMessage(final String path) {
                        // Reads the sticker again by id to get its updated state; an unknown id
                        // ends the callback here.
                        StickerEntity stickerEntity1 = StickerManager.getInstance().getStickerById(stickerEntity.getStickerId());
                        if (stickerEntity1 == null) {
                            Debugger.logError(TAG, "resourceId:" + stickerEntity.getStickerId() + " is invalid");
                            return;
                        }

                        Debugger.logDebug(TAG, "startDownloadSticker"
                                + ", onFinish path : " + path);
                        // Stops if the list has shrunk so that the position no longer exists, e.g.
                        // after a reload.
                        if (mStickerList.size() <= position) {
                            return;
                        }
                        if (mStickerList != null && mStickerList.size() > 0) {
                            // Replaces the row's entity with the refreshed one before notifying
                            // the listener, then clears the tracking entries and reports success
                            // with the file size.
                            mStickerList.set(position, stickerEntity1);
                        }

                        if (mStickerListener != null) {
                            mStickerListener.onStickerDownloaded(stickerEntity1, position);
                        }
                        mDownloadTaskIds.remove(stickerEntity.getStickerId());
                        mDownloadProgress.remove(stickerEntity.getStickerId());
                        duration = System.currentTimeMillis() - startTime;
                        reportStatistics("sticker", String.valueOf(FileUtil.getFileSize(path)),
                                String.valueOf(stickerEntity.getStickerId()), duration, "success", null, position);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (mAdapter != null) {
                            // -1 marks the row as failed in the adapter; the task id entry is
                            // kept.
                            mAdapter.setDownloadProgress(position, -1);
                        }
                        Debugger.logDebug(TAG, "startDownloadSticker"
                                + ", onError code : " + code);
                        mDownloadProgress.remove(stickerEntity.getStickerId());
                        // The toast is shown only while the host activity is alive.
                        if(getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()){
                            ScreenUtils.showToast(getActivity(), R.string.editor_music_download_failed);
                        }
                        duration = System.currentTimeMillis() - startTime;
                        reportStatistics("sticker", null,
                                String.valueOf(stickerEntity.getStickerId()), duration, "fail", String.valueOf(code), position);
                    }
                });
        mDownloadTaskIds.put(stickerEntity.getStickerId(), downloadTaskId);
    }

    /**
     * Sent only when the host is EditorActivity, through its EditViewModel; with any other host
     * the report is dropped.
     */
    protected void reportStatistics(String type, String size, String name, long duration, String state, String errorReason, int position) {
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorActivity) {
            ViewModelProviders.of(activity).get(EditViewModel.class)
                    .reportDownloadStatistics(type, size, name, duration, state, errorReason, position);
        }
    }

}
