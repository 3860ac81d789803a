/*
 * Lets the user pick one video and turns it into an .mp3 music file recorded in the video-audio
 * table. loadData loads either a directory list or media items. Directory lists are diffed on the
 * thread pool and applied through mainHandler. Media items are posted to lifecyclePerception's
 * LiveData. getItemValue gives each item a numeric code, and isItemCheckable rejects items by
 * state with a toast. Conversion is a chain over mConvertFiles indexed by mConvertIndex:
 * convertNextFile starts one file, onConvertFinished records it and submits the next call to the
 * thread pool. mCurrentConvertInfo is the entry that deleteCurrentConvertFile undoes when the
 * loading dialog is cancelled.
 */
package com.coloros.videoeditor.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DiffUtil;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.thread.Future;
import com.coloros.common.thread.FutureListener;
import com.coloros.common.thread.ThreadPool;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.CustomDialogHelper;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.common.utils.PrefUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.utils.FileConvertUtil;
import com.coloros.videoeditor.gallery.MaterialAutoPositionHelper;
import com.coloros.videoeditor.gallery.data.MediaDirInfo;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.data.Path;
import com.coloros.videoeditor.gallery.data.WrapperMediaItem;
import com.coloros.videoeditor.gallery.dataloader.BaseDataLoader;
import com.coloros.videoeditor.gallery.dataloader.DataLoaderFactory;
import com.coloros.videoeditor.gallery.dataloader.param.MediaLoadParam;
import com.coloros.videoeditor.gallery.util.VideoTypeUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;
import com.coloros.videoeditor.util.PickerUtils;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.StatisticsEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bgm picker
 *
 */
public class MaterialAudioPickFragment extends BaseMaterialFragment<Object> {
    /**
     * An eight-digit yyyyMMdd string, reset on every convertNextFile call. It goes into the output
     * file name, the suffix record in preferences and, through Long.parseLong, the entity's date
     * taken. onConvertFinished reads whatever value the latest convertNextFile left here.
     */
    private String mDateVersion;
    /**
     * The mConvertFiles entry at mConvertIndex when onConvertFinished last ran, or null if the
     * index had passed the end. deleteCurrentConvertFile uses it to find the table row and file to
     * remove.
     */
    private BaseMaterialFragment<Object>.ConvertFileInfo mCurrentConvertInfo;
    /**
     * Holds the tab index that was stored before this fragment replaced it with 1, so onDestroy
     * can put the earlier value back.
     */
    protected int mSavedAutoPosition = 0;

    /**
     * 新建一个MaterialAudioPickFragment对象
     *
     * @param materialMode mode
     * @return the specific material audio picker
     */
    public static MaterialAudioPickFragment newInstance(int materialMode) {
        Bundle bundle = new Bundle();
        bundle.putInt("material_mode", materialMode);
        MaterialAudioPickFragment fragment = new MaterialAudioPickFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The earlier value must be read before the next line overwrites it with 1.
        // super.onViewCreated then runs with 1 already stored.
        mSavedAutoPosition = MaterialAutoPositionHelper.getLastPositionTabIndex(isAutoPositionEnabled());
        MaterialAutoPositionHelper.setLastPositionTabIndex(isAutoPositionEnabled(), 1);
        super.onViewCreated(v, savedInstanceState);
        tabLayout.setWeightSum(4.0F);
    }

    @Override
    protected void autoScrollToLastMediaItem() {
        // Only the saved media item drives the scroll; the saved tab index is just logged next to
        // the current one.
        WrapperMediaItem wrapperMediaItem = MaterialAutoPositionHelper.getLastPositionItem(isAutoPositionEnabled());
        if (wrapperMediaItem != null) {
            Debugger.d("MaterialAudioPickFragment", "autoScrollToLastMediaItemPosition,:" + wrapperMediaItem.mTabIndex + ", currentTabIndex:" + currentTabIndex);
            scrollToLastSelect(wrapperMediaItem.mMediaItem);
        } else {
            Debugger.d("MaterialAudioPickFragment", "autoScrollToLastMediaItemPosition wrapperMediaItem null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the value saved in onViewCreated, undoing the 1 written there for as long as
        // this fragment existed.
        MaterialAutoPositionHelper.setLastPositionTabIndex(isAutoPositionEnabled(), mSavedAutoPosition);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void resetScrollPosition() {
        super.resetScrollPosition();
        // After the base reset, the first tab is selected explicitly; getTabTitles declares only
        // one tab.
        tabLayout.selectTab(0);
    }

    @Override
    public boolean allowsMultiSelect() {
        return false;
    }

    @Override
    protected boolean allowsSelectAll() {
        return false;
    }

    @Override
    protected boolean acceptsPath(String path) {
        // Every path is accepted; filtering happens per item in getItemValue and isItemCheckable.
        return true;
    }

    @Override
    protected void loadData(Path path, boolean isMask
            , boolean isSingleDir, boolean isDirData, int bucketId) {
        // A null path returns before the old loader is released, so any earlier load stays in
        // place.
        if (path == null) {
            Debugger.e("MaterialAudioPickFragment", "doLoadData: the path is null.");
            return;
        }
        Debugger.d("MaterialAudioPickFragment", "doLoadData: path = " + path + ", isLoadByUser = " + isMask
                + ",isSingleDir:" + isSingleDir + ",isDirData:" + isDirData + ",bucketId:" + bucketId);
        MediaLoadParam param = new MediaLoadParam(path);
        param.setSelected(isSingleDir);
        param.setIndex(bucketId);
        // The previous loader is released before a new one is assigned, so the field only ever
        // holds the loader for the latest request.
        if (dataLoader != null) {
            dataLoader.release();
        }
        // Uses reference equality with currentPath. Reloading the same Path object asks for as
        // many items as the adapter already shows, so the list does not shrink back to a first
        // page.
        if (timelineAdapter != null && (path == currentPath)) {
            param.setCount(timelineAdapter.getItemCount());
        }
        if (isDirData) {
            dataLoader = DataLoaderFactory.create(3);
            dataLoader.load(param, new BaseDataLoader.IDataLoadCallback<List<MediaDirInfo>>() {

                @Override
                public void onDataLoaded(final List<MediaDirInfo> mediaDirs, boolean mask) {
                    Debugger.d("MaterialAudioPickFragment", "onLoaded: List<MediaDirInfo> mediaDirs");
                    // The callback can arrive after the fragment is detached; those results are
                    // dropped and hasMore is left unchanged.
                    if (getActivity() == null || !isAdded()) {
                        Debugger.e("MaterialAudioPickFragment", "onLoaded,activity null or not add");
                        return;
                    }
                    List<MediaDirInfo> list = mediaDirs;
                    if (list == null) {
                        list = new ArrayList<>();
                        Debugger.d("MaterialAudioPickFragment", "onLoaded，mediaDirs null");
                    } else {
                        Debugger.d("MaterialAudioPickFragment", "onLoaded，mediaDirs.size():" + list.size());
                    }
                    // Records the loader's flag. It is consumed by getAndSet(false) when the list
                    // is applied, so a flagged load scrolls to the top at most once.
                    hasMore.getAndSet(mask);

                    Debugger.d("MaterialAudioPickFragment", "onLoaded: currentTabIndex:"
                            + currentTabIndex + ",currentTypeFirstTab" + currentTypeFirstTab);
                    // Directory results are applied only on the first tab when currentTypeFirstTab is
                    // 4. The "all" entry is then prepended at index 0.
                    if (currentTabIndex == 0) {
                        if (currentTypeFirstTab == 4) {
                            // The "all" entry is built from the list before it is inserted, so it
                            // is derived only from the real directories.
                            list.add(0, createRecentMediaDirInfo(list));
                            // Compute the diff off the main thread, then apply it on the handler
                            final List<MediaDirInfo> dirList = list;
                            // The job returns null when mediaDirAdapter is already gone, which the
                            // posted runnable below allows for.
                            AppUtil.getInstance().getAppGlobal().getThreadPool().submit(
                                    new ThreadPool.Job<DiffUtil.DiffResult>() {
                                        @Override
                                        public DiffUtil.DiffResult run(ThreadPool.JobContext jc) {
                                            DiffUtil.DiffResult diffResult = null;
                                            if (mediaDirAdapter != null) {
                                                diffResult = mediaDirAdapter.calculateDiff(dirList);
                                            }
                                            return diffResult;
                                        }
                                    }, new FutureListener<DiffUtil.DiffResult>() {
                                        @Override
                                        public void onFutureDone(final Future<DiffUtil.DiffResult> future) {
                                            // Dispatching the diff and submitting the list happen
                                            // on the handler's thread. mediaDirAdapter is checked
                                            // again because it may have been cleared while the
                                            // diff was computed.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mediaDirAdapter != null) {
                                                        DiffUtil.DiffResult diffResult = future.get();
                                                        // The result is null when mediaDirAdapter was null at
                                                        // compute time. The list is still submitted.
                                                        if (diffResult != null) {
                                                            diffResult
                                                                    .dispatchUpdatesTo(mediaDirAdapter);
                                                        }
                                                        mediaDirAdapter.setMediaDirs(dirList);
                                                        // Clears the flag while reading it. Scrolling needs
                                                        // both a RecyclerView and at least one item, so an
                                                        // empty list never scrolls.
                                                        if (hasMore.getAndSet(false)) {
                                                            if (mediaDirRecyclerView != null && mediaDirAdapter.getItemCount() > 0) {
                                                                mediaDirRecyclerView.scrollToPosition(0);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
                }
            }, isMask);
        } else {
            dataLoader = DataLoaderFactory.create(4);
            // Kept in a field rather than passed inline, so the same callback instance is the one
            // handed to the loader.
            mediaItemLoadCallback = new BaseDataLoader.IDataLoadCallback<List<MediaItem>>() {

                @Override
                public void onDataLoaded(List<MediaItem> mediaItems, boolean mask) {
                    Debugger.d("MaterialAudioPickFragment", "onLoaded: List<MediaItem> mediaItems");
                    // Without lifecyclePerception the items are discarded and hasMore is not
                    // updated.
                    if (lifecyclePerception == null) {
                        return;
                    }
                    hasMore.getAndSet(mask);
                    // postValue can be called from the loader's thread; observers receive the
                    // value on the main thread, and quick successive posts may deliver only the
                    // latest list.
                    lifecyclePerception.getLiveData().postValue(mediaItems);
                }
            };
            dataLoader.load(param, mediaItemLoadCallback, isMask);
        }
    }

    @Override
    protected String getLoadingMessage() {
        return getString(R.string.picker_video_music_extract_loading);
    }

    @Override
    public void onItemClick(MediaItem item, int dirId) {
    }

    @Override
    public int getItemValue(MediaItem item) {
        // Anything whose MIME type is not a supported video type returns 1 before any duration or
        // stream checks.
        boolean isVideo = VideoTypeUtils.isSupportedMimeType(getContext(), item.getMediaTypeName());
        if (isVideo) {
            // The checks run in order and the first failing one decides the code. For example, a
            // clip that is too short and also lacks audio returns 2, and the audio-stream probe
            // runs only after every other check passes.
            if (!VideoTypeUtils.isLongEnough(item)) {
                return 2;
            } else if (needDurationLimit && !VideoTypeUtils.isDurationAtLeast(item, 600L)) {
                return 4;
            } else if (materialMode == 1 && !TextUtils.isEmpty(replaceOriginalFilePath)
                    && replaceOriginalFilePath.equals(item.getFilePath())) {
                return 8;
            } else if (VideoTypeUtils.isDurationAtLeast(item, 600000L)) {
                return 16;
            } else if (FileConvertUtil.getAudioStreamCount(item.getFilePath()) <= 0) {
                return 64;
            }
            return 0;
        }
        return 1;
    }

    @Override
    public int[] getTabTitles() {
        // A single "all" tab; onTabChanged has nothing to switch between.
        return new int[]{R.string.template_screening_all};
    }

    @Override
    public void onTabChanged(int position) {
    }

    @Override
    protected void addExtraParams(StatisticsEvent ev) {
    }

    @Override
    public boolean isItemCheckable(MediaItem item) {
        // Each rejected state except 8 shows its own toast before returning false. States 4 and
        // 256 share one message, and any state not listed is accepted.
        if (item.getState() == 8) { //hide
            return false;
        } else if (item.getState() == 1) { //格式不支持
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.material_format_not_support_import, Toast.LENGTH_SHORT);
            return false;
        } else if (item.getState() == 2) { //最小时长
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_add_video_time_too_short);
            return false;
        } else if (item.getState() == 4
                || item.getState() == 256) {
            ScreenUtils.showToast(getContext(), com.coloros.videoeditor.gallery.R.string.editor_import_too_short);
            return false;
        } else if (item.getState() == 16) {
            // The message's placeholder is filled with the string "10".
            String text = String.format(getString(com.coloros.videoeditor.gallery.R.string.picker_video_music_extract_unsupported)
                    , String.valueOf(10L));
            ScreenUtils.showToast(getContext(), text);
            return false;
        } else if (item.getState() == 64) {
            ScreenUtils.showToast(getContext(), getString(R.string.picker_one_clip_lost_audio_stream));
            return false;
        }
        return true;
    }

    @Override
    protected boolean convertNextFile() {
        // When the index reaches the end it is reset to 0 for the next batch, and the total time
        // since mConvertStartTime is reported. Returning false marks the end of the chain. An
        // empty list ends it on the first call.
        if (mConvertIndex >= mConvertFiles.size()) {
            Debugger.d("MaterialAudioPickFragment", "All reverse convert complete");
            mConvertIndex = 0;
            long end = System.currentTimeMillis();
            reportConvertTime(end - mConvertStartTime);
            return false;
        }

        ConvertFileInfo currentFileInfo = mConvertFiles.get(mConvertIndex);
        // A null entry is skipped by recursing with the next index; it is not marked failed.
        if (currentFileInfo == null) {
            Debugger.e("MaterialAudioPickFragment", "fileInfo is null!");
            mConvertIndex++;
            return convertNextFile();
        }

        String srcFile = currentFileInfo.srcPath;
        int type = currentFileInfo.type;
        // Locale.ENGLISH keeps the digits ASCII so Long.parseLong in onConvertFinished can read
        // the version. A local formatter avoids sharing a SimpleDateFormat across the thread-pool
        // calls that reach this method.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        mDateVersion = format.format(System.currentTimeMillis());
        // Output goes under the app's private files directory; thumbnails go in a subfolder of it.
        String saveNameDirStr = getContext().getFilesDir().getPath() + "/MusicCache/";
        String thumbnailDirStr = saveNameDirStr + "ThumbnailCache/";
        boolean mkdirFlag = true;
        // The flag stays true when the directory already exists. If mkdirs fails the method
        // returns false without advancing mConvertIndex or reporting the time.
        if (!FileUtil.isFileExist(saveNameDirStr)) {
            mkdirFlag = new File(saveNameDirStr).mkdirs();
        }

        if (!mkdirFlag) {
            return false;
        }

        if (!FileUtil.isFileExist(thumbnailDirStr)) {
            mkdirFlag = new File(thumbnailDirStr).mkdirs();
        }

        if (!mkdirFlag) {
            return false;
        }

        // The suffix counts up within the same day and restarts at "00" on a new day
        String suffixNumStr = "00";
        Map<String, String> musicSaveNameInfo = new HashMap<>();
        // Preferences keep one JSON map with the date version and the last suffix used on that
        // date.
        String musicSaveNameJsonStr = PrefUtils.getString(getContext(), "music_name_suffix", "");
        if (!TextUtils.isEmpty(musicSaveNameJsonStr)) {
            Map<String, String> musicSaveNameInfoInSp = JsonUtil.fromJsonType(musicSaveNameJsonStr, new TypeToken<HashMap<String, String>>() {
            });
            if (musicSaveNameInfoInSp != null) {
                String oldDateVersion = musicSaveNameInfoInSp.get("music_name_version");
                String oldSuffixNumStr = musicSaveNameInfoInSp.get("music_name_suffix_num");
                // Example: stored version equals today and suffix "07" gives 8, formatted "08". A
                // different day, or a missing or non-numeric suffix, keeps "00". %02d only pads,
                // so 99 becomes "100".
                if (TextUtils.equals(mDateVersion, oldDateVersion)
                        && !TextUtils.isEmpty(oldSuffixNumStr) && NumberFormatUtil.isNumeric(oldSuffixNumStr)) {
                    int oldSuffixNum = Integer.parseInt(oldSuffixNumStr);
                    oldSuffixNum += 1;
                    suffixNumStr = String.format(Locale.ENGLISH, "%02d", oldSuffixNum);
                }
            }
        }

        // The new suffix is saved before conversion starts, so a failed or skipped file still uses
        // up its number.
        musicSaveNameInfo.put("music_name_version", mDateVersion);
        musicSaveNameInfo.put("music_name_suffix_num", suffixNumStr);
        PrefUtils.setString(getContext(), "music_name_suffix", JsonUtil.toJson(musicSaveNameInfo));

        // Produces md5-of-source + "_" + date + "-" + suffix + ".mp3". The suffix keeps repeated
        // conversions of one source on one day from colliding.
        String newFileName = buildMusicFileName(srcFile, mDateVersion, suffixNumStr);
        String newFilePath = saveNameDirStr + newFileName;
        currentFileInfo.dstPath = newFilePath;
        // The thumbnail name starts with the current millisecond time, so it differs from the
        // music file's name.
        String newThumbnailName = System.currentTimeMillis() + "-" + mDateVersion + "-" + suffixNumStr + ".jpg";
        String newThumbnailPath = thumbnailDirStr + newThumbnailName;
        currentFileInfo.thumbnailPath = newThumbnailPath;

        Debugger.d("MaterialAudioPickFragment", "convertMediaFile,srcFile: " + srcFile + ",dstFile: " + newFilePath);
        // An empty source path skips to the next file without setting the failed flag, unlike a
        // failed conversion.
        if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(newFilePath)) {
            Debugger.e("MaterialAudioPickFragment", "convertMediaFile,File path is invalid!");
            mConvertIndex++;
            return convertNextFile();
        }

        // Only type 4 starts a conversion here. When that returns 0, this method returns true and
        // onConvertComplete continues the chain. On a non-zero result the partial output is
        // removed, the entry's failed flag is set and the next file is tried in the same call.
        if (type == 4) {
            // Passes the range 0 to Long.MAX_VALUE. A zero result means the converter accepted the
            // job and will call onConvertFinished.
            int convertResult = mVideoConverter.convertFile(srcFile, newFilePath, 0, Long.MAX_VALUE, false, true, false);
            if (convertResult != 0) {
                try {
                    // Waits 50 ms before cleaning up; an interruption just ends the wait early.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    //do nothing
                }
                if (FileUtil.isPathExists(newFilePath)) {
                    File file = new File(newFilePath);
                    file.delete();
                }
                if (mConvertIndex < mConvertFiles.size()) {
                    // The bounds check guards the get call before the failed flag is set on the
                    // current entry.
                    mConvertFiles.get(mConvertIndex).failed = true;
                }
                mConvertIndex++;
                return convertNextFile();
            }
        }
        return true;
    }

    /**
     * Built so that extractDisplayName can undo it. The md5 hex part contains no underscore, so
     * the first "_" always marks where the date begins. An empty suffix leaves out the "-".
     */
    private String buildMusicFileName(String srcFilePath, String dateVersion, String suffixNumStr) {
        StringBuilder builder = new StringBuilder();
        builder.append(EncryptUtils.md5HexOfString(srcFilePath));
        builder.append("_");
        builder.append(dateVersion);
        if (!TextUtils.isEmpty(suffixNumStr)) {
            builder.append("-");
            builder.append(suffixNumStr);
        }
        builder.append(".mp3");
        return builder.toString();
    }

    @Override
    public void onConvertFinished(String dstFile, int errCode) {
        // After cancellation the index is neither advanced nor the next file scheduled, so the
        // chain stops here.
        if (convertCancelled) {
            return;
        }
        mCurrentConvertInfo = null;
        if (mConvertIndex < mConvertFiles.size()) {
            mCurrentConvertInfo = mConvertFiles.get(mConvertIndex);
        }
        Debugger.d("MaterialAudioPickFragment", "convertComplete:" + errCode);
        if (errCode == 0) {
            if (mCurrentConvertInfo != null) {
                // A non-positive duration skips the thumbnail and the table insert without marking
                // the entry failed.
                long duration = FileConvertUtil.getVideoFileDuration(dstFile);
                if (duration > 0) {
                    mCurrentConvertInfo.duration = duration;
                    // The thumbnail is taken from the source video at time 0 and saved under the
                    // path chosen in convertNextFile, split into directory (through the last '/')
                    // and name.
                    Bitmap bitmap = BitmapUtils.createVideoThumbnail(mCurrentConvertInfo.srcPath, 0);
                    String fileName = new File(mCurrentConvertInfo.thumbnailPath).getName();
                    String thumbnailDirPath = mCurrentConvertInfo.thumbnailPath.substring(0, mCurrentConvertInfo.thumbnailPath.lastIndexOf('/') + 1);
                    BitmapUtils.saveBitmapToDir(bitmap, thumbnailDirPath, fileName, false);

                    // For example, "<md5>_yyyyMMdd-03.mp3" gives "yyyyMMdd-03", used for all three
                    // language names.
                    String muteRealName = extractDisplayName(mCurrentConvertInfo.dstPath);

                    VideoAudioEntity videoAudioEntity = new VideoAudioEntity();
                    // Only safe to parse because mDateVersion is built from digits under
                    // Locale.ENGLISH.
                    videoAudioEntity.setDateTaken(Long.parseLong(mDateVersion));
                    videoAudioEntity.setOriginalVideoPath(mCurrentConvertInfo.srcPath);
                    videoAudioEntity.setIconUrl(mCurrentConvertInfo.thumbnailPath);
                    videoAudioEntity.setFilePath(mCurrentConvertInfo.dstPath);
                    // Integer division truncates: a duration of 183,999,999 stores 183.
                    videoAudioEntity.setTimeLength((int) (mCurrentConvertInfo.duration / 1000000L));
                    videoAudioEntity.setChName(muteRealName);
                    videoAudioEntity.setEnName(muteRealName);
                    videoAudioEntity.setZhName(muteRealName);
                    VideoAudioTableHelper.getInstance().insert(videoAudioEntity);
                }
            }
        } else {
            if (mCurrentConvertInfo != null) {
                mCurrentConvertInfo.failed = true;
            }
        }
        // Advanced before the next job is submitted, so convertNextFile sees the following entry.
        mConvertIndex++;
        // The next file starts on the thread pool rather than in this callback. A non-zero errCode
        // marks the entry's failed flag and the chain still moves on.
        convertJob = BaseApplication.getInstance().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                Debugger.d("MaterialAudioPickFragment", "convertComplete,convertMediaFile");
                convertNextFile();
                return null;
            }
        });
    }

    @Override
    protected void deleteCurrentConvertFile() {
        // The base class deletes its part first. Then the table row for the current entry is
        // removed, and its output file is deleted only when that row existed.
        super.deleteCurrentConvertFile();

        // Delete video audio entity
        if (mCurrentConvertInfo != null) {
            VideoAudioEntity videoAudioEntity = VideoAudioTableHelper.getInstance().getEntityByFilePath(mCurrentConvertInfo.dstPath);
            if (videoAudioEntity != null) {
                VideoAudioTableHelper.getInstance().delete(videoAudioEntity);
                if (FileUtil.isPathExists(mCurrentConvertInfo.dstPath)) {
                    File file = new File(mCurrentConvertInfo.dstPath);
                    file.delete();
                }
            }
        }

        if (timelineAdapter != null) {
            // Refreshes the selection marks so the list reflects the removal.
            timelineAdapter.refreshItemSelection();
        }
    }

    private String extractDisplayName(String filePath) {
        // Drop everything up to the first "_" and the extension
        String fileName = new File(filePath).getName();
        fileName = fileName.substring(fileName.indexOf("_") + 1);
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    @Override
    public BaseMaterialImportPicker<List<PickerUtils.PickerItemInfo>, Object> createMaterialPicker() {
        return new ImportMaterialSelectPicker(getContext());
    }

    @Override
    public void onDoGoEditor(Activity activity, boolean isEditMode) {
        // Builds the result Intent returned to the calling activity. The normal-compile flag is
        // added only when items were picked.
        Intent intent = new Intent();
        intent.putExtra("editor_is_from_import_clip", false);
        intent.putExtra("Import Position", importPosition);
        if (pickedWrapperItems != null && pickedWrapperItems.size() > 0) {
            intent.putExtra("import_add_is_normal_compile", true);
        }
        intent.putExtra("editor_is_from_import_clip", true);
        // Saves the auto-position state before finishing, so the next picker can scroll back to
        // it.
        saveAutoPosition();
        // Setting the result and finishing need a live activity; when detached, no result is sent.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    protected void showLoadingDialog(int delay) {
        // A dialog is created only for a positive delay and only when none exists yet. Creation is
        // posted to mainHandler, so it runs on the handler's thread.
        if (delay > 0 && loadingDialog == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    // Showing a dialog on a finishing or destroyed activity would fail to attach
                    // its window, so those cases show nothing.
                    if (activity != null && !activity.isFinishing()
                            && !activity.isDestroyed()) {
                        loadingDialog = CustomDialogHelper.create(activity,
                                activity.getResources().getString(R.string.picker_loading),
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the loading dialog undoes the file recorded
                                        // in mCurrentConvertInfo through deleteCurrentConvertFile.
                                        deleteCurrentConvertFile();
                                    }
                                });
                        loadingDialog.show();
                    }
                }
            });
        }
    }

}
