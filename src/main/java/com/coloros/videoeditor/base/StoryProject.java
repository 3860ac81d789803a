/*
 * Editor project that adds a show date, serialized under the showDate key.
 */
package com.coloros.videoeditor.base;

import com.google.gson.annotations.SerializedName;

public class StoryProject extends EditorProject {

    @SerializedName("showDate")
    private long showDate;


}
