/*
 * Keeps one card centred in a horizontal RecyclerView and, during scrolling, rescales that card
 * and its two neighbours while cross-fading two header background images. setup must run first. It
 * registers a scroll listener, a one-shot layout listener that measures itemWidth and then jumps
 * to initialPosition, and a LinearSnapHelper. Each scroll step adds dx to scrollOffset, and
 * updateScale turns the distance from targetPosition into a 0–1 progress value. When the centred
 * card changes, StatisticHandler reports it one second later, and once scrolling settles the
 * listener receives the snapped position.
 */
package com.coloros.videoeditor.templateoperation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateoperation.data.VideoTemplateEntity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * TemplateOperationScaleHelper,页面缩放效果辅助类
 */
public class TemplateOperationScaleHelper {

    /**
     * Attached in setup; getCurrentPosition asks it which child is centred, and it snaps flings to
     * that child.
     */
    private LinearSnapHelper snapHelper = new LinearSnapHelper();

    private static final int MSG_EXPOSE_CARD = 1;

    private TemplateOperationRecyclerView recyclerView;
    // 初始显示的item位置
    private int initialPosition;

    private OnCurrentPositionChangeListener positionChangeListener;

    private LinearLayoutManager layoutManager;

    private Context context;

    /**
     * Position that was centred when scrollOffset was last reset; updateScale measures movement
     * relative to it.
     */
    private int targetPosition;

    /**
     * Page width in pixels, zero until the first layout pass; updateScale returns early while it
     * is zero, so it never divides by it.
     */
    private float itemWidth;

    private int scrollOffset;

    private List<VideoTemplateEntity> templates;

    private int currentPosition;

    private StatisticHandler statisticHandler;

    /**
     * Being static and holding the activity only through a WeakReference, a pending message does
     * not keep a finished activity alive; if the reference is cleared, the report is dropped.
     */
    private static class StatisticHandler extends Handler {
        private WeakReference<TemplateOperationActivity> activityRef;

        private StatisticHandler(TemplateOperationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TemplateOperationActivity activity = activityRef.get();
            if (msg.what == MSG_EXPOSE_CARD && activity != null) {
                int position = (int) msg.obj;
                activity.reportEvent("expose", activity.buildItemId(position), "");
            }
        }
    }

    /**
     * The RecyclerView's context must be a TemplateOperationActivity, because it is cast here and
     * in updateScale. templates must match the adapter's items, because updateScale reads
     * neighbours from it by position. A null view leaves the helper unset.
     */
    public void setup(TemplateOperationRecyclerView recyclerView, LinearLayoutManager manager,
        List<VideoTemplateEntity> templates) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        layoutManager = manager;
        this.templates = templates;
        context = this.recyclerView.getContext();
        statisticHandler = new StatisticHandler((TemplateOperationActivity) context);
        // Add onScrollListener
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // positionChangeListener is called without a null check, so setPositionChangeListener
            // must run before the first scroll settles.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最中间的View中的item位置
                    int pos = getCurrentPosition();
                    // 通知更新
                    positionChangeListener.onCurrentPositionChanged(pos);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 每次滑动都在监听添加页面偏移量，这样在滚动一段距离后也能获取到精准的offset
                scrollOffset += dx;
                updateScale();
                int oldPosition = currentPosition;
                currentPosition = getCurrentPosition();
                if (currentPosition != oldPosition) {
                    // Removing the pending message first means only a card that stays centred for
                    // a full 1000 ms is reported; after a quick swipe across several cards, only
                    // the last one is reported.
                    statisticHandler.removeMessages(MSG_EXPOSE_CARD);
                    Message msg = Message.obtain();
                    msg.what = MSG_EXPOSE_CARD;
                    msg.obj = currentPosition;
                    statisticHandler.sendMessageDelayed(msg, 1000);
                }
            }
        });
        // 初始化完成后，即嵌套的控件初始化完毕后计算需要传给子View的一些信息
        observeLayout();
        // 防止重复attachToRecyclerView
        this.recyclerView.setOnFlingListener(null);
        // Attach the SnapHelper to the RecyclerView
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * interface for callback to respond to card switch
     */
    public interface OnCurrentPositionChangeListener {

        /**
         * 当条目发生改变时
         *
         * @param position 中间的条目位置
         */
        void onCurrentPositionChanged(int position);
    }

    public void setPositionChangeListener(OnCurrentPositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    /**
     * 初始化完成后，即嵌套的控件初始化完毕后计算需要传给子View的一些信息
     */
    private void observeLayout() {
        // The listener removes itself, so this runs once. Example: a 1080 px screen with 16 px
        // padding and 40 px strips gives itemWidth 1080 - 32 - 80 = 968. The initial scroll waits
        // until here so that updateScale already has a width.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                itemWidth = ScreenUtils.getScreenWidth()
                    - context.getResources().getDimension(R.dimen.template_operation_half_page_padding) * 2.0f
                    - context.getResources().getDimension(R.dimen.template_operation_show_left_page_width) * 2.0f;

                // 滑动到initPosition处
                scrollToPosition(initialPosition);
            }
        });
    }

    /**
     * An offset of padding plus strip width, matching the margin taken off each side of itemWidth,
     * centres the card. Resetting scrollOffset and targetPosition makes later offsets relative to
     * this item. The exposure message carries the value held in the currentPosition field.
     */
    public void scrollToPosition(int initialPosition) {
        if (recyclerView == null) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(initialPosition, (int) (context.getResources()
            .getDimension(R.dimen.template_operation_half_page_padding) + context.getResources()
            .getDimension(R.dimen.template_operation_show_left_page_width)));
        // 重新初始化偏移量
        scrollOffset = 0;
        // 设置目标位置为中间item的位置
        targetPosition = initialPosition;
        Message msg = Message.obtain();
        msg.what = MSG_EXPOSE_CARD;
        msg.obj = currentPosition;
        statisticHandler.sendMessageDelayed(msg, 1000);
        updateScale();
    }

    /**
     * 设置初始显示的位置
     *
     * @param initialPosition pos
     */
    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    /**
     * 这里是根据当前的滑动偏移量计算显示正在滑动的3个Item的大小比例
     */
    private void updateScale() {
        if (itemWidth == 0) {
            return;
        }
        // Example: itemWidth 968, targetPosition 2 and scrollOffset 1210 centre position 3, so
        // offset = 1210 - 968 = 242 and scale = 242 / 968 = 0.25. scale grows from 0 to about 0.5
        // at the snap switch.
        int currentPosition = getCurrentPosition();
        //偏移量
        float offset;
        // In RTL, dx has the opposite sign for the same movement through positions. Negating it
        // keeps the meaning of offset: positive means the higher-position card is coming in,
        // negative the lower one.
        if (ScreenUtils.isLayoutRtl(context)) {
            offset = -scrollOffset - (currentPosition - targetPosition) * itemWidth;
        } else {
            offset = scrollOffset - (currentPosition - targetPosition) * itemWidth;
        }
        // 缩放比例
        float scale = Math.abs(offset) * 1.0f / itemWidth;

        ImageView imageViewCurrent = ((TemplateOperationActivity) context).findViewById(R.id.header_cover_current);
        ImageView imageViewOther = ((TemplateOperationActivity) context).findViewById(R.id.header_cover_other);

        View leftView = null;
        View currentCardView = null;
        View leftIndexLayout = null;
        View leftTitle = null;
        View leftCardCover = null;
        // Position 0 has no left neighbour, and the last item has no right one; findViewByPosition
        // returns null for items not laid out. Each styling branch below is skipped when its card
        // is missing. currentCardView holds the left neighbour's card_view.
        if (currentPosition > 0) {
            leftView = layoutManager.findViewByPosition(currentPosition - 1);
            if (leftView != null) {
                currentCardView = leftView.findViewById(R.id.card_view);
                leftIndexLayout = leftView.findViewById(R.id.index_layout);
                leftTitle = leftView.findViewById(R.id.template_title);
                leftCardCover = leftView.findViewById(R.id.card_cover);
            }
        }
        View rightView = null;
        View rightCardView = null;
        View rightIndexLayout = null;
        View rightTitle = null;
        View rightCardCover = null;
        View centerView = layoutManager.findViewByPosition(currentPosition);
        View centerCardView = null;
        View centerIndexLayout = null;
        View centerTitle = null;
        View centerCardCover = null;
        if (centerView != null) {
            centerCardView = centerView.findViewById(R.id.card_view);
            centerIndexLayout = centerView.findViewById(R.id.index_layout);
            centerTitle = centerView.findViewById(R.id.template_title);
            centerCardCover = centerView.findViewById(R.id.card_cover);
        }
        if (currentPosition < recyclerView.getAdapter().getItemCount() - 1) {
            rightView = layoutManager.findViewByPosition(currentPosition + 1);
            if (rightView != null) {
                rightCardView = rightView.findViewById(R.id.card_view);
                rightIndexLayout = rightView.findViewById(R.id.index_layout);
                rightTitle = rightView.findViewById(R.id.template_title);
                rightCardCover = rightView.findViewById(R.id.card_cover);
            }
        }
        if (currentCardView != null) {
            // Neighbours grow from 0.9214 while the centre shrinks from 1.0. At scale 0.5 both
            // reach 0.9607, and both covers reach alpha 0.15. Index and title alpha are clamped at
            // 0: at scale 0.25 a neighbour's -0.47 + 0.3675 stays hidden, while the centre's alpha
            // is 0.6325.
            currentCardView.setScaleY(0.9214f + scale * 0.07859999f);
            leftCardCover.setAlpha(0.3f + (-0.3f) * scale);
            float indexAlpha = -0.47f + scale * 1.47f;
            if (indexAlpha < 0) {
                indexAlpha = 0;
            }
            //滑动索引较小时，将左侧的模板才换成即将滑入的模板背景，用于滑出当前模板背景
            if (offset < 0) {
                // A negative offset means the lower card is coming in, so its background goes into
                // imageViewOther, which fades in as scale grows.
                ImageLoader.getInstance().loadWithPlaceholderAndCache(context,
                    templates.get(currentPosition - 1).getBgUrl(), imageViewOther, -1, true);
            }
            leftIndexLayout.setAlpha(indexAlpha);
            leftTitle.setAlpha(indexAlpha);
        }
        if (centerCardView != null) {
            centerCardCover.setAlpha(scale * 0.3f);
            centerCardView.setScaleY(1.0f + (-0.07859999f) * scale);
            float indexAlpha = 1.0f - scale * 1.47f;
            imageViewCurrent.setAlpha(1 - scale);
            imageViewOther.setAlpha(scale);
            if (indexAlpha < 0) {
                indexAlpha = 0;
            }
            ImageLoader.getInstance().loadWithPlaceholderAndCache(context, templates.get(currentPosition).getBgUrl(),
                imageViewCurrent, -1, true);
            centerIndexLayout.setAlpha(indexAlpha);
            centerTitle.setAlpha(indexAlpha);
        }
        if (rightCardView != null) {
            rightCardView.setScaleY(0.9214f + scale * 0.07859999f);
            rightCardCover.setAlpha(0.3f + (-0.3f) * scale);
            float indexAlpha = -0.47f + scale * 1.47f;
            //滑动索引较大时，将右侧的模板才换成即将滑入的模板背景，用于滑出当前模板背景
            if (offset > 0) {
                ImageLoader.getInstance().loadWithPlaceholderAndCache(context,
                    templates.get(currentPosition + 1).getBgUrl(), imageViewOther, -1, true);
            }
            if (indexAlpha < 0) {
                indexAlpha = 0;
            }
            rightIndexLayout.setAlpha(indexAlpha);
            rightTitle.setAlpha(indexAlpha);
        }
    }

    /**
     * 计算当前中间的是哪个item
     *
     * @return item位置下标
     */
    public int getCurrentPosition() {
        // 找到SnapHelper当前捕捉到的中心item视图
        View centerView = snapHelper.findSnapView(layoutManager);
        // Returns 0 when no snap view exists, for example before layout, which looks the same as
        // the first item.
        if (centerView != null) {
            // 找到中间item的位置
            return layoutManager.getPosition(centerView);
        } else {
            return 0;
        }
    }
}
