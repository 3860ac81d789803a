/*
 * Robolectric tests for the web page reached from a view link. BridgeActivity receives the link,
 * and the intent it starts is used to build the web activity; the WebView found in that activity's
 * window is driven through the JavaScript interface it registers. callJsApi invokes that
 * interface's execute method by reflection, as the page's script would, then polls the evaluated
 * JavaScript until a reply carrying its callback id appears. The second test queues two login
 * calls and checks which callback the next account result answers.
 */
package com.coloros.videoeditor.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.BridgeActivity;
import com.coloros.videoeditor.user.UserInfoHelper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A web link opens the app's web page, and the page's JS API calls are answered. */
@RunWith(RobolectricTestRunner.class)
public class SoloopWebExtActivityTest {

    /**
     * Depth-first search of the view tree. Returns the first WebView in child order, or null if
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's script does: HeytapJsApi.execute(method, args, callbackId). */
    private static String callJsApi(WebView web, String method, String args) throws Exception {
        // The interface object is found by the name it was registered under, and its three-string
        // execute method is looked up by reflection, so the test does not depend on the object's
        // class.
        Object bridge = shadowOf(web).getJavascriptInterface("HeytapJsApi");
        assertNotNull(bridge);
        Method execute = bridge.getClass().getMethod("execute", String.class, String.class, String.class);
        // The callback id is cb- plus the method name, for example cb-account.user_info, and the
        // loop below looks for it in the reply.
        execute.invoke(bridge, method, args, "cb-" + method);
        String answer = null;
        // At most 200 passes of about 25 ms. Each pass sees only the latest script the WebView
        // evaluated.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            answer = shadowOf(web).getLastEvaluatedJavascript();
            if (answer != null && answer.contains("cb-" + method)) {
                return answer;
            }
            Thread.sleep(25);
        }
        // On timeout the last script seen is returned, which may be null or another call's reply,
        // and the caller's assertion prints it.
        return answer;
    }

    @Test
    public void webLinkOpensThePageAndItsJsApisAnswer() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        String page = "http://localhost/campaign?id=3";
        // The page address is encoded into the link's u parameter and the title into t. The bridge
        // must decode u back to exactly the same string for the loaded-url check below.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("oaps://soloop/web?u=" + Uri.encode(page) + "&t=Campaign"));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, link).setup().get();
        // The bridge starts the web activity instead of showing the page itself; the intent it
        // started is reused to build that activity.
        Intent open = shadowOf(bridge).getNextStartedActivity();
        assertEquals(SoloopWebExtActivity.class.getName(), open.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(SoloopWebExtActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = findWebView(web.getWindow().getDecorView());
        assertNotNull(webView);
        // getLastLoadedUrl is the last url passed to loadUrl, and it must equal the decoded page
        // address.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // signed out: the page is told so
        String userInfo = callJsApi(webView, "account.user_info", null);
        // The reply passes when it has code 0 and no isLogin field. The reply itself is the
        // failure message.
        assertTrue(userInfo, userInfo != null && userInfo.contains("\"code\":0") && !userInfo.contains("isLogin"));
        // unknown APIs are refused
        String unknown = callJsApi(webView, "account.nothing", null);
        // An unknown method still answers its own callback, but not with code 0.
        assertTrue(unknown, unknown != null && unknown.contains("cb-account.nothing") && !unknown.contains("\"code\":0"));
    }

    /** The page asks to log in twice: the next account result answers its later call. */
    @Test
    public void secondLoginCallGetsTheAnswer() throws Exception {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement was accepted
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("oaps://soloop/web?u=" + Uri.encode("http://localhost/campaign?id=3") + "&t=Campaign"));
        Intent open = shadowOf(Robolectric.buildActivity(BridgeActivity.class, link).setup().get()).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(SoloopWebExtActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = findWebView(web.getWindow().getDecorView());
        Object bridge = shadowOf(webView).getJavascriptInterface("HeytapJsApi");
        Method execute = bridge.getClass().getMethod("execute", String.class, String.class, String.class);
        // Each call is followed by an idle, so the first is handled before the second arrives. The
        // two calls use different callback ids.
        execute.invoke(bridge, "account.login", null, "cb-login-1");
        ShadowLooper.idleMainLooper();
        execute.invoke(bridge, "account.login", null, "cb-login-2");
        ShadowLooper.idleMainLooper();

        UserInfoHelper.getInstance().loadAccountInfo(); // the account's next result
        String answer = null;
        // Polls until a reply naming either login callback appears. The assertion then requires
        // that reply to be for the second call.
        for (int i = 0; i < 200 && (answer == null || !answer.contains("cb-login")); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            answer = shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertTrue(answer, answer != null && answer.contains("cb-login-2"));
    }
}
