/*
 * Shows a flat list of MusicData entries in a RecyclerView, choosing each holder and layout from
 * the entry's getType value. setMusicList replaces the adapter's own list and triggers a full
 * refresh. getItemCount, getItemViewType and binding all read that list, and each holder draws its
 * entry through bind. Holders receive the musicContext and click listener held at creation time,
 * so setMusicContext should be called before the list is first laid out.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.holder.music.MusicBaseViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicClassifyItemViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.MusicPeopleAllUseItemViewHolder;
import com.coloros.videoeditor.editor.ui.holder.music.NoMoreMusicViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;

import java.util.ArrayList;
import java.util.List;

public class ChildMusicItemAdapter extends RecyclerView.Adapter<MusicBaseViewHolder> {


    private int selectedPosition = -1;
    private Context context;
    private IMusicContext musicContext;
    private List<MusicData<?>> musicList = new ArrayList<>();
    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;

    public ChildMusicItemAdapter(Context context, MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public void setMusicContext(IMusicContext musicContext) {
        this.musicContext = musicContext;
    }

    @Override
    public MusicBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MusicBaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflate = LayoutInflater.from(parent.getContext());
        // Type 3 inflates music_people_all_use_item_layout and type 5 inflates
        // music_classify_item_layout. Type 0 and every other value use the music_list_indicator
        // layout with a NoMoreMusicViewHolder.
        switch (viewType) {
            case 3: {
                View view = inflate.inflate(R.layout.music_people_all_use_item_layout, parent, false);
                MusicPeopleAllUseItemViewHolder holder = new MusicPeopleAllUseItemViewHolder(musicContext, view, viewType, itemClickListener);

                // Only type-3 holders observe the activity lifecycle, and only when the context is
                // a FragmentActivity; with any other context they get no lifecycle callbacks.
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getLifecycle().addObserver(holder);
                }

                return holder;
            }
            case 5: {
                View view = inflate.inflate(R.layout.music_classify_item_layout, parent, false);
                return new MusicClassifyItemViewHolder(musicContext, view, viewType, itemClickListener);
            }
            case 0: {
                View view = inflate.inflate(R.layout.music_list_indicator, parent, false);
                return new NoMoreMusicViewHolder(musicContext, view, viewType);
            }
            default: {
                View view = inflate.inflate(R.layout.music_list_indicator, parent, false);
                return new NoMoreMusicViewHolder(musicContext, view, viewType);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MusicBaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(MusicBaseViewHolder holder, int position) {
        holder.bind(musicList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each entry is the view type handed to createHolder. An entry must
        // carry one of the values handled there, or it falls through to the indicator layout.
        return musicList.get(position).getType();
    }

    /**
     * 设置音乐列表数据
     *
     * @param musicDataList 音乐列表数据
     */

    public void setMusicList(List<MusicData<?>> musicDataList) {
        // The caller's entries are copied into the adapter's own list, so later changes to the
        // caller's list do not reach the adapter until setMusicList is called again.
        musicList.clear();
        musicList.addAll(musicDataList);
        notifyDataSetChanged();
    }
}
