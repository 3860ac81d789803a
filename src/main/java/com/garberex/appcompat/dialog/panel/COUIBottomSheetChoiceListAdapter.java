/*
 * Adapts an array of titles and optional summaries to RecyclerView rows for a bottom-sheet choice
 * list. In single-choice mode a radio button marks the one checkedPosition; in multi-choice mode
 * check boxes mirror a set of checked positions. Rows are inflated from the given layout, and the
 * ViewHolder looks up only the control for the current mode. Binding sets the check state, title
 * and summary. If a click listener was registered beforehand, binding also installs a click
 * handler that updates the selection and reports the position and new state to that listener.
 */
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.widget.COUICheckBox;

import coui.support.appcompat.R;

import java.util.HashSet;

class COUIBottomSheetChoiceListAdapter extends RecyclerView.Adapter<COUIBottomSheetChoiceListAdapter.ViewHolder> {
    /**
     * This abstract listener is called when an item clicked.
     */
    public interface OnItemClickListener {
        /**
         * This method will be called when an item in the list is selected.
         *
         * @param view the itemView
         * @param position the clicked position
         * @param type the clicked type
         */
        void onItemClick(View view, int position, int type);
    }

    /**
     * Inner rather than static, so it reads the adapter's multiChoice and context; only the
     * control for that mode is looked up, and the other field stays null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView summaryText;
        COUICheckBox checkBox;
        RadioButton radioButton;
        View rootView;

        public ViewHolder(View vItem) {
            super(vItem);

            titleText = vItem.findViewById(android.R.id.text1);
            summaryText  = vItem.findViewById(R.id.summary_text2);
            if (multiChoice) {
                checkBox = vItem.findViewById(R.id.checkbox);
            } else {
                radioButton = vItem.findViewById(R.id.radio_button);
            }
            vItem.setBackground(context.getDrawable(R.drawable.coui_list_selector_background));
            rootView = vItem;
        }
    }

    private Context context;
    private int layoutRes;
    /**
     * -1 means no radio row is checked; read only in single-choice mode.
     */
    private int checkedPosition = -1;
    private CharSequence[] items;
    private CharSequence[] summaries;
    private OnItemClickListener onItemClickListener;
    private boolean multiChoice;
    /**
     * Holds positions, not IDs, checked in multi-choice mode; filled from the boolean array given
     * to the constructor and toggled by clicks.
     */
    private HashSet<Integer> checkedItems;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateViewHolder(parent, position);
    }

    public COUIBottomSheetChoiceListAdapter(Context context,
                                            int layoutRes, CharSequence[] items, CharSequence[] summaries,
                                            int checkedPosition, boolean[] checkedItems, boolean multiChoice) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.summaries = summaries;
        this.multiChoice = multiChoice;
        this.checkedItems = new HashSet<>();
        this.checkedPosition = checkedPosition;
        // Index i of the array marks position i, so {true, false, true} yields the set {0, 2}.
        if (checkedItems != null) {
            setCheckedItems(checkedItems);
        }
    }

    public COUIBottomSheetChoiceListAdapter(Context context,
                                            int layoutRes, CharSequence[] items, CharSequence[] summaries,
                                            int checkedPosition) {
        // Single-choice form with no initially checked multi-choice items.
        this(context, layoutRes, items, summaries, checkedPosition, null, false);
    }

    /**
     * Returns the summary of item for the associated position.
     *
     * @param position The position of the item whose summary is being
     *                 requested
     *
     * @return the summary of item displayed in ListView.
     */
    public CharSequence getSummary(int position) {
        // Positions past the end of summaries yield null, which bindItem treats as no summary.
        if (summaries != null && position < summaries.length) {
            return summaries[position];
        }
        return null;
    }

    public CharSequence getItem(int position) {
        if (items != null && position < items.length) {
            return items[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void setCheckedItems(boolean[] checked) {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                checkedItems.add(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null items array gives an empty list.
        return items == null ? 0 : items.length;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int position) {
        View vItem = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewHolder(vItem);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        if (multiChoice) {
            // Check box state: 2 when checked, 0 when not.
            holder.checkBox.setState(checkedItems.contains(position) ? 2 : 0);
        } else {
            holder.radioButton.setChecked(checkedPosition == position);
        }

        final CharSequence item = getItem(position);
        final CharSequence summary = getSummary(position);

        holder.titleText.setText(item);
        // Rows are recycled, so both branches set the centering rule: without a summary the title
        // is centred vertically, and with one the rule is removed by passing 0.
        if (TextUtils.isEmpty(summary)) {
            holder.summaryText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams)holder.titleText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.titleText.setLayoutParams(layoutParams);
        } else {
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setText(summary);
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams)holder.titleText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.titleText.setLayoutParams(layoutParams);
        }

        // The listener must be set before rows are bound; rows bound earlier get no click handler
        // until they are rebound.
        if (onItemClickListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = 0;
                    if (multiChoice) {
                        // Toggles from what the check box shows: any state other than 2 adds the
                        // position, 2 removes it, and the reported state then follows the set, 2
                        // or 0.
                        if (holder.checkBox.getState() != 2) {
                            checkedItems.add(position);
                        } else {
                            checkedItems.remove(position);
                        }
                        if (checkedItems.contains(position)) {
                            state = 2;
                        }
                        holder.checkBox.setState(state);
                    } else {
                        if (position == checkedPosition) {
                            //If the click item is already selected, just callback the listener.
                            onItemClickListener.onItemClick(v, position, 0);
                            return;
                        }

                        // The clicked row differs from checkedPosition, so its radio button
                        // normally shows unchecked and state becomes 1. For example, with
                        // checkedPosition 1 and a click on row 3, row 3 turns checked, row 1 is
                        // rebound unchecked, checkedPosition becomes 3 and the listener gets (v,
                        // 3, 1).
                        state = holder.radioButton.isChecked() ? 0 : 1;
                        holder.radioButton.setChecked(state != 0);
                        // Must run before checkedPosition is overwritten, because it rebinds the
                        // previously checked row so that row's radio button clears.
                        notifyItemChanged(checkedPosition);

                        checkedPosition = position;
                    }

                    onItemClickListener.onItemClick(v, position, state);
                }
            });
        }
    }
}
