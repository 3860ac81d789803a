package com.coloros.cameratemplate.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.camera.enigne.util.CameraLog;

import java.util.ArrayList;

/**
 * A menu entry built from XML attributes. It holds the option list and the current value.
 * SettingMenuOptionGroup looks up the (Context, AttributeSet) constructor by reflection.
 */
public class CameraMenuOption extends MenuOption {

    private static final String TAG = "CameraMenuOption";
    private boolean show = true;
    private boolean enabled = true;
    private String currentValue;
    private SettingOptionInfo currentOption;

    public CameraMenuOption(Context context, AttributeSet attributeSet){
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.MenuOption, 0, 0);
        // The finally block recycles the styled array even if reading it throws.
        try {
            initMenuOptionInfo(context, typedArray);
        } finally {
            typedArray.recycle();
        }
        // currentValue must be set before findCurrentOption, because that method matches against
        // it. If no option carries the default value, currentOption stays null.
        currentValue = getDefaultValue();
        currentOption = findCurrentOption();
    }

    /**
     * Reads the key, the default value, the persistent flag and two parallel arrays: values and
     * icons. If either array is missing or empty, no option list is set and optionInfos stays
     * null.
     */
    private void initMenuOptionInfo(Context context, TypedArray typedArray){
        if (typedArray != null) {
            setKey(typedArray.getString(R.styleable.MenuOption_key));
            setDefaultValue(typedArray.getString(R.styleable.MenuOption_default_value));
            setPersistent(typedArray.getBoolean(R.styleable.MenuOption_persistent, false));

            int infoId = typedArray.getResourceId(R.styleable.MenuOption_values, 0);
            int defaultDrawableId = typedArray.getResourceId(R.styleable.MenuOption_icons, 0);
            TypedArray infoArray = null;
            TypedArray drawableArray = null;
            try {
                if (infoId != 0) {
                    infoArray = context.getResources().obtainTypedArray(infoId);
                }
                if (defaultDrawableId != 0) {
                    drawableArray = context.getResources().obtainTypedArray(defaultDrawableId);
                }
                // Returning here still runs the finally block, so both arrays are recycled.
                if (!isArrayValid(infoArray)) {
                    CameraLog.verbose(TAG, "initMenuOptionInfo, give preference value info Error.");
                    return;
                }
                if (!isArrayValid(drawableArray)) {
                    CameraLog.verbose(TAG, "initMenuOptionInfo, give preference value info Error.");
                    return;
                }
                ArrayList<SettingOptionInfo> optionInfos = new ArrayList<>();
                for (int i = 0; i < infoArray.length(); i++) {
                    SettingOptionInfo info = new SettingOptionInfo();
                    info.setValue(infoArray.getString(i));
                    // If the icon array is shorter than the value array, the later options get no
                    // drawable. Extra icons are ignored.
                    if (i <= drawableArray.length() - 1) {
                        info.setDrawable(context.getDrawable(drawableArray.getResourceId(i, -1)));
                    }
                    optionInfos.add(info);
                }
                setOptionInfos(optionInfos);
            } finally {
                if (infoArray != null) {
                    infoArray.recycle();
                }
                if (drawableArray != null) {
                    drawableArray.recycle();
                }
            }
        }
    }

    private boolean isArrayValid(TypedArray infoArray) {
        return infoArray != null && infoArray.length() > 0;
    }

    /**
     * Returns null when the list is null or empty, or when no value equals currentValue.
     * TextUtils.equals lets a null value match a null currentValue.
     */
    private SettingOptionInfo findCurrentOption() {
        if (optionInfos != null && !optionInfos.isEmpty()) {
            for (SettingOptionInfo info : optionInfos) {
                if (TextUtils.equals(currentValue, info.getValue())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 根据当前的值，获取下一个值
     * set next value
     * @return next value
     */
    public String nextValue() {
        // Moves to the next option and wraps from the last back to the first. With three options,
        // index 2 goes to 0. With no options, the current value comes back unchanged.
        if (optionInfos != null && !optionInfos.isEmpty()) {
            int currentIndex = 0;
            for (SettingOptionInfo info : optionInfos) {
                if (TextUtils.equals(currentValue, info.getValue())) {
                    currentIndex = optionInfos.indexOf(info);
                    break;
                }
            }
            currentIndex = currentIndex + 1;
            Debugger.logDebug(TAG, "next, currentIndex:" + currentIndex);
            if (currentIndex >= optionInfos.size()) {
                Debugger.logDebug(TAG, "next, reset index");
                currentIndex = 0;
            }
            currentValue = optionInfos.get(currentIndex).getValue();
            currentOption = optionInfos.get(currentIndex);
            Debugger.logDebug(TAG, "next, currentIndex:" + currentIndex + ", mCurrentValue" + currentValue);
        }
        return currentValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * The value is stored even when no option matches it; currentOption then becomes null.
     */
    public void setCurrentValue(String newSettingValue) {
        currentValue = newSettingValue;
        currentOption = findCurrentOption();
        if (currentOption != null) {
            Debugger.logDebug(TAG, "setCurrentValue, mCurrentSettingOption:" + currentOption.toString());
        }
    }

    public SettingOptionInfo getCurrentOption() {
        return currentOption;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
