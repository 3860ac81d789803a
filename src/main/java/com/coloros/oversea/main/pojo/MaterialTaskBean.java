/*
 * A material task parsed from JSON: its id, name, description, status, jump target, image lists,
 * completion time, and the id lists of decals, effects and songs granted with it. The account,
 * room, receive and retransmission fields have no @SerializedName, so Gson fills them only from
 * keys spelled exactly like the field names. getCountDownTime combines the stored completion time
 * with the fixed GIFT_USE_TIME window and the device clock to give the whole days left. toString
 * prints only the identity, text, status, jump and image fields.
 */
package com.coloros.oversea.main.pojo;

import com.coloros.common.utils.Debugger;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MaterialTaskBean implements Serializable {

    /**
     * Task status values. A newly built or parsed task without "taskStatus" holds 0,
     * TASK_STATUS_UN_COMPLETE.
     */
    public static final int TASK_STATUS_UN_COMPLETE = 0;
    public static final int TASK_STATUS_COMPLETE = 1;
    public static final int TASK_STATUS_END = 3;

    /**
     * Milliseconds in one day: 1000*60*60*24 = 86,400,000. This product is computed in int but
     * fits below the int limit of about 2.1 billion before it is widened to long.
     */
    public static final long DS_MULT  = 1000*60*60*24;

    @SerializedName("taskId")
    protected long mTaskId;
    @SerializedName("name")
    protected String mName;
    @SerializedName("desc")
    protected String mDesc;
    @SerializedName("taskStatus")
    protected int mTaskStatus  = TASK_STATUS_UN_COMPLETE;
    /**
     * This defaults to JUMP_TEMPLATE ("1") when the JSON omits "jumpUrl". The field holds one of
     * the short code strings declared below rather than a full address. Referencing the constant
     * before its declaration compiles because it is a static compile-time constant.
     */
    @SerializedName("jumpUrl")
    protected String mJumpUrl = JUMP_TEMPLATE;
    @SerializedName("descImageUrls")
    protected List<String> mDescImageUrls;
    @SerializedName("bannerImageUrls")
    protected List<String> mBannerImageUrls;


    /**
     * These four fields are not bound to server keys. They stay at null, 0 or false unless a
     * setter assigns them or the JSON uses the raw field names.
     */
    protected String mAccountId;
    protected int mRoomId;
    protected boolean mReceive;
    /**
     * getCountDownTime compares this value with System.currentTimeMillis. It must therefore be
     * epoch milliseconds for the day count to make sense.
     */
    @SerializedName("completedTime")
    protected long mCompleteTime;
    @SerializedName("decalIdList")
    protected List<Integer> mDecalIdList;
    @SerializedName("specialEffectIdList")
    protected List<Integer> mSpecialEffectIdList;
    @SerializedName("songIdList")
    protected List<Integer> mSongIdList;
    protected boolean mRetransmission;

    public static final String JUMP_TEMPLATE = "1";
    public static final String JUMP_FILMING = "2";
    public static final String JUMP_EDIT = "3";

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getTaskStatus() {
        return mTaskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        mTaskStatus = taskStatus;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }

    public List<String> getDescImageUrls() {
        return mDescImageUrls;
    }

    public void setDescImageUrls(List<String> descImageUrls) {
        mDescImageUrls = descImageUrls;
    }

    public List<String> getBannerImageUrls() {
        return mBannerImageUrls;
    }

    public void setBannerImageUrls(List<String> bannerImageUrls) {
        mBannerImageUrls = bannerImageUrls;
    }



    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public boolean isReceive() {
        return mReceive;
    }

    public void setReceive(boolean receive) {
        mReceive = receive;
    }

    public long getCompleteTime() {
        return mCompleteTime;
    }

    public void setCompleteTime(long completeTime) {
        mCompleteTime = completeTime;
    }

    /**
     * Days left before the gift expires, or -1 once it has expired.
     */
    public int getCountDownTime(){

        long currentTime = System.currentTimeMillis();
        // The deadline is completion plus 30 days. For example, completion at 1,000,000,000,000
        // gives an end of 1,002,592,000,000. A missing completion time (0) puts the end 30 days
        // after the epoch, so the method returns -1.
        long endTime = getCompleteTime() + GIFT_USE_TIME;
        Debugger.logDebug("getCountDownTime", "CompleteTime()" + getCompleteTime() + "endTime" + endTime  +  "currentTime" + currentTime);
        long countDownTime = endTime - currentTime;
        // Only a strictly negative remainder counts as expired. A remainder of exactly 0 ms falls
        // through and returns 0.
        if(countDownTime < 0){
            return -1;
        }
        // Integer division truncates toward zero. For example, 29.5 days left (2,548,800,000 ms)
        // yields 29, and anything under one day yields 0. So 0 still means "not yet expired",
        // while -1 means expired.
        return (int) (countDownTime / DS_MULT);
    }

    /**
     * 30 * 86,400,000 = 2,592,000,000 ms. This exceeds the int range, but DS_MULT is long, so the
     * multiplication is done in long and does not wrap.
     */
    public static final long GIFT_USE_TIME = 30*DS_MULT;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public List<Integer> getDecalIdList() {
        return mDecalIdList;
    }

    public void setDecalIdList(List<Integer> decalIdList) {
        mDecalIdList = decalIdList;
    }

    public List<Integer> getSpecialEffectIdList() {
        return mSpecialEffectIdList;
    }

    public void setSpecialEffectIdList(List<Integer> specialEffectIdList) {
        mSpecialEffectIdList = specialEffectIdList;
    }

    public List<Integer> getSongIdList() {
        return mSongIdList;
    }

    public void setSongIdList(List<Integer> songIdList) {
        mSongIdList = songIdList;
    }

    public boolean isRetransmission() {
        return mRetransmission;
    }

    public void setRetransmission(boolean retransmission) {
        mRetransmission = retransmission;
    }

    /**
     * The account, receive flag, completion time, id lists and retransmission flag are left out,
     * so two tasks that differ only in those fields print the same.
     */
    @Override
    public String toString() {
        return "MaterialTaskBean{" +
                "mRoomId=" + mRoomId +
                ", mTaskId=" + mTaskId +
                ", mName='" + mName + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mTaskStatus=" + mTaskStatus +
                ", mJumpUrl='" + mJumpUrl + '\'' +
                ", mDescImageUrls=" + mDescImageUrls +
                ", mBannerImageUrls=" + mBannerImageUrls +
                '}';
    }
}
