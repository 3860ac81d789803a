/*
 * Shared base for the background option fragments. It inflates the subclass layout and, once the
 * view exists, runs prepareData before initViews. On every resume it calls an optional
 * OnViewReadyListener. Subclasses report a chosen background through notifyBackgroundChanged to
 * the IBackgroundChangeListener and can use calculateVisiblePercent to decide which list items
 * count as exposed. applyOperateData, prepareData and initStatistics are empty hooks here that
 * subclasses may override.
 */
package com.coloros.videoeditor.background.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.data.OperateData;
import com.coloros.videoeditor.base.BaseFragment;
import com.pribelio.statistic.impl.TemplateStatistics;

public abstract class BaseBackgroundFragment extends BaseFragment {

    private OnViewReadyListener mOnViewReadyListener;
    protected IBackgroundChangeListener mListener;
    protected TemplateStatistics statistics;

    public void setOnViewReadyListener(OnViewReadyListener listener) {
        this.mOnViewReadyListener = listener;
    }

    public void setBackgroundChangeListener(IBackgroundChangeListener l) {
        mListener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId is called here, before onViewCreated, so a subclass can read its arguments
        // inside it and have them ready for initViews.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepareData runs before initViews, so initViews sees whatever it set up.
        prepareData();
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, not only the first, so the listener may run several times.
        if (mOnViewReadyListener != null) {
            mOnViewReadyListener.onViewReady();
        }
    }

    public abstract int getLayoutId();

    protected abstract void initViews(View root);

    /**
     * apply data.
     *
     * @param data OperateData.
     * @param fromUser boolean.
     */
    public void applyOperateData(OperateData data, boolean fromUser) {
    }

    /**
     * prepare data.
     */
    public void prepareData() {
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void notifyBackgroundChanged(BackgroundData data, int backgroundType) {
        if (mListener != null) {
            mListener.onBackgroundChanged(data, backgroundType);
        }
    }

    /**
     * 计算Item曝光比例。如果下方滑出的，rect.top == 0, rect.bottom 为可以曝光的高度
     * 当 view 完全显示的时候，rect.bottom 值为 view 高度
     *
     * @param view View.
     * @return visible percent of the view.
     */
    protected int calculateVisiblePercent(View view) {
        int visiblePercent;
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        int height = view.getHeight();
        // Example with a 200 px tall view: rect.top 50 (clipped at the top) gives (200-50)*100/200
        // = 75; rect.top 0 with rect.bottom 80 (clipped at the bottom) gives 40; a fully shown
        // view has rect.bottom 200 and falls through to 100.
        if (rect.top > 0) {
            visiblePercent = (height - rect.top) * 100 / height;
        } else if (rect.bottom > 0 && rect.bottom < height) {
            visiblePercent = rect.bottom * 100 / height;
        } else {
            visiblePercent = 100;
        }
        return visiblePercent;
    }

    public interface OnViewReadyListener {
        void onViewReady();
    }

    /**
     * Destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Init statistics.
     *
     * @param context Context.
     */
    protected void initStatistics(Context context) {
    }
}
