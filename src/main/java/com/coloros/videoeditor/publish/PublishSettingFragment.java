/*
 * Shows a settings page with one switch that chooses whether a published video is also
 * synchronized to the pictorial. newInstance packs the initial state, allowed flag, reason, title
 * and summary into arguments. onViewCreated reads them and then builds the preferences from XML,
 * so the switch starts checked only when synchronizing is both requested and allowed.
 * onPreferenceChange tracks the switch and, when a not-suitable reason is set, shows a tip and
 * forces the switch back off. The host reads the final choice through isPublishToPictorial.
 */
package com.coloros.videoeditor.publish;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

public class PublishSettingFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    /**
     * Argument key written by newInstance and read in onViewCreated; the same applies to the
     * title, content and reason keys below.
     */
    private static final String PUBLISH_TO_PICTORIAL = "is_publish_to_pictorial";
    private static final String IS_SUITABLE_TO_SYNCHRONIZE = "is_suitable_to_synchronize";
    private static final String TAG = "PublishSettingFragment";
    /**
     * Preference keys, looked up in the publish_settings XML.
     */
    private static final String PUBLISH_SETTING_PREFERENCES_KEY = "publish_setting_preference";
    private static final String SHOW_PICTORIAL_PREF = "pref_show_pictorial";
    private static final String PICTORIAL_TITLE = "publish_to_pictorial_title";
    private static final String PICTORIAL_CONTENT = "publish_to_pictorial_content";
    private static final String NO_CONTENT_REASON = "not_suitable_reason";
    /**
     * Sentinel meaning no reason; any other value blocks turning the switch on.
     */
    private static final int IS_NOT_SUITABLE_REASON = -1;
    private static final long DELAY_TIME = 500;

    private PreferenceScreen preferenceScreen;
    private NearSwitchPreference pictorialPref;
    private boolean isPublishToPictorial;
    private boolean suitableToSynchronize;
    /**
     * Keeps the sentinel when the fragment has no arguments.
     */
    private int notSuitableReason = IS_NOT_SUITABLE_REASON;

    private String pictorialTitle;
    private String pictorialContent;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Disables the over-scroll effect and nested scrolling on the preference list.
        getListView().setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        getListView().setNestedScrollingEnabled(false);
        // newInstance always sets every key. Without arguments, the fields keep false, null and
        // -1.
        if (getArguments() != null) {
            isPublishToPictorial = getArguments().getBoolean(PUBLISH_TO_PICTORIAL);
            pictorialTitle = getArguments().getString(PICTORIAL_TITLE);
            pictorialContent = getArguments().getString(PICTORIAL_CONTENT);
            suitableToSynchronize = getArguments().getBoolean(IS_SUITABLE_TO_SYNCHRONIZE);
            notSuitableReason = getArguments().getInt(NO_CONTENT_REASON);
        }
        // Runs after the arguments are read, because it uses them to set the switch.
        initPreferences();
    }

    /**
     * Left empty; the preferences are loaded in initPreferences once the arguments are known.
     */
    @Override
    public void onCreatePreferences(final Bundle bundle, final String s) {

    }

    /**
     * 创建新的PublishSettingFragment,并开始传递数据.
     * @param isActive    用于设置是否同步到画报
     * @param reason    用于源视频无法切换的原因
     * @param isAllowed 用于设置是否可以切换
     * @param title 用于获取标题
     * @param summary   用于获取Summary
     * @return 返回含有携带数据的PublishSettingFragment
     */
    public static PublishSettingFragment newInstance(boolean isActive, String title,
            String summary, boolean isAllowed, int reason) {
        PublishSettingFragment fragment = new PublishSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PUBLISH_TO_PICTORIAL, isActive);
        bundle.putString(PICTORIAL_TITLE, title);
        bundle.putString(PICTORIAL_CONTENT, summary);
        bundle.putBoolean(IS_SUITABLE_TO_SYNCHRONIZE, isAllowed);
        bundle.putInt(NO_CONTENT_REASON, reason);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 当前按钮状态是否为打开且源视频是符合同步到图集的状态
     * @return true表示打开同步功能,false则是关闭
     */
    public boolean isPublishToPictorial() {
        // After setup this is true only if synchronizing was requested and allowed; after that it
        // follows the switch.
        return isPublishToPictorial;
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.publish_settings);

        preferenceScreen = (PreferenceScreen) findPreference(PUBLISH_SETTING_PREFERENCES_KEY);
        pictorialPref = (NearSwitchPreference) findPreference(SHOW_PICTORIAL_PREF);

        // Null when the XML has no preference with this key; then no listener, state or text is
        // set.
        if (pictorialPref != null) {
            pictorialPref.setOnPreferenceChangeListener(this);

            Debugger.logDebug(TAG, "initPreferences,"
                            + "mIsPublishToPictorial =" + isPublishToPictorial
                            + ", mIsSuitableSynchronizeToPictorial ="
                            + suitableToSynchronize);

            // Example: requested true but not allowed leaves the switch off and the field false,
            // so the host sees false.
            pictorialPref.setChecked(
                    isPublishToPictorial
                            && suitableToSynchronize);
            isPublishToPictorial =
                    isPublishToPictorial
                            && suitableToSynchronize;

            pictorialPref.setTitle(pictorialTitle);
            pictorialPref.setSummary(pictorialContent);
        }
    }

    /**
     * 实现onPreferenceChange方法.用于回调显示不同原因之间的状态
     * @param preference 传入preference对象（即显示视图）
     * @param value 传入显示视图的状态
     * @return 始终返回true
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object value) {
        String clickedKey = preference.getKey();
        Debugger.logDebug(TAG, "onPreferenceChange, clickedKey:" + clickedKey
                + "; value : " + value);
        if (SHOW_PICTORIAL_PREF.equals(clickedKey) && value instanceof Boolean) {
            // Records the new value first; the check below can turn it back to false.
            isPublishToPictorial = (boolean) value;

            // Blocking depends only on the reason, not on suitableToSynchronize.
            if (isPublishToPictorial && notSuitableReason != IS_NOT_SUITABLE_REASON) {
                TripartiteApplicationUtils.showContributeTip(
                        getContext(), notSuitableReason);
                //延迟500毫秒后自动返回状态
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // Runs on the thread that created the Handler, which here is the
                                // thread handling the click.
                                pictorialPref.setChecked(false);
                            }
                        },
                        DELAY_TIME);
                // Returning true lets the preference apply the new value after this listener,
                // which overrides this immediate reset. The delayed reset above then turns the
                // switch off again.
                pictorialPref.setChecked(false);
                isPublishToPictorial = false;
            }
            Debugger.logDebug(TAG, "onPreferenceChange, mIsPublishToPictorial:"
                    + isPublishToPictorial);
        }
        // Always true, so the change is accepted even when it is reverted above.
        return true;
    }


}
