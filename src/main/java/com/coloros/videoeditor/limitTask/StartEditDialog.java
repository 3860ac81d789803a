/*
 * Shows a full-width dialog anchored to the bottom of the screen, offering template, AI or manual
 * editing. Each tap sends a numeric choice to the OnDialogListener given in the constructor and
 * then closes the dialog. Taps that ClickUtil.isFastClick flags are ignored. With a null listener
 * a tap neither reports a choice nor closes the dialog.
 */
package com.coloros.videoeditor.limitTask;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.coloros.common.utils.ClickUtil;
import com.coloros.videoeditor.main.R;

/**
 * The Dialog class to show when click start edit, to choose
 * to use template, ai or manually edit.
 *
 */
public class StartEditDialog extends AlertDialog implements View.OnClickListener {

    private OnDialogListener listener;

    protected StartEditDialog(Context context, OnDialogListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout's own background give the dialog its
        // shape; the window spans the full width, wraps its height and sits at the bottom.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(com.coloros.common.R.style.ColorDialogAnimation);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.start_edit_dialog_layout);
        // Touching outside cancels the dialog without any choice being reported.
        setCanceledOnTouchOutside(true);
        initClickListeners();
    }

    private void initClickListeners() {
        findViewById(R.id.template_edit).setOnClickListener(this);
        findViewById(R.id.ai_editor).setOnClickListener(this);
        findViewById(R.id.manually_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Choices: 3 = template, 1 = ai, 2 = manual
        if (v.getId() == R.id.template_edit) {
            // dismiss runs only inside the null check, so with no listener the dialog stays open
            // after a tap.
            if (listener != null) {
                listener.onEditChosen(3);
                dismiss();
            }
        } else if (v.getId() == R.id.ai_editor) {
            if (listener != null) {
                listener.onEditChosen(1);
                dismiss();
            }
        } else if (v.getId() == R.id.manually_edit) {
            if (listener != null) {
                listener.onEditChosen(2);
                dismiss();
            }
        }
    }

    public interface OnDialogListener {
        /**
         * editChoice is 3 for template, 1 for AI and 2 for manual, as set in onClick.
         */
        void onEditChosen(int editChoice);
    }
}
