/*
 * Shows a vertical list of material gifts fetched through MaterialTaskViewModel, either for the
 * single task passed in the intent or across all tasks. onCreate sets up the toolbar and view
 * references, then statistics, then the gift LiveData observer, then a subclass hook, and finally
 * the adapter. Every onResume requests the data again. Each Resource posted to the gift LiveData
 * is routed by its status to one of four show methods, which switch between the DataLoadView and
 * the list. initToolbar must run before initRecyclerView and the show methods, because it is where
 * recyclerView and dataLoadView are assigned.
 */
package com.coloros.oversea.main;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.oversea.main.adapter.MaterialGiftAdapter;
import com.coloros.oversea.main.pojo.MaterialGiftBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskViewModel;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TaskCenterStatisics;

import java.util.List;

public class MaterialGiftCoreActivity extends BaseActivity {


    /**
     * Read from the "task_bean" extra in initRecyclerView; when it is null, loadData requests
     * gifts across tasks instead of for one task id.
     */
    protected MaterialTaskBean taskBean;
    protected RecyclerView recyclerView;
    protected MaterialGiftAdapter adapter;
    protected DataLoadView dataLoadView;

    protected MaterialTaskViewModel viewModel;

    protected TaskCenterStatisics statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setTransparentBars(getWindow(), false);

        setContentView(R.layout.activity_material_gift_core);

        initToolbar();

        initStatistics();

        // Passing this as the lifecycle owner ties gift updates to this activity's lifecycle, and
        // the observer is in place before onResume first calls loadData.
        observeTaskData();

        // The hook runs after viewModel exists but before adapter and taskBean are set, so an
        // override must not touch either of them.
        onPostInit();

        initRecyclerView();
    }

    private void initStatistics() {
        statistics = new TaskCenterStatisics();
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        // The channel is looked up by simple class name, so a subclass gets its own key rather
        // than this class's.
        statistics.setPrePageId(StatManager.getInstance().getChannelOrNull(getClass().getSimpleName()));
    }

    protected void observeTaskData() {
        viewModel = ViewModelProviders.of(this).get(MaterialTaskViewModel.class);
        viewModel.getGiftLiveData().observe(this, new Observer<Resource<List<MaterialGiftBean>>>() {
            @Override
            public void onChanged(Resource<List<MaterialGiftBean>> resource) {
                Debugger.logError("MaterialGiftCoreActivity", "onChanged");
                processResource(resource);
            }
        });
    }

    /**
     * Besides the toolbar, this assigns recyclerView and dataLoadView, which initRecyclerView and
     * every show method dereference.
     */
    protected void initToolbar() {
        CommonToolBar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(R.string.receive_material_gift);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolBar.setBottomDividerBackground(getColor(R.color.transparent));
        toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.list);
        dataLoadView = findViewById(R.id.data_load_view);
    }

    protected void initRecyclerView() {
        // Read here in onCreate, so it is already set when onResume calls loadData.
        taskBean = (MaterialTaskBean) getIntent().getSerializableExtra("task_bean");
        adapter = new MaterialGiftAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * With a task, only its gifts are requested; without one, a guest gets requestCompletedGifts
     * and a signed-in user gets requestGiftsForAllTasks.
     */
    protected void loadData() {
        if (taskBean != null) {
            viewModel.requestGiftsForTask(taskBean.getTaskId());
        } else {
            if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                viewModel.requestCompletedGifts();
            } else {
                viewModel.requestGiftsForAllTasks();
            }
        }
    }

    /**
     * The switch handles exactly the four Status values shown; each non-success branch hides the
     * list and leaves dataLoadView to display the state.
     */
    protected void processResource(Resource<List<MaterialGiftBean>> resource) {
        Status status = resource.status;
        Debugger.logDebug("MaterialGiftCoreActivity", "processData" + status);
        switch (status) {
            case LOADING:
                showLoading();
                break;
            case SUCCESS:
                showGifts(resource.data);
                break;
            case EMPTY:
                showEmpty();
                break;
            case ERROR:
                showError();
                break;
        }
    }

    protected void showLoading() {
        // Loading reuses the empty-state display with the loading text instead of a separate
        // progress view.
        dataLoadView.showEmpty(getResources().getString(R.string.loading));
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * This is the only path that hides dataLoadView and shows the list, so a later success
     * replaces any loading, empty or error view.
     */
    protected void showGifts(List<MaterialGiftBean> gifts) {
        dataLoadView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setGifts(gifts);
    }

    protected void showEmpty() {
        dataLoadView.showNoData(getString(R.string.editor_text_read_no_content));
        recyclerView.setVisibility(View.GONE);
    }

    protected void showError() {
        dataLoadView.showLoadFailed();
        recyclerView.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen refreshes the gifts.
        loadData();
    }

    protected void onPostInit() {
    }

    /**
     * Depends on statistics, which exists only after onCreate has run initStatistics.
     */
    public void trackEvent(String key, String value) {
        statistics.reportTaskCenter(key, value);
    }
}
