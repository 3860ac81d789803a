/*
 * Builds and drives the bottom strip of the material import picker: createView inflates the
 * layout, connects a PickerMediaDataAdapter to a horizontal list, attaches drag reordering and
 * prepares a pulsing guide circle. Selection calls go to the adapter, and changes return to the
 * host through the inherited listener. When the hosting MaterialPickerActivity reports isFromEdit,
 * a restricted mode keeps the strip visible, disables the done button and swaps between the item
 * list and a prompt. In that mode refreshPromptState uses lastItemCount to scroll to newly added
 * items. createView must run first, since nearly every member reads views or the adapter it
 * creates.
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

import com.coloros.common.ui.Circle;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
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
public class ImportMaterialSelectPicker extends BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, Object> implements
        PickerMediaDataAdapter.OnMediaItemUnSelectListener {

    /**
     * Start index of the current drag, captured when the drag begins; -1 between drags.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;
    /**
     * Selected count as of the last refreshPromptState, used to tell growth apart from removal.
     */
    private int lastItemCount = 0;

    private TextView tipText;
    private PickerMediaDataAdapter mediaAdapter = null;
    private HorizontalListView mediaListView;
    private RelativeLayout sortLayout;
    private SuitableSizeG2TextView mediaCountText;
    private SuitableSizeG2TextView doneButton;
    /**
     * Shown in place of the item list when nothing is selected; see refreshPromptState.
     */
    private RelativeLayout promptLayout;
    private SuitableSizeG2TextView promptText;
    private RelativeLayout materialListLayout;

    private boolean orderChanged;

    /**
     * True after a drag reorder has been reported to statistics; the only assignment sets it to
     * true.
     */
    public boolean isOrderChanged() {
        return orderChanged;
    }

    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,@NonNull RecyclerView.ViewHolder viewHolder) {
            // Horizontal drag only, with zero swipe flags, so onSwiped stays empty.
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,@NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Adapter data moves first, then the listener gets the same positions. Returning true
            // keeps the drag alive in ItemTouchHelper.
            mediaAdapter.moveMediaItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            if (listener != null) {
                listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // The holder is non-null only when a drag starts; the null call at drag end leaves the
            // start index in place for clearView.
            if (viewHolder != null) {
                dragFromPosition = viewHolder.getAdapterPosition();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Drop index after the drag. For example, an item moved from 1 to the first slot gives
            // from 1 and to 0.
            dragToPosition = viewHolder.getAdapterPosition();
            // 素材顺序发生改变
            if (dragFromPosition != -1 && dragToPosition != -1) {
                dragToPosition = viewHolder.getAdapterPosition();
                // Reported only when the host implements IMaterialPicker and supplies statistics;
                // orderChanged is set in the same branch.
                if (mContext instanceof IMaterialPicker && ((IMaterialPicker) mContext).getStatistics() != null) {
                    MaterialPickStatistics statistics = ((IMaterialPicker) mContext).getStatistics();
                    statistics.dispatchReport(new BaseStatistic.EventReport(
                            statistics.createEvent("media_order")
                            .putParam("order_type", StatisticsHelper.compareSizes(dragFromPosition, dragToPosition))));

                    orderChanged = true;
                }
            }
            // Cleared so the next drag cannot reuse this drag's indexes.
            dragFromPosition = -1;
            dragToPosition = -1;
        }
    });

    private Circle guideCircle;
    private AnimatorSet guideAnimator;

    public ImportMaterialSelectPicker(Context context) {
        super(context, new Object());
    }

    @Override
    public void setPickerData(Object data) {

    }

    @Override
    public View createView(Context context, MaterialPickerListener pickerListener) {
        // Inflated without a parent; the root is returned and also passed to onViewCreated.
        View view = LayoutInflater.from(context).inflate(R.layout.material_bottom_import, null);
        mediaListView = view.findViewById(R.id.media_horizontal_list);
        tipText = view.findViewById(R.id.pick_text_tip);
        mediaAdapter = new PickerMediaDataAdapter(context);
        sortLayout = view.findViewById(R.id.sort_layout);
        mediaCountText = view.findViewById(R.id.media_count_text);
        materialListLayout = view.findViewById(R.id.rt_material_list);
        promptLayout = view.findViewById(R.id.rt_material_prompt);
        promptText = view.findViewById(R.id.tv_prompt);
        // 完成按钮
        doneButton = view.findViewById(R.id.pick_done_button);
        FontSizeAdaptiveHelper.applyAutoSize(promptText, 14, 12, 2, 0, 0);
        // Done passes the adapter's list, in its current dragged order, to onPickDone.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickDone(getSelectedItems());
                }
            }
        });
        // Consumes every touch on the strip so it does not fall through to views below.
        sortLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideCircle = view.findViewById(R.id.guide_circle_in_picker);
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
        guideAnimator.setDuration(1000);
        guideAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        // Unselect callbacks and drag handling are attached once the adapter exists.
        mediaAdapter.setUnSelectListener(this);
        itemTouchHelper.attachToRecyclerView(mediaListView);
        mediaAdapter.setSelectedPosition(0);
        mediaListView.setAdapter(mediaAdapter);
        checkTipTextSize(tipText);
        // Must follow the adapter setup and all view lookups, because the restricted layout reads
        // the selected count and updates the prompt, list and done button views.
        applyRestrictedLayout();
        mediaAdapter.setThumbnailLoader(thumbnailLoader);
        if (pickerListener != null) {
            pickerListener.onViewCreated(view);
        }
        return view;
    }

    private void applyRestrictedLayout() {
        // Restricted mode applies only in a MaterialPickerActivity opened from editing; any other
        // host keeps the default layout.
        if (!(mContext instanceof MaterialPickerActivity) || !((MaterialPickerActivity) mContext).isFromEdit()) {
            return;
        }
        // The strip is forced open, the guide is hidden and the done button is disabled, with its
        // text set to the white text colour.
        setPickViewVisible(View.VISIBLE);
        setGuideVisible(View.GONE);
        doneButton.setEnabled(false);
        doneButton.setTextColor(mContext.getResources().getColor(
                com.coloros.videoeditor.gallery.R.color.bt_text_white_color));
        refreshPromptState(true);
    }

    @Override
    public List<MediaItem> getSelectedItems() {
        // Returns the adapter's list, so onPickDone receives the dragged order.
        return mediaAdapter.getItems();
    }

    @Override
    public void clearSelection() {
        mediaAdapter.clearMediaItems();
    }

    @Override
    public boolean selectItem(MediaItem media) {
        // Unlike the AI picker, this sends no onItemSelected callback. The strip is told of the
        // added item here, in either mode, so its row shows.
        boolean added = mediaAdapter.addMediaItem(media);
        if (added) {
            mediaAdapter.notifyItemAdded();
        }
        return added;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean removeItem(int position) {
        // A negative position means nothing to remove and reports true without touching the
        // adapter.
        if (position < 0) {
            return true;
        }
        // Indexes the adapter's current list, so the position must be below its size.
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
        // In edit mode the prompt is refreshed with whether VISIBLE was requested, and the strip
        // is then kept visible whatever was asked.
        if (mContext instanceof MaterialPickerActivity && ((MaterialPickerActivity) mContext).isFromEdit()) {
            refreshPromptState(viewVisible == View.VISIBLE);
            viewVisible = View.VISIBLE;
        }
        Debugger.logDebug("ImportMaterialSelectPicker", "setPickViewVisible viewVisible:" + viewVisible);
        // The count label is refreshed on every call, even when hiding; with nothing selected, the
        // plural entry for 0 is used with 0 as its argument.
        int count = getSelectedCount();
        String countStr = mContext.getResources().getQuantityString(
                R.plurals.picker_activity_media_count, count, count);
        mediaCountText.setText(countStr);
        sortLayout.setVisibility(viewVisible);
    }

    @Override
    public void setGuideVisible(int viewVisible) {
        int oldVisibility = guideCircle.getVisibility();
        guideCircle.setVisibility(viewVisible);

        // Starts only on the change to visible, so repeat calls do not restart the pulse. Any
        // value other than VISIBLE cancels it, so showing the circle again starts a fresh cycle.
        if (viewVisible == View.VISIBLE && oldVisibility != View.VISIBLE) {
            guideAnimator.start();
        } else if (viewVisible != View.VISIBLE) {
            guideAnimator.cancel();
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
        // Always the same label here, unlike the AI picker's flag-based choice.
        doneButton.setText(mContext.getResources().getString(R.string.editor_material_lib_select_ok));
    }

    public void refreshPromptState(boolean isFromEdit) {
        if(mContext instanceof MaterialPickerActivity){
            // The prompt wording depends on whether the activity was reached through an AI jump;
            // other hosts keep the current text.
            String string = ((MaterialPickerActivity) mContext).isFromAiJump()
                    ? mContext.getResources().getString(R.string.editor_material_lib_generate_remind_ai) :
                    mContext.getResources().getString(R.string.editor_material_lib_generate_remind);
            promptText.setText(string);
        }
        // Exactly one of the list and the prompt is visible: the list when at least one item is
        // selected, the prompt otherwise.
        if (getSelectedCount() > 0) {
            materialListLayout.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        } else {
            materialListLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
        }
        // When the count has grown since the last refresh, the list scrolls to the newest item
        // (selectItem has told the adapter). For example, going from 2 to 3 items scrolls to
        // index 2. Removals only update lastItemCount.
        if(getSelectedCount() > lastItemCount){
            mediaListView.scrollToPosition(mediaAdapter.getSelectedCount() - 1);
        }
        lastItemCount = getSelectedCount();
    }


    @Override
    public void onMediaItemUnSelected(int mediaPosition, MediaItem mediaItem) {
        if (listener != null) {
            listener.onItemUnselected(mediaPosition, mediaItem);
        }
    }

    /**
     * Shrinks the tip to the small text size when its measured width exceeds the screen width less
     * the list's start padding. For example, a 1080 px screen with 48 px padding leaves 1032 px,
     * so a 1100 px tip is resized. Missing or empty text is left as is.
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
            Debugger.logDebug("ImportMaterialSelectPicker", "checkTipTextSize,resize");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
                    R.dimen.picker_tip_text_size_small));
        }
    }
}
