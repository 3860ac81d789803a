/*
 * Fixes the set of storage permissions once, when the class loads, then offers a check and a
 * request over that set, plus a read of a stored privacy-alert flag.
 */
package com.coloros.common.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.common.utils.AppUtil;

import java.util.ArrayList;

public class PermissionUtils {

    private static final String[] storagePermissions;
    static {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ACCESS_MEDIA_LOCATION joins the list only when the app global asks for original media;
        // the array is built once per process, so a later change of that setting is not seen.
        if(AppUtil.getInstance().getAppGlobal().shouldRequireOriginal()){
            permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
        }
        storagePermissions = permissions.toArray(new String[0]);
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        // No request is made when there is no activity or when every permission is already
        // granted.
        if (activity == null || hasStoragePermissions(activity)) {
            return;
        }
        activity.requestPermissions(storagePermissions, requestCode);
    }

    public static boolean hasStoragePermissions(Context context) {
        boolean needRequest = false;
        for (String perm : storagePermissions) {
            // Once one permission is missing, needRequest stays true and the short-circuit skips
            // further checks; an empty array would count as granted.
            if (needRequest || context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
            }
        }
        return !needRequest;
    }

    public static boolean isPrivacyAlertDismissed(Context context) {
        // With no stored value the flag defaults to true, so the alert counts as not dismissed
        // until something stores false.
        return !context.getSharedPreferences("privacy_policy_alert", Context.MODE_PRIVATE).getBoolean("privacy_policy_alert_should_show", true);
    }
}
