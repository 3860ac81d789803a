/*
 * Builds and drives the bottom strip of an AI material picker: createView inflates the layout,
 * connects a PickerMediaDataAdapter to a horizontal list, attaches drag-to-reorder and prepares a
 * pulsing guide circle. Selection calls from the host go straight to the adapter, and changes flow
 * back out through the inherited listener (selected, unselected, moved, done). The drag callback
 * shares dragFromPosition and dragToPosition between its drag-start and drag-end hooks, so that it
 * reports one reorder event per drag. createView must run before any other method, since almost
 * every member reads views or the adapter that it creates.
 */
package com.coloros.videoeditor.picker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.ui.Circle;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.ui.adapter.PickerMediaDataAdapter;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.List;

/**
 * 选择素材具体实现
 *
 */
public class AiMaterialSelectPicker extends BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, Object> implements
        PickerMediaDataAdapter.OnMediaItemUnSelectListener {

    /**
     * Adapter index where the current drag began. It is set when a drag starts and read when it
     * ends; -1 means no drag is in progress.
     */
    private int dragFromPosition = -1;
    /**
     * Adapter index where the dragged item ended up. It only has meaning inside clearView, which
     * resets both drag fields to -1 afterwards.
     */
    private int dragToPosition = -1;
    private TextView tipText;
    private PickerMediaDataAdapter mediaAdapter = null;
    private HorizontalListView mediaListView;
    private RelativeLayout sortLayout;
    private SuitableSizeG2TextView mediaCountText;
    private SuitableSizeG2TextView doneButton;
    /**
     * Set once a drag reorder has been reported to statistics; the only assignment here sets it to
     * true.
     */
    private boolean orderChanged;
    /**
     * Handles long-press drag reordering in the media strip; createView attaches it to the list.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Items can only be dragged sideways, matching the horizontal list. A swipe flag of
            // zero disables swipe-to-dismiss, so onSwiped is never reached.
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,@NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // The adapter reorders its data first, then the listener receives the same pair of
            // positions. Returning true tells ItemTouchHelper the move was accepted, so it keeps
            // tracking the drag.
            mediaAdapter.moveMediaItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            if (listener != null) {
                listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) { }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // ItemTouchHelper passes a holder when a drag starts and null when it ends. So only
            // the start position is captured here, and it survives until clearView.
            if (viewHolder != null) {
                dragFromPosition = viewHolder.getAdapterPosition();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs once when the drag finishes, and the holder's position is now the drop index.
            // For example, dragging the item at 0 to the third slot gives from 0 and to 2.
            dragToPosition = viewHolder.getAdapterPosition();
            // 素材顺序发生改变
            if (dragFromPosition != -1 && dragToPosition != -1) {
                dragToPosition = viewHolder.getAdapterPosition();
                // The report is sent only when the hosting context implements IMaterialPicker and
                // supplies statistics; without them orderChanged also stays as it was.
                if (mContext instanceof IMaterialPicker && ((IMaterialPicker) mContext).getStatistics() != null) {
                    MaterialPickStatistics statistics = ((IMaterialPicker) mContext).getStatistics();
                    statistics.dispatchReport(new BaseStatistic.EventReport(
                            statistics.createEvent("media_order")
                            .putParam("order_type", StatisticsHelper.compareSizes(dragFromPosition, dragToPosition))));
                    orderChanged = true;
                }
            }
            // Reset so that a stale start index cannot pair with the drop of a later drag.
            dragFromPosition = -1;
            dragToPosition = -1;
        }
    });

    private Circle guideCircle;
    private AnimatorSet guideAnimator;

    private View bottomView;

    public AiMaterialSelectPicker(Context context) {
        // The base class stores a fresh placeholder object as its data; this picker ignores
        // setPickerData.
        super(context, new Object());
    }

    @Override
    public void setPickerData(Object data) {

    }

    @Override
    public List<MediaItem> getSelectedItems() {
        // The adapter's list is the selection in strip order, so reorders made by dragging show up
        // here.
        return mediaAdapter.getItems();
    }

    @Override
    public void clearSelection() {
        mediaAdapter.clearMediaItems();
    }

    @Override
    public boolean selectItem(MediaItem media) {
        // Only a successful add triggers onItemSelected, with the last index of the list as its
        // position: adding to a strip of two items reports position 2.
        boolean result = mediaAdapter.addMediaItem(media);
        if (result && listener != null) {
            listener.onItemSelected(media, mediaAdapter.getItems().size() - 1);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // This picker does not use ids; every position yields 0.
        return 0;
    }

    @Override
    public boolean removeItem(int position) {
        // A negative position counts as nothing to remove and reports true without touching the
        // adapter.
        if (position < 0) {
            return true;
        }
        // The position indexes the adapter's current list, so it must be below the size of
        // getItems().
        MediaItem mediaItem = mediaAdapter.getItems().get(position);
        return mediaAdapter.removeMediaItem(mediaItem);
    }

    @Override
    public int getSelectedCount() {
        return mediaAdapter.getSelectedCount();
    }

    @Override
    public int getMaxSelectCount() {
        // Delegates to the adapter's selected position, which createView initialises to 0.
        return mediaAdapter.getSelectedPosition();
    }

    @Override
    public void setPickViewVisible(int viewVisible) {
        // The strip is shown only when VISIBLE is requested and at least one item is selected. Any
        // other request, including VISIBLE with zero items, hides it with GONE.
        if (viewVisible == View.VISIBLE && getSelectedCount() > 0) {
            int count = getSelectedCount();
            // The plural form is chosen by count. For example, three selected items use the plural
            // entry for 3, with 3 also filled in as the format argument.
            String countStr = mContext.getResources().getQuantityString(
                    R.plurals.picker_activity_media_count, count, count);
            mediaCountText.setText(countStr);
            sortLayout.setVisibility(viewVisible);
        } else {
            viewVisible = View.GONE;
        }
        sortLayout.setVisibility(viewVisible);
    }

    @Override
    public void setGuideVisible(int viewVisible) {
        int oldVisibility = guideCircle.getVisibility();
        guideCircle.setVisibility(viewVisible);
        // The animation starts only on a change from not visible to visible, so repeated VISIBLE
        // calls do not restart it.
        if (viewVisible == View.VISIBLE && oldVisibility != View.VISIBLE) {
            guideAnimator.start();
        }
    }

    @Override
    public int getPickViewVisibility() {
        return sortLayout.getVisibility();
    }

    @Override
    public void showTipText() {
        // tipText is null until createView runs; the visibility check skips a redundant update.
        if (tipText == null) {
            return;
        }
        if (tipText.getVisibility() == View.VISIBLE) {
            return;
        }
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTipText() {
        // Same null guard as showTipText; if the tip is already GONE there is nothing to do.
        if (tipText == null) {
            return;
        }
        if (tipText.getVisibility() == View.GONE) {
            return;
        }
        tipText.setVisibility(View.GONE);
    }

    @Override
    public TextView getDoneButton() {
        return doneButton;
    }

    @Override
    public void updateDoneButtonText() {
        if (doneButton == null) {
            return;
        }
        // A remote config flag chooses between two labels for the done button.
        if (CommonConfigMgr.getInstance().isFeatureEnabled("key_ai_material_button_ab_test_rnd_result")) {
            doneButton.setText(R.string.picker_activity_text_pick_done);
        } else {
            doneButton.setText(R.string.editor_material_lib_select_ok);
        }
    }

    @Override
    public void onMediaItemUnSelected(int mediaPosition, MediaItem mediaItem) {
        // Called by the adapter, which registers this picker in createView, and forwarded
        // unchanged to the host listener.
        if (listener != null) {
            listener.onItemUnselected(mediaPosition, mediaItem);
        }
    }

    @Override
    public int getSortLayoutHeight() {
        // Overrides the base height with a dimension specific to this AI layout.
        return mContext.getResources().getDimensionPixelOffset(R.dimen.ai_picker_sort_layout_height);
    }

    @Override
    public View createView(Context context, MaterialPickerListener pickerListener) {
        // Inflated without a parent; the caller gets the root both as the return value and through
        // onViewCreated.
        bottomView = LayoutInflater.from(context).inflate(R.layout.ai_material_bottom_import, null);
        mediaListView = bottomView.findViewById(R.id.media_horizontal_list);
        tipText = bottomView.findViewById(R.id.pick_text_tip);
        mediaAdapter = new PickerMediaDataAdapter(context, R.layout.ai_picker_sort_media_item);
        sortLayout = bottomView.findViewById(R.id.ai_sort_layout);
        mediaCountText = bottomView.findViewById(R.id.media_count_text);
        // 完成按钮
        doneButton = bottomView.findViewById(R.id.pick_done_button);
        // Done hands the adapter's current list, in its dragged order, to the listener.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickDone(getSelectedItems());
                }
            }
        });
        // Consuming every touch keeps taps on the strip's background from reaching views
        // underneath.
        sortLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideCircle = bottomView.findViewById(R.id.guide_circle_in_picker);
        // 设置圆圈动画
        ObjectAnimator alphaAnimator  = ObjectAnimator.ofFloat(guideCircle, "alpha", 1f, 0f);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator scaleXAnimator  = ObjectAnimator.ofFloat(guideCircle, "scaleX", 0f, 1f);
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator scaleYAnimator  = ObjectAnimator.ofFloat(guideCircle, "scaleY", 0f, 1f);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
        guideAnimator = new AnimatorSet();
        // The set's one-second duration applies to each child, so all three properties run in step
        // and loop together.
        guideAnimator.setDuration(1000);
        guideAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        mediaAdapter.setUnSelectListener(this);
        // Drag handling is attached only after the adapter exists, so the item touch helper and
        // the unselect callbacks have a target.
        itemTouchHelper.attachToRecyclerView(mediaListView);
        mediaAdapter.setSelectedPosition(0);
        mediaListView.setAdapter(mediaAdapter);
        // Runs after inflation, so the tip already holds its layout string to measure.
        checkTipTextSize(tipText);
        mediaAdapter.setThumbnailLoader(thumbnailLoader);
        if (pickerListener != null) {
            pickerListener.onViewCreated(bottomView);
        }
        return bottomView;
    }

    /**
     * Shrinks the tip text to the small size when its one-line width exceeds the screen width
     * minus the list's start padding. For example, on a 1080 px screen with 48 px padding, text
     * measuring 1100 px exceeds 1032 px and is resized. Missing or empty text is left alone.
     */
    private void checkTipTextSize(TextView textView) {
        if (textView == null) {
            return;
        }
        if (TextUtil.isEmpty(textView.getText())) {
            return;
        }
        final float textWidth = textView.getPaint().measureText(textView.getText().toString());
        final float screenWidth = ScreenUtils.getScreenWidth() - mContext.getResources()
                .getDimensionPixelOffset(R.dimen.picker_sort_list_padding_start);
        if (textWidth > screenWidth) {
            Debugger.logDebug("AiMaterialSelectPicker", "checkTipTextSize,resize");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                    R.dimen.picker_tip_text_size_small));
        }
    }
}
