/*
 * Supplies pages for a looping banner ViewPager from a list of MainBannerView.MainBannerBean. With
 * more than one banner it adds a copy of the last banner before the first and a copy of the first
 * after the last. toDataPosition and toPagerPosition translate between pager and data indices, so
 * a caller can move from an edge copy to the page it mirrors. Page views are reused through a
 * deque that destroyItem fills and instantiateItem drains. Taps go to the listener set by
 * setOnBannerClickListener, and long presses can copy the banner URL.
 */
package com.coloros.videoeditor.template.adapter;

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
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.ui.MainBannerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class MainBannerPagerAdapter extends PagerAdapter {

    /**
     * The constructor and updateBanners copy the caller's list into this one, so later changes to
     * the caller's list do not reach the pager.
     */
    private List<MainBannerView.MainBannerBean> banners = new ArrayList<>();

    /**
     * ViewPager滑动过程中, 被滚动出去的View
     */
    private ArrayDeque<View> recycledViews = new ArrayDeque<>();
    private MainBannerView.OnBannerClickListener bannerClickListener;

    public MainBannerPagerAdapter(List<MainBannerView.MainBannerBean> banners) {
        this.banners.addAll(banners);
    }

    /**
     * getItemPosition returns POSITION_NONE, so after this notify the ViewPager destroys and
     * rebuilds every page instead of keeping pages that show old banners.
     */
    public void updateBanners(List<MainBannerView.MainBannerBean> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        notifyDataSetChanged();
    }

    /**
     * Converting ViewPager position to data position.
     *
     * @param position View pager position.
     * @return Converted position for data list.
     */
    public int toDataPosition(int position) {
        if (banners.size() == 1) {
            return position;
        } else {
            // Example with 3 banners and 5 pages: pager 0 is the copy of the last banner and maps
            // to data 2. Pager 4 is the copy of the first banner and maps to data 0. Pagers 1 to 3
            // map to data 0 to 2.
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
     * Maps the extra looping edge pages to the pages they mirror.
     */
    public int toPagerPosition(int position) {
        if (banners.size() == 1) {
            return position;
        } else {
            // With 3 banners getCount() is 5, so pager 0 becomes 3, the real last page, and pager
            // 4 becomes 1, the real first page.
            if (position == 0) {
                return getCount() - 2;
            } else if (position == getCount() - 1) {
                return 1;
            } else {
                return position;
            }
        }
    }

    public MainBannerView.MainBannerBean getBanner(int positon) {
        if (banners == null) {
            return null;
        }
        if (banners.size() > positon) {
            return banners.get(positon);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A single banner gets no edge copies and does not loop. Otherwise two extra pages are
        // added around the real ones.
        if (banners.size() == 1) {
            return 1;
        } else {
            return banners.size() + 2;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view;
        // Reuses a view parked by destroyItem when one is available and inflates only when the
        // deque is empty.
        if (recycledViews.size() == 0) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_banner_item, container, false);
        } else {
            view = recycledViews.poll();
            if (view == null) {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.main_banner_item, container, false);
            }
        }
        final ImageView imageView = view.findViewById(R.id.main_banner_image);
        TextView descView = view.findViewById(R.id.main_banner_desc);
        final MainBannerView.MainBannerBean banner = banners.get(toDataPosition(position));
        // The placeholder comes from the drawable resource id held in getSortOrder() and is passed
        // for both placeholder arguments. The image is loaded from getTitle() with corners rounded
        // to the preview-cover radius.
        Drawable placeholderDrawable = container.getContext().getResources().getDrawable(banner.getSortOrder());
        int topRoundingRadius = (int) container.getContext().getResources().getDimension(R.dimen.publish_page_preview_cover_radius);
        ImageLoader.getInstance().loadRounded(container.getContext(), banner.getTitle(), imageView, topRoundingRadius, placeholderDrawable, placeholderDrawable);

        // A reused view may still show the previous banner's description, so visibility is set in
        // both branches.
        if (!TextUtil.isEmpty(banner.getSubtitle())) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(banner.getSubtitle());
        } else {
            descView.setVisibility(View.GONE);
        }

        // The listener field is read at tap time, so a listener set after the page was built still
        // gets the click. The position reported is the data index, not the pager index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerClickListener != null) {
                    bannerClickListener.onBannerClick(banner.getType(), banner.getUrl(), banner.getId(), banner.getName(), toDataPosition(position), banner.getTabId());
                }
            }
        });

        // The long-press handler is attached only when SystemUtils.isCompatible() returns true. It
        // copies the banner URL to the clipboard, vibrates for 100 ms and shows the copied URL in
        // a long toast.
        if (SystemUtils.isCompatible()) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cm = (ClipboardManager) imageView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData mClipData = ClipData.newPlainText("MainBannerPagerAdapter", banner.getUrl());
                        cm.setPrimaryClip(mClipData);
                        Vibrator vibrator = (Vibrator) imageView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(100);
                        }
                        String hasCopy = imageView.getContext().getString(R.string.has_copied_to_clipboard);
                        hasCopy = hasCopy + ": " + banner.getUrl();
                        ScreenUtils.showToast(imageView.getContext(), hasCopy, Toast.LENGTH_LONG);
                    }
                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    return true;
                }
            });
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The view is queued for reuse before it is detached. Any running animation is cleared so
        // it does not carry over to the next page that reuses this view.
        recycledViews.offer(view);
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }
        container.removeView(view);
    }

    public void setOnBannerClickListener(MainBannerView.OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }
}
