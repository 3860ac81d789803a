package com.coloros.cameratemplate.setting;

import java.util.ArrayList;

/**
 * Key, default value, persistence flag and option list of a menu entry. optionInfos stays null
 * until it is set. setOptionInfos keeps the given list itself, not a copy.
 */
public class MenuOption {
    protected String key = null;
    protected String optionName = null;
    protected String defaultValue = null;
    protected ArrayList<SettingOptionInfo> optionInfos = null;
    protected boolean persistent = false;

    public MenuOption(){
        key = null;
        optionName = null;
        defaultValue = null;
        optionInfos = null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setOptionInfos(ArrayList<SettingOptionInfo> optionInfos) {
        this.optionInfos = optionInfos;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
