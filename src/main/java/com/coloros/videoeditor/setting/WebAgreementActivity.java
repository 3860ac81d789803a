/*
 * Shows a legal or information page from the web inside a WebView created at runtime. initViews
 * reads the document type, the update flag and the update type from the intent and uses them to
 * set the toolbar title. If the network reminder is still pending, a dialog must be accepted
 * before initWebView runs; otherwise it runs at once. initWebView exposes this activity to page
 * scripts, and loadDocumentUrl picks a fixed AccountUrl page or, in update mode, a URL from the
 * server config. Page scripts can call startShowAgreement to open a bundled text in
 * ShowAgreementActivity.
 */
package com.coloros.videoeditor.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.url.AccountUrl;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;

/**
 * Activity which show agreement in WebView of Activity
 *
 */
public class WebAgreementActivity extends BaseActivity {
    private static final String TAG = "WebAgreementActivity";
    private WebView webView;
    private FrameLayout container;
    private int documentType;
    private CustomAlertDialog updateDialog;
    private View rootView;
    /**
     * In update mode, updateType picks the user agreement (0) or the privacy policy (any other
     * value) for both the title and the URL.
     */
    private boolean isUpdate;
    private int updateType;
    /**
     * Set to true in initViews before the WebView can be built, so the WebView always gets the
     * dark background.
     */
    private boolean useDarkBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_webagreement);
        initViews();
    }

    private void initViews() {
        // Defaults to 2, a type for which no title is set and loadDocumentUrl loads nothing.
        documentType = getIntent().getIntExtra("showDocumentType.key", 2);
        isUpdate = getIntent().getBooleanExtra("showDocumentType.isUpdate", false);
        updateType = getIntent().getIntExtra("showDocumentType.upDateType", 0);
        rootView = findViewById(R.id.root_view);
        CommonToolBar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setBottomDividerBackground(getColor(R.color.transparent));
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ScreenUtils.setStatusBarContentColor(this, 0);
        ScreenUtils.setNavigationBarColor(this, Color.BLACK);
        useDarkBackground = true;
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setDividerColor(Color.DKGRAY);
        rootView.setBackgroundColor(Color.BLACK);

        // Once the two non-update cases are checked, update mode takes over the title regardless
        // of documentType.
        if (0 == documentType && !isUpdate) {
            toolbar.setTitle(R.string.user_agreement);
        } else if (1 == documentType && !isUpdate) {
            toolbar.setTitle(R.string.privacy_agreement);
        } else if (isUpdate) {
            if (updateType == 0) {
                toolbar.setTitle(R.string.user_agreement);
            } else {
                toolbar.setTitle(R.string.privacy_agreement);
            }
        } else if (documentType == 9) {
            toolbar.setTitle(R.string.thrid_info);
        } else if (documentType == 10) {
            toolbar.setTitle(R.string.collect_user_info);
        }

        toolbar.applyTopMargin();
        container = findViewById(R.id.container_fl);
        // While the network reminder is pending, the WebView is not created until the user accepts
        // in the dialog.
        if (SystemUtils.isNetworkRemind()) {
            showNetworkDialog();
        } else {
            initWebView();
        }

    }

    /**
     * The dialog is created once and reused. Auto-dismiss is off, so each button dismisses it
     * itself. Accepting builds the WebView and clears the reminder so later visits skip the
     * dialog; refusing closes the activity.
     */
    private void showNetworkDialog() {
        if (updateDialog == null) {
            updateDialog = CustomAlertDialog.createType13Dialog(this);
        }
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setTitle(R.string.user_network_remind_info_new);
        updateDialog.setAutoDismiss(false);
        updateDialog.setPositiveButton(R.string.sure_use_network, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initWebView();
                SystemUtils.setNetworkRemind(false);
                updateDialog.dismiss();
            }
        }).setNegativeButton(R.string.refuse_network, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                updateDialog.dismiss();
            }
        });
        updateDialog.show();
    }

    /**
     * Rereads the same intent extras as initViews, builds the WebView in code and makes it fill
     * the container.
     */
    private void initWebView() {
        documentType = getIntent().getIntExtra("showDocumentType.key", 2);
        isUpdate = getIntent().getBooleanExtra("showDocumentType.isUpdate", false);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // JavaScript stays enabled for the page and its bridge, while file and content URLs are
        // refused.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page scripts under the name ISoloopWebApi. Only methods marked
        // @JavascriptInterface, here startShowAgreement, can be called.
        webView.addJavascriptInterface(this, "ISoloopWebApi");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, layoutParams);
        if (useDarkBackground) {
            webView.setBackgroundColor(getColor(R.color.black_default));
        }
        loadDocumentUrl();
    }

    /**
     * Types 0 and 1 load either their fixed agreement URL or, in update mode, the URL from
     * getUpdateUrl. Types 9 and 10 load fixed pages, and any other type loads nothing.
     */
    private void loadDocumentUrl() {
        switch (documentType) {
            case 0:
                if(isUpdate) {
                    Log.e(TAG, "getUpdateUrl()1:" + getUpdateUrl());
                    webView.loadUrl(getUpdateUrl());
                } else {
                    Log.e(TAG, "AccountUrl.USER_AGREEMENT_URL1:" + AccountUrl.USER_AGREEMENT_URL);
                    webView.loadUrl(AccountUrl.USER_AGREEMENT_URL);
                }
                break;
            case 1:
                if(isUpdate) {
                    Log.e(TAG, "getUpdateUrl()2:" + getUpdateUrl());
                    webView.loadUrl(getUpdateUrl());
                } else {
                    Log.e(TAG, "AccountUrl.USER_AGREEMENT_URL2:" + AccountUrl.PRIVACY_AGREEMENT_URL);
                    webView.loadUrl(AccountUrl.PRIVACY_AGREEMENT_URL);
                }
                break;
            case 10:
                webView.loadUrl(AccountUrl.COLLECT_USER_INFO_URL);
                break;
            case 9:
                webView.loadUrl(AccountUrl.THIRD_PARTY_URL);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the fixed AccountUrl pages and replaces both with the server config values when
     * that JSON parses to an object. Example: updateType 0 returns the user URL, and any other
     * value returns the privacy URL.
     */
    private String getUpdateUrl() {
        String userUrl = AccountUrl.USER_AGREEMENT_URL;
        String messageUrl = AccountUrl.PRIVACY_AGREEMENT_URL;
        SecrecyPopUpVO secrecyPopUpVO = JsonUtil.fromJson(ServerConfigManager.getData(),
                SecrecyPopUpVO.class);
        if (secrecyPopUpVO != null) {
            userUrl = secrecyPopUpVO.getUserUrl();
            messageUrl = secrecyPopUpVO.getMessageUrl();
        }
        if (updateType == 0) {
            return userUrl;
        } else {
            return messageUrl;
        }
    }

    /**
     * Called by page scripts through the bridge. The number goes unchanged to
     * ShowAgreementActivity, which shows the user agreement for any type it does not list.
     * Failures to start the activity are only logged.
     */
    @JavascriptInterface
    public void startShowAgreement(int documentType) {
        try {
            Intent intent = new Intent(this, ShowAgreementActivity.class);
            intent.putExtra("showDocumentType.key", documentType);
            startActivity(intent);
        } catch (Exception e) {
            Debugger.logDebug(TAG, e.getMessage());
        }
    }

}
