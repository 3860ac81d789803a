/*
 * These static helpers support the app update. compareVersion orders version names by number, part
 * by part, through leadingNumber. getInstallIntent builds an installer intent for a downloaded
 * apk, and openNotificationSettings, which goToUpdate calls, opens the notification settings page
 * suited to the platform level.
 */
package com.coloros.videoeditor.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Helpers of the app update: version-name comparison, the install intent of a downloaded apk and
 * the way to the app's notification settings (the download shows its progress there).
 */
public class UpdateUtils {
    /**
     * The platform level is read once, when the class loads.
     */
    public static final int sSdkVersion = Build.VERSION.SDK_INT;

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private UpdateUtils() {
    }

    /**
     * Compares two version names part by part ("10.2.1" against "10.10"): the numbers at the
     * front of each dot-separated part are compared, a missing part counts as 0.
     *
     * @return greater than 0 when version1 is newer, 0 when equal, less than 0 when older; an
     * empty name is older than any other
     */
    public static int compareVersion(String version1, String version2) {
        // TextUtils.isEmpty treats null as empty. Two empty names give Boolean.compare(false,
        // false) = 0, and only version1 empty gives compare(false, true) = -1.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return Boolean.compare(!TextUtils.isEmpty(version1), !TextUtils.isEmpty(version2));
        }
        // split takes a regular expression, so the dot is escaped.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            // "10.2.1" against "10.10": 10 equals 10, then 2 is below 10, so the result is -1.
            // "1.0" against "1" pads the second with 0 and gives 0.
            long number1 = (i < parts1.length) ? leadingNumber(parts1[i]) : 0;
            long number2 = (i < parts2.length) ? leadingNumber(parts2[i]) : 0;
            if (number1 != number2) {
                // Only the sign counts: the result is always 1, -1 or 0, never the difference.
                return (number1 > number2) ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * The function reads digits until the first non-digit: "3beta" gives 3, while "beta" and ""
     * give 0.
     */
    private static long leadingNumber(String part) {
        long number = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if ((c < '0') || (c > '9')) {
                break;
            }
            // Numbers are built by value, so "10" beats "9", unlike in a string comparison.
            number = number * 10 + (c - '0');
        }
        return number;
    }

    /**
     * The system installer's intent for the apk file, granted read access to it.
     */
    public static Intent getInstallIntent(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (sSdkVersion >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apkFile);
            // Without this grant the installer cannot open the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        return intent;
    }

    /**
     * Opens the app's notification settings, so that the update download can show its progress.
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        // From Android O there is a notification page for each app, keyed by EXTRA_APP_PACKAGE.
        // Older releases fall back to the app details page.
        if (sSdkVersion >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // Starting an activity from a non-activity context needs NEW_TASK; an Activity opens the
        // page in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // An ActivityNotFoundException from a device without the page is not caught here.
        context.startActivity(intent);
    }

    /**
     * From the settings page's update dialog: grants the notification permission the update
     * needs, in the app's notification settings.
     */
    public static void goToUpdate(Context context) {
        openNotificationSettings(context);
    }
}
