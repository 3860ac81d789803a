/*
 * Migrates every path-bearing string held by narrator rows from NarratorDao.getAll. That covers
 * the file, song file and caption file paths on the entity, and the font name, display text and
 * style name of each caption style in its caption list. Each value goes through
 * PackNameChangeMigrateUtils.convertToOplusPath and is replaced only when the result is non-empty.
 * Nested styles are edited in place on objects reached from the entity, so a change there counts
 * toward saving the whole entity. Rows with at least one replacement are written back together
 * through updateAll.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.resource.room.dao.NarratorDao;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.ArrayList;
import java.util.List;

public class NarratorDaoMigrate extends BaseDaoMigrateAdapter<NarratorDao> {

    public NarratorDaoMigrate(NarratorDao narratorDao) {
        super(narratorDao);
    }

    @Override
    public void onMigrate(NarratorDao oldDao) {
        List<NarratorEntity> narratorEntities = oldDao.getAll();
        List<NarratorEntity> needUpdateNarratorEntities = new ArrayList<>();

        if (narratorEntities != null && !narratorEntities.isEmpty()) {
            for (NarratorEntity entity : narratorEntities) {
                // One flag covers both the top-level fields and every nested caption style, so a
                // change anywhere inside the entity queues it exactly once.
                boolean needUpdate = false;

                String fileName = PackNameChangeMigrateUtils.convertToOplusPath(entity.getFilePath());
                if (!TextUtils.isEmpty(fileName)) {
                    entity.setFilePath(fileName);
                    needUpdate = true;
                }

                String songFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getSongFilePath());
                if (!TextUtils.isEmpty(songFilePath)) {
                    entity.setSongFilePath(songFilePath);
                    needUpdate = true;
                }

                String captionFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getCaptionFilePath());
                if (!TextUtils.isEmpty(captionFilePath)) {
                    entity.setCaptionFilePath(captionFilePath);
                    needUpdate = true;
                }

                // paths stored inside each caption style are migrated too
                List<NarratorCaptionEntity> captionEntityList = entity.getCaptionList();
                // A null or empty caption list skips the nested pass, and the entity may still be
                // saved because of its top-level paths.
                if (captionEntityList != null && !captionEntityList.isEmpty()) {
                    for (NarratorCaptionEntity narratorCaptionEntity : captionEntityList) {
                        List<NarratorCaptionEntity.CaptionStyle> captionStyles = narratorCaptionEntity.getCaptionStyles();

                        for (NarratorCaptionEntity.CaptionStyle captionStyle : captionStyles) {
                            // Font name, display text and style name go through the same
                            // conversion as the file paths. For example, an entity with two
                            // captions of three styles each makes eighteen conversion calls here.
                            String fontName = PackNameChangeMigrateUtils.convertToOplusPath(captionStyle.getFontName());
                            if (!TextUtils.isEmpty(fontName)) {
                                captionStyle.setFontName(fontName);
                                needUpdate = true;
                            }
                            String displayText = PackNameChangeMigrateUtils.convertToOplusPath(captionStyle.getDisplayText());
                            if (!TextUtils.isEmpty(displayText)) {
                                captionStyle.setDisplayText(displayText);
                                needUpdate = true;
                            }
                            String styleName = PackNameChangeMigrateUtils.convertToOplusPath(captionStyle.getStyleName());
                            if (!TextUtils.isEmpty(styleName)) {
                                captionStyle.setStyleName(styleName);
                                needUpdate = true;
                            }
                        }
                    }
                }
                if (needUpdate) {
                    needUpdateNarratorEntities.add(entity);
                }
            }
            // This is the count of entities queued, whether they changed at the top level, in a
            // caption style, or both.
            Debugger.logDebug("BaseDaoMigrateAdapter", "NarratorDaoMigrate size:" + needUpdateNarratorEntities.size());
            if (!needUpdateNarratorEntities.isEmpty()) {
                oldDao.updateAll(needUpdateNarratorEntities);
            }
        }
    }
}
