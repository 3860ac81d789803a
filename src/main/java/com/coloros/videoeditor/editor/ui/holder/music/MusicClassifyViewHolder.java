/*
 * Binds one row that holds a horizontal list of music categories. The constructor builds a child
 * adapter that shares the item listener and music context, attaches a horizontal layout manager,
 * and adds a decoration that spaces the items. bind drops template music categories, wraps each
 * remaining category in MusicData and hands the list to that adapter.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.ui.MusicClassifyRecyclerView;
import com.coloros.videoeditor.editor.ui.adapter.ChildMusicItemAdapter;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;

import java.util.ArrayList;
import java.util.List;

public class MusicClassifyViewHolder extends MusicBaseViewHolder<List<CategoryVO>> {

    private MusicClassifyRecyclerView classifyList;
    private ChildMusicItemAdapter adapter;

    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;

    public MusicClassifyViewHolder(IMusicContext musicContext,View itemView, int viewType,
                                   MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        super(musicContext, itemView, viewType);
        // Assigned before initViews so the child adapter receives the listener; swapping these
        // lines would pass it null.
        this.itemClickListener = itemClickListener;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        classifyList = itemView.findViewById(R.id.recycler_view);
        // getView() is already set by the base constructor, so the context is available here.
        adapter = new ChildMusicItemAdapter(getView().getContext(), itemClickListener);
        adapter.setMusicContext(musicContext);
        classifyList.setLayoutManager(new LinearLayoutManager(getView().getContext(), LinearLayoutManager.HORIZONTAL, false));
        classifyList.setAdapter(adapter);
        classifyList.addItemDecoration(new ClassifyItemDecoration());

    }

    @Override
    public void bind(MusicData<List<CategoryVO>> musicData, int position) {
        this.musicData = musicData;
        List<CategoryVO> data = musicData.getData();
        // On null or empty data bind returns at once, and the adapter keeps whatever list it held
        // before.
        if (data == null || data.isEmpty()) {
            return;
        }

        List<MusicData<CategoryVO>> musicList = new ArrayList<>();
        // filter template music categories out of the list
        for (CategoryVO category : data) {
            if (!category.isTemplateMusicCategory()) {
                // Each kept category is wrapped with the same fixed value 5.
                musicList.add(new MusicData<CategoryVO>(category, 5));
            }
        }

        // The raw List cast bypasses generic type checking so the list of MusicData<CategoryVO>
        // can be passed in.
        adapter.setMusicList((List)musicList);
    }

    class ClassifyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The cast expects a LinearLayoutManager. With no layout manager the method returns,
            // leaving the zero offsets from super.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int itemPosition = parent.getChildAdapterPosition(view);

            // The first item gets 16dp on the left and every other item 5dp. The last item gets
            // 16dp on the right and every other item 5dp. With three items this gives 16, item,
            // 10, item, 10, item, 16, since each pair of neighbours adds 5 + 5. A single item gets
            // 16dp on both sides.
            if (itemPosition == 0) {
                outRect.left = view.getResources().getDimensionPixelOffset(R.dimen.dp_16);

            } else {
                outRect.left = view.getResources().getDimensionPixelOffset(R.dimen.dp_5);

            }
            if (itemPosition == layoutManager.getItemCount() - 1) {
                outRect.right = view.getResources().getDimensionPixelOffset(R.dimen.dp_16);

            } else {
                outRect.right = view.getResources().getDimensionPixelOffset(R.dimen.dp_5);

            }
        }
    }

}
