/*
 * Shows a row of creator avatars that cannot be selected. Each item's data is cast to a user
 * record, and its avatar URL is loaded into a round image view found in the item layout.
 */
package com.coloros.videoeditor.ugcTemplate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.oversea.main.pojo.UserInfo;
import com.coloros.videoeditor.main.R;

/**
 * Creators avatar adapter
 */
public class CreatorsAdapter extends BaseRecyclerViewAdapter<BaseItemData, BaseRecycleViewHolder> {

    public CreatorsAdapter(Context context) {
        super(context, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ugc_creators;
    }

    /**
     * Neither selecting nor deselecting is allowed, so taps never change a selection state.
     */
    @Override
    public boolean isSelectable(BaseRecycleViewHolder holder) {
        return false;
    }

    @Override
    public boolean isDeselectable() {
        return false;
    }

    /**
     * Both casts assume each holder came from createCustomViewHolder and each item wraps a
     * UserInfo; any other item type throws ClassCastException. The default avatar drawable is
     * passed for both drawable arguments of the loader.
     */
    @Override
    public void bindItem(BaseRecycleViewHolder holder, int position, BaseItemData item) {
        MyViewHolder vh = (MyViewHolder) holder;
        UserInfo userInfo = (UserInfo) item.data;
        ImageLoader.getInstance().loadWithDrawables(context, userInfo.getAvatarUrl(), vh.avatarView,
                context.getResources().getDrawable(R.drawable.ugc_default_avatar),
                context.getResources().getDrawable(R.drawable.ugc_default_avatar));
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new MyViewHolder(inflater.inflate(this.getLayoutId(), parent, false));
    }

    static class MyViewHolder extends BaseRecycleViewHolder {
        RoundImageView avatarView;

        public MyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
        }
    }

}
