/*
 * Binds one music category tile: it loads the cover with a placeholder, sets the title and decides
 * whether to show a task icon from the category's linked material task. Task data comes from
 * MaterialTaskManage first. If that has none, it falls back to JSON stored on the category, which
 * is stamped with the user's account and saved back. A tap on the cover notifies the item
 * listener, then opens a full-screen category list dialog whose choices are passed on to the music
 * context. bind must run before any click, because onClick and fetchTaskBean read the category
 * that bind stores.
 */
package com.coloros.videoeditor.editor.ui.holder.music;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.JsonUtil;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.oversea.main.viewmodel.MaterialTaskManage;
import com.coloros.videoeditor.base.BaseMusicDialogFragment;
import com.coloros.videoeditor.editor.data.music.CategoryVO;
import com.coloros.videoeditor.editor.data.music.MusicData;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.music.MusicLibraryContract;
import com.coloros.videoeditor.music.ui.CoverMusicListFragment;
import com.coloros.videoeditor.music.ui.IMusicContext;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.user.UserInfoHelper;

import java.util.ArrayList;

public class MusicClassifyItemViewHolder extends MusicBaseViewHolder<CategoryVO> implements View.OnClickListener {
    private ImageView coverImage;
    private CategoryVO category;
    private SuitableSizeG2TextView titleText;
    private ImageView taskIcon;

    private MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener;

    public MusicClassifyItemViewHolder(IMusicContext musicContext,View itemView, int viewType,
                                       MusicLibraryContract.ItemClickListener<MusicData<?>> itemClickListener) {
        super(musicContext, itemView, viewType);
        this.itemClickListener = itemClickListener;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        coverImage = itemView.findViewById(R.id.classify_cover_image_view);
        // Only the cover image listens for taps, not the whole row.
        coverImage.setOnClickListener(this);
        titleText = itemView.findViewById(R.id.classify_title);
        taskIcon = itemView.findViewById(R.id.img_task_icon);
    }

    @Override
    public void bind(MusicData<CategoryVO> music, int position) {
        // Stored so onClick can pass the current item to the listener and fetchTaskBean can read
        // the category.
        this.musicData = music;
        category = music.getData();
        ImageLoader.getInstance().loadWithPlaceholderAndCache(getView().getContext(), category.getCoverUrl(), coverImage, R.drawable.music_classify_placeholder, true);

        titleText.setText(category.getCategoryName());

        // A task id greater than zero means a task is linked; zero or negative hides the icon.
        if (category.getMaterialTaskId() > 0) {
            MaterialTaskBean task = fetchTaskBean(category);
            if (task == null) {
                taskIcon.setVisibility(View.GONE);
            } else {
                // Status 1 shows the icon only when the countdown is at or below zero, so 0 shows
                // it and 30 hides it. Status 3 hides it, and any other status, such as 2, shows
                // it.
                if (1 == task.getTaskStatus()) {
                    if (task.getCountDownTime() <= 0) {
                        taskIcon.setVisibility(View.VISIBLE);

                    } else {
                        taskIcon.setVisibility(View.GONE);
                    }
                } else if (3 == task.getTaskStatus()) {
                    taskIcon.setVisibility(View.GONE);
                } else {
                    taskIcon.setVisibility(View.VISIBLE);

                }
            }
        } else {
            taskIcon.setVisibility(View.GONE);
        }
    }

    /**
     * fetchTaskBean
     * @param category CategoryVO
     * @return MaterialTaskBean
     */
    public MaterialTaskBean fetchTaskBean(CategoryVO category) {
        if (category.getMaterialTaskId() > 0) {
            // Looks up the cached task by the task id of the category stored in bind.
            MaterialTaskBean bean = MaterialTaskManage.getInstance().getTask(this.category.getMaterialTaskId());
            if (bean == null) {
                // Falls back to the JSON on the category. If parsing yields null, nothing is saved
                // and null is returned, so bind hides the icon.
                bean = JsonUtil.fromJson(category.getTaskJson(), MaterialTaskBean.class);
                if (bean != null) {
                    // Guests get an empty account id and signed-in users get their ssoid. Saving
                    // the result lets the next lookup hit the cache instead of parsing again.
                    if (!UserInfoHelper.getInstance().getUserInfo().isGuest()) {
                        bean.setAccountId(UserInfoHelper.getInstance().getUserInfo().getSsoid());
                    } else {
                        bean.setAccountId("");
                    }
                    MaterialTaskManage.getInstance().saveTask(bean);
                }
            }
            return bean;

        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are dropped before anything runs.
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (itemClickListener != null) {
            // The listener is told first, with the fixed second argument "1", even when
            // musicContext is null and no dialog opens.
            itemClickListener.onItemDataClick(musicData, "1");
        }

        if (musicContext != null) {
            // The cast expects the view's context to be a FragmentActivity; any other context
            // throws a ClassCastException.
            FragmentActivity activity = (FragmentActivity) v.getContext();

            // The dialog gets the category's menu id, the title as currently shown, the cover URL,
            // the paths already selected in the music context, and false.
            CoverMusicListFragment dialogFragment =
                    CoverMusicListFragment.newInstance(category.getMusicMenuId(), titleText.getText().toString(),
                            category.getCoverUrl(), (ArrayList) musicContext.getSelectedPaths(), false);

            dialogFragment.setMusicSelectListener( new  BaseMusicDialogFragment.OnMusicSelectListener<BaseMusicEntity>() {

                @Override
                public void onMusicSelected(BaseMusicEntity music, int combo) {
                    // Music chosen in the dialog is passed on to the music context with the combo
                    // value and an empty third argument.
                    MusicClassifyItemViewHolder.this.musicContext.onMusicItemClick(music, combo, "");
                }
            });
            dialogFragment.setCategory(category);
            // The full-screen style is set before show so it applies when the dialog is created.
            dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen);
            dialogFragment.show(activity.getSupportFragmentManager(), "Music_Classify_List");
            musicContext.setLoading(true);
        }
    }
}
