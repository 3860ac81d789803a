/*
 * Reads and writes project data files as UTF-8 JSON, using a copy of the engine's shared Gson with
 * a LabelClip adapter registered. Paths are built from a project directory plus subclass-supplied
 * data and cover file names, or a fixed AI caption cache name. Saving a draft wraps the timeline,
 * caption cache and picker list in an EditorProject, updates the entity status, then writes the
 * caption cache and the project JSON into the project directory or a temporary one. Subclasses
 * supply the root directory, the file names and how an entity is persisted.
 */
package com.coloros.videoeditor.base.editorproject;

import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.Utils;
import com.coloros.videoeditor.base.EditorProject;
import com.coloros.videoeditor.drafts.DraftResourceResponseHelper;
import com.coloros.videoeditor.editor.data.AiCaptionsCache;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.resource.data.ResourceStatusResponseBeanV2;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.coloros.videoeditor.story.data.LabelClip;
import com.coloros.videoeditor.story.data.LabelClipAdapter;
import com.coloros.videoeditor.util.DraftUtils;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础项目数据管理类
 * 提供项目管理的基础数据操作方法
 */
public abstract class BaseProjectDataManager<Dao, Entity extends BaseProjectEntity> {
    private static String TAG = "BaseProjectDataManager";
    protected boolean initialized = false;
    /**
     * Used only by getAICachePath; it must point to an existing directory before that method
     * returns a path.
     */
    protected String currentProjectDir = "";
    /**
     * This initializer runs before the constructor body. If the engine context has no Gson, the
     * field stays null; toJson and fromJson then fail inside their try blocks and return null.
     */
    protected Gson gson = EditorEngineGlobalContext.getInstance().getGson();

    public BaseProjectDataManager() {
        if (gson != null) {
            gson = gson.newBuilder()
                    .registerTypeAdapter(LabelClip.class, new LabelClipAdapter())
                    .create();
        }
    }

    public String getCurrentDraftDir() {
        return currentProjectDir;
    }

    public void setCurrentProjectDir(String currentProjectDir) {
        Debugger.logDebug(TAG, "setCurrentProjectDir currentProjectDir:" + currentProjectDir);
        this.currentProjectDir = currentProjectDir;
    }

    //===================数据读取和写入、解析转换=======

    /**
     * 写入文件
     *
     * @param text     内容
     * @param filePath 文件绝对路径
     */
    private synchronized boolean writeStringToFile(String text, String filePath) {
        // TextUtils.isEmpty is true for null as well as "", so a failed toJson (null) makes the
        // write return false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        FileOutputStream outStream = null;
        OutputStreamWriter outWriter = null;
        BufferedWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream without an append flag truncates, so each write replaces the whole
            // previous file content.
            outStream = new FileOutputStream(file.getAbsoluteFile());
            outWriter = new OutputStreamWriter(outStream, StandardCharsets.UTF_8);
            writer = new BufferedWriter(outWriter);
            writer.write(text);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "the path of file:" + file.getAbsolutePath(), e);
            return false;
        } finally {
            // The BufferedWriter is closed first so its buffered text is flushed before the
            // underlying stream closes.
            Utils.closeQuietly(writer);
            Utils.closeQuietly(outStream);
            Utils.closeQuietly(outWriter);
        }
        return true;
    }

    /**
     * 将json写入到文件
     *
     * @param json json字符串
     * @param path 文件路径
     * @return boolean true 为写入成功，false 为失败
     */
    public boolean writeFile(String json, String path) {
        return writeStringToFile(json, path);
    }

    /**
     * 读取Json 字符
     *
     * @param filePath 当前文件路径
     * @return 文件内容
     */
    public String loadJsonText(String filePath) {
        return readTextFile(filePath);
    }

    /**
     * 从文件加载数据
     *
     * @param path
     * @param type
     * @param <T>
     * @return
     */
    public <T> T loadFromFile(String path, Class<T> type) {

        if (TextUtils.isEmpty(path)) {
            Debugger.logError(TAG, "Source directory is null");
            return null;
        }

        File draftFile = new File(path);

        if (!draftFile.exists()) {
            Debugger.logError(TAG, "file don't exist:" + path);
            return null;
        }

        String jsonDataInfo = loadJsonText(path);

        if (TextUtils.isEmpty(jsonDataInfo)) {
            Debugger.logError(TAG, "jsonDataInfo don't exist");
            return null;
        }

        // Returns null in four cases: empty path, missing file, empty content, or a Gson parse
        // failure.
        return fromJson(jsonDataInfo, type);
    }

    /**
     * 文件读取
     *
     * @param filePath
     * @return
     */
    private synchronized String readTextFile(String filePath) {
        // The method is synchronized on this manager, as is writeStringToFile, so a read cannot
        // interleave with a write made through the same instance.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        File file = new File(filePath);
        BufferedReader reader = null;
        String readLine = null;

        try {
            if (file.exists()) {
                InputStreamReader inputReader =
                        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                reader = new BufferedReader(inputReader);
                while ((readLine = reader.readLine()) != null) {
                    // Line separators are dropped while joining lines, which keeps JSON valid but
                    // changes any text that relies on line breaks.
                    sb.append(readLine);
                }
            }
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "the path of file:" + file.getAbsolutePath(), e);
        } finally {
            Utils.closeQuietly(reader);
        }

        // A missing file yields empty text, and an I/O error midway yields whatever was read
        // before it, not null.
        return sb.toString();
    }

    /**
     * 通过GSon 将类解析成字符串
     *
     * @param src
     * @param typeOfSrc
     * @return
     */
    protected String toJson(Object src, Type typeOfSrc) {
        try {
            return gson.toJson(src, typeOfSrc);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "toJson, src = " + src + ", failed:", e);
            return null;
        }
    }

    /**
     * 通过GSon 将json解析编程class
     *
     * @param json
     * @param classOfT
     * @return
     */
    protected <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Debugger.logErrorWithThrowable(TAG, "fromJson parse JsonData, json = " + json + ", failed:", e);
            return null;
        }
    }

    /**
     * 检查当前的工程路径
     *
     * @param draftDir
     * @return
     */
    protected boolean checkProjectDir(String draftDir) {
        return FileUtil.isFileExist(draftDir);
    }

    public abstract String getDataFileName();

    public abstract String getCoverFileName();

    /**
     * 获取草稿json的文件路径
     */
    public String getDataJsonPath(String projectDir) {
        // 检查当前dir 的有效性
        Debugger.logDebug(TAG, "getDataJsonPath,currentProjectDir:" + projectDir);
        if (!checkProjectDir(projectDir)) {
            Debugger.logError(TAG, "Call getDataJsonPath, checkProjectDir false!");
            return null;
        }
        // Unlike getDataFilePath, this checks that the directory exists and returns null
        // otherwise.
        return projectDir + File.separator + getDataFileName();
    }

    /**
     * 获取所有的项目数据
     *
     * @return
     */
    public synchronized ArrayList<String> listProjectPaths() {
        String projectDir = getProjectDir();
        if (TextUtil.isEmpty(projectDir)) {
            Debugger.logError(TAG, "getAllProjectListFromFile directory is null");
            return null;
        }

        File jsondir = new File(projectDir);
        if (jsondir.exists()) {
            // listFiles returns null if the path is not a readable directory, and that case
            // returns null just like an empty directory.
            File[] directorys = jsondir.listFiles();

            if (directorys != null && directorys.length != 0) {
                Debugger.logDebug(TAG, "getAllProjectListFromFile,size: " + directorys.length);

                ArrayList<String> projectJsonDir = new ArrayList<>();
                for (File draft : directorys) {
                    // Every existing entry is added, files as well as subdirectories; the caller
                    // receives absolute paths.
                    if (draft.exists()) {
                        projectJsonDir.add(draft.getAbsolutePath());
                    }
                }

                return projectJsonDir;
            } else {
                Debugger.logDebug(TAG, "project is empty");
                return null;
            }

        }
        return null;
    }

    /**
     * 返回封面图地址
     *
     * @return 绝对路径
     */
    public String getCoverFilePath(String projectDir) {
        if (!checkProjectDir(projectDir)) {
            Debugger.logError(TAG, "Call getCoverFilePath, checkProjectDir false!");
            return null;
        }

        return projectDir + File.separator + getCoverFileName();
    }

    /**
     * 返回草稿的文件路径
     *
     * @return 数据文件路径
     */
    public String getDataFilePath(String projectDir) {
        // No existence check is done, so this can build a path for a directory that does not exist
        // yet; for example, projectDir "/p" and data file name "d.json" give "/p/d.json".
        return projectDir + File.separator + getDataFileName();
    }

    /**
     * 获取AI字幕缓存文件路径
     */
    public String getAICachePath() {
        if (!checkProjectDir(currentProjectDir)) {
            Debugger.logError(TAG, "Call getAICachePath, checkProjectDir false!");
            return null;
        }

        return getAICacheFilePath(currentProjectDir);
    }

    /**
     * 获取AI字幕缓存文件路径
     */
    public String getAICacheFilePath(String projectDir) {
        return projectDir + File.separator + "aiCaptionsCache.json";
    }

    /**
     * 保存草稿
     *
     * @param entity
     * @return
     */
    public boolean saveEntityInfo(Entity entity) {
        return persistEntity(entity);
    }

    /**
     * 保存草稿
     *
     * @param entity           工程草稿实体
     * @param timeline         时间线
     * @param aiCaptionsCache  AI字幕缓存
     * @param pickerItemInfos  素材选择结果
     * @param resourceResponse 资源状态
     * @return 是否保存成功
     */
    public boolean updateDraftInfoWithResource(Entity entity,
            ITimeline timeline,
            AiCaptionsCache aiCaptionsCache,
            List<PickerUtils.PickerItemInfo> pickerItemInfos,
            ResourceStatusResponseBeanV2 resourceResponse) {
        if (resourceResponse != null) {
            // Forbidden resources are applied to the timeline in place before it is saved, so the
            // caller's timeline object is changed too.
            DraftResourceResponseHelper.applyForbiddenResources(timeline, resourceResponse);
        }
        return updateDraftInfo(entity, timeline, aiCaptionsCache, pickerItemInfos);
    }

    /**
     * 保存草稿
     *
     * @param entity          工程草稿实体
     * @param timeline        时间线
     * @param aiCaptionsCache AI字幕缓存
     * @param pickerItemInfos 素材选择结果
     * @return 是否保存成功
     */
    public boolean updateDraftInfo(Entity entity,
            ITimeline timeline,
            AiCaptionsCache aiCaptionsCache,
            List<PickerUtils.PickerItemInfo> pickerItemInfos) {
        if (entity == null || timeline == null) {
            Debugger.logError(TAG, "Call updateDraftInfo, timeline is null!");
            return false;
        }

        String draftDir = entity.getProjectPath();
        // A save needs an existing project directory; it never creates one.
        if (!checkProjectDir(draftDir)) {
            Debugger.logError(TAG, "updateDraftInfo, draftDir is null!");
            return false;
        }

        EditorProject editorProject = new EditorProject();
        editorProject.setTimeline(timeline);
        editorProject.setCaptionCache(aiCaptionsCache);
        editorProject.setPickerList(pickerItemInfos);
        // 更新状态
        updateEntityStatus(entity, PhoneUtils.getVersionCode(BaseApplication.getAppContext().getApplicationContext()));
        // 保存编辑工程
        if (!saveEditorProject(entity.getProjectPath(), editorProject, false)) {
            return false;
        }

        return true;
    }

    protected abstract void updateEntityStatus(Entity entity, int versionCode);

    protected abstract boolean saveTimeline(String projectDir, ITimeline timeline);

    /**
     * 保存描述工程生命周期的数据，需要子类去实现
     */
    protected abstract boolean persistEntity(Entity entity);

    protected abstract String getProjectDir();


    /**
     * 保存编辑工程
     *
     * @param projectDir
     * @param editorProject
     * @param isSaveToTemporary
     * @return
     */
    public boolean saveEditorProject(String projectDir, EditorProject editorProject, boolean isSaveToTemporary) {
        if (isSaveToTemporary) {
            // 先删除旧的临时工程数据
            FileUtil.deleteFile(DraftUtils.createTemporaryDir(), false);
        }

        Debugger.logDebug(TAG, "saveEditorProject,isSaveToTemporary: " + isSaveToTemporary + ", projectDir: " + projectDir);

        // 先保存ai 缓存
        this.writeAiCaptionsCache(projectDir, editorProject.getCaptionCache(), isSaveToTemporary);

        // 再保存timeline
        boolean persistProjectJson = this.writeEditorProjectJson(projectDir, editorProject, isSaveToTemporary);

        return persistProjectJson;
    }

    private boolean writeEditorProjectJson(String projectDir, EditorProject editorProject, boolean isSaveToTemporary) {
        String editorProjectJson = toJson(editorProject, new TypeToken<EditorProject>() {
        }.getType());

        String editorProjectPath;
        // For a temporary save, projectDir is ignored and both files go under the temporary
        // directory.
        if (isSaveToTemporary) {
            editorProjectPath = getDataFilePath(DraftUtils.createTemporaryDir());
        } else {
            editorProjectPath = getDataFilePath(projectDir);
        }

        // A null JSON string from a failed toJson makes writeFile return false, which is logged
        // here.
        if (!writeFile(editorProjectJson, editorProjectPath)) {
            Debugger.logError(TAG, "Failed to write data, path of json:" + editorProjectPath);
            return false;
        }

        return true;
    }

    private boolean writeAiCaptionsCache(String projectDir, AiCaptionsCache aiCaptionsCache, boolean isSaveToTemporary) {
        String aiCaptionCacheJson = toJson(aiCaptionsCache, new TypeToken<AiCaptionsCache>() {
        }.getType());
        String aiCaptionCachePath;
        if (isSaveToTemporary) {
            // aicache 文件路径
            aiCaptionCachePath = getAICacheFilePath(DraftUtils.createTemporaryDir());
        } else {
            aiCaptionCachePath = getAICacheFilePath(projectDir);
        }

        // Same file path logic as the project JSON, but with the fixed caption cache file name, so
        // a temporary save writes both files into the same temporary directory.
        if (!writeFile(aiCaptionCacheJson, aiCaptionCachePath)) {
            Debugger.logError(TAG, "Failed to write data, path of json:" + aiCaptionCachePath);
            return false;
        }

        return true;
    }


}
