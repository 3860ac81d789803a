/*
 * Shows a modal dialog with a horizontal progress bar and a tip message. Builder stores the
 * context and text, then builds and shows the dialog in one call. Views are bound only in
 * onCreate, so calls to updateProgress before that are dropped. The dialog cannot be closed by
 * touching outside or by the back key.
 */
package com.coloros.cameratemplate.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.coloros.videoeditor.camera.R;
import com.heytap.nearx.uikit.widget.progress.NearHorizontalProgressBar;

public class HorizontalProgressDialog extends Dialog {

    private NearHorizontalProgressBar progressBar;

    private TextView tipsText;

    private String message;

    public HorizontalProgressDialog(Builder builder) {
        super(builder.context, R.style.HorizontalProgressDialogStyle);
        message = builder.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setBackgroundDrawableResource(R.drawable.horizontal_progress_dialog_bg);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.horizontal_progress_dialog_layout);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progress_bar);
        tipsText = findViewById(R.id.dialog_tips_text);
        // message is copied from the Builder in the constructor, so calling setMessage after
        // showDialog does not change this dialog's text.
        tipsText.setText(message);
    }

    //更新进度
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    //禁用手机back键
    @Override
    public void onBackPressed() {
        // do nothing
    }

    public static class Builder {

        private Context context;

        private String message;

        /**
         * 设置Message提示文字
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The context is set only here, so this must be the call that builds the dialog. It
         * returns a dialog that is already showing, which the caller keeps for updateProgress and
         * dismiss.
         */
        public HorizontalProgressDialog showDialog(Context context) {
            this.context = context;
            HorizontalProgressDialog dialog = new HorizontalProgressDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
