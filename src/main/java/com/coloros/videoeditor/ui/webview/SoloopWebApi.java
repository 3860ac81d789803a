/*
 * Bridges a WebView page to app services. Page script calls the @JavascriptInterface methods,
 * which either return JSON strings built from UserInfoHelper, device and app data, or start login,
 * deep links and clipboard copies. Login results arrive later through the two UserInfoHelper
 * listeners. These post numbered messages to the handler, which turns them into javascript: URLs
 * loaded into the WebView. As a LifecycleObserver it must be added to the host lifecycle so that
 * onDestroy runs. onDestroy unregisters the listeners, drops queued messages, clears the activity
 * and WebView references and disposes the login subscriptions.
 */
package com.coloros.videoeditor.ui.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.videoeditor.BridgeActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SoloopWebApi implements LifecycleObserver {
    private Activity activity;

    private WebView webView;

    private Handler handler;
    /**
     * Holds the subscriptions returned by checkLogin so onDestroy can cancel logins still running.
     * Once it is disposed, RxJava disposes any item added later straight away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Registered by startLogin. It turns a login result into message 1 for the handler, carrying
     * "success" or "fail", so the page learns the outcome without blocking the script call that
     * started it.
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener loginStatusListener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
        @Override
        public void userLoginStatus(boolean success, UserInfo userInfo) {
            // activity is set to null in onDestroy, so results that arrive after teardown are
            // dropped here.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            Debugger.logDebug("SoloopWebApi", "login status: " + success);
            Message msg = new Message();

            msg.what = 1;
            msg.obj = success ? "success" : "fail";

            // Goes through the handler so that loadUrl runs on the handler's looper thread rather
            // than on whichever thread delivers this callback.
            handler.sendMessage(msg);
        }
    };

    /**
     * Registered by startLoginWithSession. A success calls serverSessionExpired; a failure posts
     * message 2 so the page receives session:'fail'.
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener sessionLoginListener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
        @Override
        public void userLoginStatus(boolean success, UserInfo userInfo) {
            if (null == activity || activity.isFinishing()) {
                return;
            }

            if (success) {
                Debugger.logDebug("SoloopWebApi", "login success, serverSessionExpired()");
                serverSessionExpired();
            } else {
                Debugger.logDebug("SoloopWebApi", "login fail.");
                Message msg = new Message();

                msg.what = 2;
                msg.obj = "fail";

                handler.sendMessage(msg);
            }

        }
    };

    public SoloopWebApi(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        if (null == handler) {
            // Handler() binds to the looper of the thread running this constructor, so the object
            // must be built on the thread that owns the WebView. Message 0 is accepted and
            // ignored.
            handler = new Handler() {
                @Override

                public void handleMessage(Message msg) {
                    // Same guard as the listeners, because messages can still be queued when
                    // onDestroy clears activity.
                    if (null == SoloopWebApi.this.activity || SoloopWebApi.this.activity.isFinishing()) {
                        Debugger.logDebug("SoloopWebApi", "activity has finished");
                        return;
                    }
                    final String sessionPrefix = "session:";
                    switch (msg.what) {

                        case 0:
                            break;

                        case 1:
                            // Example: obj "success" gives status:'success', loaded as
                            // javascript:ISoloopWebApi.onLogined( "status:'success'" ). The single
                            // quotes sit inside the double-quoted JavaScript string argument.
                            String resultString = "status:'" + (String) msg.obj
                                    + "'";
                            Debugger.logDebug("SoloopWebApi", "resultString = " + resultString);
                            SoloopWebApi.this.webView.loadUrl("javascript:ISoloopWebApi.onLogined( \""
                                    + resultString + "\" )");
                            break;
                        case 2:
                            // Example: obj "fail" gives session:'fail', which is passed to
                            // ISoloopWebApi.userSession.
                            String sessionResultString = sessionPrefix  + "'" + (String) msg.obj
                                    + "'";
                            Debugger.logDebug("SoloopWebApi", "sessionResultString = " + sessionResultString);
                            SoloopWebApi.this.webView.loadUrl("javascript:ISoloopWebApi.userSession( \"" + sessionResultString + "\" )");
                            break;
                    }
                }
            };
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        Debugger.logDebug("SoloopWebApi", "onCreate");
    }

    /**
     * Listeners are removed first so no new messages arrive, and then pending messages are
     * dropped. Setting activity and webView to null makes the handler and listener guards return
     * early if anything still runs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        Debugger.logDebug("SoloopWebApi", "onDestroy");
        UserInfoHelper.getInstance().removeUserInfoListener(sessionLoginListener);
        UserInfoHelper.getInstance().removeUserInfoListener(loginStatusListener);
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

        if (null != activity) {
            activity = null;
        }

        if (null != webView) {
            webView = null;
        }

        if (!this.compositeDisposable.isDisposed()) {
            this.compositeDisposable.dispose();
        }
    }

    @JavascriptInterface
    public boolean isApkInstalled(String packageName) {
        // The result comes straight from the app-global helper, with the host activity as context.
        // After onDestroy that context is null.
        return AppUtil.getInstance().getAppGlobal().isApkInstalled(activity, packageName);
    }

    @JavascriptInterface
    public long getAppVersion(String packageName) {
        return AppUtil.getInstance().getAppGlobal().getPackageVersionCode(activity, packageName);
    }

    /**
     * Builds one JSON object of identity, device, app version and network fields. If a put throws
     * JSONException, the fields added before it are still returned.
     */
    @JavascriptInterface
    public String getBrowserInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ouid", AppUtil.getInstance().getAppGlobal().getOuid());
            jsonObject.put("uuid", AppUtil.getInstance().getAppGlobal().getUuid());
            jsonObject.put("mobileName", PhoneUtils.getDeviceModel());
            jsonObject.put("colorOsVersion", SystemUtils.getOplusRomVersion());
            jsonObject.put("mobileRomVersion", DeviceUtil.getDeviceName());
            jsonObject.put("androidReleaseVersion", SystemUtils.getAndroidVersion());
            jsonObject.put("soloopVersion", PhoneUtils.getVersionWithCommitInfo(activity));
            jsonObject.put("networkType", NetworkUtils.getNetworkType(activity));
            // The sub-brand is preferred. The plain brand is used when TextUtil reports the
            // sub-brand empty.
            String brand = SystemUtils.getBrandSub();
            jsonObject.put("brand", TextUtil.isEmpty(brand) ? SystemUtils.getBrand() : brand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        return TextUtil.isEmpty(json) ? "" : json;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Returns user JSON when the soloop id differs from "". Otherwise it starts login and
        // returns "" at once, and the data reaches the page later through the onLogined callback,
        // not this return value. A null id also takes the first branch, because "".equals(null) is
        // false.
        String soloopId = UserInfoHelper.getInstance().getUserInfo().getSoloopId();
        if (!"".equals(soloopId)) {
            return getUserInfoImmediately();
        }
        startLogin();
        return "";
    }

    @JavascriptInterface
    public String getUserInfoImmediately() {
        // Reads the current user info on every put, so the fields reflect whatever UserInfoHelper
        // holds at call time, with no login check.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", UserInfoHelper.getInstance().getUserInfo().getUserName());
            jsonObject.put("accountName", UserInfoHelper.getInstance().getUserInfo().getAccountName());
            jsonObject.put("avatarUrl", UserInfoHelper.getInstance().getUserInfo().getAvatarUrl());
            jsonObject.put("country", UserInfoHelper.getInstance().getUserInfo().getCountry());
            jsonObject.put("soloopId", UserInfoHelper.getInstance().getUserInfo().getSoloopId());
            jsonObject.put("userType", UserInfoHelper.getInstance().getUserInfo().getUserType());
            jsonObject.put("lehuaUserType", UserInfoHelper.getInstance().getUserInfo().getLehuaUserType());
            jsonObject.put("token", UserInfoHelper.getInstance().getUserInfo().getToken());
            jsonObject.put("ssoid", UserInfoHelper.getInstance().getUserInfo().getSsoid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        return TextUtil.isEmpty(json) ? "" : json;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return UserInfoHelper.getInstance().getUserInfo().isGuest();
    }

    @JavascriptInterface
    public void startLogin() {
        // Each call tracks the checkLogin subscription, if there is one, for disposal in
        // onDestroy. It also registers loginStatusListener, which reports the result
        // asynchronously as message 1.
        Disposable disposable = UserInfoHelper.getInstance().checkLogin(activity, false);
        if (null != disposable) {
            this.compositeDisposable.add(disposable);
        }

        UserInfoHelper.getInstance().addUserInfoListener(loginStatusListener);
    }

    @JavascriptInterface
    public void startLoginWithSession() {
        // Returns without starting login unless SystemUtils reports an oversea user, and in that
        // case the page gets no userSession callback.
        if (!SystemUtils.isOverseaUser()) {
            Debugger.logDebug("SoloopWebApi", "startLoginWithSession() not support");
            return;
        }

        Disposable disposable = UserInfoHelper.getInstance().checkLogin(activity, false);
        if (null != disposable) {
            this.compositeDisposable.add(disposable);
        }

        UserInfoHelper.getInstance().addUserInfoListener(sessionLoginListener);
    }

    @JavascriptInterface
    public String getCommonBrowserInfo() {
        // Same fields as getBrowserInfo without ouid. A JSONException is logged and the partial
        // object is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", AppUtil.getInstance().getAppGlobal().getUuid());
            jsonObject.put("mobileName", PhoneUtils.getDeviceModel());
            jsonObject.put("colorOsVersion", SystemUtils.getOplusRomVersion());
            jsonObject.put("mobileRomVersion", DeviceUtil.getDeviceName());
            jsonObject.put("androidReleaseVersion", SystemUtils.getAndroidVersion());
            jsonObject.put("soloopVersion", PhoneUtils.getVersionWithCommitInfo(activity));
            jsonObject.put("networkType", NetworkUtils.getNetworkType(activity));
            String brand = SystemUtils.getBrandSub();
            jsonObject.put("brand", TextUtil.isEmpty(brand) ? SystemUtils.getBrand() : brand);
        } catch (JSONException e) {
            Debugger.logDebug("SoloopWebApi", "getCommonBrowserInfo, error:" + e.getMessage());
        }

        String json = jsonObject.toString();
        return TextUtil.isEmpty(json) ? "" : json;
    }

    @JavascriptInterface
    public String getUserInfoEncrypt() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Login state, ssoid, country and token are filled first, so they are returned even
            // when encryption is skipped.
            jsonObject.put("isLogin", UserInfoHelper.getInstance().getUserInfo().isGuest());
            jsonObject.put("ssoid", UserInfoHelper.getInstance().getUserInfo().getSsoid());
            jsonObject.put("country", UserInfoHelper.getInstance().getUserInfo().getCountry());
            jsonObject.put("token", UserInfoHelper.getInstance().getUserInfo().getToken());
            // If the key holder reports a load error, the JSON goes back without soloop_id.
            if (EncryptKeyHolder.getLoadError() != null) {
                return jsonObject.toString();
            }
            // The soloop id is encrypted with AES in CTR mode without padding. It uses the
            // base64-decoded key from EncryptKeyHolder and the IV bytes from EncryptUtils.
            byte[] soloopIdEncrypt = EncryptUtils.encryptAes(UserInfoHelper.getInstance().getUserInfo().getSoloopId().getBytes(StandardCharsets.UTF_8),
                    EncryptUtils.base64Decode(EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8)),
                    "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
            jsonObject.put("soloop_id", new String(soloopIdEncrypt, StandardCharsets.UTF_8));
        } catch (JSONException exception) {
            Debugger.logErrorWithThrowable("SoloopWebApi", exception.getMessage(), exception);
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void gotoCreditActivity() {
        // Does nothing unless the host activity is a SoloopWebExtActivity, the type
        // openCreditMarket takes.
        if (activity instanceof SoloopWebExtActivity) {
            MallJsApiExecutor.openCreditMarket((SoloopWebExtActivity) activity);
        }
    }

    @JavascriptInterface
    public String getOpenId() {
        JSONObject jsonObject = new JSONObject();
        // The channel id is sent under the open_id key. org.json's put removes the key for a null
        // value, which gives "{}".
        String account = AppUtil.getInstance().getAppGlobal().getChannelId();
        try {
            jsonObject.put("open_id", account);
        } catch (JSONException e) {
            Debugger.logDebug("SoloopWebApi", e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Starts an activity from a link in a web page
     */
    @JavascriptInterface
    public void openDeepLink(String link) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(link));
        if (link.startsWith("oaps://soloop") || link.startsWith("hap://soloop")) {
            intent.setClass(activity, BridgeActivity.class);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        activity.startActivity(intent);
    }

    /**
     * Copies the given link to the clipboard.
     */
    @JavascriptInterface
    public void copyLink(String link) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The toast follows the clip being set, and neither happens when the clipboard service
            // is unavailable.
            ClipData clip = ClipData.newPlainText("SoloopWebApi", link);
            clipboard.setPrimaryClip(clip);
            ScreenUtils.showToast(activity, R.string.link_is_copy);
        }
    }

    @JavascriptInterface
    public String getSession() {
        // Always returns "", and so does getFeedSession.
        return "";
    }

    @JavascriptInterface
    public void serverSessionExpired() {
        // No-op.
    }

    @JavascriptInterface
    public String getFeedSession() {
        return "";
    }
}
