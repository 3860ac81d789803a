/*
 * Shows a full-screen dialog with two mutually exclusive choices, whole scale and design scale,
 * each a row with a checkbox, and hands the choice back to the owning preference when the dialog
 * closes. newInstance stores the preference key and the current type in the arguments, and
 * onCreateDialog builds the view, wires the rows and restores the checked box from that type.
 * Every close path ends in onDialogClosed, which turns the checked box into a display string and
 * passes it through the preference's change listener. Whole scale is refused with a toast while
 * the hosting TemplateExportActivity reports a changed clip transform or a selected overlay clip.
 */
package com.coloros.videoeditor.templateexport.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.data.SettingDialogPreference;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;
import com.heytap.nearx.uikit.widget.NearToolbar;

/**
 * template scale dialog, the dialog contains whole scale and design scale.
 */
public class TemplateScaleDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Both are assigned in onCreateDialog after the row click listeners that use them are
     * registered; the listeners only read them when a row is clicked, and by then both are set.
     */
    private CheckBox designScaleCheckbox;
    private CheckBox defaultScaleCheckbox;

    /**
     * get dialog fragment instance with bundle.
     *
     * @param key the key of the preference external in xml.
     * @return dialog fragment instance.
     */
    public static TemplateScaleDialogFragment newInstance(String key, int currentType) {
        final TemplateScaleDialogFragment fragment = new TemplateScaleDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        // Read back by restoreCheckedState: 0 checks the whole box, 1 checks the design box, and
        // any other value leaves both boxes as the layout defines them.
        bundle.putInt("scale_type", currentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The home menu item closes the dialog, the same as the toolbar's navigation click.
        Dialog dialog = new Dialog(getContext(), R.style.SettingDialog) {
            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                if (item.getItemId() == android.R.id.home) {
                    dismiss();
                    return true;
                }
                return super.onMenuItemSelected(featureId, item);
            }
        };
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_template_scale, null);

        NearToolbar toolbar = (NearToolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getPreference().getDialogTitle());
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setBackgroundColor(0xFF000000);
        toolbar.hideDivider();
        toolbar.setNavigationIcon(getContext().getDrawable(R.drawable.editor_actionbar_back_arrow));
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.soloop_yellow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout defaultScaleLayout = root.findViewById(R.id.default_scale_layout);
        defaultScaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole scale is blocked only when the host is a TemplateExportActivity; a blocked
                // click leaves both boxes unchanged and keeps the dialog open.
                FragmentActivity app = getActivity();
                if (app instanceof TemplateExportActivity) {
                    TemplateExportActivity fragmentActivity = (TemplateExportActivity) app;
                    if (fragmentActivity.hasClipTransformChanged()) {
                        ScreenUtils.showToast(app, R.string.template_export_anim_not_whole_tips);
                        return;
                    }
                    if (fragmentActivity.hasSelectedOverlayClip()) {
                        ScreenUtils.showToast(app, R.string.template_export_pip_not_whole_tips);
                        return;
                    }
                }
                designScaleCheckbox.setChecked(false);
                defaultScaleCheckbox.setChecked(true);
                dismiss();
            }
        });
        defaultScaleCheckbox = root.findViewById(R.id.default_scale_checkbox);

        LinearLayout designScaleLayout = root.findViewById(R.id.design_scale_layout);
        designScaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultScaleCheckbox.setChecked(false);
                designScaleCheckbox.setChecked(true);
                dismiss();
            }
        });
        designScaleCheckbox = root.findViewById(R.id.design_scale_checkbox);
        // Must run after both checkboxes are looked up, since it sets both of them.
        restoreCheckedState();
        dialog.setContentView(root);

        // With the fragment as dismiss listener, every close goes through the base class and
        // reaches onDialogClosed.
        dialog.setOnDismissListener(this);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (attrs == null) {
                attrs = new WindowManager.LayoutParams();
            }
            // Both dimensions match the parent so the dialog fills the window.
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.soloop_black)));
        }
        return dialog;
    }

    private void restoreCheckedState() {
        if (getArguments() != null) {
            int currentType = getArguments().getInt("scale_type");
            switch (currentType) {
                case 0:
                    designScaleCheckbox.setChecked(false);
                    defaultScaleCheckbox.setChecked(true);
                    break;
                case 1:
                    defaultScaleCheckbox.setChecked(false);
                    designScaleCheckbox.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // The value stays empty when neither box is checked. positiveResult is not used, so the
        // result does not depend on which button closed the dialog. If the change listener returns
        // false, the status text keeps its old value; for example, a rejected switch to whole
        // scale leaves the design text shown.
        String targetValue = "";
        if (defaultScaleCheckbox.isChecked()) {
            targetValue = getString(R.string.template_export_material_type_whole);
        } else if (designScaleCheckbox.isChecked()) {
            targetValue = getString(R.string.template_export_material_type_crop);
        }
        if (getPreference() instanceof SettingDialogPreference) {
            SettingDialogPreference dialogPreference = (SettingDialogPreference) getPreference();
            if (dialogPreference.callChangeListener(targetValue)) {
                dialogPreference.setStatusText1(targetValue);
            }
        }
    }
}
