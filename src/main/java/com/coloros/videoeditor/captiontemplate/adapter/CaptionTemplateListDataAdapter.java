/*
 * Binds caption templates into grid cells, each showing a cover icon, a highlight on the one
 * selected position and a progress overlay while a download runs. Selection and download progress
 * are both kept by position. setSelectedPosition4, clearSelection and updateProgress change that
 * state and notify the affected cells to rebind. Taps on a cover go to ItemClickListener with the
 * bound position and data.
 */
package com.coloros.videoeditor.captiontemplate.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.videoeditor.captiontemplate.pojo.CaptionTemplateEntity;
import com.coloros.videoeditor.captiontemplate.strategy.data.CaptionTemplateData;
import com.coloros.videoeditor.main.R;

import java.util.List;

public class CaptionTemplateListDataAdapter extends BaseRecycleAdapter<CaptionTemplateData> {

  private Context context;
  /**
   * Progress by position: -1 means failed, 0 to 99 means downloading, and 100 or more means done.
   * Entries outside 0 to 99 are removed when the cell next binds.
   */
  private SparseArray<Integer> downloadProgress = new SparseArray<>();
  /**
   * -1 means nothing is selected.
   */
  private int selectedPosition = -1;
  private ItemClickListener itemClickListener;


  public CaptionTemplateListDataAdapter(Context context, List<CaptionTemplateData>  items) {
    super(context, items);
    this.context = context;
  }

  @Override
  public int getLayoutId() {
    return R.layout.item_caption_template_list;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void bindItem(final BaseRecycleViewHolder holder,final int position, final CaptionTemplateData data) {
    View bg = holder.itemView.findViewById(R.id.caption_template_bg_view);
    if (position == selectedPosition) {
      bg.setBackgroundResource(R.drawable.editor_item_material_collection_chosen);
    } else {
      bg.setBackgroundResource(R.color.transparent);
    }

    final CaptionTemplateEntity entity = data.getEntity();
    // A cell without an entity is blanked: it has no image, no click handler and no overlay.
    if (entity == null) {
      ImageView emptyCover = (ImageView) holder.itemView.findViewById(R.id.caption_template_icon);
      emptyCover.setImageDrawable(null);
      emptyCover.setOnClickListener(null);
      holder.itemView.findViewById(R.id.caption_template_download_progress_layout).setVisibility(View.GONE);
      return;
    }

    final ImageView cover = (ImageView) holder.itemView.findViewById(R.id.caption_template_icon);

    ImageLoader.getInstance().loadWithDrawables(context,
        entity.getIconPath(), cover, context.getDrawable(R.drawable.icon_sticker_default),context.getDrawable(R.drawable.icon_sticker_default));

    cover.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemClickListener != null) {
          itemClickListener.onItemClick(position, data);
        }
      }
    });
    final LinearLayout downloadingView = (LinearLayout) holder.itemView.findViewById(R.id.caption_template_download_progress_layout);
    final RoundProgressView downloadProgressView = (RoundProgressView) holder.itemView.findViewById(R.id.caption_template_download_progress);

    // For example, a stored 37 shows the overlay at 37. A stored 100 or -1 hides it and removes
    // the entry, which also makes isDownloading false for that position.
    int progress = -1;
    if (downloadProgress.get(position) != null) {
      progress = downloadProgress.get(position);
    }
    if (progress >= 0 && progress < 100) {
      downloadingView.setVisibility(View.VISIBLE);
      downloadProgressView.setProgress(progress);
    } else {
      downloadingView.setVisibility(View.GONE);
      if (downloadProgress.get(position) != null) {
        downloadProgress.remove(position);
      }
    }
  }

  /**
   * Notifies the old position too, so it loses its highlight; choosing the same position only
   * rebinds that one cell.
   */
  public void setSelectedPosition4(int currentPosition) {
    if (selectedPosition != currentPosition) {
      int oldPosition = selectedPosition;
      notifyItemChanged(oldPosition);
    }
    this.selectedPosition = currentPosition;
    notifyItemChanged(currentPosition);
  }

  /**
   * Rebinds the previously selected cell without a highlight.
   */
  public void clearSelection() {
    int oldPosition = selectedPosition;
    selectedPosition = -1;
    notifyItemChanged(oldPosition);
  }

  public int getSelectedPosition3() {
    return selectedPosition;
  }

  public void updateProgress(int position, int progress) {
    downloadProgress.put(position, progress);
    notifyItemChanged(position);
  }

  /**
   * True for any stored value of zero or more, including 100, until a rebind removes the entry.
   */
  public boolean isDownloading(int position) {
    return downloadProgress.get(position) != null && downloadProgress.get(position) >= 0;
  }

  /**
   * The selection hooks both return false; the highlight comes only from selectedPosition.
   */
  @Override
  public boolean isSelectable(BaseRecycleViewHolder holder) {
    return false;
  }

  @Override
  public boolean isDeselectable() {
    return false;
  }

  @Override
  public void bindViewHolder(BaseRecycleViewHolder holder,int position) {
    super.bindViewHolder(holder,position);
  }

  public void setItemClickListener(ItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public interface ItemClickListener {

    /**
     * 点击了项目
     *
     * @param position 项目位置
     * @param data 字幕模板数据
     */
    void onItemClick(int position, CaptionTemplateData data);
  }

}
