package com.coloros.common.base;

public interface IFragment {

    /**
     * initialize data and view
     */
    void initView();

    void refreshData();

    /**
     * this method will be called when you fragment is visible to user
     * You can do some prepare for user to use
     */
    default void onVisibilityChanged(boolean isVisible) {
        refreshData();
    }

}
