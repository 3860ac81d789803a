/*
 * Shows network narration music as category tabs in the base net-music list, with the tab list
 * built from the categories the base class passes to showCategoryTabs. Overseas users get an extra
 * collection tab first. Each narration category is named by the device language and country. Tab
 * text is set to a dedicated size, long-click and "more" actions are turned off, and the tab at
 * index 1 is selected by default. A new NarratorListPresenter is created for each list view the
 * base class attaches.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.common.utils.SystemUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.NarratorListPresenter;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.music.data.category.NarratorCategoryInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络解说配乐tabFragment
 *
 */
public class NarratorMusicFragment extends BaseNetMusicFragment {

    public static NarratorMusicFragment newInstance(ArrayList<String> receivePathList) {
        NarratorMusicFragment fragment = new NarratorMusicFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("music_path_list", receivePathList);
        // The is_narrator flag marks these arguments as belonging to the narration variant.
        args.putBoolean("is_narrator", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view itself.
        return inflater.inflate(R.layout.fragment_recommend_narrator_music, container, false);
    }

    @Override
    protected void showCategoryTabs(List<BaseCategoryInfo> list) {
        // The base tabs come first; the collection and category tabs are appended after them.
        super.showCategoryTabs(list);
        Context context = getContext();
        Resources resources = null != context ? context.getResources() : null;
        if (resources == null) {
            return;
        }
        if (SystemUtils.isOverseaUser()) {
            // The collection tab uses the fixed id -1004, and its key name and display name are
            // the same string.
            addBaseTab(-1004, resources.getString(R.string.editor_collect),
                    resources.getString(R.string.editor_collect));
        }
        if (null != list) {
            for (BaseCategoryInfo it : list) {
                // Entries that are not NarratorCategoryInfo are skipped without a tab.
                if (it instanceof NarratorCategoryInfo) {
                    addCategory((NarratorCategoryInfo) it);
                }
            }
        }
    }

    private void addCategory(NarratorCategoryInfo it) {
        String name;
        // A zh-CN device shows the Chinese name, another zh locale such as zh-TW shows getTraName,
        // and any other language shows the English name; the key name passed is always the Chinese
        // one.
        if (SystemUtils.getLanguage().equalsIgnoreCase("zh")) {
            if (SystemUtils.getCountry().equalsIgnoreCase("CN")) {
                name = it.getZhName();
            } else {
                name = it.getTraName();
            }
        } else {
            name = it.getEnName();
        }
        addBaseTab(it.getCategoryId(), it.getZhName(), name);
    }

    @Override
    protected void prepareTabView(View view) {
        super.prepareTabView(view);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimension(R.dimen.editor_music_recommend_narrator_tab_text_size));
        }
    }

    @Override
    public void onListViewAttached(MusicLibraryContract.ListView listener) {
        // The fragment keeps no reference to the presenter it creates.
        new NarratorListPresenter(listener);
    }

    @Override
    public boolean onItemLongClick(int categoryId, int position, BaseMusicEntity entity) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onMoreClick(int categoryId, int position, BaseMusicEntity entity) {

    }

    @Override
    protected int getDefaultTabIndex() {
        // Selects the second tab at start; with the oversea collection tab added, index 1 falls
        // after it.
        return 1;
    }

}
