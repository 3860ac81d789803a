/*
 * Hosts the template export settings list: a show-type row, a keep-voice switch and a synchronize
 * switch, added from an XML resource once the view exists. The arguments is_template,
 * is_suitable_synchronize and not_suitable_reason decide which rows are removed and how the
 * synchronize switch starts. The fragment listens to every row itself and keeps the latest values
 * in fields that callers read through the getters. It reports each change to
 * TemplateExportActivity when that is the host. The show-type row opens
 * TemplateScaleDialogFragment with the current showType and gets the picked string back through
 * onPreferenceChange.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.data.SettingCustomDialogPreference;
import com.coloros.videoeditor.setting.ui.SettingDialogFragment;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.heytap.nearx.uikit.fragment.NearPreferenceFragment;
import com.heytap.nearx.uikit.widget.preference.NearSwitchPreference;

/**
 * template setting fragment.
 */
public class TemplateSettingFragment extends NearPreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * When false, the show-type and keep-voice rows are removed from the screen.
     */
    private boolean isTemplate = true;

    private SettingCustomDialogPreference chooseTemplatePreference;
    private NearSwitchPreference keepVoicePreference;
    private NearSwitchPreference synchronizePreference;
    private PreferenceScreen preferenceScreen;

    private boolean keepVoiceChecked = false;

    /**
     * -1 means no reason; any other value blocks turning synchronize on and is passed to
     * showContributeTip.
     */
    private int notSuitableReason = -1;
    /**
     * suitableSynchronize is the switch's starting state, synchronizeOn the current state,
     * synchronizeAllowed whether the row stays on screen, and synchronizeAvailable whether it is
     * allowed with no blocking reason.
     */
    private boolean suitableSynchronize;
    private boolean synchronizeOn;
    private boolean synchronizeAllowed;
    private boolean synchronizeAvailable;

    private OnSynchronizeStateResultListener synchronizeStateListener;

    /**
     * Carries the delayed switch reset from onPreferenceChange; its pending callbacks are dropped
     * in onDestroyView.
     */
    private Handler handler = new Handler();

    /**
     * Represent current show type, 0 of it means whole scale, 1 of it means design scale.
     */
    private int showType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Once arguments exist, a missing is_template key reads as false, so the default of
            // true holds only when there are no arguments at all.
            isTemplate = getArguments().getBoolean("is_template");
            suitableSynchronize = getArguments().getBoolean("is_suitable_synchronize");
            notSuitableReason = getArguments().getInt("not_suitable_reason", -1);
        }
        initPreferences();
        getListView().setItemAnimator(null);
        getListView().setNestedScrollingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    private void initPreferences() {
        // The rows are loaded here, after the arguments are read, because isTemplate and the
        // synchronize flags decide what gets removed.
        addPreferencesFromResource(R.xml.template_export_settings);

        preferenceScreen = (PreferenceScreen) findPreference("template_setting_preference");
        chooseTemplatePreference = (SettingCustomDialogPreference) findPreference("pref_choose_template_show_type");
        if (chooseTemplatePreference != null && chooseTemplatePreference.getStatusView() != null) {
            // Starts on the design text, which matches the default showType of 1.
            chooseTemplatePreference.setStatusText1((CharSequence) getString(R.string.template_export_material_type_crop));
            chooseTemplatePreference.setOnPreferenceChangeListener(this);
            if (preferenceScreen != null && !isTemplate) {
                preferenceScreen.removePreference(chooseTemplatePreference);
            }
        }

        keepVoicePreference = (NearSwitchPreference) findPreference("pref_template_keep_voice");
        if (keepVoicePreference != null) {
            keepVoicePreference.setChecked(false);
            keepVoicePreference.setBarCheckedColor(getContext().getColor(R.color.editor_bottom_background_color));
            keepVoicePreference.setOnPreferenceChangeListener(this);
            if (preferenceScreen != null && !isTemplate) {
                preferenceScreen.removePreference(keepVoicePreference);
            }
        }

        synchronizePreference = (NearSwitchPreference) findPreference("pref_synchronize_to_pictorial");
        if (synchronizePreference != null) {
            // The synchronize row stays only for user type 1 who is an overseas user. The listener
            // must be registered before the view is created for it, and synchronizeOn, to pick up
            // the starting state.
            if (1 == UserInfoHelper.getInstance().getUserInfo().getUserType() && SystemUtils.isOverseaUser()) {
                synchronizePreference.setChecked(suitableSynchronize);
                synchronizeAllowed = true;
                if (suitableSynchronize && synchronizeStateListener != null) {
                    synchronizeOn = true;
                    synchronizeStateListener.onSynchronizeStateChanged(true);
                }
            } else if (preferenceScreen != null) {
                preferenceScreen.removePreference(synchronizePreference);
                synchronizeOn = false;
                synchronizeAllowed = false;
            }
            synchronizePreference.setBarCheckedColor(getContext().getColor(R.color.editor_bottom_background_color));
            synchronizePreference.setOnPreferenceChangeListener(this);
            // For example, allowed with not_suitable_reason 3 gives false; allowed with -1 gives
            // true.
            synchronizeAvailable = synchronizeAllowed && notSuitableReason == -1;
        }
    }

    /**
     * Returns the row to design scale. It has an effect only when the row exists and has a status
     * view, so showType is left as it was otherwise.
     */
    public void resetShowType() {
        if (chooseTemplatePreference != null && chooseTemplatePreference.getStatusView() != null) {
            chooseTemplatePreference.setStatusText1((CharSequence) getString(R.string.template_export_material_type_crop));
            showType = 1;
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        Debugger.logDebug("TemplateSettingFragment", "onDisplayPreferenceDialog, preference key:" + preference.getKey());
        // The show-type row gets the custom scale dialog, seeded with showType so the current
        // choice is checked; other dialog rows use the default handling.
        if (TextUtils.equals(preference.getKey(), "pref_choose_template_show_type")) {
            final TemplateScaleDialogFragment dialogFragment = TemplateScaleDialogFragment.newInstance(
                    preference.getKey(), showType);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(requireFragmentManager(), SettingDialogFragment.class.getName());
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String clickedKey = preference.getKey();
        Debugger.logDebug("TemplateSettingFragment", "onPreferenceChange, clickedKey:" + clickedKey + "; value : " + newValue);
        switch (clickedKey) {
            // The switch value arrives as a Boolean; the report sends "1" for checked and "0"
            // otherwise.
            case "pref_template_keep_voice":
                if (newValue instanceof Boolean) {
                    keepVoiceChecked = (boolean) newValue;
                    Debugger.logDebug("TemplateSettingFragment", "onPreferenceChange, keepVoiceCheck:" + keepVoiceChecked);
                    reportSettingChange("mute", keepVoiceChecked ? "1" : "0", "");
                }
                break;
            case "pref_choose_template_show_type":
                if (newValue instanceof String) {
                    String scaleStr = (String) newValue;
                    chooseTemplatePreference.setStatusText1((CharSequence) scaleStr);
                    String clickState = "";
                    // The string is matched against the two resource texts. Whole gives showType 0
                    // with report state "1", and design gives showType 1 with report state "0".
                    // The empty string the dialog sends when nothing is checked matches neither,
                    // so showType stays and the report state is empty.
                    if (TextUtils.equals(scaleStr, getString(R.string.template_export_material_type_whole))) {
                        showType = 0;
                        clickState = "1";
                    } else if (TextUtils.equals(scaleStr, getString(R.string.template_export_material_type_crop))) {
                        showType = 1;
                        clickState = "0";
                    }
                    reportSettingChange("show_type", clickState, "");
                }
                break;
            case "pref_synchronize_to_pictorial":
                if (newValue instanceof Boolean) {
                    synchronizeOn = (boolean) newValue;
                    // When a blocking reason exists, turning the switch on is refused: the tip is
                    // shown, the listener is not told, and the visible switch is set back to off
                    // 500 ms later, because returning true lets it flip first.
                    if (synchronizeOn && notSuitableReason != -1) {
                        synchronizeOn = false;
                        TripartiteApplicationUtils.showContributeTip(getContext(), notSuitableReason);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                synchronizePreference.setChecked(false);
                            }
                        }, 500);
                    } else if (synchronizeStateListener != null) {
                        synchronizeStateListener.onSynchronizeStateChanged(synchronizeOn);
                    }
                    // The report includes whether synchronize was available, so a refused attempt
                    // is logged as "0" with the extra set to false.
                    reportSettingChange("submit_lock", synchronizeOn ? "1" : "0",
                            String.valueOf(synchronizeAvailable));
                }
                break;
            default:
                break;
        }
        // Every change is accepted; refusals are undone afterwards instead of vetoed here.
        return true;
    }

    /**
     * Does nothing when the host is not a TemplateExportActivity.
     */
    private void reportSettingChange(String type, String action, String extra) {
        FragmentActivity app = getActivity();
        if (app instanceof TemplateExportActivity) {
            TemplateExportActivity exportActivity = (TemplateExportActivity) app;
            exportActivity.reportReleaseClick(type, action, extra);
        }
    }

    public void setSynchronizeStateListener(OnSynchronizeStateResultListener synchronizeStateListener) {
        this.synchronizeStateListener = synchronizeStateListener;
    }

    public boolean isKeepVoiceChecked() {
        return keepVoiceChecked;
    }

    /**
     * 0 for whole scale, 1 for design scale.
     */
    public int getShowType() {
        return showType;
    }

    public boolean isSynchronizeOn() {
        return synchronizeOn;
    }

    public boolean isSynchronizeAllowed() {
        return synchronizeAllowed;
    }

    public boolean isSynchronizeAvailable() {
        return synchronizeAvailable;
    }

    public interface OnSynchronizeStateResultListener {
        void onSynchronizeStateChanged(boolean on);
    }
}
