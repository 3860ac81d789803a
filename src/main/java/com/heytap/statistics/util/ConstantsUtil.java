/*
 * Shared string keys for the statistics code, namely system feature names and an intent extra
 * name, kept in one place.
 */
package com.heytap.statistics.util;

public class ConstantsUtil {
    /** System features that mark an export (overseas) or European build. */
    public static final String FEATURE_OVERSEAS = "oppo.version.exp";
    public static final String FEATURE_EU = "oppo.version.eu";
    /** The intent extra naming the statistics service class a parameter is meant for. */
    public static final String PARAM_SERVICE_CLASS_NAME = "serviceClassName";
}
