/*
 * Gson-mapped response section holding related search words, read from the associationalWordList
 * JSON field and tagged with the fixed type key association.
 */
package com.coloros.videoeditor.template.search.data.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：相关词
 */

public class SearchAssociationServiceData extends SearchServiceData<String> {
    @SerializedName("associationalWordList")
    private List<String> associationWords;

    @Override
    public String getType() {
        return "association";
    }

    @Override
    public List<String> getDataList() {
        // Null when the JSON lacked the field, which transferAssociationData treats as a failure.
        return associationWords;
    }

    @Override
    public String toString() {
        return "SearchAssociationResponseData{"
                + "mAssociationWordlist=" + associationWords
                + '}';
    }
}
