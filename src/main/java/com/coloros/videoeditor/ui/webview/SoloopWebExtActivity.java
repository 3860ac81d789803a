/*
 * Hosts the web page in a WebExtActivity whose content fragment defaults to SoloopWebExtFragment,
 * sets orientation by screen size and records page statistics. On re-entry through onNewIntent or
 * a 1035 result, it either calls the page's window.videoFinishCallback (when the from code is
 * 1000) or reloads the WebView found in R.id.webext_activity_decor. A locale change finishes the
 * activity. The stored is_exist_webview flag is true from onCreate until onDestroy. When the
 * activity was started with a startActivityType, back navigation first relaunches a main screen in
 * a cleared task.
 */
package com.coloros.videoeditor.ui.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.coloros.common.FolderConstants;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.heytap.webview.extension.activity.BaseStyleFragment;
import com.heytap.webview.extension.activity.WebExtActivity;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.UserActivityStatistics;

public class SoloopWebExtActivity extends WebExtActivity {
    private final String tag = "SoloopWebExtActivity";

    private String startActivityType;

    private int newIntentFrom;

    private LocaleBroadReceiver localeReceiver;

    private UserActivityStatistics statistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment class defaults to SoloopWebExtFragment only when the caller gave none. It
        // is written before super.onCreate so that call already sees it.
        if (getIntent().getSerializableExtra("$webext_fragment")
                == null) {
            getIntent().putExtra("$webext_fragment", SoloopWebExtFragment.class);
        }
        super.onCreate(savedInstanceState);
        // Large screens follow the orientation of the activity beneath; other screens stay in
        // portrait.
        if (FolderConstants.isLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The receiver is registered only on API 27 and above, which is why onDestroy checks it
        // for null before unregistering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            localeReceiver = new LocaleBroadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(localeReceiver, filter);
        }

        // statistics must be set here, because reportClick uses it without a null check.
        statistics = new UserActivityStatistics();
        statistics.initWithStartTime(getApplicationContext(), AppLaunchStatistics.getInstance().getStartTimestamp());
        String prePageId = StatisticsHelper.getPrePageIdOf(SoloopWebExtActivity.class.getSimpleName());
        statistics.setPrePageId(prePageId);

        Bundle bundle = getIntent().getBundleExtra("$webext_ext_bundle");
        if (bundle != null) {
            startActivityType = bundle.getString("startActivityType");
            // -1 is the default when the bundle lacks the key, and only 1000 triggers the page
            // callback. The script checks that window.videoFinishCallback exists before calling
            // it.
            newIntentFrom = bundle.getInt("ON_NEW_INTENT_FROM", -1);
            if (newIntentFrom == 1000) {
                BaseStyleFragment fragment = (BaseStyleFragment) getSupportFragmentManager().findFragmentById(R.id.webext_activity_decor);
                if (fragment != null && fragment.getWebView(WebView.class) != null) {
                    fragment.getWebView(WebView.class)
                            .evaluateJavascript("javascript:if(window.videoFinishCallback){window.videoFinishCallback();}", null);
                }
            }
        }

        VideoUtils.saveBoolean(this, "is_exist_webview", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setStatusBarLightMode(getWindow(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoUtils.saveBoolean(this, "is_exist_webview", false);
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Debugger.logDebug(tag, "onNewIntent");
        // An intent that names a fragment class is passed to the base activity and logged as an
        // error. Other intents are handled here and read ON_NEW_INTENT_FROM from the top-level
        // extras, not from the ext bundle used in onCreate.
        if (intent.getSerializableExtra("$webext_fragment")
                != null) {
            super.onNewIntent(intent);
            Debugger.logError(tag, "error");
        } else {
            newIntentFrom = intent.getIntExtra("ON_NEW_INTENT_FROM", -1);
            if (newIntentFrom == 1000) {
                BaseStyleFragment fragment = (BaseStyleFragment) getSupportFragmentManager().findFragmentById(R.id.webext_activity_decor);
                if (fragment != null && fragment.getWebView(WebView.class) != null) {
                    fragment.getWebView(WebView.class)
                            .evaluateJavascript("javascript:if(window.videoFinishCallback){window.videoFinishCallback();}", null);
                }
            } else {
                Debugger.logDebug(tag, "reload");
                reloadWebView();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1035) {
            reloadWebView();
        }
    }

    private void reloadWebView() {
        // Does nothing when the fragment or its WebView is not present.
        BaseStyleFragment fragment = (BaseStyleFragment) getSupportFragmentManager().findFragmentById(R.id.webext_activity_decor);
        if (fragment != null && fragment.getWebView(WebView.class) != null) {
            fragment.getWebView(WebView.class).reload();
        }
    }

    @Override
    public void onBackPressed() {
        // With a start type set, a main screen is started with CLEAR_TASK and NEW_TASK so it
        // replaces the existing task. MainActivity is chosen when SystemUtils reports an oversea
        // user, OverSeaMainActivity otherwise. The normal back handling runs next and the exit
        // click is reported last.
        if (!TextUtil.isEmpty(startActivityType)) {
            Intent intent = new Intent();
            if (SystemUtils.isOverseaUser()) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, OverSeaMainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
        reportClick("exit");
    }

    public class LocaleBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any locale change finishes the activity, and the action is compared
            // case-insensitively.
            if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(action)) {
                Debugger.logDebug(tag, "receive ACTION_LOCALE_CHANGED");
                finish();
            }
        }
    }

    public void reportClick(String itemName) {
        // Sends an activity_click event, adding item_id only for a non-null name.
        StatisticsEvent event = statistics.createEvent("activity_click");
        if (itemName != null) {
            event.putParam("item_id", itemName);
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }
}
