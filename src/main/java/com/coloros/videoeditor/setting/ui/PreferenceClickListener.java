package com.coloros.videoeditor.setting.ui;

/**
 * Preference点击事件监听
 */
public interface PreferenceClickListener {

    /**
     * 某preference被点击
     */
    void onKeyClicked(String key);

}
