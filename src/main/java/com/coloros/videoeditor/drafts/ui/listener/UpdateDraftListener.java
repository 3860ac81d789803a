/*
 * Callback that receives a project name when a draft is updated.
 */
package com.coloros.videoeditor.drafts.ui.listener;

public interface UpdateDraftListener {
    void onUpdateDraft(String projectName);
}
