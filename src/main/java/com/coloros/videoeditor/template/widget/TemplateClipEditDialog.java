/*
 * Shows a bottom-anchored, undimmed popup with record-again, replace and adjust rows, and places
 * its panel and arrow horizontally around an anchor x coordinate. setAnchor and setAdjustEnabled
 * store values that initViews applies when onCreate runs, so the anchor must be set before the
 * dialog is first shown. Row clicks go to one OnLayoutClickListener, and so do back presses,
 * cancels and taps outside the panel, which arrive as onDismiss.
 */
package com.coloros.videoeditor.template.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.R;

/**
 * 模版编辑素材dialog布局
 */
public class TemplateClipEditDialog extends AlertDialog implements DialogInterface.OnCancelListener,
    View.OnClickListener {

    // 编辑dialog
    private LinearLayout dialogLayout;

    // 重新录制布局
    private LinearLayout recordAgainLayout;

    // 重新录制布局下的横线
    private View recordAgainLine;

    // 是否显示重新录制
    private boolean showRecordAgain;

    // 替换布局
    private LinearLayout replaceLayout;

    // 调整布局
    private LinearLayout adjustLayout;

    // 调整功能是否可用
    private boolean adjustEnabled;

    // 箭头icon
    private ImageView arrowIcon;

    // dialog布局水平方向的位置
    private int gravity;

    // x坐标
    private int anchorX;

    /**
     * Receives row clicks and every dismissal path; each callback is skipped while it is null.
     */
    private OnLayoutClickListener listener;

    /**
     * showRecordAgain is fixed here because initViews reads it once to show or hide the
     * record-again row and its divider.
     */
    public TemplateClipEditDialog(Context context, boolean showRecordAgain) {
        super(context);
        this.showRecordAgain = showRecordAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // 底部显示
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            // 宽度拉大到外层布局width大小，显示在最底部
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.y = (int) getContext().getResources().getDimension(R.dimen.template_clip_edit_dialog_margin_bottom);
            window.setAttributes(lp);
            // 不背景变暗
            window.setDimAmount(0.0f);
            // 透明背景
            window.setBackgroundDrawableResource(R.color.template_translucent_color);
            // 使用现有style配置弹窗动画
            window.setWindowAnimations(R.style.ColorDialogAnimationCustom);
        }
        setContentView(R.layout.template_clip_edit_dialog);

        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);

        initViews();
    }

    /**
     * Only stores values; initViews reads anchorX during onCreate, and it recomputes gravity from
     * the anchor, replacing the value passed here.
     */
    public void setAnchor(int anchorX, int gravity) {
        this.anchorX = anchorX;
        this.gravity = gravity;
    }

    /**
     * Disabled means half alpha and not clickable. Before onCreate adjustLayout is null, so only
     * the field is kept and initViews applies it.
     */
    public void setAdjustEnabled(boolean enabled) {
        adjustEnabled = enabled;
        if (adjustLayout != null) {
            adjustLayout.setAlpha(enabled ? 1.0f : 0.5f);
            adjustLayout.setClickable(enabled);
        }
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        dialogLayout = findViewById(R.id.edit_dialog_layout);
        arrowIcon = findViewById(R.id.edit_arrow_icon);
        recordAgainLayout = findViewById(R.id.edit_record_again_layout);
        recordAgainLine = findViewById(R.id.edit_record_again_line);
        recordAgainLayout.setVisibility(showRecordAgain ? View.VISIBLE : View.GONE);
        recordAgainLine.setVisibility(showRecordAgain ? View.VISIBLE : View.GONE);
        replaceLayout = findViewById(R.id.edit_replace_layout);
        adjustLayout = findViewById(R.id.edit_adjust_layout);
        adjustLayout.setAlpha(adjustEnabled ? 1.0f : 0.5f);
        adjustLayout.setClickable(adjustEnabled);

        recordAgainLayout.setOnClickListener(this);
        replaceLayout.setOnClickListener(this);
        adjustLayout.setOnClickListener(this);

        // 动态设置dialog所展示的位置
        int singleLayoutWidth = (int) getContext().getResources().getDimension(R.dimen.template_clip_edit_dialog_item_layout_width);
        // The panel is taken to span one item width on either side of the anchor; e.g. anchorX 500
        // with item width 200 gives left 300 and right 700.
        int layoutLeft = anchorX - singleLayoutWidth;
        int layoutRight = anchorX + singleLayoutWidth;
        int marginStart = (int) getContext().getResources().getDimension(R.dimen.template_clip_edit_dialog_horizontal_margin);
        gravity = Gravity.START;
        // Near the left edge, e.g. anchorX 100 gives left -100, the start margin falls back to the
        // horizontal margin dimension.
        if (layoutLeft < 0) {
            layoutLeft = marginStart;
        }
        // If the right edge passes the screen width, e.g. anchorX 1000 with item width 200 gives
        // 1200 on a 1080 screen, the panel aligns to the end.
        if (layoutRight > ScreenUtils.getScreenWidth()) {
            gravity = Gravity.END;
        } else {
            marginStart = layoutRight;
        }
        // 设置dialog layout的gravity和位置
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogLayout.getLayoutParams();
        layoutParams.gravity = gravity;
        // START uses layoutLeft as the start margin; END uses marginStart, which on that path
        // still holds the horizontal margin dimension.
        if (gravity == Gravity.START) {
            layoutParams.setMarginStart(layoutLeft);
        } else if (gravity == Gravity.END) {
            layoutParams.setMarginEnd(marginStart);
        }
        dialogLayout.setLayoutParams(layoutParams);
        // 然后设置箭头的位置
        layoutParams = (LinearLayout.LayoutParams) arrowIcon.getLayoutParams();
        // Centres the arrow on anchorX by half its layout width, e.g. anchorX 500 and width 40
        // give 480, whatever the panel placement.
        layoutParams.setMarginStart(anchorX - layoutParams.width / 2);
        arrowIcon.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit area is the panel bounds extended down by the arrow height. A DOWN outside
            // it dismisses and reports onDismiss itself, since dismiss() does not call onCancel;
            // all other events are consumed.
            if (event.getX() < dialogLayout.getX() || event.getX() > (dialogLayout.getX() + dialogLayout.getWidth()) ||
                event.getY() < dialogLayout.getY() || event.getY() > (dialogLayout.getY() + dialogLayout.getHeight() +
                    arrowIcon.getHeight())) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            } else {
                return super.onTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_record_again_layout) {
            if (listener != null) {
                listener.onRecordAgainClick();
            }
        } else if (v.getId() == R.id.edit_replace_layout) {
            if (listener != null) {
                listener.onReplaceClick();
            }
        } else if (v.getId() == R.id.edit_adjust_layout) {
            // The alpha check keeps adjust from being reported while it is disabled.
            if (listener != null && adjustLayout.getAlpha() == 1.0f) {
                listener.onAdjustClick();
            }
        }
    }

    /**
     * Forwards cancels, such as the outside-touch cancel enabled in onCreate, as onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface OnLayoutClickListener {
        void onRecordAgainClick();

        void onReplaceClick();

        void onAdjustClick();

        void onDismiss();
    }
}
