package com.coloros.videoeditor.user.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 用户基础信息
 */
public class UserBasicInfo {
    /**
     * Ssoid
     */
    @SerializedName(value = "ssoid")
    private String ssoid;

    /**
     * Avatar Url
     */
    @SerializedName(value = "avatarUrl")
    private String avatarUrl;

    /**
     * User Name
     */
    @SerializedName(value = "userName")
    private String userName;

    /**
     * 登录帐号
     */
    @SerializedName(value = "accountName")
    private String accountName;

    /**
     * Country
     */
    @SerializedName(value = "country")
    private String country;

    /**
     * Token
     */
    @SerializedName(value = "token")
    private String token;

    /**
     * 用户是否从国内引流过来的
     */
    @SerializedName(value = "fromCN")
    private String fromCN = "";

    /**
     * To string
     *
     * @return String
     */
    @Override
    public String toString() {
        // Every value is printed between single quotes, so a null field shows as 'null'. The token
        // is part of this text.
        return "UserBasicInfo" + "{" + "mSsoid=" + "'" + ssoid + "'" + ", mAvatarUrl=" + "'" + avatarUrl + "'" +
                ", mUserName=" + "'" + userName + "'" + ", mAccountName=" + "'" + accountName + "'" + ", mCountry=" +
                "'" + country + "'" + ", mToken=" + "'" + token + "'" + ", mfromCN=" + "'" + fromCN + "'" + "}";
    }

    /**
     * Get Ssoid.
     *
     * @return Ssoid
     */
    public String getSsoid() {
        // This can be null when the JSON has no "ssoid" key. UserInfo turns null into "".
        return ssoid;
    }

    /**
     * Set Ssoid.
     */
    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    /**
     * Get Avatar Url.
     *
     * @return Avatar Url
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Set Avatar Url.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Get User Name.
     *
     * @return User Name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Set User Name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Get Account Name.
     *
     * @return Account Name
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Set Account Name.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Get Country.
     *
     * @return Country
     */
    public String getCountry() {
        return country;
    }

    /**
     * Set Country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Get Token.
     *
     * @return Token
     */
    public String getToken() {
        return token;
    }

    /**
     * Set Token.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Set From CN.
     */
    public void setFromCN(String fromCN) {
        // This class has no getter for fromCN. The field starts as "", so it is only null if this
        // setter or a JSON null puts it there.
        this.fromCN = fromCN;
    }
}
