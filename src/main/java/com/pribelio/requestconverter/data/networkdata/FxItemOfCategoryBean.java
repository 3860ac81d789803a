/*
 * Gson-mapped category item that adds a "duration" value to the fields inherited from
 * BaseItemOfCategoryBean, with one combined setter that fills both the inherited fields and the
 * duration.
 */
package com.pribelio.requestconverter.data.networkdata;

import com.google.gson.annotations.SerializedName;

public class FxItemOfCategoryBean extends BaseItemOfCategoryBean
{
    @SerializedName("duration")
    private long mDuration;

    public long getDuration()
    {
        return mDuration;
    }

    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    public void setValues(int id, String zhName, String chName, String enName, String filePath,
            String iconPath, String version, String updateTime, long duration)
    {
        // The parent takes the icon and file paths before the three names, so the arguments are
        // reordered here; passing them in this method's own order would store paths in the name
        // fields.
        super.setValues(id, iconPath, filePath, zhName, chName, enName, version, updateTime);
        mDuration = duration;
    }

    @Override
    public String toString()
    {
        return "FxItemOfCategoryBean{" + "mDuration=" + mDuration + "} " + super.toString();
    }
}
