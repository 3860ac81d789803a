/*
 * Shows a RecyclerView list of account info items, each drawn by one of two holder kinds chosen by
 * the item's type field. setDataSource replaces the whole list and triggers a full redraw. For
 * each position, getItemViewType reads the item's type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder hands that same item and its position to the holder's
 * bind. Any type other than 1 or 2 gets no holder.
 */
package com.coloros.videoeditor.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.mine.data.BaseAccountInfoItem;
import com.coloros.videoeditor.setting.ui.AccountDayHolder;
import com.coloros.videoeditor.setting.ui.AccountTotalInfoHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户信息列表的Adapter
 *
 */
public class AccountAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list: setDataSource copies each element in, so later edits to the caller's
     * list show only after it is passed in again.
     */
    private ArrayList<BaseAccountInfoItem> items = new ArrayList<>();

    /**
     * 添加view的容器
     */
    public static abstract class AccountBaseViewHolder<T> extends RecyclerView.ViewHolder {
        public AccountBaseViewHolder(View view) {
            super(view);
        }

        /**
         * 绑定数据
         *
         * @param item 需要显示的数据
         */
        public abstract void bind(T item, int itemIndex);

        /**
         * Null when the row view or its context is absent, so callers must check before using it.
         */
        protected Context getContext() {
            if (itemView == null || itemView.getContext() == null) {
                return null;
            }
            return itemView.getContext();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindHolder((AccountBaseViewHolder) holder, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType 1 gives the daily row and 2 the total row; a null parent or any other type returns
     * null.
     */
    public AccountBaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        AccountBaseViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1: {
                view = inflater.inflate(R.layout.account_sign_info_layout, parent, false);
                holder = new AccountDayHolder(view);
                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.account_sign_info_total_layout, parent, false);
                holder = new AccountTotalInfoHolder(view);
                break;
            }
            default:
                break;
        }
        return holder;
    }

    /**
     * The item at index is passed unchecked; createHolder chose the holder from the same item's
     * type, which keeps item and holder matched.
     */
    public void bindHolder(AccountBaseViewHolder<BaseAccountInfoItem> holder, int index) {
        holder.bind(items.get(index), index);
    }

    /**
     * 添加绑定有索引的数据源
     *
     * @param accountInfoItemList 已经对所有账户相关信息按规则分好组的item列表
     */
    public void setDataSource(List<BaseAccountInfoItem> accountInfoItemList) {
        // A null or empty list is only logged, so the current rows stay on screen rather than
        // being cleared.
        if (accountInfoItemList == null || accountInfoItemList.isEmpty()) {
            Debugger.logError("AccountAdapter", "setDataSource, accountInfoItemList empty");
            return;
        }
        items.clear();
        for (BaseAccountInfoItem item : accountInfoItemList) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // This value must be 1 or 2 to match a case in createHolder.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
