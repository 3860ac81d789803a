/*
 * Gson maps the interest-label card of the template feed. Its list holds InterestLabelVO entries
 * that compare by id alone, so a label keeps its identity while its selection flag changes.
 */
package com.coloros.videoeditor.template.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Interest label card of the template feed: a title, its labels and the feed position it is placed at.
 */
public class UserInterestLabelVO extends BaseVideoFeedVO {

    @SerializedName(value = "title")
    private String mTitle;
    /**
     * This is read from its own key, apart from the list, so it can be true or false whatever the
     * list holds.
     */
    @SerializedName(value = "hasData")
    private boolean mHasData;
    @SerializedName(value = "position")
    private int mPosition;
    /**
     * A reply without this key leaves the list null, not empty.
     */
    @SerializedName(value = "interestLabelVOList")
    private List<InterestLabelVO> mInterestLabelVOList;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isHasData() {
        return mHasData;
    }

    public void setHasData(boolean hasData) {
        mHasData = hasData;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public List<InterestLabelVO> getInterestLabelVOList() {
        return mInterestLabelVOList;
    }

    public void setInterestLabelVOList(List<InterestLabelVO> interestLabelVOList) {
        mInterestLabelVOList = interestLabelVOList;
    }

    @Override
    public String toString() {
        return "UserInterestLabelVO{mTitle='" + mTitle + "', mHasData=" + mHasData + ", mPosition=" + mPosition
                + ", mInterestLabelVOList=" + mInterestLabelVOList + '}';
    }

    /**
     * One interest label; labels are the same when their ids are (they travel through JSON between pages).
     */
    public static class InterestLabelVO {
        @SerializedName(value = "id")
        private long mId;
        @SerializedName(value = "name")
        private String mName;
        @SerializedName(value = "select")
        private boolean mSelect;

        public long getId() {
            return mId;
        }

        public void setId(long id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public boolean isSelect() {
            return mSelect;
        }

        public void setSelect(boolean select) {
            mSelect = select;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The instanceof test also returns false for null.
            if (!(o instanceof InterestLabelVO)) {
                return false;
            }
            // Only the id counts: {id 7, select true} equals {id 7, select false}, so contains and
            // remove on a list find a label however its name or selection differs.
            return mId == ((InterestLabelVO) o).mId;
        }

        @Override
        public int hashCode() {
            // This hashes the same field equals uses, so equal labels share a hash, and toggling
            // mSelect never moves a label inside a HashSet.
            return Long.hashCode(mId);
        }

        @Override
        public String toString() {
            return "InterestLabelVO{mId=" + mId + ", mName='" + mName + "', mSelect=" + mSelect + '}';
        }
    }
}
