/*
 * Wraps one stored project entity together with parse results and check flags that loaders fill
 * in. The entity is fixed at construction, while the public fields are written directly by
 * whatever checks the project. prepare is the only method with logic: it loads the timeline lazily
 * and can be called again and again.
 */
package com.coloros.videoeditor.editor.pojo.drafs;

import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;

/**
 * A draft or work project as the lists and loaders see it: its stored entity, the timeline and
 * picked media parsed from it, and the flags of its last check.
 */
public class BaseProjectInfo<Entity extends BaseProjectEntity> {
    private final Entity entity;

    public ITimeline timeline = null;
    public ArrayList<PickerUtils.PickerItemInfo> pickList = null;
    public int trackType = 0;

    public boolean cacheHit = false;
    public boolean invalid = false;
    public boolean networkUpdated = false;
    public boolean resourceMissing = false;
    public boolean captionChanged = false;
    public boolean saveRequired = false;
    public boolean completed = false;

    public BaseProjectInfo(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Reads the timeline from the project's data file when it has not been parsed yet; it stays null
     * when the file cannot be read.
     */
    public void prepare() {
        // A timeline already present means an earlier call succeeded, so the file is not read
        // again; a failed load leaves it null, and the next call reads the file again.
        if (timeline != null || entity == null) {
            return;
        }
        EditorProject project = DraftDataManager.getInstance().loadProjectFromJson(entity.getDataPath(),
                EditorProject.class, false, "");
        if (project != null) {
            timeline = project.getTimeline();
        }
    }
}
