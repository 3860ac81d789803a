// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
package com.heytap.msp.auth;

public interface AuthSuccessListener {
    void authSuccess();
}
