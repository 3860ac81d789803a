/*
 * Binds one music, narrator or template-music entity to a list row and keeps the row in step with
 * download, favorite and preview playback state. The flow is bind, then bindItem, then
 * updateTryMusicLayout. Per-position play state is read from the audio adapter's AudioPlayInfo,
 * and waveform scrolling writes the ratio and progress back into it. The preview panel is inflated
 * from a ViewStub the first time the row is the selected one, and is reused after that. Clicks go
 * to the item click listener with a click-type code and the last bound position and data, so bind
 * must run before any click is handled.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.adapter.MusicListDataAdapter;
import com.coloros.videoeditor.engine.EditorEngineGlobalContext;
import com.coloros.videoeditor.engine.ui.AudioWaveView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IAudioAdapter;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicItemViewHolder extends MusicBaseViewHolder<BaseMusicEntity>
        implements View.OnClickListener {

    private static final String TAG = "MusicItemViewHolder";
    /**
     * Click-type codes passed to the item click listener so it can tell which part of the row was
     * tapped.
     */
    private static final int CLICK_INFO = 0;
    private static final int CLICK_POSTER = 1;
    private static final int CLICK_USE_BTN = 2;
    private static final int CLICK_FAVORITE_IV = 3;
    private static final int CLICK_DELETE = 4;
    // play states reported by AudioPlayInfo
    private static final int STATUS_STARTED = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_COMPLETED = 3;
    /**
     * Context of the row view, used for resources and for image loading.
     */
    private Context viewContext;

    public RelativeLayout infoLayout;
    public View rootView;
    private ImageView loadingImg;
    private RoundImageView posterImg;
    private ImageView playStatusImg;
    private TextView nameText;
    private TextView authorText;
    private View authorDurationGap;
    private TextView durationText;
    private ImageView collectImg;
    private ImageView downloadImg;
    private LinearLayout downloadProgressLayout;
    private RoundProgressView downloadProgress;
    private SuitableSizeG2TextView useButton;
    private ViewGroup tryMusicLayout;
    private AudioWaveView waveView;
    private View progressMask;
    private TextView progressText;
    private View waveLayout;
    private View seekTipsView;
    private View loadingView;
    private LinearLayout messageLayout;
    private RelativeLayout posterLayout;
    private int position;
    private BaseMusicEntity musicEntity;

    private int viewType2;

    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;
    private IAudioAdapter audioAdapter;
    /**
     * Track length in seconds taken from the entity on each bind. For a downloaded entity with a
     * negative length it is replaced by the engine's file duration, and it is the value handed to
     * the wave view.
     */
    private long durationSecond = 0;

    private View deleteView;
    private int categoryId;
    private boolean interactive;
    /**
     * File paths already in use, copied once at construction. It decides how the use button looks
     * and blocks use clicks for those paths.
     */
    private Set<String> usedPaths = new HashSet<>();
    /**
     * Optional outside listener. Only the single-argument scroll callback is forwarded to it.
     */
    private AudioWaveView.OnWaveScrollListener waveScrollListener;

    /**
     * A null path list leaves the used set empty; otherwise addAll copies the paths, so later
     * changes to the caller's list are not seen here.
     */
    public MusicItemViewHolder(IMusicContext musicContext, View v, int viewType, int categoryId,
                               List<String> usedMusicPaths) {
        super(musicContext, v, viewType);

        viewContext = v.getContext();
        viewType2 = viewType;
        this.categoryId = categoryId;
        if (usedMusicPaths != null) {
            this.usedPaths.addAll(usedMusicPaths);
        }
        bindViews(v);
    }

    public AudioWaveView getWaveView() {
        return waveView;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void bind(MusicData<BaseMusicEntity> data, int position) {
        musicData = data;
        audioAdapter = musicContext.getAudioAdapter();
        musicEntity = data.getData();
        this.position = position;
        bindItem(musicEntity, position);
    }

    /**
     * Looks up the fixed row views and registers this holder as click listener for the five
     * clickable parts; preview views are not here because they only exist after the ViewStub is
     * inflated.
     */
    private void bindViews(View v) {
        loadingImg = v.findViewById(R.id.music_loading_img);

        infoLayout = v.findViewById(R.id.music_info);
        infoLayout.setOnClickListener(this);

        posterImg = v.findViewById(R.id.music_poster);
        playStatusImg = v.findViewById(R.id.music_play_status_img);
        nameText = v.findViewById(R.id.music_name);
        authorText = v.findViewById(R.id.music_author);
        authorDurationGap = v.findViewById(R.id.music_author_duration_gap);
        durationText = v.findViewById(R.id.music_duration);
        collectImg = v.findViewById(R.id.music_collect);
        collectImg.setOnClickListener(this);
        downloadImg = v.findViewById(R.id.music_download_img);
        downloadProgressLayout = v.findViewById(R.id.music_download_progress_layout);
        downloadProgress = v.findViewById(R.id.music_download_progress);
        useButton = v.findViewById(R.id.music_use_btn);
        useButton.setOnClickListener(this);
        messageLayout = v.findViewById(R.id.music_message);
        posterLayout = v.findViewById(R.id.music_poster_layout);
        posterLayout.setOnClickListener(this);
        deleteView = v.findViewById(R.id.music_delete);
        rootView = v.findViewById(R.id.root_view);
        deleteView.setOnClickListener(this);

    }

    /**
     * Updates the download ring directly, without a full rebind, for progress callbacks.
     */
    public void setProgress(int progress) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    /**
     * Rebuilds every visible part of the row from the entity, resetting each property on both
     * branches so a recycled row does not keep the previous item's state.
     */
    private void bindItem(BaseMusicEntity musicEntity, final int position) {
        Debugger.d(TAG, "onBindData position:" + position + ",mCategoryId:" +
                categoryId + ", hash:" + toString());

        // For category ids -1000, -1002 and -1003 the collect icon is hidden, and the delete view
        // is shown only for -1000; every other category shows the collect icon with its current
        // favorite state.
        if (-1000 == categoryId || -1002 == categoryId || -1003 == categoryId) {
            //remove collect icon
            collectImg.setVisibility(View.GONE);
            if (-1000 != categoryId) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }

        } else {
            collectImg.setVisibility(View.VISIBLE);
            updateCollectIcon(collectImg, musicEntity);
        }

        // A song type of -1 shows only the loading image and returns early, so nothing below is
        // applied to such a row.
        if (musicEntity.getSongType() == -1) {
            infoLayout.setVisibility(View.GONE);
            loadingImg.setVisibility(View.VISIBLE);
            return;
        }

        loadingImg.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // An empty icon URL loads the default poster directly; otherwise the default poster serves
        // as both placeholder and error image.
        if (TextUtil.isEmpty(musicEntity.getIconUrl())) {
            ImageLoader.getInstance().loadResource(viewContext,
                    R.drawable.music_item_poster_default, posterImg);
        } else {
            ImageLoader.getInstance().loadWithPlaceholderAndError(viewContext, musicEntity.getIconUrl(), posterImg,
                    R.drawable.music_item_poster_default, R.drawable.music_item_poster_default);
        }

        //use state
        boolean alreadyUsed = usedPaths.contains(musicEntity.getFilePath());
        // A used path shows a centered check-mark foreground with no text; otherwise the
        // foreground is cleared and the use text restored.
        if (alreadyUsed) {
            useButton.setBackgroundResource(R.drawable.music_item_already_use_btn_bg);
            useButton.setForeground(AppUtil.getInstance().getAppGlobal().getAppContext()
                    .getDrawable(R.drawable.music_item_btn_selected));
            useButton.setForegroundGravity(Gravity.CENTER);
            useButton.setText("");
        } else {
            useButton.setBackgroundResource(R.drawable.music_all_people_page_item_use_bg);
            useButton.setForeground(null);
            useButton.setText(R.string.music_picker_use);
        }
        //adjust name width to suitable use button
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nameText.getLayoutParams();
        // The end margin of the name depends on whether the audio counts as ready (see
        // isAudioReady), giving it a different amount of room on each branch.
        if (isAudioReady(musicEntity)) {
            layoutParams.setMarginEnd((int) viewContext.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));

        } else {
            layoutParams.setMarginEnd((int) viewContext.getResources().getDimension(R.dimen.editor_music_list_item_collect_progress_margin_end));
        }
        nameText.setLayoutParams(layoutParams);

        // The name is chosen by system locale: simplified Chinese, traditional Chinese, otherwise
        // English.
        if (ResourceUtils.isSimplifiedChinese()) {
            nameText.setText(musicEntity.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            nameText.setText(musicEntity.getChName());
        } else {
            nameText.setText(musicEntity.getEnName());
        }

        // For MusicEntity and MusicInTemplateEntity the author falls back to the unknown-artist
        // string when the singer is empty, so the gap is shown. For other types the author stays
        // null, which hides both the author text and the gap.
        String author = null;
        if (musicEntity instanceof MusicEntity) {
            author = viewContext.getResources().getString(R.string.unknown_artist_name);
            if (!TextUtil.isEmpty(((MusicEntity) musicEntity).getSinger())) {
                author = ((MusicEntity) musicEntity).getSinger();
            }
            authorText.setText(author);
        } else if (musicEntity instanceof MusicInTemplateEntity) {
            author = viewContext.getResources().getString(R.string.unknown_artist_name);
            if (!TextUtil.isEmpty(((MusicInTemplateEntity) musicEntity).getSinger())) {
                author = ((MusicInTemplateEntity) musicEntity).getSinger();
            }
            authorText.setText(author);
        } else {
            authorText.setVisibility(View.GONE);
        }
        authorDurationGap.setVisibility(TextUtils.isEmpty(author) ? View.GONE : View.VISIBLE);

        durationSecond = musicEntity.getTimeLengthSecond();
        // Minutes and seconds with two digits each; for example 185 seconds gives 3 and 5, shown
        // as "03:05".
        String duration = String.format("%02d:%02d", durationSecond / 60 % 60, durationSecond % 60);
        durationText.setText(duration);

        boolean isDownload = musicEntity.isDownloaded();
        int currentDownloadProgress = 0;
        // Download progress comes from the manager for the entity type: narrators by song id,
        // template music by entity id, everything else from MusicManager by song id.
        if (musicEntity instanceof NarratorEntity) {
            currentDownloadProgress = NarratorManager.getInstance().getProgress(musicEntity.getSongId());
        } else if (musicEntity instanceof MusicInTemplateEntity) {
            currentDownloadProgress = MusicInTemplateManager.getInstance().getProgress(musicEntity.getId());
        } else {
            currentDownloadProgress = MusicManager.getInstance().getProgress(musicEntity.getSongId());
        }

        // Downloaded items show an enabled use button and no download controls.
        if (isDownload) {
            useButton.setVisibility(View.VISIBLE);
            useButton.setEnabled(true);
            downloadImg.setVisibility(View.GONE);
            downloadProgressLayout.setVisibility(View.GONE);
            // The selected row is highlighted and shows the play icon. If no play info exists for
            // the position, the method returns here and skips the duration fallback and the
            // preview update.
            if (audioAdapter != null && audioAdapter.getSelectedPosition() == position) {
                playStatusImg.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.color.music_item_bg_color);
                MusicListDataAdapter.AudioPlayInfo audioPlayInfo = audioAdapter.getPlayInfo(position);
                if (audioPlayInfo == null) {
                    Debugger.e(TAG, "bindData,audioPlayInfo == null");
                    return;
                }
                updatePlayStatus(audioPlayInfo.getStatus() == STATUS_STARTED);
            } else {
                view.setBackgroundResource(R.color.transparent);
                playStatusImg.setVisibility(View.GONE);
            }

            // A negative stored length is replaced by the duration the editor engine reports for
            // the file.
            if (durationSecond < 0) {
                durationSecond = EditorEngineGlobalContext.getInstance()
                        .getAVFileInfo(this.musicEntity.getFilePath()).getDuration();
            }
        } else {
            // A row that is not downloaded is still highlighted when selected, but never shows the
            // play icon.
            if (audioAdapter != null && audioAdapter.getSelectedPosition() == position) {
                view.setBackgroundResource(R.color.music_item_bg_color);
            } else {
                view.setBackgroundResource(R.color.transparent);
            }
            playStatusImg.setVisibility(View.GONE);
            downloadImg.setVisibility(View.VISIBLE);
            useButton.setVisibility(View.GONE);
            // A progress strictly between 0 and 100 shows the ring with that value. Exactly 100
            // shows an enabled use button even before the entity reports downloaded. Any other
            // value, such as 0, leaves only the download icon.
            if (0 < currentDownloadProgress && currentDownloadProgress < 100) {
                downloadImg.setVisibility(View.GONE);
                useButton.setVisibility(View.GONE);
                useButton.setEnabled(false);
                downloadProgressLayout.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(currentDownloadProgress);
            } else if (100 == currentDownloadProgress) {
                downloadImg.setVisibility(View.GONE);
                downloadProgressLayout.setVisibility(View.GONE);
                useButton.setVisibility(View.VISIBLE);
                useButton.setEnabled(true);
            } else {
                useButton.setVisibility(View.GONE);
                useButton.setEnabled(false);
                downloadProgressLayout.setVisibility(View.GONE);
            }
        }

        // The collect and delete icons both get the same end margin.
        ViewGroup.MarginLayoutParams layoutParamsDel = (ViewGroup.MarginLayoutParams) deleteView.getLayoutParams();
        ViewGroup.MarginLayoutParams layoutParamsCollect = (ViewGroup.MarginLayoutParams) collectImg.getLayoutParams();
        layoutParamsCollect.setMarginEnd((int) viewContext.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));
        layoutParamsDel.setMarginEnd((int) viewContext.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));
        collectImg.setLayoutParams(layoutParamsCollect);
        updateTryMusicLayout(position, musicEntity);
    }

    /**
     * Only MusicEntity and NarratorEntity are looked up in their favorite managers; any other type
     * shows the uncollected icon.
     */
    private void updateCollectIcon(ImageView collectImg, BaseMusicEntity musicEntity) {
        boolean isCollected = false;
        if (musicEntity instanceof MusicEntity) {
            isCollected = MusicFavoriteManager.getInstance().isMusicCollect(musicEntity.getSongId());
        } else if (musicEntity instanceof NarratorEntity) {
            isCollected = NarratorFavoriteManager.getInstance().isMusicCollect(musicEntity.getSongId());
        }
        if (isCollected) {
            collectImg.setImageResource(R.drawable.music_favorite_collected);
        } else {
            collectImg.setImageResource(R.drawable.music_favorite_uncollect);
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePlayStatus(boolean playing) {
        if (playing) {
            playStatusImg.setImageResource(R.drawable.icon_music_pause);
        } else {
            playStatusImg.setImageResource(R.drawable.icon_music_play);
        }
    }

    public void setPlayStatusVisible(boolean visible) {
        if (visible) {
            playStatusImg.setVisibility(View.VISIBLE);
        } else {
            playStatusImg.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers rows whose preview panel has never been inflated.
     */
    public void hideTryMusicLayout() {
        if (tryMusicLayout != null) {
            tryMusicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows, refreshes or hides the preview panel for this row. When there is no adapter or no
     * play info for the position, it returns and leaves the panel as it was.
     */
    private void updateTryMusicLayout(int position, BaseMusicEntity musicEntity) {
        MusicListDataAdapter.AudioPlayInfo audioPlayInfo
                = audioAdapter != null ? audioAdapter.getPlayInfo(position) : null;
        if (audioPlayInfo == null) {
            Debugger.e(TAG, "updateTryMusicLayout,audioPlayInfo == null");
            return;
        }
        // With no adapter, -1 can never match a real position, so the panel is hidden.
        int currentTryMusicPosition = audioAdapter != null ? audioAdapter.getSelectedPosition() : -1;
        Debugger.d(TAG, "updateTryMusicLayout, currentTryMusicPosition:" + currentTryMusicPosition);

        if (currentTryMusicPosition == position) {
            //show or init TryMusicLayout
            if (tryMusicLayout == null) {
                ViewStub vsTryMusic = view.findViewById(R.id.vs_try_music);
                View tryMusicContainer = vsTryMusic.inflate();
                initTryMusicViews(tryMusicContainer, musicEntity);
            }

            boolean isAudioResReady = isAudioReady(musicEntity);
            int playStatus = audioPlayInfo.getStatus();
            Debugger.d(TAG, "updateTryMusicLayout name:" + musicEntity.getZhName()
                    + ",audioResReady:" + isAudioResReady
                    + ",musicEntity.isDownloaded:" + musicEntity.isDownloaded()
                    + ",hashCode:" + waveView.hashCode()
                    + ",playStatus:" + playStatus);
            // A finished preview hides the panel, stops the animation, scrolls back to the start
            // and sets the stored ratio to 0, so the next showing begins at the beginning.
            if (playStatus == STATUS_COMPLETED) {
                if (tryMusicLayout != null) {
                    tryMusicLayout.setVisibility(View.GONE);
                    waveView.stopProgressAnimation();
                    waveView.scrollToStart();
                    audioPlayInfo.setRatio(0f);
                }
                return;
            }

            boolean startAnimation = false;

            // For ready audio, an already loaded waveform for this path is shown at once.
            // Otherwise loading starts and the loading view stays up until onWaveRendered swaps it
            // out.
            if (isAudioResReady) {
                waveView.setDuration(durationSecond);
                boolean waveRendered = waveView.isAudioPathLoaded(musicEntity.getFilePath());
                if (waveRendered) {
                    setWaveVisible(true);
                    loadingView.setVisibility(View.INVISIBLE);
                } else {
                    waveView.setAudioPath(musicEntity.getFilePath());
                    setWaveVisible(false);
                    loadingView.setVisibility(View.VISIBLE);
                }
                // While playing, the position comes from the player. For example, 30000 of 120000
                // gives 0.25, and a 200 s entity then shows 50 s as "00:50". A null player returns
                // before the panel is made visible.
                if (playStatus == STATUS_STARTED) {
                    try {
                        AudioPlayerWrapper audioPlayer = audioAdapter != null
                                ? audioAdapter.getAudioPlayer() : null;
                        Debugger.d(TAG, "updateTryMusicLayout resume play state");
                        if (audioPlayer == null) {
                            return;
                        }
                        float audioProgress = audioPlayer.getDuration() > 0
                                ? (float) audioPlayer.getCurrentPosition() / audioPlayer.getDuration() : 0F;
                        waveView.scrollToPercent(audioProgress);
                        int currentProgress = (int) (musicEntity.getTimeLengthSecond() * audioProgress);
                        progressText.setText(formatTime(currentProgress));
                        // The progress animation runs only if the player reports it is playing the
                        // adapter's current position. An exception here is logged and treated as
                        // not playing.
                        if (audioAdapter != null
                                && audioPlayer.isPlaying(audioAdapter.getCurrentPosition())) {
                            startAnimation = true;
                            waveView.startProgressAnimation();
                        }
                    } catch (Exception e) {
                        Debugger.e(TAG, "updateTryMusicLayout isPlaying error:" + e.getMessage());
                        startAnimation = false;
                    }
                } else if (playStatus == STATUS_PAUSED) {
                    Debugger.d(TAG, "updateTryMusicLayout resume play position:"
                            + audioPlayInfo.getRatio());
                    waveView.scrollToPercent(audioPlayInfo.getRatio());
                    int currentProgress = (int) (musicEntity.getTimeLengthSecond() * audioPlayInfo.getRatio());
                    progressText.setText(formatTime(currentProgress));
                }

                // Any state other than actively playing stops the animation so the wave does not
                // advance.
                if (!startAnimation) {
                    waveView.stopProgressAnimation();
                }
            } else {
                loadingView.setVisibility(View.VISIBLE);
                setWaveVisible(false);
                waveView.stopProgressAnimation();
            }
            tryMusicLayout.setVisibility(View.VISIBLE);
        } else {
            //hide TryMusicLayout
            if (tryMusicLayout != null) {
                tryMusicLayout.setVisibility(View.GONE);
                waveView.stopProgressAnimation();
                if (audioPlayInfo.getStatus() == STATUS_COMPLETED) {
                    audioPlayInfo.setRatio(0f);
                }
                waveView.scrollToStart();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the wave and tip space in the layout, so the panel height
     * stays the same while loading.
     */
    private void setWaveVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        waveLayout.setVisibility(visibility);
        seekTipsView.setVisibility(visibility);
    }

    /**
     * Registers the render and scroll listeners once per holder. They read the fields musicEntity
     * and position when they fire, not the entity passed in, so they follow whatever item is
     * currently bound.
     */
    private void initTryMusicViews(View tryMusicContainer, final BaseMusicEntity entity) {
        tryMusicLayout = tryMusicContainer.findViewById(R.id.layout_try_music);
        waveView = tryMusicContainer.findViewById(R.id.wave_view);
        progressMask = tryMusicContainer.findViewById(R.id.music_progress_mask);
        progressText = tryMusicContainer.findViewById(R.id.tv_progress);
        waveLayout = tryMusicContainer.findViewById(R.id.layout_wave);
        seekTipsView = tryMusicContainer.findViewById(R.id.tv_tips_seek);
        loadingView = tryMusicContainer.findViewById(R.id.layout_loading);
        waveView.setOnRenderWaveListener(new AudioWaveView.OnRenderWaveListener() {
            @Override
            public void onWaveRendered() {
                Debugger.d(TAG, "onRender");
                // Once the waveform is drawn, the progress mask and the wave appear and the
                // loading view is hidden.
                progressMask.setVisibility(View.VISIBLE);
                setWaveVisible(true);
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
        waveView.setOnWaveScrollListener(new AudioWaveView.OnWaveScrollListener() {
            @Override
            public void onScrolled(float scrollRatio, boolean fromUser) {
                updateTextProgress(scrollRatio, musicEntity, position);
            }

            @Override
            public void onScrolled(float scrollRatio) {
                updateTextProgress(scrollRatio, musicEntity, position);
                if (waveScrollListener != null) {
                    waveScrollListener.onScrolled(scrollRatio);
                }
            }
        });
    }

    /**
     * Always stores the scroll ratio, but rewrites the text and stored progress only when the
     * whole-second value changes. For example, a 200 s track at ratio 0.251 gives 50, so repeated
     * scrolls within the same second do no text update.
     */
    private void updateTextProgress(float scrollRatio, BaseMusicEntity musicEntity, int position) {
        int currentProgress = (int) (musicEntity.getTimeLengthSecond() * scrollRatio);
        MusicListDataAdapter.AudioPlayInfo audioPlayInfo
                = audioAdapter != null ? audioAdapter.getPlayInfo(position) : null;
        if (audioPlayInfo == null) {
            Debugger.e(TAG, "updateTextProgress,audioPlayInfo == null");
            return;
        }
        audioPlayInfo.setRatio(scrollRatio);
        if (audioPlayInfo.getProgress() == currentProgress) {
            return;
        }
        progressText.setText(formatTime(currentProgress));
        audioPlayInfo.setProgress(currentProgress);
    }

    /**
     * Hours appear only when non-zero. For example, 3725 gives 5 s, 62 min, then 2 min and 1 h,
     * shown as "01:02:05", while 65 gives "01:05".
     */
    private String formatTime(int currentProgress) {
        int curS = currentProgress % 60;
        int curMin = currentProgress / 60;
        int min = curMin % 60;
        int hour = curMin / 60;

        StringBuilder progress = new StringBuilder();
        if (hour != 0) {
            progress.append(padTwoDigits(hour));
            progress.append(":");
        }
        progress.append(padTwoDigits(min));
        progress.append(":");
        progress.append(padTwoDigits(curS));
        return progress.toString();
    }

    private String padTwoDigits(int value) {
        return value < 10 ? ("0" + value) : String.valueOf(value);
    }

    /**
     * Downloaded entities are ready, and so is anything in category -1000 or -1002 whether
     * downloaded or not.
     */
    private boolean isAudioReady(BaseMusicEntity musicEntity) {
        if (musicEntity.isDownloaded()) {
            return true;
        }
        return -1000 == categoryId || -1002 == categoryId;
    }

    /**
     * Info and poster taps highlight the row right away, before the listener reacts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_info) {
            getView().setBackgroundResource(R.color.music_item_bg_color);
            notifyItemClick(CLICK_INFO);
        } else if (v.getId() == R.id.music_poster_layout) {
            getView().setBackgroundResource(R.color.music_item_bg_color);
            notifyItemClick(CLICK_POSTER);
        } else if (v.getId() == R.id.music_use_btn) {
            // Taps on an already used path are only logged and never reach the listener.
            if (usedPaths.contains(musicEntity.getFilePath())) {
                Debugger.e(TAG, "use click, music is use");
            } else {
                notifyItemClick(CLICK_USE_BTN);
            }
        } else if (v.getId() == R.id.music_collect) {
            // Repeat taps are filtered by ClickUtil, keyed by song id. After notifying, the icon
            // is re-read from the favorite managers so it shows the state recorded by then.
            if (ClickUtil.isFastClick(musicEntity.getSongId())) {
                Debugger.d(TAG, "collect icon double click");
                return;
            }
            notifyItemClick(CLICK_FAVORITE_IV);

            updateCollectIcon(collectImg, musicEntity);
        } else if (v.getId() == R.id.music_delete) {
            notifyItemClick(CLICK_DELETE);
        }
    }

    /**
     * Without a listener, clicks are dropped. Position and data are those from the last bind.
     */
    private void notifyItemClick(int clickType) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, musicData, clickType);
        }
    }

    public void setWaveScrollListener(AudioWaveView.OnWaveScrollListener waveScrollListener) {
        this.waveScrollListener = waveScrollListener;
    }

    public void setItemClickListener(MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
