/*
 * Binds a list of task beans to rows showing the first banner image, the task name, its
 * description and an action button. A tap on the row calls onPrimaryClick, and a tap on the button
 * calls onSecondaryClick, both on the holderListen set through setListener. The task status sets
 * the button's look and whether it is enabled. setTasks replaces the whole list and redraws every
 * row.
 */
package com.coloros.oversea.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.coloros.oversea.main.pojo.MaterialTaskBean;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialTaskAdapter extends RecyclerView.Adapter<MaterialTaskAdapter.MaterialTaskViewHolder> {
    private Context context;

    private List<MaterialTaskBean> tasks = new ArrayList<>();
    private TextureVideoViewOutlineProvider outlineProvider;

    /**
     * Both callbacks get the bound position and the task bean from that row.
     */
    public interface holderListen {
        void onPrimaryClick(int position, MaterialTaskBean item);
        void onSecondaryClick(int position, MaterialTaskBean item);
    }

    private holderListen listener;


    public MaterialTaskAdapter(Context ctx) {
        context = ctx;
        outlineProvider = new TextureVideoViewOutlineProvider(ctx.getResources().getDimensionPixelSize(R.dimen.dp_8));
    }

    /**
     * Copies the elements into the adapter's own list and redraws every row.
     */
    public void setTasks(List<MaterialTaskBean> tasks) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MaterialTaskViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_material_task, viewGroup, false);

        return new MaterialTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialTaskViewHolder holder, int position) {
        MaterialTaskBean task = tasks.get(position);
        // Only the first banner URL is used; with a null or empty list no image is loaded for this
        // bind.
        if (task.getBannerImageUrls()!=null&&task.getBannerImageUrls().size()>0){
            String url = task.getBannerImageUrls().get(0);
            ImageLoader.getInstance().loadUrl(
                    context, url, holder.icon
            );
        }
        holder.subText.setText(task.getDesc());
        holder.contentText.setText(task.getName());
        // Both listeners read the listener field when the tap happens, so a listener set after
        // binding still gets the call, and with no listener a tap does nothing. The position is
        // the one captured at bind time.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onSecondaryClick(position,task);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPrimaryClick(position,task);
                }
            }
        });
        if(task == null){
            holder.actionButton.setBackground(context.getDrawable(R.drawable.bt_fillet_grey_bg));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white_10));
            holder.actionButton.setEnabled(false);
            holder.actionButton.setClickable(false);
        }else{
            // Only status 0 gives a yellow, enabled button. Status 1 and every other status give
            // the same grey, disabled style, so the secondary callback can only come from rows
            // with status 0.
            if(task.getTaskStatus() == 0){
                holder.actionButton.setBackground(context.getDrawable(R.drawable.bt_fillet_yellow_bg));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.black_default));
                holder.actionButton.setEnabled(true);
                holder.actionButton.setClickable(true);
            }else if(1 == task.getTaskStatus()){
                holder.actionButton.setBackground(context.getDrawable(R.drawable.bt_fillet_grey_bg));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white_10));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
            }else{
                holder.actionButton.setBackground(context.getDrawable(R.drawable.bt_fillet_grey_bg));
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white_10));
                holder.actionButton.setEnabled(false);
                holder.actionButton.setClickable(false);
            }

        }

        // Clips the icon to the outline of the provider shared by all rows, built from the dp_8
        // dimension.
        holder.icon.setOutlineProvider(outlineProvider);
        holder.icon.setClipToOutline(true);

        // The last row keeps its space but hides its divider; with 3 tasks, only position 2 hides
        // it.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null listener turns both callbacks off.
     */
    public void setListener(holderListen listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public class MaterialTaskViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView subText;
        TextView contentText;
        Button actionButton;
        TextView divider;

        public MaterialTaskViewHolder(@NonNull View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void bindViews(View parent) {
            icon = parent.findViewById(R.id.img_icon);
            subText = parent.findViewById(R.id.txt_sub);
            actionButton = parent.findViewById(R.id.bt_complet);
            contentText = parent.findViewById(R.id.txt_content);
            divider = parent.findViewById(R.id.line);
        }


    }
}
