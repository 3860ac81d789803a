/*
 * Runs the task center screen: it lists material tasks, shows up to two gift preview images, and
 * lets the user open either the gift page or a task dialog that marks the task received and
 * navigates by jump code. onCreate builds the views, statistics, observers on the task and gift
 * LiveData, a subclass hook and the task adapter, in that order. Each onResume requests both tasks
 * and gifts. Task results fill the adapter and gift results fill the two preview images. User
 * actions are reported through trackEvent, including slides, entrances, dialog open, action and
 * dismissal, and back.
 */
package com.coloros.oversea.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BottomSheetDialog;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.ExpandableView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.oversea.main.adapter.MaterialTaskAdapter;
import com.coloros.oversea.main.pojo.MaterialGiftBean;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.oversea.main.viewmodel.MaterialTaskViewModel;
import com.coloros.videoeditor.base.ActivityLifeCircle;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TaskCenterStatisics;

import java.util.List;

public class MaterialTaskCoreActivity extends BaseActivity implements View.OnClickListener {

    protected RecyclerView recyclerView;
    protected MaterialTaskAdapter taskAdapter;
    /**
     * Holds the last successful task list; it is replaced on each SUCCESS, and other statuses keep
     * the previous value.
     */
    protected List<MaterialTaskBean> taskBeans;

    /**
     * The two preview slots, filled in order by processGiftResource.
     */
    protected ImageView gifImage1;
    protected ImageView gifImage2;
    protected RelativeLayout giftLayout;
    protected ExpandableView foldLayout;
    /**
     * Set from the "oaps_url" intent extra in initTaskList.
     */
    protected String oapsUrl;
    /**
     * One provider is shared by both preview images to clip them to an outline sized from dp_3.
     */
    protected TextureVideoViewOutlineProvider outlineProvider;

    protected TaskCenterStatisics statistics;

    protected MaterialTaskViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_taskcore);

        ScreenUtils.setTransparentBars(getWindow(), false);

        initViews();

        initStatistics();

        observeViewModel();

        onPostCreateSetup();

        initTaskList();
    }

    private void initStatistics() {
        statistics = new TaskCenterStatisics();
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(StatManager.getInstance().getChannelOrNull(getClass().getSimpleName()));
        // The page id is a fixed string, so a subclass reports the same page id even though its
        // prePageId key differs.
        statistics.setPageId("MaterialTaskCoreActivity");

        // Passed through as is and is null when the extra is absent.
        String importSource = getIntent().getStringExtra("import_source");
        statistics.setImportSource(importSource);
    }

    /**
     * init views
     */
    public void initViews() {
        CommonToolBar toolBarTaskPanel = findViewById(R.id.tool_bar);
        toolBarTaskPanel.setTitle(R.string.mission_center);
        setSupportActionBar(toolBarTaskPanel);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolBarTaskPanel.setBottomDividerBackground(getColor(R.color.transparent));
        toolBarTaskPanel.tintNavigationIconDrawable(getResources().getColor(R.color.white));
        toolBarTaskPanel.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gifImage1 = findViewById(R.id.img_gif1);
        gifImage2 = findViewById(R.id.img_gif2);
        recyclerView = findViewById(R.id.task_list);
        giftLayout = findViewById(R.id.gift_layout);
        giftLayout.setOnClickListener(this);

        foldLayout = findViewById(R.id.layout_fold);
        // The description collapses after two lines; setupListeners is called after setMaxLine.
        foldLayout.setMaxLine(2);
        foldLayout.setupListeners();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag reports "slide", so the settling that follows does not
                // add events; each new drag reports once.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    trackEvent("slide", null);
                }
            }
        });

        outlineProvider = new TextureVideoViewOutlineProvider(getResources().getDimensionPixelSize(R.dimen.dp_3));
        gifImage1.setOutlineProvider(outlineProvider);
        gifImage1.setClipToOutline(true);

        gifImage2.setOutlineProvider(outlineProvider);
        gifImage2.setClipToOutline(true);
    }

    /**
     * init task list
     */
    public void initTaskList() {

        taskAdapter = new MaterialTaskAdapter(this);
        recyclerView.setAdapter(taskAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A primary click opens the gift page for that task, and a secondary click opens its task
        // dialog.
        taskAdapter.setListener(new MaterialTaskAdapter.holderListen() {
            @Override
            public void onPrimaryClick(int position, MaterialTaskBean bean) {
                openGiftPage(bean);
            }

            @Override
            public void onSecondaryClick(int position, MaterialTaskBean bean) {
                showTaskDialog(bean);
            }
        });
        // Read here rather than in initViews, so it is still null while onPostCreateSetup runs.
        oapsUrl = getIntent().getStringExtra("oaps_url");
    }

    /**
     * load task data
     */
    public void loadTasks() {
        viewModel.load();
    }

    /**
     * load task completed info
     */
    public void loadUserTasks() {
        // Guests get only completed gifts, while signed-in users request gifts across all tasks.
        if (UserInfoHelper.getInstance().getUserInfo().isGuest()) {
            viewModel.requestCompletedGifts();
        } else {
            viewModel.requestGiftsForAllTasks();
        }
    }

    /**
     * observe viewmodel for task info and gift info.
     */
    public void observeViewModel() {
        // Both observers use this activity as lifecycle owner on one shared view model instance.
        viewModel = ViewModelProviders.of(this).get(MaterialTaskViewModel.class);
        viewModel.getLiveData().observe(this, new Observer<Resource<List<MaterialTaskBean>>>() {
            @Override
            public void onChanged(Resource<List<MaterialTaskBean>> resource) {
                processTaskResource(resource);
            }
        });
        viewModel.getGiftLiveData().observe(this, new Observer<Resource<List<MaterialGiftBean>>>() {
            @Override
            public void onChanged(Resource<List<MaterialGiftBean>> resource) {
                Debugger.logError("MaterialTaskCoreActivity", "onChanged");
                processGiftResource(resource);
            }
        });
    }

    /**
     * open gift page in coreActivity.
     */
    protected void openGiftPage(MaterialTaskBean taskBean) {
        Intent intent = new Intent(MaterialTaskCoreActivity.this, MaterialGiftCoreActivity.class);
        // Supplying the bean makes the gift page load gifts for this task only; the gift_layout
        // click in onClick passes none.
        intent.putExtra("task_bean", taskBean);
        startActivity(intent);
        trackEvent("complete_entrance", null);
    }

    /**
     * show bottom sheet dialog in task list.
     */
    protected void showTaskDialog(final MaterialTaskBean taskBean) {
        // One task id feeds three events: "to_do" when the dialog opens, "to_do_task" after its
        // action runs, and "mask_oper" on dismissal without a click.
        trackEvent("to_do", "" + taskBean.getTaskId());
        NearBottomSheetDialog dialog =  BottomSheetDialog.createTaskDialog(MaterialTaskCoreActivity.this, taskBean.getDesc(), taskBean.getDescImageUrls(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // isReceive is checked before setReceive(true), so the red dot is reset only the
                // first time a task is taken up, not on later taps.
                if(!taskBean.isReceive()){
                    MaterialTaskManage.getInstance().resetUnfinishedRedDot();
                }
                taskBean.setReceive(true);
                // The bean is saved after the flag is set, so the saved task carries the received
                // state.
                viewModel.saveTask(taskBean);

                // The task id travels to the next screen under the "limitTaskId" key.
                TaskDecoratorInfo info = new TaskDecoratorInfo();
                info.setMaterialTaskId(taskBean.getTaskId());
                //jump to picker
                if ("3".equals(taskBean.getJumpUrl())) {
                    Intent intent = new Intent();
                    intent.setClass(MaterialTaskCoreActivity.this, MaterialPickerActivity.class);
                    intent.putExtra("From AI Editor Choose",false);
                    intent.putExtra("key_from", "unlock_material");
                    intent.putExtra("limitTaskId", info);
                    startActivity(intent);
                //jump to picker from AI editor choose
                } else if ("2".equals(taskBean.getJumpUrl())) {
                    Intent intent = new Intent();
                    intent.setClass(MaterialTaskCoreActivity.this, MaterialPickerActivity.class);
                    intent.putExtra("From AI Editor Choose",true);
                    intent.putExtra("key_from", "unlock_material");
                    intent.putExtra("limitTaskId", info);
                    startActivity(intent);
                //jump to mainPage
                } else if ("1".equals(taskBean.getJumpUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_unlock_material", true);
                    bundle.putSerializable("limitTaskId", info);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(MaterialTaskCoreActivity.this, OverSeaMainActivity.class);
                    // CLEAR_TOP clears activities above an existing OverSeaMainActivity in the
                    // back stack instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                trackEvent("to_do_task", "" + taskBean.getTaskId());
            }
        });
        dialog.setOnDismissAnimationEndListener(new NearBottomSheetDialog.OnDismissAnimationEndListener() {
            @Override
            public void onDismissAnimationEnd() {
                // Reads the static flag on BottomSheetDialog at the end of the dismiss animation
                // and reports "mask_oper" only when it is false.
                if(!BottomSheetDialog.clicked){
                    trackEvent("mask_oper", "" + taskBean.getTaskId());
                }
            }
        });
        dialog.show();
    }

    /**
     * process task request.
     */
    public void processTaskResource(Resource<List<MaterialTaskBean>> resource) {
        // Only SUCCESS changes state; LOADING, EMPTY and ERROR leave the current list and adapter
        // untouched.
        Status status = resource.status;
        Debugger.logError("MaterialTaskCoreActivity", "processData" + status);
        switch (status) {
            case LOADING:
                break;
            case SUCCESS:
                taskBeans = resource.data;
                taskAdapter.setTasks(taskBeans);
                break;
            case EMPTY:
                break;
            case ERROR:
                break;
        }
    }

    /**
     * process gift request.
     */
    private void processGiftResource(Resource<List<MaterialGiftBean>> resource) {
        Status status = resource.status;
        Debugger.logError("MaterialTaskCoreActivity", "processGiftData" + status);
        switch (status) {
            case LOADING:
                break;
            case SUCCESS:
                // index counts the filled slots. For example, with five gifts, the first two fill
                // gifImage1 and gifImage2, and at the third gift index is 2, so the loop breaks.
                int index = 0;
                // A null or empty list leaves both images with whatever visibility and content
                // they already had.
                if(resource.data == null || resource.data.size() == 0){
                    break;
                }
                for (MaterialGiftBean materialGiftBean : resource.data) {
                    if(index > 1){
                        break;
                    }
                    ImageView gifImage = null;
                    if(index == 0){
                        gifImage = gifImage1;
                    }else if(index == 1){
                        gifImage = gifImage2;
                    }

                    // Type 1 uses the sticker category thumbnail, type 2 the fx category
                    // thumbnail, and type 3 the CategoryVO cover. Any other type loads nothing,
                    // yet the slot is still made visible and index advances.
                    if(materialGiftBean.getMaterialCategoryType() == 1){
                        StickerCategoryBean stickerCategoryBean = materialGiftBean.getStickerCategoryBean();
                        ImageLoader.getInstance().loadUrl(MaterialTaskCoreActivity.this,
                                stickerCategoryBean.getThumbnailUrl(), gifImage);
                    }else if(materialGiftBean.getMaterialCategoryType() == 2){
                        FxCategoryBean fxCategoryBean = materialGiftBean.getFxCategoryBean();
                        ImageLoader.getInstance().loadUrl(MaterialTaskCoreActivity.this,
                                fxCategoryBean.getThumbnailUrl(), gifImage);
                    }else if(materialGiftBean.getMaterialCategoryType() == 3){
                        CategoryVO categoryVO = materialGiftBean.getCategoryVO();
                        ImageLoader.getInstance().loadUrl(MaterialTaskCoreActivity.this,
                                categoryVO.getCoverUrl(), gifImage);
                    }
                    gifImage.setVisibility(View.VISIBLE);
                    index++;
                }
                break;
            case EMPTY:
                break;
            case ERROR:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opening the gift page without a task bean makes it load gifts across all tasks.
        if(id == R.id.gift_layout){
            Intent giftIntent = new Intent(MaterialTaskCoreActivity.this, MaterialGiftCoreActivity.class);
            startActivity(giftIntent);
            trackEvent("complete_entrance", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so task states and previews refresh after returning
        // from the picker, the main screen or the gift page.
        loadTasks();
        loadUserTasks();
    }

    /**
     * override activity back press.
     */
    @Override
    public void onBackPressed() {
        // If ActivityLifeCircle has no OverSeaMainActivity recorded, one is started with CLEAR_TOP
        // and NEW_TASK, so leaving the task center still lands on the main screen.
        super.onBackPressed();
        trackEvent("back", null);
        if(!ActivityLifeCircle.getInstance().hasActivity(OverSeaMainActivity.class)){
            Intent mainIntent = new Intent(MaterialTaskCoreActivity.this, OverSeaMainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    }

    /**
     * track event.
     */
    public void trackEvent(String key, String value){
        statistics.reportTaskCenter(key, value);
    }

    /**
     * Empty hook for subclasses; it runs after the observers exist but before taskAdapter and
     * oapsUrl are set.
     */
    public  void onPostCreateSetup(){

    }
}
