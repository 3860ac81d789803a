/*
 * Adapter for the staggered grid of templates. It keeps its own list of entities and adds one
 * footer after them. Each item's view type is its aspect ratio index, which picks one of five card
 * layouts; type 6 is the footer. All binding goes through the payload overload into
 * TemplateDataViewHolder. The add, update, replace and remove methods look entities up by feed id
 * and then send the matching change notice.
 */
package com.coloros.videoeditor.template.release.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.coloros.videoeditor.template.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TemplateListDataAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor copies the caller's list into this one, so adding to or removing from the
     * caller's list does not change the adapter. The entity objects themselves are shared.
     */
    private List<TemplateEntity> entities = new ArrayList<>();

    private TemplateDataViewHolder.OnItemViewClickListener listener;

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Routes every attach through releaseHolder, which calls the superclass and stretches the
        // footer across all columns.
        releaseHolder((BaseTypeViewHolder) holder);
    }

    /**
     * on create ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType int viewType
     * @return RecyclerView.ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TemplateListDataAdapter(Context context, List<TemplateEntity> entities, TemplateDataViewHolder.OnItemViewClickListener listener) {
        this.context = context;
        this.entities.addAll(entities);
        this.listener = listener;
    }

    /**
     * create ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType int viewType
     * @return BaseTypeViewHolder
     */
    public BaseTypeViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // view types are the aspect ratio indexes from TemplateUtil, 6 is the footer
        switch (viewType) {
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.template_item_recycler_one, parent, false);
                break;

            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.template_item_recycler_two, parent, false);
                break;

            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.template_item_recycler_three, parent, false);
                break;

            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.template_item_recycler_four, parent, false);
                break;

            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.template_item_recycler_five, parent, false);
                break;

            case 6:
                return new FooterViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.loading_no_more, parent, false));
        }
        if (view != null) {
            return new TemplateDataViewHolder(context, view, listener);
        }
        return null;
    }

    /**
     * on bind ViewHolder
     *
     * @param holder   Holder
     * @param position int position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Left empty on purpose: RecyclerView calls the three-argument overload, passing an empty
        // payload list for a full bind, and that overload does all the binding.
        bindEmptyHolder((BaseTypeViewHolder) holder, position);
    }
    
    /**
     * on bind ViewHolder
     *
     * @param holder   Holder
     * @param position int position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        // The raw payload list is passed on as List<Object>.
        bindHolder((BaseTypeViewHolder) holder, position, payloads);
    }

    public void bindEmptyHolder(BaseTypeViewHolder holder, int position) {

    }
    /**
     * bind ViewHolder
     *
     * @param holder   BaseTypeViewHolder
     * @param position int position
     */
    public void bindHolder(BaseTypeViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footViewHolder = (FooterViewHolder) holder;
            // The footer only needs its text made visible; it has no entity to bind.
            footViewHolder.footText.setVisibility(View.VISIBLE);
        } else {
            holder.bindItemPayloads(entities, position, payloads);
        }
    }

    /**
     * get ViewHolder Type
     *
     * @param position int position
     * @return type
     */
    @Override
    public int getItemViewType(int position) {
        // the last position is the footer
        if (position + 1 == getItemCount()) {
            return 6;
        }
        return TemplateUtil.getAspectRatioIndex(entities.get(position).getVideoWidth(), entities.get(position).getVideoHeight());
    }

    /**
     * get ViewHolder nums
     *
     * @return entities.size() + 1 for the footer
     */
    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is never below 1.
        return entities.size() + 1;
    }

    /**
     * let the footer span all columns
     *
     * @param holder BaseTypeViewHolder
     */
    public void releaseHolder(BaseTypeViewHolder holder) {
        // The superclass hook is called here because onViewAttachedToWindow delegates to this
        // method instead of calling super itself.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sp = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (TemplateListDataAdapter.this.getItemViewType(holder.getAdapterPosition()) == 6) {
                sp.setFullSpan(true);
            }
        }
    }

    /**
     * add data
     *
     * @param datas entities to add, those with a known feed id are skipped
     */
    public void addEntities(List<TemplateEntity> datas) {
        // A null or empty list changes nothing and sends no notice. Entities are appended, so a
        // duplicate feed id later in the same batch is also skipped. For example, adding ids A, B,
        // A to a list holding B appends only the first A.
        if (datas != null && datas.size() > 0) {
            for (TemplateEntity data : datas) {
                boolean addDataNeeded = true;
                for (TemplateEntity entity : entities) {
                    if (TextUtils.equals(data.getFeedId(), entity.getFeedId())) {
                        addDataNeeded = false;
                        break;
                    }
                }
                if (addDataNeeded) {
                    entities.add(data);
                }
            }
            // The whole set is redrawn, even when nothing was added.
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entity with a matching feed id changes; an unknown id does nothing. The
     * "progress" payload makes the holder refresh only its upload views.
     */
    public void updateProgress(String feedId, int progress) {
        for (int index = 0; index < entities.size(); index++) {
            if (TextUtils.equals(entities.get(index).getFeedId(), feedId)) {
                // The upload state is forced to 0, because the holder only shows progress in that
                // state.
                entities.get(index).setUploadState(0);
                entities.get(index).setProgress(progress);
                notifyItemChanged(index, "progress");
                break;
            }
        }
    }

    public void replaceEntity(String feedId, TemplateEntity entity){
        for (int index = 0; index < entities.size(); index++) {
            if (TextUtils.equals(entities.get(index).getFeedId(), feedId)) {
                entities.set(index, entity);
                // No payload here, so the replaced item gets a full rebind.
                notifyItemChanged(index);
                break;
            }
        }
    }
    /**
     * The like fields change in place but no notice is sent, so the card on screen keeps its old
     * values until it is bound again.
     */
    public void updateLikes(VideoFeedVO video) {
        if (video == null || video.getFeedId() == null) {
            return;
        }
        for (TemplateEntity entity : entities) {
            if (video.getFeedId().equals(entity.getFeedId())) {
                entity.setLikeCount(video.getLikeCount());
                entity.setLikeStatus(video.getLikeStatus());
                break;
            }
        }
    }

    /**
     * remove data
     *
     * @param feedId
     */
    public boolean removeEntity(String feedId) {
        // Only the first match is removed, and the whole set is redrawn.
        for (int index = 0; index < entities.size(); index++) {
            if (TextUtils.equals(entities.get(index).getFeedId(), feedId)) {
                entities.remove(index);
                notifyDataSetChanged();
                break;
            }
        }
        // Returns true whenever the list ends up empty, including when the id was not found and
        // the list was already empty.
        if (entities.size() == 0) {
            return true;
        }
        return false;
    }
}
