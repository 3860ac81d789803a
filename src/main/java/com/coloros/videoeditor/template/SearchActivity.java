/*
 * Search screen that stacks three fragments in one frame: hints and history, suggested words while
 * typing, and results. showFragment shows the fragment whose tag matches and hides the others
 * listed, so one is visible at a time. Tool bar callbacks drive the flow: typing shows
 * suggestions, submitting or tapping a hint shows results, and back returns to hints or closes the
 * screen. searchType records how the last search started and is passed to trackSearch and
 * reportSearch.
 */
package com.coloros.videoeditor.template;

import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.base.BaseCommonActivity;
import com.coloros.common.ui.SearchToolBar;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.template.fragment.SearchAssociationFragment;
import com.coloros.videoeditor.template.fragment.SearchHintFragment;
import com.coloros.videoeditor.template.fragment.SearchResultFragment;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.TemplateStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Search activity
 */
public class SearchActivity extends BaseCommonActivity
        implements SearchToolBar.OnSearchToolBarClickListener, SearchHintFragment.OnSearchItemClickListener {
    /**
     * showFragment compares against these tags to decide which fragment to show.
     */
    public static final String TAG_SEARCH_HINT = "tag_search_hint";
    public static final String TAG_SEARCH_RESULT = "tag_search_result";
    public static final String TAG_SEARCH_ASSOCIATION = "tag_search_association";
    private static final String TAG = "SearchActivity";
    /**
     * argument key for the search word
     */
    private static final String KEY_SEARCH_WORD = "key_search_word";
    private SearchToolBar searchToolBar;
    private FrameLayout searchFrameLayout;
    private SearchHintFragment hintFragment;
    private SearchResultFragment resultFragment;
    private SearchAssociationFragment associationFragment;
    /**
     * Holds every fragment that showFragment toggles; a fragment missing from this list is never
     * shown or hidden by it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String searchType;
    private TemplateStatistics statistics;
    /**
     * Last text sent for suggestions, so onTextChange can skip a request when the text has not
     * changed.
     */
    private String lastSearchWord = "";
    /**
     * Set through setHintWord. onSearch searches this word when the typed text is empty.
     */
    private String hintWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * drop the saved fragment state so the fragments are created again
         */
        if (null != savedInstanceState) {
            // Clearing the saved fragment state before super.onCreate leaves the fragment manager
            // nothing to restore, so initFragments can add new fragments under the same tags.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), true);
        setContentView(R.layout.activity_search_layout);

        statistics = new TemplateStatistics(getClass().getSimpleName());
        // Statistics must exist before initFragments, because each fragment receives this object.
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());

        initViews();
        initFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * set up views
     */
    private void initViews() {
        /**
         * set up search tool bar
         */
        searchToolBar = findViewById(R.id.search_title_bar);
        searchToolBar.setOnSearchToolBarClickListener(this);
        searchFrameLayout = findViewById(R.id.search_frame_layout);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) searchToolBar.getLayoutParams();
        // Places the tool bar below the status bar. The top margin is the status bar height plus
        // the app bar margin, for example 72 + 24.5 = 96 px after the int cast drops the fraction.
        int statusBarHeight = WindowUtils.getStatusBarHeight(this);
        float marginStart = getResources().getDimension(R.dimen.common_app_bar_margin);
        params.topMargin = (int) (statusBarHeight + marginStart);
        searchToolBar.setLayoutParams(params);
    }

    /**
     * set up fragments
     */
    private void initFragments() {

        /**
         * init fragments
         */
        if (null == hintFragment) {
            hintFragment = new SearchHintFragment();
            hintFragment.setOnSearchItemClickListener(this);
            hintFragment.setStatistics(statistics);
        }
        if (null == resultFragment) {
            resultFragment = new SearchResultFragment();
            resultFragment.setStatistics(statistics);
        }
        if (null == associationFragment) {
            associationFragment = new SearchAssociationFragment();
            associationFragment.setStatistics(statistics);
        }

        // These contains checks stop the list from holding the same fragment twice if this method
        // runs again.
        if (!fragments.contains(hintFragment)) {
            fragments.add(hintFragment);
        }
        if (!fragments.contains(resultFragment)) {
            fragments.add(resultFragment);
        }
        if (!fragments.contains(associationFragment)) {
            fragments.add(associationFragment);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // All three fragments are added to one container up front and then shown or hidden, so
        // later switches never create them again.
        transaction.add(R.id.search_frame_layout, hintFragment, TAG_SEARCH_HINT);
        transaction.add(R.id.search_frame_layout, resultFragment, TAG_SEARCH_RESULT);
        transaction.add(R.id.search_frame_layout, associationFragment, TAG_SEARCH_ASSOCIATION);

        transaction.hide(resultFragment);
        transaction.hide(associationFragment);
        transaction.show(hintFragment);
        transaction.commit();
    }

    /**
     * show one fragment
     *
     * @param fragment shown fragment
     */
    private void showFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        for (Fragment listed : fragments) {
            // Each listed fragment must carry a tag from the add calls above, because getTag is
            // compared with equals.
            if (listed.getTag().equals(fragment.getTag())) {
                transaction.show(listed);
            } else {
                transaction.hide(listed);
            }
        }
        // Allowing state loss means a switch made after state is saved does not throw, but that
        // switch may be lost if the screen is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (!resultFragment.isHidden()) {
            resultFragment.areViewsMissing();
        }

        // Closes the screen only when hints are showing; otherwise back returns to hints.
        if (resultFragment.isHidden() && associationFragment.isHidden()) {
            // Cleared before the report, so the back click is sent with an empty search_type.
            searchType = "";
            /**
             * click back
             */
            reportSearch("back");
            super.onBackPressed();
        } else {
            /**
             * hide result fragment
             */
            showFragment(hintFragment);
            // Scrolls results to the top so the next search starts at the first item.
            resultFragment.scrollToPosition(0);
        }
    }

    @Override
    public void onSearch(String searchWord) {

        // Typed text is searched with type "2", and text made only of spaces does nothing. An
        // empty box falls back to hintWord with type "1". trackSearch runs in every case with the
        // word as passed, which can be empty, and with the searchType from before when nothing was
        // searched.
        if (!TextUtil.isEmpty(searchWord)) {
            if (searchWord.trim().length() > 0) {
                showSearchResult(searchWord);
                searchType = "2";
            }
        } else if (!TextUtil.isEmpty(hintWord)) {
            showSearchResult(hintWord);
            searchType = "1";
        }
        /**
         * track user's search behavior
         */
        hintFragment.trackSearch(searchWord, searchType);
    }

    @Override
    public void onBack() {
        onBackPressed();

    }

    @Override
    public void onTextChange(String content) {

        // Empty input clears lastSearchWord, returns to hints when they are hidden, and still
        // sends the empty text for suggestions.
        if (TextUtil.isEmpty(content)) {
            lastSearchWord = "";

            if (hintFragment.isHidden()) {
                showFragment(hintFragment);
            }

            associationFragment.requestAssociation(content);

        } else if (!content.equals(lastSearchWord)) {
            lastSearchWord = content;
            showAssociation(content);
        }
    }

    private void showAssociation(String inputContent) {      //搜索联想词
        // Switches only when the fragment is hidden, which avoids a transaction on every
        // keystroke.
        if (associationFragment.isHidden()) {
            showFragment(associationFragment);
        }
        associationFragment.setSearchWord(inputContent);
        associationFragment.requestAssociation(inputContent);
    }

    @Override
    public void onEditClick(String inputContent) {
        /**
         * show search association
         */
        if (!TextUtil.isEmpty(inputContent)) {
            showAssociation(inputContent);
        }
    }

    @Override
    public void onSearchItemClick(String word) {
        if (!TextUtil.isEmpty(word)) {
            // Hint and history taps search directly and leave searchType unchanged.
            showSearchResult(word);
        }
    }

    /**
     * Shows results for a keyword. It puts the keyword in the tool bar, hides the keyboard, shows
     * the results fragment and clears suggestions. It then passes the word to the results fragment
     * as an argument and through setSearchWord, clears old results, resets filters, toggles the
     * filter panel and starts a request.
     */
    public void showSearchResult(final String keyword) {
        searchToolBar.setEditText(keyword);
        Debugger.logDebug(TAG, "search word:" + keyword);
        searchToolBar.hideKeyboard();

        /**
         * show result fragment
         */
        if (resultFragment.isHidden()) {
            showFragment(resultFragment);
        }
        associationFragment.clearAssociation();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_WORD, keyword);
        resultFragment.setArguments(bundle);
        resultFragment.clearResults();
        /**
         * when show result fragment, restore filter list
         */
        resultFragment.resetFilterSelection();

        resultFragment.setSearchWord(keyword);
        resultFragment.toggleFilterPanel(true, false, false);
        resultFragment.requestSearch(true, keyword);

        // Adds the keyword to history 500 ms later, through a new Handler on the calling thread's
        // looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hintFragment.addHistory(keyword);
            }
        }, 500);
    }

    /**
     * Sets the word that onSearch falls back to and also shows it as the tool bar hint.
     */
    public void setHintWord(String hintWord) {
        this.hintWord = hintWord;
        searchToolBar.setHintWord(hintWord);
    }

    /**
     * Sends one "click" event with is_oper set to false, the given item id and the current
     * searchType.
     */
    public void reportSearch(String itemId) {
        StatisticsEvent event = statistics.createEvent("click");
        event.putParam("is_oper", "false");
        event.putParam("item_id", itemId);
        event.putParam("search_type", searchType);

        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

}
