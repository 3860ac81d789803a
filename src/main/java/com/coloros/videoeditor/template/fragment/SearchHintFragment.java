/*
 * Builds the search hint screen: a horizontal row of saved search-history chips and a list of hot
 * words fetched from TemplateRepository. onViewCreated loads the history through SearchHistoryData
 * and renders it, then starts the hot-word request, whose result is laid out on the main thread
 * two words per row, or four when the device is unfolded. Clicks on a hot word open its deep link
 * if it has one; otherwise they go, like history clicks, to the OnSearchItemClickListener, and
 * every click is reported through trackClick with a search type. refreshHistory and showHotWords
 * both set hotText's top margin from whether the history section is visible. addHistory and the
 * clear button rely on historyData, which exists only after onViewCreated.
 */
package com.coloros.videoeditor.template.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.FolderConstants;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.repository.TemplateRepository;
import com.coloros.videoeditor.template.search.data.SearchHistoryData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.request.HotWordVO;
import com.coloros.videoeditor.template.search.request.SearchHotResponseData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * search hint fragment
 *
 */
public class SearchHintFragment extends SearchBaseFragment implements View.OnClickListener {

    /**
     * Log tag for the error and debug messages below.
     */
    private static final String TAG = "SearchHintFragment";
    /**
     * history title text
     */
    private SuitableSizeG2TextView historyText;

    /**
     * hot word Text
     */
    private SuitableSizeG2TextView hotText;

    /**
     * history clean button
     */
    private ImageView historyClean;

    /**
     * history list
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * history view
     */
    private ArrayList<SuitableSizeG2TextView> historyViews = new ArrayList<>();

    /**
     * Stays null until setOnSearchItemClickListener is called; while it is null, history clicks
     * and hot-word clicks without a link are still tracked but start no search.
     */
    private OnSearchItemClickListener itemClickListener;

    /**
     * Container whose whole content is replaced each time refreshHistory runs.
     */
    private LinearLayout historyLayout;

    /**
     * hot word layout
     */
    private LinearLayout hotLayout;

    /**
     * Created in onViewCreated, so addHistory and onClick need the view to exist first.
     */
    private SearchHistoryData historyData;

    /**
     * pending hot word request
     */
    private Disposable hotWordDisposable;

    /**
     * The layout is inflated with no parent, as in the other search fragments.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return View.inflate(this.getContext(), R.layout.search_hint_fragment_layout, null);
    }

    /**
     * The order matters: initViews must find the views before refreshHistory uses them.
     * refreshHistory sets historyClean's visibility, which showHotWords later reads when the
     * asynchronous hot-word result arrives.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Init view
        initViews(view);

        // historyData starts from the current list; the loaded history then replaces historyList
        // and is passed back to historyData.
        historyData = new SearchHistoryData(historyList);
        historyList = historyData.loadHistory();
        historyData.setHistoryList(historyList);
        refreshHistory();
        fetchHotWords();
    }

    /**
     * Only the clear button is wired here; history and hot-word listeners are attached as their
     * rows are built.
     */
    private void initViews(View view) {
        historyLayout = view.findViewById(R.id.search_history_layout);
        hotLayout = view.findViewById(R.id.search_hot_layout);
        historyClean = view.findViewById(R.id.search_history_clean);
        historyText = view.findViewById(R.id.search_history_text);
        hotText = view.findViewById(R.id.search_hot_text);
        historyClean.setOnClickListener(this);
    }

    /**
     * The response is observed on the main thread because showHotWords changes views. Errors are
     * only logged, so the hot-word section is left untouched. The Disposable is kept so
     * onDestroyView can cancel a request that is still pending.
     */
    private void fetchHotWords() {
        TemplateRepository repository = TemplateRepository.getInstance();

        hotWordDisposable = repository.fetchHotSearch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<SearchHotResponseData>() {
                            @Override
                            public void accept(SearchHotResponseData responseData)
                                    throws Exception {
                                if (responseData != null) {
                                    showHotWords(responseData);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Debugger.logError(TAG,
                                        "getHotSearchResult error=" + throwable.getMessage());
                            }
                        });
    }

    /**
     * Builds one inflated row per group of listSize words. Folded, 5 words give rows starting at i
     * = 0, 2 and 4, with the last row holding one word. Unfolded, they give rows at i = 0 and 4.
     * In a four-word row, item i goes to the left view, i+1 to left_2, i+2 to right and i+3 to
     * right_2. In a two-word row, item i+1 goes straight to the right view.
     */
    private void showHotWords(SearchHotResponseData responseData) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same rule as refreshHistory: a larger top margin when the history section with
        // its clean button is visible, 20dp otherwise.
        if (historyClean.getVisibility() == View.VISIBLE) {
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_118_67);
        } else {
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_20);
        }
        lp.leftMargin = (int) getResources().getDimension(R.dimen.dp_15);
        hotText.setLayoutParams(lp);

        // The margin is applied even when the list turns out to be null and nothing else is shown.
        List<HotWordVO> data = responseData.getHotWordList();
        if (data == null) {
            return;
        }

        final int dataSize = data.size();
        if (dataSize > 0) {
            hotText.setVisibility(View.VISIBLE);
            // listSize is also the loop step, so each row consumes exactly the words it can show.
            int listSize = 2;
            if (FolderConstants.isUnfolded()) {
                listSize = 4;
            }
            for (int i = 0; i < dataSize; i = i + listSize) {
                View view =
                        LayoutInflater.from(this.getContext())
                                .inflate(R.layout.search_hot_list_layout, null);

                SuitableSizeG2TextView hotWord1 = view.findViewById(R.id.hot_text_left);
                SuitableSizeG2TextView hotLabel1 = view.findViewById(R.id.hot_text_left_label);
                SuitableSizeG2TextView hotWord2 = view.findViewById(R.id.hot_text_right);
                SuitableSizeG2TextView hotLabel2 = view.findViewById(R.id.hot_text_right_label);

                // The second left and right views may be absent from the row layout, so every use
                // of them below is null-checked.
                SuitableSizeG2TextView hotWord12 = view.findViewById(R.id.hot_text_left_2);
                SuitableSizeG2TextView hotLabel12 = view.findViewById(R.id.hot_text_left_label_2);
                SuitableSizeG2TextView hotWord22 = view.findViewById(R.id.hot_text_right_2);
                SuitableSizeG2TextView hotLabel22 = view.findViewById(R.id.hot_text_right_label_2);

                String hotWordText1 = data.get(i).getHotWord();
                // The first hot word of the list becomes the search box hint; the context is cast
                // to SearchActivity for this.
                if (i == 0 && !TextUtil.isEmpty(hotWordText1)) {
                    ((SearchActivity) this.getContext()).setHintWord(hotWordText1);
                }

                String hotLabelText1 = data.get(i).getHotLabel();
                String hotWordUrl1 = data.get(i).getLinkUrl();

                // Slots default to null, so a short last row leaves the unused views without text,
                // and limitTextWidth hides their labels.
                String hotWordText2 = null;
                String hotWordUrl2 = null;
                String hotLabelText2 = null;

                String hotWordText3 = null;
                String hotWordUrl3 = null;
                String hotLabelText3 = null;

                String hotWordText4 = null;
                String hotWordUrl4 = null;
                String hotLabelText4 = null;
                // Each bound check makes sure item i+1, i+2 or i+3 exists before it is read. With
                // 6 words unfolded, the row at i = 4 fills only the slots for items 4 and 5.
                if (i < dataSize - 1) {
                    if (listSize == 2) {
                        hotWordText3 = data.get(i + 1).getHotWord();
                        hotLabelText3 = data.get(i + 1).getHotLabel();
                        hotWordUrl3 = data.get(i + 1).getLinkUrl();
                    } else {
                        hotWordText2 = data.get(i + 1).getHotWord();
                        hotLabelText2 = data.get(i + 1).getHotLabel();
                        hotWordUrl2 = data.get(i + 1).getLinkUrl();

                        if (i < dataSize - 2) {
                            hotWordText3 = data.get(i + 2).getHotWord();
                            hotLabelText3 = data.get(i + 2).getHotLabel();
                            hotWordUrl3 = data.get(i + 2).getLinkUrl();
                        }
                        if (i < dataSize - 3) {
                            hotWordText4 = data.get(i + 3).getHotWord();
                            hotLabelText4 = data.get(i + 3).getHotLabel();
                            hotWordUrl4 = data.get(i + 3).getLinkUrl();
                        }
                    }
                }

                // Text is set before limitTextWidth so that each label shows its final text when
                // it is measured.
                hotWord1.setText(hotWordText1);
                hotLabel1.setText(hotLabelText1);
                if (hotWord12 != null && hotLabel12 != null) {
                    hotWord12.setText(hotWordText2);
                    hotLabel12.setText(hotLabelText2);
                    limitTextWidth(hotWord12, hotLabel12, hotWordText2, hotLabelText2);
                }
                hotWord2.setText(hotWordText3);
                hotLabel2.setText(hotLabelText3);
                if (hotWord22 != null && hotLabel22 != null) {
                    hotWord22.setText(hotWordText4);
                    hotLabel22.setText(hotLabelText4);
                    limitTextWidth(hotWord22, hotLabel22, hotWordText4, hotLabelText4);
                }

                limitTextWidth(hotWord1, hotLabel1, hotWordText1, hotLabelText1);
                limitTextWidth(hotWord2, hotLabel2, hotWordText3, hotLabelText3);

                // Listeners are attached only to slots that show a word or a label, so empty slots
                // do nothing when tapped.
                if (!TextUtil.isEmpty(hotWordText1) || !TextUtil.isEmpty(hotLabelText1)) {
                    hotWord1.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSearchWordClick(hotWordUrl1, hotWordText1);
                                }
                            });

                    hotLabel1.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSearchWordClick(hotWordUrl1, hotWordText1);
                                }
                            });
                }

                if (!TextUtil.isEmpty(hotWordText2) || !TextUtil.isEmpty(hotLabelText2)) {
                    // These locals are reassigned above, so they are not effectively final and
                    // cannot be captured by the anonymous listener; final copies are captured
                    // instead. hotWordText1 and hotWordUrl1 are assigned once and are used
                    // directly.
                    final String url2 = hotWordUrl2;
                    final String text2 = hotWordText2;
                    if (hotWord12 != null) {
                        hotWord12.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSearchWordClick(url2, text2);
                                    }
                                });
                    }
                    if (hotLabel12 != null) {
                        hotLabel12.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSearchWordClick(url2, text2);
                                    }
                                });
                    }
                }

                if (!TextUtil.isEmpty(hotWordText3) || !TextUtil.isEmpty(hotLabelText3)) {
                    final String url3 = hotWordUrl3;
                    final String text3 = hotWordText3;
                    hotWord2.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSearchWordClick(url3, text3);
                                }
                            });
                    hotLabel2.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onSearchWordClick(url3, text3);
                                }
                            });
                }

                if (!TextUtil.isEmpty(hotWordText4) || !TextUtil.isEmpty(hotLabelText4)) {
                    final String url4 = hotWordUrl4;
                    final String text4 = hotWordText4;
                    if (hotWord22 != null) {
                        hotWord22.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSearchWordClick(url4, text4);
                                    }
                                });
                    }
                    if (hotLabel22 != null) {
                        hotLabel22.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSearchWordClick(url4, text4);
                                    }
                                });
                    }
                }
                // Each finished row is appended below the ones already in hotLayout.
                hotLayout.addView(view);
            }
        }
    }

    /**
     * A non-empty link takes priority over starting a search. The click is tracked with search
     * type "3" in both cases, using the hot-word text as the keyword.
     */
    private void onSearchWordClick(String url, String hotWordText) {
        if (!TextUtil.isEmpty(url)) {
            openDeepLink(url);
        } else {
            if (itemClickListener != null) {
                itemClickListener.onSearchItemClick(hotWordText);
            }
        }
        String itemId = "search";
        String clickSortName = "";
        String sortName = "";
        String searchKeyword = hotWordText;
        String searchType = "3";
        trackClick(itemId, clickSortName, sortName, searchKeyword, searchType);
    }

    /**
     * Hides the label when either the word or the label is empty, and skips the width cap.
     * Otherwise it measures the label with no constraints and caps the word at dp_154_33 minus the
     * label width minus dp_10. For example, if those dimensions resolve to 463px and 30px and the
     * label measures 60px, the word's max width becomes 373px.
     */
    private void limitTextWidth(SuitableSizeG2TextView hotWord, SuitableSizeG2TextView hotLabel,
                                String hotWordText, String hotLabelText) {
        if (TextUtil.isEmpty(hotLabelText) || TextUtil.isEmpty(hotWordText)) {
            hotLabel.setVisibility(View.GONE);
            return;
        }

        hotLabel.setVisibility(View.VISIBLE);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        hotLabel.measure(w, h);
        int labelTextWidth = hotLabel.getMeasuredWidth();
        hotWord.setMaxWidth(
                (int) (getResources().getDimension(R.dimen.dp_154_33) - labelTextWidth
                        - getResources().getDimension(R.dimen.dp_10)));
    }

    /**
     * Without a network connection it only shows a toast. One fixed value routes through ARouter
     * to the template operation screen. Any other link is opened through BridgeDeeplinkUtil with
     * two extra flags, and its result code is only logged.
     */
    private void openDeepLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtils.isConnected(this.getContext()) == false) {
                ScreenUtils.showToast(this.getContext(), R.string.template_operation_no_network);
                return;
            }
            if (url.equals("enter_template_operation_activity")) {
                ARouter.getInstance().build("/TemplateOperation/activity").navigation();
                return;
            }
            Bundle bundle = new Bundle();
            // This flag is set to the inverse of SystemUtils.isOverseaUser().
            bundle.putBoolean("from_oversea_undertake_material_page",
                    !SystemUtils.isOverseaUser());
            bundle.putBoolean(
                    "not_return_to_main_activity",
                    true
            );
            int result = BridgeDeeplinkUtil.jumpUrl(url, this.getContext(), bundle);
            Debugger.logDebug(TAG, "openH5OrDeepLink, result:" + result);
        }
    }

    /**
     * Handles three cases. A null list hides the title and clean button, sets a 20dp margin and
     * returns without touching historyLayout. An empty list hides them too but still rebuilds the
     * container. A non-empty list shows them with the larger margin that showHotWords also uses.
     */
    private void refreshHistory() {
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (historyList == null) {
            historyText.setVisibility(View.GONE);
            historyClean.setVisibility(View.GONE);
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_20);
            hotText.setLayoutParams(lp);
            return;
        } else if (historyList.size() == 0) {
            historyText.setVisibility(View.GONE);
            historyClean.setVisibility(View.GONE);
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_20);
        } else {
            historyText.setVisibility(View.VISIBLE);
            historyClean.setVisibility(View.VISIBLE);
            lp.topMargin = (int) getResources().getDimension(R.dimen.dp_118_67);
        }
        lp.leftMargin = (int) getResources().getDimension(R.dimen.dp_15);
        hotText.setLayoutParams(lp);

        // A fresh row container is inflated each time and swapped in at the end, so earlier
        // history chips are discarded.
        View rootView =
                LayoutInflater.from(this.getContext())
                        .inflate(R.layout.search_history_list_layout, null);
        LinearLayout historyListItem;
        historyListItem = rootView.findViewById(R.id.history_list_item);
        RelativeLayout historyListLayout;
        historyListLayout = rootView.findViewById(R.id.search_history_list);
        final HorizontalScrollView scrollView =
                rootView.findViewById(R.id.history_list_scroll_view);

        for (int i = 0; i < historyList.size(); i++) {
            View view =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.search_history_item, null);
            final LinearLayout conditionLayout = view.findViewById(R.id.ll_condition);
            final SuitableSizeG2TextView conditionText = view.findViewById(R.id.tv_condition);
            conditionText.setTag(Integer.valueOf(i));
            final String keyword = historyList.get(i);
            conditionText.setText(keyword);
            conditionText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps that ClickUtil reports as too fast are ignored before any
                            // tracking or search happens.
                            if (ClickUtil.isFastClick()) {
                                Debugger.logDebug(TAG, "onClick() isDoubleClick");
                                return;
                            }
                            String itemId = "search";
                            String clickSortName = "";
                            String sortName = "";
                            String searchKeyword = keyword;
                            String searchType = "0";
                            trackClick(itemId, clickSortName, sortName, searchKeyword, searchType);
                            // The chip is scrolled into view only when a listener handled the
                            // click.
                            if (itemClickListener != null) {
                                itemClickListener.onSearchItemClick(keyword);

                                // A chip that is partly off screen is centred, for example after
                                // tapping one near the right edge.
                                if (!isInScreen(conditionLayout)) {
                                    scrollToItem(scrollView, conditionLayout);
                                }
                            }
                        }
                    });
            historyViews.add(conditionText);
            historyListItem.addView(view);
        }

        // Clearing first keeps exactly one history container in historyLayout.
        historyLayout.removeAllViews();
        historyLayout.addView(rootView);
    }

    /**
     * Delegates to the base class, which reloads the search word from the arguments when the
     * fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Cancelling here stops a late hot-word response from updating views that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (hotWordDisposable != null) {
            hotWordDisposable.dispose();
            hotWordDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Compares the view's window x position with the display width. With a width of 1080, a view
     * at x 1000 that is 120 wide leaves 80 ≤ 120 and counts as off screen, as does any view at x ≤
     * 0. With no activity it returns false.
     */
    private boolean isInScreen(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        WindowManager wm = activity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        int[] location = new int[2];

        view.getLocationInWindow(location);
        int viewX = location[0];

        boolean isInScreen = true;
        if (width - viewX <= view.getWidth() || viewX <= 0) {
            isInScreen = false;
        }

        return isInScreen;
    }

    /**
     * Posted so that it runs after the pending layout pass, when the item's position and width are
     * known. It scrolls so the item's centre sits mid-screen: an item at x 900 that is 200 wide on
     * a 1080-wide display has its centre at 1000 and scrolls to 460.
     */
    private void scrollToItem(final HorizontalScrollView scrollView, final LinearLayout item) {
        scrollView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        WindowManager wm = SearchHintFragment.this.getActivity().getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth();
                        int itemX = (int) item.getX();
                        int w = item.getWidth();
                        int viewX = itemX + w / 2;
                        scrollView.scrollTo(viewX - width / 2, 0);
                    }
                });
    }

    /**
     * Ignored with an error log when the fragment is not added. Words longer than 30 characters
     * are cut to their first 29. The history is saved, reloaded and redrawn only when historyData
     * reports the word as added.
     */
    public void addHistory(String word) {
        if (!isAdded()) {
            Debugger.logError(TAG, "updateHistorySearchList is not Added");
            return;
        }
        if (word.length() > 30) {
            word = word.substring(0, 29);
        }

        if (historyData.addHistory(word)) {
            historyData.saveHistory();
            historyList = historyData.loadHistory();
            refreshHistory();
        }
    }

    /**
     * Only the clean button uses this listener. It clears the stored history, redraws the empty
     * section and reports a "clear" click with empty search fields.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_history_clean) {
            historyData.clearHistory();
            historyList = historyData.loadHistory();
            refreshHistory();
            trackClick("clear", "", "", "", "");
        }
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The hint screen takes its data from history and hot words, not from the shared view model,
     * so results are ignored here.
     */
    @Override
    public void onResourceChanged(Resource<List<SearchBaseData>> baseDataResource) {

    }

    @Override
    public String getPageId() {
        return SearchHintFragment.class.getSimpleName();
    }

    /**
     * Appending hashCode gives each instance of the page its own key.
     */
    @Override
    public String getPageKey() {
        return getPageId() + "-" + hashCode();
    }

    /**
     * Lets the host report a search with a search type of its choosing, using the same fixed item
     * id and empty sort names as the other clicks.
     */
    public void trackSearch(String keyword, String searchType) {
        String itemId = "search";
        String clickSortName = "";
        String sortName = "";
        String searchKeyword = keyword;
        trackClick(itemId, clickSortName, sortName, searchKeyword, searchType);
    }

    /**
     * Implemented by the host to start a search for a tapped history chip or a hot word without a
     * link.
     */
    public interface OnSearchItemClickListener {
        /**
         * Click event of search
         *
         * @param word key word of search item
         */
        void onSearchItemClick(String word);
    }
}
