/*
 * Routes an incoming deep link to the matching screen and then closes itself. onCreate injects
 * fields and takes the URI from the Intent data or the jump_url extra. It then either calls
 * dealUri at once, or first opens the statement page when the privacy policy is not accepted or
 * needs updating. The statement result, a request_permissions bus message and a granted storage
 * permission all re-enter dealUri with the same launchUri. dealUri switches on the path of the
 * soloop host, launches the target, reports the start source and finishes unless shouldFinish was
 * cleared; /play instead waits on an asynchronous feed lookup behind a delayed loading dialog.
 */
package com.coloros.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.deeplink.DeepLinkRecord;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.LiveRxStreams;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.oversea.main.MaterialTaskCoreActivity;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.setting.ui.SettingActivity;
import com.coloros.videoeditor.template._api.ITemplateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.templateoperation.TemplateMultipleActivity;
import com.coloros.videoeditor.ugcTemplate.UGCTemplateActivity;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.customer.feedback.sdk.FeedbackHelper;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据 deeplink 路径分发跳转到对应页面
 */

public class BridgeActivity extends BaseActivity {
    private static final String TAG = "BridgeActivity";
    //定义是否进入页面之后直接结束该界面
    private boolean shouldFinish = true;
    /**
     * Target of every dispatch. It comes from the Intent data, or else is parsed from the jump_url
     * extra, and is reused unchanged whenever dealUri re-runs after the privacy or permission
     * steps.
     */
    private Uri launchUri;
    /**
     * Raw extra_info query value of the last dispatched URI. It is set in dealUri before any
     * statistics call, so reportPictorialStatistics can read the pictorial position from it.
     */
    private String extraInfo;

    /**
     * Filled by ARouter injection from the jump_url extra, then read again in onCreate when the
     * Intent has no data URI.
     */
    String mJumpUrl;

    /**
     * Injected flag; when set and isOverseaUser is false, startMainActivities launches the target
     * alone and tags it with the same extra instead of stacking the main page under it.
     */
    boolean mFromUndertakeMaterialPage;

    /**
     * Injected flag; when set, returnOrStartMain only finishes instead of opening the main page.
     */
    boolean mNotReturnToMainActivity;

    /**
     * Injected from inner_app_jump and also set by gotoTemplateMultiple when start_from ends in
     * _in; it decides whether the template page opens alone or over the main page.
     */
    boolean mFromInnerApp;

    /**
     * Becomes true only after the statement page sends request_permissions; the /create/tab route
     * forwards it to the main page.
     */
    private boolean permissionsRequested = false;
    /**
     * Injected from the /template/api route. It supplies the video feed stream used by the /play
     * route, so injection must run before dealUri.
     */
    ITemplateProvider mTemplateProvider;

    /**
     * Current loading dialog, or null once dismissed; each /play lookup creates a new one.
     */
    private CustomAlertDialog loadingDialog;

    /**
     * Created with the activity on the main thread. It only holds the delayed dialog show, which
     * onStop and any final feed status remove.
     */
    private Handler handler;

    /**
     * Stays true until the first onResume, so statement bus messages delivered before the activity
     * is visible are ignored.
     */
    private boolean isNotResumed = true;

    private String action;
    public BridgeActivity() {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection must come before the reads below, since it fills mJumpUrl, the flags and
        // mTemplateProvider.
        ARouter.getInstance().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatisticsHelper.setCurrentPageId(getClass().getSimpleName());
        launchUri = getIntent().getData();
        action = getIntent().getAction();
        // A desktop-card launch opens the main page right away through gotoMainPage, which
        // finishes the activity; onCreate still runs on afterwards and may dispatch a URI as well.
        if("soloop.intent.page.DESKTOP_CARD".equals(action)) {
            handleDesktopCard();
        }
        try {
            // The jump_url fallback applies only when the Intent carries no data URI. A missing
            // value leaves launchUri null, and dealUri then just finishes.
            if (launchUri == null) {
                mJumpUrl = getIntent().getStringExtra("jump_url");
                if (mJumpUrl != null) {
                    launchUri = Uri.parse(mJumpUrl);
                }
            }
        } catch (Exception e) {
            Debugger.logError(TAG, "onCreate,e.getMessage =" + e.getMessage());
        }

        // Registered before the privacy check, so the statement page's exit_app or
        // request_permissions replies reach this activity.
        observeStatementMessage();

        if (privacyAlert == null) {
            privacyAlert = new PrivacyPolicyAlert(this);
        }

        // Dispatch only when the policy is accepted and no newer policy is pending. Otherwise
        // StatementActivity opens with request code 1, and onActivityResult resumes the dispatch
        // on RESULT_OK.
        if (privacyAlert.checkPermitPrivacyPolicy() && !ServerConfigManager.isNeedUpdateSecrecy()) {
            dealUri(launchUri);
        } else {
            // 未同意隐私政策或需要更新时先打开声明页
            Debugger.logDebug(TAG, "onCreate checkPermitPrivacyPolicy");
            Intent intent = new Intent(this, StatementActivity.class);
            intent.putExtra("start_type", 3);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Sets the exit animation used when this activity goes away. Clearing isNotResumed afterwards
     * lets statement messages through from now on.
     */
    @Override
    protected void onResume() {
        overridePendingTransition(0,R.anim.dialog_out_anim);
        super.onResume();
        isNotResumed = false;
    }

    /**
     * Whatever card extras arrive, this always ends in gotoMainPage, which starts the main page
     * and finishes this activity.
     */
    private void handleDesktopCard() {
        try {
            getIntent().getStringExtra("from");
        } catch(Exception e) {
            Debugger.logError(TAG, "get DESKTOP_PARAM_KEY_FROM error");
        }
        int cardId = getIntent().getIntExtra("cardId", -1);
        int cardType = getIntent().getIntExtra("cardType", -1);
        int cardHostId = getIntent().getIntExtra("cardHostId",-1);
        Debugger.logDebug(TAG, "cardId =" + cardId + ", cardType:"+cardType +", cardHostId:"+cardHostId+ ", from:");
        if (cardId != -1 && cardType != -1) {
            Map<String, String> extraMaps = new HashMap<>();
            extraMaps.put("cardwidget_id", cardType + "&" + cardId);
            String cardPosition = null;
            if (cardHostId == 0) {
                cardPosition = "minusscreen";
            } else if (1 == cardHostId) {
                cardPosition = "homescreen";
            }
            if (!TextUtils.isEmpty(cardPosition)) {
                extraMaps.put("widget_position", cardPosition);
            }
            JsonUtil.toJson(extraMaps);
        }
        gotoMainPage();
    }

    /**
     * Dispatcher for one deep link. A null URI, an empty path or a host other than soloop starts
     * nothing, and the activity finishes unless a route cleared shouldFinish. Routes match the
     * exact path, except /voiceTemplate, which matches as a prefix.
     */
    private void dealUri(Uri uri) {
        if (uri == null) {
            if (shouldFinish) {
                Debugger.logDebug(TAG, "finish()");
                finish();
            }
            return;
        }
        Debugger.logDebug(TAG, "dealUri, uri: " + uri);
        onBeforeDealUri();
        if ("soloop".equals(uri.getHost())) {
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                if (shouldFinish) {
                    Debugger.logDebug(TAG, "finish()");
                    finish();
                }
                return;
            }
            // Recorded as the default launch URL before any route-specific reporting.
            AppLaunchStatistics.getInstance().setDefaultUrl(uri.toString());

            // Uri.getQueryParameter throws UnsupportedOperationException on opaque URIs, so such a
            // URI returns before any query parsing.
            if (uri.isOpaque()) {
                Debugger.logDebug(TAG, "dealUri, UnsupportedOperationException.");
                return;
            }
            // Stored before any reportDeepLinkStart call, because reportPictorialStatistics reads
            // it.
            extraInfo = uri.getQueryParameter("extra_info");
            // Shared by several routes; /play also hands it to returnOrStartMain as the fallback
            // main-page intent.
            Intent jumpIntent = new Intent();
            if ("/home".equals(path)) {
                Debugger.logDebug(TAG, "key_home");
                reportDeepLinkStart(uri.getQueryParameter("start_from"));
                jumpIntent.setClass(this, SplashActivity.class);
                jumpIntent.setData(uri);
                startActivity(jumpIntent);
            }else if ("/materialpicker".equals(path)) {
                String startFrom = uri.getQueryParameter("start_from");
                String editType = uri.getQueryParameter("edit_type");
                String actUrl = uri.getQueryParameter("act_url");
                reportDeepLinkStart(startFrom);
                // Parsed as (edit_type empty and start_from not topic_button_in) or edit_type
                // equal to 0. For example, no edit_type with start_from topic_button_in gives
                // false, while edit_type 0 gives true whatever start_from says.
                boolean isFromChoiceButton = TextUtils.isEmpty(editType) && !"topic_button_in".equals(startFrom) || "0".equals(editType);
                if (isFromChoiceButton) {
                    jumpIntent.putExtra("From AI Editor Choose", true);
                } else {
                    jumpIntent.putExtra("From AI Editor Choose", false);
                }
                jumpIntent.putExtra("oaps_url", uri.toString());
                jumpIntent.setClass(this, MaterialPickerActivity.class);
                // Any start_from containing h5, or a non-empty act_url, also opens the act_url
                // page through BridgeDeeplinkUtil before the picker starts.
                boolean jumpToH5Type = startFrom != null && startFrom.contains("h5");
                if (jumpToH5Type || !TextUtil.isEmpty(actUrl)) {
                    jumpIntent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", true);
                    int result = BridgeDeeplinkUtil.jumpUrl(actUrl, this);
                    Debugger.logDebug(TAG, "key_web ,result:" + result);
                } else {
                    jumpIntent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", false);
                }
                jumpIntent.putExtra("KEY_IS_ACTIVITY_START_FROM_WEB", jumpToH5Type);
                jumpIntent.putExtra("video_feed_from_bridge",true);
                jumpIntent.setData(uri);
                startActivity(jumpIntent);
            } else if ("/create/tab".equals(path)) {
                Debugger.logDebug(TAG, "key_create_tab");
                String mainPageTab = uri.getQueryParameter("id");
                String startFrom = uri.getQueryParameter("start_from");
                String messageId = uri.getQueryParameter("message_id");
                String defaultTop = uri.getQueryParameter("default_top");
                // Tells the main page whether the statement page requested permissions before this
                // dispatch.
                jumpIntent.putExtra("is_click_button_is_statement", permissionsRequested);

                // isOverseaUser true selects MainActivity and false selects OverSeaMainActivity;
                // startMainPage, gotoMainWithUri and startMainActivities use the same split.
                if (SystemUtils.isOverseaUser()) {
                    jumpIntent.setClass(this, MainActivity.class);
                } else {
                    jumpIntent.setClass(this, OverSeaMainActivity.class);
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing main page in the task and delivers
                // this intent to it, rather than stacking a new copy.
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tab, default-top and data are attached unless this is a push without a message
                // id. For example, push with message_id 7 keeps them, while push with no
                // message_id opens the main page plainly.
                if (TextUtils.isEmpty(startFrom) || !startFrom.equals("push") || !TextUtils.isEmpty(messageId)) {
                    jumpIntent.putExtra("main_page_tab", mainPageTab);
                    jumpIntent.putExtra("main_page_tab_default_top", "1".equals(defaultTop));
                    jumpIntent.setData(uri);
                }
                // For pictorial sources, the reported start_from is replaced by the type read from
                // the URI, when one is found.
                if("pictorial_video".equals(startFrom)){
                    String pictorialStartFrom = TripartiteApplicationUtils.getPictorialType(uri);
                    if(!TextUtils.isEmpty(pictorialStartFrom)){
                        startFrom = pictorialStartFrom;
                    }
                }
                reportDeepLinkStart(startFrom);
                startActivity(jumpIntent);
            } else if ("/play".equals(path)) {
                Debugger.logDebug(TAG, "key_play");
                // Keeps the activity alive past the closing finish check while the feed loads.
                // Every outcome below then either finishes or hands off to returnOrStartMain.
                shouldFinish = false;
                String id = uri.getQueryParameter("id");
                String type = uri.getQueryParameter("type");
                String startFrom = uri.getQueryParameter("start_from");
                String messageId = uri.getQueryParameter("message_id");

                if ("pictorial_video".equals(startFrom)) {
                    String pictorialStartFrom = TripartiteApplicationUtils.getPictorialType(uri);
                    if (!TextUtils.isEmpty(pictorialStartFrom)) {
                        startFrom = pictorialStartFrom;
                    }
                }
                reportDeepLinkStart(startFrom);

                // Both type and id are required. Without them, the user gets a toast (except for
                // push launches) and is sent to the main page or just finished.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
                    Debugger.logDebug(TAG, "dealUri, type is null");
                    if (TextUtils.isEmpty(startFrom) || !TextUtils.isEmpty(startFrom) && !startFrom.equals("push")) {
                        ScreenUtils.showToast(this, getString(R.string.can_not_open_content),
                                Toast.LENGTH_LONG);
                    }
                    returnOrStartMain(jumpIntent);
                    return;
                }
                // Push launches report pictorial statistics; without a message_id they go straight
                // to the main page with no lookup.
                if (!TextUtil.isEmpty(startFrom) && startFrom.equals("push")) {
                    reportPictorialStatistics();
                    if (TextUtil.isEmpty(messageId)) {
                        returnOrStartMain(jumpIntent);
                        return;
                    }
                }
                // The dialog is only scheduled here; it appears after 1000 ms unless a result
                // arrives first.
                showLoadingDialog();
                // The stream is turned into LiveData observed with this activity as lifecycle
                // owner, so results are delivered only while it is active.
                LiveRxStreams.toLiveData(this.mTemplateProvider.getVideoFeedStream(id))
                    .observe(this, new Observer() {
                        @Override
                        public void onChanged(Object o) {
                            handleResource((Resource) o);
                        }

                        public void handleResource(Resource<VideoFeedVO> videoFeedVOResource) {
                            // Any non-loading status cancels the pending dialog show and dismisses
                            // the dialog if it is already shown; LOADING updates leave it in
                            // place.
                            if (videoFeedVOResource.status != Status.LOADING) {
                                handler.removeCallbacksAndMessages(null);
                                dismissLoadingDialog();
                            }
                            if (videoFeedVOResource.status == Status.SUCCESS) {
                                Debugger.logDebug(TAG, "onChanged, videoFeedVOResource status is success");
                                VideoFeedVO videoFeedVO = videoFeedVOResource.data;
                                // A success without data is handled like a failure, with the
                                // message chosen by type: template, tutorial or generic.
                                if (videoFeedVO == null) {
                                    String errorMessage = getString(R.string.can_not_open_content);
                                    if ("template".equals(type)) {
                                        errorMessage = getString(R.string.can_not_open_template);
                                    } else if ("tutorial".equals(type)) {
                                        errorMessage = getString(R.string.can_not_open_tutorial);
                                    }
                                    ScreenUtils.showToast(BridgeActivity.this, errorMessage, Toast.LENGTH_LONG);
                                    Debugger.logDebug(TAG, "onChanged, videoFeedVO is null");
                                    returnOrStartMain(jumpIntent);
                                    return;
                                }
                                // The feed object is passed through IntentDataHolder under this
                                // key rather than in the router Bundle.
                                IntentDataHolder.getInstance().putExtra("data_main_template_single_souece",
                                        videoFeedVO);
                                Debugger.logDebug(TAG, "dealUri videoFeedVO= "+videoFeedVO);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("video_feed_from_bridge", true);
                                bundle.putString("oaps_url", uri.toString());
                                bundle.putBoolean("from_inner_message", true);
                                Debugger.logDebug(TAG, "onChanged, jump to video play page success");
                                ARouter.getInstance().build("/template/play")
                                        .with(bundle)
                                        .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation(BridgeActivity.this);
                                // Finishing here is required because the closing check in dealUri
                                // already ran while shouldFinish was false.
                                shouldFinish = true;
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else if (videoFeedVOResource.status == Status.ERROR) {
                                // Without a connection, the download-failed message is shown
                                // instead of the type-specific ones.
                                if (!NetworkUtils.isConnected(BridgeActivity.this)) {
                                    ScreenUtils.showToast(BridgeActivity.this,
                                            getString(R.string.template_operation_download_failed),
                                            Toast.LENGTH_LONG);
                                } else if ("template".equals(type)) {
                                    ScreenUtils.showToast(BridgeActivity.this,
                                            getString(R.string.can_not_open_template), Toast.LENGTH_LONG);
                                } else if ("tutorial".equals(type)) {
                                    ScreenUtils.showToast(BridgeActivity.this,
                                            getString(R.string.can_not_open_tutorial), Toast.LENGTH_LONG);
                                } else {
                                    ScreenUtils.showToast(BridgeActivity.this,
                                            getString(R.string.can_not_open_content), Toast.LENGTH_LONG);
                                }
                                Debugger.logDebug(TAG,
                                        "onChanged, can not open this video, error message = " + videoFeedVOResource.message);
                                // message_id reaches the main page only when isOverseaUser is
                                // false.
                                if (!SystemUtils.isOverseaUser()) {
                                    jumpIntent.putExtra("message_id", messageId);
                                }
                                returnOrStartMain(jumpIntent);
                            } else if (videoFeedVOResource.status == Status.EMPTY) {
                                ScreenUtils.showToast(BridgeActivity.this, getString(R.string.find_no_page),
                                        Toast.LENGTH_LONG);
                                Debugger.logDebug(TAG,
                                        "onChanged, this video is empty, message = " + videoFeedVOResource.message);
                                returnOrStartMain(jumpIntent);
                            }
                        }
                    });
            } else if ("/web".equals(path)) {
                Debugger.logDebug(TAG, "key_web");
                String link = uri.getQueryParameter("u");
                String title = uri.getQueryParameter("t");
                String isCanShare = uri.getQueryParameter("can_share");
                String startFrom = uri.getQueryParameter("start_from");
                reportDeepLinkStart(startFrom);
                // The link, title and can_share flag go to BridgeDeeplinkUtil; the result code is
                // only logged.
                int result = BridgeDeeplinkUtil.jumpUrl(link, this, title, isCanShare);
                Debugger.logDebug(TAG, "key_web ,result:" + result);
            } else if ("/templatemultiple".equals(path)) {
                gotoTemplateMultiple(uri);
            } else if ("/undertake".equals(path)) {
                Debugger.logDebug(TAG, "key_undertake");
                Bundle bundle = new Bundle();
                // Fixed title ids 1, 2, 3, 4 and 6 are handed to the main template page through
                // the router Bundle.
                ArrayList <Integer>list = new ArrayList<>();
                list.add(1);
                list.add(2);
                list.add(3);
                list.add(4);
                list.add(6);
                bundle.putIntegerArrayList("oversea_homepage_title_list", list);
                bundle.putString("oversea_page_id", getClass().getSimpleName());
                bundle.putString("oaps_url", uri.toString());

                // OverSeaMainActivity is started first only when it is not the base of a running
                // task, so it is present when the /template/main route opens.
                if (!isActivityRunning(OverSeaMainActivity.class)) {
                    Intent intent = new Intent();
                    intent.setClass(this, OverSeaMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                ARouter.getInstance().build("/template/main")
                        .with(bundle)
                        .navigation();
            } else if ("/limitTaskLand/sticker".equals(path)) {
                gotoLimitStickerLand(uri);
            } else if (path.startsWith("/voiceTemplate")) {
                Debugger.logDebug(TAG, "start VoiceTemplatePreviewActivity");
                ARouter.getInstance().build("/Voice/template_preview")
                        .with(getIntent().getExtras())
                        .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(this);
            } else if ("/setting".equals(path)) {
                Debugger.logDebug(TAG, "start path setting");
                gotoSetting(uri);
            } else if ("/ugcTemplate".equals(path)) {
                Debugger.logDebug(TAG, "start path ugc");
                gotoUgcTemplate();
            } else if ("/materialTask".equals(path)) {
                Debugger.logDebug(TAG, "start path materialTask");
                gotoMaterialTask(uri);
            } else if ("/cameraTake".equals(path)) {
                Debugger.logDebug(TAG, "start path cameraTake");
                gotoCameraTake(uri);
            } else if ("/home/main".equals(path)) {
                gotoMainWithUri(uri, jumpIntent);
            }
        }
        // Reached by every route that does not return early; /play clears shouldFinish, so the
        // activity survives until its lookup completes.
        if (shouldFinish) {
            Debugger.logDebug(TAG, "finish()");
            finish();
        }
    }

    /**
     * Hook run once before a deep link of the app's own host is dispatched; nothing is needed
     * here.
     */
    protected void onBeforeDealUri() {
    }

    /**
     * Reuses the caller's jumpIntent. Both branches set the URI as data, but only the MainActivity
     * branch also carries it as oaps_url.
     */
    private void gotoMainWithUri(Uri uri, Intent intent) {
        reportDeepLinkStart(uri.getQueryParameter("start_from"));

        if (SystemUtils.isOverseaUser()) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("oaps_url", uri.toString());
        } else {
            intent.setClass(this, OverSeaMainActivity.class);
        }
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Does nothing when isOverseaUser is true. Otherwise it reports the source and opens the task
     * centre with the full URI as oaps_url.
     */
    private void gotoMaterialTask(Uri uri) {
        //国内版隐藏任务中心
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG, "gotoMaterialTaskCoreActivity is cn return");
            return;
        }
        reportDeepLinkStart(uri.getQueryParameter("start_from"));
        Intent intent = new Intent(BridgeActivity.this, MaterialTaskCoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oaps_url", uri.toString());
        startActivity(intent);
    }

    /**
     * A missing or non-numeric template_camera_id makes Integer.parseInt throw
     * NumberFormatException; the catch logs it and no camera opens. Mode and source may be null
     * and are passed on as they are.
     */
    private void gotoCameraTake(Uri uri) {
        try {
            Bundle bundle = new Bundle();
            String startFrom = uri.getQueryParameter("start_from");
            Debugger.logDebug(TAG,"startFrom = " + startFrom);
            int templateId = Integer.parseInt(uri.getQueryParameter("template_camera_id"));
            String teplateCameraMode = uri.getQueryParameter("template_camera_mode");
            bundle.putInt("template_camera_id", templateId);
            bundle.putString("template_camera_mode", teplateCameraMode);
            bundle.putString("template_camera_start_from",startFrom);
            ActivityUtils.openCameraActivity(this, bundle);
        } catch (Exception e) {
            Debugger.logError(TAG,"gotoCameraTakeActivity error: "+e.getMessage());
        }
    }

    /**
     * Opens the UGC template page only when isOverseaUser is false.
     */
    private void gotoUgcTemplate() {
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG, "gotoUGC is cn return");
            return;
        }
        Intent intent = new Intent(this, UGCTemplateActivity.class);
        startActivity(intent);
    }

    /**
     * With no page_id, the settings screen opens. With a page_id, only feedback is recognised and
     * opens the feedback SDK; any other value does nothing.
     */
    private void gotoSetting(Uri uri) {
        String pageId = uri.getQueryParameter("page_id");
        Debugger.logDebug(TAG, "gotoSetting pageId=" + pageId);
        if (!TextUtils.isEmpty(pageId)) {
            int key = -1;
            // A hashCode switch followed by equals, the usual form of a string switch. The case
            // picks a candidate, and equals rejects hash collisions by leaving key at -1.
            switch (pageId.hashCode()) {
                //用户反馈
                case -191501435:
                    if (pageId.equals("feedback")) {
                        key = 0;
                    }
                    break;
            }
            switch (key) {
                case 0:
                    FeedbackHelper feedbackHelper = FeedbackHelper.getInstance(this);
                    feedbackHelper.openFeedback(this);
                    // Network consent and the channel id are set on the same helper right after
                    // the feedback page is opened.
                    feedbackHelper.setNetworkUserAgree(true);
                    feedbackHelper.setId(AppUtil.getInstance().getAppGlobal().getChannelId());
                    break;
            }
        } else {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Ignores null URIs and returns when isOverseaUser is true. The id must parse as a long: id=12
     * opens the page, id=abc is caught and only logged, and an empty id does nothing.
     */
    private void gotoLimitStickerLand(Uri uri) {
        if (uri == null) {
            return;
        }
        //国内版隐藏任务中心
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG,"onLimitStickerLandDeal is cn return");
            return;
        }
        Debugger.logDebug(TAG, "onLimitStickerLandDeal, uri:" + uri.toString());
        Bundle bundle = new Bundle();
        String taskIds = uri.getQueryParameter("id");
        String startFrom = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(taskIds)) {
            try {
                long taskId = Long.parseLong(taskIds);
                if (!TextUtil.isEmpty(startFrom)) {
                    bundle.putString("source", startFrom);
                }
                bundle.putLong("taskId", taskId);
                Postcard postcard = ARouter.getInstance().build("/limit_task_land/activity")
                        .with(bundle);
                // completion resolves the route to its destination class, so an explicit Intent
                // can be built and stacked by startMainActivities instead of ARouter starting the
                // page alone.
                LogisticsCenter.completion(postcard);
                Intent intent = new Intent(BridgeActivity.this, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                startMainActivities(intent);
            } catch (Exception e) {
                Debugger.logError(TAG, "task id error:" + taskIds + ",msg:" + e.getMessage());
            }
        }
    }

    private void gotoTemplateMultiple(Uri uri) {
        Debugger.logDebug(TAG, "dealUri key_template_multiple,getAction:" + getIntent().getAction());
        Intent intent = new Intent();
        String startFrom = uri.getQueryParameter("start_from");
        reportDeepLinkStart(startFrom);
        intent.setClass(this, TemplateMultipleActivity.class);
        intent.putExtra("oaps_url", uri.toString());
        intent.putExtra("id", uri.getQueryParameter("id"));
        intent.putExtra("start_from", uri.getQueryParameter("start_from"));
        // A start_from ending in _in, such as banner_in, marks an in-app jump. Such jumps open the
        // page on the current stack, while others put the main page underneath through
        // startMainActivities.
        if (startFrom != null && startFrom.endsWith("_in")) {
            mFromInnerApp = true;
        }
        if (mFromInnerApp) {
            intent.putExtra("inner_app_jump", true);
            startActivity(intent);
        } else {
            startMainActivities(intent);
        }
        Debugger.logDebug(TAG, "dealUri key_template_multiple post");
    }

    /**
     * startActivities with the main intent first builds a back stack, so Back from the target
     * lands on the main page. When isOverseaUser is false, the undertake flag leaves the main page
     * out.
     */
    private void startMainActivities(Intent intent) {
        if (SystemUtils.isOverseaUser()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivities(new Intent[]{mainIntent, intent});
        } else {
            if (mFromUndertakeMaterialPage) {
                intent.putExtra("from_oversea_undertake_material_page", true);
                startActivities(new Intent[]{intent});
            } else {
                Intent mainIntent = new Intent(this, OverSeaMainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivities(new Intent[]{mainIntent, intent});
            }
        }
    }

    /**
     * 判断某一具体activity是否在运行
     * @param mCls 要判断的activity的class
     * @return 是否在运行
     */
    private boolean isActivityRunning(Class<?> mCls) {
        // Resolves the class to a component, then scans at most 10 running tasks and returns true
        // only if one has it as its base activity. An unresolvable class, or a null service or
        // task list, gives false.
        boolean isActivityRunning = false;
        Intent activityIntent = new Intent(this, mCls);
        ComponentName component = activityIntent.resolveActivity(getPackageManager());
        if(component != null){
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                if(taskList != null) {
                    for (ActivityManager.RunningTaskInfo task : taskList) {
                        if (component.equals(task.baseActivity)) {
                            isActivityRunning = true;
                            break;
                        }
                    }
                }
            }
        }
        return isActivityRunning;
    }

    /**
     * Turns off the close animation for every finish path, including those inside dealUri.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void gotoMainPage() {
        startMainPage(new Intent());
    }

    /**
     * Opens or reuses the main page and posts select_create_tab on the select_main_page_tab bus
     * channel. It always finishes, and sets shouldFinish first.
     */
    public void startMainPage(Intent intent){
        if (SystemUtils.isOverseaUser()) {
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, OverSeaMainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        LiveDataBus.getInstance().get("select_main_page_tab").setValue("select_create_tab");
        shouldFinish = true;
        finish();
    }

    /**
     * Cancels a pending dialog show and closes a visible one, so no dialog appears after the
     * activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A granted storage permission re-runs dealUri. On denial, a never-ask-again state shows the
     * permission guide; otherwise the activity finishes unless the path starts with /web.
     */
    @Override
    protected void onStoragePermissionResult(boolean result) {
        if (result) {
            dealUri(launchUri);
        } else {
            if (SystemUtils.isPermissionNotRemindAgain(this)) {
                showPermissionGuide(this);
            } else if (!result && !launchUri.getPath().startsWith("/web")) {
                finish();
            }
        }
    }

    /**
     * Empty sources report nothing. Otherwise pictorial statistics are refreshed and a
     * deep_link_start event is dispatched; only sources not ending in _in are kept in
     * DeepLinkRecord, so push is recorded but banner_in is not.
     */
    private void reportDeepLinkStart(String fromPageId) {
        if(!TextUtils.isEmpty(fromPageId)) {
            reportPictorialStatistics();
            StatisticsEvent statisticsEvent =
                    AppLaunchStatistics.getInstance().createEvent("deep_link_start");
            statisticsEvent.putParam("start_from", fromPageId);
            AppLaunchStatistics.getInstance().dispatchReport(
                    new BaseStatistic.EventReport(statisticsEvent));
            if(!fromPageId.endsWith("_in")) {
                DeepLinkRecord.getInstance().setDeepLink(fromPageId);
            }
        }
    }

    /**
     * exit_app finishes the activity; request_permissions sets permissionsRequested and re-runs
     * dealUri with the original launchUri. Messages before the first onResume are dropped.
     */
    private void observeStatementMessage() {
        LiveDataBus.getInstance().get("statement_message", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                handleStatementMessage(s);
            }

            public void handleStatementMessage(String message) {
                if (isNotResumed) {
                    return;
                }
                if ("exit_app".equals(message)) {
                    finish();
                } else if ("request_permissions".equals(message)) {
                    permissionsRequested = true;
                    dealUri(launchUri);
                }
            }
        });
    }

    /**
     * Sets the package name from the referrer when there is one. Only for the pictorial package is
     * the position read from the extra_info JSON map under pictorial_video_position; any other
     * referrer resets the position to an empty string.
     */
    private void reportPictorialStatistics() {
        String referrer = ActivityLifeCircle.getReferrer(this);
        if(!TextUtil.isEmpty(referrer)){
            AppLaunchStatistics.getInstance().setPackageName(ActivityLifeCircle.getReferrer(this));
        }
        String pictorialPkgName = "com.heytap.pictorial";
        if (pictorialPkgName.equals(referrer)) {
            if (!TextUtils.isEmpty(extraInfo)) {
                Map<String, String> extraMap = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {});
                if (extraMap != null) {
                    String pictorialVideoPosition = extraMap.get("pictorial_video_position");
                    if (!TextUtil.isEmpty(pictorialVideoPosition)) {
                        AppLaunchStatistics.getInstance().setExtPosition(pictorialVideoPosition);
                    }
                }
            }
        } else {
            AppLaunchStatistics.getInstance().setExtPosition("");
        }
    }

    private void showLoadingDialog() {
        // Both cancel settings are turned off, so the dialog closes through dismissLoadingDialog.
        // A direct cancel would also finish the activity through this listener.
        loadingDialog = CustomDialogHelper.createLoadingDialog(this, getResources().getString(R.string.loading),
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissLoadingDialog();
                        BridgeActivity.this.finish();
                    }
                });
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Delayed show; any final feed status and onStop remove this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        }, 1000);
    }
    
    /**
     * Repeat calls do nothing because the field is cleared. A dialog is only dismissed while it is
     * showing and the activity is not finishing.
     */
    public void dismissLoadingDialog() { 
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Both branches end with the activity finishing, either directly or through startMainPage.
     */
    private void returnOrStartMain(Intent intent){
        if(mNotReturnToMainActivity){
            finish();
        }else {
            startMainPage(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode , Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the statement page started in onCreate; any result other than
        // RESULT_OK dispatches nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                dealUri(launchUri);
            }
        }
    }

}
