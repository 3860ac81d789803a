/*
 * Shows one "people also use" music entry in the music library list and lets the user preview it
 * or apply it. bind fills the cover and a "name-nickname" label and caches the item and its
 * position, and the click handlers act on that cached state. Tapping the play view toggles a
 * preview through RecyclerViewPlayView. Tapping the use area reuses a stored file for the feed id,
 * or downloads the file, records it in the music-in-template table and then reports the selection
 * to the listener. Download results return through a Handler and update the views there, and
 * lifecycle callbacks pause playback or release the player.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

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
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.ui.widget.MarqueeTextView;

import java.io.File;
import java.util.List;

/**
 * ViewHolder for music all people use music.
 */
public class MusicPeopleAllUseItemViewHolder extends MusicBaseViewHolder<TemplateMusicVO>
        implements View.OnClickListener, LifecycleObserver,
        RecyclerViewPlayView.OnPlayAndPauseOnClickListener {

    private static final String TAG = "MusicPeopleAllUseItemViewHolder";

    /**
     * Player widget that holds the cover image and the preview controls; onDestroy releases it and
     * sets it to null.
     */
    private RecyclerViewPlayView playView;
    private MarqueeTextView authorTitleView;
    private SuitableSizeG2TextView useButton;
    private View useButtonArea;
    private CommonCircleProgressBar useLoadingView;
    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;
    private TemplateMusicVO templateMusic;
    private long pendingId = -1L;
    private int itemPosition;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the holder; download callbacks use it to reach that thread before they touch views.
     */
    private Handler mainHandler = new Handler();

    public MusicPeopleAllUseItemViewHolder(IMusicContext musicContext, View itemView, int itemType,
            MusicLibraryContract.ItemClickListener<MusicData<?>> listener) {
        super(musicContext, itemView, itemType);
        itemClickListener = listener;
        initViews(itemView);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pausePlayback();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Pending download callbacks are dropped before the player is released, so no posted
        // Runnable changes this holder's views after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        playView.release();
        playView = null;
    }

    /**
     * Stops only while playing, so a pause event does nothing to a player that is idle, loading or
     * already paused.
     */
    private void pausePlayback() {
        if (playView.isPlaying()) {
            playView.stop();
        }
    }

    private void initViews(View itemView) {
        playView = itemView.findViewById(R.id.recycler_play_view);
        playView.setPlayAndPauseOnClickListener(this);
        playView.setOnClickListener(this);
        useButtonArea = itemView.findViewById(R.id.use_button_area);
        useButtonArea.setOnClickListener(this);
        authorTitleView = itemView.findViewById(R.id.author_and_title);
        useButton = itemView.findViewById(R.id.use_button);
        useLoadingView = itemView.findViewById(R.id.use_loading_view);
    }

    @Override
    public void bind(MusicData<TemplateMusicVO> data, int positon) {
        musicData = data;
        templateMusic = musicData.getData();
        itemPosition = positon;
        ImageLoader.getInstance().loadWithPlaceholderAndCache(getView().getContext(),
                templateMusic.getCoverFileUrl(),
                playView.getRoundImageView(),
                R.drawable.music_classify_placeholder,
                true);
        List<String> musicList = templateMusic.getMusicNameList();
        String musicNameTemp = templateMusic.getTitle();
        // The first music name is used only when the list has a non-empty first entry; otherwise
        // the title is kept. For example, an empty list with title "Summer" and nickname "nick"
        // gives "Summer-nick".
        if (musicList != null && !musicList.isEmpty() && !TextUtils.isEmpty(musicList.get(0))) {
            musicNameTemp = musicList.get(0);
        }
        String authorTitle = musicNameTemp + "-" + templateMusic.getNickname();
        authorTitleView.setText(authorTitle);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before either the play or the use action can run.
        if (ClickUtil.isFastClick()) {
            Debugger.logDebug(TAG, "double click.");
            return;
        }
        if (view.getId() == R.id.recycler_play_view) {
            togglePlay();
        } else if (view.getId() == R.id.use_button_area) {
            applyMusic();
        }
    }

    private void applyMusic() {
        // The event is sent first, so the listener hears about the tap whether the result is a
        // cache hit, a missing network or a download.
        notifyItemEvent("7");
        MusicInTemplateEntity entityBeanTemp = MusicInTemplateTableHelper
                .getInstance().getEntityByKey(templateMusic.getFeedId());
        // A stored row is reused only if its file still exists on disk. If the row exists but the
        // file was removed, the code falls through and downloads the file again.
        if (entityBeanTemp != null && FileUtil.isPathExists(entityBeanTemp.getFilePath())) {
            musicData.getData().setMusicFilePath(entityBeanTemp.getFilePath());
            notifyMusicSelected(itemPosition, musicData);
        } else {
            if (!NetworkUtils.isConnected(getView().getContext())) {
                ScreenUtils.showToast(getView().getContext(),
                        getView().getResources().getString(R.string.editor_caption_network_failed));
                Debugger.logDebug(TAG, "no net work.");
            } else {
                String musicStoreDir = MusicInTemplateManager.getInstance().getMusicDownloadDir();
                // The file name is the MD5 hex of the music URL plus ".mp3", so a given URL always
                // maps to the same file in the download directory.
                String musicStorePath = EncryptUtils
                        .md5HexOfString(templateMusic.getMusicFileUrl())
                        + ".mp3";
                File musicTempFile = new File(musicStoreDir, musicStorePath);
                // These copies pin the item that started the download, so the callbacks still save
                // and report that item even if bind has moved this holder to another row in the
                // meantime.
                final TemplateMusicVO downloadMusic = templateMusic;
                final MusicData<TemplateMusicVO> downloadData = musicData;
                final int downloadPosition = itemPosition;
                // The loading state also makes the use area unclickable, so this holder cannot
                // start a second download until a callback restores it.
                showLoading(true);
                CommonRepository.getInstance().downloadFile(templateMusic.getMusicFileUrl(),
                        musicTempFile.getAbsolutePath(), new DownloadFileListener() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(String filePath) {
                                // The listener may call back off the main thread, so view changes
                                // and notifications are posted to mainHandler.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        // An empty path counts as a failure: the failure toast is
                                        // shown, and nothing is saved or reported.
                                        if(TextUtils.isEmpty(filePath)) {
                                            ScreenUtils.showToast(getView().getContext(),
                                                    getView().getResources().getString(
                                                            R.string.extract_music_fail));
                                            return ;
                                        }
                                        // Saving before notifying lets the next tap find the
                                        // entity and skip the download. It also sets the path on
                                        // the downloaded item's data.
                                        saveMusicFileEntity(downloadMusic, filePath);
                                        notifyMusicSelected(downloadPosition, downloadData);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String t) {
                                // The error is logged at once, and the user-facing toast and the
                                // loading reset are posted to the handler thread.
                                Debugger.logError(TAG, "error: " + t);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        ScreenUtils.showToast(getView().getContext(),
                                                getView().getResources().getString(
                                                        R.string.extract_music_fail));
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * The use button and the spinner are always toggled together, and clickability follows the
     * button, so the area accepts taps only while the button is visible.
     */
    private void showLoading(boolean show) {
        if (show) {
            useButtonArea.setClickable(false);
            useButton.setVisibility(View.GONE);
            useLoadingView.setVisibility(View.VISIBLE);
        } else {
            useButtonArea.setClickable(true);
            useButton.setVisibility(View.VISIBLE);
            useLoadingView.setVisibility(View.GONE);
        }
    }

    public void togglePlay() {
        // Only the playing status leads to a pause. Any other status, such as paused, loading or
        // idle, goes through startPlayback, which either resumes or starts from the URL.
        if (playView.getPlayStatus() == RecyclerViewPlayView.VideoPlayStatus.STATUS_PLAYING) {
            playView.pause();
            // The event strings are passed to the listener unchanged; only the event for the
            // branch taken is sent.
            notifyItemEvent("3");
        } else {
            startPlayback();
            notifyItemEvent("2");
        }
    }

    /**
     * Writes a new row for this feed id and points the given music at filePath.
     */
    private void saveMusicFileEntity(TemplateMusicVO templateMusic, String filePath) {
        Debugger.logDebug(TAG, "dealFileData, filePath:" + filePath);
        MusicInTemplateEntity musicEntityBean = new MusicInTemplateEntity();
        // The song id, the download state and the empty description are fixed values for every row
        // written here; only the other fields come from the item.
        musicEntityBean.setSongId(-2);
        List<String> musicList = templateMusic.getMusicNameList();
        String musicNameTemp = templateMusic.getTitle();
        // Uses the same name rule as bind, so the stored names match the label shown on the row.
        if (musicList != null && !musicList.isEmpty() && !TextUtils.isEmpty(musicList.get(0))) {
            musicNameTemp = musicList.get(0);
        }
        musicEntityBean.setChName(musicNameTemp);
        musicEntityBean.setEnName(musicNameTemp);
        musicEntityBean.setZhName(musicNameTemp);
        musicEntityBean.setCoverFileUrl(templateMusic.getCoverFileUrl());
        musicEntityBean.setSourceUserName(templateMusic.getNickname());
        // The video length is narrowed to int to fit the entity's time length field.
        musicEntityBean.setTimeLength((int) templateMusic.getVideoLength());
        musicEntityBean.setDescription("");
        musicEntityBean.setFeedId(templateMusic.getFeedId());
        musicEntityBean.setTitle(musicNameTemp);
        // The update time is stored as the current epoch milliseconds in string form.
        musicEntityBean.setUpdateTime(String.valueOf(System.currentTimeMillis()));
        musicEntityBean.setFileUrl(templateMusic.getMusicFileUrl());
        musicEntityBean.setFilePath(filePath);
        musicEntityBean.setDownloadState(2);
        // The returned row id is only logged. The in-memory path is set on the item right after
        // the insert.
        long databaseId = MusicInTemplateTableHelper.getInstance().insert(musicEntityBean);
        templateMusic.setMusicFilePath(filePath);
        Debugger.logDebug(TAG, "dateBaseId:" + databaseId);
    }

    /**
     * The given position and data are passed on. The success toast is shown only when a
     * listener is set.
     */
    private void notifyMusicSelected(int position, MusicData<TemplateMusicVO> data) {
        if (itemClickListener != null) {
            // The fixed code 5 and the captured position are passed with the data, so the listener
            // receives the position of the item that was downloaded, not the holder's current one.
            itemClickListener.onItemClick(position, data, 5);
            ScreenUtils.showToast(getView().getContext(),
                    getView().getResources().getString(R.string.extract_music_success));
        }
    }

    private void startPlayback() {
        // Clears the music context's loading state before playback starts or resumes.
        if (musicContext != null) {
            musicContext.setLoading(false);
        }
        // A paused player resumes where it stopped. Any other status shows the loading indicator
        // and starts the video URL from the beginning.
        if (RecyclerViewPlayView.VideoPlayStatus.STATUS_PAUSE == playView.getPlayStatus()) {
            playView.resume();
        } else {
            playView.setButtonStatus(RecyclerViewPlayView.VideoPlayStatus.STATUS_LOADING);
            playView.play(templateMusic.getVideoFileUrl());
        }
    }

    private void notifyItemEvent(String event) {
        // With no listener, item events are dropped without error.
        if (itemClickListener != null) {
            itemClickListener.onItemDataClick(musicData, event);
        }
    }

    @Override
    public void onPlayAndPauseClick() {
        // The player's own play/pause control shares the toggle logic used for taps on the player
        // view.
        togglePlay();
    }

    @Override
    public void onPlayStateChanged(boolean selected) {
        // The title scrolls at speed 0.8 while the player reports the selected state and stops
        // scrolling otherwise.
        if (selected) {
            authorTitleView.startMarquee(0.8f);
        } else {
            authorTitleView.stopMarquee();
        }
    }
}
