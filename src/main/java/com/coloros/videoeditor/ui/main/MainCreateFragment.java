/*
 * Abstract base for the create-tab fragment. It supplies empty defaults for most page hooks and
 * declares the lifecycle steps that subclasses must implement: loading, view setup, listener
 * registration, showing, releasing and tab selection. It routes show, hide and resume calls
 * through onVisibilityChanged. applyEnterParams turns the query of an entry Uri into statistics
 * event parameters. getPageKey and getPageId both return null here, so a subclass that needs a
 * page identity must override them.
 */
package com.coloros.videoeditor.ui.main;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.coloros.common.base.IFragment;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TripartiteApplicationUtils;
import com.coloros.videoeditor.MainActivity;
import com.coloros.videoeditor.update.listener.OnClearInterestedFeedInfoListener;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pribelio.statistic.IStatistics;
import com.pribelio.statistic.StatisticsEvent;

import java.util.Map;
import java.util.Set;

public abstract class MainCreateFragment extends Fragment implements View.OnClickListener,
        IFragment, MainActivity.OnAssignTabListener, OnClearInterestedFeedInfoListener, IStatistics {
    @Override
    public String getPageKey() {
        return null;
    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onClearInterestedFeedInfo() {
    }

    public void onPageReset() {
    }

    /**
     * Redraws the page from the data it holds.
     */
    public void refreshUi() {
    }

    public abstract void loadData();

    public abstract void initView();

    public abstract void onPageShown();

    /**
     * 释放资源
     */
    public abstract void releaseResources();
    /**
     * 事件监听注册
     */
    public abstract void registerListeners();

    public abstract void onTabSelectedChanged(boolean selected);

    /**
     * A null uri leaves the event untouched, but any non-null uri always writes enter_page_type,
     * so event must be non-null then. Example: a query of id=7&start_from=pictorial_video yields
     * enter_page_value 7 and enter_page_type create_tab. It also sets enter_source to the
     * pictorial type from TripartiteApplicationUtils, or to pictorial_video if that type is empty.
     */
    public void applyEnterParams(Uri uri, StatisticsEvent event) {
        if (uri == null) {
            return;
        }
        String id = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(id)) {
            event.putParam("enter_page_value", id);
        }

        event.putParam("enter_page_type", "create_tab");
        String enterSource = uri.getQueryParameter("start_from");
        if (!TextUtils.isEmpty(enterSource)) {
            if ("pictorial_video".equals(enterSource)) {
                String type = TripartiteApplicationUtils.getPictorialType(uri);
                if (!TextUtils.isEmpty(type)) {
                    enterSource = type;
                }
            }
            event.putParam("enter_source", enterSource);
        }

        String messageId = uri.getQueryParameter("message_id");
        if (!TextUtils.isEmpty(messageId)) {
            event.putParam("message_id", messageId);
        }

        // extra_info is parsed as a JSON object of string pairs, and each pair becomes an event
        // parameter written after the fixed keys. If parsing gives null, nothing is added.
        String extraInfo = uri.getQueryParameter("extra_info");
        if (!TextUtils.isEmpty(extraInfo)) {
            Map<String, String> resultMap = JsonUtil.fromJsonType(extraInfo, new TypeToken<Map<String, String>>() {
            });
            if (resultMap != null) {
                Set<String> keys = resultMap.keySet();
                for (String key : keys) {
                    event.putParam(key, resultMap.get(key));
                }
            }
        }
    }

    @Override
    public void refreshData() {
    }

    /**
     * The home screen resumed while this tab shows.
     */
    public void onFragmentResume(boolean visible) {
        onVisibilityChanged(visible);
    }

    /**
     * The home screen switched to this tab.
     */
    public void onFragmentShow() {
        onVisibilityChanged(true);
    }

    /**
     * The home screen switched away from this tab.
     */
    public void onFragmentHide() {
        onVisibilityChanged(false);
    }

    public void onStoragePermissionResult(boolean granted) {
    }

    public void scrollToTop() {
    }

    public void showMainGuide() {
    }

    public void dismissPopupWindows() {
    }

    public void hideGuideView() {
    }

    public void stopAutoScroll() {
    }

    @Override
    public void onAssignTab(String tabName, boolean isAIClip, Uri intentUri) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Gson-mapped pair serialized under the keys item_type and item_id; it has setters only and no
     * getters.
     */
    class LabelInfo {
        @SerializedName(value = "item_type")
        private String itemType;

        @SerializedName(value = "item_id")
        private String itemId;

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }
    }
}
