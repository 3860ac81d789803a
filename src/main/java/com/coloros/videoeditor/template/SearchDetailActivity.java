/*
 * Shows one SpecialDetailFragment, tagged "special_detail", for a search word, a search type and a
 * flag saying whether the screen was opened from the main special list. readIntent must run before
 * initContent, because the tool bar title and the fragment arguments both read those extras. The
 * tool bar is measured before the fragment is built so its height can go into the arguments.
 * onResume and onPause find the fragment by tag and call refreshData or initView on it when it
 * implements IFragment.
 */
package com.coloros.videoeditor.template;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.base.IFragment;
import com.coloros.common.ui.CommonToolBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.template.fragment.SpecialDetailFragment;

/**
 * SearchDetailActivity
 */
public class SearchDetailActivity extends BaseCommonActivity {

    /**
     * onDestroy removes every callback and message posted to this handler.
     */
    private Handler handler = new Handler();

    private String searchWord = "";
    private String searchType = "";

    private boolean fromMainSpecial;
    private FrameLayout frameLayout;

    private int toolBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_search_detail_layout);

        readIntent();

        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag("special_detail");

        if (detailFragment instanceof IFragment) {
            ((IFragment) detailFragment).refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Fragment detailFragment = getSupportFragmentManager().findFragmentByTag("special_detail");

        if (detailFragment instanceof IFragment) {
            ((IFragment) detailFragment).initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void readIntent() {
        // A missing extra makes getStringExtra return null, which replaces the empty-string
        // default.
        searchWord = getIntent().getStringExtra("intent_search_word");
        searchType = getIntent().getStringExtra("intent_search_type");
        fromMainSpecial = getIntent().getBooleanExtra("intent_main_special", false);
        Debugger.logDebug("SearchDetailActivity", "isFromMainSpecial:" + fromMainSpecial);
    }

    public void initContent() {
        setupToolBar();
        showSpecialDetail();
    }

    private void setupToolBar() {
        CommonToolBar mToolBar = findViewById(R.id.tool_bar);

        // The title depends on the origin flag: the all-collections title when opened from the
        // main special list, the relevant-collections title otherwise.
        if (fromMainSpecial) {
            mToolBar.setTitle(R.string.all_template_collection);
        } else {
            mToolBar.setTitle(R.string.relevant_template_collection);
        }
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolBar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        mToolBar.tintNavigationIconDrawable(getResources().getColor(R.color.white_85));
        mToolBar.applyTopMargin();
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Measuring with UNSPECIFIED specs before layout gives the natural height at once; the
        // margin from applyTopMargin is not part of that height.
        mToolBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        toolBarHeight = mToolBar.getMeasuredHeight();
    }

    private void showSpecialDetail() {
        frameLayout = findViewById(R.id.frame_layout);
        Bundle bundle = new Bundle();
        bundle.putString("intent_search_word", searchWord);
        bundle.putString("intent_search_type", searchType);
        bundle.putBoolean("intent_main_special", fromMainSpecial);

        /**
         * height of the tool bar
         */
        bundle.putInt("totalTabHeight", toolBarHeight);

        // The fragment is built before the tag check, so it is discarded whenever a tagged
        // fragment already exists.
        SpecialDetailFragment specialDetailFragment = new SpecialDetailFragment();
        specialDetailFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        // Returns when the manager already holds the fragment, for example after restoring a
        // recreated activity, so no second copy is added.
        if (fm.findFragmentByTag("special_detail") != null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.frame_layout, specialDetailFragment, "special_detail");
        /**
         * show the fragment
         */
        transaction.show(specialDetailFragment);

        // Allows state loss so the add does not throw if state was already saved.
        transaction.commitAllowingStateLoss();
    }

}
