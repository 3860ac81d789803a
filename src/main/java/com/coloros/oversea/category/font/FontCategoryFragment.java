/*
 * Shows font categories in the shared category list screen and opens a preview screen when one is
 * tapped. The view model is a FontCategoryViewModel scoped to this fragment. Statistics come from
 * the base class, and a font category exposure report is sent each time the fragment pauses. The
 * selection and double-click callbacks do nothing here, and no font category is treated as locked.
 */
package com.coloros.oversea.category.font;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.utils.Debugger;
import com.coloros.oversea.category.base.ui.EffectCategoryListFragment;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.oversea.preview.PreviewMaterialActivity;
import com.pribelio.statistic.OverseaMaterialLibraryStatisticsHelper;
import com.pribelio.statistic.impl.OverseaMaterialLibraryStatistics;

/**
 * 展示字体素材列表
 */
public class FontCategoryFragment extends EffectCategoryListFragment<FontCategoryBean> {

    private FontCategoryViewModel fontViewModel;
    private String fontEnterType;
    private OverseaMaterialLibraryStatistics fontStatistics;

    @Override
    protected EffectCategoryViewModel createViewModel() {
        return selectCategoryByParams();
    }

    protected FontCategoryViewModel selectCategoryByParams() {
        // Scoped to this fragment, so the same instance survives configuration changes and is
        // cleared together with the fragment.
        fontViewModel = ViewModelProviders.of(this).get(FontCategoryViewModel.class);
        return fontViewModel;
    }

    @Override
    protected void initStatistics(Activity activity) {
        // The base call must run first, because it sets the inherited statistics object that is
        // copied below.
        super.initStatistics(activity);
        functionName = "font";
        fontStatistics = statistics;
    }

    @Override
    protected boolean isCategoryLocked(FontCategoryBean item) {
        return false;
    }

    @Override
    public void onItemSelected(View view, int position, FontCategoryBean item, boolean scrollIntoView) {

    }

    @Override
    public void onItemDoubleClick(View view, int post, FontCategoryBean item) {

    }

    @Override
    public void onItemClick(View view, int position, FontCategoryBean item) {
        Intent intent = new Intent(getActivity(), PreviewMaterialActivity.class);
        // Passes the category id, name, preview url and list position to the preview screen. The
        // source value 3 is passed as it stands.
        intent.putExtra("category", item.getId());
        intent.putExtra("key_material_source", 3);
        intent.putExtra("key_category_name", item.getCategoryName());
        intent.putExtra("key_preview_url", item.getPreviewUrl());
        intent.putExtra("source_function_category_position", position);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before the base setup runs. getArguments must be non-null here, or this line
        // throws.
        fontEnterType = getArguments().getString("oversea_enter_type", "");
        super.onViewCreated(view, savedInstanceState);
        // Hidden only after the base setup has run, since the base class sets up this view.
        dataLoadView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debugger.logDebug("FontCategoryFragment", "onResume");
        OverseaMaterialLibraryStatisticsHelper.getInstance().setPageId("font");
    }

    @Override
    public void onPause() {
        super.onPause();
        Debugger.logDebug("FontCategoryFragment", "onPause");
        startExposureReport();
    }

    private void startExposureReport() {
        // Skipped when initStatistics has not supplied a statistics object.
        if (null == fontStatistics) {
            return;
        }
        fontStatistics.reportFontCategory("");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
