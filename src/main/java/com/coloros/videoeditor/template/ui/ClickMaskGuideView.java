/*
 * Shows a one-time tap guide over an activity. A full-window mask inflated from layout_mask is
 * added to the window's decor view; it highlights a rectangle at the target view, centers a
 * pulsing ClickGuideView on that rectangle and anchors a CommonTipView to the pulse. setTargetView
 * must be called before show, which builds the parts in order and starts an 8-second timer.
 * dismiss tears the parts down and is also called by the timer and by the activity's ON_DESTROY.
 * Whether the guide was already seen is kept in the default SharedPreferences.
 */
package com.coloros.videoeditor.template.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.coloros.common.ui.CommonTipView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.R;

/**
 * [Description] 带有提示的框选视图
 */
public class ClickMaskGuideView implements LifecycleObserver {
    private AppCompatActivity activity;
    private ViewGroup decorView;//根布局
    private ViewGroup maskLayout;//当前遮罩层
    private MaskView maskView;//遮罩
    private ClickGuideView clickGuide;//点击动画，白点扩散动画
    private View targetView = null;//高亮显示view
    private CommonTipView tipView;//需要提示内容
    private View.OnTouchListener touchListener;
    private boolean shown = false;//弹窗是否展示

    //定时关闭,8秒超时自动消失
    CountDownTimer timeoutTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Ticks are ignored; dismiss runs once the 8000 ms countdown that show starts has run out.
        @Override
        public void onFinish() {
            dismiss();
        }
    };

    public ClickMaskGuideView(AppCompatActivity ctx) {
        activity = ctx;
        // Registering as an observer lets onDestroy remove the mask when the activity is
        // destroyed.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * 检查是否是首次出现，使用SharedPreferences存储标志
     * @param ctx Context
     * @return  true:首次出现
     */
    public static boolean shouldShowGuide(Context ctx) {
        // Reads true when the flag has never been written, so the guide counts as unseen until
        // markGuideShown stores false.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("TemplateClickGuide", true);
    }
    public static void markGuideShown(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("TemplateClickGuide", false).apply();
    }

    //设置高亮显示view
    public void setTargetView(View target) {
        targetView = target;
    }

    public void show() {
        if (targetView != null) {
            if (!shown) {//防止重复显示
                maskLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_mask, null);
                if (touchListener != null) {
                    maskLayout.setOnTouchListener(touchListener);
                }
                // The order matters: initMaskView needs maskLayout, setupGuideView needs maskView,
                // and addLayoutListener needs the clickGuide that setupGuideView creates.
                initMaskView();
                setupGuideView();
                addLayoutListener();
                decorView = (ViewGroup) activity.getWindow().getDecorView();

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                decorView.addView(maskLayout, layoutParams);

                //标记为已展示过，下次不再显示
                markGuideShown(activity);
                timeoutTimer.start();
                shown = true;
            }
        }
    }

    //初始化MaskView相关
    public void initMaskView() {
        maskView = maskLayout.findViewById(R.id.maskview);
        maskView.setPadding(0);
        maskView.setFullingColor(activity.getResources().getColor(android.R.color.black));
        maskView.setFullingAlpha(179);
    }

    //设置视图显示相关
    public void setupGuideView() {
        //当前遮罩的坐标
        int[] pts = new int[2];

        maskLayout.getLocationInWindow(pts);
        int currentX = pts[0];
        int currentY = pts[1];

        //目标view的矩形区域
        Rect rect = computeTargetRect(targetView, currentX, currentY);
        //设置矩形区域
        maskView.setTargetRect(rect);

        //白点扩散动画，居中显示
        clickGuide = new ClickGuideView(activity);
        int gWidth = activity.getResources().getDimensionPixelSize(R.dimen.dp_32);//指导View的宽
        int gHeight = activity.getResources().getDimensionPixelSize(R.dimen.dp_32);//指导View的高
        //需要补差值:rect.width()和gWidth差值/2
        int dw = rect.width() - gWidth;
        //需要补差值:rect.height()和gHeight差值/2
        int dh = rect.height() - gHeight;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(gWidth, gHeight);//指导View参数设置
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Centering example: a target 100 px wide at left 40 with a 32 px guide gives dw 68 and a
        // start margin of 40 + 34 = 74, so the guide spans 74 to 106 around the target's center at
        // 90; topMargin centers it the same way vertically.
        lp.topMargin = rect.top + dh / 2;
        // RTL layouts take the start margin from the distance between rect.right and the window's right edge, plus half the gap.
        if (ScreenUtils.isLayoutRtl(activity)) {
            // With a decor view 1080 px wide and rect.right at 140, the start margin is 940 + 34 =
            // 974.
            lp.setMarginStart(activity.getWindow().getDecorView().getWidth() - rect.right + dw / 2);
        } else {
            lp.setMarginStart(rect.left + dw / 2);
        }
        // Invisible rather than gone, so the guide is still laid out and has a position before the
        // layout callback shows it.
        clickGuide.setVisibility(View.INVISIBLE);//布局设置Invisible
        maskLayout.addView(clickGuide, lp);
    }

    public void addLayoutListener() {
        clickGuide.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once per show, on the first layout
                // after the guide is added, when it has a position for the tip to anchor to.
                clickGuide.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                clickGuide.setVisibility(View.VISIBLE);//可见
                clickGuide.startPulse();//开启动画
                tipView = new CommonTipView(activity, 101);
                tipView.setText(activity.getResources().getString(R.string.templateplay_list_hiti));
                tipView.setCloseVisible(false);
                //显示tipView
                tipView.showTipView(clickGuide);
            }
        });
    }

    /**
     * 计算目标view的矩形位置
     */
    public Rect computeTargetRect(View targetView, int conHeight, int statusBarHeight) {
        //获取目标view在窗口中的坐标
        int[] pts = new int[2];
        // The rectangle depends only on the target's window location and measured size; the second
        // and third arguments are not read.
        targetView.getLocationInWindow(pts);

        Rect rect = new Rect();
        rect.set(pts[0], pts[1],
                pts[0] + targetView.getMeasuredWidth(),
                pts[1] + targetView.getMeasuredHeight());
        return rect;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
        // A listener set after show applies to the existing mask at once; a listener set before
        // show applies when show inflates the mask.
        if (maskLayout != null) {
            maskLayout.setOnTouchListener(touchListener);
        }
    }

    public void dismiss() {
        if (shown) {//已展示
            // tipView is created only in the first layout callback, so it can still be null if
            // dismiss comes before that layout.
            if (tipView != null) {
                tipView.dismiss();
            }
            if (clickGuide != null) {
                clickGuide.stopPulse();
            }
            if (decorView != null) {
                decorView.removeView(maskLayout);
            }
            timeoutTimer.cancel();//取消定时
            // Clearing shown lets a later show rebuild every part from scratch.
            shown = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Debugger.logDebug("ClickMaskGuideView", "onDestroy");
        dismiss();
    }
}
