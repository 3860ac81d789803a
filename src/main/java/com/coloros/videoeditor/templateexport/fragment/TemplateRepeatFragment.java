/*
 * Hosts a single on/off switch, loaded from a preference XML, that decides whether repeated clips
 * are kept in the exported template. The switch is forced on each time the view is created, and
 * every change the user makes is forwarded to the registered OnSynchronizeStateResultListener.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

public class TemplateRepeatFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener{

    private final static String TAG = "TemplateRepeatFragment";

    private PreferenceScreen preferenceScreen;
    private NearSwitchPreference repeatSwitch;

    /**
     * Mirrors the last value reported through onPreferenceChange; isRepeatEnabled reads the switch
     * itself instead.
     */
    private boolean keepRepeat = true;
    private OnSynchronizeStateResultListener resultListener;

    /**
     * Left empty because the preferences are added in onViewCreated through initPreferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPreferences();
        // Turns off overscroll effects on the preference list.
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    private void initPreferences() {
        addPreferencesFromResource(R.xml.template_repeat_stting);
        preferenceScreen = (PreferenceScreen) findPreference("template_setting_repeat");
        repeatSwitch = (NearSwitchPreference) findPreference("pref_template_repeat");
        if (repeatSwitch != null) {
            repeatSwitch.setChecked(true);
            repeatSwitch
                    .setBarCheckedColor(getContext().getColor(R.color.editor_bottom_background_color));
            repeatSwitch.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Reports true until the switch is found, matching the switch's forced initial state.
     */
    public boolean isRepeatEnabled() {
        return repeatSwitch != null ? repeatSwitch.isChecked() : true;
    }

    /**
     * Returning true lets the switch store the new value for any key, so the toggle is never
     * vetoed; only a Boolean change of the repeat key reaches the listener.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Debugger.logDebug(TAG, "onPreferenceChange, clickedKey:" + key
                + "; value : " + newValue);
        if ("pref_template_repeat".equals(key) && newValue instanceof Boolean) {
            keepRepeat = (boolean) newValue;
            Debugger.logDebug(TAG, "onPreferenceChange, mKeepRepeat:" + keepRepeat);
            if (resultListener != null) {
                resultListener.onRepeatStateChanged(keepRepeat);
            }
        }
        return true;
    }

    public interface OnSynchronizeStateResultListener {
        void onRepeatStateChanged(boolean keepRepeat);
    }

    public void setResultListener(OnSynchronizeStateResultListener listener) {
        this.resultListener = listener;
    }
}
