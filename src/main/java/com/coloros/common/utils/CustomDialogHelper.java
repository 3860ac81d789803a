/*
 * Builds the app's dialogs on CustomAlertDialog and the UI kit's AlertDialog and shows them only
 * on request. Each factory sets title, message, buttons and cancel behaviour, then returns the
 * dialog unshown. Several names (create, createDialog, createDraftDialog and the one-listener
 * draft overload) only forward to another factory. Callers pass the result to showDialog or
 * showCancelableDialog, which return it and skip showing for a finishing activity or a dialog
 * already on screen, and later to dismissDialog. Nothing is kept between calls, so the caller owns
 * each dialog and must hold on to it to dismiss it.
 */
package com.coloros.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.coloros.common.R;
import com.coloros.common.ui.CustomAlertDialog;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;

/**
 * The app's standard dialogs: loading and progress dialogs, confirmations, the draft-recovery
 * prompt and the go-to-settings prompt for a refused permission. Creating shows nothing; the
 * show and dismiss helpers skip a finishing activity.
 */
public final class CustomDialogHelper {
    private static final String TAG = "CustomDialogHelper";

    /** The centred rotating loading dialog, with a cancel button when a listener is given. */
    private static final int TYPE_LOADING = 7;

    private CustomDialogHelper() {
    }

    // ---- loading and progress ----

    public static CustomAlertDialog createLoadingDialog(Context context, String title,
                                                        DialogInterface.OnCancelListener cancelListener) {
        CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.CustomDialog, TYPE_LOADING);
        dialog.setTitleText(title);
        dialog.setOnCancelListener(cancelListener);
        // Back and a touch outside can't cancel it. The cancel listener is therefore reached only
        // by an explicit cancel, or after showCancelableDialog turns both routes back on.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static CustomAlertDialog create(Context context, String title,
                                           DialogInterface.OnCancelListener cancelListener) {
        // Another name for createLoadingDialog, with the same result.
        return createLoadingDialog(context, title, cancelListener);
    }

    public static CustomAlertDialog createDialog(Context context, String title,
                                                 DialogInterface.OnCancelListener cancelListener) {
        // Shares its name with the seven-argument createDialog, which builds a two-button dialog
        // instead, so the argument list decides which kind of dialog comes back.
        return createLoadingDialog(context, title, cancelListener);
    }

    /** Shows the given loading dialog, made first (with no title) when there is none. */
    public static CustomAlertDialog showLoadingDialog(Context context, CustomAlertDialog dialog) {
        // A null dialog is replaced by a new untitled one with no listener. The caller must keep
        // the returned dialog, not the null it passed, to dismiss it later.
        if (dialog == null) {
            dialog = createLoadingDialog(context, null, null);
        }
        return showDialog(context, dialog);
    }

    public static CustomAlertDialog showLoadingDialog(Context context, String title,
                                                      DialogInterface.OnCancelListener cancelListener) {
        // Makes a new dialog on every call, so two calls show two dialogs. showDialog's isShowing
        // check only sees the instance it is given.
        return showDialog(context, createLoadingDialog(context, title, cancelListener));
    }

    /** The horizontal progress dialog (0..100 through setProgress). */
    public static CustomAlertDialog createProgressDialog(Context context, String title) {
        // No listener is set, so a cancel reaches no caller code.
        return createProgressDialog(context, title, null);
    }

    public static CustomAlertDialog createProgressDialog(Context context, String title,
                                                         DialogInterface.OnCancelListener cancelListener) {
        // Unlike the loading dialog, only setCancelable is turned off here. Touch-outside is left
        // as CustomAlertDialog's factory set it.
        CustomAlertDialog dialog = CustomAlertDialog.createProgressDialog(context);
        dialog.setTitleText(title);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCancelable(false);
        return dialog;
    }

    // ---- showing and dismissing ----

    public static CustomAlertDialog showDialog(Context context, CustomAlertDialog dialog) {
        // Three cases return without showing: no dialog, an activity that is finishing or
        // destroyed, and a dialog already on screen. Calling it twice therefore shows once.
        // Android rejects a window added for an activity that is going away, hence the activity
        // check.
        if (dialog == null || isFinishing(context) || dialog.isShowing()) {
            return dialog;
        }
        dialog.show();
        return dialog;
    }

    public static CustomAlertDialog showDialog(Context context, CustomAlertDialog dialog,
                                               DialogInterface.OnCancelListener cancelListener) {
        // A null listener keeps the one the dialog already has. showCancelableDialog, by contrast,
        // sets the listener even when it is null.
        if (dialog != null && cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return showDialog(context, dialog);
    }

    /** Shows the dialog so that back and a touch outside cancel it, telling the listener. */
    public static CustomAlertDialog showCancelableDialog(Context context, CustomAlertDialog dialog,
                                                         DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown and null comes back, so callers must check the result.
        if (dialog == null) {
            return null;
        }
        // Both switches stay on for the dialog's later showings too, even when it is shown through
        // showDialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        return showDialog(context, dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or hidden dialog is a no-op, so dismissing twice does no harm.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // The exception is logged and swallowed, so the caller goes on as if the dismiss had
        // worked.
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already gone with its activity.
            Debugger.logError(TAG, "dismissDialog: " + e);
        }
    }

    private static boolean isFinishing(Context context) {
        // Only an Activity can be finishing. Any other context, including the application context,
        // counts as alive, and showDialog goes on to show.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    // ---- confirmations ----

    /** Title, message and a positive button; the negative button is the standard cancel. */
    public static CustomAlertDialog createConfirmDialog(Context context, String title, String message,
                                                        String positiveText,
                                                        DialogInterface.OnClickListener positiveListener,
                                                        DialogInterface.OnClickListener negativeListener) {
        // The negative text comes from resources, while the positive text is the caller's. Title
        // and message are passed through unchanged, null included.
        CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(positiveText, positiveListener);
        dialog.setNegativeButton(context.getString(R.string.dialog_cancel_text), negativeListener);
        return dialog;
    }

    /** A two-button dialog whose message and positive text the caller sets before showing. */
    public static CustomAlertDialog createConfirmDialog(Context context,
                                                        DialogInterface.OnClickListener positiveListener,
                                                        DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
        // Buttons are set by resource id here, while the other overload passes strings. No title
        // or message is set.
        dialog.setPositiveButton(R.string.dialog_ok_text, positiveListener);
        dialog.setNegativeButton(R.string.dialog_cancel_text, negativeListener);
        return dialog;
    }

    /** A title, a message, and negative and positive buttons with the given texts. */
    public static CustomAlertDialog createDialog(Context context, String title, String negativeText,
                                                 String positiveText, String message,
                                                 DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnClickListener positiveListener) {
        // Arguments put negative before positive, for both texts and listeners, the reverse of
        // createConfirmDialog. Swapping them swaps what each button does.
        CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(negativeText, negativeListener);
        dialog.setPositiveButton(positiveText, positiveListener);
        return dialog;
    }

    /** A bottom sheet asking to confirm a deletion, with the given message. */
    public static CustomAlertDialog createMessageDialog(Context context, int messageId,
                                                        DialogInterface.OnClickListener positiveListener,
                                                        DialogInterface.OnClickListener negativeListener) {
        // Built like createDeleteDialog, but the message is set here from a resource id.
        CustomAlertDialog dialog = CustomAlertDialog.createDeleteDialog(context, 5);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(R.string.dialog_delete_text, positiveListener);
        dialog.setNegativeButton(R.string.dialog_cancel_text, negativeListener);
        return dialog;
    }

    /** A bottom sheet for deleting the selected items; the caller sets its message with setContent. */
    public static CustomAlertDialog createDeleteDialog(Context context,
                                                       DialogInterface.OnClickListener positiveListener,
                                                       DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog dialog = CustomAlertDialog.createDeleteDialog(context, 5);
        dialog.setPositiveButton(R.string.dialog_delete_text, positiveListener);
        dialog.setNegativeButton(R.string.dialog_cancel_text, negativeListener);
        return dialog;
    }

    // ---- drafts ----

    /** Asks whether to go on with the draft left by an abnormal exit. */
    public static CustomAlertDialog createDraftRecoverDialog(Context context,
                                                             DialogInterface.OnClickListener positiveListener,
                                                             DialogInterface.OnClickListener negativeListener) {
        CustomAlertDialog dialog = CustomAlertDialog.createTwoButtonDialog(context);
        dialog.setMessage(R.string.draft_recover_content);
        dialog.setPositiveButton(R.string.draft_recover_continue, positiveListener);
        dialog.setNegativeButton(R.string.dialog_cancel_text, negativeListener);
        // Both cancel routes are closed, so the draft question can only be answered with one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static CustomAlertDialog createDraftRecoverDialog(Context context,
                                                             DialogInterface.OnClickListener positiveListener) {
        // No negative listener is given, so choosing cancel reaches no caller code.
        return createDraftRecoverDialog(context, positiveListener, null);
    }

    public static CustomAlertDialog createDraftDialog(Context context,
                                                      DialogInterface.OnClickListener positiveListener,
                                                      DialogInterface.OnClickListener negativeListener) {
        // Another name for the three-argument createDraftRecoverDialog.
        return createDraftRecoverDialog(context, positiveListener, negativeListener);
    }

    // ---- others ----

    /** The gift dialog of a finished material task, with its picture and two buttons. */
    public static CustomAlertDialog createImageDialog(Context context) {
        return CustomAlertDialog.createTaskGiftDialog(context);
    }

    /** The bottom tip that shows where liked templates are kept. */
    public static CustomAlertDialog createLikeGuideDialog(Context context) {
        // Built straight from the constructor with the shared dialog style. No texts, listeners or
        // cancel settings are set here.
        return new CustomAlertDialog(context, R.style.CustomDialog, 21);
    }

    /** Tells that a permission was refused and offers its settings page. */
    public static AlertDialog createPermissionDialog(Context context,
                                                     DialogInterface.OnClickListener settingListener,
                                                     DialogInterface.OnClickListener cancelListener) {
        // The result's static type is AlertDialog, not CustomAlertDialog, so it can't be passed to
        // showDialog as is. create() builds it without showing it.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_content)
                .setPositiveButton(R.string.permission_dialog_go_setting, settingListener)
                .setNegativeButton(R.string.dialog_cancel_text, cancelListener)
                .create();
    }
}
