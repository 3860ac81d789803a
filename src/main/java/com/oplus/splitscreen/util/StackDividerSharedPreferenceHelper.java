/*
 * Lazily created singleton around one private SharedPreferences file for the stack divider,
 * offering int reads and writes.
 */
package com.oplus.splitscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StackDividerSharedPreferenceHelper {

    private static StackDividerSharedPreferenceHelper instance;

    private final SharedPreferences preferences;

    private StackDividerSharedPreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("com.oplusos.systemui.stackdivider", Context.MODE_PRIVATE);
    }

    public static StackDividerSharedPreferenceHelper getInstance(Context context) {
        // The context from the first call is the only one kept; later calls ignore their argument.
        if (instance == null) {
            instance = new StackDividerSharedPreferenceHelper(context);
        }
        return instance;
    }

    public void putInt(String key, int value) {
        // apply() returns before the write reaches disk, but a following getInt already sees the
        // new value.
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
