/*
 * Builds the account section of the mine page: it inflates the layout, wires the account card,
 * sign button, pictorial row, gift entry and template entrances, and routes every click through
 * onClick. Login state comes from the UserInfoHelper singleton through listener callbacks that end
 * in updateUserInfo, which fills the card and, on login, asks for the sign state. Signing runs
 * through startSign, requestSignIn, signResultListener and showSignSuccess, with UI steps posted
 * through the shared handler and one signSuccessDialog reused across them. setOwnerActivity must
 * be called before clicks that open dialogs or activities, and statistics are sent only after a
 * page statistics object is supplied.
 */
package com.coloros.videoeditor.drafts.ui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.FolderConstants;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.DeviceUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.UnifiedXlogUpload.UnifiedXlogUploadUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.MaterialTaskCoreActivity;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.data.AccountSignPointInfo;
import com.coloros.videoeditor.mine.data.AccountSingleItem;
import com.coloros.videoeditor.mine.data.AccountSingleSignInfo;
import com.coloros.videoeditor.mine.data.AccountTotalItem;
import com.coloros.videoeditor.mine.data.AccountTotalSignInfo;
import com.coloros.videoeditor.mine.data.BaseAccountInfoItem;
import com.coloros.videoeditor.setting.ui.AccountSignSuccessDialog;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.user.ui.IntelligentView;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every clickable child, dispatching on view id in onClick, and as
 * a LifecycleObserver whose stop and destroy hooks close the loading dialog and drop posted work.
 */
public class UserInfoView extends LinearLayout implements View.OnClickListener, LifecycleObserver {
    private final static String TAG = "UserInfoView";
    private final static String EVENT_COPY = "copy";
    private final static String KEY_ITEM_ID = "item_id";
    private final static String KEY_ITEM_VALUE = "item_value";
    private static final String EVENT_SIGN = "sign";
    private static final String EVENT_LOCK_HOMEPAGE = "lock_homepage";
    private final static String HOMEPAGE_URL = "pictorial://pictorial.com/app/main?tabIndex=3&openFrom=soloop";
    private Map<String, Integer> mNumberInfo;

    private View mainEntrance;
    public IntelligentView intelligentView;
    private LinearLayout intelligentEntrance;

    private View accountView;
    private ImageView accountBackground;
    private RoundImageView accountIcon;
    private SuitableSizeG2TextView accountName;
    private SuitableSizeG2TextView accountNumber;
    private Button signButton;
    private SuitableSizeG2TextView draftSelect;
    private LinearLayout mainEntranceLayout;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view, normally the main thread; sign-result UI changes go through it and onDestroy
     * clears it.
     */
    private Handler handler = new Handler();

    /**
     * Last user passed to updateUserInfo; the long-click copy handler reads its id and type, so it
     * reflects whatever the helper last reported.
     */
    private UserInfo userInfo;
    private OnUpdateListener updateListener;

    /**
     * Must be set through setOwnerActivity before any click that shows a dialog or starts the task
     * center, since those paths use it without a null check.
     */
    private Activity ownerActivity;
    /**
     * Non-null only while a loading dialog is up; showLoadingDialog uses it as a guard so repeated
     * taps do not stack dialogs.
     */
    private CustomAlertDialog loadingDialog;
    private RelativeLayout pictorialLayout;
    /**
     * Used only to log how long the sign request took, measured in onSignSuccess.
     */
    private long signStartTime;
    /**
     * Opened by startSign as soon as the request goes out, then filled by showSignSuccess or
     * closed by the failure paths, which check that it is still showing.
     */
    private AccountSignSuccessDialog signSuccessDialog;
    private View giftView;
    private NearHintRedDot giftRedDot;
    private MainMineFragmentPageStatistics pageStatistics;
    private static final String EVENT_TASK_CENTER = "task_center";
    private int taskRedState = 0; // 0 标识没有小红点；1 标识有小红点

    public UserInfoView(Context context) {
        super(context);
        initView();
    }

    /**
     * Order matters: initAccountViews must run before the pictorial check because it looks up
     * pictorialLayout, and the login listener is installed before notifyLoginStatus so the first
     * status report reaches updateUserInfo.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_mine_view_layout, this, true);
        accountView = findViewById(R.id.mine_account);
        accountView.setOnClickListener(this);
        intelligentView = new IntelligentView(getContext());
        mainEntrance = findViewById(R.id.mine_main_entrance);
        mainEntranceLayout = findViewById(R.id.mine_main_entrance_layout);
        initAccountViews(accountView);
        giftView = findViewById(R.id.mine_main_gift);
        giftRedDot = giftView.findViewById(R.id.red_dot_number);
        giftView.setOnClickListener(this);

        // The pictorial row appears only when transfer is supported, the stored flag
        // "show_mine_pictorial" (default true) is on and the screen is not large; otherwise the
        // account card is shortened to make up for the hidden row.
        if (TripartiteApplicationUtils.isPictorialSupportTransfer(getContext()) &&
            VideoUtils.getBoolean(getContext(), "show_mine_pictorial", true) &&
            !FolderConstants.isLargeScreen()) {
            pictorialLayout.setVisibility(VISIBLE);
        } else {
            pictorialLayout.setVisibility(GONE);
            //高度值更换成70dp
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.dp_70);
            accountView.setLayoutParams(layoutParams);
        }
        initIntelligentEntrance(mainEntrance);
        //监听登录状态，更新view UI
        UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
            @Override
            public void onLoginStatusChanged(boolean isLogin) {
                // Reads the helper's current user when the callback fires rather than a captured
                // one, so the card shows whatever the helper holds at that moment.
                updateUserInfo(isLogin, UserInfoHelper.getInstance().getUserInfo());
            }
        });
        //获取当前登录状态
        UserInfoHelper.getInstance().notifyLoginStatus();
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Until this is set, every report in this view is skipped, since reportEvent,
     * reportTaskCenterEvent and the copy handler all check for null first.
     */
    public void setMainMineFragmentPageStatistics(MainMineFragmentPageStatistics statistics) {
        this.pageStatistics = statistics;
    }

    private void initAccountViews(final View view) {
        accountBackground = view.findViewById(R.id.mine_account_background);
        accountIcon = view.findViewById(R.id.account_icon);
        accountIcon.setOnClickListener(this);
        accountName = view.findViewById(R.id.account_name);
        accountName.setOnClickListener(this);
        accountNumber = view.findViewById(R.id.account_number);
        //长按账号复制到粘贴板
        accountNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // An empty id leaves the long press unhandled; both branches return false, so the
                // long press is never reported as consumed.
                if (TextUtil.isEmpty(userInfo.getSoloopId())) {
                    return false;
                }
                // Copies the id to the clipboard, vibrates for 100 ms, shows a toast and reports
                // the copy together with the user type.
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData tocopy =
                            ClipData.newPlainText("UserInfoView", userInfo.getSoloopId());
                    clipboardManager.setPrimaryClip(tocopy);
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Activity.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }
                    String message = getContext().getString(R.string.has_copied_to_clipboard);
                    ScreenUtils.showToast(getContext(), message, 1);
                    if (pageStatistics != null) {
                        StatisticsEvent event = pageStatistics.createEvent("select");
                        event.putParam(KEY_ITEM_ID, EVENT_COPY);
                        event.putParam(KEY_ITEM_VALUE, String.valueOf(userInfo.getUserType()));
                        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
                return false;
            }
        });
        // The arguments below are left 0, top dp_2, right dp_5 and bottom dp_5, so the id's hit
        // area grows above, to the right and below but not on the left.
        float left = getContext().getResources().getDimension(R.dimen.dp_5);
        float top = getContext().getResources().getDimension(R.dimen.dp_2);
        expandTouchArea(accountNumber, 0, top, left, left);
        signButton = view.findViewById(R.id.btn_setting_account_sign);
        pictorialLayout = findViewById(R.id.mine_pictorial_layout);
        signButton.setOnClickListener(this);
        pictorialLayout.setOnClickListener(this);
        // The sign button stays visible only for overseas users with the gallery app installed and
        // outside both brand checks; any one failing condition hides it.
        if (!SystemUtils.isOverseaUser() || !DeviceUtil.isGalleryInstalled() || SystemUtils.isOnePlus() || SystemUtils.isRealmeBrand()) {
            signButton.setVisibility(GONE);
        }
    }

    /**
     * Texts must be registered before addIntelligentViews, which builds the row from the entrance
     * views that setIntelligentTexts adds.
     */
    private void initIntelligentEntrance(View mainEntrance) {
        intelligentEntrance = mainEntrance.findViewById(R.id.mine_intelligent_entrance);
        setIntelligentTexts();
        addIntelligentViews(intelligentEntrance);
        draftSelect = mainEntrance.findViewById(R.id.mine_draft_select);
        draftSelect.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. The account and sign branches replace the helper's
     * single login-status listener, including the one set in initView, then call notifyLoginStatus
     * so it is answered right away.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_icon || v.getId() == R.id.account_name) {
            UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                @Override
                public void onLoginStatusChanged(boolean isLogin) {
                    if (isLogin) {
                        //已登录则打开账号页面
                        UserInfoHelper.getInstance().openAccountSettings();
                        reportEvent(KEY_ITEM_ID, "log_in");
                    } else {
                        reportEvent(KEY_ITEM_ID, "log_out");
                        // 未登录则先登录
                        if (!NetworkUtils.isNetworkActive(getContext())) {
                            ScreenUtils.showToast(getContext(), R.string.template_operation_no_network, 1);
                            Debugger.logDebug(TAG, "has no network connect!");
                        } else {
                            UserInfoHelper.getInstance().addUserInfoListener(userInfoStatusListener);
                            UserInfoHelper.getInstance().checkLogin(getContext(), true);
                        }
                    }
                }
            });
            UserInfoHelper.getInstance().notifyLoginStatus();
        } else if (v.getId() == R.id.btn_setting_account_sign) {
            UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                @Override
                public void onLoginStatusChanged(boolean isLogin) {
                    // Only an online, logged-out user is sent to login; an offline user goes to
                    // startSign, which then shows the sign-failed toast and returns.
                    if (!isLogin && NetworkUtils.isNetworkActive(getContext())) {
                        // 没登录则跳转登录界面
                        UserInfoHelper.getInstance().addUserInfoListener(userInfoStatusListener);
                        UserInfoHelper.getInstance().checkLogin(getContext(), true);
                    } else {
                        // 已登录或无网络则开始签到
                        startSign();
                    }
                }
            });
            UserInfoHelper.getInstance().notifyLoginStatus();
            reportEvent(KEY_ITEM_ID, EVENT_SIGN);
        } else if (v.getId() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("publish", false);
            bundle.putInt("videoType", 1);
            ActivityUtils.openReleaseTemplate(bundle);
            reportEvent(KEY_ITEM_ID, "tutorial");
        } else if (v.getId() == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("publish", false);
            bundle.putInt("videoType", 0);
            ActivityUtils.openReleaseTemplate(bundle);
            reportEvent(KEY_ITEM_ID, "template");
        } else if (v.getId() == R.id.mine_pictorial_layout) {
            // Returns before showing the loading dialog when the pictorial package is missing, so
            // no dialog is left up with nothing to launch.
            if (!AppUtil.getInstance().getAppGlobal().isAppInstalled(getContext(), TripartiteApplicationUtils.getPictorialPackage())) {
                Debugger.logDebug(TAG, "not install pictorial.");
                return;
            }

            // An implicit intent carrying only the URI, so the system picks the handler; a failure
            // to start is logged instead of thrown, and the loading dialog still closes after one
            // second.
            Intent intent = new Intent();
            showLoadingDialog();
            Debugger.logDebug(TAG, "onClick,pictorial url =" + HOMEPAGE_URL);
            intent.setData(Uri.parse(HOMEPAGE_URL));
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                Debugger.logError(TAG, "Exception e:" + e.getMessage());
            }
            reportEvent(KEY_ITEM_ID, EVENT_LOCK_HOMEPAGE);
        } else if (v.getId() == R.id.mine_main_gift) {
            // Reported first so the event carries the mark state before it is cleared below;
            // reportTaskCenterEvent may also raise taskRedState to 1 when the first-task tip is
            // pending.
            reportTaskCenterEvent();
            // When the dot is showing, the manager's flags, the local dot, the bus value and
            // taskRedState are reset together.
            if (giftRedDot.getVisibility() == VISIBLE) {
                //隐藏小红点、小红点消失
                MaterialTaskManage.getInstance().setShowAddRedDot(false);
                MaterialTaskManage.getInstance().updateUnfinishedRedDot();
                giftRedDot.setVisibility(GONE);
                updateRedDot(false);
                taskRedState = 0;
            }
            // 标记第一次的提示已经显示
            if (MaterialTaskManage.getInstance().shouldShowFirstTaskTip()) {
                MaterialTaskManage.getInstance().markFirstTaskTipShown();
            }

            // Started from ownerActivity rather than the view context, so the activity must have
            // been set beforehand.
            Intent intent = new Intent(ownerActivity, MaterialTaskCoreActivity.class);
            ownerActivity.startActivity(intent);
        }
    }

    /**
     * Same steps as the pictorial click branch, for callers outside this view: check the install,
     * show the one-second loading dialog, fire the URI intent and report the event.
     */
    public void openPictorial() {
        if (!AppUtil.getInstance().getAppGlobal().isAppInstalled(getContext(), TripartiteApplicationUtils.getPictorialPackage())) {
            Debugger.logDebug(TAG, "not install pictorial.");
            return;
        }

        Intent intent = new Intent();
        showLoadingDialog();
        Debugger.logDebug(TAG, "onClick,pictorial url =" + HOMEPAGE_URL);
        intent.setData(Uri.parse(HOMEPAGE_URL));
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            Debugger.logError(TAG, "Exception e:" + e.getMessage());
        }
        reportEvent(KEY_ITEM_ID, EVENT_LOCK_HOMEPAGE);
    }

    // 任务中心埋点
    public void reportTaskCenterEvent() {
        // Without statistics nothing is sent and taskRedState is left unchanged, even when the
        // first-task tip is pending.
        if (null == pageStatistics) {
            return;
        }
        StatisticsEvent statisticsEvent = pageStatistics.createEvent("select");
        statisticsEvent.putParam(KEY_ITEM_ID, EVENT_TASK_CENTER);
        // mark_status:标记状态 1表示有标记 0表示没有标记
        if (MaterialTaskManage.getInstance().shouldShowFirstTaskTip()) {
            // Only ever raises the state to 1; it returns to 0 only in the gift click branch after
            // the dot is cleared.
            taskRedState = 1;
        }
        statisticsEvent.putIntParam("mark_status", taskRedState);
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    private void updateRedDot(boolean shouldShow) {
        Debugger.logDebug(TAG, "updateRedHot" + shouldShow);
        // Publishes the dot state on the bus channel "oversea_task_red_sticker" so observers of
        // that channel receive the new value.
        LiveDataBus.getInstance().with("oversea_task_red_sticker", Boolean.class).setValue(shouldShow);
    }

    /**
     * Creates and shows the dialog only when none exists and schedules its dismissal one second
     * later on handler; onStop can close it earlier, and onDestroy drops the scheduled dismissal.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = CustomDialogHelper.createLoadingDialog(ownerActivity,
                    ownerActivity.getResources().getString(R.string.loading), null);
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 1000);
        }
    }

    public void dismissLoadingDialog() {
        // Dismisses only while ownerActivity is not finishing; clearing the field lets the next
        // showLoadingDialog create a fresh dialog.
        if (loadingDialog != null && !ownerActivity.isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Fetches each label with quantity 0 from its plural resource, selecting that quantity's
     * wording, and passes it to intelligentView.addEntrance.
     */
    private void setIntelligentTexts() {
        String makeVideoText = getContext().getResources().getQuantityString(
                R.plurals.make_same_video_template, 0);
        intelligentView.addEntrance(1, makeVideoText, 0);

        String videoTutorialText = getContext().getResources().getQuantityString(
                R.plurals.make_same_video_tutorial, 0);
        intelligentView.addEntrance(0, videoTutorialText, 0);
    }

    /**
     * Posted so getHitRect runs after layout, when the view has real bounds. Example: hit rect
     * (100,50,300,80) with left 0, top 2, right 5, bottom 5 becomes (100,48,305,85). A parent
     * holds only one TouchDelegate, so expanding another child of the same parent would replace
     * this one.
     */
    private void expandTouchArea(final View view, final float left, final float top, final float right, final float bottom) {
        if (view == null) {
            return;
        }
        // The delegate is installed on the parent, so a view without a View parent is left as it
        // is.
        if (!View.class.isInstance(view.getParent())) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top = (int) (rect.top - top);
                rect.bottom = (int) (rect.bottom + bottom);
                rect.left = (int) (rect.left - left);
                rect.right = (int) (rect.right + right);
                ((View) view.getParent()).setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Adds each entrance at zero width with weight 1 so they share the row equally, each followed
     * by a split view, then removes the trailing split. Example: two entrances give entrance,
     * split, entrance, split, and index 2*2-1=3 removes the last split. At least one entrance must
     * exist, or the index is -1.
     */
    private void addIntelligentViews(LinearLayout entrances) {
        for (int i = 0; i < intelligentView.getViews().size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            entrances.addView(intelligentView.getViews().get(i), params);

            intelligentView.getViews().get(i).setOnClickListener(this);

            entrances.addView(intelligentView.inflateSplitView());
        }
        entrances.removeViewAt(intelligentView.getViews().size() * 2 - 1);
    }

    /**
     * Posted through handler so result callbacks can call it from any thread; signed shows the
     * already-signed text on its own background in white, unsigned restores the sign text and
     * background.
     */
    private void setSignButtonSignState(final boolean isSigned) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSigned) {
                    signButton.setText(R.string.account_already_login);
                    signButton.setBackground(getContext().getDrawable(
                            R.drawable.account_already_sign_background));
                    signButton.setTextColor(Color.WHITE);
                } else {
                    signButton.setText(R.string.account_login);
                    signButton.setBackground(getContext().getDrawable(
                            R.drawable.mine_account_sign_background));
                }
            }
        });
    }

    /**
     * Stores the user, then switches the card between the logged-out placeholder and the user's
     * data; on login it also loads the avatar and queries the sign state via checkSign. The log
     * upload URL is set in both cases.
     */
    public void updateUserInfo(boolean isLogin, UserInfo userInfo) {
        Debugger.logDebug(TAG, "updateUserInfo, isLogin = " + isLogin);
        this.userInfo = userInfo;
        if (!isLogin) {
            // Logging out hides only the intelligent entrance; mainEntranceLayout keeps whatever
            // visibility it had.
            intelligentEntrance.setVisibility(GONE);
            if (updateListener != null) {
                updateListener.onNameChanged(getContext().getString(R.string.app_name_new));
            }
            accountName.setText(getContext().getString(R.string.click_to_login_in));
            accountNumber.setText(getContext().getString(R.string.account_experience_more));
            accountIcon.setImageDrawable(getContext().getResources().getDrawable(
                    R.drawable.account_head_icon, null));
            setSignButtonSignState(false);
            // The default head icon is blurred with radius 25 to fill the background, the same
            // radius used later for a loaded avatar.
            Bitmap blurBitmap = BitmapUtils.blurDrawable(getContext(),
                    getContext().getResources().getDrawable(R.drawable.account_head_icon, null),
                    25f);
            accountBackground.setImageBitmap(blurBitmap);
        } else {
            // 根据用户类型显示入口布局
            switch (this.userInfo.getUserType()) {
                // Type 0 shows the entrances only when getOverseasUgcJoin is non-zero; types 1 and
                // 2 always show them; any other type leaves visibility unchanged.
                case 0:
                    if (this.userInfo.getOverseasUgcJoin() == 0) {
                        intelligentEntrance.setVisibility(GONE);
                        mainEntranceLayout.setVisibility(GONE);
                    } else {
                        intelligentEntrance.setVisibility(VISIBLE);
                        mainEntranceLayout.setVisibility(VISIBLE);
                    }
                    break;
                case 1:
                case 2:
                    intelligentEntrance.setVisibility(VISIBLE);
                    mainEntranceLayout.setVisibility(VISIBLE);
                    break;
                default: break;
            }
            if (updateListener != null) {
                updateListener.onNameChanged(this.userInfo.getUserName());
            }
            String textNumber = getContext().getString(R.string.account_soloop_number,
                    this.userInfo.getSoloopId());
            accountName.setText(this.userInfo.getUserName());
            accountNumber.setText(textNumber);
            // The placeholder stays until the image arrives; the callback then replaces both the
            // icon and the blurred background.
            ImageLoader.getInstance().loadGifWithListener(getContext(), this.userInfo.getAvatarUrl(),
                    getContext().getResources().getDrawable(R.drawable.account_head_icon, null),
                    new ImageLoader.OnBitmapDownloadListener() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            accountIcon.setImageDrawable(drawable);
                            Bitmap blurBitmap = BitmapUtils.blurDrawable(getContext(),
                                    drawable, 25f);
                            accountBackground.setImageBitmap(blurBitmap);
                        }
                    });
            checkSign();
        }
        UnifiedXlogUploadUtils.getInstance().setUploadUrl(SystemUtils.getBuuid());
    }

    private void checkSign() {
        // Only for overseas users; the listener is installed before initLoginState so the sign
        // state it triggers reaches signStatusListener and updates the button.
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG, "checkSign");
            UserInfoHelper.getInstance().setSignStatusListener(signStatusListener);
            UserInfoHelper.getInstance().initLoginState();
        }
    }

    /**
     * On failure the button keeps its current state; only the code and message are logged.
     */
    private UserInfoHelper.OnUserSignStatusListener signStatusListener =
            new UserInfoHelper.OnUserSignStatusListener() {
                @Override
                public void onSignStatusChanged(boolean isSigned) {
                    Debugger.logDebug(TAG, "check sign success!");
                    setSignButtonSignState(isSigned);
                }

                @Override
                public void onSignStatusFailed(int code, String msg) {
                    Debugger.logDebug(TAG, "check sign fail! code = " + code + ", msg = " + msg);
                }
            };

    /**
     * Offline, it shows the sign-failed toast and sends nothing. Otherwise it registers
     * signResultListener before requestSignIn so the result is not missed, replaces any earlier
     * dialog and shows the new one at once, before the result arrives.
     */
    private void startSign() {
        Debugger.logDebug(TAG, "startSign, begin signing");
        if (!NetworkUtils.isNetworkActive(getContext())) {
            ScreenUtils.showToast(getContext(), R.string.sign_failed, 1);
            return;
        }
        signStartTime = System.currentTimeMillis();
        UserInfoHelper.getInstance().setSignResultListener(signResultListener);
        UserInfoHelper.getInstance().requestSignIn();
        if (signSuccessDialog != null) {
            signSuccessDialog.dismiss();
        }
        signSuccessDialog = new AccountSignSuccessDialog(getContext());
        signSuccessDialog.setStatistics(pageStatistics);
        signSuccessDialog.setOwnerActivity(ownerActivity);
        if (!ownerActivity.isFinishing()) {
            signSuccessDialog.show();
        }
    }

    /**
     * Receives the sign-in result; the dialog and toast work in both outcomes is posted through
     * handler, so the callback thread does not matter for it.
     */
    private UserInfoHelper.OnUserSignResultListener signResultListener =
            new UserInfoHelper.OnUserSignResultListener() {
        @Override
        public void onSignSuccess(final AccountSignPointInfo info, int code) {
            Debugger.logDebug(TAG, "startSign, onSuccess,cost time: " + (System.currentTimeMillis() -
                    signStartTime));
            // Only code 200 builds the sign data; any other code, and an empty points list, both
            // end in the system-error dialog.
            if (code == 200) {
                Debugger.logDebug(TAG, "startSign, onSuccess, accountSignPointInfo:" +
                        JsonUtil.toJson(info));
                if (info.pointsInfoList == null || info.pointsInfoList.isEmpty()) {
                    showSignFailDialog(getContext().getString(R.string.account_login_system_error), null);
                    Debugger.logError(TAG, "startSign, onSuccess, mPointsInfoList empty");
                    return;
                }
                // 按天排序
                Collections.sort(info.pointsInfoList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        AccountSingleSignInfo first = (AccountSingleSignInfo) o1;
                        AccountSingleSignInfo second = (AccountSingleSignInfo) o2;
                        return Integer.compare(first.dayIndex, second.dayIndex);
                    }
                });
                List<AccountSingleSignInfo> singleSignInfoList = info.pointsInfoList;
                int index = info.totalSignedDays; // 今天是第几天
                int continueDay = 0; // 连续签到天数
                ArrayList<BaseAccountInfoItem> items = new ArrayList<>();
                // Position totalSignedDays-1 counts as today and gets todaySignedFlag, earlier
                // positions get 1 and later ones 0. Example: totalSignedDays 3 with seven entries
                // gives flags 1, 1, todaySignedFlag, 0, 0, 0, 0 and index 2. With totalSignedDays
                // 10 no position matches, every entry gets 1 and index stays 10.
                for (int i = 0; i < singleSignInfoList.size(); i++) {
                    AccountSingleSignInfo singleSignInfo = singleSignInfoList.get(i);
                    AccountSingleItem singleItem;
                    if (info.totalSignedDays - 1 == i) { // 当天索引就是i(一般情况)
                        index = i;
                        singleItem = new AccountSingleItem(singleSignInfo, info.todaySignedFlag);
                        items.add(singleItem);
                    } else if (info.totalSignedDays - 1 < i){ // 今天之后的天，还未签到
                        singleItem = new AccountSingleItem(singleSignInfo, 0);
                        items.add(singleItem);
                    } else { // 今天之前的天，已经签到
                        singleItem = new AccountSingleItem(singleSignInfo, 1);
                        items.add(singleItem);
                    }
                }

                // Example: 3 days against 7 entries gives continueDay 8 (size plus one) and
                // isSignedToday 0; 10 days against 7 entries gives continueDay 10 and
                // isSignedToday equal to todaySignedFlag, since today lies past the list.
                if (info.totalSignedDays <= info.pointsInfoList.size()) {
                    continueDay = info.pointsInfoList.size() + 1;
                } else {
                    continueDay = info.totalSignedDays;
                }
                int isSignedToday = 0;
                if (info.totalSignedDays > info.pointsInfoList.size()) {
                    isSignedToday = info.todaySignedFlag;
                }
                Debugger.logDebug(TAG, "startSign, onSuccess,continueDay: " + continueDay);
                AccountTotalSignInfo totalSignInfo = new AccountTotalSignInfo(continueDay, info.otherDayPoint,
                        isSignedToday);
                // The total item is appended after all single-day items, so it is always last in
                // the list handed to the dialog.
                AccountTotalItem totalItem = new AccountTotalItem(totalSignInfo);
                items.add(totalItem);
                showSignSuccess(info, index, items);
                reportEvent("sign_info", String.valueOf(info.totalSignedDays));
            } else {
                showSignFailDialog(getContext().getString(R.string.account_login_system_error), null);
                Debugger.logDebug(TAG, "ResponseCode: " + code);
            }
        }

        @Override
        public void onSignFailed(int code, String msg) {
            // Reports the failure at once, then on handler closes the sign dialog and shows a
            // toast, but only while ownerActivity is not finishing.
            Debugger.logDebug(TAG, "userSignFail, code: " + code + ",msg: " + msg);
            reportEvent("sign_status", "sign_fail");
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ownerActivity.isFinishing()) {
                            if (signSuccessDialog != null && signSuccessDialog.isShowing()) {
                                signSuccessDialog.dismiss();
                            }
                            ScreenUtils.showToast(getContext(), R.string.sign_failed, 1);
                        }
                    }
                });
            }
        }
    };

    private void showSignSuccess(final AccountSignPointInfo info, final int index,
                                 final ArrayList<BaseAccountInfoItem> items) {
        // todaySignedFlag 1 reports "sign_more" and 2 "sign_success"; any other value gives an
        // empty string, which reportEvent drops.
        reportEvent("sign_status", info.todaySignedFlag == 1 ? "sign_more" : info.todaySignedFlag == 2 ? "sign_success" : "");
        handler.post(new Runnable() {
            @Override
            public void run() {

                setSignButtonSignState(true);
                int currentPoint;
                // An index inside the list takes that day's points; past the end, for example
                // index 10 with seven entries, it falls back to otherDayPoint.
                if (index <= info.pointsInfoList.size() - 1) {
                    currentPoint = info.pointsInfoList.get(index).point;
                } else {
                    currentPoint = info.otherDayPoint;
                }
                // The dialog is filled only if it is still showing, so closing it before the
                // result arrives means the points are never displayed, although the button still
                // turns signed.
                if (signSuccessDialog != null && signSuccessDialog.isShowing()) {
                    if (!ownerActivity.isFinishing()) {
                        signSuccessDialog.setData(items, info.totalPoint, currentPoint, info.todaySignedFlag == 1);
                        signSuccessDialog.setDialogState(2);
                        signSuccessDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Closes any open sign dialog, reports the failure and shows a single-button dialog; title and
     * message are set only when non-empty, so the null message passed here is skipped.
     */
    private void showSignFailDialog(final String title, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (signSuccessDialog != null) {
                    if (signSuccessDialog.isShowing()) {
                        signSuccessDialog.dismiss();
                    }
                }
                reportEvent("sign_status", "sign_fail");
                Debugger.logDebug(TAG, "showSignFailDialog, onFailed");
                final CustomAlertDialog dialog =
                        CustomAlertDialog.createSingleButtonDialog(getContext());
                if (!TextUtils.isEmpty(title)) {
                    dialog.setTitleText(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    dialog.setMessage(message);
                }
                dialog.setPositiveButton(R.string.account_login_tip_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        });
                // The dialog is built either way but shown only while ownerActivity is not
                // finishing.
                if (!ownerActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Registered only in the click flows, just before checkLogin. A successful login is moved onto
     * the UI thread through ownerActivity, refreshes the card and tells updateListener; a failed
     * one only reports "logged_out".
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener userInfoStatusListener =
            new UserInfoHelper.OnUserInfoStatusChangeListener() {
                @Override
                public void userLoginStatus(final boolean isLogin, final UserInfo userInfo) {
                    if (isLogin) {
                        ownerActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserInfo(true, userInfo);
                                if (updateListener != null) {
                                    updateListener.onLoggedIn();
                                }
                                reportEvent("account_status", "logged_in");
                            }
                        });
                    } else {
                        reportEvent("account_status", "logged_out");
                    }
                }
            };

    public void setNumberInfo(Map<String, Integer> numberInfo) {
        this.mNumberInfo = numberInfo;
    }

    public void setOwnerActivity(Activity activity) {
        this.ownerActivity = activity;
    }

    /**
     * onNameChanged gets the app name when logged out and the user name when logged in; onLoggedIn
     * fires only after a login started from this view's clicks.
     */
    public interface OnUpdateListener {
        void onLoggedIn();

        void onNameChanged(String nickName);
    }

    /**
     * Starts at 0, becomes 1 only after reportTaskCenterEvent saw a pending first-task tip, and
     * returns to 0 once the gift click clears the dot.
     */
    public int getTaskRedState() {
        return taskRedState;
    }

    /**
     * Sends one "select" event carrying a single key/value pair; null statistics or a null or
     * empty key or value drops it silently.
     */
    public void reportEvent(String key, String value) {
        if (pageStatistics == null || key == null || key.isEmpty() || value == null
                || value.isEmpty()) {
            return;
        }

        StatisticsEvent event = pageStatistics.createEvent("select");
        event.putParam(key, value);
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * These hooks fire only once an owner adds this view as an observer to a Lifecycle; stopping
     * closes the loading dialog so it does not outlive the screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        dismissLoadingDialog();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops every pending runnable on handler, including the one-second dismissal and queued
        // sign UI updates, so none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
