/*
 * Adds a search type and a search word to the shared title model so a title can carry the query it
 * belongs to. Both fields are set only through the setters. toString prints the inherited title
 * and summary values and these two, one per line.
 */
package com.coloros.videoeditor.template.search.struct;

import com.coloros.common.data.CommonTitleVO;

/**
 * 声明标题类型及相关信息，扩展 CommonTitleVO新增搜索参数字段
 */
public class SearchTitleVO extends CommonTitleVO {
    private String searchType;
    private String searchWord;

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    @Override
    public String toString() {
        return "SearchTitleVO{" + "mTitleString:" + getTitleString() + "\n" +
                "mRightSummaryString:" + getRightSummaryString() + "\n" +
                "mRightSummaryImageId:" + getRightSummaryImageId() + "\n" +
                "mSearchType:" + searchType + "\n" +
                "mSearchWord:" + searchWord + "\n" +
                '}';
    }
}
