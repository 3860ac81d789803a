/*
 * Modal dialog with a round progress view, a tip line and one button, created and shown through
 * Builder.showDialog. Its views are looked up in onCreate, and the progress and color setters
 * ignore calls until they exist. Both the button and back press run onConfirm, which resets the
 * progress, notifies the listener and dismisses the dialog. Touches outside the dialog do not
 * close it.
 */
package com.coloros.videoeditor.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;

/**
 * A dialog that includes a round progress bar to indicate the progress of some operation.
 *
 */

public class ConvertProgressDialog extends Dialog implements View.OnClickListener {
    private RoundProgressView progressView; // 进度条
    private DialogHandleListener listener;
    private String tipText; // 提示文案
    private String buttonText; // 按钮文字
    private Button confirmButton; // 确认按钮
    private TextView tipView; // 提示文字;

    /**
     * Private, so instances come only from Builder, which sets the context just before calling
     * this.
     */
    private ConvertProgressDialog(Builder builder) {
        super(builder.context, R.style.ConvertProgressDialogStyle);
        listener = builder.listener;
        tipText = builder.tipText;
        buttonText = builder.buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        // The window feature has to be requested before setContentView on the next lines.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.editor_file_convert_dialog);
        this.setContentView(R.layout.editor_convert_dialog_layout);
        // An outside touch cannot close the dialog, so closing always goes through onConfirm.
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.clickButton);
        progressView = (RoundProgressView) findViewById(R.id.progress);
        tipView = (TextView) findViewById(R.id.dialogTipTextView);

        confirmButton.setOnClickListener(this);
        tipView.setText(tipText);
        confirmButton.setText(buttonText);
    }

    /**
     * 设置颜色
     *
     * @param resRoundId    滚动球颜色
     * @param resBorderId   边框颜色
     * @param resTextColor  字体颜色
     */
    public void setProgressColors(int resRoundId, int resBorderId, int resTextColor) {
        if (progressView != null) {
            // Resource ids are resolved to color values without a theme; the button text takes the
            // same color as the progress text.
            progressView.setColors(getContext().getResources().getColor(resRoundId, null),
                    getContext().getResources().getColor(resBorderId, null),
                    getContext().getResources().getColor(resTextColor, null));
            confirmButton.setTextColor(getContext().getResources().getColor(resTextColor, null));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clickButton) {
            onConfirm();
        }
    }

    private void onConfirm() {
        // The progress is cleared before the listener runs, so the listener sees 0.
        if (progressView != null) {
            progressView.setProgress(0);
        }
        if (listener != null) {
            listener.onClick();
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        Debugger.logDebug("ConvertProgressDialog", "onBackPressed!");
        // Back press is handled like the button, so the listener is told either way.
        onConfirm();
        super.onBackPressed();
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public interface DialogHandleListener {
        /**
         * onClick处理
         */
        void onClick();
    }

    /**
     * 进度对话框构造器
     */
    public static class Builder {
        private Context context;
        private DialogHandleListener listener;
        private String tipText;
        private String buttonText;

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }


        /**
         * 点击确认按钮的时候执行的操作。
         *
         * @param listener 处理确认按钮执行的动作。
         * @return Builder
         */
        public Builder setListener(DialogHandleListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 显示对话框
         *
         * @param context context
         * @return ConvertProgressDialog
         */
        public ConvertProgressDialog showDialog(Context context) {
            // Stored here because the dialog constructor reads builder.context; the returned
            // dialog is already shown.
            this.context = context;
            ConvertProgressDialog dlg = new ConvertProgressDialog(this);
            dlg.show();
            return dlg;
        }
    }
}
