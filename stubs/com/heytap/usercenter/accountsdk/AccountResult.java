// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
// The account's state: resultCode 30001001 when signed in.
package com.heytap.usercenter.accountsdk;

public class AccountResult {
    public String accountName;
    public String oldUserName;
    public boolean canJump2Bind;
    public boolean needBind;
    public boolean nameModified;
    public int resultCode;
    public String resultMsg;

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public void setCanJump2Bind(boolean canJump2Bind) {
        this.canJump2Bind = canJump2Bind;
    }

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public void setNameModified(boolean nameModified) {
        this.nameModified = nameModified;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
