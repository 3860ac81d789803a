/*
 * Shows the category labels as a vertical list and turns a tap on a label into a state message on
 * the activity-scoped MaterialPickerViewModel plus a statistics event. The host supplies data
 * through setCategories, which may run before or after the view exists, and drives visibility
 * through showCategoryView and updateEmptyView. The views exist only once onCreateView has run, so
 * each public method checks them before use. After a label is picked the list hides itself until
 * the host shows it again.
 */
package com.coloros.videoeditor.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.adapter.AutoCategoryAdapter;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.gallery.viewModel.MaterialPickerViewModel;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签Fragment
 */
public class CategoryFragment extends Fragment {
    private static final String TAG = "CategoryFragment";

    private RecyclerView recyclerView;
    private View rootView;
    private AutoCategoryAdapter adapter;
    private DataLoadView emptyView;
    /**
     * Starts empty so setupRecyclerView always has a list to give the adapter; it becomes null
     * only after setCategories(null), which the display methods treat like an empty list.
     */
    private List<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
    private OnCategoryFragmentListener listener;
    private MaterialPickerViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_layout, container, false);
        recyclerView = rootView.findViewById(R.id.auto_recognition_category_recycler_view);
        emptyView = rootView.findViewById(R.id.category_empty_page);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to the activity returns the same view model instance to any fragment of that
        // activity that asks for it, so the state posted on a tap reaches them.
        viewModel = ViewModelProviders.of(getActivity()).get(MaterialPickerViewModel.class);
        setupRecyclerView();
        // Runs after the adapter is installed, so a host reacting to onDataReady can already push
        // categories and have them reach the adapter.
        if (listener != null) {
            listener.onDataReady();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AutoCategoryAdapter(getActivity());
        adapter.setCategories(categoryList);
        adapter.setEnabled(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AutoCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CategoryInfo category) {
                if (viewModel == null) {
                    return;
                }
                // postValue hands the message to the main thread later rather than setting it at
                // once, so it may be called from any thread.
                viewModel.getStateLiveData().postValue(
                        new BaseMaterialListFragment.MaterialFragmentStateMsg<>(3, category));
                // The list stays hidden after a pick; showCategoryView(true) brings it back only
                // when categories exist.
                recyclerView.setVisibility(View.GONE);
                MaterialPickStatistics statistics = viewModel.getStatistics();
                if (statistics != null) {
                    StatisticsEvent event = statistics.createEvent("ablum_label_select");
                    event.putParam("enter_page", statistics.getEnterPage());
                    event.putParam("tab_id", "label").putParam("label_id", String.valueOf(category.getPosition()));
                    statistics.dispatchReport(new BaseStatistic.EventReport(event));
                }
            }
        });
    }

    /**
     * Keeps a shallow copy, so adds or removals on the caller's list later do not change the
     * emptiness checks here, while the CategoryInfo objects stay shared. Before the view exists
     * the adapter is null and the copy is handed over in setupRecyclerView.
     */
    public void setCategories(ArrayList<CategoryInfo> categories) {
        if (categories != null) {
            categoryList = (ArrayList<CategoryInfo>)categories.clone();
        } else {
            categoryList = null;
        }
        if (adapter != null) {
            adapter.setCategories(categories);
        }
    }

    /**
     * Example: with show true, a hidden list and three categories, the list turns visible and gets
     * mSortLayoutHeight as its bottom padding; with no categories it stays hidden and its padding
     * is left as it was. With show false the list hides whatever the data.
     */
    public void showCategoryView(Boolean show, int mSortLayoutHeight) {
        if (recyclerView != null) {
            // only set padding when category is in displaying
            if (show) {
                if (recyclerView.getVisibility() == View.GONE
                        && categoryList != null && categoryList.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                            recyclerView.getPaddingRight(), mSortLayoutHeight);
                    Debugger.logDebug(TAG, "showCategoryView,mSortLayoutHeight:" + mSortLayoutHeight);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cast needs the empty page's parent to supply margin layout params.
     */
    public void updateEmptyView(int bottomMargin) {
        if (emptyView != null && recyclerView != null) {
            if (categoryList == null || categoryList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.showNoData(getString(R.string.category_empty));
                recyclerView.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
                // Setting layout params requests a new layout, so the margin is written only when
                // it changes.
                if (params.bottomMargin != bottomMargin) {
                    params.bottomMargin = bottomMargin;
                    emptyView.setLayoutParams(params);
                }
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnCategoryFragmentListener {
        /**
         * fragment视图创建后调用此方法
         */
        void onDataReady();
    }
}
