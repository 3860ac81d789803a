/*
 * Gives one shared access point to the caption template table. A lazily created singleton holds
 * the DAO from the resource database. Its read methods wrap the DAO calls so that an exception is
 * logged and turned into null. Filtering by category is done in memory on top of a full-table
 * read.
 */
package com.coloros.videoeditor.captiontemplate.dao;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕模板数据表操作类
 */
public class CaptionTemplateTableHelper extends AbsTableHelper<CaptionTemplateEntity, CaptionTemplateDao> {
    private static final String TAG = "CaptionTemplateTableHelper";

    /**
     * volatile makes the fully built instance visible to other threads, which the double-checked
     * locking in getInstance relies on.
     */
    private static volatile CaptionTemplateTableHelper instance;

    private CaptionTemplateTableHelper() {
        dao = ResourceDatabaseHelper.getInstance().getDatabase().captionTemplateDao();
    }

    /**
     * 获取CaptionTemplateTableHelper实例
     *
     * @return CaptionTemplateTableHelper实例
     */
    public static CaptionTemplateTableHelper getInstance() {
        // The first check skips locking once the instance exists; the second, made under the class
        // lock, stops two threads from both constructing it.
        if (instance == null) {
            synchronized (CaptionTemplateTableHelper.class) {
                if (instance == null) {
                    instance = new CaptionTemplateTableHelper();
                }
            }
        }
        return instance;
    }

    public List<CaptionTemplateEntity> getAll() {
        try {
            return dao.getAll();
        } catch (Exception e) {
            Debugger.e(TAG, "getAll e:" + e);
            return null;
        }
    }

    public CaptionTemplateEntity getEntityById(int captionTemplateId) {
        try {
            return dao.getEntityById(captionTemplateId);
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityById e:" + e);
            return null;
        }
    }

    /**
     * Reads all rows and keeps those whose category_id_list JSON holds categoryId; for example
     * "[3,7]" matches 7 and "[3]" does not. A failed getAll yields an empty list, and null comes
     * only from an exception thrown here. The inner loop does not stop at a match, so an entity
     * listing the id twice is added twice.
     */
    public List<CaptionTemplateEntity> getEntityByCategoryId(int categoryId) {
        try {
            List<CaptionTemplateEntity> entityList = new ArrayList<>();
            List<CaptionTemplateEntity> all = getAll();
            if (all == null || all.isEmpty()) {
                return entityList;
            }

            for (CaptionTemplateEntity entity : all) {
                List<Integer> allCategory = JsonUtil.fromJsonType(entity.getCategoryList(), new TypeToken<List<Integer>>() {
                });
                if (allCategory == null) {
                    continue;
                }

                for (int intValue : allCategory) {
                    if (intValue == categoryId) {
                        entityList.add(entity);
                    }
                }
            }

            return entityList;
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityByCategoryId e:" + e);
            return null;
        }
    }

}
