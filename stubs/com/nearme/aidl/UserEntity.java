// Stand-in for the account service's reply (com.nearme.aidl.UserEntity, the phone maker's account SDK, not
// served by any registry): a result code (30001001 success), its message, the user name and the token.
package com.nearme.aidl;

public class UserEntity {
    private int result;
    private String resultMsg;
    private String username;
    private String authToken;

    public UserEntity() {
    }

    public UserEntity(int result, String resultMsg, String username, String authToken) {
        this.result = result;
        this.resultMsg = resultMsg;
        this.username = username;
        this.authToken = authToken;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public String toString() {
        return "UserEntity{result=" + result + ", resultMsg=" + resultMsg + ", username=" + username + "}";
    }
}
