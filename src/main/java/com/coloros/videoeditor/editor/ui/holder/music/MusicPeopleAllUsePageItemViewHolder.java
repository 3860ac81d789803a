/*
 * Binds one template-music entry of the full "everyone uses" page to its row: name, author, cover,
 * duration, playing highlight and favourite icon, with the icon set from a background database
 * lookup by feed id. Tapping the info area or the player's own button goes to startPlayback, which
 * pauses, resumes or starts the preview depending on the player's status. The use button goes to
 * useMusic, which reuses a file already recorded in the database or downloads one, records it and
 * reports the choice. The collect icon adds or deletes a database row, and each action is reported
 * to the page listener with a code held in the shared actionType field. Its lifecycle-annotated
 * methods stop playback on pause and free the player on destroy.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.repository.CommonRepository;
import com.coloros.common.repository.DownloadFileListener;
import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.common.ui.RecyclerViewPlayView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.EncryptUtils;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.common.utils.async.AsyncDbCommand;
import com.coloros.common.utils.async.DaoResultCallback;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;

import java.io.File;
import java.util.List;

/**
 * 大家都在用 列表页item
 */
public class MusicPeopleAllUsePageItemViewHolder extends MusicBaseViewHolder<TemplateMusicVO> implements View.OnClickListener, LifecycleObserver, RecyclerViewPlayView.OnPlayAndPauseOnClickListener {

    private final static String TAG = "MusicPeopleAllUsePageItemViewHolder";

    private TemplateMusicVO musicVo;
    private ImageView collectView;
    /**
     * Created on the constructing thread's looper; the database and download callbacks post their
     * view work through it, and onDestroy clears whatever is still queued.
     */
    private Handler handler = new Handler();

    public RecyclerViewPlayView playView;
    private View audioMaskView;
    private SuitableSizeG2TextView useButton;
    private CommonCircleProgressBar useLoadingView;
    private SuitableSizeG2TextView authorView;
    private SuitableSizeG2TextView nameView;
    private SuitableSizeG2TextView durationView;
    private LottieAnimationView lottieView;
    /**
     * Adapter position of the row that is currently playing, set through setCurrentPosition; bind
     * compares it with its own position to pick the highlighted or covered look, and while it is
     * unset it is 0, so row 0 gets the highlighted look.
     */
    private int currentPosition;
    private RelativeLayout notPlayCoverView;

    /**
     * Last bound adapter position, sent to the listener with every action and used when reporting
     * a selected item.
     */
    private int position;
    /**
     * When true, useMusic neither downloads nor records anything and hands the item straight to
     * onMusicUsed.
     */
    private boolean fromOverseaMaterial;

    public RelativeLayout musicInfoLayout;

    /**
     * 点击action（7：使用；2:播放；3：暂停播放；4：收藏；5：取消收藏）
     */
    private String actionType;

    /**
     * 回调接口
     */
    private OnPeopleAllUsePageClickListener pageClickListener;
    private MusicLibraryContract.ItemClickListener<TemplateMusicVO> itemClickListener;
    private ImageView notPlayCoverImageView;
    private Context viewContext;

    public MusicPeopleAllUsePageItemViewHolder(IMusicContext musicContext, View view, int position) {
        super(musicContext, view, position);
        authorView = view.findViewById(R.id.music_author);
        nameView = view.findViewById(R.id.music_name);
        collectView = view.findViewById(R.id.music_collect);
        durationView = view.findViewById(R.id.music_duration);
        useButton = view.findViewById(R.id.use_button);
        musicInfoLayout = view.findViewById(R.id.music_info);
        playView = view.findViewById(R.id.player_view);
        useLoadingView = view.findViewById(R.id.use_loading_view);
        notPlayCoverView = view.findViewById(R.id.not_play_cover_view);
        lottieView = view.findViewById(R.id.lottie_audio_anim_view);
        audioMaskView = view.findViewById(R.id.view_audio_view_mask);
        notPlayCoverImageView = view.findViewById(R.id.not_play_cover_image_view);

        playView.setPlayAndPauseOnClickListener(this);
        collectView.setOnClickListener(this);
        useButton.setOnClickListener(this);
        musicInfoLayout.setOnClickListener(this);
        viewContext = view.getContext();
        // The template label is shown only to users who are not oversea users.
        if (!SystemUtils.isOverseaUser()) {
            view.findViewById(R.id.tv_template).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tv_template).setVisibility(View.GONE);
        }

    }

    /**
     * 是否来自海外素材
     */
    public void setFromOverseaMaterial(boolean fromOverseaMaterial) {
        this.fromOverseaMaterial = fromOverseaMaterial;
    }

    /**
     * Refreshes every view from the new item, because a recycled row may still show another item's
     * spinner, highlight or favourite icon.
     */
    @Override
    public void bind(MusicData<TemplateMusicVO> musicData, int position) {
        Debugger.logDebug(TAG, "bindData position:" + position +",mCurrentPosition:" +currentPosition);
        this.musicData = musicData;
        this.position = position;
        musicVo = musicData.getData();
        // The shown name is the first entry of the name list, falling back to the title: a null
        // list, an empty list or a list whose first entry is empty (for example [""]) all show the
        // title.
        List<String> musicNameList = musicVo.getMusicNameList();

        String title = musicVo.getTitle();
        if (musicNameList != null && !musicNameList.isEmpty()) {
            String musicName = musicNameList.get(0);
            nameView.setText(TextUtils.isEmpty(musicName) ? title : musicName);
        } else {
            nameView.setText(title);
        }
        authorView.setText(musicVo.getNickname());

        // The same cover URL goes to both the player's round image and the not-playing cover, so
        // the cover is visible whichever of the two is shown.
        ImageLoader.getInstance().loadWithPlaceholderAndCache(viewContext,
                musicVo.getCoverFileUrl(),
                playView.getRoundImageView(),
                R.drawable.music_classify_placeholder,
                true);
        ImageLoader.getInstance().loadWithPlaceholderAndCache(viewContext,
                musicVo.getCoverFileUrl(),
                notPlayCoverImageView,
                R.drawable.music_classify_placeholder,
                true);

        String duration = VideoUtils.formatClock(musicVo.getVideoLength(), true);
        durationView.setText(duration);

        // Resets to the use button, since a download started from this holder for an earlier item
        // may have left the spinner showing.
        setLoading(false);

        // The playing row hides the cover and shows the animation and mask on a light background;
        // every other row shows the cover and pauses the animation so a recycled row stops
        // animating.
        if (position == currentPosition) {
            notPlayCoverView.setVisibility(View.GONE);
            view.setBackgroundColor(viewContext.getResources().getColor(R.color.white_10));
            lottieView.setVisibility(View.VISIBLE);
            audioMaskView.setVisibility(View.VISIBLE);
        } else {
            notPlayCoverView.setVisibility(View.VISIBLE);
            view.setBackgroundColor(viewContext.getResources().getColor(R.color.transparent));
            lottieView.setVisibility(View.GONE);
            lottieView.pauseAnimation();
            audioMaskView.setVisibility(View.GONE);
        }

        // The favourite lookup runs as an async database command and its result is posted through
        // handler before touching the icon; a row with id > 0 counts as collected, while a null
        // row or an id of 0 or less shows the uncollected icon.
        new AsyncDbCommand() {
            @Override
            protected MusicInTemplateEntity executeQuery() {
                return MusicInTemplateTableHelper.getInstance().getEntityByKey(musicVo.getFeedId());
            }
        }.setCallback(new DaoResultCallback<MusicInTemplateEntity>() {
            @Override
            public void onResult(MusicInTemplateEntity entity) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null) {
                            if (entity.getId() > 0) {
                                collectView.setImageResource(R.drawable.music_favorite_collected);
                            } else {
                                collectView.setImageResource(R.drawable.music_favorite_uncollect);
                            }
                        } else {
                            collectView.setImageResource(R.drawable.music_favorite_uncollect);
                        }
                    }
                });
            }
        }).execute();
    }

    /**
     * 设置loading
     *
     * @param loading 是否loading
     */
    private void setLoading(boolean loading) {
        // The use button and the spinner are always shown one at a time.
        if (loading) {
            useButton.setVisibility(View.GONE);
            useLoadingView.setVisibility(View.VISIBLE);
        } else {
            useButton.setVisibility(View.VISIBLE);
            useLoadingView.setVisibility(View.GONE);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        //Home键 手机待机导致的 停止播放
        if (playView.isPlaying()) {
            playView.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Drops pending posts so no callback updates views after destroy, then releases and nulls
        // the player, so playback methods must not run on this holder afterwards.
        handler.removeCallbacksAndMessages(null);
        playView.release();
        playView = null;
    }

    @Override
    public void onClick(View view) {
        // Info area toggles the preview, the use button uses the track, and the collect icon
        // toggles the favourite after ignoring taps that ClickUtil reports as too fast.
        if (view.getId() == R.id.music_info) {
            startPlayback(musicVo.getVideoFileUrl());
        } else if (view.getId() == R.id.use_button) {
            useMusic();
        } else if (view.getId() == R.id.music_collect) {
            if (ClickUtil.isFastClick()) {
                Debugger.logDebug(TAG, "collect icon double click");
                return;
            }
            toggleCollect(collectView, musicVo);
        }
    }

    /**
     * 使用音乐
     */
    private void useMusic() {
        // Oversea path: it only checks that the track can be reached and then hands it to
        // onMusicUsed; it makes no onMusicAction call, writes no database row and posts nothing on
        // the bus.
        if (fromOverseaMaterial) {
            MusicInTemplateEntity entity = MusicInTemplateTableHelper.getInstance().getEntityByKey(musicVo.getFeedId());
            actionType = "7";
            // Stops only when offline and there is no saved file: offline with an existing saved
            // file proceeds, and online always proceeds.
            if (!NetworkUtils.isConnected(getView().getContext()) && (entity == null || !FileUtil.isPathExists(entity.getFilePath()))) {
                ScreenUtils.showToast(getView().getContext(), getView().getResources().getString(R.string.editor_caption_network_failed));
                Debugger.logDebug(TAG, "no net work.");
                return;
            }
            Debugger.logDebug(TAG, "onClick mFromOverseaMaterial");
            if (pageClickListener != null) {
                pageClickListener.onMusicUsed(musicVo);
            }
            return;
        }

        MusicInTemplateEntity entity = MusicInTemplateTableHelper.getInstance().getEntityByKey(musicVo.getFeedId());
        actionType = "7";
        // The use action is reported before the file is resolved, so it is sent even when the
        // device is offline or the download later fails.
        notifyMusicAction();
        //检查数据库是否存在记录
        if (entity != null && FileUtil.isPathExists(entity.getFilePath())) {
            //文件路径存在 且 数据库有数据
            musicData.getData().setMusicFilePath(entity.getFilePath());
            onMusicSelected(position, musicData);
        } else {
            //网络是否连通
            if (!NetworkUtils.isConnected(getView().getContext())) {
                ScreenUtils.showToast(getView().getContext(), getView().getResources().getString(R.string.editor_caption_network_failed));
                Debugger.logDebug(TAG, "no net work.");
                return;
            }
            //下载到模板音乐目录
            String downPath = MusicInTemplateManager.getInstance().getMusicDownloadDir();
            //文件名md5
            String fileName = EncryptUtils.md5HexOfString(musicVo.getMusicFileUrl()) + ".mp3";
            //目标文件
            File destFile = new File(downPath, fileName);
            // The spinner replaces the use button until one of the download callbacks posts
            // setLoading(false).
            setLoading(true);
            // Snapshots of the tapped item: the holder may be rebound to another row during the
            // download, and the callbacks must record and report the item that was tapped, not the
            // one bound now.
            final TemplateMusicVO boundVo = musicVo;
            final MusicData<TemplateMusicVO> boundData = musicData;
            final int boundPosition = position;

            // The target name is the MD5 of the URL, so one URL always maps to one file in the
            // template-music folder; both outcomes post their view work through handler, and
            // progress is ignored.
            CommonRepository.getInstance().downloadFile(musicVo.getMusicFileUrl(), destFile.getAbsolutePath(), new DownloadFileListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(String filePath) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            // An empty path is treated like a failure and shows the same toast as
                            // onFailure.
                            if (TextUtils.isEmpty(filePath)) {
                                ScreenUtils.showToast(getView().getContext(), getView().getResources().getString(R.string.extract_music_fail));
                            } else {
                                // Saving first sets the file path on boundVo, which is the data
                                // object inside boundData, so the listener and the bus receive the
                                // item with its local path filled in.
                                saveMusicEntity(boundVo, filePath);
                                onMusicSelected(boundPosition, boundData);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String s) {
                    Debugger.logError(TAG, "error: " + s);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            ScreenUtils.showToast(getView().getContext(), getView().getResources().getString(R.string.extract_music_fail));
                        }
                    });
                }
            });
        }
    }

    /**
     * 保存音乐实体
     *
     * @param musicVo  musicVo
     * @param filePath filePath
     */
    private void saveMusicEntity(TemplateMusicVO musicVo, String filePath) {
        // Builds a database row for a downloaded track; the name follows the same
        // first-name-else-title rule as bind and fills every name field and the title.
        Debugger.logDebug(TAG, "dealFileData, filePath:" + filePath);
        MusicInTemplateEntity musicEntity = new MusicInTemplateEntity();
        musicEntity.setSongId(-2);

        List<String> musicNameList = musicVo.getMusicNameList();
        String title = musicVo.getTitle();

        String musicName;
        if (musicNameList != null && !musicNameList.isEmpty()) {
            String music = musicNameList.get(0);
            musicName = TextUtils.isEmpty(music) ? title : music;
        } else {
            musicName = title;
        }

        musicEntity.setChName(musicName);
        musicEntity.setEnName(musicName);
        musicEntity.setZhName(musicName);
        musicEntity.setCoverFileUrl(musicVo.getCoverFileUrl());
        musicEntity.setSourceUserName(musicVo.getNickname());
        musicEntity.setTimeLength((int) musicVo.getVideoLength());
        musicEntity.setDescription("");
        musicEntity.setFeedId(musicVo.getFeedId());
        musicEntity.setTitle(musicName);
        // The update time is stored as the current time in milliseconds, written as a decimal
        // string.
        musicEntity.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        musicEntity.setFileUrl(musicVo.getMusicFileUrl());
        musicEntity.setFilePath(filePath);
        musicEntity.setDownloadState(2);

        // The returned row id is only logged; setting the path on the item lets later reads of
        // this object see the local file.
        long dateBaseId = MusicInTemplateTableHelper.getInstance().insert(musicEntity);
        musicVo.setMusicFilePath(filePath);
        Debugger.logDebug(TAG, "dateBaseId:" + dateBaseId);
    }

    /**
     * 音乐  提取成功
     *
     * @param position position
     * @param musicData musicData
     */
    private void onMusicSelected(int position, MusicData<TemplateMusicVO> musicData) {
        // The success toast depends on a listener being set. The bus event is always posted,
        // carrying the given item.
        if (pageClickListener != null) {
            pageClickListener.onMusicUsed(musicData.getData());
            ScreenUtils.showToast(getView().getContext(), getView().getResources().getString(R.string.extract_music_success));
        }
        LiveDataBus.getInstance().with("music_all_people_use_page_use_music").postValue(musicData);
    }

    /**
     * 开始播放
     */
    private void startPlayback(String url) {
        //展示动效
        view.setBackgroundColor(viewContext.getResources().getColor(R.color.white_10));
        lottieView.setVisibility(View.VISIBLE);
        audioMaskView.setVisibility(View.VISIBLE);
        notPlayCoverView.setVisibility(View.GONE);

        // The view changes above apply in every case, so the row looks active even when this tap
        // pauses; then playing pauses and reports "3", paused resumes and reports "2", and any
        // other status shows loading, starts the URL from the beginning and reports "2".
        if (playView.getPlayStatus() == RecyclerViewPlayView.VideoPlayStatus.STATUS_PLAYING) {
            playView.pause();
            actionType = "3";
            notifyMusicAction();
        } else if (playView.getPlayStatus() == RecyclerViewPlayView.VideoPlayStatus.STATUS_PAUSE) {
            playView.resume();
            actionType = "2";
            notifyMusicAction();
        } else {
            playView.setButtonStatus(RecyclerViewPlayView.VideoPlayStatus.STATUS_LOADING);
            playView.play(url);
            actionType = "2";
            notifyMusicAction();
        }
    }

    /**
     * 通知点击action
     */
    private void notifyMusicAction() {
        // Sends whatever actionType holds at call time, so every caller sets the field just before
        // calling.
        if (pageClickListener != null) {
            pageClickListener.onMusicAction(musicVo, actionType, position);
        }
    }

    /**
     * 收藏/取消收藏
     *
     * @param collectImage collectImage
     * @param musicVo musicVo
     */
    private void toggleCollect(ImageView collectImage, TemplateMusicVO musicVo) {
        // The lookup uses the bound item's feed id, and the item counts as a favourite under the
        // same id > 0 rule as bind.
        MusicInTemplateEntity entity = MusicInTemplateTableHelper.getInstance().getEntityByKey(this.musicVo.getFeedId());
        boolean addedToFavorite = entity != null ? entity.getId() > 0 : false;
        if (addedToFavorite) {
            // The icon flips before the row is deleted by its id, so the tap shows at once.
            collectImage.setImageResource(R.drawable.music_favorite_uncollect);

            MusicInTemplateTableHelper.getInstance().deleteById(entity.getId());
            ScreenUtils.showToast(viewContext, R.string.music_collect_cancel_success);

            actionType = "5";
            notifyMusicAction();
        } else {
            // The new row is built from the passed item, with its collect time and update time
            // taken from one timestamp.
            MusicInTemplateEntity musicInTemplateEntity = MusicInTemplateEntity.fromTemplateMusic(musicVo);
            long now = System.currentTimeMillis();
            musicInTemplateEntity.setCollectTimeParam(now);
            musicInTemplateEntity.setUpdateTime(String.valueOf(now));
            collectImage.setImageResource(R.drawable.music_favorite_collected);
            MusicInTemplateTableHelper.getInstance().insert(musicInTemplateEntity);
            ScreenUtils.showToast(viewContext, R.string.music_extracted_to_collection);

            actionType = "4";
            notifyMusicAction();
        }
    }

    public void setItemClickListener(MusicLibraryContract.ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onPlayAndPauseClick() {
        // The player's own button shares the same pause, resume or start logic as tapping the info
        // area.
        startPlayback(musicVo.getVideoFileUrl());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        Debugger.logDebug(TAG, "onPlaying ,mPosition:" + position + ",isPlaying: " +isPlaying);
        // The animation follows the player's reported state, so it pauses whenever playback stops
        // or pauses.
        if (isPlaying) {
            lottieView.playAnimation();
        } else {
            lottieView.pauseAnimation();
        }
    }

    /**
     * 点击回调
     * setPageClickListener(OnPeopleAllUsePageClickListener pageClickListener)
     */
    public interface OnPeopleAllUsePageClickListener {

        /**
         * 音乐使用、播放、暂停、收藏、取消收藏
         * actionType（7：使用；2:播放；3：暂停播放；4：收藏；5：取消收藏）
         * position（第几个）
         */
        void onMusicAction(TemplateMusicVO musicFeedDataVo, String actionType, int position);

        /**
         * 音乐选择
         */
        void onMusicUsed(TemplateMusicVO musicFeedDataVo);
    }

    /**
     * 设置 回调接口
     *  @param listener listener
     */
    public void setPageClickListener(OnPeopleAllUsePageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     *  设置当前播放位置
     *  @param position position
     */
    public void setCurrentPosition(int position) {
        // Only stores the value; the rows change their look the next time bind runs.
        currentPosition = position;
    }
}
