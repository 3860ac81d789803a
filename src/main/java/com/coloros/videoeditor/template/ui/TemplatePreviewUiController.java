/*
 * Runs the sort panel of a template preview, where the user drags the timeline's clips into a new
 * order and the timeline is rewritten to match. setTimeline builds one ClipSortData row per clip
 * from the listener's clip infos. A drag starts in onSelectedView and ends in onItemReleased,
 * which calls finishSort. finishSort runs applySortChanges on the thread pool and posts back
 * through mainHandler to generateCloudEffects or onSortFinished, which push the timeline to the
 * listener and refresh the rows. hideSortPanel and cancelSort close the panel, and release drops
 * pending posts and jobs.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.data.EditableVideoClipInfo;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ItemShortHelper;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.videoeditor.editor.pojo.cloudeffect.CloudEffectBean;
import com.coloros.videoeditor.editor.pojo.cloudeffect.CloudEffectExecutor;
import com.coloros.videoeditor.editor.pojo.cloudeffect.CloudEffectListener;
import com.coloros.videoeditor.editor.pojo.template.TemplateReplaceHelper;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.opeffect.CustomClipEffect;
import com.coloros.videoeditor.engine.utils.ImageFrameLoad;
import com.coloros.videoeditor.engine.utils.PipUtil;
import com.coloros.videoeditor.portrait.DetectType;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.adapter.TemplatePreviewSortAdapter;
import com.coloros.videoeditor.template.edit.CenterLayoutManager;
import com.coloros.videoeditor.template.edit.data.TemplateEditClipData;
import com.coloros.videoeditor.template.fragment.TemplatePreviewFragment;
import com.coloros.videoeditor.template.pojo.ClipSortData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Drag adjust play segment sort.
 */
public class TemplatePreviewUiController {
    private static final String TAG = "TemplatePreviewUiController";
    /**
     * Created on first use in loadFrame and released in release.
     */
    private ImageFrameLoad imageFrameLoader;
    protected Context context;
    private ITimeline timeline;
    /**
     * Clone taken at each setTimeline, before any reorder; hideSortPanel hands it to the listener
     * when a drag changed the order.
     */
    private ITimeline timelineSnapshot;

    /**
     * Edit data supplied by the listener; entry i describes the slot shown by row i of
     * clipSortDataList, and it is refetched after every completed sort.
     */
    private List<TemplateEditClipData<?>> clipInfoList;
    /**
     * True when any clip had a cloud effect at the last setTimeline; after the background sort it
     * decides whether generateCloudEffects runs before onSortFinished.
     */
    private boolean hasCloudEffect = false;
    /**
     * Image clips whose cloud effect is regenerated after a sort; the position passed to
     * CloudEffectListener.onSuccess picks the clip from this list, so its order must match the
     * bean list.
     */
    private List<IVideoClip> cloudEffectClips;
    /**
     * Id returned by useCloudEffects; a nonzero value makes stopGenerating ask the executor to
     * stop.
     */
    private int cloudEffectTaskId;
    private CloudEffectExecutor cloudEffectExecutor;
    protected ControllerListener listener;
    private RecyclerView sortList;
    private TemplatePreviewSortAdapter sortAdapter;
    protected RelativeLayout playLeadingLayout;
    protected RelativeLayout sortContainer;
    protected CommonCircleProgressBar loadingProgress;
    protected TextView loadingTip;
    /**
     * Changed only through setGenerating; while true the adapter is locked and cancelSort keeps
     * the panel open.
     */
    public boolean isGenerating;
    public boolean isSortShown;

    protected TextView generateButton;
    private List<Integer> selectedPositions;
    /**
     * Playback time recorded when the panel opens; hideSortPanel seeks back to it.
     */
    private long timelinePoint;
    /**
     * True from drag start in onSelectedView until onItemReleased; panel closing and the overlay
     * touch handlers check it.
     */
    private boolean isSorting;
    /**
     * Cleared on every showSortPanel and set by finishSort once a drag actually moved a clip.
     */
    private boolean isTimelineChanged;

    private Vibrator vibrator;
    private ItemShortHelper itemShortHelper;
    private TextureVideoViewOutlineProvider outlineProvider;

    protected TemplatePreviewFragment fragment;
    private TextView sortTipText;
    private ImageView sortImage;
    private ImageView completeImage;
    /**
     * Adapter row that is selected now, -1 before any selection; kept current by
     * onSelectionChanged and read by most sort steps.
     */
    private int selectedPosition = -1;
    /**
     * Selection when the current drag began; finishSort compares it with selectedPosition to see
     * whether a move happened.
     */
    private int sortStartPosition = -1;
    private boolean isRtlLayout;
    protected View rootView;
    /**
     * Created on the constructing thread, so thread-pool results posted here run on that thread
     * and may touch views.
     */
    private Handler mainHandler = new Handler();
    /**
     * Current background job.
     */
    private Future<Boolean> sortFuture;

    /**
     * Fetches the vibrator service and the layout direction, then binds every view through
     * initViews, so rootView must already hold the loading views, the generate button and the sort
     * container.
     */
    public TemplatePreviewUiController(Context context, TemplatePreviewFragment fragment, View rootView, ControllerListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
        this.rootView = rootView;
        selectedPositions = new ArrayList<Integer>();
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        isRtlLayout = ScreenUtils.isLayoutRtl(context);
        initViews();
    }

    /**
     * Process timeline.
     */
    public void setTimeline(ITimeline timeline) {
        // The clone is taken before the rows are built, so the order from before this sort
        // survives the later replaceFile calls on the live timeline.
        timelineSnapshot = timeline.clone();
        this.timeline = timeline;
        clipInfoList = listener.getClipInfos(this.timeline);
        // A new list is created on each call; the adapter only receives it when reloadTimeline
        // calls setClips.
        clipSortDataList = new ArrayList<ClipSortData>();
        if (clipInfoList != null) {
            IVideoClip clip;
            hasCloudEffect = false;
            for (int i = 0; i < clipInfoList.size(); i++) {
                // Row i records old position i; later code counts a row as moved when its index no
                // longer equals this value.
                TemplateEditClipData editVideoClipInfo = clipInfoList.get(i);
                ClipSortData clipSortData = new ClipSortData();
                clipSortData.setOldPosition(i);
                clipSortData.setDuration(editVideoClipInfo.duration);
                clipSortData.setDurationText(editVideoClipInfo.getDurationText());
                clipSortData.setClipFilePath(editVideoClipInfo.clipFilePath);
                clipSortData.setTrimIn(editVideoClipInfo.trimIn);
                clip = (IVideoClip) timeline.getVideoTrack(editVideoClipInfo.videoTrackIndex).getClip(editVideoClipInfo.clipIndex);
                // The stored clip is what applySortChanges later copies into the slot that this
                // row is dragged to.
                clipSortData.setVideoClip(clip.clone());
                clipSortData.setIsImage(clip.isImage());
                if (clip.hasCloudEffect()) {
                    hasCloudEffect = true;
                }
                clipSortDataList.add(clipSortData);
            }
        }
        // Pool job that fills each video row's file duration. The FileUtil value is multiplied by
        // 1000 before storing, so 2500 becomes 2,500,000. A result of 0 falls back to the clip's
        // own file duration. Image rows are skipped.
        sortFuture = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jobContext) {
                if (clipSortDataList != null) {
                    for (ClipSortData item : clipSortDataList) {
                        IVideoClip iVideoClip = item.getVideoClip();
                        Boolean isImage = iVideoClip.isImage();
                        if (!isImage) {
                            long duration = FileUtil.getVideoDuration(context, iVideoClip.getFilePath()) * 1000L;
                            if (duration == 0) {
                                // when the duration cannot be obtained,
                                // set the original value of the video to the variable.
                                item.setFileDuration(iVideoClip.getFileDuration());
                            } else {
                                item.setFileDuration(duration);
                            }
                        }
                    }
                }
                return true;
            }
        }, new FutureListener<Boolean>() {
            @Override
            public void onFutureDone(Future<Boolean> future) {
                // The job completes on a pool thread, so the warning refresh is posted to
                // mainHandler to update the tip and the list there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshSortWarning();
                    }
                });
            }
        });
        // The executor is created once and only when a cloud effect exists; generateCloudEffects,
        // which runs only when hasCloudEffect is set, uses it without a null check.
        if (hasCloudEffect && cloudEffectExecutor == null) {
            cloudEffectExecutor = new CloudEffectExecutor();
        }
    }

    /**
     * Starts as an empty list so that initViews can hand the adapter a list before any timeline is
     * set.
     */
    private List<ClipSortData> clipSortDataList = new ArrayList<>();

    /**
     * Restores the normal tip colour, because refreshSortWarning may have switched to the warning
     * colour. When the selected row's clip has a cloud effect, it shows the pictures-only tip;
     * with no selection (-1) or no effect, it shows the drag hint.
     */
    public void updateSortTip() {
        sortTipText.setTextColor(context.getResources().getColor(R.color.color_template_sort_tips));
        if (selectedPosition != -1 && clipSortDataList.get(selectedPosition).getVideoClip().hasCloudEffect()) {
            sortTipText.setText(R.string.valid_for_pictures);
        } else {
            sortTipText.setText(context.getString(R.string.tip_after_selecting_drag_to_sort));
        }
    }

    /**
     * Closes the panel and commits the result, but does nothing while a drag is in progress.
     * Stopping generation first cancels any pending sort job. When the order changed, the listener
     * receives the clone from the last setTimeline. The selections, the disabled sort state and
     * the original playback time are then restored.
     */
    public void hideSortPanel() {
        if (sortContainer == null) {
            return;
        }
        if (isSortShown && !isSorting) {
            if (isGenerating) {
                stopGenerating();
            }
            isSortShown = false;
            Animation sortOutAnim = AnimationUtils.loadAnimation(context, R.anim.custom_bottom_dialog_exit);
            sortContainer.setAnimation(sortOutAnim);
            sortContainer.setVisibility(View.GONE);
            if (isTimelineChanged) {
                listener.applySortedTimeline(timelineSnapshot, selectedPosition);
            }
            listener.setSelectedPositions(selectedPositions);
            listener.setSortEnabled(false);
            listener.seekToTime(timelinePoint);
            itemShortHelper.resetSelection();
        }
    }

    /**
     * Stops the cloud effect run only if one was started, cancels the background job and unlocks
     * the list.
     */
    private void stopGenerating() {
        if (cloudEffectTaskId != 0 && cloudEffectExecutor != null) {
            cloudEffectExecutor.stopUse();
        }
        cancelSortFuture();
        setGenerating(false);
    }

    /**
     * Closes the panel without passing a timeline to the listener and reduces the selection to the
     * single current row. While generating, the panel stays open and only the wait toast is shown.
     */
    public void cancelSort() {
        if (sortContainer != null && !isGenerating && isSortShown && !isSorting) {
            isSortShown = false;
            Animation sortOutAnim = AnimationUtils.loadAnimation(context, R.anim.custom_bottom_dialog_exit);
            sortContainer.setAnimation(sortOutAnim);
            sortContainer.setVisibility(View.GONE);
            listener.setSortEnabled(false);
            selectedPositions.clear();
            selectedPositions.add(selectedPosition);
            listener.setSelectedPositions(selectedPositions);
            itemShortHelper.resetSelection();
        }
        if (isGenerating) {
            ScreenUtils.showToast(context, R.string.generating_effects_please_wait);
        }
    }

    /**
     * Show clips sort panel.
     */
    public void showSortPanel(List<Integer> selectedPositions, long timelinePoint, ITimeline timeline) {
        // Opening an already shown panel is ignored, so a repeated call cannot reset the state of
        // an open panel.
        if (sortContainer == null || isSortShown) {
            return;
        }
        isSortShown = true;
        isTimelineChanged = false;
        Animation sortInAnim = AnimationUtils.loadAnimation(context, R.anim.custom_bottom_dialog_enter);
        sortContainer.setAnimation(sortInAnim);
        sortContainer.setVisibility(View.VISIBLE);
        // The rows are rebuilt before updateSortTip, because updateSortTip indexes
        // clipSortDataList with selectedPosition.
        reloadTimeline(timeline);
        updateSortTip();
        this.timelinePoint = timelinePoint;
        this.selectedPositions.clear();
        if (selectedPositions != null) {
            this.selectedPositions.addAll(selectedPositions);
        }
        // Jump to the corresponding material of the selected position
        if (selectedPositions == null || selectedPositions.size() == 0) {
            // Without a selected position, select the clip at the given timeline point.
            scrollToTimelinePoint(this.timelinePoint);
        } else {
            // A null or -1 first entry is rewritten to 0 in the caller's list, so row 0 gets
            // selected.
            if (selectedPositions.get(0) == null || selectedPositions.get(0) == -1) {
                // default select first clip
                selectedPositions.set(0, 0);
            }
            int selectPosition = selectedPositions.get(0);
            // Out-of-range positions are ignored; with 4 rows, a position of 4 leaves the
            // selection unchanged.
            if (selectPosition < sortAdapter.getItemCount() && selectPosition != -1) {
                sortAdapter.updateSelection(selectPosition);

                sortList.smoothScrollToPosition(selectPosition);
            }

        }
    }

    /**
     * Reload timeline and reset the sorting list.
     */
    public void reloadTimeline(ITimeline timeline) {
        // Rebuilds the rows through setTimeline, which also takes a new snapshot and starts a new
        // duration job. It then gives the adapter the new list, because setTimeline replaces the
        // list object.
        setTimeline(timeline);
        // Reset the current sorting list.
        sortAdapter.setClips(clipSortDataList);
    }

    public void initViews() {
        outlineProvider = new TextureVideoViewOutlineProvider(context.getResources().getDimensionPixelSize(R.dimen.dp_8));
        playLeadingLayout = rootView.findViewById(R.id.template_play_leading);
        loadingProgress = rootView.findViewById(R.id.loading_progress);
        loadingTip = rootView.findViewById(R.id.loading_tip);
        // The overlay covers the preview and consumes every touch. A press that is not part of a
        // drag shows the generating toast. During a drag the overlay is transparent, so touches
        // there are eaten silently.
        playLeadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isSorting) {
                        ScreenUtils.showToast(context, R.string.template_preview_video_is_being_generated_please_wait);
                    }
                }
                return true;
            }
        });
        generateButton = rootView.findViewById(R.id.template_edit_generate);
        // Consumes only the press that arrives during a drag, so the generate button cannot react
        // while a clip is being dragged. Otherwise the button's normal handling proceeds.
        generateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume the touch while a clip is being dragged
                return event.getAction() == MotionEvent.ACTION_DOWN && isSorting;
            }
        });
        sortContainer = rootView.findViewById(R.id.sort_container);
        // Consuming every touch keeps taps on the panel from reaching the views behind it.
        sortContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sortTipText = sortContainer.findViewById(R.id.txt_sort_hiti);
        completeImage = sortContainer.findViewById(R.id.img_complete);
        sortImage = sortContainer.findViewById(R.id.img_sort);
        // The floating drag image stays invisible until onSelectedView places it, and
        // onItemReleased hides it again.
        sortImage.setVisibility(View.INVISIBLE);
        sortImage.setOutlineProvider(outlineProvider);
        sortImage.setClipToOutline(true);
        sortList = sortContainer.findViewById(R.id.template_sort_list);
        sortAdapter = new TemplatePreviewSortAdapter(context, sortList);
        sortList.setAdapter(sortAdapter);

        // Spacing per item: the first and last items get the edge margin on their outer side, and
        // every inner side gets half the gap. With edgeMargin 48 px and gap 30 px, neighbouring
        // items sit 15 + 15 = 30 px apart. In RTL the sides swap. A single item takes the
        // position-0 branch, so it has only the start margin.
        final int edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_16);
        final int gap = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        final boolean rtl = ScreenUtils.isLayoutRtl(context);
        sortList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                if (position == 0) {
                    int paddingLeft = rtl ? gap / 2 : edgeMargin;
                    outRect.left = paddingLeft;
                    outRect.right = rtl ? edgeMargin : gap / 2;
                } else {
                    if (sortAdapter != null && position == sortAdapter.getItemCount() - 1) {
                        int paddingLeft = rtl ? edgeMargin : gap / 2;
                        outRect.left = paddingLeft;
                        outRect.right = rtl ? gap / 2 : edgeMargin;
                    } else {
                        outRect.left = gap / 2;
                        outRect.right = gap / 2;
                    }
                }
            }
        });
        sortAdapter.setDragListener(new TemplatePreviewSortAdapter.DragListener() {
            @Override
            public void onDragStarted(TemplatePreviewSortAdapter.SortViewHolder sortViewHolder) {
                onSelectedView(sortViewHolder);
            }

            @Override
            public void onClipSelected(ClipSortData clipSortData) {
                Debugger.logDebug(TAG, "onSelect");
                loadFrame(sortImage, clipSortData.getClipFilePath(), clipSortData.getTrimIn());
            }

            @Override
            public void onSelectionChanged(int position) {
                // This is where selectedPosition is updated; the tip, drag and sort logic all read
                // it from here.
                selectedPosition = position;
                updateSortTip();
            }

            @Override
            public void onItemSelected(final int position, boolean isDragging) {
                Debugger.logDebug(TAG, "position" + position);
                // Seeks to the start of the clip in the timeline; clipInfoList is indexed by the
                // same position and refetched after each sort.
                previewClip(position, clipInfoList.get(position).timelinePointIn, isDragging);
            }

            @Override
            public void onDragReset() {
                listener.setSortEnabled(false);
            }


        });
        // At construction this is still the empty list; showSortPanel fills the adapter later
        // through reloadTimeline.
        sortAdapter.setClips(clipSortDataList);

        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(context);
        sortList.setLayoutManager(centerLayoutManager);
        completeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sorted timeline was already passed to the listener by refreshSortData after
                // each completed move, so closing through cancelSort does not resend it.
                listener.onConfirm();
                fragment.sendOrderStatistic("true", String.valueOf(isTimelineChanged), "");
                cancelSort();
            }
        });
        itemShortHelper = new ItemShortHelper(context);
        itemShortHelper.attach(sortList, sortImage, new ItemShortHelper.Callback() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
                // Vibrates for 70 ms once per long press; the adapter's longPressed flag blocks
                // repeats until it is reset.
                if (vibrator != null && !sortAdapter.longPressed) {
                    vibrator.vibrate(70);
                    sortAdapter.longPressed = true;
                }
            }

            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                Debugger.logDebug(TAG, "fromPosition" + fromPosition + "toPosition" + toPosition);
                // A move is applied only once for each new target slot. It is skipped while the
                // adapter animates and when toPosition equals the target already recorded, so
                // repeated callbacks for the same slot do not reorder twice.
                if (fromPosition != -1 && toPosition != -1 && !sortAdapter.animating
                        && toPosition != itemShortHelper.getTargetPosition()) {
                    itemShortHelper.setTargetPosition(toPosition);
                    itemShortHelper.setSelected(toPosition);
                    sortAdapter.moveItem(fromPosition, toPosition, sortList);
                }
            }

            @Override
            public View getItemView(int position) {
                return null;
            }

            @Override
            public void onItemReleased(int position) {
                Debugger.logDebug(TAG, "onClearView" + position);
                // Shows the selected row's thumbnail again, which is hidden during a drag. If that
                // row's view is not bound, all rows are rebound instead.
                ImageView imageView = sortAdapter.getItemImageView(selectedPosition);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    sortAdapter.notifyDataSetChanged();
                }
                isSorting = false;
                sortAdapter.dragging = false;
                setOverlayVisible(false);
                sortImage.setTranslationX(0);
                sortImage.setTranslationY(0);
                sortImage.setVisibility(View.INVISIBLE);
                // Position -1 means the drag ended without a valid slot, so no sort is attempted;
                // otherwise finishSort checks whether the selection actually moved.
                if (position != -1) {
                    finishSort();
                }
            }
        });

        // The fixed drag offsets, dp_34 negated on X and dp_40 on Y, are passed to ItemShortHelper
        // for positioning the floating image.
        itemShortHelper.setDragOffsetX(-context.getResources().getDimensionPixelSize(R.dimen.dp_34));
        itemShortHelper.setDragOffsetY(context.getResources().getDimensionPixelSize(R.dimen.dp_40));
    }

    /**
     * Starts the drag helper and places the floating image over the pressed item. In LTR, the left
     * margin is the item's left edge; with a 1080 px screen, left 200 and image width 150, the
     * right margin is 730. In RTL with item right 900, the right margin is 180 and the left margin
     * is 750. The top margin is always dp_78.
     */
    public void onSelectedView(TemplatePreviewSortAdapter.SortViewHolder sortViewHolder) {
        Debugger.logDebug(TAG, "onSelectedView " + selectedPosition);
        itemShortHelper.startDrag();
        if (sortViewHolder != null) {
            sortImage.setTranslationX(0);
            sortImage.setTranslationY(0);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sortImage.getLayoutParams();
            if (!isRtlLayout) {
                params.leftMargin = sortViewHolder.itemView.getLeft();
                params.rightMargin = ScreenUtils.getScreenWidth() - (params.leftMargin + sortImage.getWidth());
            } else {
                params.rightMargin = ScreenUtils.getScreenWidth() - sortViewHolder.itemView.getRight();
                params.leftMargin = ScreenUtils.getScreenWidth() - (params.rightMargin + sortImage.getWidth());
            }
            params.topMargin = (int) context.getResources().getDimension(R.dimen.dp_78);
            sortImage.setLayoutParams(params);
            sortImage.setVisibility(View.VISIBLE);
            itemShortHelper.setSelected(selectedPosition);
            // The start position is recorded before any move so finishSort can compare against it.
            sortStartPosition = selectedPosition;
            isSorting = true;
            sortAdapter.dragging = true;
            // Rows are rebound with dragging set, so the adapter can draw them in drag state, and
            // the overlay then blocks other touches.
            sortAdapter.notifyDataSetChanged();
            setOverlayVisible(true);
            updateSortTip();
        }
    }

    /**
     * Selects the first clip whose range [in, out) contains time. With clips [0, 3000) and [3000,
     * 5000), time 3000 selects index 1. If no clip matches, the selection stays. It does nothing
     * while the panel is hidden.
     */
    public void scrollToTimelinePoint(long time) {
        if (!isSortShown) {
            return;
        }
        List<TemplateEditClipData<?>> clipInfoList = this.clipInfoList;
        for (int i = 0; i < clipInfoList.size(); i++) {
            TemplateEditClipData editVideoClipInfo = clipInfoList.get(i);
            Debugger.logDebug(TAG, "timelinePointIn" + editVideoClipInfo.timelinePointIn + "" +
                    "data.timelinePointOut" + editVideoClipInfo.timelinePointOut);
            if (editVideoClipInfo.timelinePointIn <= time && editVideoClipInfo.timelinePointOut > time) {
                sortAdapter.updateSelection(i);
                sortList.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Empty or null paths are skipped; the loader is created on first use.
     */
    private void loadFrame(ImageView imageView, String path, long time) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (imageFrameLoader == null) {
            imageFrameLoader = new ImageFrameLoad();
        }
        imageFrameLoader.loadIcon(imageView, path, time);
    }

    /**
     * Set the loading animation status during the generation of clips.
     */
    public void setGenerating(boolean generating) {
        // Locks the adapter while generating and shows the overlay with a background colour and
        // the loading views. Passing false hides the whole overlay, which also ends the drag
        // overlay from setOverlayVisible.
        this.isGenerating = generating;
        sortAdapter.interactionLocked = this.isGenerating;
        if (this.isGenerating) {
            playLeadingLayout.setVisibility(View.VISIBLE);
            playLeadingLayout.setBackgroundColor(context.getColor(R.color.draft_type_background_color));
            loadingProgress.setVisibility(View.VISIBLE);
            loadingTip.setVisibility(View.VISIBLE);
        } else {
            playLeadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show or hide the transparent overlay without the loading animation.
     */
    public void setOverlayVisible(boolean visible) {
        // Reuses the generating overlay as a transparent touch blocker during drags, with the
        // loading views hidden. Because setGenerating shares the same layout, either call with
        // false hides it.
        if (visible) {
            playLeadingLayout.setVisibility(View.VISIBLE);
            playLeadingLayout.setBackgroundColor(context.getColor(R.color.transparent));
            loadingProgress.setVisibility(View.GONE);
            loadingTip.setVisibility(View.GONE);
        } else {
            playLeadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reload warning tips.
     */
    public void refreshSortWarning() {
        // Collects the 1-based numbers of rows flagged by isIsWarning and joins them with "、". For
        // example, flagged rows 0 and 2 give "1、3". The warning colour is set first; when nothing
        // is flagged, updateSortTip restores the normal colour and text. The rows are then
        // rebound.
        if (clipSortDataList != null) {
            StringBuilder descript = new StringBuilder();
            for (int i = 0; i < clipSortDataList.size(); i++) {
                if (clipSortDataList.get(i).isIsWarning()) {
                    if (descript.length() == 0) {
                        descript.append(i + 1);
                    } else {
                        descript.append("、").append(i + 1);
                    }
                }
            }
            sortTipText.setTextColor(context.getResources().getColor(R.color.color_delete_alert_dialog_button_warning_color));
            if (descript.length() == 0) {
                updateSortTip();
            } else {
                sortTipText.setText(context.getString(R.string.tip_the_material_segments_will_be_played_loop, descript.toString()));
            }
            sortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Preview the clip at the given position.
     * param relativePosition item position.
     */
    public void previewClip(int relativePosition, long timelinePointIn, boolean isDragging) {
        // Builds a single selection for the listener. The list scrolls only when no drag is
        // running, and then the listener disables sorting and seeks to the clip start.
        ArrayList<Integer> positions = new ArrayList<>();
        positions.add(relativePosition);
        if (!isDragging) {
            sortList.smoothScrollToPosition(relativePosition);
        }
        listener.setSelectedPositions(positions);
        listener.setSortEnabled(false);
        listener.seekToTime(timelinePointIn);
    }

    /**
     * Cancels only a job that is still running and forgets it; a finished future is left in place.
     * Exceptions from cancelling are ignored, so release and stopGenerating continue.
     */
    private void cancelSortFuture() {
        try {
            if (sortFuture != null && !sortFuture.isDone()) {
                sortFuture.cancel();
                sortFuture = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * If the drag ended where it started, only the warnings are refreshed. Otherwise the change is
     * flagged, the list is locked behind the loading overlay, and the background rewrite starts;
     * onSortFinished unlocks the list.
     */
    public void finishSort() {
        if (selectedPosition == sortStartPosition) {
            refreshSortWarning();
            return;
        }
        isTimelineChanged = true;
        //show loading.
        setGenerating(true);
        applySortChanges();
    }

    //sort finished
    public void generateCloudEffects() {
        // Runs on the main thread after the background rewrite. For each moved slot it reads the
        // live timeline clip, which now holds the moved file, and points that clip's first cloud
        // effect back at its source path. Only image clips are queued for regeneration. The bean
        // list and cloudEffectClips are filled in step, so callback positions match. When nothing
        // is queued, the sort finishes right away.
        if (cloudEffectClips == null) {
            cloudEffectClips = new ArrayList<>();
        }
        cloudEffectClips.clear();
        List<CloudEffectBean> cloudEffectBeans = new ArrayList<>();
        for (int i = 0; i < clipSortDataList.size(); i++) {
            int oldPosition = clipSortDataList.get(i).getOldPosition();
            if (oldPosition != i) {
                Debugger.logDebug(TAG, "sortComplete i : " + i + " oldPosition :" + oldPosition);
                TemplateEditClipData videoClipInfo = clipInfoList.get(i);
                IVideoClip iVideoClip = (IVideoClip) timeline.getVideoTrack(videoClipInfo.videoTrackIndex).getClip(videoClipInfo.clipIndex);
                if (iVideoClip.hasCloudEffect()) {
                    //replace the orgPath effect.
                    iVideoClip.getCloudEffectList().get(0).setOrgPath(iVideoClip.getSrcFilePath());
                    if (iVideoClip.isImage()) {
                        CloudEffectBean cloudEffectBean = new CloudEffectBean();
                        cloudEffectBean.filePath = iVideoClip.getSrcFilePath();
                        cloudEffectBean.cloudEffectId = iVideoClip.getCloudEffectList().get(0).getCloudEffectId();
                        cloudEffectBeans.add(cloudEffectBean);
                        cloudEffectClips.add(iVideoClip);
                    }
                }
            }
        }
        if (cloudEffectClips.size() == 0) {
            onSortFinished();
            return;
        }
        final long startTime = System.currentTimeMillis();
        // Each success swaps the generated file into the matching clip and records the effect
        // together with the milliseconds elapsed since the request.
        cloudEffectTaskId = cloudEffectExecutor.useCloudEffects(cloudEffectBeans, new CloudEffectListener() {
            @Override
            public void onSuccess(String path, String cloudEffectId, int effectType, int position) {
                Debugger.logDebug(TAG, "onSuccessCloudEffect" + path);
                long duration = System.currentTimeMillis() - startTime;
                cloudEffectClips.get(position).setFilePath(path);
                cloudEffectExecutor.storeEffect(path, effectType, duration);
            }

            @Override
            public void onError(int position) {
                Debugger.logDebug(TAG, "onErrorCloudEffect");
                if (!NetworkUtils.isConnected(context)) {
                    ScreenUtils.showToast(context, R.string.network_abnormal_effect_generation);
                } else {
                    ScreenUtils.showToast(context, R.string.abnormal_effect_generation);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                onSortFinished();
            }

        });
    }

    /**
     * Removes the raw "AI Portrait" effect and resets the portrait type. It does nothing for a
     * null clip or when that effect is absent.
     */
    private void clearPortraitEffect(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        BaseVideoClipEffect effect = clip.getRawEffect("AI Portrait");
        if (effect != null) {
            clip.removeRawEffect(effect);
            clip.setPortraitType(DetectType.NONE);
        }
    }

    /**
     * Cancels any earlier job, then on a pool thread walks the adapter's current order. Each row
     * whose old position differs from its index gives its stored clip to the timeline clip of slot
     * i. For example, dragging C to the front of [A, B, C] gives old positions 2, 0, 1, so all
     * three slots are rewritten.
     */
    public void applySortChanges() {
        cancelSortFuture();
        sortFuture = AppUtil.getInstance().getAppGlobal().getThreadPool().submit(new ThreadPool.Job<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jobContext) {
                List<ClipSortData> clipSortDataList = sortAdapter.getClips();
                boolean isSort = false;
                for (int i = 0; i < clipSortDataList.size(); i++) {
                    int oldPosition = clipSortDataList.get(i).getOldPosition();
                    if (oldPosition != i) {
                        isSort = true;
                        Debugger.logDebug(TAG, "sortComplete i : " + i + " oldPosition :" + oldPosition);
                        // The clip is taken from the controller's own row list at index i, which
                        // the adapter also holds after setClips.
                        IVideoClip iVideoClip = TemplatePreviewUiController.this.clipSortDataList.get(i).getVideoClip();
                        if (iVideoClip.hasCloudEffect()) {
                            //现将云特效文件替换回原文件
                            iVideoClip.setFilePath(iVideoClip.getCloudEffectList().get(0).getOrgPath());
                        }
                        TemplateEditClipData videoClipInfo = clipInfoList.get(i);
                        replaceClipForSort(videoClipInfo, timeline, iVideoClip);
                    }
                }
                return isSort;
            }
        }, new FutureListener<Boolean>() {
            @Override
            public void onFutureDone(Future<Boolean> future) {
                // The completion runs on a pool thread, so the cloud effect step or finish is
                // posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasCloudEffect) {
                            generateCloudEffects();
                        } else {
                            onSortFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * The order matters: rows must be refreshed from the new timeline before warnings are
     * recomputed, and the list is unlocked only at the end.
     */
    public void onSortFinished() {
        refreshSortData();
        refreshSortWarning();
        setGenerating(false);
    }

    /**
     * Passes the live timeline to the listener and refetches clip infos. It then renumbers each
     * row's old position to its index, so the next drag compares against the new order. Paths and
     * trim starts are refreshed, and the drag image is reloaded for the selected row. The loop
     * expects at least as many clip infos as rows.
     */
    public void refreshSortData() {
        listener.applySortedTimeline(timeline, selectedPosition);
        clipInfoList = listener.getClipInfos(timeline);
        if (clipInfoList != null) {
            for (int i = 0; i < clipSortDataList.size(); i++) {
                ClipSortData clipSortData = clipSortDataList.get(i);
                clipSortData.setOldPosition(i);
                TemplateEditClipData editVideoClipInfo = clipInfoList.get(i);
                clipSortData.setClipFilePath(editVideoClipInfo.clipFilePath);
                if (i == selectedPosition) {
                    loadFrame(sortImage, clipSortData.getClipFilePath(), editVideoClipInfo.trimIn);
                }
                clipSortData.setTrimIn(editVideoClipInfo.trimIn);
            }
        }
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * replace video in track
     *
     * @param videoClipInfo clip info of the target position
     * @param timeline      timeline holding the target clip
     * @param replaceClip   clip whose file is moved to the target position
     */
    public void replaceClipForSort(TemplateEditClipData<?> videoClipInfo, ITimeline timeline, IVideoClip replaceClip) throws RuntimeException {
        // Copies replaceClip's file into the timeline clip at videoClipInfo's slot. It throws a
        // RuntimeException when the info, the target clip or the source clip is missing. Nothing
        // happens when the source's path already equals the slot's file path.
        if (videoClipInfo == null) {
            Debugger.logError(TAG, "replaceSort, getCurrentClipInfo null");
            throw new RuntimeException();
        }

        IVideoClip clip = (IVideoClip) timeline.getVideoTrack(videoClipInfo.videoTrackIndex).getClip(videoClipInfo.clipIndex);
        if (clip == null) {
            Debugger.logError(TAG, "replaceSort, insert clip error");
            throw new RuntimeException();
        }
        if (replaceClip == null) {
            Debugger.logError(TAG, "replaceSort, insert replaceClip error");
            throw new RuntimeException();
        }
        if (replaceClip.getSrcFilePath().equals(videoClipInfo.clipFilePath)) {
            return;
        }

        replaceClip(replaceClip, videoClipInfo.clipInfo, clip, this.timeline);

        // The reverse info is reset to the new source with the slot's duration, and reverse
        // playback is turned off.
        clip.setReverseInfo(replaceClip.getSrcFilePath(), videoClipInfo.duration, 0L);
        clip.setReversePlay(false);
        //reset or set padding
        if (!replaceClip.isImage()) {
            // A video shorter than the slot gets fill padding. For example, a slot of 5,000,000
            // against a file of 3,000,000 sets padding; images never get it.
            if (videoClipInfo.duration > replaceClip.getFileDuration()) {
                clip.setFillPadding(true);
            } else {
                clip.setFillPadding(false);
            }
        } else {
            clip.setFillPadding(false);
        }
        // Portrait effects are removed from both the source and the target clip whenever their
        // portrait type id is above 0.
        if (replaceClip.getPortraitType() != null && replaceClip.getPortraitType().getId() > 0) {
            clearPortraitEffect(replaceClip);
        }

        if (clip.getPortraitType() != null && clip.getPortraitType().getId() > 0) {
            clearPortraitEffect(clip);
        }
        // When an effect of this type is present, the face sticker is rebuilt for the new file.
        CustomClipEffect customClipEffect = (CustomClipEffect) clip.getEffectByType(7);
        if (customClipEffect != null) {
            clip.rebuildFaceSticker();
        }
    }

    /**
     * Replace the file of {@code clip} with the file of {@code fromClip} and recount its region.
     */
    private void replaceClip(IVideoClip fromClip, EditableVideoClipInfo originClipInfo,
                             IVideoClip clip, ITimeline timeline) {
        // Track and clip index, trim length and size are read before the file is replaced, and
        // beforeClip keeps the earlier state for countRegion.
        int trackIndex = clip.getTrackIndex();
        int clipIndex = clip.getClipIndex();

        // trim duration
        long trimDuration = clip.getTrimOut() - clip.getTrimIn();
        int clipWidth = clip.getWidth();
        int clipHeight = clip.getHeight();

        // aspect ratio
        float aspectRatio = 1.0f * clipWidth / clipHeight;

        // scale mode
        int scaleMode = originClipInfo.getScaleType();

        IVideoClip beforeClip = clip.clone();
        // ROI, automatic ROI recognition and image motion are switched off before the new file is
        // attached.
        clip.setEnableVideoClipROI(false);
        clip.setAutoRecognizeRoI(false);
        clip.setImageMotionAnimationEnabled(false);

        boolean effect = true;

        // width
        float width = clipWidth;
        // height
        float height = clipHeight;

        // try to get the transform2d
        BaseVideoClipEffect transformEffect = clip.getEffect("Transform 2D");
        Debugger.logDebug(TAG, "replaceClip, has transform2D:" + (transformEffect != null));

        EditableVideoClipInfo originClipInfoToUse;
        // There are three sizing cases. With Transform 2D, or with a non-zero scale mode and no
        // portrait effect, the size comes from the rectangle that PipUtil fits to the timeline:
        // width is the x distance between points 0 and 1, and height is the y distance between
        // points 0 and 3. Scale mode 0 or a portrait effect keeps the clip's own size.
        if (transformEffect != null) {
            float scaleX = transformEffect.getFloatValue("Scale X");
            float scaleY = transformEffect.getFloatValue("Scale Y");
            Debugger.logDebug(TAG, "replaceClip,scaleX:" + scaleX + ",scaleY:" + scaleY);
            List<PointF> pointFs = PipUtil.initClipRect(aspectRatio, new Size(timeline.getWidth(), timeline.getHeight()));
            width = Math.abs(pointFs.get(0).x - pointFs.get(1).x);
            height = Math.abs(pointFs.get(0).y - pointFs.get(3).y);
            Debugger.logDebug(TAG, "replaceClip,not keyframe: clipTimelineWidth:" + width
                    + ", clipTimelineHeight:" + height);
            originClipInfoToUse = new EditableVideoClipInfo(originClipInfo, clip.getWidth(), clip.getHeight(),
                    width, height, scaleMode);
        } else if (scaleMode == 0 || clip.hasPortraitEffect()) {
            // keep origin size, do nothing
            originClipInfoToUse = new EditableVideoClipInfo(originClipInfo, clipWidth, clipHeight,
                    width, height, scaleMode);
        } else {
            List<PointF> pointFs = PipUtil.initClipRect(aspectRatio, new Size(timeline.getWidth(), timeline.getHeight()));
            width = Math.abs(pointFs.get(0).x - pointFs.get(1).x);
            height = Math.abs(pointFs.get(0).y - pointFs.get(3).y);

            originClipInfoToUse = new EditableVideoClipInfo(originClipInfo, clipWidth, clipHeight,
                    width, height, scaleMode);
        }

        // Both branches attach the new file trimmed from 0 to the old trim length, so the slot
        // keeps its duration. A cloud effect on the slot is pointed at the effect path of the new
        // file.
        if (transformEffect != null) {
            clip.replaceFile(fromClip.getFilePath(), fromClip.getSrcFilePath(), fromClip.getVideoType(),
                    fromClip.needConvert(), 0L, trimDuration, fromClip.getWidth(), fromClip.getHeight(), fromClip.getFileSystemPath(), false);
            if (clip.hasCloudEffect()) {
                clip.getCloudEffectList().get(0).setOrgPath(CloudEffectExecutor.getEffectPath(fromClip.getFilePath()));
            }
            Size videoSize = clip.getFileVideoSize();
            Size screenSize = new Size(originClipInfoToUse.getWidth(), originClipInfoToUse.getHeight());
            PipUtil.calculateCenterExtractRoi(screenSize, videoSize);
        } else {
            clip.replaceFile(fromClip.getFilePath(), fromClip.getSrcFilePath(), fromClip.getVideoType(),
                    fromClip.needConvert(), 0L, trimDuration, fromClip.getWidth(), fromClip.getHeight(), fromClip.getFileSystemPath(), false);
            if (clip.hasCloudEffect()) {
                clip.getCloudEffectList().get(0).setOrgPath(CloudEffectExecutor.getEffectPath(fromClip.getFilePath()));
            }
            clip.getFileVideoSize();
            clip.setEnableVideoClipROI(false);
        }

        boolean isCountRegion = trackIndex == 0 || !clip.hasPortraitEffect();
        Debugger.logDebug(TAG, "replaceClip,isCountRegion: " + isCountRegion + ", trackIndex:" + trackIndex);
        // Regions are recounted for track 0 and for clips without a portrait effect; portrait
        // clips on other tracks keep their region.
        if (trackIndex == 0 || !clip.hasPortraitEffect()) {
            TemplateReplaceHelper.countRegion(originClipInfoToUse, beforeClip, clip, new Size(timeline.getWidth(), timeline.getHeight()),
                    clip.getFileVideoSize(), trackIndex, clipIndex, originClipInfoToUse.getScaleType(), effect);
        }
    }

    public void vibrate() {
        // Vibrates for 70 ms, and does nothing when no vibrator service was found.
        if (vibrator != null) {
            vibrator.vibrate(70);
        }
    }

    /**
     * Removing queued runnables first stops pending job results from touching views after release;
     * then the job is cancelled and the adapter and frame loader are released.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        cancelSortFuture();
        if (sortAdapter != null) {
            sortAdapter.release();
        }
        if (imageFrameLoader != null) {
            imageFrameLoader.release();
        }
    }

    /**
     * Host side of the controller: it supplies clip infos for a timeline, takes the sorted
     * timeline and selections, and handles seeking, sort enabling and confirmation.
     */
    public interface ControllerListener {

        List<TemplateEditClipData<?>> getClipInfos(ITimeline timeline);

        void onConfirm();

        void seekToTime(long timelinePoint);

        void applySortedTimeline(ITimeline timeline, int selectedPosition);

        void setSelectedPositions(List<Integer> selectedPositions);

        void setSortEnabled(boolean enable);
    }
}
