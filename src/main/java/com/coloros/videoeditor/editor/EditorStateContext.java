/*
 * Gathers in one contract the editor-screen operations that other editor code calls. These cover
 * reading, setting and switching the current EditorBaseState, posting a Runnable to the UI thread,
 * and toggling the timeline, toolbar, playback controls and preview lock. Callers can also query
 * loading, exporting, playback, sticker-editing and launch-mode flags, and reach shared helpers:
 * the segment selector, AI extract executor, statistics objects and panel wrapper.
 */
package com.coloros.videoeditor.editor;

import android.animation.Animator;
import android.graphics.Bitmap;

import com.coloros.videoeditor.editor.aiextract.AiExtractExecutor;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.pribelio.statistic.impl.AiEditorStatistics;
import com.pribelio.statistic.impl.EditorStatistics;

import java.util.List;

public interface EditorStateContext {
    void postToUiThread(Runnable runnable);

    EditorBaseState getEditorState();

    void setPreviewBitmap(Bitmap bitmap);

    void setEditorState(EditorBaseState state);

    UserSegmentSelector getUserSegmentSelector();

    /**
     * Takes the target visibility, the timeline view model, two caller-supplied animator lists and
     * one duration, so a single call carries all the animation inputs.
     */
    void animateTimeline(boolean visible, TimelineViewModel viewModel, List<Animator> animators, List<Animator> extraAnimators, int duration);

    AiExtractExecutor getAiExtractExecutor();

    AiEditorStatistics getAiEditorStatistics();

    boolean isTimelineReady();

    EditorStatistics getEditorStatistics();

    boolean isStickerEditing();

    boolean isPreviewPlaying();

    boolean isExporting();

    void setCurrentTab(int tab);

    /**
     * Takes the same parameter type as setEditorState; the two are declared as separate operations
     * for changing the current state.
     */
    void switchEditorState(EditorBaseState state);

    void setTimelineEnabled(boolean enabled);

    void setPlaybackControlsVisible(boolean visible);

    void setToolbarVisible(boolean visible);

    void setPreviewLocked(boolean locked);

    EditorActivityPanelWrapper getActivityPanelWrapper();

    int getCurrentTabIndex();

    boolean isLoading();

    /**
     * Whether the editor was opened for a single edit (launch mode 1).
     */
    boolean isSingleEditMode();

    /**
     * Whether the editor was opened in AI-create mode.
     */
    boolean isAiEditor();
}
