/*
 * Header view that inflates the two create buttons into itself and forwards their clicks to a
 * single OnMainPageClickEventListener as a numeric action. All constructors funnel into the
 * four-argument one, which inflates the layout and wires both buttons to this view's onClick. The
 * listener can be set at any time afterwards; clicks that arrive before it is set are dropped.
 */
package com.coloros.oversea.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloros.videoeditor.main.R;

import java.util.Map;

public class OverSeaCreateFragmentHeadView extends RelativeLayout implements View.OnClickListener {

    private OnMainPageClickEventListener clickListener;

    /**
     * 构造函数。
     *
     * @param context 上下文对象。
     */
    public OverSeaCreateFragmentHeadView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数。
     *
     * @param context 上下文对象。
     * @param attrs   属性集合。
     */
    public OverSeaCreateFragmentHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数。
     *
     * @param context      上下文对象。
     * @param attrs        属性集合。
     */
    public OverSeaCreateFragmentHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing 0 as defStyleRes means no default style resource; the four-argument
        // RelativeLayout constructor it reaches exists from API level 21.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造函数。
     *
     * @param context      上下文对象。
     * @param attrs        属性集合。
     */
    public OverSeaCreateFragmentHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly to the header,
        // so the findViewById calls below can reach the buttons.
        LayoutInflater.from(getContext()).inflate(R.layout.oversea_main_buttons_layout, this);
        findViewById(R.id.oversea_main_page_button_ai_create).setOnClickListener(this);
        findViewById(R.id.oversea_main_page_button_manual_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored rather than queued.
        if (clickListener == null) {
            return;
        }
        // Manual creation maps to action 0 and AI creation to action 1, matching the interface's
        // documented codes; extras is always null here.
        if (v.getId() == R.id.oversea_main_page_button_manual_create) {
            clickListener.onMainPageClick(0, v, null);
        } else if (v.getId() == R.id.oversea_main_page_button_ai_create) {
            clickListener.onMainPageClick(1, v, null);
        }
    }

    /**
     * 设置点击事件监听器。
     *
     * @param l 事件监听器
     */
    public void setOnMainPageClickEventListener(OnMainPageClickEventListener l) {
        clickListener = l;
    }

    /**
     * 主页元素点击监听接口。
     */
    public interface OnMainPageClickEventListener {

        /**
         * 监听元素点击事件。
         *
         * @param action 事件行为，0:手动制作 1:AI制作
         * @param view   视图对象。
         * @param extras 额外参数集合。
         */
        void onMainPageClick(int action, View view, Map<String, Object> extras);
    }
}
