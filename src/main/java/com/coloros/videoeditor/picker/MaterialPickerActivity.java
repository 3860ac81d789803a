/*
 * Hosts the material picking screen: it reads launch extras into fields, picks a picker fragment
 * and its mode from those flags, and connects the toolbar, done button and root touches to that
 * fragment through LiveDataBus channels. onCreate sets the order of work. parseIntent fills the
 * flags, initFragment builds the toolbar and listeners before it chooses the fragment, then the
 * statistics objects are created and handed to the view model, and the storage permission check
 * runs last. The same flags feed getPickerName, which names the page for statistics, and
 * setPageId, which builds and reports one enter event. Back presses go to the current fragment
 * first, and a denied storage permission closes the screen.
 */
package com.coloros.videoeditor.picker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.DragViewLayout;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.pojo.TaskDecoratorInfo;
import com.coloros.videoeditor.gallery.fragment.BaseMaterialListFragment;
import com.coloros.videoeditor.gallery.model.CategoryInfo;
import com.coloros.videoeditor.gallery.viewModel.MaterialPickerViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.gson.reflect.TypeToken;
import com.pribelio.consumer.TimeConsumingStatistics;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MaterialPickStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MaterialPickerActivity extends BaseActivity implements IMaterialPicker {

    private static final String TAG = "MaterialPickerActivity";
    /**
     * Holds the fragment built in initFragment, or the one the fragment manager restored under the
     * tag material_fragment; onBackPressed offers each back press to it first.
     */
    private BaseMaterialFragment currentFragment;

    private CommonToolBar toolBar;


    /**
     * Starts hidden and disabled; it is shown only in the AI editor fragment branch and is enabled
     * while the material_select_change count is non-zero.
     */
    protected SuitableSizeG2TextView doneButton;

    /**
     * Entry code from the from_where_to_pickmaterials extra, -1 when absent; codes 3 and 4 give
     * the replace title and icon, and codes 2, 3, 4, 5 and 8 select the plain material fragment in
     * mode 1.
     */
    private int fromWhere = -1;
    /**
     * Passed on as key_db_primkey_id only in the AI editor and default fragment branches; -1 when
     * the extra is absent.
     */
    private long dbPrimKeyId = -1;

    private Boolean importAddIsFromAdvance;
    private boolean fromTemplateMaterial;
    private boolean fromTemplateGuide;
    private String templateGuideType;
    private boolean templateGuideWithSound;
    private String oapsUrl;

    private boolean importClip = false;
    private Boolean fromReselectMaterial = false; // 从时间线重新选择素材跳转
    private Boolean fromAiEditorChoose = false; // 从AI编辑出来的进入编辑页面的选择
    private Boolean fromEditAiJump = false; // from_ai_jump_edit
    private Boolean fromEditJump = false;    // from_edit需求中的视频替换
    /**
     * parseIntent turns on fromAiEditorChoose for any value other than -1, whether the value came
     * from the extra or was forced.
     */
    private int videoTemplateId = -1;
    private boolean forceVideoTemplate = false;

    /**
     * Set for bridge launches; it gates the URI-based enter statistics, the oaps_url bundle entry
     * and getActEnterSource.
     */
    private boolean fromVideoFeedBridge;

    private boolean coverIsDynamic;
    private boolean fromEditMusicPickUp;
    private boolean fromUnlockMaterial;
    private String fromKey;
    private int adFloatId;
    /**
     * Parsed only from a non-empty oaps_url extra, so it stays null otherwise.
     */
    private Uri oapsUri;
    private MaterialPickerViewModel viewModel;
    private String templateFeedId;
    private String mutiPageId;
    private String tabId;
    private int position = -1;
    private String expId;
    private String expParam;
    private long unlockMaterialId;
    private TaskDecoratorInfo limitTaskInfo;
    private String sourcePage;
    private String sourceFunction;
    private String sourceFunctionCategory;
    private String sourceFunctionId;
    private String sourceFunctionCategoryPosition;
    private String materialId;
    private int multipleType;
    private int stickerCategoryId = -1;
    private int enterType = -1;
    private boolean overseaEnter;
    private Object multipleData;
    private String sourceFunctionPosition;
    /**
     * -1 means no multi template; any other value selects the template fragment, the
     * multi_template picker name and the multi template branch of the enter event.
     */
    private int templateMultipleType = -1;
    private GlobalStatisticBean globalStatisticBean;
    private DragViewLayout dragViewLayout;
    private String jumpFeedId;
    private String enterSource;
    private VideoFeedVO videoFeedVO;
    /**
     * Handed to the AI editor fragment only when its feature flag and the oversea default both
     * hold.
     */
    private HashMap<String, Integer> labelMap;
    private String recommendStrategy = "random_recommend";
    private boolean fromMyMoment = false;
    /**
     * parseIntent replaces this list with the intent's list, and the list is passed on only when
     * fromMyMoment is set in the AI editor branch.
     */
    private ArrayList<Integer> momentSelectList = new ArrayList<>();
    private MaterialPickStatistics pickStatistics;
    private TimeConsumingStatistics timeStatistics;

    public String getMaterialId() {
        return materialId;
    }

    public int getMultipleType() {
        return multipleType;
    }

    public int getStickerCategoryId() {
        return stickerCategoryId;
    }

    public boolean isOverseaEnter() {
        return overseaEnter;
    }

    /**
     * Whatever Serializable the key_multiple_data extra held, or null.
     */
    public Object getMultipleData() {
        return multipleData;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public String getSourceFunction() {
        return sourceFunction;
    }

    public String getSourceFunctionCategory() {
        return sourceFunctionCategory;
    }

    public String getSourceFunctionId() {
        return sourceFunctionId;
    }

    public String getSourceFunctionCategoryPosition() {
        return sourceFunctionCategoryPosition;
    }

    public String getSourceFunctionPosition() {
        return sourceFunctionPosition;
    }

    public VideoFeedVO getVideoFeedVo() {
        return videoFeedVO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent bars let content run under the status bar, which is why initToolBar pushes
        // the done button down by the status bar height.
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_material_main);
        // Must run before initFragment, whose fragment choice, bundle contents and toolbar title
        // all read the parsed fields.
        parseIntent(savedInstanceState);
        initFragment();
        // Both statistics objects are seeded with the same app launch start timestamp and named
        // with the picker name from the parsed flags.
        pickStatistics = new MaterialPickStatistics();
        pickStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        String name = getPickerName();
        Debugger.d(TAG, "onCreate:" + name);
        pickStatistics.setEnterPage(name);
        pickStatistics.setTemplateId(templateFeedId);
        //创建耗时统计对象
        timeStatistics = new TimeConsumingStatistics();
        timeStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        timeStatistics.setPageId(getClass().getSimpleName());
        // Has to follow the creation of pickStatistics, because the view model factory is built
        // with that object and with the picker name.
        initViewModel();
        // Runs last; its outcome arrives in onStoragePermissionResult.
        checkStoragePermission();
    }

    /**
     * Uses the parsed source fields, in which source_function and its two positions are only
     * filled for non-oversea users or multi templates; it also adds the multi template page id,
     * which addSourceParamsTo does not.
     */
    private void addSourceParams(StatisticsEvent event) {
        event.putParam("muti_template_id", mutiPageId);
        event.putParam("source_page", sourcePage);
        event.putParam("source_function", sourceFunction);
        event.putParam("source_function_id", sourceFunctionId);
        event.putParam("source_function_position", sourceFunctionPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setNavigationBarColor(getResources().getColor(R.color.picker_sort_layout_background));
    }

    @Override
    protected void onStoragePermissionResult(boolean hasPermission) {
        // A granted permission needs no action. On denial, if the system will not ask again, a
        // dialog is shown and its button finishes the screen; otherwise the screen finishes at
        // once.
        if (!hasPermission) {
            if (SystemUtils.isPermissionNotRemindAgain(this)) {
                showPermissionDialog(MaterialPickerActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MaterialPickerActivity.this.finish();
                    }
                });
            } else {
                MaterialPickerActivity.this.finish();

            }
        }
    }

    /**
     * 当通过oaps进入活动时，可以获取活动入口来源
     *
     * @return 活动入口来源的值
     */
    public String getActEnterSource() {
        // Three outcomes: null when the launch did not come through the bridge, an empty string
        // when it did but no oaps_url was given, and otherwise the act_enter_source query value,
        // which Uri returns as null when the parameter is missing.
        if (!fromVideoFeedBridge) {
            return null;
        }
        if (oapsUri == null) {
            return "";
        }
        return oapsUri.getQueryParameter("act_enter_source");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Debugger.d(TAG, "onSaveInstanceState");
    }

    private void initViewModel() {
        // The factory passes the statistics object and picker name into the view model.
        // Registering it as a lifecycle observer ties it to this activity, and state messages
        // reach onFragmentStateChanged through its state LiveData.
        viewModel = ViewModelProviders.of(this,
                new MaterialPickerViewModel.MaterialViewModelProvider(pickStatistics, getPickerName()))
                .get(MaterialPickerViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.getStateLiveData().observe(this, msg -> onFragmentStateChanged(msg));
    }

    private void onFragmentStateChanged(BaseMaterialListFragment.MaterialFragmentStateMsg msg) {
        if (msg == null) {
            return;
        }
        // States 1 and 2 restore the default title chosen by the same rule as initToolBar; state 3
        // shows the selected category's title and posts true on
        // material_category_info_select_change.
        switch (msg.state) {
            case 1:
                //fall through
            case 2:
                if (toolBar != null) {
                    if (fromWhere == 4 || fromWhere == 3) {
                        toolBar.setTitle(R.string.material_replace_title);
                    } else {
                        toolBar.setTitle(R.string.timeline_tool_bar_main_title);
                    }
                }
                break;
            case 3:
                // For state 3, msg.payload is expected to be a CategoryInfo.
                CategoryInfo categoryInfo = (CategoryInfo) msg.payload;
                toolBar.setTitle(categoryInfo.getTitle());
                LiveDataBus.getInstance().with("material_category_info_select_change").setValue(true);
                break;
            default:
                break;
        }
    }

    private void initToolBar() {
        toolBar = (CommonToolBar) findViewById(R.id.tb_material_picker);
        doneButton = findViewById(R.id.done_button);
        // Stays hidden and disabled until initFragment picks the AI editor fragment and a
        // selection count arrives.
        doneButton.setVisibility(View.GONE);
        doneButton.setEnabled(false);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon goes through onBackPressed, so the fast click guard and the
                // fragment's own back handling still apply.
                onBackPressed();
            }
        });
        toolBar.applyTopMargin();
        // The cast requires the done button's parent to be a RelativeLayout; the margin grows by
        // the status bar height because the bars were made transparent in onCreate.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
        layoutParams.topMargin += WindowUtils.getStatusBarHeight(this);
        doneButton.setLayoutParams(layoutParams);
        // Replace entries 3 and 4, and reselect entries, get the cancel arrow tinted yellow in
        // place of the white default.
        if (fromWhere == 4 || fromWhere == 3) {
            toolBar.setTitle(R.string.material_replace_title);
            toolBar.setNavigationIcon(R.drawable.editor_actionbar_reselect_material_cancel_arrow);
            toolBar.tintNavigationIconDrawable(getColor(R.color.soloop_yellow));
        } else if (fromReselectMaterial) {
            toolBar.setNavigationIcon(R.drawable.editor_actionbar_reselect_material_cancel_arrow);
            toolBar.tintNavigationIconDrawable(getColor(R.color.soloop_yellow));
            // Because this runs after parseIntent, getPickerName can report ai_edit for a reselect
            // entry. initFragment still picks mode 3, since its reselect branch is checked before
            // the AI branch.
            fromAiEditorChoose = true;
        }
    }

    private void initFragment() {
        // The toolbar and listeners come first because later branches set the title and the done
        // button visibility.
        initToolBar();
        initListeners();
        Bundle bundle = new Bundle();
        // oapsUri + "" turns a null URI into the text null; a template entry then overwrites
        // oaps_url with the raw extra string.
        if (fromVideoFeedBridge) {
            bundle.putBoolean("video_feed_from_bridge", fromVideoFeedBridge);
            bundle.putString("oaps_url", oapsUri + "");
        }
        bundle.putBoolean("from_unlock_material", fromUnlockMaterial);
        bundle.putLong("unlock_material_id", unlockMaterialId);
        bundle.putSerializable("limitTaskId", limitTaskInfo);
        bundle.putBoolean("is_from_edit_ai_jump", fromEditAiJump);
        bundle.putBoolean("is_from_edit_jump", fromEditJump);
        // Branch order sets precedence: template entries win over fromWhere codes, which win over
        // reselect, music extraction, the AI editor and finally the default. For example,
        // fromWhere 4 with fromReselectMaterial set still gets MaterialFragment in mode 1.
        if (fromTemplateMaterial || templateMultipleType == 20 || fromTemplateGuide) {
            bundle.putInt("material_mode", 2);
            bundle.putString("Template_Material_FROM", fromKey);
            bundle.putBoolean("from_template_guide", fromTemplateGuide);
            bundle.putString("from_template_guide_type", templateGuideType);
            bundle.putString("oaps_url", oapsUrl);
            bundle.putBoolean("from_template_guide_with_sound", templateGuideWithSound);
            bundle.putInt("Template_Material_AdFloatId", adFloatId);
            bundle.putString("key_tab_id", tabId);
            bundle.putInt("key_position", position);
            bundle.putBoolean("cover_is_dynamic", coverIsDynamic);
            bundle.putSerializable("global_statistic_bean", globalStatisticBean);
            bundle.putString("jump_feed_id", jumpFeedId);
            bundle.putString("enter_source", enterSource);
            currentFragment = TemplateMaterialFragment.newInstance(bundle);
        } else if (fromWhere == 4 || fromWhere == 3 || fromWhere == 8 || fromWhere == 5 || fromWhere == 2) {
            bundle.putInt("material_mode", 1);
            currentFragment = MaterialFragment.newInstance(bundle);
        } else if (fromReselectMaterial) {
            bundle.putInt("material_mode", 3);
            currentFragment = MaterialFragment.newInstance(bundle);
        } else if (fromEditMusicPickUp) {
            bundle.putInt("material_mode", 1);
            // The toolbar exists at this point because initToolBar ran at the start of this
            // method.
            toolBar.setTitle(R.string.editor_video_music_extract_music_from_video);
            currentFragment = MaterialAudioPickFragment.newInstance(1);
        } else if (fromAiEditorChoose) {
            bundle.putInt("from_where_to_pickmaterials", fromWhere);
            bundle.putLong("key_db_primkey_id", dbPrimKeyId);
            bundle.putInt("material_mode", 2);
            // The AI fragment with a visible done button needs both the AB test feature flag and
            // the oversea default; otherwise the plain fragment is used in the same mode 2 and the
            // done button stays hidden.
            if (CommonConfigMgr.getInstance().isFeatureEnabled("key_ai_material_ab_test_rnd_result") && SystemUtils.isOverseaDefault()) {
                bundle.putSerializable("main_fragment_label_map", labelMap);
                bundle.putString("recommend_strategy", recommendStrategy);
                bundle.putBoolean("key_from_my_moment", fromMyMoment);
                if (fromMyMoment) {
                    bundle.putIntegerArrayList("key_moment_select_list", momentSelectList);
                }
                currentFragment = AiEditorMaterialFragment.newInstance(bundle);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                currentFragment = MaterialFragment.newInstance(bundle);
                doneButton.setVisibility(View.GONE);
            }
        } else {
            bundle.putInt("from_where_to_pickmaterials", fromWhere);
            bundle.putLong("key_db_primkey_id", dbPrimKeyId);
            bundle.putInt("material_mode", 2);
            currentFragment = MaterialFragment.newInstance(bundle);
        }
        // After a restore, the fragment manager already holds a fragment under this tag. Nothing
        // is added again, and currentFragment is pointed at the restored instance, so the newly
        // built one is dropped.
        Fragment fragmentResult = getSupportFragmentManager().findFragmentByTag("material_fragment");
        Debugger.d(TAG, "onCreate, fragmentResult null:" + (fragmentResult == null));
        if (fragmentResult == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.material_main_container, currentFragment, "material_fragment");
            fragmentTransaction.show(currentFragment);
            // commitAllowingStateLoss lets the add go through even after state was saved, in which
            // case the add may be lost on a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (currentFragment instanceof BaseMaterialFragment) {
            currentFragment = (BaseMaterialFragment) fragmentResult;
        }
    }

    private void initListeners() {
        dragViewLayout = findViewById(R.id.material_main_layout);
        // Each touch down anywhere in the root layout is posted on notice_material_root_view_click
        // with an empty payload.
        dragViewLayout.setEventListener(new DragViewLayout.TouchEventListener() {
            @Override
            public void dispatchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    LiveDataBus.getInstance().with("notice_material_root_view_click").setValue("");
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button itself does no work; completion is left to observers of
                // notice_material_complete_view_click.
                LiveDataBus.getInstance().with("notice_material_complete_view_click").setValue("");
            }
        });
        // 监听素材选择变化，更新完成按钮的可用状态
        LiveDataBus.getInstance().with("material_select_change", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A null value is ignored. Zero selected items disables the button, and any other
                // count enables it.
                if (integer != null) {
                    if (integer == 0) {
                        doneButton.setEnabled(false);
                    } else {
                        doneButton.setEnabled(true);
                    }
                }
            }
        });
    }


    private void parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent, every field keeps its initializer.
        if (intent != null) {
            fromWhere = intent.getIntExtra("from_where_to_pickmaterials", -1);
            importClip = intent.getBooleanExtra("Import Clip", false);
            fromReselectMaterial = intent.getBooleanExtra("From Reselect Material", false);
            fromAiEditorChoose = intent.getBooleanExtra("From AI Editor Choose", false);
            labelMap = (HashMap<String, Integer>) intent.getSerializableExtra("main_fragment_label_map");
            // Replaces the random_recommend default and becomes null when the extra is absent.
            recommendStrategy = intent.getStringExtra("recommend_strategy");
            // Copied before the videoTemplateId check below can turn fromAiEditorChoose on, so
            // isFromAiJump reflects only the extra itself.
            fromEditAiJump = fromAiEditorChoose;
            fromEditJump = intent.getBooleanExtra("From Editor Choose", false);
            videoTemplateId = intent.getIntExtra("video_template_id", -1);
            importAddIsFromAdvance = intent.getBooleanExtra("import_add_is_from_advance", false);
            fromTemplateMaterial = intent.getBooleanExtra("from_template_material", false);
            fromVideoFeedBridge = intent.getBooleanExtra("video_feed_from_bridge", false);
            coverIsDynamic = intent.getBooleanExtra("cover_is_dynamic", false);
            fromKey = intent.getStringExtra("key_from");
            fromMyMoment = intent.getBooleanExtra("key_from_my_moment", false);
            momentSelectList = intent.getIntegerArrayListExtra("key_moment_select_list");
            adFloatId = intent.getIntExtra("key_ad_float_id", 0);
            fromEditMusicPickUp = intent.getBooleanExtra("from_edit_music_pick_up", false);
            fromUnlockMaterial = intent.getBooleanExtra("from_unlock_material", false);
            unlockMaterialId = intent.getLongExtra("unlock_material_id", 0);
            limitTaskInfo = (TaskDecoratorInfo) intent.getSerializableExtra("limitTaskId");
            templateFeedId = intent.getStringExtra("template_feed_id");
            String url = intent.getStringExtra("oaps_url");
            // Defaults to 0 here, although the field starts at -1.
            position = intent.getIntExtra("key_position", 0);
            tabId = intent.getStringExtra("key_tab_id");
            expId = intent.getStringExtra("expId");
            expParam = intent.getStringExtra("expParam");
            enterType = intent.getIntExtra("key_enter_type", 0);
            templateMultipleType = intent.getIntExtra("template_multiple_type", -1);
            // muti_page_id is only read for multi template launches, so it stays null otherwise.
            if (templateMultipleType != -1) {
                mutiPageId = intent.getStringExtra("muti_page_id");
            }
            fromTemplateGuide = intent.getBooleanExtra("from_template_guide", false);
            templateGuideType = intent.getStringExtra("from_template_guide_type");
            templateGuideWithSound = intent.getBooleanExtra("from_template_guide_with_sound", false);
            oapsUrl = intent.getStringExtra("oaps_url");
            globalStatisticBean = (GlobalStatisticBean) intent.getSerializableExtra("global_statistic_bean");
            sourcePage = intent.getStringExtra("source_page");
            multipleType = intent.getIntExtra("key_multiple_type", -1);
            stickerCategoryId = intent.getIntExtra("key_sticker_category_id", -1);
            materialId = intent.getStringExtra("key_material_id");
            overseaEnter = intent.getBooleanExtra("key_material_is_oversea_enter", false);
            multipleData = intent.getSerializableExtra("key_multiple_data");
            // For oversea users outside a multi template these three stay null, which affects the
            // getters and addSourceParams; addSourceParamsTo reads the extras directly and is not
            // affected.
            if (!SystemUtils.isOverseaUser() || templateMultipleType != -1) {
                sourceFunction = intent.getStringExtra("source_function");
                sourceFunctionCategoryPosition = intent.getStringExtra("source_function_category_position");
                sourceFunctionPosition = intent.getStringExtra("source_function_position");
            }
            sourceFunctionId = intent.getStringExtra("source_function_id");
            sourceFunctionCategory = intent.getStringExtra("source_function_category");
            if (!TextUtils.isEmpty(url)) {
                oapsUri = Uri.parse(url);
            }
            if (forceVideoTemplate) {
                videoTemplateId = 1;
            }
            // Any video template id other than -1, whether given or forced, switches on the AI
            // editor flow for fragment choice and picker naming.
            if (videoTemplateId != -1) {
                fromAiEditorChoose = true;
            }
            jumpFeedId = intent.getStringExtra("jump_feed_id");
            enterSource = intent.getStringExtra("enter_source");
            dbPrimKeyId = intent.getLongExtra("key_db_primkey_id", -1);
            videoFeedVO = (VideoFeedVO) intent.getSerializableExtra("template_video_feed_vo");
            // The feed object, possibly null, is also handed to the shared MusicInTemplateManager.
            MusicInTemplateManager.getInstance().setFeedVO(videoFeedVO);
        }
    }

    @Override
    public void onBackPressed() {
        // Rapid repeated presses are dropped, then the fragment may consume the press; only if it
        // does not does the activity close.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
        // After closing, the oversea library helper is reset unless its primary item is a
        // StickerEntity, in which case it is left as is.
        if (!(OverseaMaterialLibraryHelper.getInstance().getPrimaryItem() instanceof StickerEntity)) {
            OverseaMaterialLibraryHelper.getInstance().reset();
        }
    }

    /**
     * 向StatisticsEvent添加uri中的参数
     *
     * @param uri    传入的参数为StatisticsEvent添加
     * @param params StatisticsEvent
     */
    public void addUriParams(Uri uri, StatisticsEvent params) {
        // Each query parameter is copied only when non-empty, so absent keys leave the event
        // untouched.
        if (uri == null) {
            return;
        }
        String id = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(id)) {
            params.putParam("enter_page_value", id);
        }

        String type = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(type)) {
            params.putParam("enter_page_type", type);
        }

        String enterSource = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(enterSource)) {
            // For pictorial_video, the source becomes the pictorial type read from the URI when
            // that type is non-empty. For example, start_from=pictorial_video with no pictorial
            // type reports pictorial_video itself.
            if ("pictorial_video".equals(enterSource)) {
                String pictorialType = TripartiteApplicationUtils.getPictorialType(uri);
                if (!TextUtils.isEmpty(pictorialType)) {
                    enterSource = pictorialType;
                }
            }
            params.putParam("enter_source", enterSource);
        }

        //添加来源参数(message_id,act_id,act_enter_source)
        String messageId = uri.getQueryParameter("message_id");
        if (!TextUtils.isEmpty(messageId)) {
            params.putParam("message_id", messageId);
        }

        String actId = uri.getQueryParameter("act_id");
        if (!TextUtils.isEmpty(actId)) {
            params.putParam("act_id", actId);
        }

        String actEnterSource = uri.getQueryParameter("act_enter_source");
        if (!TextUtils.isEmpty(actEnterSource)) {
            params.putParam("act_enter_source", actEnterSource);
        }

        //添加额外信息(extra_info)
        String extraInfo = uri.getQueryParameter("extra_info");
        if (!TextUtils.isEmpty(extraInfo)) {
            // extra_info holds a JSON object of string pairs, and each pair becomes its own
            // parameter; for example {"k":"v"} adds k=v. If parsing yields null, nothing is added.
            Map<String, String> map = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
            });
            if (map != null) {
                for (String key : map.keySet()) {
                    params.putParam(key, map.get(key));
                }
            }
        }
    }

    /**
     * 设置页面id,并且上传页面进入事件
     *
     * @param pageId 页面Id
     */
    @Override
    public void setPageId(String pageId) {
        // A page id spelled null in any letter case skips all recording; getPickerName returns
        // that value when no entry matches. Otherwise both statistics objects take the page id as
        // the previous page, and one enter event is built and dispatched.
        if (!pageId.equalsIgnoreCase("null")) {
            pickStatistics.setPrePageId(pageId);
            timeStatistics.setPrePageId(pageId);
            StatisticsEvent enterEvent = pickStatistics.createEvent("enter");
            // Enter source precedence: a bridge launch (URI parameters plus raw source extras),
            // then an ad float popup, then a multi template (picker name plus parsed source
            // fields), then an explicit enter_source extra, and finally normal.
            if (fromVideoFeedBridge) {
                addUriParams(oapsUri, enterEvent);
                addSourceParamsTo(pickStatistics, enterEvent);
            } else if ("from_ad_float".equals(fromKey)) {
                enterEvent.putParam("enter_source", "popup");
                enterEvent.putParam("enter_page_value", String.valueOf(adFloatId));
                addSourceParamsTo(pickStatistics, enterEvent);
            } else if (templateMultipleType != -1) {
                enterEvent.putParam("enter_source", getPickerName());
                addSourceParams(enterEvent);
            } else if (!TextUtils.isEmpty(enterSource)) {
                enterEvent.putParam("enter_source", enterSource);
            } else {
                Debugger.d(TAG, "onActivityPageEnter else");
                addSourceParamsTo(pickStatistics, enterEvent);
                enterEvent.putParam("enter_source", "normal");
            }
            // The global bean's multi template id is added after the branch, alongside the one
            // addSourceParams may have put.
            if (globalStatisticBean != null && globalStatisticBean.getMutiTemplateId() != null) {
                enterEvent.putParam("muti_template_id", globalStatisticBean.getMutiTemplateId());
            }
            // position is only reported together with a non-empty tab id.
            if (!TextUtils.isEmpty(tabId)) {
                enterEvent.putParam("tab_id", tabId);
                enterEvent.putParam("position", position + "");
            }
            pickStatistics.setUnlockMaterialId(unlockMaterialId);
            // Shared experiment and topic values are added only when non-empty.
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceId())) {
                enterEvent.putParam("experience_id", CommonStatisticsKey.getInstance().getExperienceId());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getExperienceParam())) {
                enterEvent.putParam("experience_parameter", CommonStatisticsKey.getInstance().getExperienceParam());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicId())) {
                enterEvent.putParam("topic_id", CommonStatisticsKey.getInstance().getTopicId());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicUrl())) {
                enterEvent.putParam("topic_url", CommonStatisticsKey.getInstance().getTopicUrl());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getTopicType())) {
                enterEvent.putParam("topic_type", CommonStatisticsKey.getInstance().getTopicType());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getCardId())) {
                enterEvent.putParam("card_id", CommonStatisticsKey.getInstance().getCardId());
            }
            if (!TextUtils.isEmpty(CommonStatisticsKey.getInstance().getItemDetail())) {
                enterEvent.putParam("item_detail", CommonStatisticsKey.getInstance().getItemDetail());
            }
            // An experiment id from the intent is put under the same experience keys after the
            // shared ones. Inside this check expId is non-empty, so only expParam can fall back to
            // an empty string.
            if (!TextUtils.isEmpty(expId)) {
                enterEvent.putParam("experience_id", TextUtils.isEmpty(expId) ? "" : expId);
                enterEvent.putParam("experience_parameter", TextUtils.isEmpty(expParam) ? "" : expParam);
            }
            if (videoFeedVO != null) {
                enterEvent.putParam("is_recommend", String.valueOf(videoFeedVO.ismIsRecommend()));
            }
            if (limitTaskInfo != null) {
                enterEvent.putParam("task_id", String.valueOf(limitTaskInfo.getMaterialTaskId()));
            }
            pickStatistics.dispatchReport(new BaseStatistic.EventReport(enterEvent));
        }
    }

    /**
     * 获取统计对象
     *
     * @return MaterialPickStatistics 统计对象
     */
    @Override
    public MaterialPickStatistics getStatistics() {
        // Reads through the view model, which was built with pickStatistics, so it needs
        // initViewModel to have run.
        return viewModel.getStatistics();
    }

    /**
     * 获取耗时统计对象
     *
     * @return TimeConsumingStatistics 耗时统计对象
     */
    public TimeConsumingStatistics getTimeStatistics() {
        return timeStatistics;
    }

    public int getPosition() {
        return position;
    }

    public String getTabId() {
        return tabId;
    }

    public String getExpId() {
        return expId;
    }

    public String getExpParam() {
        return expParam;
    }

    /**
     * 获取pickerName
     *
     * @return String 当前页面名称
     */
    @Override
    public String getPickerName() {
        // Checked in order: music extraction, multi template, template guide, template material,
        // fromWhere codes 3, 8, 4, 2, 1 and 6, then the import flags. Every case without advance
        // import ends at ai_edit, manual_add or manual_edit. So fromWhere 5 gives
        // picture_in_picture only with advance import and no clip import; advance import with a
        // clip gives advance_add, and anything left gives null.
        String pickerName;
        if (fromEditMusicPickUp) {
            pickerName = "extract_music";
        } else if (templateMultipleType != -1) {
            pickerName = "multi_template";
        } else {
            if (fromTemplateGuide) {
                pickerName = "template_guide_enter";
            } else if (fromTemplateMaterial) {
                pickerName = "template_enter";
            } else if (fromWhere == 3) {
                pickerName = "template_replace";
            } else if (fromWhere == 8) {
                pickerName = "manual_replace";
            } else if (fromWhere == 4) {
                pickerName = "replace";
            } else if (fromWhere == 2) {
                pickerName = "template_camera";
            } else if (fromWhere == 1) {
                pickerName = "template_music_add";
            } else if (fromWhere == 6) {
                pickerName = "ai_add";
            } else if (!importAddIsFromAdvance && fromAiEditorChoose) {
                pickerName = "ai_edit";
            } else if (!importAddIsFromAdvance && !fromAiEditorChoose && importClip) {
                pickerName = "manual_add";
            } else if (!importAddIsFromAdvance && !fromAiEditorChoose) {
                pickerName = "manual_edit";
            } else if (importAddIsFromAdvance && importClip) {
                pickerName = "advance_add";
            } else if (fromWhere == 5) {
                pickerName = "picture_in_picture";
            } else {
                pickerName = "null";
            }
        }
        return pickerName;
    }

    /**
     * Unlike addSourceParams, this rereads every source extra from the launch intent, so oversea
     * users still get source_function and its positions here.
     */
    private void addSourceParamsTo(MaterialPickStatistics statisticsUtils, StatisticsEvent event) {
        Intent intent = getIntent();
        statisticsUtils.addSourceParams(event,
                intent.getStringExtra("source_page"),
                intent.getStringExtra("source_function"),
                intent.getStringExtra("source_function_category"),
                intent.getStringExtra("source_function_id"),
                intent.getStringExtra("source_function_category_position"),
                intent.getStringExtra("source_function_position"));
    }

    public boolean isFromAiJump() {
        return fromEditAiJump;
    }

    /**
     * True for either the AI jump entry or the plain editor jump entry.
     */
    public boolean isFromEdit() {
        return fromEditAiJump || fromEditJump;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
