/*
 * Maps a region mark to one of four server regions (CN, IN, EU or SG) and offers equality checks
 * on that result. Marks are matched exactly and case-sensitively.
 */
package com.heytap.statistics.util;

import android.text.TextUtils;

public class RegionMarkUtil {

    public static String resolveRegion(String regionMark) {
        // Null becomes an empty string because a switch on a null String throws; the empty string
        // then falls to the default.
        if (TextUtils.isEmpty(regionMark)) {
            regionMark = "";
        }
        // This starting value is always replaced, since every branch, default included, assigns
        // result; unknown marks such as "US" or "fr" give "SG", and "OC" gives "CN".
        String result = "IN";
        switch (regionMark) {
            case "CN":
            case "OC":
                result = "CN";
                break;
            case "IN":
            case "SA":
                result = "IN";
                break;
            case "AT":
            case "BE":
            case "DK":
            case "FI":
            case "FR":
            case "DE":
            case "GR":
            case "IE":
            case "IT":
            case "LU":
            case "NL":
            case "PT":
            case "ES":
            case "SE":
            case "GB":
            case "HU":
            case "PL":
            case "CZ":
            case "SI":
            case "SK":
            case "EE":
            case "LT":
            case "MT":
            case "CY":
            case "RO":
            case "BG":
            case "LV":
            case "HR":
            case "NO":
            case "IS":
            case "LI":
            case "CH":
            case "TR":
            case "RS":
            case "BA":
            case "EUEX":
                result = "EU";
                break;
            default:
                result = "SG";
                break;
        }
        return result;
    }

    public static boolean isEU(String region) {
        // A null region throws NullPointerException here and in the two checks below.
        return region.equals("EU");
    }

    public static boolean isIndia(String region) {
        return region.equals("IN");
    }

    public static boolean isSingapore(String region) {
        return region.equals("SG");
    }
}
