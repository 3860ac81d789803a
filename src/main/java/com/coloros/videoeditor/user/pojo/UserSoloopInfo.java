package com.coloros.videoeditor.user.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Soloop用户信息
 */
public class UserSoloopInfo {

    /**
     * 用户标识
     */
    @SerializedName(value = "ssoid")
    private String ssoid;

    /**
     * Mapped from the JSON key "lehuaUser" but exposed through getLehuaUserType and
     * setLehuaUserType.
     */
    @SerializedName(value = "lehuaUser")
    private int lehuaUser;

    /**
     * soloopId
     */
    @SerializedName(value = "soloopId")
    private String soloopId;

    /**
     * userType
     */
    @SerializedName(value = "userType")
    private int userType;

    /**
     * overseasUgcJoin
     */
    @SerializedName(value = "overseasUgcJoin")
    private int overseasUgcJoin;

    /**
     * Set Overseas Ugc Join.
     */
    public void setOverseasUgcJoin(int overseasUgcJoin) {
        // The int fields stay 0 when their keys are absent from the JSON. UserInfo also returns 0
        // when soloopInfo is null.
        this.overseasUgcJoin = overseasUgcJoin;
    }

    /**
     * Get Overseas Ugc Join.
     *
     * @return Overseas Ugc Join
     */
    public int getOverseasUgcJoin() {
        return overseasUgcJoin;
    }

    /**
     * Get Ssoid.
     *
     * @return ssoid
     */
    public String getSsoid() {
        return ssoid;
    }

    /**
     * Set Ssoid.
     */
    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    /**
     * getSoloopId
     *
     * @return soloopId
     */
    public String getSoloopId() {
        return soloopId;
    }

    /**
     * setSoloopId
     */
    public void setSoloopId(String soloopId) {
        this.soloopId = soloopId;
    }

    /**
     * getUserType
     *
     * @return userType
     */
    public int getUserType() {
        return userType;
    }

    /**
     * setUserType
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Get Lehua User Type.
     *
     * @return Lehua User Type
     */
    public int getLehuaUserType() {
        return lehuaUser;
    }

    /**
     * Set Lehua User Type.
     */
    public void setLehuaUserType(int lehuaUser) {
        this.lehuaUser = lehuaUser;
    }

    @Override
    public String toString() {
        // overseasUgcJoin is not printed. The first entry carries its own leading separator, so
        // the text starts with "{, ".
        return "UserSoloopInfo" + "{" + ", mSsoid=" + "'" + ssoid + "'" + ", mSoloopId=" + "'" + soloopId + "'"
                + ", mUserType=" + "'" + userType + "', mLehuaUserType=" + "'" + lehuaUser + "'" + "}";
    }
}
