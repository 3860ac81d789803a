/*
 * Talks to the account SDK and the app's network API on behalf of one shared UserInfo: it reads
 * the signed-in account, exchanges its basic details for the app profile, and fills or clears the
 * UserInfo accordingly. Results flow out through three optional callbacks set by the setters;
 * login results also update the guest flag on UserInfoHelper's UserInfo and, after a successful
 * profile fetch, push the unread message count onto LiveDataBus. Check-in status and point
 * requests build their request from the ssoid and country already stored, so they depend on a
 * prior successful login. Only the unread count is explicitly observed on the main thread.
 */
package com.coloros.videoeditor.user;

import android.content.Context;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.msp.MspUtils;
import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.mine.data.AccountRequest;
import com.coloros.videoeditor.mine.data.AccountSignPointInfo;
import com.coloros.videoeditor.mine.data.AccountSignStatusInfo;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.coloros.videoeditor.user.pojo.UserBasicInfo;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.user.pojo.UserSoloopInfo;
import com.heytap.msp.bean.BizResponse;
import com.heytap.msp.sdk.AccountSdk;
import com.heytap.msp.sdk.base.callback.Callback;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class UserAccountRequest {

    private Context mContext;
    private String mPackageName;
    /**
     * Owned by the caller and mutated in place; UserInfoHelper passes its own instance, so this is
     * the same object as UserInfoHelper.getInstance().getUserInfo().
     */
    private UserInfo mUserInfo;
    private OnAccountLoginStatement mLoginStatement;
    private OnCheckSignStatusCallback mCheckSignCallback;
    private OnSignResultListener mSignResultListener;

    UserAccountRequest(UserInfo userInfo) {
        mContext = BaseApplication.getInstance().getContext();
        mPackageName = BaseApplication.getAppContext().getPackageName();
        mUserInfo = userInfo;
    }

    /**
     * 获取msp登陆信息
     */
    void loadSignInAccount() {
        boolean installAble = isMobileServiceInstalled();
        Debugger.logDebug("UserAccountRequest", "is install service apk : " + installAble);
        // The SDK is queried only when the service is present and the user mode reports locked;
        // otherwise the user is treated as signed out.
        if (!installAble || !AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            resetLoginInfo();
        } else {
            AccountSdk.getSignInAccount(new Callback<BizResponse<SignInAccount>>() {
                @Override
                public void callback(BizResponse<SignInAccount> bizData) {
                    if (null == bizData) {
                        Debugger.logDebug("UserAccountRequest", "getUserAccount signInAccount is null");
                        resetLoginInfo();
                        return;
                    }
                    // Login counts only with code 0, a non-null response and isLogin set; any
                    // other code or a logged-out account resets the info.
                    if (bizData.getCode() == 0 && bizData.getResponse() != null && bizData.getResponse().isLogin) {
                        Debugger.logDebug("UserAccountRequest", "signInAccount signInAccount success!");
                        //获取到用户信息
                        SignInAccount signInAccount = bizData.getResponse();
                        fetchUserInfo(signInAccount.userInfo, signInAccount.token);
                    } else {
                        Debugger.logDebug("UserAccountRequest", "getUserAccount fail ," +
                                "errorCode : " + bizData.getCode() + "  message : "
                                + bizData.getMessage());
                        resetLoginInfo();
                    }
                }
            });
        }
    }

    /**
     * Common signed-out path: wipe the profile, pass the emptied UserInfo to the login statement
     * if one is set, and set guest to false.
     */
    private void resetLoginInfo() {
        clearUserInfo();
        Debugger.logDebug("UserAccountRequest", "noLoginResetInfo signInAccount is null");
        if (mLoginStatement != null) {
            mLoginStatement.onLoginStatus(false, mUserInfo);
        }
        UserInfoHelper.getInstance().getUserInfo().setGuest(false);
    }

    /**
     * 检查今天是否签到
     */
    void checkSign() {
        // Ssoid and country come from the stored profile, so after clearUserInfo they are empty
        // strings.
        AccountRequest accountRequest = new AccountRequest(
                UserInfoHelper.getInstance().getUserInfo().getSsoid(),
                UserInfoHelper.getInstance().getUserInfo().getCountry(),
                SystemUtils.getRegion());
        NetServiceApi.getSignStatus(accountRequest, new AppResultCallback<HttpResponseData<AccountSignStatusInfo>>() {
            @Override
            public void onSuccess(HttpResponseData<AccountSignStatusInfo> appResult) {
                AccountSignStatusInfo accountSignStatusInfo = appResult.getData();
                Debugger.logDebug("UserAccountRequest", "checkSign, accountSignStatusInfo,isSigned: " + accountSignStatusInfo.todaySignedFlag);
                if (mCheckSignCallback != null) {
                    // Only a todaySignedFlag of exactly 1 counts as signed; 0 or any other value
                    // reports false.
                    mCheckSignCallback.onCheckSignResult(accountSignStatusInfo.todaySignedFlag == 1);
                }
            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logDebug("UserAccountRequest", "checkSign, onFailed, code: " + code + ", msg: " + msg);
                if (mCheckSignCallback != null) {
                    mCheckSignCallback.onCheckSignFailed(code, msg);
                }
            }
        });
    }

    /**
     * 请求签到
     */
    void requestSignPoint() {
        // setSignResultListener must be called first, because both outcomes call
        // mSignResultListener directly.
        AccountRequest accountRequest = new AccountRequest(
                UserInfoHelper.getInstance().getUserInfo().getSsoid(),
                UserInfoHelper.getInstance().getUserInfo().getCountry(),
                SystemUtils.getRegion());
        NetServiceApi.signPoints(accountRequest, new AppResultCallback<HttpResponseData<AccountSignPointInfo>>() {

            @Override
            public void onSuccess(HttpResponseData<AccountSignPointInfo> accountSignPointInfoHttpResponseData) {
                AccountSignPointInfo accountSignPointInfo = accountSignPointInfoHttpResponseData.getData();
                // The response code, not a field of the data, is what is passed on as the point
                // count.
                int pointCount = accountSignPointInfoHttpResponseData.getCode();
                mSignResultListener.onSignSuccess(accountSignPointInfo, pointCount);
            }

            @Override
            public void onError(int code, String msg) {
                Debugger.logDebug("UserAccountRequest", "onFailed, code: " + code + ",msg: " + msg);
                mSignResultListener.onSignFailed(code, msg);
            }
        });
    }

    /**
     * 通过登陆服务的返回id
     * 获取soloopid
     */
    private void fetchUserInfo(BasicUserInfo userInfo, String token) {
        // Copies the SDK account fields plus the token into the request body; the profile is
        // stored only after the server answers.
        UserBasicInfo basicInfo = new UserBasicInfo();
        basicInfo.setSsoid(userInfo.ssoid);
        basicInfo.setUserName(userInfo.userName);
        basicInfo.setAccountName(userInfo.accountName);
        basicInfo.setAvatarUrl(userInfo.avatarUrl);
        basicInfo.setCountry(userInfo.country);
        basicInfo.setToken(token);
        String isUserActiveOn = SystemUtils.getIntelligentUserActiveSwitch();
        // Any non-empty switch value, whatever its content, marks the request with fromCN "yes".
        if (!TextUtil.isEmpty(isUserActiveOn)) {
            basicInfo.setFromCN("yes");
        }
        NetServiceApi.getUserInfo(basicInfo, new AppResultCallback<HttpResponseData<UserSoloopInfo>>() {
            @Override
            public void onSuccess(HttpResponseData<UserSoloopInfo> httpResponseData) {
                // A null response clears the profile but, unlike onError, does not notify the
                // login statement.
                if (null == httpResponseData) {
                    clearUserInfo();
                    Debugger.logDebug("UserAccountRequest", "getUserInfo, userResponseData is null");
                } else {
                    Debugger.logDebug("UserAccountRequest", "getUserInfo success!");
                    UserSoloopInfo soloopInfo = new UserSoloopInfo();
                    soloopInfo.setSoloopId(httpResponseData.getData().getSoloopId());
                    soloopInfo.setSsoid(httpResponseData.getData().getSsoid());
                    soloopInfo.setUserType(httpResponseData.getData().getUserType());
                    soloopInfo.setLehuaUserType(httpResponseData.getData().getLehuaUserType());
                    soloopInfo.setOverseasUgcJoin(httpResponseData.getData().getOverseasUgcJoin());
                    // Basic info is stored only now, together with the new soloop info, so both
                    // halves of the profile are replaced at once.
                    mUserInfo.setBasicInfo(basicInfo);
                    mUserInfo.setSoloopInfo(soloopInfo);
                    // Guest is set true on a successful fetch, the counterpart of resetLoginInfo
                    // setting it false on the signed-out path.
                    UserInfoHelper.getInstance().getUserInfo().setGuest(true);
                    if (mLoginStatement != null) {
                        mLoginStatement.onLoginStatus(true, mUserInfo);
                        // The unread count is fetched only when a login statement is registered;
                        // it runs on the IO scheduler and is delivered on the main thread, which
                        // LiveData's setValue requires.
                        MainModuleRepository.getInstance().getUnreadMessageCount()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object unreadResponseData) throws Exception {
                                        updateUnreadCount((Integer) unreadResponseData);
                                    }

                                    private void updateUnreadCount(Integer unreadCountResp) throws Exception {
                                        if (unreadCountResp != null) {
                                            // Negative counts are clamped, so -2 becomes 0 while 5
                                            // stays 5.
                                            int number = unreadCountResp.intValue() < 0 ? 0 : unreadCountResp;
                                            Debugger.logDebug("UserAccountRequest", "number = " + number);
                                            LiveDataBus.getInstance().with("notice_inner_message_unread_count").setValue(number);
                                        } else {
                                            Debugger.logDebug("UserAccountRequest", "number is null");
                                        }
                                    }
                                }, new Consumer() {
                                    @Override
                                    public void accept(Object throwable) throws Exception {
                                        onUnreadCountError((Throwable) throwable);
                                    }

                                    private void onUnreadCountError(Throwable throwable) throws Exception {
                                        Debugger.logDebug("UserAccountRequest", "queryUnreadCount(), error: "
                                                + throwable.getMessage());
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                clearUserInfo();
                if (mLoginStatement != null) {
                    mLoginStatement.onLoginStatus(false, mUserInfo);
                }
                Debugger.logDebug("UserAccountRequest", "getUserInfo fail, code = " + code + "msg = " + msg);
            }
        });
    }

    /**
     * 当获取用户信息失败的时候清空全局的用户信息
     */
    void clearUserInfo() {
        // Replaces both halves with fresh objects holding empty strings and zero types rather than
        // null; fields not set here keep the pojo defaults.
        UserSoloopInfo soloopInfo = new UserSoloopInfo();
        UserBasicInfo basicInfo = new UserBasicInfo();
        soloopInfo.setSsoid("");
        soloopInfo.setSoloopId("");
        soloopInfo.setUserType(0);
        soloopInfo.setLehuaUserType(0);
        basicInfo.setCountry("");
        basicInfo.setAccountName("");
        basicInfo.setSsoid("");
        basicInfo.setAvatarUrl("");
        basicInfo.setUserName("");
        basicInfo.setToken("");
        mUserInfo.setBasicInfo(basicInfo);
        mUserInfo.setSoloopInfo(soloopInfo);
    }

    /**
     * 检查账号登录状态
     *
     * @param listenerRef 用户登录状态监听
     */
    void checkLoginStatus(WeakReference<UserInfoHelper.OnUserLoginStatusChangeListener> listenerRef) {
        // Without both the gallery and the account service the SDK is skipped, and the listener
        // and guest flag are updated only while the listener is still alive.
        if (!DeviceUtil.isGalleryInstalled() && !isMobileServiceInstalled()) {
            //如果没有图库也没有账号服务，直接返回
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onLoginStatusChanged(false);
                UserInfoHelper.getInstance().getUserInfo().setGuest(false);
            }
            return;
        }
        AccountSdk.isLogin(new Callback<BizResponse<Boolean>>() {
            @Override
            public void callback(BizResponse<Boolean> bizData) {
                if (null == bizData) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onLoginStatusChanged(false);
                    }
                    UserInfoHelper.getInstance().getUserInfo().setGuest(false);
                } else {
                    int code = bizData.getCode();
                    Debugger.logDebug("UserAccountRequest",
                            "isAccountLogin  isLogin code:" + code + "  Message:" + bizData.getMessage());
                    // On code 0 the SDK's boolean is passed on and guest is set to it only if the
                    // listener still exists; a non-zero code or a null reply reports false and
                    // clears guest whether or not the listener is alive.
                    if (code == 0) {
                        boolean isLogin = bizData.getResponse();
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onLoginStatusChanged(isLogin);
                            UserInfoHelper.getInstance().getUserInfo().setGuest(isLogin);
                        }
                    } else {
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onLoginStatusChanged(false);
                        }
                        UserInfoHelper.getInstance().getUserInfo().setGuest(false);
                    }
                }
            }
        });
    }

    /**
     * Returns whatever MspUtils.isNotUpgraded reports; loadSignInAccount and checkLoginStatus
     * treat true as permission to call the SDK.
     */
    boolean isMobileServiceInstalled() {
        boolean notUpgraded = MspUtils.isNotUpgraded();
        Debugger.logDebug("UserAccountRequest", "isInstallMobileService : " + notUpgraded);
        return notUpgraded;
    }

    /**
     * 跳转账号设置页面
     */
    void openAccountSettings() {
        AccountSdk.startAccountSettingsActivity();
    }

    /**
     * 登陆状态监听回调
     */
    void setLoginStatement(OnAccountLoginStatement loginStatement) {
        mLoginStatement = loginStatement;
    }

    /**
     * 签到状态监听回调
     */
    void setCheckSignCallback(OnCheckSignStatusCallback checkSignCallback) {
        mCheckSignCallback = checkSignCallback;
    }

    /**
     * 签到结果监听回调
     */
    void setSignResultListener(OnSignResultListener signResultListener) {
        mSignResultListener = signResultListener;
    }

    /**
     * 登陆信息监听回调
     */
    public interface OnAccountLoginStatement {
        void onLoginStatus(boolean isLogin, UserInfo userInfo);
    }

    /**
     * 签到状态监听
     */
    public interface OnCheckSignStatusCallback {

        void onCheckSignResult(boolean isSigned);

        void onCheckSignFailed(int code, String msg);

    }

    /**
     * 签到结果监听
     */
    public interface OnSignResultListener {

        /**
         * signedPointCount receives the response code from requestSignPoint.
         */
        void onSignSuccess(AccountSignPointInfo accountSignPointInfo, int signedPointCount);

        void onSignFailed(int code, String msg);

    }

}
