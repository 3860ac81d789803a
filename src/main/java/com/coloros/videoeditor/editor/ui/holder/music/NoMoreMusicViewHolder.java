/*
 * Footer row of the music list that shows one of three states chosen by a type string: a spinner
 * with loading text for "type_loading_more", the no-more text for "type_no_more", and nothing for
 * any other value.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.view.View;
import android.widget.TextView;

import com.coloros.common.ui.CommonCircleProgressBar;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.MusicNoMore;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ui.IMusicContext;

/**
 * 列表底部-加载更多/没有更多
 */
public class NoMoreMusicViewHolder extends MusicBaseViewHolder<MusicNoMore> {

    public CommonCircleProgressBar loadingProgress;
    public TextView loadingText;
    public TextView noMoreText;

    public NoMoreMusicViewHolder(IMusicContext musicContext, View view, int position) {
        super(musicContext, view, position);
        loadingProgress = view.findViewById(R.id.iv_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        noMoreText = view.findViewById(R.id.tv_no_more);
    }

    @Override
    public void bind(MusicData<MusicNoMore> musicNoMoreDataVo, int position) {
        musicData = musicNoMoreDataVo;
        setLoadType(musicNoMoreDataVo.getData().getName());
    }

    /**
     * Writes the type back into the bound data first, so a later bind of the same item restores
     * this state; this needs bind to have run, because musicData is read here.
     */
    public void setLoadType(String type) {
        musicData.getData().setName(type);
        if ("type_loading_more".equals(type)) {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            noMoreText.setVisibility(View.GONE);
        } else if ("type_no_more".equals(type)) {
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            noMoreText.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            noMoreText.setVisibility(View.GONE);
        }
    }
}
