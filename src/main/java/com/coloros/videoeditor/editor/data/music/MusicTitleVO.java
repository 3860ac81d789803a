/*
 * Adds an int type code to the title fields inherited from CommonTitleVO; toString joins it with
 * the inherited values through their getters.
 */
package com.coloros.videoeditor.editor.data.music;

import com.coloros.common.data.CommonTitleVO;

public class MusicTitleVO extends CommonTitleVO {
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MusicTitleVO{" +
                "mType=" + type +
                "\nmTitleString:" + getTitleString() +
                "\nmRightSummaryString:" + getRightSummaryString() +
                "\nmRightSummaryImageId:" + getRightSummaryImageId() +
                "\n}";
    }
}
