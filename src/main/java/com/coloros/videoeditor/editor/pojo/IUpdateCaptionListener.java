/*
 * Reports caption update progress, then the replacement text map and two id maps.
 */
package com.coloros.videoeditor.editor.pojo;

import java.util.Map;

public interface IUpdateCaptionListener {

    void onProgress(int progress);

    void onCaptionUpdated(Map<String, String> captionReplaceTextMap, Map<String, Integer> originIDs, Map<Integer, String> uuIDs);
}
