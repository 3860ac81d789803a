/*
 * Shows one of three statement pages through a StateManager. onCreate builds the states over the
 * same views and picks the first one. Clicks and the back key are handed to the manager, and the
 * states answer through onAccepted or onResult, which set the activity result, post on LiveDataBus
 * and finish. Whether the user notice or the update notice comes first depends only on
 * PrivacyPolicyAlert.checkPermitPrivacyPolicy at creation time.
 */
package com.coloros.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.userAgreement.StateManager;
import com.coloros.videoeditor.userAgreement.state.AbstractState;
import com.coloros.videoeditor.userAgreement.state.GuestModeState;
import com.coloros.videoeditor.userAgreement.state.UpdateState;
import com.coloros.videoeditor.userAgreement.state.UserAgreementState;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;

/**
 * The privacy statement (route /Statement/activity). It shows the user notice, or the notice of an
 * updated policy when the notice was accepted before, and the guest-mode page after a decline.
 * Accepting gives RESULT_OK, posts "agree_to_use_app" and the "request_permissions" statement
 * message; quitting gives RESULT_CANCELED and the "exit_app" statement message.
 * start_type tells who opened it: 1 the splash screen, 2 an entry page of another app (guest
 * editor, camera), 3 a deep link.
 */
public class StatementActivity extends BaseActivity implements View.OnClickListener,
        AbstractState.StateCallback {
    private static final String TAG = "StatementActivity";
    public static final String KEY_START_TYPE = "start_type";

    private final StateManager stateManager = new StateManager();
    private TextView agreeButton;
    private TextView quitButton;
    private int startType;

    /**
     * Opens the statement page.
     *
     * @param context   the caller
     * @param startType who opens it (see the class comment)
     */
    public static void start(Context context, int startType) {
        Intent intent = new Intent(context, StatementActivity.class);
        intent.putExtra(KEY_START_TYPE, startType);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        // Defaults to 0 when the extra is missing; in this class the value is only logged.
        startType = getIntent().getIntExtra(KEY_START_TYPE, 0);
        Debugger.logDebug(TAG, "onCreate startType:" + startType);

        TextView titleView = findViewById(R.id.statement_title);
        TextView contentView = findViewById(R.id.statement_content);
        agreeButton = findViewById(R.id.statement_agree);
        quitButton = findViewById(R.id.statement_quit);
        ImageView expandView = findViewById(R.id.statement_expand);
        ScrollView scrollView = findViewById(R.id.statement_scroll_view);
        RelativeLayout bottomLayout = findViewById(R.id.statement_bottom_layout);
        // The same views and one alert object are passed to every state.
        PrivacyPolicyAlert policyAlert = new PrivacyPolicyAlert(this, statistics);

        AbstractState firstState;
        // If the notice is not yet accepted, the user notice comes first; if it was accepted
        // before, the update notice comes first.
        if (!PrivacyPolicyAlert.checkPermitPrivacyPolicy()) {
            firstState = new UserAgreementState(titleView, contentView, agreeButton, quitButton,
                    expandView, scrollView, bottomLayout, policyAlert, this);
            stateManager.registerState("user_agreement", firstState);
        } else {
            firstState = new UpdateState(titleView, contentView, agreeButton, quitButton,
                    expandView, scrollView, bottomLayout, policyAlert, this);
            stateManager.registerState("update_event", firstState);
        }
        // The guest-mode page is registered in both cases.
        stateManager.registerState("guest_mode", new GuestModeState(titleView, contentView, agreeButton,
                quitButton, expandView, scrollView, bottomLayout, policyAlert, this));
        agreeButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        // The first state is entered last, once all states are registered and both buttons are
        // wired.
        stateManager.changeState(firstState);
    }

    @Override
    public void onClick(View view) {
        stateManager.handleClick(view.getId());
    }

    @Override
    public void onBackPressed() {
        stateManager.handleBackPressed();
    }

    @Override
    public void onAccepted() {
        Debugger.logDebug(TAG, "onAccepted startType:" + startType);
        // The result is set before finish so that the opener, such as SplashActivity, receives
        // RESULT_OK.
        setResult(RESULT_OK);
        LiveDataBus.getInstance().with("agree_to_use_app", String.class).setValue("agree_to_use_app");
        LiveDataBus.getInstance().with("statement_message", String.class).setValue("request_permissions");
        finish();
    }

    @Override
    public void onResult(boolean confirmedExit) {
        Debugger.logDebug(TAG, "onResult confirmedExit:" + confirmedExit);
        setResult(RESULT_CANCELED);
        LiveDataBus.getInstance().with("statement_message", String.class).setValue("exit_app");
        finish();
    }
}
