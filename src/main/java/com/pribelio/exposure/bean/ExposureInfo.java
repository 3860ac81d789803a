/*
 * Holds one exposed item: its type, id, list position, extra key-value data and content id. Gson
 * maps each field to the snake_case JSON key given in its annotation, and isSameExposure compares
 * two items by id, type and position only.
 */
package com.pribelio.exposure.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ExposureInfo {
    @SerializedName("item_type")
    private String itemType;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("position")
    private long position;
    @SerializedName("item_ext")
    private Map<String, String> itemExt;
    @SerializedName("content_id")
    private String contentId;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setItemExt(Map<String, String> itemExt) {
        this.itemExt = itemExt;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * A null other is never the same exposure, and itemExt and contentId take no part in the
     * comparison.
     */
    public boolean isSameExposure(ExposureInfo other) {
        if (other == null) {
            return false;
        }
        // Rejects when only one id is null or when both are set and differ, while two null ids
        // pass on to the type and position check.
        if ((itemId != null || other.getItemId() != null) && (itemId == null || !itemId.equals(other.getItemId()))) {
            return false;
        }
        return ((itemType != null && itemType.equals(other.getItemType())) ||
                (itemType == null && other.getItemType() == null)) && position == other.getPosition();
    }
}
