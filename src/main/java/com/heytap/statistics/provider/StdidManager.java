/*
 * A singleton whose getters always return null, so callers must treat every open id as absent.
 */
package com.heytap.statistics.provider;

/**
 * The open ids (GUID, DUID, OUID) of the device's id service. That system service is not present
 * here, so no id is known and each reads as null.
 */
public class StdidManager {
    private static final StdidManager INSTANCE = new StdidManager();

    public static StdidManager getInstance() {
        return INSTANCE;
    }

    public String getGuid() {
        return null;
    }

    public String getDuid() {
        return null;
    }

    public String getOuid() {
        return null;
    }
}
