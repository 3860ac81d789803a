/*
 * A Serializable holder for the music category map alone, filled from the category key and read or
 * replaced through a getter and a setter.
 */
package com.coloros.videoeditor.music.data.category;

import com.coloros.videoeditor.editor.data.music.MusicMapCategory;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OverseaMusicLibraryBean implements Serializable {

    /**
     * music category map list
     */
    @SerializedName("category")
    private MusicMapCategory mMusicMapCategory;

    public MusicMapCategory getMusicMapCategory() {
        return mMusicMapCategory;
    }

    public void setMusicMapCategory(MusicMapCategory musicMapCategory) {
        mMusicMapCategory = musicMapCategory;
    }

    /**
     * Prints under the class name MusicLibraryResponseData and the label mMusicCategoryMap, so in
     * logs its output cannot be told apart by name from that class.
     */
    @Override
    public String toString() {
        return "MusicLibraryResponseData{" +
                "mMusicCategoryMap=" + mMusicMapCategory +
                '}';
    }
}
