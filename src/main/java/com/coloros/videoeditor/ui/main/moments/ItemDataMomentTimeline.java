/*
 * Binds one memory and its media items into a timeline row: the memory supplies the date tag,
 * title and count, and the items fill thumbnail icons. With fewer than six items, up to three
 * icons are used, and slots two and three fall back to a default drawable. From six items on, the
 * third icon is hidden and a block of four icons shows the items at indices 2 to 5. A tap opens
 * the timeline through the holder's MyMomentViewModel after fast-click and selection checks, and
 * media type 4 items load through a tag-guarded thumbnail cache.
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
import com.coloros.videoeditor.gallery.dataloader.strategy.MemoryData;
import com.coloros.videoeditor.main.R;

import java.lang.ref.WeakReference;

public class ItemDataMomentTimeline extends BaseItemData<MemoryData> {

    public ItemDataMomentTimeline(MemoryData data) {
        super(data, R.layout.item_mymoment_timeline);
    }

    static class MomentTimelineViewHolder extends BaseRecycleViewHolder{

        /**
         * Set from outside the holder; taps do nothing while it is null.
         */
        MyMomentViewModel viewModel;
        View clickableView;
        TextView date;
        ImageView icon1;
        TextView count;
        TextView title1;

        ImageView icon2;
        ImageView icon3;

        View above6Layout;
        ImageView icon4;
        ImageView icon5;
        ImageView icon6;
        ImageView icon7;

        public MomentTimelineViewHolder(View itemView) {
            super(itemView);

            clickableView = itemView.findViewById(R.id.view_clickable);
            date = itemView.findViewById(R.id.tv_date);
            icon1 = itemView.findViewById(R.id.iv_ic1);
            count = itemView.findViewById(R.id.tv_count);
            title1 = itemView.findViewById(R.id.tv_title1);

            icon2 = itemView.findViewById(R.id.iv_ic2);

            icon3 = itemView.findViewById(R.id.iv_ic3);

            above6Layout = itemView.findViewById(R.id.fl_above6);
            icon4 = itemView.findViewById(R.id.iv_ic4);
            icon5 = itemView.findViewById(R.id.iv_ic5);
            icon6 = itemView.findViewById(R.id.iv_ic6);
            icon7 = itemView.findViewById(R.id.iv_ic7);
        }

        @Override
        public void bindData(int position, BaseItemData itemData) {
            super.bindData(position, itemData);
            if (!(itemData instanceof ItemDataMomentTimeline)){
                return;
            }
            ItemDataMomentTimeline itemDataMomentTimeline = (ItemDataMomentTimeline) itemData;
            // Missing data or a missing item list ends the bind early, leaving the views as they
            // were last bound.
            if (itemData.data == null) {
                return;
            }

            if (itemDataMomentTimeline.data.getItems() == null) {
                return;
            }

            // Without a memory, the date, title and count texts are not updated.
            if (itemDataMomentTimeline.data.getMemory() != null){
                date.setText(itemDataMomentTimeline.data.getMemory().tag);
                title1.setText(itemDataMomentTimeline.data.getMemory().getTitle());
                count.setText(itemDataMomentTimeline.data.getMemory().getCountText());
            }

            int size = itemDataMomentTimeline.data.getItems().size();
            Context context = itemView.getContext().getApplicationContext();
            // With no items, icon1 is not loaded by this bind.
            if (size > 0) {
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(0), icon1);
            }

            // When there are too few items, the slot gets the default drawable; clearing the tag
            // first stops a pending thumbnail for an earlier item from replacing it.
            if(size > 1) {
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(1), icon2);
            }else {
                icon2.setTag(icon2.getId(), null);
                ImageLoader.getInstance().loadResource(context, R.drawable.src_my_moment_default, icon2);
            }

            if (size > 2) {
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(2), icon3);
            }else {
                icon3.setTag(icon3.getId(), null);
                ImageLoader.getInstance().loadResource(context, R.drawable.src_my_moment_default, icon3);
            }

            // For example, 4 items load icons one to three with the block hidden; 7 items load
            // icons one and two, hide icon three, and fill the block with the items at indices 2
            // to 5, leaving the seventh unshown.
            if(size >= 6){
                icon3.setVisibility(View.GONE);
                above6Layout.setVisibility(View.VISIBLE);

                loadThumb(context, itemDataMomentTimeline.data.getItems().get(2), icon4);
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(3), icon5);
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(4), icon6);
                loadThumb(context, itemDataMomentTimeline.data.getItems().get(5), icon7);
            }else {
                icon3.setVisibility(View.VISIBLE);
                above6Layout.setVisibility(View.GONE);
            }

            // The listener captures this bind's item and position, so a rebind replaces it with
            // fresh values.
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewModel == null){
                        return;
                    }
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // A set selected flag swallows one tap and is then cleared.
                    if(selected){
                        selected = false;
                        return;
                    }
                    viewModel.openTimeline(itemView.getContext(), itemDataMomentTimeline, position);
                }
            });
        }

        private void loadThumb(Context context, MediaItem item, ImageView imageView){
            // Clearing the tag makes any pending thumbnail callback for this icon fail its check,
            // so it cannot replace the image loaded here.
            if (item.getMediaType() != 4){
                imageView.setTag(imageView.getId(), null);
                ImageLoader.getInstance().loadUrl(context, item.getFilePath(), imageView);
            }else {
                // A quarter of the screen width on both sides; for example, 270 pixels square on a
                // 1080 pixel wide screen.
                int cover_size = ScreenUtils.getScreenWidth() >> 2;
                BitmapUtils.IThumbnailCacheListener listener = new BitmapUtils.IThumbnailCacheListener() {
                            @Override
                            public void onThumbnailCached(String sourcePath, String cachePath) {
                                if (imageView == null){
                                    return;
                                }
                                BitmapUtils.IThumbnailCacheListener self = this;
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A stale callback is ignored when the icon has since been
                                        // tagged with another listener or cleared.
                                        if (imageView.getTag(imageView.getId()) != self) {
                                            return;
                                        }
                                        if (!TextUtil.isEmpty(cachePath) && !TextUtil.isEmpty(sourcePath)
                                                && item != null && sourcePath.equals(item.getFilePath())) {
                                            ImageLoader.getInstance().loadUrl(context, cachePath, imageView);
                                        }
                                    }
                                });
                            }
                        };
                // Tagging the icon keeps the listener strongly reachable, since the cache only
                // receives a weak reference, and marks it as the current request.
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
