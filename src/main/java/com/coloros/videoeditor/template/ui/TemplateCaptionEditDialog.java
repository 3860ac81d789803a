/*
 * Shows a full-screen, transparent dialog for editing one caption, with a disabled preview field
 * that mirrors every keystroke in the input field. show installs the caller's callback and a
 * length limit, asks for the keyboard, loads the text and shows the dialog. The done button
 * reports the text to the callback, then hideKeyboard hides the soft keyboard and dismisses the
 * dialog. The context must be an Activity, because dismissal casts it to check isDestroyed. One
 * instance can be shown again and again; each show replaces the callback and the filters.
 */
package com.coloros.videoeditor.template.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.R;

public class TemplateCaptionEditDialog implements View.OnClickListener {
    private View contentView;

    private EditText previewText;
    private EditText inputEdit;
    private ImageView doneButton;

    private Dialog dialog;
    private Context context;
    private OnInputChangeCallback inputCallback;

    /**
     * @param context context
     */
    public TemplateCaptionEditDialog(Context context) {
        this.context = context;
        // Theme id 0 makes the dialog use the context's default dialog theme.
        dialog = new Dialog(context, 0);
        dialog.setCanceledOnTouchOutside(true);
        // bindListeners needs the input and preview fields that initViews looks up, so initViews
        // must run first.
        initViews();
        configureWindow();
        bindListeners();
    }

    private void bindListeners() {
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Copies every change into the preview, including text set through setInputText.
                previewText.setText(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops focus from the field when the dialog closes by any path, including an
                // outside touch.
                inputEdit.clearFocus();
            }
        });
    }

    public void initViews() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.template_dialog_caption_edit_layout, null);
        doneButton = contentView.findViewById(R.id.input_done_button);

        previewText = contentView.findViewById(R.id.input_edit_text_preview);
        // Disabled so the preview only displays text and can't be typed into.
        previewText.setEnabled(false);

        inputEdit = contentView.findViewById(R.id.input_edit_text);
        // Direction follows the app layout, so right-to-left text starts from the right edge.
        int textDirection = ScreenUtils.isLayoutRtl(context) ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;
        int layDir = ScreenUtils.isLayoutRtl(context) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        inputEdit.setTextDirection(textDirection);
        inputEdit.setLayoutDirection(layDir);
        // Lets long text scroll inside the field.
        inputEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        doneButton.setOnClickListener(this);

        dialog.setContentView(contentView);
    }

    private void configureWindow() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full-size window with a transparent background; BOTTOM gravity anchors it to the
            // lower edge.
            lp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
            window.setBackgroundDrawableResource(R.color.transparent);
            // ALWAYS_VISIBLE asks for the keyboard when the window takes focus, and ADJUST_RESIZE
            // shrinks the window above the keyboard so the bottom content stays visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setAttributes(lp);
        }
    }

    public void showKeyboard() {
        if (inputEdit != null) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Skips the request when the input method is already serving this field.
            if (imm != null && !imm.isActive(inputEdit)) {
                inputEdit.requestFocus();
                imm.showSoftInput(inputEdit, 0);
            }
        }
    }

    // hide the keyboard and dismiss the dialog
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Dismissal waits 250 ms only when the keyboard belongs to this field, so the keyboard can
        // close first; otherwise the dialog closes at once. Both paths skip dismiss if the dialog
        // has already closed or the Activity was destroyed in the meantime.
        if (imm != null && imm.isActive(inputEdit)) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            new Handler().postDelayed(new Runnable() { //wait 1/4 second for input hide
                @Override
                public void run() {
                    if (dialog.isShowing() && !((Activity) context).isDestroyed()) {
                        dialog.dismiss();
                    }
                }
            }, 250);
        } else {
            if (dialog.isShowing() && !((Activity) context).isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    private void setInputText(CharSequence text) {
        // Null or whitespace-only text becomes empty, so a caption of three spaces opens as an
        // empty field.
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            text = "";
        }
        try {
            inputEdit.setText(text);
            // Puts the caret at the end, using the field's length after filtering rather than the
            // argument's length.
            inputEdit.setSelection(inputEdit.getText().length());
        } catch (Exception ex) {
            Debugger.logError("TemplateCaptionEditDialog",
                    "setText, text = " + text + ", error:" + ex);
        }
    }

    public void show(CharSequence text, int maxLen, OnInputChangeCallback callback) {
        Debugger.logDebug("TemplateCaptionEditDialog", "show");
        inputCallback = callback;
        // setFilters replaces all earlier filters. The filter is set before setInputText, so
        // TextView also cuts the loaded text: a 30-character caption with maxLen 20 opens as its
        // first 20 characters.
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLen);
        inputEdit.setFilters(new InputFilter[]{filter});
        showKeyboard();
        setInputText(text);
        if (!isDialogShowing()) {
            dialog.show();
            // Focus is requested again once the field is in a shown window.
            inputEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_done_button) {
            if (inputCallback != null) {
                // A blank entry is reported as a fixed run of eight spaces rather than as empty
                // text; non-blank text is passed on untrimmed.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    inputCallback.onInputChanged("        ");
                } else {
                    inputCallback.onInputChanged(inputEdit.getText().toString());
                }
            }
            // Runs even when no callback is set, so the done button always closes the dialog.
            hideKeyboard();
        }
    }

    public interface OnInputChangeCallback {
        void onInputChanged(CharSequence text);
    }
}
