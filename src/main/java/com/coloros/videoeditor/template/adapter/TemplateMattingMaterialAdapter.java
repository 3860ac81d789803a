/*
 * Lists matting reference images and keeps track of one selected position. A tap on an item's
 * reference image goes through referenceClickListener, which moves the selection and then informs
 * the outside listener. A selection change rebinds only the old and new rows, using the
 * "select_status" payload, so those rows update their selected state without a full rebind.
 */
package com.coloros.videoeditor.template.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.TemplateMattingVO;
import com.coloros.videoeditor.template.viewholder.TemplateMattingMaterialItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TemplateMattingMaterialAdapter extends RecyclerView.Adapter {
    private List<TemplateMattingVO> items = new ArrayList<>();
    private OnMatingItemClickListener clickListener;
    /**
     * Defaults to 0, so the first item counts as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    private TemplateMattingVO currentItem;

    public TemplateMattingMaterialAdapter(OnMatingItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the contents with the given items. It does not notify the RecyclerView.
     */
    public void setItems(List<TemplateMattingVO> items) {
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    /**
     * Notifies the previous row and the new row with the payload so that each one refreshes only
     * its selected state. When both positions are equal, the same row is notified twice.
     */
    public void setSelectedPosition(int position) {
        int cachePosition = selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(cachePosition, "select_status");
        notifyItemChanged(this.selectedPosition, "select_status");
    }

    private TemplateMattingMaterialItemViewHolder.OnReferenceImageClickListener referenceClickListener =
            new TemplateMattingMaterialItemViewHolder.OnReferenceImageClickListener() {
                @Override
                public void onReferenceImageClick(View view, int position, TemplateMattingVO item) {
                    setSelectedPosition(position);
                    if (clickListener != null) {
                        clickListener.onMatingItemClick(view, position, item);
                    }
                }
    };

    @Override
    public TemplateMattingMaterialItemViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mattiing_reference_item,parent,false);
        return new TemplateMattingMaterialItemViewHolder(view, referenceClickListener);
    }

    /**
     * Left empty. Binding happens in bindItemPayload, because RecyclerView calls the payload
     * overload of onBindViewHolder.
     */
    public void onBindItem(TemplateMattingMaterialItemViewHolder holder,int position){

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((TemplateMattingMaterialItemViewHolder) holder,position);
    }

    /**
     * Payloads are empty for a full bind, so the holder is bound with the item and its selected
     * flag. Otherwise the first "select_status" payload only updates the selected state and
     * returns.
     */
    public void bindItemPayload(TemplateMattingMaterialItemViewHolder holder, int position, List<Object> payLoads) {
        currentItem = items.get(position);
        if (payLoads.isEmpty()) {
            holder.bind(currentItem, position, selectedPosition == position);
        }

        for (Object payload : payLoads) {
            Debugger.logDebug("TemplateMattingMaterialAdapter"," onBindViewHolder, update check box status");
            if (TextUtils.equals("select_status", String.valueOf(payload))) {
                holder.setSelected(position == selectedPosition);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payLoads) {
        bindItemPayload((TemplateMattingMaterialItemViewHolder) holder, position, payLoads);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
    public interface OnMatingItemClickListener {
        void onMatingItemClick(View v, int position, TemplateMattingVO item);
    }


}
