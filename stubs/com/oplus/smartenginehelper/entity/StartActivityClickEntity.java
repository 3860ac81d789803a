// Stand-in for the phone maker's card-engine helper SDK (com.oplus.smartenginehelper, not served by any
// registry): a tap that starts an activity of a package by action, with the extras of addParams.
package com.oplus.smartenginehelper.entity;

public class StartActivityClickEntity extends ClickEntity {
    private String packageName;
    private String action;

    public StartActivityClickEntity setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public StartActivityClickEntity setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }
}
