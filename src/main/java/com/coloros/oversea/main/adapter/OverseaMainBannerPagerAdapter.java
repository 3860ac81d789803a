/*
 * Feeds banner pages to a ViewPager, adding a copy of the last banner before the first and a copy
 * of the first after the last, so that paging can loop. getRealPosition maps each pager position
 * back to a banner index. Page views removed in destroyItem go into a pool, and instantiateItem
 * takes views from that pool before it inflates new ones. A tap reports the banner to the click
 * listener. On compatible systems, a long press copies the banner's target URL.
 */
package com.coloros.oversea.main.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.ui.OverseaMainBannerView;

import java.util.ArrayDeque;
import java.util.List;

public class OverseaMainBannerPagerAdapter extends PagerAdapter {
    private List<OverseaMainBannerView.MainBannerBean> banners;
    /**
     * Page views given back by destroyItem wait here until instantiateItem reuses them.
     */
    private ArrayDeque<View> recycledViews = new ArrayDeque<>();
    private OverseaMainBannerView.OnBannerClickListener clickListener;

    /**
     * With 3 banners there are 5 pages: page 0 maps to index 2, page 4 maps to index 0, and pages
     * 1 to 3 map to indexes 0 to 2. A single banner is returned unchanged.
     */
    public int getRealPosition(int position) {
        if (banners.size() == 1) {
            return position;
        } else {
            if (position == 0) {
                return banners.size() - 1;
            } else if (position == banners.size() + 1) {
                return 0;
            } else {
                return position - 1;
            }
        }

    }

    /**
     * A single banner gets one page, with no copies at either end, so it cannot be swiped in a
     * loop.
     */
    @Override
    public int getCount() {
        if (banners.size() == 1) {
            return 1;
        }
        //after implement infinite scrolling
        return banners.size() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and rebuild every page on notifyDataSetChanged, so
     * changed banner data always shows.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = null;
        //check if recycledViews are available first. If not, inflate new layout
        if (recycledViews.size() == 0) {
            itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.oversea_main_banner_item,
                    container, false);
        } else {
            itemView = recycledViews.poll();
            //double check
            if (itemView == null) {
                itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.oversea_main_banner_item,
                        container, false);
            }
        }

        ImageView bannerImage = itemView.findViewById(R.id.main_banner_image);
        TextView bannerDesc = itemView.findViewById(R.id.main_banner_desc);
        // The image is loaded from getBannerName, with the getTargetType resource as both
        // placeholder and error drawable, and corners rounded to the preview cover radius.
        OverseaMainBannerView.MainBannerBean bannerBean = banners.get(getRealPosition(position));
        Drawable bannerImageDrawable = container.getContext().getResources().getDrawable(bannerBean.getTargetType());
        ImageLoader.getInstance().loadRounded(container.getContext(), bannerBean.getBannerName(),
                bannerImage,
                (int) container.getContext().getResources().getDimension(
                    R.dimen.publish_page_preview_cover_radius),
                bannerImageDrawable,
                bannerImageDrawable);
        // The caption text comes from getBannerUrl and is hidden when that value is empty.
        if (!TextUtil.isEmpty(bannerBean.getBannerUrl())) {
            bannerDesc.setVisibility(View.VISIBLE);
            bannerDesc.setText(bannerBean.getBannerUrl());
        } else {
            bannerDesc.setVisibility(View.GONE);
        }



        //set the click listener for banner image
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens. The reported position is the real
                // banner index, so the copy pages report the same index as the banners they copy.
                if (clickListener != null) {
                    clickListener.onBannerClick(bannerBean.getBannerType(),
                            bannerBean.getTargetUrl(), bannerBean.getSortOrder(),
                            bannerBean.getImageUrl(),
                            getRealPosition(position),
                            bannerBean.getDescription());
                }
            }
        });

        // Long press is handled only when SystemUtils.isCompatible() is true. It copies the target
        // URL, vibrates for 100 ms and shows a toast that includes the URL.
        if (SystemUtils.isCompatible()) {
            bannerImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) bannerImage.getContext().
                        getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("OverseaMainBannerPagerAdapter", bannerBean.getTargetUrl());
                        clipboard.setPrimaryClip(clip);
                        Vibrator vibrator = (Vibrator) bannerImage.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100);
                        }
                        String copySuccessTips = bannerImage.getContext().getString(R.string.has_copied_to_clipboard) + ": " + bannerBean.getTargetUrl();
                        ScreenUtils.showToast(bannerImage.getContext(), copySuccessTips, 1);
                    }
                    // Returning true consumes the long press even when no clipboard is available,
                    // so the tap listener does not also fire.
                    return true;
                }
            });
        }
        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares the two by identity.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view goes into the pool before it is removed from the container. Any animation is
        // cleared so that a reused view does not start mid-animation.
        View itemView = (View) object;
        //put itemView into the pool for recycling
        recycledViews.offer(itemView);
        //stop animation
        if (itemView.getAnimation() != null) {
            itemView.clearAnimation();
        }
        container.removeView(itemView);
    }
}
