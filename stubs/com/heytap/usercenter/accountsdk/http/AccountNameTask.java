// Stand-in for the phone maker's account SDK (com.heytap.usercenter.accountsdk, not served by any registry).
package com.heytap.usercenter.accountsdk.http;

public class AccountNameTask {
    /** Follows one account request: started, loading, finished with its result. */
    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(T result);
    }
}
