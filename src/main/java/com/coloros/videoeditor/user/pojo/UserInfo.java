package com.coloros.videoeditor.user.pojo;

/**
 * 用户信息集合
 */
public class UserInfo {
    /**
     * Either part may be null. Every getter below falls back to "" or 0, so callers never receive
     * null from this class.
     */
    private UserBasicInfo basicInfo;
    private UserSoloopInfo soloopInfo;
    /**
     * Defaults to false. Only setGuest changes it.
     */
    private boolean guest = false;

    /**
     * Set Basic Info.
     */
    public void setBasicInfo(UserBasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Set Soloop Info.
     */
    public void setSoloopInfo(UserSoloopInfo soloopInfo) {
        this.soloopInfo = soloopInfo;
    }

    /**
     * Is Guest.
     *
     * @return boolean
     */
    public boolean isGuest() {
        return guest;
    }

    /**
     * A talent (creator) is a user of type 1 or 2, the types that always get the creator entrance.
     */
    public boolean isTalent() {
        int userType = getUserType();
        return userType == 1 || userType == 2;
    }

    /**
     * Set Guest.
     */
    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * Get Avatar Url.
     *
     * @return Avatar Url
     */
    public String getAvatarUrl() {
        // A missing basicInfo and a null avatar URL both give "", so callers cannot tell "not
        // loaded" apart from "empty".
        if (basicInfo != null) {
            String avatarUrl = basicInfo.getAvatarUrl();
            if (avatarUrl != null) {
                return avatarUrl;
            }
        }
        return "";
    }

    /**
     * Get User Name.
     *
     * @return User Name
     */
    public String getUserName() {
        if (basicInfo != null) {
            String userName = basicInfo.getUserName();
            if (userName != null) {
                return userName;
            }
        }
        return "";
    }

    /**
     * Get Account Name.
     *
     * @return Account Name
     */
    public String getAccountName() {
        if (basicInfo != null) {
            String accountName = basicInfo.getAccountName();
            if (accountName != null) {
                return accountName;
            }
        }
        return "";
    }

    /**
     * Get Country.
     *
     * @return Country
     */
    public String getCountry() {
        if (basicInfo != null) {
            String country = basicInfo.getCountry();
            if (country != null) {
                return country;
            }
        }
        return "";
    }

    /**
     * Get Token.
     *
     * @return Token
     */
    public String getToken() {
        if (basicInfo != null) {
            String mToken = basicInfo.getToken();
            if (mToken != null) {
                return mToken;
            }
        }
        return "";
    }

    /**
     * Get Soloop Id.
     *
     * @return Soloop Id
     */
    public String getSoloopId() {
        if (soloopInfo != null) {
            String soloopId = soloopInfo.getSoloopId();
            if (soloopId != null) {
                return soloopId;
            }
        }
        return "";
    }

    /**
     * Get User Type.
     *
     * @return User Type
     */
    public int getUserType() {
        // Gives 0 when soloopInfo is absent. A JSON object without a "userType" key also gives 0.
        if (soloopInfo != null) {
            return soloopInfo.getUserType();
        }
        return 0;
    }

    /**
     * Get Overseas Ugc Join.
     *
     * @return Overseas Ugc Join
     */
    public int getOverseasUgcJoin() {
        if (soloopInfo != null) {
            return soloopInfo.getOverseasUgcJoin();
        }
        return 0;
    }

    /**
     * Get User Ssoid.
     *
     * @return Ssoid
     */
    public String getSsoid() {
        // Reads ssoid from basicInfo only. The ssoid in UserSoloopInfo is never read by this
        // class.
        if (basicInfo != null) {
            String mSsoid = basicInfo.getSsoid();
            if (mSsoid != null) {
                return mSsoid;
            }
        }
        return "";
    }

    /**
     * Get Lehua User Type.
     *
     * @return Lehua User Type
     */
    public int getLehuaUserType() {
        if (soloopInfo != null) {
            return soloopInfo.getLehuaUserType();
        }
        return 0;
    }

    /**
     * to string
     *
     * @return String
     */
    @Override
    public String toString() {
        // Built from the getters, so absent values print as '' or '0' rather than 'null'. The
        // token and overseasUgcJoin are not included.
        return "UserBasicInfo" + "{" + "mAvatarUrl=" + "'" + getAvatarUrl()
                + "'" + ", mUserName=" + "'" + getUserName() + "'" + ", mAccountName=" + "'"
                + getAccountName() + "'" + ", mCountry=" + "'" + getCountry() + "'"
                + ", mSoloopId= " + "'" + getSoloopId() + "'" + ", mUserType= " + "'"
                + getUserType() + "', mSsoid=" + "'" + getSsoid() + "', mLehuaUserType='"
                + getLehuaUserType() + "'}";
    }
}
