/*
 * Base for events: it holds a name, a category, a numeric type, a timestamp, a priority and an
 * optional extras map. validate returns the literal "true" or an error message instead of a
 * boolean. addDcsMsgId tags the extras map with a random UUID.
 */
package com.heytap.statistics.event;

import java.util.Map;
import java.util.UUID;

public abstract class BaseEvent {
    protected String category;
    /**
     * Raw Map, null until a subclass assigns one; addDcsMsgId does nothing while it is null.
     */
    protected Map extras = null;
    protected String name = "default";
    /**
     * Integer.MAX_VALUE is kept until setPriority is called.
     */
    private int priority = Integer.MAX_VALUE;
    protected long timestamp = 0;
    protected int type = 1;

    public String validate() {
        // Callers must compare the result with the string "true"; any other value is the reason
        // the check failed.
        return this.category != null && this.name != null ? "true" : "name or category is null!";
    }

    public BaseEvent(String name, String category, int type, long timestamp) {
        this.category = category;
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getName() {
        return this.name;
    }

    public String getCategory() {
        return this.category;
    }

    public int getType() {
        return this.type;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    protected void addDcsMsgId() {
        // An existing dcsMsgId is kept, so calling this again, or passing a map that already has
        // an id, never replaces it.
        if (this.extras != null && !this.extras.containsKey("dcsMsgId")) {
            this.extras.put("dcsMsgId", String.valueOf(UUID.randomUUID()));
        }
    }
}
