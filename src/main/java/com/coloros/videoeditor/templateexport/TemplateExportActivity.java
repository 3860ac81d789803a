/*
 * Drives a multi-step template publishing screen on top of a timeline handed over through
 * IntentDataHolder. onCreate builds an editor engine, attaches that timeline, and opens either the
 * clip-replacement page (templates) or the publish page directly. The done and back buttons move
 * between the clip, caption and publish fragments, showing hidden ones again instead of recreating
 * them, and currentFragmentTag records which one is on top. Publishing picks a cover (custom
 * image, grabbed frame, or generated GIF plus frame), fills a Bundle for the release screen, hands
 * the timeline back through IntentDataHolder and finishes. Page enters, page durations, playback
 * and clicks are reported through a shared TemplateExportStatistics instance.
 */
package com.coloros.videoeditor.templateexport;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.editor.ui.ProgressBarController;
import com.coloros.videoeditor.editor.ui.TemplateExtractHighlightSpanView;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.interfaces.IImageGrabListener;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.engine.ui.ZoomUtil;
import com.coloros.videoeditor.engine.utils.ConvertGifUtil;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.fragment.TemplateCaptionListFragment;
import com.coloros.videoeditor.templateexport.fragment.TemplateClipListFragment;
import com.coloros.videoeditor.templateexport.fragment.TemplatePublishFragment;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateExportStatistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Activity hosting the template export flow; it also receives the back and done clicks of the
 * action bar through View.OnClickListener.
 */
public class TemplateExportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TemplateExportActivity";
    private static final String CLIP_FRAGMENT_TAG = "TemplateClipListFragment";
    private static final String CAPTION_FRAGMENT_TAG = "TemplateCaptionListFragment";
    private static final String PUBLISH_FRAGMENT_TAG = "TemplatePublishFragment";

    /**
     * Intent extra keys read in onCreate; the same values are written to preferences in
     * onSaveInstanceState.
     */
    private static final String VIDEO_PATH = "video_path";
    private static final String VIDEO_HEIGHT = "video_height";
    private static final String VIDEO_TYPE = "is_template";
    private static final String IS_SUITABLE_TO_SYNCHRONIZE_KEY = "is_suitable_to_synchronize";
    private static final String NOT_SUITABLE_REASON_KEY = "not_suitable_reason";
    /**
     * Node resolution forced onto the incoming timeline before it is attached to the engine.
     */
    private static final String FALLBACK_RESOLUTION = "1080P";
    private static final String imageMediaType = "image";
    private static final String videoMediaType = "video";
    private SuitableSizeG2TextView backButton;
    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView doneButton;
    private CustomVideoView videoView;
    private ImageView posterImage;
    private ProgressBarController progressController;
    private TemplateClipListFragment clipListFragment;
    private TemplateCaptionListFragment captionListFragment;
    private TemplatePublishFragment publishFragment;
    private EditorEngine editorEngine;
    private boolean isSuitableToSynchronize;
    /**
     * -1 means no reason was passed; reportPageEnter treats any other value as "submission off"
     * and reports it as submit_off_reason.
     */
    private int notSuitableReason = -1;
    private TemplateExportStatistics statistics = new TemplateExportStatistics();
    /**
     * Main-thread handler that drives gifPlayRunnable; every path that stops the GIF preview
     * removes that runnable from here.
     */
    private Handler handler = new Handler();
    /**
     * Start of the current page for page_duration; reset on each fragment switch and in onResume.
     */
    private long pageStartTime = System.currentTimeMillis();
    /**
     * Set just before finishing from the back path so onPause does not send a second duration
     * report with "home_out".
     */
    private boolean isExiting = false;
    private boolean isUgcFrom = false;
    private boolean isTemplate;
    /**
     * Tag of the fragment on top; read by onPause, reportPlayStatistics, onDoneClicked and
     * onExitClicked to know the current step.
     */
    private String currentFragmentTag;
    private CustomAlertDialog loadingDialog;

    private String coverPath;
    /**
     * Frames still to show in the current GIF preview cycle; gifPlayRunnable counts it down and
     * refills it from gifFrameCount.
     */
    private int gifFramesLeft = 0;
    private int gifFrameCount = 0;
    /**
     * Default GIF span of 1,000,000 in the timeline scale (getCurProgress() * 1000); onTouchEnd
     * replaces it with the span chosen by the user.
     */
    private long gifDuration = 1 * 1000 * 1000;
    /**
     * Delay between preview frames in progress-controller units, set by startGifAnimation as span
     * divided by frame count.
     */
    private long gifFrameDuration;
    private long gifCurrentTime;
    private long gifStartTime;
    private String videoResolution;
    private Bitmap coverBitmap;
    /**
     * Last scroll position seen while no GIF is possible; copied into savedProgress when the
     * fragment reports the GIF cover as unavailable.
     */
    private long lastPublishProgress = 0;
    private long savedProgress = 0;
    private boolean gifAvailable = true;
    /**
     * Random id made once in onCreate; it names the saved cover JPEG and is passed to the publish
     * fragment and the release Bundle.
     */
    private String uuid;
    /**
     * Set by prepareCover and read later by imageGrabListener to choose poster type 2 (GIF) or 1
     * (frame).
     */
    private boolean isGifPoster;
    private String gifPosterPath;
    /**
     * One-shot receiver for the async frame grab started by loadVideoFrameBitmap; it saves the
     * frame and then continues publishing.
     */
    private IImageGrabListener imageGrabListener = new IImageGrabListener() {
        @Override
        public void onImageGrabbed(Bitmap bitmap, long timestamp) {
            Debugger.debug(TAG, "onImageGrabbedArrived, gw = " + (bitmap != null ? bitmap.getWidth() : null) + ", gh = " + (bitmap != null ? bitmap.getHeight() : null));
            // Unregisters itself first so a later grab on the same engine does not publish a
            // second time.
            editorEngine.removeImageGrabListener(imageGrabListener);

            // Saves the bitmap off the UI thread; the callback then receives the file path and
            // continues on to publishTemplate.
            new AsyncDbCommand<String>() {
                protected String saveAndGetPath() {
                    // The file is named <uuid>.jpg in the "template" folder under the external
                    // files directory, so repeated grabs in one session overwrite the same file.
                    String fileName = uuid + ".jpg";
                    String coverFolderPath = FileUtil.getExternalFilesDirPath() + "/template";
                    File localCoverFile = new File(coverFolderPath, fileName);
                    BitmapUtils.saveBitmapToDir(bitmap, coverFolderPath, fileName, false);
                    return localCoverFile.getAbsolutePath();
                }

                @Override
                protected String executeQuery() {
                    return saveAndGetPath();
                }
            }.setCallback(new DaoResultCallback<String>() {
                @Override
                public void onResult(String dataList) {
                    // Poster type 2 sends gifPosterPath along with the frame; type 1 sends only
                    // the frame, and gifPosterPath is then the null set in onDoneClicked.
                    int isFramePoster = isGifPoster ? 2 : 1;
                    publishTemplate(isFramePoster, dataList, gifPosterPath);
                }
            }).execute();
        }
    };
    /**
     * Bridges the playback bar to the rest of the page: progress selects the matching clip, play
     * and seek events are reported, and playing state controls screen wake.
     */
    private ProgressBarController.OnProgressbarListener progressBarListener = new ProgressBarController.OnProgressbarListener() {
        @Override
        public void onProgressChanged(long currentProgress) {
            if (clipListFragment != null) {
                // Keeps the clip list selection in step with playback; the fragment exists only
                // after the clip page was shown.
                clipListFragment.selectClipAtTime(currentProgress);
            }
        }

        @Override
        public void onPlayClicked(boolean isStep) {
            // Play clicks report oper_type "1" or "0" from isStep; seek completions below report
            // "3" or "2".
            reportPlayStatistics(isStep ? "1" : "0");
        }

        @Override
        public void onSeekFinished(boolean is_ai) {
            reportPlayStatistics(is_ai ? "3" : "2");
        }

        @Override
        public void onPlayingStateChanged(boolean keep) {
            // Keeps the screen on only while the playing-state callback reports true and clears
            // the flag otherwise.
            Window window = getWindow();
            if (null != window) {
                if (keep) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Engine setup must come before applyReleaseTimeline, which attaches the popped timeline
        // to the engine created here; isTimelineLongEnough below then reads that timeline.
        ScreenUtils.setTransparentBars(getWindow(), false);
        initEngine();
        applyReleaseTimeline();

        setContentView(R.layout.activity_template_export);
        isTemplate = getIntent().getBooleanExtra(VIDEO_TYPE, false);
        isUgcFrom = getIntent().getBooleanExtra("is_ugc_from", false);
        coverPath = getIntent().getStringExtra(VIDEO_PATH);
        videoResolution = getIntent().getStringExtra(VIDEO_HEIGHT);
        isSuitableToSynchronize = getIntent().getBooleanExtra(IS_SUITABLE_TO_SYNCHRONIZE_KEY, false);
        notSuitableReason = getIntent().getIntExtra(NOT_SUITABLE_REASON_KEY, -1);
        // Generated fresh on each creation, so a recreated activity writes its cover under a new
        // file name.
        uuid = UUID.randomUUID().toString();
        backButton = findViewById(R.id.action_bar_back);
        titleView = findViewById(R.id.action_bar_title);
        doneButton = findViewById(R.id.action_bar_done);

        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        videoView = findViewById(R.id.video_view);
        posterImage = findViewById(R.id.poster_image);
        progressController = findViewById(R.id.video_controller);
        // The controller plays the file at coverPath; its current progress is later multiplied by
        // 1000 wherever a timeline timestamp is needed.
        progressController.bindVideo(videoView, coverPath);
        progressController.setOnProgressbarListener(progressBarListener);
        // Shorter timelines get no GIF option; in that case one frame at the current position is
        // grabbed right away and scaled with a limit of 480 for getCoverBitmap.
        gifAvailable = isTimelineLongEnough();
        if (!gifAvailable && null != editorEngine && null != editorEngine.getTimeline()) {
            ITimeline timeline = editorEngine.getTimeline();
            coverBitmap = timeline.grabImageFromTimeline(progressController.getCurProgress() * 1000, timeline.getWidth());
            coverBitmap = BitmapUtils.scaleBitmap(coverBitmap, 480,
                    true);
        }
        initStatistics();
        // Templates start on the clip-replacement page; anything else goes straight to the publish
        // page and skips clip and caption steps.
        if (isTemplate) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            showClipListFragment(transaction);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            showPublishFragment(transaction);
        }
    }

    /**
     * Starts the statistics session from the app launch timestamp and sets the video id from the
     * "editor_video_id" extra.
     */
    private void initStatistics() {
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        long editorId = getIntent().getLongExtra("editor_video_id", -1);
        // With no positive editor id, the literal string "null" is sent as the video id.
        String groupId = editorId > 0 ? String.valueOf(editorId) : "null";
        statistics.setVideoId(groupId);
    }

    /**
     * The engine may be null if the global context cannot create one; every later engine use
     * checks for null first.
     */
    private void initEngine() {
        editorEngine = EditorEngineGlobalContext.getInstance().createEditorEngine();
        if (null != editorEngine) {
            editorEngine.initialize(this);
            editorEngine.prepare();
        }
    }

    /**
     * Takes the timeline stored under "template_release_timeline"; without it the engine keeps no
     * timeline and most lookups return empty results.
     */
    private void applyReleaseTimeline() {
        ITimeline timeline = IntentDataHolder.getInstance().popExtra("template_release_timeline", ITimeline.class);
        if (null == timeline) {
            Debugger.error(TAG, "compileTimeline is null");
            return;
        }
        timeline.setNodeResolution(FALLBACK_RESOLUTION);
        if (null != editorEngine) {
            editorEngine.setTimeline(timeline);
        }
    }

    /**
     * Resumes at the current progress, restarts the page timer, and clears the release-exit flag
     * that onSaveInstanceState sets.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressController.seekTo((int) progressController.getCurProgress());
        pageStartTime = System.currentTimeMillis();
        PrefUtils.setTemplateReleaseExit(this, false);
        CommonRepository.getInstance().fetchLehuaConfig(this);
    }

    /**
     * Stops the GIF preview loop and, unless the user is leaving through the back path, reports
     * the time on the current page with "home_out".
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != progressController) {
            progressController.setPlaying(true);
        }
        if (null != handler) {
            handler.removeCallbacks(gifPlayRunnable);
        }
        if (!isExiting) {
            String pageType = "";
            // Maps the top fragment tag to its statistics page name; an unknown tag reports an
            // empty page name.
            switch (currentFragmentTag) {
                case CLIP_FRAGMENT_TAG:
                    pageType = "replace_page";
                    break;
                case CAPTION_FRAGMENT_TAG:
                    pageType = "subtitle_page";
                    break;
                case PUBLISH_FRAGMENT_TAG:
                    pageType = "release_page";
                    break;
                default:
                    pageType = "";
                    break;
            }
            reportDurationStatistics(pageType, "home_out");
        }
    }

    /**
     * Releases the engine as soon as finish is called; setting the field to null makes the same
     * release in onDestroy skip.
     */
    @Override
    public void finish() {
        super.finish();
        if (null != editorEngine) {
            editorEngine.stop();
            editorEngine.releaseContext(this);
            editorEngine = null;
        }
    }


    /**
     * Marks the release screen as exited and stores its inputs and the timeline as a draft so the
     * flow can be rebuilt later; onResume clears the flag again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PrefUtils.setTemplateReleaseExit(this, true);
        PrefUtils.setTemplateReleaseVideoPath(this, coverPath);
        PrefUtils.setTemplateReleaseVideoType(this, isTemplate);
        PrefUtils.setTemplateReleaseVideoResolution(this, videoResolution);
        PrefUtils.setTemplateReleaseVideoIsSuitableToPictorial(this, isSuitableToSynchronize);
        PrefUtils.setTemplateReleaseVideoNotSuitableReason(this, notSuitableReason);
        long videoId = getIntent().getLongExtra("editor_video_id", -1);
        // With no current draft directory the timeline is saved under id -1 instead of the editor
        // video id.
        if (TextUtils.isEmpty(DraftDataManager.getInstance().getCurrentDraftDir())) {
            videoId = -1;
        }
        DraftDataManager.getInstance().saveTimeLine(videoId, editorEngine.getTimeline(), new AiCaptionsCache(), null, true, false, true, 2,
                VideoUtils.getString(TemplateExportActivity.this, "pref_choose_resolution_ratio", "1080P"));
        super.onSaveInstanceState(outState);
    }

    /**
     * A pre-page id of "null" in any letter case is ignored, keeping the existing value.
     */
    @Override
    public void setPageId(String pagePreId) {
        if (!pagePreId.equalsIgnoreCase("null")) {
            statistics.setPrePageId(pagePreId);
        }
    }

    /**
     * Builds a new list on each call from the timeline's template captions, leaving out type-1
     * captions while AI captions are hidden; returns an empty list without an engine or timeline.
     */
    public List<BaseCaption> getCaptionListData() {
        List<BaseCaption> captionList = new ArrayList<>();
        if (editorEngine == null) {
            Debugger.error(TAG, "getCaptionListData, engine is null");
            return captionList;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            Debugger.error(TAG, "getCaptionListData, timeline is null");
            return captionList;
        }
        for (BaseCaption caption : timeline.getCaptionListWithCaptionTemplate()) {
            if (!timeline.getAiCaptionsVisible() && caption.getCaptionType() == 1) {
                continue;
            }
            captionList.add(caption);
        }
        return captionList;
    }

    /**
     * Asynchronous grab of one frame at timeStamp (timeline scale) at full timeline width; the
     * result arrives in imageGrabListener.
     */
    private void loadVideoFrameBitmap(ITimeline timeline, long timeStamp) {
        if (null == timeline) {
            Debugger.error(TAG, "loadVideoFrameBitmap, timeline is null");
            return;
        }
        timeline.grabImageFromTimelineAsync(timeStamp, timeline.getWidth(), imageGrabListener);
    }

    /**
     * Final publish step: gathers the publish form, cover and clip and caption choices into a
     * Bundle, opens the release screen and finishes with result 103. isFramePoster is 0 for a
     * custom image, 1 for a grabbed frame and 2 for a frame plus GIF.
     */
    private void publishTemplate(int isFramePoster, String posterPath, String gifPosterPagh) {
        // The loading dialog is closed first so it does not stay up when the network check below
        // stops publishing.
        dismissLoadingDialog();
        if (!NetworkUtils.isNetworkActive(this)) {
            Debugger.error(TAG, "publishTemplate, network error.");
            ScreenUtils.showToast(this, R.string.editor_music_download_failed);
            return;
        }
        if (editorEngine == null) {
            return;
        }
        Debugger.debug(TAG, "publishTemplate, poster path : " + posterPath + "; video file path : " + coverPath);
        String title = publishFragment.getTitle();
        String caption = publishFragment.getDescription();
        ArrayList<String> musicNames = publishFragment.getMusicNames();
        boolean isKeepVoice = publishFragment.isSynchronizeEnabled();
        int isSetting = publishFragment.getSettingType();
        boolean isSynchronizeToPictorial = publishFragment.isPictorialMode();
        boolean isHasSynchronizeView = publishFragment.isSettingFlagOne();
        boolean isSynchronizeSelectDefaultValue = publishFragment.isSettingFlagTwo();
        Bundle videoBundle = new Bundle();
        videoBundle.putString("videoPath", coverPath);
        // videoType 0 marks a template and 1 any other video, matching the isTemplate split in
        // onCreate.
        videoBundle.putInt("videoType", isTemplate ? 0 : 1);
        videoBundle.putString("posterPath", posterPath);
        videoBundle.putString("gifPosterPath", gifPosterPagh);
        videoBundle.putString("title", title);
        videoBundle.putString("desc", caption);
        videoBundle.putStringArrayList("musicName", musicNames);
        videoBundle.putBoolean("keepVoice", isKeepVoice);
        videoBundle.putInt("scaleType", isSetting);
        videoBundle.putBoolean("ugc_from", isUgcFrom);
        videoBundle.putInt("videoWidth", editorEngine.getVideoWidth());
        videoBundle.putInt("videoHeight", editorEngine.getVideoHeight());
        videoBundle.putBoolean("synchronizeToPictorial", isSynchronizeToPictorial);
        // Category, pictorial title, description and videoResolution are sent only when the
        // publish form asks to sync to the pictorial.
        if (isSynchronizeToPictorial) {
            String categoryTagId = publishFragment.getCategory().getId();
            String categoryTagName = publishFragment.getCategory().getName();
            String pictorialTitle = publishFragment.getPictorialTitle();
            String pictorialDescription = publishFragment.getPictorialDescription();
            String pictorialResolveTime = videoResolution;
            videoBundle.putString("classifyTagId", categoryTagId);
            videoBundle.putString("classifyTagName", categoryTagName);
            videoBundle.putString("synchronizePictorialTitle", pictorialTitle);
            videoBundle.putString("synchronizePictorialDescription", pictorialDescription);
            videoBundle.putString("videoResolution", pictorialResolveTime);
        }

        // Clip data exists only if the clip page was shown (template flow); it is serialized to
        // JSON together with the repeat flag and the count of unique clips.
        if (null != clipListFragment) {
            List<EditableClipInfo> editableClipInfoList = clipListFragment.getClipInfoList();
            boolean isrepeat = clipListFragment.isKeepRepeat();
            videoBundle.putBoolean("isrepeat", isrepeat);
            String clipJson = JsonUtil.toJson(editableClipInfoList);
            videoBundle.putString("clip", clipJson);
            int clipSize = clipListFragment.countUniqueClips(editableClipInfoList);
            videoBundle.putInt("clipSize", clipSize);
        }

        if (null != captionListFragment) {
            videoBundle.putIntegerArrayList("caption", captionListFragment.getSelectedIndexes());
        }

        videoBundle.putLong("videoDuration", videoView.getDuration());
        videoBundle.putInt("isFramePoster", isFramePoster);
        // The GIF span travels only with poster type 2.
        if (isFramePoster == 2) {
            videoBundle.putLong("gifDuration", gifDuration);
        }
        long videoId = getIntent().getLongExtra("editor_video_id", -1);
        videoBundle.putLong("videoId", videoId);
        videoBundle.putBoolean("publish", true);
        videoBundle.putString("uuid", uuid);
        videoBundle.putBoolean("isHasSynchronizeView", isHasSynchronizeView);
        videoBundle.putBoolean("synchronizeSelectDefaultValue", isSynchronizeSelectDefaultValue);
        // The timeline is handed back before finish, because finish stops and releases the engine
        // that holds it.
        IntentDataHolder.getInstance().putExtra("template_release_timeline", editorEngine.getTimeline());
        ActivityUtils.openReleaseTemplate(videoBundle);
        setResult(103);
        finish();
    }

    /**
     * Joins each selected clip as sourceIndex*selectedIndex with "||" between entries; selections
     * (2,0) and (5,1) give "2*0||5*1", and no selection gives "".
     */
    private String buildClipInfoString() {
        StringBuilder clipInfoBuild = new StringBuilder();
        List<ExtractClipData> clipData = clipListFragment.getSelectedClips();
        for (int i = 0; i < clipData.size(); i++) {
            clipInfoBuild.append(clipData.get(i).getSourceIndex()).append("*").append(clipData.get(i).getSelectedIndex());
            if (i != clipData.size() - 1) {
                clipInfoBuild.append("||");
            }
        }
        return clipInfoBuild.toString();
    }

    /**
     * Resolves the selected caption indexes against getCaptionListData, dropping indexes past its
     * end, then joins in*out times divided by 1000 with "||"; a caption from 2,000,000 to
     * 3,500,000 gives "2000*3500".
     */
    private String buildCaptionTimeString() {
        StringBuilder captionInfoBuild = new StringBuilder();
        List<BaseCaption> selectedCaption = new ArrayList<>();
        for (int i = 0; i < captionListFragment.getSelectedIndexes().size(); i++) {
            List<BaseCaption> allCaption = getCaptionListData();
            if (captionListFragment.getSelectedIndexes().get(i) < allCaption.size()) {
                selectedCaption.add(allCaption.get(captionListFragment.getSelectedIndexes().get(i)));
            }
        }
        for (int i = 0; i < selectedCaption.size(); i++) {
            captionInfoBuild.append(selectedCaption.get(i).getInTime() / 1000).append("*").append(selectedCaption.get(i).getOutTime() / 1000);
            if (i != selectedCaption.size() - 1) {
                captionInfoBuild.append("||");
            }
        }
        return captionInfoBuild.toString();
    }

    /**
     * Moves the flow one step forward from the top fragment: clip page to caption page (or publish
     * if there are no captions), caption page to publish, and from publish starts cover
     * preparation and publishing.
     */
    private void onDoneClicked() {
        progressController.setPlaying(true);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (null == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Caption page is skipped when the timeline has no captions after the AI-caption filter.
        if (currentFragment instanceof TemplateClipListFragment) {
            reportDurationStatistics("replace_page", "next");
            transaction.hide(currentFragment);
            if (getCaptionListData().size() > 0) {
                showCaptionListFragment(transaction);
            } else {
                showPublishFragment(transaction);
            }
            reportReplaceClick("next", buildClipInfoString(), "", 0);
        } else if (currentFragment instanceof TemplateCaptionListFragment) {
            reportDurationStatistics("subtitle_page", "next");
            transaction.hide(currentFragment);
            progressController.setVisibility(View.GONE);
            showPublishFragment(transaction);
            reportSubtitleClick("next", buildCaptionTimeString(), "", 0, "");
        } else if (currentFragment instanceof TemplatePublishFragment) {
            if (editorEngine == null) {
                return;
            }
            reportDurationStatistics("release_page", "next");

            // Captured locally so the GIF callbacks below use the same timeline when they call
            // prepareCover.
            ITimeline timeline = editorEngine.getTimeline();
            // Cleared so a publish without a GIF cover does not send the path from an earlier
            // attempt.
            gifPosterPath = null;
            // GIF path: frames are generated from the current position over gifDuration, converted
            // to a GIF, and only then does cover preparation continue; the loading dialog stays up
            // meanwhile.
            if (publishFragment.isGifCoverSelected() && gifAvailable) {
                showLoadingDialog();
                ConvertGifUtil.getInstance().setGenerateBitmapResultCallback(new ConvertGifUtil.GenerateBitmapResultCallback() {

                    @Override
                    public void onBitmapGenerated(List<Bitmap> bitmaps, int height) {
                        ConvertGifUtil.getInstance().convertToGif(bitmaps, height);
                    }

                    @Override
                    public void onGifGenerated(String gifPath) {
                        gifPosterPath = gifPath;
                        prepareCover(timeline, true);
                    }

                    @Override
                    public void onGifFailed(String path) {
                        // On GIF failure only the dialog closes, so publishing stops and the user
                        // can press done again.
                        dismissLoadingDialog();
                    }
                });
                ConvertGifUtil.getInstance().generateBitmaps(timeline, progressController.getCurProgress() * 1000, gifDuration);
            } else {
                prepareCover(timeline, false);
            }
        }
    }

    private void showLoadingDialog() {
        loadingDialog = CustomDialogHelper.createLoadingDialog(this,
                getResources().getString(R.string.music_picker_loading),
                null);
        loadingDialog.show();
    }

    /**
     * Dismisses only while the dialog is showing and the activity is alive; the field is cleared
     * in every case so the next publish creates a new dialog.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Stores the GIF flag for imageGrabListener, then either grabs a frame at the current position
     * (frame or GIF cover, or no custom path) or publishes at once with the custom image as poster
     * type 0.
     */
    private void prepareCover(ITimeline timeline, boolean isFramePoster) {
        isGifPoster = isFramePoster;
        if (publishFragment.isVideoFrameSelected() || publishFragment.isGifCoverSelected() || TextUtils.isEmpty(publishFragment.getCoverPath())) {
            loadVideoFrameBitmap(timeline, progressController.getCurProgress() * 1000);
        } else {
            publishTemplate(0, publishFragment.getCoverPath(), "");
        }
    }

    /**
     * Moves the flow one step back, mirroring onDoneClicked; leaving the first page of the flow
     * hands the timeline back and finishes.
     */
    private void onExitClicked() {
        if (null != handler) {
            handler.removeCallbacks(gifPlayRunnable);
        }
        // Shows the video again in place of any poster image before the page changes.
        setPosterView(true, null);
        progressController.setPlaying(true);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (null == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current fragment is hidden in every branch; for finishing branches the transaction
        // is not committed.
        transaction.hide(currentFragment);
        if (currentFragment instanceof TemplateClipListFragment) {
            reportDurationStatistics("replace_page", "exit");
            // Set before finish so the pause that follows skips the "home_out" duration report.
            isExiting = true;
            IntentDataHolder.getInstance().putExtra("template_release_timeline", editorEngine.getTimeline());
            finish();
        } else if (currentFragment instanceof TemplateCaptionListFragment) {
            reportDurationStatistics("subtitle_page", "exit");
            showClipListFragment(transaction);
        } else if (currentFragment instanceof TemplatePublishFragment) {
            reportDurationStatistics("release_page", "exit");
            // For templates the progress bar comes back and the caption or clip page is shown by
            // the same caption-count rule as going forward; non-templates began on this page, so
            // back finishes.
            if (isTemplate) {
                progressController.setVisibility(View.VISIBLE);
                if (getCaptionListData().size() > 0) {
                    showCaptionListFragment(transaction);
                } else {
                    showClipListFragment(transaction);
                }
            } else {
                isExiting = true;
                IntentDataHolder.getInstance().putExtra("template_release_timeline", editorEngine.getTimeline());
                finish();
            }
        }
    }

    /**
     * Puts the clip page on top, creating the fragment on first use and showing the kept instance
     * later, then restarts the page timer and reports page entry.
     */
    private void showClipListFragment(FragmentTransaction transaction) {
        titleView.setText(R.string.make_same_video_media_replace_select);
        doneButton.setText(R.string.picker_activity_text_pick_done);
        int textPadding = (int) getResources().getDimension(R.dimen.template_export_next_button_icon_text_padding);
        doneButton.setPadding(textPadding, 0, textPadding, 0);
        doneButton.setClickable(true);
        doneButton.setEnabled(true);
        doneButton.setBackgroundResource(R.drawable.editor_compile_button_background);
        if (clipListFragment == null) {
            clipListFragment = TemplateClipListFragment.newInstance();
            clipListFragment.setEditorEngine(editorEngine);
            // The clip fragment controls whether done is clickable; this listener changes
            // clickability and background but not the enabled state.
            clipListFragment.setDoneStateChangeListener(new TemplateClipListFragment.OnDoneStateChangeListener() {
                @Override
                public void onDoneStateChanged(boolean ableClick) {
                    Debugger.debug(TAG, "onStateChange, click able : " + ableClick);
                    doneButton.setClickable(ableClick);
                    doneButton.setBackgroundResource(ableClick ? R.drawable.editor_compile_button_background : R.drawable.template_export_next_normal_bg);
                }
            });
            transaction.add(R.id.container, clipListFragment, CLIP_FRAGMENT_TAG);
        } else {
            transaction.show(clipListFragment);
        }
        currentFragmentTag = CLIP_FRAGMENT_TAG;
        // commitAllowingStateLoss lets the switch go through even when the state was already
        // saved, at the cost of that switch not being in the saved state.
        transaction.commitAllowingStateLoss();
        pageStartTime = System.currentTimeMillis();
        String prePageId = statistics.getPrePageId();
        // When no previous page id arrived, CompileActivity's simple name is used as the previous
        // page for statistics.
        if (TextUtils.isEmpty(prePageId) || prePageId.equalsIgnoreCase("null")) {
            statistics.setPrePageId(CompileActivity.class.getSimpleName());
        }
        reportPageEnter("replace_page");
    }

    /**
     * Concatenates the clips of each video track in track order; a null track ends the loop and
     * returns the clips collected so far.
     */
    private List<IVideoClip> getClipListData() {
        List<IVideoClip> clipList = new ArrayList<>();
        if (editorEngine == null) {
            Debugger.error(TAG, "getClipListData, engine is null");
            return clipList;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            Debugger.error(TAG, "getClipListData, timeline is null");
            return clipList;
        }
        if (timeline.getVideoTrackCount() <= 0) {
            Debugger.error(TAG, "getClipListData, video track count error.");
            return clipList;
        }
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(i);
            if (null == videoTrack) {
                Debugger.error(TAG, "getClipListData, video track is null");
                return clipList;
            }
            clipList.addAll(videoTrack.getClipList());
        }
        return clipList;
    }

    /**
     * True when any track after track 0 has at least one clip; track 0 is not checked.
     */
    public boolean hasOverlayClips() {
        if (editorEngine == null) {
            Debugger.error(TAG, "hasClipPip, engine is null");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            Debugger.error(TAG, "hasClipPip, timeline is null");
            return false;
        }
        for (int i = 1; i < timeline.getVideoTrackCount(); i++) {
            if (null != timeline.getVideoTrack(i) && null != timeline.getVideoTrack(i).getClipList()
                    && timeline.getVideoTrack(i).getClipList().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a selected clip from the clip page lies on a track after track 0, matched by track
     * index and by position within that track's clip list.
     */
    public boolean hasSelectedOverlayClip() {
        if (editorEngine == null) {
            Debugger.error(TAG, "hasClipPip, engine is null");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            Debugger.error(TAG, "hasClipPip, timeline is null");
            return false;
        }
        List<ExtractClipData> selectedClipData = new ArrayList<>();
        // Without the clip fragment the selection list stays empty and the result is false.
        if (null != clipListFragment) {
            selectedClipData = clipListFragment.getSelectedClips();
        }
        for (int track = 1; track < timeline.getVideoTrackCount(); track++) {
            if (null == timeline.getVideoTrack(track) || null == timeline.getVideoTrack(track).getClipList()
                    || timeline.getVideoTrack(track).getClipList().size() <= 0) {
                continue;
            }
            List<IVideoClip> clipList = timeline.getVideoTrack(track).getClipList();
            for (int i = 0; i < clipList.size(); i++) {
                for (ExtractClipData clipData : selectedClipData) {
                    if (clipData.getTrackIndex() == track && clipData.getSourceIndex() == i) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks each clip on each video track and returns true at the first one whose transform
     * changed.
     */
    public boolean hasClipTransformChanged() {
        if (editorEngine == null) {
            Debugger.error(TAG, "hasClipPip, engine is null");
            return false;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            Debugger.error(TAG, "hasClipPip, timeline is null");
            return false;
        }
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            if (null == timeline.getVideoTrack(i) || null == timeline.getVideoTrack(i).getClipList()) {
                continue;
            }
            for (IVideoClip clip : timeline.getVideoTrack(i).getClipList()) {
                if (clip.isClipTransformChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts the caption page on top, creating the fragment on first use, then restarts the page
     * timer and reports page entry.
     */
    private void showCaptionListFragment(FragmentTransaction transaction) {
        titleView.setText(R.string.make_same_video_word_replace_select);
        doneButton.setText(R.string.picker_activity_text_pick_done);
        int textPadding = (int) getResources().getDimension(R.dimen.template_export_next_button_icon_text_padding);
        doneButton.setPadding(textPadding, 0, textPadding, 0);
        doneButton.setClickable(true);
        doneButton.setEnabled(true);
        doneButton.setBackgroundResource(R.drawable.editor_compile_button_background);
        if (captionListFragment == null) {
            captionListFragment = TemplateCaptionListFragment.newInstance();
            captionListFragment.setEditorEngine(editorEngine);
            transaction.add(R.id.container, captionListFragment, CAPTION_FRAGMENT_TAG);
        } else {
            transaction.show(captionListFragment);
        }
        currentFragmentTag = CAPTION_FRAGMENT_TAG;
        transaction.commitAllowingStateLoss();
        pageStartTime = System.currentTimeMillis();
        reportPageEnter("subtitle_page");

    }

    /**
     * Puts the publish page on top with the progress bar hidden. On first creation done stays
     * disabled until the fragment reports the form publishable; on later shows done follows
     * whether a title is set and the poster view and fragment position are restored.
     */
    private void showPublishFragment(FragmentTransaction transaction) {
        progressController.setVisibility(View.GONE);
        titleView.setText(R.string.make_same_video_template_publish);
        doneButton.setText(R.string.make_same_video_template_publish);
        int textPadding = (int) getResources().getDimension(R.dimen.editor_button_icon_text_padding);
        doneButton.setPadding(textPadding, 0, textPadding, 0);
        if (publishFragment == null) {
            long curProgress = progressController != null ? progressController.getCurProgress() : 0;
            publishFragment = TemplatePublishFragment
                    .newInstance(uuid, curProgress * 1000, isTemplate, isSuitableToSynchronize, notSuitableReason);

            publishFragment.setUnHandlerListener(new TemplatePublishFragment.UnHandlerListener() {
                @Override
                public void onUnhandled() {
                    if (null != handler) {
                        handler.removeCallbacks(gifPlayRunnable);
                    }
                }
            });
            publishFragment.setTouchEndListener(new TemplateExtractHighlightSpanView.OnTouchEndListener() {
                @Override
                public void onTouchStart(int height) {
                    // Touch on the span view stops the GIF preview so it does not play while the
                    // span is being dragged.
                    stopGifAnimation();
                }

                @Override
                public void onTouchEnd(int width) {
                    // Converts the final span width in pixels to a duration through ZoomUtil; that
                    // duration becomes gifDuration for both preview and GIF generation.
                    long duration = ZoomUtil.getInstance().pixelsToScaledTime(width);
                    gifDuration = duration;
                    startGifAnimation(duration);
                }

                @Override
                public void onWidthChanged(int width) {

                }
            });
            publishFragment.setEditorEngine(editorEngine);
            doneButton.setClickable(false);
            doneButton.setEnabled(false);
            publishFragment.setPublishStateChangeListener(new TemplatePublishFragment.OnPublishStateChangeListener() {

                @Override
                public void onPublishStateChanged(boolean ableClick) {
                    Debugger.debug(TAG, "onStateChange, click able : " + ableClick);
                    doneButton.setClickable(ableClick);
                    doneButton.setEnabled(ableClick);
                    doneButton.setBackgroundResource(ableClick ? R.drawable.editor_compile_button_background : R.drawable.template_export_next_normal_bg);
                }

                @Override
                public void onCoverChanged(boolean hasCover, String path) {
                    setPosterView(hasCover, path);
                }

                @Override
                public void onScrollPositionChanged(long durStamp) {
                    // lastPublishProgress is recorded only when no GIF is possible. onGifCoverUnavailable
                    // then keeps the last such value.
                    if (!gifAvailable) {
                        lastPublishProgress = durStamp;
                    }
                    // durStamp is in timeline scale, so dividing by 1000 gives the controller
                    // position; the clip selection then follows the new position.
                    progressController.seekTo((int) (durStamp / 1000));
                    if (clipListFragment != null) {
                        clipListFragment.selectClipAtTime(progressController.getCurProgress());
                    }
                }

                @Override
                public void onGifCoverUnavailable() {
                    savedProgress = lastPublishProgress;
                }
            });
            transaction.add(R.id.container, publishFragment, PUBLISH_FRAGMENT_TAG);
        } else {
            transaction.show(publishFragment);
            boolean ableClick = !TextUtils.isEmpty(publishFragment.getTitle());
            doneButton.setClickable(ableClick);
            doneButton.setEnabled(ableClick);
            doneButton.setBackgroundResource(ableClick ? R.drawable.editor_compile_button_background : R.drawable.template_export_next_normal_bg);
            setPosterView(publishFragment.isVideoFrameSelected(), publishFragment.getCoverPath());
            publishFragment.seekToPosition(progressController.getCurProgress() * 1000);
        }
        currentFragmentTag = PUBLISH_FRAGMENT_TAG;
        transaction.commitAllowingStateLoss();

        // The check runs after the commit; a selected overlay clip makes the fragment refresh its
        // settings unless the setting type is already 1.
        boolean hasSelectedOverlayClip = hasSelectedOverlayClip();
        if (hasSelectedOverlayClip && publishFragment.getSettingType() != 1) {
            publishFragment.refreshSettingFragment();
        }

        pageStartTime = System.currentTimeMillis();
        reportPageEnter("release_page");
    }

    /**
     * A GIF needs a timeline of at least 500,000 in timeline scale; onCreate stores the result in
     * gifAvailable, and a missing engine or timeline counts as too short.
     */
    public boolean isTimelineLongEnough() {
        if (editorEngine == null) {
            return false;
        }
        ITimeline mTimeline = editorEngine.getTimeline();
        if (mTimeline == null) {
            return false;
        }
        final int MIN_TIMELINE_DURATION = 500 * 1000;
        return mTimeline.getDuration() >= MIN_TIMELINE_DURATION;

    }

    public boolean isGifEnabled() {
        return gifAvailable;
    }

    /**
     * Starts a looping preview of the GIF span by seeking the video view frame by frame; it does
     * nothing without GIF support and first removes any running loop.
     */
    public void startGifAnimation(long duration) {
        if (handler == null) {
            return;
        }
        if (!gifAvailable) {
            return;
        }
        handler.removeCallbacks(gifPlayRunnable);
        Debugger.debug(TAG, "\u751f\u6210gif...duration  " + duration + "mController.getCurProgress()=" + progressController.getCurProgress());
        long startTime = progressController.getCurProgress();
        // The start offsets cancel, so the span is duration / 1000 in controller units; the
        // default 1,000,000 gives 1000, which is not below 1000 and gets 10 frames of 100.
        long animationSpanTime = (startTime + duration / 1000L) - startTime;
        // Spans under 1000 use 5 frames instead of 10; a span of 800 gives a frame step of 160.
        if (animationSpanTime < 1000L) {
            gifFramesLeft = 5;
            gifFrameCount = gifFramesLeft;
        } else {
            gifFramesLeft = 10;
            gifFrameCount = gifFramesLeft;
        }
        gifFrameDuration = animationSpanTime / gifFramesLeft;
        gifCurrentTime = startTime;
        gifStartTime = startTime;
        handler.post(gifPlayRunnable);
    }

    public long getGifDuration() {
        return gifDuration;
    }

    public void stopGifAnimation() {
        if (handler != null) {
            handler.removeCallbacks(gifPlayRunnable);
        }
    }

    /**
     * Each run advances by one frame step and seeks the video view; while frames remain it counts
     * one down and reposts after one step, otherwise it rewinds to the start, refills the count
     * and reposts at once. It runs until the handler callbacks are removed.
     */
    private final Runnable gifPlayRunnable = new Runnable() {

        @Override
        public void run() {
            gifCurrentTime += gifFrameDuration;
            Debugger.debug(TAG, "finalTempTiem   " + gifCurrentTime);
            videoView.seekTo((int) gifCurrentTime);
            if (gifFramesLeft > 0) {
                gifFramesLeft--;
                handler.postDelayed(gifPlayRunnable, gifFrameDuration);
            } else {
                gifCurrentTime = gifStartTime;
                gifFramesLeft = gifFrameCount;
                handler.post(gifPlayRunnable);
            }
        }
    };

    /**
     * Set in onCreate only when no GIF is possible; otherwise it stays null.
     */
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Shows the video for frame posters or an empty path; otherwise sizes the poster to the video
     * view's current size, hides the video and loads the image.
     */
    private void setPosterView(boolean isFramePoster, String posterPath) {
        if (isFramePoster) {
            posterImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(posterPath)) {
                if (posterImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    Debugger.debug(TAG, "setPoster, video size : " + videoView.getWidth() + ", " + videoView.getHeight());
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) posterImage.getLayoutParams();
                    layoutParams.width = videoView.getWidth();
                    layoutParams.height = videoView.getHeight();
                    posterImage.setLayoutParams(layoutParams);
                }
                videoView.setVisibility(View.GONE);
                posterImage.setVisibility(View.VISIBLE);
                // A signature from the current time makes the loader treat each call as new, so a
                // cover rewritten at the same path is loaded again.
                ImageLoader.getInstance().loadWithSignature(this, posterPath, posterImage, String.valueOf(System.currentTimeMillis()));
            } else {
                posterImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports entry to a page with per-clip media types and durations joined by "||"; an image of
     * 3,000,000 and a video of 5,000,000 give "image||video" and "3000||5000".
     */
    private void reportPageEnter(String pageType) {
        StringBuilder mediaType = new StringBuilder();
        StringBuilder mediaLength = new StringBuilder();
        List<IVideoClip> clipList = getClipListData();
        for (int i = 0; i < clipList.size(); i++) {
            mediaType.append(clipList.get(i).isImage() ? imageMediaType : videoMediaType);
            mediaLength.append(clipList.get(i).getDuration() / 1000);
            if (i != clipList.size() - 1) {
                mediaType.append("||");
                mediaLength.append("||");
            }
        }
        StatisticsEvent event = statistics.createEvent("enter");
        event.putParam("page_source", pageType)
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("media_type", mediaType.toString())
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("clip_cnt", String.valueOf(clipList.size()))
                .putParam("clip_duration", mediaLength.toString())
                .putParam("subtitle_cnt", String.valueOf(getCaptionListData().size()));
        // Submit-option fields are added only on the publish page; the option exists for user type
        // 1 outside overseas regions, and it is on when no not-suitable reason was passed.
        if (PUBLISH_FRAGMENT_TAG.equals(currentFragmentTag)) {
            boolean hasSubmitOption = false;
            if (1 == UserInfoHelper.getInstance().getUserInfo().getUserType() && !SystemUtils.isOverseaUser()) {
                hasSubmitOption = true;
            }
            event.putParam("have_submit_option", String.valueOf(hasSubmitOption));
            if (hasSubmitOption) {
                boolean hasSubmitOffReason = notSuitableReason != -1;
                event.putParam("is_submit_on", String.valueOf(!hasSubmitOffReason));
                if (hasSubmitOffReason) {
                    event.putParam("submit_off_reason", String.valueOf(notSuitableReason));
                }

            }
        }
        if (editorEngine != null && editorEngine.getTimeline() != null) {
            event.putParam("media_duration", String.valueOf(editorEngine.getTimeline().getDuration() / 1000));
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Sends a play event with the current page name, the given operation type and the current
     * controller position.
     */
    private void reportPlayStatistics(String operType) {
        String pageSource = "";
        switch (currentFragmentTag) {
            case CLIP_FRAGMENT_TAG:
                pageSource = "replace_page";
                break;
            case CAPTION_FRAGMENT_TAG:
                pageSource = "subtitle_page";
                break;
            case PUBLISH_FRAGMENT_TAG:
                pageSource = "release_page";
                break;
            default:
                pageSource = "";
                break;
        }
        StatisticsEvent event = statistics.createEvent("play");
        event.putParam("page_source", pageSource)
                .putParam("oper_type", operType)
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("video_time", String.valueOf(progressController.getCurProgress()));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * page_duration is the milliseconds since pageStartTime, so its value depends on the timer
     * being reset on each page switch.
     */
    private void reportDurationStatistics(String pageType, String operType) {
        StatisticsEvent event = statistics.createEvent("duration");
        event.putParam("page_source", pageType)
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("oper_type", operType)
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("page_duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Public reporter for clip-page clicks; itemTime is divided by 1000 before sending.
     */
    public void reportReplaceClick(String itemName, String itemDetail, String timbreName, long itemTime) {
        StatisticsEvent event = statistics.createEvent("replace_click");
        event.putParam("item_id", itemName)
                .putParam("item_detail", itemDetail)
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("position", timbreName)
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("item_time", String.valueOf(itemTime / 1000));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Public reporter for caption-page clicks; itemTime is divided by 1000 and isClick is sent as
     * is_complete.
     */
    public void reportSubtitleClick(String itemName, String itemDetail, String timbreName, long itemTime, String isClick) {
        StatisticsEvent event = statistics.createEvent("subtitle_click");
        event.putParam("item_id", itemName)
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("item_detail", itemDetail)
                .putParam("position", timbreName)
                .putParam("is_complete", isClick)
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("video_time", String.valueOf(itemTime / 1000));
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * is_submit_on is added only for a non-empty switch value; when a region is set, a second
     * item_id naming the domestic or overseas switch is put after the given one.
     */
    public void reportReleaseClick(String itemName, String markSwitch, String onOffSwitch) {
        StatisticsEvent event = statistics.createEvent("release_click");
        event.putParam("item_id", itemName)
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("setup_value", markSwitch);
        if (!TextUtils.isEmpty(onOffSwitch)) {
            event.putParam("is_submit_on", onOffSwitch);
        }
        if (!TextUtil.isEmpty(SystemUtils.getRegion())) {
            if (!SystemUtils.isOverseaUser()) {
                event.putParam("item_id", "switch_domestic");
            } else {
                event.putParam("item_id", "switch_overseas");
            }
        }
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * Reports a timeline position divided by 1000, with oper_type "1" for play and "2" otherwise.
     */
    public void reportTimelineOper(long time, boolean isPlay) {
        StatisticsEvent event = statistics.createEvent("timeline_oper");
        event.putParam("video_time", String.valueOf(time / 1000))
                .putParam("page_type", isTemplate ? "template_page" : "tutorial_page")
                .putParam("is_ugc_activity", String.valueOf(isUgcFrom))
                .putParam("oper_type", isPlay ? "1" : "2");
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * System back follows the same one-step-back flow as the action bar back button.
     */
    @Override
    public void onBackPressed() {
        onExitClicked();
    }

    @Override
    public void onClick(View v) {
        if (R.id.action_bar_done == v.getId()) {
            onDoneClicked();
        } else if (R.id.action_bar_back == v.getId()) {
            onExitClicked();
        }
    }

    /**
     * Releases the GIF converter, then the engine unless finish already released it and set the
     * field to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConvertGifUtil.getInstance().release();
        if (null != editorEngine) {
            editorEngine.stop();
            editorEngine.releaseContext(this);
            editorEngine = null;
        }
    }
}
