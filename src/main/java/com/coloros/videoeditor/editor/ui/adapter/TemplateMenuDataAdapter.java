/*
 * Adapts Template entries to thumbnail menu items, showing each template's icon, its name, its
 * download progress or download icon, and a highlight for the selected entry. Two indices are
 * tracked. The inherited selectedPosition is set by item clicks and drives selected states and
 * highlights. selectedPosition6 is set through setCurrentIndex and picks the one item whose
 * overlong name scrolls in a LoopScrollTextView. scrollDoneFlags records, per position, whether
 * that scroll has finished, so rebinding does not restart it until setCurrentIndex clears the
 * flag.
 */
package com.coloros.videoeditor.editor.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloros.common.base.BaseApplication;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.editor.ui.holder.TemplateViewHolder;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.ImageIconLoader;
import com.coloros.videoeditor.resource.room.entity.TemplateEntity;
import com.coloros.videoeditor.template.TemplateManager;
import com.coloros.videoeditor.template.data.Template;
import com.coloros.videoeditor.ui.widget.LoopScrollTextView;

import java.util.List;

public class TemplateMenuDataAdapter extends BaseThumbNailRecycleAdapter<Template> {
    private static final String TAG = "TemplateMenuDataAdapter";

    /**
     * Index whose name may scroll; -1 means none. It is separate from the inherited
     * selectedPosition used for selected states.
     */
    private int selectedPosition6 = -1;
    /**
     * Pixel width a name may take before it is shown scrolling instead of as static text.
     */
    private int itemTextWidth;
    private int itemLayoutRes = R.layout.editor_template_menu_item;
    /**
     * Last LoopScrollTextView started, kept so stopScrolling can halt it.
     */
    private LoopScrollTextView currentLoopTextView;

    /**
     * Per position, true once that name's scroll has ended; missing keys read as false, so a
     * scroll runs until one pass finishes.
     */
    private SparseBooleanArray scrollDoneFlags = new SparseBooleanArray();

    /**
     * public constructor
     *
     * @param context The context.
     * @param items   The source data array.
     */
    public TemplateMenuDataAdapter(Context context, List<Template> items, int itemLayoutRes) {
        super(context, items);
        // bindItem loads icons only when this loader is non-null, although the loading itself goes
        // through ImageLoader.
        imageIconLoader = new ImageIconLoader(context, BaseApplication.getInstance().getThreadPool());
        itemTextWidth = (int) context.getResources().getDimension(R.dimen.editor_ai_template_item_width);
        // Overrides the field's default layout, so getLayoutId and createCustomViewHolder use the
        // caller's layout.
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    protected BaseRecycleViewHolder createCustomViewHolder(ViewGroup parent, int viewType) {
        // Wrapped in TemplateViewHolder because bindItem casts the holder to that type to reach
        // its views.
        View itemView = inflater.inflate(getLayoutId(), parent, false);
        return new TemplateViewHolder(itemView);
    }

    public int getCurrentIndex() {
        return selectedPosition6;
    }

    public void setCurrentIndex(int selectedPosition6) {
        // The old index is rebound first so its scrolling text stops and the static name returns;
        // passing the current index again only rebinds it and leaves its done flag as it is.
        if (this.selectedPosition6 != -1) {
            notifyItemChanged(this.selectedPosition6);
        }
        if (this.selectedPosition6 != selectedPosition6) {
            this.selectedPosition6 = selectedPosition6;
            // Clearing the flag lets the newly current name scroll again, even if it scrolled
            // before.
            scrollDoneFlags.put(selectedPosition6, false);
            notifyItemChanged(this.selectedPosition6);
        }
    }

    @Override
    public int getLayoutId() {
        return itemLayoutRes;
    }

    @Override
    public long getItemId(int position) {
        Template template = this.items.get(position);
        if (template == null) {
            return 0;
        }
        long id = template.getTemplateId();
        // high flag bits keep the ids of the different template kinds apart
        if (template.isRecent()) {
            // For example, recent template id 7 becomes 0x2000000000000007, and a recommend one
            // becomes 0x1000000000000007. This holds only while raw ids stay below 2^60.
            id |= (1L << 61);
        } else if ("recommend".equals(template.getCategory())) {
            id |= (1L << 60);
        }
        return id;
    }

    @Override
    public void bindItem(BaseRecycleViewHolder holder, final int position, Template item) {
        if (item == null) {
            Debugger.e(TAG, "item = null, when position = " + position);
            return;
        }
        final TemplateEntity entity = item.getEntity();
        if (entity == null) {
            Debugger.e(TAG, "entity = null, when position = " + position);
            return;
        }
        final TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
        if (templateViewHolder.moveIndicator != null) {
            if (item.isMovieState()) {
                templateViewHolder.moveIndicator.setVisibility(View.VISIBLE);
            } else {
                templateViewHolder.moveIndicator.setVisibility(View.GONE);
            }
        }
        templateViewHolder.iconImage.setSelected(position == selectedPosition);
        if (templateViewHolder.iconText != null) {
            templateViewHolder.iconText.setSelected(position == selectedPosition);
            templateViewHolder.iconText.setText(item.getName());
        }
        if (imageIconLoader != null) {
            if (entity.getIsBuiltin() != 0) {
                ImageLoader.getInstance().loadUrl(context, "file:///android_asset/" + entity.getIconPath(), templateViewHolder.iconImage);
            } else {
                if (TemplateManager.lacksFlagOne(entity.getDownloadState())) {
                    templateViewHolder.iconImage.setImageResource(R.drawable.ai_template_cover_placeholder);
                } else {
                    ImageLoader.getInstance().loadUrl(context, entity.getIconPath(), templateViewHolder.iconImage);
                }
            }
        }

        int progress = TemplateManager.getInstance().getDownloadProgress(item);
        // A finished download updates the entity's state to 2 before isNeedDownload reads the
        // entity.
        if (progress == 100) {
            entity.updateDownloadState(2);
        }

        boolean isNeedDownloadTemplate = TemplateManager.getInstance().isNeedDownload(entity);
        // For a template that needs download, progress 0 to 99 shows the progress bar, a negative
        // value shows the download icon instead, and 100 shows neither; e.g. progress 40 shows the
        // bar at 40, and -1 shows only the icon.
        if (progress >= 0 && progress < 100 && isNeedDownloadTemplate) {
            templateViewHolder.downloadProgressLayout.setVisibility(View.VISIBLE);
            Debugger.logDebug(TAG, "bindData pos:" + position + ",progress:" + progress);
            templateViewHolder.downloadProgress.setProgress(progress);
            templateViewHolder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            templateViewHolder.downloadProgressLayout.setVisibility(View.GONE);
        }

        if (isNeedDownloadTemplate && progress < 0) {
            templateViewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            templateViewHolder.downloadIcon.setVisibility(View.GONE);
        }
        Debugger.logDebug(TAG, "position: " + position + ",mCurrentSelection: " + selectedPosition + ",isNeedDownloadTemplate: " +
                isNeedDownloadTemplate + ",progress:" + progress + ",templateId:" + item.getTemplateId());

        // Unselected rows that need no download get no background, and a non-built-in row that
        // needs download gets none either; every other case gets the highlight, including an
        // unselected built-in row that needs download.
        if (position != selectedPosition && !isNeedDownloadTemplate) { // unselected
            templateViewHolder.iconImageLayout.setBackground(null);
        } else {
            if (entity.getIsBuiltin() == 0 && isNeedDownloadTemplate) {
                templateViewHolder.iconImageLayout.setBackground(null);
            } else {
                templateViewHolder.iconImageLayout.setBackgroundResource(R.drawable.editor_template_menu_item_foreground);
            }
        }

        TextView templateNameView = templateViewHolder.iconText;
        if (templateNameView != null) {
            templateNameView.setTextColor(context.getColorStateList(R.color.editor_preview_item_text_color_selector));
            // isSelectable always returns true here, so this matches position == selectedPosition.
            templateNameView.setSelected((position == selectedPosition) && isSelectable(holder));

            // Rows other than selectedPosition6 show the static name and stop any scroll, since a
            // recycled holder may still carry a running loop text.
            if (position != selectedPosition6) {
                templateViewHolder.iconText.setVisibility(View.VISIBLE);
                templateViewHolder.loopText.setVisibility(View.INVISIBLE);
                templateViewHolder.loopText.stopScroll();
            } else {
                // Scrolling starts only while this position's done flag is unset and the name,
                // measured with the static text's paint, is wider than itemTextWidth; shorter
                // names keep the static text.
                if (!scrollDoneFlags.get(position)) {
                    if (templateViewHolder.iconText.getPaint().measureText(item.getName()) > itemTextWidth) {
                        templateViewHolder.iconText.setVisibility(View.INVISIBLE);
                        templateViewHolder.loopText.setVisibility(View.VISIBLE);
                        Debugger.logDebug(TAG, "templateViewHolder more" + item.getName());
                        // text more than item width
                        templateViewHolder.loopText.setText(item.getName());
                        // When one pass ends, the captured position is marked done so later
                        // rebinds skip the scroll, and the static name is shown again.
                        templateViewHolder.loopText.setOnScrollEndListener(new LoopScrollTextView.OnScrollEndListener() {
                            @Override
                            public void onScrollEnd() {
                                scrollDoneFlags.put(position, true);
                                templateViewHolder.iconText.setVisibility(View.VISIBLE);
                                templateViewHolder.loopText.setVisibility(View.INVISIBLE);
                            }
                        });
                        templateViewHolder.loopText.startScroll();
                        // Only the latest loop view is kept, so stopScrolling reaches just this
                        // one.
                        currentLoopTextView = templateViewHolder.loopText;
                    } else {
                        Debugger.logDebug(TAG, "templateViewHolder less");
                    }
                }
            }
        }
    }

    @Override
    protected void handleItemClick(BaseRecycleViewHolder holder, View view, int position) {
        Debugger.logDebug(TAG, "onItemClicked");
        // Positions outside the item list are ignored before any listener is called.
        if (position < 0 || position >= items.size()) {
            Debugger.logDebug(TAG, "onItemClicked position is invalid");
            return;
        }
        // Repeat clicks on the same view id within ClickUtil's fast-click window are dropped.
        if (ClickUtil.isFastClick(view.getId())) {
            Debugger.d(TAG, "onItemClicked isDoubleClick pos = " + position);
            return;
        }

        int newClickedViewId = view.getId();

        itemClickListener.onItemClicked(view, position, items.get(position));

        // Only the inherited selectedPosition changes here; selectedPosition6 and the scroll are
        // left to setCurrentIndex.
        if (selectedPosition != position) {
            // When a new item clicked, update the position of item clicked.
            selectedPosition = position;
            itemClickListener.onItemSelected(view, position, items.get(position), false);
        } else {
            // When the item clicked is already selected, deselect it if deselecting is allowed.
            if (isDeselectable()) {
                // Not reached while isDeselectable returns false; it passes the previous click's
                // view id, because clickedViewId is updated only after this branch.
                itemClickListener.onItemUnselected(clickedViewId);
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
        }

        clickedViewId = newClickedViewId;

        // Every row is rebound so the old and new selected items both refresh their selected state
        // and highlight.
        notifyDataSetChanged();
    }

    /**
     * stop the loop text item
     */
    public void stopScrolling() {
        // Visibility and scrollDoneFlags are not changed here.
        if (currentLoopTextView != null) {
            currentLoopTextView.stopScroll();
        }
    }

    @Override
    public boolean isSelectable(BaseRecycleViewHolder viewHolder) {
        return true;
    }

    /**
     * Always false, so clicking the selected item keeps it selected.
     */
    @Override
    public boolean isDeselectable() {
        return false;
    }
}
