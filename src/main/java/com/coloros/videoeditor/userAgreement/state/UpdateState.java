/*
 * Shows the policy-change notice: the content names the protocol, the personal information policy
 * or both, depending on the type in ServerConfigManager's popup data. Agree calls exitUserMode,
 * stores the new policy version, saves the log and reports acceptance; decline either switches to
 * the registered "guest_mode" state or reports a non-confirmed result, depending on
 * isUserModeSupported; back is ignored.
 */
package com.coloros.videoeditor.userAgreement.state;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.userAgreement.StateManager;
import com.coloros.videoeditor.util.permission.PolicyLinkMovementMethod;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;

/**
 * 更新协议的状态
 */
public class UpdateState extends AbstractState {

    public UpdateState(TextView titleView, TextView contentView,
                       TextView agreeButton, TextView quitButton,
                       ImageView expandView, ScrollView scrollView,
                       RelativeLayout bottomLayout, PrivacyPolicyAlert policyAlert,
                       StateCallback callback) {
        super(titleView, contentView, agreeButton, quitButton, expandView, scrollView, bottomLayout, policyAlert, callback);
    }

    /**
     * The version is stored before the callback runs, so onAccepted already sees the new version
     * in ServerConfigManager.
     */
    @Override
    protected void onAgree(StateManager context) {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        SecrecyPopUpVO secrecyPopUpVO = JsonUtil.fromJson(ServerConfigManager.getData(), SecrecyPopUpVO.class);
        // Without parseable popup data the stored version is left as it was.
        if (secrecyPopUpVO != null) {
            ServerConfigManager.putVersion(secrecyPopUpVO.getPolicyVersion());
        }
        if (callback != null) {
            // log
            logBuffer.append("value_select").append(":").append("true").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("user_notice_update").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
            saveLog();
            //执行回调
            callback.onAccepted();
        }
    }

    /**
     * The decline fields are appended but not saved here.
     */
    @Override
    protected void onDisagree(StateManager context) {
        if (callback != null) {
            // log
            logBuffer.append("value_select").append(":").append("false").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("user_notice_update").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
        }
        // When user mode is not supported, a decline moves to guest mode rather than ending the
        // flow; if "guest_mode" is not registered, nothing further happens.
        if (!AppUtil.getInstance().getAppGlobal().getUserMode().isUserModeSupported()) {
            AbstractState state = context.getState("guest_mode");
            if (state != null) {
                context.changeState(state);
            }
        } else {
            if (callback != null) {
                // Passing false marks the result as not a confirmed exit, unlike GuestModeState,
                // which passes true.
                callback.onResult(false);
            }
        }
    }

    @Override
    public void onEnter(StateManager context) {
        if (titleView != null) {
            titleView.setText(R.string.user_agreement_soloop_user_update_title);
        }

        if (contentView != null) {
            setupContent(contentView);
        }

        if (agreeButton != null) {
            agreeButton.setText(R.string.user_agreement_soloop_user_update_agree);
        }

        if (quitButton != null) {
            quitButton.setText(R.string.user_agreement_soloop_user_update_disagree);
        }

        // Display record with oper_type 0 and item user_notice_update; the choice handlers append
        // their oper_type 1 record after it.
        if (callback != null) {
            // log
            logBuffer.append("oper_type").append(":").append("0").append(",");
            logBuffer.append("item_id").append(":").append("user_notice_update").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(",");
            logBuffer.append("user_notice_update").append(":").append("user_notice_update").append(";");
        }
    }

    /**
     * Left empty so the back key cannot dismiss the notice or change state while it is current.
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
        // Without a policy alert the content text is left as it already was.
        if (policyAlert != null) {
            // Set before the data check, so it stays set even when the method returns early.
            textView.setMovementMethod(new PolicyLinkMovementMethod());
            CharSequence text;
            SecrecyPopUpVO secrecyPopUpVO = JsonUtil.fromJson(ServerConfigManager.getData(), SecrecyPopUpVO.class);
            // Missing or unparseable popup data logs an error and leaves the content unchanged.
            if (secrecyPopUpVO == null) {
                Debugger.e("UpdateState", "parseJson, secrecyPopUpVO为空");
                return;
            }
            // The type picks the wording and links and is also passed on to the policy alert; a
            // type other than 0, 1 or 2 sets no text.
            int type = secrecyPopUpVO.getType();
            // Type 0 lists only the user protocol.
            if (type == 0) {
                int content = R.string.user_agreement_soloop_user_update_agreement;
                text = policyAlert.getStatementSequenceSpecial(content,
                        new int[]{R.string.user_agreement_soloop_user_protocol}, textView, type);
                textView.setText(text);
            } else if (type == 1) {// 个人信息保护政策变更
                int content = R.string.user_agreement_soloop_user_update_personal;
                text = policyAlert.getStatementSequenceSpecial(content,
                        new int[]{R.string.user_agreement_soloop_personal_infomation_protection_policy}, textView, type);
                textView.setText(text);
            } else if (type == 2) {// 协议和隐私都变更
                int content = R.string.user_agreement_soloop_user_update_agreement_and_personal;
                text = policyAlert.getStatementSequenceSpecial(content,
                        new int[]{R.string.user_agreement_soloop_user_protocol,
                                R.string.user_agreement_soloop_personal_infomation_protection_policy}, textView, type);
                textView.setText(text);
            }
        }
    }
}
