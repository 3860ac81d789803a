/*
 * Opens account-app screens. addAccount goes through AccountManager, and each open method launches
 * an Intent whose action comes from XORUtils.encrypt. None of them uses its authToken parameter.
 */
package com.heytap.opnearmesdk;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.platform.usercenter.tools.algorithm.XORUtils;

class OPAccountHelper {

    /**
     * Tags the request with the SDK source and the caller's package. With a null Activity,
     * AccountManager returns the result bundle to the callback instead of launching a screen, and
     * a null Handler delivers the callback on the main thread.
     */
    static void addAccount(Context context, AccountManagerCallback<Bundle> callback) {
        Bundle options = new Bundle();
        options.putString("flag", "");
        options.putString("extra_request_from", "nearme_sdk");
        options.putString("extra_package_name", context.getPackageName());
        AccountManager.get(context).addAccount(OPConstants.accountType, OPConstants.accountType, null, options, null, callback, null);
    }

    static void openLoginPage(Context context, String authToken) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));

        intent.putExtra("extra_request_from", "nearme_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK or startActivity throws; an action
        // with no matching activity throws ActivityNotFoundException to the caller.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void openUserCenter(Context context, String authToken) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));
        intent.putExtra("extra_request_from", "nearme_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void openOpAuth(Context context, String authToken) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));
        intent.putExtra("extra_request_from", "nearme_sdk");
        intent.putExtra("extra_package_name", context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Unlike the other open methods, this adds no request-source or package extras.
     */
    static void openAccountSettings(Context context, String authToken) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
