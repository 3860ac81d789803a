package com.coloros.videoeditor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.UriUtils;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.manager.DraftDataManager;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.pojo.TemplateDraftInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.template.pojo.TemplateFeedInfo;
import com.coloros.videoeditor.ui.main.moments.MyMomentUndertakeActivity;
import com.pribelio.statistic.StatisticDataHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers that build draft directory names and keys, and that open the editor or the template
 * editor for a saved draft.
 */
public class DraftUtils {

    public static final String SUB_FIX_NAME_PATH = "draft-";
    private static final String TAG = "DraftUtils";
    private static final String SUB_TEMP = "Temporary";
    private static final String SUB_DRAFT = "Drafts";
    private static final int DRAFT_USE_VERSION_CODE = 13100;

    /**
     * Gets the current used time formatted string.
     *
     * @return the current used time formatted string , format is {@literal yyyyMMddHHmmss}.
     */
    public static String formatCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * Gets the given time formatted string.
     *
     * @param time time used.
     * @return the given time formatted string , format is {@literal yyyyMMddHHmmss}.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        // Pattern yyyyMMddHHmmss gives 14 digits at one-second resolution, so two times in the
        // same second give the same string. The default locale and time zone are used, and a new
        // formatter is built on every call.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(date);
    }

    /**
     * Reads the 14-digit form made by formatTime. Returns null for a null or empty string and,
     * because the ParsePosition overload is used, also for text that does not parse instead of
     * throwing.
     */
    public static Date parseTime(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.parse(dateStr, new ParsePosition(0));
    }

    /**
     * Creates the directory of a single draft named by its create time.
     *
     * @param createTime used to build the draft directory name
     * @return the directory path, or null if it could not be created.
     */
    public static String getDraftDir(long createTime) {
        // Only the final draft directory is created here; getSingleDraftDir has already created
        // the root.
        String singleDraftDir = getSingleDraftDir(createTime);
        return createDir(singleDraftDir);
    }

    /**
     * Gets the path of a single draft directory under the draft root directory.
     *
     * @param createTime draft folder names need to be customized
     * @return single draft directory path
     */
    public static String getSingleDraftDir(long createTime) {
        // Creating the root directory is a side effect of building the path; if the root cannot be
        // made, the draft path is null.
        String draftRootDir = createDraftRootDir();
        if (TextUtil.isEmpty(draftRootDir)) {
            Debugger.logError(TAG, "getSingleDraftDir draftRootDir isEmpty");
            return null;
        }
        String time = formatTime(createTime);
        // The folder name is "draft-" followed by the 14-digit create time, so drafts created in
        // the same second share a folder.
        String workDirName = SUB_FIX_NAME_PATH + time;
        return draftRootDir + File.SEPARATOR + workDirName;
    }

    /**
     * Gets the draft root directory on the path root.
     * If there is no draft root directory, create it.
     *
     * @return the directory if the draft root directory is generated.
     */
    public static String createDraftRootDir() {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "createDraftRootDir context is null");
            return null;
        }
        // Drafts live in a "Drafts" folder under the external files directory, while temporary
        // data goes to the internal files directory.
        String folder = FileUtil.getExternalFilesDirPath();
        if (TextUtils.isEmpty(folder)) {
            Debugger.logError(TAG, "createDraftRootDir exFilesDir is null");
            return null;
        }
        String rootDir = folder + File.SEPARATOR + SUB_DRAFT;
        return createDir(rootDir);
    }

    /**
     * Gets the temporary root directory  path.
     * If there is no temporary root directory, create it.
     *
     * @return file root path if the root directory is generated.
     */
    public static String createTemporaryDir() {
        Context context = BaseApplication.getInstance();
        if (context == null) {
            Debugger.logError(TAG, "context is null");
            return null;
        }
        String folder = FileUtil.getFilesDirPath();
        if (TextUtils.isEmpty(folder)) {
            Debugger.logError(TAG, "filesDir is null");
            return null;
        }
        String rootDir = folder + File.SEPARATOR + SUB_TEMP;
        return createDir(rootDir);
    }

    /**
     * Creates the directory named by this abstract path.
     *
     * @param dir directory user set
     * @return the absolute path, or null if the directory could not be created
     */
    public static String createDir(String dir) {
        File folder = new File(dir);
        // A plain file sitting at the path is deleted so a directory can be made in its place; a
        // failed delete is only logged.
        if (folder.exists() && folder.isFile()) {
            if (!folder.delete()) {
                Debugger.logError(TAG, "Failed to create dir: " + dir
                        + ",this is a file and cannot deleted");
            }
        }
        // A directory that already exists is returned as it is; null is returned only when mkdirs
        // fails.
        if (!folder.exists() && !folder.mkdirs()) {
            Debugger.logError(TAG, "Failed to create dir: " + dir);
            return null;
        }
        return folder.getAbsolutePath();
    }

    /**
     * Generate project keys based on video path & modification time.
     *
     * @param filePath Video path
     * @return project key
     */
    public static long makeDraftKey(String filePath) {
        // 0 means no key could be made, so callers must treat a 0 key as missing.
        if (!FileUtil.isPathExists(filePath)) {
            Debugger.logError(TAG, "makeKey, filePath is not exit");
            return 0;
        }
        // get modification time.
        long lastModifyTime = 0;
        // Content URIs take DATE_MODIFIED from MediaStore; plain paths use File.lastModified. If
        // the cursor returns no row, the time stays 0.
        if (UriUtils.isContentUri(filePath)) {
            ContentResolver cr = BaseApplication.getInstance().getContentResolver();
            Cursor c = cr.query(Uri.parse(filePath), new String[]{MediaStore.MediaColumns
                    .DATE_MODIFIED}, null, null);
            if (c != null && c.moveToNext()) {
                lastModifyTime = c.getLong(c.getColumnIndex(MediaStore.MediaColumns
                        .DATE_MODIFIED));
            }
            if (c != null) {
                c.close();
            }
        } else {
            File file = new File(filePath);
            lastModifyTime = file.lastModified();
        }
        // make key.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        // Separators, ':' and '.' become '_' before the modification time is added, for example
        // "/a/b.mp4" becomes "_a_b_mp4_" plus yyyy-MM-dd-HH-mm-ss. Locale.US keeps the digits
        // ASCII on any device. Modifying the file changes the key.
        String keyStr = filePath.replace(java.io.File.separatorChar, '_').replace(':', '_').replace('.', '_')
                + "_" + dataFormat.format(lastModifyTime);
        return Utils.getCrc64(keyStr);
    }

    /**
     * Gets Intent object by DraftInfo,and start the EditorActivity if from draft activity.
     *
     * @param activity  from draft activity
     * @param draftInfo information about the draft
     * @param finish    if true start editor,finish draft activity
     * @return true to start the editor successfully
     */
    public static boolean gotoEditorActivity(Activity activity,
                                             DraftInfo draftInfo,
                                             boolean finish, boolean refreshCover) {
        return gotoEditorActivity(activity, draftInfo, finish, refreshCover, "");
    }

    /**
     * Gets Intent object by DraftInfo,and start the EditorActivity if from draft activity.
     *
     * @param activity       from draft activity
     * @param draftInfo      information about the draft
     * @param finish         if true start editor,finish draft activity
     * @param refreshCover   true to refresh cover
     * @param reModifiedType identifying the type of re-editing
     * @return true to start the editor successfully
     */
    public static boolean gotoEditorActivity(Activity activity,
                                             DraftInfo draftInfo,
                                             boolean finish, boolean refreshCover, String reModifiedType) {
        // Check entity contain, mainly check child of BaseProjectEntity not null
        if (draftInfo == null || draftInfo.getEntity() == null || draftInfo.editorTimeline == null) {
            Debugger.logError(TAG, "gotoEditorActivity, draftInfo param is null");
            return false;
        }

        // Large objects go to the editor through IntentDataHolder rather than as Intent extras.
        // They are stored before the start check below, so they are stored even when false is
        // returned.
        if (draftInfo.pickList != null) {
            IntentDataHolder.getInstance().putExtra("data_media_item_list", new ArrayList<>(draftInfo.pickList));
        }

        if (draftInfo.timeline != null) {
            IntentDataHolder.getInstance().putExtra("original_timeline", draftInfo.timeline.clone());
        }

        Intent intent = new Intent();
        // The draft's project text file is read only for drafts that do not need a refresh and are
        // not re-edited works; in every other case the read is given null.
        if (!draftInfo.needRefresh && !TextUtils.equals(reModifiedType, "works")) {
            DraftDataManager.getInstance().readTextFile(draftInfo.getEntity().getProjectPath());
            intent.putExtra("editor_video_id", StatisticsHelper.getDraftTimestamp(draftInfo.getEntity().getProjectPath()));
        } else {
            DraftDataManager.getInstance().readTextFile(null);
        }

        if (draftInfo.editorTimeline != null) {
            IntentDataHolder.getInstance().putExtra("data_timeline", draftInfo.editorTimeline.clone());
        }

        if (draftInfo.aiCaptionsCache != null) {
            IntentDataHolder.getInstance().putExtra("ai_captions_cache", draftInfo.aiCaptionsCache.clone());
        }

        boolean isUsedDraft;
        BaseProjectEntity entity = draftInfo.getEntity();
        // Enter type and the used-draft flag are set only for DraftEntity; other entities leave
        // these extras unset.
        if (entity instanceof DraftEntity) {
            BaseWorksOrDraftEntity workEntity = (BaseWorksOrDraftEntity) entity;
            int versionCode = workEntity.getDraftVersionCode();
            int type = workEntity.getAiTemplateEnterType();
            // an unset enter type (0) falls back to type 2
            int aiTemplateEnterType = type == 0 ? 2 : type;
            intent.putExtra("editor_enter_type", aiTemplateEnterType);
            // Drafts saved with a version code below 13100 are flagged as used drafts.
            isUsedDraft = versionCode < DRAFT_USE_VERSION_CODE ? true : false;
            intent.putExtra("editor_is_used_draft", isUsedDraft);
        }

        intent.putExtra("editor_from_draft", true);
        intent.putExtra("editor_is_ai_editor", draftInfo.modified);
        intent.putExtra("editor_refresh_cover", refreshCover);
        intent.putExtra("re_modified_type", reModifiedType);


        boolean isWorkEntity = draftInfo.getEntity() instanceof BaseWorksOrDraftEntity;
        if (isWorkEntity) {
            intent.putExtra("node_select_resolution", draftInfo.getEntity().getNodeSelectResolution());
        }

        // The activity is started only while the app is not in the background; otherwise nothing
        // starts and false is returned.
        if (activity != null && !SystemUtils.isRunInBackground(activity.getApplicationContext())) {
            intent.setClass(activity.getApplicationContext(), EditorActivity.class);
            if (isWorkEntity) {
                BaseWorksOrDraftEntity draftEntity = draftInfo.getEntity();
                // draft type 4 opens the moment activity instead of the editor
                if (draftEntity.getDraftType() == 4) {
                    intent.setClass(activity.getApplicationContext(), MyMomentUndertakeActivity.class);
                }
            }
            // Draft launches carry no recommendation strategy, so the statistic is reset to "-1"
            // before starting.
            StatisticDataHelper.getInstance().put("recommend_strategy", "-1");
            Debugger.logDebug(TAG, "goto editor activity");
            activity.startActivity(intent);
            if (finish) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the template editor for the given draft.
     *
     * @return always false
     */
    public static boolean gotoTemplateEditActivity(Activity activity,
                                             DraftInfo draftInfo,
                                             boolean finish, boolean refreshCover) {
        if (null == activity) {
            Debugger.logError(TAG, "gotoTemplateEditActivity  activity is null");
            return false;
        }
        // A null activity, null draft or non-BaseWorksOrDraftEntity entity stops here, before any
        // state is changed.
        if (draftInfo == null || !(draftInfo.getEntity() instanceof BaseWorksOrDraftEntity)) {
            Debugger.logError(TAG,"gotoTemplateEditActivity  draftInfo is null or it's ProjectEntity is not BaseWorksOrDraftEntity");
            return false;
        }
        BaseWorksOrDraftEntity entity = draftInfo.getEntity();
        // Gson returns null for a null or empty JSON string, which is handled below as a draft
        // without template info.
        TemplateDraftInfo templateDraftInfo = JsonUtil.getGson()
                .fromJson(entity.getTemplateDraftInfo(), TemplateDraftInfo.class);
        boolean haveTemplateDraftInfo = templateDraftInfo != null;
        // Refreshing the cover gives the template a new video id from the current time and clears
        // the current project directory.
        if (refreshCover) {
            if (haveTemplateDraftInfo) {
                templateDraftInfo.setVideoId(String.valueOf(System.currentTimeMillis()));
            }
            DraftDataManager.getInstance().setCurrentProjectDir((String) null);
        }
        // Unlike gotoEditorActivity, the timelines are stored without clone().
        IntentDataHolder.getInstance().putExtra("data_timeline", draftInfo.editorTimeline);
        IntentDataHolder.getInstance().putExtra("key_template_timeline", draftInfo.originalTimeline);
        TemplateFeedInfo templateInfo;
        String url = null;
        String from = null;
        String expId = null;
        String expParam = null;
        int adFloatId = 0;
        boolean isFromBridge = false;
        if (haveTemplateDraftInfo) {
            templateInfo = new TemplateFeedInfo(
                    templateDraftInfo.getFeedId(),
                    templateDraftInfo.getVideoClipInfoList(),
                    templateDraftInfo.getTemplateEditCaption());
            templateInfo.position = templateDraftInfo.getPosition();
            templateInfo.tabId = templateDraftInfo.getTabId();
            templateInfo.keepVoice = templateDraftInfo.isKeepVoice();
            templateInfo.videoId = templateDraftInfo.getVideoId();
            isFromBridge = templateDraftInfo.isFromBridge();
            url = templateDraftInfo.getUrl();
            adFloatId = templateDraftInfo.getAdFloatId();
            from = templateDraftInfo.getFrom();
            expId = templateDraftInfo.getExpId();
            expParam = templateDraftInfo.getExpParam();
        } else {
            // Without stored template info, the router still runs with empty feed info and default
            // extras of null, 0 and false.
            templateInfo = new TemplateFeedInfo(null,null, null);
        }
        ARouter.getInstance().build("/template/edit")
                .withParcelable("key_template_info", templateInfo)
                .withBoolean("video_feed_from_bridge", isFromBridge)
                .withString("oaps_url", url)
                .withString("template_video_clip_info_list", templateInfo.editAbleClipList)
                .withInt("key_ad_float_id", adFloatId)
                .withString("key_from", from)
                .withString("expId",expId)
                .withString("expParam",expParam)
                .withString("node_select_resolution",entity.getNodeSelectResolution())
                .navigation();
        if (finish) {
            activity.finish();
        }
        // The result is false even after navigation, so callers cannot use it to tell whether the
        // editor opened.
        return false;
    }
}
