/*
 * Top-level wrapper that Gson fills from the proportionFrames key. The list is null when the key
 * is absent and is returned without copying.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProportionFrameData {
    @SerializedName("proportionFrames")
    private List<ProportionFrames> mProportionFrames;

    public List<ProportionFrames> getProportionFrames() {
        return mProportionFrames;
    }

    public void setProportionFrames(List<ProportionFrames> lists) {
        this.mProportionFrames = lists;
    }
}
