/*
 * Drives a music library list whose entries carry view types for songs, a no-more footer, category
 * rows, a title, a people-all-use strip and its page items. It builds on shared state in the base
 * adapter. musicDataList holds the entries, tryMusicPosition and pendingFilePath track the song
 * being previewed, and musicType chooses the key used to match songs. Holders report clicks back
 * here; the adapter updates the preview row, pauses the shared HeyMediaPlayerWrapper and forwards
 * events to itemClickListener. setMusicList and appendMusicList call updateMusicItemDataInfo
 * before notifying, and the footer methods change only the last row.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.MediaPlayer.HeyMediaPlayerWrapper;
import com.coloros.common.utils.MediaPlayer.IMediaPlayerStateListener;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.MusicNoMore;
import com.coloros.videoeditor.editor.ui.holder.music.MusicBaseViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicClassifyViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicItemViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicPeopleAllUsePageItemViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicPeopleAllUseViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicTitleViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.NoMoreMusicViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.List;

public class ChildMusicLibraryAdapter extends BaseMusicLibraryAdapter {

    /**
     * Receives use, collect, preview and extra-data events. Each forward is skipped while this
     * field is null.
     */
    protected MusicListDataAdapter.ItemClickListener<MusicData<?>> itemClickListener;

    /**
     * Handed to each page item holder through setFromOverseaMaterial when the holder is created,
     * so changing it later affects only holders created afterwards.
     */
    protected boolean isPeopleAllUseEnabled;

    private MusicPeopleAllUsePageItemViewHolder.OnPeopleAllUsePageClickListener peopleAllUseClickListener;

    /**
     * Stays -1 until set. Each full bind passes it to every page item holder as that holder's
     * current position.
     */
    private int peopleAllUseIndex = -1;

    private CategoryVO categoryVO;

    public ChildMusicLibraryAdapter(IMusicContext musicContext, RecyclerView recyclerView) {
        super(musicContext, recyclerView);
    }

    public void setPeopleAllUseClickListener(MusicPeopleAllUsePageItemViewHolder.OnPeopleAllUsePageClickListener peopleAllUseClickListener) {
        this.peopleAllUseClickListener = peopleAllUseClickListener;
    }

    public void setPeopleAllUseEnabled(boolean peopleAllUseEnabled) {
        this.isPeopleAllUseEnabled = peopleAllUseEnabled;
    }

    public void setCategory(CategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

    @Override
    public MusicBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MusicBaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        // Song rows (type 1) get this adapter as click listener, plus the current musicType and
        // selectedTags. Types 4, 6 and 2 get the adapter as their callback. Type 7 gets the page
        // click listener and, when the context is a FragmentActivity, lifecycle observation. Type
        // 0 and unknown types show the indicator layout.
        switch (viewType) {
            case 1: {
                View view = inflate.inflate(R.layout.music_list_item, parent, false);
                final MusicItemViewHolder holder = new MusicItemViewHolder(musicContext, view, viewType, musicType, selectedTags);
                holder.setItemClickListener(this);
                holder.setWaveScrollListener(waveScrollListener);
                return holder;
            }
            case 0: {
                View view = inflate.inflate(R.layout.music_list_indicator, parent, false);
                return new NoMoreMusicViewHolder(musicContext, view, viewType);
            }
            case 4: {
                View view = inflate.inflate(R.layout.music_classify_layout, parent, false);
                return new MusicClassifyViewHolder(musicContext, view, viewType, this);
            }
            case 6: {
                View view = inflate.inflate(R.layout.common_title_layout, parent, false);
                return new MusicTitleViewHolder(musicContext, view, viewType, this);
            }
            case 2: {
                View view = inflate.inflate(R.layout.music_people_all_use_layout, parent, false);
                return new MusicPeopleAllUseViewHolder(musicContext, view, viewType, this);
            }
            case 7: {
                View view = inflate.inflate(R.layout.music_all_people_use_page_list_item, parent, false);
                final MusicPeopleAllUsePageItemViewHolder holder = new MusicPeopleAllUsePageItemViewHolder(musicContext, view, viewType);
                holder.setFromOverseaMaterial(isPeopleAllUseEnabled);
                holder.setItemClickListener(this);
                holder.setPageClickListener(peopleAllUseClickListener);
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().addObserver(holder);
                }
                return holder;
            }
            default: {
                View view = inflate.inflate(R.layout.music_list_indicator, parent, false);
                return new NoMoreMusicViewHolder(musicContext, view, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MusicBaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A partial bind only updates footer holders. The first payload selects the load type when
        // it equals one of three known strings, any other payload leaves the footer as it is, and
        // non-footer holders are not rebound at all.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (holder instanceof NoMoreMusicViewHolder) {
                if ("type_loading_more".equals(payload)) {
                    ((NoMoreMusicViewHolder) holder).setLoadType("type_loading_more");
                } else if ("type_no_more".equals(payload)) {
                    ((NoMoreMusicViewHolder) holder).setLoadType("type_no_more");
                } else if ("no_value".equals(payload)) {
                    ((NoMoreMusicViewHolder) holder).setLoadType("no_value");
                }
            }
        } else {
            // On a full bind, shared state is pushed into page, people-all-use and title holders
            // before bind, so they draw with the current index and category.
            if (holder instanceof MusicPeopleAllUsePageItemViewHolder) {
                ((MusicPeopleAllUsePageItemViewHolder) holder).setCurrentPosition(peopleAllUseIndex);
            } else if (holder instanceof MusicPeopleAllUseViewHolder) {
                ((MusicPeopleAllUseViewHolder) holder).setCategory(categoryVO);
            } else if (holder instanceof MusicTitleViewHolder) {
                ((MusicTitleViewHolder) holder).setCategory(categoryVO);
            }
            holder.bind(musicDataList.get(position), position);
        }
    }

    /**
     * 空实现，绑定在带 payloads 的 onBindViewHolder 中完成
     *
     * @param holder   条目
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(MusicBaseViewHolder holder, int position) {

    }


    public void setMusicList(List<MusicData<?>> data) {
        musicDataList.clear();
        musicDataList.addAll(data);
        // updateMusicItemDataInfo runs before the notify call, so it has already processed the new
        // entries when rows rebind.
        updateMusicItemDataInfo();
        notifyDataSetChanged();
    }

    /**
     * Append music list to adapter
     *
     * @param data List of data items to append
     */
    public void appendMusicList(List<MusicData<?>> data) {
        // The start index is read before the append. For example, 10 existing items plus 5 new
        // ones gives notifyItemRangeInserted(10, 5).
        int startIndex = getItemCount();
        musicDataList.addAll(data);
        updateMusicItemDataInfo();
        notifyItemRangeInserted(startIndex, data.size());
    }

    /**
     *  清除列表数据并刷新
     */
    public void unregisterDownloadReceiver() {
        // Empties the list and redraws it; nothing else is released here.
        musicDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 移除列表底部的提示
     */
    public void removeNoMoreFooter() {
        // Only a last row of type 0 is removed. For example, with 21 rows and a footer at index
        // 20, that row is dropped and notifyItemRemoved(20) is sent.
        if (!musicDataList.isEmpty()) {
            int index = getItemCount() - 1;
            if (getItemViewType(index) == 0) {
                musicDataList.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * 设置列表尾部提示文案
     *
     * @param message 提示文案
     */
    public void setFooterMessage(String message) {
        // An empty list never gets a footer. If the last item is already a footer, notifyItemChanged receives
        // the message. Otherwise a new type-0 footer is appended: with 20 items, it lands at index
        // 20.
        if (!musicDataList.isEmpty()) {
            if (getItemViewType(getItemCount() - 1) == 0) {
                // The message is sent as a payload, so the payload-aware bind changes the footer
                // only when the message is one of the three load-type strings.
                notifyItemChanged(getItemCount() - 1, message);
            } else {
                musicDataList.add(new MusicData<>(new MusicNoMore(message), 0));
                notifyItemInserted(getItemCount() - 1);
            }
        }
    }

    @Override
    public void onPauseHook() {
        HeyMediaPlayerWrapper mediaPlayerWrapper = HeyMediaPlayerWrapper.getInstance();
        // Pauses only while something is playing. Unlike release, this leaves the state listener
        // attached.
        if (mediaPlayerWrapper.isPlaying()) {
            mediaPlayerWrapper.pause();
        }
    }

    @Override
    public void release() {
        HeyMediaPlayerWrapper mediaPlayerWrapper = HeyMediaPlayerWrapper.getInstance();
        // The listener is replaced with null before pausing, so the shared player no longer
        // reports state to the previous listener.
        mediaPlayerWrapper.setStateListener((IMediaPlayerStateListener) null);
        mediaPlayerWrapper.pause();
    }

    /**
     * 设置当前试听音乐的位置
     *
     * @param position 条目位置，-1 表示清除
     */
    private void setTryMusicSelection(int position) {
        Debugger.logDebug("ChildMusicLibraryAdapter", "setCurTryMusicSelection：" + position);
        // The position is stored even when it is out of range. Only -1 clears pendingFilePath; an
        // out-of-range index or a non-song entry keeps the previous key.
        this.tryMusicPosition = position;
        if (position == -1) {
            pendingFilePath = null;
            return;
        }
        if (position < 0 || position >= musicDataList.size()) {
            return;
        }
        MusicData musicData = musicDataList.get(position);
        if (musicData.getData() instanceof BaseMusicEntity) {
            BaseMusicEntity bean = (BaseMusicEntity) musicData.getData();
            this.pendingFilePath = getPlayKey(bean);
        }

    }

    @Override
    public String getPlayKey(BaseMusicEntity bean) {
        // The key depends on musicType: -1002 and -1003 use the entity id, -1000 uses the file
        // path, and every other type uses the song id. refreshTryMusicIndex compares these keys
        // with pendingFilePath.
        if (-1002 == musicType
                || -1003 == musicType) {
            return String.valueOf(bean.getId());
        } else if (-1000 == musicType) {
            return bean.getFilePath();
        } else {
            return String.valueOf(bean.getSongId()); //其余的场景使用 SongId 作为唯一标识
        }
    }

    public void setFilterTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void playPendingAfterDownload(int musicType) {
        // Only stores musicType, which song holders created later and getPlayKey both read.
        this.musicType = musicType;
    }

    @Override
    public int getItemCount() {
        return musicDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return musicDataList.get(position).getType();
    }

    /**
     * 获取当前列表
     */
    public List<MusicData<?>> getMusicList() {
        return musicDataList;
    }

    /**
     * 处理音乐面板中音乐播放，暂停及收藏，使用等监听
     *
     * @param position  条目位置
     * @param data      音乐数据
     * @param state     点击事件
     */
    @Override
    public void onItemClick(int position, MusicData<?> data, int state) {
        Debugger.logDebug("ChildMusicLibraryAdapter", "onItemClick, position" + position + ",child:" + state);
        // The base class handles the click first. Then state 2 or 5 forwards a use, 3 forwards a
        // collect, and 0 or 1 starts a preview, while other states do nothing more here.
        super.onItemClick(position, data, state);
        switch (state) {
            case 2:
            case 5:
                if (itemClickListener != null) {
                    itemClickListener.onUseClick(data, position);
                }
                break;
            case 3:
                if (itemClickListener != null) {
                    itemClickListener.onCollectClick(data, position);
                }
                break;
            case 0:
            case 1:
                // For a preview, the old row is saved before the selection moves so that it can be
                // redrawn. For example, moving from row 4 to row 7 refreshes row 4, while clicking
                // row 7 again refreshes nothing extra. The player is then paused before the
                // listener is told.
                int lastPosition = tryMusicPosition;
                setTryMusicSelection(position);
                if (lastPosition != -1 && lastPosition != position) {
                    notifyItemChanged(lastPosition);
                }
                onPauseHook();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, position, data, true);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemDataClick(MusicData<?> musicData, String extraInfo) {
        if (itemClickListener != null) {
            itemClickListener.onExtraData(musicData, extraInfo);
        }

    }

    /**
     * 获取当前尝试播放或暂停的音乐条目
     */
    @Override
    public int getSelectedPosition() {
        // Returns the preview row rather than a menu selection; -1 means no preview.
        return tryMusicPosition;
    }

    @Override
    public int getCurrentPositionMs(int i) {
        Debugger.logDebug("ChildMusicLibraryAdapter", "onAudioPlayCompletion pos:" + i);
        // Returns 0 when no song holder is bound at i, when the entry is not a song, or when its
        // length is negative. Otherwise the result is ratio times length in milliseconds; a ratio
        // of 0.25 on a 200-second song gives 0.25 * 200 * 1000 = 50000.
        if (getMusicItemViewHolder(i) == null) {
            return 0;
        }
        MusicListDataAdapter.AudioPlayInfo info = getPlayInfo(i);
        Object data = musicDataList.get(i).getData();
        if (data instanceof BaseMusicEntity) {
            int timeLength = ((BaseMusicEntity) data).getTimeLengthSecond();
            if (timeLength < 0) {
                return 0;
            }
            return (int) (info.getRatio() * timeLength * 1000.0F);
        }
        return 0;
    }

    /**
     * 刷新试听音乐的选中项
     *
     */
    public void refreshTryMusicIndex() {
        Debugger.logDebug("ChildMusicLibraryAdapter", "updateTryMusicIndex mSongId:" + pendingFilePath);
        // With no key there is nothing to match. The first entry whose play key equals
        // pendingFilePath becomes tryMusicPosition; when none matches, the old position is kept.
        if (musicDataList == null) {
            return;
        }
        if (pendingFilePath == null) {
            return;
        }
        for (int i = 0; i < musicDataList.size(); i++) {
            MusicData musicData = musicDataList.get(i);
            if (musicData.getData() instanceof BaseMusicEntity) {
                final BaseMusicEntity bean = (BaseMusicEntity) musicData.getData();
                if (bean == null || pendingFilePath == null) {
                    continue;
                }
                String customId = getPlayKey(bean);
                Debugger.logDebug("ChildMusicLibraryAdapter", "updateTryMusicIndex customId:" + customId);
                if (pendingFilePath.equals(customId)) {
                    this.tryMusicPosition = i;
                    Debugger.logDebug("ChildMusicLibraryAdapter", "updateTryMusicIndex mCurTryMusicSelection:" + tryMusicPosition);
                    return;
                }
            }
        }
    }


    public void clearTryMusicSelection() {
        setTryMusicSelection(-1);
    }

    /**
     * 更新正在试听的音乐位置并刷新对应条目
     * @param position 条目位置
     */
    @Override
    public void notifyMusicItemChange(int position) {
        Debugger.logDebug("ChildMusicLibraryAdapter", "notifyMusicItemChange position:" + position);
        // When the position changes, the previously previewed row is redrawn and then the new one.
        // The file path is recorded only when the index is inside the list and holds a song.
        if (this.tryMusicPosition != position) {
            notifyItemChanged(this.tryMusicPosition);
        }
        this.tryMusicPosition = position;
        if (musicDataList != null && musicDataList.size() > position) {
            MusicData musicData = musicDataList.get(position);
            Object data = musicData.getData();
            if (data instanceof BaseMusicEntity) {
                this.tryMusicFilePath = ((BaseMusicEntity) data).getFilePath();
            }
        }
        notifyItemChanged(position);
    }

    public void setItemClickListener(MusicListDataAdapter.ItemClickListener<MusicData<?>> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getPeopleAllUseIndex() {
        return peopleAllUseIndex;
    }

    /**
     * The value is only stored; page item rows pick it up on their next full bind.
     */
    public void setPeopleAllUseIndex(int peopleAllUseIndex) {
        this.peopleAllUseIndex = peopleAllUseIndex;
    }

}
