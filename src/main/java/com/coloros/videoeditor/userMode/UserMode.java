/*
 * Keeps the app's three-state user mode (complete, guest, locked) in a private preferences file,
 * and offers a dialog that asks the user to turn on full functionality. The constructor derives
 * the state from two stored booleans. enterUserMode and exitUserMode rewrite those booleans, and
 * the query methods read only the in-memory volatile field. checkCompleteMode resolves at once
 * when the global user mode is already locked. Otherwise it shows the dialog on the main thread,
 * where agreeing calls exitUserMode, records the cartoon agreement, checks login and emits true.
 * The dialog's display and each button choice are reported through popup statistics when a page id
 * and source are known.
 */
package com.coloros.videoeditor.userMode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.userMode.IUserMode;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.permission.PolicyLinkMovementMethod;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PopupWindowStatistics;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserMode implements IUserMode {
    /**
     * Stored as false once enterUserMode has run; a missing key reads as true.
     */
    private static final String KEY_GUEST_MODE = "shared_preferences_key_guest_mode";
    /**
     * Stored as false by exitUserMode and reset to true by enterUserMode; a missing key reads as
     * true.
     */
    private static final String KEY_PRIVACY_POLICY_SHOW = "privacy_policy_alert_should_show";
    private static final String NAME_PRIVACY = "privacy_policy_alert";
    private static final String TAG = "UserMode";
    private static final int USER_MODE_COMPLETE = 0;
    private static final int USER_MODE_LOCK = 1;
    private static final int USER_MODE_GUEST = 2;

    /**
     * The query methods read this without locking; volatile makes a write from one thread visible
     * to readers on another.
     */
    private volatile int userMode;
    private final SharedPreferences prefs;

    /**
     * Both keys default to true, so a fresh install starts in USER_MODE_COMPLETE. The lock check
     * runs second and wins: guest key false plus policy key false gives USER_MODE_LOCK (1), while
     * guest key false alone gives USER_MODE_GUEST (2).
     */
    public UserMode(final Context context) {
        this.prefs = context.getSharedPreferences(NAME_PRIVACY, Context.MODE_PRIVATE);
        this.userMode = USER_MODE_COMPLETE;
        if (!this.prefs.getBoolean(KEY_GUEST_MODE, true)) {
            this.userMode = USER_MODE_GUEST;
        }
        if (!this.prefs.getBoolean(KEY_PRIVACY_POLICY_SHOW, true)) {
            this.userMode = USER_MODE_LOCK;
        }
        Debugger.logDebug(TAG, "userMode = " + this.userMode);
    }

    /**
     * Depends only on the system region check, not on the stored state.
     */
    @Override
    public boolean isUserModeEnabled() {
        return SystemUtils.isOverseaUser();
    }

    @Override
    public void enterUserMode() {
        // Writing the policy key back to true means the next constructor run sees only the guest
        // key as false and restores USER_MODE_GUEST instead of USER_MODE_LOCK.
        this.userMode = USER_MODE_GUEST;
        this.prefs.edit().putBoolean(KEY_GUEST_MODE, false).apply();
        this.prefs.edit().putBoolean(KEY_PRIVACY_POLICY_SHOW, true).apply();
        Debugger.logDebug(TAG, "change userMode to "
                             + this.userMode
                             + " on "
                             + Thread.currentThread().getName()
                             + "，now is USER_MODE_GUEST and not USER_MODE_COMPLETE any more!!");
    }

    @Override
    public void exitUserMode() {
        // Already locked: the preference write is skipped.
        if (this.userMode == USER_MODE_LOCK) {
            return;
        }
        // With the policy key false, the constructor restores USER_MODE_LOCK on the next start
        // whatever the guest key holds.
        this.userMode = USER_MODE_LOCK;
        this.prefs.edit().putBoolean(KEY_PRIVACY_POLICY_SHOW, false).apply();
        Debugger.logDebug(TAG, "change userMode to "
                             + this.userMode
                             + " on "
                             + Thread.currentThread().getName());
    }

    @Override
    public boolean isUserModeLocked() {
        return this.userMode == USER_MODE_LOCK;
    }

    /**
     * True only while the field still holds USER_MODE_COMPLETE: both keys read true at
     * construction and neither enterUserMode nor exitUserMode has run since.
     */
    @Override
    public boolean isUserModeSupported() {
        return this.userMode == USER_MODE_COMPLETE;
    }

    /**
     * Uses isQuickly false, which is passed on to the login check after the user agrees.
     */
    @Override
    public Single<Boolean> checkUserModeAsync(final Context context, final String source) {
        return checkCompleteMode(context, source, false);
    }

    public static Single<Boolean> checkCompleteMode(
            final Context context, final String source, final boolean isQuickly) {
        // The lock flag comes from the app-global IUserMode instance, not from this object, so the
        // static method needs no UserMode reference.
        return Single.<Boolean>create(emitter -> {
            Boolean privacyAgreed =
                    AppUtil
                        .getInstance()
                        .getAppGlobal()
                        .getUserMode()
                        .isUserModeLocked();
            emitter.onSuccess(privacyAgreed);
        }).flatMap(privacyAgreed -> {
            // A locked mode means the user has already agreed through the dialog (exitUserMode
            // sets it), so no dialog is shown.
            if (privacyAgreed) {
                return Single.just(true);
            } else {
                return showEnableCompleteModeDialog(context, source, isQuickly);
            }
        });
    }

    public static Single<Boolean> showEnableCompleteModeDialog(
            final Context context, final String source, final boolean isQuickly) {
        // A context that is not an Activity, or an Activity that is finishing, cannot host the
        // dialog, so the result is false and nothing is shown.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return Single.just(false);
        }
        // prePageId is the top activity's simple class name; with no top activity it stays null
        // and every statistics report for this dialog is skipped.
        final Activity activity = ActivityLifeCircle.getInstance().getTopActivity();
        final String prePageId =
                (activity != null)
                    ? activity.getClass().getSimpleName()
                    : null;
        // The one-element array lets the create lambda hand the dialog to doFinally, which runs
        // outside that lambda.
        final CustomAlertDialog[] refDialogs = new CustomAlertDialog[1];
        // subscribeOn and observeOn the main thread make dialog creation and delivery of the
        // result both happen on the UI thread.
        return Single
            .<Boolean>create(emitter -> {
                CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
                refDialogs[0] = dialog;
                dialog.setTitle(R.string.user_agreement_enable_complete_function);
                dialog.setMessage(context.getString(
                        R.string.user_agreement_agree_to_enable_complete_function,
                        context.getString(R.string.user_agreement_soloop_personal_infomation_protection_policy)));
                // A Single takes only its first onSuccess, so this false is ignored when a button
                // has already emitted; it decides the result only when the dialog closes without a
                // button.
                dialog.setOnDismissListener(dialogInterface -> {
                    // 关闭或注销弹窗不更新本地
                    emitter.onSuccess(false);
                });
                // Agreeing locks the global user mode first, so a later checkCompleteMode resolves
                // to true without a dialog.
                dialog.setPositiveButton(R.string.user_agreement_agree_and_enable, (dialogInterface, which) -> {
                    AppUtil
                        .getInstance()
                        .getAppGlobal()
                        .getUserMode()
                        .exitUserMode();
                    reportEnableCompleteStatistics(context, prePageId, "true", source);
                    PrefUtils.setEditorCartoonAgreement(context, true);
                    UserInfoHelper.getInstance().checkLogin(context, isQuickly);
                    emitter.onSuccess(true);
                });
                dialog.setNegativeButton(R.string.user_agreement_disagree_temporarily, (dialogInterface, which) -> {
                    reportEnableCompleteStatistics(context, prePageId, "false", source);
                    emitter.onSuccess(false);
                });
                dialog.show();

                // The message text set above is replaced after show with a sequence built by
                // PrivacyPolicyAlert, and the view gets PolicyLinkMovementMethod to handle the
                // policy name inside it.
                TextView messageView = dialog.getMessageView();
                Debugger.logDebug(TAG, "showEnableCompleteModeDialog messageView:" + messageView);
                if (messageView != null && (context instanceof Activity)) {
                    messageView.setMovementMethod(new PolicyLinkMovementMethod());
                    CharSequence privateSequence =
                            PrivacyPolicyAlert.getPrivateSequence(
                                (Activity) context,
                                R.string.user_agreement_agree_to_enable_complete_function,
                                new int[]{R.string.user_agreement_soloop_personal_infomation_protection_policy},
                                messageView);
                    messageView.setText(privateSequence);
                }
                // Called with a null isAgree, which reports oper_type "0" for the dialog being
                // shown; button taps report "1" together with value_select.
                reportEnableCompleteStatistics(context, prePageId, null, source);
            }).doFinally(() -> {
                // Runs on success or disposal and dismisses the dialog unless it dismisses itself,
                // so a disposed Single leaves no dialog on screen.
                if ((refDialogs[0] != null) && !refDialogs[0].isAutoDismiss()) {
                    refDialogs[0].dismiss();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void reportEnableCompleteStatistics(
            final Context context, final String pageId, final String isAgree, final String functionType) {
        // Without a source or a page id, no event is sent.
        if ((functionType == null) || (pageId == null)) {
            return;
        }
        PopupWindowStatistics popupWindowStatistics = new PopupWindowStatistics();
        popupWindowStatistics.initWithStartTime(context, AppLaunchStatistics.getInstance().getStartTimestamp());
        // The page id is mapped through StatisticsHelper before it is set as the previous page.
        String prePageId = StatisticsHelper.getPrePageIdOf(pageId);
        popupWindowStatistics.setPrePageId(prePageId);
        StatisticsEvent event = popupWindowStatistics.createEvent("popup");
        if (isAgree != null) {
            event.putParam("value_select", isAgree);
            event.putParam("oper_type", "1");
        } else {
            event.putParam("oper_type", "0");
        }
        event.putParam("full_function_inquiry", "full_function_inquiry");
        event.putParam("item_id", "full_function_inquiry");
        // The policy version is converted to a string by concatenation.
        event.putParam("policy_version", ServerConfigManager.getVersion() + "");
        event.putParam("function_type", functionType);
        popupWindowStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }
}
