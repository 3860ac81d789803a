/*
 * Holder for one overseas main-page material category row: a title, a "more" area with red-dot
 * views, an empty-state image and a horizontal list of material cards. The constructor finds the
 * views and gives the nested list a horizontal LinearLayoutManager. It then builds a
 * MainPageMaterialImageAdapter with the same row position and registers the item-click and scroll
 * listeners passed in by the parent.
 */
package com.coloros.oversea.main.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.recycleview.HorizontalPullToloadLoadRecyclerView;
import com.coloros.common.ui.recycleview.OnLoadListener;
import com.coloros.oversea.main.adapter.MainPageMaterialImageAdapter;
import com.coloros.oversea.main.adapter.MaterialItemClickListener;
import com.coloros.videoeditor.main.R;
import com.heytap.nearx.uikit.widget.NearHintRedDot;

/**
 * @Desc 海外主页Item。
 */
public class MainPageMaterialViewHolder extends RecyclerView.ViewHolder {

    /**
     * 分类标题。
     */
    public TextView nameText;

    /**
     * 素材列表。
     */
    public HorizontalPullToloadLoadRecyclerView materialRecyclerView;

    /**
     * 更多文字视图。
     */
    public TextView moreText;

    /**
     * 更多图标视图。
     */
    public ImageView moreIcon;

    /**
     * 布局
     */
    public RelativeLayout moreLayout;

    /**
     * 更新红点
     */
    public NearHintRedDot moreRedDot;

    /**
     * 更多红点圆点
     */
    public View redDotView;

    /**
     * 素材分类空数据标题
     */
    public ImageView emptyTitle;

    /**
     * 素材列表的Adapter
     */
    public MainPageMaterialImageAdapter imageAdapter;

    /**
     * Row position captured at construction; the same value is passed to the image adapter's
     * constructor.
     */
    public int position;

    /**
     * 滑动监听
     */
    HorizontalPullToloadLoadRecyclerView.OnSlideListener slideListener;

    /**
     * 构造函数。
     *
     * @param itemView          视图对象，由父布局提供。
     * @param itemClickListener 素材页面的子Item点击事件
     */
    public MainPageMaterialViewHolder(View itemView, int position,
                                      MaterialItemClickListener itemClickListener,
                                      HorizontalPullToloadLoadRecyclerView.OnSlideListener l, RecyclerView.OnScrollListener scrollListener) {
        super(itemView);
        nameText = itemView.findViewById(R.id.oversea_item_material_name);
        materialRecyclerView = itemView.findViewById(R.id.oversea_tem_material_nrv);
        moreText = itemView.findViewById(R.id.oversea_item_tv_more);
        moreIcon = itemView.findViewById(R.id.oversea_item_iv_more);
        moreLayout = itemView.findViewById(R.id.oversea_item_tv_more_layout);
        moreRedDot = itemView.findViewById(R.id.more_red_dot_number);
        redDotView = itemView.findViewById(R.id.view_red_dot);
        emptyTitle = itemView.findViewById(R.id.oversea_empty_title);
        // The slide listener is only stored here; this constructor does not attach it to the list.
        slideListener = l;
        this.position = position;
        // The layout manager is created before the adapter because the adapter constructor also
        // receives it, together with the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(materialRecyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        materialRecyclerView.setLayoutManager(layoutManager);
        materialRecyclerView.setOnLoadListener(new OnLoadListener() {

        });
        imageAdapter = new MainPageMaterialImageAdapter(materialRecyclerView.getContext(),
                position, materialRecyclerView, layoutManager);
        // The click listener is set on the adapter before the adapter is attached to the list.
        imageAdapter.setOnItemClickListener(itemClickListener);
        materialRecyclerView.setAdapter(imageAdapter);
        // addOnScrollListener appends to the list's listeners, so the parent's scroll listener
        // runs alongside any others registered on the same list.
        materialRecyclerView.addOnScrollListener(scrollListener);
    }


}
