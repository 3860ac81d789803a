/*
 * Decides the first screen. onCreate runs an optional migration, start checks the statement state,
 * onActivityResult handles the statement's answer, and goNext launches the next screen and
 * finishes the splash. statementClicked is the only state carried between those steps, and it is
 * set only when the statement came back accepted.
 */
package com.coloros.videoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.pojo.resourceexecutor.migrate.AppDataMigrateProvider;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.coloros.videoeditor.util.permission.update.task.ServerConfigManager;

import io.reactivex.disposables.Disposable;

/**
 * The launcher. A pending package-name migration runs first, under its loading dialog. While the
 * privacy statement is not accepted (or an updated policy waits), it opens StatementActivity and
 * waits for its result; then, on the first run (the guide has not saved
 * "start_main"), the guide GuideTempActivity, else the home screen SystemUtils.isOverseaUser()
 * picks, with the splash extras the home screens read. A deep link it was started with is
 * handed on to the home screen.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private static final int REQUEST_CODE_STATEMENT = 1;

    /**
     * True only after StatementActivity returned RESULT_OK to this instance. It is sent on as
     * is_click_button_is_statement.
     */
    private boolean statementClicked = false;
    private Disposable migrateDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending package-name migration (BaseApplication hands it to the first activity created)
        // runs first; the app goes on whether it succeeds or fails.
        if (isMigrated()) {
            migrateDisposable = AppDataMigrateProvider.migrateWithDialog(this, getMigrateState())
                    .subscribe((isSuccess, e) -> start());
        } else {
            start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the subscription, so start is never called on this activity if it is
        // destroyed while the migration runs.
        if (migrateDisposable != null) {
            migrateDisposable.dispose();
        }
    }

    private void start() {
        if (!PrivacyPolicyAlert.checkPermitPrivacyPolicy() || ServerConfigManager.isNeedUpdateSecrecy()) {
            Debugger.logDebug(TAG, "start, open the statement");
            Intent intent = new Intent(this, StatementActivity.class);
            // Start type 1 marks the splash screen as the opener.
            intent.putExtra(StatementActivity.KEY_START_TYPE, 1);
            startActivityForResult(intent, REQUEST_CODE_STATEMENT);
        } else {
            goNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_STATEMENT) {
            // Any result other than RESULT_OK closes the splash, so no further screen opens.
            if (resultCode == RESULT_OK) {
                statementClicked = true;
                goNext();
            } else {
                Debugger.logDebug(TAG, "onActivityResult, statement not accepted");
                finish();
            }
        }
    }

    private void goNext() {
        Intent intent = new Intent();
        // The preference defaults to false, so a fresh install or cleared data goes to the guide.
        // The guide gets no extras and no deep link.
        if (!VideoUtils.getBoolean(this, "start_main", false)) {
            intent.setClass(this, GuideTempActivity.class);
        } else {
            if (SystemUtils.isOverseaUser()) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, OverSeaMainActivity.class);
            }
            intent.putExtra("StartMainType", "splash");
            // Wall-clock time, in milliseconds, of leaving the splash.
            intent.putExtra("agree_go_to_home_time", System.currentTimeMillis());
            intent.putExtra("is_click_button_is_statement", statementClicked);
            Uri uri = getIntent().getData();
            if (uri != null) {
                intent.setData(uri);
            }
        }
        Debugger.logDebug(TAG, "goNext: " + intent.getComponent());
        // Finishing right after starting keeps the splash off the back stack, and the zero
        // transition hides the switch between the two screens.
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
