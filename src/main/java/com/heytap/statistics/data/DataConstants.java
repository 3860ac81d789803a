/*
 * Lists bean type codes. flaggedTypes holds 17 (real-time event) and 11 (encoded common bean).
 */
package com.heytap.statistics.data;

public class DataConstants {
    public final static Integer[] allTypes = new Integer[]{
            12, 14, 13, 1, 2, 3, 4, 5, 7, 8, 9, 17, 10, 11, 1000
    };

    public static final Integer[] flaggedTypes = new Integer[]{
            17,
            11
    };

}
