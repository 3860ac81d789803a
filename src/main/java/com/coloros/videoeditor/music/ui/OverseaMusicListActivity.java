/*
 * Hosts the music list for one category, read from the launching intent's extras. A template music
 * category opens a MusicAllPeopleUseFragment with the feed id from the extras; any other category
 * opens a CoverMusicListFragment that scrolls to the song id given in the extras. The favourite
 * manager is initialised after the fragment is placed, and any exception during this setup
 * finishes the activity. onDestroy releases all shared audio players.
 */
package com.coloros.videoeditor.music.ui;

import android.os.Bundle;
import android.view.View;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.AudioPlayerWrapper;
import com.coloros.videoeditor.resource.manager.MusicFavoriteManager;

import java.util.ArrayList;

public class OverseaMusicListActivity extends BaseActivity {
    private static final String TAG = "OverseaMusicListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        // Lets content lay out behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_oversea_musiclist);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras or a category, no fragment is added and the activity shows only its
            // layout.
            CategoryVO categoryVO = (CategoryVO) extras.getSerializable("key_music_category");
            extras.getInt("key_material_task_id");
            if (categoryVO != null) {
                try {
                    if (categoryVO.isTemplateMusicCategory()) {
                        MusicAllPeopleUseFragment musicListFragment = MusicAllPeopleUseFragment.newInstance(7, true);
                        musicListFragment.setOverseaFeedId(extras.getString("key_material_id", null));
                        musicListFragment.setCategory(categoryVO);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, musicListFragment, "category_detail").commit();
                    } else {
                        // When no song id is given, -1 is passed as the song to locate.
                        int songId = extras.getInt("key_song_id", -1);
                        CoverMusicListFragment musicListFragment = CoverMusicListFragment.newInstance(categoryVO.getMusicMenuId(), categoryVO.getCategoryName(),
                                categoryVO.getCoverUrl(), new ArrayList<>(), true);
                        musicListFragment.setLocateSongId(songId);
                        musicListFragment.setCategory(categoryVO);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, musicListFragment, "Music_Classify_List").commit();
                    }

                    MusicFavoriteManager.getInstance().initialize();
                } catch (Exception e) {
                    Debugger.logDebug(TAG, "onCreate error:" + e.getMessage());
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
        // The player wrapper is a singleton, so releasing it here stops playback started by either
        // list fragment.
        wrapper.releaseAll();
    }
}
