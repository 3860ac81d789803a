/*
 * Offers one shared helper for the video-audio table, built lazily on the first getInstance call
 * with double-checked locking over a volatile field. Its constructor takes the DAO from the shared
 * resource database, and both query methods wrap a single DAO call, log any exception and fall
 * back to null.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.resource.room.dao.VideoAudioDao;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;

import java.util.List;

public class VideoAudioTableHelper extends AbsTableHelper<VideoAudioEntity, VideoAudioDao> {
    private static final String TAG = "VideoAudioTableHelper";
    private static volatile VideoAudioTableHelper INSTANCE;

    public static VideoAudioTableHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoAudioTableHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoAudioTableHelper();
                }
            }
        }
        return INSTANCE;
    }

    private VideoAudioTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().videoAudioDao();
    }

    /**
     * 获取所有视频音频列表
     *
     * @return 所有视频音频列表
     */
    public List<VideoAudioEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError(TAG, "getAll e:" + e);
        }
        return null;
    }

    /**
     * 根据文件路径获取视频音频实体
     *
     * @param fileName 文件路径
     * @return 视频音频实体
     */
    public VideoAudioEntity getEntityByFilePath(String fileName) {
        // The file path argument is matched through the DAO's name lookup; null comes back both
        // when nothing matches and when the query throws.
        try {
            return dao.getByName(fileName);
        } catch (Exception e) {
            Debugger.logError(TAG, "getEntityByFilePath e: " + e);
        }
        return null;
    }

}
