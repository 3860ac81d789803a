// Stand-in for the phone maker's card-engine helper SDK (com.oplus.smartenginehelper, not served by any
// registry): what a tap on a card view does.
package com.oplus.smartenginehelper.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClickEntity {
    private final Map<String, String> params = new LinkedHashMap<>();

    /** An extra handed to the target of the tap. */
    public ClickEntity addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
