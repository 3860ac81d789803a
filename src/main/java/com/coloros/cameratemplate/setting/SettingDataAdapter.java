package com.coloros.cameratemplate.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows CameraMenuOption items as a row of icons. A click cycles the option's value, then either
 * saves it or reports it to the listener.
 */
public class SettingDataAdapter extends BaseRecycleAdapter<CameraMenuOption> implements SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String TAG = "SettingDataAdapter";
    private List<CameraMenuOption> options = new ArrayList<>();
    private OnSettingChangListener listener = null;
    private SettingPreference preference;
    private int edgeMargin;
    private int spacing;

    public SettingDataAdapter(Context context, SettingPreference preference, List<CameraMenuOption> items) {
        super(context,items);
        this.preference = preference;
        // SharedPreferences keeps its change listeners only weakly, so this adapter must stay
        // referenced elsewhere to keep receiving changes.
        this.preference.registerOnSharedPreferenceChangeListener(this);
        this.edgeMargin = this.context.getResources().getDimensionPixelSize(R.dimen.dp_8);
        setItems(items);
    }

    @Override
    public void setItems(List<CameraMenuOption> items){
        options.clear();
        options.addAll(items);
        for (CameraMenuOption option : options) {
            if (option.isPersistent()) {
                String value = preference.getString(option.getKey(), option.getDefaultValue());
                Debugger.logDebug(TAG, "setData,option:" + option.getKey() + ", value:" + value);
                option.setCurrentValue(value);
            }
        }
        super.setItems(options);
    }

    /**
     * Only the first option with this key is updated, and then the list is redrawn.
     */
    public void setOptionState(String key, boolean show, boolean enable){
        if(options != null && !options.isEmpty() && !TextUtils.isEmpty(key)){
            for(int i = 0; i < options.size(); i++){
                if(options.get(i).getKey().equals(key)){
                    Debugger.logDebug(TAG, "onClick,optionKey:" + key + ",isShow:" + show + ",enable:" + enable);
                    options.get(i).setShow(show);
                    options.get(i).setEnabled(enable);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setOnSettingChangListener(OnSettingChangListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.camera_setting_option;
    }

    @Override
    public void bindItem(final BaseRecycleViewHolder holder, int position, final CameraMenuOption option) {
        final View itemView = holder.itemView;
        // Views are reused, so any listener left on the item view from an earlier bind is removed.
        // Clicks are handled on the icon only.
        itemView.setOnClickListener((View.OnClickListener)null);
        final ImageView icon = itemView.findViewById(R.id.option_icon);
        Drawable drawable = option.getCurrentOption().getDrawable();
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick(v.getId())) {
                    Debugger.logError(TAG, "bindData onClick error isDoubleClick");
                    return;
                }
                String value = option.nextValue();
                Drawable drawable = option.getCurrentOption().getDrawable();
                Debugger.logDebug(TAG, "onClick,value:" + value);
                if (drawable != null) {
                    icon.setImageDrawable(drawable);
                }
                // Persistent values are written to preferences, and the listener learns of them
                // through onSharedPreferenceChanged. Other values, or an empty one, go straight to
                // onOptionSelected.
                if ( option.isPersistent() && !TextUtils.isEmpty(value)) {
                    String optionKey = option.getKey();
                    preference.edit().putString(optionKey, value).apply();
                } else {
                    if (listener != null) {
                        listener.onOptionSelected(option.getKey(), option.getCurrentValue());
                    }
                }
            }
        });
        if (option.isShow()) {
            itemView.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            itemView.setEnabled(option.isEnabled());
            itemView.setClickable(option.isEnabled());
            icon.setEnabled(option.isEnabled());
            icon.setClickable(option.isEnabled());
        } else {
            itemView.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            itemView.setEnabled(false);
            itemView.setClickable(false);
        }
        layoutItem(itemView, position, getItemCount());
    }

    private void layoutItem(View itemView, int position, int itemCount) {
        // Spacing is recalculated when the first item binds, so the items after it use the same
        // value.
        if (position == 0) {
            updateSpacing();
            applyMargins(getEdgeMargin(), getSpacing(), itemView);
        } else if (position == itemCount - 1) {
            applyMargins(getSpacing(), getEdgeMargin(), itemView);
        } else if (itemView.getVisibility() == View.GONE){
            applyMargins(0, 0, itemView);
        } else {
            applyMargins(getSpacing(), getSpacing(), itemView);
        }
    }

    private void applyMargins(int startMargin, int endMargin, View itemView) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        // Skipping unchanged margins avoids setLayoutParams, which requests a new layout.
        if (lp.leftMargin == startMargin && lp.rightMargin == endMargin) {
            return;
        }
        // In right-to-left layouts the start margin goes on the right.
        if (ScreenUtils.isLayoutRtl(context)) {
            lp.setMargins(endMargin, lp.topMargin, startMargin, lp.bottomMargin);
        } else {
            lp.setMargins(startMargin, lp.topMargin, endMargin, lp.bottomMargin);
        }
        itemView.setLayoutParams(lp);
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }

    /**
     * Splits the free width evenly, and each gap between icons gets spacing from both neighbours.
     * For example, with screen 1080, edgeMargin 24, icon 144 and four shown items: (1080 − 48 −
     * 576) / 3 / 2 = 76, so icons are 152 apart.
     */
    public void updateSpacing() {
        if (options == null) {
            return;
        }
        int itemLength = 0;
        for (CameraMenuOption entity : options) {
            if (entity.isShow()) {
                itemLength++;
            }
        }
        // With one shown item there is no gap. Returning here also avoids dividing by zero, and
        // spacing keeps its last value.
        if (itemLength == 1) {
            return;
        }
        this.spacing = (ScreenUtils.getScreenWidth() - (edgeMargin * 2) - (context.getResources().getDimensionPixelSize(R.dimen.dp_48) * itemLength)) / (itemLength - 1) / 2;
    }
    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }


    public int getSpacing() {
        return spacing;
    }

    /**
     * Returns -1 when no item has the key.
     */
    public int indexOfOption(String key) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getKey().equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Debugger.logDebug(TAG, "onSharedPreferenceChanged,key:" + key);
        if (listener != null) {
            // Every key in the file triggers this call. A value missing from the file is reported
            // as "".
            listener.onPreferenceChanged(key, sharedPreferences.getString(key, ""));
        }
    }

    public String getOptionValue(String optionKey) {
        if(options != null && !options.isEmpty() && !TextUtils.isEmpty(optionKey)){
            for(int i = 0; i < options.size(); i++){
                if(options.get(i).getKey().equals(optionKey)){
                    return options.get(i).getCurrentValue();
                }
            }
        }
        // Also returns "" when the key is empty or no option has it.
        return "";
    }

    public interface OnSettingChangListener {
        void onPreferenceChanged(String key, String value);
        void onOptionSelected(String key, String value);
    }
}
