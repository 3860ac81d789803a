/*
 * Holds one feed video, which FeedVideosPlayManager reads through the getter.
 */
package com.coloros.videoeditor.template.feedplay;

import com.coloros.videoeditor.template.pojo.VideoFeedVO;

public class VideoFeedPlayer {

    private VideoFeedVO feedVideo;

    public VideoFeedVO getFeedVideo() {
        return feedVideo;
    }
}
