/*
 * Binds one draft or works entry in the drafts list. bind fills in the duration, a type label
 * chosen from the entity's draft type, a relative "updated" time, the thumbnail, the long-click
 * hook and the invalid-state overlay. The caller must pass in the three format strings through
 * their setters before bind, because generateTimeBefore returns an empty string while any of them
 * is null. Thumbnails go through the overridable loadThumbnail, which subclasses replace. The
 * check layout and the check images are toggled separately by setSelected2 and setSelectMode. The
 * three SimpleDateFormat fields are static, so every instance shares them.
 */
package com.coloros.videoeditor.drafts.ui.viewholder;

import android.content.Context;
import android.icu.util.Calendar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.drafts.DraftThumbnailLoader;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.entity.DraftParseParam;
import com.coloros.videoeditor.drafts.loader.DraftProjectLoader;
import com.coloros.videoeditor.drafts.ui.adapter.DraftListAdapter;
import com.coloros.videoeditor.editor.pojo.drafs.BaseProjectInfo;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.gallery.util.GalleryUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.story.data.BaseProjectEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DraftItemViewHolder extends BaseRecycleViewHolder {
    private final static String TAG = "DraftItemViewHolder";
    /**
     * Patterns for the relative time. Clock time alone is used for today or yesterday, month/day
     * plus time within the current year, and the full date for other years or for the non-oversea
     * path.
     */
    protected final static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    protected final static DateFormat dayTimeFormat = new SimpleDateFormat("MM/dd HH:mm");
    protected final static DateFormat fullTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public final ImageView thumbnailView;
    public final TextView durationView;
    public final TextView updateInfoView;
    public final TextView typeView;
    public final View checkLayout;
    public final ImageView unselectedImageView;
    public final ImageView selectedImageView;
    protected final View itemView;
    /**
     * Stays null until setOnItemLongClickListener is called; until then the long-click handler
     * returns false, so the press is not consumed.
     */
    protected DraftListAdapter.OnItemLongClickListener longClickListener = null;
    protected String dateText = null;
    protected String timeLabel;
    protected DraftThumbnailLoader thumbnailLoader = null;
    protected DraftProjectLoader projectLoader = null;
    protected final View infoLayout;
    protected final View invalidView;
    /**
     * These three are String.format patterns, each given one formatted time string; all three must
     * be set, or generateTimeBefore yields an empty string.
     */
    protected String todayFormat = null;
    protected String yesterdayFormat = null;
    protected String olderFormat = null;
    /**
     * Mirrors the visibility of checkLayout as last set by setSelected2.
     */
    protected boolean selected2 = false;

    public DraftItemViewHolder(View view) {
        super(view);
        this.itemView = view;
        thumbnailView = itemView.findViewById(R.id.iv_draft_thumbnail);
        updateInfoView = (TextView) itemView.findViewById(R.id.draft_update_info_txt);
        durationView = itemView.findViewById(R.id.tv_draft_duration);
        typeView = itemView.findViewById(R.id.tv_draft_type);
        checkLayout = view.findViewById(R.id.check_layout);
        unselectedImageView = view.findViewById(R.id.un_select_img);
        selectedImageView = view.findViewById(R.id.select_img);
        infoLayout = itemView.findViewById(R.id.draft_info_layout);
        invalidView = itemView.findViewById(R.id.iv_invalid);
        // Starts the check layout as INVISIBLE, so it keeps its space in the layout, because
        // selected2 begins false.
        setSelected2(selected2);
    }

    public void setTimeLabel(String label) {
        timeLabel = label;
    }

    public void setTodayFormat(String format) {
        todayFormat = format;
    }

    public void setYesterdayFormat(String format) {
        yesterdayFormat = format;
    }

    public void setOlderFormat(String format) {
        olderFormat = format;
    }

    /**
     * Show or hide the check layout.
     */
    public void setSelected2(boolean selected) {
        selected2 = selected;
        checkLayout.setVisibility(selected2 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Show the selected check image when true, otherwise the unselected one.
     */
    public void setSelectMode(boolean isSelectMode) {
        unselectedImageView.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        selectedImageView.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
    }

    public void bind(final DraftItem item, final int position) {
        // Stores the formatted modification date on the holder; nothing in this method displays
        // it.
        dateText = GalleryUtils.formatDate(
                itemView.getContext(),
                item.data.getEntity().getLastModifiedTime());
        String duration = VideoUtils.
                formatClock(item.data.getEntity().getDuration(), true);
        durationView.setText(duration);

        BaseProjectEntity entity = item.data.getEntity();
        // Entities that are not a BaseWorksOrDraftEntity keep this manual-edit label.
        String progressType = itemView.getContext().getResources().
                getString(R.string.main_page_manual_edit);
        if (entity instanceof BaseWorksOrDraftEntity) {
            int type = ((BaseWorksOrDraftEntity) entity).getDraftType();
            // Maps draft types 0 to 4 to their labels; any other value, for example 7, falls back
            // to the manual-edit label, the same as type 0.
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
                case 4: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.moment_my);
                    break;
                }
                default: {
                    progressType = itemView.getContext().getResources().
                            getString(R.string.main_page_manual_edit);
                    break;
                }
            }
        }

        // typeView and updateInfoView are null-checked because findViewById returns null when the
        // inflated layout lacks that id.
        if (typeView != null) {
            typeView.setText(progressType);
        }
        if (updateInfoView != null) {
            updateInfoView.setText(generateTimeBefore(itemView.getContext(),
                    item.data.getEntity().getLastModifiedTime()));
        }
        loadThumbnail(item);
        // Project data is requested only when a projectLoader has been assigned, and the cast
        // expects item.data to be a BaseProjectInfo.
        if (null != projectLoader) {
            projectLoader.loadSingleProjectData((BaseProjectInfo) item.data, new DraftParseParam(item.data.getEntity(), 2));
        }
        // A new listener is set on every bind, so the captured position and item always match the
        // current binding of a recycled view.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    return longClickListener.onItemLongClick(view, position, item);
                }
                return false;
            }
        });
        // Runs last, so an invalid draft hides infoLayout even though its fields were just filled.
        setInvalidState(item.data.invalid);
    }

    /**
     * 加载缩略图
     */
    protected void loadThumbnail(DraftItem data) {
        if (thumbnailLoader != null) {
            // Loading is enabled before each request; without a thumbnailLoader the view keeps
            // whatever image it had.
            thumbnailLoader.setLoadEnabled(true);
            thumbnailLoader.loadThumbnail(data.data, thumbnailView);
        }
    }

    /**
     * 处理草稿失效状态下的页面展示
     *
     * @param isInvalid true 失效；false未失效
     */
    public void setInvalidState(boolean isInvalid) {
        // Exactly one of invalidView and infoLayout is visible after this call.
        if (isInvalid) {
            invalidView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        } else {
            invalidView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set on item long click listener.
     */
    public void setOnItemLongClickListener(DraftListAdapter.OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Set thumbnail loader
     */
    public void setThumbnailLoader(DraftThumbnailLoader loader) {
        this.thumbnailLoader = loader;
    }

    /**
     * Builds the "updated" label by comparing timestamp with the current clock.
     */
    protected CharSequence generateTimeBefore(Context context, long timestamp) {
        // With any of the three formats missing there is nothing to format into, so an empty label
        // is returned.
        if (null == todayFormat || null == yesterdayFormat || null == olderFormat) {
            return "";
        }
        String showTime = null;
        long curTime = System.currentTimeMillis();
        long differTime = curTime - timestamp;
        // Only oversea users with a timestamp at or before now get the detailed branch; everyone
        // else, and any future timestamp, takes the full-date path below.
        if (differTime >= 0 && SystemUtils.isOverseaUser()) {
            // Under three minutes (180,000 ms), for example a difference of 120,000 ms, shows the
            // just-now string.
            if (differTime < 3 * 60 * 1000) {
                showTime = context.getString(R.string.draft_just_now_updated);
            } else {
                String tempDay = "";
                try {
                    // One Calendar is read for now and then reset to the timestamp, so the three
                    // current fields must be taken before the second setTimeInMillis.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(curTime);
                    int curYear = calendar.get(Calendar.YEAR);
                    int curMonth = calendar.get(Calendar.MONTH);
                    int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.setTimeInMillis(timestamp);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    boolean isSameMonth = (curMonth == month);
                    // A different calendar year always uses the full yyyy/MM/dd HH:mm date, even
                    // one day apart, for example Dec 31 against Jan 1.
                    if (curYear != year) {
                        showTime = String.format(olderFormat, fullTimeFormat.format(timestamp));
                    } else {
                        if (isSameMonth) {
                            // Within the same month the timestamp is not later than now, so
                            // diffDay is 0 or more. A value of 0 picks todayFormat and 1 picks
                            // yesterdayFormat, both with HH:mm, and the method returns right away.
                            int diffDay = curDay - day;
                            if (diffDay <= 1) {
                                String format = diffDay > 0 ? yesterdayFormat : todayFormat;
                                tempDay = timeFormat.format(timestamp);
                                return String.format(format, tempDay);
                            }
                        }
                        // Reached for two or more days back in this month, or for an earlier month
                        // this year. For example, the last day of the previous month seen on the
                        // 1st gives MM/dd HH:mm.
                        tempDay = dayTimeFormat.format(timestamp);
                        showTime = String.format(olderFormat, tempDay);
                    }
                } catch (Exception ex) {
                    // After an exception, showTime stays null, so the method returns null.
                    Debugger.logError(TAG, "generateTimeBefore e:" + ex);
                }
            }
        } else {
            // Here differTime <= 0 means a timestamp equal to or after now, and the current time
            // is shown instead; a past timestamp for a non-oversea user shows its own full date.
            long targetTime = differTime <= 0 ? curTime : timestamp;
            showTime = String.format(olderFormat, fullTimeFormat.format(targetTime));
        }
        return showTime;
    }
}
