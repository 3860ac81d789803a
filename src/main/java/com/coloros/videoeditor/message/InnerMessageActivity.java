/*
 * Shows a paged list of server messages. onCreate wires up the list and asks for page 1, and a
 * scroll listener asks for the next page whenever the last row is visible. loadPage uses the
 * loading and noMore flags to keep loads from overlapping or going past the end. onPageLoaded
 * appends each page to the shared messages list and notifies the adapter of only the new range.
 * The adapter picks a view holder from each row's msgType, and pending requests are dropped in
 * onDestroy.
 */
package com.coloros.videoeditor.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.message.data.BaseMessageVO;
import com.coloros.videoeditor.message.data.NoMoreVO;
import com.coloros.videoeditor.message.data.TextMessageDetailVO;
import com.coloros.videoeditor.message.entity.MessageDetailVO;
import com.coloros.videoeditor.message.viewholder.BaseMessageViewHolder;
import com.coloros.videoeditor.message.viewholder.NoMoreViewHolder;
import com.coloros.videoeditor.message.viewholder.NotSupportedMessageViewHolder;
import com.coloros.videoeditor.message.viewholder.TextMessageViewHolder;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.pribelio.statistic.impl.AppLaunchStatistics;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The message centre opened from the mine tab: the in-app messages of the server, newest page
 * first, loading the next page when the list is scrolled to its end and closing with a "no more"
 * row. Text messages open their link; types this version doesn't know ask for an upgrade.
 */
public class InnerMessageActivity extends BaseActivity {
    private static final String TAG = "InnerMessageActivity";
    /**
     * A page that comes back with fewer entries than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * msgType of a text message with a link; -2 is the closing row (NoMoreVO).
     */
    private static final int MSG_TYPE_TEXT = 1;
    private static final int MSG_TYPE_NO_MORE = -2;

    /**
     * Backs the adapter directly. Rows are only ever appended, so the insert notifications from
     * onPageLoaded stay in step with this list.
     */
    private final List<BaseMessageVO> messages = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MessageAdapter adapter;
    private TextView emptyView;
    private MainMineFragmentPageStatistics statistics;
    /**
     * The 1-based number of the next page to ask for. It moves on only after a successful load, so
     * a page that failed is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * True while a request is outstanding, so the many onScrolled calls during one load start no
     * second request.
     */
    private boolean loading = false;
    /**
     * Set once a short or null page arrives; from then on loadPage does nothing.
     */
    private boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_message);
        statistics = new MainMineFragmentPageStatistics();
        statistics.initWithStartTime(this, AppLaunchStatistics.getInstance().getStartTimestamp());
        statistics.setPrePageId(getClass().getSimpleName());

        findViewById(R.id.inner_message_back).setOnClickListener(v -> finish());
        emptyView = findViewById(R.id.inner_message_empty);
        RecyclerView recyclerView = findViewById(R.id.inner_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Fires on every scroll tick once the last row is in view, including the closing
                // row, and loadPage's flags keep this from stacking requests. With an empty list
                // getItemCount() - 1 is -1, so any reported position passes.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        // Asks for page 1 without waiting for a scroll.
        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        // The error path clears loading but leaves page unchanged, so the same page is retried. It
        // also refreshes the empty view, so a failed first page shows it.
        disposables.add(MainModuleRepository.getInstance().getMessageList(page, PAGE_SIZE)
                .subscribe(this::onPageLoaded, throwable -> {
                    Debugger.logError(TAG, "loadPage failed: " + throwable.getMessage());
                    loading = false;
                    updateEmptyView();
                }));
    }

    private void onPageLoaded(List<MessageDetailVO> list) {
        loading = false;
        page++;
        // Index where the new rows begin, used for the insert notification below.
        int start = messages.size();
        if (list != null) {
            for (MessageDetailVO detail : list) {
                messages.add(toMessageVO(detail));
            }
        }
        // With PAGE_SIZE 20, a page of 20 keeps paging on, while a page of 7 or a null page ends
        // it. The closing row is added only when something is listed, so an empty first page
        // leaves the list empty and shows the empty view instead.
        if ((list == null) || (list.size() < PAGE_SIZE)) {
            noMore = true;
            if (!messages.isEmpty()) {
                messages.add(new NoMoreVO());
            }
        }
        // Covers both the new messages and any closing row; the count may be zero.
        adapter.notifyItemRangeInserted(start, messages.size() - start);
        updateEmptyView();
    }

    /**
     * Every entry becomes a TextMessageDetailVO whatever its msgType. The adapter, not this
     * mapping, chooses the holder from the copied msgType.
     */
    private BaseMessageVO toMessageVO(MessageDetailVO detail) {
        TextMessageDetailVO messageVO = new TextMessageDetailVO();
        messageVO.setMessageId(detail.getMessageId());
        messageVO.setMsgType(detail.getMsgType());
        messageVO.setPublishTime(detail.getPublishTime());
        messageVO.setTitle(detail.getTitle());
        messageVO.setContent(detail.getContent());
        messageVO.setLinkUrl(detail.getLinkUrl());
        messageVO.setIconUrl(detail.getIconUrl());
        messageVO.setReadStatus(detail.getReadStatus());
        return messageVO;
    }

    private void updateEmptyView() {
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Disposes pending subscriptions so no page lands on the views of a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    private class MessageAdapter extends RecyclerView.Adapter<BaseMessageViewHolder> {
        @Override
        public int getItemViewType(int position) {
            int type = messages.get(position).getMsgType();
            // Types other than text and the closing row fall to 0, which onCreateViewHolder turns
            // into the not-supported holder.
            return (type == MSG_TYPE_TEXT || type == MSG_TYPE_NO_MORE) ? type : 0;
        }

        @NonNull
        @Override
        public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == MSG_TYPE_NO_MORE) {
                // The closing row gets its own layout and no statistics object.
                return new NoMoreViewHolder(inflater.inflate(R.layout.inner_message_no_more_item, parent, false));
            }
            View itemView = inflater.inflate(R.layout.inner_message_item, parent, false);
            BaseMessageViewHolder holder = (viewType == MSG_TYPE_TEXT)
                    ? new TextMessageViewHolder(itemView) : new NotSupportedMessageViewHolder(itemView);
            // Message holders share the activity's statistics instance, set up in onCreate with
            // the app launch start time.
            holder.setStatistics(statistics);
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull BaseMessageViewHolder holder, int position) {
            holder.bind(messages.get(position), position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
