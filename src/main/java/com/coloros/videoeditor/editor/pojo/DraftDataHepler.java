/*
 * Static pass-throughs to the DraftDataManager singleton. saveDraft turns the TemplateDraftInfo
 * into JSON and saves it together with both timelines and the title, returning the manager's
 * result, while the two path methods read and set its current draft directory.
 */
package com.coloros.videoeditor.editor.pojo;

import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;

public class DraftDataHepler {

    public static Boolean saveDraft(long id, ITimeline timeline, ITimeline uuidTimeLine, TemplateDraftInfo info, String draftTitle) {
        return DraftDataManager.getInstance().saveTemplateAndNotify(
                id, timeline, uuidTimeLine,
                JsonUtil.toJson(info), draftTitle
        );
    }

    public static String getDraftPath() {
        return DraftDataManager.getInstance().getCurrentDraftDir();
    }

    public static void setDraftPath(String path) {
        DraftDataManager.getInstance().setCurrentProjectDir(path);
    }

}
