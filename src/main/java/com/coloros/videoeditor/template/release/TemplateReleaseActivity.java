/*
 * Shows a grid of templates or tutorials loaded by a TemplateReleaseViewModel and, when opened
 * straight after publishing, saves and uploads the newly made one. Launch extras are injected into
 * the package-private m-fields first; onCreate then reads a handed-over timeline, builds the view
 * model from the soloop id and video type, and on the publish path shows a local placeholder
 * entity, stores it and starts its upload. The view model's list, upload-status and save LiveData
 * drive the adapter: loaded entries are merged in, and upload progress, failure and success update
 * the matching item. The item listener handles delete, retry and preview, and statistics are
 * reported on entry, clicks, page duration and publish result.
 */
package com.coloros.videoeditor.template.release;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.ColorSupportUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor._api.IResourceProvider;
import com.coloros.videoeditor.editor.pojo.DraftDataHepler;
import com.coloros.videoeditor.editor.pojo.ResourceDownloadInfo;
import com.coloros.videoeditor.editor.pojo.template.TemplateResourceSetHelper;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.data.BaseCloudEffectInfo;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.pojo.release.TemplateUploadInfo;
import com.coloros.videoeditor.template.release.adapter.TemplateDataViewHolder;
import com.coloros.videoeditor.template.release.adapter.TemplateListDataAdapter;
import com.coloros.videoeditor.template.release.viewmodel.TemplateReleaseViewModel;
import com.coloros.videoeditor.user._api.IUserInfoProvider;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.nearx.uikit.widget.snackbar.NearSnackBar;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;
import com.pribelio.statistic.impl.TemplateExportStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板/教程发布页
 */
public class TemplateReleaseActivity extends BaseCommonActivity {
    private static final String TAG = "TemplateReleaseActivity";

    private CommonToolBar toolbar;
    private DataLoadView dataLoadView;
    private RecyclerView recyclerView;
    private TemplateListDataAdapter listAdapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Column count for the grid; the UI config observer in onCreate sets it to 4 when unfolded and
     * 2 when folded. It starts at 2, matching the layout manager built there.
     */
    private int spanCount = 2;

    /**
     * Created on the first delete request and reused; its buttons are rebound each time it is
     * shown.
     */
    private CustomAlertDialog deleteDialog;

    /**
     * Receives the "release" publish event; pageStatistics below receives the entry, click and
     * duration events.
     */
    private TemplateExportStatistics exportStatistics = new TemplateExportStatistics();
    /**
     * Wall-clock time of the latest onResume; reportPageDuration subtracts it from the current
     * time.
     */
    private long resumeTimeMillis;

    private MainMineFragmentPageStatistics pageStatistics = new MainMineFragmentPageStatistics();

    private TemplateReleaseViewModel viewModel;
    /**
     * Kept so loadData can remove its observers before observing a new LiveData, which stops
     * repeated loads from stacking callbacks.
     */
    private LiveData<Resource<List<TemplateEntity>>> templateListLiveData;
    /**
     * Assigned in observeUploadStatus; onRetryClick only calls that again while this is still
     * null.
     */
    private LiveData<Resource<TemplateReleaseViewModel.UploadStatus>> uploadStatusLiveData;
    /**
     * Shared by saving and deleting; each of those calls reassigns it and adds an observer that
     * only logs.
     */
    private LiveData<Resource<Boolean>> saveResultLiveData;

    /**
     * These package-private fields are filled from the launch Intent by ARouter injection at the
     * start of onCreate, so they hold their launch values before any other step reads them.
     */
    String mTitle;
    String mDesc;
    boolean mKeepVoice;
    long mVideoDuration;
    long mGifDuration;
    boolean mFromUGC;
    boolean mIsRepeat;
    boolean mIsHasSynchronizeView;
    long mVideoId;

    /**
     * Stays null when the provider is missing; the code that reads it then falls back to empty
     * ssoid and soloop id strings.
     */
    private UserInfo userInfo;

    String mPosterPath;
    String mGifPosterPath;

    IUserInfoProvider mUserInfoProvider;

    boolean mFromPublish;

    String mVideoPath;

    int mVideoType;

    ArrayList<String> mMusicNames;

    int mScaleType;

    int mVideoWidth;

    int mVideoHeight;

    String mClip;

    int mClipSize;

    ArrayList<Integer> mCaption;

    String mIsStory;

    String mTemplateUuId;

    boolean mSynchronizeToPictorial;

    String mTagId;

    String mTagName;

    String mPictorialTitle;

    String mPictorialContent;

    String mVideoResolution;

    IResourceProvider mIResourceProvider;

    /**
     * 发布时选择的封面类型：0 相册，1 时间线，2 gif
     */
    int mPublishType;
    /**
     * JSON of the timeline taken in readTimeline, or null when none was handed over. It becomes
     * the upload's timeline content and the entity's extra tag, which a retry reads back.
     */
    private String timelineContent;

    boolean mSynchronizeSelectDefaultValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before everything else here: setupToolbar, initStatistics and the publish
        // branch all read injected fields such as mVideoType, mFromPublish and mTemplateUuId.
        ARouter.getInstance().inject(this);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_template_release);

        // Has to precede createTemplateEntity and the upload info below, which both copy
        // timelineContent.
        readTimeline();
        initStatistics();
        if (mUserInfoProvider != null) {
            userInfo = mUserInfoProvider.getUserInfo();
        }
        setupToolbar();
        dataLoadView = findViewById(R.id.data_load_view);
        // Tapping the load view retries the load, e.g. after a failure or with no network.
        dataLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        recyclerView = findViewById(R.id.list);
        // Built with 2 columns; the UI config observer below changes the count when the fold state
        // changes.
        layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ResponsiveUIConfig.getDefault(this).getUiConfig().observe(this, new Observer<UIConfig>() {
            @Override
            public void onChanged(UIConfig uiConfig) {
                onUiConfigChanged(uiConfig);
            }

            public void onUiConfigChanged(UIConfig uiConfig) {
                // When the device is neither folded nor unfolded, spanCount keeps its last value;
                // e.g. unfolding a folded device switches the grid from 2 to 4 columns.
                if (FolderConstants.isUnfolded()) {
                    spanCount = 4;
                } else if (FolderConstants.isFolded()) {
                    spanCount = 2;
                }
                if (layoutManager != null) {
                    layoutManager.setSpanCount(spanCount);
                }
            }
        });

        String soloopId;
        // Without a user, an empty soloop id goes into the view model factory.
        if (userInfo == null) {
            soloopId = "";
        } else {
            soloopId = userInfo.getSoloopId();
        }

        // ViewModelProviders returns the existing view model for this activity if there is one, so
        // the factory's arguments take effect only when it is first created.
        viewModel = ViewModelProviders.of(this, new TemplateReleaseViewModel.TemplateReleaseModelFactory(
                soloopId, mVideoType)).get(TemplateReleaseViewModel.class);
        // Registered before any upload starts, so the first progress updates reach the adapter.
        observeUploadStatus();
        Debugger.logDebug(TAG, "onCreate, is from publish : " + mFromPublish);
        if (mFromPublish) {
            selectMineTab();
            ScreenUtils.showToast(this, R.string.saved_to_works);
            DraftDataHepler.setDraftPath(null);

            // The adapter starts with one local entity for the new template, so the upload
            // progress has an item to update, and a later successful load merges server entries
            // into this adapter instead of replacing it.
            List<TemplateEntity> entityList = new ArrayList<>();
            entityList.add(createTemplateEntity(mTemplateUuId));
            listAdapter = new TemplateListDataAdapter(this, entityList, itemClickListener);
            recyclerView.setAdapter(listAdapter);

            // Saves a separately built entity with the same fields; the adapter's copy and the
            // saved copy are distinct objects.
            saveTemplateToDb();

            TemplateUploadInfo info = new TemplateUploadInfo();
            UserInfo currentUser = userInfo;
            // With no user the ssoid is sent as an empty string.
            info.setSsoid(currentUser != null ? currentUser.getSsoid() : "");
            info.setSoloopId(soloopId);
            info.setTitle(mTitle);
            info.setDescription(mDesc);
            info.setMusicName(mMusicNames);
            info.setKeepVoice(mKeepVoice);
            info.setScaleType(mScaleType);
            info.setVideoWidth(mVideoWidth);
            info.setVideoHeight(mVideoHeight);
            info.setTimelineContent(timelineContent);
            info.setEditableCaption(mCaption);
            info.setEditableClip(mClip);
            info.setEditableClipSize(mClipSize);
            info.setVideoType(mVideoType);
            info.setUuid(mTemplateUuId);
            info.setSynchronizeToPictorial(mSynchronizeToPictorial);
            // The classify and pictorial fields are sent only when pictorial sync was chosen.
            if (mSynchronizeToPictorial) {
                info.setSelectClassifyId(mTagId);
                info.setSelectClassifyName(mTagName);
                info.setPictorialTitle(mPictorialTitle);
                info.setPictorialContent(mPictorialContent);
                info.setVideoResolution(mVideoResolution);
            }
            // Only this publish path passes a GIF poster path; a retry passes null for it.
            uploadTemplate(info, mTemplateUuId, mVideoPath, mPosterPath, mGifPosterPath);
        }
        // Runs on both paths, so on the publish path the list shows the new item first and loaded
        // entries are added after it.
        loadData();
        reportEnterStatistics();
        observeLikeNumChange();
    }

    private void setupToolbar() {
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // mVideoType 0 means template and any other value tutorial, as in every other branch on it
        // in this class.
        if (mVideoType == 0) {
            toolbar.setTitle(getResources().getQuantityString(R.plurals.make_same_video_template, 1, 1));
        } else {
            toolbar.setTitle(getResources().getQuantityString(R.plurals.make_same_video_tutorial, 1, 1));
        }
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page duration is reported after finish(); resumeTimeMillis still holds the
                // last resume time.
                finish();
                reportPageDuration();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the load view is visible, for example after a failed or offline load, returning to
        // the page retries the load; once it is hidden, resuming does not reload.
        if (dataLoadView.getVisibility() == View.VISIBLE) {
            Debugger.logDebug(TAG, "onResume, load data .");
            loadData();
        }
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the preview started with request code 1 in onPreviewClick are handled.
        if (resultCode != Activity.RESULT_OK || requestCode != 1) {
            return;
        }
        if (data == null) {
            return;
        }
        // The preview can return the id of a template deleted there; removing it locally keeps the
        // grid in step without reloading.
        final String feedId = data.getStringExtra("template_id");
        Debugger.logDebug(TAG, "onActivityResult, delete feed id : " + feedId);
        // The no-data message is shown only when removeEntity returns true; an empty id, a missing
        // adapter or a false result leaves the view unchanged.
        if (listAdapter != null && !TextUtils.isEmpty(feedId) && listAdapter.removeEntity(feedId)) {
            if (mVideoType == 0) {
                dataLoadView.showNoData(getString(R.string.make_same_video_no_template));
            } else {
                dataLoadView.showNoData(getString(R.string.make_same_video_no_tutorial));
            }
        }
    }

    /**
     * Takes the ITimeline handed over through IntentDataHolder under its key, not through the
     * Intent, and serialises it with the engine's shared Gson. With no timeline or no Gson,
     * timelineContent stays null.
     */
    private void readTimeline() {
        ITimeline timeline = IntentDataHolder.getInstance().popExtra(
                "template_release_timeline", ITimeline.class);
        if (timeline != null) {
            Gson gson = EditorEngineGlobalContext.getInstance().getGson();
            if (gson != null) {
                timelineContent = gson.toJson(timeline);
            }
        }
    }

    private void initStatistics() {
        exportStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        exportStatistics.setIsStory(mIsStory);
        // A video id of zero or below is reported as the text "null"; e.g. 0 gives "null" and 42
        // gives "42".
        exportStatistics.setVideoId(mVideoId > 0 ? String.valueOf(mVideoId) : "null");
        exportStatistics.setPrePageId("CompileActivity");

        pageStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        pageStatistics.setPrePageId("MainActivity");
    }

    private void observeLikeNumChange() {
        // The observer is bound to this activity's lifecycle; like-count changes posted on the bus
        // update the matching adapter item.
        LiveDataBus.getInstance().with("notice_template_like_num_change", VideoFeedVO.class).observe(this, new Observer<VideoFeedVO>() {
            @Override
            public void onChanged(VideoFeedVO videoFeedVO) {
                onLikeNumChanged(videoFeedVO);
            }

            public void onLikeNumChanged(VideoFeedVO bean) {
                if (listAdapter != null) {
                    listAdapter.updateLikes(bean);
                }
            }
        });
    }

    /**
     * Without a network connection only the no-network view is shown and the view model is not
     * asked to load.
     */
    private void loadData() {
        if (NetworkUtils.isConnected(this)) {
            if (templateListLiveData != null) {
                // Drops the callbacks of an earlier load so each load result is handled by one
                // observer.
                templateListLiveData.removeObservers(this);
            }
            templateListLiveData = viewModel.getLiveData();
            templateListLiveData.observe(this, new Observer<Resource<List<TemplateEntity>>>() {
                @Override
                public void onChanged(Resource<List<TemplateEntity>> data) {
                    onTemplateListChanged(data);
                }

                public void onTemplateListChanged(Resource<List<TemplateEntity>> data) {
                    Debugger.logDebug(TAG, "loadData onChanged, status : " + data.status);
                    // A success with a null list falls through every branch and changes nothing on
                    // screen.
                    if (data.status == Status.SUCCESS && data.data != null) {
                        Debugger.logDebug(TAG, "loadData onChanged, size : " + data.data.size());
                        if (dataLoadView.getVisibility() == View.VISIBLE) {
                            dataLoadView.setVisibility(View.GONE);
                        }
                        // When an adapter already exists, from the publish path or an earlier
                        // load, entries are appended with addEntities; e.g. with mTemplateUuId "a"
                        // and loaded ids a, b and c, only b and c are added.
                        if (listAdapter != null) {
                            // Skip the entry already added for the template being published from this page.
                            List<TemplateEntity> uploadedEntityList = new ArrayList<>();
                            for (TemplateEntity entity : data.data) {
                                if (!TextUtils.equals(entity.getFeedId(), mTemplateUuId)) {
                                    uploadedEntityList.add(entity);
                                }
                            }
                            listAdapter.addEntities(uploadedEntityList);
                        } else {
                            // The first successful load without an adapter uses the whole list
                            // unfiltered.
                            listAdapter = new TemplateListDataAdapter(TemplateReleaseActivity.this, data.data, itemClickListener);
                            recyclerView.setAdapter(listAdapter);
                        }
                    } else if (data.status == Status.EMPTY) {
                        if (mVideoType == 0) {
                            dataLoadView.showNoData(getString(R.string.make_same_video_no_template));
                        } else {
                            dataLoadView.showNoData(getString(R.string.make_same_video_no_tutorial));
                        }
                    } else if (data.status == Status.ERROR) {
                        // Other statuses, such as loading, change nothing on screen.
                        dataLoadView.showLoadFailed();
                    }
                }
            });
            // Called after the observer is attached, so the result of this load is delivered to
            // it.
            viewModel.load();
        } else {
            dataLoadView.showNoNetwork();
        }
    }

    private void selectMineTab() {
        // Asks the main page, through the bus, to select its mine tab.
        LiveDataBus.getInstance().with("select_main_page_tab").setValue("select_mine_tab");
    }

    /**
     * Builds the local entry for a just-published item from the injected fields, with upload state
     * 0, zero likes and shares, captions stored as JSON and timelineContent as the extra tag. The
     * source user fields stay unset without userInfo, and the pictorial fields are copied only
     * when sync is on. The uuid argument sets the feed id while setUuid reads mTemplateUuId;
     * onCreate passes mTemplateUuId for both.
     */
    private TemplateEntity createTemplateEntity(String uuid) {
        TemplateEntity entity = new TemplateEntity();
        entity.setFeedId(uuid);
        entity.setVideoFileUrl(mVideoPath);
        entity.setCoverFileUrl(mPosterPath);
        entity.setScaleType(mScaleType);
        entity.setVideoWidth(mVideoWidth);
        entity.setVideoHeight(mVideoHeight);
        entity.setEditableClip(mClip);
        entity.setClipCount(mClipSize);
        entity.setEditableCaption(JsonUtil.toJson(mCaption));
        entity.setTitle(mTitle);
        entity.setDescription(mDesc);
        entity.setKeepVoice(mKeepVoice);
        if (userInfo != null) {
            entity.setSourceSoloopId(userInfo.getSoloopId());
            entity.setSourceUserName(userInfo.getUserName());
            entity.setSourceAvatarUrl(userInfo.getAvatarUrl());
        }
        // Upload state 0 also makes onPreviewClick pass false for is_from_mime_fragment whenever
        // this entity is in the previewed list.
        entity.setUploadState(0);
        entity.setExtraTag(timelineContent);
        entity.setVideoType(mVideoType);
        entity.setUuid(mTemplateUuId);
        entity.setLikeCount(0);
        entity.setLikeStatus(0);
        entity.setShareCount(0);
        entity.setSynchronizeToPictorial(mSynchronizeToPictorial);
        if (mSynchronizeToPictorial) {
            entity.setClassifyId(mTagId);
            entity.setClassifyName(mTagName);
            entity.setPictorialTitle(mPictorialTitle);
            entity.setPictorialDescription(mPictorialContent);
            entity.setVideoResolution(mVideoResolution);
        }
        return entity;
    }

    private void saveTemplateToDb() {
        // The result is only logged; a failed save does not change the screen.
        saveResultLiveData = viewModel.getSaveLiveData();
        saveResultLiveData.observe(this, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(Resource<Boolean> resource) {
                onSaveResult(resource);
            }

            public void onSaveResult(Resource<Boolean> resource) {
                Debugger.logDebug(TAG, "saveToDB onChanged, status : " + resource.status + "; data : " + resource.data);
            }
        });
        // The entity is saved while its upload runs; the upload observer later replaces the
        // adapter item, not the saved row.
        viewModel.saveTemplate(createTemplateEntity(mTemplateUuId));
    }

    /**
     * Routes upload updates to the adapter by id: loading sets progress, error marks the item
     * failed, and success replaces it with the server's entity, shows the pictorial sync outcome
     * and reports the publish result.
     */
    private void observeUploadStatus() {
        uploadStatusLiveData = viewModel.getUploadLiveData();
        uploadStatusLiveData.observe(this, new Observer<Resource<TemplateReleaseViewModel.UploadStatus>>() {
            @Override
            public void onChanged(Resource<TemplateReleaseViewModel.UploadStatus> resource) {
                onUploadStatusChanged(resource);
            }

            public void onUploadStatusChanged(Resource<TemplateReleaseViewModel.UploadStatus> resource) {
                final TemplateReleaseViewModel.UploadStatus status = resource.data;
                // An update without data is logged and ignored whatever its status.
                if (status == null) {
                    Debugger.logError(TAG, "upload onChanged, data error.");
                    return;
                }
                Debugger.logDebug(TAG, "upload onChanged, status : " + resource.status +
                        "; entity : " + status.getEntity());
                if (resource.status == Status.LOADING) {
                    if (listAdapter != null) {
                        listAdapter.updateProgress(status.getId(), status.getProgress());
                    }
                } else if (resource.status == Status.ERROR) {
                    // Some error occurred.
                    if (listAdapter != null) {
                        // Progress -1 marks the item as failed; its retry action goes through
                        // onRetryClick.
                        listAdapter.updateProgress(status.getId(), -1);
                    }
                    reportPublishStatistics("fail", status.getEntity());
                } else if (resource.status == Status.SUCCESS) {
                    Debugger.logDebug(TAG, "onChanged, upload success");
                    // The sync outcome is shown only when sync was requested: a 3000 ms snackbar
                    // with an action on success, a toast on failure.
                    if (status.getEntity().getSynchronizeToPictorial()) {
                        if (status.getEntity().getIsSuccessSynchronizeToPictorial()) {
                            Debugger.logDebug(TAG, "onChanged, synchronize to pictorial success");

                            final NearSnackBar snackBar = ColorSupportUtil.makeSnackBar(recyclerView
                                    , getString(R.string.pictorial_synchronize_success), 3000
                                    , (int) getResources().getDimension(R.dimen.template_synchronize_to_pictorial_success_tip_margin_bottom));
                            snackBar.setAction(R.string.pictorial_synchronize_go_see_see, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse("pictorial://pictorial.com/app/main?tabIndex=3&openFrom=soloop"));
                                    // The target package for the deep link is chosen by API level.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        intent.setPackage("com.heytap.pictorial");
                                    } else {
                                        intent.setPackage("com.coloros.pictorial");
                                    }
                                    startActivity(intent);
                                    // The snackbar is closed after the pictorial app is launched.
                                    if (snackBar.isShown()) {
                                        snackBar.dismiss();
                                    }

                                    StatisticsEvent event = pageStatistics.createEvent("page_click");
                                    // oper_type "1" marks this jump to the pictorial app;
                                    // reportTemplateClick sends "0" for a template click.
                                    event.putParam("oper_type", "1");
                                    pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
                                }
                            });
                            snackBar.show();
                        } else {
                            Debugger.logDebug(TAG, "onChanged, synchronize to pictorial fail");
                            ScreenUtils.showToast(TemplateReleaseActivity.this, getResources().getString(R.string.pictorial_synchronize_fail));
                        }
                    }

                    if (listAdapter != null) {
                        // Replaces the item with this id, e.g. the publish-path placeholder, with
                        // the entity the upload returned.
                        listAdapter.replaceEntity(status.getId(), status.getEntity());
                    }
                    reportPublishStatistics("success", status.getEntity());
                }
            }
        });
    }

    /**
     * Sets the item's progress to 0 first, so it shows as uploading before the view model reports,
     * then passes the info with its resource id lists to the upload.
     */
    private void uploadTemplate(TemplateUploadInfo info, String id, String videoPath, String coverPath, String gifPosterPath) {
        if (listAdapter != null) {
            listAdapter.updateProgress(id, 0);
        }
        viewModel.uploadToCloud(composeResourceIds(info), id, videoPath, coverPath, gifPosterPath);
    }

    /**
     * Gathers the ids of every resource the timeline uses so they go up with the template. Cloud
     * effect ids are read clip by clip, and the other categories come from the resource provider's
     * request set, each category key going to its own list setter.
     */
    private TemplateUploadInfo composeResourceIds(TemplateUploadInfo info) {
        Gson gson = EditorEngineGlobalContext.getInstance().getGson();
        // Parses a fresh timeline from the JSON, so the clearing below changes only this copy.
        // Null content, when no timeline was handed over, makes fromJson return null, and the info
        // goes out without resource lists.
        ITimeline timeline = gson.fromJson(info.getTimelineContent(), ITimeline.class);
        if (timeline == null) {
            Debugger.logError(TAG, "composeAllResourceIds, timeline is null");
            return info;
        }
        ResourceDownloadInfo downloadInfo = new ResourceDownloadInfo();
        downloadInfo.timeline = timeline;
        List<Integer> cloudResourceSet =  new ArrayList<>();
        List<IVideoTrack> videoTracks = (List<IVideoTrack>) timeline.getVideoTrackList();
        // Null tracks, null clip lists and null clips are skipped.
        for (IVideoTrack track : videoTracks) {
            if (track == null) {
                continue;
            }
            List<IVideoClip> clips = track.getClipList();
            if (clips == null) {
                continue;
            }
            for (IVideoClip clip : clips) {
                if (clip == null) {
                    continue;
                }
                // The clip's local-only map and each effect's statistics map are emptied on this
                // copy before it is handed to buildRequestSet.
                if (clip.getLocalOnlyMap() != null) {
                    clip.getLocalOnlyMap().clear();
                }
                if (clip.hasCloudEffect()) {
                    // Ids go into a list, so an effect id used on two clips is added twice.
                    for(BaseCloudEffectInfo cloudEffectInfo : clip.getCloudEffectList()) {
                        if (cloudEffectInfo != null) {
                            cloudResourceSet.add(cloudEffectInfo.getCloudEffectId());
                        }
                    }
                }
                List<BaseVideoClipEffect> effects = clip.getEffectList();
                for (BaseVideoClipEffect effect : effects) {
                    effect.getSatisticsMaps().clear();
                }
                List<BaseVideoClipEffect> effects2 = clip.getRawEffectList();
                for (BaseVideoClipEffect effect : effects2) {
                    effect.getSatisticsMaps().clear();
                }
            }
        }

        // A category key missing from the resource map gives null for that list; if there is no
        // request set or map, no list is set, the cloud effect ids included.
        TemplateResourceSetHelper.ResourceRequestSet requestSet = mIResourceProvider.buildRequestSet(downloadInfo);
        if (requestSet != null && requestSet.getResourceMap() != null) {
            info.setSongIdList((List) requestSet.getResourceMap().get("music"));
            info.setSoundEffectIdList((List) requestSet.getResourceMap().get("narrator"));
            info.setAnimationIdList((List) requestSet.getResourceMap().get("cartoon"));
            info.setSubtitleIdList((List) requestSet.getResourceMap().get("caption_style"));
            info.setCaptionFontList((List) requestSet.getResourceMap().get("caption_font"));
            info.setDecalIdList((List) requestSet.getResourceMap().get("sticker"));
            info.setSpecialEffectIdList((List) requestSet.getResourceMap().get("video_fx"));
            info.setBackgroundIdList((List) requestSet.getResourceMap().get("background"));
            info.setSubtitleAnimationIdList((List) requestSet.getResourceMap().get("caption_cartoon"));
            info.setFilterIdList((List) requestSet.getResourceMap().get("filter"));
            info.setFaceStickerIdList((List) requestSet.getResourceMap().get("face_sticker"));
            info.setTextTemplateIdList((List) requestSet.getResourceMap().get("caption_template"));
            info.setCloudEffectIdList(cloudResourceSet);
        }
        Debugger.logDebug(TAG, "composeAllResourceIds, info : " + info);
        return info;
    }

    /**
     * The page source is upload_page when opened from publishing and my_page otherwise, and the
     * page type follows mVideoType.
     */
    private void reportEnterStatistics() {
        StatisticsEvent event = pageStatistics.createEvent("template_enter");
        String pageSource;
        if (mFromPublish) {
            pageSource = "upload_page";
        } else {
            pageSource = "my_page";
        }
        String pageType;
        if (mVideoType == 0) {
            pageType = "template";
        } else {
            pageType = "tutorial";
        }
        event.putParam("page_source", pageSource)
                .putParam("page_type", pageType);
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports a preview click with the template id, the same source and type rules as the entry
     * event, and oper_type "0".
     */
    public void reportTemplateClick(String feedId) {
        StatisticsEvent event = pageStatistics.createEvent("page_click");
        String pageSource;
        if (mFromPublish) {
            pageSource = "upload_page";
        } else {
            pageSource = "my_page";
        }
        String pageType;
        if (mVideoType == 0) {
            pageType = "template";
        } else {
            pageType = "tutorial";
        }
        event.putParam("template_id", feedId)
                .putParam("page_source", pageSource)
                .putParam("page_type", pageType)
                .putParam("oper_type", "0");
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * item_value is added only when non-empty; e.g. a retry passes "" and so reports only item_id
     * "reupload".
     */
    public void reportUploadClick(String itemId, String itemValue) {
        StatisticsEvent event = pageStatistics.createEvent("upload_click");
        event.putParam("is_ugc_activity", String.valueOf(mFromUGC));
        event.putParam("item_id", itemId);
        if (!TextUtils.isEmpty(itemValue)) {
            event.putParam("item_value", itemValue);
        }
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports the time since the last resume; e.g. resumed at 10000 ms and left at 25000 ms gives
     * "15000".
     */
    public void reportPageDuration() {
        StatisticsEvent event = pageStatistics.createEvent("page_duration");
        String pageSource;
        if (mFromPublish) {
            pageSource = "upload_page";
        } else {
            pageSource = "my_page";
        }
        String pageType;
        if (mVideoType == 0) {
            pageType = "template";
        } else {
            pageType = "tutorial";
        }
        long duration = System.currentTimeMillis() - resumeTimeMillis;
        event.putParam("page_duration", String.valueOf(duration))
                .putParam("page_source", pageSource)
                .putParam("page_type", pageType);
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports one publish result for the given entity; a null entity is logged and nothing is
     * sent.
     */
    private void reportPublishStatistics(String result, TemplateEntity info) {
        String coverType = "";
        if (null == info) {
            Debugger.logError(TAG, "onPublishStatistics, entity is null");
            return;
        }
        // Counts are sent as text; e.g. caption JSON "[1,2,3]" gives "3", and a result that parses
        // to null leaves the count as "".
        List<Integer> captionList = JsonUtil.fromJsonType(info.getEditableCaption(), new TypeToken<List<Integer>>() {
        });
        String subtitleCount = "";
        if (null != captionList) {
            subtitleCount = String.valueOf(captionList.size());
        }
        List<EditableClipInfo> clipList = JsonUtil.fromJsonType(info.getEditableClip(), new TypeToken<List<EditableClipInfo>>() {
        });
        String clipCount = "";
        if (null != clipList) {
            clipCount = String.valueOf(clipList.size());
        }
        // Title and description lengths count characters, with 0 for null or empty; e.g. title
        // "Beach" gives "5".
        String titleCount = String.valueOf((TextUtils.isEmpty(info.getTitle())) ? 0 : info.getTitle().length());
        String contentCount = String.valueOf((TextUtils.isEmpty(info.getDescription())) ? 0 : info.getDescription().length());
        String isMute = (info.getKeepVoice()) ? "true" : "false";
        // Cover type codes 0, 1 and 2 map to album, timeline and gif_cover; any other value sends
        // an empty string.
        if (mPublishType == 0) {
            coverType = "album";
        } else if (mPublishType == 1) {
            coverType = "timeline";
        } else if (mPublishType == 2) {
            coverType = "gif_cover";
        }
        // This event goes through exportStatistics, which initStatistics set up with the story
        // flag, video id and previous page.
        StatisticsEvent event = exportStatistics.createEvent("release");

        event.putParam("cover_type", coverType)
                .putParam("subtitle_cnt", subtitleCount)
                .putParam("page_type", mVideoType == 0 ? "template_page" : "tutorial_page")
                .putParam("video_duration", String.valueOf(mVideoDuration))
                .putParam("gif_duration", String.valueOf(mGifDuration))
                .putParam("clip_cnt", clipCount)
                .putParam("is_repeat", String.valueOf(mIsRepeat))
                .putParam("release_result", result)
                .putParam("content_cnt", titleCount)
                .putParam("is_ugc_activity", String.valueOf(mFromUGC))
                .putParam("content_cnt", contentCount)
                .putParam("pic_size", String.valueOf(info.getScaleType()))
                .putParam("is_mute", isMute)
                .putParam("have_submit_option", String.valueOf(mIsHasSynchronizeView));
        // The sync parameters are added only when the sync option was shown; the title and content
        // counts are added only when sync was chosen, with 0 for a null text.
        if (mIsHasSynchronizeView) {
            event.putParam("is_submit_on", String.valueOf(mSynchronizeSelectDefaultValue));
            event.putParam("submit_value", mSynchronizeToPictorial ? "1" : "0");
            if (mSynchronizeToPictorial) {
                event.putParam("submit_title_cnt", mPictorialTitle == null ? "0" : String.valueOf(mPictorialTitle.length()))
                        .putParam("submit_content_cnt", mPictorialContent == null ? "0" : String.valueOf(mPictorialContent.length()))
                        .putParam("video_category", String.valueOf(mTagName));
            }
        }
        exportStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Handles delete, retry and preview for the grid items; the adapters created in this class all
     * receive it.
     */
    private TemplateDataViewHolder.OnItemViewClickListener itemClickListener = new TemplateDataViewHolder.OnItemViewClickListener() {
        @Override
        public void onDeleteClick(TemplateEntity entity) {
            // Deletion waits for the user to confirm in the dialog.
            showDeleteDialog(entity.getFeedId());
        }

        @Override
        public void onRetryClick(TemplateEntity entity) {
            final List<Integer> captionList = JsonUtil.fromJsonType(entity.getEditableCaption(), new TypeToken<List<Integer>>() {
            });
            TemplateUploadInfo info = new TemplateUploadInfo();
            info.setSsoid(userInfo == null ? "" : userInfo.getSsoid());
            info.setSoloopId(entity.getSourceSoloopId());
            info.setTitle(entity.getTitle());
            info.setDescription(entity.getDescription());
            info.setKeepVoice(entity.getKeepVoice());
            info.setScaleType(entity.getScaleType());
            info.setVideoWidth(entity.getVideoWidth());
            info.setVideoHeight(entity.getVideoHeight());
            // The extra tag holds the timeline JSON that createTemplateEntity stored, so
            // composeResourceIds can parse it again.
            info.setTimelineContent(entity.getExtraTag());
            info.setEditableCaption(captionList);
            info.setEditableClip(entity.getEditableClip());
            info.setEditableClipSize(entity.getClipCount());
            info.setVideoType(entity.getVideoType());
            info.setUuid(entity.getFeedId());
            info.setSynchronizeToPictorial(entity.getSynchronizeToPictorial());
            if (entity.getSynchronizeToPictorial()) {
                info.setSelectClassifyId(entity.getClassifyId());
                info.setSelectClassifyName(entity.getClassifyName());
                info.setPictorialTitle(entity.getPictorialTitle());
                info.setPictorialContent(entity.getPictorialDescription());
                info.setVideoResolution(entity.getVideoResolution());
            }
            // Registers the upload observer before this retry's upload starts, unless it already is.
            if (uploadStatusLiveData == null) {
                observeUploadStatus();
            }
            uploadTemplate(info, entity.getFeedId(), entity.getVideoFileUrl(), entity.getCoverFileUrl(), null);
            reportUploadClick("reupload", "");
        }

        @Override
        public void onPreviewClick(List<TemplateEntity> list, int position) {
            List<VideoFeedVO> videoFeedVOS = new ArrayList<>();
            boolean fromMimeFragment = true;
            for (TemplateEntity e : list) {
                final List<Integer> captionList = JsonUtil.fromJsonType(e.getEditableCaption(), new TypeToken<List<Integer>>() {
                });
                VideoFeedVO vo = new VideoFeedVO(e.getFeedId(), e.getSourceSoloopId(), e.getSourceUserName(), e.getSourceAvatarUrl(), e.getVideoType(), e.getSourceType(), e.getTitle(), e.getDescription(),
                        e.getVideoFileUrl(), e.getCoverFileUrl(), e.getUsage(), e.getPlayCount(), e.getLabel(), e.getLabelType(), e.getScaleType(), e.getVideoWidth(), e.getVideoHeight(),
                        e.getKeepVoice(), e.getExtraTag(), e.getEditableClip(), captionList, e.getResourceUrl(), e.getUuid(), e.getVideoResourceStatus(), e.getMaterialStatus(), e.getLikeCount(),
                        e.getLikeStatus(), e.getShareCount(), e.getShareTitle(), e.getShareContent(), e.getUploadState(), e.getTag(),
                        e.getTagUrl(), e.getTagId(), e.getClipCount());
                String partTimeJson = e.getPartTimeList();
                // Each optional JSON list is decoded and set only when present.
                if (partTimeJson != null) {
                    vo.setPartTimeList(JsonUtil.fromJsonType(partTimeJson, new TypeToken<List<Long>>() {
                    }));
                }
                String musicJson = e.getMusicId();
                if (musicJson != null) {
                    vo.setCaptionStyleIdList(JsonUtil.fromJsonType(musicJson, new TypeToken<List<String>>() {
                    }));
                }
                String musicNameJson = e.getMusicName();
                if (musicNameJson != null) {
                    vo.setFontIdList(JsonUtil.fromJsonType(musicNameJson, new TypeToken<List<String>>() {
                    }));
                }
                String musicUrJson = e.getMusicUrl();
                if (musicUrJson != null) {
                    vo.setColorSubtitleIdList(JsonUtil.fromJsonType(musicUrJson, new TypeToken<List<String>>() {
                    }));
                }
                vo.setGifCoverFileUrl(e.getGifCoverFileUrl());
                vo.setCoverTransUrl(e.getCoverTransUrl());
                videoFeedVOS.add(vo);

                // is_from_mime_fragment is true only if every entity has upload state 1; a single
                // other state, such as a publish-path entity with state 0, makes it false.
                if (e.getUploadState() != 1) {
                    fromMimeFragment = false;
                }
            }
            Intent intent = new Intent(TemplateReleaseActivity.this, TemplatePlayActivity.class);
            Bundle bundle = new Bundle();
            Debugger.logDebug(TAG, "onItemClick mVideoFeedVOList.size= " + videoFeedVOS.size());
            // The list goes through IntentDataHolder rather than the bundle; only the flags and
            // position travel in the Intent.
            IntentDataHolder.getInstance().putExtra("data_main_template_souece", videoFeedVOS);
            bundle.putBoolean("video_feed_use_update_state", true);
            bundle.putBoolean("is_from_mime_fragment", fromMimeFragment);
            bundle.putInt("video_feed_vo_current_position", position);
            intent.putExtras(bundle);
            // Request code 1 is the one onActivityResult checks for a returned deleted id.
            startActivityForResult(intent, 1);
            LiveDataBus.getInstance().with("click_template_play").setValue("");
            reportTemplateClick(videoFeedVOS.get(position).getFeedId());
            reportPageDuration();
        }
    };

    /**
     * Deletes the stored template by id; the result is only logged.
     */
    private void deleteTemplate(String id) {
        saveResultLiveData = viewModel.getSaveLiveData();
        saveResultLiveData.observe(this, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(Resource<Boolean> resource) {
                onDeleteResult(resource);
            }

            public void onDeleteResult(Resource<Boolean> resource) {
                Debugger.logDebug(TAG, "deleteTemplate onChanged, status : " + resource.status + "; data : " + resource.data);
            }
        });
        viewModel.deleteTemplate(id);
    }

    private void showDeleteDialog(final String id) {
        // The dialog and its title are set up only once, so the title follows mVideoType at first
        // use.
        if (deleteDialog == null) {
            deleteDialog = CustomAlertDialog.createType12Dialog(this);
            deleteDialog.setCanceledOnTouchOutside(false);
            if (mVideoType == 0) {
                deleteDialog.setTitle(R.string.main_page_template_delete_template);
            } else {
                deleteDialog.setTitle(R.string.main_page_template_delete_tutorial);
            }
            deleteDialog.setMessage(R.string.main_page_template_delete_unrecovery_tips);
        }
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
            // The buttons are rebound on every show, so the confirm action uses this call's id
            // rather than the one from the first dialog.
            deleteDialog.setPositiveButton(R.string.main_page_template_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item leaves the grid before the stored template is deleted, and the
                    // no-data message appears only when removeEntity returns true.
                    if (listAdapter != null && listAdapter.removeEntity(id)) {
                        if (mVideoType == 0) {
                            dataLoadView.showNoData(getString(R.string.make_same_video_no_template));
                        } else {
                            dataLoadView.showNoData(getString(R.string.make_same_video_no_tutorial));
                        }
                    }
                    deleteTemplate(id);
                    reportUploadClick("delete", "confirm");
                }
            }).setNegativeButton(R.string.main_page_template_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportUploadClick("delete", "cancel");
                }
            });
        }
    }
}
