/*
 * Callback that VersionUpdateManager invokes after it clears the stored interested feed info.
 */
package com.coloros.videoeditor.update.listener;

public interface OnClearInterestedFeedInfoListener {
    /**
     * 通知清除关注的Feed信息
     */
    void onClearInterestedFeedInfo();
}
