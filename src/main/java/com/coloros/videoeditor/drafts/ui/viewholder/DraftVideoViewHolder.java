/*
 * Binds one draft video cell. bindData fills in the duration, a type label from the DraftEntity's
 * draft type, a relative time-before label, the thumbnail and the invalid overlay, and routes taps
 * and long presses to the gesture listener with the bound item. Thumbnail and project loading
 * happen only if setThumbnailLoader and setProjectLoader were called before binding. The formatted
 * modification date kept in dateText is what getContentDescription reports. setItemMargins adjusts
 * the cell's horizontal margins independently of binding.
 */
package com.coloros.videoeditor.drafts.ui.viewholder;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.base.room.entity.DraftEntity;
import com.coloros.videoeditor.drafts.DraftThumbnailLoader;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.entity.DraftVideoItem;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.ui.adapter.DraftAdapter;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.gallery.timeline.viewholder.BaseViewHolder;
import com.coloros.videoeditor.gallery.util.GalleryUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.text.SimpleDateFormat;

public class DraftVideoViewHolder extends BaseViewHolder<DraftVideoItem> {

    private final View itemView;
    public final ImageView thumbnailView;
    public final TextView durationView;
    public final TextView timeBeforeView;
    public final TextView typeView;
    public final CheckBox checkBox;
    private final View timeInfoLayout;
    private final View invalidView;

    /**
     * Null until setOnItemGestureListener is called; until then taps do nothing and long presses
     * return false.
     */
    private DraftAdapter.OnItemGestureListener gestureListener = null;
    private String dateText = null;
    private DraftThumbnailLoader thumbnailLoader = null;
    private DraftProjectLoader projectLoader = null;

    public DraftVideoViewHolder(View view) {
        super(view);
        this.itemView = view;
        thumbnailView = view.findViewById(R.id.iv_draft_thumbnail);
        durationView = view.findViewById(R.id.tv_draft_duration);
        timeBeforeView = view.findViewById(R.id.tv_draft_time_before);
        typeView = view.findViewById(R.id.tv_draft_type);
        checkBox = view.findViewById(R.id.cb_draft_select);

        timeInfoLayout = view.findViewById(R.id.ll_draft_time_info);
        invalidView = view.findViewById(R.id.iv_invalid);
        // The duration text gets its typeface once, at construction, rather than on each bind.
        durationView.setTypeface(GalleryUtils.getTypeface(view.getContext()));
    }

    @Override
    public void bindData(final DraftVideoItem value, int position) {
        dateText = GalleryUtils.formatDate(
                itemView.getContext(),
                value.data.getEntity().getLastModifiedTime());
        String duration = VideoUtils.
                formatClock(value.data.getEntity().getDuration(), true);
        durationView.setText(duration);

        BaseProjectEntity entity = value.data.getEntity();
        String progressType = itemView.getContext().getResources().
                getString(R.string.main_page_manual_edit);
        // Only DraftEntity types are mapped; other entity classes keep the manual-edit label.
        if (entity instanceof DraftEntity) {
            int type = ((DraftEntity) entity).getDraftType();
            // Types 0 to 3 have their own labels; any other value, 4 included, falls back to
            // manual edit.
            switch (type) {
                case 0: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.main_page_manual_edit);
                    break;
                }
                case 1: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.main_page_intelligent_into_video);
                    break;
                }
                case 2: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.oversea_main_page_template);
                    break;
                }
                case 3: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.main_page_wonderful_story);
                    break;
                }
                default: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.main_page_manual_edit);
                    break;
                }
            }
        }
        typeView.setText(progressType);
        // formatTimeBefore returns null for drafts older than 30 days, which setText shows as
        // empty text.
        timeBeforeView.setText(formatTimeBefore(itemView.getContext(),
                value.data.getEntity().getLastModifiedTime()));
        // The default drawable is set first, so a recycled view does not keep the previous item's
        // thumbnail while the new one loads or when no loader is set.
        thumbnailView.setImageDrawable(
                itemView.getContext().getDrawable(R.drawable.draft_thumbnail_defualt_drawable));
        if (null != thumbnailLoader) {
            thumbnailLoader.setLoadEnabled(true);
            thumbnailLoader.loadThumbnail(value.data, thumbnailView);
        }
        if (null != projectLoader && entity instanceof DraftEntity) {
            // Only a DraftEntity can be parsed here, so other entity classes skip the load.
            projectLoader.loadSingleProjectData((BaseProjectInfo) value.data, new DraftParseParam((DraftEntity)value.data.getEntity(), 2));
        }

        /**
         * 配置视频条目点击事件。
         */
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gestureListener != null) {
                    gestureListener.onItemClick(value);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (gestureListener != null) {
                    return gestureListener.onItemLongClick(value);
                }
                return false;
            }
        });
        // Applied last, so the invalid overlay replaces the time info that was just filled.
        setInvalidState(value.data.invalid);
    }

    @Override
    public CharSequence getContentDescription() {
        // Null until the first bindData, then the date of the item last bound.
        return dateText;
    }

    /**
     * 草稿失效状态下的页面展示
     * @param isInvalid 失效状态，true失效，false未失效
     */
    public void setInvalidState(boolean isInvalid) {
        // Exactly one of invalidView and timeInfoLayout is visible after this call.
        if (isInvalid) {
            invalidView.setVisibility(View.VISIBLE);
            timeInfoLayout.setVisibility(View.GONE);
        } else {
            invalidView.setVisibility(View.GONE);
            timeInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set on item gesture listener.
     */
    public void setOnItemGestureListener(DraftAdapter.OnItemGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Set thumbnail loader
     */
    public void setThumbnailLoader(DraftThumbnailLoader thumbnailLoader) {
        this.thumbnailLoader = thumbnailLoader;
    }

    /**
     * Set project loader.
     */
    public void setProjectLoader(DraftProjectLoader projectLoader) {
        this.projectLoader = projectLoader;
    }

    /**
     * Picks the largest unit that fits and truncates. For example, 150,000 ms is under an hour, so
     * 150000 / 60000 gives 2 minutes; 90,000,000 ms is 25 hours, which is at least a day, so it
     * gives 1 day.
     */
    private CharSequence formatTimeBefore(Context context, long modiffyTimeMillis) {
        long curTimeMillis = System.currentTimeMillis();
        long duration = System.currentTimeMillis() - modiffyTimeMillis;
        // A future timestamp shows the current time, formatted with the draft_day_time_format
        // resource pattern, instead of a negative span.
        if (duration < 0) {
            return new SimpleDateFormat
                    (context.getString(R.string.draft_day_time_format)).
                    format(curTimeMillis);
        } else if (duration < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.draft_just_now);
        } else if (duration < DateUtils.HOUR_IN_MILLIS) {
            return context.getString(R.string.draft_min_time_before_suffix, duration / DateUtils.MINUTE_IN_MILLIS);
        } else if (duration < DateUtils.DAY_IN_MILLIS) {
            return context.getString(R.string.draft_hour_time_before_suffix, duration / DateUtils.HOUR_IN_MILLIS);
        } else if (duration <= 30 * DateUtils.DAY_IN_MILLIS) {
            return context.getString(R.string.draft_day_time_before_suffix, duration / DateUtils.DAY_IN_MILLIS);
        } else {
            return null;
        }
    }

    /**
     * 设置草稿列表条目的左右边界
     */
    public void setItemMargins(int left, int right) {
        if (null != itemView) {
            // The cast requires the view's layout params to be MarginLayoutParams; setLayoutParams
            // is called again so the new margins take effect.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;
            itemView.setLayoutParams(layoutParams);
        }
    }

}
