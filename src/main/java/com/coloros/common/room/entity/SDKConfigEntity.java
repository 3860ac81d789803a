/*
 * Holds one SDK's configuration: its id, name, version and the resources it depends on, each with
 * a name, type and minimum version. Gson fills name, version and the dependency list through their
 * serialized names. The nested converter passes the full generic list type to AbsTypeConverter so
 * the dependency list can be stored as one value.
 */
package com.coloros.common.room.entity;

import com.coloros.common.room.converter.AbsTypeConverter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SDKConfigEntity {
    /**
     * Has no SerializedName, so Gson maps it by its field name "id"; when the JSON lacks that key
     * it stays 0.
     */
    private int id;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "version")
    private String version;
    @SerializedName(value = "sdkResourceDependenceList")
    private List<SDKResourceDependence> sdkResourceDependenceList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<SDKResourceDependence> getSdkResourceDependenceList() {
        return sdkResourceDependenceList;
    }

    public void setSdkResourceDependenceList(List<SDKResourceDependence> sdkResourceDependenceList) {
        this.sdkResourceDependenceList = sdkResourceDependenceList;
    }

    @Override
    public String toString() {
        // Labels use an "m" prefix that the field names lack, and the dependency list prints
        // through each element's own toString.
        return "SDKConfigEntity{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mVersion='" + version + '\'' +
                ", mSDKResourceDependenceList=" + sdkResourceDependenceList +
                '}';
    }

    /**
     * Only name and minVersion are readable from outside; type appears only in toString.
     */
    public static class SDKResourceDependence {
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "type")
        private String type;
        @SerializedName(value = "minVersion")
        private String minVersion;

        public String getName() {
            return name;
        }

        public String getMinVersion() {
            return minVersion;
        }

        @Override
        public String toString() {
            return "SDKResourceDependence{" +
                    "mName='" + name + '\'' +
                    ", mType='" + type + '\'' +
                    ", mMinVersion='" + minVersion + '\'' +
                    '}';
        }
    }

    public static class SDKResourceDependenceListConverter extends AbsTypeConverter<List<SDKResourceDependence>> {
        @Override
        public TypeToken<List<SDKResourceDependence>> getTypeToken() {
            // The anonymous subclass keeps the element type SDKResourceDependence at runtime,
            // which a plain List class literal would lose to erasure.
            return new TypeToken<List<SDKResourceDependence>>() {
            };
        }
    }
}
