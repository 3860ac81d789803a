// Stand-in for the phone maker's mobile-services SDK (com.heytap.msp, not served by any registry).
// A message dialog with a confirm button and, unless single-button, a cancel button.
package com.heytap.msp.sdk.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class CommonDialog {
    private final AlertDialog dialog;

    public CommonDialog(Activity activity, String title, String content, String confirmText, boolean singleButton,
            OnCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        builder.setPositiveButton(confirmText, (d, which) -> {
            if (callback != null) {
                callback.confirm();
            }
        });
        if (!singleButton) {
            builder.setNegativeButton(android.R.string.cancel, (d, which) -> {
                if (callback != null) {
                    callback.cancel();
                }
            });
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }
}
