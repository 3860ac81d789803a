/*
 * Detects whether the soft keyboard is showing by watching global layouts of a view. On each
 * layout it compares the window's visible frame bottom with the root view height and reports only
 * changes in the state. Callers keep the returned listener and pass it to
 * removeGlobalLayoutListener when done. The visibility flag lives on the singleton, so all
 * listeners it creates share one flag.
 */
package com.coloros.videoeditor.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 统计虚拟键盘展示状态
 */
public class SoftInputStateListenerUtils {

    private static volatile SoftInputStateListenerUtils instance;
    private boolean softInputVisible = false;

    public static SoftInputStateListenerUtils getInstance(){
        if(instance== null){
            synchronized (SoftInputStateListenerUtils.class){
                if(instance ==null){
                    instance = new SoftInputStateListenerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 移除根视图上的布局监听
     */
    public void removeGlobalLayoutListener(View activityRootView, ViewTreeObserver.OnGlobalLayoutListener listener){
        if(activityRootView!=null && listener!=null){
            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public ViewTreeObserver.OnGlobalLayoutListener addSoftStateListener(final View view,final OnGetSoftStateListener listener){
        // Resets the shared flag, so a listener added while another is active restarts its state.
        softInputVisible = false;
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //  判断窗口可见区域大小
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                //  获取屏幕的高度
                int screenHeight = view.getRootView().getHeight();
                //  如果键盘可见,屏幕的高度减去现在所看到的高度大于某个值
                int heightDifference = screenHeight - r.bottom;
                // Example: root height 2400 gives a threshold of 750; a visible bottom of 1400
                // gives a difference of 1000, so the keyboard counts as visible.
                boolean visible = (heightDifference > screenHeight / 3.2);
                // Repeated layouts in the same state produce no callback.
                if(visible == softInputVisible)
                    return;
                softInputVisible = visible;
                if(listener!=null){
                    listener.onSoftStateChanged(visible,heightDifference);
                }
            }
        };
        // With a null view the listener is still returned but never attached.
        if(view != null){
            view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
        return globalLayoutListener;
    }

    public interface OnGetSoftStateListener{
        void onSoftStateChanged(boolean visible,int heightDifference);
    }
}
