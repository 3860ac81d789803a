/*
 * Screen that lists generated stories in a two-column grid and lets the user either open one in
 * the editor or select several for deletion. onCreate wires the views, subscribes to the
 * ViewModel's story list, selection, conversion status and loading LiveData, and then asks it to
 * load. After that, those observers drive each screen change. A tap in normal mode starts a
 * network conversion whose COMPLETE or FAILED status opens EditorActivity. A long-press in edit
 * mode starts a DragSelectTouchListener range selection that is mirrored into the adapter and the
 * ViewModel. Visible-item exposure is reported one second after the list settles, through a
 * debounced Rx timer.
 */
package com.coloros.videoeditor.wonderfulstory;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.WonderfulStoryEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.impl.WonderfulStoryStatistics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WonderfulStoryActivity extends BaseActivity {

    private static final String TAG = "WonderfulStoryActivity_TAG";
    private GridLayoutManager mLayoutManager;
    private WonderfulStoryAdapter mAdapter;
    private NearRecyclerView mRecyclerView;
    private WonderfulStoryViewModel mViewModel;
    private View mEmptyLayout;
    private LinearLayout mDeleteLayout;
    private SuitableSizeG2TextView mEditorButton;
    private View mBackButton;
    private View mDeleteButton;
    private CustomAlertDialog mDeleteDialog;
    private CustomAlertDialog mConvertingDialog;
    private ConstraintLayout mLoadingLayout;
    private String mPrePageId;
    private int mStoryId;
    private Disposable mExposeDisposable;

    /**
     * initViews runs before observeViewModel because the observers use the view fields. Observers
     * are attached before loadStories asks for data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_wonderful_story);
        mViewModel = ViewModelProviders.of(this).get(WonderfulStoryViewModel.class);
        readPrePageId();
        initViews();
        observeViewModel();
        loadData();
    }

    /**
     * Source page id for the statistics reports; null when the launching intent lacks the extra.
     */
    private void readPrePageId() {
        Intent data = getIntent();
        mPrePageId = data.getStringExtra("pre_page_id");
    }


    /**
     * Each return to the screen schedules a fresh exposure report for whatever is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scheduleExposeReport();
    }

    /**
     * Disposes the pending exposure timer so its callback cannot run after destruction, and
     * cancels any conversion in progress.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeExposeTask();
        cancelConverting();
        mViewModel.clear();
    }

    private void loadData() {
        mViewModel.loadStories();
    }

    private void observeViewModel() {
        mViewModel.getStoryList().observe(this, new Observer<List<WonderfulStoryEntity>>() {
            @Override
            public void onChanged(List<WonderfulStoryEntity> stories) {
                // A null or empty list shows the empty layout and skips both statistics reports.
                if (stories == null || stories.isEmpty()) {
                    showEmptyView();
                    return;
                }
                Debugger.d(TAG, "data onChanged，data size = " + stories.size());
                showStories(stories);
                reportPageShow();
                scheduleExposeReport();
            }
        });

        mViewModel.getSelectedStories().observe(this, new Observer<List<WonderfulStoryEntity>>() {
            @Override
            public void onChanged(List<WonderfulStoryEntity> stories) {
                Debugger.d(TAG, "selectedStory onChanged");
                // Delete stays disabled and dimmed to 30% alpha while nothing is selected.
                if (stories == null || stories.isEmpty()) {
                    mDeleteButton.setEnabled(false);
                    mDeleteButton.setAlpha(0.3f);
                } else {
                    mDeleteButton.setEnabled(true);
                    mDeleteButton.setAlpha(1.0f);
                }
            }
        });
        // Seeds an empty selection so the delete button starts disabled. This also replaces any
        // selection value a retained ViewModel still held.
        mViewModel.getSelectedStories().setValue(new ArrayList<>());

        mViewModel.getConvertStatus().observe(this, new Observer<WonderfulStoryViewModel.ConvertStatus>() {
            @Override
            public void onChanged(WonderfulStoryViewModel.ConvertStatus convertStatus) {
                if (convertStatus == null) {
                    return;
                }
                Debugger.d(TAG, "ConvertStatus onChanged: " + convertStatus);
                // COMPLETE and FAILED both lead to the editor, and DEFAULT and any other status do
                // nothing.
                switch (convertStatus) {
                    case COMPLETE:
                        onConvertComplete();
                        break;
                    case FAILED:
                        onConvertFailed();
                        break;
                    case CONVERTING:
                        showConvertingDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // LiveData replays its latest value to a new observer. Resetting to DEFAULT keeps a status
        // left in a retained ViewModel from reopening the editor or the dialog.
        mViewModel.getConvertStatus().setValue(WonderfulStoryViewModel.ConvertStatus.DEFAULT);

        mViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {

                // A null value counts as not loading.
                if (isLoading != null && isLoading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * A failed conversion still opens the editor, just as a successful one does.
     */
    private void onConvertFailed() {
        dismissConvertingDialog();
        openEditor();
    }

    private void onConvertComplete() {
        dismissConvertingDialog();
        openEditor();

    }

    private void showStories(List<WonderfulStoryEntity> stories) {
        mAdapter.setItems(stories);
        mEmptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEditorButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the edit button means edit mode cannot be entered while there are no stories.
     */
    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mEditorButton.setVisibility(View.GONE);
    }

    private void initViews() {
        initActionBar();
        initDeleteButton();
        initDeleteDialog();
        initConvertingDialog();
        initRecyclerView();
        mEmptyLayout = findViewById(R.id.rl_wonderful_story_empty_data_layout);
        mLoadingLayout = findViewById(R.id.cl_wonderful_story_loading_layout);
    }

    /**
     * Cancelling and any dismissal both go to cancelConverting, which acts only while the
     * ViewModel reports a conversion in progress.
     */
    private void initConvertingDialog() {
        mConvertingDialog = CustomDialogHelper.createProgressDialog(this,
                getResources().getString(R.string.picker_selected_template_for_you), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelConverting();
                    }
                });
        mConvertingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelConverting();
            }
        });
    }


    /**
     * When a conversion is running, this cancels the task and closes the dialog, whose dismiss
     * listener then calls back in here.
     */
    private void cancelConverting() {
        if (mViewModel.isConverting()) {
            mViewModel.cancelConvertTask();
            dismissConvertingDialog();
        }
    }

    private void showConvertingDialog() {
        mConvertingDialog.show();
    }

    private void dismissConvertingDialog() {
        mConvertingDialog.dismiss();
    }


    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.rv_wonderful_story);
        mLayoutManager = new GridLayoutManager(this, 2);
        // Header and footer positions span both columns, and each story item takes one column.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeaderPosition(position) || mAdapter.isFooterPosition(position) ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new WonderfulStoryAdapter(this, new ArrayList<>());
        mAdapter.setOnItemClickListener(new WonderfulStoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, WonderfulStoryEntity story, boolean clickFromEdit) {
                onStoryClick(position, story, clickFromEdit);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Change animations are turned off so the notifyItemChanged calls for selection and use
        // status redraw items in place, without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }

        // One listener instance is shared: long-press anchors it through onDragSelect, and it
        // receives touches as an item touch listener.
        final DragSelectTouchListener dragSelectListener = new DragSelectTouchListener();
        mAdapter.setOnItemLongClickListener(new WonderfulStoryAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, WonderfulStoryEntity story, boolean isEditMode) {
                onDragSelect(position, dragSelectListener, isEditMode);
            }
        });
        mRecyclerView.addOnItemTouchListener(dragSelectListener);
        dragSelectListener.setOnSelectListener(new DragSelectTouchListener.OnSelectListener() {
            @Override
            public void onSelectChange(int startIndex, int endIndex, boolean isSelected) {
                Debugger.d(TAG, "onSelectChange start = " + startIndex + ", end = " + endIndex);

                // Positions from the drag listener are used directly as indices into the adapter's
                // item list. A range that ends on the footer is cut back by one, so the footer is
                // neither marked nor looked up. Each item in the range is then passed to the
                // ViewModel's updateSelection.
                List<WonderfulStoryEntity> selectedList = mAdapter.getItems();
                if (mAdapter.isFooterPosition(endIndex)) {
                    endIndex --;
                }
                mAdapter.setRangeSelected(startIndex, endIndex, isSelected);
                for (int start = startIndex; start <= endIndex; start++) {
                    mViewModel.updateSelection(selectedList.get(start));
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Exposure is measured only once scrolling stops, not during drags or flings.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleExposeReport();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * While loading, the edit button is disabled and the loading layout replaces both the list and
     * the empty layout.
     */
    private void showLoading() {
        mEditorButton.setEnabled(false);
        mEmptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the grid again and leaves the empty case to the story list observer.
     */
    private void hideLoading() {
        mEditorButton.setEnabled(true);
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    private void initDeleteDialog() {
        mDeleteDialog = CustomAlertDialog.createDeleteDialog(this, 5);
        final String deleteTip = getString(R.string.wonderful_story_delete_tip);
        mDeleteDialog.setMessage(deleteTip)
                .setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteConfirm();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeleteCancel();
                    }
                });
    }

    /**
     * Cancelling leaves edit mode, clears the ViewModel's selection and rebinds every item so the
     * selection marks are redrawn.
     */
    private void onDeleteCancel() {
        mDeleteDialog.dismiss();
        exitEditMode();
        mViewModel.clearSelection();
        mAdapter.notifyDataSetChanged();
    }

    private void onDeleteConfirm() {
        mDeleteDialog.dismiss();
        exitEditMode();
        mViewModel.deleteSelectedStories();
    }

    private void initDeleteButton() {
        mDeleteLayout = findViewById(R.id.ll_wonderful_story_delete);
        mDeleteButton = findViewById(R.id.tv_wonderful_story_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    private void showDeleteDialog() {
        mDeleteDialog.show();
    }


    private void initActionBar() {
        mBackButton = findViewById(R.id.tv_wonderful_story_action_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mEditorButton = findViewById(R.id.tv_wonderful_story_action_bar_editor);
        mEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button enters edit mode or, while already selecting, acts as Cancel
                // with the same effect as the dialog's cancel button.
                if (mAdapter.getSelectMode()) {
                    onDeleteCancel();
                } else {
                    enterEditMode();
                }
            }
        });
    }

    /**
     * Edit mode hides the back button, relabels the edit button as Cancel and shows the delete
     * bar. exitEditMode undoes each of these.
     */
    private void enterEditMode() {
        mAdapter.setSelectMode(true);
        mBackButton.setVisibility(View.GONE);
        mEditorButton.setText(getString(R.string.common_cancel));
        mDeleteLayout.setVisibility(View.VISIBLE);
    }

    private void exitEditMode() {
        mAdapter.setSelectMode(false);
        mBackButton.setVisibility(View.VISIBLE);
        mEditorButton.setText(getString(R.string.wonderful_story_editor));
        mDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * Long-press starts a drag only in edit mode. The anchor item is selected in the adapter and
     * the ViewModel here because the drag listener never reports its anchor position.
     */
    private void onDragSelect(int position, DragSelectTouchListener dragSelectListener, boolean enabled) {
        if (!enabled) {
            return;
        }
        mAdapter.setItemSelected(position, true);
        mViewModel.updateSelection(mAdapter.getItems().get(position));
        dragSelectListener.startDragSelect(position);
    }

    /**
     * In edit mode a tap toggles the item's selection flag and syncs it to the ViewModel.
     * Otherwise the tap marks the story used, redraws it, starts a conversion and reports the
     * click.
     */
    private void onStoryClick(int position, WonderfulStoryEntity story, boolean isEditMode) {
        if (isEditMode) {
            story.setSelected(!story.isSelected());
            mAdapter.notifyItemChanged(position);
            mViewModel.updateSelection(story);
        } else {
            mViewModel.updateUseStatus(story);
            mAdapter.notifyItemChanged(position);
            convertStory(story);
            reportStoryClick(position, story);
        }
    }

    /**
     * Without a network connection only a toast is shown and mStoryId keeps its previous value.
     * Otherwise the conversion starts and the story id is kept for the statistics written in
     * openEditor.
     */
    private void convertStory(WonderfulStoryEntity story) {
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(this, R.string.template_operation_no_network);
        } else {
            mViewModel.startConvertTask(story);
            mStoryId = story.getId();
        }
    }

    /**
     * Launches the editor in AI mode with a converted file, using the ViewModel's template index
     * as the music id. It then records the last converted story id for statistics.
     */
    private void openEditor() {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("expId", "");
        intent.putExtra("expParam", "");
        intent.putExtra("editor_is_from_import_clip", false);
        intent.putExtra("editor_has_convert_file", true);
        intent.putExtra("import_add_is_normal_compile", true);
        intent.putExtra("editor_is_ai_editor", true);
        intent.putExtra("editor_music_id", mViewModel.getTemplateIndex());
        intent.putExtra("import_add_is_normal_compile", true);
        startActivity(intent);
        StatisticDataHelper.getInstance().put("wonderful_story_id", mStoryId);
    }


    /**
     * Reports which story types are available, as a map from the story manager, together with the
     * source page id.
     */
    private void reportPageShow() {
        Map<String, Boolean> obtainType = WondefulStoryManager.getInstance().getStoryAvailability();
        WonderfulStoryStatistics statistics = new WonderfulStoryStatistics();
        statistics.initWithContext(this);
        statistics.setPrePageId(mPrePageId);
        statistics.reportHighlightAssert(obtainType);
    }

    private void reportStoryClick(int position, WonderfulStoryEntity story) {
        WonderfulStoryStatistics statistics = new WonderfulStoryStatistics();
        statistics.initWithContext(this);
        statistics.setPrePageId(mPrePageId);
        statistics.reportClick("story", String.valueOf(story.getId()));
    }

    private void reportEvent(String storyIds) {
        WonderfulStoryStatistics statistics = new WonderfulStoryStatistics();
        statistics.initWithContext(this);
        statistics.setPrePageId(mPrePageId);
        statistics.reportExpose(storyIds);
    }

    /**
     * Nulling the field after disposal makes repeated calls do nothing.
     */
    private void disposeExposeTask() {
        if (mExposeDisposable != null) {
            mExposeDisposable.dispose();
            mExposeDisposable = null;
        }
    }

    /**
     * Debounced: each call disposes the previous timer, so only the last call within one second
     * produces a report. After the delay, children with more than half their height visible are
     * collected. Child i is matched to the first visible position plus i and is skipped when that
     * index is past the end of the list. The result is encoded as a JSON array such as
     * [{"item_type":"story","item_id":12}]. An empty result becomes an empty string, which is
     * still passed to reportEvent. The map step runs on the timer's scheduler, and only
     * reportEvent is moved to the main thread.
     */
    private void scheduleExposeReport() {
        disposeExposeTask();
        mExposeDisposable = Flowable.timer(1L, TimeUnit.SECONDS)
                .map(new Function<Long, String>() {
                    @Override
                    public String apply(Long aLong) throws Exception {
                        List<WonderfulStoryEntity> exposeData = new ArrayList<>();
                        int childCount = mRecyclerView.getChildCount();
                        List<WonderfulStoryEntity> stories = mAdapter.getItems();
                        View childView;
                        for (int i = 0; i < childCount; i++) {
                            childView = mRecyclerView.getChildAt(i);
                            if (childView == null) {
                                Debugger.e(TAG, "childView[" + i + "] is null");
                                continue;
                            }
                            int visiblePercent = getVisiblePercent(childView);
                            int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                            if (visiblePercent > 50 && (firstPosition + i) < stories.size()) {
                                exposeData.add(stories.get(firstPosition + i));
                            }
                        }
                        if (exposeData.isEmpty()) {
                            return "";
                        }
                        JsonArray array = new JsonArray();
                        for (WonderfulStoryEntity story : exposeData) {
                            JsonObject json = new JsonObject();
                            json.addProperty("item_type", "story");
                            json.addProperty("item_id", story.getId());
                            array.add(json);
                        }
                        return array.toString();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String storyIds) throws Exception {
                        Debugger.d(TAG, "report expose storyIds = " + storyIds);
                        reportEvent(storyIds);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Debugger.e(TAG, "report expose task error! msg = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Percentage of the view's height inside its visible rect, using integer arithmetic. For
     * height 300, a top clipped at rect.top 120 gives 100 * 180 / 300 = 60, and a bottom cut at
     * rect.bottom 90 gives 30. An unclipped view stays at 100.
     */
    private int getVisiblePercent(View v) {
        Rect rect = new Rect();
        v.getLocalVisibleRect(rect);
        final int height = v.getHeight();

        int percent = 100;
        if (rect.top > 0) {
            percent = 100 * (height - rect.top) / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            percent = 100 * rect.bottom / height;
        }
        return percent;
    }

}
