package com.coloros.videoeditor.caption.dao;

import com.coloros.common.room.helper.AbsTableHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;

import java.util.List;

public class CaptionCartoonTableHelper extends AbsTableHelper<CaptionCartoonEntity, CaptionCartoonDao> {
    private static final String TAG = "CaptionCartoonTableHelper";

    /**
     * volatile lets the double-checked locking publish a fully built instance.
     */
    private static volatile CaptionCartoonTableHelper instance;

    // get singleton instance
    public static CaptionCartoonTableHelper getInstance() {
        if (instance == null) {
            synchronized (CaptionCartoonTableHelper.class) {
                if (instance == null) {
                    instance = new CaptionCartoonTableHelper();
                }
            }
        }
        return instance;
    }

    private CaptionCartoonTableHelper() {
        // The DAO is taken once from the resource database on the first getInstance call.
        this.dao = ResourceDatabaseHelper.getInstance().getDatabase().captionCartoonDao();
    }

    /**
     * Query a entity by cartoon id number.
     *
     * @param id cartoon id number
     * @return entity
     */
    public CaptionCartoonEntity getEntityById(int id) {
        try {
            return dao.findById(id);
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityById e:" + e);
            return null;
        }
    }

    /**
     * Query a entity whose file path contains the given package id.
     *
     * @param packageId package id
     * @return entity
     */
    public CaptionCartoonEntity getEntityByPackageId(String packageId) {
        try {
            // The value is wrapped in % on both sides, so "abc" becomes "%abc%" and matches any
            // file_path containing abc. A null packageId becomes "%null%", and % or _ inside it
            // act as wildcards.
            return dao.findByName("%" + packageId + "%");
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityByPackageId e:" + e);
            return null;
        }
    }

    /**
     * Query a entity by file path.
     *
     * @param path file path
     * @return entity
     */
    public CaptionCartoonEntity getEntityByFilePath(String path) {
        try {
            // The path is passed unchanged as a LIKE pattern.
            return dao.findByKey(path);
        } catch (Exception e) {
            Debugger.e(TAG, "getEntityByFilePath e:" + e);
            return null;
        }
    }

    /**
     * Query all entities whose source type has flag 2 set, ordered by preview position.
     *
     * @return entity list
     */
    public List<CaptionCartoonEntity> getAll() {
        try {
            return dao.getAllByGroup(2);
        } catch (Exception e) {
            // Returns null on failure, while an empty list means no row matched.
            Debugger.e(TAG, "getAll e:" + e);
            return null;
        }
    }
}
