/*
 * Holds one process-wide deep-link string in a lazily created singleton; setDeepLink stores it and
 * getDeepLink returns it, null until first set.
 */
package com.coloros.common.deeplink;

import com.coloros.common.utils.IntentDataHolder;

public class DeepLinkRecord {
    /**
     * Last value given to setDeepLink, read through getDeepLink as the source of deep-link
     * reports.
     */
    private String deepLink;

    private static volatile DeepLinkRecord instance = null;

    public static DeepLinkRecord getInstance() {
        if (instance == null) {
            synchronized (IntentDataHolder.class) {
                if (instance == null) {
                    instance = new DeepLinkRecord();
                }
            }
        }
        return instance;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }
}
