/*
 * Base for music list holders. It keeps the item view, the view type and a shared music context
 * passed at construction, and leaves it to subclasses to bind typed MusicData through bind.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.music.ui.IMusicContext;

public abstract class MusicBaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected View view;
    private int viewType;
    protected MusicData<T> musicData;
    /**
     * Shared with subclasses. The category item holder uses it to forward chosen music, to read
     * the selected paths and to turn on the loading state.
     */
    protected IMusicContext musicContext;

    public MusicBaseViewHolder(IMusicContext musicContext,View itemView, int viewType) {
        super(itemView);
        this.view = itemView;
        this.viewType = viewType;
        this.musicContext = musicContext;
    }

    /**
     * getView
     * @return itemView
     */
    public View getView() {
        return view;
    }

    /**
     * Subclasses store the given data in musicData so their click handlers can read it later.
     */
    public abstract void bind(MusicData<T> musicData, int position);

}
