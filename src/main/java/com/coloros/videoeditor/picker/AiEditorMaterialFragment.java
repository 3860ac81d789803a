/*
 * Drives a picker screen where the user picks media, chooses an AI template from a horizontal
 * list, watches the result in a 3:4 preview, and then hands the built timeline to an export or
 * editor screen. onViewCreated creates the EditorEngine, then binds views and builds an empty
 * preview timeline, and only then registers the ViewModel observers, because those observers touch
 * the views and adapter. Selection changes go to the ViewModel through convertFile; a
 * UserSegmentSelector comes back and applyTimelineSelection rebuilds the preview from it. Template
 * downloads report through a TemplateManager progress listener, which finds rows by template id in
 * mTemplatePositionMap. mIsNoAction blocks loading UI and preview building until the user first
 * selects media or a template.
 */
package com.coloros.videoeditor.picker;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.config.CommonConfigMgr;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.CenterLayoutManager;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ContextUtil;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.WorksEntity;
import com.coloros.videoeditor.editor.ui.adapter.TemplateMenuDataAdapter;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoPlayerListener;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.engine.ui.TimelinePlayViewController;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.OnLoadingListener;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.room.entity.AiTabEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicTableHelper;
import com.coloros.videoeditor.resource.room.helper.ResourceDatabaseHelper;
import com.coloros.videoeditor.resource.room.helper.TemplateTableHelper;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.UserSegmentSelector;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.theme.aspectratio.AspectRatio;
import com.coloros.videoeditor.util.PickerUtils;
import com.coloros.videoeditor.viewmodel.AiEditorMaterialViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticDataHelper;
import com.pribelio.statistic.StatisticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiEditorMaterialFragment extends MaterialFragment
        implements View.OnClickListener, BaseRecycleAdapter.OnItemClickListener<Template> {

    private static final String TAG = "AiEditorMaterialFragment";

    //save pre selected index for download error
    private int mPreSelectedIndex = 0;
    /**
     * Picked media in selection order. moveMediaItem and removeMediaItemAt apply each move and
     * removal at the same index in this list and in mSegmentSelector's picker item list, so index
     * i refers to the same clip in both.
     */
    private List<MediaItem> mSelectedMediaItems = new ArrayList<>();

    private AiEditorMaterialViewModel mViewModel;
    private List<Template> mTemplateList = new ArrayList<>();
    private TemplateMenuDataAdapter mTemplateAdapter;
    private ImageView mOpenTemplateListIcon;
    private ImageView mTemplateDownIcon;
    private TextView mSelectTemplateText;
    private RelativeLayout mLoadingLayout;
    private NearRecyclerView mTemplateListView;
    private ITimeline mTimeline;
    private CenterLayoutManager mCenterLayoutManager;
    private TimelinePlayView mMaterialPreviewView;
    private EditorEngine mEditorEngine;
    private Size mPreviewSize;
    private LinearLayout mPreviewSampleLayout;
    private SuitableSizeG2TextView mPreviewSampleText;
    private ImageView mLoadingSampleIcon;
    private LinearLayout mLoadingSampleLayout;
    private SuitableSizeG2TextView mLoadingSampleText;
    private UserSegmentSelector mSegmentSelector;
    private HashMap<String, Integer> mLabelMap;
    private RelativeLayout mTimelinePreviewLayout;
    private int mExpandedPreviewHeight;
    private int mCollapsedPreviewHeight;
    private List<MediaItem> mMomentMediaItems = new ArrayList<>();
    /**
     * Maps template id to adapter row. Download callbacks only know the template id, so they use
     * this map to find which row to refresh. It is filled for every template on each list refresh,
     * and downloadMaterial fills it again for downloadable templates.
     */
    private Map<Integer, Integer> mTemplatePositionMap = new HashMap<>();
    private RelativeLayout mTemplateContentLayout;
    /**
     * Template id to the wall-clock millisecond at which selectTemplate started its download.
     * onTemplateReady and onFinish subtract this from the current time to report the download
     * duration.
     */
    private Map<Integer, Long> mDownloadStartTimes = new HashMap<>();
    /**
     * Height of mediaContentLayout to return to when the category panel closes or the template
     * list is folded away with the down icon.
     */
    private int mSavedContainerHeight;
    private CustomAlertDialog mLoadingDialog;
    /**
     * The row the user is on right now, which may still be downloading. mPreSelectedIndex is the
     * last row that was committed, and failed downloads fall back to it.
     */
    private int mSelectedIndex = 0;
    private boolean mIsNetworkAvailable = true;
    private long mDownloadStartTime = 0;
    private boolean mIsFromMyMoment = false;
    private ArrayList<Integer> mMomentSelectList = new ArrayList<>();
    private int mMomentMode = 0;
    private RelativeLayout mMediaContentHandle;
    private boolean isResumed;
    private Animation mRotateAnimation;
    /**
     * Holds only the delayed exposure-report runnables in this class. Clearing it with a null
     * token when a drag starts cancels any pending report.
     */
    private Handler mUiHandler = new Handler();
    private TimelinePlayViewController timelinePlayViewController;
    private IVideoPlayerListener playerListener;
    private TemplateManager.UpdateDownloadProgress mDownloadProgressCallback;
    private Template mPreviousTemplate;
    private float mTouchStartY;
    private float mTouchStartHeight;
    /**
     * Chooses the export path that applyTimelineSelection resumes after it dismisses the waiting
     * dialog: true resumes processMaterialPickImport, false resumes showVoiceInput. The
     * complete-button event sets it false; processMaterialPickImport sets it true.
     */
    private boolean mShouldProcessImport = true;
    /**
     * Set when the template list is opened or closed by a click. The next timeline scroll callback
     * sees it and returns, so the resize the click started does not trigger the scroll-driven
     * collapse or expand logic.
     */
    private boolean mIsTemplateExpanding = false;
    /**
     * Set on ACTION_DOWN on the drag handle. It makes onTimelineScrolled ignore its next callback,
     * so touching the handle is not also handled as a list scroll.
     */
    private boolean mIsTouchDown = false;
    /**
     * True from the first ACTION_MOVE on the handle until ACTION_UP. Both export paths refuse to
     * run while it is set, so a half-finished resize never leads to an export.
     */
    private boolean mIsHandelMoving = false;
    /**
     * Records whether the picked media changed since the last template selection.
     * applyTimelineSelection resets the trim range only when this is false or when playback was
     * already running.
     */
    private boolean mIsHasSelectedChanged = false;
    /**
     * Stays true until the user selects media or taps a template. While it is true,
     * updateDownloadProgress and applyTimelineSelection return early, so the automatic selection
     * of template 0 shows no loading UI and builds no preview.
     */
    private boolean mIsNoAction = true;

    @Override
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected String getAiExperienceId() {
        // Reads the experiment id from the default shared preferences. It returns null when the
        // key was never written.
        return PreferenceManager.getDefaultSharedPreferences(hostActivity)
                .getString(
                        "ai_material_ab_test_pref_expid",
                        null);
    }

    @Override
    protected List<MediaItem> getCachedMediaItems() {
        return mMomentMediaItems;
    }

    /**
     * Makes sure a "material_mode" argument exists, defaulting it to 2 and leaving any value the
     * caller set. A null bundle is replaced by a new one holding only that key. Example: args
     * holding material_mode=0 keep 0; args without the key gain 2.
     */
    public static AiEditorMaterialFragment newInstance(
            Bundle args) {
        AiEditorMaterialFragment fragment = new AiEditorMaterialFragment();
        if (args != null) {
            if (!args.containsKey("material_mode")) {
                args.putInt("material_mode", 2);
            }
        } else {
            args = new Bundle();
            args.putInt("material_mode", 2);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here as well, because setupObservers runs in onViewCreated before onResume.
        readMomentExtras();
    }

    /**
     * Runs from onViewCreated after requestAiTemplateList, so the adapter and loading views it
     * touches already exist. It subscribes to six ViewModel streams with the view lifecycle owner,
     * reads the label map and moment extras from the activity intent, applies any moment
     * preselection, and finally gives the label map to the ViewModel.
     */
    protected void setupObservers(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (mViewModel == null) {
            mViewModel = ViewModelProviders.of(this).get(AiEditorMaterialViewModel.class);
        }
        // A new template list replaces the old one in place, because the adapter holds this same
        // list instance. Row 0 is highlighted at once. The loading state is reported, which has no
        // effect while mIsNoAction is set, and template 0 is selected half a second later.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleTemplateResource((Resource<List<Template>>) o);
            }

            public void handleTemplateResource(Resource<List<Template>> resource) {
                mTemplateList.clear();
                if (resource.data != null && resource.data.size() > 0) {
                    mTemplateList.addAll(resource.data);
                    downloadMaterial();
                    refreshWonderfulStoryGuideView();
                    mTemplateAdapter.notifyDataSetChanged();
                    mTemplateAdapter.setSelectedPosition(0);
                    updateDownloadProgress(10002);
                    // The selection runs with selected=true. mSelectedIndex starts at 0, and
                    // selectTemplate's same-index guard would otherwise skip this first selection
                    // of row 0.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTemplate(0, mTemplateList.get(0), true);
                        }
                    }, 500);
                }
            }
        });
        // A selector arrives here when the ViewModel finishes turning the picked media into
        // segments. It becomes the shared mSegmentSelector and the preview is rebuilt. Null values
        // are ignored.
        mViewModel.getSelectorLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleSelector((UserSegmentSelector) o);
            }

            public void handleSelector(UserSegmentSelector selector) {
                Debugger.logDebug(TAG, "onChanged");
                if (selector != null) {
                    mSegmentSelector = selector;
                    applyTimelineSelection();
                }
            }
        });

        // The entity is matched against the current list by template id, and only the first match
        // is updated. The row's entity takes the new icon path and download state 1, and only that
        // row is redrawn instead of the whole list.
        mViewModel.getTemplateLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleTemplateEntity((TemplateEntity) o);
            }

            public void handleTemplateEntity(TemplateEntity templmateEntity) {
                int templateId = templmateEntity.getTemplateId();
                for (int i = 0; i < mTemplateList.size(); i++) {
                    Template template = mTemplateList.get(i);
                    if (template == null) {
                        continue;
                    }
                    if (template.getTemplateId() == templateId) {
                        updateTemplateIconPath(i, templmateEntity);
                        mTemplateAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });

        // Sample preview for when nothing is picked yet. The tab's sample folder is scanned into a
        // selector only if the tab belongs to the currently highlighted template and no media is
        // selected. A late result for a template the user has already left, or a result arriving
        // after media was picked, is dropped.
        mViewModel.getAiTabLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleAiTabEntity((AiTabEntity) o);
            }

            public void handleAiTabEntity(AiTabEntity aiTabEntity) {
                if (aiTabEntity == null) {
                    Debugger.logError(TAG, "getSampleData().observe aiTabEntity == null ");
                    return;
                }

                Template curTemplate = AiEditorMaterialFragment.this.getCurrentTemplate();
                if (curTemplate == null) {
                    Debugger.logError(TAG, "getSampleData().observe curTemplate == null ");
                    return;
                }

                TemplateEntity templateEntity = curTemplate.getEntity();
                if (templateEntity == null) {
                    Debugger.logError(TAG, "getSampleData().observe templateEntity == null ");
                    return;
                }

                if (!templateEntity.getAiTabId().equals(aiTabEntity.getTabId())) {
                    return;
                }
                if (AiEditorMaterialFragment.this.mSelectedMediaItems.size() != 0) {
                    return;
                }
                Debugger.logDebug(TAG, "SampleDirPath :" + aiTabEntity.getSampleDirPath());
                if (TextUtil.isEmpty(aiTabEntity.getSampleDirPath())) {
                    return;
                }
                UserSegmentSelector selector = mViewModel.scanLocalFiles(aiTabEntity.getSampleDirPath());
                if (selector != null) {
                    mSegmentSelector = selector;
                    applyTimelineSelection();
                }
            }
        });

        // Status codes from the ViewModel go straight to updateDownloadProgress, which turns them
        // into loading UI.
        mViewModel.getStatusLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleStatus((Integer) o);
            }

            public void handleStatus(Integer status) {
                AiEditorMaterialFragment.this.updateDownloadProgress(status);
            }
        });

        // Recommended indices point into mMomentMediaItems. An empty or null list selects nothing.
        mViewModel.getRecommendIdLiveData().observe(getViewLifecycleOwner(), new Observer() {

            @Override
            public void onChanged(Object o) {
                handleRecommendIds((ArrayList<Integer>) o);
            }

            public void handleRecommendIds(ArrayList<Integer> recommendIds) {
                if (recommendIds != null && recommendIds.size() > 0) {
                    selectMomentItems(recommendIds);
                }
            }
        });

        // The label map is accepted only when the extra really is a HashMap. The recommend
        // strategy is passed to the ViewModel only in that case, so a missing map also leaves the
        // recommend mode unset.
        FragmentActivity context = getActivity();
        if (context != null) {
            Intent intent = context.getIntent();
            Serializable map = intent.getSerializableExtra("main_fragment_label_map");
            String mode = intent.getStringExtra("recommend_strategy");
            if (map instanceof HashMap) {
                mLabelMap = (HashMap) map;
                mViewModel.setRecommendMode(mode);
            } else {
                Debugger.logError(TAG, "error serializable " + JsonUtil.toJson(map));
            }
            if (AiEditorMaterialFragment.this.mIsFromMyMoment) {
                tipEmptyView.setVisibility(View.GONE);
                AiEditorMaterialFragment.this.mMomentMode = 1;
            } else {
                tipEmptyView.setVisibility(View.VISIBLE);
                AiEditorMaterialFragment.this.mMomentMode = 0;
            }
        }

        // From the moment flow there are two cases. If preselected indices and moment media are
        // both present, those items are selected and the index list is cleared. If moment media is
        // present but there are no indices, the ViewModel's recommend state is reset over that
        // media and the waiting dialog is shown; the recommendation later arrives through the
        // recommend-id observer.
        if (AiEditorMaterialFragment.this.mIsFromMyMoment) {
            if (mMomentSelectList != null && mMomentSelectList.size() > 0 && mMomentMediaItems != null && mMomentMediaItems.size() > 0) {
                selectMomentItems(mMomentSelectList);
                mMomentSelectList.clear();
            } else if (mMomentMediaItems != null && mMomentMediaItems.size() > 0 && (mMomentSelectList == null || mMomentSelectList.size() == 0)) {
                mViewModel.resetRecommendState(mMomentMediaItems);
                downloadEffect(
                        getResources().getString(R.string.moment_prefer_opting));
            }
        }
        downloadTemplateMusic();
    }

    /**
     * Selects moment items by index and scrolls to the first valid one. Null and out-of-range
     * indices are skipped. Example: ids [5, null, 1, 9] with 8 moment items select items 5 and 1
     * and scroll to 5. If no index is valid, firstMomentIndex stays -1 and that value is still
     * passed to scrollToPosition.
     */
    private void selectMomentItems(ArrayList<Integer> recommendIds) {
        if (mMomentMediaItems.size() > 0) {
            int firstMomentIndex = -1;
            for (Integer i : recommendIds) {
                if (i != null && i < mMomentMediaItems.size()) {
                    if (firstMomentIndex == -1) {
                        firstMomentIndex = i;
                    }
                    MediaItem mediaItem = mMomentMediaItems.get(i);
                    updatePickerSelection(mediaItem, true,
                            2, true, false, false);
                    timelineAdapter.setItemSelected(mediaItem, true);
                }
            }
            scrollToPosition(firstMomentIndex);
        }
    }

    /**
     * Turns ViewModel status codes into preview and loading UI. 10002 and 10003 stop playback,
     * hide the preview and spin the loader, with template text when media is picked and sample
     * text when none is. 10001 shows the generate tip without touching the spinner layout. 10004
     * hides loading, and 10005 dismisses the waiting dialog. Other codes do nothing.
     */
    private void updateDownloadProgress(int status) {
        if (mIsNoAction) {
            Debugger.logDebug(TAG, "loadingShow noAction");
            return;
        }
        mPreviewSampleLayout.setVisibility(View.GONE);
        String downloadText = getResources()
                .getString(R.string.material_loading_template);
        if (mSelectedMediaItems.size() == 0) {
            downloadText = getResources()
                    .getString(R.string.material_loading_sample);
        }
        switch (status) {
            case 10002:
            case 10003:
                if (mEditorEngine != null) {
                    mEditorEngine.stop();
                }
                mMaterialPreviewView.setVisibility(View.INVISIBLE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingSampleLayout.setVisibility(View.VISIBLE);
                mLoadingSampleText.setText(downloadText);
                mLoadingSampleIcon.startAnimation(mRotateAnimation);
                break;
            case 10001:
                if (mEditorEngine != null) {
                    mEditorEngine.stop();
                }
                mMaterialPreviewView.setVisibility(View.INVISIBLE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingSampleText.setText(
                        getResources().getString(R.string.material_generate_video_tip));
                break;
            case 10004:
                hideLoading();
                break;
            case 10005:
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the id-to-row map and checks each template's song. If a song that is not built in
     * has a file path whose file no longer exists, the song row and the template row are reset
     * together in the database. It then refreshes the list and registers a new progress listener
     * with TemplateManager.
     */
    private void refreshWonderfulStoryGuideView() {
        for (int i = 0; i < mTemplateList.size(); i++) {
            mTemplatePositionMap.put(mTemplateList.get(i).getTemplateId(), i);
            TemplateEntity templateEntity = TemplateManager.getInstance().getTemplateEntity(mTemplateList.get(i).getEntity().getTemplateId());
            // This branch only logs templates whose download state lacks the flag; it changes
            // nothing.
            if (templateEntity != null && TemplateManager.lacksFlagTwo(templateEntity.getDownloadState())) {
                Debugger.logDebug(TAG, "getTemplateDownloadProgress,add templateWithIcon, id: " + mTemplateList.get(i).getTemplateId());
            }
            MusicEntity musicEntity = MusicManager.getInstance().queryMusicById(mTemplateList.get(i).getEntity().getSongId());
            if (musicEntity != null) {
                String filePath = musicEntity.getFilePath();
                if (filePath != null && musicEntity.getIsBuiltin() == 0 && !new File(filePath).exists()) {
                    // endTransaction runs in finally, so the transaction is closed even if an
                    // update throws. setTransactionSuccessful is reached only after both the music
                    // reset and the template reset have finished.
                    try {
                        ResourceDatabaseHelper.getInstance().beginTransaction();
                        // set music entity state
                        MusicEntity dbEntity = MusicTableHelper.getInstance().getEntity(musicEntity.getSongId());
                        if (dbEntity != null) {
                            Debugger.logDebug(TAG, "music db error,entity = " + dbEntity);
                            dbEntity.setDownloadState(1);
                            dbEntity.setFilePath(null);
                            MusicTableHelper.getInstance().update(dbEntity);
                            MusicFavoriteManager.getInstance().updateFavoriteMusic(dbEntity);
                        }
                        // set template entity state
                        TemplateEntity entity = TemplateTableHelper.getInstance().getEntity(mTemplateList.get(i).getEntity().getTemplateId());
                        if (entity != null) {
                            entity.updateDownloadState(1);
                            entity.setZipFilePath(null);
                            TemplateTableHelper.getInstance().update(entity);
                        }
                        ResourceDatabaseHelper.getInstance().setTransactionSuccessful();
                    } finally {
                        ResourceDatabaseHelper.getInstance().endTransaction();
                    }
                }
            }
        }

        downloadMaterial();

        Debugger.logDebug(TAG, "getTemplateDownloadProgress mTemplateList size: " + mTemplateList.size());

        mTemplateAdapter.notifyDataSetChanged();

        mDownloadProgressCallback = new TemplateManager.UpdateDownloadProgress() {
            @Override
            public void onProgress(int templateId, int percent) {
                // Percentages of zero or less are ignored. The 0 that selectTemplate writes before
                // starting a download therefore does not swap the row views; the progress ring
                // appears on the first positive report.
                if (percent <= 0) {
                    return;
                }
                Integer position = mTemplatePositionMap.get(templateId);
                if (position == null) {
                    Debugger.logError(TAG, "onUpdateProgress, position is null");
                    return;
                }

                updateDownloadViewState(position, true);

                mTemplateAdapter.notifyItemChanged(position);
            }

            @Override
            public void onTemplateReady(Template updateTemplate, TemplateManager.TemplateDownloadInfo info) {
                int templateId = updateTemplate.getTemplateId();
                Integer position = mTemplatePositionMap.get(templateId);
                if (position == null || position >= mTemplateList.size()) {
                    Debugger.logError(TAG, "onDownloadFinish, position is invalid position = " + position);
                } else {
                    mTemplateList.set(position, updateTemplate);

                    if (mDownloadStartTimes.containsKey(updateTemplate.getTemplateId())) {
                        Long downstartTime = mDownloadStartTimes.get(updateTemplate.getTemplateId());
                        long downloadTime = System.currentTimeMillis() - downstartTime;
                        reportStatisticsEvent(
                                "template",
                                "success",
                                String.valueOf(downloadTime),
                                null);
                    }

                    Debugger.logDebug(TAG, "download template finished, id = " + templateId
                            + ", position = " + position + ",mSelectedIndex = " + mSelectedIndex);
                    if (mSelectedIndex == position && isResumed) {
                        Debugger.logDebug(TAG, "onDownloadFinish " + updateTemplate.getName());
                        savePreSelectedIndex();
                        applyTimelineSelection();
                    }

                    if (position != null) {
                        mTemplateAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onFinish(int templateId, int error, TemplateManager.TemplateDownloadInfo info) {
                Debugger.logError(TAG, "download onError templateId :" + templateId + ",errCode \uff1a" + error);
                TemplateManager.getInstance().setDownloadProgress(templateId, -1);
                Integer position = mTemplatePositionMap.get(templateId);
                if (position == null) {
                    Debugger.logError(TAG, "onError, position is null");
                    return;
                }
                // Without download info, the callback stops after resetting progress, so no
                // failure is reported, no views are reverted and no fallback runs.
                if (info == null) {
                    return;
                }

                if (mDownloadStartTimes.containsKey(templateId)) {
                    Long downstartTime = mDownloadStartTimes.get(templateId);
                    long downloadTime = System.currentTimeMillis() - downstartTime;
                    reportStatisticsEvent(
                            "template", "fail", String.valueOf(downloadTime), String.valueOf(error));
                }

                updateDownloadViewState(position, false);

                if (rootView != null) {
                    int finalPosition = position;
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mTemplateAdapter != null) {
                                Debugger.logDebug(TAG, "mPreSelectedIndex :" + mPreSelectedIndex);
                                if (mTemplateAdapter.getItem(mPreSelectedIndex) != null) {
                                    TemplateEntity templateEntity = mTemplateAdapter.getItem(mPreSelectedIndex).getEntity();
                                    if (TemplateManager.getInstance().isNeedDownload(templateEntity)) {
                                        // fall back to the first template that needs no download
                                        for (int j = 0; j < mTemplateAdapter.getItems().size(); j++) {
                                            TemplateEntity fallbackEntity = mTemplateAdapter.getItem(j).getEntity();
                                            if (!TemplateManager.getInstance().isNeedDownload(fallbackEntity)) {
                                                if (mSelectedMediaItems.size() == 0) {
                                                    mViewModel.downloadAiTabSample(mTemplateAdapter.getItem(j));
                                                }
                                                mPreSelectedIndex = j;
                                                mTemplateAdapter.setSelectedPosition(mPreSelectedIndex);
                                                mTemplateListView.smoothScrollToPosition(mPreSelectedIndex);
                                                mSelectedIndex = mPreSelectedIndex;
                                                scheduleDelayedRefresh();
                                                break;
                                            }
                                        }

                                    } else {
                                        mTemplateAdapter.setSelectedPosition(mPreSelectedIndex);
                                        mTemplateListView.smoothScrollToPosition(mPreSelectedIndex);
                                        mSelectedIndex = mPreSelectedIndex;
                                        scheduleDelayedRefresh();
                                    }
                                }
                            }
                            mTemplateAdapter.notifyItemChanged(finalPosition);
                        }
                    });
                }

                // Error 269 shows the operation-failed toast. Errors 138 and 267 show no toast,
                // and any other code shows the generic download-failed toast.
                if (isResumed) {
                    if (error == 269) {
                        ScreenUtils.showToast(hostActivity, R.string.template_operation_download_failed);
                    } else if (error != 138
                            && error != 267) {
                        ScreenUtils.showToast(hostActivity, R.string.editor_template_download_failed);
                    }
                }
            }
        };
        // listen to template download progress
        TemplateManager.getInstance().addProgressListener(mDownloadProgressCallback);
    }

    /**
     * Changes a row's bound view directly, showing either the download icon or the progress ring,
     * so the change is visible before the adapter rebinds. Rows that are not currently bound are
     * skipped; they pick up the state when they are next bound.
     */
    private void updateDownloadViewState(int position, boolean isDownloading) {
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) mTemplateListView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }

        ImageView downloadIcon = viewHolder.itemView.findViewById(R.id.download_icon);
        RoundProgressView downloadProgress = viewHolder.itemView.findViewById(R.id.download_progress);

        if (isDownloading) {
            downloadIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Starts no transfer itself. It only records the row of each template whose isDownloadable is
     * true in mTemplatePositionMap, so download callbacks can find those rows.
     */
    private void downloadMaterial() {
        for (int i = 0; i < mTemplateList.size(); i++) {
            Template template = mTemplateList.get(i);
            if (!template.isDownloadable()) {
                continue;
            }
            int templateId = template.getTemplateId();
            mTemplatePositionMap.put(templateId, i);
        }
    }

    /**
     * Copies the icon path from the entity the ViewModel delivered into the entity held by the
     * list at that row, and sets its download state to 1. An out-of-range position or a null
     * entity leaves things unchanged.
     */
    private void updateTemplateIconPath(int position, TemplateEntity aiTabEntity) {
        if (position < mTemplateList.size()) {
            TemplateEntity templateEntity = mTemplateList.get(position).getEntity();
            if (templateEntity != null) {
                templateEntity.updateDownloadState(1);
                templateEntity.setIconPath(aiTabEntity.getIconPath());
            }
        }
    }

    private void downloadTemplateMusic() {
        mViewModel.setLabelMap(mLabelMap);
    }

    /**
     * Gives the preview an empty 1080x1440 timeline, which is 3:4, before any media exists.
     * mPreviewSize is also reused when applyTimelineSelection builds real timelines. The aspect
     * ratio is recorded for statistics.
     */
    private void downloadAiTemplateFromMaterialId() {
        mPreviewSize = new Size(1080, 1440);
        StatisticDataHelper.getInstance().put("key_aspect_ratio", AspectRatio.ASPECT_RATIO_3_4);
        mTimeline = PickerUtils.buildTimelineWithSize(new ArrayList<PickerUtils.PickerItemInfo>(), true, mPreviewSize);

        timelinePlayViewController
                .initViewSource(mMaterialPreviewView, 2, mEditorEngine, mTimeline, 0L);
    }

    /**
     * Binds the template list, preview, loading views and drag handle, and sets up the bus
     * observers and the exposure tracking. It must run before setupObservers, which uses
     * mTemplateAdapter and the loading views created here.
     */
    private void requestAiTemplateList() {
        if (rootView != null) {
            mOpenTemplateListIcon = rootView.findViewById(R.id.icon_open_template_list);
            mOpenTemplateListIcon.setOnClickListener(this);
            mOpenTemplateListIcon.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = mediaContentLayout.getLayoutParams();
            // Posted because contentView has no height until layout has run. Expanded leaves room
            // for the small preview, and collapsed leaves room for the full preview. Example:
            // content 2000 px, small preview area 400, full preview area 900 gives expanded 1600
            // and collapsed 1100. The media area starts expanded, and the open icon is shown only
            // after these heights exist.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    mExpandedPreviewHeight = (int) (contentView.getHeight() - getResources().getDimension(R.dimen.material_preview_layout_height_small));
                    mCollapsedPreviewHeight =
                            (int) (contentView.getHeight() - getResources().getDimension(R.dimen.material_preview_timeline_layout_height));
                    mSavedContainerHeight = mExpandedPreviewHeight;
                    layoutParams.height = mExpandedPreviewHeight;
                    mediaContentLayout.setLayoutParams(layoutParams);
                    mOpenTemplateListIcon.setVisibility(View.VISIBLE);
                }
            });

            //disable list bottom padding
            timelineRecyclerView.setPadding(timelineRecyclerView.getPaddingLeft(), timelineRecyclerView.getPaddingTop(), timelineRecyclerView.getPaddingRight(), 0);
            timelineRecyclerView.invalidateItemDecorations();

            mSelectTemplateText = rootView.findViewById(R.id.tv_material_select_template);
            mSelectTemplateText.setText(R.string.material_selcet_tempalte);
            mLoadingLayout = rootView.findViewById(R.id.rl_loading);

            mTemplateListView = rootView.findViewById(R.id.video_template_list);
            mPreviewSampleLayout = rootView.findViewById(R.id.ll_preview_sample);
            mPreviewSampleText = rootView.findViewById(R.id.preview_sample_text);
            mPreviewSampleText.setText(getResources().getString(R.string.material_loading_select_tip));

            mCenterLayoutManager = new CenterLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false, 125.0F);
            mTemplateListView.setLayoutManager(mCenterLayoutManager);
            // With no item animator, the frequent notifyItemChanged calls from download progress
            // redraw rows without change animations.
            mTemplateListView.setItemAnimator(null);
            mTemplateAdapter = new TemplateMenuDataAdapter(hostActivity, mTemplateList, R.layout.material_template_menu_item);
            mTemplateAdapter.setItemClickListener(this);
            mTemplateAdapter.setSelectOnClick(true);
            mTemplateListView.setAdapter(mTemplateAdapter);

            mTimelinePreviewLayout = rootView.findViewById(R.id.rl_preview_timeline);
            mTimelinePreviewLayout.setVisibility(View.VISIBLE);

            mLoadingSampleIcon = rootView.findViewById(R.id.loading_sample);
            mLoadingSampleLayout = rootView.findViewById(R.id.ll_loading_sample);
            mLoadingSampleLayout.setVisibility(View.GONE);
            mLoadingSampleText = rootView.findViewById(R.id.loading_sample_text);

            mTemplateDownIcon = rootView.findViewById(R.id.iv_template_down);
            mTemplateDownIcon.setOnClickListener(this);

            mTemplateContentLayout = rootView.findViewById(R.id.rl_material_template_content);

            mMaterialPreviewView = rootView.findViewById(R.id.material_preview_view);

            // The same LayoutParams object is resized by the drag handle and by
            // animateTimelineHeight, and it is also applied to mLoadingLayout so the loader always
            // matches the preview's size.
            ViewGroup.LayoutParams timelinePreviewParams = mMaterialPreviewView.getLayoutParams();

            mediaContentLayout.setBackground(hostActivity.getResources().getDrawable(R.drawable.material_media_content_bg));
            floatingItemDecoration.setHeaderBackgroundColor(hostActivity.getResources().getColor(R.color.theme_black));
            floatingItemDecoration.setHeaderTextColor(hostActivity.getResources().getColor(R.color.white_85));

            mMediaContentHandle = rootView.findViewById(R.id.media_content_handle);
            mMediaContentHandle.setVisibility(View.VISIBLE);

            mMediaContentHandle.setClickable(true);

            // Dragging the handle resizes the media area and the preview in opposite directions.
            // deltaY is positive when the finger moves up: the media area grows by deltaY and the
            // preview shrinks by it, with width kept at 0.75 of height (3:4). Both are clamped to
            // their limits. Returning false lets other handlers, such as click, still receive the
            // touch.
            mMediaContentHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float textSize = mPreviewSampleText.getTextSize();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mIsTouchDown = true;
                            //show open icon
                            mOpenTemplateListIcon.setVisibility(View.VISIBLE);
                            //get down point
                            mTouchStartY = event.getY();
                            mTouchStartHeight = layoutParams.height;
                            reportStatisticsEvent("media_extend_close", null, null, null);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mIsHandelMoving = true;
                            float deltaY = mTouchStartY - event.getY();
                            // Dragging down while the preview is already at its small size hides
                            // the template list, because the list only has room when the preview
                            // is small.
                            if (deltaY < 0
                                    && timelinePreviewParams.height == getResources()
                                    .getDimension(R.dimen.material_preview_timeline_height_small)) {
                                mTemplateContentLayout.setVisibility(View.INVISIBLE);
                            }

                            if (Math.abs(deltaY) > 0) {
                                layoutParams.height = (int) (layoutParams.height + deltaY);
                                timelinePreviewParams.height = (int) (timelinePreviewParams.height - deltaY);
                                timelinePreviewParams.width = (int) (timelinePreviewParams.height * 0.75f);

                                // Clamps the media area between the two heights computed after
                                // layout. Example: expanded 1600, collapsed 1100, and a computed
                                // 1650 is set to 1600.
                                if (layoutParams.height >= mExpandedPreviewHeight) {
                                    layoutParams.height = mExpandedPreviewHeight;
                                } else if (layoutParams.height <= mCollapsedPreviewHeight) {
                                    layoutParams.height = mCollapsedPreviewHeight;
                                }
                                mediaContentLayout.setLayoutParams(layoutParams);

                                if (timelinePreviewParams.height <= getResources()
                                        .getDimension(R.dimen.material_preview_timeline_height_small)) {
                                    timelinePreviewParams.height = (int) getResources()
                                            .getDimension(R.dimen.material_preview_timeline_height_small);
                                    timelinePreviewParams.width = (int) getResources()
                                            .getDimension(R.dimen.material_preview_timeline_width_small);
                                } else if (timelinePreviewParams.height >= getResources()
                                        .getDimension(R.dimen.material_preview_timeline_height)) {
                                    timelinePreviewParams.height = (int) getResources()
                                            .getDimension(R.dimen.material_preview_timeline_height);
                                    timelinePreviewParams.width = (int) getResources()
                                            .getDimension(R.dimen.material_preview_timeline_width);
                                }

                                mMaterialPreviewView.setLayoutParams(timelinePreviewParams);
                                mLoadingLayout.setLayoutParams(timelinePreviewParams);

                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            mIsHandelMoving = false;
                            int destHeight = layoutParams.height;
                            int timelineHeight = timelinePreviewParams.height;
                            float alphaStart = 0;
                            float alphaEnd = 1;
                            // On release the layout snaps to the opposite state according to the
                            // height at touch-down. Starting fully expanded animates to collapsed
                            // with the full preview and large text; starting collapsed animates to
                            // expanded with the small preview. A drag that started from any other
                            // height animates to the current values, so nothing snaps.
                            if (mTouchStartHeight == mExpandedPreviewHeight) {
                                destHeight = mCollapsedPreviewHeight;
                                timelineHeight = (int) getResources()
                                        .getDimension(R.dimen.material_preview_timeline_height);
                                textSize = getResources().getDimension(R.dimen.material_preview_text_size);
                                alphaStart = 1;
                                alphaEnd = 0;
                            } else if (mTouchStartHeight == mCollapsedPreviewHeight) {
                                destHeight = mExpandedPreviewHeight;
                                timelineHeight = (int) getResources()
                                        .getDimension(R.dimen.material_preview_timeline_height_small);
                                textSize = getResources().getDimension(R.dimen.material_preview_text_size_small);
                            }

                            animateContentHeight(destHeight);
                            animateTimelineHeight(timelineHeight);
                            animateTextSize(textSize);

                            // The open icon fades in only when alphaStart is still 0, which means
                            // the drag did not start from the expanded height. For a drag from the
                            // expanded height, no fade animator is started.
                            if (alphaStart == 0) {
                                ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(),
                                        alphaStart,
                                        alphaEnd);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = (Float) animation.getAnimatedValue();
                                        mOpenTemplateListIcon.setAlpha(value);
                                        if (value == 0) {
                                            mOpenTemplateListIcon.setVisibility(View.GONE);
                                        } else {
                                            mOpenTemplateListIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                valueAnimator.setDuration(300);
                                valueAnimator.start();
                            }
                            break;
                    }
                    return false;
                }
            });

            setupTimelinePlayController();
        }

        // A linear interpolator keeps the loading spinner turning at a constant speed instead of
        // slowing at the ends of each turn.
        mRotateAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.rotate_image);
        LinearInterpolator lin = new LinearInterpolator();
        mRotateAnimation.setInterpolator(lin);

        FrameLayout.LayoutParams bottomContainerLayout = (FrameLayout.LayoutParams) materialPickerView.getLayoutParams();
        bottomContainerLayout.bottomMargin = (int) (getResources().getDimension(R.dimen.dp_65));
        materialPickerView.setLayoutParams(bottomContainerLayout);
        RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) tipEmptyView.getLayoutParams();
        tipLayoutParams.topMargin = (int) (getResources().getDimension(R.dimen.dp_17));
        tipEmptyView.setLayoutParams(tipLayoutParams);

        // Handles the complete button. It is ignored during a handle drag. It switches
        // mShouldProcessImport to the voice-input path. With media picked, it opens voice input at
        // once, or if the sample spinner is still showing it opens the waiting dialog;
        // applyTimelineSelection later dismisses the dialog and continues into showVoiceInput.
        // With no media picked, it does nothing.
        LiveDataBus
                .getInstance()
                .with(
                        "notice_material_complete_view_click",
                        String.class)
                .observe(
                        this,
                        new Observer<String>() {
                            @Override
                            public void onChanged(String s) {
                                handleCompleteClick(s);
                            }

                            public void handleCompleteClick(String s) {
                                Debugger.logDebug(TAG, "complete");
                                if (mIsHandelMoving) {
                                    Debugger.logError(TAG, "LiveDataBus mIsHandelMoving ");
                                    return;
                                }

                                AiEditorMaterialFragment.this.mShouldProcessImport = false;

                                if (mSelectedMediaItems.size() > 0) {
                                    if (AiEditorMaterialFragment.this.mLoadingSampleLayout.getVisibility() == View.VISIBLE) {
                                        Debugger.logError(TAG,
                                                "onProcessMaterialPickImport mVoiceLoadingView is show,return");
                                        downloadEffect(getResources().getString(R.string.moment_prefer_opting));
                                        return;
                                    }
                                    showVoiceInput();
                                }
                            }
                        });

        // While the category panel is shown, playback pauses and the media area takes the full
        // content height with a solid background and no handle, after its current height is saved.
        // When the panel closes, the saved height, the handle and the rounded background come
        // back.
        LiveDataBus
                .getInstance()
                .with(
                        "material_category_info_select_change",
                        Boolean.class)
                .observe(
                        this,
                        new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean isShow) {
                                handleCategorySelectChange(isShow);
                            }

                            public void handleCategorySelectChange(Boolean isShow) {
                                ViewGroup.LayoutParams layoutParams = mediaContentLayout.getLayoutParams();
                                if (isShow) {
                                    if (timelinePlayViewController != null) {
                                        timelinePlayViewController.pause();
                                    }
                                    mSavedContainerHeight = layoutParams.height;
                                    layoutParams.height = contentView.getHeight();
                                    mMediaContentHandle.setVisibility(View.GONE);
                                    mediaContentLayout.setBackground(null);
                                    mediaContentLayout.setBackgroundColor(hostActivity.getResources()
                                            .getColor(R.color.color_111111));
                                } else {
                                    layoutParams.height = mSavedContainerHeight;
                                    mediaContentLayout.setLayoutParams(layoutParams);
                                    mMediaContentHandle.setVisibility(View.VISIBLE);
                                    mediaContentLayout.setBackground(hostActivity.getResources()
                                            .getDrawable(R.drawable.material_media_content_bg));
                                }
                                mediaContentLayout.setLayoutParams(layoutParams);
                            }
                        });

        // Waits for the first layout that contains rows, then removes itself so the first exposure
        // report is scheduled once.
        mTemplateListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mTemplateListView.getChildCount() > 0) {
                            mTemplateListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            scheduleScrollExpose();
                        }
                    }
                });

        // When scrolling stops, an exposure report is scheduled one second later. Dragging or
        // settling cancels any pending report, so only rows that stay visible for a full second
        // are reported.
        mTemplateListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scheduleScrollExpose();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mUiHandler.removeCallbacksAndMessages(null);
                        break;
                }
            }
        });
    }

    /**
     * The preview shows a centered play state and no control bar. Tapping the preview starts
     * playback. Auto-resume is off, so playback after onStart is restarted only by the explicit
     * play call there.
     */
    private void setupTimelinePlayController() {
        mMaterialPreviewView.setUseControl(false);
        mMaterialPreviewView.setUseCenterPlayState(true);
        mMaterialPreviewView.hidePauseImage();

        timelinePlayViewController = new TimelinePlayViewController();

        timelinePlayViewController.setAutoResume(false);

        timelinePlayViewController.setOnPlayViewClickListener(new TimelinePlayViewController.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                timelinePlayViewController.play();
            }
        });
    }

    private void scheduleScrollExpose() {
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAiTemplateReady();
            }
        }, 1000);
    }

    /**
     * Reports which template rows are on screen. Rows whose center is left of the screen's left
     * edge are dropped at the start. Example: a 200 px row with left at -120 gives -120+100 = -20
     * < 0, so that row is skipped. The last row is dropped when its left is more than half its
     * width beyond the screen width. Any exception is printed and that report is lost.
     */
    private void onAiTemplateReady() {
        if (mCenterLayoutManager == null) {
            return;
        }
        if (mTemplateListView.getChildCount() <= 0) {
            return;
        }
        int firstVisibleItem = mCenterLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = mCenterLayoutManager.findLastVisibleItemPosition();
        if (firstVisibleItem < 0 || lastVisibleItem < 0 || firstVisibleItem >= mTemplateList
                .size() || lastVisibleItem >= mTemplateList.size()) {
            return;
        }
        try {
            int[] location = new int[2];
            View firstView = mCenterLayoutManager.findViewByPosition(firstVisibleItem);
            if (firstView == null) {
                return;
            }
            firstView.getLocationOnScreen(location);

            if (location[0] + firstView.getWidth() / 2 < 0) {
                firstVisibleItem++;
            }
            if (firstVisibleItem < lastVisibleItem) {
                View lastView = mCenterLayoutManager.findViewByPosition(lastVisibleItem);
                if (lastView == null) {
                    return;
                }
                lastView.getLocationOnScreen(location);
                if (location[0] - ScreenUtils.getScreenWidth() > lastView.getWidth() / 2) {
                    lastVisibleItem--;
                }
            }

            // One JSON object per reported row, with its template id and adapter position and an
            // empty extension object.
            JsonArray item = new JsonArray();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                Template netTemplateItem = mTemplateList.get(i);

                JsonObject itemJson = new JsonObject();
                itemJson.addProperty("item_type", "ai_templete");
                itemJson.addProperty("item_id", netTemplateItem.getTemplateId());
                itemJson.addProperty("position", i);
                itemJson.add("item_ext", new JsonObject());

                item.add(itemJson);
            }

            StatisticsEvent event = getPickStatistics().createCustomEvent(
                    "116",
                    "expose");
            getPickStatistics().setPrePageId(MaterialPickerActivity.class.getSimpleName());
            event.putParam("item", item.toString());
            getPickStatistics().dispatchReport(new BaseStatistic.EventReport(event, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current preview to CompileActivity. It forces aspect ratio 2 and the resolution
     * from preferences, defaulting to "1080P". If the preview track's clip count differs from the
     * number of picked items, the preview is stale, so the waiting dialog opens and the method
     * returns. applyTimelineSelection calls back in once the rebuilt preview is ready and the
     * dialog is showing.
     */
    private void showVoiceInput() {
        Size size = getExportSize(2, 1080);
        mEditorEngine.getTimeline().setCurrentAspectRatio(2);
        mEditorEngine.getTimeline().setNodeResolution(VideoUtils.getString(getContext(), "pref_choose_resolution_ratio", "1080P"));

        ITimeline currentTimeline = mEditorEngine.getTimeline();
        if (currentTimeline == null) {
            Debugger.logError(TAG, "currentTimeline is null");
            return;
        }

        ITimeline voiceInputTl = currentTimeline.clone();

        IVideoTrack videoTrack = voiceInputTl.getVideoTrack(0);
        if (videoTrack != null) {
            if (videoTrack.getClipCount() != mSelectedMediaItems.size()) {
                downloadEffect(getResources().getString(R.string.moment_prefer_opting));
                return;
            }
        }

        // The large timeline and the draft info go through IntentDataHolder rather than the
        // Intent; only the output size and source flags go in the Intent extras.
        IntentDataHolder.getInstance().putExtra("template_release_timeline", voiceInputTl);
        WorksEntity editorProjectEntity = new WorksEntity();
        editorProjectEntity.setDraftType(2);

        DraftInfo draftEntity = new DraftInfo(editorProjectEntity);
        draftEntity.timeline = voiceInputTl;
        draftEntity.pickList = mSegmentSelector.getPickerItemList();
        IntentDataHolder.getInstance().putExtra("data_extra_draft_info", draftEntity);

        Intent intentToShow = new Intent(getContext(), CompileActivity.class);
        intentToShow.putExtra("editor_video_height", size.getHeight());
        intentToShow.putExtra("editor_video_width", size.getWidth());
        intentToShow.putExtra("editor_video_resolution", 1080);
        intentToShow.putExtra("key_from",
                "from_ai_editor_material");
        intentToShow.putExtra("from_ai_editor", true);
        startActivity(intentToShow);
    }

    /**
     * Ratios 5 and 6 also pass the engine's current video size to the size calculation. Every
     * other ratio passes 0 by 0 with the requested dimension, for example ratio 2 with 1080 here.
     */
    private Size getExportSize(int aspectRatio, int dimension) {
        Size size;
        if (aspectRatio != 5 && aspectRatio != 6) {
            size = VideoUtils.getVideoSizeFromAspectRatio(aspectRatio, dimension,
                    0, 0, true);
        } else {
            Size durationSize = mEditorEngine.getVideoSize();
            size = VideoUtils.getVideoSizeFromAspectRatio(aspectRatio,
                    dimension, durationSize.getWidth(), durationSize.getHeight(), true);
        }
        return size;
    }

    /**
     * Creates the engine on the first call only and returns the same instance after that. If the
     * global context gives back null, null is returned and the listener is not attached. The
     * attached listener acts only in initStatistics, where it resets the play controller; its
     * other callbacks only log or do nothing.
     */
    public EditorEngine updateRecommendStrategy() {
        if (mEditorEngine == null) {
            mEditorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
            if (mEditorEngine != null) {
                mEditorEngine.initialize(getContext());
                mEditorEngine.prepare();

                playerListener = new IVideoPlayerListener() {
                    @Override
                    public void onPlayComplete() {

                    }

                    @Override
                    public void onPlayProgress(long stamp) {

                    }

                    @Override
                    public void onPlayStateChanged(boolean isPlaying) {

                    }

                    @Override
                    public void onPlayPositionChanged(long progress, boolean isFromBar) {

                    }

                    @Override
                    public void onPlayPause() {
                        Debugger.logDebug(TAG, "IVideoPlayerListener onStopped");
                    }

                    @Override
                    public void initStatistics() {
                        Debugger.logDebug(TAG, "IVideoPlayerListener onEOF");
                        if (timelinePlayViewController != null) {
                            timelinePlayViewController.reset();
                        }
                    }

                    @Override
                    public void onPlayerError(int errorCode, String errorMsg) {
                        Debugger.logError(TAG, "IVideoPlayerListener onException i :" + errorCode + ",s :" + errorMsg);
                    }

                    @Override
                    public void onPlayerInfo(int infoCode, String infoMsg) {
                        Debugger.logError(TAG, "IVideoPlayerListener onHardwareError i :" + infoCode + ",s :" + infoMsg);
                    }
                };
                mEditorEngine.addVideoPlayerListener(playerListener);
            }
        }

        return mEditorEngine;
    }

    /**
     * Adds the success flag, the media count, and an item_id of "next" or "edit" chosen by a
     * remote feature flag to the import event before dispatching it.
     */
    @Override
    public void reportImportSuccess(List<MediaItem> selectedList) {
        super.reportImportSuccess(selectedList);
        StatisticsEvent importEvent = buildStatisticsEvent(null, null);
        importEvent.putParam("is_success", "true");
        importEvent.putIntParam("media_cnt", selectedList.size());
        importEvent.putParam("item_id", CommonConfigMgr
                .getInstance()
                .isFeatureEnabled(
                        "key_ai_material_button_ab_test_rnd_result") ? "next" : "edit");
        getPickStatistics().dispatchReport(new BaseStatistic.EventReport(importEvent));
    }

    /**
     * For a removal, the item is found by equality in the picked list and removed at that index,
     * together with the selector entry at the same index. An item that is not in the list gives
     * index -1 and is ignored. Additions are handled in onItemSelected.
     */
    @Override
    public void onItemChecked(MediaItem mediaItem, boolean isAdd, int from) {
        super.onItemChecked(mediaItem, isAdd, from);

        mIsHasSelectedChanged = true;
        if (!isAdd) {
            int index = mSelectedMediaItems.indexOf(mediaItem);
            if (mSelectedMediaItems.size() > index && index >= 0) {
                mSelectedMediaItems.remove(index);
                removeMediaItemAt(index);
            }
        }
    }

    /**
     * Appends the item, clears the no-action gate, broadcasts the new count, and asks the
     * ViewModel to convert the whole list. The resulting selector arrives through the selector
     * observer, which rebuilds the preview.
     */
    @Override
    public void onItemSelected(MediaItem mediaItem, int position) {
        super.onItemSelected(mediaItem, position);
        mIsHasSelectedChanged = true;
        mIsNoAction = false;
        mSelectedMediaItems.add(mediaItem);
        LiveDataBus
                .getInstance()
                .with(
                        "material_select_change")
                .setValue(mSelectedMediaItems.size());
        mViewModel.convertFile(mSelectedMediaItems);
    }

    /**
     * Removes by position, so the caller's position must match the order of mSelectedMediaItems.
     */
    @Override
    public void onItemUnselected(int position, MediaItem mediaItem) {
        super.onItemUnselected(position, mediaItem);
        mIsHasSelectedChanged = true;
        Debugger.logDebug(TAG,
                "onMediaItemUnSelected position :" + position + ",mediaItem :" + mediaItem.getFilePath());
        mSelectedMediaItems.remove(position);
        removeMediaItemAt(position);
    }

    @Override
    public void onItemMoved(int src, int dst) {
        super.onItemMoved(src, dst);
        Debugger.logDebug(TAG, "onItemMove fromPosition :" + src
                + ",toPosition :" + dst);

        moveMediaItem(src, dst);
    }

    /**
     * Moves one item by removing it and inserting it at the target index, in both the picked list
     * and the selector list. Example: [A,B,C] moving 0 to 2 gives [B,C,A]. A move is applied to a
     * list only if both indices are within that list. The rebuild is debounced.
     */
    private void moveMediaItem(int fromPosition, int toPosition) {
        mIsHasSelectedChanged = true;
        if (mSelectedMediaItems.size() > fromPosition
                && mSelectedMediaItems.size() > toPosition) {

            MediaItem fromItem = mSelectedMediaItems.get(fromPosition);
            mSelectedMediaItems.remove(fromItem);
            mSelectedMediaItems.add(toPosition, fromItem);
        }
        if (mSegmentSelector != null) {
            ArrayList<PickerUtils
                    .PickerItemInfo> selectList =
                    mSegmentSelector.getPickerItemList();
            if (selectList.size() > fromPosition && selectList.size() > toPosition) {
                PickerUtils
                        .PickerItemInfo fromItem = selectList.get(fromPosition);
                selectList.remove(fromItem);
                selectList.add(toPosition, fromItem);
            }
        }
        scheduleDelayedRefresh();
    }

    @Override
    public BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, Object> createMaterialPicker() {
        return new AiMaterialSelectPicker(getContext());
    }

    /**
     * Releases the ViewModel's conversion work whenever the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Debugger.logDebug(TAG, "onStop");
        if (mViewModel != null) {
            mViewModel.releaseConvert();
        }
    }

    @Override
    protected int getMaterialMode() {
        return 0;
    }

    /**
     * TemplateManager is shared, so this fragment's loading and progress listeners are detached
     * here, and pending downloads are disposed. Handler messages are cleared so no preview rebuild
     * or exposure report runs after destroy. The engine is stopped before its listener is removed
     * and its context released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TemplateManager.getInstance().setLoadingListener((OnLoadingListener) null);
        TemplateManager.getInstance().disposeDownloads();
        TemplateManager.getInstance().removeProgressListener(mDownloadProgressCallback);
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if (mDelayedRefreshHandler != null) {
            mDelayedRefreshHandler.removeCallbacksAndMessages(null);
        }
        if (mTemplateAdapter != null) {
            mTemplateAdapter.onReset();
        }
        if (mEditorEngine != null) {
            mEditorEngine.stop();
            mEditorEngine.removeVideoPlayerListener(playerListener);
            mEditorEngine.setDisplayMode(0x3 << 4 | 0x3 << 2 | 0x3);
            mEditorEngine.releaseContext(getContext());
        }
    }

    @Override
    public void onClick(View v) {
        // Opening the template list collapses the media area and, if the preview is at full size,
        // shrinks it, after saving the current height for the down icon. The open icon fades from
        // 1 to 0 over 300 ms, and the template list becomes visible only when the fade reaches 0.
        if (v.getId() == R.id.icon_open_template_list) {
            mIsTemplateExpanding = true;
            mSavedContainerHeight = mediaContentLayout.getLayoutParams().height;
            animateContentHeight(mCollapsedPreviewHeight);
            if (mMaterialPreviewView
                    .getLayoutParams().height == getResources()
                    .getDimension(R.dimen.material_preview_timeline_height)) {
                animateTimelineHeight((int) getResources()
                        .getDimension(R.dimen.material_preview_timeline_height_small));
                if (mIsNoAction) {
                    animateTextSize(getResources().getDimension(R.dimen.material_preview_text_size_small));
                }
            }

            ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 1.0f, 0.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mOpenTemplateListIcon.setAlpha(value);
                    if (value == 0) {
                        mOpenTemplateListIcon.setVisibility(View.GONE);
                        mTemplateContentLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.start();
            reportStatisticsEvent("template_extend",
                    null, null, null);
        } else if (v.getId() == R.id.iv_template_down) {
            // Closing the template list restores the saved media height. The preview grows back to
            // full size only when that saved height was the collapsed one.
            mIsTemplateExpanding = true;
            if (mSavedContainerHeight == mCollapsedPreviewHeight) {
                animateTimelineHeight((int) getResources()
                        .getDimension(R.dimen.material_preview_timeline_height));
            }
            animateContentHeight(mSavedContainerHeight);
            mOpenTemplateListIcon.setVisibility(View.VISIBLE);
            animateButtonAlpha(0, 1);
            reportStatisticsEvent("template_close",
                    null, null, null);
        }
    }

    private void animateButtonAlpha(float start, float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mOpenTemplateListIcon.setAlpha(value);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Animates mediaContentLayout's height from its current value to destHeight over 300 ms,
     * applying the params on every frame. Example: 1600 to 1100 passes through about 1350 at the
     * midpoint.
     */
    private void animateContentHeight(int destHeight) {
        final ViewGroup.LayoutParams params = mediaContentLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), params.height, destHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                params.height = (int) value;
                mediaContentLayout.setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Animates the preview, and the loader sharing its params, to destHeight with width at 0.75 of
     * height. Targeting the full height hides the template list at once. The frame whose value
     * equals the full height, which is the final frame when that height is the target, makes the
     * open icon fully visible.
     */
    private void animateTimelineHeight(int destHeight) {
        final ViewGroup.LayoutParams timelineParams = mMaterialPreviewView.getLayoutParams();
        final int tmpDestHeight = destHeight;
        if (tmpDestHeight == (int) getResources()
                .getDimension(R.dimen.material_preview_timeline_height)) {
            mTemplateContentLayout.setVisibility(View.INVISIBLE);
        }
        ValueAnimator timelineAnimator = ValueAnimator
                .ofObject(new FloatEvaluator(), timelineParams.height, destHeight);
        timelineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                timelineParams.height = (int) value;
                timelineParams.width = (int) (timelineParams.height * 0.75f);
                mMaterialPreviewView.setLayoutParams(timelineParams);
                mLoadingLayout.setLayoutParams(timelineParams);
                if (value == (int) getResources()
                        .getDimension(R.dimen.material_preview_timeline_height)) {
                    mOpenTemplateListIcon.setAlpha(1f);
                    mOpenTemplateListIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        timelineAnimator.setDuration(300);
        timelineAnimator.start();
    }

    private void animateTextSize(float destSize) {
        ValueAnimator textSizeAnimator = ValueAnimator
                .ofObject(new FloatEvaluator(), mPreviewSampleText.getTextSize(), destSize);
        textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mPreviewSampleText.setTextSize(value);
            }
        });
        textSizeAnimator.setDuration(300);
        textSizeAnimator.start();
    }

    @Override
    public void onItemClicked(View view, int position, Template data) {
        Debugger.logDebug(TAG, "onItemClick position :" + position);
    }

    /**
     * A tap by the user clears the no-action gate before selecting, unlike the automatic selection
     * of template 0.
     */
    @Override
    public void onItemSelected(View view, int position, final Template data, final boolean selected) {
        mIsNoAction = false;
        selectTemplate(position, data, selected);
    }

    @Override
    public void onItemUnselected(int index) {

    }

    /**
     * Switches the current template. A template still downloading only records its row and
     * returns; onTemplateReady applies it later. A ready template rebuilds the preview if media is
     * picked and is committed as pre-selected. A template that needs a download starts one if its
     * row is bound and the network is up; offline, the selection reverts to mPreSelectedIndex.
     */
    private void selectTemplate(final int position, final Template template,
            final boolean selected) {
        mIsHasSelectedChanged = false;
        Debugger.logDebug(TAG, "onItemSelected position :" + position);

        // Reselecting the same row with selected=false is ignored. Calls made with selected=true
        // always proceed.
        if (mSelectedIndex == position && !selected) {
            Debugger.logDebug(TAG, "onItemSelected, select twice, return");
            return;
        }

        if (mSelectedMediaItems.size() == 0) {
            mViewModel.downloadAiTabSample(template);
        }

        // mPreviousTemplate is filled only once, from the index that was current before the first
        // switch.
        if (mPreviousTemplate == null) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mTemplateList.size()) {
                mPreviousTemplate = mTemplateList.get(mSelectedIndex);
            }
        }

        mSelectedIndex = position;

        if (selected) {
            savePreSelectedIndex();
        }

        // The download position is reset to 0 first, and set to this row only when the template is
        // in flight or about to be downloaded.
        TemplateManager.getInstance().setCurrentDownloadPosition(0);

        int downloadProgress =
                TemplateManager.getInstance().getDownloadProgress(template);

        // A progress from 0 to 99 means the download is running. The row is recorded as the
        // current download and nothing else changes.
        if (downloadProgress >= 0 && downloadProgress < 100) {
            TemplateManager.getInstance().setCurrentDownloadPosition(position);
            Debugger.logError(TAG, "template is downloading,return");
            return;
        }

        TemplateEntity templateEntity = template.getEntity();

        if (templateEntity == null) {
            Debugger.logError(TAG, "templateEntity is null!");
            return;
        }

        boolean isNeedDownloadMusicOrZip =
                TemplateManager.getInstance().isNeedDownload(templateEntity);

        mTemplateListView.smoothScrollToPosition(position);
        Debugger.logDebug(TAG, "onItemSelected,isNeedDownloadMusicOrZip:"
                + isNeedDownloadMusicOrZip);

        if (!isNeedDownloadMusicOrZip) {
            if (mSelectedMediaItems != null && mSelectedMediaItems.size() > 0) {
                applyTimelineSelection();
            }
            savePreSelectedIndex();
            reportStatisticsEvent("template",
                    "success", String.valueOf(mDownloadStartTime), null);
        } else {
            BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) mTemplateListView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                ImageView downloadIcon = viewHolder.itemView
                        .findViewById(R.id.download_icon);
                RoundProgressView downloadProgressView = viewHolder.itemView
                        .findViewById(R.id.download_progress);
                // Without a network, a toast is shown and both the adapter highlight and
                // mSelectedIndex go back to the committed row.
                if (!NetworkUtils.isConnected(hostActivity)) {
                    ScreenUtils.showToast(hostActivity, R.string.editor_template_download_failed);
                    mTemplateAdapter.setSelectedPosition(mPreSelectedIndex);
                    mSelectedIndex = mPreSelectedIndex;
                    Debugger.logError(TAG, "no network connect, return");
                    return;
                }
                TemplateManager.getInstance().setCurrentDownloadPosition(position);
                MusicEntity musicEntity = MusicManager.getInstance().queryMusicById(template.getEntity().getSongId());
                if (musicEntity != null) {
                    int progress = MusicManager.getInstance()
                            .getProgress(musicEntity.getSongId());
                    // A song progress of -1 is seeded to 0 so the song is treated as started along
                    // with the template.
                    if (progress == -1) {
                        MusicManager.getInstance().setProgress(musicEntity.getSongId(), 0);
                    }
                } else {
                    Debugger.logError(TAG, "musicEntity is null");
                }

                mDownloadStartTimes.put(template.getTemplateId(), System.currentTimeMillis());
                TemplateManager.getInstance().setDownloadProgress(template.getTemplateId(), 0);
                downloadIcon.setVisibility(View.GONE);
                downloadProgressView.setVisibility(View.VISIBLE);
                Debugger.logDebug(TAG, "download template id = " + template.getTemplateId());
                TemplateManager.getInstance().downloadResources(template.getTemplateId(), template, null);
            } else {
                Debugger.logError(TAG, "viewHolder == null");
            }
        }
    }

    /**
     * Uses the adapter's highlighted position, not mSelectedIndex, and indexes the list directly,
     * so that position must lie inside mTemplateList. The callers' null checks only catch a null
     * element in the list.
     */
    private Template getCurrentTemplate() {
        return mTemplateList.get(mTemplateAdapter.getSelectedPosition());
    }

    /**
     * Commits the current row as the one failed downloads fall back to.
     */
    public void savePreSelectedIndex() {
        mPreSelectedIndex = mSelectedIndex;
    }

    /**
     * Removes the selector entry at the same index as the media item that was just removed. When
     * nothing is left, playback stops, the spinner shows, and the current template's sample is
     * requested so the preview changes to it. The count 0 is broadcast in that case. Otherwise the
     * preview rebuild is debounced.
     */
    private void removeMediaItemAt(int position) {
        if (mSegmentSelector != null) {
            ArrayList<PickerUtils
                    .PickerItemInfo> selectList =
                    mSegmentSelector.getPickerItemList();
            if (selectList.size() > position) {
                selectList.remove(position);
            }
        }

        if (mSelectedMediaItems.size() == 0) {
            Template template = getCurrentTemplate();
            if (template != null) {
                mEditorEngine.stop();
                mLoadingSampleLayout.setVisibility(View.VISIBLE);
                mLoadingSampleIcon.startAnimation(mRotateAnimation);
                mMaterialPreviewView.setVisibility(View.INVISIBLE);
                mViewModel.downloadAiTabSample(template);
            }
            LiveDataBus.getInstance().with("material_select_change")
                    .setValue(mSelectedMediaItems.size());
        } else {
            scheduleDelayedRefresh();
        }
    }

    /**
     * Message what=1 is the debounced preview rebuild scheduled by scheduleDelayedRefresh.
     */
    private Handler mDelayedRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                applyTimelineSelection();
            }
        }
    };

    /**
     * Removing any pending message 1 before posting a new one merges bursts into a single rebuild.
     * Example: three moves 100 ms apart lead to one rebuild, 300 ms after the last move.
     */
    private void scheduleDelayedRefresh() {
        mDelayedRefreshHandler.removeMessages(1);
        mDelayedRefreshHandler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Rebuilds the preview from the selector's picker items at mPreviewSize, applies the current
     * template, loads the result into the engine and seeks to 0. If the waiting dialog is showing,
     * it is dismissed and the pending export continues on the path mShouldProcessImport chooses. A
     * template that is not ready reports status 10003 instead.
     */
    private void applyTimelineSelection() {
        if (mIsNoAction) {
            Debugger.logDebug(TAG, "appToTimeline noAction");
            return;
        }
        Debugger.logDebug(TAG, "appToTimeline");
        if (mSegmentSelector == null || mSegmentSelector.getPickerItemList().size() <= 0) {
            return;
        }

        Template template = getCurrentTemplate();
        if (template == null) {
            return;
        }
        if (isTemplateReady()) {
            // Playback state is captured before applyTimeline changes it, so the trim-range choice
            // below uses the state from before the rebuild.
            boolean isPlaying = mEditorEngine.isPlaying();
            ITimeline selectedTimeline = PickerUtils.buildTimelineWithSize(mSegmentSelector.getPickerItemList(),
                    true, mPreviewSize);
            ITimeline tlWithSample =
                    template.applyToTimeline(selectedTimeline, mSegmentSelector);
            mEditorEngine.applyTimeline(tlWithSample, false);
            mMaterialPreviewView.setDuration(tlWithSample.getDuration());
            hideLoading();
            mEditorEngine.seekTo(0L, 0);
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                if (mShouldProcessImport) {
                    processMaterialPickImport();
                } else {
                    showVoiceInput();
                }
            } else {
                if (!mIsHasSelectedChanged || isPlaying) {
                    mEditorEngine.setTrimRange(0L, -1L);
                }

                if (timelinePlayViewController != null) {
                    timelinePlayViewController.stopPlayback();
                }
            }
        } else {
            updateDownloadProgress(10003);
            Debugger.logError(TAG, "appToTimeline need download ");
        }
    }

    /**
     * Shows the preview and removes the spinner animation and both loading layers. Each step is
     * safe to repeat.
     */
    private void hideLoading() {
        Debugger.logDebug(TAG, "closeLoading");
        mMaterialPreviewView.setVisibility(View.VISIBLE);

        mLoadingSampleIcon.setAnimation(null);
        mLoadingSampleLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Blocked during a handle drag. With a current template, export waits behind the dialog while
     * the sample spinner shows or while the preview's clip count differs from the picked count,
     * and it returns false. mShouldProcessImport is left true, so applyTimelineSelection retries
     * this method once the preview is rebuilt. Otherwise the engine's timeline is passed on and
     * the editor starts.
     */
    @Override
    protected boolean processMaterialPickImport() {
        Debugger.logDebug(TAG, "onProcessMaterialPickImport");
        if (mIsHandelMoving) {
            Debugger.logError(TAG, "onProcessMaterialPickImport mIsHandelMoving ");
            return false;
        }

        Template template = getCurrentTemplate();
        ITimeline voiceInputTl = mEditorEngine.getTimeline();
        IVideoTrack selectVideoTrack = voiceInputTl.getVideoTrack(0);
        if (template != null) {
            mShouldProcessImport = true;
            if (mLoadingSampleLayout.getVisibility() == View.VISIBLE) {
                Debugger.logError(TAG, "onProcessMaterialPickImport mVoiceLoadingView is show,return");
                downloadEffect(getResources().getString(R.string.moment_prefer_opting));
                return false;
            }
            if (selectVideoTrack.getClipCount() != mSelectedMediaItems.size()) {
                Debugger.logError(TAG, "onProcessMaterialPickImport mVoiceLoadingView is show,return");
                downloadEffect(getResources().getString(R.string.moment_prefer_opting));
                return false;
            }
        }

        IntentDataHolder.getInstance().putExtra("data_timeline", voiceInputTl);
        startEditorActivity(hostActivity, true);

        return true;
    }

    /**
     * One non-cancelable loading dialog is created on first use and reused afterwards; later calls
     * only replace its message and show it if it is hidden.
     */
    public void downloadEffect(String content) {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomDialogHelper.createLoadingDialog(hostActivity, content,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mLoadingDialog.dismiss();
                        }
                    });

            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(content);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * The resumed flag is set before super.onResume, and the moment extras are read again here in
     * addition to onCreate.
     */
    @Override
    public void onResume() {
        isResumed = true;
        readMomentExtras();
        super.onResume();
    }

    /**
     * The preselected index list is replaced only when the moment flag is set; otherwise the
     * previous list is kept.
     */
    private void readMomentExtras() {
        FragmentActivity context = getActivity();
        if (context != null) {
            Intent intent = context.getIntent();
            mIsFromMyMoment = intent.getBooleanExtra("key_from_my_moment", false);
            if (mIsFromMyMoment) {
                mMomentSelectList = intent.getIntegerArrayListExtra("key_moment_select_list");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        tryDownloadFeedVoIfNeed();
    }

    private long mPausedPlayPosition;

    /**
     * Remembers the playback position only when the controller was playing, so onStart resumes
     * playback only if it was running at pause time.
     */
    private void tryDownloadFeedVoIfNeed() {
        if (mEditorEngine != null) {
            if (timelinePlayViewController.isPlaying()) {
                mPausedPlayPosition = mEditorEngine.getCurrentPosition();
            }
            if (timelinePlayViewController != null) {
                timelinePlayViewController.pause();
            }
        }
    }

    /**
     * The engine is paused and rebound to this activity on every start. Unless the fragment is
     * being restored, the template is reselected and playback resumes if a paused position was
     * saved, after which that position is cleared.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mEditorEngine != null) {
            mEditorEngine.pause();
            mEditorEngine.bindContext(hostActivity);
            if (!isRestoring) {
                showWonderfulStoryTip();
                if (timelinePlayViewController != null && mPausedPlayPosition > 0) {
                    timelinePlayViewController.play();
                    mPausedPlayPosition = 0;
                }
            }
        }
    }

    /**
     * Reselects the committed template only when it matches the template id of the engine's
     * current timeline. selected=false means selectTemplate's same-index guard returns at once
     * when mSelectedIndex already equals mPreSelectedIndex, so this has an effect only when the
     * user had moved to another row that was never committed.
     */
    private void showWonderfulStoryTip() {
        if (mTemplateAdapter != null) {
            ITimeline curTimeline = mEditorEngine.getTimeline();
            if (curTimeline == null) {
                return;
            }
            int curTemplateId = curTimeline.getTemplateId();
            Template template = mTemplateAdapter.getItem(mPreSelectedIndex);
            if (template == null) {
                return;
            }
            int templateId = template.getTemplateId();
            if (templateId != curTemplateId) {
                return;
            }
            mTemplateAdapter.setSelectedPosition(mPreSelectedIndex);
            selectTemplate(mPreSelectedIndex, template, false);
        }
    }

    private StatisticsEvent quickEditEvent;

    /**
     * Order matters: the engine must exist before downloadAiTemplateFromMaterialId binds it, and
     * the views must exist before setupObservers. Network availability is sampled once here for
     * every later statistics report.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateRecommendStrategy();
        requestAiTemplateList();
        downloadAiTemplateFromMaterialId();
        setupObservers(savedInstanceState);
        quickEditEvent = getPickStatistics().createEvent(
                "quick_edit");
        mIsNetworkAvailable = NetworkUtils.isConnected(ContextUtil.getAppContext());
    }

    /**
     * Fills and reports the shared quickEditEvent. "template" events also carry the current
     * template id, the row, and any download status, duration or failure reason. Nothing is
     * reported when the adapter is empty. Every report carries the first template's id as the
     * automatic pick, the network flag and the recommend mode.
     */
    private void reportStatisticsEvent(
            String itemId, String downloadStatus, String downloadDuration, String failReason) {
        quickEditEvent.putParam("item_id", itemId);
        if ("template".equals(itemId)) {
            Template template = getCurrentTemplate();
            quickEditEvent.putIntParam("template_id", template.getTemplateId());
            quickEditEvent.putIntParam("position", mTemplateAdapter.getSelectedPosition());
            if (!TextUtil.isEmpty(downloadStatus)) {
                quickEditEvent.putParam("download_status", downloadStatus);
            }
            if (!TextUtil.isEmpty(downloadDuration)) {
                quickEditEvent.putParam("download_duration", downloadDuration);
            }
            if ("fail".equals(downloadStatus)) {
                quickEditEvent.putParam("fail_reason", failReason);
            }
        }
        if (mTemplateAdapter == null || mTemplateAdapter.getItems().size() == 0) {
            Debugger.logError(TAG, "reportStatisticsEvent mTemplateAdapter " + " empty");
            return;
        }
        Template recommendTemplate = mTemplateAdapter.getItems().get(0);
        quickEditEvent.putIntParam("template_id_auto", recommendTemplate.getTemplateId());
        quickEditEvent.putParam("is_network", mIsNetworkAvailable ? "true" : "false");
        quickEditEvent.putParam("recommend_strategy", mViewModel.getRecommendMode());
        getPickStatistics().report(quickEditEvent);
    }

    /**
     * Skips one callback after a click resize or a handle touch, and skips all callbacks while the
     * media area fills the content view (category panel open). Scrolling up while the first grid
     * item is fully visible collapses the media area and enlarges the preview. All callbacks that
     * are not skipped report template_slide.
     */
    @Override
    protected void onTimelineScrolled(RecyclerView recyclerView, int dx, int dy) {
        Debugger.logDebug(TAG, "onMediaItemRvScrolled , dy :" + dy);
        if (mIsTemplateExpanding) {
            mIsTemplateExpanding = false;
            return;
        }

        if (mIsTouchDown) {
            mIsTouchDown = false;
            return;
        }

        final ViewGroup.LayoutParams layoutParams = mediaContentLayout.getLayoutParams();
        if (layoutParams.height == contentView.getHeight()) {
            return;
        }

        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dy <= 0 && Math.abs(dy) > 0) {
            mOpenTemplateListIcon.setVisibility(View.VISIBLE);
            mTemplateContentLayout.setVisibility(View.INVISIBLE);
            if (layoutParams.height == mExpandedPreviewHeight) {
                animateContentHeight(mCollapsedPreviewHeight);
            }
            if (mMaterialPreviewView.getLayoutParams().height == getResources()
                    .getDimension(R.dimen.material_preview_timeline_height_small)) {
                animateTimelineHeight((int) getResources()
                        .getDimension(R.dimen.material_preview_timeline_height));
                if (mIsNoAction) {
                    animateTextSize(getResources().getDimension(R.dimen.material_preview_text_size));
                }
            }
        }

        reportStatisticsEvent("template_slide",
                null, null, null);
    }

    /**
     * When a fling settles away from the top of the grid, the media area expands, the preview
     * shrinks, and the open icon fades in if it was hidden. A full-height media area is left
     * alone.
     */
    @Override
    protected void onTimelineScrollStateChanged(RecyclerView recyclerView, int newState) {
        Debugger.logDebug(TAG, "onMediaItemRvScrollStateChanged newState:" + newState);
        if (mIsTemplateExpanding) {
            mIsTemplateExpanding = false;
            return;
        }

        if (newState == RecyclerView.SCROLL_STATE_SETTLING &&
                gridLayoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
            final ViewGroup.LayoutParams layoutParams = mediaContentLayout.getLayoutParams();
            if (layoutParams.height == contentView.getHeight()) {
                return;
            }

            if (layoutParams.height == mCollapsedPreviewHeight) {
                animateContentHeight(mExpandedPreviewHeight);
            }
            if (mMaterialPreviewView.getLayoutParams().height == getResources()
                    .getDimension(R.dimen.material_preview_timeline_height)) {
                animateTimelineHeight((int) getResources()
                        .getDimension(R.dimen.material_preview_timeline_height_small));
                if (mIsNoAction) {
                    animateTextSize(getResources().getDimension(R.dimen.material_preview_text_size_small));
                }
            }

            if (mOpenTemplateListIcon.getVisibility() == View.GONE) {
                mOpenTemplateListIcon.setVisibility(View.VISIBLE);
                animateButtonAlpha(0, 1);
            }
        }
    }

    /**
     * A template is not ready only if it needs a download and its progress is below 100, whether
     * negative or 0-99. Example: needs a download at 100 gives ready; needs a download at -1 gives
     * not ready; needs no download gives ready whatever the progress.
     */
    private boolean isTemplateReady() {
        boolean templateReady = false;
        Template template = getCurrentTemplate();
        if (template != null) {
            templateReady = true;
            boolean isNeedDownloadMusicOrZip =
                    TemplateManager.getInstance().isNeedDownload(template.getEntity());
            int downloadProgress =
                    TemplateManager.getInstance().getDownloadProgress(template);
            if ((isNeedDownloadMusicOrZip && downloadProgress < 0) ||
                    (downloadProgress >= 0 && downloadProgress < 100 &&
                            isNeedDownloadMusicOrZip)) {
                templateReady = false;
            }
        }
        return templateReady;
    }

}
