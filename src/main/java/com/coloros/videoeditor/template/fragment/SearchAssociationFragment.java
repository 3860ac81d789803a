/*
 * Shows the list of search suggestions for the current search word and colours every character of
 * that word wherever it appears in each suggestion. Results come from the base class's view-model
 * observer into onResourceChanged, go through highlightKeywords and highlightMatches, and are then
 * handed to the adapter. Tapping a suggestion asks SearchActivity to show results for it and
 * reports a click with search type "4".
 */
package com.coloros.videoeditor.template.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.SearchActivity;
import com.coloros.videoeditor.template.adapter.SearchRecyclerViewAdapter;
import com.coloros.videoeditor.template.search.data.SearchAssociationData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchAssociationViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Search association fragment
 *
 */
public class SearchAssociationFragment extends SearchBaseFragment
        implements SearchAssociationViewHolder.OnAssociationClickListener {

    /**
     * The Recycler view showing association list
     */
    private RecyclerView recyclerView;

    /**
     * Association list adapter
     */
    private SearchRecyclerViewAdapter adapter;

    /**
     * The Layout manager of recycler view
     */
    private LinearLayoutManager layoutManager;

    /**
     * Inflates without a parent, so the returned view is not attached to container here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return View.inflate(this.getContext(), R.layout.search_association_fragment_layout, null);
    }

    /**
     * super.onViewCreated must run to start observing the view model; the adapter is created right
     * after, and onResourceChanged needs it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.association_recycler);
        adapter = new SearchRecyclerViewAdapter(getContext());
        adapter.setAssociationClickListener(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * A SUCCESS with null data returns and leaves the list as it was; EMPTY and ERROR both clear
     * the list to its empty state.
     */
    @Override
    public void onResourceChanged(
            @NonNull Resource<List<SearchBaseData>> resource) {
        switch (resource.status) {
            case SUCCESS:
                List<SearchBaseData> data = resource.data;
                if (data == null) {
                    return;
                }
                // Highlighting changes the items of the same list in place before it reaches the
                // adapter.
                data = highlightKeywords(data);
                adapter.setData(data);
                break;
            case EMPTY:
                adapter.refreshEmptyState();
                break;
            case ERROR:
                adapter.refreshEmptyState();
                break;
            default:
                break;
        }
    }

    /**
     * Splits the search word into single characters, each a separate keyword, so "ab" colours
     * every 'a' and every 'b' independently, not only the pair. An empty word gives no keywords
     * and no highlighting.
     */
    private List<SearchBaseData> highlightKeywords(List<SearchBaseData> data) {
        char[] charArray = this.getSearchWord().toCharArray();
        List<String> list = new ArrayList<>();
        for (char value : charArray) {
            list.add(String.valueOf(value));
        }
        String[] keywords = list.toArray(new String[list.size()]);
        if (keywords == null) {
            return data;
        }
        for (int i = 0; i < data.size(); i++) {
            SearchBaseData searchData = data.get(i);
            if (searchData instanceof SearchAssociationData) {
                // Association items are expected to carry a SpannableString as their data, so the
                // spans are set on that object.
                SpannableString spannableString = (SpannableString) searchData.getData();
                SpannableString span = highlightMatches(
                        getResources().getColor(R.color.search_association_color),
                        spannableString, keywords);
                ((SearchAssociationData) searchData).setAssociationText(span);
            }
        }
        return data;
    }

    /**
     * Set span to keywords
     *
     * @param color     string color
     * @param rawString raw string
     * @param keywords  string keywords
     * @return string after setting spans
     */
    public SpannableString highlightMatches(int color, SpannableString rawString,
                                            String[] keywords) {
        // Each keyword is compiled as a regex and every match in rawString gets its own foreground
        // span, so a character found three times gets three spans.
        try {
            for (int i = 0; i < keywords.length; i++) {
                // A keyword found in this set of regex metacharacters gets a leading backslash, so
                // '.' is matched literally instead of matching any character.
                String string = "^$()*+?.[\\{|";
                if (string.contains(keywords[i])) {
                    keywords[i] = "\\" + keywords[i];
                }
                Pattern pattern = Pattern.compile(keywords[i]);
                Matcher matcher = pattern.matcher(rawString);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    rawString.setSpan(foregroundColorSpan, start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // On any exception the spans already applied are kept and rawString is still returned.
            e.printStackTrace();
        }
        return rawString;
    }

    /**
     * Clear the association list
     */
    public void clearAssociation() {
        adapter.refreshEmptyState();
    }

    /**
     * The host activity must be a SearchActivity because of this cast.
     */
    @Override
    public void onAssociationClick(String keyword) {
        SearchActivity searchActivity = (SearchActivity) getActivity();
        searchActivity.showSearchResult(keyword);

        String itemId = "search";
        String clickSortName = "";
        String sortName = "";
        String searchType = "4";
        trackClick(itemId, clickSortName, sortName, keyword, searchType);
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public String getPageKey() {
        return null;
    }

}
