/*
 * Builds the sticker library panel when its view is created. The close and confirm icons report to
 * the OnThumbnailListener. Then one StickerListFragment is made per cached sticker category and
 * shown in a ViewPager through a FragmentPagerAdapter. The adapter reads the fragments field, so
 * buildPages must fill it before the adapter is set. Each createView rebuilds the pages from the
 * category cache as it stands at that moment.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.StickerManager;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;
import com.coloros.videoeditor.sticker.OnStickerListener;
import com.coloros.videoeditor.sticker.StickerListFragment;
import com.coloros.videoeditor.sticker.data.StickerCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker library panel: one sticker list page per sticker category (one page of category 0
 * while no categories are known), a close and a confirm icon. A picked sticker, or one whose
 * download finished, is handed to the listener.
 */
public class EditorStickerLibraryUIController extends EditorBaseUIController {
    private static final String TAG = "EditorStickerLibraryUIController";

    private final OnThumbnailListener thumbnailListener;
    /**
     * Pages of the pager, in category order. buildPages fills it and the adapter's getItem and
     * getCount read it, so its size is the page count.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Told what the user does in the sticker library.
     */
    public interface OnThumbnailListener {
        void onClose();

        void onDownClick();

        void onStickerSelected(StickerEntity stickerEntity);
    }

    public EditorStickerLibraryUIController(Context context, ViewGroup parentView, EditorBaseState state,
                                            OnThumbnailListener thumbnailListener) {
        super(context, parentView, state);
        this.thumbnailListener = thumbnailListener;
        isAnimated = true;
    }

    @Override
    public void createView() {
        super.createView();
        Debugger.logDebug(TAG, "createView");
        View cancelIcon = container.findViewById(R.id.icon_fx_library_cancel);
        View downIcon = container.findViewById(R.id.icon_fx_library_down);
        // Each icon is looked up in the inflated menu layout and may be absent; a missing icon
        // simply gets no click handler.
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(v -> {
                if (thumbnailListener != null) {
                    thumbnailListener.onClose();
                }
            });
        }
        if (downIcon != null) {
            downIcon.setOnClickListener(v -> {
                if (thumbnailListener != null) {
                    thumbnailListener.onDownClick();
                }
            });
        }
        // Without the pager, or without a FragmentActivity to supply the fragment manager, the
        // icons stay wired but no pages are built.
        ViewPager viewPager = container.findViewById(R.id.fx_library_pager);
        if (viewPager == null || !(context instanceof FragmentActivity)) {
            return;
        }
        // Must run before setAdapter, because the adapter's getCount reads fragments and an empty
        // list would give an empty pager.
        buildPages();
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the other
        // pages stay at a lower lifecycle state until they are swiped to.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    private void buildPages() {
        // Cleared first so that a second createView does not append a second set of pages after
        // the first.
        fragments.clear();
        List<Integer> categoryIds = new ArrayList<>();
        List<StickerCategoryBean> categories = StickerManager.getInstance().getCategoryCache();
        if (categories != null) {
            for (StickerCategoryBean category : categories) {
                // Categories without a base id are skipped, so a cache of three categories, one of
                // them with a null id, gives two pages.
                if (category != null && category.getBaseId() != null) {
                    categoryIds.add(category.getBaseId());
                }
            }
        }
        // An empty or missing cache still yields one page, for category 0, so the pager is never
        // empty.
        if (categoryIds.isEmpty()) {
            categoryIds.add(0);
        }
        // One listener is shared by all pages. Both a tap and a finished download reach
        // onStickerSelected, so a sticker whose download finishes is applied as if it had been
        // picked.
        OnStickerListener stickerListener = new OnStickerListener() {
            @Override
            public void onStickerSelected(StickerEntity stickerEntity) {
                if (thumbnailListener != null) {
                    thumbnailListener.onStickerSelected(stickerEntity);
                }
            }

            @Override
            public void onStickerDownloaded(StickerEntity stickerEntity, int position) {
                if (thumbnailListener != null) {
                    thumbnailListener.onStickerSelected(stickerEntity);
                }
            }
        };
        for (Integer categoryId : categoryIds) {
            StickerListFragment fragment = StickerListFragment.newInstance(categoryId, 0L, 0L, false, null);
            fragment.setStickerListener(stickerListener);
            fragments.add(fragment);
        }
    }

    @Override
    public int getMenuLayoutId() {
        return R.layout.editor_fx_library_menu_layout;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }
}
