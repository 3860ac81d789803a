/*
 * Backs a row of template slots, each a TemplateMediaPickerData whose data field holds the chosen
 * MediaItem or null while the slot is empty. Picking media goes through addMediaItem, which fills
 * the selected slot and then moves the selection to the first empty slot. The delete icon empties
 * a slot through removeMediaItem and then reports to the listener. A long press switches to remove
 * mode and marks draggingPosition, whose thumbnail is hidden, and moveItem swaps slot contents
 * step by step before animateMove slides the visible thumbnails. The public flags animating,
 * removeMode, draggingPosition and lastFilledPosition are shared with callers and read on every
 * bind, so their changes show only after a notify call.
 */
package com.coloros.videoeditor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.editor.pojo.template.TemplateMediaPickerData;
import com.coloros.videoeditor.gallery.data.LocalVideo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.IThumbnailLoader;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;

public class TemplateMediaDataAdapter extends BaseRecycleAdapter<TemplateMediaPickerData<MediaItem>> {
    /**
     * Obtained from the system service in the constructor; the long-press handler checks it for
     * null before vibrating.
     */
    private Vibrator vibrator;
    /**
     * Set by moveItem before the animation starts and cleared when the animation ends; while it is
     * true, moveItem returns at once, so only one move runs at a time.
     */
    public boolean animating = false;
    /**
     * Once true, bindData hides the delete and warning icons and the selection highlight on every
     * slot; enterRemoveMode is the only method here that sets it.
     */
    public boolean removeMode = false;
    /**
     * Slot whose thumbnail bindData makes invisible, with -1 meaning none; when a move animation
     * ends it is set to toPosition, so it follows the dragged item.
     */
    public int draggingPosition = -1;
    /**
     * Set by updateLastFilledPosition; stays 0 when no slot qualifies.
     */
    public int lastFilledPosition = 0;
    private OnMediaItemUnSelectListener listener;
    /**
     * Read once in the constructor; flips the sign of every offset in animateMove.
     */
    private boolean isRtl;
    private TextureVideoViewOutlineProvider outlineProvider;
    /**
     * Null until setThumbnailLoader is called; while it is null, bindData shows no thumbnail and
     * recycleThumbnail skips task removal.
     */
    private IThumbnailLoader thumbnailLoader = null;

    public TemplateMediaDataAdapter(Context context, OnMediaItemUnSelectListener listener) {
        super(context, new ArrayList<>());
        this.listener = listener;
        // Rounds thumbnail corners using the dp_8 dimension; one provider is shared by all bound
        // thumbnails.
        this.outlineProvider = new TextureVideoViewOutlineProvider(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        isRtl = ScreenUtils.isLayoutRtl(context);
    }

    public void setThumbnailLoader(IThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_picker_media_item;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, TemplateMediaPickerData<MediaItem> item) {
        bindData(holder, position, (TemplateMediaPickerData) item);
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
     * Rebinds every view of one slot, because a recycled holder may still carry state from another
     * position: index label, duration, thumbnail, icons, click handlers and drag visibility.
     */
    public void bindData(BaseRecycleViewHolder holder, int position, TemplateMediaPickerData<MediaItem> data) {
        ImageView thumbnailView = holder.getView(R.id.thumbnailView);
        ImageView deleteIcon = holder.getView(R.id.delete_button);
        ImageView warnIcon = holder.getView(R.id.img_warning);
        TextView textView = holder.getView(R.id.tv_duration_text);
        TextView index = holder.getView(R.id.template_picker_index);
        String indexText = context.getString(R.string.ai_extract_clip_index);
        // The label is one-based: position 0 is formatted with 1 into the ai_extract_clip_index
        // string.
        indexText = String.format(indexText, position + 1);
        index.setText(indexText);
        textView.setText(data.getDurationText());
        Debugger.logDebug("TemplateMediaDataAdapter", "bindData before thumbnailView.getTag:" + thumbnailView.getTag(R.id.thumbnailView) + ", item:" + data.data + ",position:" + position + ", thumbnailView:" + thumbnailView.hashCode());
        // An empty slot or a missing loader clears the bitmap and sets the tag to an empty string,
        // so a later bind with a real path counts as a change.
        if (thumbnailLoader == null || data.data == null) {
            thumbnailView.setTag(R.id.thumbnailView, "");
            thumbnailView.setImageBitmap(null);
        } else {
            // The view tag caches the file path already requested; loading runs only when the tag
            // is absent or differs, so rebinding the same slot neither restarts the load nor
            // blanks the image.
            if (thumbnailView.getTag(R.id.thumbnailView) == null || !thumbnailView.getTag(R.id.thumbnailView).equals(data.data.getFilePath())) {
                // The old bitmap is cleared first so a recycled view never shows the previous
                // slot's picture while the new one loads.
                thumbnailView.setImageBitmap(null);
                thumbnailView.setTag(R.id.thumbnailView, data.data.getFilePath());
                // Both the thumbnail loader and ImageLoader are given the same view and the same
                // path.
                thumbnailLoader.loadThumbnail(data.data, thumbnailView);
                ImageLoader.getInstance().loadUrl(context, data.data.getFilePath(), thumbnailView);
                thumbnailView.setVisibility(View.VISIBLE);
            }
        }
        thumbnailView.setOutlineProvider(outlineProvider);
        thumbnailView.setClipToOutline(true);
        if (!removeMode) {
            deleteIcon.setVisibility(data.data == null ? View.GONE : View.VISIBLE);
            // selectedPosition comes from the base adapter; addMediaItem and removeMediaItem move
            // it through fillFirstGap.
            if (selectedPosition == position) {
                thumbnailView.setForeground(context.getDrawable(R.drawable.template_item_background_selector));
                index.setTextColor(context.getColor(R.color.white));
            } else {
                thumbnailView.setForeground(null);
                index.setTextColor(context.getColor(R.color.update_btn_skip_text_color));
            }
            // Flags a video shorter than the slot's startTime: the millisecond duration is
            // multiplied by 1000 before comparing, so a 3000 ms clip becomes 3,000,000 and is
            // flagged when startTime is larger.
            if (data.data != null && data.data instanceof LocalVideo && (((LocalVideo) data.data).getDurationMillis() * 1000L) < data.startTime) {
                warnIcon.setVisibility(View.VISIBLE);
            } else {
                warnIcon.setVisibility(View.GONE);
            }
        } else {
            // In remove mode every slot looks the same: no delete icon, no highlight, grey index
            // and no warning.
            deleteIcon.setVisibility(View.GONE);
            thumbnailView.setForeground(null);
            index.setTextColor(context.getColor(R.color.update_btn_skip_text_color));
            warnIcon.setVisibility(View.GONE);
        }
        // The handler keeps the position from this bind; it empties the slot first and calls the
        // listener only when media was actually removed.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaItem mediaItem = removeMediaItem(position);
                if (listener != null && mediaItem != null) {
                    listener.onMediaItemUnselected(position, mediaItem);
                }
            }
        });
        // Long press is wired only when there is more than one slot; a long press on an empty slot
        // is consumed and does nothing.
        if (getItemCount() > 1) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (data.data != null) {
                        if (vibrator != null) {
                            vibrator.vibrate(70);
                        }
                        enterRemoveMode(position);
                    }
                    return true;
                }
            });
        }
        // Translations left by animateMove are reset here; the animation's end rebinds after the
        // data was already swapped, so each view goes back to its own place showing its new
        // content.
        thumbnailView.setTranslationX(0);
        thumbnailView.setTranslationY(0);
        // The dragged slot keeps its layout space but is invisible, leaving a gap where the item
        // is being moved.
        if (draggingPosition == position) {
            thumbnailView.setVisibility(View.INVISIBLE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the listener first, then sets draggingPosition and removeMode before the full
     * rebind, so every visible slot picks up the new state.
     */
    public void enterRemoveMode(int position) {
        listener.onItemRemoveStarted(position);
        this.draggingPosition = position;
        removeMode = true;
        notifyDataSetChanged();
    }

    /**
     * Cancels any pending thumbnail load for the view and resets its tag to an empty string, which
     * forces a fresh load on the next bind; the base recycle handling runs even when the holder or
     * the loader is null.
     */
    public void recycleThumbnail(BaseRecycleViewHolder holder) {
        if (holder != null && thumbnailLoader != null) {
            ImageView thumbnailView = holder.getView(R.id.thumbnailView);
            if (thumbnailView != null) {
                thumbnailLoader.removeTask(thumbnailView);
                thumbnailView.setTag(R.id.thumbnailView, "");
                Debugger.logDebug("TemplateMediaDataAdapter", "onViewRecycled");
            }
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleThumbnail((BaseRecycleViewHolder) holder);
    }

    /**
     * Puts mediaItem into the selected slot. Returns false when there are no slots, the selection
     * is past the end, the slot is null or already filled, or a video is shorter than startTime
     * (same scale rule as the warning icon).
     */
    public boolean addMediaItem(MediaItem mediaItem) {
        if (getItems().isEmpty()) {
            Debugger.logDebug("TemplateMediaDataAdapter", "addMediaItem datalist empty");
            return false;
        }
        int index = getSelectedPosition();
        int dataSize = getItems().size();
        if (index >= dataSize) {
            return false;
        }
        Debugger.logDebug("TemplateMediaDataAdapter", "addMediaItem datalist size" + dataSize + ", position " + index);
        TemplateMediaPickerData data = (TemplateMediaPickerData) getItems().get(index);
        if (data == null) {
            Debugger.logDebug("TemplateMediaDataAdapter", "addMediaItem datalist data == null");
            return false;
        }
        boolean isValidItem = data.data == null;
        if (mediaItem instanceof LocalVideo && (((LocalVideo) mediaItem).getDurationMillis() * 1000L) < data.startTime) {
            isValidItem = false;
        }
        if (isValidItem) {
            data.data = mediaItem;
            notifyItemChanged(index);
            // If every slot is now filled, no gap is found and the selection stays on the slot
            // just filled.
            fillFirstGap();
            return true;
        }
        return false;
    }

    /**
     * Moves slot contents, not slot objects, so each slot keeps its own startTime and duration
     * text. Example from 1 to 3: swaps 1↔2 then 2↔3, so the media from slot 1 ends in slot 3 and
     * the media from slots 2 and 3 shifts to slots 1 and 2.
     */
    public void moveItem(int fromPosition, int toPosition, RecyclerView recyclerView) {
        Debugger.logDebug("TemplateMediaDataAdapter", "fromPosition" + fromPosition + "toPosition" + toPosition);
        // A move that arrives during an animation is dropped, not queued.
        if (animating) {
            return;
        }
        this.animating = true;
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                TemplateMediaPickerData fromData = (TemplateMediaPickerData) getItem(i);
                TemplateMediaPickerData toData = (TemplateMediaPickerData) getItem(i + 1);
                MediaItem temp = (MediaItem) fromData.data;
                fromData.data = toData.data;
                toData.data = temp;
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                TemplateMediaPickerData fromData = (TemplateMediaPickerData) getItem(i);
                TemplateMediaPickerData toData = (TemplateMediaPickerData) getItem(i - 1);
                if (fromData != null && toData != null) {
                    MediaItem temp = (MediaItem) fromData.data;
                    fromData.data = toData.data;
                    toData.data = temp;
                }
            }
        }
        // The data is already in its final order here; the animation only slides the old views,
        // and its end rebinds them.
        animateMove(fromPosition, toPosition, recyclerView);
    }

    /**
     * Slides the on-screen thumbnails for 150 ms. The moved view travels one dp_70 step per
     * position crossed, and each view it passes shifts one step the other way. Forward from 1 to 3
     * with step s: view 1 moves +2s, views 2 and 3 move −s each; in a right-to-left layout every
     * sign flips.
     */
    public void animateMove(int fromPosition, int toPosition, RecyclerView recyclerView) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectAnimator;
        ArrayList<Animator> list = new ArrayList<>();
        if (fromPosition < toPosition) {
            float offset = context.getResources().getDimensionPixelSize(R.dimen.dp_70);
            float first = offset * (toPosition - fromPosition);
            if (isRtl) {
                offset = -offset;
                first = -first;
            }
            for (int i = fromPosition; i <= toPosition; i++) {
                ImageView thumbnailView = getThumbnailView(i, recyclerView);
                // Stops at the first position with no attached holder, so views beyond it get no
                // animator.
                if (thumbnailView == null) {
                    break;
                }
                if (i == fromPosition) {
                    objectAnimator = ObjectAnimator.ofFloat(thumbnailView, "translationX", thumbnailView.getTranslationX(), thumbnailView.getTranslationX() + first).setDuration(150);
                } else {
                    objectAnimator = ObjectAnimator.ofFloat(thumbnailView, "translationX", thumbnailView.getTranslationX(), thumbnailView.getTranslationX() - offset).setDuration(150);
                }
                list.add(objectAnimator);
            }
            // When the animation ends, the full rebind resets the translations and shows the
            // swapped data, and draggingPosition follows the item to its new slot.
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    notifyDataSetChanged();
                    animating = false;
                    draggingPosition = toPosition;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            // Mirrors the forward case: the moved view goes −first and each passed view shifts
            // +offset.
            float offset = context.getResources().getDimensionPixelSize(R.dimen.dp_70);
            float first = offset * (fromPosition - toPosition);
            if (isRtl) {
                offset = -offset;
                first = -first;
            }
            for (int i = fromPosition; i >= toPosition; i--) {
                ImageView thumbnailView = getThumbnailView(i, recyclerView);
                if (thumbnailView == null) {
                    break;
                }
                if (i == fromPosition) {
                    objectAnimator = ObjectAnimator.ofFloat(thumbnailView, "translationX", thumbnailView.getTranslationX(), thumbnailView.getTranslationX() - first).setDuration(150);
                } else {
                    objectAnimator = ObjectAnimator.ofFloat(thumbnailView, "translationX", thumbnailView.getTranslationX(), thumbnailView.getTranslationX() + offset).setDuration(150);
                }
                list.add(objectAnimator);
            }
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    notifyDataSetChanged();
                    animating = false;
                    draggingPosition = toPosition;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        set.playTogether(list);
        set.start();
    }

    /**
     * Returns null when the position has no attached view holder, such as when it is scrolled off
     * screen.
     */
    public ImageView getThumbnailView(int position, RecyclerView recyclerView) {
        ImageView result = null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            result = holder.itemView.findViewById(R.id.thumbnailView);
        }
        return result;
    }

    /**
     * Empties the slot at index and returns its previous media, which may itself be null. The
     * selection then moves to the first empty slot, which is this slot or an earlier one.
     */
    public MediaItem removeMediaItem(int index) {
        if (getItems().isEmpty()) {
            return null;
        }
        Debugger.logDebug("TemplateMediaDataAdapter", "removeMediaItem, index:" + index);
        TemplateMediaPickerData data = (TemplateMediaPickerData) getItems().get(index);
        if (data != null) {
            MediaItem mediaItem = (MediaItem) data.data;
            data.data = null;
            fillFirstGap();
            return mediaItem;
        }
        return null;
    }

    /**
     * Selects the lowest slot that is null or has no media; when every slot is filled, the
     * selection is left unchanged.
     */
    public void fillFirstGap() {
        if (getItems().isEmpty()) {
            return;
        }
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i) == null || ((TemplateMediaPickerData) getItems().get(i)).data == null) {
                setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Scans from the end for the last slot that is null or holds media; with media in slots 0 and
     * 1 of four, the result is 1. On an empty list the old value is kept.
     */
    public void updateLastFilledPosition() {
        if (getItems().isEmpty()) {
            return;
        }
        lastFilledPosition = 0;
        for (int i = getItems().size() - 1; i >= 0; i--) {
            if (getItems().get(i) == null || ((TemplateMediaPickerData) getItems().get(i)).data != null) {
                lastFilledPosition = i;
                break;
            }
        }
    }

    /**
     * Callbacks to the owner: one after the delete icon empties a slot, with that slot's position
     * and its old media, and one when a long press starts remove mode.
     */
    public interface OnMediaItemUnSelectListener {
        void onMediaItemUnselected(int position, MediaItem mediaItem);

        void onItemRemoveStarted(int position);
    }
}
