/*
 * Looks up caption style rows through a DAO from the shared resource database, by subtitle type,
 * by subtitle id, by key id or by a list of subtitle ids. Each lookup logs any exception and
 * returns null, so a failed query looks the same as a missing row. getOrCreateStyle builds on the
 * subtitle-id lookup: when it finds nothing, it copies a SubtitleVO into a new entity and stores
 * it through the inherited insert.
 */
package com.coloros.videoeditor.resource.room.helper;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.oversea.main.pojo.SubtitleVO;
import com.coloros.videoeditor.resource.room.dao.CaptionStyleDao;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;

import java.util.List;

/**
 * 字幕样式表相关操作
 **/

public class CaptionStyleTableHelper extends AbsTableHelper<CaptionStyleEntity, CaptionStyleDao> {
    private static volatile CaptionStyleTableHelper instance = null;

    public static CaptionStyleTableHelper getInstance() {
        // The first check skips the lock once the helper exists, and the second check stops a
        // racing thread from building a second helper.
        if (instance == null) {
            synchronized (CaptionStyleTableHelper.class) {
                if (instance == null) {
                    instance = new CaptionStyleTableHelper();
                }
            }
        }
        return instance;
    }

    private CaptionStyleTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().captionStyleDao();
    }

    public List<CaptionStyleEntity> getAllCaptionStyles() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getAll e:" + e);
        }
        return null;
    }

    public List<CaptionStyleEntity> getCaptionStylesByType(int type) {
        try {
            return dao.getBySubtitleType(type);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getAll e:" + e);
        }
        return null;
    }

    /**
     * 通过资源ID找到对应的样式
     * @param id 资源ID
     * @return 样式
     */
    public CaptionStyleEntity getStyleById(String id) {
        try {
            // This queries the subtitle id column. getStyleByKeyId queries the separate id field,
            // and getOrCreateStyle fills both fields from the VO.
            return dao.getBySubtitleId(id);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getEntityById e:" + e);
        }
        return null;
    }

    /**
     * 通过keyId找到对应的样式
     * @param id keyId
     * @return 对应的字幕样式
     */
    public CaptionStyleEntity getStyleByKeyId(String id) {
        try {
            return dao.getById(id);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getEntityByKeyId e:" + e);
        }
        return null;
    }

    /**
     * 通过ID列表获取所有对应样式
     * @param ids id表
     * @return 样式表
     */
    public List<CaptionStyleEntity> getStylesByIds(List<String> ids) {
        try {
            // All ids are resolved in one DAO call. Null means the query failed, not that no ids
            // matched.
            return dao.getBySubtitleIds(ids);
        } catch (Exception e) {
            Debugger.logError("CaptionStyleTableHelper", "getEntityById e:" + e);
        }
        return null;
    }

    /**
     * 获取或者创建某一个字幕样式
     * @return 字幕样式
     */
    public CaptionStyleEntity getOrCreateStyle(SubtitleVO vo) {
        //查询是否存在
        CaptionStyleEntity entity = getStyleById(vo.getSubtitleId());
        // Null also comes back when the lookup threw. In that case a new row is built and inserted
        // even though one may already exist.
        if (entity == null) {
            //创建这个entity
            entity = new CaptionStyleEntity();
            entity.setSubtitleId(vo.getSubtitleId());
            entity.setId(vo.getId());
            entity.setSubtitleName(vo.getSubtitleName());
            // The VO's path values are stored in the entity's URL fields: the icon path, the
            // English icon path and the style path.
            entity.setIconUrl(vo.getIconPath());
            entity.setEnIconUrl(vo.getEnIconPath());
            entity.setStyleUrl(vo.getStylePath());
            entity.setRelatedFunction(vo.getRelatedFunction());
            entity.setUpdateTime(vo.getUpdateTime());
            entity.setSubtitleType(vo.getSubtitleType());
            // The new entity is returned whatever insert does, so the caller gets it even if the
            // write failed.
            insert(entity);
        }
        return entity;
    }
}
