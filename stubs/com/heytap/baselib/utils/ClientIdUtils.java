// Stand-in for the maker's base library (com.heytap.baselib.utils.ClientIdUtils), which no registry serves:
// the app's client id, made once per install and kept in its preferences, and the id map sent with requests.
package com.heytap.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientIdUtils {
    private static final String PREFS = "com.heytap.baselib.client_id";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_LOCAL_ID = "localId";

    private ClientIdUtils() {
    }

    private static Context app(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static synchronized String stored(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /** This install's client id. */
    public static String getClientId(Context context) {
        return stored(app(context), KEY_CLIENT_ID);
    }

    /** The ids of this install by name: "clientId" and "localId". */
    public static Map<String, String> getClientIdMap(Context context) {
        Context app = app(context);
        Map<String, String> ids = new HashMap<>();
        ids.put(KEY_CLIENT_ID, stored(app, KEY_CLIENT_ID));
        ids.put(KEY_LOCAL_ID, stored(app, KEY_LOCAL_ID));
        return ids;
    }
}
