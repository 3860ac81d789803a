/*
 * A deprecated event with null name and category; it uses the base validate check, which fails
 * until both are set.
 */
package com.heytap.statistics.event;

@Deprecated
public class GeneralEvent extends BaseEvent {
    protected GeneralEvent() {
        super(null, null, 0, 0);
    }
}
