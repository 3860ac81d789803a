/*
 * Declares the shared Action values and two callback contracts for effect changes: one for
 * preview-side events and one for state-side actions.
 */
package com.coloros.videoeditor.editor;

import com.coloros.videoeditor.engine.effect.BaseVideoEffect;

public interface IEditorInteractionListener {
    /**
     * Passed together with an effect to both listener kinds, describing what happened to it.
     */
    enum Action {
        ADD,
        COPY,
        DELETE,
        SELECT,
        CLEAR_SELECT

    }

    interface OnPreviewEffectChangeListener {
        void onPreviewCleared();

        void onPreviewEffectSelected(BaseVideoEffect effect);

        void onPreviewEffectAction(BaseVideoEffect effect, Action action);

        void onPreviewEffectAdded();

        void onPreviewEffectRemoved();
    }

    interface OnStateEffectChangeListener {
        void onStateEffectAction(BaseVideoEffect effect, Action action);
    }
}
