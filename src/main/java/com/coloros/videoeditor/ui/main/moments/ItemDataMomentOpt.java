/*
 * Binds a list of story memories into one recycler row of up to three slots. Each slot shows a
 * cover, date and title and opens its memory through the holder's MyMomentViewModel when tapped.
 * Only the first three entries are used; slots two and three are reset to hidden on every bind and
 * shown again only when the list is long enough. Covers come from ImageLoader directly, from a
 * fixed drawable for one memory type, or, for media type 4, from a thumbnail cache whose
 * asynchronous result is applied only if the icon's tag still points to the same listener.
 */
package com.coloros.videoeditor.ui.main.moments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.BitmapUtils;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.dataloader.strategy.StoryMemory;
import com.coloros.videoeditor.main.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ItemDataMomentOpt extends BaseItemData<List<StoryMemory>> {

    public ItemDataMomentOpt(List<StoryMemory> data) {
        super(data, R.layout.item_mymoment_prefer);
    }

    static class MomentOptViewHolder extends BaseRecycleViewHolder{

        /**
         * Set from outside the holder; while it is null, taps on any slot do nothing.
         */
        MyMomentViewModel viewModel;
        View item1Layout;
        ImageView icon1;
        TextView date1;
        TextView title1;

        View space2;
        View item2Layout;
        ImageView icon2;
        TextView date2;
        TextView title2;

        View space3;
        View item3Layout;
        ImageView icon3;
        TextView date3;
        TextView title3;

        public MomentOptViewHolder(View itemView) {
            super(itemView);

            item1Layout = itemView.findViewById(R.id.rl_item1);
            icon1 = itemView.findViewById(R.id.iv_ic1);
            date1 = itemView.findViewById(R.id.tv_date1);
            title1 = itemView.findViewById(R.id.tv_title1);

            space2 = itemView.findViewById(R.id.view_space2);
            item2Layout = itemView.findViewById(R.id.rl_item2);
            icon2 = itemView.findViewById(R.id.iv_ic2);
            date2 = itemView.findViewById(R.id.tv_date2);
            title2 = itemView.findViewById(R.id.tv_title2);

            space3 = itemView.findViewById(R.id.view_space3);
            item3Layout = itemView.findViewById(R.id.rl_item3);
            icon3 = itemView.findViewById(R.id.iv_ic3);
            date3 = itemView.findViewById(R.id.tv_date3);
            title3 = itemView.findViewById(R.id.tv_title3);
        }

        @Override
        public void bindData(int position, BaseItemData itemData) {
            super.bindData(position, itemData);
            if (!(itemData instanceof ItemDataMomentOpt)){
                return;
            }

            // Holders are reused, so slots two and three are hidden first; otherwise a row with
            // fewer memories would keep entries from an earlier bind.
            space2.setVisibility(View.GONE);
            item2Layout.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            date2.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);

            space3.setVisibility(View.GONE);
            item3Layout.setVisibility(View.GONE);
            icon3.setVisibility(View.GONE);
            date3.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);

            ItemDataMomentOpt itemDataMomentOpt = (ItemDataMomentOpt) itemData;
            int size = itemDataMomentOpt.data.size();
            // An empty list stops here, after the later slots have been hidden.
            if (size <= 0) {
                return;
            }

            StoryMemory memory1 = itemDataMomentOpt.data.get(0);
            title1.setText(memory1.getTitle());
            date1.setText(memory1.getTimeText());
            // Images load with the application context, while clicks pass the view's own context
            // to openMemory.
            Context context = itemView.getContext().getApplicationContext();
            loadCover(context, memory1.getCover(), icon1, memory1);
            item1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMemory(itemView.getContext(), memory1, 0);
                }
            });

            // Each extra slot appears only if the list reaches it: size 2 shows slots one and two,
            // and size 5 shows all three and ignores the rest.
            if (size > 1) {
                item2Layout.setVisibility(View.VISIBLE);
                space2.setVisibility(View.VISIBLE);

                StoryMemory memory2 = itemDataMomentOpt.data.get(1);
                title2.setVisibility(View.VISIBLE);
                title2.setText(memory2.getTitle());
                date2.setVisibility(View.VISIBLE);
                date2.setText(memory2.getTimeText());
                icon2.setVisibility(View.VISIBLE);
                loadCover(context, memory2.getCover(), icon2, memory2);
                item2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMemory(itemView.getContext(), memory2, 1);
                    }
                });
            }

            if (size >2) {
                space3.setVisibility(View.VISIBLE);
                item3Layout.setVisibility(View.VISIBLE);

                StoryMemory memory3 = itemDataMomentOpt.data.get(2);
                title3.setVisibility(View.VISIBLE);
                title3.setText(memory3.getTitle());
                date3.setVisibility(View.VISIBLE);
                date3.setText(memory3.getTimeText());
                icon3.setVisibility(View.VISIBLE);
                loadCover(context, memory3.getCover(), icon3, memory3);
                item3Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that ClickUtil counts as too fast are dropped before opening.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        openMemory(itemView.getContext(), memory3, 2);
                    }
                });
            }
        }

        /**
         * position is the slot index 0 to 2, not the adapter position.
         */
        private void openMemory(Context context, StoryMemory memory, int position){
            // When the inherited selected flag is set, this tap only clears it and nothing opens.
            if(selected) {
                selected = false;
                return;
            }
            if (viewModel != null){
                viewModel.openMemory(context, memory, position);
            }
        }

        private void loadCover(Context context, MediaItem item, ImageView imageView, StoryMemory storyMemory){
            // The icon's tag keeps its latest video thumbnail listener reachable and marks it current,
            // as ItemDataMomentTimeline does.
            imageView.setTag(imageView.getId(), null);
            // Year memories show a fixed placeholder instead of a media cover
            if(storyMemory.type == 23333){
                ImageLoader.getInstance().loadWithPlaceholderAndCache(context, "", imageView, R.drawable.ic_moment_item_year, false);
                return;
            }
            // Other media types load straight from their file path.
            if (item.getMediaType() != 4){
                ImageLoader.getInstance().loadUrl(context, item.getFilePath(), imageView);
            }else {
                // Thumbnails are requested at a quarter of the screen width on both sides; for
                // example, 270 by 270 on a 1080 pixel wide screen.
                int cover_size = ScreenUtils.getScreenWidth() >> 2;
                BitmapUtils.IThumbnailCacheListener listener = new BitmapUtils.IThumbnailCacheListener() {
                            @Override
                            public void onThumbnailCached(String sourcePath, String cachePath) {
                                if (imageView == null){
                                    return;
                                }
                                final BitmapUtils.IThumbnailCacheListener self = this;
                                // The result is applied on the UI thread, and only if the icon is
                                // still tagged with this listener, both paths are non-empty and
                                // the source matches this item's file, so a callback for a
                                // recycled row cannot overwrite a newer cover.
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtil.isEmpty(cachePath) && !TextUtil.isEmpty(sourcePath)
                                                && imageView.getTag(imageView.getId()) == self
                                                && item != null && sourcePath.equals(item.getFilePath())) {
                                            ImageLoader.getInstance().loadUrl(context, cachePath, imageView);
                                        }
                                    }
                                });
                            }
                        };
                // Tagging before starting the request means even a callback that arrives at once
                // finds itself current.
                imageView.setTag(imageView.getId(), listener);
                BitmapUtils.createVideoThumbnailCache(item.getFilePath() ,
                        0 ,
                        cover_size,
                        cover_size,
                        new WeakReference<>(listener));
            }
        }
    }
}
