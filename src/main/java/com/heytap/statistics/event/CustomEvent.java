/*
 * An event that carries a string map of extra values. The shorter constructors default the type to
 * 1 and the timestamp to 0. Every constructor stores the caller's map and adds a message id to it.
 */
package com.heytap.statistics.event;

import java.util.Map;

public class CustomEvent extends BaseEvent {
    public CustomEvent(String eventId, String tag, Map<String, String> map) {
        this(eventId, tag, 1, map);
    }

    public CustomEvent(String eventId, String tag, int type, Map<String, String> map) {
        this(eventId, tag, type, 0, map);
    }

    public CustomEvent(String eventId, String tag, int type, long timestamp, Map<String, String> map) {
        super(eventId, tag, type, timestamp);
        // The caller's map object itself is stored, so the dcsMsgId added next also shows up in
        // the caller's map.
        this.extras = map;
        addDcsMsgId();
    }

    @Override
    public String validate() {
        // Unlike the base check, a null extras map also fails validation here.
        boolean check = (this.category == null || this.name == null || this.extras == null) ? false : true;
        if (check) {
            return "true";
        }
        return "name,category or extra is null!";
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }
}
