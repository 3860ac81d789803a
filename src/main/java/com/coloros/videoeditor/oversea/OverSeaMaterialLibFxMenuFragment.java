/*
 * Configures the effect category list screen. The view model comes from a provider scoped to this
 * fragment and is given the context. No category is ever locked. The host activity is captured
 * once the view exists, and the statistics function name is set to "effect" after the base setup.
 */
package com.coloros.videoeditor.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.coloros.oversea.category.base.ui.EffectCategoryListFragment;
import com.coloros.oversea.category.base.viewmodel.EffectCategoryViewModel;
import com.coloros.oversea.category.videofx.FxCategoryViewModel;
import com.coloros.videoeditor.videofx.data.FxCategoryBean;

public class OverSeaMaterialLibFxMenuFragment extends EffectCategoryListFragment<FxCategoryBean> {
    private static final String logTag = OverSeaMaterialLibFxMenuFragment.class.getSimpleName() + "_TAG";
    @Override
    protected EffectCategoryViewModel<FxCategoryBean> createViewModel() {
        FxCategoryViewModel fxCategoryViewModel = ViewModelProviders.of(this).get(FxCategoryViewModel.class);
        fxCategoryViewModel.setContext(getContext());
        return fxCategoryViewModel;
    }

    @Override
    protected boolean isCategoryLocked(FxCategoryBean category) {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
    }

    @Override
    protected void initStatistics(Activity activity) {
        super.initStatistics(activity);
        // Assigned after super.initStatistics, so this value replaces whatever the base setup
        // left.
        functionName = "effect";
    }
}
