package com.coloros.common.utils;

/**
 * Two notifications: a status flag change and a new URL.
 */
public interface UrlAdapterCallback {
    /**
     * the call back when need the notify
     */
    void onStatusChanged(int flag);

    void onUrlChanged(String url);
}
