/*
 * Shows a bottom sheet that lists the picture-in-picture video tracks so the user can drag them
 * into a new layer order, with a touch-blocked index column scrolled in step beside it. show
 * clones the live timeline twice. One clone is kept for Cancel, and the other supplies track
 * copies that are reversed so the last track is listed first, then handed to both adapters. Drags
 * start only through the adapter's drag listener, and ItemTouchHelper moves rows. On drop,
 * clearView maps display rows back to track indices, rewrites the clip lists of every live track
 * in the moved range and reselects the clip. Done records an undo entry and keeps the result,
 * while Cancel or Back reload the saved clone.
 */
package com.coloros.videoeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.ui.CustomRecyclerView;
import com.coloros.videoeditor.editor.ui.adapter.EditorHierarchyAdapter;
import com.coloros.videoeditor.editor.ui.adapter.EditorHierarchyIndexAdapter;
import com.coloros.videoeditor.editor.ui.holder.EditorHierarchyHolder;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.main.R;

import java.util.Collections;
import java.util.List;

public class HierarchyListDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout container;
    private CustomRecyclerView hierarchyList;
    private CustomRecyclerView indexList;
    private View cancelButton;
    private View doneButton;
    private EditorHierarchyAdapter hierarchyAdapter;
    private EditorHierarchyIndexAdapter indexAdapter;
    private LinearLayoutManager indexLayoutManager;
    private LinearLayoutManager hierarchyLayoutManager;
    private Dialog dialog;
    private EditorPipState pipState;
    private EditorEngine engine;
    private IVideoClip selectedClip;
    private Vibrator vibrator;
    /**
     * Display rows of the current drag. from is set when a drag starts and to on drop, and both
     * return to NO_POSITION after each drop.
     */
    private int dragFromPosition = RecyclerView.NO_POSITION;
    private int dragToPosition = RecyclerView.NO_POSITION;
    private View dragHighlightView;
    /**
     * Cloned tracks in display order, last track first, while tracks below is the live timeline's
     * list without its first track, in timeline order.
     */
    private List<IVideoTrack> reversedTracks;
    private List<IVideoTrack> tracks;
    private ItemTouchHelper touchHelper;
    /**
     * Position of the selected clip inside its track, found in show and reused after each drop to
     * reselect the clip.
     */
    private int selectedClipIndex;
    /**
     * Set by onMove and cleared at each drop. hasMoved is set when any drop lands on a new row and
     * is passed to onSubMenuDone.
     */
    private boolean orderChanged;

    private ITimeline timeline;

    /**
     * Clone taken in show that Cancel reloads into the engine, and originalSelectedTrackIndex is
     * the track reselected then.
     */
    private ITimeline originalTimeline;
    private boolean hasMoved;
    private int originalSelectedTrackIndex;

    public HierarchyListDialog(Context context, EditorEngine engine, EditorPipState state) {
        this.context = context;
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        this.engine = engine;
        this.pipState = state;
        dialog = new Dialog(context, R.style.CustomInputCaptionDialog);
        // Outside touches never cancel the dialog, so it closes only through onClick, using the
        // buttons or Back.
        dialog.setCanceledOnTouchOutside(false);
        initViews();
        initWindow();
        initListeners();
    }

    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.editor_hierarchy_menu_layout, null);
        hierarchyList = container.findViewById(R.id.rv_hierarchy);
        indexList = container.findViewById(R.id.rv_hierarchy_index);
        cancelButton = container.findViewById(R.id.iv_cancel_button_dialog);
        doneButton = container.findViewById(R.id.iv_done_button_dialog);
        dialog.setContentView(container);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                // Back acts as Cancel and reloads the saved timeline. Returning false lets default
                // key handling continue.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    HierarchyListDialog.this.onClick(cancelButton);
                }
                return false;
            }
        });
    }

    private void initWindow() {
        Window window = dialog.getWindow();
        if (null != window) {
            // Touches outside the window pass through to the editor behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.editor_hierarchy_menu_layout_height);
            window.setAttributes(lp);
            window.getDecorView().setBackgroundResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AICaptionDialogAnimator);
        }
    }

    public void setWindowHeight(int height){
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = height;
            window.setAttributes(lp);
        }
    }

    private void initListeners() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        initIndexList();
        initHierarchyList();
    }

    private void initHierarchyList() {
        if (hierarchyAdapter == null) {
            hierarchyAdapter = new EditorHierarchyAdapter(context, engine);
        }
        hierarchyList.setAdapter(hierarchyAdapter);
        hierarchyLayoutManager = new LinearLayoutManager(context);
        hierarchyLayoutManager.scrollToPosition(0);
        hierarchyList.setLayoutManager(hierarchyLayoutManager);
        hierarchyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Replays each scroll delta on the index list, so its rows stay aligned with the
                // track rows.
                indexList.scrollBy(dx, dy);
            }
        });
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // A long press never starts a drag. Drags begin only through startDrag, called
                // from the adapter's drag listener below.
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Vertical drags only. A swipe flag of 0 turns off swiping, so onSwiped is not
                // reached.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                // Moves the row in the adapter at each step past a neighbour. The timeline itself
                // is rewritten only once, in clearView.
                hierarchyAdapter.moveItem(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
                orderChanged = true;
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Vibrates for 40 ms at every selection change, so both picking up and dropping a
                // row give feedback.
                vibrator.vibrate(40);
                // A dragged row gets the highlight background and is remembered. Any other state
                // restores the plain colour on that remembered view.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    if (viewHolder instanceof EditorHierarchyHolder) {
                        View dragView = viewHolder.itemView.findViewById(R.id.editor_root_view);
                        dragHighlightView = dragView;
                        dragHighlightView.setBackground(context.getResources().getDrawable(R.drawable.ic_hierarchy_bg));
                    }
                } else {
                    dragHighlightView.setBackgroundColor(context.getResources().getColor(R.color.editor_bottom_sub_level_background_color));
                }
                // On drop, ItemTouchHelper passes a null holder, so only the start of a drag
                // records dragFromPosition.
                if (viewHolder == null) {
                    return;
                }
                dragFromPosition = viewHolder.getAdapterPosition();
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // The holder's adapter position after all moves is the drop row.
                dragToPosition = viewHolder.getAdapterPosition();
                if (dragToPosition != dragFromPosition) {
                    hasMoved = true;
                }
                // Rewrites the timeline only when rows moved and both rows are valid positions.
                if (orderChanged && dragFromPosition >= 0 && dragToPosition >= 0 && dragFromPosition != dragToPosition) {
                    // rebuild the reversed track order from the adapter
                    reversedTracks.clear();
                    reversedTracks.addAll(hierarchyAdapter.getTracks());
                    // Display rows count from the last track, so row p is track index size - 1 -
                    // p. With 4 tracks, dragging from row 0 to row 2 gives from 3 and to 1.
                    dragFromPosition = reversedTracks.size() - 1 - dragFromPosition;
                    dragToPosition = reversedTracks.size() - 1 - dragToPosition;
                    Collections.reverse(reversedTracks);
                    // apply the reordered tracks to the timeline tracks.
                    int start = Math.min(dragFromPosition, dragToPosition);
                    int end = Math.max(dragFromPosition, dragToPosition);
                    for (int i = start; i <= end; i++) {
                        List<IVideoClip> clipList = reversedTracks.get(i).getClipList();
                        IVideoTrack rawTrack = tracks.get(i);
                        rawTrack.removeAllClips();
                        for (IVideoClip clip : clipList) {
                            clip.setTrackIndex(i + 1);
                        }
                        rawTrack.appendVideoClips(clipList);
                    }
                    // selectedClip is one of the cloned clips, so the loop above has already
                    // updated its track index if its track moved. The matching live clip is found
                    // by that track and the saved clip position, then selected in the PIP state.
                    int trackIndex = selectedClip.getTrackIndex() - 1;
                    IVideoTrack selectedTrack = tracks.get(trackIndex);
                    if (selectedTrack != null) {
                        List<IVideoClip> videoClipList = selectedTrack.getClipList();
                        if (videoClipList != null && videoClipList.size() > selectedClipIndex && selectedClipIndex >= 0) {
                            IVideoClip clip = videoClipList.get(selectedClipIndex);
                            pipState.handleSelection(null, true, clip);
                        }
                    }
                    // Re-seeks to the current position, so the preview shows the new layer order.
                    engine.seekTo(engine.getCurrentPosition(), 0);
                }
                // Reset for the next drag, whether or not anything was rewritten.
                dragFromPosition = RecyclerView.NO_POSITION;
                dragToPosition = RecyclerView.NO_POSITION;
                orderChanged = false;
            }
        };
        hierarchyAdapter.setDragListener(new EditorHierarchyAdapter.DragListener() {
            @Override
            public void onDragStart(EditorHierarchyHolder holder) {
                if (touchHelper != null) {
                    // touchHelper is created after this listener is registered, so a drag request
                    // is dropped until it exists.
                    touchHelper.startDrag(holder);
                }
            }
        });
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(hierarchyList);
    }

    private void initIndexList() {
        if (indexAdapter == null) {
            indexAdapter = new EditorHierarchyIndexAdapter(context);
        }
        indexList.setAdapter(indexAdapter);
        indexLayoutManager = new LinearLayoutManager(context);
        indexList.setLayoutManager(indexLayoutManager);
        indexList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so the index column moves only through the offsets the
                // hierarchy list forwards.
                return true;
            }
        });
    }

    public void show(IVideoClip clip) {
        if (clip == null) {
            return;
        }
        // Stored before any check, so Cancel can reselect the clip's original track.
        originalSelectedTrackIndex = clip.getTrackIndex();
        if (engine != null) {
            timeline = engine.getTimeline();
        }
        if (dialog != null && timeline != null) {
            // The first clone is the Cancel snapshot. A second clone supplies separate track
            // copies for display and reordering, so drags never reach the snapshot.
            originalTimeline = timeline.clone();
            List<? extends IVideoTrack> videoTrackCopyList = timeline.clone().getVideoTrackList();
            List<? extends IVideoTrack> videoTrackList = timeline.getVideoTrackList();
            // With one video track or none there is nothing to reorder. The dialog still opens,
            // but the adapters are not given new tracks.
            if (videoTrackList == null || videoTrackList.size() <= 1) {
                //No clip need reorder or adjust order.
            } else {
                // Both lists skip the first video track, and clip track indices count against them
                // from 1. A clip on timeline track 2 is therefore tracks.get(1).
                reversedTracks = (List<IVideoTrack>) videoTrackCopyList.subList(1, videoTrackCopyList.size());
                tracks = (List<IVideoTrack>) videoTrackList.subList(1, videoTrackList.size());
                int trackIndex = clip.getTrackIndex() - 1;
                IVideoTrack selectedRawTrack = tracks.get(trackIndex);
                // The clip's position in its live track picks the same clip out of the cloned
                // track.
                selectedClipIndex = selectedRawTrack.getClipIndex(clip);
                IClip selectedClipCopy = reversedTracks.get(trackIndex).getClip(selectedClipIndex);
                if (selectedClipCopy instanceof IVideoClip) {
                    selectedClip = (IVideoClip)selectedClipCopy;
                }
                // If no video clip is found at that position, the method returns before showing
                // the dialog or hiding the panels.
                if (selectedClip == null) {
                    return;
                }
                if (reversedTracks != null) {
                    // A track at index t in tracks appears at display row size - 1 - t, so with 3
                    // tracks, index 0 is row 2.
                    Debugger.logDebug("HierarchyListDialog", "reverse before select track index " + trackIndex + "  clip index " + selectedClipIndex + "\n"
                            +  "reverse after select track index " + (reversedTracks.size()-1 - trackIndex) + "  clip index " + selectedClipIndex);
                    hierarchyAdapter.moveItem(selectedClipIndex, reversedTracks.size() - 1 - trackIndex);
                    Collections.reverse(reversedTracks);
                    // Both adapters receive the same reversed list, so their rows line up one to
                    // one.
                    hierarchyAdapter.setTracks(reversedTracks);
                    indexAdapter.setTracks(reversedTracks);
                }
                hierarchyList.centerItemAt(trackIndex);
                indexList.centerItemAt(trackIndex);
            }
            // The editor and caption panels stay hidden until Done or Cancel restores them.
            pipState.setEditorPanelVisible(false);
            dialog.show();
            if (context instanceof EditorActivity) {
                ((EditorActivity) context).setCaptionPanelVisible(false);
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setCaptionPanelVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_done_button_dialog) {
            // Done records an undo entry even when no drop moved a track, and hasMoved is handed
            // on to onSubMenuDone.
            pipState.recordOperation(context.getResources().getString(R.string.editor_text_pip_undo_hierarchy_adjust));
            engine.seekTo(engine.getCurrentPosition(), 0);
            pipState.onSubMenuDone(hasMoved);
            pipState.refreshUI();
            // selectedClip's track index already reflects any reorder, so the clip's new track is
            // the one selected.
            pipState.selectClipAt(selectedClip.getTrackIndex());
            pipState.setEditorPanelVisible(true);
            dismiss();
        } else if (id == R.id.iv_cancel_button_dialog) {
            // Replaces the live timeline with the snapshot cloned in show, discarding every drop
            // since, then reselects the original track.
            engine.loadTimeline(originalTimeline, true);
            engine.seekTo(engine.getCurrentPosition(), 0);
            pipState.refreshUI();
            pipState.selectClipAt(originalSelectedTrackIndex);
            pipState.setEditorPanelVisible(true);
            dismiss();
        }
    }

}
