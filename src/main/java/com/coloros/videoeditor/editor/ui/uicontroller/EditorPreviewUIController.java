/*
 * Builds and drives the editor's preview screen: a one-row menu list and a timeline area
 * (ZoomInOutLayout wrapped by a TimelineViewModel) that sits above that list. createView runs its
 * setup only once, finds the existing containers in parentView and preselects a menu entry from
 * the pending primary material item. Menu selections reach onItemSelected through the adapter and
 * are forwarded, in list order, to the registered OnItemSelectedListeners; button clicks go to the
 * single OnButtonClickListener. showBottomViews, onTopStateResume and showFadeLayout change
 * visibility and resize the timeline area against the menu list's top edge, so they have an effect
 * only after createView has run.
 */
package com.coloros.videoeditor.editor.ui.uicontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.ui.NoPredictAnimGridLayoutManager;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.caption.pojo.CaptionCartoonEntity;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.editor.data.IconTextMenuData;
import com.coloros.videoeditor.editor.data.MenuDataUtils;
import com.coloros.videoeditor.editor.state.EditorBaseState;
import com.coloros.videoeditor.editor.state.EditorPreviewState;
import com.coloros.videoeditor.editor.ui.adapter.PreviewListMenuAdapter;
import com.coloros.videoeditor.engine.ui.ClipModel;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.engine.ui.ZoomInOutLayout;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.oversea.OverseaMaterialLibraryHelper;
import com.coloros.videoeditor.resource.room.entity.BaseMusicEntity;
import com.coloros.videoeditor.resource.room.entity.FxEntity;
import com.coloros.videoeditor.resource.room.entity.StickerEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑预览界面UI控制器
 */
public class EditorPreviewUIController extends EditorBaseUIController {

    /**
     * Created in createView around mZoomInOutLayout and released in destroyView; stays null until
     * createView has run.
     */
    private TimelineViewModel mTimelineViewModel;

    private ZoomInOutLayout mZoomInOutLayout;
    private ViewGroup mPreviewControlLayout;
    private GridLayoutManager mLayoutManager;
    private HorizontalListView mPreviewListView;
    /**
     * Dispatch order for menu selections: entries are unique and non-null, and the indexed add
     * overload controls where a listener sits in this order.
     */
    private List<OnItemSelectedListener> mOnItemSelectedListeners =
            new ArrayList<OnItemSelectedListener>();
    private OnButtonClickListener mOnButtonClickListener;
    private PreviewListMenuAdapter mMenuItemAdapter;

    private EditorPreviewState mEditorPreviewState;

    /**
     * Menu position the adapter highlights; createView sets it from the primary material item, and
     * onItemSelected updates it outside the AI editor.
     */
    private int mSelectedIndex = 0;

    private Context mContext;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param parent   父布局
     * @param stateContext 状态控制类
     */
    public EditorPreviewUIController(Context context, final ViewGroup parent, final EditorBaseState stateContext) {
        super(context, parent, stateContext);
        mContext = context;
        mEditorPreviewState = (EditorPreviewState) stateContext;
    }

    /**
     * 添加菜单item选中的监听
     *
     * @param listener 监听事件
     */
    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        // Null listeners are ignored, and a listener already present is not added a second time.
        if (listener == null) {
            return;
        }
        synchronized (mOnItemSelectedListeners) {
            if (mOnItemSelectedListeners.contains(listener)) {
                return;
            }
            mOnItemSelectedListeners.add(listener);
        }
    }

    /**
     * 添加菜单item选中的监听
     *
     * @param index 要添加的下标
     * @param listener 监听
     */
    public void addOnItemSelectedListener(int index, OnItemSelectedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mOnItemSelectedListeners) {
            if (mOnItemSelectedListeners.contains(listener)) {
                return;
            }
            // Inserts at index, so this listener is notified before those after it; index must be
            // between 0 and the current size, or List.add throws.
            mOnItemSelectedListeners.add(index, listener);
        }
    }

    /**
     * 设置按钮点击事件监听
     * @param listener 监听器
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    @Override
    public void onItemUnselected(int position) {
    }

    @Override
    public int getMenuLayoutId() {
        // Returns 0 because createView here does not call super and instead finds views that
        // already exist in parentView.
        return 0;
    }

    @Override
    public int getSubMenuLayoutId() {
        return 0;
    }

    @Override
    public int getBottomBarLayoutId() {
        return 0;
    }

    @Override
    public void createView() {
        // Guard so that repeated calls only make the control layout visible again instead of
        // rebuilding the adapter and adding a second timeline view.
        if (mPreviewControlLayout == null) {
            mPreviewControlLayout = parentView.findViewById(R.id.editor_preview_control);
            mPreviewListView = parentView.findViewById(R.id.editor_preview_tab);
            Debugger.logDebug("EditorPreviewUIController","createView, nvheight = " + ScreenUtils.getNavigationBarHeightIfShown());
            List<IconTextMenuData> prevMenus = new ArrayList<>();
            // The adjusting state gets its own id, icon and text arrays, so the menu entries, and
            // therefore what each position means, depend on this flag.
            if (mEditorPreviewState.isAdjusting()) {
                // load the differnt data.
                prevMenus = MenuDataUtils.createIconTextMenus(mContext, R.array.editor_preview_id_array_advance,
                        R.array.editor_preview_icon_array_advance, R.array.editor_preview_text_array_advance);
            } else {
                prevMenus = MenuDataUtils.createIconTextMenus(mContext, R.array.editor_preview_id_array,
                        R.array.editor_preview_icon_array, R.array.editor_preview_text_array);
            }
            mMenuItemAdapter = new PreviewListMenuAdapter(mContext, prevMenus);
            mMenuItemAdapter.setItemClickListener(this);
            Object item = OverseaMaterialLibraryHelper.getInstance().getPrimaryItem();
            // Maps the primary item's type to the menu position to open on: caption style or
            // cartoon 3, Fx 5, sticker 2, music 1; any other type or null keeps the current value,
            // 0 on first build.
            if (item != null) {
                if (item instanceof CaptionStyleBean || item instanceof CaptionCartoonEntity) {
                    mSelectedIndex = 3;
                } else if (item instanceof FxEntity) {
                    mSelectedIndex = 5;
                } else if (item instanceof StickerEntity) {
                    mSelectedIndex = 2;
                } else if (item instanceof BaseMusicEntity) {
                    mSelectedIndex = 1;
                }
            }
            mMenuItemAdapter.setSelectedPosition(mSelectedIndex);
            mPreviewListView.setOverScrollEnable(false);
            // Built with the adapter's item count, so the layout is sized to the number of menu
            // entries; the adapter must exist before this line.
            mLayoutManager = new NoPredictAnimGridLayoutManager(mContext, mMenuItemAdapter.getItemCount());
            mPreviewListView.setLayoutManager(mLayoutManager);
            mPreviewListView.setAdapter(mMenuItemAdapter);
            mZoomInOutLayout = new ZoomInOutLayout(mContext);
            // Fills the control layout between a top margin and a bottom margin the height of the
            // tab bar; showBottomViews later replaces the height with an exact value.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.editor_timeline_top_margin_no_add);
            lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.main_page_tab_layout_height);
            mPreviewControlLayout.addView(mZoomInOutLayout, lp);
            // Given a fixed id after being added, so it can be looked up by
            // R.id.editor_track_layout.
            mZoomInOutLayout.setId(R.id.editor_track_layout);
            mTimelineViewModel = new TimelineViewModel(mZoomInOutLayout);
        }
        mPreviewControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when isOnlyShowTrack is true: it shows the timeline and hides the menu list. With
     * false, visibility stays as it was.
     */
    public void onTopStateResume(boolean isOnlyShowTrack) {
        Debugger.logDebug("EditorPreviewUIController", "onTopStateResume isOnlyShowTrack:" + isOnlyShowTrack);
        // 只显示轨道时，不显示菜单列表
        if (isOnlyShowTrack) {
            if (mPreviewControlLayout != null) {
                mPreviewControlLayout.setVisibility(View.VISIBLE);
            }
            if (mZoomInOutLayout != null) {
                mZoomInOutLayout.setVisibility(View.VISIBLE);
            }
            if (mPreviewListView != null) {
                mPreviewListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only moves the adapter's highlight; it notifies no listener and does not change
     * mSelectedIndex.
     */
    public void loadIconDrawable(int position) {
        if (mMenuItemAdapter != null) {
            mMenuItemAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void showBottomViews(boolean isActivityResume) {
        Debugger.logDebug("EditorPreviewUIController", "resume() isActivityResume = " + isActivityResume);
        if (mPreviewControlLayout != null) {
            mPreviewControlLayout.setVisibility(View.VISIBLE);
            if (mPreviewListView != null) {
                mPreviewListView.setVisibility(View.VISIBLE);
            }
            mZoomInOutLayout.setVisibility(View.VISIBLE);
        }
        if (mZoomInOutLayout == null) {
            return;
        }
        // Posted and then deferred to an idle handler so that the menu list has been laid out and
        // getTop returns its real position.
        mZoomInOutLayout.post(new Runnable() {
            @Override
            public void run() {
                final Handler handler = mZoomInOutLayout.getHandler();
                if (null == handler) {
                    return;
                }
                handler.getLooper();
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mZoomInOutLayout.getLayoutParams();
                        // Stretches the timeline down to the menu list, for example list top 1500
                        // px and top margin 120 px gives a height of 1380 px.
                        lp.height = mPreviewListView.getTop() - lp.topMargin;
                        mPreviewControlLayout.requestLayout();
                        // Returning false removes the idle handler after one run, so the resize
                        // happens once per showBottomViews call.
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void hideBottomViews(boolean isActivityPause) {
        Debugger.logDebug("EditorPreviewUIController", "pause() isActivityPause = " + isActivityPause);
        if (mPreviewControlLayout != null) {
            mPreviewControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // 防止快速点击
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn("EditorPreviewUIController", "onClick() isDoubleClick v = " + v);
            return;
        }
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onButtonClick(v);
        }
    }

    /**
     * 以编程的方式，选中item
     *
     * @param index 下标
     * @param isInitSelect 是否是初始化的默认选择
     */
    public void performClickTab(int index, boolean isInitSelect) {
        Debugger.logDebug("EditorPreviewUIController", "performClickTab, index = " + index + ",isInitSelect = " + isInitSelect);
        if (mPreviewListView != null && mPreviewListView.getAdapter() != null) {
            if (index >= 0 && index < mPreviewListView.getAdapter().getItemCount()) {
                RecyclerView.ViewHolder holder = mPreviewListView.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    View v = holder.itemView;
                    v.performClick();
                }
            } else {
                Debugger.logDebug("EditorPreviewUIController",
                        "performClickTab index error adapter.getItemCount() = " + mPreviewListView.getAdapter().getItemCount());
            }
        } else {
            Debugger.logDebug("EditorPreviewUIController",
                    "performClickTab,got null (mPreviewListView == null) :" + (mPreviewListView == null));
        }
    }

    @Override
    public void onItemSelected(final View v, final int position, final Object item, final boolean isInitSelect) {
        Debugger.logWarn("EditorPreviewUIController", "onItemSelected() position = " + position + ", item = " + item + ", v = " + v);
        // In the AI editor, selections are neither forwarded nor stored in mSelectedIndex.
        if (!getStateContext().isAiEditor()) {
            for (OnItemSelectedListener listener : mOnItemSelectedListeners) {
                listener.onItemSelected(v, position, item, isInitSelect);
            }
            mSelectedIndex = position;
        }
    }

    @Override
    public void onItemClicked(View v, int position, Object item) {
        // nothing todo.
    }

    /**
     * 菜单项被选中的监听
     */
    public interface OnItemSelectedListener {

        /**
         * 选中回调.
         *
         * @param v            the checked view.
         * @param position     the checked position.
         * @param item         the checked item.
         * @param isInitSelect true if select init false if not.
         */
        void onItemSelected(View v, int position, Object item, boolean isInitSelect);

    }

    /**
     * 按钮点击事件监听
     */
    public interface OnButtonClickListener {

        /**
         * have click.
         *
         * @param v the clicked view.
         */
        void onButtonClick(View v);
    }


    /**
     * Wraps the current model in a new reference on every call; before createView it wraps null.
     */
    public WeakReference<TimelineViewModel> getTimelineViewModelRef() {
        return new WeakReference<>(mTimelineViewModel);
    }

    /**
     * 销毁view
     */
    @Override
    public void destroyView() {
        super.destroyView();
        // Detaches the timeline view from the control layout and then releases its model; both are
        // skipped if createView never ran.
        if (mPreviewControlLayout != null && mZoomInOutLayout != null) {
            mPreviewControlLayout.removeView(mZoomInOutLayout);
        }
        if (mTimelineViewModel != null) {
            mTimelineViewModel.release();
        }
    }

    public void setTimelineEnabled(boolean enabled) {
        if (mTimelineViewModel != null) {
            // The enabled flag is passed on as timeline visibility.
            mTimelineViewModel.setTimelineVisible(enabled);
        }
    }

    /**
     * Posted so that it runs on the timeline view's thread after pending layout work;
     * mZoomInOutLayout must already exist.
     */
    public void showFadeLayout(final boolean show) {
        mZoomInOutLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mTimelineViewModel != null) {
                    mTimelineViewModel.setHorizontalScrollEnabled(show);
                    mTimelineViewModel.setMainTrackSelectable(show);
                }

                ViewGroup.LayoutParams lp = mZoomInOutLayout.getLayoutParams();
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                    int padding = (int) mContext.getResources().getDimension(R.dimen.editor_timeline_top_margin_no_add);
                    // Showing removes the top margin and gives the track a fixed fade height;
                    // hiding restores the margin and stretches it down to the menu list, as
                    // showBottomViews does.
                    flp.topMargin = show ? 0 : padding;
                    Debugger.logDebug("EditorPreviewUIController", "onFadeLayoutShow lp.topMargin = " + flp.topMargin + ", show = " + show);
                    if (show) {
                        // fade in后，改变整个timeline layout的高度
                        flp.height = (int) mContext.getResources().getDimension(R.dimen.editor_music_fade_track_height);
                    } else {
                        flp.height = mPreviewListView.getTop() - padding;
                    }
                    mZoomInOutLayout.requestLayout();
                }
                if (show) {
                    // After the fade layout is shown, the currently selected clip is selected
                    // again by its type and in point, so the selection stays visible in the
                    // resized timeline.
                    ClipModel model = mTimelineViewModel.getSelectedClip();
                    if (model != null) {
                        mTimelineViewModel.updateSelection(model.getClipType(), model.getInPoint(), true);
                    }
                }
            }
        });
    }
}
