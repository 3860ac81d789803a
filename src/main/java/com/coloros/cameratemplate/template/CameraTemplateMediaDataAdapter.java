/*
 * Adapter for the row of template slots. Each slot is a TemplateMediaPickerData whose data is null
 * while empty or holds the chosen SimplePickerItem. addMediaItem fills the selected slot and moves
 * the selection to the next empty slot after it. removeItemAt empties a slot and moves the
 * selection back to the first empty slot up to it, and removeMediaItem wraps it and tells the
 * listener. bindItem draws each slot and highlights it, wires the delete button through a confirm
 * dialog, and sends thumbnail taps to the listener. A non-empty selectionList takes over
 * highlighting from the single selected position.
 */
package com.coloros.cameratemplate.template;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.editor.pojo.SimplePickerItem;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the media slots of a camera template picker.
 */
public class CameraTemplateMediaDataAdapter
        extends BaseRecycleAdapter<TemplateMediaPickerData<SimplePickerItem>> {
    private static final String TAG = "CameraTemplateMediaDataAdapter";
    private ImageLoader imageLoader;
    /**
     * Receives removals from removeMediaItem and thumbnail taps from bindItem; either callback is
     * skipped while it is null.
     */
    private OnMediaItemUnSelectListener unselectListener;
    /**
     * One dialog shared by all rows, built on the first delete tap and set back to null after
     * either button, so the next tap builds a fresh one.
     */
    private CustomAlertDialog deleteDialog;
    /**
     * Only read in bindItem, so a change shows once rows are bound again.
     */
    private boolean deletable = true;
    /**
     * Positions to highlight together; when empty, bindItem falls back to the adapter's single
     * selected position.
     */
    private List<Integer> selectionList = new ArrayList<>();

    public CameraTemplateMediaDataAdapter(Context context,
            OnMediaItemUnSelectListener listener) {
        super(context, new ArrayList<>());
        imageLoader = ImageLoader.getInstance();
        this.unselectListener = listener;
    }

    /**
     * Returns false only for a negative position; clearing an already empty slot still returns
     * true but skips the listener, since deleteItem is then null.
     */
    public boolean removeMediaItem(final int position, boolean isCancel) {
        if (position < 0) {
            Debugger.logDebug(TAG, "onClick position error");
            return false;
        }
        SimplePickerItem deleteItem = removeItemAt(position);
        Debugger.logDebug(TAG, "onClick deleteItem :" + (deleteItem == null));
        List<TemplateMediaPickerData<SimplePickerItem>> tempDataList = getItems();
        boolean hasSelect = false;
        for (int i = 0; i < tempDataList.size(); i++) {
            TemplateMediaPickerData pickerData = tempDataList.get(i);
            if (pickerData != null && pickerData.data != null) {
                if (deleteItem != null
                        && ((SimplePickerItem)pickerData.data).srcFilePath.equalsIgnoreCase(
                                deleteItem.srcFilePath)) {
                    hasSelect = true;
                }
            } else {
                Debugger.logDebug(TAG, "onClick pickerData empty");
            }
        }
        Debugger.logDebug(TAG, "onMediaRemove hasSelect: " + hasSelect);
        if (unselectListener != null && deleteItem != null) {
            unselectListener.onMediaUnselectedWithFlag(position, deleteItem, isCancel);
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_picker_item;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getSelectionList() {
        return selectionList;
    }

    /**
     * Copies the given contents into the adapter's own list and rebinds every row so the highlight
     * refreshes; clear() runs first, so passing the list from getSelectionList would empty it
     * before the copy.
     */
    public void setSelectionList(List<Integer> selectionList) {
        this.selectionList.clear();
        this.selectionList.addAll(selectionList);
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position,
            final TemplateMediaPickerData<SimplePickerItem> data) {
        ImageView thumbnailView = (ImageView)holder.getView(R.id.thumbnailView);
        ImageView deleteView = (ImageView)holder.getView(R.id.delete_button);
        // The delete button shows only on a filled slot while deleting is allowed.
        deleteView.setVisibility(data.data != null && deletable ? View.VISIBLE : View.GONE);
        TextView txtDuration = (TextView)holder.getView(R.id.tv_duration_text);
        TextView tvIndex = (TextView)holder.getView(R.id.template_picker_index);
        // Slot numbers shown are one-based: position 0 shows "1".
        tvIndex.setText(String.valueOf(position + 1));
        txtDuration.setText(data.getDurationText());
        Drawable drawableDefault = context.getDrawable(R.drawable.camera_template_picker_background);
        Debugger.logDebug(TAG, "bindData before thumbnailView.getTag:" + thumbnailView
                .getTag(R.id.thumbnailView) + ", item:" + data.data + ",position:" + position
                + ", thumbnailView:" + thumbnailView.hashCode());
        // An empty slot resets the tag to "", so when a filled slot later binds to this recycled
        // view its path no longer matches and the image loads again.
        if (imageLoader == null || data.data == null) {
            thumbnailView.setTag(R.id.thumbnailView, "");
            thumbnailView.setImageDrawable(drawableDefault);
        } else {
            // A recycled view keeps the path of its last load in its tag; the image is reloaded
            // only when the path differs, and cleared first so the previous row's picture doesn't
            // show while loading.
            if (thumbnailView.getTag(R.id.thumbnailView) == null || !thumbnailView
                    .getTag(R.id.thumbnailView).equals(data.data.srcFilePath)) {
                thumbnailView.setImageBitmap(null);
                thumbnailView.setTag(R.id.thumbnailView, data.data.srcFilePath);
                imageLoader.loadWithPlaceholder(this.context, data.data.srcFilePath, thumbnailView,
                        R.drawable.camera_template_picker_background);
            }
        }
        boolean isSelect = true;
        // With selectionList [1, 3], only rows 1 and 3 are marked selected; with an empty list
        // only the row equal to selectedPosition is.
        if (selectionList != null && selectionList.size() > 0) {
            isSelect = false;
            for (int integer : selectionList) {
                if (integer == position) {
                    isSelect = true;
                    break;
                }
            }
            thumbnailView.setSelected(isSelect);
        } else {
            isSelect = selectedPosition == position;
            thumbnailView.setSelected(isSelect);
        }

        // Set on every bind, so the click acts on this row's current data object.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog == null) {
                    deleteDialog = CustomAlertDialog.createDeleteDialog(context, 5);
                    deleteDialog.setCanceledOnTouchOutside(false);
                    deleteDialog.setMessage(R.string.camera_template_delete_clip);
                }
                // The buttons are set again on each tap, so their lambdas act on the row tapped
                // now, not on the row that first built the dialog.
                deleteDialog.setPositiveButton(R.string.draft_delete,
                        (dialog, which) -> {
                            // The index is looked up when the button is pressed, not taken from
                            // the bound position, which may be stale by then; if data is no longer
                            // in the list, indexOf gives -1 and removeMediaItem rejects it.
                            final int index = getItems().indexOf(data);
                            CameraTemplateMediaDataAdapter.this.removeMediaItem(index, true);
                            deleteDialog = null;
                        })
                        .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                            deleteDialog = null;
                        });
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unselectListener != null) {
                    // Reports the tap with the bound position and the slot's item, which is null
                    // for an empty slot.
                    unselectListener.onMediaUnselected(position, data.data);
                }
            }
        });
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * Fills the selected slot. It returns false when the list is empty, the selected position is
     * at or past the end, the slot is null or already filled, or a video is shorter than the
     * slot's startTime. For example, a 2000 video for a slot with startTime 3000 is refused, while
     * a picture is always accepted by an empty slot.
     */
    public boolean addMediaItem(SimplePickerItem item) {
        if (getItems().isEmpty()) {
            Debugger.logDebug(TAG, "addMediaItem datalist empty");
            return false;
        }
        final int position = getSelectedPosition();
        int size = getItems().size();
        // Only the upper bound is checked, so the selected position must not be negative when this
        // is called.
        if (position >= size) {
            return false;
        }
        Debugger.logDebug(TAG, "addSimplePickerItem data size:" + size + ", position "
                + position);
        TemplateMediaPickerData<SimplePickerItem> pickerItem = getItems().get(position);
        if (pickerItem == null) {
            Debugger.logError(TAG, "addSimplePickerItem datalist data == null");
            return false;
        }
        boolean selectAble = pickerItem.data == null;
        if (!item.isPicture() && item.duration < pickerItem.startTime) {
            selectAble = false;
        }
        if (selectAble) {
            pickerItem.data = item;
            notifyItemChanged(position);
            // With slots [A, empty, B, empty] and position 1, filling slot 1 moves the selection
            // to 3; if no later slot is empty, the selection stays put.
            for (int i = position + 1; i < size; i++) {
                TemplateMediaPickerData<SimplePickerItem> tempData = getItems().get(i);
                if (tempData == null || tempData.data == null) {
                    Debugger.logDebug(TAG, "addMediaItem select i:" + i);
                    setSelectedPosition(i);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the slot and returns its item, or null if the list is empty, the slot is null or it
     * was already empty; index must be below the item count.
     */
    public SimplePickerItem removeItemAt(int index) {
        if (getItems().isEmpty()) {
            return null;
        }
        Debugger.logDebug(TAG, "removeSimplePickerItem, index:" + index);
        TemplateMediaPickerData<SimplePickerItem> pickerItem = getItems().get(index);
        if (pickerItem != null) {
            SimplePickerItem item = pickerItem.data;
            pickerItem.data = null;
            // Selection goes to the first empty slot before index, or to index itself: with [A,
            // empty, C], removing 2 selects 1; with [A, B, C], removing 1 selects 1.
            for (int i = 0; i < index; i++) {
                if (getItems().get(i) == null || getItems().get(i).data == null) {
                    setSelectedPosition(i);
                    return item;
                }
            }
            setSelectedPosition(index);
            return item;
        }
        return null;
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * onMediaUnselectedWithFlag follows a removal and carries its isCancel flag; onMediaUnselected
     * follows a thumbnail tap.
     */
    public interface OnMediaItemUnSelectListener {
        void onMediaUnselectedWithFlag(int position, SimplePickerItem mediaItem, boolean isCancel);

        void onMediaUnselected(int position, SimplePickerItem mediaItem);
    }
}
