/*
 * Looks up one package's row in a content provider and returns its package name and icon bytes as
 * a PhotoAbilityBean. It returns null when the query gives no cursor or no row matches.
 */
package com.coloros.common.photoability;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.common.data.PhotoAbilityBean;
import com.coloros.common.utils.Debugger;

public class PhotoAbilityUtil {

    public static final Uri providerUri = Uri.parse("content://com.color.provider.removableapp");
    public static final Uri removableAppUri = Uri.withAppendedPath(providerUri, "removableapp");

    public static PhotoAbilityBean queryAppInfo(Context context) {
        Debugger.logDebug("PhotoAbilityUtil", "queryAppInfo()");
        Cursor cursor = context.getContentResolver().query(removableAppUri, null, null, null);
        if (cursor != null) {
            // Rows are scanned in order and the first gallery row wins; getColumnIndexOrThrow
            // throws if the package_name or icon column is missing.
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("package_name"));
                byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
                if ("com.coloros.gallery3d".equals(pkgName)) {
                    PhotoAbilityBean photoAbilityBean = new PhotoAbilityBean(pkgName, bytes);
                    Debugger.logDebug("PhotoAbilityUtil", "查询到相册已经被卸载了，packageName = " + pkgName);
                    // The cursor is closed before this early return, and after the loop when
                    // nothing matched.
                    cursor.close();
                    return photoAbilityBean;
                }
            }
            cursor.close();
        }
        return null;
    }

}
