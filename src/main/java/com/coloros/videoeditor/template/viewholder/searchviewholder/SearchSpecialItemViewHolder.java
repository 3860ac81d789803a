package com.coloros.videoeditor.template.viewholder.searchviewholder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.pojo.SpecialSubjectDetailVO;
import com.coloros.videoeditor.template.viewholder.searchviewholder.base.SearchBaseViewHolder;

import java.util.ArrayList;

/**
 * One template card. position indexes into the shared list passed to bindData.
 */
public class SearchSpecialItemViewHolder extends SearchBaseViewHolder<ArrayList<SpecialSubjectDetailVO>> {
    /**
     * item image view
     */
    private ImageView imageView;

    /**
     * item use count view
     */
    private SuitableSizeG2TextView useCountView;

    /**
     * item title view
     */
    private SuitableSizeG2TextView titleView;

    /**
     * Null until setOnJumpListener is called, and clicks are ignored until then.
     */
    private OnJumpListener jumpListener;

    /**
     * listener for item click
     */
    public interface OnJumpListener {
        /**
         * on item click
         *
         * @param position the item position
         * @param itemId the item id
         */
        void onItemClick(int position, String itemId);

        /**
         * on item long click
         *
         * @param position the item position
         * @param itemId the item id
         */
        default void onItemLongClick(int position, String itemId){}
    }

    /**
     * constructor
     *
     * @param view The view to be displayed
     * @param position The position of the view
     */
    public SearchSpecialItemViewHolder(View view, int position) {
        super(view, position);
        imageView = view.findViewById(R.id.special_item_image);
        useCountView =
                view.findViewById(R.id.special_item_use_count);
        titleView = view.findViewById(R.id.special_item_title);
    }

    @Override
    public void bind(ArrayList<SpecialSubjectDetailVO> dataList, int position) {

        // A null or empty list returns before any view is touched, so a recycled card keeps its
        // earlier content.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // position must be within dataList, otherwise this throws IndexOutOfBoundsException.
        SpecialSubjectDetailVO detailVO = dataList.get(position);
        String itemId = detailVO.getId();
        String imgUrl = detailVO.getDetailImgUrl();
        // Without an image URL, nothing is loaded and the placeholder is shown instead.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().loadWithPlaceholderAndCache(itemView.getContext(), imgUrl,
                    imageView, R.drawable.special_item_placeholer, true);
        } else {
            imageView.setImageResource(R.drawable.special_item_placeholer);
        }
        // The handlers capture this bind's position and itemId.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpListener != null) {
                    jumpListener.onItemClick(position, itemId);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (jumpListener != null) {
                    jumpListener.onItemLongClick(position, itemId);
                }
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });
        Resources resources = itemView.getContext().getResources();
        int usage = detailVO.getDetailUsage();
        // The raw usage picks the plural form, and the formatted count is the number displayed.
        String str = resources.getQuantityString(
                R.plurals.template_usage_number, usage, NumberFormatUtil.formatCount(usage));
        useCountView.setText(str);
        titleView.setText(dataList.get(position).getDetailTitle());
    }

    /**
     * set listener for item click
     *
     * @param listener the listener
     */
    public void setOnJumpListener(OnJumpListener listener) {
        // May be called after binding, because the handlers read the field only when clicked.
        jumpListener = listener;
    }
}
