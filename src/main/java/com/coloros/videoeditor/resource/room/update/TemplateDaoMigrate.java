/*
 * Converts the icon, zip file and directory paths of every template row from
 * TemplateDao.getAllTemplates via PackNameChangeMigrateUtils.convertToOplusPath. Each stored value
 * is kept when its conversion is empty. Changed entities are collected and logged one by one, then
 * written back in a single updateAll call whose int result is logged as well.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.TemplateDao;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;

import java.util.ArrayList;
import java.util.List;

public class TemplateDaoMigrate extends BaseDaoMigrateAdapter<TemplateDao> {

    public TemplateDaoMigrate(TemplateDao dao) {
        super(dao);
    }

    @Override
    public void onMigrate(TemplateDao oldDao) {
        List<TemplateEntity> templateEntities = oldDao.getAllTemplates();
        if (templateEntities != null && !templateEntities.isEmpty()) {
            // This list is allocated only once rows exist, so a null or empty read ends the method
            // without any logging.
            List<TemplateEntity> needUpdateTemplateEntities = new ArrayList<>();
            for (TemplateEntity entity : templateEntities) {
                // Any one of the three conversions is enough on its own to queue the entity.
                boolean needUpdate = false;
                String iconPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getIconPath());
                if (!TextUtils.isEmpty(iconPath)) {
                    entity.setIconPath(iconPath);
                    needUpdate = true;
                }
                String zipFilePath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getZipFilePath());
                if (!TextUtils.isEmpty(zipFilePath)) {
                    entity.setZipFilePath(zipFilePath);
                    needUpdate = true;
                }

                String directoryPath = PackNameChangeMigrateUtils.convertToOplusPath(entity.getDirectoryPath());
                if (!TextUtils.isEmpty(directoryPath)) {
                    entity.setDirectoryPath(directoryPath);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needUpdateTemplateEntities.add(entity);
                    // Each queued entity is logged through toString after all three conversions,
                    // so the log shows its migrated values.
                    Debugger.logDebug("BaseDaoMigrateAdapter", "TemplateDaoUpdate entity:" + entity.toString());
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "TemplateDaoUpdate size:" + needUpdateTemplateEntities.size());
            if (!needUpdateTemplateEntities.isEmpty()) {
                // The int returned by updateAll is kept only for the log line that follows.
                int rlt = oldDao.updateAll(needUpdateTemplateEntities);
                Debugger.logDebug("BaseDaoMigrateAdapter", "TemplateDaoUpdate ,update,rlt:" + rlt);
            }
        }
    }
}
