/*
 * Shows the first-run user notice with links to the protocol and the personal information policy.
 * Agree calls exitUserMode, saves the log and reports acceptance; decline goes to the registered
 * "guest_mode" state when user mode is unsupported and otherwise reports a non-confirmed result;
 * back is ignored. The quit label matches that decline path, and GuestModeState's back handler
 * returns here when this state is registered as "user_agreement".
 */
package com.coloros.videoeditor.userAgreement.state;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.userAgreement.StateManager;
import com.coloros.videoeditor.util.permission.PolicyLinkMovementMethod;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;

/**
 * 用户协议的状态
 */
public class UserAgreementState extends AbstractState {
    public UserAgreementState(TextView titleView, TextView contentView, TextView agreeButton,
                              TextView quitButton, ImageView expandView, ScrollView scrollView,
                              RelativeLayout bottomLayout,
                              PrivacyPolicyAlert policyAlert,
                              StateCallback callback) {
        super(titleView, contentView, agreeButton, quitButton, expandView, scrollView, bottomLayout, policyAlert, callback);
    }

    /**
     * The log is saved and acceptance reported only with a callback; exitUserMode is called
     * regardless.
     */
    @Override
    protected void onAgree(StateManager context) {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        if (callback != null) {
            // log
            logBuffer.append("value_select").append(":").append("true").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("private_auth").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
            saveLog();
            //执行回调
            callback.onAccepted();
        }
    }

    /**
     * Appends the decline fields without saving them, then branches on user mode support.
     */
    @Override
    protected void onDisagree(StateManager context) {
        if (callback != null) {
            // log
            logBuffer.append("value_select").append(":").append("false").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("private_auth").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
        }
        // With no "guest_mode" state registered in the unsupported case, the decline has no
        // further effect.
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            AbstractState state = context.getState("guest_mode");
            if (state != null) {
                context.changeState(state);
            }
        } else {
            if (callback != null) {
                // False marks a non-confirmed exit, the same value UpdateState reports.
                callback.onResult(false);
            }
        }
    }

    /**
     * Sets title, content and labels each time it is entered, including on return from
     * GuestModeState's back handler.
     */
    @Override
    public void onEnter(StateManager context) {
        if (titleView != null) {
            titleView.setText(R.string.user_notice);
        }
        if (contentView != null) {
            setupContent(contentView);
        }
        if (agreeButton != null) {
            agreeButton.setText(R.string.agree_and_use);
        }
        if (quitButton != null) {
            // The label follows onDisagree: unsupported user mode means a decline leads to guest
            // mode, so it reads as disagree; otherwise a decline ends the flow, so it reads as
            // quit.
            if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
                quitButton.setText(R.string.user_agreement_disagree);
            } else {
                quitButton.setText(R.string.statement_quit);
            }
        }
        // The display record uses item private_auth, the same item the choice records use.
        if (callback != null) {
            // log
            logBuffer.append("oper_type").append(":").append("0").append(",");
            logBuffer.append("item_id").append(":").append("private_auth").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(",");
            logBuffer.append("private_auth").append(":").append("private_auth").append(";");
        }
    }

    /**
     * Left empty so the back key cannot dismiss the notice while it is current.
     */
    @Override
    public void onBack(StateManager context) {
        // 不处理返回键
    }

    /**
     * 申明内容
     *
     * @param textView textView
     */
    private void setupContent(TextView textView) {
        int content = R.string.user_agreement_soloop_user_agreement_content_exp_new_1;
        // Without a policy alert the two titles are formatted into the text with no links.
        if (policyAlert == null) {
            Context context = textView.getContext();
            textView.setText(context.getString(content,
                    context.getString(R.string.user_agreement_soloop_user_protocol),
                    context.getString(R.string.user_agreement_soloop_personal_infomation_protection_policy)));
        } else {
            // Lets taps on the linked titles built by the policy alert be handled.
            textView.setMovementMethod(new PolicyLinkMovementMethod());
            CharSequence text = policyAlert.getStatementSequence(content,
                    new int[]{R.string.user_agreement_soloop_user_protocol,
                            R.string.user_agreement_soloop_personal_infomation_protection_policy}, textView);
            textView.setText(text);
        }
    }
}
