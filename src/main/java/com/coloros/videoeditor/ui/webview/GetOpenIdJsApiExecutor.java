/*
 * Answers the web page's open_id call with a client id, asking for phone-state permission first.
 * execute stores the fragment and callback, then requests the permission with this object as the
 * observer. onResult later picks the granted or denied branch, and respondWithOpenId builds the
 * JSON reply. The stored fields are shared between the two calls, so onResult relies on execute
 * having run first.
 */
package com.coloros.videoeditor.ui.webview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.heytap.baselib.utils.ClientIdUtils;
import com.heytap.webview.extension.jsapi.IJsApiCallback;
import com.heytap.webview.extension.jsapi.IJsApiExecutor;
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface;
import com.heytap.webview.extension.jsapi.IWaitForPermissionObserver;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取开放平台ID
 */
@JsApi(method = "open_id", product = "account")
public class GetOpenIdJsApiExecutor implements IJsApiExecutor, IWaitForPermissionObserver {
    static final String TAG = "GetOpenIdJsApiExecutor";

    private IJsApiFragmentInterface fragment;
    private IJsApiCallback callback;

    @Override
    public void execute(IJsApiFragmentInterface fragment, JsApiObject jsApiObject, IJsApiCallback iJsApiCallback) {
        this.fragment = fragment;
        this.callback = iJsApiCallback;
        fragment.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, this);
    }

    @Override
    public void onResult(String[] permissions, int[] grantResults) {
        // An empty grant array counts as denied, as does any first result other than granted; only
        // the first entry is checked because only one permission is asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            respondWithOpenId(fragment, callback, true);
        } else {
            respondWithOpenId(fragment, callback, false);
        }
    }

    /**
     * 通过这个方法来回传openId给 H5
     */
    private void respondWithOpenId(IJsApiFragmentInterface fragment, IJsApiCallback callback, boolean ok) {
        // When permission is denied, open_id is sent as the empty string; when it is granted but
        // the client id is empty, the channel id is used instead.
        String appId = "";
        if (ok) {
            appId = ClientIdUtils.getClientId(fragment.getActivity().getApplicationContext());
            if (TextUtils.isEmpty(appId)) {
                appId = AppUtil.getInstance().getAppGlobal().getChannelId();
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("open_id", appId);
        } catch (JSONException e) {
            Debugger.logErrorWithThrowable(TAG, e.getMessage(), e);
        }
        Debugger.logDebug(TAG, "callback success");
        callback.success(jsonObj);
    }
}
