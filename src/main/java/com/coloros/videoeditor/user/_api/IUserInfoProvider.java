package com.coloros.videoeditor.user._api;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.coloros.videoeditor.user.pojo.UserInfo;

/**
 * 用户信息提供者
 */
public interface IUserInfoProvider extends IProvider {
    /**
     * 获取用户信息
     */
    UserInfo getUserInfo();
}
