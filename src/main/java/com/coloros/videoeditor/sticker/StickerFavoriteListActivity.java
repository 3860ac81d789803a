/*
 * Lists the user's favorited stickers in a grid so that some of them can be selected and removed
 * from favorites. onCreate builds the views and creates a StickerPresenter, then asks it for
 * stickers; the result comes back through onStickerListLoaded, which turns it into adapter rows
 * with buildItems. Item clicks and select-all change the adapter's selection, and
 * updateSelectionUi then syncs the title, the select-all label and the delete button. Delete opens
 * a confirmation dialog whose confirm button sends the selected ids to likeSticker as a cancel.
 * When the presenter's live data reports success, the selected rows are removed and the list is
 * reloaded.
 */
package com.coloros.videoeditor.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.FolderConstants;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.ui.NoPredictAnimGridLayoutManager;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.base.room.entity.LocalStickerEntity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.HideLineRecyclerView;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.sticker.data.StickerLikeStatusBean;
import com.coloros.videoeditor.sticker.data.StickerResponseData;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.StickerStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸收藏列表界面
 */
public class StickerFavoriteListActivity extends BaseActivity
    implements IStickerContract.View {
    private static final String TAG = "StickerFavoriteListActivity";

    /**
     * Set up in onCreate with the app start time and the previous page id from the intent, then
     * passed to every presenter report.
     */
    private StickerStatistics mStatistics = new StickerStatistics();

    protected HideLineRecyclerView recyclerView;
    protected GridLayoutManager gridLayoutManager;

    protected StickerListDataAdapter listAdapter;
    /**
     * Four columns by default and eight when unfolded; both the grid and the span lookup read this
     * value.
     */
    private int spanCount = 4;

    private StickerPresenter presenter;
    private View toolBarView;
    private SuitableSizeG2TextView cancelView;
    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView selectAllView;
    private View deleteLayout;
    private View deleteIcon;
    private View deleteText;
    private CustomAlertDialog deleteDialog;
    protected DataLoadView dataLoadView;

    /**
     * The previous page id is stored under the extra key "StickerFavoriteListActivity", and
     * onCreate reads it back with the same key.
     */
    public static void start(Context context, String prePageId) {
        Intent intent = new Intent(context, StickerFavoriteListActivity.class);
        intent.putExtra("StickerFavoriteListActivity", prePageId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.editor_activity_stickers_manager);

        initViews();
        // The presenter field is only assigned in setPresenter, so the loadStickers call on the
        // next line relies on this constructor calling setPresenter with itself.
        new StickerPresenter(this);
        // These arguments match the reload that runs after an unfavorite succeeds.
        presenter.loadStickers(0, 0, 0, false);

        presenter.getLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResource((Resource<StickerLikeStatusBean>)o);
            }

            public void handleResource(Resource<StickerLikeStatusBean> res) {
                // Only a successful result with data and localFlag 200 counts. Any other result is
                // ignored and the current selection stays as it is.
                if(res != null && res.status == Status.SUCCESS && res.data != null
                    && res.data.localFlag == 200) {
                    ScreenUtils.showToast(BaseApplication.getAppContext(), R.string.music_collect_cancel_success);
                    if (listAdapter != null) {
                        // The selected rows are removed locally at once and the selection UI is
                        // reset, then a reload fetches the list again and replaces the items
                        // through setItems.
                        listAdapter.deleteSelected();
                    }
                    updateSelectionUi();
                    presenter.loadStickers(0, 0, 0, false);
                }
            }
        });

        // A guest with no network gets the no-network view and a hidden list. The load already
        // requested still runs, and signed-in users who are offline get no special view here.
        if(UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            if(!NetworkUtils.isConnected(this)) {
                Debugger.logError(TAG, "loadData, network error.");
                recyclerView.setVisibility(View.GONE);
                dataLoadView.showNoNetwork();
            }
        }

        if(getIntent() != null) {
            mStatistics.setPrePageId(getIntent().getStringExtra("StickerFavoriteListActivity"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and dismisses a dialog that is still showing, so it does not
        // outlive its window.
        presenter.release();
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * The views are looked up before they are used, and setDeleteEnabled needs the three delete
     * views found first. dataLoadView is looked up last, and nothing in this method uses it.
     */
    private void initViews() {
        deleteLayout = findViewById(R.id.ll_delelte);
        deleteIcon = findViewById(R.id.iv_delete);
        deleteText = findViewById(R.id.tv_delete);

        toolBarView = findViewById(R.id.draft_select_tool_bar);
        cancelView = toolBarView.findViewById(R.id.select_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = toolBarView.findViewById(R.id.select_title);
        titleView.setText(R.string.editor_to_choose_stickers);
        FontSizeAdaptiveHelper.applyAutoSize(titleView, 16, 12, 2, 0, 0, 2);
        selectAllView = toolBarView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listAdapter != null) {
                    listAdapter.toggleSelectAll();
                    // The select-all click is only reported when an adapter exists; the UI is
                    // refreshed in either case.
                    presenter.reportStickerClick("select_all", mStatistics, null, null);
                }
                updateSelectionUi();
            }
        });

        recyclerView = findViewById(R.id.oversea_sticker_list);
        spanCount = 4;
        //监听配置(屏幕尺寸)变化
        ResponsiveUIConfig.getDefault(this).getUiConfig().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleUiConfig((UIConfig) o);
            }

            // Unfolded gives 8 columns and folded gives 4; any other state keeps the current
            // count. spanCount is written even when the manager is still null, so a manager built
            // later starts from the latest value.
            public void handleUiConfig(UIConfig uiConfig) {
                if(FolderConstants.isUnfolded()) {
                    spanCount = 8;
                } else if(FolderConstants.isFolded()) {
                    spanCount = 4;
                }

                if(gridLayoutManager != null) {
                    gridLayoutManager.setSpanCount(spanCount);
                }
            }
        });

        gridLayoutManager = new NoPredictAnimGridLayoutManager(this, spanCount);
        // Both tips row types span the full width, and spanCount is read on each call so they
        // follow fold changes. listAdapter is assigned further down, but the lookup is only asked
        // during layout, which needs an attached adapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (listAdapter.getItemViewType(position) == R.layout.item_sticker_list_tips) {
                    return spanCount;
                } else if(listAdapter.getItemViewType(position) == R.layout.item_sticker_manager_list_tips) {
                    return spanCount;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Adds a 10dp gap under every item; no horizontal gap is added.
        StickerItemNewDecoration divider = new StickerItemNewDecoration((int) getResources().getDimension(R.dimen.dp_10));
        recyclerView.addItemDecoration(divider);

        listAdapter = new StickerListDataAdapter(this);
        listAdapter.setItemClickListener(itemClickListener);
        // Turning off change animations lets a toggled item redraw in place without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        }
        listAdapter.setSelectOnClick(false);
        listAdapter.setAllowDoubleClick(true);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        // Delete starts dimmed and disabled until something is selected.
        setDeleteEnabled(false);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick();
            }
        });

        dataLoadView = findViewById(R.id.oversea_sticker_unavailable_layout);
    }

    private BaseRecyclerViewAdapter.OnItemClickListener itemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {
        @Override public void onItemClicked(BaseRecyclerViewAdapter recyclerAdapter, View view, int position, Object data) {
            // Clicking a row toggles its selection. The adapter's select-on-click flag is set back
            // to false on every click, then the selection UI is updated. The other callbacks do
            // nothing, and a long click returns false, so it is not consumed.
            StickerListDataAdapter adapter = (StickerListDataAdapter)recyclerAdapter;
            //选中或反选贴纸
            adapter.toggleSelection(position);
            //重置贴纸点击状态
            adapter.setSelectOnClick(false);
            updateSelectionUi();
        }

        @Override public void onItemSelected(BaseRecyclerViewAdapter recyclerAdapter, View view, int position, Object data, boolean fromLongClick) {}

        @Override public void onItemDeselected(BaseRecyclerViewAdapter recyclerAdapter, int position, int lastPosition, Object data) {}

        @Override public boolean onItemLongClicked(BaseRecyclerViewAdapter recyclerAdapter, View view, int position, Object data) {
            return false;
        }
    };

    /**
     * Example: 3 of 5 selected shows the numbered title with 3, the select-all label and an
     * enabled delete button; with all 5 selected the button reads unselect all. Without an adapter
     * nothing changes.
     */
    private void updateSelectionUi() {
        if (listAdapter == null) {
            return;
        }
        if (listAdapter.isAllSelected()) {
            selectAllView.setText(R.string.draft_unselect_all);
        } else {
            selectAllView.setText(R.string.draft_select_all);
        }
        int selectedCount = listAdapter.getSelectedCount();
        if (selectedCount > 0) {
            titleView.setText(getString(R.string.draft_select_num_title, listAdapter.getSelectedCount()));
        } else {
            titleView.setText(R.string.editor_to_choose_stickers);
        }
        setDeleteEnabled(selectedCount > 0);
    }

    /**
     * The enabled flag controls clicks, and the alpha only shows the state: 1 when enabled, 0.3
     * when disabled.
     */
    private void setDeleteEnabled(boolean enabled) {
        deleteLayout.setEnabled(enabled);
        if (enabled) {
            deleteIcon.setAlpha(1f);
            deleteText.setAlpha(1f);
        } else {
            deleteIcon.setAlpha(0.3f);
            deleteText.setAlpha(0.3f);
        }
    }

    @Override
    public void onCategoriesLoaded(List<StickerCategoryBean> categories) {

    }

    @Override
    public void onStickerListLoaded(List stickers, HttpResponseData<StickerResponseData> response) {
        if(listAdapter != null) {
            // Items are replaced whatever the response code. The empty-state view is shown only
            // for a 200 response with a null or empty list.
            listAdapter.setItems(buildItems(stickers, response));
        }

        if(response != null && response.getCode() == 200) {
            if(stickers == null || stickers.isEmpty()) {
                dataLoadView.showNoData(getString(R.string.oversea_text_no_sticker), getString(R.string.editor_tips_stickers_empty));
            }
        }
    }

    /**
     * build sticker items from the stickers list
     */
    private List<BaseItemData> buildItems(List<? extends StickerEntity> talkStickers, HttpResponseData<StickerResponseData> response) {
        // Every sticker becomes an item_sticker_list row. Once the 100th sticker is added, a
        // full-width manager tips row is inserted, but only when there are more than 100 stickers,
        // the response category id is 0 and its number is above 100. Example: 150 stickers with
        // number 150 give stickers at rows 0 to 99, the tips at row 100 and stickers at rows 101
        // to 150, for 151 rows in all.
        List<BaseItemData> items = new ArrayList<>();
        if (talkStickers != null) {
            final int N = talkStickers.size();
            int cnt = 0;

            if(listAdapter != null) {
                // The tips flag is cleared first, so a reload that no longer qualifies removes it.
                listAdapter.setShowManagerTips(false);
            }
            for (int i = 0; i < N; i++) {
                StickerEntity sticker = talkStickers.get(i);

                items.add(new BaseItemData(sticker, R.layout.item_sticker_list));

                cnt++;
                if(cnt == 100  && N > 100 && response != null
                    && response.getData() != null && response.getData().getCategoryId() == 0 && response.getData().getNumber() > 100) {
                    // The tips row holds its own layout id as a string, since it has no sticker
                    // data.
                    items.add(new BaseItemData("" + R.layout.item_sticker_manager_list_tips, R.layout.item_sticker_manager_list_tips));
                    if(listAdapter != null) {
                        listAdapter.setShowManagerTips(true);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onListError(int errorCode, HttpResponseData<StickerResponseData> response) {
        // Only a connected device with a 200 response clears the list and shows the empty state
        // without its image. Any other error leaves the current list in place.
        if(NetworkUtils.isConnected(this)) {
            if(response != null && response.getCode() == 200) {
                if (listAdapter != null) {
                    listAdapter.clearItems();
                }

                dataLoadView.setImageVisibility(View.GONE);
                dataLoadView.showNoData(getString(R.string.oversea_text_no_sticker), getString(R.string.editor_tips_stickers_empty));
            }
        }
    }

    @Override
    public void setPresenter(IStickerContract.Presenter presenter) {
        // Any presenter that is not a StickerPresenter throws ClassCastException here.
        this.presenter = (StickerPresenter)presenter;
    }

    private void onDeleteClick() {
        presenter.reportStickerClick("delete_click", mStatistics, null, null);
        // The dialog is built once and reused. Its confirm button reads the adapter's selection at
        // click time, so each reuse acts on the current selection.
        if (deleteDialog == null) {
            deleteDialog = CustomAlertDialog.createDeleteDialog(StickerFavoriteListActivity.this, 5);
            deleteDialog.setMessage(R.string.editor_tips_stickers_todelete)
                .setNeutralButton(R.string.editor_cancel_unfavorited, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (listAdapter != null) {
                            List<BaseItemData> selected = listAdapter.getSelectedItems();
                            confirmUnfavorite(selected);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Cancel only reports the click; the dialog closes and the selection is
                        // kept.
                        presenter.reportStickerClick("cancel", mStatistics, null, null);
                    }
                });
        }
        deleteDialog.show();
    }

    private void confirmUnfavorite(List<BaseItemData> items) {
        // An empty or null selection sends no request.
        if (items == null || items.isEmpty()) {
            return;
        }
        StickerLikeStatusBean statusBean = new StickerLikeStatusBean(4);
        statusBean.setIsLike(0/*cancel*/);

        // Null entries are skipped, and ids are taken from both remote and local sticker entities.
        // Other data types add no id, but they stay in the items passed on to the presenter.
        for (BaseItemData item : items) {
            if (item == null || item.data == null) {
                continue;
            }
            if (item.data instanceof StickerEntity) {
                final StickerEntity st = (StickerEntity) item.data;
                statusBean.getIdList().add(st.getStickerId());
            } else if (item.data instanceof LocalStickerEntity) {
                final LocalStickerEntity st = (LocalStickerEntity) item.data;
                statusBean.getIdList().add(st.getStickerId());
            }
        }
        // The result comes back through the live data observed in onCreate, which removes the rows
        // and reloads.
        presenter.likeSticker(statusBean, mStatistics, "confirm", items);
    }
}
