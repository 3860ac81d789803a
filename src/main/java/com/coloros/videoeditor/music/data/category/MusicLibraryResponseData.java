/*
 * The top-level music library response: Gson fills a category map, a recommended music map and a
 * template music map from the category, recommendMusic and templateMusic keys. Only the category
 * map has a setter, so the other two cannot be changed after parsing. Each part is printed through
 * its own toString.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.coloros.videoeditor.editor.data.music.MusicMapRecommend;
import com.coloros.videoeditor.editor.data.music.MusicMapTemplate;
import com.google.gson.annotations.SerializedName;

public class MusicLibraryResponseData {

    /**
     * music category map list
     */
    @SerializedName("category")
    private MusicMapCategory category;

    @SerializedName("recommendMusic")
    private MusicMapRecommend recommendMusic;

    @SerializedName("templateMusic")
    private MusicMapTemplate templateMusic;


    public MusicMapCategory getCategory() {
        return category;
    }

    public void setCategory(MusicMapCategory category) {
        this.category = category;
    }

    public MusicMapRecommend getRecommendMusic() {
        return recommendMusic;
    }

    public MusicMapTemplate getTemplateMusic() {
        return templateMusic;
    }

    /**
     * The labels mMusicCategoryMap, mMusicRecommendMap and mMusicTemplateMap differ from the field
     * names, so match log output by these labels.
     */
    @Override
    public String toString() {
        return "MusicLibraryResponseData{" +
                "mMusicCategoryMap=" + category +
                ", mMusicRecommendMap=" + recommendMusic +
                ", mMusicTemplateMap=" + templateMusic +
                '}';
    }
}
