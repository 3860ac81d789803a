/*
 * Gson maps the small-version popup: the content, cycle and popUp keys fill the fields, and the
 * setters let code change a parsed bean.
 */
package com.coloros.videoeditor.resource.data;

import com.google.gson.annotations.SerializedName;

/**
 * The small-version popup the server sends: its text, its repeat cycle and whether to pop up.
 */
public class SmallVersionBean {

    @SerializedName(value = "content")
    private String mContent;

    /**
     * A missing cycle key leaves this at 0, because Gson keeps the field's Java default.
     */
    @SerializedName(value = "cycle")
    private int mCycle;

    /**
     * A missing popUp key leaves this false, so no popup is asked for.
     */
    @SerializedName(value = "popUp")
    private boolean mPopUp;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getCycle() {
        return mCycle;
    }

    public void setCycle(int cycle) {
        mCycle = cycle;
    }

    public boolean isPopUp() {
        return mPopUp;
    }

    public void setPopUp(boolean popUp) {
        mPopUp = popUp;
    }

    @Override
    public String toString() {
        return "SmallVersionBean{mContent='" + mContent + "', mCycle=" + mCycle + ", mPopUp=" + mPopUp + '}';
    }
}
