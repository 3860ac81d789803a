/*
 * Base class for paged music responses. Gson fills three int fields from the keys number, offset
 * and sum, and subclasses add the list payload. The class is Serializable, so subclasses that add
 * Serializable fields stay serializable. A key missing from the JSON leaves its field at 0.
 */
package com.coloros.videoeditor.editor.data.music;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MusicMapData implements Serializable {
    @SerializedName("number")
    private int mNumber;

    @SerializedName("offset")
    private int mOffset;

    @SerializedName("sum")
    private int mSum;

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public int getSum() {
        return mSum;
    }

    public void setSum(int sum) {
        this.mSum = sum;
    }

    @Override
    public String toString() {
        // Prints only the three paging fields; subclasses override this to include their lists.
        return "MusicMapData{" +
                "mNumber=" + mNumber +
                ", mOffset=" + mOffset +
                ", mSum=" + mSum +
                '}';
    }
}
