/*
 * Supplies the menu items for the aspect-ratio view by merging a template list with proportion
 * frames fetched from a network service. loadData first parses a JSON copy kept in
 * SharedPreferences. If that yields items, it delivers them through the OnLoadCallBack and then
 * refreshes from the network; with no usable cache it sends a request only when
 * SystemUtils.shouldRemind returns true. Network results are saved under the same preference key
 * and delivered when they differ from the cache. toMenuData turns frames into items by matching
 * frame names to the texts of template items.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.common.networklib.callback.AppResultCallback;
import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.resource.data.HttpResponseData;
import com.coloros.videoeditor.resource.data.ProportionFrameData;
import com.coloros.videoeditor.resource.data.ProportionFrames;
import com.coloros.videoeditor.resource.http.NetServiceApi;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EditorAspectRatioManager {

    /**
     * Template items; the constructor keeps the caller's list itself, so changes the caller makes
     * also show up here.
     */
    private final ArrayList<IconTextMenuData> menuData;

    /**
     * May be null, in which case network results are still parsed and cached but not delivered.
     */
    private OnLoadCallBack callback;

    public void setCallback(OnLoadCallBack callback) {
        this.callback = callback;
    }

    public EditorAspectRatioManager(ArrayList<IconTextMenuData> data) {
        menuData = data;
    }

    /**
     * 根据名称找到对应的菜单项
     */
    public IconTextMenuData findMenuDataByName(String name, ArrayList<IconTextMenuData> menuData) {
        // Empty names never match; otherwise the first item whose text exactly equals the name is
        // returned.
        if (TextUtil.isEmpty(name)) {
            return null;
        }
        for (IconTextMenuData menuDatum : menuData) {
            if (name.equals(menuDatum.getText())) {
                return menuDatum;
            }
        }
        return null;
    }

    public String getCachedProposedData() {
        // Returns an empty string when nothing has been saved yet.
        SharedPreferences sharedPref = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences("get_proposedata", Context.MODE_PRIVATE);
        return sharedPref.getString("proposed_data", "");
    }

    /**
     * Returns null for empty input, a null parse result or an empty frame list, and loadData
     * treats each of these as having no cache.
     */
    public List<IconTextMenuData> parseJson(String data) {
        if (TextUtil.isEmpty(data)) {
            return null;
        }
        ProportionFrameData jsonData = JsonUtil.fromJsonType(data, new TypeToken<ProportionFrameData>() {
        });
        if (jsonData == null || jsonData.getProportionFrames().isEmpty()) {
            return null;
        }
        return toMenuData(jsonData.getProportionFrames());
    }

    public void loadData() {
        List<IconTextMenuData> list = parseJson(getCachedProposedData());
        if (list != null && !list.isEmpty()) {
            if (callback != null) {
                callback.onDataLoaded(list);
            }
            // Cached items are shown at once, and this request may replace them later.
            requestNetwork(false);
        } else {
            try {
                if (SystemUtils.shouldRemind()) {
                    requestNetwork(true);
                } else {
                    Debugger.logDebug("EditorAspectRatioManager", "reuqstNet network is not enable");
                }
            } catch (Exception e) {
                Debugger.logInfo("EditorAspectRatioManager", "reuqstNet  is not work \n" + e.toString());
            }
        }
    }

    /**
     * When noCachedData is true, every valid response is saved and delivered; otherwise results
     * are delivered only when their JSON differs from the cache.
     */
    private void requestNetwork(final boolean noCachedData) {
        NetServiceApi.getProposeData(new AppResultCallback<HttpResponseData<ProportionFrameData>>() {
            @Override
            public void onSuccess(HttpResponseData<ProportionFrameData> proportionFrameDataHttpResponseData) {
                if (proportionFrameDataHttpResponseData == null || proportionFrameDataHttpResponseData.getData() == null) {
                    Debugger.logError("EditorAspectRatioManager", "ResponseData is null");
                    return;
                }
                if (!(proportionFrameDataHttpResponseData.getData() instanceof ProportionFrameData)) {
                    return;
                }
                ProportionFrameData data = proportionFrameDataHttpResponseData.getData();
                if (data.getProportionFrames() == null || data.getProportionFrames().isEmpty()) {
                    Debugger.logError("EditorAspectRatioManager", "ProportionFrames size is 0");
                    return;
                }
                if (noCachedData) {
                    String json = JsonUtil.toJson(data);
                    saveProposedData(json);
                    List<ProportionFrames> proportionFrames = data.getProportionFrames();
                    ArrayList<IconTextMenuData> iconTextMenuData = toMenuData(proportionFrames);
                    if (callback != null) {
                        // orDefault falls back to the template list if the conversion produced no
                        // items.
                        List<IconTextMenuData> iconTextMenuData1 = orDefault(iconTextMenuData);
                        callback.onDataLoaded(iconTextMenuData1);
                    }
                } else {
                    // The serialized response is compared with the cached string, so an identical
                    // response causes no save and no callback.
                    String json = JsonUtil.toJson(data);
                    String cachedProposedData = getCachedProposedData();
                    if (TextUtil.isEmpty(cachedProposedData)) {
                        saveProposedData(json);
                        // Re-parses the saved JSON, which yields the same items as calling
                        // toMenuData directly.
                        List<IconTextMenuData> list = parseJson(json);
                        list = orDefault(list);
                        if (callback != null) {
                            callback.onDataLoaded(list);
                        }
                    } else {
                        if (!cachedProposedData.equals(json)) {
                            saveProposedData(json);
                            List<IconTextMenuData> list = parseJson(json);
                            list = orDefault(list);
                            if (callback != null) {
                                callback.onDataLoaded(list);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Returns false for empty input; otherwise commit writes synchronously and returns whether the
     * write succeeded.
     */
    public boolean saveProposedData(String jsonData) {
        if (TextUtil.isEmpty(jsonData)) {
            return false;
        }
        SharedPreferences sharedPref = AppUtil.getInstance().getAppGlobal().getContext().getSharedPreferences("get_proposedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("proposed_data", jsonData);
        return editor.commit();
    }

    /**
     * Orders apps by ascending sort value, so after sorting the first entry has the smallest sort.
     */
    private Comparator sortComparator = new Comparator<ProportionFrames.AppFrame>() {
        @Override
        public int compare(ProportionFrames.AppFrame o1, ProportionFrames.AppFrame o2) {
            if (o1.getSort() < o2.getSort()) {
                return -1;
            }
            return 1;
        }
    };

    /**
     * The result lists the template items that no frame names first, then one item for each frame
     * whose name matches a template text, in frame order. Example: template [Original, 1:1, 16:9]
     * and frames [16:9] give [Original, 1:1, new 16:9]; the new item keeps the template's icon and
     * text resources and takes its URL, package and name from the app with the lowest sort. Frames
     * that name no template item are dropped.
     */
    public ArrayList<IconTextMenuData> toMenuData(List<ProportionFrames> frames) {
        ArrayList<IconTextMenuData> resultDataList = new ArrayList<>();
        resultDataList = collectNewItems(resultDataList, frames, menuData);
        try {
            for (ProportionFrames frame : frames) {
                List<ProportionFrames.AppFrame> appList = frame.getAppList();
                // Sorts the frame's own list in place.
                appList.sort(sortComparator);
                IconTextMenuData iconTextMenuData = findMenuDataByName(frame.getName(), menuData);
                if (iconTextMenuData == null) {
                    continue;
                }
                // An empty or null app list throws here and sends the whole conversion to the
                // catch, which returns the template list instead.
                ProportionFrames.AppFrame appFrame = appList.get(0);
                IconTextMenuData newIconTextMenuData = new IconTextMenuData(iconTextMenuData.getResId(), iconTextMenuData.getTextResId(), appFrame.getAppUrl(), frame.getName());
                newIconTextMenuData.setFileText(appFrame.getAppPackage());
                newIconTextMenuData.setTag(appFrame.getAppName());
                resultDataList.add(newIconTextMenuData);
            }
            return resultDataList;
        } catch (Exception e) {
            Debugger.logError("EditorAspectRatioManager", e.toString());
            return menuData;
        }
    }

    /**
     * Appends to the list passed in and returns it; each template item's text is cast to String
     * and compared by exact equality with every frame name.
     */
    private ArrayList<IconTextMenuData> collectNewItems(ArrayList<IconTextMenuData> resultDataList, List<ProportionFrames> frames, ArrayList<IconTextMenuData> menuData) {
        if (menuData != null && frames != null) {
            int menuDataSize = menuData.size();
            int framesSize = frames.size();
            // Template items whose names match no frame are added first.
            for (int i = 0; i < menuDataSize; i++) {
                String menuDataName = (String) menuData.get(i).getText();
                boolean matched = false;
                for (int j = 0; j < framesSize; j++) {
                    if (menuDataName.equals(frames.get(j).getName())) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    resultDataList.add(menuData.get(i));
                }
            }
        }
        return resultDataList;
    }

    /**
     * When list is null or empty, returns the template list itself rather than a copy.
     */
    public List<IconTextMenuData> orDefault(List<IconTextMenuData> list) {
        if (list == null || list.isEmpty()) {
            list = menuData;
        }
        return list;
    }

    interface OnLoadCallBack {
        void onDataLoaded(List<IconTextMenuData> iconTextMenuData);
    }
}
