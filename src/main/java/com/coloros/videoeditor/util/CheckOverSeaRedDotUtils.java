/*
 * Decides red-dot badges on the template screens from server counts and locally stored click
 * records. isTemplateMoreRedDotNeeded compares a stored version string with the bean's flag.
 * getUnclickedRedDotCount subtracts the sizes of tabs whose clicked version still matches, and
 * prunes stored records for tabs that no longer exist.
 */
package com.coloros.videoeditor.util;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.common.utils.VideoUtils;
import com.coloros.videoeditor.editor.pojo.RedDotNumberBean;
import com.coloros.videoeditor.template.pojo.RedDotClickMapBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckOverSeaRedDotUtils {
    public static boolean isTemplateMoreRedDotNeeded(Context context, RedDotNumberBean bean) {
        if (bean == null) {
            return false;
        }
        // An empty or missing stored version always shows the dot; otherwise the dot shows until
        // the stored version equals the bean's flag.
        String version = VideoUtils.getString(context, "pref_home_template_more_red_version", "");
        if (TextUtil.isEmpty(version)) {
            return true;
        } else {
            return !version.equals(bean.getFlag());
        }
    }

    public static int getUnclickedRedDotCount(Context context, RedDotNumberBean bean) {
        if (bean == null) {
            return 0;
        }
        // The stored JSON maps a tab id to a serialized RedDotClickMapBean, which holds the tab
        // version seen when the tab was clicked.
        String redDotIDJson = VideoUtils.getString(context, "pref_material_template_tab_tow_is_click", "");
        List<RedDotNumberBean.VideoLabelBean> newLabels = bean.getVideoLabels();
        // Example: count 10, labels a (size 3, flag v1) and b (size 4, flag v2), and stored
        // records for a with v1 and for c. The record for a matches, so 3 is subtracted; b has no
        // record; c is no longer among the labels. The result is 7, and c is removed from storage.
        int count = bean.getCount();
        if (redDotIDJson != null && newLabels != null) {
            Map<String, String> redDotMap = JsonUtil.fromJsonType(redDotIDJson, new TypeToken<HashMap<String, String>>() {
            });
            if (redDotMap != null) {
                ArrayList<String> ids = new ArrayList<>();
                Iterator<Map.Entry<String, String>> mapIterator = redDotMap.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (mapIterator.hasNext()) {
                    entry = mapIterator.next();
                    String id = entry.getKey();
                    boolean hasStillExisted = false;
                    for (int i = 0; i < newLabels.size(); i++) {
                        RedDotNumberBean.VideoLabelBean itemLabel = newLabels.get(i);
                        if (TextUtils.equals(id, itemLabel.getTabId())) {
                            RedDotClickMapBean redDotClickBean =
                                    JsonUtil.fromJsonType(entry.getValue(), new TypeToken<RedDotClickMapBean>() {
                                    });
                            if (redDotClickBean != null) {
                                String newItemFlag = itemLabel.getLabelVersionFlag();
                                // A tab whose version flag has changed since the click keeps its
                                // items in the count.
                                if (redDotClickBean.getTabVersionFalg().equals(newItemFlag)) {
                                    count -= itemLabel.getSize();
                                }
                            }
                            hasStillExisted = true;
                            break;
                        }
                    }
                    if (!hasStillExisted) {
                        ids.add(id);
                    }
                }
                // Stale ids are collected and removed after the loop, because removing from the
                // map while iterating its entry set would throw ConcurrentModificationException.
                // The map is written back only when something was removed.
                if (ids.size() > 0) {
                    for (String id : ids) {
                        redDotMap.remove(id);
                    }
                    VideoUtils.saveString(context, "pref_material_template_tab_tow_is_click", JsonUtil.toJson(redDotMap));
                }
            }
        }
        return count;
    }
}
