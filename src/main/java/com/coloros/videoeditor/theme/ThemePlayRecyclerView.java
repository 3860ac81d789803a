/*
 * Paged list that, on each finger lift, shows a "no more" toast when it cannot scroll in at least
 * one horizontal direction and notifies a listener. It then hands every event to the base class so
 * normal scrolling and snapping still work.
 */
package com.coloros.videoeditor.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearRecyclerView;

/**
 * 作用：精彩模板-试看页面-列表
 */
public class ThemePlayRecyclerView extends NearRecyclerView {
    private OnEventListener eventListener;

    public ThemePlayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePlayRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                //如果滑动到两端，提供toast提示
                boolean leftScrollStatus = canScrollHorizontally(1);
                // 1 checks scrolling toward later pages and -1 toward earlier ones; the toast
                // shows when either fails, such as on the first or last page, or with one page
                // that cannot scroll either way.
                boolean rightScrollStatus = canScrollHorizontally(-1);
                if (!leftScrollStatus || !rightScrollStatus) {
                    ScreenUtils.showToast(getContext(), R.string.page_no_more);
                }
                if (eventListener != null) {
                    // The activity uses this to hide the guide.
                    eventListener.onTouchEnd();
                }
                break;
            default:
                break;
        }
        // Always delegates, so the toast and listener never block the base scrolling behavior.
        return super.onTouchEvent(ev);
    }

    public interface OnEventListener {
        void onTouchEnd();
    }
}
