/*
 * Binds a list of timelines to preview cards, each a TimelinePlayView driven by the engine passed
 * to setEditorEngine. While the list scrolls, a listener rescales every attached child between
 * 0.92 and 1.0 according to how close its left edge is to the centered slot, so the card moving
 * into the middle reaches full size. Binding sizes each card from its timeline's aspect ratio and
 * gives the first and last cards outer margins that let them sit centered on screen. Call
 * setEditorEngine before items bind, because a play view is given the engine only while it has
 * none.
 */
package com.coloros.videoeditor.voice;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.engine.base.EditorEngine;
import com.coloros.videoeditor.engine.base.interfaces.ITimeline;
import com.coloros.videoeditor.engine.ui.TimelinePlayView;
import com.coloros.videoeditor.main.R;

import java.util.List;

/**
 * A adapter for voice template select.
 */
public class VoiceTemplateAdapter extends BaseRecycleAdapter {

    private RecyclerView recyclerView;
    private int margin = 0;
    private EditorEngine editorEngine;

    public VoiceTemplateAdapter(Context context, RecyclerView recyclerView, List<ITimeline> templates) {
        super(context, templates);
        this.recyclerView = recyclerView;
        // Gap used on the inner sides of each card; the outer side of the first and last cards
        // uses half the leftover screen width instead.
        margin = this.context.getResources().getDimensionPixelOffset(R.dimen.voice_preview_margin_horizontal);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int itemCount = recyclerView.getChildCount();
                // The first child's width defines the slot: spaceWidth is where a centered card's
                // left edge would be, for example (1080 - 600) / 2 = 240.
                View firstItemView = recyclerView.getChildAt(0);
                int viewWidth = firstItemView.getWidth();
                int spaceWidth = (recyclerView.getWidth() - viewWidth) / 2;
                for (int index = 0; index < itemCount; index++) {
                    View childAt = recyclerView.getChildAt(index);
                    float scaleRand;
                    // Left of the slot, with width 600 and spaceWidth 240: a left edge at 240
                    // gives scale 0 and size 1.0, one at -60 gives 300 / 600 = 0.5 and 1 - 0.5 *
                    // 0.08 = 0.96, and one at or beyond -360 keeps scale 1, which gives 0.92.
                    if (childAt.getLeft() <= spaceWidth) {
                        float scale = 1.0f;
                        if (childAt.getLeft() >= (spaceWidth - childAt.getWidth())) {
                            scale = (spaceWidth - childAt.getLeft()) * 1.0f / childAt.getWidth();
                        }
                        scaleRand = 1 - scale * (1.0f - 0.92f);
                    } else {
                        // Right of the slot, scale is 0 past the right slot edge (1080 - 240 =
                        // 840) and grows toward 1 as the left edge nears 240. A left edge at 540
                        // gives 300 / 600 = 0.5, so 0.96.
                        float scale = 0.0f;
                        if (childAt.getLeft() <= recyclerView.getWidth() - spaceWidth) {
                            scale = (recyclerView.getWidth() - spaceWidth - childAt.getLeft()) * 1.0f /
                                childAt.getWidth();
                        }
                        scaleRand = scale * (1.0f - 0.92f) + 0.92f;
                    }
                    // Both axes get the same factor, so the card shrinks without distortion.
                    childAt.setScaleY(scaleRand);
                    childAt.setScaleX(scaleRand);
                }
            }
        });
    }

    public void setEditorEngine(EditorEngine engine){
        this.editorEngine = engine;
    }

    @NonNull
    @Override
    public BaseRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return (BaseRecycleViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(@NonNull BaseRecycleViewHolder holder, int position, Object object) {
        bindData(holder, position, (ITimeline) object);
    }

    private int getPreviewWidth(ITimeline template){
        // Ratio index 4 selects the voice_preview_width_9_16 dimension and any other index the
        // default width. The cast to int truncates the value to whole pixels.
        return (int) (VideoUtils.getRatioIndexBasic(template.getWidth(), template.getHeight()) == 4 ?
                context.getResources().getDimension(R.dimen.voice_preview_width_9_16) :
                context.getResources().getDimension(R.dimen.voice_preview_width));
    }

    @Override
    public int getLayoutId() {
        return R.layout.voice_priview_item;
    }

    public void bindData(@NonNull BaseRecycleViewHolder holder, int position, ITimeline iTimeline) {
        int viewWidth = getPreviewWidth(iTimeline);
        // Margins depend on position and item count, so they are set again on every bind; a
        // recycled view may have held a different position before.
        setItemMargin(holder.itemView, viewWidth, position, getItemCount());
        TimelinePlayView timelinePlayView = holder.itemView.findViewById(R.id.voice_preview_view);
        timelinePlayView.setUseCenterPlayState(true);
        timelinePlayView.setUseControl(false);
        // Only a view without an engine receives one, so a recycled play view keeps the engine it
        // already has.
        if(timelinePlayView.getEngine() == null){
            timelinePlayView.setEngine(editorEngine);
        }
        // The view at the selected position is left untouched on rebind. Every other view gets its
        // preview size and cover refreshed.
        if (selectedPosition != position) {
            timelinePlayView.setPreviewSizeAndGet(3, new Size(iTimeline.getWidth(), iTimeline.getHeight()), viewWidth, 0);
            boolean isSameContent = timelinePlayView.isCurrentTimeline(iTimeline);

            Debugger.logDebug("VoiceTemplateAdapter", "bindData,position:" + position + ", mCurrentSelection:" + selectedPosition
                    + ",isSameContent:" + isSameContent+",viewWidth:"+viewWidth);
            // The timeline is applied and the old cover cleared only when the view holds a
            // different timeline, which spares recycled views that already show this one from a
            // reload.
            if (!isSameContent) {
                timelinePlayView.applyTimeline(iTimeline);
                timelinePlayView.cleanCover();
            }
            timelinePlayView.showCover();
        }
    }

    private void setItemMargin(View target,  int viewWidth, int position, int totalSize) {
        Debugger.logDebug("VoiceTemplateAdapter", "setItemMargin,position:" + position);
        // With a 1080 px screen and a 600 px card, the first card gets a leading gap of 240 so it
        // can sit centered, the last card gets a trailing gap of 240, and the rest get margin on
        // both sides. In a one-item list the single card takes only this first branch.
        if (position == 0) {
            setViewMargin((ScreenUtils.getScreenWidth() - viewWidth) / 2, margin, target, viewWidth);
        } else if (position == totalSize - 1) {
            int right = (ScreenUtils.getScreenWidth() - viewWidth) / 2;
            setViewMargin(margin, right, target, viewWidth);
        } else {
            setViewMargin(margin, margin, target, viewWidth);
        }
    }

    private void setViewMargin(int left, int right, View target, int viewWidth) {
        Debugger.logDebug("VoiceTemplateAdapter", "setViewMargin, left:" + left + ", right:" + right);
        ViewGroup.MarginLayoutParams targetLp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        // Margins are rewritten only when one of them differs, while width and setLayoutParams are
        // applied on every call so the card width follows the current timeline.
        if (targetLp.leftMargin != left || targetLp.rightMargin != right) {
            /**update for different layout
             * 1.for left-to-right layout: leftMargin = left, rightMargin = right
             * 2.for right-to-left layout: leftMargin = right, rightMargin = left
             */
            if (ScreenUtils.isLayoutRtl(context)) {
                // In right-to-left layouts the leading and trailing gaps swap sides, so the first
                // card's large gap lands on the right.
                targetLp.setMargins(right, targetLp.topMargin, left, targetLp.bottomMargin);
            } else {
                targetLp.setMargins(left, targetLp.topMargin, right, targetLp.bottomMargin);
            }
        }
        targetLp.width = viewWidth;
        target.setLayoutParams(targetLp);
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return true;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }
}
