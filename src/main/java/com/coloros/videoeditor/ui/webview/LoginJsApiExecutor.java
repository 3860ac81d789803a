/*
 * Answers the web page's login call by running the login check on the top activity and replying
 * with the user's details. execute saves the callback, creates the listener once per executor and
 * registers it, then calls checkLogin. The listener later sends the JSON to whichever callback was
 * saved last.
 */
package com.coloros.videoeditor.ui.webview;

import android.text.TextUtils;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.webservice.EncryptKeyHolder;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.heytap.webview.extension.jsapi.IJsApiCallback;
import com.heytap.webview.extension.jsapi.IJsApiExecutor;
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiObject;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录用户的信息
 */
@JsApi(method = "login", product = "account", uiThread = true)
public class LoginJsApiExecutor implements IJsApiExecutor {
    protected static final String TAG = "LoginJsApiExecutor";

    private UserInfoHelper.OnUserInfoStatusChangeListener loginListener;

    private IJsApiCallback loginCallback;

    @Override
    public void execute(IJsApiFragmentInterface fragment, JsApiObject jsApiObject, IJsApiCallback callback) {
        Debugger.logDebug(TAG, "execute!");
        loginCallback = callback;
        // The listener is built only on the first call and reused afterwards; it always replies
        // through the loginCallback field, not through the callback given to the call that created
        // it.
        if (loginListener == null) {
            loginListener = new UserInfoHelper.OnUserInfoStatusChangeListener() {
                @Override
                public void userLoginStatus(boolean isLogin, UserInfo userInfo) {
                    JSONObject jSONObject = new JSONObject();
                    // A null user gives an empty JSON object; otherwise isLogin is sent as
                    // reported, even when false, together with ssoid, country and token.
                    if (userInfo != null) {
                        try {
                            jSONObject.put("isLogin", isLogin);

                            jSONObject.put("ssoid", userInfo.getSsoid());

                            jSONObject.put("country", userInfo.getCountry());

                            jSONObject.put("token", userInfo.getToken());
                            // soloop_id is added only if it is non-empty and the key loaded
                            // without error; it is encrypted with AES/CTR using the base64-decoded
                            // key and the shared IV, then read back as a UTF-8 string.
                            if (!TextUtils.isEmpty(userInfo.getSoloopId()) && EncryptKeyHolder.getLoadError() == null) {
                                byte[] secretKey = EncryptUtils.base64Decode(
                                        EncryptKeyHolder.getAesKey().getBytes(StandardCharsets.UTF_8));
                                byte[] encryptBytes = EncryptUtils.encryptAes(
                                        userInfo.getSoloopId().getBytes(StandardCharsets.UTF_8), secretKey,
                                        "AES/CTR/NoPadding", EncryptUtils.getIvKeyBytes());
                                jSONObject.put("soloop_id", new String(encryptBytes, StandardCharsets.UTF_8));
                            }
                        } catch (JSONException e) {
                            Debugger.logErrorWithThrowable(TAG, e.getMessage(), e);
                        }
                    }
                    Debugger.logDebug(TAG, "callBack success!");
                    loginCallback.success(jSONObject);
                }
            };
        }
        //添加监听
        UserInfoHelper.getInstance().addUserInfoListener(loginListener);
        UserInfoHelper.getInstance().checkLogin(ActivityLifeCircle.getInstance().getTopActivity(), false);
    }


}
