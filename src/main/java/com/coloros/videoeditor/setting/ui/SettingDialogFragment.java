/*
 * Shows a SettingDialogPreference as a full-screen single-choice list in place of the default
 * preference dialog. onCreateDialog copies the preference's current value index into
 * selectedIndex, then builds a Dialog with its own toolbar and a ListView whose adapter ticks the
 * checkbox of the row at selectedIndex. Tapping a row updates selectedIndex, reports
 * BUTTON_POSITIVE to the base class through onClick and dismisses. Because this fragment is the
 * dismiss listener, the base class then calls onDialogClosed with true only if that positive click
 * came first. onDialogClosed maps the index to an entry value and applies it if the change
 * listener accepts it. Closing through the toolbar arrow or the home item dismisses with no
 * positive click, so nothing changes.
 */
package com.coloros.videoeditor.setting.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.setting.data.SettingDialogPreference;
import com.heytap.nearx.uikit.widget.NearToolbar;

public class SettingDialogFragment extends PreferenceDialogFragmentCompat {
    /**
     * Index into the preference's entries, not a ListView position, because header rows are
     * subtracted; it is reloaded from the preference each time the dialog is built.
     */
    protected int selectedIndex = 0;

    /**
     * @param key The key of the Preference that wants the DialogFragment
     * @return A new instance of SettingDialogFragment for that preference
     */
    public static SettingDialogFragment newInstance(String key) {
        // ARG_KEY is the base class's argument key, which getPreference uses to look up the
        // preference this dialog edits.
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        SettingDialogFragment dialogFragment = new SettingDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Using the position as a stable id lets the ListView track the checked row by id when the
     * data is invalidated.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        public CheckedItemAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the preference is a SettingDialogPreference; any other type fails this cast.
        selectedIndex = ((SettingDialogPreference)getPreference()).getValueIndex();
        LayoutInflater.from(getContext());
        // Handles the home menu item by dismissing; no positive click is recorded, so
        // onDialogClosed receives false and the value stays as it was.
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
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_preference_listview,null);
        NearToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getPreference().getDialogTitle());
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.hideDivider();
        toolbar.setNavigationIcon(getContext().getDrawable(R.drawable.editor_actionbar_back_arrow));
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.soloop_yellow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listView = view.findViewById(R.id.preference_listview);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.BLACK);
        // Rows are recycled, so each bind sets the checkbox explicitly in both branches; otherwise
        // a reused view could keep a stale tick.
        ListAdapter adapter = new CheckedItemAdapter(getContext(), R.layout.preference_select_layout, R.id.pref_title, ((SettingDialogPreference)getPreference()).getEntries()){
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                CheckBox checkBox = result.findViewById(R.id.pref_checkbox);
                if (position == selectedIndex) {
                    // ListView positions count header rows while selectedIndex does not, so the
                    // header count is added back; with one header, index 2 marks list position 3.
                    listView.setItemChecked(position + listView.getHeaderViewsCount(), true);
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
               return result;
            }
        };
        String title = null;
        if (getContext() instanceof Activity) {
            ActionBar actionBar = ((Activity) getContext()).getActionBar();
            if (actionBar != null) {
                title = (String) actionBar.getTitle();
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reverses the header offset: with one header, tapping list position 3 selects
                // entry 2, and with no headers the two are equal.
                selectedIndex = position - listView.getHeaderViewsCount();
                ((CheckedItemAdapter)adapter).notifyDataSetInvalidated();
                // Records BUTTON_POSITIVE in the base class so the close that follows counts as a
                // positive result; it must run before dismiss for the value to be applied.
                SettingDialogFragment.this.onClick(null, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.setContentView(view);
        // With the fragment as dismiss listener, every way of closing the dialog goes through the
        // base class, which then calls onDialogClosed.
        dialog.setOnDismissListener(this);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is stretched to MATCH_PARENT in both directions and given a solid
            // background, so the dialog covers the whole screen.
            WindowManager.LayoutParams params = window.getAttributes();
            if (params == null) {
                params = new WindowManager.LayoutParams();
            }
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.soloop_black)));
        }
        // The dialog's own action bar, when there is one, gets the title only if it is not empty,
        // plus the up arrow that onMenuItemSelected handles.
        ActionBar actionBar = dialog.getActionBar();
        if (actionBar != null) {
            if (!TextUtils.isEmpty(getPreference().getDialogTitle())) {
                actionBar.setTitle(getPreference().getDialogTitle());
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        SettingDialogPreference preference = ((SettingDialogPreference)getPreference());
        // Only a positive close with an index inside the entry values is applied; with three entry
        // values, indexes 0 to 2 pass and 3 or -1 are ignored.
        if (positiveResult && selectedIndex >=0 && selectedIndex < preference.getEntryValues().length && preference.getEntryValues() != null) {
            String value = preference.getEntryValues()[selectedIndex].toString();
            // callChangeListener returns false when a listener vetoes the value; this method then
            // changes nothing, and on acceptance it updates only the status text.
            if (preference.callChangeListener(value)) {
                preference.setStatusText1(value);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }
}
