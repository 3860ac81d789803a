/*
 * Shows a full-screen, horizontally paged preview of media items opened from a timeline list, and
 * lets the user select, replace or choose the shown item. A caller sets the entry mode and
 * listener, then calls enterPreview or enterPreviewWithItem, which bind child views, fill the
 * pager and animate in from the tapped cell's screen rectangle. currentPosition is kept up to date
 * by the pager's scroll listener, and the select, replace, exit and drag code all read it to find
 * the current item and its matching timeline cell. A mostly vertical downward drag is intercepted:
 * the page follows the finger, shrinks and fades the background, and on release it either springs
 * back or shrinks into its timeline cell. Leaving always ends in removeFromParent, and the
 * resulting detach clears items, listeners and positions.
 */
package com.coloros.videoeditor.gallery.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.AnimationUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.imageloader.MediaPickerThumbnailLoader;
import com.coloros.videoeditor.gallery.timeline.MaterialPreviewAdapter;
import com.coloros.videoeditor.gallery.timeline.TimelineAdapter;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;
import com.coloros.videoeditor.picker.IMaterialPicker;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Material Preview Page
 */
public class PreviewPageView extends RelativeLayout implements MaterialPreviewAdapter.OnPreviewViewOperationListener {
    private static final String TAG = "PreviewPageView";
    /**
     * Smallest scale the dragged page reaches, however far it is pulled down.
     */
    private static final float MIN_SCALE_RATIO = 0.7f;
    /**
     * Downward drag distance in pixels at which the background has faded out completely.
     */
    private static final int MAX_OFFSET = 300;
    /**
     * Fully opaque Drawable alpha; while the background is below this value the view counts as
     * animating.
     */
    private static final int MAX_ALPHA = 255;
    /**
     * Horizontal pager of preview pages, snapped one page at a time by a PagerSnapHelper.
     */
    private RecyclerView previewView;
    private ConstraintLayout headerLayout;
    private MaterialPreviewAdapter previewAdapter;
    private LinearLayoutManager previewLayoutManager;
    private MediaPickerThumbnailLoader thumbnailLoader;
    private TextView backButton;
    private CheckBox selectCheckBox;
    private TextView replaceButton;
    private TimelineRecyclerView timelineView;
    private TimelineAdapter timelineAdapter;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the drag origin; they start at -1
     * and are reset to 0 after an up or cancel.
     */
    private float lastDownX = -1;
    private float lastDownY = -1;
    /**
     * True while the current drag sits at or above its start point; isAnimating treats this as
     * animating.
     */
    private boolean isScrollingUp;
    /**
     * This view's own background, captured in initView; its alpha is what fades during enter, exit
     * and drag.
     */
    private Drawable windowBackground;
    private Window window;
    /**
     * Page view captured when a drag starts; onTouchEvent moves and scales it, and the slide-back
     * code animates it.
     */
    private View currentItemView;
    /**
     * Screen rectangle of the preview image at drag start, restored as the image's clip bounds
     * after the swipe-down exit.
     */
    private Rect previewRect = new Rect();
    /**
     * True only between attach and detach; updateMediaItems does nothing while it is false.
     */
    private boolean enterPreview = false;
    /**
     * Adapter index of the page treated as current; set by the enter methods and onScrolled, and
     * reset to -1 on detach so later bound checks fail.
     */
    private int currentPosition = 0;
    private int lastPosition = 0;
    /**
     * Selection list shared by reference with the caller; checkbox changes add to and remove from
     * it directly.
     */
    private List<MediaItem> selectedItems;
    /**
     * Entry mode flags read by updateSelectState and the click handlers; they must be set through
     * setEnterMode before entering.
     */
    private boolean replaceEnter = false;
    private boolean editMode = false;
    private boolean selectEnter = false;
    private PreviewPageListener listener;

    /**
     * None of the constructors look up child views; initView binds them, and each enter method
     * calls it first.
     */
    public PreviewPageView(Context context) {
        this(context, null);
    }

    public PreviewPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreviewPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Marks the page as live so updateMediaItems may push new data into the adapter.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        enterPreview = true;
    }

    /**
     * Tears the page down after removeFromParent or any other detach, so a later enter starts
     * clean.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Debugger.logDebug(TAG, "onDetachedFromWindow, mEnterPreview = " + enterPreview);
        if (timelineView != null) {
            // Lets the timeline know the preview no longer covers it.
            timelineView.setPreviewPage(false);
        }
        enterPreview = false;
        // Restores transparent system bars on the host window; the context must be an Activity or
        // the cast throws.
        ScreenUtils.setTransparentBars(((Activity) getContext()).getWindow(), true);
        if (previewAdapter != null) {
            // Clearing the items drops the pages so nothing stale is bound on the next enter.
            previewAdapter.setItems(null);
        }
        if (previewView != null) {
            // Each enter method adds this listener again, so removing it here keeps repeated
            // enters from stacking duplicates.
            previewView.removeOnScrollListener(onScrollListener);
            resetViewTransform(previewView);
        }
        // -1 makes every currentPosition bound check fail until an enter method sets a real
        // position.
        currentPosition = -1;
        lastPosition = -1;
    }

    /**
     * Must run before enterPreview or enterPreviewWithItem, since both pass these flags to
     * updateSelectState straight away.
     */
    public void setEnterMode(boolean replaceEnter, boolean editMode, boolean selectEnter) {
        this.replaceEnter = replaceEnter;
        this.editMode = editMode;
        this.selectEnter = selectEnter;
    }

    public void setOnPreviewPageListener(PreviewPageListener listener) {
        this.listener = listener;
    }

    /**
     * Binds child views, the pager layout manager, click handlers and window settings; it runs on
     * every enter, so each step must tolerate repeating.
     */
    private void initView() {
        previewView = findViewById(R.id.preview_recycle_view);
        previewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        previewView.setLayoutManager(previewLayoutManager);
        // attachToRecyclerView throws IllegalStateException if a fling listener is already set,
        // which happens on a second enter; checking first keeps one snap helper.
        if (previewView.getOnFlingListener() == null) {
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(previewView);
        }
        headerLayout = findViewById(R.id.header_layout);
        thumbnailLoader = new MediaPickerThumbnailLoader(true, getContext());

        backButton = findViewById(R.id.preview_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        selectCheckBox = findViewById(R.id.preview_select_checkbox);
        selectCheckBox.setOnClickListener(mPreviewSelectedBoxClickListener);
        replaceButton = findViewById(R.id.btn_preview_replace);
        replaceButton.setOnClickListener(mPreviewSelectedReplaceClickListener);
        // The background is kept so its alpha can be faded during animations and drags.
        windowBackground = getBackground();
        window = ((Activity) getContext()).getWindow();
        // From API 28 the cutout mode is set through public attributes; older builds take the
        // reflection path below for one device brand matched by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            applyDisplayCutoutMode();
        } else {
            if ("Xiaomi".equalsIgnoreCase(SystemUtils.getBrand())) {
                int new_notch = 0;
                try {
                    // The property is read by reflection; any failure is logged and leaves
                    // new_notch at 0, so no extra flags are added.
                    Class SystemProperties = Class.forName("android.os.SystemProperties");
                    Method get = SystemProperties.getMethod("getInt", String.class, int.class);
                    new_notch = (int) get.invoke(null, "ro.miui.notch", 0);
                } catch (Exception e) {
                    Debugger.logDebug(TAG, "initView xiaomi get is notch error");
                }
                if (new_notch == 1) {
                    // Extra flags are added only when the property read returned 1; a reflection
                    // failure here is only logged.
                    try {
                        String methodAddExtraName = "addExtraFlags";
                        Method addExtraFlags = Window.class.getMethod(methodAddExtraName, int.class);
                        // extra window flags for MIUI notch devices
                        addExtraFlags.invoke(window, 1792);
                    } catch (Exception e) {
                        Debugger.logDebug(TAG, "initView xiaomi add extra flags error");
                    }
                }
            }
        }
    }

    /**
     * 全面屏适配 P 以上
     */
    public void applyDisplayCutoutMode() {
        // Uses the window field, which stays null until initView has run.
        WindowManager.LayoutParams attug = window.getAttributes();
        // SHORT_EDGES lets the preview draw into the cutout area along the short edges of the
        // screen.
        attug.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attug);
    }

    private final OnClickListener mPreviewSelectedBoxClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onSelectBoxClick();
        }
    };

    /**
     * CheckBox toggles its checked state before this click handler runs, so isChecked is already
     * the new state, and each rejection toggles it back to undo the user's tap.
     */
    private void onSelectBoxClick() {
        if (previewAdapter == null) {
            Debugger.logError(TAG, "mPreviewSelectedBoxClickListener, mPreviewAdapter is null.");
            return;
        }
        // Out-of-range position, for example -1 after detach, rejects the click and restores the
        // box.
        if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
            Debugger.logError(TAG, "onClick mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
            selectCheckBox.toggle();
            return;
        }
        MediaItem mediaItem = previewAdapter.getMediaItem(currentPosition);
        if (mediaItem == null) {
            Debugger.logError(TAG, "mPreviewSelectedBoxClickListener, mediaItem is null.");
            selectCheckBox.toggle();
            return;
        }
        // Items too short for the editor are refused with a toast, and the box is restored.
        if (!VideoTypeUtils.isLongEnough(mediaItem)) {
            ScreenUtils.showToast(getContext(), R.string.editor_add_video_time_too_short);
            selectCheckBox.toggle();
            return;
        }
        // The cap counts timeline selections plus extras; with 150 selected and 50 extra the sum
        // is 200, so checking is refused, while unchecking is allowed at any count.
        if (timelineAdapter.getSelectedCount() + timelineAdapter.getExtraCount() >= 200
                && selectCheckBox.isChecked()) {
            ScreenUtils.showToast(getContext(), R.string.picker_over_max_count);
            selectCheckBox.toggle();
            return;
        }
        if (selectCheckBox.isChecked()) {
            // contains avoids duplicate entries; the listener is told about the change even when
            // no shared list was given.
            if (selectedItems != null && !selectedItems.contains(mediaItem)) {
                selectedItems.add(mediaItem);
                Debugger.logDebug(TAG, "addMediaItem = " + mediaItem);
            }
            if (listener != null) {
                listener.onItemSelectChanged(mediaItem, true);
            }
        } else {
            if (selectedItems != null) {
                selectedItems.remove(mediaItem);
            }
            Debugger.logDebug(TAG, "removeMediaItem = " + mediaItem);
            if (listener != null) {
                listener.onItemSelectChanged(mediaItem, false);
            }
        }

        // A checked box shows the item's getRotation value as its text; an unchecked box is
        // cleared.
        if (selectCheckBox.isChecked()) {
            selectCheckBox.setText(String.valueOf(mediaItem.getRotation()));
        } else {
            selectCheckBox.setText("");
        }
        // Refreshes the item's timeline cell so its own selection mark matches; getItemPosition
        // gives a negative value when the item is not in the timeline.
        int itemPos = timelineAdapter.getItemPosition(mediaItem);
        if (itemPos >= 0) {
            timelineAdapter.notifyItemChanged(itemPos);
        }
    }

    /**
     * Handles the confirm button; what it does depends on the entry mode set through setEnterMode.
     */
    private final OnClickListener mPreviewSelectedReplaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewAdapter == null) {
                Debugger.logError(TAG, "mPreviewSelectedReplaceClickListener, mPreviewAdapter is null.");
                return;
            }
            if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
                Debugger.logError(TAG, "mPreviewSelectedReplaceClickListener onClick mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
                return;
            }
            MediaItem mediaItem = previewAdapter.getMediaItem(currentPosition);
            if (mediaItem == null) {
                Debugger.logError(TAG, "mPreviewSelectedReplaceClickListener, mediaItem is null.");
                return;
            }
            // The confirm event is reported before validation, so refused taps are also counted.
            reportOperation("comfirm");
            // Items in state 4 or 256 are refused with the too-short toast whatever the mode.
            if (mediaItem.getState() == 4 || mediaItem.getState() == 256) {
                String toastMessage = getContext().getResources().getString(R.string.material_too_short);
                ScreenUtils.showToast(getContext(), toastMessage, Toast.LENGTH_SHORT);
                return;
            }

            // In edit mode only states 0 and 8 are passed on and close the page; any other state
            // is only logged.
            if (editMode) {
                if ((mediaItem.getState() == 0) || (mediaItem.getState() == 8)) {
                    if (listener != null) {
                        listener.onItemChosen(mediaItem);
                    }
                    exitPreview();
                    return;
                }
                Debugger.logError(TAG, "mPreviewSelectedReplaceClickListener, mediaItem is no support editor.");
                return;

            }

            // In select entry the box is forced on and run through the normal select path, whose
            // checks may undo it, and the page closes either way.
            if (selectEnter) {
                selectCheckBox.setChecked(true);
                onSelectBoxClick();
                exitPreview();
                return;
            }
            // In the remaining modes the item goes to the listener and the page stays open.
            listener.onItemChosen(mediaItem);
        }
    };

    /**
     * Keeps the timeline, the selection UI and the reported swipe direction in step with the
     * pager.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (previewAdapter == null) {
                Debugger.logError(TAG, "onScrollStateChanged, mPreviewAdapter is null.");
                return;
            }

            // SETTLING is ignored; work happens when a drag starts and when the pager comes to
            // rest.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Debugger.logDebug(TAG, "onScrollStateChanged, mCurrentPosition = " + currentPosition + ", mLastPosition = " + lastPosition);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A smaller index than lastPosition means the user moved to an earlier page,
                    // which is reported as swipe_right; a larger one is reported as swipe_left.
                    if (currentPosition < lastPosition) {
                        reportOperation("swipe_right");
                    } else if (currentPosition > lastPosition) {
                        reportOperation("swipe_left");
                    }
                    // Brings the matching timeline cell on screen only when it is not already laid
                    // out, so a visible cell does not cause a scroll.
                    int toPosition = timelineAdapter.getItemPosition(previewAdapter.getMediaItem(currentPosition));
                    if (toPosition >= 0 && timelineView.getLayoutManager() != null) {
                        View view = timelineView.getLayoutManager().findViewByPosition(toPosition);
                        if (view == null) {
                            Debugger.logDebug(TAG, "onScrollStateChanged RecyclerView.scrollToPosition., toPosition = " + toPosition);
                            timelineView.scrollToPosition(toPosition);
                        }
                    }
                }
                // Once the old page is fully off screen it is rebound through notifyItemChanged,
                // and only then does lastPosition advance to the current page.
                if (!isPositionVisible(lastPosition)) {
                    previewAdapter.notifyItemChanged(lastPosition);
                    lastPosition = currentPosition;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (previewAdapter == null) {
                Debugger.logError(TAG, "onScrolled, mPreviewAdapter is null.");
                return;
            }
            // currentPosition is the first visible page, so while swiping forward from page 2 to
            // page 3 it stays 2 until page 2 has fully left; swiping back from 3 to 2 switches it
            // to 2 as soon as page 2 peeks in.
            int changedPosition = currentPosition;
            currentPosition = previewLayoutManager.findFirstVisibleItemPosition();
            // The selection UI and toasts update only when the current page actually changes, not
            // on every scroll pixel.
            if (changedPosition != currentPosition) {
                if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
                    Debugger.logError(TAG, "onScrolled mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
                    return;
                }
                MediaItem currentPreviewItem = previewAdapter.getMediaItem(currentPosition);
                if (currentPreviewItem != null && selectedItems != null) {
                    // Needs the shared selection list; after enterPreviewWithItem without an
                    // earlier list this step is skipped.
                    updateSelectState(currentPreviewItem, replaceEnter, editMode, selectedItems.contains(currentPreviewItem));
                    Debugger.logDebug(TAG, "onScrolled : currentPreviewItem.getSupportEditorResult:" + currentPreviewItem.getState());
                    // Outside replace entry, a page in state 1 shows the unsupported-format toast
                    // and one in state 2 shows the too-short toast.
                    if (!replaceEnter) {
                        if (currentPreviewItem.getState() == 1) {
                            ScreenUtils.showToast(getContext(), R.string.material_format_not_support_import);
                        } else if (currentPreviewItem.getState() == 2) {
                            ScreenUtils.showToast(getContext(), R.string.editor_add_video_time_too_short);
                        }
                    }
                }

            }
        }
    };

    public boolean isEnterPreview() {
        return enterPreview;
    }

    /**
     * Update material items
     *
     * @param newItems New media items
     */
    public void updateMediaItems(List<MediaItem> newItems) {
        Debugger.logDebug(TAG, "updateMediaItems size = " + newItems.size());
        if (enterPreview && previewAdapter != null) {
            previewAdapter.setItems(newItems);
            // An empty list closes the page through the activity's back handling.
            if (newItems.isEmpty()) {
                ((Activity) getContext()).onBackPressed();
            }
            if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
                Debugger.logError(TAG, "updateMediaItems mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
                return;
            }
            // Re-applies the selection UI because the item at the kept position may differ after
            // the data change.
            MediaItem currentPreviewItem = previewAdapter.getMediaItem(currentPosition);
            if (selectedItems != null && currentPreviewItem != null) {
                updateSelectState(currentPreviewItem, replaceEnter, editMode, selectedItems.contains(currentPreviewItem));
            }
        }
    }

    /**
     * Inclusive range of laid-out pages; with no children the layout manager gives -1 for both
     * ends.
     */
    private boolean isPositionVisible(int position) {
        int firstPos = previewLayoutManager.findFirstVisibleItemPosition();
        int lastPos = previewLayoutManager.findLastVisibleItemPosition();
        return position >= firstPos && position <= lastPos;
    }

    /**
     * Enter preview page
     *
     * @param timelineView Timeline RecycleView
     * @param position     preview position
     * @param itemView     preview item
     * @param datum        material list
     */
    public void enterPreview(TimelineRecyclerView timelineView, int position, View itemView, List<MediaItem> datum, List<MediaItem> selectedItems) {
        initView();
        if (position < 0 || position >= datum.size()) {
            Debugger.logError(TAG, "enterPreview position out of bound, return., position = " + position + ", size = " + datum.size());
            return;
        }
        Debugger.logDebug(TAG, "enterPreview, pos = " + position + ", itemView = " + itemView);
        this.timelineView = timelineView;
        this.timelineView.setPreviewPage(true);
        timelineAdapter = (TimelineAdapter) this.timelineView.getAdapter();
        currentPosition = position;

        // The caller's list is kept by reference, so selection changes made here show up in it
        // directly.
        this.selectedItems = selectedItems;
        if (this.selectedItems != null) {
            MediaItem currentMediaItem = datum.get(position);
            updateSelectState(currentMediaItem, replaceEnter, editMode, this.selectedItems.contains(currentMediaItem));
        }

        // The adapter is created once and reused by later enters; only its items are replaced each
        // time.
        if (previewAdapter == null) {
            previewAdapter = new MaterialPreviewAdapter(getContext());
            previewAdapter.setListener(this);
            previewAdapter.setThumbnailLoader(thumbnailLoader);
            previewView.setAdapter(previewAdapter);
        }
        previewAdapter.setItems(datum);
        // Jumps straight to the tapped item, and only afterwards attaches the scroll listener,
        // before the enter animation is posted.
        previewView.scrollToPosition(position);
        previewView.addOnScrollListener(onScrollListener);
        startEnterAnimation(itemView);
    }

    /**
     * Enter preview page
     *
     * @param timelineView Timeline RecycleView
     * @param itemView     preview item
     * @param previewItem  preview material item
     */
    public void enterPreviewWithItem(TimelineRecyclerView timelineView, View itemView, MediaItem previewItem, boolean containCurrentItem) {
        initView();
        this.timelineView = timelineView;
        this.timelineView.setPreviewPage(true);
        timelineAdapter = (TimelineAdapter) this.timelineView.getAdapter();
        if (previewAdapter == null) {
            previewAdapter = new MaterialPreviewAdapter(getContext());
            previewAdapter.setListener(this);
            previewAdapter.setThumbnailLoader(thumbnailLoader);
            previewView.setAdapter(previewAdapter);
        }

        updateSelectState(previewItem, replaceEnter, editMode, containCurrentItem);

        List<MediaItem> datum = new ArrayList<>();
        datum.add(previewItem);
        previewAdapter.setItems(datum);
        // With one page the pager always starts at index 0.
        previewView.scrollToPosition(0);
        previewView.addOnScrollListener(onScrollListener);
        startEnterAnimation(itemView);
    }

    /**
     * Show select state
     *
     * @param isReplaceEnter Enter as replace of main timeline
     * @param isContain      Is contained in selected list
     */
    private void updateSelectState(MediaItem mediaItem, boolean isReplaceEnter, boolean isEditMode, boolean isContain) {
        Debugger.logDebug(TAG, "showPreviewEnableChoseState, isReplaceEnter:" + isReplaceEnter + ", isContain: " + isContain);
        if (isReplaceEnter) {
            selectCheckBox.setChecked(false);
            selectCheckBox.setVisibility(GONE);
            replaceButton.setVisibility(VISIBLE);
        } else {
            if (isEditMode) {
                selectCheckBox.setChecked(false);
                selectCheckBox.setVisibility(GONE);
                replaceButton.setVisibility(VISIBLE);
                // Only states 0 and 8 get the enabled button with its start-edit background; any
                // other state hides and disables it.
                if ((mediaItem.getState() == 0) || (mediaItem.getState() == 8)) {
                    Drawable normal = getContext().getDrawable(R.drawable.start_edit_btn_background);
                    replaceButton.setBackground(normal);
                    replaceButton.setEnabled(true);
                } else {
                    replaceButton.setVisibility(GONE);
                    replaceButton.setEnabled(false);
                }

                return;
            }
            // A selected item is shown checked with its getRotation value as text, and the box
            // ends up visible only when the state is 0.
            if (isContain) {
                selectCheckBox.setChecked(true);
                selectCheckBox.setVisibility(VISIBLE);
                selectCheckBox.setText(String.valueOf(mediaItem.getRotation()));
                if (mediaItem.getState() == 0) {
                    selectCheckBox.setVisibility(VISIBLE);
                } else {
                    selectCheckBox.setVisibility(GONE);
                }

            } else {
                // An unselected item gets an empty, enabled box in state 0; in any other state the
                // box is hidden and disabled so it cannot be ticked.
                selectCheckBox.setChecked(false);
                if (mediaItem.getState() == 0) {
                    selectCheckBox.setVisibility(VISIBLE);
                    selectCheckBox.setEnabled(true);
                    selectCheckBox.setText("");
                } else {
                    selectCheckBox.setVisibility(GONE);
                    selectCheckBox.setEnabled(false);
                }
            }
        }
    }

    /**
     * play materials enter preview animation
     *
     * @param itemView Material timeline item view
     */
    private void startEnterAnimation(View itemView) {
        setVisibility(View.VISIBLE);
        setAlpha(0);
        final Rect rect = new Rect();
        // The tapped cell's screen rectangle is captured now, before the preview layout covers the
        // timeline.
        itemView.getGlobalVisibleRect(rect);
        // Posting waits for the pager to lay out, so the animation has a measured target view to
        // grow.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.animateFromRect(rect, previewView, new AnimationUtils.OnAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        PreviewPageView.this.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationUpdate(float alpha) {
                        // The background fades in with the animation fraction; at 0.5 its alpha is
                        // (int)(255 * 0.5) = 127.
                        if (windowBackground != null) {
                            windowBackground.setAlpha((int) (MAX_ALPHA * alpha));
                        }
                    }

                    @Override
                    public void onAnimationEnd() {
                        // The header appears only after the grow finishes, and the background is
                        // forced fully opaque so isAnimating returns false.
                        if (headerLayout != null) {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                        if (windowBackground != null) {
                            windowBackground.setAlpha(MAX_ALPHA);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the header first so it does not shrink along with the page.
     */
    public void exitPreview() {
        if (headerLayout != null) {
            headerLayout.setVisibility(GONE);
        }
        runExitAnimation();
    }

    /**
     * Run preview exit animation
     */
    private void runExitAnimation() {
        if (timelineView == null) {
            removeFromParent();
            return;
        }
        RecyclerView.LayoutManager materialLayoutManager = timelineView.getLayoutManager();
        if (materialLayoutManager == null) {
            removeFromParent();
            Debugger.logError(TAG, "exitAnimation materialLayoutManager is null");
            return;
        }

        // At rest the snapped pager has one child, which is taken as the current page; it must be
        // a RelativeLayout.
        View typeView = previewView.getChildAt(0);
        if (!(typeView instanceof RelativeLayout)) {
            removeFromParent();
            Debugger.logWarn(TAG, "exitAnimation targetView wrong, targetView = " + typeView);
            return;
        }
        // Video controls and the video surface are hidden so only the still image shrinks.
        View controller = typeView.findViewById(R.id.video_controller);
        if (controller != null) {
            controller.setVisibility(GONE);
        }
        View videoView = typeView.findViewById(R.id.preview_video_view);
        if (videoView != null) {
            videoView.setVisibility(GONE);
        }

        RelativeLayout targetView = (RelativeLayout) typeView;
        final ImageView image = targetView.findViewById(R.id.preview_material_image);
        if (previewAdapter == null) {
            Debugger.logError(TAG, "exitAnimation, mPreviewAdapter is null.");
            removeFromParent();
            return;
        }
        if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
            Debugger.logError(TAG, "exitAnimation mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
            removeFromParent();
            return;
        }

        // Maps the current preview item to its index in the timeline adapter.
        final int targetPos = timelineAdapter.getItemPosition(previewAdapter.getMediaItem(currentPosition));
        Debugger.logDebug(TAG, "exitAnimation mCurrentPosition = " + currentPosition + ", targetPos = " + targetPos);
        if (targetPos < 0) {
            Debugger.logError(TAG, "exitAnimation targetPos failed. targetPos = " + targetPos);
            removeFromParent();
            return;
        }
        // The cell must be laid out; if it is scrolled off screen the view is null and the page is
        // removed directly.
        View itemView = materialLayoutManager.findViewByPosition(targetPos);
        if (itemView == null) {
            Debugger.logError(TAG, "exitAnimation itemView is null. targetPos = " + targetPos);
            removeFromParent();
            return;
        }
        final Rect rect = new Rect();
        itemView.getGlobalVisibleRect(rect);

        // The image's current visible rectangle is saved before the animation changes it, and
        // restored as the clip bounds at the end.
        final Rect secondInformation = new Rect();
        image.getGlobalVisibleRect(secondInformation);
        AnimationUtils.animateFromRectWithImage(rect, targetView, image, new AnimationUtils.OnAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationUpdate(float alpha) {
                // The background fades out as the shrink runs; at fraction 0.25 its alpha is
                // (int)(255 * 0.75) = 191.
                if (windowBackground != null) {
                    windowBackground.setAlpha((int) (MAX_ALPHA * (1 - alpha)));
                }
            }

            @Override
            public void onAnimationEnd() {
                // Alpha and transform are restored before removal so a later enter starts from a
                // normal state.
                if (windowBackground != null) {
                    windowBackground.setAlpha(MAX_ALPHA);
                }
                resetViewTransform(targetView);
                image.setClipBounds(secondInformation);
                removeFromParent();
            }
        });
    }

    /**
     * Reset view transform
     *
     * @param view The view to reset transform
     */
    private void resetViewTransform(View view) {
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
    }

    /**
     * Remove the Preview view from parent layout
     */
    private void removeFromParent() {
        setVisibility(View.GONE);
        post(new Runnable() {
            @Override
            public void run() {
                Debugger.logDebug(TAG, "exitPreviewPage remove this view, mEnterPreview = " + enterPreview);
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(PreviewPageView.this);
                }
            }
        });
    }

    /**
     * Only logs the request; header visibility is handled by the animation and touch code.
     */
    @Override
    public void setHeadLayoutVisibility(boolean show) {
        Debugger.logDebug(TAG, "setHeadLayoutVisibility show = " + show);
    }

    /**
     * These adapter callbacks each forward a fixed operation name to reportOperation.
     */
    @Override
    public void onCancel() {
        reportOperation("click_center_play");
    }

    @Override
    public void onConfirm() {
        reportOperation("click_play");
    }

    @Override
    public void onPlayClick() {
        reportOperation("click_pause");
    }

    @Override
    public void onDeleteClick() {
        reportOperation("drag_seek_bar");
    }

    /**
     * Reports only when the context implements IMaterialPicker and returns statistics; the event
     * carries the entry page and the operation name.
     */
    private void reportOperation(String type) {
        if (getContext() instanceof IMaterialPicker) {
            MaterialPickStatistics statistics = ((IMaterialPicker) getContext()).getStatistics();
            if (statistics != null) {
                StatisticsEvent event = statistics.createEvent("media_preview");
                event.putParam("enter_page", statistics.getEnterPage());
                event.putParam("oper_type", type);
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        }
    }

    /**
     * Readies the current page for a drag by saving the image rectangle for the swipe-down exit
     * and hiding the header and video controls.
     */
    private void prepareTouchMove() {
        if (previewView == null) {
            Debugger.logError(TAG, "mPreviewView is null");
            return;
        }
        // With the pager at rest, child 0 is the snapped current page.
        currentItemView = previewView.getChildAt(0);
        if (currentItemView instanceof RelativeLayout) {
            RelativeLayout targetView = (RelativeLayout) currentItemView;
            final ImageView imageView = targetView.findViewById(R.id.preview_material_image);
            if (imageView != null) {
                imageView.getGlobalVisibleRect(previewRect);
            }
            headerLayout.setVisibility(GONE);
            View controller = currentItemView.findViewById(R.id.video_controller);
            if (controller != null) {
                controller.setVisibility(GONE);
            }
        }
    }

    /**
     * True during an upward drag and whenever the background is below full alpha, which covers the
     * enter and exit fades and a downward drag.
     */
    public boolean isAnimating() {
        return isScrollingUp || (windowBackground != null && windowBackground.getAlpha() < MAX_ALPHA);
    }

    /**
     * Decides whether a gesture belongs to the pager or to the drag-to-close handling in
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        // While animating every event is taken, so the pager cannot be swiped during an enter or
        // exit.
        if (isAnimating()) {
            Debugger.logDebug(TAG, "onInterceptTouchEvent, is animating, return true., action:" + ev.getAction() + ", mLastDownX:" + lastDownX + ", mLastDownY:" + lastDownY + ", mIsScrollingUp:" + isScrollingUp);
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = x;
                lastDownY = y;
                Debugger.logDebug(TAG, "onInterceptTouchEvent.ACTION_DOWN, mLastDownX:" + lastDownX + ", mLastDownY:" + lastDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = x - lastDownX;
                float diffY = y - lastDownY;
                // intercept a downward drag that is mainly vertical
                if (diffY > 0 && Math.abs(diffX) + 24.0F < Math.abs(diffY) && !isAnimating()) {
                    Debugger.logDebug(TAG, "onInterceptTouchEvent.ACTION_MOVE, mLastDownX:" + lastDownX + ", mLastDownY:" + lastDownY + ", diffX:" + diffX + ", diffY:" + diffY);
                    prepareTouchMove();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (previewLayoutManager != null) {
                    // -1 from either call means no page is fully visible, because the pager
                    // stopped between pages, so it jumps back to the current page.
                    int firstCompletePos = previewLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastCompletePos = previewLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (firstCompletePos == -1 || lastCompletePos == -1) {
                        Debugger.logWarn(TAG, "onInterceptTouchEvent.ACTION_UP, mCurrentPosition = " + currentPosition + ", mLastPosition = " + lastPosition + ", firstCompletePos = " + firstCompletePos + ", lastCompletePos = " + lastCompletePos);
                        previewView.scrollToPosition(currentPosition);
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Receives the gesture once it is intercepted; moves follow the finger, and the release
     * decides between closing and springing back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getRawX();
        final float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float diffX = x - lastDownX;
                float diffY = y - lastDownY;
                if (currentItemView != null) {
                    // The page follows the finger on both axes from the down point.
                    currentItemView.setTranslationX(diffX);
                    currentItemView.setTranslationY(diffY);
                }

                // At or above the start point the background and scale stay at full; only a
                // downward drag fades and shrinks.
                isScrollingUp = diffY <= 0;
                if (isScrollingUp) {
                    if (windowBackground != null) {
                        windowBackground.setAlpha(MAX_ALPHA);
                    }
                } else {
                    // The fade is linear over MAX_OFFSET: diffY 150 gives (150 * 255) / 300 = 127,
                    // so the background alpha becomes 128; from 300 px the alpha is 0.
                    int alpha = Math.min((int) (Math.abs(diffY) * MAX_ALPHA) / MAX_OFFSET, MAX_ALPHA);

                    if (windowBackground != null) {
                        windowBackground.setAlpha(MAX_ALPHA - alpha);
                    }
                }

                if (currentItemView != null) {
                    if (isScrollingUp) {
                        currentItemView.setPivotX(0);
                        currentItemView.setPivotY(0);
                        currentItemView.setScaleX(1);
                        currentItemView.setScaleY(1);
                    } else {
                        // Scale shrinks with distance relative to this view's height and stops at
                        // 0.7; with height 2000, diffY 300 gives 0.85 and diffY 1000 gives 0.5,
                        // clamped to 0.7.
                        float rate = Math.max(MIN_SCALE_RATIO, 1 - Math.abs(diffY) / getHeight());
                        float scale = Math.min(rate, 1);
                        currentItemView.setPivotX(currentItemView.getWidth() / 2);
                        currentItemView.setPivotY(currentItemView.getHeight() / 2);
                        currentItemView.setScaleX(scale);
                        currentItemView.setScaleY(scale);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float diffX1 = x - lastDownX;
                float diffY1 = y - lastDownY;
                Debugger.logDebug(TAG, "onTouchEvent.ACTION_UP, mLastDownX:" + lastDownX + ", mLastDownY:" + lastDownY + ", diffX:" + diffX1 + ", diffY:" + diffY1);
                //Play slide back animation
                boolean needFinish = diffY1 > 300;
                playSlideBackAnimation(needFinish);
                // The origin is reset to 0 here, not to the initial -1.
                lastDownX = 0;
                lastDownY = 0;
                isScrollingUp = false;
                headerLayout.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_DOWN:
                lastDownX = x;
                lastDownY = y;
                Debugger.logDebug(TAG, "onTouchEvent.ACTION_DOWN, mLastDownX:" + lastDownX + ", mLastDownY:" + lastDownY);
                // A down that reaches here directly still prepares the page, unless an animation
                // is running.
                if (!isAnimating()) {
                    prepareTouchMove();
                }
                break;
            // A cancelled gesture always springs back and never closes the page.
            case MotionEvent.ACTION_CANCEL:
                animateBackToOrigin();
                lastDownX = 0;
                lastDownY = 0;
                isScrollingUp = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Below the threshold the page springs back; above it the dragged page shrinks into its
     * timeline cell, with the same fallbacks to plain removal as runExitAnimation.
     */
    private void playSlideBackAnimation(boolean needFinish) {
        if (!needFinish) {
            animateBackToOrigin();
            return;
        }
        if (timelineView == null) {
            removeFromParent();
            Debugger.logError(TAG, "slideBackAnimation mTimelineView is null");
            return;
        }
        RecyclerView.LayoutManager materialLayoutManager = timelineView.getLayoutManager();
        if (materialLayoutManager == null) {
            removeFromParent();
            Debugger.logError(TAG, "slideBackAnimation materialLayoutManager is null");
            return;
        }
        // Uses the view saved at drag start rather than reading the pager again, since that view
        // is the one already moved and scaled.
        if (!(currentItemView instanceof RelativeLayout)) {
            removeFromParent();
            Debugger.logWarn(TAG, "slideBackAnimation targetView wrong, targetView = " + currentItemView);
            return;
        }
        RelativeLayout targetView = (RelativeLayout) currentItemView;
        View controller = currentItemView.findViewById(R.id.video_controller);
        if (controller != null) {
            controller.setVisibility(GONE);
        }
        View videoView = currentItemView.findViewById(R.id.preview_video_view);
        if (videoView != null) {
            videoView.setVisibility(GONE);
        }
        final ImageView image = targetView.findViewById(R.id.preview_material_image);
        if (previewAdapter == null) {
            Debugger.logError(TAG, "slideBackAnimation, mPreviewAdapter is null.");
            removeFromParent();
            return;
        }
        if (currentPosition < 0 || currentPosition >= previewAdapter.getItemCount()) {
            Debugger.logError(TAG, "slideBackAnimation mCurrentPosition out of bound, return., mCurrentPosition = " + currentPosition + ", size = " + previewAdapter.getItemCount());
            removeFromParent();
            return;
        }
        final int targetPos = timelineAdapter.getItemPosition(previewAdapter.getMediaItem(currentPosition));
        Debugger.logDebug(TAG, "slideBackAnimation mCurrentPosition = " + currentPosition + ", targetPos = " + targetPos);
        if (targetPos < 0) {
            Debugger.logError(TAG, "slideBackAnimation targetPos failed. targetPos = " + targetPos);
            removeFromParent();
            return;
        }
        View itemView = materialLayoutManager.findViewByPosition(targetPos);
        if (itemView == null) {
            Debugger.logError(TAG, "slideBackAnimation itemView is null. targetPos = " + targetPos);
            removeFromParent();
            return;
        }
        final Rect rect = new Rect();
        itemView.getGlobalVisibleRect(rect);

        final Rect secondInformation = new Rect();
        image.getGlobalVisibleRect(secondInformation);

        AnimationUtils.animateFromRectWithImage(rect, targetView, image, new AnimationUtils.OnAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationUpdate(float alpha) {
                // The background fades out from wherever the drag left it, following the animation
                // fraction, as in the button exit.
                if (windowBackground != null) {
                    windowBackground.setAlpha((int) (MAX_ALPHA * (1 - alpha)));
                }
            }

            @Override
            public void onAnimationEnd() {
                if (windowBackground != null) {
                    windowBackground.setAlpha(MAX_ALPHA);
                }
                resetViewTransform(currentItemView);
                // Restores the image's clip to the rectangle saved at drag start, then removes the
                // page and reports the swipe-down close.
                image.setClipBounds(previewRect);
                removeFromParent();
                reportOperation("swipe_down");
            }
        });
    }

    /**
     * Springs the dragged page back to its laid-out place and full size, and brings the background
     * back to full alpha.
     */
    private void animateBackToOrigin() {
        if (currentItemView == null || previewAdapter == null) {
            return;
        }
        View controller = currentItemView.findViewById(R.id.video_controller);
        MediaItem mediaItem = previewAdapter.getMediaItem(currentPosition);
        // The video controller is shown again only for items whose media type is 4.
        if (controller != null && mediaItem != null && mediaItem.getMediaType() == 4) {
            controller.setVisibility(VISIBLE);
        }
        // A centred pivot makes the scale spring back around the page centre, matching the drag.
        currentItemView.setPivotX(currentItemView.getWidth() / 2);
        currentItemView.setPivotY(currentItemView.getHeight() / 2);
        currentItemView.setTranslationX(currentItemView.getTranslationX());
        currentItemView.setTranslationY(currentItemView.getTranslationY());
        currentItemView.setScaleX(currentItemView.getScaleX());
        currentItemView.setScaleY(currentItemView.getScaleY());
        final ViewPropertyAnimator animator = currentItemView.animate();
        int currentAlpha = (windowBackground != null) ? windowBackground.getAlpha() : 0;
        // When the background is faded it is animated back along with the page: from a start alpha
        // of 127 at fraction 0.5 it is 127 + (int)(128 * 0.5) = 191.
        if (currentAlpha < MAX_ALPHA) {
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (windowBackground != null) {
                        windowBackground.setAlpha(MAX_ALPHA);
                    }
                }
            });
            final int startAlpha = currentAlpha;
            animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    int animatedAlpha = startAlpha + (int) ((MAX_ALPHA - startAlpha) * alpha);
                    if (windowBackground != null) {
                        windowBackground.setAlpha(animatedAlpha);
                    }
                }
            });
        } else {
            // animate() hands back the same ViewPropertyAnimator for this view each time, so old
            // listeners are cleared to keep an earlier fade from running again.
            animator.setListener(null);
            animator.setUpdateListener(null);
        }
        animator.setInterpolator(AnimationUtils.bezierInterpolator);
        animator.setDuration(AnimationUtils.slideBackDuration).scaleX(1).scaleY(1).translationX(0).translationY(0).start();
    }

    /**
     * Callback to the hosting picker: onItemChosen when the confirm button picks the item,
     * onItemSelectChanged when the checkbox adds or removes it.
     */
    public interface PreviewPageListener {
        void onItemChosen(MediaItem mediaItem);

        void onItemSelectChanged(MediaItem mediaItem, boolean isSelected);
    }
}
