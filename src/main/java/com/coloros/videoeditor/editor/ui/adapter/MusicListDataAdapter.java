/*
 * Binds a list of music entities to RecyclerView rows, plus one extra row at the end that shows a
 * loading or "no more" indicator. Each song's play state (status, scroll ratio, last shown second)
 * lives in playInfoMap under a key from getPlayKey, which depends on the fragment's category, so
 * setFragment must be called before any row is bound. Audio callbacks such as onAudioPlay and
 * onAudioStop update that state and the row's holder when it is on screen, and bindItem reads the
 * same state to rebuild a recycled row's trial panel. The trial row is tracked both by index and
 * by play key, so updateTryMusicIndex can find it again after the list changes. setWaveView keeps
 * at most one AudioWaveView animating.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.holder.IndicatorViewHolder;
import com.coloros.videoeditor.editor.ui.holder.MusicViewHolder;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.ui.AudioWaveView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.music.ui.MusicListFragment;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.MusicInTemplateManager;
import com.coloros.videoeditor.resource.manager.MusicManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.NarratorEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 音乐列表数据适配器
 */
public class MusicListDataAdapter extends BaseRecycleAdapter<BaseMusicEntity> {

    private static final String TAG = "MusicListDataAdapter";

    /**
     * 已使用的音频文件路径集合
     */
    private Set<String> usedFilePaths = new HashSet<>();

    /**
     * 当前选中的音频文件路径
     */
    private String playingFilePath = "";

    /**
     * 当前已选中的item
     */
    private int curSelection = -1;

    /**
     * 正在试听的音乐index
     */
    private int tryMusicSelection = -1;

    /**
     * Bound to the main looper; release() removes every callback and message queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * indicator 类型
     */
    private int indicatorType = -1;

    /**
     * Entries are created on demand by getPlayInfo and are not removed in this class, so a song's
     * status and position survive row recycling and scrolling.
     */
    private Map<String, AudioPlayInfo> playInfoMap = new HashMap<>();

    /**
     * Play key of the row being tried, or null when none; updateTryMusicIndex uses it to find that
     * row's new index after the list changes.
     */
    private String trySongId;

    /**
     * Receives click, long-click, use, collect and delete events; each call site checks it for
     * null, so clicks are ignored until it is set.
     */
    private ItemClickListener listener;

    /**
     * Only when true can template-music rows show the template label with the wider author width.
     */
    private boolean isPhoneLayout;
    /**
     * Pixel widths read once in the constructor; bindItem chooses between them per row.
     */
    private int authorMaxWidth;
    private int authorMaxWidthWide;
    /**
     * The single wave view currently animating; setWaveView stops the previous one before
     * replacing it.
     */
    private AudioWaveView waveView;
    /**
     * Supplies the current category, the player id and the on-screen holder for a position;
     * getPlayKey, canPlayEntity and the audio callbacks all depend on it.
     */
    private MusicListFragment fragment;
    /**
     * Chooses per row between the collect icon (true) and the delete view (false) in
     * bindItemListeners.
     */
    private boolean showCollect;

    /**
     * 收藏列表模式，未收藏时从模板音乐列表中获取收藏状态
     */
    private boolean collectMode;
    /**
     * External listener that only the one-argument onScrolled overload in bindWaveScrollListener
     * forwards to.
     */
    private AudioWaveView.OnWaveScrollListener waveScrollListener;

    /**
     * 在模板中的音乐
     */
    private List<MusicInTemplateEntity> musicInTemplateList = new ArrayList<>();
    private AudioPlayStatus playStatus;

    private EditorEngine editorEngine;

    /**
     * Copies the caller's used paths into the adapter's own HashSet, so duplicate paths collapse
     * and later changes to the caller's list do not change which rows show as used.
     */
    public MusicListDataAdapter(final Context context, final List<BaseMusicEntity> items,
                                final EditorEngine editorEngine, final List<String> usedFilePaths,
                                boolean isShowCollectIcon) {
        super(context, items);

        this.editorEngine = editorEngine;
        // A null or empty list leaves the set empty, so no row starts in the already-used state.
        if (usedFilePaths != null && !usedFilePaths.isEmpty()) {
            for (String path : usedFilePaths) {
                this.usedFilePaths.add(path);
            }
        }

        showCollect = isShowCollectIcon;
        isPhoneLayout = !SystemUtils.isOverseaDefault();

        Resources resources = context.getResources();
        // The float dimensions are truncated to whole pixels by the int cast.
        authorMaxWidth = (int) resources.getDimension(R.dimen.editor_music_list_item_author_max_width);
        authorMaxWidthWide = (int) resources.getDimension(R.dimen.editor_music_list_item_author_max_width2);
    }

    /**
     * 设置indicator 类型
     */
    public void setIndicatorType(int type) {
        // bindIndicator reads it as 1 for loading, 2 for no more, anything else for hidden;
        // nothing is refreshed here, so the new value appears on the next bind of the indicator
        // row.
        indicatorType = type;
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    public void setFragment(MusicListFragment musicListFragment) {
        this.fragment = musicListFragment;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in bindCollectIcon.
     */
    public List<MusicInTemplateEntity> getMusicInTemplateList() {
        return musicInTemplateList;
    }

    public void setPlayStatus(AudioPlayStatus playerStatus) {
        this.playStatus = playerStatus;
    }

    public void setWaveScrollListener(AudioWaveView.OnWaveScrollListener scrollListener) {
        this.waveScrollListener = scrollListener;
    }

    public void setCollectMode(boolean collectMode) {
        this.collectMode = collectMode;
    }

    /**
     * A null list keeps the previous one; otherwise the reference is stored without copying.
     */
    public void setMusicInTemplateList(List<MusicInTemplateEntity> list) {
        if (list == null) {
            return;
        }
        musicInTemplateList = list;
    }

    /**
     * The index is stored even when out of range. The key is cleared only for -1, and for any
     * other out-of-range index the previous key is kept. No row is refreshed here.
     */
    public void setTryMusicPosition(int position) {
        tryMusicSelection = position;
        if (position == -1) {
            trySongId = null;
            return;
        }

        if (items == null) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        BaseMusicEntity musicEntity = items.get(position);
        trySongId = getPlayKey(musicEntity);
    }

    /**
     * 获取当前的播放key
     * 分类 -1002、-1003 使用 id，-1000 使用 filePath，其他分类使用 songId
     *
     * @param baseMusicEntity 音乐基础信息
     * @return 播放key
     */
    public String getPlayKey(final BaseMusicEntity baseMusicEntity) {

        String key = "";
        // Throws if the fragment is unset. The same entity can map to different keys in different
        // categories, for example id 7 with songId 120 gives "7" in category -1002 but "120" in an
        // ordinary category, so play state is not shared across categories.
        int category = fragment.getCategory();

        if (category == -1000) {
            key = baseMusicEntity.getFilePath();
        } else if (category == -1002
                || category == -1003) {
            key = String.valueOf(baseMusicEntity.getId());
        } else {
            key = String.valueOf(baseMusicEntity.getSongId());
        }

        return key;
    }

    public int getTryMusicSelection() {
        return tryMusicSelection;
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(final ViewGroup parent, final int viewType) {
        // Type 1 is a music row; any other type, in practice 2 from getItemViewType, inflates the
        // indicator row.
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.music_list_item, parent, false);
            return new MusicViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.music_list_indicator, parent, false);
            return new IndicatorViewHolder(itemView);
        }
    }

    // 重写此方法，以展示indicator
    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return 1;
        }
        // The indicator sits one past the last entity: with 5 items getItemCount returns 6 and
        // position 5 is type 2.
        if (position == items.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    // 重写此方法，以展示indicator
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            // The extra row is the trailing indicator, so a non-null but empty list still shows
            // one row.
            return items.size() + 1;
        }
    }

    /**
     * 处理列表条目点击事情，更新对应条目选中状态
     *
     * @param holder   ViewHolder
     * @param position 操作位置
     */
    private void handleItemClick(final MusicViewHolder holder, final int position) {
        // Runs before the listener's onItemClick, so the listener already sees the new trial index
        // and key.
        View itemView = holder.itemView;
        Debugger.debug(TAG, "doClickItem, position : " + position + ", cur selection : " + curSelection);

        // Highlights the clicked row at once; the full rebind of this row comes later through a
        // notify.
        itemView.setBackgroundResource(R.color.music_list_item_bg_color);
        int lastTrySeletion = tryMusicSelection;
        setTryMusicPosition(position);
        // Refreshes only the previous trial row so it collapses its trial panel; -1 and a click on
        // the same row skip the refresh.
        if (lastTrySeletion != -1 && lastTrySeletion != position) {
            notifyItemChanged(lastTrySeletion);
        }
    }

    @Override
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            // Type 2 comes only from position == items.size(), so items.get is never called for
            // the indicator.
            bindIndicator(holder, position);
        } else {
            BaseMusicEntity musicEntity = items.get(position);
            bindItem(holder, position, musicEntity);
        }

        // isSelectable is overridden to return false, so this always sets selected to false.
        holder.itemView.setSelected(position == selectedPosition && isSelectable(holder));
    }

    /**
     * Returns milliseconds as ratio × length in seconds × 1000; for example ratio 0.25 on a
     * 200-second song gives 50000. Invalid positions and negative lengths give 0. A missing
     * play-info entry is created as a side effect.
     */
    public int getPlayProgressMs(int position) {

        if (items == null) {
            return 0;
        }

        if (position < 0 || position >= items.size()) {
            return 0;
        }

        BaseMusicEntity musicEntity = items.get(position);
        int timeLenthSecond = musicEntity.getTimeLengthSecond();
        if (timeLenthSecond < 0) {
            return 0;
        }

        AudioPlayInfo playInfo = getPlayInfo(musicEntity);
        int playProgress = (int) (playInfo.getRatio() * timeLenthSecond * 1000);

        return playProgress;
    }

    /**
     * bind indicator ViewHolder data
     *
     * @param holder   IndicatorViewHolder
     * @param position position
     */
    private void bindIndicator(BaseRecycleViewHolder holder, int position) {
        // Shows the progress spinner with its text for type 1, only the no-more text for type 2,
        // and nothing otherwise.
        IndicatorViewHolder indicatorViewHolder = (IndicatorViewHolder) holder;
        Debugger.debug(TAG, "bindIndicator mIndicatorType:" + indicatorType);
        if (indicatorType == 1) {
            indicatorViewHolder.loadingProgress.setVisibility(View.VISIBLE);
            indicatorViewHolder.loadingText.setVisibility(View.VISIBLE);
            indicatorViewHolder.noMoreText.setVisibility(View.GONE);
        } else if (indicatorType == 2) {
            indicatorViewHolder.loadingProgress.setVisibility(View.GONE);
            indicatorViewHolder.loadingText.setVisibility(View.GONE);
            indicatorViewHolder.noMoreText.setVisibility(View.VISIBLE);
        } else {
            indicatorViewHolder.loadingProgress.setVisibility(View.GONE);
            indicatorViewHolder.loadingText.setVisibility(View.GONE);
            indicatorViewHolder.noMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * bind item ViewHolder data
     *
     * @param holder          MusicViewHolder
     * @param position        position
     * @param baseMusicEntity 音乐基础信息
     */
    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, BaseMusicEntity baseMusicEntity) {
        Debugger.debug(TAG, "bindData position:" + position + ",mCurSelection:" + curSelection + ",mCurTryMusicSelection:"
                + tryMusicSelection);
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        //绑定列表点击事件
        bindItemListeners(musicViewHolder, position, baseMusicEntity);

        int songType = baseMusicEntity.getSongType();
        // A song type of -1 marks a placeholder: the info area is hidden, the loading image is
        // shown and no other views are bound.
        if (songType == -1) {
            musicViewHolder.infoLayout.setVisibility(View.GONE);
            musicViewHolder.loadingImage.setVisibility(View.VISIBLE);
            return;
        }
        View itemView = musicViewHolder.itemView;

        musicViewHolder.loadingImage.setVisibility(View.GONE);
        musicViewHolder.infoLayout.setVisibility(View.VISIBLE);

        // An empty icon URL loads the default poster directly; otherwise the default also serves
        // as the placeholder and the error image.
        if (TextUtil.isEmpty(baseMusicEntity.getIconUrl())) {
            ImageLoader.getInstance().loadResource(context, R.drawable.music_item_poster_default,
                    musicViewHolder.posterImage);
        } else {
            ImageLoader.getInstance().loadWithPlaceholderAndError(context,
                    baseMusicEntity.getIconUrl(), musicViewHolder.posterImage,
                    R.drawable.music_item_poster_default, R.drawable.music_item_poster_default);
        }

        // A used song shows a check-mark foreground with no text; an unused one clears the
        // foreground and shows the use label.
        if (usedFilePaths.contains(baseMusicEntity.getFilePath())) {
            musicViewHolder.useButton.setBackgroundResource(R.drawable.music_item_already_use_btn_bg);
            musicViewHolder.useButton.setForeground(AppUtil.getInstance().getAppGlobal().getContext().getDrawable(R.drawable.music_item_btn_selected));
            musicViewHolder.useButton.setForegroundGravity(Gravity.CENTER);
            musicViewHolder.useButton.setText("");
        } else {
            musicViewHolder.useButton.setBackgroundResource(R.drawable.music_all_people_page_item_use_bg);
            musicViewHolder.useButton.setForeground(null);
            musicViewHolder.useButton.setText(R.string.music_picker_use);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) musicViewHolder.nameText.getLayoutParams();

        // The name's end margin differs between playable rows and rows that can't be played yet.
        if (canPlayEntity(baseMusicEntity)) {
            layoutParams.setMarginEnd((int) context.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));
        } else {
            layoutParams.setMarginEnd((int) context.getResources().getDimension(R.dimen.editor_music_list_item_collect_progress_margin_end));
        }
        musicViewHolder.nameText.setLayoutParams(layoutParams);

        // bind data
        if (ResourceUtils.isSimplifiedChinese()) {
            musicViewHolder.nameText.setText(baseMusicEntity.getZhName());
        } else if (ResourceUtils.isTraditionalChinese()) {
            musicViewHolder.nameText.setText(baseMusicEntity.getChName());
        } else {
            musicViewHolder.nameText.setText(baseMusicEntity.getEnName());
        }
        String authorName = null;
        // Only these two entity types carry a singer; an empty singer falls back to the
        // unknown-artist string. For other types authorName stays null, which also hides the gap
        // view below.
        if (baseMusicEntity instanceof MusicEntity) {
            String unknowArtistName = context.getResources().getString(R.string.unknown_artist_name);
            authorName = ((MusicEntity) baseMusicEntity).getSinger();
            if (TextUtil.isEmpty(((MusicEntity) baseMusicEntity).getSinger())) {
                authorName = unknowArtistName;
            }
            musicViewHolder.authorText.setText(authorName);
        } else if (baseMusicEntity instanceof MusicInTemplateEntity) {
            String unknowArtistName = context.getResources().getString(R.string.unknown_artist_name);
            authorName = ((MusicInTemplateEntity) baseMusicEntity).getSinger();
            if (TextUtil.isEmpty(((MusicInTemplateEntity) baseMusicEntity).getSinger())) {
                authorName = unknowArtistName;
            }
            musicViewHolder.authorText.setText(authorName);
        } else {
            musicViewHolder.authorText.setVisibility(View.GONE);
        }
        musicViewHolder.authorDurationGap.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);
        // Formats minutes and seconds, each padded to two digits; for example 125 seconds gives
        // "02:05".
        String timeStr = String.format("%02d:%02d", (baseMusicEntity.getTimeLengthSecond() / 60) % 60,
                baseMusicEntity.getTimeLengthSecond() % 60);
        musicViewHolder.durationText.setText(timeStr);

        boolean isShowAuthorAndTemplate = false;
        // Only in phone layout does a template-music row show its template label and the wider
        // author limit; every other row resets both, so a recycled holder loses any earlier
        // template state.
        if (isPhoneLayout) {
            if (baseMusicEntity instanceof MusicInTemplateEntity) {
                musicViewHolder.templateText.setVisibility(View.VISIBLE);
                isShowAuthorAndTemplate = true;
                musicViewHolder.authorText.setMaxWidth(authorMaxWidthWide);
            }
        }

        if (!isShowAuthorAndTemplate) {
            musicViewHolder.authorText.setMaxWidth(authorMaxWidth);
            musicViewHolder.templateText.setVisibility(View.GONE);
        }

        boolean musicEntityDownloaded = baseMusicEntity.isDownloaded();
        int downloadProgress;
        // Download progress comes from the manager matching the entity type: narrators and
        // ordinary music are looked up by songId, template music by id.
        if (baseMusicEntity instanceof NarratorEntity) {
            downloadProgress = NarratorManager.getInstance().getProgress(baseMusicEntity.getSongId());
        } else if (baseMusicEntity instanceof MusicInTemplateEntity) {
            downloadProgress = MusicInTemplateManager.getInstance().getProgress(baseMusicEntity.getId());
        } else {
            downloadProgress = MusicManager.getInstance().getProgress(baseMusicEntity.getSongId());
        }
        if (musicEntityDownloaded) {

            musicViewHolder.useButton.setVisibility(View.VISIBLE);
            musicViewHolder.useButton.setEnabled(true);
            musicViewHolder.downloadImage.setVisibility(View.GONE);
            musicViewHolder.downloadProgressLayout.setVisibility(View.GONE);

            // On the trial row the play icon reflects the stored status: status 1 (playing) shows
            // pause, anything else shows play.
            if (position == tryMusicSelection) {
                    musicViewHolder.playStatusImage.setVisibility(View.VISIBLE);
                    itemView.setBackgroundResource(R.color.music_list_item_bg_color);
                    AudioPlayInfo playInfo = getPlayInfo(baseMusicEntity);
                    boolean isPlaying = playInfo.getStatus() == 1;
                    setPlayIcon(musicViewHolder, isPlaying);
            } else {
                itemView.setBackgroundResource(R.color.transparent);
                musicViewHolder.playStatusImage.setVisibility(View.GONE);
            }
        } else {
            // An entity not yet downloaded never shows a play icon, but the trial row keeps its
            // highlight.
            if (position == tryMusicSelection) {
                itemView.setBackgroundResource(R.color.music_list_item_bg_color);
            } else {
                itemView.setBackgroundResource(R.color.transparent);
            }

            musicViewHolder.downloadImage.setVisibility(View.VISIBLE);
            musicViewHolder.useButton.setVisibility(View.GONE);
            musicViewHolder.playStatusImage.setVisibility(View.GONE);

            // A value of 1 to 99 shows the progress bar instead of the download icon; exactly 100
            // shows an enabled use button before the entity reports itself downloaded; any other
            // value leaves only the download icon.
            if (downloadProgress > 0 && downloadProgress < 100) {
                musicViewHolder.downloadImage.setVisibility(View.GONE);
                musicViewHolder.useButton.setVisibility(View.GONE);
                musicViewHolder.useButton.setEnabled(false);

                musicViewHolder.downloadProgressLayout.setVisibility(View.VISIBLE);
                musicViewHolder.downloadProgress.setProgress(downloadProgress);
            } else if (downloadProgress == 100) {
                musicViewHolder.downloadImage.setVisibility(View.GONE);
                musicViewHolder.downloadProgressLayout.setVisibility(View.GONE);
                musicViewHolder.useButton.setVisibility(View.VISIBLE);
                musicViewHolder.useButton.setEnabled(true);
            } else {
                musicViewHolder.useButton.setVisibility(View.GONE);
                musicViewHolder.useButton.setEnabled(false);

                musicViewHolder.downloadProgressLayout.setVisibility(View.GONE);
            }
        }

        ViewGroup.MarginLayoutParams deleteParams = (ViewGroup.MarginLayoutParams) musicViewHolder.deleteView.getLayoutParams();
        ViewGroup.MarginLayoutParams favoriteParams = (ViewGroup.MarginLayoutParams) musicViewHolder.collectImage.getLayoutParams();
        // The collect icon and the delete view get the same end margin on every bind, whichever of
        // the two is visible.
        favoriteParams.setMarginEnd((int) context.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));
        deleteParams.setMarginEnd((int) context.getResources().getDimension(R.dimen.editor_music_list_item_collect_margin_end));
        musicViewHolder.collectImage.setLayoutParams(favoriteParams);


        // Runs last so the trial panel is built over the row state set above.
        updateTryMusicLayout(musicViewHolder, position, baseMusicEntity);
    }

    private void setPlayIcon(MusicViewHolder holder, boolean isPlaying) {
        if (isPlaying) {
            holder.playStatusImage.setImageResource(R.drawable.icon_music_pause);
        } else {
            holder.playStatusImage.setImageResource(R.drawable.icon_music_play);
        }
    }

    /**
     * Each lambda captures the position and entity at bind time; a row that moves must be rebound
     * to report the right position. The message area reports isUseAction as true, while the whole
     * row and the poster report false. Long clicks always pass the whole item view.
     */
    private void bindItemListeners(MusicViewHolder holder, int position, BaseMusicEntity musicEntity) {
        View itemView = holder.itemView;
        holder.infoLayout.setOnClickListener(view -> {
            handleItemClick(holder, position);
            notifyItemClick(view, position, musicEntity, false);
        });
        itemView.setOnLongClickListener(view -> MusicListDataAdapter.this.notifyItemLongClick(itemView, position, musicEntity));

        holder.messageLayout.setOnClickListener(view -> {
            handleItemClick(holder, position);
            notifyItemClick(view, position, musicEntity, true);
        });
        holder.messageLayout.setOnLongClickListener(view -> MusicListDataAdapter.this.notifyItemLongClick(itemView, position, musicEntity));

        holder.posterLayout.setOnClickListener(view -> {
            handleItemClick(holder, position);
            notifyItemClick(view, position, musicEntity, false);
        });
        holder.posterLayout.setOnLongClickListener(view -> MusicListDataAdapter.this.notifyItemLongClick(itemView, position, musicEntity));

        holder.useButton.setOnClickListener(view -> {
            // Clicks on an already-used song are logged and dropped without reaching the listener.
            if (usedFilePaths.contains(musicEntity.getFilePath())) {
                Debugger.error(TAG, "use click, music is use");
                return;
            }

            if (listener != null) {
                listener.onUseClick(musicEntity, position);
            }
        });

        if (showCollect) {
            holder.collectImage.setVisibility(View.VISIBLE);
            bindCollectIcon(holder.collectImage, musicEntity);
            holder.collectImage.setOnClickListener(view -> {
                //监测是否双击
                if (ClickUtil.isFastClick(musicEntity.getSongId())) {
                    Debugger.debug(TAG, "collect icon double click");
                    return;
                }
                if (listener != null) {
                    listener.onCollectClick(musicEntity, position);
                }
                // Re-reads the collect state after the listener runs, so the icon shows the toggle
                // if the listener updated the favorite managers synchronously.
                bindCollectIcon(holder.collectImage, musicEntity);
            });
        } else {
            holder.collectImage.setVisibility(View.GONE);
            // Without the collect icon, rows show a delete view, except in category -1000.
            if (fragment.getCategory() == -1000) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }

            holder.deleteView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemActionClick(position, musicEntity);
                }
            });
        }
    }

    /**
     * 获取播放信息，没有则新建
     * @param baseMusicEntity 音乐基础信息
     *
     * @return 音频播放数据信息
     */
    private AudioPlayInfo getPlayInfo(final BaseMusicEntity baseMusicEntity) {

        // A null entity gets a new instance that is not stored in the map, so changes to it are
        // lost.
        if (baseMusicEntity == null) {
            return new AudioPlayInfo();
        }

        String key = getPlayKey(baseMusicEntity);
        AudioPlayInfo audioPlayInfo = playInfoMap.get(key);
        if (audioPlayInfo == null) {
            Debugger.debug(TAG, "audioPlayInfo null");
            audioPlayInfo = new AudioPlayInfo();
            playInfoMap.put(key, audioPlayInfo);
        }
        return audioPlayInfo;
    }

    /**
     * 更新试听音乐视图布局
     * @param musicViewHolder 列表项ViewHolder
     * @param position 位置
     * @param musicEntity 音乐数据
     */
    private void updateTryMusicLayout(MusicViewHolder musicViewHolder, int position, BaseMusicEntity musicEntity) {
        // Inflates the trial panel from its ViewStub the first time a holder becomes the trial
        // row; on later binds the scroll listener is bound again because the recycled holder may
        // now hold a different entity.
        BaseMusicEntity curEntity = getItems().get(position);
        AudioPlayInfo playInfo = getPlayInfo(curEntity);
        if (tryMusicSelection == position) {
            if (musicViewHolder.rootContainer == null) {
                ViewStub viewStub = musicViewHolder.itemView.findViewById(R.id.vs_try_music);
                View rootView = viewStub.inflate();
                bindTryMusicViews(rootView, musicViewHolder, curEntity);
            } else {
                bindWaveScrollListener(musicViewHolder, curEntity);
            }
            boolean isAudioResourceReady = canPlayEntity(curEntity);
            int playStatus = playInfo.getStatus();
            Debugger.debug(TAG, "updateTryMusicLayout show loading layout name:" + curEntity.getZhName()
                    + ",audioResReady:" + isAudioResourceReady + ",musicEntity.isDownloaded:" + curEntity.isDownloaded()
                    + ",hashCode:" + musicViewHolder.waveView.hashCode() + ",playStatus:" + playStatus);
            // Status 3 (stopped) hides the panel, rewinds the wave and zeroes the ratio, then
            // returns before the panel can be made visible again.
            if (playStatus == 3) {
                if (musicViewHolder.rootContainer != null) {
                    musicViewHolder.rootContainer.setVisibility(View.GONE);
                    musicViewHolder.waveView.stopProgressAnimation();
                    musicViewHolder.waveView.scrollToStart();
                    playInfo.setRatio(0.0f);
                }
                return;
            }
            // When the audio is playable, a waveform already loaded for this path is shown at
            // once; otherwise loading the path starts and the loading view stays until
            // onWaveRendered reveals the wave.
            if (isAudioResourceReady) {
                musicViewHolder.waveView.setDuration(curEntity.getTimeLengthSecond());
                boolean isAudioPathLoaded = musicViewHolder.waveView.isAudioPathLoaded(curEntity.getFilePath());
                boolean isWaveStart = false;
                if (isAudioPathLoaded) {
                    setWaveLayoutVisible(true, musicViewHolder);
                    musicViewHolder.selectedView.setVisibility(View.INVISIBLE);
                } else {
                    musicViewHolder.waveView.setAudioPath(curEntity.getFilePath());
                    setWaveLayoutVisible(false, musicViewHolder);
                    musicViewHolder.selectedView.setVisibility(View.VISIBLE);
                }

                // While playing, the wave is placed from the player itself: 30000 ms of 120000
                // gives 0.25, which on a 120-second song shows "00:30". The wave animates only if
                // the player still reports playing for the fragment's player id; errors are only
                // logged.
                if (playStatus == 1) {
                    try {
                        AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                        Debugger.debug(TAG, "updateTryMusicLayout resume play state");
                        float percent = (float) audioPlayerWrapper.getCurrentPosition() / audioPlayerWrapper.getDuration();
                        musicViewHolder.waveView.scrollToPercent(percent);

                        int progress = (int) (curEntity.getTimeLengthSecond() * percent);
                        String progressText = formatTime(progress);
                        musicViewHolder.extraText.setText(progressText);
                        if (audioPlayerWrapper.isPlaying(fragment.getPlayerId())) {
                            setWaveView(musicViewHolder.waveView);
                            isWaveStart = true;
                        }
                    } catch (Exception e) {
                        Debugger.error(TAG, "updateTryMusicLayout isPlaying error:" + e.getMessage());
                    }
                } else if (playStatus == 2) {
                    Debugger.debug(TAG, "updateTryMusicLayout resume play position:" + playInfo.getRatio());
                    musicViewHolder.waveView.scrollToPercent(playInfo.getRatio());
                    int progress = (int) (curEntity.getTimeLengthSecond() * playInfo.getRatio());
                    String progressText = formatTime(progress);
                    musicViewHolder.extraText.setText(progressText);
                }
                // Stops any animation this holder's wave view still runs from an earlier bind
                // unless it was just started.
                if (!isWaveStart) {
                    musicViewHolder.waveView.stopProgressAnimation();
                }
            } else {
                // 显示loading布局
                musicViewHolder.selectedView.setVisibility(View.VISIBLE);
                // Audio not yet playable shows the loading view with the wave layout hidden.
                setWaveLayoutVisible(false, musicViewHolder);
                musicViewHolder.waveView.stopProgressAnimation();
            }
            musicViewHolder.rootContainer.setVisibility(View.VISIBLE);
        } else if (musicViewHolder.rootContainer != null) {
            musicViewHolder.rootContainer.setVisibility(View.GONE);
            musicViewHolder.waveView.stopProgressAnimation();
            if (playInfo.getStatus() == 3) {
                playInfo.setRatio(0);
            }
            musicViewHolder.waveView.scrollToStart();
        }
    }

    /**
     * 控制波形布局的可见性
     * @param visibility 是否可见
     * @param musicViewHolder 列表项ViewHolder
     */
    private void setWaveLayoutVisible(boolean visibility, MusicViewHolder musicViewHolder) {
        // INVISIBLE rather than GONE keeps the mask and badge taking up space, so the panel's
        // layout doesn't shift while the waveform loads.
        musicViewHolder.maskView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        musicViewHolder.badgeView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 绑定试听音乐控件视图
     *
     * @param rootView 音乐项布局
     * @param holder ViewHolder
     * @param musicEntity 音乐实体数据
     */
    private void bindTryMusicViews(View rootView, MusicViewHolder holder, BaseMusicEntity musicEntity) {
        // Caches the inflated views in the holder; from then on a non-null rootContainer tells
        // updateTryMusicLayout that the stub has already been inflated.
        holder.rootContainer = rootView.findViewById(R.id.layout_try_music);
        holder.waveView = rootView.findViewById(R.id.wave_view);
        holder.overlayView = rootView.findViewById(R.id.music_progress_mask);
        holder.extraText = rootView.findViewById(R.id.tv_progress);
        holder.maskView = rootView.findViewById(R.id.layout_wave);
        holder.badgeView = rootView.findViewById(R.id.tv_tips_seek);
        holder.selectedView = rootView.findViewById(R.id.layout_loading);
        // Fires once the waveform is drawn, swapping the loading view for the wave, its mask and
        // badge, and the progress overlay.
        holder.waveView.setOnRenderWaveListener(new AudioWaveView.OnRenderWaveListener() {
            @Override
            public void onWaveRendered() {
                Debugger.debug(TAG, "onRender");
                holder.overlayView.setVisibility(View.VISIBLE);
                setWaveLayoutVisible(true, holder);
                holder.selectedView.setVisibility(View.INVISIBLE);
            }
        });

        bindWaveScrollListener(holder, musicEntity);
    }

    private void bindWaveScrollListener(MusicViewHolder holder, BaseMusicEntity musicEntity) {
        // Both overloads update this row's play info and time text, but only the one-argument
        // overload also forwards to waveScrollListener.
        holder.waveView.setOnWaveScrollListener(new AudioWaveView.OnWaveScrollListener() {
            @Override
            public void onScrolled(float percent, boolean fromUser) {
                onWaveProgress(percent, holder, musicEntity);
            }

            @Override
            public void onScrolled(float percent) {
                MusicListDataAdapter.this.onWaveProgress(percent, holder, musicEntity);
                if (waveScrollListener != null) {
                    waveScrollListener.onScrolled(percent);
                }
            }
        });
    }

    private void onWaveProgress(float percent, MusicViewHolder holder, BaseMusicEntity musicEntity) {
        // The ratio is saved on every scroll, but the text changes only when the whole second
        // changes: on a 200-second song 0.301 and 0.303 both give 60, so the second call returns
        // early.
        int newProgress = (int) (musicEntity.getTimeLengthSecond() * percent);
        AudioPlayInfo audioPlayInfo = getPlayInfo(musicEntity);
        audioPlayInfo.setRatio(percent);

        if (audioPlayInfo.getProgress() == newProgress) {
            return;
        }

        Debugger.debug(TAG, "updateTextProgress progress:" + newProgress);
        String timeStr = formatTime(newProgress);
        holder.extraText.setText(timeStr);
        audioPlayInfo.setProgress(newProgress);
    }

    /**
     * Hours appear only when non-zero: 65 gives "01:05" and 3725 gives "01:02:05".
     */
    private String formatTime(int progress) {
        StringBuilder stringBuilder = new StringBuilder();
        int seconds = progress % 60;
        int minutes = (progress / 60) % 60;
        int hours = (progress / 60) / 60;
        if (hours != 0) {
            stringBuilder.append(padTwoDigits(hours));
            stringBuilder.append(":");
        }

        return stringBuilder.append(padTwoDigits(minutes))
                .append(":")
                .append(padTwoDigits(seconds))
                .toString();
    }

    /**
     * Adds a leading zero below 10, so 5 gives "05" and 12 stays "12".
     */
    private String padTwoDigits(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * 设置收藏图标
     *
     * @param collectImage    收藏picImage View
     * @param musicBaseEntity 音乐数据实体对象
     */
    private boolean bindCollectIcon(ImageView collectImage, BaseMusicEntity musicBaseEntity) {
        //设置收藏/未收藏图标
        boolean isCollect = false;
        // Ordinary music and narrators each check their own favorite manager by songId; any other
        // type starts as not collected.
        if (musicBaseEntity instanceof MusicEntity) {
            isCollect = MusicFavoriteManager.getInstance().isMusicCollect(musicBaseEntity.getSongId());
        } else if (musicBaseEntity instanceof NarratorEntity) {
            isCollect = NarratorFavoriteManager.getInstance().isMusicCollect(musicBaseEntity.getSongId());
        }

        Debugger.debug(TAG, "bindCollectIcon  mMusicInTemplateEntityList=" + musicInTemplateList);
        // In collect mode an entity the managers don't mark as collected takes its state from the
        // first template-music entry with the same id; with no match it stays not collected.
        if (!isCollect && collectMode) {
            int id = musicBaseEntity.getId();
            for (int i = 0; i < musicInTemplateList.size(); i++) {
                MusicInTemplateEntity musicInTemplateEntity = musicInTemplateList.get(i);
                if (musicInTemplateEntity.getId() == id) {
                    isCollect = musicInTemplateEntity.isHasCollect();
                    break;
                }
            }
        }

        // The icon always matches the computed state, so calling this again after a toggle
        // refreshes it.
        if (isCollect) {
            collectImage.setImageResource(R.drawable.music_favorite_collected);
        } else {
            collectImage.setImageResource(R.drawable.music_favorite_uncollect);
        }

        return isCollect;
    }

    /**
     * With no fragment nothing counts as playable. Otherwise a downloaded entity can play, and so
     * can any entity in categories -1000 and -1002.
     */
    private boolean canPlayEntity(BaseMusicEntity musicEntity) {
        if (fragment == null) {
            return false;
        }
        int tabIndex = fragment.getCategory();
        return musicEntity.isDownloaded()
                || tabIndex == -1000
                || tabIndex == -1002;
    }

    /**
     * isUseAction is true only for clicks from the message area.
     */
    private void notifyItemClick(View itemView, int position, BaseMusicEntity musicEntity, boolean isUseAction) {
        if (listener != null) {
            listener.onItemClick(itemView, position, musicEntity, isUseAction);
        }
    }

    private boolean notifyItemLongClick(View itemView, int position, BaseMusicEntity musicEntity) {
        if (listener != null) {
            // Without a listener the long click is reported as not handled.
            return listener.onItemLongClick(position, musicEntity);
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        // Layouts are chosen per view type in createCustomViewHolder, so no single layout id is
        // given here.
        return -1;
    }

    public void setSelection(int pos) {
        // Refreshes the previously selected row first, then stores the new position and remembers
        // its file path so refreshSelectionByPath can find it again after the list changes.
        if (curSelection != pos) {
            notifyItemChanged(curSelection);
        }
        curSelection = pos;

        List<BaseMusicEntity> items = getItems();
        if (items != null && items.size() > pos && items.get(pos) != null) {
            playingFilePath = getItems().get(pos).getFilePath();
        }
        notifyItemChanged(pos);
    }

    /**
     * Clears both the index and the remembered path, then refreshes the row that was selected.
     */
    public void clearSelection() {
        int lastPosition = curSelection;
        curSelection = -1;
        playingFilePath = "";
        notifyItemChanged(lastPosition);
    }

    /**
     * 清空当前正在试听歌曲
     */
    public void clearTryMusic() {
        // Clears both the trial index and its key, so updateTryMusicIndex finds nothing to
        // restore; no row is refreshed here.
        setTryMusicPosition(-1);
    }

    /**
     * Finds the selection again by file path after the list changes; each matching entry calls
     * setSelection, so with duplicate paths the last match is selected.
     */
    public void refreshSelectionByPath() {
        if (curSelection != -1
                && !TextUtils.isEmpty(playingFilePath)
                && getItems() != null) {
            for (BaseMusicEntity baseMusicEntity : getItems()) {
                if (playingFilePath.equals(baseMusicEntity.getFilePath())) {
                    setSelection(getItems().indexOf(baseMusicEntity));
                }
            }
        }
    }

    /**
     * 更新试听音乐的索引
     */
    public void updateTryMusicIndex() {
        // Finds the trial row's new index by comparing play keys after the list reloads; the first
        // match wins, and with no match the old index stays.
        Debugger.debug(TAG, "updateTryMusicIndex mSongId:" + trySongId);
        if (this.items == null) {
            return;
        }

        if (trySongId == null) {
            return;
        }

        for (int index = 0; index < this.items.size(); index++) {
            BaseMusicEntity baseMusicEntity = this.items.get(index);
            if (baseMusicEntity == null) {
                continue;
            }

            if (trySongId == null) {
                continue;
            }

            String key = getPlayKey(baseMusicEntity);
            if (trySongId.equals(key)) {
                tryMusicSelection = index;
                Debugger.debug(TAG, "updateTryMusicIndex mCurTryMusicSelection:" + tryMusicSelection);
                return;
            }
        }
    }

    /**
     * Call when the list goes away, so no queued callback runs and the animating wave stops.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (waveView != null) {
            waveView.stopProgressAnimation();
        }
    }

    @Override
    public int getSelectedPosition() {
        // Reports the adapter's own selection index rather than the base class's selected
        // position.
        return curSelection;
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * Marks the song as reset (status 4), which bindItem shows with the play icon and
     * updateTryMusicLayout neither hides nor rewinds; invalid positions are ignored.
     */
    public void resetPlayInfo(int pos) {
        if (items == null) {
            return;
        }

        if (items.size() <= pos) {
            return;
        }

        if (pos < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(pos);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setStatus(4);

    }

    /**
     * Records status 1 first, so a row off screen (null holder) still shows as playing when it is
     * next bound. For a visible row with an inflated wave, a replay rewinds it and this wave
     * becomes the single animating one.
     */
    public void onAudioPlay(boolean isReplay, int position) {
        if (items == null) {
            return;
        }

        if (items.size() <= position) {
            return;
        }

        if (position < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(position);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setStatus(1);

        MusicViewHolder holder = fragment.getViewHolder(position);
        if (holder == null) {
            return;
        }
        if (holder.waveView != null) {
            if (isReplay) {
                holder.waveView.scrollToStart();
            }
            setWaveView(holder.waveView);
            setPlayIcon(holder, true);
        }
    }

    /**
     * Completion zeroes the ratio and uses status 2, the same as pause, so a rebound row shows the
     * song paused at its start.
     */
    public void onAudioPlayCompletion(int position) {
        Debugger.debug(TAG, "onAudioPlayCompletion pos:" + position);
        if (items == null) {
            return;
        }

        if (items.size() <= position) {
            return;
        }

        if (position < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(position);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setRatio(0f);
        audioPlayInfo.setStatus(2);

        MusicViewHolder holder = fragment.getViewHolder(position);
        if (holder == null) {
            return;
        }
        if (holder.waveView != null) {
            holder.waveView.scrollToStart();
            setPlayIcon(holder, false);
        }
    }

    /**
     * Same as onAudioPlay without the rewind: the status goes back to 1 and the wave resumes from
     * where it stands.
     */
    public void onAudioResume(int position) {
        if (items == null) {
            return;
        }

        if (items.size() <= position) {
            return;
        }

        if (position < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(position);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setStatus(1);

        MusicViewHolder holder = fragment.getViewHolder(position);
        if (holder == null) {
            return;
        }
        if (holder.waveView != null) {
            setWaveView(holder.waveView);
            setPlayIcon(holder, true);
        }
    }

    /**
     * Stopping records status 3 with ratio 0; a visible row is rewound, gets the play icon and
     * hides its trial panel, and an off-screen row does the same through updateTryMusicLayout when
     * bound.
     */
    public void onAudioStop(int position) {
        if (items == null) {
            return;
        }

        if (items.size() <= position) {
            return;
        }

        if (position < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(position);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setStatus(3);
        audioPlayInfo.setRatio(0f);

        MusicViewHolder holder = fragment.getViewHolder(position);
        if (holder == null) {
            Debugger.debug(TAG, "onStopAudio holder == null");
            return;
        }
        if (holder.waveView != null) {
            holder.waveView.stopProgressAnimation();
            holder.waveView.scrollToStart();
            setPlayIcon(holder, false);
        }
        if (holder.rootContainer != null) {
            holder.rootContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pausing keeps the saved ratio, so a rebind restores the wave at the paused point.
     */
    public void onAudioPause(int position) {
        if (items == null) {
            return;
        }

        if (items.size() <= position) {
            return;
        }

        if (position < 0) {
            return;
        }

        BaseMusicEntity baseMusicEntity = items.get(position);
        AudioPlayInfo audioPlayInfo = getPlayInfo(baseMusicEntity);
        audioPlayInfo.setStatus(2);

        MusicViewHolder holder = fragment.getViewHolder(position);
        if (holder == null) {
            return;
        }
        if (holder.waveView != null) {
            holder.waveView.stopProgressAnimation();
            setPlayIcon(holder, false);
        }
    }

    /**
     * Stops the current wave before replacing it, so at most one wave view animates; the argument
     * must not be null because it is started at once.
     */
    public void setWaveView(AudioWaveView waveView) {
        if (this.waveView != null) {
            this.waveView.stopProgressAnimation();
        }

        this.waveView = waveView;
        this.waveView.startProgressAnimation();
    }

    /**
     * Stops the current wave without forgetting it, so the next setWaveView still stops it first.
     */
    public void stopWave() {
        if (waveView != null) {
            waveView.stopProgressAnimation();
        }
    }

    /**
     * The adapter stores the listener as a raw type and passes BaseMusicEntity values as T.
     */
    public interface ItemClickListener<T> {

        void onItemClick(View view, int position, T musicEntity, boolean isAction);

        /**
         * Optional callback with a default that does nothing, so implementations need not override
         * it.
         */
        default void onExtraData(MusicData<?> musicData, String extraData) {

        }

        void onCollectClick(T musicBaseEntity, int position);

        boolean onItemLongClick(int position, T musicEntity);

        void onItemActionClick(int position, T musicEntity);

        void onUseClick(T musicBaseEntity, int position);
    }

    public interface AudioPlayStatus {
    }

    /**
     * 音频播放信息类
     */
    public static class AudioPlayInfo {

        /**
         * Last whole second shown in the time text; onWaveProgress compares against it to skip
         * redundant text updates.
         */
        private int progress;

        /**
         * Position as a fraction of the song's length, 0 at the start; stop, completion and a
         * stopped trial row reset it to 0.
         */
        private float ratio;

        /**
         * 播放状态：1 播放中，2 暂停或播放完成，3 停止，4 重置
         */
        private int status;

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
