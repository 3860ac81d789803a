/*
 * Concrete cartoon list fragment. Its factory injects the editor control view, that view's engine
 * and the timeline view model, and its getCartoonType value tags exposure reports.
 */
package com.coloros.videoeditor.cartoon;

import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;

/**
 * Compound Cartoon Fragment
 */
public class CompoundCartoonFragment extends CartoonListBaseFragment {
    /**
     * Fields are assigned directly rather than through fragment arguments, so editorControlView
     * must not be null here.
     */
    public static CartoonListBaseFragment newInstance(EditorControlView editorControlView, TimelineViewModel timelineViewModel) {
        CartoonListBaseFragment fragment = new CompoundCartoonFragment();
        fragment.editorControlView = editorControlView;
        fragment.editorEngine = editorControlView.getEditorEngine();
        fragment.timelineViewModel = timelineViewModel;
        return fragment;
    }

    @Override
    protected int getCartoonType() {
        // Constant type passed along with the exposure statistics report.
        return 2;
    }
}
