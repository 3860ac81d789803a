/*
 * Shows the "everyone uses" category as a horizontal strip inside the music library list. bind
 * wraps each TemplateMusicVO in a MusicData and hands at most the first eight to a
 * ChildMusicItemAdapter, whose clicks go to the listener passed to the constructor. Sliding the
 * strip opens MusicAllPeopleUseFragment full screen for the category given to setCategory, so that
 * category should be set before a slide happens.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.TemplateMusicVO;
import com.coloros.videoeditor.editor.ui.adapter.ChildMusicItemAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.music.ui.MusicAllPeopleUseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 大家都在用  横向列表
 */
public class MusicPeopleAllUseViewHolder extends MusicBaseViewHolder<List<TemplateMusicVO>> implements HorizontalPullToloadLoadRecyclerView.OnSlideListener {

    private HorizontalPullToloadLoadRecyclerView recyclerView;
    private ChildMusicItemAdapter adapter;
    private CategoryVO categoryVo;
    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;

    public MusicPeopleAllUseViewHolder(IMusicContext musicContext, View view, int position,
            MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        super(musicContext, view, position);
        // Assigned before initViews, because the adapter is built with this listener there.
        this.itemClickListener = itemClickListener;
        initViews(view);
    }

    public void setCategory(CategoryVO categoryVO) {
        this.categoryVo = categoryVO;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setIsFromMusicLibrary(true);
        recyclerView.addItemDecoration(new AllPeopleUseItemDecoration());
        recyclerView.setOnSlideListener(this);
        // Horizontal and not reversed, so items run left to right in adapter order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new ChildMusicItemAdapter(getView().getContext(), itemClickListener);
        adapter.setMusicContext(musicContext);
        recyclerView.setAdapter(adapter);
        // With no item animator, the list is swapped without change animations when bind sets new
        // items.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void bind(MusicData<List<TemplateMusicVO>> data, int position) {
        musicData = data;
        List<TemplateMusicVO> musicFeedDatas = data.getData();
        // A null or empty list leaves the adapter's current items as they are.
        if (musicFeedDatas != null && !musicFeedDatas.isEmpty()) {
            List<MusicData<?>> list = new ArrayList<>();
            for (TemplateMusicVO musicFeedDataVo : musicFeedDatas) {
                MusicData<TemplateMusicVO> musicData = new MusicData<>(musicFeedDataVo, 3);
                list.add(musicData);
            }
            // Caps the strip at eight: 12 items pass a subList view of the first eight, while 5
            // items pass all five.
            adapter.setMusicList(list.size() > 8 ? list.subList(0, 8) : list);
        }
    }

    @Override
    public void onSlide(int direction) {
        if (musicContext != null) {
            musicContext.setLoading(true);
        }
        MusicAllPeopleUseFragment fragment = MusicAllPeopleUseFragment.newInstance(7);
        fragment.setCategory(categoryVo);
        fragment.setStyle(0, R.style.DialogFullScreen);
        // The cast needs the row's context to be a FragmentActivity; the dialog is shown under the
        // tag "category_detail".
        fragment.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "category_detail");
    }

    /**
     * 分割布局
     * */
    class AllPeopleUseItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Each item gets 8dp on both sides, widened to 16dp at the outer edges: with 3 items,
            // item 0 gets 16/8, item 1 gets 8/8 and item 2 gets 8/16, so neighbours sit 16dp apart
            // and the strip is inset 16dp at each end.
            super.getItemOffsets(outRect, view, parent, state);
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // Without a layout manager, only the default offsets from super apply.
            if (layoutManager == null) {
                return;
            }
            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition == 0) {
                outRect.left = view.getResources().getDimensionPixelOffset(R.dimen.dp_16);
            } else {
                outRect.left = view.getResources().getDimensionPixelOffset(R.dimen.dp_8);
            }

            if (adapterPosition == layoutManager.getItemCount() - 1) {
                outRect.right = view.getResources().getDimensionPixelOffset(R.dimen.dp_16);
            } else {
                outRect.right = view.getResources().getDimensionPixelOffset(R.dimen.dp_8);
            }
        }
    }
}
