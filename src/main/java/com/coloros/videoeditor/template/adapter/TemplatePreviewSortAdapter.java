/*
 * A RecyclerView adapter that shows a horizontal strip of clip thumbnails, each labelled with its
 * 1-based position and its duration, and lets the user pick one by tap or long press and reorder
 * by dragging. Taps and long presses go through selectItem, which updates currentSelection, tells
 * the DragListener, and repaints the old and new thumbnails. moveItem reorders the shared clip
 * list and then calls animateMove, which slides the thumbnails by translationX and rebinds
 * everything when the slide ends. The public flags interactionLocked, animating and dragging are
 * shared with outside code and change what binding and the touch handlers do.
 */
package com.coloros.videoeditor.template.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.engine.utils.ImageFrameLoad;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.ClipSortData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 排序图片
 */
public class TemplatePreviewSortAdapter extends RecyclerView.Adapter<TemplatePreviewSortAdapter.SortViewHolder> {

    private static final String TAG = "TemplatePreviewSortAdapter";

    /**
     * Vibration length in milliseconds, used on a long press.
     */
    private static final long VIBRATE_DURATION = 70L;

    /**
     * Length in milliseconds of each thumbnail slide in animateMove.
     */
    private static final long ANIM_DURATION = 150L;

    /**
     * Adapter index of the highlighted clip; setClips resets it to NO_POSITION, so nothing is
     * highlighted until a selection is made.
     */
    private int currentSelection = RecyclerView.NO_POSITION;

    private DragListener dragListener = null;

    private Context context;

    private List<ClipSortData> clips = new ArrayList<>();

    private Vibrator vibrator;

    /**
     * Set only when a long press happens and a vibrator exists; every touch-down clears it again.
     */
    public boolean longPressed;

    /**
     * Set by startDrag; while it is true, binding hides the selected thumbnail and all warning
     * icons.
     */
    public boolean dragging;

    private RecyclerView recyclerView;

    /**
     * While true, the click, long-click and touch-down handlers do nothing.
     */
    public boolean interactionLocked = false;

    /**
     * Stops moveItem from starting a second reorder while a slide is still running; the animator
     * set's end callback clears it.
     */
    public boolean animating = false;

    /**
     * When true, animateMove reverses the sign of every horizontal offset so thumbnails slide the
     * right way in right-to-left layouts.
     */
    private boolean rtl;

    /**
     * Loads thumbnails during binding; release() frees it.
     */
    private ImageFrameLoad frameLoader;

    /**
     * Built once in the constructor from the dp_8 dimension and shared by every thumbnail, which
     * binding clips to this outline.
     */
    private TextureVideoViewOutlineProvider outlineProvider;

    private ImageView selectedIcon;


    /**
     * 排序项视图
     *
     */
    public class SortViewHolder extends RecyclerView.ViewHolder {

        public SuitableSizeG2TextView iconText; //! 排序标志
        public ImageView iconImage; //! 视频缩略图
        public SuitableSizeG2TextView durationText; //! 时长
        public RelativeLayout templateLayout;
        public ImageView warningIcon; //! 警告图标
        public FrameLayout imageContainer; //! 图片容器

        /**
         * Looks up each child view once so binding and selection updates can reach it directly.
         */
        public SortViewHolder(View itemView) {
            super(itemView);
            iconText = (SuitableSizeG2TextView) itemView.findViewById(R.id.icon_text);
            iconImage = (ImageView) itemView.findViewById(R.id.img_icon);
            durationText = (SuitableSizeG2TextView) itemView.findViewById(R.id.txt_time);
            templateLayout = (RelativeLayout) itemView.findViewById(R.id.template_layout);
            warningIcon = (ImageView) itemView.findViewById(R.id.img_warning);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.img_container);
        }
    }

    /**
     * 拖动监听事件
     *
     */
    public interface DragListener {

        /**
         * Called each time setCurrentSelection stores a new index, including after a reorder.
         */
        void onSelectionChanged(int position);

        /**
         * Called from startDrag only when the touched item is already the current selection.
         */
        void onDragStarted(SortViewHolder drawerView);

        /**
         * Called on each touch-down before a drag is attempted.
         */
        void onDragReset();

        /**
         * Receives the clip at the newly selected index after a tap, a long press or
         * updateSelection.
         */
        void onClipSelected(ClipSortData clip);

        /**
         * item selected
         *
         * @param position 位置
         * @param selected true when selected by a long press
         */
        void onItemSelected(int position, boolean selected);
    }

    public TemplatePreviewSortAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.outlineProvider = new TextureVideoViewOutlineProvider(this.context.getResources().getDimensionPixelSize(R.dimen.dp_8));
        // The result is null-checked before use, and a long press still selects when no vibrator
        // is available.
        this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        this.rtl = ScreenUtils.isLayoutRtl(context);
        frameLoader = new ImageFrameLoad();
    }


    @Override
    public TemplatePreviewSortAdapter.SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortViewHolder(LayoutInflater.from(context).inflate(R.layout.item_template_preview_sort, parent, false));
    }

    /**
     * The listeners capture the bound position, so after a reorder they stay stale until the item
     * is bound again.
     */
    @Override
    public void onBindViewHolder(final SortViewHolder holder, final int position) {
        final ClipSortData clipSortData = clips.get(position);
        // A long press selects the item first, so the following startDrag sees it as the current
        // selection and can start a drag.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!interactionLocked) {
                    if (vibrator != null) {
                        vibrator.vibrate(VIBRATE_DURATION);
                        longPressed = true;
                    }
                    selectItem(position, true);
                    startDrag(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!interactionLocked) {
                    selectItem(position, false);
                }
            }
        });
        // On touch-down a drag starts at once only if the touched item is already selected;
        // returning false lets click and long-click handling go on.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!interactionLocked && event.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                    cancelDrag();
                    startDrag(holder);
                }
                return false;
            }
        });

        // For example, position 0 shows "1" inserted into the paragraph string.
        holder.iconText.setText(context.getString(R.string.paragraph, String.valueOf(position + 1)));
        holder.iconText.setVisibility(View.VISIBLE);
        // The thumbnail is taken from the clip file at its trim-in point.
        frameLoader.loadIcon(holder.iconImage, clipSortData.getClipFilePath(), clipSortData.getTrimIn());
        if (position == currentSelection) {
            holder.iconImage.setForeground(context.getDrawable(R.drawable.sort_item_foreground));
            selectedIcon = holder.iconImage;
            if (dragging) {
                // INVISIBLE keeps the slot's space while the dragged thumbnail is hidden.
                holder.iconImage.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.iconImage.setForeground(context.getDrawable(R.drawable.sort_item_mask_foreground));
            holder.iconImage.setVisibility(View.VISIBLE);
        }
        holder.iconImage.setOutlineProvider(outlineProvider);
        holder.iconImage.setClipToOutline(true);
        // animateMove leaves thumbnails shifted, so binding resets the translation once the
        // reordered data is shown in place.
        holder.iconImage.setTranslationX(0);
        holder.iconImage.setTranslationY(0);
        holder.durationText.setText(clipSortData.getDurationText());
        if (clipSortData.isIsWarning() && !dragging) {
            holder.warningIcon.setVisibility(View.VISIBLE);
        } else {
            holder.warningIcon.setVisibility(View.GONE);
        }

    }

    public void release() {
        if (frameLoader != null) {
            frameLoader.release();
        }
    }

    @Override
    public int getItemCount() {
        return clips != null ? clips.size() : 0;
    }

    /**
     * A null list is ignored. Otherwise the list is stored without copying, so moveItem reorders
     * the caller's list. The selection is cleared without telling the listener.
     */
    public void setClips(List<ClipSortData> clips) {
        if (clips != null) {
            this.currentSelection = RecyclerView.NO_POSITION;
            this.clips = clips;
            selectedIcon = null;
            notifyDataSetChanged();
        }
    }

    public List<ClipSortData> getClips() {
        return clips;
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Bubbles the clip from fromPosition to toPosition by swapping neighbours, and swaps duration
     * and durationText at each step so those values stay with the slot, not the clip. For example,
     * from 1 to 3 it swaps (1,2) then (2,3). The clip that was at 1 ends at 3 and the clips at 2
     * and 3 move down one place, while slots 1, 2 and 3 keep their old durations. If an animation
     * is running, nothing changes.
     */
    public void moveItem(int fromPosition, int toPosition, RecyclerView recyclerView) {
        Debugger.logDebug(TAG, "fromPosition" + fromPosition + "toPosition" + toPosition);
        if (animating) {
            return;
        }
        // Set before the slide starts; when fromPosition equals toPosition, animateMove still runs
        // a zero-length move whose end callback clears this flag.
        animating = true;
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                ClipSortData fromItem = clips.get(i);
                ClipSortData toItem = clips.get(i + 1);
                String tmpString = fromItem.getDurationText();
                fromItem.setDurationText(toItem.getDurationText());
                toItem.setDurationText(tmpString);
                long tmpLong = fromItem.getDuration();
                fromItem.setDuration(toItem.getDuration());
                toItem.setDuration(tmpLong);
                Collections.swap(clips, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                ClipSortData fromItem = clips.get(i);
                ClipSortData toItem = clips.get(i - 1);
                String tmpString = fromItem.getDurationText();
                fromItem.setDurationText(toItem.getDurationText());
                toItem.setDurationText(tmpString);
                long tmpLong = fromItem.getDuration();
                fromItem.setDuration(toItem.getDuration());
                toItem.setDuration(tmpLong);
                Collections.swap(clips, i, i - 1);
            }
        }
        animateMove(fromPosition, toPosition);
    }

    /**
     * Returns null when the position is not laid out on screen.
     */
    public ImageView getItemImageView(int position) {
        SortViewHolder viewHolder = (SortViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        ImageView iconImage = null;
        if (viewHolder != null) {
            iconImage = viewHolder.iconImage;
        }
        return iconImage;
    }

    /**
     * animate move
     *
     * @param fromPosition from
     * @param toPosition to
     */
    public void animateMove(int fromPosition, int toPosition) {
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> ayas = new ArrayList<>();
        if (fromPosition < toPosition) {
            float offset = context.getResources().getDimensionPixelSize(R.dimen.dp_70);
            // For example, if dp_70 is 210 px, moving from 1 to 3 slides the dragged view 420 px
            // forward and views 2 and 3 back 210 px each.
            float draggingViewOffset = offset * (toPosition - fromPosition);
            if (rtl) {
                offset = -offset;
                draggingViewOffset = -draggingViewOffset;
            }
            for (int i = fromPosition; i <= toPosition; i++) {
                ImageView targetView = getItemImageView(i);
                if (targetView == null) {
                    // Thumbnails past the first off-screen one get no animation, but the rebind at
                    // the end still shows them in their new order.
                    break;
                }
                ObjectAnimator aa;
                if (i == fromPosition) {
                    aa = ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTranslationX(), targetView.getTranslationX() + draggingViewOffset).setDuration(ANIM_DURATION);
                } else {
                    aa = ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTranslationX(), targetView.getTranslationX() - offset).setDuration(ANIM_DURATION);
                }
                ayas.add(aa);
            }
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Rebinding shows the reordered data and resets the translations set by the
                    // slide.
                    notifyDataSetChanged();
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.playTogether(ayas);
            animatorSet.start();
        } else {
            float offset = context.getResources().getDimensionPixelSize(R.dimen.dp_70);
            // Mirror of the forward case: the dragged view moves back by the full distance and
            // each view in between moves forward by one slot.
            float draggingViewOffset = offset * (fromPosition - toPosition);
            if (rtl) {
                offset = -offset;
                draggingViewOffset = -draggingViewOffset;
            }
            for (int i = fromPosition; i >= toPosition; i--) {
                ImageView targetView = getItemImageView(i);
                if (targetView == null) {
                    break;
                }
                ObjectAnimator aa;
                if (i == fromPosition) {
                    aa = ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTranslationX(), targetView.getTranslationX() - draggingViewOffset).setDuration(ANIM_DURATION);
                } else {
                    aa = ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTranslationX(), targetView.getTranslationX() + offset).setDuration(ANIM_DURATION);
                }
                ayas.add(aa);
            }
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyDataSetChanged();
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.playTogether(ayas);
            animatorSet.start();
        }
        // Runs right away rather than when the slide ends, so the selection follows the moved clip
        // at its new index.
        setCurrentSelection(toPosition);
    }


    /**
     * update preview selection
     *
     * @param position 当前item的位置
     */
    public void updateSelection(int position) {
        Debugger.logDebug(TAG, "upDataPosition " + position);
        int oldPosition = currentSelection;
        if (position != oldPosition) {
            setCurrentSelection(position);
            notifyClipSelected(position);
            setItemSelected(oldPosition, false);
            setItemSelected(position, true);
        }
    }

    /**
     * set item selected
     *
     * @param selectPosition 当前位置
     * @param selected flag
     */
    public void setItemSelected(int selectPosition, boolean selected) {
        // If the item is on screen, its foreground is swapped directly; if not, notifyItemChanged
        // rebinds it later and binding picks the foreground from currentSelection.
        SortViewHolder viewHolder = (SortViewHolder) recyclerView.findViewHolderForAdapterPosition(selectPosition);
        if (viewHolder != null) {
            Drawable foreground;
            if (selected) {
                foreground = context.getDrawable(R.drawable.sort_item_foreground);
                viewHolder.iconImage.setForeground(foreground);
            } else {
                foreground = context.getDrawable(R.drawable.sort_item_mask_foreground);
                viewHolder.iconImage.setForeground(foreground);
            }
        } else {
            notifyItemChanged(selectPosition);
        }
    }

    private boolean startDrag(SortViewHolder holder) {
        // Uses the layout position, so the check compares where the view is drawn against
        // currentSelection.
        int selectPosition = holder.getLayoutPosition();
        Debugger.logDebug(TAG, "dragItem mCurrentSelection :"
                + currentSelection + " selectPosition" + selectPosition);
        if (dragListener != null && currentSelection == selectPosition) {
            dragListener.onDragStarted(holder);
            dragging = true;
            return true;
        }
        return false;
    }


    private void setCurrentSelection(int position) {
        this.currentSelection = position;
        Debugger.logDebug(TAG, "mCurrentSelection :" + currentSelection);
        // Copies the listener into a local before the null check and the call.
        DragListener listener = dragListener;
        if (listener != null) {
            listener.onSelectionChanged(position);
        }
    }

    private void notifyClipSelected(int position) {
        ClipSortData sortModel = clips.get(position);
        dragListener.onClipSelected(sortModel);

    }

    private void cancelDrag() {
        DragListener listener = dragListener;
        if (listener != null) {
            listener.onDragReset();
        }
    }

    /**
     * Does nothing when the item is already selected. It stores the new index first, then notifies
     * the listener, then repaints the old and new thumbnails.
     */
    private void selectItem(final int position, final boolean longPress) {
        int oldPosition = currentSelection;
        if (oldPosition != position) {
            setCurrentSelection(position);
            notifyClipSelected(position);
            dragListener.onItemSelected(position, longPress);
            setItemSelected(oldPosition, false);
            setItemSelected(position, true);
        }
    }

}
