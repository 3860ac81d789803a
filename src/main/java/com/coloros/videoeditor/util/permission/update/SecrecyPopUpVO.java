/*
 * Gson maps the privacy popup reply. With no SerializedName annotations, the JSON keys are the
 * field names themselves, so renaming a field changes the key that is read and written.
 */
package com.coloros.videoeditor.util.permission.update;

/**
 * The privacy popup the server sends (/secrecyPopUp/getSecrecyPopUp): whether to pop up (1), the
 * policy version, what changed (0 user protocol, 1 personal information policy, 2 both) and the
 * two documents' addresses. Stored as JSON by ServerConfigManager.
 */
public class SecrecyPopUpVO {

    /**
     * The flag is an int, not a boolean; a missing key reads as 0.
     */
    private int isPopUp;

    private int policyVersion;

    private int type;

    /**
     * Both addresses stay null when their keys are absent.
     */
    private String userUrl;

    private String messageUrl;

    public int getIsPopUp() {
        return isPopUp;
    }

    public void setIsPopUp(int isPopUp) {
        this.isPopUp = isPopUp;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public void setPolicyVersion(int policyVersion) {
        this.policyVersion = policyVersion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }
}
