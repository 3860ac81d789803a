/*
 * Main video track that adds an optional filter to VideoTrack and writes its own class name into
 * saved JSON. The "class_type" field is filled with the canonical class name on construction.
 */
package com.pribelio.requestconverter.data.track;

import com.google.gson.annotations.SerializedName;
import com.pribelio.requestconverter.data.networkdata.FilterItemOfCategoryBean;

public class MainVideoTrack extends VideoTrack
{
    /**
     * Canonical name of this class, for example
     * com.pribelio.requestconverter.data.track.MainVideoTrack.
     */
    public static final String JSON_TYPE_NAME = MainVideoTrack.class.getCanonicalName();

    /**
     * Serialized under "class_type" so that saved JSON records which track class it came from.
     */
    @SerializedName("class_type")
    private String mClassTypeForSave = JSON_TYPE_NAME;
    /**
     * 滤镜信息
     */
    private FilterItemOfCategoryBean mFilter = null;

    public FilterItemOfCategoryBean getFilter()
    {
        return mFilter;
    }

    public void setFilter(FilterItemOfCategoryBean filter)
    {
        mFilter = filter;
    }
}
