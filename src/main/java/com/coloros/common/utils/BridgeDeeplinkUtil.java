/*
 * Sends a URL string either to a bridge activity or to an in-app web page, and returns an int code
 * that tells which path was taken or why it stopped. The Bundle-taking overload first sends two
 * custom-scheme prefixes to the bridge activity. Everything else goes to the six-argument
 * overload, which only opens pages whose domain passes UriUtils.checkDomain and fills the title,
 * share flag, optional intent flag and extras into a WebExtRouter. The shorter overloads only
 * supply default values.
 */
package com.coloros.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.common.router.ActivityUtils;
import com.coloros.common.router.FragmentUtils;
import com.heytap.webview.extension.activity.BaseStyleFragment;
import com.heytap.webview.extension.activity.WebExtRouter;

public class BridgeDeeplinkUtil {

    /**
     * Default share value, used when neither the caller nor the URL gives can_share.
     */
    public static final String SHARE_FLAG_ON = "1";

    private static volatile BridgeDeeplinkUtil instance;

    /**
     * Returns 0 for an empty url, 1 for an opaque URI, 2 for a null context and 4 when the URL is
     * handed to the bridge activity; otherwise it returns whatever the six-argument overload
     * gives. The t and can_share query values become the title and the share flag.
     */
    public static int jumpUrl(String url, Context context, Bundle params) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as 'sms:...' can't be read for query parameters.
        if(uri.isOpaque()) {
            Debugger.logDebug("JumpUtil", "jumpUrl, UnsupportedOperationException!");
            return 1;
        }
        if (context == null) {
            return 2;
        }

        String title = uri.getQueryParameter("t");
        String canShare = uri.getQueryParameter("can_share");

        if (uri.toString().startsWith("oaps://soloop")
                || uri.toString().startsWith("hap://soloop")) {
            // A new Bundle is created when none was passed, so the original URL can be sent along
            // as jump_url.
            if(params == null) {
                params = new Bundle();
            }
            params.putString("jump_url", url);
            ActivityUtils.openBridgeActivity(context, params);
            return 4;
        }

        return jumpUrl(url, context, title, canShare, params);
    }

    public static int jumpUrl(String url, Context context) {
        return jumpUrl(url, context, "", "");
    }

    public static int jumpUrl(String url, Context context, String title, String canShare) {
        return jumpUrl(url,context,title,canShare,null);
    }
    public static int jumpUrl(String url, Context context, String title, String canShare, Bundle params) {
        return jumpUrl(url,context,title,canShare,params,-1);
    }
    public static int jumpUrl(String url, Context context, String title, String canShare, int flag) {
        return jumpUrl(url,context,title,canShare,null,flag);
    }

    /**
     * Returns 0, 1 and 2 for the same input checks, 3 when the domain check rejects the URL, 5
     * when the router starts the page and 6 when it does not. A flag of -1 means no intent flag is
     * added.
     */
    public static int jumpUrl(String url, Context context, String title, String canShare, Bundle params, int flag){
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as 'sms:...' can't be read for query parameters.
        if(uri.isOpaque()) {
            Debugger.logDebug("JumpUtil", "jumpUrl, UnsupportedOperationException!");
            return 1;
        }

        if (context == null) {
            return 2;
        }

        if(UriUtils.checkDomain(uri.toString())){
            if (TextUtils.isEmpty(canShare)) {
                // 得到是否可以分享
                canShare = uri.getQueryParameter("can_share");
            }

            Debugger.logDebug("JumpUtil", "jumpUrl, begin jump h5.");

            // An empty title becomes an empty string, and an empty share value falls back to
            // SHARE_FLAG_ON.
            WebExtRouter webExtRouter =  new WebExtRouter().setFragment(getStyleFragment(context).getClass())
                    .setUri(uri)
                    .addString("DefaultStyle.title", TextUtils.isEmpty(title) ? "" : title)
                    .addString("can_share", TextUtil.isEmpty(canShare) ? SHARE_FLAG_ON : canShare);
            if(-1 != flag){
                webExtRouter.addFlag(flag);
            }
            if(params != null){
                webExtRouter.addExt(params);
            }

            if (webExtRouter.startUrl(context)) {
                return 5;
            } else {
                return 6;
            }
        } else {
            Debugger.logDebug("JumpUtil", "forbid!");
            return 3;
        }
    }

    public static BaseStyleFragment getStyleFragment(Context context) {
        return FragmentUtils.getSoloopWebExtFragment(null);
    }

    /**
     * 获取soloop://soloop/home/main?tab=x 类型uri中的主页tab号
     * 例如：soloop://soloop/home/main?tab=3返回3
     * 其它情况或错误情况返回-1
     */
    public static int getMainTabFromUri(Uri uri) {
        if (uri == null) {
            return -1;
        }

        // Only the host and path are checked, so any scheme with this host and path is accepted.
        if (!"soloop".equals(uri.getHost())) {
            return -1;
        }

        if (!"/home/main".equals(uri.getPath())) {
            return -1;
        }

        String tabStr = uri.getQueryParameter("tab");
        if (tabStr == null) {
            return -1;
        }
        Integer tab = null;
        try {
            // A non-numeric tab value is logged and gives -1, the same as the other misses.
            tab = Integer.parseInt(tabStr);
        } catch (NumberFormatException nfe) {
            Debugger.logError("JumpUtil", "getMainTabInUri e:" + nfe);
        }
        return tab != null ? tab : -1;
    }
}
