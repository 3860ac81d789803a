/*
 * Base for the agreement dialog states: it holds the dialog's shared views, callback and policy
 * alert, routes a click to onAgree or onDisagree by comparing the clicked id with the agree and
 * quit button ids, and gathers tracking fields in logBuffer that saveLog hands to
 * ServerConfigManager. Subclasses fill the views in onEnter and choose transitions through the
 * StateManager passed to each hook.
 */
package com.coloros.videoeditor.userAgreement.state;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.videoeditor.userAgreement.StateManager;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;

/**
 * 抽象状态
 */
public abstract class AbstractState {
    protected TextView titleView;
    protected TextView contentView;
    protected TextView agreeButton;
    protected TextView quitButton;
    protected ImageView expandView;
    protected ScrollView scrollView;
    protected RelativeLayout bottomLayout;
    protected StateCallback callback;
    protected PrivacyPolicyAlert policyAlert;
    /**
     * Each state has its own buffer; onEnter and the choice handlers append to it, so a saved log
     * holds the display record followed by the choice.
     */
    protected StringBuilder logBuffer = new StringBuilder();
    protected String policyVersion = "0";

    public AbstractState(TextView titleView, TextView contentView,
                         TextView agreeButton, TextView quitButton,
                         ImageView expandView, ScrollView scrollView, RelativeLayout bottomLayout,
                         PrivacyPolicyAlert policyAlert,
                         StateCallback callback) {
        this.titleView = titleView;
        this.contentView = contentView;
        this.quitButton = quitButton;
        this.expandView = expandView;
        this.scrollView = scrollView;
        this.bottomLayout = bottomLayout;
        this.agreeButton = agreeButton;
        this.callback = callback;
        this.policyAlert = policyAlert;
        // Captured once here in string form, so a later putVersion does not change the version
        // this instance logs.
        this.policyVersion = ServerConfigManager.getVersion() + "";
        // Writes an empty value to the same slot saveLog writes, so a stale log is not left behind
        // before a choice is saved.
        ServerConfigManager.putMapValue("");
    }

    public void onButtonClick(int viewId, StateManager context) {
        // An id matching neither button, or a button passed as null, leads to no action.
        if (agreeButton != null && viewId == agreeButton.getId()) {
            //点击同意
            onAgree(context);
        } else if (quitButton != null && viewId == quitButton.getId()) {
            //点击不同意/退出应用
            onDisagree(context);
        }
    }

    public abstract void onEnter(StateManager context);

    public abstract void onBack(StateManager context);

    protected abstract void onAgree(StateManager context);

    protected abstract void onDisagree(StateManager context);

    /**
     * Sends the whole buffer, including the display record appended on entry.
     */
    public void saveLog() {
        ServerConfigManager.putMapValue(logBuffer.toString());
    }

    public interface StateCallback {
        void onAccepted();

        /**
         * The flag is what the state reports: GuestModeState passes true, the other two states
         * pass false.
         */
        void onResult(boolean confirmedExit);
    }
}
