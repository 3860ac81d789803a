/*
 * Parse request for a project entity. It carries an integer code of bit flags chosen by the
 * caller, switches for full parse, cache-only and forced update, and a cache key built from the
 * entity's project path and that code.
 */
package com.coloros.videoeditor.drafts.entity;

import com.coloros.videoeditor.base.editorproject.ProjectParseParam;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

public class DraftParseParam<T extends BaseProjectEntity> extends ProjectParseParam {
    /**
     * The default of 2 never survives construction, because both constructors overwrite it with
     * codeFlag.
     */
    private int parseCode = 2;
    private boolean fullParse = false;
    private boolean cacheOnly = false;
    /**
     * Asks the loader to update the project from the resource check even when nothing changed.
     */
    private boolean forceUpdate = false;

    public DraftParseParam(T entity, int codeFlag) {
        super(entity);
        parseCode = codeFlag;
    }

    public DraftParseParam(T entity, int codeFlag, boolean fullParse) {
        super(entity);
        parseCode = codeFlag;
        this.fullParse = fullParse;
    }

    @Override
    public int getParseType() {
        return parseCode;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    @Override
    public String getKey() {
        // Without an entity, the key is just the code, e.g. "6". Otherwise the path is followed
        // directly by the code, so path "/d/a" with code 6 gives "/d/a6".
        if (getEntity() == null) {
            return Integer.toString(parseCode);
        }
        return getEntity().getProjectPath() + parseCode;
    }

    public boolean isFullParse() {
        return fullParse;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
