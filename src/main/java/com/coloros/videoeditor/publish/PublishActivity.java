/*
 * Runs the screen where a signed-in user adds a short description to an edited video and publishes
 * it under a topic tag. onCreate binds the views and reads the launch extras: video path, tag,
 * task and activity ids, and statistics data. It then reports an enter event and fetches the task
 * config, which decides whether the sync-to-pictorial setting fragment is added. The publish
 * button builds a TaskPublishToPictorialInfo and hands the video, cover and description to an
 * UploadFileLoader. Its progress drives UploadVideoFileListener, and its success or failure
 * callbacks reset the dialog and then navigate onward or show a toast. onResume re-checks login,
 * which can finish the screen, and onDestroy deletes the cover image and temporary video copy.
 */
package com.coloros.videoeditor.publish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.networklib.callback.ProgressListener;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.VideoPlayActivity;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.publish.pojo.release.TaskPublishToPictorialInfo;
import com.coloros.videoeditor.publish.pojo.release.VideoInfos;
import com.coloros.videoeditor.repository.PublishRepository;
import com.coloros.videoeditor.ui.webview.SoloopWebExtActivity;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatManager;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.bean.GlobalStatisticBean;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.PublishPageStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the back, publish, play and cancel views, and as the
 * listener UploadFileLoader calls when an upload succeeds or fails.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, UploadFileLoader.OnUploadListener {
    /**
     * Fixed location of the cover image. loadPreviewCover decodes it, the upload sends its path as
     * the image and download URL, and onDestroy deletes it.
     */
    public static final String TOPIC_IMAGE_PATH = FileUtil.getExternalFilesDirPath() + File.separator + "publish_topic.png";

    /**
     * Upper bound on description length, enforced by the LengthFilter and shown in the counter.
     */
    private static final int TOPIC_MAX_COUNT = 40;

    private static final String TAG = "PublishActivity";

    /**
     * File name of the private copy made when the video arrives as a content URI; resolveVideoFile
     * writes it under the app files directory and deleteTempVideo removes it.
     */
    private static final String UPLOAD_VIDEO_TEMP_PATH = "upload_publish_temp_video.mp4";

    private ImageView backButton;

    private SuitableSizeG2TextView publishButton;

    private RoundImageView previewCover;

    private ImageView playButton;

    private Dialog uploadingDialog;

    private TextView uploadingText;

    private RoundProgressView uploadProgressBar;

    private Bitmap previewBitmap;

    /**
     * Path or content URI taken from output_video_path; setVideoPath keeps it non-null, using an
     * empty string when the extra is missing.
     */
    private String videoPath;

    /**
     * Holds the cover image path set by loadPreviewCover, not a video path.
     */
    private String previewVideoPath;

    /**
     * Sent unchanged as the video URL in the pictorial request body.
     */
    private String absoluteVideoPath;

    private String taskId;

    private String activityId;

    private String statisticsActionId;

    private String playDuration;

    /**
     * Topic tag normalized by setPublishTag to start with '#', or just "#" when no tag was passed.
     */
    private String tag2;

    private String topicSource;

    /**
     * Zero when the extra is absent; statistics send the string "null" unless it is positive.
     */
    private long videoId;

    private String templateId;

    private String cameraStartFrom;

    /**
     * Width and height default to 720 and 1080 when the extras are missing and are passed to
     * queryCloudUrl.
     */
    private int videoWidth;

    private int videoHeight;

    private String activityUrl;

    private EditText editText;

    private SuitableSizeG2TextView tagTextView, wordCountText;

    private View splitLine;

    private Fragment settingFragment;

    private UploadFileLoader uploadFileLoader;

    private UploadVideoFileListener uploadFileListener;

    /**
     * Local file whose existence and length gate the progress listener and the size fields of the
     * request.
     */
    private File videoFile;

    /**
     * Lets only the first not-logged-in result start a login request; any later not-logged-in
     * result finishes the activity.
     */
    private boolean firstLoginCheck = true;

    private TextView uploadingCancel;

    /**
     * Collects the login-check subscription so onDestroy can dispose it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private boolean suitableToSynchronize;

    /**
     * Passed to PublishSettingFragment.newInstance together with suitableToSynchronize; -1 when
     * the extra is absent.
     */
    private int notSuitableReason = -1;

    /**
     * Starts from the task config, is overwritten with the setting fragment's switch state before
     * publishing and reporting, and decides whether the pictorial request body is filled.
     */
    private boolean turnOnByDefault;

    private boolean showButton;

    private String pictorialTitle, pictorialContent;

    /**
     * Stays 0 unless the config supplies it; compared against the installed pictorial version
     * before the setting fragment is shown.
     */
    private int minVersion;

    private GlobalStatisticBean globalStatisticBean;

    private String publishActionId;

    private PublishPageStatistics pageStatistics;

    /**
     * Added by checkLoginStatus only after the first login request, so the result of that request
     * decides whether the screen stays open.
     */
    private UserInfoHelper.OnUserInfoStatusChangeListener userInfoListener = (loginSuccess, userInfo)
            -> onLoginStateChanged(loginSuccess, userInfo);

    /**
     * A failed or abandoned login closes the screen, while a successful one leaves it as it is.
     */
    private void onLoginStateChanged(boolean loginSuccess, UserInfo userInfo) {
        Debugger.logDebug("PublishActivity", "login result, isLogin: " + loginSuccess);
        if (!loginSuccess) {
            finish();
        }
    }

    public PublishActivity() {
        super();
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        setContentView(R.layout.activity_publish);
        // Order matters: pageStatistics must exist before reportEnterEvent, views must be bound
        // before readIntentExtras writes the tag and cover into them, and activityId and taskId
        // must be read before loadTaskConfig sends them.
        initStatistics();
        initViews();
        readIntentExtras();
        reportEnterEvent();
        loadTaskConfig();
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login screen re-evaluates the status
        // through firstLoginCheck.
        checkLoginStatus();
        // The window starts with the keyboard hidden; focusing the description and asking for the
        // soft input here brings it up each time the screen is resumed.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null when no decor view has been created yet, so the keyboard is
        // hidden only when a window token exists.
        View view = getWindow().peekDecorView();
        if (view != null && null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initStatistics() {
        pageStatistics = new PublishPageStatistics();
        pageStatistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());

        // Looks up the channel recorded under this class name so the page statistics carry the
        // previous page id, which may be null.
        final String prevPageId = StatManager.getInstance().getChannelOrNull(getClass().getSimpleName());
        pageStatistics.setPrePageId(prevPageId);
    }

    /**
     * 初始化View。
     */
    private void initViews() {
        backButton = findViewById(R.id.publish_back);
        backButton.setOnClickListener(this);
        publishButton = findViewById(R.id.publish_button);
        publishButton.setOnClickListener(this);
        previewCover = findViewById(R.id.publish_video_preview_cover);
        playButton = findViewById(R.id.publish_video_preview_play_button);
        playButton.setOnClickListener(this);

        tagTextView = findViewById(R.id.publish_tag_text_view);
        wordCountText = findViewById(R.id.publish_word_count);
        editText = findViewById(R.id.publish_edit_text);

        splitLine = findViewById(R.id.split_line);

        // The first filter drops an input that is exactly a single newline, so the Enter key adds
        // no line break; text containing newlines among other characters passes through. The
        // LengthFilter then caps the text at TOPIC_MAX_COUNT characters.
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                            int dstart, int dend) {
                        return source.toString().contentEquals("\n") ? "" : source;
                    }
                }, new InputFilter.LengthFilter(TOPIC_MAX_COUNT)});

        //发布描述默认获取焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For a 12-character description the counter reads "12/40"; in an RTL layout the
                // parts are swapped to "40/12" so the numbers still read left to right.
                String text = s.length() + "/" + TOPIC_MAX_COUNT;
                //RTL布局下，文字应该按照阿拉伯数字的排列方式：从左往右
                if (ScreenUtils.isLayoutRtl(PublishActivity.this)) {
                    text = TOPIC_MAX_COUNT + "/" + s.length();
                }
                wordCountText.setText(text);
                if (s.length() == TOPIC_MAX_COUNT) {
                    Debugger.logDebug(TAG, "description count is default count");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The upload dialog is built once here and reused by every publish attempt; resetUploadUi
        // returns it to 0% after each attempt.
        initUploadDialog();
    }

    @SuppressLint("CheckResult")
    private void loadTaskConfig() {
        Debugger.logDebug(TAG, "getTaskConfig ,mPublishActivityId =" + activityId + ", mPublishTaskId =" + taskId);
        PublishRepository.getInstance()
                .queryPublishData(activityId, taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> handleTaskConfig(o),
                        o -> handleTaskError(o));
    }

    /**
     * Reads only the five known keys; absent keys keep their defaults of false, null or 0.
     * Boolean.parseBoolean yields true only for "true" in any case, and minVersion must be a
     * decimal integer string. With showButton "true" and minVersion "3", the fragment appears only
     * if the pictorial app is at least version 3.
     */
    private void handleTaskConfig(Map<String, String> taskConfigMap) {
        if (taskConfigMap != null) {
            Debugger.logDebug(TAG, "getTaskConfig ,taskConfigMap =" + taskConfigMap);
            for (String key : taskConfigMap.keySet()) {  //判断key值
                if (TextUtils.equals(key, "showButton")) {
                    showButton = Boolean.parseBoolean(taskConfigMap.get(key));
                }
                if (TextUtils.equals(key, "turnOnByDefault")) {
                    turnOnByDefault = Boolean.parseBoolean(taskConfigMap.get(key));
                }
                if (TextUtils.equals(key, "pictorialTitle")) {
                    pictorialTitle = taskConfigMap.get(key);
                }
                if (TextUtils.equals(key, "pictorialContent")) {
                    pictorialContent = taskConfigMap.get(key);
                }
                if (TextUtils.equals(key, "minVersion")) {
                    String minVersionStr = taskConfigMap.get(key);
                    if (minVersionStr != null) {
                        minVersion = Integer.parseInt(minVersionStr);
                    }
                }
            }
            if (showButton && TripartiteApplicationUtils.isPictorialVersionAtLeast(PublishActivity.this, minVersion)) {
                //发布页增加同步提示
                settingFragment = getSupportFragmentManager().findFragmentByTag(PublishSettingFragment.class.getName());
                if (settingFragment == null) {
                    settingFragment = PublishSettingFragment.newInstance(turnOnByDefault, pictorialTitle,
                            pictorialContent, suitableToSynchronize, notSuitableReason);
                }
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.setting_fragment, settingFragment, PublishSettingFragment.class.getName())
                        .commit();
                splitLine.setVisibility(View.VISIBLE);
            } else {
                splitLine.setVisibility(View.GONE);
            }
        }
    }

    private void handleTaskError(Throwable throwable) {
        Debugger.logError(TAG, "UploadTaskVideoInfo, fail: msg = " + throwable.getMessage());
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    @Override
    protected void onDestroy() {
        // Removes the cover image and any temporary video copy; the subscription disposal only
        // applies to the login check held in disposables.
        super.onDestroy();
        deleteVideoFile();
        deleteTempVideo();
        if (uploadFileLoader != null) {
            uploadFileLoader = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    private void initUploadDialog() {
        // Inflates the progress layout without a parent, then sizes it through explicit layout
        // params when adding it to a transparent-background dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.uploading_layout, null, false);
        uploadingText = view.findViewById(R.id.uploading_text);
        uploadProgressBar = view.findViewById(R.id.uploading_process_bar);
        uploadingCancel = view.findViewById(R.id.uploading_cancel);
        uploadingCancel.setOnClickListener(this);
        uploadingDialog = new Dialog(this);
        uploadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.publish_page_uploading_dialog_layout_width),
                getResources().getDimensionPixelSize(R.dimen.publish_page_uploading_dialog_layout_height));
        uploadingDialog.addContentView(view, params);
        uploadingDialog.setCanceledOnTouchOutside(false);
        // Consumes back key events with no repeat so a back press does not close the dialog
        // mid-upload; combined with setCanceledOnTouchOutside(false), the cancel button is the
        // user's way out.
        uploadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        // Starts the progress text at "0%".
        uploadingText.setText(getString(R.string.topic_video_uploading, "0%"));
    }

    private void readIntentExtras() {
        statisticsActionId = getIntent().getStringExtra("publish_statistics_action_id");
        activityId = getIntent().getStringExtra("publish_activity_id");
        taskId = getIntent().getStringExtra("publish_task_id");
        suitableToSynchronize = getIntent().getBooleanExtra("is_suitable_to_synchronize", false);
        notSuitableReason = getIntent().getIntExtra("not_suitable_reason", -1);
        templateId = getIntent().getStringExtra("publish_template_id");

        // getExtras returns null when the intent carries no extras, so the statistic bean stays
        // null and later reports skip muti_template_id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            globalStatisticBean = (GlobalStatisticBean) extras.getSerializable("global_statistic_bean");
        }

        // Both setters run before the file checks below, so videoPath is non-null and the tag view
        // is filled.
        setPublishTag(getIntent().getStringExtra("publish_tag"));
        setVideoPath(getIntent().getStringExtra("output_video_path"));
        absoluteVideoPath = getIntent().getStringExtra("output_video_path_absolute");
        loadPreviewCover();
        //uri 中获取文件大小
        videoFile = resolveVideoFile(videoPath);
        // The progress listener is created only when both the video and the cover exist as regular
        // files; otherwise it stays null and startUpload returns without uploading.
        File coverFile = new File(previewVideoPath);
        if (videoFile.exists() && videoFile.isFile()
                && coverFile.exists() && coverFile.isFile()) {
            uploadFileListener = new UploadVideoFileListener(videoFile.length(), uploadingText);
        } else {
            Debugger.logDebug(TAG, "initData, video path is not exist");
        }

        cameraStartFrom = getIntent().getStringExtra("template_camera_start_from");

        videoWidth = getIntent().getIntExtra("publish_video_width", 720);
        videoHeight = getIntent().getIntExtra("publish_video_height", 1080);
        playDuration = getIntent().getStringExtra("publish_play_duration");
        topicSource = getIntent().getStringExtra("publish_topic_source");
        videoId = getIntent().getLongExtra("publish_video_id", 0L);
        // Reads the same extra as statisticsActionId; this copy is forwarded to the player in
        // playVideo.
        publishActionId = getIntent().getStringExtra("publish_statistics_action_id");

        activityUrl = getIntent().getStringExtra("publish_activity_url");
    }

    private void checkLoginStatus() {
        // Installs a listener and then asks the helper to notify it immediately. The first
        // not-logged-in result registers userInfoListener and starts a login request, keeping its
        // disposable. A not-logged-in result on a later resume finishes the activity.
        UserInfoHelper.getInstance().setLoginStatusListener(isLogin -> {
            if (!isLogin) {
                if (firstLoginCheck) {
                    firstLoginCheck = false;
                    UserInfoHelper.getInstance().addUserInfoListener(userInfoListener);
                    Disposable disposable = UserInfoHelper.getInstance().checkLogin(PublishActivity.this, false);
                    if (disposable != null) {
                        disposables.add(disposable);
                    }
                    Debugger.logDebug(TAG, "checkIsLogin : no login, request login");
                } else {
                    finish();
                }
            }
        });
        UserInfoHelper.getInstance().notifyLoginStatus();
    }

    private void reportEnterEvent() {
        // video_id is sent as the decimal id when positive, otherwise as the string "null";
        // muti_template_id is added only when the global bean carries one.
        StatisticsEvent event = pageStatistics.createEvent("topic_release_enter");
        event.putParam("play_duration", playDuration);
        event.putParam("template_id", getIntent().getStringExtra("publish_template_id"));
        event.putParam("action_id", statisticsActionId);
        event.putParam("topic_source", topicSource);
        event.putParam("video_id", videoId > 0 ? String.valueOf(videoId) : "null");
        //上报多段视频，mutiTemplateId
        if (globalStatisticBean != null && globalStatisticBean.getMutiTemplateId() != null) {
            event.putParam("muti_template_id", globalStatisticBean.getMutiTemplateId());
        }
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    /**
     * For "travel" the tag becomes "#travel", "#travel" stays unchanged, and a null or empty tag
     * shows a lone "#".
     */
    private void setPublishTag(String tag) {
        //带'#'号的标签否则需要添加
        tag2 = "#";
        if (!TextUtils.isEmpty(tag)) {
            if (!tag.startsWith("#")) {
                tag2 =  "#" + tag;
            } else {
                tag2 = tag;
            }
        } else {
            Debugger.logDebug(TAG, "the tag is empty");
        }
        tagTextView.setText(tag2);
    }

    /**
     * Creates the target file if needed and streams the content in 16 KB chunks, truncating any
     * existing content. It returns true when the resolver yields no stream, leaving the file
     * empty. It returns false only when file creation fails or an exception is thrown, and both
     * streams are closed in every case.
     */
    private boolean copyUriToFile(Uri inUri, File outUri) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!outUri.exists() && !outUri.createNewFile()) {
                Debugger.logError(TAG, "create private file error");
                return false;
            }
            is = BaseApplication.getAppContext().getApplicationContext().getContentResolver().openInputStream(inUri);
            if (is != null) {
                fos = new FileOutputStream(outUri.getAbsolutePath());
                byte[] bytes = new byte[16 * 1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            Debugger.logError(TAG, "copyFile error");
            return false;
        } finally {
            Utils.closeQuietly(is);
            Utils.closeQuietly(fos);
        }
    }

    /**
     * Normalizes a null or empty input to an empty string, so later File and URI helpers never
     * receive null.
     */
    private void setVideoPath(String videoPath) {
        this.videoPath = "";
        if (TextUtils.isEmpty(videoPath)) {
            Debugger.logDebug(TAG, "videoPath is empty");
        } else {
            this.videoPath = videoPath;
            Debugger.logDebug(TAG, this.videoPath);
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, in which case the
     * view shows no image and previewBitmap is null.
     */
    private void loadPreviewCover() {
        previewVideoPath = TOPIC_IMAGE_PATH;
        Bitmap bitmap = BitmapFactory.decodeFile(previewVideoPath);
        previewCover.setImageBitmap(bitmap);
        previewBitmap = bitmap;
    }

    /**
     * Toggles clickability together with the colors, so the publish button cannot be tapped while
     * an upload is in progress.
     */
    private void updatePublishButton(boolean enable) {
        if (enable) {
            publishButton.setClickable(true);
            publishButton.setBackground(getDrawable(R.drawable.editor_compile_button_background));
            publishButton.setTextColor(Color.WHITE);
        } else {
            publishButton.setClickable(false);
            publishButton.setBackground(getDrawable(R.drawable.editor_compile_button_gray_background));
            publishButton.setTextColor(getColor(R.color.activity_publish_button_gray_text_color));
        }
    }

    /**
     * Deletes the cover image at previewVideoPath, not the video itself.
     */
    private void deleteVideoFile() {
        if (FileUtil.isPathExists(previewVideoPath)) {
            FileUtil.deleteFile(new com.coloros.common.utils.File(previewVideoPath));
        }
    }

    /**
     * Deletes the temp copy unconditionally, whether or not the video came from a content URI.
     */
    private void deleteTempVideo() {
        //delete temp video if exist from file
        com.coloros.common.utils.File tempVideo = new com.coloros.common.utils.File(
                BaseApplication.getAppContext().getBaseContext().getFilesDir() + File.separator + UPLOAD_VIDEO_TEMP_PATH);
        FileUtil.deleteFile(tempVideo);
    }

    /**
     * The content-URI branch returns the temp file even if the copy failed, which is why callers
     * check exists() and isFile() before using it.
     */
    private File resolveVideoFile(String videoPath) {
        File file;
        //content://media/external/video/media/123
        //files/upload_publish_temp_video.mp4
        if (UriUtils.isContentUri(videoPath)) {
            file = new File(BaseApplication.getAppContext().getBaseContext().getFilesDir() + File.separator + UPLOAD_VIDEO_TEMP_PATH);
            copyUriToFile(Uri.parse(videoPath), file);
        } else {//文件路径
            file = new File(videoPath);
        }
        return file;
    }

    private void startUpload() {
        // Checks run in order: no network shows a toast, a missing progress listener aborts, and a
        // fast repeated tap is ignored.
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(this, R.string.has_no_network, Toast.LENGTH_LONG);
        } else {
            if (uploadFileListener == null) {
                Debugger.logDebug(TAG, "onClick, mUploadVideoFileListener is null");
                return;
            }

            if (ClickUtil.isFastClick()) {
                Debugger.logDebug(TAG, "double click");
                return;
            }
            // The button is disabled and the dialog shown before the network request starts, so
            // further taps cannot launch a second upload.
            updatePublishButton(false);
            if (uploadingDialog != null && !uploadingDialog.isShowing()) {
                uploadingDialog.show();
            }
            //上传动作
            String tag = PublishSettingFragment.class.getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof PublishSettingFragment) {
                //更新发布到画古开关
                turnOnByDefault = ((PublishSettingFragment) fragment).isPublishToPictorial();
            }

            //封装请求参数
            TaskPublishToPictorialInfo postBean = new TaskPublishToPictorialInfo();
            // When the switch is off, postBean is passed empty and only the plain upload data is
            // used.
            if (turnOnByDefault) {
                //paramsCardType
                postBean.setCardType(2);
                //paramsCardContent  话题描述
                postBean.setCardContent(editText.getText().toString());
                //paramsSource  发布动态到画古的来源
                postBean.setSource(102);
                //paramsSsoid 用户ssoid
                postBean.setSsoid(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                //paramsTopic
                postBean.setTopic(tag2);
                //paramsToken token
                postBean.setToken(UserInfoHelper.getInstance().getUserInfo().getToken());
                //paramsUuid
                postBean.setUuid(AppUtil.getInstance().getAppGlobal().getUuid());
                //userNickName
                postBean.setNickname(UserInfoHelper.getInstance().getUserInfo().getUserName());

                //VideoInfos 视频对象
                VideoInfos videoInfos = new VideoInfos();
                //paramsCdnImageUrl CDN图url，实际上也就是图片链接，强制使用本地预览路径
                videoInfos.setCdnImageUrl(previewVideoPath);
                //paramsDownloadUrl
                videoInfos.setDownloadUrl(previewVideoPath);
                //paramsHeight
                videoInfos.setHeight(previewBitmap.getHeight());
                //paramsWidth  图片宽度
                videoInfos.setWidth(previewBitmap.getWidth());
                //paramsVideoDuration  视频时长，单位为秒
                videoInfos.setVideoDuration(Integer.parseInt(playDuration) / 1000);
                //paramsVideoHeight  视频高度
                videoInfos.setVideoHeight(previewBitmap.getHeight());
                //paramsVideoWidth  视频宽度
                videoInfos.setVideoWidth(previewBitmap.getWidth());
                //paramsVideoResolution 视频分辨率，默认1080P
                videoInfos.setVideoResolution(VideoUtils.getString(PublishActivity.this, "pref_choose_resolution_ratio", "1080P"));
                //paramsVideoUrl  视频url
                videoInfos.setVideoUrl(absoluteVideoPath);

                // The size fields are filled only when both files still exist; the int casts are
                // exact only for sizes up to Integer.MAX_VALUE bytes.
                File coverFile = new File(previewVideoPath);
                if (videoFile.exists() && videoFile.isFile()
                        && coverFile.exists() && coverFile.isFile()) {
                    //paramsVideoSize  视频大小
                    videoInfos.setVideoSize((int) videoFile.length());
                    //paramsSize  封面大小
                    videoInfos.setSize((int) coverFile.length());
                } else {
                    Debugger.logDebug(TAG, "publish, video path is not exist");
                }
                //VideoInfos
                List<VideoInfos> loadItems = new ArrayList<>();
                loadItems.add(videoInfos);
                postBean.setVideoInfos(loadItems);
            }
            // A new loader is created for each attempt; the listener is set before queryCloudUrl
            // so the success and failure callbacks reach this activity.
            uploadFileLoader = new UploadFileLoader(videoFile, videoPath,
                    previewVideoPath, statisticsActionId, activityId, taskId,
                    editText.getText().toString(), uploadFileListener, turnOnByDefault, postBean, templateId);
            uploadFileLoader.setUploadListener(PublishActivity.this);
            uploadFileLoader.queryCloudUrl(cameraStartFrom, videoWidth, videoHeight);
            // Keeps the screen on during the upload; cancelUpload and onUploadFailed clear the
            // flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Safe to call when nothing is uploading: it only cancels an active upload, but always
     * re-enables the button, resets the dialog and clears the keep-screen-on flag.
     */
    private void cancelUpload() {
        if (uploadFileLoader != null && uploadFileLoader.isUploading()) {
            uploadFileLoader.cancelUpload();
            Debugger.logDebug(TAG, "cancelUpload, cancel upload");
        }
        updatePublishButton(true);

        resetUploadUi();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressWarnings("checkstyle:MissingJavadocMethod")
    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the in-flight upload is then cancelled
        // and the UI reset.
        super.onBackPressed();
        cancelUpload();
    }

    @Override
    public void onClick(View v) {
        // Each handled view also reports a topic_release_click event with the matching key and
        // value.
        if (v.getId() == R.id.publish_back) {
            finish();
            reportClickEvent("oper_type", "back");
        } else if (v.getId() == R.id.uploading_cancel) {
            cancelUpload();
            reportClickEvent("release_status", "cancel");
        } else if (v.getId() == R.id.publish_button) {
            startUpload();
            reportClickEvent("oper_type", "release");
        } else if (v.getId() == R.id.publish_video_preview_play_button) {
            // Converts the stored path or URI into a content URI string before opening the player.
            playVideo(VideoUtils.getVideoUriFromPath(this, videoPath).toString());
            reportClickEvent("oper_type", "play");
        }
    }

    @Override
    public void onUploadSuccess() {
        updatePublishButton(true);
        resetUploadUi();
        if (!TextUtils.isEmpty(activityUrl)) {
            //直接跳转 activityUrl
            if (!"oppo_community_h5".equalsIgnoreCase(cameraStartFrom)) {
                Bundle bundle = new Bundle();
                //添加发布发布并跳转的参数
                bundle.putString("startActivityType", "publishStart");
                bundle.putString("publish_statistics_action_id", statisticsActionId);
                bundle.putInt("ON_NEW_INTENT_FROM", 1000);
                BridgeDeeplinkUtil.jumpUrl(activityUrl, this, "", "", bundle);
            }
        } else {
            Intent intent = new Intent();
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity,
            // delivering the intent to its onNewIntent instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            boolean isExistWebview = VideoUtils.getBoolean(this, "is_exist_webview", false);
            //webview if exist , always go, else not go.
            if (!isExistWebview) {
                if (SystemUtils.isOverseaUser()) {
                    intent.setClass(this, MainActivity.class);
                } else {
                    intent.setClass(this, OverSeaMainActivity.class);
                }
            } else {
                intent.setClass(this, SoloopWebExtActivity.class);
                intent.putExtra("ON_NEW_INTENT_FROM", 1000);
            }
            if (!"oppo_community_h5".equalsIgnoreCase(cameraStartFrom)) {
                startActivity(intent);
            }
        }
        if ("oppo_community_h5".equalsIgnoreCase(cameraStartFrom)) {
            //发布成功后，发送关闭 h5 窗口的指令
            LiveDataBus.getInstance().with("mozi_h5_send_close_message").setValue("");
        }
        finish();
        reportClickEvent("release_status", "success");
    }

    private void playVideo(String videoUri) {
        // An empty URI string opens nothing; otherwise the player receives the URI plus the topic
        // source and action id for its own statistics.
        if (!TextUtils.isEmpty(videoUri)) {
            Intent intent = new Intent();
            intent.setClass(this, VideoPlayActivity.class);
            intent.putExtra("video_uri", videoUri);

            intent.putExtra("from_publish", true);

            intent.putExtra("topic_source", topicSource);
            intent.putExtra("publish_action_id", publishActionId);

            startActivity(intent);
        }
    }

    @Override
    public void onUploadFailed() {
        updatePublishButton(true);
        resetUploadUi();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.showToast(this, R.string.topic_publish_fail, Toast.LENGTH_LONG);
        reportClickEvent("release_status", "fail");
    }

    private void resetUploadUi() {
        // Resets the text and progress only when the dialog was showing, so repeated calls do
        // nothing.
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.dismiss();
            uploadingText.setText(getString(R.string.topic_video_uploading, "0%"));
            uploadProgressBar.setProgress(0);
        }
    }

    private void reportClickEvent(String key, String value) {
        StatisticsEvent statisticsEvent = pageStatistics.createEvent("topic_release_click");
        // The extra key and value are added only when both are non-empty.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            statisticsEvent.putParam(key, value);
        }
        statisticsEvent.putParam("play_duration", playDuration);
        statisticsEvent.putParam("template_id", getIntent().getStringExtra("publish_template_id"));
        statisticsEvent.putParam("action_id", statisticsActionId);
        statisticsEvent.putParam("topic_source", topicSource);
        statisticsEvent.putParam("video_id", videoId > 0 ? String.valueOf(videoId) : "null");
        statisticsEvent.putParam("is_sync_to_pictorial", videoId > 0 ? String.valueOf(videoId) : "null");
        //上报多段视频，mutiTemplateId
        if (globalStatisticBean != null && globalStatisticBean.getMutiTemplateId() != null) {
            statisticsEvent.putParam("muti_template_id", globalStatisticBean.getMutiTemplateId());
        }
        //更新一下是否同步到画古，需要重新查询 fragment
        String tag = PublishSettingFragment.class.getName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // When the setting fragment is attached, its live switch state replaces the
        // is_sync_to_pictorial value put above and also updates turnOnByDefault.
        if (fragment instanceof PublishSettingFragment) {
            //更新发布到画古开关
            turnOnByDefault = ((PublishSettingFragment) fragment).isPublishToPictorial();
            String isPublishToPictorialStr = turnOnByDefault ? "true" : "false";
            statisticsEvent.putParam("is_sync_to_pictorial", isPublishToPictorialStr);
        }

        pageStatistics.dispatchReport(new BaseStatistic.EventReport(statisticsEvent));
    }

    /**
     * Inner class, so it can use the activity's getString and uploadProgressBar to update the
     * dialog.
     */
    class UploadVideoFileListener implements ProgressListener {
        private TextView progressText;
        /** 总大小 */
        private long totalSize;
        /** 已上传的字节数 */
        private long uploadedBytes;

        public UploadVideoFileListener(long totalSize, TextView progressText) {
            this.totalSize = totalSize;
            this.progressText = progressText;
        }

        @Override
        public void onProgress(long uploaded, long progressTotalSize, boolean progressByteGet) {
            // Prefers the local file length measured in readIntentExtras and falls back to the
            // total reported by the callback when that length is zero.
            long total = totalSize > 0 ? totalSize : progressTotalSize;

            if (uploadedBytes > 100) {
                uploadedBytes = 0;
            }
            // 如果进度是按照byte返回, 则进度本身的值意义不大, 按照传递过来的总进度以及已返回的大小计算百分比
            // 如果进度按照百分比返回, 则每多传递一次就是总进度增加1%
            if (progressByteGet) {
                // In byte mode the callback's total is accumulated and logged, but the text and
                // progress bar are not updated.
                uploadedBytes = uploadedBytes + progressTotalSize; // 按照byte的总大小
                Debugger.logDebug(TAG, "upload progress, " + uploadedBytes + "byte done");
            } else {
                // With uploaded at 3,000,000, uploadedBytes at 0 and total at 12,000,000, the
                // ratio is 0.25, so the text shows "25%" and the bar is set to 25.
                int percent = (int) ((uploaded + uploadedBytes) * 1.0f / (total) * 100);
                Debugger.logDebug(TAG, "upload progress, progress : " + percent);
                String progress = percent + "%";
                progressText.setText(getString(R.string.topic_video_uploading, progress));
                uploadProgressBar.setProgress(percent);
            }
        }
    }
}
