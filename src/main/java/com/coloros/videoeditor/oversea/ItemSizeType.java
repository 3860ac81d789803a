/*
 * Accepts a size type only when it is 0, 1 or 2.
 */
package com.coloros.videoeditor.oversea;

public class ItemSizeType {

    public static boolean isValidSizeType(int type) {
        return type >= 0 && type <= 2;
    }

}
