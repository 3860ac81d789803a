/*
 * Shows favourite music in a compact layout without tabs and sends a tapped song to
 * MaterialPickerActivity instead of the parent's selection handling. initViews collapses the tab
 * bar and replaces the selection listener, which puts the chosen entity in
 * OverseaMaterialLibraryHelper and starts the picker with tracking extras. When the list view is
 * attached, the music and narrator favourite managers are initialised before an
 * OverseaCollectListPresenter is built for that view.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.OverseaCollectListPresenter;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;
import com.coloros.videoeditor.resource.manager.NarratorFavoriteManager;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

public class OverseaCollectMusicFragment extends CollectMusicFragment {
    private static final String TAG = "OverseaCollectMusicFragment";

    private void requestCategory() {
        MusicFavoriteManager.getInstance().initialize();
        NarratorFavoriteManager.getInstance().init();
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        setSourceName("favorites");

        ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
        // A zero height hides the tab bar while leaving the view in the layout.
        layoutParams.height = 0;
        tabContainer.setLayoutParams(layoutParams);

        // Set after super.initViews, so this listener replaces whatever the parent installed.
        musicSelectListener = new BaseFragment.OnMusicSelectListener<BaseMusicEntity>() {
            @Override
            public void onMusicSelectedAt(BaseMusicEntity musicEntity, int categoryId, String sourceId, int position) {
                Debugger.logDebug(TAG, "onSelected");
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), MaterialPickerActivity.class);
                intent.putExtra("From AI Editor Choose", false);
                // The chosen entity is passed through the helper singleton rather than the intent.
                OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(musicEntity);
                intent.putExtra("source_page", activity.getClass().getSimpleName());
                intent.putExtra("source_function", "music");
                intent.putExtra("source_function_category", "favorites");
                // Favourites are reported as category position 1; the import list uses 2.
                intent.putExtra("source_function_category_position", String.valueOf(1));
                intent.putExtra("source_function_id", String.valueOf(musicEntity.getSongId()));
                intent.putExtra("source_function_position", String.valueOf(position));
                startActivity(intent);
            }
        };
    }

    @Override
    public void onListViewAttached(MusicLibraryContract.ListView listView) {
        // Both favourite managers are initialised before the presenter is created for this list
        // view.
        requestCategory();
        new OverseaCollectListPresenter(listView);
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }
}
