/*
 * Gson-mapped A/B-test result that holds an experiment item id, an experiment parameter string and
 * an integer hit flag. It has setters only for the id and the flag, so expParam is filled only by
 * deserialization.
 */
package com.coloros.common.data;

import com.google.gson.annotations.SerializedName;

public class AbTestResponseBean {
    @SerializedName("expItemId")
    private String expItemId;

    @SerializedName("expParam")
    private String expParam;

    @SerializedName("isHit")
    private int isHit;

    public String getExpItemId() {
        return expItemId;
    }

    public void setExpItemId(String expItemId) {
        this.expItemId = expItemId;
    }

    public String getExpParam() {
        return expParam;
    }

    public int getIsHit() {
        return isHit;
    }

    public void setIsHit(int isHit) {
        this.isHit = isHit;
    }

    @Override
    public String toString() {
        // The labels use the m-prefixed names even though the fields and JSON keys do not.
        return "AbTestResponseBean{"
                + "mExpItemId=" + expItemId
                + ", mExpParam='" + expParam + '\''
                + ", mIsHit='" + isHit + '\''
                + '}';
    }


}
