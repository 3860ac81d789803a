/*
 * Helpers around Android content URIs and the media store. They give a loose validity check for
 * URI strings, a lookup of a row's _ID in a content URI that can be matched by file path, and
 * debug routines that log every column of the first row a URI returns. printUriColumns passes each
 * column name of its cursor to printCursorColumn, which picks the getter by the column's stored
 * type.
 */
package com.pribelio.requestconverter.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    private static final String TAG = MediaUtils.class.getSimpleName();


    /**
     * Only null and empty strings are rejected outright. Any other string counts as valid unless
     * Uri.parse throws or returns null, so this checks that the string parses, not that the target
     * exists.
     */
    public static boolean isValidUri(String uriString) {
        boolean result = false;
        if (uriString == null) {
            return result;
        }

        if (uriString.length() == 0) {
            return result;
        }

        try {
            Uri uri = Uri.parse(uriString);
            if (uri != null) {
                result = true;
            }
        } catch (Exception e) {
            Debugger.d(TAG, "isValidUri e:" + e.getMessage());
        }

        if (!result) {
            Debugger.d(TAG, "isValidUri. " + uriString + " is not a valid Uri");
        }

        return result;
    }

    /**
     * Queries only the _ID column. With a non-empty path, rows are filtered by a DATA column equal
     * to that path; otherwise the first row of the whole URI is used. Returns that row's id, or -1
     * when an argument is null, nothing matched or the column is missing. Exceptions from the
     * query itself are not caught.
     */
    public static int getIdByMediaStore(Context context, Uri contentUri, String path) {
        Debugger.i(TAG, "getIdByMediaStore start uri:" + contentUri + " filePath:" + path);
        int id = -1;
        if (contentUri != null && context != null) {
            Cursor cursor = null;
            if (TextUtil.isEmpty(path)) {
                cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media._ID}, null, null, null);
            } else {
                // The path is bound to the ? placeholder as a selection argument rather than
                // concatenated into the selection.
                cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (index >= 0) {
                    id = cursor.getInt(index);
                } else {
                    Debugger.i(TAG, "getIdByMediaStore index:" + index + " < 0");
                }
            } else {
                Debugger.i(TAG, "getIdByMediaStore cursor == null or cursor is empty");
            }
            // Closed on every path that opened a cursor, including the empty-result case.
            if (cursor != null) {
                cursor.close();
            }

            Debugger.i(TAG, "getIdByMediaStore to return id:" + id);
            return id;
        }

        Debugger.i(TAG, "getIdByMediaStore param invalid");
        return -1;
    }

    public static void printUriColumns(Context context, Uri uri) {
        Debugger.i(TAG, "printUriColumns start uri:" + uri);
        if (context == null || uri == null) {
            Debugger.i(TAG, "printUriColumns param invalid");
            return;
        }

        // A null projection requests all columns; only the first row is logged.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            String[] colums = cursor.getColumnNames();
            if (colums != null) {
                for (String column : colums) {
                    printCursorColumn(cursor, column);
                }
            } else {
                Debugger.i(TAG, "printUriColumns columns == null");
            }
        } else {
            Debugger.i(TAG, "printUriColumns cursor == null or cursor is empty");
        }

        Debugger.i(TAG, "printUriColumns end");

        if (cursor != null) {
            cursor.close();
        }
    }

    public static void printCursorColumn(Cursor cursor, String columnName) {
        if (cursor == null || columnName == null) {
            Debugger.i(TAG, "printCursorColumn >>>. param invalid");
            return;
        }

        int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            Debugger.i(TAG, "printCursorColumn >>>. index < 0");
            return;
        }

        int type = cursor.getType(index);
        Debugger.i(TAG, "printCursorColumn >>>. type:" + type);

        // Integer, float and string values are logged. Null and blob columns log only the type
        // printed above.
        switch (type) {
            case Cursor.FIELD_TYPE_NULL:
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                Debugger.i(TAG, "printCursorColumn >>> " + columnName + ":" + cursor.getInt(index));
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                Debugger.i(TAG, "printCursorColumn >>> " + columnName + ":" + cursor.getFloat(index));
                break;
            case Cursor.FIELD_TYPE_STRING:
                Debugger.i(TAG, "printCursorColumn >>> " + columnName + ":" + cursor.getString(index));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                break;
            default:
                break;
        }
    }

}
