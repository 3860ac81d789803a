/*
 * Answers the web page's user_info call with the logged-in user's details as JSON. execute keeps
 * the callback, registers the listener with UserInfoHelper and asks it to load account info. The
 * listener's reply then goes to that callback. When the user is logged out, the reply is an empty
 * JSON object.
 */
package com.coloros.videoeditor.ui.webview;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.heytap.webview.extension.jsapi.IJsApiCallback;
import com.heytap.webview.extension.jsapi.IJsApiExecutor;
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiObject;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 获取登录用户的信息
 */
@JsApi(method = "user_info", product = "account", uiThread = true)
public class GetUserInfoJsApiExecutor implements IJsApiExecutor {
    private static final String TAG = "GetUserInfoJsApiExecutor";
    private IJsApiCallback callback;

    /**
     * Runs when UserInfoHelper reports the login state; only the first report after execute
     * reaches the page, since the callback is cleared after use.
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener userInfoListener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
        @Override
        public void userLoginStatus(boolean isLogin, UserInfo userInfo) {
            Debugger.logDebug(TAG, "isLogin:" + isLogin);
            JSONObject jSONObject = new JSONObject();
            if (isLogin) {
                try {
                    jSONObject.put("isLogin", true);
                    // An ssoid that TextUtil reports as empty is sent as the empty string.
                    String ssoId = TextUtil.isEmpty(userInfo.getSsoid()) ? "" : userInfo.getSsoid();
                    jSONObject.put("ssoid", ssoId);
                    jSONObject.put("country", SystemUtils.getRegion());
                    jSONObject.put("token", userInfo.getToken());

                    //soloop_id
                    UserInfo nativeUserInfo = UserInfoHelper.getInstance().getUserInfo();
                    // soloop_id is read from the helper's current user rather than from the
                    // listener argument. It is added only when it is non-empty and the key holder
                    // reports no load error. It is AES/CTR encrypted with the base64-decoded key
                    // and the shared IV, then turned into a string as UTF-8.
                    if (nativeUserInfo != null && !TextUtils.isEmpty(nativeUserInfo.getSoloopId())
                            && EncryptKeyHolder.getLoadError() == null) {
                        byte[] secretKey = EncryptUtils.base64Decode(
                                EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8));
                        byte[] encryptBytes = EncryptUtils.encryptAes(
                                nativeUserInfo.getSoloopId().getBytes(StandardCharsets.UTF_8), secretKey, "AES/CTR/NoPadding",
                                EncryptUtils.getIvKeyBytes());
                        jSONObject.put("soloop_id", new String(encryptBytes, StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    Debugger.logWarn(TAG, "error:" + e.getMessage());
                }
            }
            Debugger.logDebug(TAG, "callBack success");
            if (callback != null) {
                callback.success(jSONObject);
                callback = null;
            }
        }
    };

    @Override
    public void execute(IJsApiFragmentInterface fragment, JsApiObject jsApiObject, IJsApiCallback callback) {
        this.callback = callback;
        Debugger.logDebug(TAG, "execute!");
        UserInfoHelper.getInstance().addUserInfoListener(userInfoListener);
        UserInfoHelper.getInstance().loadAccountInfo();
    }


}
