/*
 * Pairs an item id from "expItemId" with a parameter string from "expParam"; Gson reads both and
 * leaves either null when its key is absent.
 */
package com.coloros.oversea.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Exparameter
 */
public class Exparameter implements Serializable {
    @SerializedName(value = "expItemId")
    private String mExpItemId;
    @SerializedName(value = "expParam")
    private String mExpParam;

    public String getExpItemId() {
        return mExpItemId;
    }

    public void setExpItemId(String pExpItemId) {
        this.mExpItemId = pExpItemId;
    }

    public String getExpParam() {
        return mExpParam;
    }

    public void setExpParam(String pExpParam) {
        this.mExpParam = pExpParam;
    }
}
