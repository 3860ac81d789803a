/*
 * Renders a section heading row in the music list: a title, an optional see-more text and an
 * optional arrow, each hidden when its resource id in the bound MusicTitleVO is 0. Tapping the
 * text or the arrow reports the row to the item listener with the code "15". When the heading's
 * type is 2, the same tap also opens MusicAllPeopleUseFragment full screen for the category given
 * to setCategory.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.editor.data.music.MusicTitleVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.music.ui.MusicAllPeopleUseFragment;

/**
 * 音乐列表-标题
 */
public class MusicTitleViewHolder extends MusicBaseViewHolder<MusicTitleVO> implements View.OnClickListener {

    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView summaryView;
    private ImageView summaryImageView;

    private MusicTitleVO titleVo;
    /**
     * Copied from the bound heading in bind; onClick checks it to decide whether the full page
     * opens.
     */
    private int categoryType;
    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;
    private CategoryVO categoryVo;

    public MusicTitleViewHolder(IMusicContext musicContext, View view, int position,
            MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        super(musicContext, view, position);
        this.itemClickListener = itemClickListener;
        initViews(view);
    }

    public void setCategory(CategoryVO categoryVO) {
        this.categoryVo = categoryVO;
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.common_title);
        summaryView = view.findViewById(R.id.common_summary);
        summaryView.setOnClickListener(this);
        summaryImageView = view.findViewById(R.id.common_summary_image_view);
        summaryImageView.setOnClickListener(this);
    }

    /**
     * Each of the three views follows its own resource id, and 0 hides it: a title id with summary
     * and arrow ids of 0 shows only the title.
     */
    @Override
    public void bind(MusicData<MusicTitleVO> musicTitleDataVo, int position) {
        musicData = musicTitleDataVo;
        titleVo = musicTitleDataVo.getData();

        categoryType = titleVo.getType();
        // 标题
        int titleResId = titleVo.getTitleString();
        if (titleResId != 0) {
            titleView.setText(titleResId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 显示所有内容
        int lookMoreTextResId = titleVo.getRightSummaryString();
        if (lookMoreTextResId != 0) {
            summaryView.setText(lookMoreTextResId);
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

        // 显示更多箭头
        int arrowDrawableId = titleVo.getRightSummaryImageId();
        if (arrowDrawableId != 0) {
            summaryImageView.setImageResource(arrowDrawableId);
            summaryImageView.setVisibility(View.VISIBLE);
        } else {
            summaryImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The text and the arrow share this branch, so either one triggers the same report and
        // page.
        if (v.getId() == R.id.common_summary
                || v.getId() == R.id.common_summary_image_view) {
            // The report is sent whatever the heading type is, and the full page opens only for
            // type 2.
            if (itemClickListener != null) {
                itemClickListener.onItemDataClick(musicData, "15");
            }
            if (categoryType == 2) {
                if (musicContext != null) {
                    musicContext.setLoading(true);
                }
                MusicAllPeopleUseFragment fragment = MusicAllPeopleUseFragment.newInstance(7);
                fragment.setCategory(categoryVo);
                fragment.setStyle(0, R.style.DialogFullScreen);
                // The cast needs the row's context to be a FragmentActivity; the dialog uses the
                // tag "category_detail".
                fragment.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "category_detail");
            }
        }
    }
}
