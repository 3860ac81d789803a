// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// Options of a sign-in request.
package com.heytap.msp.account.bean;

public class AccountRequest {
    private boolean showPage = true;

    public boolean isShowPage() {
        return showPage;
    }

    public void setShowPage(boolean showPage) {
        this.showPage = showPage;
    }
}
