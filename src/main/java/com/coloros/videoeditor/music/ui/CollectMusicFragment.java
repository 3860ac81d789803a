/*
 * Shows the collected-music tabs of the music library and handles the per-item "more" menu on
 * them. showCategoryTabs adds a favorites tab (-1001) after the base tabs and, outside compact
 * layout, a template-music tab (-1003). onListViewAttached wires each list view to a
 * CollectListPresenter, which fills tabs by the same ids. For items in category -1002 or -1003,
 * onMoreClick opens a dialog to delete the entity's row and files, rename it, or cancel. It then
 * tells the current MusicListFragment to drop, reload or report the item. Long clicks are not
 * consumed.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;

import java.util.List;

/**
 * 收藏音乐Fragment
 */
public class CollectMusicFragment extends BaseNetMusicFragment {

    @Override
    protected void showCategoryTabs(List<BaseCategoryInfo> list) {
        // Base tabs are added first; if the context or its resources are missing, the collect tabs
        // are skipped and only the base tabs remain.
        super.showCategoryTabs(list);
        Context context = getContext();
        Resources resource = null;
        if (context != null) {
            resource = context.getResources();
        }
        if (resource == null) {
            return;
        }

        addBaseTab(-1001,
                resource.getString(R.string.editor_more_music_category),
                resource.getString(R.string.editor_more_music_category));
        // In compact layout only the favorites tab is added.
        if (!isCompactLayout()) {
            addBaseTab(-1003,
                    resource.getString(R.string.editor_music_lib_template_music),
                    resource.getString(R.string.editor_music_lib_template_music));
        }
    }

    @Override
    protected int getDefaultTabIndex() {
        return 0;
    }

    @Override
    public void onListViewAttached(MusicLibraryContract.ListView view) {
        // No reference is kept here; the presenter's constructor calls the view's setPresenter,
        // which links the two.
        new CollectListPresenter(view);
    }

    @Override
    public void onMoreClick(int categoryId, int position, BaseMusicEntity entity) {
        // Only -1002 and -1003 entries open the menu; clicks in any other category are ignored.
        if (categoryId == -1002
                || categoryId == -1003) {
            // Stored in the inherited dialog field, replacing any dialog left from an earlier
            // click.
            dialog = CustomAlertDialog.createDeleteDialog(activity, 19);
            dialog.setMessage(getString(R.string.wonderful_story_delete_tip))
                    .setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Debugger.logDebug("CollectMusicFragment", "onClick : delete");
                            // When containsAudioFile is true for the entity's path, a toast is
                            // shown and nothing is deleted; the dialog still closes below.
                            if (containsAudioFile(entity.getFilePath())) {
                                ScreenUtils.showToast(getActivity(), getResources().getString(R.string.editor_video_music_no_allow_delete));
                            } else {
                                // The two instanceof checks run in turn; an entity of neither type
                                // passes both untouched and the dialog just closes.
                                if (entity instanceof VideoAudioEntity) {
                                    VideoAudioEntity videoEntity = (VideoAudioEntity) entity;
                                    VideoAudioTableHelper.getInstance().delete((videoEntity));
                                    FileUtil.deleteFile(new File(entity.getFilePath()));
                                    FileUtil.deleteFile(new File(entity.getIconUrl()));
                                    MusicListFragment musicListFragment = getCurrentFragment();
                                    if (musicListFragment != null) {
                                        musicListFragment.reportMusicDelete(true, String.valueOf(entity.getStatisticMusicId()));
                                        // The delete is reported to statistics before the list
                                        // removes the row at position; both are skipped when there
                                        // is no current list fragment.
                                        musicListFragment.onItemDelete(position);
                                    }
                                }
                                if (entity instanceof MusicInTemplateEntity) {
                                    MusicInTemplateTableHelper.getInstance().delete((MusicInTemplateEntity) entity);
                                    if (entity.getFilePath() != null) {
                                        FileUtil.deleteFile(new File(entity.getFilePath()));
                                    }
                                    if (entity.getIconUrl() != null) {
                                        FileUtil.deleteFile(new File(entity.getIconUrl()));
                                    }
                                    MusicListFragment musicListFragment = getCurrentFragment();
                                    if (musicListFragment != null) {
                                        musicListFragment.reportMusicDelete(true, String.valueOf(entity.getStatisticMusicId()));
                                        musicListFragment.onItemDelete(position);
                                    }
                                    // Posts the template's feed id on the delete_templatemusic
                                    // channel so that observers of that channel learn which
                                    // template music was removed.
                                    LiveDataBus.getInstance().getChannel("com.heytap.delete_templatemusic", String.class)
                                            .setValue((((MusicInTemplateEntity) entity).getFeedId()));
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debugger.logDebug("CollectMusicFragment", "onClick : cancel");
                    MusicListFragment musicListFragment = getCurrentFragment();
                    if (musicListFragment != null) {
                        // Cancelling reports a not-deleted event (false) for the same statistic
                        // id.
                        musicListFragment.reportMusicDelete(false,
                                String.valueOf(entity.getStatisticMusicId()));
                    }
                    dialog.dismiss();
                }
            }).setTopButton(R.string.editor_music_lib_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debugger.logDebug("CollectMusicFragment", "onClick : rename");
                    // The menu dialog closes before the rename dialog opens; for entities of other
                    // types no rename dialog appears, but the action is still reported below.
                    dialog.dismiss();

                    if (entity instanceof MusicInTemplateEntity || entity instanceof VideoAudioEntity) {
                        CustomAlertDialog renameDialog = CustomAlertDialog.createRenameDialog(getActivity());
                        String title = "";
                        if (entity instanceof MusicInTemplateEntity) {
                            title = ((MusicInTemplateEntity) entity).getTitle();
                        } else {
                            title = ((VideoAudioEntity) entity).getTitle();
                        }
                        // The counter starts at zero of the limit: format("%01d/%02d", 0, 50)
                        // gives "0/50", matching setMaxLength(50).
                        String curMessage = String.format("%01d/%02d", 0, 50);
                        renameDialog.setTitle(R.string.editor_music_lib_rename);
                        renameDialog.setMaxLength(50);
                        renameDialog.setMessage(curMessage);
                        renameDialog.setEditContent(title);
                        renameDialog.setResetButton(R.string.common_confirm, new CustomAlertDialog.OnResetClickListener() {
                            @Override
                            public void onReset(CustomAlertDialog dialog, String content) {
                                // Confirming writes the new title onto the entity and updates its
                                // table row; the else branch relies on the outer check that the
                                // entity is one of the two types.
                                dialog.dismiss();
                                if (entity instanceof VideoAudioEntity) {
                                    ((VideoAudioEntity) entity).setTitle(content);
                                    VideoAudioTableHelper.getInstance().update((VideoAudioEntity) entity);
                                } else {
                                    ((MusicInTemplateEntity) entity).setTitle(content);
                                    MusicInTemplateTableHelper.getInstance().update((MusicInTemplateEntity) entity);
                                }

                                MusicListFragment musicListFragment = getCurrentFragment();
                                if (musicListFragment != null) {
                                    // The list is reloaded, not patched in place, so the stored
                                    // title is shown.
                                    musicListFragment.reloadMusicList();
                                }
                            }
                        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        renameDialog.show();

                    }
                    MusicListFragment musicListFragment = getCurrentFragment();
                    if (musicListFragment != null) {
                        // Action "16" is reported whenever rename is tapped, whether or not a
                        // rename dialog opened.
                        musicListFragment.reportMusicAction("16");
                    }
                }
            });
            // The delete button uses the warning colour; getContext() is called without a null
            // check here.
            dialog.setPositiveTextColor(getContext().getColor(R.color.dialog_warn_txt));
            dialog.show();
        }
    }

    @Override
    public boolean onItemLongClick(int categoryId, int position, BaseMusicEntity entity) {
        // Returning false leaves the long click unconsumed, with no action.
        return false;
    }
}
