/*
 * Holds string values under string keys in a private HashMap; get returns null for any key never
 * put.
 */
package com.coloros.videoeditor.editor.guest;

import java.util.HashMap;

public class CompileResult {
    private HashMap<String, String> map;

    public CompileResult() {
        map = new HashMap<>();
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }
}
