/*
 * Helpers for the caption editor: showing or hiding the soft keyboard, choosing caption font sizes
 * and caption SDK versions, adding narrator captions to a timeline, choosing the location material
 * info for a timeline, and installing narrator caption styles. applyCaptionStyle flattens every
 * style of a NarratorEntity and installs them one at a time through the engine's asset manager. A
 * single IAssetProcessListener records each style's font path and then starts the next install.
 * After the last style it reports onFinished and clears the manager's callback.
 * getMaterialInfoByRule resolves clip paths through getPathFromUri when a clip has no file system
 * path.
 */
package com.coloros.videoeditor.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.PhoneUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.engine.base.data.CaptionStyleConfig;
import com.coloros.videoeditor.engine.base.data.NarratorCaptionEntity;
import com.coloros.videoeditor.engine.base.interfaces.IAssetManager;
import com.coloros.videoeditor.engine.base.interfaces.IAssetProcessListener;
import com.coloros.videoeditor.engine.base.interfaces.IAudioClip;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;
import com.coloros.videoeditor.gallery.model.MaterialInfo;
import com.coloros.videoeditor.gallery.util.AlbumManager;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CaptionUtils {
    private static final String TAG = "CaptionUtils";

    /**
     * 修改软键盘状态
     */
    public static void toggleSoftInput(Context context, EditText edittext, boolean open) {
        // The manager is fetched by reflection through the hidden peekInstance method. A null
        // instance ends the call, and any reflection or input failure is printed and swallowed.
        InputMethodManager inputMethodManager = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> inputMethodManagerClass = Class.forName("android.view.inputmethod.InputMethodManager");
            Method method = inputMethodManagerClass.getDeclaredMethod("peekInstance");
            method.setAccessible(true);
            Object returnObject = method.invoke(null);
            if (returnObject != null) {
                inputMethodManager = (InputMethodManager) returnObject;
            } else {
                return;
            }
            if (inputMethodManager != null) {
                // Opening focuses the field before showing the keyboard. Closing hides it, using
                // the field's window token, only when the manager is active for this field.
                if (open) {
                    edittext.requestFocus();
                    inputMethodManager.showSoftInput(edittext, 0);
                } else {
                    if (inputMethodManager.isActive(edittext)) {
                        inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getCaptionFontSize(ITimeline timeLine, boolean enlarge, boolean fullScreen) {
        if (null == timeLine) {
            return 12f;
        }
        // The ratio index picks a size pair, and the second value is used unless enlarge is set.
        // For example, index 2 gives 15.33 when enlarged and 14 otherwise, while index 4, unknown
        // indices and a null timeline give 12.
        int ratio = VideoUtils.getRatioIndex(timeLine.getWidth(), timeLine.getHeight(), fullScreen);
        switch (ratio) {
            case 0:
                return enlarge ? 20.00f : 18.00f;
            case 1:
                return enlarge ? 14.00f : 13.00f;
            case 2:
                return enlarge ? 15.33f : 14f;
            case 3:
                return enlarge ? 10.00f : 9.33f;
            case 4:
                return 12f;
            default:
                return 12f;
        }
    }

    /**
     * 获取字幕素材中的SDK版本
     */
    public static int getCaptionSdkVersion(String assetPath) {
        // Only a ".captionrenderer" file on a device passing isVersionAtLeast12200 gets version 9;
        // every other path gets 2.
        boolean isRendererCaptionVersion = TextUtils.equals(FileUtil.getFileSuffixName(assetPath), ".captionrenderer");
        if (PhoneUtils.isVersionAtLeast12200() && isRendererCaptionVersion) {
            return 9;
        }
        return 2;
    }

    /**
     * 添加配音字幕至时间线
     *
     * @param captionList   配音字幕列表
     * @param narratorAudio 配音音频
     */
    public static List<BaseCaption> addNarratorCaptions(EditorEngine editorEngine,
                                                        List<NarratorCaptionEntity> captionList, IAudioClip narratorAudio,
                                                        long ttsTotalDuration, boolean isOriginalText, boolean isFilterOriginalText) {
        // Returns null when there is no engine or timeline; otherwise returns the timeline's list
        // of added captions.
        if (null == editorEngine) {
            return null;
        }
        ITimeline timeline = editorEngine.getTimeline();
        if (null == timeline) {
            return null;
        }
        List<BaseCaption> allCaptionList = timeline.addNarratorCaption(captionList, narratorAudio, ttsTotalDuration,
                isOriginalText, isFilterOriginalText);
        // 重新定位到当前位置
        editorEngine.seekTo(editorEngine.getCurrentPosition(), 0);
        return allCaptionList;
    }

    /**
     * Among all clips of all video tracks, picks the one whose album MaterialInfo has a non-empty
     * label and whose duration is longest, and returns that info. Clips of file type 1 count as 3
     * * 1000 * 1000 each and are never compared with one another: once a type 1 clip is the
     * target, later type 1 clips are skipped. Example: a labeled video of 5,000,000 followed by a
     * labeled type 1 clip keeps the video, because 3,000,000 is not greater.
     */
    public static MaterialInfo getMaterialInfoByRule(ITimeline timeline) {
        MaterialInfo record = null;
        if (timeline == null) {
            return record;
        }
        Debugger.logDebug(TAG, "getMaterialInfoByRule");
        // The starting record has a placeholder label and the current time as its size, and it is
        // returned when no clip qualifies.
        record = new MaterialInfo();
        record.setLabel(BaseApplication.getAppContext().getResources().getString(R.string.template_material_please_input_location));
        record.setSize(System.currentTimeMillis());
        IVideoTrack videoTrack;
        IVideoClip targetVideoClip = null;
        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            videoTrack = timeline.getVideoTrack(i);
            if (videoTrack != null) {
                List<IVideoClip> videoClips = videoTrack.getClipList();
                if (videoClips != null && !videoClips.isEmpty()) {
                    for (int index = 0; index < videoClips.size(); index++) {
                        IVideoClip videoClip = videoClips.get(index);
                        String path = videoClip.getFileSystemPath();
                        Debugger.logDebug(TAG, "absolutePath:" + path);
                        if (TextUtil.isEmpty(path)) {
                            // A clip without a file system path is resolved through the media
                            // store from its file path parsed as a URI.
                            path = getPathFromUri(Uri.parse(videoClip.getFilePath()));
                        }
                        if (!TextUtil.isEmpty(path)) {
                            MaterialInfo temp = AlbumManager.getInstance().getMaterialInfo(path);
                            if (targetVideoClip != null) {
                                if (videoClip.getFileType() == 1 && targetVideoClip.getFileType() == 1) {
                                    continue;
                                } else {
                                    if (temp != null && !TextUtils.isEmpty(temp.getLabel())) {
                                        long tempDuration = videoClip.getFileDuration();
                                        if (videoClip.getFileType() == 1) {
                                            tempDuration = 3 * 1000 * 1000;
                                        }
                                        long targetVideoClipDuration = targetVideoClip.getFileDuration();
                                        if (targetVideoClip.getFileType() == 1) {
                                            targetVideoClipDuration = 3 * 1000 * 1000;
                                        }
                                        // The test is strictly greater, so on equal durations the
                                        // earlier clip stays.
                                        if (tempDuration > targetVideoClipDuration) {
                                            targetVideoClip = videoClip;
                                            record = temp;
                                        }
                                    }
                                }
                            } else {
                                if (temp != null && !TextUtils.isEmpty(temp.getLabel())) {
                                    targetVideoClip = videoClip;
                                    record = temp;
                                }
                            }
                        }
                    }
                }
            }
        }
        // When the chosen record has no path (the placeholder included), its size becomes the
        // last-modified time of the first clip of track 0, if that clip's path can be resolved.
        if (TextUtil.isEmpty(record.getPath())) {
            videoTrack = timeline.getVideoTrack(0);
            if (videoTrack != null) {
                List<IVideoClip> videoClips = videoTrack.getClipList();
                if (videoClips != null && !videoClips.isEmpty()) {
                    IVideoClip firstSlide = videoClips.get(0);
                    if (firstSlide != null) {
                        String tempPath = firstSlide.getFileSystemPath();
                        if (TextUtil.isEmpty(tempPath)) {
                            tempPath = getPathFromUri(Uri.parse(firstSlide.getFilePath()));
                        }
                        if (!TextUtil.isEmpty(tempPath)) {
                            record.setSize(new File(tempPath).lastModified());
                        }
                    }
                }
            }
        }
        return record;
    }

    /**
     * Reads the media DATA column of the first row. Returns null when the query gives no cursor,
     * no row or no such column; any cursor returned is closed before returning.
     */
    public static String getPathFromUri(Uri uri) {
        ContentResolver cr = BaseApplication.getInstance().getContentResolver();
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                } else {
                    Debugger.logInfo(TAG, "insertVideoToDCIM index:" + index + " < 0");
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 应用字幕样式
     *
     * @param narratorEntity                     配音素材bean
     */
    public static void applyCaptionStyle(final Context context, final NarratorEntity narratorEntity,
                                         OnApplyCaptionStyleListener onApplyCaptionStyleListener) {
        // A null entity is reported as error 138. No captions, or no styles, counts as finished
        // with nothing applied.
        if (narratorEntity == null) {
            if (onApplyCaptionStyleListener != null) {
                onApplyCaptionStyleListener.onError(138);
            }
            return;
        }
        List<NarratorCaptionEntity> entityList = narratorEntity.getCaptionList();
        if (entityList == null || entityList.isEmpty()) {
            if (onApplyCaptionStyleListener != null) {
                onApplyCaptionStyleListener.onFinished(narratorEntity);
            }
            return;
        }
        final List<NarratorCaptionEntity.CaptionStyle> styles = getCaptionStyles(narratorEntity);
        if (styles == null || styles.isEmpty()) {
            if (onApplyCaptionStyleListener != null) {
                onApplyCaptionStyleListener.onFinished(narratorEntity);
            }
            return;
        }
        // index counts the styles handled so far and is shared by both listener callbacks; count
        // fixes the stop point. With three styles the listener runs three times, and the third
        // call sees index 3 and finishes.
        final OnApplyCaptionStyleListener callback = onApplyCaptionStyleListener;
        final int[] index = new int[1];
        final int count = styles.size();
        IAssetProcessListener assetProcessListener = new IAssetProcessListener() {
            @Override
            public void onAssetInstalled(String id, String path, int sdkVersion, int resultCode) {
                Debugger.logDebug(TAG,
                    "onFinishAssetPackageInstallation: error:"
                        + resultCode + "; index : " + index[0] + "; count : " + count);
                // Result codes 0 and 2 store the asset id as the style's font path; any other code
                // stores "defaultCaptionId".
                if (resultCode == 2 || resultCode == 0) {
                    styles.get(index[0]).setFontPath(id);
                } else {
                    styles.get(index[0]).setFontPath("defaultCaptionId");
                }
                index[0]++;
                // After the last style, the asset manager's callback is cleared so later installs
                // do not reach this listener.
                if (index[0] == count) {
                    if (callback != null) {
                        callback.onFinished(narratorEntity);
                    }
                    IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
                    assetManager.setAssetProcessCallback(null);
                } else {
                    // The next style is installed only from inside this callback, so styles go
                    // strictly one after another with the same listener.
                    applyCaptionStyleAsset(context, styles.get(index[0]), this);
                }
            }

            @Override
            public void onAssetInstallFailed(String id, String path, int sdkVersion, int resultCode) {
                Debugger.logDebug(TAG,
                    "onFinishAssetPackageUpgrading: error:"
                        + resultCode + "; index : " + index[0] + "; count : " + count);
                // The failure callback is handled exactly like onAssetInstalled: the result code
                // alone decides the font path, and the chain advances either way.
                if (resultCode == 2 || resultCode == 0) {
                    styles.get(index[0]).setFontPath(id);
                } else {
                    styles.get(index[0]).setFontPath("defaultCaptionId");
                }
                index[0]++;
                if (index[0] == count) {
                    if (callback != null) {
                        callback.onFinished(narratorEntity);
                    }
                    IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
                    assetManager.setAssetProcessCallback(null);
                } else {
                    applyCaptionStyleAsset(context, styles.get(index[0]), this);
                }
            }
        };

        // Starts the chain with the first style; moving on depends on the listener being called
        // for each style.
        applyCaptionStyleAsset(context, styles.get(index[0]), assetProcessListener);
    }

    private static void applyCaptionStyleAsset(
        final Context context,
        NarratorCaptionEntity.CaptionStyle style,
        IAssetProcessListener autoFitListener) {
        // A null style, a missing style config or an empty style name returns without calling the
        // listener.
        if (style == null) {
            return;
        }
        CaptionStyleConfig captionStyleConfig = style.loadStyleConfig();
        if (captionStyleConfig == null) {
            return;
        }
        final String assetsPath = style.getStyleName();
        if (TextUtils.isEmpty(assetsPath)) {
            return;
        }
        // The caption package and the font file are both resolved inside the style's folder, as
        // folder/subtitleStyleName and folder/fontName.
        String captionPath = captionStyleConfig.getSubtitleStyleName();
        captionPath = assetsPath + File.separator + captionPath;
        String fontPath = assetsPath + File.separator + captionStyleConfig.getFontName();
        if (!TextUtils.isEmpty(captionPath)) {
            /**
             * 注册字体
             */
            applyCaptionFont(context, fontPath);
            /**
             * 添加字幕素材包
             */
            StringBuilder extraCaptionInfoStringBuilder = new StringBuilder();
            IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
            // The listener is registered before installing so that the install result reaches it.
            assetManager.setAssetProcessCallback(autoFitListener);
            int sdkVersion = getCaptionSdkVersion(captionPath);
            // Compound caption packages override the version to 7, whatever getCaptionSdkVersion
            // returned.
            if (captionPath.contains(".compoundcaption")) {
                // 复合字幕素材
                sdkVersion = 7;
            }
            // An asset that is already installed triggers onAssetInstalled at once with its
            // existing id and result 0, so the chain continues synchronously.
            if (assetManager.needInstall(captionPath, sdkVersion)) {
                int installResult = assetManager.installAsset(captionPath, null, sdkVersion,
                        extraCaptionInfoStringBuilder);
                Debugger.logDebug(TAG, "applyCaptionStyle,errorCode: " + installResult);
            } else if (autoFitListener != null) {
                autoFitListener.onAssetInstalled(assetManager.getIdByPath(captionPath), captionPath, sdkVersion, 0);
            }
        } else {
            Debugger.logDebug(TAG, "applyCaptionStyle: caption style path  is null ");
        }
    }

    /**
     * Flattens the styles of every caption entity in list order, skipping entities with no styles.
     * May return an empty list, which applyCaptionStyle treats as finished.
     */
    private static List<NarratorCaptionEntity.CaptionStyle> getCaptionStyles(NarratorEntity narratorEntity) {
        if (narratorEntity == null) {
            return null;
        }
        List<NarratorCaptionEntity> captionEntityList = narratorEntity.getCaptionList();
        if (captionEntityList == null || captionEntityList.isEmpty()) {
            return null;
        }
        List<NarratorCaptionEntity.CaptionStyle> captionStyles = new ArrayList<NarratorCaptionEntity.CaptionStyle>();
        for (final NarratorCaptionEntity entity : captionEntityList) {
            List<NarratorCaptionEntity.CaptionStyle> styles = entity.getCaptionStyles();
            if (styles == null || styles.isEmpty()) {
                continue;
            }
            for (NarratorCaptionEntity.CaptionStyle style : styles) {
                captionStyles.add(style);
            }
        }
        return captionStyles;
    }

    /**
     * 应用字幕字体
     *
     * @param fontPath 字幕字体路径
     */
    private static String applyCaptionFont(final Context context, String fontPath) {
        // Registers the font with the asset manager and returns the id it gives, or null for an
        // empty path.
        String newFontId = null;
        if (!TextUtils.isEmpty(fontPath)) {
            IAssetManager assetManager = EditorEngineGlobalContext.getInstance().getAssetManager(context);
            newFontId = assetManager.registerFontByFilePath(fontPath);
            Debugger.logDebug(TAG, "applyCaptionFont: " + newFontId);
        } else {
            Debugger.logError(TAG, "applyCaptionFont: fontPath is null");
        }
        return newFontId;
    }

    /**
     * Callback for applyCaptionStyle: onError is called only for a null entity, and otherwise
     * completion is reported through onFinished with the entity whose styles were updated.
     */
    public static interface OnApplyCaptionStyleListener {
        public void onError(int errorCode);

        public void onFinished(NarratorEntity entity);
    }
}
