/*
 * Opens the points mall screen of the user-center app when the web page calls point_mall. execute
 * drops calls that come too fast and calls that have no fragment or activity. It then hands the
 * activity to the static openCreditMarket, which can also be called on its own. The mall opens
 * only for overseas users who have the gallery installed and who fail both brand checks; otherwise
 * nothing happens.
 */
package com.coloros.videoeditor.ui.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.coloros.common.utils.AppPackageName;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.webview.extension.jsapi.IJsApiCallback;
import com.heytap.webview.extension.jsapi.IJsApiExecutor;
import com.heytap.webview.extension.jsapi.IJsApiFragmentInterface;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiObject;
import com.platform.usercenter.basic.provider.UCSystemInfoXor8Provider;
import com.platform.usercenter.tools.os.SystemPropertyUtils;

/**
 * 打开商城
 */
@JsApi(method = "point_mall", product = "mall", uiThread = true)
public class MallJsApiExecutor implements IJsApiExecutor {
    private static final String TAG = "MallJsApiExecutor";

    @Override
    public void execute(IJsApiFragmentInterface iJsApiFragmentInterface, JsApiObject jsApiObject, IJsApiCallback iJsApiCallback) {
        Debugger.logDebug(TAG, "execute!");
        // A repeated click within ClickUtil's window returns without any reply to the page.
        if (ClickUtil.isFastClick()) {
            Debugger.logError(TAG, "execute(): doubleClick!");
            return;
        }

        if ((iJsApiFragmentInterface != null) && (iJsApiFragmentInterface.getActivity() != null)) {
            openCreditMarket(iJsApiFragmentInterface.getActivity());
        } else {
            Debugger.logError(TAG, "execute(): iJsApiFragmentInterface or it's activity is null");
        }
    }

    /**
     * 打开商城
     */
    public static void openCreditMarket(Activity activity) {
        // Outside these conditions the method returns silently; the null check on activity comes
        // after them, so a null activity is also ignored without a message.
        if (SystemUtils.isOverseaUser() && DeviceUtil.isGalleryInstalled()
                && !SystemUtils.isOnePlus() && !SystemUtils.isRealmeBrand()) {
            Debugger.logDebug(TAG, "open credit market");
            if (activity == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("extra_key_is_market_first_load", true);
            // The region comes from a system property whose name the provider supplies, and
            // defaults to CN when unset.
            intent.putExtra("KEY_BUZ_REGION", SystemPropertyUtils.get(UCSystemInfoXor8Provider.regionPropertySystemName(), "CN"));
            try {
                intent.setAction("com.usercenter.action.activity.credits.market");
                intent.setPackage(AppPackageName.getUserCenterPackageName(activity));
                // Both attempts use request code 1035 and the same extras, so the result comes
                // back to the activity the same way whichever action succeeds.
                activity.startActivityForResult(intent, 1035);
            } catch (ActivityNotFoundException e) {
                Debugger.logError(TAG, "execute,start credit market activity fail, try again by other way:" + e.getMessage());
                try {
                    //兼容旧版本
                    intent.setAction("oppo.usercenter.intent.action.credits.market");
                    intent.setPackage(AppPackageName.getUserCenterPackageName(activity));
                    activity.startActivityForResult(intent, 1035);
                } catch (ActivityNotFoundException e1) {
                    ScreenUtils.showToast(activity.getApplicationContext(), R.string.jump_to_credit_market_fail);
                    Debugger.logError(TAG, "execute,start credit market activity fail again: " + e1.getMessage());
                }

            }
        }
    }

}
