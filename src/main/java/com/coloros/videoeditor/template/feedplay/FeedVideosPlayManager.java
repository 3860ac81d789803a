/*
 * Steps through a list of feed players in a loop to pick which feed video plays next. getNextVideo
 * finds the current video's index by feed id and moves one step forward, wrapping at the end. It
 * falls back to the first video when the current one is null or not in the list. After
 * clearPlayers, every lookup returns null.
 */
package com.coloros.videoeditor.template.feedplay;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import java.util.ArrayList;
import java.util.List;

public class FeedVideosPlayManager {

    private List<VideoFeedPlayer> players = new ArrayList<>();

    public void clearPlayers() {
        players.clear();
    }

    public VideoFeedVO getNextVideo(VideoFeedVO current) {
        int nextPlayPos = getNextPlayPosition(current);
        Debugger.logDebug("FeedVideosPlayManager","nextPlayPos: " + nextPlayPos);
        if (nextPlayPos == -1) {
            if (this.players.isEmpty()) {
                return null;
            }
            VideoFeedPlayer player = this.players.get(0);
            if (player != null) {
                return player.getFeedVideo();
            }
        } else if (nextPlayPos < this.players.size()) {
            return this.players.get(nextPlayPos).getFeedVideo();
        }
        return null;
    }

    public VideoFeedVO getFirstVideo() {
        if (!players.isEmpty()) {
            return players.get(0).getFeedVideo();
        }
        return null;
    }

    /**
     * Linear search that returns the first match, or -1 for an empty id or no match.
     */
    private int findPositionByFeedId(String feedId) {
        if (TextUtils.isEmpty(feedId)) {
            return -1;
        }

        int position = -1;
        for (int i = 0; i < players.size(); i++) {
            if (feedId.equals(players.get(i).getFeedVideo().getFeedId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 得到下一可播放的位置
     *
     * @param vo :feedvideo
     * @return : next play position player list
     */
    private int getNextPlayPosition(VideoFeedVO vo) {
        if (vo == null) {
            Debugger.logDebug("FeedVideosPlayManager","nextPlayPos(), vo is null");
            return -1;
        }
        // 查找该feed id在列表中的位置
        int nextPlayPos = findPositionByFeedId(vo.getFeedId());
        // With three players, index 2 wraps to 0 and index 0 moves to 1; a single player leads
        // back to itself, and -1 passes through unchanged.
        if (nextPlayPos == this.players.size() - 1) {
            nextPlayPos = 0;
        } else if (nextPlayPos != -1) {
            nextPlayPos++;
        }
        // 如果找不到位置，就播放第一条
        Debugger.logDebug("FeedVideosPlayManager", "findNextPlayPos(), nextPlayPos:" + nextPlayPos);
        return nextPlayPos;
    }
}
