/*
 * Fills the web-view extension library's registries. Four JS API names, each with an "account." or
 * "mall." prefix, are bound to their executor classes, and the "soloop" style name is bound to a
 * web fragment class.
 */
package com.coloros.videoeditor;

import com.coloros.videoeditor.ui.webview.GetOpenIdJsApiExecutor;
import com.coloros.videoeditor.ui.webview.GetUserInfoJsApiExecutor;
import com.coloros.videoeditor.ui.webview.LoginJsApiExecutor;
import com.coloros.videoeditor.ui.webview.MallJsApiExecutor;
import com.coloros.videoeditor.ui.webview.SoloopWebExtFragment;
import com.heytap.webview.extension.activity.StyleRegister;
import com.heytap.webview.extension.jsapi.JsApiRegister;

public final class GeneratedRegister {
    /**
     * MainModuleLifecycle.init calls this right after WebExtManager.init. Classes are registered
     * rather than instances, so the library decides when to create the executors and the fragment.
     */
    public static final void registerAll() {
        JsApiRegister.INSTANCE.registerJsApiExecutor("account.login", LoginJsApiExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("account.user_info", GetUserInfoJsApiExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("mall.point_mall", MallJsApiExecutor.class);
        JsApiRegister.INSTANCE.registerJsApiExecutor("account.open_id", GetOpenIdJsApiExecutor.class);
        StyleRegister.registerFragment("soloop", SoloopWebExtFragment.class);
    }
}
