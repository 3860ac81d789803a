/*
 * Builds a preview page for font or art-text caption materials. newInstance encodes the font type
 * into argument keys; onViewCreated reads them back, picks the description text, adds an
 * OverseaCaptionFontOrLaceFragment child into the material container and loads the preview image.
 * The page observes an activity-scoped FontPreviewViewModel, so values set by other code in the
 * same activity reach it: the style list drives a count text and the current style drives an icon.
 * The use button first runs the inherited handling and then asks the child list to go to its next
 * page.
 */
package com.coloros.oversea.preview.font;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.oversea.preview.base.PicturePreviewFragment;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaCaptionFontOrLaceFragment;

import java.util.List;

/**
 * 关注字体和花字预览页面
 */
public class FontPreviewFragment extends PicturePreviewFragment {
    private FontPreviewViewModel viewModel;

    /**
     * Host activity captured in onViewCreated; it scopes the view model, and the observers use it
     * for strings and icon loading.
     */
    private FragmentActivity activity;
    /**
     * Type read from the arguments: 1 shows font texts and counts, 2 shows art-text ones, and it
     * is -1 when the key is missing; it stays 0 if there were no arguments at all.
     */
    private int fontType;
    /**
     * Child list added into the material container and kept so the use button can drive it; null
     * until onViewCreated adds it.
     */
    private OverseaCaptionFontOrLaceFragment captionFragment;

    /**
     * 创建关注字体/花字实例
     */
    public static FontPreviewFragment newInstance(int fontType, int category, String itemName, String itemUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", category);

        FontPreviewFragment fragment = new FontPreviewFragment();
        // Type 3 stores no captionType or functionCategory. Otherwise 1 maps to captionType "3"
        // and category "font", 2 to "2" and "art", and any other value to "2" and "2"; for example
        // type 2 yields captionType "2" and functionCategory "art".
        if (fontType != 3) {
            String captionType;
            String functionCategory;
            if (fontType == 1) {
                captionType = "3";
                functionCategory = "font";
            } else if (fontType == 2) {
                captionType = "2";
                functionCategory = "art";
            } else {
                captionType = "2";
                functionCategory = "2";
            }
            bundle.putString("captionType", captionType);
            bundle.putString("functionCategory", functionCategory);
        }
        bundle.putString("key_preview_url", itemUrl);
        bundle.putString("key_category_name", itemName);
        bundle.putInt("extra_font_type_id", fontType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        activity = getActivity();
        // Without an activity the method stops before adding the child list, loading the image or
        // observing the view model.
        if (activity == null) {
            return;
        }
        if (bundle != null) {
            // 初始化字体或花字实例
            fontType = bundle.getInt("extra_font_type_id", -1);

            // Every type except 1 passes "art" to the child list; only types 1 and 2 set the
            // description text.
            String captionMaterialCategory = "art";
            if (fontType == 1) {
                descView.setText(activity.getString(R.string.editor_caption_tab_text_style));
                captionMaterialCategory = "font";
            } else if (fontType == 2) {
                descView.setText(activity.getString(R.string.editor_caption_text_font_laciness));
            }

            // captionType is absent for type 3, so getString returns null here.
            captionFragment = OverseaCaptionFontOrLaceFragment.newInstance(bundle.getString("captionType"),
                    bundle.getInt("tab_position"), captionMaterialCategory);
            getChildFragmentManager().beginTransaction().add(R.id.material_container, captionFragment).commit();
            String url = bundle.getString("key_preview_url");
            // A null or empty URL leaves the preview image unloaded.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadUrl(getContext(), url, previewView);
            }
        }
        // Runs even without arguments; fontType then stays 0 and no count text is ever shown.
        initStatistics();
    }

    /**
     * 监听viewModel
     */
    private void initStatistics() {
        // Scoped to the activity, so every fragment in it that asks for FontPreviewViewModel gets
        // the same instance and the same LiveData.
        viewModel = ViewModelProviders.of(activity).get(FontPreviewViewModel.class);

        // Observed with this fragment as owner, so updates stop once the fragment is destroyed.
        viewModel.getCaptionStyles().observe(this, new Observer<List<CaptionStyleBean>>() {
            @Override
            public void onChanged(List<CaptionStyleBean> styles) {
                showCaptionCount(styles);
            }

            /**
             * 数量有变化时显示
             * 属于观察者，操作的都是主线程
             */
            public void showCaptionCount(List<CaptionStyleBean> styles) {
                if (styles != null) {
                    int captionNum = styles.size();
                    // The size is both the plural quantity and the format argument, e.g. 5 styles
                    // picks the plural form for 5 and fills in 5; types other than 1 and 2 leave
                    // the count text untouched.
                    if (fontType == 1) {
                        materialCountView.setText(getResources().getQuantityString(R.plurals.desc_font_count, captionNum, captionNum));
                    } else if (fontType == 2) {
                        materialCountView.setText(getResources().getQuantityString(R.plurals.desc_art_count, captionNum, captionNum));
                    }
                }
            }
        });

        viewModel.getCurrentStyle().observe(this, new Observer<CaptionStyleBean>() {
            @Override
            public void onChanged(CaptionStyleBean style) {
                showCurrentStyle(style);
            }

            /**
             * 属于观察者，操作的都是主线程
             */
            public void showCurrentStyle(CaptionStyleBean captionStyleBean) {
                // A null style hides the icon view; otherwise it is shown and loaded from the
                // style's icon URL.
                if (captionStyleBean != null) {
                    materialView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, captionStyleBean.getIconUrl(), materialView);
                } else {
                    materialView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 点击使用 先走父类方法
     */
    @Override
    protected void onUseClick() {
        // The inherited handling runs first; the child list is told to move on only once it
        // exists.
        super.onUseClick();
        if (captionFragment != null) {
            captionFragment.gotoNextPageFromLast();
        }
    }

    /**
     * 改写统计方法
     */
    @Override
    protected void onStatisticsReady() {
        // Concatenation turns the inherited category into text, e.g. 4 becomes "4", reported under
        // the font label.
        String eventCategory = "" + category;
        statistics.reportEnterWithSource("font", eventCategory, "", "");
    }
}
