/*
 * Gson-mapped reply to the common config request, carrying a version string and a flat map of
 * option names to string values.
 */
package com.coloros.common.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ConfigDataRsp {
    @SerializedName(value = "version")
    public String version;

    @SerializedName(value = "options")
    private Map<String, String> options;

    public String getVersion() {
        return version;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
