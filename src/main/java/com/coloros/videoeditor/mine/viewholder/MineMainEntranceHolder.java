/*
 * Drives the header item of a "mine" page list: the account card, the sign-in button, the optional
 * pictorial and gift entrances, the template and tutorial entrances, and the draft entry. Login
 * state flows from UserInfoHelper listeners into updateUserInfo, which rewrites the name, number,
 * avatar, blurred background and entrance visibility, and starts a sign-status check when the user
 * is logged in. Pressing the sign button leads to startSign, which shows a dialog and requests
 * sign-in. The result listener then orders and flags the daily entries, and showSignResult fills
 * the open dialog with them. Most UI changes are posted to mHandler, which is cleared on
 * ON_DESTROY, and setActivity must be called before any path that uses mActivity.
 */
package com.coloros.videoeditor.mine.viewholder;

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
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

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
import com.coloros.videoeditor.drafts.ui.adapter.DraftAdapter;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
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
import java.util.Map;

/**
 * Handles its own clicks through onClick by matching view ids. It also declares lifecycle methods
 * for ON_STOP and ON_DESTROY, which run only if the holder is registered as a lifecycle observer.
 */
public class MineMainEntranceHolder extends BaseViewHolder implements View.OnClickListener, LifecycleObserver {
    private final static String TAG = "MineMainEntranceHolder";

    // account info
    private View mAccountView;
    /**
     * Last user info handed to updateUserInfo. The long-click copy handler reads it, so it changes
     * whenever login state is re-reported.
     */
    private UserInfo mUserInfo;
    private ImageView mAccountBackground;
    private RoundImageView mAccountIcon;
    private SuitableSizeG2TextView mAccountName;
    private SuitableSizeG2TextView mAccountNumber;
    private Button mSignButton;
    private View mDivider;
    private RelativeLayout mPictorialLayout;

    // entrance type
    private View mMainEntrance;
    public IntelligentView mIntelligentView;
    // intelligent entrance
    private LinearLayout mIntelligentEntrance;
    // draft select entrance
    private SuitableSizeG2TextView mDraftSelect;

    // receive information
    private Map<String, Integer> mStatusMap;
    private DraftAdapter.OnDraftEventCallBack mOnDraftEventCallBack;
    private DraftAdapter.OnDraftViewCallBack mOnDraftViewCallBack;
    private View mRootView;

    /**
     * Host activity injected by setActivity. Click handling, dialog creation, runOnUiThread and
     * isFinishing checks all dereference it.
     */
    private Activity mActivity;

    /**
     * Loading dialog shown while the pictorial app launches. It is non-null only between
     * showLoadingDialog and a dismissLoadingDialog that actually ran.
     */
    private CustomAlertDialog mAlertDialog;

    private MainMineFragmentPageStatistics mPageStatistics;

    private View mGiftView;
    private NearHintRedDot mGiftRedDot;

    // handler
    private Handler mHandler = new Handler();
    // sign result
    private AccountSignSuccessDialog mSignSuccessDialog;
    // sign start time
    private long mSignStartTime;

    /**
     * The statistics object may be null; every reporting path checks for it before use.
     */
    public MineMainEntranceHolder(View itemView, MainMineFragmentPageStatistics statistics) {
        super(itemView);

        mPageStatistics = statistics;
        mRootView = itemView;

        mAccountView = mRootView.findViewById(R.id.mine_account);
        mAccountView.setOnClickListener(this);

        mIntelligentView = new IntelligentView(itemView.getContext());

        mMainEntrance = mRootView.findViewById(R.id.mine_main_entrance);
        // initAccountViews must run before the pictorial check below, because that check uses
        // mPictorialLayout and mAccountIcon, which are only assigned inside it.
        initAccountViews(mAccountView);

        mGiftView = mRootView.findViewById(R.id.mine_main_gift);
        mGiftRedDot = (NearHintRedDot)mGiftView.findViewById(R.id.red_dot_number);
        mGiftView.setOnClickListener(this);

        Debugger.logError(TAG, "MineMainEntranceHolder: ");
        // The pictorial entrance shows only when the device supports the transfer and the
        // "show_mine_pictorial" preference is true. The preference counts as true when it has
        // never been written.
        if ((TripartiteApplicationUtils.isPictorialSupportTransfer(itemView.getContext()))
                && (VideoUtils.getBoolean(itemView.getContext(), "show_mine_pictorial",
                true))) {
            mPictorialLayout.setVisibility(View.VISIBLE);
        } else {
            // With the pictorial row gone, the account card falls back to the "normal" height and
            // icon bottom margin. The casts require the card to sit in a LinearLayout and the icon
            // to sit in a ConstraintLayout.
            mPictorialLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAccountView.getLayoutParams();
            layoutParams.height = (int) mRootView.getContext().getResources().getDimension(R.dimen.main_mine_account_layout_height_normal);
            mAccountView.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) mAccountIcon.getLayoutParams();
            constraintLayoutParams.bottomMargin =(int) mRootView.getContext().getResources().getDimension(R.dimen.main_mine_account_round_image_margin_bottom_normal);
            mAccountIcon.setLayoutParams(constraintLayoutParams);
        }

        // The gift entrance needs pending material tasks. Its red dot appears only while
        // MaterialTaskManage still flags it, and clicking the gift clears that flag.
        if(MaterialTaskManage.getInstance().hasTasks()) {
            mGiftView.setVisibility(View.VISIBLE);
            if(MaterialTaskManage.getInstance().shouldShowAddRedDot()) {
                mGiftRedDot.setVisibility(View.VISIBLE);
                mGiftRedDot.setPointMode(1);
                mGiftRedDot.setPointNumber(1);
            } else {
                mGiftRedDot.setVisibility(View.GONE);
            }
        } else {
            mGiftView.setVisibility(View.GONE);
        }

        // Entrance views are built after the account views, so updateUserInfo can later toggle
        // mIntelligentEntrance and mDivider together.
        initEntranceViews(mMainEntrance);

        // This listener makes every login-state report refresh the header through updateUserInfo.
        // The notify call right after it requests a report, so the header reflects the current
        // state without waiting for a change.
        UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
            @Override
            public void onLoginStatusChanged(boolean isLoggedIn) {
                UserInfo info = UserInfoHelper.getInstance().getUserInfo();
                updateUserInfo(isLoggedIn, info);
            }
        });
        UserInfoHelper.getInstance().notifyLoginStatus();
    }

    /**
     * initAccountViews
     *
     * @param view view
     */
    private void initAccountViews(View view) {
        // manager account info
        mAccountBackground = (ImageView) view.findViewById(R.id.mine_account_background);
        // The icon and the name share one click branch in onClick, which either opens account
        // settings or starts login.
        mAccountIcon = (RoundImageView) view.findViewById(R.id.account_icon);
        mAccountIcon.setOnClickListener(this);
        mAccountName = (SuitableSizeG2TextView) view.findViewById(R.id.account_name);
        mAccountName.setOnClickListener(this);
        mAccountNumber = (SuitableSizeG2TextView) view.findViewById(R.id.account_number);
        // A long press copies the account's soloop id to the clipboard, vibrates for 100 ms, shows
        // a toast and reports a "copy" select event whose value is the user type. An empty id
        // returns at once. Every path returns false, so the long press is never reported as
        // consumed.
        mAccountNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (TextUtil.isEmpty(mUserInfo.getSoloopId())) {
                    return false;
                }

                ClipboardManager clipboard = (ClipboardManager) itemView.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("MineMainEntranceHolder", mUserInfo.getSoloopId());
                    clipboard.setPrimaryClip(clip);
                    Vibrator vibrator = (Vibrator) itemView.getContext()
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(100);
                    }

                    String toast = itemView.getContext().getString(R.string.has_copied_to_clipboard);
                    ScreenUtils.showToast(itemView.getContext(), toast, Toast.LENGTH_LONG);

                    if (mPageStatistics != null) {
                        StatisticsEvent event = mPageStatistics.createEvent("select");
                        event.putParam("item_id", "copy");
                        event.putParam("item_value", String.valueOf(mUserInfo.getUserType()));
                        mPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                    }
                }
                return false;
            }
        });
        // The number text is small, so its touch area is widened by the dp_2 dimension on top and
        // the dp_5 dimension on the right and bottom, with no change on the left.
        float touchBound5 = itemView.getContext().getResources().getDimension(R.dimen.dp_5);
        float touchBound2 = itemView.getContext().getResources().getDimension(R.dimen.dp_2);
        expandTouchArea(mAccountNumber, 0, touchBound2, touchBound5, touchBound5);

        mSignButton = (Button) view.findViewById(R.id.btn_setting_account_sign);
        mPictorialLayout = (RelativeLayout) view.findViewById(R.id.mine_pictorial_layout);
        mSignButton.setOnClickListener(this);
        mPictorialLayout.setOnClickListener(this);

        // The sign button stays visible only for an oversea user with the gallery installed and
        // when both brand checks in SystemUtils are false. Failing any one of these conditions
        // hides it.
        boolean isOversea = SystemUtils.isOverseaUser();
        boolean isInstall =  DeviceUtil. isGalleryInstalled();
        boolean isOverseaFastSystem = SystemUtils.isOnePlus();
        boolean isRealmeBrand = SystemUtils.isRealmeBrand();

        if (!isOversea || !isInstall || isOverseaFastSystem || isRealmeBrand) {
            mSignButton.setVisibility(View.GONE);
        }
        mDivider = view.findViewById(R.id.mine_account_divide);
    }

    /**
     * initEntranceViews
     *
     * @param view view
     */
    private void initEntranceViews(View view) {
        // intelligent entrance
        mIntelligentEntrance = (LinearLayout) view.findViewById(R.id.mine_intelligent_entrance);
        // initIntelligentItems must fill mIntelligentView before addIntelligentItems reads its
        // view list.
        initIntelligentItems();
        addIntelligentItems(mIntelligentEntrance);
        // draft entrance
        mDraftSelect = (SuitableSizeG2TextView) view.findViewById(R.id.mine_draft_select);
        mDraftSelect.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Ids 0 and 1 are the same numbers passed to addEntrance in
     * initIntelligentItems, so they are checked alongside resource ids. A view whose id matches no
     * branch does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_icon || v.getId() == R.id.account_name) {
            // Installs a login listener for this click and then asks UserInfoHelper to report the
            // state to it. A logged-in user goes to account settings. A logged-out user starts
            // login, but only when a network is available; otherwise a no-network toast is shown.
            UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                @Override
                public void onLoginStatusChanged(boolean isLogin) {
                    if (isLogin) {
                        UserInfoHelper.getInstance().openAccountSettings();
                        reportEvent("item_id", "log_in");
                    } else {
                        reportEvent("item_id", "log_out");

                        if (!NetworkUtils.isConnected(itemView.getContext())) {
                            ScreenUtils.showToast(itemView.getContext(), R.string.template_operation_no_network,
                                    Toast.LENGTH_LONG);
                            Debugger.logDebug(TAG, "has no network connect!");
                            return;
                        }

                        // Registering loginStatusListener before checkLogin lets the login outcome
                        // refresh the header and notify the draft callback.
                        UserInfoHelper.getInstance().addUserInfoListener(loginStatusListener);
                        UserInfoHelper.getInstance().checkLogin(mActivity, true);
                    }
                }
            });

            UserInfoHelper.getInstance().notifyLoginStatus();
        } else if (v.getId() == R.id.btn_setting_account_sign) {
            // Login is attempted only when the user is logged out and online. Every other case
            // calls startSign, including a logged-out user with no network. The "sign" event is
            // reported on every press, whatever the outcome.
            UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                @Override
                public void onLoginStatusChanged(boolean isLoggedIn) {
                    if (!isLoggedIn && NetworkUtils.isConnected(itemView.getContext())) {
                        UserInfoHelper.getInstance().addUserInfoListener(loginStatusListener);
                        UserInfoHelper.getInstance().checkLogin(mActivity, true);
                    } else {
                        startSign();
                    }
                }
            });
            UserInfoHelper.getInstance().notifyLoginStatus();
            reportEvent("item_id", "sign");
        } else if (v.getId() == R.id.mine_draft_select) {
            // Event code 0 with a null payload is what the draft entry sends. Event codes 1 and 2
            // are sent from the login paths below.
            if (mOnDraftEventCallBack != null) {
                mOnDraftEventCallBack.onDraftEvent(0, null);
            }

            reportEvent("item_id", "draft");
        } else if (v.getId() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("publish", false);
            bundle.putInt("videoType", 1);
            ActivityUtils.openReleaseTemplate(bundle);

            reportEvent("item_id", "tutorial");
        } else if (v.getId() == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("publish", false);
            bundle.putInt("videoType", 0);
            ActivityUtils.openReleaseTemplate(bundle);

            reportEvent("item_id", "template");
        }  else if (v.getId() == R.id.mine_pictorial_layout) {

            // When the pictorial package is not installed the click only logs, so no loading
            // dialog or statistics event is produced.
            if (!AppUtil.getInstance().getAppGlobal().isAppInstalled(
                    itemView.getContext(), TripartiteApplicationUtils.getPictorialPackage())) {
                Debugger.logDebug(TAG, "not install pictorial.");
                return;
            }

            Intent intent = new Intent();

            // The loading dialog is shown before the launch and closes itself after 1000 ms,
            // whether or not the activity starts.
            showLoadingDialog();
            Debugger.logDebug(TAG, "onClick,pictorial url =" + "pictorial://pictorial.com/app/main?tabIndex=3&openFrom=soloop");

            intent.setData(Uri.parse("pictorial://pictorial.com/app/main?tabIndex=3&openFrom=soloop"));
            // startActivity throws when no installed activity handles the pictorial URI. That
            // exception is logged here and the click still reports "lock_homepage".
            try {
                itemView.getContext().startActivity(intent);
            } catch (Exception e) {
                Debugger.logError(TAG, "Exception e:" + e.getMessage());
            }

            reportEvent("item_id", "lock_homepage");
        } else if (v.getId() == R.id.mine_main_gift) {
            // Clearing the flag in MaterialTaskManage keeps the red dot hidden when the header is
            // rebuilt, not only in this view.
            MaterialTaskManage.getInstance().setShowAddRedDot(false);
            mGiftRedDot.setVisibility(View.GONE);
            Intent intent = new Intent(mActivity, MaterialTaskCoreActivity.class);

            mActivity.startActivity(intent);
        }
    }


    /**
     * Creates the dialog only when none is held, so repeated taps within the 1000 ms window do not
     * stack dialogs or extra timers. The delayed dismissal goes through mHandler, so onDestroy
     * cancels it.
     */
    private void showLoadingDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = CustomDialogHelper.createLoadingDialog(mActivity, mActivity.getResources()
                    .getString(R.string.loading), null);
            mAlertDialog.show();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            }, 1000);
        }
    }

    /**
     * Nulling the field after dismissal lets the next showLoadingDialog build a new dialog. When
     * the activity is finishing, neither step happens.
     */
    public void dismissLoadingDialog() {
        if (mAlertDialog != null && !mActivity.isFinishing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
    @Override
    public CharSequence getContentDescription() {
        return null;
    }

    /**
     * Ignores both arguments and only hands the root view to the draft view callback, when one is
     * set.
     */
    @Override
    public void bindData(Object data, int position) {
        if (mOnDraftViewCallBack != null) {
            mOnDraftViewCallBack.onDraftView(mRootView);
        }
    }

    /**
     * initIntelligentItems
     */
    private void initIntelligentItems() {
        // Quantity 0 selects the plural form that the current locale uses for zero. The template
        // entrance is added first with number 1, then the tutorial entrance with number 0.
        String videoTemp = itemView.getContext().getResources().getQuantityString(R.plurals.make_same_video_template, 0);
        mIntelligentView.addEntrance(1,
                videoTemp, 0);
        String videoTutorial = itemView.getContext().getResources().getQuantityString(R.plurals.make_same_video_tutorial, 0);
        mIntelligentView.addEntrance(0,
                videoTutorial, 0);
    }

    /***
     * @param touchArea specific views
     * @param left expand length
     * @param top expand length
     * @param right expand length
     * @param bottom expand length
     */
    private void expandTouchArea(final View touchArea, final float left, final float top, final float right,
            final float bottom) {
        // Returns silently when there is no view or when its parent is not a View, since only a
        // View parent can hold a TouchDelegate.
        if (touchArea == null) {
            return;
        }

        if (!View.class.isInstance(touchArea.getParent())) {
            return;
        }

        // Posting defers the work until the view has been laid out, because getHitRect before
        // layout would give an empty rectangle.
        touchArea.post(new Runnable() {

            @Override
            public void run() {
                // Each side is pushed outward by its amount and truncated to int. For example, a
                // hit rect of (100, 40, 300, 80) with left 0, top 4, right 10 and bottom 10
                // becomes (100, 36, 310, 90). Setting the delegate replaces any delegate the
                // parent already had.
                Rect bounds = new Rect();
                touchArea.getHitRect(bounds);
                bounds.top = (int) (bounds.top - top);
                bounds.bottom = (int) (bounds.bottom + bottom);
                bounds.left = (int) (bounds.left - left);
                bounds.right = (int) (bounds.right + right);
                ((View) touchArea.getParent()).setTouchDelegate(new TouchDelegate(bounds, touchArea));
            }

        });
    }

    /**
     * Each entrance gets width 0 and weight 1, so all entrances share the row width equally. Each
     * one also registers this holder as its click listener.
     */
    private void addIntelligentItems(LinearLayout intelligentLayout) {
        for (int i = 0; i < mIntelligentView.getViews().size(); i++) {
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            textParam.weight = 1;
            intelligentLayout.addView(mIntelligentView.getViews().get(i), textParam);
            mIntelligentView.getViews().get(i).setOnClickListener(this);
            // A split view follows every entrance, giving 2n children for n entrances. Removing
            // index 2n−1 drops the trailing one; for 2 entrances the children are entry, split,
            // entry, split, and index 3 is removed. This index is the last child only if the
            // layout started empty.
            intelligentLayout.addView(mIntelligentView.inflateSplitView());
        }
        // drop the trailing split view
        intelligentLayout.removeViewAt(mIntelligentView.getViews().size() * 2 - 1);
    }


    /**
     * Receives the result of checkSign. A success updates the sign button, while a failure is only
     * logged and leaves the button unchanged.
     */
    private UserInfoHelper.OnUserSignStatusListener mSignStatusListener = new
            UserInfoHelper.OnUserSignStatusListener() {
                @Override
                public void onSignStatusChanged(boolean isSigned) {
                    Debugger.logDebug(TAG, "check sign success!");
                    updateSignButton(isSigned);
                }

                @Override
                public void onSignStatusFailed(int errorCode, String msg) {
                    Debugger.logDebug(TAG, "check sign fail!" + " code = " + errorCode + ", msg = " + msg);
                }
            };

    /**
     * Set by startSign just before requestSignIn, so each sign response arrives here. Only code
     * 200 with a non-empty day list produces a result; any other response shows the system-error
     * dialog.
     */
    private UserInfoHelper.OnUserSignResultListener mSignResultListener = new UserInfoHelper.OnUserSignResultListener
            () {
        @Override
        public void onSignSuccess(AccountSignPointInfo accountSignPointInfo, int code) {
            Debugger.logDebug(TAG, "startSign, onSuccess," +
                    "cost time: " + (System.currentTimeMillis() - mSignStartTime));
            if (code == 200) {
                Debugger.logDebug(TAG, "startSign, onSuccess, accountSignPointInfo:" +
                        JsonUtil.toJson(accountSignPointInfo));
                if (accountSignPointInfo.pointsInfoList == null || accountSignPointInfo.pointsInfoList.isEmpty()) {
                    showSignFailDialog(itemView.getContext().getString(R.string.account_login_system_error), null);
                    Debugger.logError(TAG, "startSign, onSuccess, mPointsInfoList empty");
                    return;
                }

                // Entries are sorted by dayIndex ascending, so list position i matches the i-th
                // day of the cycle that the flag loop below relies on.
                Collections.sort(accountSignPointInfo.pointsInfoList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareSignInfo((AccountSingleSignInfo) o1, (AccountSingleSignInfo) o2);
                    }

                    public int compareSignInfo(AccountSingleSignInfo single1,
                                               AccountSingleSignInfo single2) {
                        return Integer.compare(single1.dayIndex, single2.dayIndex);
                    }
                });

                // Starts at totalSignedDays and changes only when a list position equals
                // totalSignedDays−1. When the total exceeds the list size, the value stays past
                // the end, and showSignResult then uses otherDayPoint.
                int currentIndex = accountSignPointInfo.totalSignedDays;
                int todaySignedFlag = 0;
                ArrayList<BaseAccountInfoItem> accountItems = new ArrayList<>();
                // Days before today get flag 1, today gets the server's todaySignedFlag, and later
                // days get 0. With 7 entries and 3 signed days, indexes 0–1 get 1, index 2 gets
                // today's flag, indexes 3–6 get 0, and currentIndex becomes 2. With 0 signed days
                // no index matches, every entry gets 0, and currentIndex stays 0.
                for (int i = 0; i < accountSignPointInfo.pointsInfoList.size(); i++) {
                    AccountSingleSignInfo singleInfo = accountSignPointInfo.pointsInfoList.get(i);
                    if (accountSignPointInfo.totalSignedDays - 1 == i) {
                        accountItems.add(new AccountSingleItem(singleInfo, accountSignPointInfo.todaySignedFlag));
                        currentIndex = i;
                    } else if (accountSignPointInfo.totalSignedDays - 1 < i) {
                        accountItems.add(new AccountSingleItem(singleInfo, 0));
                    } else {
                        accountItems.add(new AccountSingleItem(singleInfo, 1));
                    }
                }

                // The summary row shows size+1 while the streak fits the list, and the real total
                // once it runs past. With 7 entries, 5 signed days give 8 and 9 signed days give
                // 9. Today's flag moves into the summary row only in the second case, because then
                // no single day carries it.
                int continueDays;
                if (accountSignPointInfo.totalSignedDays <= accountSignPointInfo.pointsInfoList.size()) {
                    continueDays = accountSignPointInfo.pointsInfoList.size() + 1;
                } else {
                    continueDays = accountSignPointInfo.totalSignedDays;
                }
                if (accountSignPointInfo.totalSignedDays > accountSignPointInfo.pointsInfoList.size()) {
                    todaySignedFlag = accountSignPointInfo.todaySignedFlag;
                }
                Debugger.logDebug(TAG, "startSign, onSuccess,continueDay: " + continueDays);
                accountItems.add(new AccountTotalItem(new AccountTotalSignInfo(continueDays,
                        accountSignPointInfo.otherDayPoint, todaySignedFlag)));
                // Passing currentIndex tells showSignResult which day's points to display as
                // today's points.
                showSignResult(accountSignPointInfo, currentIndex, accountItems);
                reportEvent("sign_info", String.valueOf(accountSignPointInfo.totalSignedDays));
            } else {
                showSignFailDialog(itemView.getContext().getString(R.string.account_login_system_error), null);
                Debugger.logDebug(TAG, "ResponseCode: " + code);
            }
        }

        // Network or request failures show the login-failed title with the network-failed message,
        // which closes any open sign dialog first.
        @Override
        public void onSignFailed(int errorCode, String msg) {
            Debugger.logDebug(TAG, "userSignFail, code: " + errorCode + ",msg: " + msg);
            showSignFailDialog(itemView.getContext().getString(R.string.account_login_failed),
                    itemView.getContext().getString(R.string.editor_caption_network_failed));
        }
    };


    /**
     * Added to UserInfoHelper before login is started from onClick. UI work runs through
     * runOnUiThread, whatever thread delivers the callback. A logged-out result only reports the
     * event.
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener loginStatusListener =
            new UserInfoHelper.OnUserInfoStatusChangeListener() {
                @Override
                public void userLoginStatus(final boolean isLogin, final UserInfo userInfo) {
                    if (isLogin) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserInfo(isLogin, userInfo);

                                if (mOnDraftEventCallBack != null) {
                                    // Event code 2 with a null payload tells the draft owner that
                                    // a login just completed, after the header has been refreshed.
                                    mOnDraftEventCallBack.onDraftEvent(2, null);
                                }

                                reportEvent("account_status", "logged_in");
                            }
                        });
                    } else {
                        reportEvent("account_status", "logged_out");
                    }
                }
            };

    /**
     * updateUserInfo
     * @param isLogin whether the user is logged in
     * @param userInfo user info
     */
    public void updateUserInfo(boolean isLogin, UserInfo userInfo) {
        // Any userInfo is stored, even when logged out, since the copy handler reads it. Logged
        // in, user type 0 shows the intelligent entrance only when overseasUgcJoin is non-zero.
        // Types 1 and 2 always show it, and other types leave visibility as it was.
        Debugger.logDebug(TAG, "updateUserInfo, isLogin = " + isLogin);
        mUserInfo = userInfo;
        if (isLogin) {
            switch (userInfo.getUserType()) {
                case 0:
                    if (userInfo.getOverseasUgcJoin() == 0) {
                        mIntelligentEntrance.setVisibility(View.GONE);
                        mDivider.setVisibility(View.VISIBLE);
                    } else {
                        mIntelligentEntrance.setVisibility(View.VISIBLE);
                        mDivider.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                case 2:
                    mIntelligentEntrance.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Event code 1 carries the display name: the user name when logged in, the app name
            // when logged out.
            if (mOnDraftEventCallBack != null) {
                mOnDraftEventCallBack.onDraftEvent(1,
                        userInfo.getUserName());
            }
            String userId = itemView.getContext().getString(R.string.account_soloop_number, userInfo.getSoloopId());
            mAccountName.setText(userInfo.getUserName());
            mAccountNumber.setText(userId);
            // The default head icon is used as the placeholder. When the avatar is ready, it fills
            // the icon and a blurred copy with radius 25 fills the background, matching the
            // logged-out path below.
            ImageLoader.getInstance().loadGifWithListener(itemView.getContext(), userInfo.getAvatarUrl(),
                    itemView.getContext().getResources().getDrawable(R.drawable.account_head_icon, null), new ImageLoader.OnBitmapDownloadListener() {
                @Override
                public void onResourceReady(Drawable drawable) {
                    mAccountIcon.setImageDrawable(drawable);
                    Bitmap bd = BitmapUtils.blurDrawable(itemView.getContext(), drawable, 25.0F);
                    mAccountBackground.setImageBitmap(bd);
                }
            });
            // The sign-status check runs only on the logged-in path. The logged-out path resets
            // the button to the unsigned look instead.
            checkSign();
        } else {
            // The logged-out look hides the intelligent entrance, shows the divider, prompts the
            // user to log in and uses the blurred default icon as the background.
            mIntelligentEntrance.setVisibility(View.GONE);
            mDivider.setVisibility(View.VISIBLE);
            if (mOnDraftEventCallBack != null) {
                mOnDraftEventCallBack.onDraftEvent(1,
                        mRootView.getContext().getString(R.string.app_name_new));
            }
            mAccountName.setText(itemView.getContext().getString(R.string.click_to_login_in));
            mAccountNumber.setText(itemView.getContext().getString(R.string.account_experience_more));
            mAccountIcon.setImageDrawable(itemView.getContext().getResources()
                    .getDrawable(R.drawable.account_head_icon, null));
            mDivider.setVisibility(View.VISIBLE);
            updateSignButton(false);
            Bitmap bd = BitmapUtils.blurDrawable(itemView.getContext(), itemView.getContext()
                    .getResources().getDrawable(R.drawable.account_head_icon, null), 25.0F);
            mAccountBackground.setImageBitmap(bd);
        }

        // Runs on both paths, so every login-state report resets the log upload URL from the
        // device id.
        UnifiedXlogUploadUtils.getInstance().setUploadUrl(SystemUtils.getBuuid());
    }

    /**
     * checkSign
     */
    private void checkSign() {
        // Only oversea users are checked. The listener is set before initLoginState so the status
        // it produces reaches updateSignButton.
        if (SystemUtils.isOverseaUser()) {
            Debugger.logDebug(TAG, "checkSign");
            UserInfoHelper.getInstance().setSignStatusListener(mSignStatusListener);
            UserInfoHelper.getInstance().initLoginState();
        }
    }

    /**
     * update sign button
     *
     * @param isSigned whether is signed
     */
    private void updateSignButton(final boolean isSigned) {
        // Posted to mHandler, which runs on the looper of the thread that built the holder, so
        // callers on any thread may use it. The signed look also forces white text.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isSigned) {
                    mSignButton.setText(R.string.account_already_login);
                    mSignButton.setBackground(itemView.getContext()
                            .getDrawable(R.drawable.account_already_sign_background));
                    mSignButton.setTextColor(Color.WHITE);
                } else {
                    mSignButton.setText(R.string.account_login);
                    mSignButton.setBackground(itemView.getContext()
                            .getDrawable(R.drawable.mine_account_sign_background));
                }
            }
        });
    }

    /**
     * Drops the report when there is no statistics object or when the key or value is null or
     * empty. For example, showSignResult passes "" for a todaySignedFlag other than 1 or 2, and
     * nothing is sent.
     */
    private void reportEvent(String key, String value) {
        if (mPageStatistics != null) {
            if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
                return;
            }

            StatisticsEvent event = mPageStatistics.createEvent("select");
            event.putParam(key, value);
            mPageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    /**
     * setStatusMap
     *
     * @param map status map
     */
    public void setStatusMap(Map<String, Integer> map) {
        mStatusMap = map;
    }

    /**
     * setActivity
     *
     * @param activity activity
     */
    public void setActivity(Activity activity) {
        // Must be called before clicks, sign results or login callbacks, because these dereference
        // mActivity without a null check.
        mActivity = activity;
    }

    /**
     * setDraftEventCallBack
     *
     * @param callBack callBack
     */
    public void setDraftEventCallBack(DraftAdapter.OnDraftEventCallBack callBack) {
        mOnDraftEventCallBack = callBack;
    }

    /**
     * setDraftViewCallBack
     *
     * @param callBack callBack
     */
    public void setDraftViewCallBack(DraftAdapter.OnDraftViewCallBack callBack) {
        mOnDraftViewCallBack = callBack;
    }

    /**
     * Closes the loading dialog when the host stops, so it does not outlive the visible screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        dismissLoadingDialog();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Removes every pending runnable, including the delayed loading-dialog dismissal and any
        // posted sign updates.
        mHandler.removeCallbacksAndMessages(null);
    }

    // start sign
    private void startSign() {
        // The start time is read by the success callback to log how long the request took.
        Debugger.logDebug(TAG, "startSign, begin signing");
        mSignStartTime = System.currentTimeMillis();
        // The listener must be in place before the request so the response is routed to
        // mSignResultListener.
        UserInfoHelper.getInstance().setSignResultListener(mSignResultListener);
        UserInfoHelper.getInstance().requestSignIn();

        // Any earlier sign dialog is closed and replaced, so at most one is held. The new one is
        // shown at once, and the result later fills it.
        if (mSignSuccessDialog != null) {
            mSignSuccessDialog.dismiss();
        }
        mSignSuccessDialog = new AccountSignSuccessDialog(mRootView.getContext());
        mSignSuccessDialog.setStatistics(mPageStatistics);
        mSignSuccessDialog.setOwnerActivity(mActivity);
        if (!mActivity.isFinishing()) {
            mSignSuccessDialog.show();
        }
    }

    // show sign result
    private void showSignResult(final AccountSignPointInfo accountSignPointInfo, final int todaySignedIndex,
                                final ArrayList<BaseAccountInfoItem> accountItems) {
        // Flag 1 reports "sign_more" and flag 2 reports "sign_success". Any other flag is skipped
        // by reportEvent.
        reportEvent("sign_status",
            accountSignPointInfo.todaySignedFlag == 1 ? "sign_more" :
                (accountSignPointInfo.todaySignedFlag == 2 ? "sign_success" : ""));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSignButton(true);
                int todayPoint;
                // Today's points come from the list when the index is within it, and from
                // otherDayPoint once the streak passes the list. With 7 entries, index 2 uses
                // entry 2's point, while index 9 uses otherDayPoint.
                if (todaySignedIndex <= accountSignPointInfo.pointsInfoList.size() - 1) {
                    todayPoint = accountSignPointInfo.pointsInfoList.get(todaySignedIndex).point;
                } else {
                    todayPoint = accountSignPointInfo.otherDayPoint;
                }
                // The result is shown only if the dialog from startSign is still open and the
                // activity is alive. A dialog the user already closed gets no data. The last
                // argument to setData is true only when todaySignedFlag is 1.
                if (mSignSuccessDialog != null && (mSignSuccessDialog.isShowing()
                        && !mActivity.isFinishing())) {
                    mSignSuccessDialog.setData(accountItems, accountSignPointInfo.totalPoint, todayPoint,
                            accountSignPointInfo.todaySignedFlag == 1);
                    mSignSuccessDialog.setDialogState(2);
                    mSignSuccessDialog.show();
                }
            }
        });
    }

    /**
     * Posted through mHandler, so both callbacks can use it from any thread. The sign dialog is
     * closed before the single-button alert appears.
     */
    private void showSignFailDialog(final String title, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSignSuccessDialog != null && mSignSuccessDialog.isShowing()) {
                    mSignSuccessDialog.dismiss();
                }
                Debugger.logDebug(TAG, "showSignFailDialog, onFailed");
                // Empty or null texts are left unset. The system-error path passes a null message,
                // so that alert shows only a title.
                final CustomAlertDialog dialog = CustomAlertDialog.createSingleButtonDialog(itemView.getContext());
                if (!TextUtils.isEmpty(title)) {
                    dialog.setTitleText(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    dialog.setMessage(message);
                }
                dialog.setPositiveButton(R.string.account_login_tip_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                // The alert is skipped when the activity is finishing, although the sign dialog
                // has already been dismissed above.
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }
}
