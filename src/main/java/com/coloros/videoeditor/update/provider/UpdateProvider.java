/*
 * Decides, when a template needs a newer app, whether to show an update dialog, a snackbar or a
 * toast, and records popup statistics for each. showUpdateDialog first reads
 * VersionUpdateManager's updating and download flags, lazily builds the template and reminder
 * dialogs, then subscribes to the manager's version check and routes the result through
 * notifyCheckResult. The dialog reports back through onShowUpdate, onDismissUpdate and onDismiss,
 * which save or drop the tab and feed pair held in mInterestedFeedInfo and release the dialogs.
 * The page id and statistics sink come from ignoreVersion and setStatistics and are read by both
 * report methods.
 */
package com.coloros.videoeditor.update.provider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.coloros.common.utils.ColorSupportUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor._api.IUpdateProvider;
import com.coloros.videoeditor.editor.pojo.update.InterestedFeedInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.update.TemplateNeedNewerVersionApkDialog;
import com.coloros.videoeditor.update.UpdateLaterReminderDialog;
import com.coloros.videoeditor.update.listener.OnUpdateListener;
import com.coloros.videoeditor.update.manager.VersionUpdateManager;
import com.coloros.videoeditor.update.model.VersionUpdateInfo;
import com.coloros.videoeditor.update.util.UpdateUtils;
import com.heytap.nearx.uikit.widget.snackbar.NearSnackBar;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.PopupWindowStatistics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * the update provider
 */
public class UpdateProvider implements DialogInterface.OnDismissListener, IUpdateProvider, OnUpdateListener {
    private static final String TAG = UpdateProvider.class.getSimpleName();
    /**
     * Set by init and used only for the toasts in showUpdateDialog and showUpdateSnackBar; every
     * other path uses the context passed to that call.
     */
    private Context mContext = null;
    /**
     * Built lazily in showUpdateDialog together with mLaterReminderDialog and nulled in onDismiss,
     * so a non-null value means the pair exists and the template dialog has not yet been
     * dismissed.
     */
    private TemplateNeedNewerVersionApkDialog mTemplateDialog = null;
    private UpdateLaterReminderDialog mLaterReminderDialog = null;
    /**
     * Tab and feed pair for the dialog currently shown; handed to VersionUpdateManager when the
     * user accepts and cleared when the user declines.
     */
    private InterestedFeedInfo mInterestedFeedInfo = null;
    /**
     * Sent as page_id in every statistics event; stays null until ignoreVersion is called.
     */
    private String mPageId = null;
    private PopupWindowStatistics mPopupWindowStatistics = null;

    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void checkUpdate() {
        // Resets all six fields to null, dropping the context, both dialogs, the pending feed, the
        // page id and the statistics sink, so init and the setters must run again before those
        // values are used.
        this.mContext = null;
        this.mTemplateDialog = null;
        this.mLaterReminderDialog = null;
        this.mInterestedFeedInfo = null;
        this.mPageId = null;
        this.mPopupWindowStatistics = null;
    }

    @Override
    public void ignoreVersion(String pageId) {
        // Only stores the page id; it becomes page_id in later statistics events.
        this.mPageId = pageId;
    }

    @Override
    public void setStatistics(PopupWindowStatistics statistics) {
        this.mPopupWindowStatistics = statistics;
    }

    @Override
    public void showUpdateDialog(final Context context, final String tabId, final String feedId) {
        // While an update is already in progress the snackbar path is taken and no new version
        // check is started.
        if (VersionUpdateManager.getInstance().isUpdating()) {
            showUpdateSnackBar(context, tabId, feedId);
            return;
        }
        // A finished download ends here with a toast, before any dialog is built or any check is
        // subscribed.
        if (VersionUpdateManager.getInstance().isDownloadFinished()) {
            ScreenUtils.showToast(this.mContext, R.string.update_notification_downloading);
            return;
        }
        // The pair is built once and reused until onDismiss clears it; with a null context nothing
        // is built, and notifyCheckResult returns early for a null context anyway.
        if (mTemplateDialog == null && context != null) {
            mTemplateDialog = new TemplateNeedNewerVersionApkDialog.Builder().build(context, this);
            mLaterReminderDialog = new UpdateLaterReminderDialog(context);
            // Dismissing the template dialog triggers onDismiss, which nulls both dialog fields so
            // the next call builds fresh ones with its own context.
            mTemplateDialog.setOnDismissListener(this);
        }
        //版本更新
        VersionUpdateManager.getInstance().checkUpdate().subscribe(new SingleObserver<VersionUpdateInfo>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(VersionUpdateInfo versionInfo) {
                handleVersionInfo(versionInfo);
            }

            private void handleVersionInfo(VersionUpdateInfo versionInfo) {
                // A dialog is offered only when the manager flags the update as showable and its
                // version compares above the installed one; if it is flagged but not newer,
                // neither dialog nor toast appears.
                if (null != versionInfo && versionInfo.mNeedShowUpdate) {
                    boolean needUpdate = false;
                    if (context != null) {
                        needUpdate = (UpdateUtils.compareVersion(versionInfo.getVersionName()
                                , PhoneUtils.getVersionName(context)) > 0);
                    }
                    Debugger.logDebug(TAG, "takeSamePageCheckUpdate. needUpdate:" +
                            needUpdate + " currentThread:" +
                            Thread.currentThread().getName());
                    if (needUpdate) {
                        notifyCheckResult(context, true,
                                versionInfo.isForceUpdate(),
                                tabId,
                                feedId);
                    }
                } else {
                    Debugger.logDebug(TAG,
                            "takeSamePageCheckUpdate has no new version. need not update");
                    // No showable version leads to the template_not_available toast inside
                    // notifyCheckResult.
                    if (context != null) {
                        notifyCheckResult(context, false,
                                false, tabId, feedId);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed check is handled like no newer version, so the user sees the
                // template_not_available toast.
                notifyCheckResult(context, false,
                        false, tabId, feedId);
            }
        });
    }

    @Override
    public InterestedFeedInfo getInterestedFeedInfo() {
        InterestedFeedInfo interestedFeedInfo
                = VersionUpdateManager.getInstance().getInterestedFeedInfo();
        Debugger.logDebug(TAG, "getInterestedFeedInfo interestedFeedInfo:"
                + interestedFeedInfo);
        return interestedFeedInfo;
    }

    @Override
    public void clearInterestedFeedInfo() {
        VersionUpdateManager.getInstance().clearInterestedFeedInfo();
    }

    @Override
    public void dismissUpdate() {
        // Same effect as clearInterestedFeedInfo: it forgets the saved feed and does not close any
        // dialog.
        VersionUpdateManager.getInstance().clearInterestedFeedInfo();
    }

    /**
     * set the interested feed
     *
     * @param interestedFeedInfo the interestedFeed info
     */
    public void setInterestedFeedInfo(InterestedFeedInfo interestedFeedInfo) {
        VersionUpdateManager.getInstance().setInterestedFeedInfo(interestedFeedInfo);
    }

    @Override
    public void onShowUpdate(boolean isForceUpdate) {
        // Accepting hands the current tab and feed pair to VersionUpdateManager so
        // getInterestedFeedInfo can return it later, then reports oper_type 1 with value_select
        // true.
        setInterestedFeedInfo(mInterestedFeedInfo);
        VersionUpdateManager.getInstance().isDownloadFailed();
        reportUpdateDialogStatistics("1", true);
    }

    @Override
    public void onDismissUpdate(boolean isForceUpdate) {
        mInterestedFeedInfo = null;
        // Declining forgets the pair and shows the later-reminder dialog unless it was never built
        // or is already visible.
        if (mLaterReminderDialog != null && !mLaterReminderDialog.isShowing()) {
            mLaterReminderDialog.show();
        }
        reportUpdateDialogStatistics("1", false);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Both dialogs are released together so the next showUpdateDialog rebuilds them.
        this.mTemplateDialog = null;
        this.mLaterReminderDialog = null;
    }

    /**
     * Turns a check result into UI: true shows the template dialog, false shows the
     * template_not_available toast; the tab and feed ids are wrapped into an InterestedFeedInfo
     * only on the true path.
     */
    private void notifyCheckResult(Context context
            , boolean needShowUpdateDialog
            , boolean isForceUpdate
            , final String tabId, final String feedId) {
        if (null == context) {
            Debugger.logError(TAG, "onNotifyCheckResult context == null.");
            return;
        }
        Debugger.logDebug(TAG, "onNotifyCheckResult needShowUpdateDialog:" +
                needShowUpdateDialog + " isForceUpdate:" + isForceUpdate +
                " tabId:" + tabId + " feedId:" + feedId +
                " mTemplateNeedNewerVersionApkDialog:" + mTemplateDialog);
        if (needShowUpdateDialog) {
            InterestedFeedInfo info = new InterestedFeedInfo(tabId, feedId);
            // Shown only if the dialog is built, not already visible, and the pair passes
            // InterestedFeedInfo.isValid; otherwise the call is only logged.
            if (mTemplateDialog != null && !mTemplateDialog.isShowing()
                    && InterestedFeedInfo.isValid(info)) {
                mTemplateDialog.setForceUpdate(isForceUpdate);
                mTemplateDialog.show();
                mInterestedFeedInfo = info;
                // Marking the manager as updating makes later showUpdateDialog calls take the
                // snackbar path instead of checking again.
                VersionUpdateManager.getInstance().setUpdating(true);
                reportUpdateDialogStatistics("0", null);
            } else {
                Debugger.logError(TAG, "onNotifyCheckResult mTemplateNeedNewerVersionApkDialog is null or showing, or interestedFeedInfo is invalid.");
            }
        } else {
            ScreenUtils.showToast(context, R.string.template_not_available);
        }
    }

    /**
     * In the snackbar branch the context must be an Activity, since its window decor view anchors
     * the snackbar.
     */
    private void showUpdateSnackBar(final Context context, final String tabId, final String feedId) {
        if (VersionUpdateManager.getInstance().isDownloadFinished()) {
            ScreenUtils.showToast(this.mContext, R.string.updating);
        } else {
            NearSnackBar snackBar = ColorSupportUtil.makeSnackBar(
                    ((Activity) context).getWindow().getDecorView(),
                    context.getString(R.string.template_not_available),
                    3000,
                    (int) context.getResources().getDimension(R.dimen.dp_48));
            // Tapping the action only saves the tab and feed pair and reports the tap; it does not
            // open the update dialog.
            snackBar.setAction(R.string.to_upgrade, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveInterestedFeed(context, true, tabId, feedId);
                    reportUpdateToastStatistics("1", true);
                }
            });
            snackBar.show();
            reportUpdateToastStatistics("0", null);
        }
    }

    /**
     * Builds a popup event with item_id template_update_page; value_select is added only for type
     * "1" with a non-null choice, so ("1", false) from onDismissUpdate sends oper_type=1 and
     * value_select=false, while ("0", null) sends no value_select. With no statistics sink set the
     * event is skipped and logged.
     */
    private void reportUpdateDialogStatistics(String type, Boolean valueSelect) {
        if (mPopupWindowStatistics == null) {
            Debugger.logError(TAG, "onReportShowTakeSameUpdateDialogStatistics mPopupWindowStatistics == null");
        } else {
            StatisticsEvent event = mPopupWindowStatistics.createEvent("popup");
            event.putParam("oper_type", type);
            event.putParam("item_id", "template_update_page");
            event.putParam("page_id", mPageId);
            if (valueSelect != null && "1".equals(type)) {
                event.putParam("value_select", valueSelect ? "true" : "false");
            }
            mPopupWindowStatistics.report(event);
        }
    }

    /**
     * Same event shape as reportUpdateDialogStatistics but with item_id
     * item_template_update_toast, used for the snackbar exposure and its action tap.
     */
    private void reportUpdateToastStatistics(String type, Boolean valueSelect) {
        if (mPopupWindowStatistics == null) {
            Debugger.logError(TAG, "onReportShowTakeSameUpdateDialogStatistics mPopupWindowStatistics == null");
        } else {
            StatisticsEvent event = mPopupWindowStatistics.createEvent("popup");
            event.putParam("oper_type", type);
            event.putParam("item_id", "item_template_update_toast");
            event.putParam("page_id", mPageId);
            if (valueSelect != null && "1".equals(type)) {
                event.putParam("value_select", valueSelect ? "true" : "false");
            }
            mPopupWindowStatistics.report(event);
        }
    }

    /**
     * Stores the tab and feed pair both locally and in VersionUpdateManager; needShowUpdateDialog
     * only feeds the log line.
     */
    private void saveInterestedFeed(Context context, boolean needShowUpdateDialog
            , final String tabId, final String feedId) {
        if (null == context) {
            Debugger.logError(TAG, "onNotifyCheckResult context == null.");
            return;
        }
        Debugger.logDebug(TAG, "onNotifyCheckResult needShowUpdateDialog:" +
                needShowUpdateDialog +
                " mTemplateNeedNewerVersionApkDialog:" + mTemplateDialog);
        mInterestedFeedInfo = new InterestedFeedInfo(tabId, feedId);
        setInterestedFeedInfo(mInterestedFeedInfo);
        VersionUpdateManager.getInstance().isDownloadFailed();
    }
}
