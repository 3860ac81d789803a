/*
 * Shows a bottom sheet for changing the blend mode and opacity of one picture-in-picture clip, and
 * applies each change to the clip at once as a live preview. The constructor builds the Dialog,
 * then initViews, initWindow and initListeners inflate the layout, size the window and fill the
 * mode list from resource arrays. show(clip) snapshots the clip's mode and opacity, syncs the list
 * and seek bar to them, and hides the editor and caption panels. List selections and user drags
 * write straight to the clip and re-seek the engine. Done records at most one undo entry, while
 * Cancel or Back write the snapshot back, and both restore the panels.
 */
package com.coloros.videoeditor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.BlendModeMenuData;
import com.coloros.videoeditor.editor.data.MenuDataUtils;
import com.coloros.videoeditor.editor.state.EditorPipState;
import com.coloros.videoeditor.editor.ui.adapter.BlendDataAdapter;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;

public class BlendModeListDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout container;
    private HorizontalListView blendList;
    private BubbleSeekBar opacitySeekBar;
    private BlendDataAdapter blendAdapter;
    private ArrayList<BlendModeMenuData> menuDataList;
    private View cancelButton;
    private View doneButton;
    /**
     * Snapshot taken in show. Cancel writes it back, and Done compares against it to choose the
     * undo label.
     */
    private int originalMode;
    private float originalOpacity = 1.0F;
    private Dialog dialog;
    private EditorPipState pipState;
    /**
     * Blend mode ids in list order. findModeIndex maps a mode to the index of its id here, and the
     * same array goes to createBlendModeMenus.
     */
    private static final int[] blendModeIds = {0, 1, 3, 6, 7, 8, 9, 10, 12, 13};
    private IVideoClip videoClip;
    private EditorEngine engine;

    private BaseRecycleAdapter.OnItemClickListener itemClickListener = new BaseRecycleAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(View view, int position, Object item) {
            Debugger.logDebug("BlendModeListDialog", "onItemClick  item:" + item + "  position:" + position);
        }

        @Override
        public void onItemSelected(View view, int position, Object item, boolean selected) {
            if (menuDataList == null) {
                return;
            }

            if (videoClip == null) {
                return;
            }

            Debugger.logDebug("BlendModeListDialog", "onItemSelected  mode:" + menuDataList.get(position).getBlendModeId() + "  position:" + position);

            // The position indexes menuDataList, and the chosen mode goes straight onto the clip.
            // Seeking to the engine's own current position then refreshes the preview with the
            // change.
            videoClip.setBlendingMode(menuDataList.get(position).getBlendModeId());
            engine.seekTo(engine.getCurrentPosition(), 0);
        }

        @Override
        public void onItemUnselected(int position) {

        }
    };

    private BubbleSeekBar.OnSeekBarChangeListener seekBarListener = new BubbleSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
            // Only user drags reach the clip, and programmatic progress changes are dropped here.
            if (!fromUser) {
                return;
            }
            // set clip opacity
            if (videoClip == null) {
                return;
            }
            // Progress is read as a percentage, so 75 becomes opacity 0.75, the inverse of the
            // scaling in show.
            videoClip.setOpacity(progress / 100F);
            engine.seekTo(engine.getCurrentPosition(), 0);
        }

        @Override
        public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {

        }

        @Override
        public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {

        }
    };

    public BlendModeListDialog(Context context, EditorEngine engine, EditorPipState state) {
        this.context = context;
        this.engine = engine;
        this.pipState = state;
        dialog = new Dialog(context, R.style.CustomInputCaptionDialog);
        // Outside touches never cancel the dialog, so it closes only through Done, Cancel or Back,
        // each of which runs onClick.
        dialog.setCanceledOnTouchOutside(false);
        // Order matters, because initListeners uses the buttons and list that initViews looks up.
        initViews();
        initWindow();
        initListeners();
    }

    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.editor_blend_menu_layout, null);
        blendList = container.findViewById(R.id.blend_list);
        opacitySeekBar = container.findViewById(R.id.blend_seek);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        cancelButton = container.findViewById(R.id.iv_cancel_button_dialog);
        doneButton = container.findViewById(R.id.iv_done_button_dialog);
        dialog.setContentView(container);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                // Back acts as Cancel: it restores the original mode and opacity and shows the
                // editor panel again. Returning false lets default key handling
                // continue.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BlendModeListDialog.this.onClick(cancelButton);
                }
                return false;
            }
        });
    }

    private void initWindow() {
        Window window = dialog.getWindow();
        if (null != window) {
            // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, so
            // the editor underneath stays usable while the sheet is open.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The default height comes from the same dimension as the hierarchy menu, and
            // setWindowHeight can replace it later.
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.editor_hierarchy_menu_layout_height);
            window.setAttributes(lp);
            window.getDecorView().setBackgroundResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AICaptionDialogAnimator);
        }
    }

    public void setWindowHeight(int height) {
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
        initBlendList();
    }

    private void initBlendList() {
        // Builds one menu entry per id in blendModeIds from the id, drawable and label resource
        // arrays.
        menuDataList = MenuDataUtils.createBlendModeMenus(context, R.array.editor_pip_blend_mode_id_array,
                R.array.editor_pip_blend_mode_drawable_array,
                R.array.editor_pip_blend_mode_string_array,
                blendModeIds);

        // The adapter is created once and reused, while the listener and the list binding are
        // applied on each call.
        if (blendAdapter == null) {
            blendAdapter = new BlendDataAdapter(context, menuDataList);
        }
        blendAdapter.setItemClickListener(itemClickListener);
        blendList.setAdapter(blendAdapter);
    }

    public void show(IVideoClip clip) {
        // A null clip returns before any state changes, so the previous clip and snapshot stay in
        // place.
        if (clip == null) {
            return;
        }
        if (dialog == null) {
            return;
        }
        this.videoClip = clip;
        originalMode = clip.getBlendingMode();
        originalOpacity = clip.getOpacity();
        if (blendAdapter != null) {
            // A mode missing from blendModeIds maps to index 0, so the first entry is selected.
            final int position = findModeIndex(originalMode);
            blendAdapter.setSelectedPosition(position);
            // Posted, so the visibility check and scroll run on a later UI-thread pass, after
            // show, including dialog.show(), has returned.
            blendList.post(new Runnable() {
                @Override
                public void run() {
                    if (blendList.isPositionVisible(position)) {
                        return;
                    }
                    final int visibleItemNum = blendList.getVisibleItemNum();
                    final int currentVisiblePosition = blendList.getCenterVisiblePosition();
                    // Aims half the visible count past the target in the scroll direction, so
                    // scrollToPosition leaves the target nearer the middle. With 5 visible items,
                    // centre 2 and target 8, this gives 8 + 2 = 10, which clamps to 9 below when
                    // there are 10 items. Target 1 with centre 5 gives 1 - 2 + 1 = 0, which
                    // scrolls to the start.
                    final int animPosition = position >= currentVisiblePosition ? (position + visibleItemNum / 2) : (position - visibleItemNum / 2 + 1);
                    final int maxPosition = blendAdapter.getItemCount() - 1;
                    Debugger.logDebug("BlendModeListDialog", "checkPosition, visibleItemNum:" + visibleItemNum
                            + ", animPosition:" + animPosition + ", maxPosition:" + maxPosition +
                            ", position:" + position + ", currentVisiblePosition: " + currentVisiblePosition);
                    if (animPosition <= 0) {
                        blendList.scrollToPosition(0);
                    } else if (animPosition <= maxPosition) {
                        blendList.scrollToPosition(animPosition);
                    } else {
                        blendList.scrollToPosition(maxPosition);
                    }
                }
            });
        }
        // Opacity from 0.0 to 1.0 becomes progress from 0 to 100. The cast truncates, so 0.999
        // shows 99.
        int opacity = (int) (originalOpacity * 100);
        opacitySeekBar.setProgress(opacity);
        // The editor panel, and inside EditorActivity the caption panel, stay hidden until Done or
        // Cancel shows them again.
        pipState.setEditorPanelVisible(false);
        dialog.show();
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setCaptionPanelVisible(false);
        }
    }

    /**
     * Linear scan that returns the first matching index, or 0 when the mode is not listed.
     */
    private int findModeIndex(int blendMode) {
        for (int i = 0; i < blendModeIds.length; i++) {
            if (blendModeIds[i] == blendMode) {
                return i;
            }
        }
        return 0;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
        // Re-shows the caption panel on every call, whatever its state was before show.
        if (context instanceof EditorActivity) {
            ((EditorActivity) context).setCaptionPanelVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // At most one undo entry is recorded. A changed blend mode wins, and opacity is recorded
        // only when the mode is unchanged. Changing both, say mode 0 to 3 and opacity 1.0 to 0.5,
        // records just the blend-mode label, and changing neither records nothing.
        if (id == R.id.iv_done_button_dialog) {
            if (videoClip != null) {
                if (originalMode == videoClip.getBlendingMode()) {
                    if (originalOpacity != videoClip.getOpacity()) {
                        pipState.recordOperation(context.getResources().getString(R.string.editor_text_pip_undo_opaque));
                    }
                } else {
                    pipState.recordOperation(context.getResources().getString(R.string.editor_text_undo_blend_mode));
                }
            }
            pipState.setEditorPanelVisible(true);
            dismiss();
        } else if (id == R.id.iv_cancel_button_dialog) {
            // Writes back both snapshot values and re-seeks, so the preview drops the trial edits.
            // refreshUI then resyncs the PIP state's views.
            if (videoClip != null) {
                videoClip.setBlendingMode(originalMode);
                videoClip.setOpacity(originalOpacity);
                engine.seekTo(engine.getCurrentPosition(), 0);
            }
            pipState.refreshUI();
            pipState.setEditorPanelVisible(true);
            dismiss();
        }
    }
}
