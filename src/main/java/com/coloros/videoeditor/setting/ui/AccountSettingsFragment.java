/*
 * Account settings screen built from R.xml.account_settings, with clicks routed by preference key.
 * Editing personal info first goes through a login-status check. Help and logout each open a URL
 * in a viewing activity. The login path installs a listener on the UserInfoHelper singleton and
 * then asks for a status notification. When the user is offline, it either shows a no-network
 * toast or restarts the login check, and the resulting Disposable is collected here and disposed
 * in onDestroy.
 */
package com.coloros.videoeditor.setting.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.heytap.nearx.uikit.fragment.NearPreferenceFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 账号设定界面
 */
public class AccountSettingsFragment extends NearPreferenceFragment {

    private static final String TAG = "AccountSettingsFragment";

    /**
     * Holds login-check subscriptions so that they end with the fragment; in RxJava, a Disposable
     * added after dispose() is disposed immediately.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    // 帮助和反馈url
    private static final String HELP_FEEDBACK_URL = "";
    // 账号退出url
    private static final String LOGOUT_URL = "";

    /**
     * Takes no arguments, so the fragment needs no Bundle setup.
     */
    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPreferences();
    }

    /**
     * The preferences are added in onViewCreated (initPreferences), so nothing is added here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    private void initPreferences() {
        // The preference keys handled in onPreferenceTreeClick come from R.xml.account_settings and must match the
        // keys declared there.
        addPreferencesFromResource(R.xml.account_settings);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        // An unknown or unhandled key falls to the default branch and is still reported as
        // handled.
        Debugger.logDebug(TAG, "onPreferenceChange, clickedKey:" + key);
        switch (key) {
            case "pref_edit_personal_information":
                // 编辑个人信息
                UserInfoHelper.getInstance().setLoginStatusListener(new UserInfoHelper.OnUserLoginStatusChangeListener() {
                    @Override
                    public void onLoginStatusChanged(boolean isOnline) {
                        if (isOnline) {
                            UserInfoHelper.getInstance().openAccountSettings();
                        } else {
                            // 登录失败的处理
                            // 是否有网络，没有提示
                            if (!NetworkUtils.isConnected(getContext())) {
                                ScreenUtils.showToast(getContext(), R.string.template_operation_no_network, Toast.LENGTH_LONG);
                                Debugger.logDebug(TAG, "has no network connect!");
                            } else {
                                // 有网络，重新请求
                                Disposable disposable = UserInfoHelper.getInstance().checkLogin(getActivity(),
                                        true);
                                if (disposable != null) {
                                    disposables.add(disposable);
                                }
                            }

                        }
                    }
                });
                UserInfoHelper.getInstance().notifyLoginStatus();
                break;
            case "pref_account_help":
                // 帮助和反馈
                openUrl(HELP_FEEDBACK_URL);
                break;
            case "pref_logout":
                // 退出
                openUrl(LOGOUT_URL);
                break;
            default:
                break;
        }
        // Returning true for every key marks the click as consumed, so no further default handling
        // runs.
        return true;
    }

    private void openUrl(String url) {
        // An empty or null URL makes the click do nothing rather than start an activity.
        if (!TextUtil.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws ActivityNotFoundException if no installed app handles
            // ACTION_VIEW for this URI.
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check guards against disposing the container a second time if onDestroy runs again.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
