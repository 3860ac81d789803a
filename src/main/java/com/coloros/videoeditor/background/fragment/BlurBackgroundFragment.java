/*
 * Lets the user set a blur strength with a BubbleSeekBar and reports it as a blur background. User
 * drags, and applyOperateData when fromUser is set, both build the data through toBlurData and
 * notify with type 2. Applied data that is not from the user only moves the bar.
 */
package com.coloros.videoeditor.background.fragment;

import android.view.View;

import com.coloros.common.ui.BubbleSeekBar;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.data.OperateData;
import com.coloros.videoeditor.main.R;

public class BlurBackgroundFragment extends BaseBackgroundFragment {
    private BubbleSeekBar seekBar;

    public static BlurBackgroundFragment newInstance() {
        return new BlurBackgroundFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_background_blur_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void applyOperateData(OperateData data, boolean fromUser) {
        // 50 is the fallback strength when no data is given, when the operation id is not 3, or
        // when the stored value is negative.
        int value = 50;
        if (data != null && data.getOperateId() == 3) {
            value = data.getOperateData();
        }

        if (value < 0) {
            value = 50;
        }

        // The bar is null until initViews runs, so data applied before that is only reported and
        // not shown.
        if (seekBar != null) {
            seekBar.setProgress(value);
        }

        if (fromUser) {
            notifyBackgroundChanged(toBlurData(value), 2);
        }
    }

    @Override
    protected void initViews(View root) {
        seekBar = (BubbleSeekBar) root.findViewById(R.id.strength_seek);
        seekBar.setOnSeekBarChangeListener(new BubbleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar seekBar, int progress, boolean fromUser) {
                // Only changes flagged as coming from the user are forwarded to the listener.
                if (!fromUser) {
                    return;
                }

                int value = seekBar.getProgress();
                BackgroundData data = toBlurData(value);
                notifyBackgroundChanged(data, 2);
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar seekBar) {

            }
        });
    }

    /**
     * The same value is stored as both strength and operate data, tagged with background type 3.
     */
    private BackgroundData toBlurData(int value) {
        BackgroundData data = new BackgroundData();
        data.setStrength(value);
        data.setOperateData(value);
        data.setBackgroundType(3);
        return data;
    }

}
