/*
 * Plugs a `DraftProjectLoader` into the shared draft-list logic and keeps the base filter that
 * accepts only `DraftEntity` projects.
 */
package com.coloros.videoeditor.drafts.viewmodel;

import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.loader.BaseDraftProjectLoader;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;

public class DraftViewModel extends BaseDraftViewModel<DraftEntity> {

    @Override
    protected BaseDraftProjectLoader createProjectLoader() {
        return new DraftProjectLoader();
    }
}
