/*
 * An event whose constructor leaves name, category and extras null, so validate reports failure
 * until those protected fields are set by a subclass or a caller in the same package.
 */
package com.heytap.statistics.event;

import java.util.Map;

public class FacetEvent extends BaseEvent {
    protected FacetEvent() {
        super(null, null, 0, 0);
    }

    @Override
    public String validate() {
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
