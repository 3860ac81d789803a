/*
 * Hands out the app's user info through the IUserInfoProvider contract by delegating each request
 * to the UserInfoHelper singleton; it keeps no state of its own, so init has nothing to set up.
 */
package com.coloros.videoeditor.user.provider;

import android.content.Context;

import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.coloros.videoeditor.user.pojo.UserInfo;

/**
 * 用户Provider
 */
public class UserProvider implements IUserInfoProvider {
    /**
     * 获取相关用户信息
     *
     * @return UserInfo
     */
    @Override
    public UserInfo getUserInfo() {
        // Returns whatever object the helper holds at call time, so callers see updates made
        // through the helper rather than a copy.
        return UserInfoHelper.getInstance().getUserInfo();
    }

    /**
     * 无需初始化
     *
     * @param context Context
     */
    @Override
    public void init(Context context) {
    }
}
