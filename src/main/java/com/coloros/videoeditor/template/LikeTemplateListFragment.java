/*
 * Template list for liked templates, built on TemplateListFragment. It installs a
 * TemplateLikeViewModel and passes each feed result to processData. It tracks login state in
 * accountChecked, which starts from the view model's isLoggedIn. A different value posted on the
 * "account_check" bus channel clears the list and reloads the feed. The update provider comes from
 * ARouter injection when the parent has not set one.
 */
package com.coloros.videoeditor.template;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor._api.IUpdateProvider;
import com.coloros.videoeditor.template.pojo.VideoFeed;
import com.coloros.videoeditor.template.viewmodel.TemplateLikeViewModel;

/**
 * LikeTemplateListFragment
 */
public class LikeTemplateListFragment extends TemplateListFragment {

    // Injected by ARouter from "/Update/api"
    IUpdateProvider mLikeIUpdateProvider;
    private boolean accountChecked = false;

    @Override
    protected void injectRoutes() {
        // Injection fills mLikeIUpdateProvider, which is copied into mIUpdateProvider only when
        // that is still null, so a provider set earlier is kept.
        ARouter.getInstance().inject(this);
        if (mIUpdateProvider == null) {
            mIUpdateProvider = mLikeIUpdateProvider;
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // The flag defaults to true, so the first refresh writes false and later refreshes skip
        // the write.
        if (VideoUtils.getBoolean(getContext(), "is_show_like_guide", true)) {
            VideoUtils.saveBoolean(getContext(), "is_show_like_guide", false);
        }
    }

    @Override
    protected void initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(TemplateLikeViewModel.class);
        mViewModel.setStatistics(mStatistics);
        // The page index is set before the live data is observed.
        mViewModel.setCurrentPage(0);
        mFeedLiveData = mViewModel.getLiveData();
        mFeedLiveData.observe(this, new Observer<Resource<VideoFeed>>() {
            @Override
            public void onChanged(Resource<VideoFeed> resource) {
                handleFeed(resource);
            }

            public void handleFeed(Resource<VideoFeed> resource) {
                processData(resource);
            }

        });
        if (mViewModel instanceof TemplateLikeViewModel) {
            // Seeds accountChecked with the current login state so the bus observer below reloads
            // only when the state really changes.
            accountChecked = ((TemplateLikeViewModel) mViewModel).isLoggedIn();
        }
    }

    @Override
    protected void registerLiveDataObservers() {
        super.registerLiveDataObservers();

        LiveDataBus.getInstance().getChannel("account_check", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                handleAccountCheck(isLogin);
            }

            public void handleAccountCheck(Boolean isLogin) {
                // Reloads only on a change: false followed by true triggers one refresh, and a
                // repeated true does nothing.
                if (accountChecked != isLogin) {
                    accountChecked = isLogin;
                    refreshTemplates();
                }
            }
        });
    }

    @Override
    protected void showEmptyPage() {
        // Shows placeholder variant 4 instead of the parent's empty page.
        showPlaceholder(4);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshTemplates() {
        // Returns without loading while the adapter or its item list is not ready.
        if (mAdapter == null || mAdapter.getFeedItems() == null) {
            return;
        }
        // Empties the shown items and redraws before asking the view model to load again with "3",
        // "", true and false.
        mAdapter.getFeedItems().clear();
        mAdapter.notifyDataSetChanged();
        mViewModel.loadFeedPage("3", "", true, false);
    }
}
