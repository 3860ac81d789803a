// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.auth.base;

public class BizAuthResponse {
    private boolean authorized;
    private String message;

    public BizAuthResponse() {
    }

    public BizAuthResponse(boolean authorized, String message) {
        this.authorized = authorized;
        this.message = message;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BizAuthResponse{authorized=" + authorized + ", message=" + message + "}";
    }
}
