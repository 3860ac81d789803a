/*
 * Holds the list of mask regions, read from JSON under either the current key or the older key
 * "a", and can join them into one string.
 */
package com.coloros.videoeditor.engine.effect;

import com.coloros.videoeditor.engine.meicam.data.mask.MeicamRegionInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * MaskRegion调整参数
 */
public class MeicamMaskRegionInfo {

    @SerializedName("a")
    @Deprecated
    private List<MeicamRegionInfo> legacyRegionInfos = new ArrayList<>();

    @SerializedName("mRegionInfoArray")
    private List<MeicamRegionInfo> regionInfos = new ArrayList<>();

    private transient StringBuilder builder;

    public List<MeicamRegionInfo> getRegionInfos() {
        // Falls back to the legacy list when the current one is null or empty, then to a new empty
        // list, so the result is never null.
        if (regionInfos == null || regionInfos.isEmpty()) {
            regionInfos = legacyRegionInfos;
        }

        if (regionInfos == null) {
            regionInfos = new ArrayList<>();
        }

        return regionInfos;
    }

    public void addRegionInfo(MeicamRegionInfo regionInfo) {
        if (!getRegionInfos().contains(regionInfo)) {
            regionInfos.add(regionInfo);
        }

        // Points the legacy field at the same list, so a region already in the list is not added
        // twice and both keys serialise identical regions.
        legacyRegionInfos = regionInfos;
    }

    /**
     * 将区域项数据以";"拼接成字符串
     *
     * @return joined string
     */
    public String joinRegionInfos() {
        if (!getRegionInfos().isEmpty()) {
            // The builder is reused across calls and cleared first; each region's toString is
            // followed by a semicolon, so two regions give "r1;r2;", and with no regions the
            // result is null.
            if (builder != null) {
                builder.delete(0, builder.length());
            } else {
                builder = new StringBuilder();
            }

            for (MeicamRegionInfo mRegionInfoArray : regionInfos) {
                builder.append(mRegionInfoArray.toString()).append(";");
            }
            return builder.toString();
        }
        return null;
    }
}
