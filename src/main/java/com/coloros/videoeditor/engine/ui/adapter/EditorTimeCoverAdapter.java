/*
 * Builds the thumbnail cover strip of a timeline as RecyclerView items. Position 0 is a head
 * holding a mute toggle, then one item per clip, then a foot spacer of fixed width. setClips turns
 * each clip's in and out points into a pixel width, and the widths list drives both item count and
 * item sizes; clip i sits at position i + 1. Binding picks each clip's look from the selected
 * position, the editable and showSelection flags, whether the clip is a picture, and whether it is
 * the last clip. Clips with a type-0 effect also get a green bar sized from that effect's
 * duration.
 */
package com.coloros.videoeditor.engine.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.engine.R;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.effect.BaseVideoClipEffect;
import com.coloros.videoeditor.engine.meicam.data.MeicamVideoClipEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Time line cover view
 */
public class EditorTimeCoverAdapter extends RecyclerView.Adapter {
    // context
    protected Context context;

    // selection mark
    protected int selectedPosition;

    // show selection or not
    protected boolean showSelection = true;

    // show cartoon effect spread view or not
    protected boolean showEffectIcon = false;

    // head item width
    protected int headWidth;

    // foot item width
    protected int footWidth;

    // item width list
    protected List<Integer> widths = new ArrayList<>();

    // item clips list
    protected List<IVideoClip> clips = new ArrayList<>();

    // cover text padding start
    private int textPaddingStart;

    // cover icon margin start
    private int iconMarginStart;

    // cover text padding end
    private int textPaddingEnd;

    // cover line height
    private int lineHeight;

    // clip min width
    private int minWidth;

    // pixel for time unit
    private double pixelsPerUnit;

    // editable state
    protected boolean editable;

    /**
     * Current mute state shown by the head. It is flipped by the head's click handler and set by
     * setMuteChecked.
     */
    private boolean muteChecked = false;

    private boolean muteIconVisible = true;

    /**
     * The mute style fields are read only by HeadHolder.bindState, which changes nothing while
     * either color list is null.
     */
    private String muteText;

    private ColorStateList muteTextColorUnchecked;

    private ColorStateList muteTextColorChecked;

    private Drawable muteDrawableChecked;

    private Drawable muteDrawableUnchecked;

    /**
     * While this is null, tapping the mute icon does nothing at all, not even a visual toggle.
     */
    private OnMuteClickListener muteClickListener;

    public interface OnMuteClickListener<T> {
        /**
         * on mute clicked
         *
         * @param muted is muted
         */
        void onMuteClick(boolean muted);
    }

    /**
     * The head is always item 0, so only that item is rebound.
     */
    public void setMuteChecked(boolean checked) {
        muteChecked = checked;
        notifyItemChanged(0);
    }

    public void setMuteIconVisible(boolean visible) {
        muteIconVisible = visible;
        notifyItemChanged(0);
    }

    /**
     * Sends no change notification; the new style shows the next time the head is bound.
     */
    public void setMuteStyle(String text, ColorStateList textColorUnChecked, ColorStateList textColorChecked, Drawable drawableChecked,
                             Drawable drawableUncheck) {
        this.muteText = text;
        this.muteTextColorUnchecked = textColorUnChecked;
        this.muteTextColorChecked = textColorChecked;
        this.muteDrawableChecked = drawableChecked;
        this.muteDrawableUnchecked = drawableUncheck;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * The dimension fields and pixelsPerUnit must be set before setClips, which uses pixelsPerUnit
     * and the head and foot widths. minWidth stays 0 until setMinWidth is called, so clamping has
     * no effect before then.
     */
    public EditorTimeCoverAdapter(Context context, int headWidth, int footWidth, List<IVideoClip> clips,
                                  double pixelsPerUnit) {
        this.context = context;
        this.headWidth = headWidth;
        this.footWidth = footWidth;
        this.pixelsPerUnit = pixelsPerUnit;
        textPaddingStart = this.context.getResources().getDimensionPixelOffset(
                R.dimen.edit_time_edit_timeline_add_tail_span_text_padding_start);
        iconMarginStart = this.context.getResources().getDimensionPixelOffset(
                R.dimen.edit_time_edit_timeline_add_tail_icon_margin_start);
        textPaddingEnd = this.context.getResources().getDimensionPixelOffset(
                R.dimen.edit_time_edit_timeline_add_tail_span_text_padding_end);
        lineHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.edit_time_edit_timeline_span_line_height);
        setClips(clips);
    }

    /**
     * Afterwards widths holds [head, clip widths..., foot], so its size is the clip count plus 2.
     */
    protected void setClips(List<IVideoClip> clips) {
        widths.clear();
        widths.add(headWidth);
        this.clips.clear();
        this.clips = clips;
        for (IVideoClip clip : clips) {
            // Each edge is rounded on its own with floor(x + 0.5), so adjacent clips share an edge
            // pixel. For example, edges at 2.4 and 5.6 px round to 2 and 6, giving width 4.
            int clipInPixel = (int) Math.floor(clip.getInPoint() * pixelsPerUnit + 0.5);
            int clipOutPixel = (int) Math.floor(clip.getOutPoint() * pixelsPerUnit + 0.5);
            widths.add(clipOutPixel - clipInPixel);
        }
        widths.add(footWidth);
    }

    /**
     * Update the visual focus status of the timeline view corresponding item
     *
     * @param oldClipIndex     Old clip index
     * @param currentClipIndex Current clip index
     */
    public void refreshSelection(int oldClipIndex, int currentClipIndex) {
        // The + 1 skips the head item. For example, with 3 clips (5 items), clip index 2 is
        // position 3.
        int oldTimelineIndex = oldClipIndex + 1;
        int currentTimelineIndex = currentClipIndex + 1;

        // Stored before the range check, so the selection value changes even when the method then
        // returns without notifying.
        selectedPosition = currentTimelineIndex;

        // Rejects any index past the last item, where the last item is widths.size() - 1.
        if (oldTimelineIndex > widths.size() - 1 || currentTimelineIndex > widths.size() - 1) {
            Debugger.logError("EditorTimeCoverAdapter", "refresh: index is too big");
            return;
        }

        notifyItemChanged(oldTimelineIndex);
        notifyItemChanged(currentTimelineIndex);
    }

    protected int clampWidth(int width) {
        if (width < minWidth) {
            return minWidth;
        }
        return width;
    }

    /**
     * The spread bar is inset by lineHeight margins, so its minimum is one lineHeight below the
     * item minimum.
     */
    protected int clampWidthWithPadding(int width) {
        if (width < minWidth - lineHeight) {
            return minWidth - lineHeight;
        }
        return width;
    }

    /**
     * Types: 0 for head, 2 for foot, 1 for clips. With no clips there are two items, the head at 0
     * and the foot at 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.engine_timeline_editor_mute_sound_view, parent, false);
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(headWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(parent.getContext().getResources().getColor(R.color.editor_engine_background_color));
            return new HeadHolder(view);
        } else if (viewType == 2) {
            View view = new View(context);
            view.setLayoutParams(
                    new ViewGroup.LayoutParams(footWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new FootHolder(view);
        }

        // Inflated without a parent; its layout params are replaced in onBindViewHolder.
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.engine_timeline_editor_cover_view, null);
        return new MyViewHolder(view);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder) {
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(widths.get(position), ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);
            ((HeadHolder) holder).bindState();
        } else if (holder instanceof MyViewHolder) {
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(widths.get(position), ViewGroup.LayoutParams.MATCH_PARENT);
            // Only the item width is clamped. The spread bar math below uses the unclamped width
            // from widths.
            layoutParams.width = clampWidth(layoutParams.width);
            holder.itemView.setLayoutParams(layoutParams);
            // hasCartoonEffect counts only MeicamVideoClipEffect instances of type 0, while
            // findCartoonEffect returns the first non-null type-0 effect of any class.
            if (showEffectIcon && hasCartoonEffect(position)) {
                BaseVideoClipEffect cartoonEffect = findCartoonEffect(position);
                if (cartoonEffect != null) {
                    ((MyViewHolder)holder).spreadView.setVisibility(View.VISIBLE);
                    int playType = cartoonEffect.getEffectPlayType();
                    // Converts the effect duration to pixels with the same rounding as the clip
                    // edges.
                    int timeDuration = (int) Math.floor(cartoonEffect.getEffectPlayDuration() * pixelsPerUnit + 0.5);

                    int startX = 0;
                    int width = 0;
                    int bgResource = 0;
                    // Play type 0 anchors the bar at the left after a lineHeight inset. With a 200
                    // px clip, lineHeight 4 and a 210 px duration, width is 206 and 206 ≥ 196, so
                    // both corners are rounded; a 100 px duration rounds only the left corner.
                    if (playType == 0) {
                        startX = lineHeight;
                        width = timeDuration - lineHeight;
                        bgResource = width >= widths.get(position) - lineHeight
                                ? R.drawable.edit_drawable_corner_left_right_green : R.drawable.edit_drawable_corner_left_green;
                    } else if (playType == 1) {
                        width = timeDuration - lineHeight;
                        startX = widths.get(position) - width;
                        bgResource = width >= widths.get(position) - lineHeight
                                ? R.drawable.edit_drawable_corner_left_right_green : R.drawable.edit_drawable_corner_right_green;
                    } else {
                        startX = lineHeight;
                        width = timeDuration - lineHeight;
                        bgResource = R.drawable.edit_drawable_corner_left_right_green;
                    }

                    RelativeLayout.LayoutParams spreadParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                    spreadParams.width = clampWidthWithPadding(spreadParams.width);
                    // The left margin places the bar; the other three margins inset it by one line
                    // height.
                    spreadParams.setMargins(startX, lineHeight, lineHeight, lineHeight);
                    ((MyViewHolder)holder).spreadView.setLayoutParams(spreadParams);
                    ((MyViewHolder)holder).spreadView.setBackgroundResource(bgResource);
                }else{
                    ((MyViewHolder)holder).spreadView.setVisibility(View.INVISIBLE);
                    Debugger.logDebug("EditorTimeCoverAdapter","get current clip cartoon effect is null");
                }
            } else {
                ((MyViewHolder)holder).spreadView.setVisibility(View.INVISIBLE);
            }
            boolean isSelected = (selectedPosition == position);
            // In editable mode with selection shown, the last clip shows its cover text and the
            // other clips hide it. Otherwise picture clips get the placeholder look.
            if (editable && showSelection) {
                if (position == getTailPosition()) {
                    ((MyViewHolder) holder).showSelected(isSelected);
                } else {
                    ((MyViewHolder) holder).showNormal(isSelected);
                }
            } else {
                if (isPictureClip(position)) {
                    ((MyViewHolder) holder).showPlaceholder(isSelected);
                } else {
                    ((MyViewHolder) holder).showNormal(isSelected);
                }
            }
        }
    }

    /**
     * Converts a position to a clip index and returns false for the head, the foot and null clips.
     */
    private boolean isPictureClip(int positon){
        if (positon>0 && positon<=clips.size()){
            IVideoClip clip = clips.get(positon-1);
            if (clip!=null){
                // clip type 2 marks a picture clip
                if (clip.getClipType()== 2){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No range check here. It is reached only from binding a clip item, where position - 1 is a
     * valid clip index. The first matching effect ends the search.
     */
    private boolean hasCartoonEffect(int position) {
        IVideoClip clip = clips.get(position-1);
        if (clip==null){
            Debugger.logDebug("EditorTimeCoverAdapter","thumbnail cover video clip is null");
            return false;
        }

        List<BaseVideoClipEffect> clipEffectList = clip.getEffectList();
        if (clipEffectList==null){
            Debugger.logDebug("EditorTimeCoverAdapter","thumbnail cover clipEffectList is null");
            return false;
        }

        for (BaseVideoClipEffect clipEffect : clipEffectList) {
             if (clipEffect!=null && clipEffect instanceof MeicamVideoClipEffect){
                if(clipEffect.getEffectType()==0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like hasCartoonEffect but without the class check. It returns null when the clip, its list
     * or any type-0 effect is missing.
     */
    private BaseVideoClipEffect findCartoonEffect(int position){
        IVideoClip clip = clips.get(position-1);
        if (clip==null){
            Debugger.logDebug("EditorTimeCoverAdapter","thumbnail cover video clip is null");
            return null;
        }

        List<BaseVideoClipEffect> clipEffectList = clip.getEffectList();
        if (clipEffectList==null){
            Debugger.logDebug("EditorTimeCoverAdapter","thumbnail cover clipEffectList is null");
            return null;
        }

        for (BaseVideoClipEffect clipEffect : clipEffectList) {
            if (clipEffect!=null){
                if(clipEffect.getEffectType()==0){
                    return clipEffect;
                }
            }
        }
        return null;
    }

    /**
     * Position of the last clip: with 3 clips there are 5 items, so the tail is 3.
     */
    protected int getTailPosition() {
        return getItemCount() - 2;
    }

    @Override
    public int getItemCount() {
        return widths.size();
    }

    /**
     * The show methods differ in text visibility and background. Selected items pad the text with
     * textPaddingStart, unselected ones with iconMarginStart.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView coverText;
        private View spreadView;

        MyViewHolder(View itemView) {
            super(itemView);
            coverText = itemView.findViewById(R.id.edit_timeline_cover_text);
            spreadView = itemView.findViewById(R.id.thumbnail_spread_view);
        }

        public void showSelected(boolean isSelected) {
            coverText.setVisibility(View.VISIBLE);

            if (isSelected) {
                itemView.setBackgroundResource(R.drawable.edit_drawable_corner_white_grey);
                coverText.setPadding(textPaddingStart, 0, textPaddingEnd, 0);
            } else {
                itemView.setBackgroundResource(R.drawable.edit_drawable_corner_tranc_grey);
                coverText.setPadding(iconMarginStart, 0, textPaddingEnd, 0);
            }
        }

        public void showNormal(boolean isSelected) {
            coverText.setVisibility(View.GONE);

            if (isSelected) {
                coverText.setPadding(textPaddingStart, 0, textPaddingEnd, 0);
                itemView.setBackgroundResource(R.drawable.edit_drawable_corner_white_black);
            } else {
                coverText.setPadding(iconMarginStart, 0, textPaddingEnd, 0);
                itemView.setBackgroundResource(R.drawable.edit_drawable_corner_black_black);
            }
        }

        /**
         * When unselected the background is removed entirely rather than replaced.
         */
        public void showPlaceholder(boolean isSelected) {
            coverText.setVisibility(View.GONE);
            if (isSelected) {
                coverText.setPadding(textPaddingStart, 0, textPaddingEnd, 0);
                itemView.setBackgroundResource(R.drawable.edit_clip_palceholder_corner_dash_bg);
            } else {
                coverText.setPadding(iconMarginStart, 0, textPaddingEnd, 0);
                itemView.setBackground(null);
            }
        }
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        public TextView muteIcon;

        HeadHolder(View itemView) {
            super(itemView);
            muteIcon =  itemView.findViewById(R.id.mute_icon);
            // Applied at creation too, so visibility is right even while bindState is skipped
            // because the style is unset.
            muteIcon.setVisibility(muteIconVisible ? View.VISIBLE : View.GONE);
            muteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (muteClickListener != null) {
                        // Flips the stored state, reports the new value, and rebinds this holder
                        // directly without notifying the adapter.
                        muteChecked = !muteChecked;
                        muteClickListener.onMuteClick(muteChecked);
                        bindState();
                    }
                }
            });
        }

        public void bindState(){
            // Does nothing until setMuteStyle has supplied both color lists.
            if(muteIcon!= null && muteTextColorChecked!=null && muteTextColorUnchecked != null){
                muteIcon.setSelected(muteChecked);
                muteIcon.setText(muteText);
                muteIcon.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.music_mute_compound_padding));
                muteIcon.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.editor_sound_text_margin_bottom), 0,0);
                if (muteChecked) {
                    muteIcon.setTextColor(muteTextColorChecked);
                    muteIcon.setCompoundDrawables(null, muteDrawableChecked, null, null);
                } else {
                    muteIcon.setTextColor(muteTextColorUnchecked);
                    muteIcon.setCompoundDrawables(null, muteDrawableUnchecked, null, null);
                }
                muteIcon.setVisibility(muteIconVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    class FootHolder extends RecyclerView.ViewHolder {
        FootHolder(View itemView) {
            super(itemView);
        }
    }
}
