/*
 * Wraps a possibly null JSONObject so that lookups return null, 0 or a given default, instead of
 * failing, when a key is absent or holds JSON null.
 */
package com.heytap.statistics.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {
    private JSONObject mJSON;

    private JsonObject(JSONObject json) {
        this.mJSON = json;
    }

    public static JsonObject wrap(JSONObject json) {
        return new JsonObject(json);
    }

    public boolean isMissing(String name) {
        // True when the wrapped object is null, the key is absent, or the key maps to JSON null.
        return this.mJSON == null || this.mJSON.isNull(name) || this.mJSON.opt(name) == null;
    }

    public JSONObject getJsonObject(String name) {
        return isMissing(name) ? null : this.mJSON.optJSONObject(name);
    }

    public String getString(String name) {
        // optString turns a present non-string value, such as a number, into its text.
        return isMissing(name) ? null : this.mJSON.optString(name);
    }

    public int getInt(String name) throws JSONException {
        // Returns 0 for a missing key, but throws JSONException if the value is present and cannot
        // be read as an int.
        return isMissing(name) ? 0 : this.mJSON.getInt(name);
    }

    public int getIntOrDefault(String name, int defaultValue) throws JSONException {
        if (isMissing(name)) {
            return defaultValue;
        }
        if (this.mJSON.has(name)) {
            // optInt gives defaultValue when the value is present but not numeric.
            return this.mJSON.optInt(name, defaultValue);
        }
        return defaultValue;
    }

    public Long getLong(String name) throws JSONException {
        // Boxes the result; a missing key gives 0, never null.
        return Long.valueOf(isMissing(name) ? 0 : this.mJSON.getLong(name));
    }

    public JSONArray getJsonArray(String name) throws JSONException {
        return isMissing(name) ? null : this.mJSON.getJSONArray(name);
    }

    @Override
    public String toString() {
        // Yields "null" when the wrapped object is null.
        return String.valueOf(this.mJSON);
    }
}
