/*
 * Hosts a COUIBottomSheetDialog whose content holds two stacked panel containers, one visible at a
 * time. show creates a default first COUIPanelFragment, and onCreateDialog copies the stored sheet
 * settings into the new dialog. onViewCreated picks the visible container, restoring the choice
 * from saved state, narrows both containers in multi-window mode and then calls setupPanels.
 * setupPanels commits the first panel and, after layout, measures it, makes a touch released
 * outside the sheet dismiss it, and hands the current panel's listeners and draggable layout to
 * the dialog. Panels report themselves through bindPanel(panel, level1), while onStart and
 * onDestroyView add and clear the behavior and dialog callbacks.
 */
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garberex.appcompat.util.COUIPanelMultiWindowUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import coui.support.appcompat.R;

/**
 * Bottom sheet dialog fragment hosting a first and a second panel container.
 */
public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final Interpolator interpolator = new PathInterpolator(0.3f, 0, 0.1f, 1);

    private boolean keyboardHandling = true;

    private BottomSheetBehavior<FrameLayout> behavior;

    private COUIBottomSheetDialog dialog;

    private InputMethodManager inputMethodManager;

    private View contentView;

    /**
     * Pixel height of the shown panel, measured in posted runnables after layout so the view
     * already has a size.
     */
    private int panelHeight;

    /**
     * True while the first container is the visible one; decides which panel bindPanel(panel,
     * level1) makes current.
     */
    private boolean firstPanelShown = true;

    private COUIPanelFragment firstPanelFragment;

    private COUIPanelFragment secondPanelFragment;

    private COUIPanelFragment currentPanelFragment;

    private ViewGroup firstPanelContainer;

    private ViewGroup secondPanelContainer;

    private ViewGroup visiblePanelContainer;

    private ViewGroup hiddenPanelContainer;

    /**
     * True from the restore of saved state until the first posted layout pass, so setupPanels does
     * not commit the first panel again over the one the child fragment manager restores.
     */
    private boolean restored = false;

    private View touchOutsideView;

    private boolean draggable;

    private boolean fullscreen = false;

    /**
     * These sheet settings are copied into the dialog only in onCreateDialog, so they must be
     * changed before the dialog is created to take effect.
     */
    private int initialState = 0;

    private int peekHeight;

    private boolean hideable = true;

    private boolean skipCollapsed = false;

    private boolean fitToContents = true;

    private boolean cancelableOnOutside = true;

    @Override
    public void show(FragmentManager manager, String tag) {
        // Already attached, so a second show is ignored instead of adding the fragment twice.
        if (isAdded()) {
            return;
        }
        // Creates the default empty first panel only once; a first panel that was set earlier is
        // kept.
        if (firstPanelFragment == null) {
            firstPanelFragment =  new COUIPanelFragment();
            currentPanelFragment = firstPanelFragment;
        }
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() != null) {
            dialog = new COUIBottomSheetDialog(getActivity(),
                    R.style.DefaultBottomSheetDialog);
        }
        // Settings are applied before the behavior is read, and fitToContents goes on the behavior
        // the dialog itself created.
        dialog.setShowInDialogFragment(true);
        dialog.setInitialState(initialState);
        dialog.setHideable(hideable);
        dialog.setSkipCollapsed(skipCollapsed);
        dialog.setCancelableOnOutside(cancelableOnOutside);
        dialog.setDraggable(draggable);
        dialog.setPeekHeight(peekHeight);

        // The behavior is kept for the sheet-state callback in onStart and for the cleanup in
        // onDestroyView.
        behavior = dialog.getBehavior();
        behavior.setFitToContents(fitToContents);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept in contentView so onViewCreated can find the containers and hideKeyboard has a view
        // to take the window token from.
        contentView = View.inflate(getActivity(), R.layout.coui_bottom_sheet_dialog, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get the input method manager .Use field to store for all place to use.
        if (getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        firstPanelContainer = contentView.findViewById(R.id.first_panel_container);
        secondPanelContainer = contentView.findViewById(R.id.second_panel_container);

        // If the layout lacks either container, no container is chosen and no panel is set up.
        if (firstPanelContainer == null || secondPanelContainer == null) {
            return;
        }

        //Set the panel width if it is in multi window mode.
        adjustPanelWidth();

        //Check if there is a saved instance state.
        if (savedInstanceState != null) {
            restored = true;
            // Defaults to true when the key is missing, which shows the first container.
            firstPanelShown = savedInstanceState
                    .getBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", true);
            //First we have to decide the visible layout container.
            if (firstPanelShown) {
                visiblePanelContainer = firstPanelContainer;
                hiddenPanelContainer = secondPanelContainer;
            } else {
                visiblePanelContainer = secondPanelContainer;
                hiddenPanelContainer = firstPanelContainer;
            }
        } else {
            visiblePanelContainer = firstPanelContainer;
            hiddenPanelContainer = secondPanelContainer;
        }

        //Ensure the visibility of the visible and hidden panels.
        visiblePanelContainer.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the hidden container laid out and taking space.
        hiddenPanelContainer.setVisibility(View.INVISIBLE);

        setupPanels();
    }

    /**
     * Adjust the first and second panel's width.
     */
    private void adjustPanelWidth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && getActivity() != null
                && !COUIPanelMultiWindowUtils.isFullWidthPanel(getActivity())
                && getActivity().isInMultiWindowMode()) {
            //If support multi window mode in Android 24 added.
            int desireWidth = (int) getActivity().getResources()
                    .getDimension(R.dimen.coui_panel_landscape_width);
            // The screen width in dp is converted to pixels, and the smaller width wins. For
            // example, a desired width of 600 px on a 360 dp screen at density 2 (720 px) gives
            // 600, while a 250 dp screen (500 px) gives 500.
            int availableWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getActivity().getResources().getConfiguration().screenWidthDp,
                    getActivity().getResources().getDisplayMetrics());
            int panelWidth = Math.min(desireWidth, availableWidth);

            setViewWidth(firstPanelContainer, panelWidth);
            setViewWidth(secondPanelContainer, panelWidth);
        }
    }

    private void setViewWidth(View view, int width) {
        // Only FrameLayout parameters are changed; a view with other parameters keeps its width.
        if (view != null && view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams
                    = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Set the current or default panel.
     */
    private void setupPanels() {
        //Check the Fragment object
        if (firstPanelFragment != null) {
            //If it is not restored, we have to init.
            if (!restored) {
                // replace drops any fragment already in the first container, and commit runs
                // asynchronously, so the panel's view exists only later.
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.first_panel_container, firstPanelFragment)
                        .commit();
            }

            //Set the fragment object show on fist panel.
            firstPanelFragment.setShowOnFirstPanel(true);
            firstPanelFragment.onAdd(true);

            currentPanelFragment = firstPanelFragment;
            // Wrap content lets the sheet take the first panel's own height.
            setWrapContentHeight(firstPanelContainer);
        }

        // Posted so that it runs after the container is laid out and getHeight returns the real
        // height.
        visiblePanelContainer.post(new Runnable() {
            @Override
            public void run() {
                //We have to refresh the panel height and container.
                panelHeight = visiblePanelContainer.getHeight();

                // touch_outside is looked up in the dialog; if it is absent, outside touches get
                // no dismiss handler here.
                touchOutsideView = dialog.findViewById(R.id.touch_outside);

                if (touchOutsideView != null ) {
                    touchOutsideView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_UP dismisses, and every event returns true, so the whole
                            // gesture is consumed and the release reaches this listener.
                            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                                dialog.dismiss();
                            }
                            return true;
                        }
                    });
                }

                // Cleared here so that later setups commit the first panel normally.
                restored = false;

                //To set the listeners for the fist showing panel
                bindPanel(currentPanelFragment);

                //Must to set the drag view for scrolling down the dialog.
                dialog.setDraggableLinearLayout(
                        currentPanelFragment.getDraggableLinearLayout(), false);
            }
        });
    }

    /**
     * Hide the keyboard of the panel fragment.
     *
     * @param v view anywhere in the layout.
     */
    private void hideKeyboard(View v) {
        // Does nothing when the manager is unavailable or no input method is active; otherwise it
        // marks keyboardHandling false before hiding the keyboard.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            setKeyboardHandling(false);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is added only for COUIBottomSheetBehavior, because the settling check casts
        // to it to call shouldHideKeyboard.
        if (behavior instanceof COUIBottomSheetBehavior) {
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View view, int state) {
                    if (state == BottomSheetBehavior.STATE_HIDDEN) {
                        // dismissAllowingStateLoss lets a sheet swiped away after state was saved
                        // still close.
                        dismissAllowingStateLoss();
                    }
                    //Hide the keyboard while the sheet is settling.
                    if (state == BottomSheetBehavior.STATE_SETTLING
                            && ((COUIBottomSheetBehavior)behavior).shouldHideKeyboard()) {
                        hideKeyboard(contentView);
                    }
                }

                @Override
                public void onSlide(View view, float slideOffset) {
                }
            });
        }
    }

    private void setKeyboardHandling(boolean keyboardHandling) {
        this.keyboardHandling = keyboardHandling;
    }

    /**
     * Get the PX value of the current Fragment's root view height.
     *
     * @return root view height.
     */
    private int getFragmentHeight(Fragment fragment) {
        // Returns 0 when the fragment is missing or its view has not been created yet.
        if (fragment == null || fragment.getView() == null) {
            return 0;
        }

        return fragment.getView().getHeight();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no container, false is stored, which on restore selects the second container.
        if (firstPanelContainer != null) {
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY",
                    firstPanelContainer.getVisibility() == View.VISIBLE);
        } else {
            outState.putBoolean("SAVE_IS_FIRST_PANEL_VISIBILITY_KEY", false);
        }
    }

    /**
     * Attaches the panel info to the dialog.
     * If {level1} is true attach the first panel info to the Dialog,
     * otherwise attach the second panel info.
     *
     * @param level1 if need to attach first panel Info.
     */
    void bindPanel(final COUIPanelFragment panel, Boolean level1) {
        // A panel is stored in its slot, but it becomes current, with its draggable layout and
        // height, only if its container is the visible one; the height is read in a post so the
        // panel has been laid out.
        if (level1) {
            firstPanelFragment = panel;
            if (firstPanelShown) {
                currentPanelFragment = panel;
                dialog.setDraggableLinearLayout(
                        currentPanelFragment.getDraggableLinearLayout(), true);
                visiblePanelContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        panelHeight = getFragmentHeight(panel);
                    }
                });
            }
        } else {
            secondPanelFragment = panel;
            if (!firstPanelShown) {
                currentPanelFragment = panel;
                dialog.setDraggableLinearLayout(
                        currentPanelFragment.getDraggableLinearLayout(), true);
                visiblePanelContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        panelHeight = getFragmentHeight(panel);
                    }
                });
            }
        }
    }

    private void setWrapContentHeight(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dialog != null) {
            // Clears these so the dialog no longer holds the listeners taken from the panel.
            dialog.setOnKeyListener(null);
            dialog.setOutSideViewOnTouchListener(null);
        }

        if (behavior instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior) behavior).setPanelDragListener(null);
        }
    }

    /**
     * Set the listeners of the fragment panel.
     */
    private void bindPanel(COUIPanelFragment panelFragment) {

        // A null panel leaves the dialog's current listeners in place.
        if (panelFragment != null) {
            setDragListener(panelFragment.getDragPanelListener());

            setOutsideTouchListener(panelFragment.getOutSideViewOnTouchListener());

            setKeyListener(panelFragment.getDialogOnKeyListener());
        }
    }

    private void setOutsideTouchListener(View.OnTouchListener outsideViewOnTouchListener) {
        if (dialog != null) {
            dialog.setOutSideViewOnTouchListener(outsideViewOnTouchListener);
        }
    }

    private void setDragListener(COUIPanelDragListener dragPanelListener) {
        // Only COUIBottomSheetBehavior takes a panel drag listener; other behaviors are left
        // unchanged.
        if (dialog != null && dialog.getBehavior() instanceof COUIBottomSheetBehavior) {
            ((COUIBottomSheetBehavior) dialog.getBehavior()).setPanelDragListener(dragPanelListener);
        }
    }

    private void setKeyListener(DialogInterface.OnKeyListener dialogOnKeyListener) {
        if (dialog != null) {
            dialog.setOnKeyListener(dialogOnKeyListener);
        }
    }

    /**
     * Dismiss the Dialog object.
     */
    @Override
    public void dismiss() {
        // Dismisses through the dialog when it exists, and falls back to the fragment's own
        // dismiss only if no dialog was created.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            super.dismiss();
        }
    }
}
