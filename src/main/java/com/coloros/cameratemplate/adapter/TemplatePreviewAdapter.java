/*
 * Feeds a RecyclerView of template preview cards followed by one footer card. Until setItems is
 * first called it reports six placeholder cards, each a TemplatePreviewHolder bound with null.
 * After that it shows one card per VideoFeedVO plus a trailing FootHolder, and a tap on the footer
 * calls the sticky listener's onOpenTriggered. Margins are recomputed on every bind so the first
 * card starts centred and the cards are evenly spaced, mirrored for right-to-left layouts. Preview
 * holders are registered with the hosting activity's lifecycle so that their playback follows it.
 */
package com.coloros.cameratemplate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.cameratemplate.ui.StickyNavLayout;
import com.coloros.cameratemplate.viewmodule.CameraPreviewViewModel;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.camera.R;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import java.util.ArrayList;
import java.util.List;

public class TemplatePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    private List<VideoFeedVO> items;
    private Context context;
    private StickyNavLayout.Stickylisten listener;
    /**
     * Gap in pixels between neighbouring cards, computed once in the constructor from the screen
     * width.
     */
    private int itemSpacing = 0;
    private CameraPreviewViewModel viewModel;

    /**
     * Footer card with the slide affordance; taps on its slide layout are routed to the adapter's
     * onClick.
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        private LinearLayout slideLayout;
        private ImageView arrowImage;
        private TextView arrowText;

        public FootHolder(View itemView) {
            super(itemView);
            slideLayout = itemView.findViewById(R.id.slide_layout);
            arrowImage = itemView.findViewById(R.id.img_arrow);
            arrowText = itemView.findViewById(R.id.txt_arrow);
            slideLayout.setOnClickListener(TemplatePreviewAdapter.this);
        }

        /**
         * In left-to-right layouts down selects template_lead_right and otherwise template_lead;
         * right-to-left swaps the two drawables.
         */
        public void setArrowDirection(boolean down) {
            if (ScreenUtils.isLayoutRtl(context)) {
                if (down) {
                    arrowImage.setImageResource(R.drawable.template_lead);
                } else {
                    arrowImage.setImageResource(R.drawable.template_lead_right);
                }
            } else {
                if (down) {
                    arrowImage.setImageResource(R.drawable.template_lead_right);
                } else {
                    arrowImage.setImageResource(R.drawable.template_lead);
                }
            }

        }
    }

    public TemplatePreviewAdapter(Context context, CameraPreviewViewModel viewModel) {
        this.context = context;
        // Every new adapter starts with previews muted, because the flag is static and shared by
        // all preview holders.
        resetMute();
        // Spacing is a quarter of the width left after two dp_170 widths; for example a 1080 px
        // screen and 450 px for dp_170 give (1080 - 900) / 4 = 45 px.
        itemSpacing = (ScreenUtils.getScreenWidth() - 2 *
                (int) context.getResources().getDimension(R.dimen.dp_170)) / 4;
        this.viewModel = viewModel;
    }

    public void setStateListener(StickyNavLayout.Stickylisten listener) {
        this.listener = listener;
    }

    public static void resetMute() {
        TemplatePreviewHolder.muted = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a preview card, and any other type is the footer.
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_template_preview, parent, false);
            TemplatePreviewHolder holder = new TemplatePreviewHolder(v, context, viewModel);
            // Only an AppCompatActivity context supplies a lifecycle here; with any other context
            // the holder gets no pause, resume or destroy callbacks.
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).getLifecycle().addObserver(holder);
            }
            return holder;
        }
        return new FootHolder(LayoutInflater.from(context).inflate(R.layout.item_template_load, parent, false));
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // Margins are set on every bind because a recycled view may still carry the margins of
        // another position.
        updateItemMargins(holder.itemView, position, this.getItemCount());
        if (holder instanceof TemplatePreviewHolder) {
            TemplatePreviewHolder templatePreviewHolder = (TemplatePreviewHolder) holder;
            // Placeholders have no data, so bind receives null and returns without touching the
            // views.
            if (items != null) {
                templatePreviewHolder.bind(items.get(position), position);
            } else {
                templatePreviewHolder.bind(null, position);
            }
        } else if (holder instanceof FootHolder) {
            // Only right-to-left layouts swap the arrow; left-to-right keeps the image from the
            // layout file.
            if (ScreenUtils.isLayoutRtl(context)) {
                ((FootHolder) holder).arrowImage.setImageResource(R.drawable.template_lead_right);
            }
        }
    }

    private void updateItemMargins(final View itemView, int position, int size) {
        // The first card gets a start margin of half the width not taken by one dp_170 width,
        // which centres it: with the numbers above, (1080 - 450) / 2 = 315 px.
        if (position == 0) {
            applyMargins((ScreenUtils.getScreenWidth() -
                    (int) context.getResources().getDimension(R.dimen.dp_170)) / 2, itemSpacing, itemView);
        } else if (position == size - 1) {
            // With real items the last position is the footer, which gets no end margin; with
            // placeholders the last card gets the same centring margin at its end, mirroring the
            // first card.
            if (items != null) {
                applyMargins(itemSpacing, 0, itemView);
            } else {
                int start = (ScreenUtils.getScreenWidth() -
                        (int) context.getResources().getDimension(R.dimen.dp_170)) / 2;
                applyMargins(itemSpacing, start, itemView);
            }

        } else {
            applyMargins(itemSpacing, itemSpacing, itemView);
        }
    }

    private void applyMargins(int start, int end, View view) {
        ViewGroup.MarginLayoutParams layoutParams = ( ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Layout params are reassigned only when a horizontal margin differs, which avoids an
        // extra layout pass on every bind.
        if (layoutParams.leftMargin != start || layoutParams.rightMargin != end) {
            // start and end are logical sides, so right-to-left puts end on the left and start on
            // the right.
            if (ScreenUtils.isLayoutRtl(context)) {
                layoutParams.setMargins(end, layoutParams.topMargin, start, layoutParams.bottomMargin);
            } else {
                layoutParams.setMargins(start, layoutParams.topMargin, end, layoutParams.bottomMargin);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen, and a null argument throws from addAll. Once this has run, items is never null
     * again, and the placeholders are gone for good.
     */
    public void setItems(List<VideoFeedVO> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Placeholder cards are shown until the items are set
        return items == null ? 6 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return 0;
        }
        // With items present, the position just past the last item is the footer (type 1).
        return position == items.size() ? 1 : 0;
    }

    public List<VideoFeedVO> getItems() {
        return items;
    }

    @Override
    public void onClick(View view) {
        // Only the footer's slide layout is registered with this listener.
        if (view.getId() == R.id.slide_layout) {
            if (null != listener) {
                listener.onOpenTriggered();
            }
        }
    }
}
