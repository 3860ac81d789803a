/*
 * One tab of the picture-in-picture strip. It inflates a layout holding a thumbnail, an icon
 * container and a line. Only the icon container is clickable, and it forwards clicks to
 * OnTabClickListener. A layout listener narrows the thumbnail to the tab's width, and
 * isPointInIcon hit-tests the icon in window coordinates.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.videoeditor.engine.R;

/**
 * 画中画选择子view
 */
public class PipSelectorTab extends RelativeLayout implements View.OnClickListener {

    private View tabView;

    private ImageView thumbView;
    private View iconLayout;
    private View lineView;

    private Context context;

    private OnTabClickListener clickListener;

    /**
     * 子view 点击事件回调
     */
    public interface OnTabClickListener {
        public void onTabClicked();
    }

    /**
     * 设置 点击事件
     * @param listener l
     */
    public void setOnTabClickListener(OnTabClickListener listener) {
        clickListener = listener;
    }

    /**
     * 构造子view
     * @param context c
     */
    public PipSelectorTab(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * 初始化 views
     */
    private void initViews() {
        // Inflating with this as the root attaches the layout directly to the tab.
        tabView = LayoutInflater.from(context).inflate(R.layout.engine_pip_select_tab_view, this);
        thumbView = tabView.findViewById(R.id.edit_pip_icon_thumb);
        iconLayout = tabView.findViewById(R.id.icon_layout);
        lineView = tabView.findViewById(R.id.edit_pip_line);

        iconLayout.setOnClickListener(this);

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // After each layout, a thumbnail wider than the tab is clamped to the tab's width;
                // e.g. a 100 px thumbnail in a 60 px tab for a short clip becomes 60 px.
                if (thumbView.getWidth() > getWidth()) {

                    ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                    params.width = getWidth();
                    thumbView.setLayoutParams(params);
                }

            }
        });
    }

    /**
     * 设置背景图片
     * @param thumb 图片
     */
    public void setThumbViewImage(Bitmap thumb) {
        thumbView.setImageBitmap(thumb);
    }

    /**
     * 设置图片view 偏移量
     * @param photoOffset 偏移量
     */
    public void setIconTranslation(int photoOffset) {

        // 设置水平偏移
        iconLayout.setTranslationX(photoOffset);

    }

    @Override
    public void onClick(View v) {
        // 图片区域点击事件回调
        if (clickListener != null) {
            clickListener.onTabClicked();
        }
    }

    /**
     * 判断 是否在 icon 有效区域
     * @param downX x
     * @param downY y
     * @return 是否在有效区域
     */
    public boolean isPointInIcon (float downX, float downY) {

        // Window coordinates include the icon's translation. The right edge is exclusive and the
        // bottom edge inclusive.
        int[] location = new int[2];
        iconLayout.getLocationInWindow(location);

        int left = location[0];
        int top = location[1];

        if (downX >= left && downX < left + iconLayout.getWidth()) {
            if (downY >= top && downY <= top + iconLayout.getHeight()) {
                return true;
            }
        }

        return false;
    }


}
