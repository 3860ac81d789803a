/*
 * Reminder dialog shown as an AlertDialog with its own layout; onCreate inflates that layout and
 * then wires the got_it_btn button to dismiss the dialog.
 */
package com.coloros.videoeditor.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.coloros.videoeditor.main.R;

/**
 * 稍后升级提醒对话框
 */
public class UpdateLaterReminderDialog extends AlertDialog {

    public UpdateLaterReminderDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_update_later_reminder_layout);
        initViews();
    }

    /**
     * 初始化相关控件
     */
    private void initViews() {
        // findViewById only finds the button once setContentView has run, which is why onCreate
        // calls this method after it.
        findViewById(R.id.got_it_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }
}
