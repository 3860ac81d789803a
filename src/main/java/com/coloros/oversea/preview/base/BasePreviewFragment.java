/*
 * Base screen for previewing one material. onViewCreated binds the shared views and reads
 * category, position and functionName from the arguments. If getLayoutId returns a layout, it
 * inflates that into previewContainer and hands it to onContentViewCreated. It then wires the back
 * and use buttons and creates the statistics helper, calling onStatisticsReady. The back and use
 * clicks go through reportClick to reportEvent, which sends a click event tagged with the category
 * values.
 */
package com.coloros.oversea.preview.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.coloros.common.ui.ExpandableView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

public abstract class BasePreviewFragment extends Fragment {
    private static final String TAG = BasePreviewFragment.class.getSimpleName();

    protected ImageView backButton;
    protected TextView descView;
    protected ImageView lockView;
    protected TextView materialCountView;
    protected FrameLayout materialContainer;
    protected ViewGroup previewContainer;
    protected View rootView;
    /**
     * category and categoryPosition stay -1 and functionName null when no arguments are given;
     * onHiddenChanged treats -1 as unknown.
     */
    protected int category = -1;
    protected int categoryPosition = -1;
    protected String functionName = null;
    protected OverseaMaterialLibraryStatistics statistics;
    protected boolean reportPending = false;
    protected View collectLayout;
    protected ImageView collectIcon;
    protected TextView countdownView;
    protected ExpandableView foldLayout;

    /**
     * A value set here before the view exists is replaced when onViewCreated calls initStatistics.
     */
    public void setStatistics(OverseaMaterialLibraryStatistics statistics) {
        this.statistics = statistics;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        backButton = view.findViewById(R.id.iv_back);
        descView = view.findViewById(R.id.tv_desc);
        lockView = view.findViewById(R.id.img_lock);
        materialCountView = view.findViewById(R.id.tv_material_count);
        previewContainer = view.findViewById(R.id.preview_container);
        materialContainer = view.findViewById(R.id.material_container);
        collectLayout = view.findViewById(R.id.layout_collect);
        collectIcon = view.findViewById(R.id.iv_collect);
        countdownView = view.findViewById(R.id.tv_countdown);
        foldLayout = view.findViewById(R.id.layout_fold);
        // Arguments are read before the content layout is inflated, so subclasses already see
        // category and functionName in onContentViewCreated.
        readArguments(getArguments());

        int layoutId = getLayoutId();
        // -1 means no content layout; otherwise the layout is attached to previewContainer, and
        // since attachToRoot is true, inflate returns previewContainer itself, which is what
        // onContentViewCreated receives.
        if (layoutId != -1) {
            final View materialView = getLayoutInflater().inflate(layoutId, previewContainer, true);
            onContentViewCreated(materialView);
        }

        if (ScreenUtils.isLayoutRtl(getContext())) {
            // Mirrors the back arrow for right-to-left layouts.
            backButton.setRotationY(180);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported first; finish is skipped when the activity is gone or
                // already finishing.
                BasePreviewFragment.this.onBackClick();
                FragmentActivity activity = BasePreviewFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });

        view.findViewById(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePreviewFragment.this.onUseClick();
            }
        });

        // Statistics are set up last, once all views and arguments are in place.
        initStatistics();
    }

    /**
     * Needs an attached activity: the page id is the activity's simple class name and the previous
     * page id is looked up from it, after which onStatisticsReady runs.
     */
    private void initStatistics() {
        statistics = new OverseaMaterialLibraryStatistics(getActivity());
        statistics.initWithStartTime(getActivity(), AppLaunchStatistics.getInstance().getStartTimestamp());
        String pageId = getActivity().getClass().getSimpleName();
        statistics.setPageId(pageId);
        String prePageId = StatisticsHelper.getPrePageIdOf(pageId);
        statistics.setPrePageId(prePageId);

        onStatisticsReady();
    }

    protected void onStatisticsReady() {}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // reportPending is cleared on every pause.
        reportPending = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An unknown category or a hide leaves the shared material id as it was; becoming visible
        // again sets it to the category number as a string.
        if (category == -1) {
            // 传入category为未知类型，直接返回
            return;
        }

        if (hidden) {
            return;
        }

        // 如果当前窗口为显示状态,则修改当前素材的id
        OverseaMaterialLibraryStatisticsHelper.getInstance().setMaterialId(String.valueOf(category));
    }

    /**
     * Returns false and keeps the defaults for a null bundle; in a non-null bundle missing int
     * keys read as 0 and a missing functionName as null.
     */
    protected boolean readArguments(@Nullable Bundle arguments) {
        if (arguments == null) {
            return false;
        }

        //素材所在的Category
        category = arguments.getInt("category");
        //素材所在Category页面的Position
        categoryPosition = arguments.getInt("category_position");
        //该素材被应用时的方法名称
        functionName = arguments.getString("functionName");
        return true;
    }

    /**
     * Subclasses return their content layout here; -1 skips content inflation.
     */
    protected int getLayoutId() {
        return -1;
    }

    protected void onContentViewCreated(View materialView) {

    }

    protected void onBackClick() {
        reportClick("back");
    }

    protected void onUseClick() {
        reportClick("use");
    }

    protected void reportClick(String itemId) {
        // Clicks are reported with operation type 5.
        reportEvent(itemId, 5);
    }

    /**
     * Logs and returns when statistics is null; otherwise builds a click event from functionName,
     * category and categoryPosition, adds oper_type and item_id, and reports it.
     */
    protected void reportEvent(String itemId, int operType) {
        if (statistics == null) {
            Debugger.logError(TAG, "reportClickOrSlideEvent mStatistics == null");
            return;
        }

        StatisticsEvent event = statistics.createClickEvent(
                1, functionName,
                String.valueOf(category), categoryPosition,
                "not_report",
                -1, -1);
        event.putIntParam("oper_type", operType);
        event.putParam("item_id", itemId);

        statistics.reportClickEvent(event);
    }
}
