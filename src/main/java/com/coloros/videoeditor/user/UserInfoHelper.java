/*
 * Process-wide holder of the current UserInfo that drives UserAccountRequest and fans its results
 * out to UI listeners. Profile results arrive through onLoginStatus and go to one-shot info
 * listeners; login checks go to a single weakly held login listener. When initLoginState has
 * installed the internal listener, a positive login triggers a check-in status request whose
 * answer goes to the weakly held sign status listener, and check-in requests reach the sign result
 * listener the same way. loadAccountInfo registers this object as the login statement before
 * loading, so profile results reach the info listeners.
 */
package com.coloros.videoeditor.user;

import android.content.Context;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.mine.data.AccountSignPointInfo;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.userMode.UserMode;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 用户信息辅助类
 */
public class UserInfoHelper implements UserAccountRequest.OnAccountLoginStatement {


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile UserInfoHelper sInstance;

    private UserInfo mUserInfo;
    /**
     * Built with mUserInfo, so account results write straight into the object getUserInfo returns.
     */
    private UserAccountRequest mAccountRequest;

    //用户登录状态更新监听
    private List<OnUserInfoStatusChangeListener> mInfoStatusListeners;
    private WeakReference<OnUserSignStatusListener> mSignStatusListener;
    private WeakReference<OnUserSignResultListener> mSignResultListener;
    private WeakReference<OnUserLoginStatusChangeListener> mLoginStatusListener;

    /**
     * Kept in a strong field because setLoginStatusListener holds only a WeakReference, which
     * alone would let this listener be collected after initLoginState. A true login re-registers
     * the check callback and calls checkSign; false does nothing.
     */
    private OnUserLoginStatusChangeListener mLoginStatusChangeListener = new OnUserLoginStatusChangeListener() {
        @Override
        public void onLoginStatusChanged(boolean isLogin) {
            if (isLogin) {
                //登陆状态下联网请求签到信息
                mAccountRequest.setCheckSignCallback(new UserAccountRequest.OnCheckSignStatusCallback() {
                    @Override
                    public void onCheckSignResult(boolean isSigned) {
                        if (mSignStatusListener != null && mSignStatusListener.get() != null) {
                            mSignStatusListener.get().onSignStatusChanged(isSigned);
                        }
                    }

                    @Override
                    public void onCheckSignFailed(int code, String msg) {
                        if (mSignStatusListener != null && mSignStatusListener.get() != null) {
                            mSignStatusListener.get().onSignStatusFailed(code, msg);
                        }
                    }
                });
                mAccountRequest.checkSign();
            }
        }
    };

    private UserInfoHelper() {
        mUserInfo = new UserInfo();
        mAccountRequest = new UserAccountRequest(mUserInfo);
        // The synchronized wrapper together with the synchronized add, remove and notify methods
        // guards the listener list.
        mInfoStatusListeners = Collections.synchronizedList(new ArrayList<OnUserInfoStatusChangeListener>());
    }

    public static UserInfoHelper getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoHelper.class) {
                if (sInstance == null) {
                    sInstance = new UserInfoHelper();
                }
            }
        }
        return sInstance;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Emits the locked state on the subscribing thread; true short-circuits to Single.just(true),
     * false defers to UserMode's complete-mode dialog with reason "logg_on". The chain is
     * subscribed with no handlers, so the caller only gets the Disposable to cancel it.
     */
    public Disposable checkLogin(Context context, boolean isPrivacySetting) {
        return Single.create((SingleOnSubscribe<Object>) emitter -> emitLoginState(emitter))
                .flatMap((Function) ((Function<Boolean, SingleSource>) loggedIn -> resolveLoginSource(context, isPrivacySetting, loggedIn)))
                .subscribe();
    }

    private static void emitLoginState(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked());
    }

    private static SingleSource resolveLoginSource(Context context, boolean isPrivacySetting, Boolean loginState) throws Exception {
        return ((loginState.booleanValue()) ? Single.just(Boolean.valueOf(true)) :
                UserMode.showEnableCompleteModeDialog(context, "logg_on", isPrivacySetting));
    }

    public void loadAccountInfo() {
        // Nothing is loaded unless the user mode is locked; the login statement is set before
        // loading so the answer reaches onLoginStatus.
        if (AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeLocked()) {
            mAccountRequest.setLoginStatement(this);
            mAccountRequest.loadSignInAccount();
        }
    }

    public void initLoginState() {
        // Overwrites any login listener set earlier with the internal one, then checks status, so
        // a true result chains into checkSign.
        setLoginStatusListener(mLoginStatusChangeListener);
        notifyLoginStatus();
    }

    public void requestSignIn() {
        mAccountRequest.setSignResultListener(new UserAccountRequest.OnSignResultListener() {
            @Override
            public void onSignSuccess(AccountSignPointInfo accountSignPointInfo, int signedPointCount) {
                if (mSignResultListener != null && mSignResultListener.get() != null) {
                    mSignResultListener.get().onSignSuccess(accountSignPointInfo, signedPointCount);
                }
            }

            @Override
            public void onSignFailed(int code, String msg) {
                if (mSignResultListener != null && mSignResultListener.get() != null) {
                    mSignResultListener.get().onSignFailed(code, msg);
                }
            }

        });
        mAccountRequest.requestSignPoint();
    }

    public void notifyLoginStatus() {
        // An empty soloop id is reported as logged out without asking the SDK; a null id does not
        // equal "" and still goes to the SDK.
        if ("".equals(getInstance().getUserInfo().getSoloopId())) {
            if (mLoginStatusListener != null && mLoginStatusListener.get() != null) {
                mLoginStatusListener.get().onLoginStatusChanged(false);
            }
        } else {
            mAccountRequest.checkLoginStatus(mLoginStatusListener);
        }
    }

    public boolean isMobileServiceInstalled() {
        return mAccountRequest.isMobileServiceInstalled();
    }

    public void openAccountSettings() {
        mAccountRequest.openAccountSettings();
    }

    @Override
    public void onLoginStatus(boolean isLogin, UserInfo userInfo) {
        notifyUserInfoListeners(isLogin, userInfo);
    }

    private synchronized void notifyUserInfoListeners(boolean isLogin, UserInfo userInfo) {
        // Iterates a copy so removing from the live list inside the loop is allowed; each listener
        // is removed before being called, so it fires once per registration, and one that re-adds
        // itself in the callback stays for the next result.
        Iterator<OnUserInfoStatusChangeListener> iterator = new ArrayList<>(mInfoStatusListeners).iterator();
        while (iterator.hasNext()) {
            OnUserInfoStatusChangeListener listener = iterator.next();
            if (listener != null) {
                mInfoStatusListeners.remove(listener);
                listener.userLoginStatus(isLogin, userInfo);
            }
        }
    }

    public synchronized void addUserInfoListener(OnUserInfoStatusChangeListener listener) {
        // Duplicate registrations, judged by equals, are ignored.
        if ((listener != null) && (!mInfoStatusListeners.contains(listener))) {
            mInfoStatusListeners.add(listener);
        }
    }

    public synchronized void removeUserInfoListener(OnUserInfoStatusChangeListener listener) {
        if (listener != null) {
            mInfoStatusListeners.remove(listener);
        }
    }

    public void setSignStatusListener(OnUserSignStatusListener listener) {
        // Each setter replaces the previous listener and keeps only a weak reference, so callers
        // must hold their own strong reference for callbacks to arrive.
        this.mSignStatusListener = new WeakReference<>(listener);
    }

    public void setSignResultListener(OnUserSignResultListener listener) {
        this.mSignResultListener = new WeakReference<>(listener);
    }

    public void setLoginStatusListener(OnUserLoginStatusChangeListener listener) {
        this.mLoginStatusListener = new WeakReference<>(listener);
    }

    /**
     * 用户信息相关监听
     */
    public interface OnUserInfoStatusChangeListener {
        void userLoginStatus(boolean isLogin, UserInfo userInfo);
    }

    /**
     * 用户签到取回结果信息
     */
    public interface OnUserSignResultListener {

        /**
         * 用户签到成功回调
         */
        void onSignSuccess(AccountSignPointInfo accountSignPointInfo, int signedPointNumber);

        /**
         * 用户签到失败回调
         */
        void onSignFailed(int code, String msg);

    }

    /**
     * 检测签到状态监听回调
     */
    public interface OnUserSignStatusListener {

        /**
         * 检测签到状态结果回调
         */
        void onSignStatusChanged(boolean isSigned);

        /**
         * 检测签到状态失败回调
         */
        void onSignStatusFailed(int code, String msg);

    }

    /**
     * 用户账号登录状态监听回调
     */
    public interface OnUserLoginStatusChangeListener {

        void onLoginStatusChanged(boolean isLogined);

    }

}
