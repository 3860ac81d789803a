/*
 * A bottom-anchored app-update prompt, assembled through Builder, which pushes flags and text into
 * a private-constructor instance. In-app download mode turns the update button into progress or
 * retry text and keeps a forced dialog on screen. Store mode opens the app's market page and
 * dismisses. A forced update turns back and skip into leaving the app: going home in in-app mode,
 * exiting the application otherwise. Setters may run before onCreate, when the views do not exist
 * yet. initViews then copies the stored values into the views and calls setDownloading to draw the
 * button.
 */
package com.coloros.videoeditor.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.coloros.common.networklib.utils.MainSwitchHandler;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.update.listener.OnUpdateListener;

/**
 * 自定义升级弹窗
 */
public class AppVersionUpdateDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;
    /**
     * Format string that takes the integer progress.
     */
    private String downloadingTextFormat = null;

    private boolean isInitialized = false;
    // 强升
    private boolean forceUpdate = false;
    private String sizeContent;
    private String versionContent;
    private String instructionContent;

    private  TextView sizeText;
    private TextView versionText;
    private TextView instructionText;
    private TextView updateButton;
    private TextView skipButton;
    private OnUpdateListener updateListener;

    private boolean isDownloading = false;
    private int progress = 0;
    /**
     * Builder always overwrites the pause and cancel codes with its own values, which default to
     * 0.
     */
    private int pauseErrorCode = -1;
    private int cancelErrorCode = -2;
    /**
     * 0 means no error: setDownloading(false) then shows the plain update text.
     */
    private int downloadErrCode = 0;
    private boolean isInAppDownload = false;


    private AppVersionUpdateDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.downloadingTextFormat = context.getString(R.string.update_diaglog_downloading);
    }


    public AppVersionUpdateDialog setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        // A forced update cannot be dismissed by tapping outside.
        this.setCanceledOnTouchOutside(!forceUpdate);
        return this;
    }

    /**
     * true redraws the stored progress and false redraws the result text. Before onCreate both
     * paths only log, because updateButton is still null.
     */
    public AppVersionUpdateDialog setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
        Debugger.logDebug("AppVersionUpdateDialog", "setIsDownloading to :" +
                isDownloading);
        if (isDownloading) {
            updateProgress(progress);
        } else {
            updateButtonText(downloadErrCode == 0, downloadErrCode);
        }
        return this;
    }

    public AppVersionUpdateDialog setPauseErrorCode(int mPauseErrorCode) {
        this.pauseErrorCode = mPauseErrorCode;
        return this;
    }

    public AppVersionUpdateDialog setCancelErrorCode(int mCancelErrorCode) {
        this.cancelErrorCode = mCancelErrorCode;
        return this;
    }

    public AppVersionUpdateDialog setInAppDownload(boolean inAppDownload) {
        this.isInAppDownload = inAppDownload;
        return this;
    }

    public AppVersionUpdateDialog setDownloadErrCode(int mDownloadErrCode) {
        this.downloadErrCode = mDownloadErrCode;
        Debugger.logDebug("AppVersionUpdateDialog", "setDownloadErrCode downloadErrCode:"
                + downloadErrCode);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own background show. Width
        // MATCH_PARENT with BOTTOM gravity makes a full-width bottom sheet.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置窗口加载动画
        getWindow().setWindowAnimations(com.coloros.common.R.style.ColorDialogAnimation);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;    //设置宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;   //设置显示位置
        getWindow().setAttributes(params);  //修改窗口的属性
        setContentView(R.layout.update_self_dialog_layout);
        initViews();
    }

    @Override
    public void onBackPressed() {
        Debugger.logDebug("AppVersionUpdateDialog", "onBackPressed, isShowing:"+isShowing());
        if (isShowing()) {
            // Not forced: dismiss only. Forced with store mode: dismiss, then exit the app. Forced
            // in-app: the dialog stays open while the user is sent to the home screen.
            if ((!forceUpdate || !isInAppDownload))  {
                dismiss();
            }
            if (forceUpdate) {
                exitOrGoHome();
            }

        }
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close_tab);
        versionText = (TextView) findViewById(R.id.text_version_content);
        sizeText = (TextView) findViewById(R.id.text_size_content);
        instructionText = (TextView) findViewById(R.id.update_instruction_content);

        updateButton = (TextView) findViewById(R.id.btn_update);
        skipButton = (TextView) findViewById(R.id.btn_update_skip);

        updateButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        sizeText.setText(sizeContent);
        versionText.setText(versionContent);
        instructionText.setText(instructionContent);

        Debugger.logDebug("AppVersionUpdateDialog", "initViews to mIsDownloading:" + isDownloading);
        // Re-applied now that updateButton exists, so any state set earlier becomes visible.
        setDownloading(isDownloading);
        if (forceUpdate) {
            skipButton.setText(R.string.update_exit);
        }
        View parentView = (View)closeButton.getParent();
        // Posted so the hit rect is read after layout. It widens the close button's touch area by
        // dp_2 at the top and bottom and by dp_3 at the left and right, through a TouchDelegate on
        // its parent.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                closeButton.setEnabled(true);
                closeButton.getHitRect(bounds);
                bounds.top -= context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
                bounds.bottom += context.getResources().getDimensionPixelOffset(R.dimen.dp_2);
                bounds.left -= context.getResources().getDimensionPixelOffset(R.dimen.dp_3);
                bounds.right += context.getResources().getDimensionPixelOffset(R.dimen.dp_3);

                TouchDelegate touchDelegate = new TouchDelegate(bounds, closeButton);

                if (View.class.isInstance(closeButton.getParent())) {
                    ((View) closeButton.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public void setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    public void updateProgress(int progress) {
        // Ignored in store mode. The value is stored so that a later setDownloading(true) can
        // redraw it.
        if (!isInAppDownload) {
            return;
        }
        Debugger.logDebug("AppVersionUpdateDialog", "updateProgress progress:" + progress);
        this.progress = progress;
        if (updateButton == null) {
            Debugger.logError("AppVersionUpdateDialog", "setUpdateBtnTxtByResult mUpdateBtn == null");
            return;
        }
        updateButton.setText(String.format(downloadingTextFormat, progress));
    }

    public void onDownloadApkResult(boolean success, int errCode) {
        Debugger.logDebug("AppVersionUpdateDialog", "setDownloadApkResult success:" + success);
        // The downloading flag is cleared even in store mode, before the early return.
        isDownloading = false;
        if (!isInAppDownload) {
            return;
        }
        setDownloadErrCode(errCode);
        updateButtonText(success, errCode);
    }

    private void updateButtonText(boolean isSuccess, int errCode) {
        if (updateButton == null) {
            Debugger.logError("AppVersionUpdateDialog", "setUpdateBtnTxtByResult mUpdateBtn == null");
            return;
        }
        if (!isInAppDownload) {
            updateButton.setText(R.string.update_update);
            return;
        }
        Debugger.logDebug("AppVersionUpdateDialog",
                "setUpdateBtnTxtByResult success:" + isSuccess + " errCode:" + errCode
                        + " mErrorCodePauseDownload:" + pauseErrorCode
                        + " mErrorCodeCancelDownload:" + cancelErrorCode);
        int textId = R.string.update_update;
        // Retry text appears only for a failure whose code is neither the pause code nor the
        // cancel code. For example, with a pause code of -1, errCode -1 shows "update" and errCode
        // 5 shows "try again".
        if (!isSuccess && pauseErrorCode != errCode && cancelErrorCode != errCode) {
            textId = R.string.update_try_again_now;
        }
        updateButton.setText(textId);
    }

    public AppVersionUpdateDialog setSizeContent(String content) {
        sizeContent = content;
        if (sizeText != null) {
            sizeText.setText(sizeContent);
        }
        return this;
    }

    public AppVersionUpdateDialog setVersionContent(String content) {
        versionContent = content;
        if (versionText != null) {
            versionText.setText(versionContent);
        }
        return this;
    }

    public AppVersionUpdateDialog setInstructionContent(String content) {
        instructionContent = content;
        if (instructionText != null) {
            instructionText.setText(instructionContent);
        }
        return this;
    }

    /**
     * In store mode the market page is started with FLAG_ACTIVITY_NEW_TASK. Any exception, such as
     * no app handling the intent, skips the dismiss, the listener callback and the flag update,
     * and is only logged.
     */
    private void doUpdateTask() {
        Debugger.logDebug("AppVersionUpdateDialog", "doUpdateTask start");
        try {
            if (!isInAppDownload) {
                Intent marketIntent = buildMarketIntent();
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(marketIntent);
            }

            if ((!forceUpdate || !isInAppDownload)) {
                dismiss();
            }
            if (updateListener != null) {
                updateListener.onShowUpdate(forceUpdate);
            }
            // In in-app mode this marks a download as running, so onClick ignores further update
            // taps.
            isDownloading = isInAppDownload;
        } catch (Exception e) {
            Debugger.logError("AppVersionUpdateDialog", "doUpdateTask fail");
        }
    }

    public static final Intent buildMarketIntent() {
        Uri uri = Uri.parse("market://details?id=" +
                AppUtil.getInstance().getAppGlobal().getAppContext().getPackageName());
        return new Intent(Intent.ACTION_VIEW,
                uri);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within ClickUtil's window are dropped for every button.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btn_update) {
            // 应用内下载进行中时不重复触发更新
            if (!isDownloading || !isInAppDownload) {
                doUpdateTask();
            }
        } else if (v.getId() == R.id.btn_update_skip) {
            // Skip clears the downloading flag and tells the listener first. A forced update then
            // leaves the app 100 ms later on the MainSwitchHandler; otherwise the dialog just
            // closes.
            isDownloading = false;
            if (updateListener != null) {
                updateListener.onDismissUpdate(forceUpdate);
            }
            if (forceUpdate) {
                MainSwitchHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitOrGoHome();
                    }
                }, 100);
                Debugger.logDebug("AppVersionUpdateDialog", "killAppProcess, killself");
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.close_tab) {
            // The close icon does nothing during a forced update.
            if (!forceUpdate) {
                dismiss();
            }
        }
    }

    private void exitOrGoHome() {
        // In in-app mode this launches the home screen as a new task. Otherwise it calls
        // exitApplication on the app global.
        if (isInAppDownload) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(intent);
        } else {
            AppUtil.getInstance().getAppGlobal().exitApplication();
        }
    }

    /**
     * Collects the settings that build applies to a new dialog. build calls setDownloading before
     * setInAppDownload, but the views do not exist yet at that point, so the button is only drawn
     * later in initViews.
     */
    public static class Builder {
        private boolean forceUpdate = false;
        private boolean isDownloading = false;
        private boolean inAppDownload = false;
        private int pauseErrorCode = 0;
        private int cancelErrorCode = 0;
        private int downloadErrCode = 0;

        private String sizeContent;
        private String versionContent;
        private String instructionContent;


        public AppVersionUpdateDialog build(Context context, OnUpdateListener listener) {
            AppVersionUpdateDialog dialog = new AppVersionUpdateDialog(context);
            dialog.setForceUpdate(forceUpdate);
            dialog.setDownloading(isDownloading);
            dialog.setInAppDownload(inAppDownload);
            dialog.setPauseErrorCode(pauseErrorCode);
            dialog.setCancelErrorCode(cancelErrorCode);
            dialog.setDownloadErrCode(downloadErrCode);
            dialog.setSizeContent(sizeContent);
            dialog.setVersionContent(versionContent);
            dialog.setInstructionContent(instructionContent);
            dialog.setUpdateListener(listener);
            return dialog;
        }

        public AppVersionUpdateDialog.Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public AppVersionUpdateDialog.Builder setInAppDownload(boolean inAppDownload) {
            this.inAppDownload = inAppDownload;
            return this;
        }

        public AppVersionUpdateDialog.Builder setPauseErrorCode(int pauseErrorCode) {
            this.pauseErrorCode = pauseErrorCode;
            return this;
        }

        public AppVersionUpdateDialog.Builder setCancelErrorCode(int cancelErrorCode) {
            this.cancelErrorCode = cancelErrorCode;
            return this;
        }

        public AppVersionUpdateDialog.Builder setSizeContent(
                String sizeContent) {
            this.sizeContent = sizeContent;
            return this;
        }

        public AppVersionUpdateDialog.Builder setVersionContent(
                String versionContent) {
            this.versionContent = versionContent;
            return this;
        }

        public AppVersionUpdateDialog.Builder setInstructionContent(
                String instructionContent) {
            this.instructionContent = instructionContent;
            return this;
        }
    }


}
