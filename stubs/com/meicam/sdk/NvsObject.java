/* Stand-in for the Meishe video engine's com.meicam.sdk.NvsObject (a renderer no registry serves):
 * the base of the engine's objects: it keeps the attachments the app sets. */
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsObject {
    private final Map<String, Object> mAttachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        mAttachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return mAttachments.get(key);
    }
}
