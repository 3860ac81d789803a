/*
 * Gson target for a feed topic reply: maps the "UGCActivityCount" and "userList" JSON keys into a
 * count and a user list, both exposed read-only.
 */
package com.coloros.videoeditor.ugcTemplate.data;

import com.coloros.oversea.main.pojo.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedVideoTopicResponse {
    @SerializedName("UGCActivityCount")
    private int ugcActivityCount;

    @SerializedName("userList")
    private List<UserInfo> users;

    public int getUgcActivityCount() {
        return ugcActivityCount;
    }

    public List<UserInfo> getUsers() {
        return users;
    }
}
