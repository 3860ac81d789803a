/*
 * A category item parsed by Gson from the server response. It adds a description and three name
 * strings to EffectCategoryBean and is Parcelable so it can travel in a Parcel. The parcel
 * constructor reads fields in the same order that writeToParcel writes them, with the base class's
 * fields first.
 */
package com.coloros.videoeditor.videofx.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.oversea.category.base.data.EffectCategoryBean;
import com.google.gson.annotations.SerializedName;

public class FxCategoryBean extends EffectCategoryBean {

    /**
     * Required by Parcelable to rebuild instances; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FxCategoryBean> CREATOR = new Parcelable.Creator<FxCategoryBean>() {
        @Override
        public FxCategoryBean createFromParcel(Parcel source) {
            return new FxCategoryBean(source);
        }

        @Override
        public FxCategoryBean[] newArray(int size) {
            return new FxCategoryBean[size];
        }
    };

    @SerializedName("categoryDesc")
    private String categoryDesc;

    @SerializedName("zhName")
    private String zhName;

    @SerializedName("chName")
    private String chName;

    @SerializedName("enName")
    private String enName;

    public FxCategoryBean() {
        super();
    }

    /**
     * Reads must match the order in writeToParcel exactly: base fields, then categoryDesc, zhName,
     * chName and enName. Changing one side without the other shifts every later string into the
     * wrong field.
     */
    protected FxCategoryBean(Parcel in) {
        super(in);
        this.categoryDesc = in.readString();
        this.zhName = in.readString();
        this.chName = in.readString();
        this.enName = in.readString();
    }

    public String getDescription() {
        return categoryDesc;
    }

    public String getZhName() {
        return zhName;
    }

    public String getChName() {
        return chName;
    }

    public String getEnName() {
        return enName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.categoryDesc);
        dest.writeString(this.zhName);
        dest.writeString(this.chName);
        dest.writeString(this.enName);
    }

    @Override
    public String toString() {
        return super.toString() + "FxCategoryBean{" +
                "mCategoryDesc='" + categoryDesc + '\'' +
                ", mZhName='" + zhName + '\'' +
                ", mChName='" + chName + '\'' +
                ", mEnName='" + enName + '\'' +
                '}' + " " + super.toString();
    }
}
