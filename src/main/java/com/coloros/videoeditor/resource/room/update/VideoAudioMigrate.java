/*
 * Converts the file path of every video audio row from VideoAudioDao.getAll through
 * PackNameChangeMigrateUtils.convertToOplusPath, replacing it only when the result is non-empty.
 * updateAll is called once if at least one row changed.
 */
package com.coloros.videoeditor.resource.room.update;

import android.text.TextUtils;

import com.coloros.common.room.BaseDaoMigrateAdapter;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PackNameChangeMigrateUtils;
import com.coloros.videoeditor.resource.room.dao.VideoAudioDao;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;

import java.util.ArrayList;
import java.util.List;

public class VideoAudioMigrate extends BaseDaoMigrateAdapter<VideoAudioDao> {


    public VideoAudioMigrate(VideoAudioDao videoAudioDao) {
        super(videoAudioDao);
    }

    @Override
    public void onMigrate(VideoAudioDao oldDao) {
        List<VideoAudioEntity> videoAudioEntities = oldDao.getAll();
        // This list collects the entities whose path converted. Its size decides whether updateAll
        // runs and is the count that gets logged.
        List<VideoAudioEntity> needVideoAudioEntities = new ArrayList<>();

        if (videoAudioEntities != null && !videoAudioEntities.isEmpty()) {
            for (VideoAudioEntity videoAudioEntity : videoAudioEntities) {
                boolean needUpdate = false;
                String filePath = PackNameChangeMigrateUtils.convertToOplusPath(videoAudioEntity.getFilePath());
                // A null or empty conversion result leaves the stored path unchanged and does not
                // mark the row.
                if (!TextUtils.isEmpty(filePath)) {
                    videoAudioEntity.setFilePath(filePath);
                    needUpdate = true;
                }

                if (needUpdate) {
                    needVideoAudioEntities.add(videoAudioEntity);
                }
            }
            Debugger.logDebug("BaseDaoMigrateAdapter", "VideoAudioMigrate size:" + needVideoAudioEntities.size());
            if (!needVideoAudioEntities.isEmpty()) {
                oldDao.updateAll(videoAudioEntities);
            }
        }
    }
}
