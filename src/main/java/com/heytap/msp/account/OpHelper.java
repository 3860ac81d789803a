/*
 * Package-private helpers behind AccountOperation.logout: one checks whether any activity resolves
 * a sign-in intent action supplied by UCCommonXor8Provider, the other launches the account app's
 * sign-out activity with extras naming the caller.
 */
package com.heytap.msp.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.platform.usercenter.basic.provider.UCCommonXor8Provider;
import com.platform.usercenter.tools.algorithm.XORUtils;

import java.util.List;

public class OpHelper {

    /**
     * Returns true when at least one activity matches with MATCH_DEFAULT_ONLY; any exception while
     * building or querying the intent yields false.
     */
    static boolean isAccountAppSupported(Context context) {
        try {
            Intent signInIntent = new Intent(UCCommonXor8Provider.getNormalStrByDecryptXOR8(""));
            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(signInIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            MspLog.e("ophelper", "isSupportHeyTapApp not support: " + e.getMessage());
        }
        return false;
    }

    static void startAccountAppSignOut(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(XORUtils.encrypt("", 8));
        // The extras tell the receiving activity where the request came from and which package
        // sent it.
        intent.putExtra("extra_request_from", "nearme_sdk");
        intent.putExtra("extra_package_name", ctx.getPackageName());
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, or
        // startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // ActivityNotFoundException is not caught here; logout catches it.
        ctx.startActivity(intent);
    }
}
