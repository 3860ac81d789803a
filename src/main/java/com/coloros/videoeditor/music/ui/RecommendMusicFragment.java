/*
 * A music library screen that connects its list view to a recommendation presenter and builds a
 * fixed row of category tabs from string resources. When the base class shows category tabs, this
 * override lets the base add its own tabs first and then appends eight more, each with id -1 and a
 * key and title taken from resources. The first tab is selected by default, and the long-press and
 * "more" actions on items do nothing.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Context;
import android.content.res.Resources;

import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.RecommendMusicListPresenter;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.List;

public class RecommendMusicFragment extends BaseNetMusicFragment implements IMusicFavoriteClickListener {

    @Override
    public void onListViewAttached(MusicLibraryContract.ListView listView) {
        // The presenter is created but not kept in a field, so any link between it and the list
        // view has to be set up by its constructor.
        new RecommendMusicListPresenter(listView);
    }

    @Override
    protected void showCategoryTabs(List<BaseCategoryInfo> categoryInfo) {
        // The base tabs are added first, so the eight tabs below always come after whatever the
        // base class added.
        super.showCategoryTabs(categoryInfo);
        Context context = getContext();
        Resources resources = context != null ? context.getResources() : null;
        // getContext() returns null once the fragment is detached; in that case only the base tabs
        // are shown and none of the fixed categories are added.
        if (resources == null) {
            return;
        }

        // 添加分类
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_recommend_key),
                resources.getString(R.string.editor_more_music_category_recommend));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_fashion_key),
                resources.getString(R.string.editor_more_music_category_fashion));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_happy_key),
                resources.getString(R.string.editor_more_music_category_happy));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_dynamic_key),
                resources.getString(R.string.editor_more_music_category_dynamic));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_free_point_key),
                resources.getString(R.string.editor_more_music_category_free_point));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_restful_key),
                resources.getString(R.string.editor_more_music_category_restful));
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_holiday_key),
                resources.getString(R.string.editor_more_music_category_holiday));
        // Unlike the other tabs, the vlog tab uses the same string resource for both its key and
        // its title.
        addBaseTab(-1,
                resources.getString(R.string.editor_more_music_category_vlog),
                resources.getString(R.string.editor_more_music_category_vlog));
    }

    @Override
    protected int getDefaultTabIndex() {
        // Index 0 is the first tab in order, which is the recommend tab only if the base call
        // added no tabs before it.
        return 0;
    }

    @Override
    public void onMoreClick(int position, int subPosition, BaseMusicEntity musicEntity) {

    }

    @Override
    public boolean onItemLongClick(int categoryId, int position, BaseMusicEntity musicEntity) {
        // Returning false leaves the long press unconsumed, so it can still be handled elsewhere.
        return false;
    }
}
