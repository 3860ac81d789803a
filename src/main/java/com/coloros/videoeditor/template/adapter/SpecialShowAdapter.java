/*
 * Shows a topic's subject items in a RecyclerView, all with one item layout, and turns taps into
 * navigation to the topic page. Holders report clicks back through OnJumpListener. A tap checks
 * the network, records topic statistics, opens the topic URL through ARouter and then notifies
 * OnClickEventListener. A long press copies the URL to the clipboard. setSpecialTopic must be
 * called before any click because the URL and id are read from that object. setSubjects does not
 * notify the adapter, so callers refresh it themselves.
 */
package com.coloros.videoeditor.template.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.utils.CommonStatisticsKey;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.SpecialSubjectDetailVO;
import com.coloros.videoeditor.template.pojo.SpecialTopicVO;
import com.coloros.videoeditor.template.viewholder.searchviewholder.SearchSpecialItemViewHolder;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 专题等列表数据界面展示的Adapter
 *
 */
public class SpecialShowAdapter extends RecyclerView.Adapter implements SearchSpecialItemViewHolder.OnJumpListener {
    private Context context;
    private ArrayList<SpecialSubjectDetailVO> subjectList = new ArrayList<>();
    private OnClickEventListener clickEventListener;
    private SpecialTopicVO specialTopic;
    /**
     * One-shot flag: when it is true, the next onItemClick clears it and returns without opening
     * anything.
     */
    private boolean ignoreClick;
    private LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

    public interface OnClickEventListener {
        void onItemEvent(int position, String feedId);
    }

    /**
     * onBindViewHolder
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchBaseViewHolder) holder, position);
    }

    /**
     * onCreateViewHolder
     *
     * @param parent parent
     * @param viewType viewType
     * @return Viewholder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SpecialShowAdapter(Context context) {
        this.context = context;
    }

    /**
     * viewType is passed to the holder but does not change the layout; every item inflates
     * special_item_layout.
     */
    public SearchBaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.special_item_layout,
                parent, false);
        SearchSpecialItemViewHolder viewHolder = new SearchSpecialItemViewHolder(view, viewType);
        viewHolder.setOnJumpListener(this);
        return viewHolder;
    }

    public void bindItem(SearchBaseViewHolder holder, int position) {
        // The holder receives the whole list and the position and picks its own item.
        holder.bind(subjectList, position);
        View root = ((SearchSpecialItemViewHolder)holder).itemView.findViewById(R.id.special_item_image);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) root.getLayoutParams();
        // The first and last items get a dp_15 outer margin and middle items get none, and a
        // single item gets both. Each branch sets the margin explicitly so a recycled view does
        // not keep an inset from its old position.
        if (position == 0) {
            lp.leftMargin = (int) ((SearchSpecialItemViewHolder)holder).itemView.getResources().getDimension(R.dimen.dp_15);
        } else {
            lp.leftMargin = 0;
        }
        if (position == getItemCount() - 1) {
            lp.rightMargin = (int) ((SearchSpecialItemViewHolder)holder).itemView.getResources().getDimension(R.dimen.dp_15);
        } else {
            lp.rightMargin = 0;
        }
        root.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }

    public void setSubjects(List<SpecialSubjectDetailVO> subjects) {
        subjectList.clear();
        subjectList.addAll(subjects);
    }

    public SpecialTopicVO getSpecialTopic() {
        return specialTopic;
    }

    public void setSpecialTopic(SpecialTopicVO topic) {
        this.specialTopic = topic;
    }

    public void setClickEventListener(OnClickEventListener listener) {
        clickEventListener = listener;
    }

    private void openSpecialTopic(int position, String feedId) {
        // Without a connection a toast is shown and nothing is recorded or opened.
        if (!NetworkUtils.isConnected(context)) {
            ScreenUtils.showToast(context, R.string.template_operation_no_network);
            return;
        }
        String url = specialTopic.getSpecialTopicUrl();
        if (TextUtil.isEmpty(url)) {
            Debugger.log("SpecialShowAdapter", "url is empty");
            return;
        }
        Uri uri = Uri.parse(url);
        // getQueryParameter throws for opaque URIs, so those are only logged and no navigation
        // happens.
        if (uri.isOpaque()) {
            Debugger.log("SpecialShowAdapter", "UnsupportedOperationException!");
        } else {
            // The topic id, URL and flag go into the shared statistics singleton before navigation
            // starts.
            CommonStatisticsKey.getInstance().setSpecialTopicId(String.valueOf(specialTopic.getSpecialTopicId()));
            CommonStatisticsKey.getInstance().setSpecialTopicUrl(url);
            CommonStatisticsKey.getInstance().setSpecialTopicFlag("1");
            // id and start_from are copied from the URL's query, and a missing parameter is passed
            // on as null.
            ARouter.getInstance().build("/TemplateMultiple/activity").withString("oaps_url", uri.toString())
                .withString("id", uri.getQueryParameter("id"))
                .withString("start_from", uri.getQueryParameter("start_from"))
                .withString("key_multiple_feed_id", feedId)
                .withBoolean("inner_app_jump", true)
                .navigation();
        }
    }

    /**
     * 复制专题链接到剪贴板，并提示模板feedId与链接
     *
     * @param position 当前item位置
     * @param feedId 模板feedid
     */
    @Override
    public void onItemLongClick(int position, String feedId) {
        // Runs only when SystemUtils.isCompatible() is true; otherwise a long press does nothing.
        if (SystemUtils.isCompatible()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("SpecialShowAdapter", specialTopic.getSpecialTopicUrl()));

                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (null != vibrator) {
                    vibrator.vibrate(100L);
                }

                // Toast text is the copied message, the feedId, a newline, then the topic URL.
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.has_copied_to_clipboard)).append(": feedId:");
                sb.append(feedId).append('\n').append("url:").append(specialTopic.getSpecialTopicUrl());
                ScreenUtils.showToast(context, sb.toString(), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onItemClick(int position, String feedId) {
        if (ignoreClick) {
            ignoreClick = false;
            return;
        }
        // The click source is recorded before openSpecialTopic, which may return early without
        // navigating.
        CommonStatisticsKey.getInstance().setClickSource("topic");
        openSpecialTopic(position, feedId);
        if (clickEventListener != null) {
            clickEventListener.onItemEvent(position, feedId);
        }
    }

    /**
     * 忽略下一次点击事件
     *
     * @param ignoreClick false 处理，true忽略
     */
    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }
}
