/*
 * Builds the header of the create page with two tappable entries, a manual one and an AI one, plus
 * an optional label on the AI entry. Every constructor ends in initViews. initViews inflates the
 * layout, looks up the child views, sends clicks on the two button images to onClick, and
 * registers a UI-config observer that resizes the two frame containers by fold state. onClick
 * passes each tap to the one OnMainPageClickEventListener set through its setter, with 0 or 1 as
 * the index. setLabel, isLabelShown and getLabelText all work on the same label view.
 */
package com.coloros.videoeditor.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.coloros.common.FolderConstants;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.main.R;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;

import java.util.Map;

public class CreateFragmentHeadView extends RelativeLayout implements View.OnClickListener {
    private SuitableSizeG2TextView aiCreateText;
    private SuitableSizeG2TextView manualCreateText;
    private SuitableSizeG2TextView aiCreateDescription;
    private SuitableSizeG2TextView manualCreateDescription;
    private SuitableSizeG2TextView aiCreateLabel;
    private ImageView manualCreateButton;
    private ImageView aiCreateButton;
    private ImageView manualCreateTextPic;
    private ImageView aiCreateTextPic;
    private FrameLayout createLayout;
    private FrameLayout manualLayout;
    /**
     * Receives button taps; while it is null, onClick drops every tap.
     */
    private OnMainPageClickEventListener clickListener;

    public CreateFragmentHeadView(Context context) {
        this(context, null);
    }

    public CreateFragmentHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateFragmentHeadView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor delegates here, so initViews runs exactly once per instance,
     * whichever constructor is used.
     */
    public CreateFragmentHeadView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.create_fragment_head_view, this);
        createLayout = findViewById(R.id.create_layout);
        manualLayout = findViewById(R.id.manual_layout);
        // The context is cast to LifecycleOwner, so this view must be created with a context that
        // is one, or construction throws ClassCastException. The observer lives as long as that
        // owner and reapplies the widths on each config change.
        ResponsiveUIConfig.getDefault(getContext()).getUiConfig().observe((LifecycleOwner) getContext(), new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                applyUiConfig(uiConfig);
            }

            // Splits the width between the two frames by weight, with width 0 so that weight alone
            // decides. Folded gives 1:1, half each. Unfolded gives 19:13, so the create frame
            // takes 19/32 (about 59%) and the manual frame 13/32. In any other fold state the
            // existing params are left as they are. The weights take effect only if the frames'
            // parent is a LinearLayout.
            public void applyUiConfig(UIConfig uiConfig) {
                if (FolderConstants.isFolded()) {
                    LinearLayout.LayoutParams createLayoutParam = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    createLayout.setLayoutParams(createLayoutParam);
                    LinearLayout.LayoutParams manualLayoutParam = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    manualLayout.setLayoutParams(manualLayoutParam);
                } else if (FolderConstants.isUnfolded()) {
                    LinearLayout.LayoutParams createLayoutParam = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 19.0f);
                    createLayout.setLayoutParams(createLayoutParam);
                    LinearLayout.LayoutParams manualLayoutParam = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 13.0f);
                    manualLayout.setLayoutParams(manualLayoutParam);
                }
            }
        });

        aiCreateText = findViewById(R.id.main_page_button_ai_create_text);
        manualCreateText = findViewById(R.id.main_page_button_manual_create_text);
        aiCreateDescription = findViewById(R.id.main_page_button_ai_create_text_description);
        manualCreateDescription = findViewById(R.id.main_page_button_manual_create_text_description);
        manualCreateButton = findViewById(R.id.main_page_button_manual_create);
        aiCreateButton = findViewById(R.id.main_page_button_ai_create);
        aiCreateTextPic = findViewById(R.id.main_page_button_ai_create_text_pic);
        manualCreateTextPic = findViewById(R.id.main_page_button_manual_create_text_pic);
        aiCreateLabel = findViewById(R.id.main_page_button_ai_create_label);
        // Only the two button images take clicks here; the text, picture and description views get
        // no listener.
        manualCreateButton.setOnClickListener(this);
        aiCreateButton.setOnClickListener(this);

        // A Chinese locale shows the title pictures and hides the text titles and their
        // descriptions; any other locale does the opposite. The label's visibility is not touched
        // here.
        if (SystemUtils.isChineseLocale()) {
            manualCreateTextPic.setVisibility(View.VISIBLE);
            aiCreateTextPic.setVisibility(View.VISIBLE);
            manualCreateText.setVisibility(View.GONE);
            aiCreateText.setVisibility(View.GONE);
            manualCreateDescription.setVisibility(View.GONE);
            aiCreateDescription.setVisibility(View.GONE);
        } else {
            manualCreateTextPic.setVisibility(View.GONE);
            aiCreateTextPic.setVisibility(View.GONE);
            manualCreateText.setVisibility(View.VISIBLE);
            aiCreateText.setVisibility(View.VISIBLE);
            manualCreateDescription.setVisibility(View.VISIBLE);
            aiCreateDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置AI剪辑标签文字和显示隐藏
     *
     * @param visible 可见性
     * @param info    标签文字
     */
    public void setLabel(boolean visible, String info) {
        // The text is set even when hiding, so getLabelText returns the last text passed in,
        // whatever the visibility.
        this.aiCreateLabel.setText(info);
        if (visible) {
            this.aiCreateLabel.setVisibility(View.VISIBLE);
        } else {
            this.aiCreateLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否已经展示标签
     */
    public boolean isLabelShown() {
        return this.aiCreateLabel.getVisibility() == View.VISIBLE;
    }

    public String getLabelText() {
        return this.aiCreateLabel.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }
        // Manual maps to index 0 and AI to index 1. The data argument is always null from this
        // view, and clicks from any other view id are ignored.
        if (v.getId() == R.id.main_page_button_manual_create) {
            clickListener.onItemClick(0, manualCreateButton, null);
        } else if (v.getId() == R.id.main_page_button_ai_create) {
            clickListener.onItemClick(1, aiCreateButton, null);
        }
    }

    public void setOnMainPageClickEventListener(OnMainPageClickEventListener clickEventListener) {
        clickListener = clickEventListener;
    }

    public interface OnMainPageClickEventListener {
        /**
         * Called when click view.
         *
         * @param index position
         * @param v     view
         * @param data  map
         */
        void onItemClick(int index, View v, Map<String, Object> data);
    }
}
