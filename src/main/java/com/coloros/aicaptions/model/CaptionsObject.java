/*
 * Per-key lists of caption items; merge folds another object's lists into this one by key,
 * appending to any list already present.
 */
package com.coloros.aicaptions.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptionsObject<TransformData> {

    private Map<String, List<TransformData>> captions = new HashMap<>();

    /**
     * Copies the map entries but not the lists, so the inner lists stay shared with the given map.
     */
    public CaptionsObject(Map<String, List<TransformData>> captions) {
        if (captions != null) {
            this.captions.putAll(captions);
        }
    }

    public Map<String, List<TransformData>> getCaptions() {
        return captions;
    }

    public void merge(CaptionsObject<TransformData> other) {
        for (Map.Entry<String, List<TransformData>> entry : other.getCaptions().entrySet()) {
            // An absent key takes over other's list object itself, so a later merge appends into
            // that list: merging {a:[1]} and then {a:[2]} leaves the first other's list as [1,2].
            List<TransformData> value = captions.get(entry.getKey());
            if (value == null) {
                captions.put(entry.getKey(), entry.getValue());
            } else {
                value.addAll(entry.getValue());
            }
        }
    }
}
