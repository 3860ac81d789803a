/*
 * Music list adapter that builds its rows from IMusicContext and a list of music entities.
 * createHolder makes a full item holder for view type 1 and an indicator row for any other type.
 * Each item holder is wired with the adapter's current music type, filter tags, interaction flag,
 * click listener and wave scroll listener at the moment it is created. replaceMusicList rebuilds
 * the backing list, and the two setters only store values that later holders pick up.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.holder.music.MusicBaseViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicItemViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.NoMoreMusicViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.List;

/**
 * 音乐适配器
 */
public class MusicListAdapter extends ChildMusicLibraryAdapter {

    /**
     * 构造函数,通过编辑器的上下文对象构造music列表
     *
     * @param context       音频的上下文,用来通信操作
     * @param recyclerView music选择列表的recyclerView
     */
    public MusicListAdapter(IMusicContext context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // The IMusicContext is stored again after the parent constructor has run, so holders
        // created here receive it.
        this.musicContext = context;
    }

    @Override
    public MusicBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MusicBaseViewHolder viewHolder;
        View view;
        switch (viewType) {
            // Type 1 rows are music entries. The values passed here are read at creation time, so
            // a holder that already exists keeps the tags and music type it was built with.
            case 1:
                view = inflater.inflate(R.layout.music_list_item, parent, false);
                viewHolder = new MusicItemViewHolder(musicContext, view, viewType, musicType, selectedTags);
                ((MusicItemViewHolder) viewHolder).setInteractive(isPeopleAllUseEnabled);
                ((MusicItemViewHolder) viewHolder).setItemClickListener(this);
                ((MusicItemViewHolder) viewHolder).setWaveScrollListener(waveScrollListener);
                break;
            // Any other view type gets the indicator layout, which holds no music data.
            default:
                view = inflater.inflate(R.layout.music_list_indicator, parent, false);
                viewHolder = new NoMoreMusicViewHolder(musicContext, view, viewType);
                break;
        }
        return viewHolder;
    }

    public void replaceMusicList(List<BaseMusicEntity> musicEntityList) {
        // Clears the old rows and wraps each entity as MusicData with type 1, so all replaced rows
        // bind as music items. It then refreshes the derived item info before redrawing the whole
        // list. An empty list leaves only what updateMusicItemDataInfo adds.
        musicDataList.clear();
        for (BaseMusicEntity entity : musicEntityList) {
            musicDataList.add(new MusicData(entity, 1));

        }
        updateMusicItemDataInfo();
        notifyDataSetChanged();
    }

    @Override
    public void setFilterTags(List<String> tags) {
        // Stores the tags only and does not refresh the list. Holders created after this call
        // receive the new tags.
        this.selectedTags = tags;
    }

    @Override
    public void playPendingAfterDownload(int musicType) {
        // Stores the music type for holders created later. It does not start any playback.
        this.musicType = musicType;
    }
}
