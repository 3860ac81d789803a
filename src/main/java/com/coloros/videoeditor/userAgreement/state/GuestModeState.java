/*
 * Fills the shared dialog views with the limited-function notice and then waits for StateManager
 * to route a choice: agree calls enterUserMode, saves the log, reports acceptance and stores the
 * server-provided policy version; quit reports a confirmed exit; back returns to whichever of the
 * "user_agreement" or "update_event" states is registered. The notice text depends on which of
 * those states exists and on whether ServerConfigManager holds parseable popup data, and the
 * text's height after layout decides whether the expand icon shows and the content area grows.
 */
package com.coloros.videoeditor.userAgreement.state;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.userAgreement.StateManager;
import com.coloros.videoeditor.util.permission.PolicyLinkMovementMethod;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.SecrecyPopUpVO;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;

/**
 * 游客模式的状态
 */
public class GuestModeState extends AbstractState {
    /**
     * UserAgreementState and UpdateState switch to this state as "guest_mode" after a decline,
     * when a prior agreement exists. Agreeing here records guest mode through enterUserMode.
     */
    public GuestModeState(TextView titleView, TextView contentView,
                          TextView agreeButton, TextView quitButton,
                          ImageView expandView, ScrollView scrollView, RelativeLayout bottomLayout,
                          PrivacyPolicyAlert policyAlert,
                          StateCallback callback) {
        super(titleView, contentView, agreeButton, quitButton, expandView, scrollView, bottomLayout, policyAlert, callback);
    }

    /**
     * Logging and onAccepted happen only with a callback, but the version is stored either way,
     * and only after the callback has run.
     */
    @Override
    protected void onAgree(StateManager context) {
        AppUtil.getInstance().getAppGlobal().getUserMode().enterUserMode();
        if (callback != null) {
            //log
            logBuffer.append("value_select").append(":").append("true").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("basic_service_page").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
            saveLog();
            //执行回调
            callback.onAccepted();
        }

        // A null parse result, as when the stored data cannot be read as SecrecyPopUpVO, leaves
        // the stored version untouched.
        SecrecyPopUpVO secrecyPopUpVO = JsonUtil.fromJson(ServerConfigManager.getData(), SecrecyPopUpVO.class);
        if (secrecyPopUpVO != null) {
            ServerConfigManager.putVersion(secrecyPopUpVO.getPolicyVersion());
        }
    }

    /**
     * The decline fields are appended but not passed to saveLog here; the exit is reported as
     * confirmed by passing true.
     */
    @Override
    protected void onDisagree(StateManager context) {
        if (callback != null) {
            //log
            logBuffer.append("value_select").append(":").append("false").append(",");
            logBuffer.append("oper_type").append(":").append("1").append(",");
            logBuffer.append("item_id").append(":").append("basic_service_page").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(";");
        }
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Sets the title, content and button labels each time the state is entered, for example when
     * back is pressed in UpdateState's sibling flow or after a decline elsewhere.
     */
    @Override
    public void onEnter(StateManager context) {
        if (titleView != null) {
            titleView.setText(R.string.user_agreement_cannot_enable_part_of_function);
        }
        if (contentView != null) {
            setupContent(contentView, context);
        }
        if (agreeButton != null) {
            agreeButton.setText(R.string.user_agreement_enter_application);
        }
        if (quitButton != null) {
            quitButton.setText(R.string.statement_quit);
        }
        // Appends the display record with oper_type 0; the choice handlers later append records
        // with oper_type 1.
        if (callback != null) {
            //log
            logBuffer.append("oper_type").append(":").append("0").append(",");
            logBuffer.append("item_id").append(":").append("basic_service_page").append(",");
            logBuffer.append("policy_version").append(":").append(policyVersion).append(",");
            logBuffer.append("basic_service_page").append(":").append("basic_service_page").append(";");
        }
    }

    /**
     * Prefers "user_agreement", then "update_event"; if neither is registered the dialog stays in
     * this state.
     */
    @Override
    public void onBack(StateManager context) {
        AbstractState state = context.getState("user_agreement");
        if (state != null) {
            context.changeState(state);
        } else {
            // 如果 user_agreement 状态不存在，切换到 update_event 状态
            AbstractState updateState = context.getState("update_event");
            if (updateState != null) {
                context.changeState(updateState);
            }
        }
    }

    /**
     * 申明内容
     *
     * @param textView textView
     * @param context  context
     */
    private void setupContent(TextView textView, StateManager context) {
        // The same resource is used in both branches, filled with the protocol and privacy policy
        // titles.
        int content = R.string.user_agreement_soloop_guest_mode_user_agreement_content_new_2;
        // Without a policy alert the titles are formatted in as plain text with no links.
        if (policyAlert == null) {
            Context appContext = textView.getContext();
            textView.setText(appContext.getString(content,
                    appContext.getString(R.string.user_agreement_soloop_user_protocol),
                    appContext.getString(R.string.user_agreement_soloop_personal_infomation_protection_policy)));
        } else {
            // Needed for taps on the spans built by the policy alert to be handled as links.
            textView.setMovementMethod(new PolicyLinkMovementMethod());
            CharSequence text;
            // With "user_agreement" registered, the regular statement is built; otherwise, if the
            // server data parses, the special form is built with 2, the value UpdateState uses
            // when both documents are listed; if neither holds, the content is empty.
            text = context.getState("user_agreement") != null ?
                    policyAlert.getStatementSequence(content,
                            new int[]{R.string.user_agreement_soloop_user_protocol,
                                    R.string.user_agreement_soloop_personal_infomation_protection_policy}, textView) :
                    JsonUtil.fromJson(ServerConfigManager.getData(), SecrecyPopUpVO.class) != null ?
                            policyAlert.getStatementSequenceSpecial(content,
                                    new int[]{R.string.user_agreement_soloop_user_protocol,
                                            R.string.user_agreement_soloop_personal_infomation_protection_policy},
                                    textView, 2) : "";
            textView.setText(text);
        }

        // Deferred until after layout, since getHeight returns 0 before the view has been
        // measured.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // 文本高度达到预设高度时显示展开图标并调整布局高度
                int contentDefaultHeight = (int) (textView.getContext().getResources().getDimension(R.dimen.dp_202));
                int textViewHeight = textView.getHeight();
                // A height equal to the threshold counts as long; for example a text exactly
                // dp_202 tall shows the expand icon and grows the layouts.
                if (textViewHeight >= contentDefaultHeight) {
                    expandView.setVisibility(View.VISIBLE);
                    adjustLayoutHeight();
                } else {
                    expandView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets both the scroll area and the bottom layout to the same dp_224 height.
     */
    private void adjustLayoutHeight() {
        ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
        scrollParams.height = (int) (scrollView.getContext().getResources().getDimension(R.dimen.dp_224));
        // Reassigning the params asks the view to lay out again; changing the height field alone
        // would not.
        scrollView.setLayoutParams(scrollParams);

        ViewGroup.LayoutParams bottomParams = bottomLayout.getLayoutParams();
        // The dimension is read through the scroll view's context, which resolves the same
        // resources as the bottom layout's.
        bottomParams.height = (int) (scrollView.getContext().getResources().getDimension(R.dimen.dp_224));
        bottomLayout.setLayoutParams(bottomParams);
    }
}
