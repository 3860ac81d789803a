/*
 * Hosts the import side of the music library: an extract-music tab (-1002) and, outside compact
 * layout, a local-music tab (-1000). Each tab's list is fed by an ImportMusicListPresenter.
 * newInstance packs the music path list, with the narrator flag off, into the fragment arguments.
 * The "more" menu on -1002 and -1003 items offers delete, rename or cancel. It changes the
 * database rows, the files and the current MusicListFragment in the same order as the collect
 * screen. requestCategory reports whether that menu dialog is still on screen.
 */
package com.coloros.videoeditor.music.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.coloros.common.event.LiveDataBus;
import com.coloros.common.ui.CustomAlertDialog;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.File;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.ImportMusicListPresenter;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.data.category.BaseCategoryInfo;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.MusicInTemplateEntity;
import com.coloros.videoeditor.resource.room.entity.VideoAudioEntity;
import com.coloros.videoeditor.resource.room.helper.MusicInTemplateTableHelper;
import com.coloros.videoeditor.resource.room.helper.VideoAudioTableHelper;
import com.coloros.videoeditor.util.PickerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐库相关Fragment
 */
public class ImportMusicFragment extends BaseNetMusicFragment {

    /**
     * Stored under "music_path_list" and "is_narrator", the latter always false from this factory;
     * a null list is stored as null.
     */
    public static ImportMusicFragment newInstance(ArrayList<String> pathList) {
        ImportMusicFragment fragment = new ImportMusicFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("music_path_list", pathList);
        args.putBoolean("is_narrator", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picker selections need no handling on this screen.
     */
    public void onPickerItemSelected(PickerUtils.PickerItemInfo itemInfo) {
        //EmptyImplementation
    }

    @Override
    public void onListViewAttached(MusicLibraryContract.ListView view) {
        // The presenter links itself to the view, so nothing is stored here.
        new ImportMusicListPresenter(view);
        // Pan mode shifts the window instead of resizing it when the soft keyboard opens;
        // getActivity() is dereferenced directly, so this needs an attached activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onMoreClick(int categoryId, int position, BaseMusicEntity entity) {
        // Only -1002 and -1003 entries open the menu; other categories do nothing.
        if (categoryId == -1002
                || categoryId == -1003) {
            // Kept in the inherited dialog field, which requestCategory reads below.
            dialog = CustomAlertDialog.createDeleteDialog(activity, 19);
            dialog.setMessage(getString(R.string.wonderful_story_delete_tip))
                    .setPositiveButton(R.string.draft_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Debugger.logDebug("ImportMusicFragment", "onClick : delete");
                            // Without an activity the handler returns at once, before the toast,
                            // resource lookups and dismiss below.
                            if (getActivity() == null) {
                                return;
                            }
                            // When containsAudioFile is true for the entity's path, a toast
                            // explains the refusal and no row or file is touched.
                            if (containsAudioFile(entity.getFilePath())) {
                                ScreenUtils.showToast(getActivity(), getResources().getString(R.string.editor_video_music_no_allow_delete));
                            } else {
                                // Both type checks run in turn; an entity of neither type is left
                                // as is and only the dialog closes.
                                if (entity instanceof VideoAudioEntity) {
                                    VideoAudioEntity videoEntity = (VideoAudioEntity) entity;
                                    VideoAudioTableHelper.getInstance().delete((videoEntity));
                                    FileUtil.deleteFile(new File(entity.getFilePath()));
                                    FileUtil.deleteFile(new File(entity.getIconUrl()));
                                    MusicListFragment musicListFragment = getCurrentFragment();
                                    if (musicListFragment != null) {
                                        musicListFragment.reportMusicDelete(true, String.valueOf(entity.getStatisticMusicId()));
                                        // Statistics are reported before the row at position is
                                        // removed from the list; both need a current list
                                        // fragment.
                                        musicListFragment.onItemDelete(position);
                                    }
                                }
                                if (entity instanceof MusicInTemplateEntity) {
                                    MusicInTemplateTableHelper.getInstance().delete((MusicInTemplateEntity) entity);
                                    // Template paths are null-checked before their files are
                                    // deleted.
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
                                    // The feed id goes out on the delete_templatemusic channel so
                                    // that its observers hear of the removal.
                                    LiveDataBus.getInstance().getChannel("com.heytap.delete_templatemusic", String.class)
                                            .setValue((((MusicInTemplateEntity) entity).getFeedId()));
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debugger.logDebug("ImportMusicFragment", "onClick : cancel");
                    MusicListFragment musicListFragment = getCurrentFragment();
                    if (musicListFragment != null) {
                        // Cancel reports false, meaning not deleted, for the same statistic id.
                        musicListFragment.reportMusicDelete(false,
                                String.valueOf(entity.getStatisticMusicId()));
                    }
                    dialog.dismiss();
                }
            }).setTopButton(R.string.editor_music_lib_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Debugger.logDebug("ImportMusicFragment", "onClick : rename");
                    // The menu closes first; only the two known entity types get a rename dialog.
                    dialog.dismiss();
                    if (entity instanceof MusicInTemplateEntity || entity instanceof VideoAudioEntity) {
                        CustomAlertDialog renameDialog = CustomAlertDialog.createRenameDialog(getActivity());
                        String title = "";
                        if (entity instanceof MusicInTemplateEntity) {
                            title = ((MusicInTemplateEntity) entity).getTitle();
                        } else {
                            title = ((VideoAudioEntity) entity).getTitle();
                        }
                        // The counter text starts at zero of 50: format("%01d/%02d", 0, 50) yields
                        // "0/50", in step with setMaxLength(50).
                        String curMessage = String.format("%01d/%02d", 0, 50);
                        renameDialog.setTitle(R.string.editor_music_lib_rename);
                        renameDialog.setMaxLength(50);
                        renameDialog.setMessage(curMessage);
                        renameDialog.setEditContent(title);
                        renameDialog.setResetButton(R.string.common_confirm, new CustomAlertDialog.OnResetClickListener() {
                            @Override
                            public void onReset(CustomAlertDialog dialog, String content) {
                                dialog.dismiss();
                                // The title is set on the entity and then saved through the
                                // matching table helper; the else branch is safe to cast because
                                // of the outer type check.
                                if (entity instanceof VideoAudioEntity) {
                                    ((VideoAudioEntity) entity).setTitle(content);
                                    VideoAudioTableHelper.getInstance().update((VideoAudioEntity) entity);
                                } else {
                                    ((MusicInTemplateEntity) entity).setTitle(content);
                                    MusicInTemplateTableHelper.getInstance().update((MusicInTemplateEntity) entity);
                                }

                                MusicListFragment musicListFragment = getCurrentFragment();
                                if (musicListFragment != null) {
                                    // Reloading the whole list makes the new title appear.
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
                        // Rename taps report action "16" even when no rename dialog was shown.
                        musicListFragment.reportMusicAction("16");
                    }
                }
            });
            // The warning colour marks the delete button.
            dialog.setPositiveTextColor(getContext().getColor(R.color.dialog_warn_txt));
            dialog.show();
        }
    }

    @Override
    public boolean onItemLongClick(int categoryId, int position, BaseMusicEntity entity) {
        // Long clicks are never consumed here.
        return false;
    }


    @Override
    protected void showCategoryTabs(List<BaseCategoryInfo> list) {
        super.showCategoryTabs(list);
        // Without a context or resources, only the tabs added by the base class appear.
        Context context = getContext();
        Resources resource = null;
        if (context != null) {
            resource = context.getResources();
        }
        if (resource == null) {
            return;
        }

        addLibraryTab(-1002,
                resource.getString(R.string.extract_music),
                resource.getString(R.string.extract_music));
        // In compact layout, only the extract tab is added.
        if (!isCompactLayout()) {
            addLibraryTab(-1000,
                    resource.getString(R.string.editor_text_music_local),
                    resource.getString(R.string.editor_text_music_local));
        }
    }

    @Override
    protected int getDefaultTabIndex() {
        // The first tab is selected on open.
        return 0;
    }

    public boolean requestCategory() {
        // True only while the dialog in the inherited field exists and is showing; false if none
        // has been created yet.
        return dialog != null && dialog.isShowing();
    }
}
