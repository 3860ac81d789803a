/*
 * Shows a preview of timelines built from voice request data that arrives as a JSON intent extra,
 * and lets the user open the selected one in the editor or send it straight to export. onCreate
 * sets up the editor engine, the views and the view model observers, and only then parses the
 * intent. resolveBreenoData checks the JSON and hands it to VoiceTemplateViewModel, whose LiveData
 * streams drive the loading overlay, the title text and the final result. updateData loads the
 * result into a horizontal paging list, and startPlay plays the page that settles while visible
 * neighbours show covers. timelines, selectedPosition and templateResult are shared across these
 * steps, and each user action is reported through recordOperation.
 */
package com.coloros.videoeditor.voice;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FontSizeAdaptiveHelper;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.receiver.VoiceBroadcastReceiver;
import com.coloros.videoeditor.util.BreenoCaller;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.voice.data.VoiceDataModel;
import com.coloros.videoeditor.voice.viewModel.VoiceTemplateViewModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 语音生成模板的预览界面，可进入编辑或直接导出
 */
public class VoiceTemplatePreviewActivity extends BaseActivity implements View.OnClickListener,
    IVideoPlayerListener {
    private static final String TAG = "VoiceTemplatePreviewActivity";

    /**
     * Extra keys read by resolveBreenoData: a session id string, and the raw JSON parsed into a
     * VoiceDataModel.
     */
    private static final String INTENT_SESSION = "sessionId";
    private static final String INTENT_DATA = "materials";

    private EditorEngine editorEngine;

    private LinearLayoutManager layoutManager;

    private RecyclerView materialList;

    private TextView originalText;

    private View viewContainer;

    private View inputContainer;

    private View startEditButton;

    private View exportButton;

    private PagerSnapHelper snapHelper;

    private VoiceLoadingView loadingView;

    private VoiceTemplateAdapter adapter;

    /**
     * Same order as the adapter positions, so selectedPosition and adapter indexes can be used
     * directly as indexes into this list.
     */
    private List<ITimeline> timelines;

    /**
     * -1 means nothing is selected yet. startPlay only acts when the requested position differs
     * from this value, and getSelectedTimeline returns null while it is negative.
     */
    private int selectedPosition = -1;

    private TimelinePlayViewController playViewController = null;

    /**
     * Registered in onResume and unregistered in onPause, so the two calls stay paired across the
     * lifecycle.
     */
    private BroadcastReceiver voiceReceiver = new VoiceBroadcastReceiver();

    /**
     * Created lazily on the first tap of the input container and released and nulled in onPause,
     * so each resume starts without a client.
     */
    private BreenoCaller breenoCaller = null;

    private VoiceTemplateViewModel viewModel;

    /**
     * Stays null until the first result arrives. The editor and compile extras read it, and
     * showErrorDialog uses it to decide between finishing and reshowing the preview.
     */
    private VoiceTemplateViewModel.VoiceTemplateResult templateResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_preview);

        // Order matters: the engine must exist before initViews hands it to the adapter, and the
        // observers must be registered before the intent is parsed so the view model's results
        // reach this activity.
        initEditorEngine();
        initViews();
        observeViewModel();

        handleInitialIntent();
    }

    private void handleInitialIntent() {
        // Both panes start hidden. They are shown again by onStoragePermissionResult, by a
        // successful parse in resolveBreenoData, or by updateData.
        loadingView.setVisibility(View.GONE);
        viewContainer.setVisibility(View.GONE);

        if (checkPrivacyPolicy()) {
            resolveBreenoData(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debugger.logDebug(TAG, "onNewIntent");
        resolveBreenoData(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine is bound to this activity on every resume; releaseEngine, which runs from
        // finish, releases it.
        editorEngine.bindContext(this);
        registerReceiver(voiceReceiver,
            new IntentFilter("soloop.intent.action.EDIT_VIDEO_FROM_BREENO"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debugger.logDebug(TAG, "onPause");
        unregisterReceiver(voiceReceiver);
        if (breenoCaller != null) {
            breenoCaller.release();
            breenoCaller = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes false so the view model can tell this teardown apart from a user cancel, which
        // onBackPressed sends as true.
        cancelLoading(false);
    }

    @Override
    protected void onStoragePermissionResult(boolean isPermissionAllowed) {
        super.onStoragePermissionResult(isPermissionAllowed);
        Debugger.logDebug(TAG, "onPermissionResult, isPermissionAllowed:" + isPermissionAllowed);
        // With permission granted, the loading overlay and container are shown and the launching
        // intent is parsed again.
        if (isPermissionAllowed) {
            loadingView.setVisibility(View.VISIBLE);
            viewContainer.setVisibility(View.VISIBLE);
            resolveBreenoData(getIntent());
        } else {
            // Without permission, only a single-button dialog is shown, and confirming it closes
            // the activity.
            CustomAlertDialog alertDialog = CustomAlertDialog
                    .createSingleButtonDialog(VoiceTemplatePreviewActivity.this);
            alertDialog.setTitle(R.string.voice_storage_tip_new);
            alertDialog.setPositiveButton(R.string.main_page_confirm_tip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Debugger.logDebug(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
        // Playback is paused whenever the window loses focus, for example when a dialog or another
        // window covers it.
        if (playViewController != null && !hasFocus) {
            playViewController.pausePlayback();
        }
    }

    private void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(VoiceTemplateViewModel.class);

        viewModel.getLoadingData().observe(this, new Observer<VoiceTemplateViewModel.VoiceTemplateLoadingData>() {
            @Override
            public void onChanged(@Nullable VoiceTemplateViewModel.VoiceTemplateLoadingData loadingData) {
                if (loadingData == null) {
                    return;
                }

                if (loadingData.loading) {
                    showLoading(loadingData.message);
                } else {
                    hideLoadingDialog();
                }
            }
        });

        viewModel.getTitleData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String title) {
                if (TextUtils.isEmpty(title)) {
                    return;
                }

                originalText.setText(title);
            }
        });

        viewModel.getResultData().observe(this, new Observer<VoiceTemplateViewModel.VoiceTemplateResult>() {
            @Override
            public void onChanged(@Nullable VoiceTemplateViewModel.VoiceTemplateResult result) {
                // A missing result or a result with null timelines goes to onResultEmpty instead
                // of updateData, which would otherwise copy a null list.
                if (result == null || result.timelines == null) {
                    onResultEmpty();
                    return;
                }
                Debugger.logDebug(TAG, "onChanged,timelineList size:" + result.timelines.size());
                updateData(result);
            }
        });
    }

    private void updateData(VoiceTemplateViewModel.VoiceTemplateResult result) {
        loadingView.setVisibility(View.GONE);
        viewContainer.setVisibility(View.VISIBLE);
        templateResult = result;
        // Resetting to -1 makes sure the posted startPlay(0) below is not skipped when position 0
        // was already selected by an earlier result.
        selectedPosition = -1;
        // A new list, so later changes to result.timelines do not shift the indexes used by
        // startPlay and getSelectedTimeline.
        timelines = new ArrayList<>(result.timelines);
        viewModel.getStatistic().setWordInfo(result.settingsJson);
        viewModel.getStatistic().setTopicLabel(StatisticsHelper.joinMapValues(result.topics));
        // The template ids are recorded in list order, matching the page order shown to the user.
        viewModel.getStatistic().setTemplateIds(timelines.stream().map(ITimeline::getTemplateId).collect(
                Collectors.toList()));

        adapter.setItems(timelines);
        int position = adapter.getSelectedPosition();
        Debugger.logDebug(TAG, "updateData: lastPosition:" + position);
        // The list only scrolls back to the first page when the adapter's selection is not already
        // 0.
        if (position != 0) {
            materialList.scrollToPosition(0);
            adapter.setSelectedPosition(0);
        }
        // Posted so that playback starts after the RecyclerView has laid out the new items;
        // otherwise findViewHolderForAdapterPosition could find no holder.
        materialList.post(new Runnable() {
            @Override
            public void run() {
                startPlay(0);
            }
        });
        recordOperation("expose");
    }

    private void onResultEmpty() {
    }

    /**
     * Besides showing the overlay with the new message, this pauses the preview so it does not
     * keep playing behind the overlay.
     */
    private void showLoading(String message) {
        if (loadingView != null) {
            loadingView.setTitle(message);
            if (!loadingView.isShowing()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (playViewController != null) {
                playViewController.pausePlayback();
            }
        }
    }

    private void hideLoadingDialog() {
        Debugger.logDebug(TAG, "hideLoadingDialog");
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void cancelLoading(boolean isCancelByUser) {
        viewModel.cancel(isCancelByUser);
    }

    private void initEditorEngine() {
        // The engine is only initialized, prepared and given this activity as its player listener
        // when the global context returns one.
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (editorEngine != null) {
            editorEngine.initialize(this);
            editorEngine.prepare();
            editorEngine.addVideoPlayerListener(this);
        }
    }

    private void startEditor(ITimeline timeline) {
        // The timeline goes through the IntentDataHolder singleton under a key rather than as an
        // intent extra, so the editor has to read it from there.
        IntentDataHolder.getInstance().putExtra("data_timeline", timeline);
        Intent editorIntent = new Intent(this, EditorActivity.class);
        editorIntent.putExtra("editor_is_ai_editor", true);
        editorIntent.putExtra("editor_is_from_import_clip", false);
        editorIntent.putExtra("editor_is_open_advance", true);
        editorIntent.putExtra("editor_enter_type", 1);
        editorIntent.putExtra("word_info", templateResult.settingsJson);
        // The topic label is the topics entry for this timeline's template id. When the map is
        // null or the entry is empty, the literal string "null" is sent instead; for example, with
        // topics null the extra is "null".
        editorIntent.putExtra("topic_label",
                templateResult.topics == null || TextUtils.isEmpty(templateResult.topics.get(timeline.getTemplateId())) ? "null" : templateResult.topics.get(timeline.getTemplateId()));
        startActivity(editorIntent);
        recordOperation("edit");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debugger.logDebug(TAG, "onActivityResult. requestCode = " + requestCode
                + ", resultCode = " + resultCode + ", data = " + data);
        // Only result codes 102 and 103 from a started activity are passed on to this activity's
        // caller, and then this activity closes too.
        if (resultCode == 102
                || resultCode == 103) {
            setResult(resultCode);
            finish();
        }
    }

    private void startCompile(ITimeline timeline) {
        WorksEntity worksEntity = new WorksEntity();
        worksEntity.setAiTemplateEnterType(1);
        // The timeline is wrapped in a draft whose works entity carries AI template enter type 1,
        // and the draft is passed through IntentDataHolder.
        DraftInfo draftInfo = new DraftInfo(worksEntity);
        draftInfo.timeline = timeline;
        IntentDataHolder.getInstance().putExtra("data_extra_draft_info", draftInfo);

        Intent intent = new Intent(this, CompileActivity.class);
        // The current time in milliseconds serves as the video id, so each export started from
        // here gets a new value.
        intent.putExtra("editor_video_id", System.currentTimeMillis());
        intent.putExtra("editor_need_save_draft", false);
        intent.putExtra("word_info", templateResult.settingsJson);
        intent.putExtra("topic_label",
                templateResult.topics == null || TextUtils.isEmpty(templateResult.topics.get(timeline.getTemplateId())) ? "null" : templateResult.topics.get(timeline.getTemplateId()));
        intent.putExtra("from_ai_editor", true);
        // Started for a result, so the compile screen's result code returns through
        // onActivityResult.
        startActivityForResult(intent, 500);
        recordOperation("import");
    }

    private void initToolbar() {
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.tb_voice_material_picker);
        setSupportActionBar(toolbar);
        toolbar.applyTopMargin();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.soloop_yellow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (loadingView.isShowing()) {
            cancelLoading(true);
            // 如果只加载了部分工程模板则显示预览界面，否则直接finish。
            if (timelines == null || timelines.isEmpty()) {
                finish();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
        // "exit" is recorded on every path through this method, including when the overlay is only
        // hidden and the activity stays open.
        recordOperation("exit");
    }

    private void releaseEngine() {
        Debugger.logDebug(TAG, "release");
        if (editorEngine != null) {
            // Called from finish, so every way of closing through finish switches the display mode
            // and releases the engine's context.
            editorEngine.setDisplayMode(63);
            editorEngine.releaseContext(this);
        }
    }

    private void initViews() {
        initToolbar();
        loadingView = findViewById(R.id.voice_loading_view);
        viewContainer = findViewById(R.id.voice_view_container);
        // The overlay's cancel goes through onBackPressed, so it follows the same cancel-or-finish
        // rules as the back key.
        loadingView.setOnLoadlickListener(new VoiceLoadingView.OnClickListener() {
            @Override
            public void onCancelClick() {
                onBackPressed();
            }
        });
        originalText = findViewById(R.id.voice_material_original_text);
        inputContainer = findViewById(R.id.voice_input_container);
        startEditButton = findViewById(R.id.voice_start_edit_btn);
        exportButton = findViewById(R.id.voice_export_btn);
        materialList = findViewById(R.id.material_list);

        TextView editText = findViewById(R.id.editor_voice_text);
        TextView exportText = findViewById(R.id.export_voice_text);
        FontSizeAdaptiveHelper.applyAutoSize(editText, 12, 9, 2, 0, 0,
                2);
        FontSizeAdaptiveHelper.applyAutoSize(exportText, 12, 9, 2, 0, 0,
                2);

        inputContainer.setOnClickListener(this);
        startEditButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        materialList.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(materialList);

        // A non-null list exists before the adapter is built; updateData later replaces this field
        // with a fresh list and pushes it to the adapter with setItems.
        timelines = new ArrayList<ITimeline>();
        playViewController = new TimelinePlayViewController();
        playViewController.setAutoResume(false);
        playViewController.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                // The state is read before play() is called, so the recorded operation reflects
                // the state at the tap: "suspend" if it was playing, otherwise "play".
                boolean isPlaying = playViewController.isPlaying();
                Debugger.logDebug(TAG, "onPlayWindowClick,isPlaying:"+isPlaying);
                playViewController.play();
                recordOperation(isPlaying ? "suspend" : "play");
            }
        });
        // The controller observes this activity's lifecycle, so it gets lifecycle callbacks
        // without explicit calls from here.
        getLifecycle().addObserver(playViewController);
        adapter = new VoiceTemplateAdapter(this, materialList, timelines);
        adapter.setEditorEngine(editorEngine);
        // A cache size of 0 keeps no off-screen views in the view cache, so pages that scroll away
        // are sent to the recycled pool.
        materialList.setItemViewCacheSize(0);
        materialList.setAdapter(adapter);
        materialList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Debugger.logDebug(TAG, "onScrollStateChanged,newState:"+newState);
                // When scrolling settles, the snapped page's adapter position is taken. Math.max
                // turns NO_POSITION (-1) into 0, so startPlay never gets a negative index.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(materialList.getLayoutManager());
                    int position = materialList.getChildAdapterPosition(snapView);
                    startPlay(Math.max(position, 0));
                }
            }
        });
    }

    /**
     * Does nothing when the position is already selected. Otherwise it updates the selection, then
     * posts one task per index. For example, selecting 2 of 3 items posts cover tasks for 0 and 1
     * and a playback setup task for 2.
     */
    public void startPlay(int position) {
        Debugger.logDebug(TAG, "startPlay: position:" + position + ",mSelectPosition:" + selectedPosition);
        if (position != selectedPosition) {
            selectedPosition = position;
            adapter.setSelectedPosition(selectedPosition);
            for (int index = 0; index < adapter.getItemCount(); ++index) {

                if (index != selectedPosition) {
                    // This assumes timelines and the adapter hold the same number of items, since
                    // the loop is bounded by adapter.getItemCount.
                    ITimeline timeline = timelines.get(index);
                    RecyclerView.ViewHolder holder = materialList.findViewHolderForAdapterPosition(index);
                    // Holders exist only for pages that are laid out, so off-screen indexes are
                    // just logged and skipped.
                    if (holder == null) {
                        Debugger.logError(TAG, "showCover, viewHolder == null,index:" + index);
                    } else {
                        Debugger.logError(TAG, "showCover,index:" + index);
                        TimelinePlayView playView = (TimelinePlayView) holder.itemView.findViewById(R.id.voice_preview_view);
                        materialList.post(new Runnable() {
                            @Override
                            public void run() {
                                // The timeline is only applied again and the old cover cleared
                                // when this recycled view shows a different timeline; otherwise
                                // only the cover is shown.
                                if (!playView.isCurrentTimeline(timeline)) {
                                    playView.applyTimeline(timeline);
                                    playView.cleanCover();
                                }
                                playView.showCover();
                            }
                        });
                    }
                } else {
                    materialList.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder holder = materialList.findViewHolderForAdapterPosition(position);
                            Debugger.logDebug(TAG, "startPlay, view target holder:" + holder);
                            // The selection is checked again because another startPlay may have
                            // changed it before this posted task runs, and an outdated task must
                            // not take over the controller.
                            if (holder != null && position == selectedPosition) {

                                TimelinePlayView playView = (TimelinePlayView) holder.itemView.findViewById(R.id.voice_preview_view);
                                playView.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
                                    @Override
                                    public void onClick() {
                                        playView.togglePlayPause();
                                    }
                                });

                                ITimeline timeline = (ITimeline) adapter.getItems().get(position);
                                // 初始化画面播放器
                                playViewController.initViewSource(playView, 3,
                                        editorEngine, timeline, 0L);
                                playView.showCover();
                            }
                            // The overlay is hidden even when no holder was found, so a missing
                            // view does not leave the loading overlay on screen.
                            hideLoadingDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void finish() {
        // The engine is released before the superclass call, so every caller of finish releases
        // it.
        releaseEngine();
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, so the voice, editor or
        // compile flows are not started twice.
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug(TAG, "onClick, double click");
            return;
        }

        if (view.getId() == R.id.voice_input_container) {
            if (breenoCaller == null) {
                breenoCaller = new BreenoCaller();
                breenoCaller.initClient();
            }
            // Tapping the input area starts a new voice request, and it is reported as "retry".
            breenoCaller.wakeUpBreeno(this, "Soloop.OneWord", true, null);
            recordOperation("retry");
        } else if (view.getId() == R.id.voice_start_edit_btn) {
            ITimeline timeline = getSelectedTimeline();
            if (timeline == null) {
                return;
            }
            startEditor(timeline);
        } else if (view.getId() == R.id.voice_export_btn) {
            ITimeline timeline = getSelectedTimeline();
            if (timeline == null) {
                return;
            }
            startCompile(timeline);
        }
    }

    private ITimeline getSelectedTimeline() {
        // Before any result has been selected, the index is -1, so the edit and export buttons do
        // nothing.
        if (selectedPosition < 0) {
            Debugger.logError(TAG, "getResultITimeline, mSelectPostion error:" + selectedPosition);
            return null;
        }
        ITimeline timeline = timelines.get(selectedPosition);
        if (timeline == null) {
            Debugger.logError(TAG, "getResultITimeline, error, timeline == null");
            return null;
        }
        // The shared picked-items list is replaced with this result's picker items before the
        // timeline is passed on, so the editor or compile screen sees the matching picks.
        if (templateResult != null && templateResult.pickerItems != null) {
            PickerUtils.getPickedItems().clear();
            PickerUtils.getPickedItems().addAll(templateResult.pickerItems);
        }

        // The clone is returned so the next screen does not get the instance that the preview list
        // keeps using.
        return timeline.clone();
    }

    private void showErrorDialog() {
        CustomAlertDialog alertDialog = CustomAlertDialog
                .createSingleButtonDialog(VoiceTemplatePreviewActivity.this);
        alertDialog.setTitle(R.string.voice_material_error);
        alertDialog.setPositiveButton(R.string.main_page_confirm_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the activity closes only if no result has ever arrived; otherwise
                // the container hidden by resolveBreenoData is shown again so the earlier preview
                // stays usable.
                if (!isFinishing() && templateResult == null) {
                    finish();
                } else {
                    if (viewContainer != null) {
                        viewContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        alertDialog.show();
    }

    private void resolveBreenoData(Intent intent) {
        // The container stays hidden until the data passes every check below, so a bad intent
        // never shows stale content.
        viewContainer.setVisibility(View.GONE);
        String sessionId = intent.getStringExtra(INTENT_SESSION);
        String materialList = intent.getStringExtra(INTENT_DATA);
        Debugger.logDebug(TAG,
                "resolveBreenoData " + "sessionId = " + sessionId + ", materialList = " + materialList);
        if (TextUtils.isEmpty(materialList)) {
            Debugger.logError(TAG, "resolveBreenoData materialList is empty!");
            showErrorDialog();
            return;
        }

        VoiceDataModel dataModel;
        try {
            dataModel = JsonUtil.fromJsonType(materialList,
                    new TypeToken<VoiceDataModel>() {
                    });
        } catch (Exception exception) {
            Debugger.logError(TAG, "resolveBreenoData materialList wrong format");
            showErrorDialog();
            return;
        }
        // A null model is rejected, and so is a present result whose code is not 200. A model
        // whose result is null still loads; for example, code 500 shows the dialog, but a missing
        // result does not.
        if (dataModel == null || (dataModel.getResult() != null
                && dataModel.getResult().getCode() != 200)) {
            showErrorDialog();
            return;
        }
        viewContainer.setVisibility(View.VISIBLE);
        dataModel.setSessionId(sessionId);
        // The view model gets both the raw JSON string and the parsed model, which now carries the
        // session id.
        viewModel.loadData(materialList, dataModel);
    }

    @Override
    public void setPageId(String pageId) {
        Debugger.logDebug(TAG, "onActivityPageEnter:" + pageId);
        // Empty page ids and the text "null" in any letter case are ignored, so no "enter" event
        // is recorded for them.
        if (TextUtils.isEmpty(pageId) || "null".equalsIgnoreCase(pageId)) {
            return;
        }
        viewModel.getStatistic().setPrePageId(pageId);
        recordOperation("enter");
    }

    /**
     * Each operation becomes a "voice_preview" event with its type in oper_type, and it is sent
     * through the view model's shared statistic object, which also holds the word info, topic and
     * template ids set in updateData.
     */
    private void recordOperation(String type) {
        VoiceStatistic statistic = viewModel.getStatistic();
        statistic.report(statistic.createEvent("voice_preview")
                .putParam("oper_type", type));
    }

    @Override
    public void onPlayerError(int failureCode, String message) {

    }

    @Override
    public void onPlayProgress(long i) {

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlayPositionChanged(long progress, boolean fromUser) {

    }

    @Override
    public void onPlayerInfo(int what, String message) {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void initStatistics() {
        Debugger.logDebug(TAG, "onEOF");
        // The controller is moved back to the start and stopped, so playing again begins from
        // position 0.
        if (playViewController != null) {
            playViewController.seekTo(0L);
            playViewController.stopPlayback();
        }
    }
}
