/*
 * Reads account data from the account app by calling its content provider with a method name,
 * passing the caller's package name as extras. Each query swallows any exception and returns null
 * when the call fails or returns no bundle, so callers only test for null. The authToken
 * parameters are never sent.
 */
package com.heytap.opnearmesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.usercenter.accountsdk.AccountResult;
import com.platform.usercenter.tools.algorithm.XORUtils;

class OPAccountProviderHelper {

    /**
     * Builds a success result (30001001) with both the account name and the old user name taken
     * from the returned username. A failed provider call yields null, not an error result.
     */
    static AccountResult queryAccountResult(Context context, String authToken) {
        Bundle extra = new Bundle();
        extra.putString("extra_package_name", context.getPackageName());
        AccountResult bundle = new AccountResult();
        Bundle returnBundle = null;
        try {
            returnBundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                    "get_account_info", "", extra);
        } catch (Exception ignored) {
        }
        if (returnBundle == null) {
            return null;
        }
        bundle = new AccountResult();
        bundle.setNeedBind(false);
        bundle.setNameModified(false);
        bundle.setAccountName(returnBundle.getString("username"));
        bundle.setOldUserName(returnBundle.getString("username"));
        bundle.setCanJump2Bind(false);
        bundle.setResultCode(30001001);
        bundle.setResultMsg("success");
        return bundle;
    }

    static String queryOToken(Context context, String authToken) {
        Bundle extra = new Bundle();
        extra.putString("extra_package_name", context.getPackageName());

        Bundle returnBundle = null;
        try {
            returnBundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                    "get_account_o_token", "", extra);
        } catch (Exception ignored) {
        }
        if (returnBundle == null) {
            return null;
        }
        // An empty token becomes null so that isLogin can check for null alone.
        String token = returnBundle.getString("oplustoken", null);
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return token;
    }

    /**
     * Returns the username key from the get_user_name call; queryHeytapUserName differs only in
     * the method name it calls.
     */
    static String queryUserName(Context context, String authToken) {
        Bundle extra = new Bundle();
        extra.putString("extra_package_name", context.getPackageName());

        Bundle returnBundle = null;
        try {
            returnBundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                    "get_user_name", "", extra);
        } catch (Exception ignored) {
        }
        if (returnBundle == null) {
            return null;
        }

        return returnBundle.getString("username", null);
    }

    static String queryHeytapUserName(Context context, String authToken) {
        Bundle extra = new Bundle();
        extra.putString("extra_package_name", context.getPackageName());

        Bundle returnBundle = null;
        try {
            returnBundle = context.getContentResolver().call(Uri.parse(XORUtils.encrypt("", 8)),
                    "get_heytap_user_name", "", extra);
        } catch (Exception ignored) {
        }
        if (returnBundle == null) {
            return null;
        }
        return returnBundle.getString("username", null);
    }
}
