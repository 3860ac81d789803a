// Stand-in for the phone maker's card-engine helper SDK (com.oplus.smartenginehelper, not served by any
// registry): collects what a card's views should show (text, visibility, image, tap), by view id, for the
// card host to render. There is no card host here; the values are kept and can be read back.
package com.oplus.smartenginehelper.dsl;

import com.oplus.smartenginehelper.entity.ClickEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DSLCoder {
    private final Map<String, Map<String, Object>> views = new LinkedHashMap<>();

    private Map<String, Object> view(String viewId) {
        Map<String, Object> properties = views.get(viewId);
        if (properties == null) {
            properties = new LinkedHashMap<>();
            views.put(viewId, properties);
        }
        return properties;
    }

    public DSLCoder setVisibility(String viewId, int visibility) {
        view(viewId).put("visibility", visibility);
        return this;
    }

    public DSLCoder setTextViewText(String viewId, String text) {
        view(viewId).put("text", text);
        return this;
    }

    /** The image shown by the view, from a content or file uri. */
    public DSLCoder setImageViewUri(String viewId, String uri) {
        view(viewId).put("imageUri", uri);
        return this;
    }

    public DSLCoder setOnClick(String viewId, ClickEntity clickEntity) {
        view(viewId).put("onClick", clickEntity);
        return this;
    }

    /** A property set on the view, or null. */
    public Object get(String viewId, String property) {
        Map<String, Object> properties = views.get(viewId);
        return properties == null ? null : properties.get(property);
    }

    public Map<String, Map<String, Object>> getViews() {
        return views;
    }
}
