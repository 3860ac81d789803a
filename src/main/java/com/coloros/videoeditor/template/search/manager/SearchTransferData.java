/*
 * Converts parsed search responses into the ordered list of typed items held in dataList.
 * transferAssociationData turns related words into items, while dealSearchData extracts the card
 * and video sections from a SearchResponseData, parses each into its typed class and passes them
 * to transferSearchData, which lays them out according to the from value given to the constructor.
 * Both public entry points return 2 for success, 0 for no data and 1 for failure, and both
 * transfer methods clear dataList before refilling it. keyword is read during the transfer, so set
 * it beforehand for titles and footers to carry the search word.
 */
package com.coloros.videoeditor.template.search.manager;

import android.text.SpannableString;

import com.coloros.common.R;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.search.data.SearchAssociationData;
import com.coloros.videoeditor.template.search.data.SearchFeedVoData;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoData;
import com.coloros.videoeditor.template.search.data.SearchSpecialVoListData;
import com.coloros.videoeditor.template.search.data.SearchTitleData;
import com.coloros.videoeditor.template.search.data.base.SearchBaseData;
import com.coloros.videoeditor.template.search.data.service.SearchAssociationServiceData;
import com.coloros.videoeditor.template.search.data.service.SearchFeedCardServiceData;
import com.coloros.videoeditor.template.search.data.service.SearchServiceData;
import com.coloros.videoeditor.template.search.data.service.SearchVideoServiceData;
import com.coloros.videoeditor.template.search.request.SearchResponseData;
import com.coloros.videoeditor.template.search.struct.SearchTitleVO;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：搜索结果数据转换器
 */

public class SearchTransferData {
    private static final String TAG = "SearchTransferData";

    /**
     * 数据来自哪里，详细，搜索页？
     */
    private String from;

    /**
     * 转换后的数据
     */
    private List<SearchBaseData> dataList;

    /**
     * 词组
     */
    private List<String> wordList;

    /**
     * 关键字
     */
    private String keyword;

    /**
     * dataList is created here and never reassigned, so getDataList never returns null.
     */
    public SearchTransferData(String from) {
        this.from = from;
        this.dataList = new ArrayList<>();
        this.wordList = new ArrayList<>();
    }

    /**
     * Returns the live internal list, so a caller holding it sees it cleared and refilled by each
     * later transfer.
     */
    public List<SearchBaseData> getDataList() {
        return dataList;
    }

    public void setWordList(List<String> wordList) {
        this.wordList = wordList;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 处理关联搜索
     *
     * @param responseData 网络返回数据
     * @return 处理结果：2 成功，0 无数据，1 失败
     */
    public int transferAssociationData(SearchAssociationServiceData responseData) {
        // Clearing first means a failure or empty answer leaves the list empty instead of showing
        // words from an earlier query.
        dataList.clear();

        if (null == responseData) {
            return 1;
        }

        List<String> responseDataList = responseData.getDataList();
        // Gson leaves the field null when the JSON lacks associationalWordList; that counts as a
        // failure, unlike an empty list.
        if (null == responseDataList) {
            return 1;
        }

        if (responseDataList.size() == 0) {
            return 0;
        }

        List<SearchAssociationData> associationDataList = new ArrayList<>();
        // Each word becomes a type 9 item with its text held as a SpannableString; items are
        // collected first and appended in one call.
        for (int i = 0; i < responseDataList.size(); i++) {
            SearchAssociationData associationData = new SearchAssociationData(9,
                    new SpannableString(responseDataList.get(i)));
            associationDataList.add(associationData);

        }
        dataList.addAll(associationDataList);
        return 2;
    }

    /**
     * 处理搜索结果
     *
     * @param responseData 网络返回数据
     * @return 处理结果：2 成功，0 无数据，1 失败
     */
    public int dealSearchData(SearchResponseData responseData) {
        Debugger.logDebug(TAG, "dealSearchData(), start");
        // This early return does not clear dataList, so the previous result is kept.
        if (null == responseData) {
            Debugger.logDebug(TAG, "dealSearchData(), responseData is null");
            return 1;
        }
        HashMap<String, SearchServiceData> dataMap = new HashMap<>();
        try {
            // The result object is serialized back to JSON text and reparsed so the card and video
            // sections can each be handed to Gson as a separate string.
            JSONObject jsonObject = new JSONObject(JsonUtil.toJson(responseData.getResult()));
            if (jsonObject.has("card")) {
                Debugger.logDebug(TAG, "analyse card");
                JSONObject cardObj = jsonObject.getJSONObject("card");
                // The map key is getType(), which returns card, the same key this check uses and
                // transferSearchData switches on; the video section below works the same way with
                // video.
                SearchFeedCardServiceData cardServiceData = new Gson().fromJson(String.valueOf(cardObj),
                        SearchFeedCardServiceData.class);
                dataMap.put(cardServiceData.getType(), cardServiceData);

            }

            if (jsonObject.has("video")) {
                Debugger.logDebug(TAG, "analyse video");
                JSONObject videoObj = jsonObject.getJSONObject("video");
                SearchVideoServiceData videoServiceData = new Gson().fromJson(String.valueOf(videoObj),
                        SearchVideoServiceData.class);
                dataMap.put(videoServiceData.getType(), videoServiceData);
            }


        } catch (Exception e) {
            // Any JSON or Gson failure in either section aborts the whole call with 1, even when
            // the other section parsed.
            Debugger.logError(TAG, "dealSearchData(), error:" + e.getMessage());
            return 1;
        }

        // Reached when the result has neither a card nor a video key.
        if (dataMap.isEmpty()) {
            Debugger.logDebug(TAG, "dealSearchData(), searchVOMap is empty");
            return 0;
        }

        return transferSearchData(dataMap);
    }

    /**
     * 原始数据转为UI层可以渲染的Item数据
     *
     * @param dataMap key 是类型（card，video），value 是数据
     * @return 处理结果：2 成功，0 无数据
     */
    private int transferSearchData(Map<String, SearchServiceData> dataMap) {
        Debugger.logDebug(TAG, "transferSearchData(), begin");
        // dataMap is a HashMap, so card and video may be visited in either order; the layout below
        // copes by inserting card headers at index 0 and renumbering video positions at the end.
        dataList.clear();
        for (String key : dataMap.keySet()) {
            if ("card".equals(key)) {
                Debugger.logDebug(TAG, "transferSearchData(), begin card");
                // 处理card
                SearchFeedCardServiceData feedCardServiceData = (SearchFeedCardServiceData) dataMap.
                        get(key);
                if (null == feedCardServiceData) {
                    Debugger.logDebug(TAG,
                            "transferSearchData(), card, searchFeedCardServiceData is null");
                    continue;
                }

                List<SpecialTopicVO> feedCardList = feedCardServiceData.getDataList();
                if (null == feedCardList || feedCardList.isEmpty()) {
                    Debugger.logDebug(TAG, "transferSearchData(), card, list is null or empty");
                    continue;
                }
                Debugger.logDebug(TAG, "transferSearchData(), card, feed card list size:"
                        + feedCardList.size() + "from:" + from);
                // Only the three from values checked here add card items; with any other value the
                // card section is dropped.
                if ("request_from_search_result".equals(from)) {
                    SearchSpecialVoListData specialListData = new SearchSpecialVoListData
                            (10,
                                    feedCardList);
                    // One type 10 item carries all topics, with the section key as header and the
                    // keyword as footer; its position 1 and the title's position 0 match where
                    // they end up.
                    specialListData.setPosition(1);
                    specialListData.setHeaderTitle(key);
                    specialListData.setFooterText(getKeyword());
                    // Both this list and the title below are inserted at index 0, title last, so
                    // they land at indices 0 and 1 ahead of any video items already added.
                    dataList.add(0, specialListData);

                    // 处理某一类型的title
                    SearchTitleVO searchTitleVO = new SearchTitleVO();
                    // 专题超过6个时显示右侧“更多”箭头
                    if (feedCardList.size() > 6) {
                        searchTitleVO.setRightSummaryString(R.string.more);
                        searchTitleVO.setRightSummaryImageId(R.drawable.search_more_arrow);
                    }
                    searchTitleVO.setTitleString(R.string.template_collection);
                    searchTitleVO.setSearchType(key);
                    searchTitleVO.setSearchWord(getKeyword());
                    SearchTitleData searchTitleData = new SearchTitleData(8, searchTitleVO);
                    searchTitleData.setPosition(0);
                    dataList.add(0, searchTitleData);

                } else if ("request_from_search_detail".equals(from)
                        || "request_from_main_special".equals(from)) {
                    // Here each topic becomes its own type 12 item appended at the end, positioned
                    // at its insertion index and labelled with the topic id as text.
                    for (int i = 0; i < feedCardList.size(); i++) {
                        SpecialTopicVO specialTopicVO = feedCardList.get(i);
                        SearchSpecialVoData searchSpecialVoData = new SearchSpecialVoData(12,
                                specialTopicVO);
                        searchSpecialVoData.setPosition(dataList.size());
                        searchSpecialVoData.setLabel(String.valueOf(specialTopicVO.getSpecialTopicId()));
                        dataList.add(searchSpecialVoData);

                    }
                }
                Debugger.logDebug(TAG, "transferSearchData(), end card");
            } else if ("video".equals(key)) {
                Debugger.logDebug(TAG, "transferSearchData(), begin video");
                // 处理video
                SearchVideoServiceData videoFeedVOSearchVO = (SearchVideoServiceData) dataMap.
                        get(key);
                if (null == videoFeedVOSearchVO) {
                    Debugger.logDebug(TAG, "transferSearchData(), video, videoFeedVOSearchVO is null");
                    continue;
                }

                List<VideoFeedVO> feedVoList = videoFeedVOSearchVO.getDataList();
                if (null == feedVoList || feedVoList.isEmpty()) {
                    Debugger.logDebug(TAG, "transferSearchData(), video, list is null or empty");
                    continue;
                }
                Debugger.logDebug(TAG, "transferSearchData(), feed vo list size:" + feedVoList.size());

                List<SearchBaseData> videoList = new ArrayList<>();
                for (int i = 0; i < feedVoList.size(); i++) {
                    VideoFeedVO feedVO = feedVoList.get(i);
                    // The aspect-ratio index is used as the item type and is also written back
                    // onto the VO, so the caller's object is changed.
                    int viewType = TemplateUtil.getAspectRatioIndex(feedVO.getVideoWidth(),
                            feedVO.getVideoHeight());
                    feedVO.setViewType(viewType);
                    SearchFeedVoData searchFeedVoData = new SearchFeedVoData(viewType, feedVO);
                    searchFeedVoData.setLabel(feedVO.getFeedId());
                    // dataList.size() is fixed during this loop, so this is the index the item
                    // holds after addAll; with 2 items already present, the third video (i = 2)
                    // gets position 4.
                    searchFeedVoData.setPosition(dataList.size() + i);
                    videoList.add(searchFeedVoData);
                }

                if (!videoList.isEmpty()) {
                    dataList.addAll(videoList);
                }
                Debugger.logDebug(TAG, "transferSearchData(), end video");
            }

        }

        // This also happens when only card data arrived and from matched none of the handled
        // values.
        if (dataList.isEmpty()) {
            // 没有解析到数据
            Debugger.logDebug(TAG, "transferSearchData(), mSearchBaseDataList is empty ");
            return 0;
        }

        // 如果第一条是标题，说明是专题+快报
        if (8 == dataList.get(0).getType() && dataList.size() > 2) {
            // In the search-result layout, a type 8 title first with more than 2 items means
            // videos follow the card title at 0 and list at 1, so a second title for the video
            // section goes in at index 2 between them.
            SearchTitleVO wordTitleVO = new SearchTitleVO();
            wordTitleVO.setTitleString(R.string.template_word);
            wordTitleVO.setSearchType("video");
            wordTitleVO.setSearchWord(getKeyword());
            SearchTitleData wordTitleData = new SearchTitleData(8, wordTitleVO);
            wordTitleData.setPosition(dataList.size());
            dataList.add(2, wordTitleData);
        }

        // Video positions are reset to their final index because inserts at 0 and 2 shift them:
        // title, list, video, video becomes title, list, word title, video, video, moving the
        // videos from 2 and 3 to 3 and 4.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i) instanceof SearchFeedVoData) {
                ((SearchFeedVoData) dataList.get(i)).setPosition(i);
            }
        }

        Debugger.logDebug(TAG, "transferSearchData(), success. size:" + dataList.size());
        return 2;
    }


}
