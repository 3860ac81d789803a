/*
 * Shows a web page in a styled fragment that opens in its own activity, and ties it to the app
 * toolbar, analytics and a JavaScript bridge. onCreateView inflates the layout and hands the root,
 * WebView and status layer to the base class. It then builds the statistics tracker, toolbar and
 * bridge, sets cookies and debugging, registers a local reload receiver, reads the page URL from
 * the arguments and reports "enter". Toolbar back walks the page history before leaving, and the
 * share item copies the current page address to the clipboard. onDestroyView takes down the
 * bridge, the WebView and the receiver set up here.
 */
package com.coloros.videoeditor.ui.webview;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.common.environment.EnvironmentManager;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.webview.extension.activity.BaseStyleFragment;
import com.heytap.webview.extension.activity.Style;
import com.heytap.webview.extension.fragment.IStateViewAdapter;
import com.heytap.webview.extension.fragment.ViewReceiver;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.UserActivityStatistics;

@Style(name = "soloop", activity = SoloopWebExtActivity.class)
public class SoloopWebExtFragment extends BaseStyleFragment {

    /**
     * Tracker for every click and operation event this fragment reports; it is created in
     * onCreateView, so no report can run before that.
     */
    private UserActivityStatistics statistics;
    /**
     * Address from the launch arguments, used only as the act_url report parameter; stays null
     * when no URI was passed.
     */
    private String url;
    private FragmentActivity activity;
    private SoloopWebApi webApi;
    private LinearLayout rootView = null;
    private WebView webView = null;
    private VideoBroadcastReceiver receiver;

    @Override
    protected void onCreateView(@NonNull ViewGroup viewGroup, Bundle bundle, ViewReceiver receiver) {
        // Inflated with no parent; the root reaches the base class through the receiver below.
        rootView = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_web_view, null);
        webView = rootView.findViewById(R.id.webext_webview);
        WebSettings webSettings = webView.getSettings();
        // Pins text zoom at 100 percent, so page text keeps one size whatever the zoom setting.
        webSettings.setTextZoom(100);
        activity = getActivity();
        ViewGroup statusLayer = rootView.findViewById(R.id.default_status_Layer);
        receiver.receiveRoot(rootView).receiveWebView(webView).receiveStatusLayer(statusLayer);
        // track
        statistics = new UserActivityStatistics();
        statistics.initWithStartTime(webView.getContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
        // The previous page id is looked up by the simple class name of the WebView's context.
        String prePageId = StatisticsHelper.getPrePageIdOf(webView.getContext().getClass().getSimpleName());
        statistics.setPrePageId(prePageId);

        // Must come after webView and activity are assigned, because the navigation listener reads
        // both fields when tapped.
        initToolbar(rootView);

        webApi = new SoloopWebApi(activity, webView);
        // The bridge observes the host activity's lifecycle.
        activity.getLifecycle().addObserver(webApi);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on for pages to call the bridge, which they see as ISoloopWebApi;
        // onDestroyView removes it by the same name.
        webView.addJavascriptInterface(webApi, "ISoloopWebApi");

        // Debugging is on only when the compatibility check passes and the debug switch is on, and
        // is forced off otherwise. The setting is static, so it applies to every WebView in the
        // process.
        if (SystemUtils.isCompatible()) {
            WebView.setWebContentsDebuggingEnabled(EnvironmentManager.getInstance().isChromeDebugSwitchOn());
        } else {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // Needs webView already set, because third-party cookies are enabled for a given WebView.
        configureCookies();
        setStatusBarModel(false);

        registerLocalReceiver();

        // The URL is read before the enter event is reported, so that event can carry act_url.
        if (getArguments() != null && getArguments().getParcelable("$webext_fragment_uri") != null) {
            Uri uri = getArguments().getParcelable("$webext_fragment_uri");
            url = String.valueOf(uri);
        }
        reportOperEvent("enter");
        observeSharePopupStatistics();
    }

    private void initToolbar(View rootView) {
        CommonToolBar commonToolBar = rootView.findViewById(R.id.default_style_toolbar);
        commonToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first. Only when no history is left does it pop the
                // fragment, pass back to the activity and report exit.
                if (webView.canGoBack() == true) {
                    webView.goBack();
                } else {
                    getFragmentHost().popBack();
                    activity.onBackPressed();
                    reportOperEvent("exit");
                }
            }
        });
        // Empty title when there are no arguments.
        String title = getArguments() != null ? getArguments().getString("DefaultStyle.title") : "";
        commonToolBar.setTitle(title);
        // Set toolbar
        setToolbar(commonToolBar);

        // Unlike the title, this reads the arguments without a null check, so the fragment needs
        // arguments. When the key is missing, the default "1" shows the share menu.
        String canShare = getArguments().getString("can_share", "1");
        if ("1".equals(canShare)) {
            commonToolBar.inflateMenu(R.menu.webview_menu);
            commonToolBar.setOnMenuItemClickListener(item -> {
                return SoloopWebExtFragment.this.handleMenuItem(item);
            });
        }
        // Show default back up action in toolbar
        showHomeAsUpIndicator(true);

        Resources resources = getResources();
        int color = resources.getColor(R.color.white_85);
        commonToolBar.tintNavigationIconDrawable(color);
    }

    /**
     * Copies the address loaded now, which can differ from url after in-page navigation, and
     * reports the tap. Returns false for every item, share included.
     */
    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionbar_share) {
            WebView webView = getWebView(WebView.class);
            String link = webView.getUrl();
            // Skipped on fast repeat taps or while the activity is finishing. Both reports are
            // still sent when the link is empty and nothing is copied.
            if (!ClickUtil.isFastClick() && !activity.isFinishing()) {
                copyLinkToClipboard(activity, link);
                reportClickEvent("share");
                reportOperEvent("share");
            }
        }
        return false;
    }

    @Override
    protected IStateViewAdapter onCreateStateViewAdapter() {
        return new SoloopStateViewAdapter(this);
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent, JavaScript and the bridge are removed, and
        // loading and both clients are stopped before destroy releases it.
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeJavascriptInterface("ISoloopWebApi");
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        if (activity != null) {
            activity = null;
        }
        super.onDestroyView();
        // Runs after super.onDestroyView; the fragment is still attached here, so getContext
        // reaches the same broadcast manager used at registration.
        unregisterLocalReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts an empty string to the share-result channel, replacing any earlier
        // value.
        LiveDataBus.getInstance().getChannel("notice_wechat_share_result").setValue("");
    }

    private void observeSharePopupStatistics() {
        // The observer is bound to the activity's lifecycle. It gets popup events only while the
        // activity is started, and it is removed when the activity is destroyed.
        LiveDataBus.getInstance().getChannel("notice_share_popup_statistics", String.class).observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(String actId) {
                reportSharePopup(actId);
            }

            public void reportSharePopup(String actId) {
                // Popup events carry the act_id from the channel but no act_url, unlike
                // reportOperEvent.
                StatisticsEvent event = statistics.createEvent("activity_oper");
                event.putParam("act_id", actId);
                event.putParam("item_id", "share_popup");
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
    }

    private void copyLinkToClipboard(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied and no toast is shown if the link is empty or the clipboard service is
        // missing.
        if (!TextUtil.isEmpty(link)) {
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("SoloopWebExtFragment", link);
                clipboard.setPrimaryClip(clip);
                ScreenUtils.showToast(context, R.string.link_is_copy);
            }
        }
    }

    private void configureCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from Lollipop on; flush then writes cookies to
        // persistent storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.flush();
    }

    /**
     * Reports an activity_click event; item_id is added only when it is non-null.
     */
    public void reportClickEvent(String item_id) {
        StatisticsEvent event = statistics.createEvent("activity_click");
        if (item_id != null) {
            event.putParam("item_id", item_id);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports an activity_oper event; act_url is added only when url is non-empty, so events from
     * a fragment launched without a URI lack it.
     */
    public void reportOperEvent(String item_id) {
        StatisticsEvent event = statistics.createEvent("activity_oper");
        event.putParam("item_id", item_id);
        if (!TextUtil.isEmpty(url)) {
            event.putParam("act_url", url);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WEBVIEW_RELOAD);

        // Reuses the existing receiver instance if there is one.
        if (receiver == null) {
            receiver = new VideoBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, intentFilter);
    }

    private void unregisterLocalReceiver() {
        // Unregisters only if a receiver was ever created.
        if (receiver != null)
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
    }

    public class VideoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than reload is ignored; the WebView is fetched through the base
            // class when the broadcast arrives.
            if (TextUtils.equals(ACTION_WEBVIEW_RELOAD, intent.getAction())) {
                Debugger.logDebug("SoloopWebExtFragment", "onReceive, reload");
                getWebView(WebView.class).reload();
            }
        }
    }

    private static final String ACTION_WEBVIEW_RELOAD = "ACTION_WEBVIEW_RELOAD";
    /**
     * Reloads the page in each instance registered at that moment, meaning those whose view
     * exists; local broadcasts stay inside the app process.
     */
    public static void sendReloadBroadcast(Context context) {
        sendLocalBroadcast(context, ACTION_WEBVIEW_RELOAD);
    }

    private static void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
