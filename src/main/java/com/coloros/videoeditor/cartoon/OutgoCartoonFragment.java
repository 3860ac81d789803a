/*
 * A cartoon list fragment that differs from its base only by reporting cartoon type 1; the static
 * factory builds it and injects the control view, that view's editor engine and the timeline view
 * model.
 */
package com.coloros.videoeditor.cartoon;

import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;

public class OutgoCartoonFragment extends CartoonListBaseFragment {

    public OutgoCartoonFragment() {
    }

    public static CartoonListBaseFragment createFragment(EditorControlView editorControlView,
                                                         TimelineViewModel timelineViewModel) {
        CartoonListBaseFragment fragment = new OutgoCartoonFragment();
        fragment.editorControlView = editorControlView;
        // editorControlView must be non-null, since the engine is read from it here.
        fragment.editorEngine = editorControlView.getEditorEngine();
        fragment.timelineViewModel = timelineViewModel;
        return fragment;
    }

    @Override
    protected int getCartoonType() {
        return 1;
    }
}
