/*
 * Builds the files a timeline's video clips depend on, one clip at a time, and reports progress,
 * each finished file, failure or completion through ProcessConvertFilesCallback. startConvert
 * first collects the clips whose conversion or reverse output is missing, deduplicating by output
 * path. It then creates the engine file converter on first use, registers this object as its
 * listener and runs convertNext on the thread pool. convertNext handles the clip at currentIndex:
 * it either starts a conversion whose end arrives in onConvertFinished, handles the clip
 * synchronously and moves on, or stops the chain after a failure. currentIndex is shared between
 * convertNext and onConvertFinished, which advances it and schedules the next step.
 */
package com.coloros.videoeditor.base.editorproject;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.base.interfaces.IClip;
import com.coloros.videoeditor.engine.base.interfaces.IFileConvertListener;
import com.coloros.videoeditor.engine.base.interfaces.IFileConverter;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.base.interfaces.IVideoTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 需要转换的工程文件处理
 */
public class EditProjectDataConverter implements IFileConvertListener {

    private static final String TAG = "EditProjectDataConverter";

    /**
     * 回调监听
     */
    private ProcessConvertFilesCallback callback;

    /**
     * 文件转换器
     */
    private IFileConverter converter;

    /**
     * 可能需要转换的视频片段
     */
    private List<IVideoClip> clips = new ArrayList<>();

    /**
     * 当前转换片段的索引
     */
    private int currentIndex = 0;

    public void setCallback(ProcessConvertFilesCallback callback) {
        this.callback = callback;
    }

    /**
     * 转换下一个片段
     *
     * @return 是否已开始异步转换
     */
    private boolean convertNext() {
        // Past the end of the list, the index is reset for reuse, onAllComplete fires, and false
        // signals that nothing asynchronous was started.
        if (currentIndex >= clips.size()) {
            Debugger.logDebug(TAG, "All convert complete");
            currentIndex = 0;
            if (null != callback) {
                callback.onAllComplete();
            }
            return false;
        }

        IVideoClip clip = clips.get(currentIndex);
        if (clip == null) {
            Debugger.logError(TAG, "clip is null!");
            currentIndex++;
            return convertNext();
        }

        // 默认不需要进一步转码
        boolean needConvert = false;
        String srcMediaFile = null;
        String destMediaFile = null;
        // For video types 0 and 4, the conversion output is the reverse source path when the clip
        // plays reversed, and the file path otherwise.
        if (clip.getVideoType() == 0 || clip.getVideoType() == 4) {
            srcMediaFile = clip.getSrcFilePath();

            if (clip.isReversePlay()) {
                destMediaFile = clip.getReverseSourceFilePath();
            } else {
                destMediaFile = clip.getFilePath();
            }

            needConvert = clip.needConvert();
            if (needConvert) {
                Debugger.logDebug(TAG, "convert srcFile:" + srcMediaFile + " dstFile:" + destMediaFile);
                // A clip with an empty source or destination is skipped silently, without a
                // failure callback.
                if (TextUtils.isEmpty(srcMediaFile) || TextUtils.isEmpty(destMediaFile)) {
                    Debugger.logError(TAG, "File path is mInvalid!");
                    currentIndex++;
                    return convertNext();
                }

                // The parent directory is the text before the last '/', so "/a/b/c.mp4" gives
                // "/a/b". If mkdirs fails, the index advances and false is returned without any
                // callback, so onAllComplete is not reached in this pass.
                String dir = destMediaFile.substring(0, destMediaFile.lastIndexOf('/'));
                if (!FileUtil.isFileExist(dir)) {
                    Debugger.logDebug(TAG, "convert directory is not exist!");
                    File parent = new File(dir);
                    if (!parent.mkdirs()) {
                        Debugger.logError(TAG, "convert directory make failed!");
                        currentIndex++;
                        return false;
                    }
                }

                File destFile = new File(destMediaFile);
                // An existing output counts as already converted, so flow falls through to the
                // reverse branch or to the direct onConvertFinished call.
                if (destFile.exists()) {
                    needConvert = false;
                }
            }

            // 转换
            if (needConvert) {
                int ret = converter.convertFile(srcMediaFile, destMediaFile, 0f, Long.MAX_VALUE, false, false,
                        true);
                // A zero return leaves completion to onConvertFinished, which advances the index.
                // A non-zero return deletes any file at the destination, reports onConvertFailed
                // and ends the chain.
                if (0 != ret) {
                    if (FileUtil.isPathExists(destMediaFile)) {
                        File file = new File(destMediaFile);
                        file.delete();
                    }

                    // 如果转换失败，不再进行下一个转换
                    if (null != callback) {
                        callback.onConvertFailed();
                    }
                    currentIndex++;
                    return false;
                }
            } else if (clip.isReversePlay()) {
                // collectConvertClips can list a clip twice, once for conversion and once for
                // reverse. On the second visit the converted file already exists, so this branch
                // builds the reverse file from it. Empty paths turn reverse play off on the clip
                // before it is skipped.
                srcMediaFile = clip.getReverseSourceFilePath();
                destMediaFile = clip.getReversePath();
                Debugger.logDebug(TAG, "convertReverseFile srcFile:" + srcMediaFile + " dstFile:" + destMediaFile);
                if (TextUtils.isEmpty(srcMediaFile) || TextUtils.isEmpty(destMediaFile)) {
                    Debugger.logError(TAG, "File path is mInvalid!");
                    clip.setReversePlay(false);
                    currentIndex++;
                    return convertNext();
                }

                String dir = destMediaFile.substring(0, destMediaFile.lastIndexOf('/'));
                if (!FileUtil.isFileExist(dir)) {
                    Debugger.logDebug(TAG, "Reverse directory is not exist!");
                    File parent = new File(dir);
                    if (!parent.mkdirs()) {
                        Debugger.logError(TAG, "Reverse directory make failed!");
                        currentIndex++;
                        return false;
                    }
                }

                // Uses different range and flag arguments from the forward conversion above.
                // Failure handling is the same: delete the destination, report the failure, stop.
                int ret = converter.convertFile(srcMediaFile, destMediaFile, 0f, -1, true, false,
                        true);
                if (0 != ret) {
                    if (FileUtil.isPathExists(destMediaFile)) {
                        File file = new File(destMediaFile);
                        file.delete();
                    }
                    if (null != callback) {
                        callback.onConvertFailed();
                    }
                    currentIndex++;
                    return false;
                }
            } else {
                // When nothing needs building, this calls onConvertFinished directly with code 0.
                // That advances the index, reports the path and schedules the next step, so
                // convertNext still returns true.
                onConvertFinished(destMediaFile, 0);
            }
        } else if (clip.getVideoType() == 1
                || clip.getVideoType() == 2) {
            //压缩
            BitmapUtils.compressImage(clip.getSrcFilePath(), 1920 * 2, 1920 * 2, clip.getFilePath());
            // The compression above runs on this thread with both limits set to 1920 * 2 = 3840
            // and writes to the clip's file path. The next clip is then handled within this same
            // call.
            currentIndex++;
            return convertNext();
        } else {
            // 类型不支持，通知上一层
            if (null != callback) {
                // An unsupported video type reports failure and ends the chain, leaving later
                // clips unprocessed.
                callback.onConvertFailed();
            }
            currentIndex++;
            return false;
        }

        // true means either a conversion is pending in the converter or the next step has already
        // been scheduled through onConvertFinished.
        return true;
    }

    /**
     * 汇总需要转换的工程数据
     *
     * @param timeline 时间线实体
     * @return 需要转换的片段个数
     */
    public int collectConvertClips(ITimeline timeline) {
        // The list is cleared first. An early return of 0 below can leave it partly filled, but
        // startConvert treats 0 as nothing to convert.
        clips.clear();
        if (timeline == null) {
            Debugger.logError(TAG, "timeline is null!");
            return 0;
        }

        for (int i = 0; i < timeline.getVideoTrackCount(); i++) {
            IVideoTrack videoTrack = timeline.getVideoTrack(i);
            if (videoTrack == null) {
                Debugger.logError(TAG, "videoTrack is null!");
                return 0;
            }
            int clipCount = videoTrack.getClipList().size();
            for (int iClip = 0; iClip < clipCount; iClip++) {
                IClip clip = videoTrack.getClip(iClip);
                if (clip == null) {
                    Debugger.logError(TAG, "clip is null!");
                    return 0;
                }

                if ((clip instanceof IVideoClip)) {
                    // 判断视频片段是否需要重编码
                    if (((IVideoClip) clip).needConvert()) {
                        String videoConverse;
                        if (((IVideoClip) clip).isReversePlay()) {
                            videoConverse = ((IVideoClip) clip).getReverseSourceFilePath();
                        } else {
                            videoConverse = ((IVideoClip) clip).getFilePath();
                        }

                        if (videoConverse == null) {
                            Debugger.logError(TAG, "video media path is null");
                            return 0;
                        }
                        File convertFile = new File(videoConverse);
                        if (!convertFile.exists()) {
                            boolean hasContain = false;
                            for (IVideoClip exitMediaPath : clips) {
                                if (!exitMediaPath.needConvert()) {
                                    continue;
                                }

                                String exitConverse;
                                if (exitMediaPath.isReversePlay()) {
                                    exitConverse = exitMediaPath.getReverseSourceFilePath();
                                } else {
                                    exitConverse = exitMediaPath.getFilePath();
                                }
                                if (TextUtils.equals(exitConverse, videoConverse)) {
                                    hasContain = true;
                                    break;
                                }
                            }

                            if (!hasContain) {
                                clips.add(((IVideoClip) clip));
                            } else {
                                Debugger.logDebug(TAG, "Has contain converse video path: "
                                        + videoConverse);
                            }
                        }
                    }

                    // A clip whose reverse file is missing is listed unless a different listed
                    // clip has the same reverse path. The equals check excludes the clip itself,
                    // so a clip just added for conversion is added a second time, as convertNext's
                    // reverse branch expects.
                    if (((IVideoClip) clip).isReversePlay()) {
                        if (((IVideoClip) clip).getReversePath() == null) {
                            Debugger.logError(TAG, "video reverse path is null");
                            return 0;
                        }

                        String reversePath = ((IVideoClip) clip).getReversePath();
                        File reverseFile = new File(reversePath);
                        if (!reverseFile.exists()) {
                            boolean hasContain = false;
                            for (IVideoClip exitMediaPath : clips) {
                                if (!exitMediaPath.isReversePlay()) {
                                    continue;
                                }

                                if (exitMediaPath.equals(clip)) {
                                    continue;
                                }

                                String exitReversePath = exitMediaPath.getReversePath();
                                if (TextUtils.equals(exitReversePath, reversePath)) {
                                    hasContain = true;
                                    break;
                                }
                            }

                            if (!hasContain) {
                                clips.add(((IVideoClip) clip));
                            } else {
                                Debugger.logDebug(TAG, "Has contain reverse video path: "
                                        + reversePath);
                            }
                        }

                    }
                } else {
                    // Clips that are not IVideoClip are logged and skipped without stopping
                    // collection.
                    Debugger.logError(TAG, "clip is not instanceof IVideoClip!");
                }
            }
        }
        // The count can include the same clip twice, once for conversion and once for reverse.
        return clips.size();
    }

    /**
     * 开始转换所有需要转换的片段并回调进度
     *
     * @param timeline 时间线实体类
     * @return 是否已开始转换
     */
    public boolean startConvert(ITimeline timeline) {
        // Returns false when nothing is missing or no converter can be made. Otherwise the first
        // convertNext runs on the pool and true is returned at once.
        int needConvertClipsSize = collectConvertClips(timeline);
        if (needConvertClipsSize <= 0) {
            return false;
        }

        if (!initConverter()) {
            Debugger.logError(TAG, "File converter is null");
            return false;
        }

        if (converter != null) {
            converter.setFileConvertListener(this);
        }

        BaseApplication.getInstance().getThreadPool().execute(new ThreadPool.Job<Object>() {
            @Override
            public Object run(ThreadPool.JobContext jobContext) {
                return convertJob(jobContext);
            }

            public Void convertJob(ThreadPool.JobContext jobContext) {
                EditProjectDataConverter.this.convertNext();
                return null;
            }
        });
        return true;
    }

    /**
     * An existing converter is reused. Otherwise one is created from the engine global context and
     * initialised with the application as its Context.
     */
    private boolean initConverter() {
        if (null != converter) {
            return true;
        }

        EditorEngineGlobalContext glbContext = EditorEngineGlobalContext.getInstance();
        if (glbContext == null) {
            return false;
        }

        converter = glbContext.createFileConverter();
        converter.initConvertor((Context) BaseApplication.getInstance());

        return converter != null;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clearing the listener stops later converter events from reaching this object. The next
        // startConvert creates a fresh converter.
        if (null != converter) {
            converter.release();
            converter.setFileConvertListener(null);
            converter = null;
        }
    }

    @Override
    public void onConvertFinished(String filePath, int errCode) {
        // On code 0 the next step is posted to the thread pool rather than run on the thread that
        // delivered this event. Code 1 advances the index, reports failure and stops. Any other
        // code changes nothing, so no further clip is processed.
        if (0 == errCode) {
            currentIndex++;
            if (callback != null) {
                callback.onFileConverted(filePath);
            }

            BaseApplication.getInstance().getThreadPool().execute(new ThreadPool.Job<Object>() {
                @Override
                public Object run(ThreadPool.JobContext jobContext) {
                    return convertJob(jobContext);
                }

                public Void convertJob(ThreadPool.JobContext jobContext) {
                    EditProjectDataConverter.this.convertNext();
                    return null;
                }
            });
        } else if (1 == errCode) {
            Debugger.logError(TAG, "draft convert file failed!");
            currentIndex++;
            if (callback != null) {
                callback.onConvertFailed();
            }
        }
    }

    @Override
    public void onConvertProgress(int progress) {
        if (null != callback) {
            // The converter's progress value is forwarded unchanged.
            callback.onProgress(progress);
        }
    }

    public void reset() {
        // Only the index and converter are reset. The collected clip list stays until the next
        // collectConvertClips clears it.
        currentIndex = 0;
        release();
    }

    /**
     * callback for EditProjectDataConverter
     */
    public interface ProcessConvertFilesCallback {
        /**
         * 处理进度
         *
         * @param progress 转换进度
         */
        void onProgress(int progress);

        /**
         * 表示每个素材处理完成
         *
         * @param asset 转换好的素材路径
         */
        void onFileConverted(String asset);


        /**
         * 表示转换失败
         */
        void onConvertFailed();

        /**
         * 表示所有素材处理完成
         */
        void onAllComplete();
    }
}
