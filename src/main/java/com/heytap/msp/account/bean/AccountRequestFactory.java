/*
 * Builds BizRequest objects for account methods. createSilentRequest stamps every request with the
 * same fixed minimum app and module requirements, plus the method name and a silent flag.
 * createRequest is its non-silent shortcut, and createParamRequest maps a known method name to one
 * of the two. Only "reqToken" carries a payload, which is serialized to JSON together with its
 * class name.
 */
package com.heytap.msp.account.bean;

import com.heytap.msp.bean.BizRequest;
import com.heytap.msp.sdk.base.common.util.JsonUtil;

public class AccountRequestFactory {
    public static BizRequest createRequest(String methodName) {
        return createSilentRequest(methodName, false);
    }

    /**
     * Query-style methods (getToken, isLogin, getAccountInfo and the like) are built silent. Ones
     * that start sign-in, logout, re-sign-in or a settings screen are built non-silent. An unknown
     * name returns null, so callers must check the result before sending it.
     */
    public static <T> BizRequest createParamRequest(String methodName, T t) {
        switch (methodName) {
            case "reqSignInAccount":
                return createRequest("reqSignInAccount");
            case "getSignIn":
                return createSilentRequest("getSignIn", true);
            case "getToken":
                return createSilentRequest("getToken", true);
            case "getAccountName":
                return createSilentRequest("getAccountName", true);
            case "getAccountResult":
                return createSilentRequest("getAccountResult", true);
            case "reqAccountCountry":
                return createSilentRequest("reqAccountCountry", true);
            case "accountReqToken":
                return createRequest("accountReqToken");
            case "isLogin":
                return createSilentRequest("isLogin", true);
            case "reqLogout":
                return createRequest("reqLogout");
            case "accountReqReSignIn":
                return createRequest("accountReqReSignIn");
            case "getAccountInfo":
                return createSilentRequest("getAccountInfo", true);
            case "startAccountSettingActivity":
                return createRequest("startAccountSettingActivity");
            case "reqReSignIn":
                return createRequest("reqReSignIn");
            case "isSupportAccountCountry":
                return createSilentRequest("isSupportAccountCountry", true);
            case "getUserName":
                return createSilentRequest("getUserName", true);
            case "getAccountEntity":
                return createSilentRequest("getAccountEntity", true);
            case "reqToken": {
                BizRequest createRequest = createRequest("reqToken");
                // The payload is attached only when t is an AccountRequest. A null t or any other
                // type yields a plain reqToken request with no parameters.
                if (t instanceof AccountRequest) {
                    createRequest.setMethodParams(JsonUtil.beanToJson(t));
                    createRequest.setMethodParamsClass(t.getClass().getName());
                }
                return createRequest;
            }
            default:
                return null;
        }
    }

    /**
     * Every request gets identical minimum requirements whatever the method, so changing them here
     * changes them for all account calls built by this class.
     */
    public static BizRequest createSilentRequest(String methodName, boolean isSilent) {
        BizRequest bizRequest = new BizRequest();
        bizRequest.setAppMinVersion("1.5.0");
        bizRequest.setModuleMinVersion("1.0.1");
        bizRequest.setAppMinCode(1050000);
        bizRequest.setModuleMinCode(1);
        bizRequest.setMethodName(methodName);
        bizRequest.setSilentMode(isSilent);
        return bizRequest;
    }
}
