package com.coloros.videoeditor.gallery.util;

import com.coloros.common.utils.Utils;

/**
 * 属性更新变更帮助类
 *
 *
 */
public class UpdateHelper {
    /**
     * 属性更新变更标记
     */
    private boolean mChanged = false;

    /**
     * 更新整数属性
     *
     * @param original the 旧整数属性
     * @param current  the 新整数属性
     * @return 返回旧的/新的属性
     */
    public int updateInt(int original, int current) {
        // Returns current only when it differs, so callers can assign the result back
        // unconditionally.
        int returnVal = original;
        if (original != current) {
            // The flag is never reset, so one instance reports whether any update in its lifetime
            // changed a value.
            mChanged = true;
            returnVal = current;
        }
        return returnVal;
    }

    /**
     * 更新长整数属性
     *
     * @param original the 旧长整数属性
     * @param current  the 新长整数属性
     * @return 返回旧的／新的属性
     */
    public long updateLong(long original, long current) {
        long returnVal = original;
        if (original != current) {
            mChanged = true;
            returnVal = current;
        }
        return returnVal;
    }

    /**
     * 更新复杂对象属性
     *
     * @param original the 旧复杂对象属性
     * @param current  the 新复杂对象属性
     * @return 返回旧的／新的属性
     */
    public <T> T updateObject(T original, T current) {
        T returnVal = original;
        if (!Utils.isEqual(original, current)) {
            mChanged = true;
            returnVal = current;
        }
        return returnVal;
    }

    /**
     * 获取更新变更标记
     *
     * @return 返回更新变更标记
     */
    public boolean isChanged() {
        return mChanged;
    }
}
