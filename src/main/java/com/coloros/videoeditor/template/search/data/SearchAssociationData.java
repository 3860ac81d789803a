/*
 * Wraps one SpannableString association entry as search data. The text lives in the base class's
 * data field, so setAssociationText changes what both getData and getSpannableString return.
 */
package com.coloros.videoeditor.template.search.data;

import android.text.SpannableString;

import com.coloros.videoeditor.template.search.data.base.SearchBaseData;

public class SearchAssociationData extends SearchBaseData {

    public SearchAssociationData(int type, SpannableString assocPaire) {
        super(type, assocPaire);
    }

    @Override
    public Object getData() {
        return getSpannableString();
    }

    public void setAssociationText(SpannableString associationText) {
        this.data = associationText;
    }

    public SpannableString getSpannableString() {
        return (SpannableString) data;
    }

}
