/*
 * A fixed-size two-button alert saying a template needs a newer app version. Cancel reports
 * onDismissUpdate and update reports onShowUpdate, each passing the force flag, and both dismiss
 * the dialog. Back press also closes the dialog and reports a dismissal. Builder creates the
 * dialog with a listener and copies its force flag.
 */
package com.coloros.videoeditor.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.update.listener.OnUpdateListener;

public class TemplateNeedNewerVersionApkDialog extends AlertDialog implements View.OnClickListener {
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleText;
    private TextView messageText;

    private OnUpdateListener updateListener;
    private boolean forceUpdate = false;

    protected TemplateNeedNewerVersionApkDialog(Context context) {
        super(context);
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_two);
        initViews();
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog first, and then the listener hears of the dismissal.
        super.onBackPressed();
        if (updateListener != null) {
            updateListener.onDismissUpdate(forceUpdate);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()){
            return;
        }
        // Without a listener, button taps do nothing, not even dismiss.
        if(updateListener == null){
            return;
        }
        if (v.getId() == R.id.btn_negative) {
            this.dismiss();
            updateListener.onDismissUpdate(forceUpdate);
        } else if (v.getId() == R.id.btn_postive) {
            this.dismiss();
            updateListener.onShowUpdate(forceUpdate);
        }
    }

    private void initViews() {
        negativeButton = (TextView) findViewById(R.id.btn_negative);

        negativeButton.setOnClickListener(this);
        negativeButton.setText(R.string.common_cancel);
        positiveButton = (TextView) findViewById(R.id.btn_postive);
        positiveButton.setOnClickListener(this);
        positiveButton.setText(R.string.update_update);


        titleText = (TextView) findViewById(R.id.alert_title);
        titleText.setText(R.string.update_version_update);
        messageText = (TextView)findViewById(R.id.message);
        messageText.setText(R.string.update_template_need_newer_version_apk);

        // Outside taps cannot close the dialog, so it only closes through a button or back.
        setCanceledOnTouchOutside(false);
        // Set Dialog size
        View dialogRoot = findViewById(com.coloros.common.R.id.dialog_container);
        // The container's size is set from fixed dimens after the content view is set, overriding
        // the layout's own size.
        ViewGroup.LayoutParams dialogLayoutParams = dialogRoot.getLayoutParams();
        dialogLayoutParams.width = getContext().getResources().getDimensionPixelSize(com.coloros.common.R.dimen.support_dialog_fixed_width_major);
        dialogLayoutParams.height = getContext().getResources().getDimensionPixelSize(com.coloros.common.R.dimen.dp_164);
        dialogRoot.setLayoutParams(dialogLayoutParams);
    }

    /**
     * Its forceUpdate value is passed to each dialog that build creates.
     */
    public static class Builder {
        private boolean forceUpdate = false;

        public TemplateNeedNewerVersionApkDialog build(Context context, OnUpdateListener listener) {
            TemplateNeedNewerVersionApkDialog dialog = new TemplateNeedNewerVersionApkDialog(context);
            dialog.setForceUpdate(forceUpdate);
            dialog.setUpdateListener(listener);
            return dialog;
        }
    }
}
