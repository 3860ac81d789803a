/*
 * A value pair of a tab id and a feed id. isValid accepts a non-null instance only when both ids
 * are non-empty. equals and hashCode both use the two fields, so two instances with the same ids
 * match as set members or map keys. toString labels the fields for logging.
 */
package com.coloros.videoeditor.editor.pojo.update;

import android.text.TextUtils;

import java.util.Objects;

public class InterestedFeedInfo {
    /**
     * Returns false for null, and also when either id is null or empty, since TextUtils.isEmpty
     * treats both the same way.
     */
    public static boolean isValid(InterestedFeedInfo feedInfo) {
        if (feedInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(feedInfo.getTabId()) && !TextUtils.isEmpty(feedInfo.getFeedId());
    }
    private String tabId;

    private String feedId;

    public InterestedFeedInfo() {
    }

    public InterestedFeedInfo(String tabId, String feedId) {
        this.tabId = tabId;
        this.feedId = feedId;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public String toString() {
        return "InterestedFeedInfo{"
                + "mTabId='" + tabId + '\''
                + ", mFeedId='" + feedId + '\''
                + '}' ;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is compared rather than using instanceof, so a subclass instance with
        // the same ids never equals a plain instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InterestedFeedInfo info = (InterestedFeedInfo) obj;
        return Objects.equals(tabId, info.tabId) && Objects.equals(feedId, info.feedId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tabId, feedId);
    }
}
