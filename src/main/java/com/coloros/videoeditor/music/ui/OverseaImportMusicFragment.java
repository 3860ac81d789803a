/*
 * Shows imported music in a compact layout without tabs and sends a tapped song to
 * MaterialPickerActivity. initViews collapses the tab bar and replaces the parent's selection
 * listener; the new listener puts the chosen entity in OverseaMaterialLibraryHelper and starts the
 * picker with tracking extras marking the import category at position 2. Unlike the favourites
 * list, no song id extra is sent.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;

public class OverseaImportMusicFragment extends ImportMusicFragment {
    private static final String TAG = "OverseaImportMusicFragment";

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        setSourceName("import");

        // A zero height hides the tab bar without removing it from the layout.
        ViewGroup.LayoutParams layoutParams = tabContainer.getLayoutParams();
        layoutParams.height = 0;
        tabContainer.setLayoutParams(layoutParams);

        // Installed after super.initViews, so it overrides the parent's listener.
        musicSelectListener = new BaseFragment.OnMusicSelectListener<BaseMusicEntity>() {
            @Override
            public void onMusicSelectedAt(BaseMusicEntity music, int categoryId, String sourceId, int position) {
                Debugger.logDebug(TAG, "onSelected ");
                FragmentActivity activity = getActivity();
                // A missing or finishing activity drops the tap without starting anything.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), MaterialPickerActivity.class);
                intent.putExtra("From AI Editor Choose", false);
                OverseaMaterialLibraryHelper.getInstance().setPrimaryItem(music);
                intent.putExtra("source_page", activity.getClass().getSimpleName());
                intent.putExtra("source_function", "music");
                intent.putExtra("source_function_category", "import");
                intent.putExtra("source_function_category_position", String.valueOf(2));
                intent.putExtra("source_function_position", String.valueOf(position));
                startActivity(intent);
            }
        };
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }
}
