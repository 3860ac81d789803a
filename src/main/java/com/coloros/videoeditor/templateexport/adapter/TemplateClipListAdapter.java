/*
 * Lists extracted clips with a thumbnail, duration, picture-in-picture mark and a replace
 * checkbox, and keeps two states apart. selectedPositions is the set of clips chosen for
 * replacement; the base adapter's selectedPosition is the single highlighted clip drawn with an
 * overlay. Clips with segment index 1 are tail clips, which never enter the set and show no
 * checkbox. Rebinding uses the string payloads checkBox_status and select_status, so a toggle or a
 * highlight change refreshes only that part of a row. After each tap toggle, the
 * OnAllSelectListener learns whether every selectable clip is chosen.
 */
package com.coloros.videoeditor.templateexport.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.editor.data.ExtractClipData;
import com.coloros.videoeditor.engine.ui.ThumbnailView;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateexport.TemplateExportActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateClipListAdapter extends BaseRecycleAdapter<ExtractClipData> {
    /**
     * Adapter positions chosen for replacement; it never holds a tail clip, because the
     * constructor, the click handler and selectAll all skip tail clips.
     */
    private final Set<Integer> selectedPositions = new HashSet<>();
    private Context context;
    /**
     * Reassigned on every bind, so it refers only to the most recently bound row's thumbnail.
     */
    private ThumbnailView thumbnailView;
    private OnAllSelectListener allSelectListener;

    public TemplateClipListAdapter(Context context, List<ExtractClipData> items, OnAllSelectListener allListener) {
        super(context, items);
        this.context = context;
        this.allSelectListener = allListener;
        // Preselects non-tail clips that are on track 0 or have a selected index of 0 or more;
        // e.g. a track-1 clip with selected index -1 starts unchecked.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // tail masterclip不可替换
                if (items.get(i).getSegmentIndex() == 1) {
                    continue;
                }
                if (items.get(i).getTrackIndex() == 0 || items.get(i).getSelectedIndex() >= 0) {
                    selectedPositions.add(i);
                }
            }
        }
        // Highlights the first clip initially.
        selectedPosition = 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.template_clip_menu_item;
    }

    /**
     * Left empty; rows are bound in the payload-aware onBindViewHolder below.
     */
    @Override
    public void bindItem(BaseRecycleViewHolder baseRecycleViewHolder, int position, ExtractClipData clipData) {

    }

    public void onBindViewHolder(BaseRecycleViewHolder baseRecycleViewHolder, final int position, List<Object> payloads) {
        ViewGroup layoutView = (ViewGroup) baseRecycleViewHolder.itemView;
        final ExtractClipData clipData = items.get(position);
        thumbnailView = layoutView.findViewById(R.id.clip_thumbnailView);
        CheckBox check = layoutView.findViewById(R.id.clip_select);
        // A payload means only part of the row changed. The first recognised payload is applied,
        // and the method returns without the full bind even if no payload matched.
        if (payloads.size() != 0) {
            for (Object payload : payloads) {
                Debugger.logDebug("TemplateClipListAdapter", " onBindViewHolder, update check box status");
                if (TextUtils.equals("checkBox_status", String.valueOf(payload))) {
                    if (clipData.getSegmentIndex() == 1) {
                        // tail masterclip不可替换
                        check.setVisibility(View.GONE);
                    } else {
                        check.setVisibility(View.VISIBLE);
                        if (selectedPositions.contains(position)) {
                            check.setChecked(true);
                        } else {
                            check.setChecked(false);
                        }
                    }
                    break;
                } else if (TextUtils.equals("select_status", String.valueOf(payload))) {
                    // 选中出现蒙层
                    if (position == selectedPosition) {
                        thumbnailView.setForeground(context.getDrawable(R.drawable.template_clip_select_bg));
                    } else {
                        thumbnailView.setForeground(context.getDrawable(R.color.resource_icon_gray_cover_color));
                    }
                    break;
                }
            }
            return;
        }
        TextView durationTv = layoutView.findViewById(R.id.clip_duration);
        durationTv.setText(clipData.getDurationText());
        // Loads the thumbnail from the clip's title, used as a media path, at its end time.
        thumbnailView.setMediaFilePathAtTime(clipData.getTitle(), clipData.getEndTime());
        // 出现蒙层
        if (position == selectedPosition) {
            thumbnailView.setForeground(context.getDrawable(R.drawable.template_clip_select_bg));
        } else {
            thumbnailView.setForeground(context.getDrawable(R.color.resource_icon_gray_cover_color));
        }
        if (clipData.getSegmentIndex() == 1) {
            // tail masterclip不可替换
            check.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.VISIBLE);
            if (selectedPositions.contains(position)) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
        }

        ImageView pipView = layoutView.findViewById(R.id.clip_pip_view);
        // Only clips off track 0 show the picture-in-picture mark.
        if (clipData.getTrackIndex() == 0) {
            // mastertrack素材不需要显示画中画标记
            pipView.setVisibility(View.GONE);
        } else {
            pipView.setVisibility(View.VISIBLE);
        }

        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.logDebug("TemplateClipListAdapter", "onClick, position : " + position + "; is select : " + selectedPositions.contains(position));
                String action;
                if (clipData.getSegmentIndex() == 1) {
                    // 点击tail素材不反应
                    Debugger.logDebug("TemplateClipListAdapter", "click tail clip.");
                    return;
                }

                // The clip is still deselected when the toast shows; the toast only warns for
                // clips with a selected index above 0.
                if (selectedPositions.contains(position)) {
                    // 当前已选中：取消选中，必要时显示toast
                    if (clipData.getSelectedIndex() > 0) {
                        ScreenUtils.showToast(context, R.string.editor_ai_portrait_un_replaceable_no_support);
                    }
                    selectedPositions.remove(position);
                    action = "cancel_replace";
                } else {
                    selectedPositions.add(position);
                    action = "select_replace";
                }

                // The checkBox_status payload redraws just the checkbox, leaving the thumbnail and
                // overlay untouched.
                notifyItemChanged(position, "checkBox_status");

                if (allSelectListener != null) {
                    // E.g. five clips with one tail give 4 selectable, so the listener gets true
                    // once four positions are in the set.
                    allSelectListener.onAllSelectChanged(selectedPositions.size() == getSelectableCount());
                }
                if (context instanceof TemplateExportActivity) {
                    ((TemplateExportActivity) context).reportReplaceClick(action, "", String.valueOf(position),
                            clipData.getStartTime());
                }
            }
        });
    }

    /**
     * Counts non-tail clips, and a null list gives 0; this is the size selectedPositions reaches
     * when everything is chosen.
     */
    public int getSelectableCount() {
        int result = 0;
        List<ExtractClipData> clipList = getItems();
        if (clipList != null) {
            List<ExtractClipData> list = getItems();
            for (ExtractClipData item : list) {
                if (item.getSegmentIndex() == 1) {
                    continue;
                }
                result += 1;
            }
        }
        return result;
    }

    /**
     * True adds every non-tail position and false empties the set; the whole range is then rebound
     * with checkBox_status only. The all-select listener is not called from here.
     */
    public void selectAll(boolean selected) {
        int count = getItems().size();
        if (selected) {
            for (int i = 0; i < count; i++) {
                // tail masterclip不可替换
                if (getItems().get(i).getSegmentIndex() == 1) {
                    continue;
                }
                selectedPositions.add(i);
            }
        } else {
            selectedPositions.clear();
        }
        notifyItemRangeChanged(0, getItemCount(), "checkBox_status");
    }

    public interface OnAllSelectListener {
        void onAllSelectChanged(boolean allSelected);
    }

    /**
     * Redraws the overlay on the old and new rows with select_status; if both are the same row, it
     * is notified twice.
     */
    @Override
    public void setSelectedPosition(int position) {
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition, "select_status");
        notifyItemChanged(position, "select_status");
    }

    /**
     * Returns a copy in HashSet order, not sorted by position.
     */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selectedPositions);
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return true;
    }
}
