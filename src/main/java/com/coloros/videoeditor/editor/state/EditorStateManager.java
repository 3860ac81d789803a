package com.coloros.videoeditor.editor.state;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ui.BottomActionBar;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.uicontroller.EditorBaseUIController;
import com.coloros.videoeditor.main.R;

import java.util.Stack;

/**
 * <p/>
 * Class Description: Manages the preview state and the stack of editor states,
 * and dispatches the cancel/done actions of the bottom action bar to the top state.
 */
public class EditorStateManager implements BottomActionBar.OnActionItemClickListener {
    private static final String TAG = "EditorStateManager";
    /**
     * Lives outside the stack. It is shown when the stack is empty or when a main-level state is
     * on top.
     */
    public EditorBaseState previewState;
    /**
     * The top of the stack is the active state, and it receives the bar's cancel and done clicks.
     */
    public Stack<EditorBaseState> stateStack = new Stack<>();
    private Context context;
    private EditorControlView controlView;
    /**
     * The last state popped by finishState. It is kept after destroy so callers can query it.
     */
    private EditorBaseState finishedState;
    private OnMonitorStateChangeForShowMaterialSelectListener stateChangeListener;
    private boolean paused = false;

    /**
     * EditorStateManager Constructor
     *
     * @param context        context
     * @param viewController viewController
     */
    public EditorStateManager(Context context, EditorControlView viewController) {
        this.context = context;
        this.controlView = viewController;
    }

    /***
     * Creates the preview state if needed, then creates and resumes it.
     *
     * @param isTemplate   isTemplate
     * @param isMedia      isMedia
     * @return EditorBaseState
     */
    public synchronized EditorBaseState getOrCreatePreviewState(
            boolean isTemplate, boolean isMedia) {
        if (controlView == null) {
            return null;
        }
        // Created only once, so the flags matter only on the first call. onCreate and onResume
        // still run on every call, including for an existing state.
        if (previewState == null) {
            if (isTemplate) {
                previewState = new EditorTemplateState(context,
                        controlView);
            } else {
                previewState = new EditorPreviewState(context,
                        controlView);
                ((EditorPreviewState) previewState).onSubMenuDone(isMedia);
            }
        }
        previewState.onCreate();
        previewState.onResume(false);
        return previewState;
    }

    /**
     * getTopState
     *
     * @return EditorBaseState
     */
    public EditorBaseState getTopState() {
        return peekTopState();
    }

    /**
     * getPreviewState
     *
     * @return previewState
     */
    public synchronized EditorBaseState getPreviewState() {
        return previewState;
    }

    /**
     * Get activity status
     *
     * @return activity status
     */
    public boolean isActive() {
        return !paused;
    }


    /***
     * Methods for changing preview state, interested business code can call
     *
     * @param newState the new State
     * @return oldState of the last one state
     */
    public final EditorBaseState changeState(EditorBaseState newState) {
        EditorBaseState oldState = peekTopState();

        // With a null state nothing changes and the current top is returned.
        if (newState == null) {
            return oldState;
        }

        // Re-entering the current top only tells the context to switch. No lifecycle call, push or
        // listener notification happens.
        if (oldState != null && oldState.equals(newState)) {
            synchronized (this) {
                // Update the editor state as appropriate
                if (context instanceof EditorStateContext) {
                    ((EditorStateContext) context).switchEditorState(newState);
                }
            }
            return oldState;
        }

        // Read before onCreate. If it is null, the bar's clicks are never routed to this manager
        // for the new state.
        EditorBaseUIController uiController = newState.getUiController();
        if (uiController == null) {
            Debugger.logDebug(TAG,
                    "changeState, uiController is null, will do not change menu view!");
        }

        Debugger.logDebug(TAG, "changeState, topState = " + oldState);
        if (oldState != null) {
            // A main-level state replaces another main-level state: the old one is destroyed and
            // popped. Otherwise the old state is paused and kept below the new one.
            if (oldState.isMainLevel() && newState.isMainLevel()) {
                oldState.destroy();
                stateStack.pop();
            } else {
                // Hide the old state
                oldState.onPause(false);
            }
            synchronized (this) {
                if (previewState != null) {
                    // The preview is paused only when moving from a main-level state into a
                    // sub-level one.
                    if (oldState.isMainLevel() && !newState.isMainLevel()) {
                        previewState.onPause(false);
                    }
                }
            }
        }

        synchronized (this) {
            // Update the editor state as appropriate
            if (context instanceof EditorStateContext) {
                ((EditorStateContext) context).setEditorState(newState);
            }
        }

        // onCreate runs before the push, so during onCreate peekTopState still returns the
        // previous top.
        newState.onCreate();
        stateStack.push(newState);
        Debugger.logDebug(
                TAG, "changeState, state = " + newState + ", mEditorStateStack = " + stateStack);

        if (paused) {
            newState.onResume(false);
            synchronized (this) {
                if (previewState != null) {
                    EditorBaseUIController previewUiController = previewState.getUiController();
                    if (previewUiController != null) {
                        previewUiController.onSubMenuVisibilityChanged(
                                newState.isSubMenuVisible());
                    }
                }
            }
        }

        if (uiController != null) {
            uiController.setActionItemClickListener(this);
        }

        // The listener is told only after the new state is on the stack.
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(newState);
        }

        return oldState;
    }

    public final void pause() {
        // Repeated calls are no-ops. Only the top state is notified, or the preview state when the
        // stack is empty.
        if (paused) {
            return;
        }
        paused = true;

        synchronized (this) {
            EditorBaseState topState = peekTopState();
            if (topState != null) {
                topState.onResume(true);
            } else if (previewState != null) {
                previewState.onResume(true);
            }
        }
    }

    public final void resume() {
        // Repeated calls are no-ops. Only the top state is notified, or the preview state when the
        // stack is empty.
        if (!paused) {
            return;
        }
        paused = false;

        synchronized (this) {
            EditorBaseState topState = peekTopState();
            if (topState != null) {
                topState.onPause(true);
            } else if (previewState != null) {
                previewState.onPause(true);
            }
        }
    }

    /***
     * Finishes the given state: pops it from the stack and resumes the state
     * below it, or finishes the activity when the stack is already empty.
     *
     * @param editorState editor state
     */
    public final synchronized void finishState(EditorBaseState editorState) {
        Debugger.logDebug(TAG, "finish, state = " + editorState);

        if (editorState == null) {
            Debugger.logWarn(TAG, "finish, null editor state!");
            return;
        }

        // Finishing with a preview state and an empty stack ends the whole activity. The activity
        // is finished only if context is an Activity.
        boolean isNeedFinishActivity = (this.previewState != null
                && stateStack.empty());
        Debugger.logDebug(TAG, "finish, isNeedFinishActivity: " + isNeedFinishActivity);
        EditorBaseState newState = null;
        if (isNeedFinishActivity) {
            editorState.onPause(false);
            editorState.destroy();
            if (this.previewState != null) {
                this.previewState.destroy();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            EditorBaseState topState = peekTopState();
            Debugger.logDebug(TAG,
                    "finish, topState null: " + (topState == null));
            // With no top state and no preview state, the state is destroyed without touching the
            // stack.
            if (topState == null) {
                editorState.destroy();
            } else {
                // editor state is already destroyed, no need to finish again
                if (editorState.isDestroyed()) {
                    // An already destroyed state returns early, before the listener is notified.
                    return;
                }

                // A mismatch is only logged. The current top is still popped, even when it is not
                // editorState.
                if (editorState != topState) {
                    Debugger.logWarn(TAG,
                            "The editor state to be finished is not at the top of the stack: "
                                    + editorState + ", topState: " + topState);
                }
                if (!stateStack.isEmpty()) {
                    stateStack.pop();
                }
                Debugger.logDebug(
                        TAG,
                        "finish, editorState = " + editorState
                                + ", stack size = " + stateStack.size()
                                + ",mPreviewState is null: "
                                + (this.previewState == null));
                finishedState = editorState;
                editorState.destroy();
                if (!stateStack.isEmpty()) {
                    newState = stateStack.peek();
                    newState.onResume(false);
                    if (this.previewState != null) {
                        // The preview resumes under the new top only if that top is main-level. It
                        // always resumes once the stack is empty.
                        if (newState.isMainLevel()) {
                            this.previewState.onResume(false);
                        }
                    }
                } else {// All the submenus are closed
                    if (this.previewState != null) {
                        this.previewState.onResume(false);
                    }
                }
            }
        }
        // newState is null when the activity is finishing or the stack became empty.
        if (stateChangeListener != null) {
            stateChangeListener.onStateFinished(editorState,
                    newState);
        }
    }

    /**
     * Undo all of the state
     */
    public final void releaseAll() {
        // The preview state is destroyed and cleared under the lock. Stack states are then
        // destroyed from the top down, outside it.
        synchronized (this) {
            if (previewState != null) {
                previewState.destroy();
                previewState = null;
            }
        }
        while (!stateStack.isEmpty()) {
            EditorBaseState editorState = stateStack.pop();
            editorState.destroy();
        }
    }

    @Override
    public void onActionItemClick(View view) {
        EditorBaseState editorBaseState = peekTopState();
        Debugger.logDebug(TAG,
                "onActionItemClick, state = " + editorBaseState + ", view = "
                        + view);
        // Only the cancel and done ids are handled, and only when a state is on the stack. Other
        // views are ignored.
        int action = view.getId();
        if (action == R.id.editor_id_action_cancel) {
            Debugger.logDebug(TAG,
                    "onActionItemClick.editor_id_action_cancel, state = "
                            + editorBaseState);
            if (editorBaseState != null) {
                editorBaseState.onClickCancel();
            }
        } else if (action == R.id.editor_id_action_done) {
            Debugger.logDebug(TAG,
                    "onActionItemClick.editor_id_action_done, state = "
                            + editorBaseState);
            if (editorBaseState != null) {
                editorBaseState.onClickDone();
            }
        }
    }

    private EditorBaseState peekTopState() {
        if (stateStack.isEmpty()) {
            return null;
        }
        return stateStack.peek();
    }

    /**
     * Notify all the states of a command
     *
     * @param command command
     */
    public void notifyStates(String command) {
        if (stateStack.isEmpty()) {
            return;
        }

        // Stack iteration runs from the bottom (first pushed) to the top.
        for (EditorBaseState state : stateStack) {
            state.onCommand(command);
        }
    }

    /***
     * Returns true when the current state has handled backpress, false to call
     * the Activity method
     *
     * @return true if the back press was handled, false otherwise
     */
    public boolean onBackPressed() {
        Debugger.logDebug(TAG,
                "onBackPressed, mEditorStateStack = " + stateStack);
        if (!stateStack.isEmpty()) {
            EditorBaseState topState = peekTopState();
            if (topState == null) {
                Debugger.logWarn(
                        TAG,
                        "onBackPressed topState is null, mEditorStateStack = "
                                + stateStack);
            } else {
                // The top state is destroyed and popped. The method returns true only if another
                // state remains and was resumed. An emptied stack returns false so the activity
                // handles the back press.
                if (!topState.isBackPressIntercepted()) {
                    topState.destroy();
                    stateStack.pop();
                    if (!stateStack.isEmpty()) {
                        stateStack.peek().onResume(false);
                        return true;
                    }
                } else {
                    // A main level state lets the activity handle the back press
                    return !topState.isMainLevel();
                }
            }
        }

        return false;
    }

    /**
     * getFinishedState
     *
     * @return finishedState
     */
    public EditorBaseState getFinishedState() {
        return finishedState;
    }

    /**
     * The state right below the top one, or null when the stack holds fewer than two.
     *
     * @return the previous state
     */
    public EditorBaseState getPreviousState() {
        if (stateStack.size() < 2) {
            return null;
        }
        return stateStack.get(stateStack.size() - 2);
    }

    /**
     * Whether a state lies below the top one.
     *
     * @return true when the stack holds at least two states
     */
    public boolean hasPreviousState() {
        return stateStack.size() > 1;
    }

    /**
     * setStateChangeListener
     *
     * @param listener OnMonitorStateChangeForShowMaterialSelectListener
     */
    public void setStateChangeListener(
            OnMonitorStateChangeForShowMaterialSelectListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * Listen to state changes to display the media selection button logo
     */
    public interface OnMonitorStateChangeForShowMaterialSelectListener {
        /***
         * Called when a state has been finished
         *
         * @param finishedState the finish state of controller
         * @param topState      next state of controller
         */
        void onStateFinished(EditorBaseState finishedState, EditorBaseState topState);

        /**
         * Called when a new state has been pushed
         *
         * @param newState the new state of the controller
         */
        void onStateChanged(EditorBaseState newState);
    }
}
