/*
 * Shows a horizontal list of cartoon entities, tracks which one is selected for the current video
 * clip, and reports which items were exposed on screen. Views are built in onViewCreated, then
 * loadCartoons fills the adapter. selectCartoon stores an id, and applyCurrentSelection finds its
 * position, highlights it and may scroll to it. A scroll listener and refreshCartoons drive
 * exposeRunnable, which measures how much of each visible child shows and reports the entities
 * that are more than half visible. Subclasses supply getCartoonType, which tags those reports.
 */
package com.coloros.videoeditor.cartoon;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.HorizontalListView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.videoeditor.base.BaseFragment;
import com.coloros.videoeditor.editor.EditorStateContext;
import com.coloros.videoeditor.editor.ui.EditorControlView;
import com.coloros.videoeditor.editor.ui.adapter.CartoonMenuDataAdapter;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.TimelineViewModel;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.CartoonManager;
import com.coloros.videoeditor.resource.room.entity.CartoonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Cartoon Fragment
 */
public abstract class CartoonListBaseFragment extends BaseFragment implements View.OnClickListener, ICartoonContract.View {

    /**
     * Set by CartoonPresenter, which calls setPresenter back from its constructor during onCreate.
     */
    private ICartoonContract.Presenter presenter;
    private HorizontalListView cartoonList;
    private CartoonMenuDataAdapter adapter;
    private LinearLayoutManager layoutManager;
    private IVideoClip videoClip;

    /**
     * Uses the runtime subclass name, so log lines name the concrete fragment.
     */
    private String tag = getClass().getSimpleName();
    private BaseRecycleAdapter.OnItemClickListener<CartoonEntity> itemClickListener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; it is used only to delay and cancel exposeRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Replaced wholesale by loadCartoons, which also hands the new list to the adapter.
     */
    private List<CartoonEntity> cartoons = new ArrayList<>();
    /**
     * Maps cartoon id to entity. applyCurrentSelection adds every entry it scans, and nothing here
     * removes any. The whole map is then passed to cartoonsShownListener.
     */
    private SparseArray<CartoonEntity> cartoonMap = new SparseArray<>();

    /**
     * Id chosen through selectCartoon; it starts at -1 before any call.
     */
    private int selectedId = -1;
    private OnCartoonsShown cartoonsShownListener;

    EditorControlView editorControlView;
    TimelineViewModel timelineViewModel;

    private Runnable exposeRunnable = new Runnable() {

        @Override
        public void run() {
            if (cartoonList == null) {
                return;
            }
            int childCount = cartoonList.getChildCount();
            Debugger.logDebug(tag, "mExposeRun, report expose visible view count : " + childCount);
            List<CartoonEntity> exposeCartoonList = new ArrayList<>();
            // Child index i is mapped to adapter position i + firstVisiblePosition. Children that
            // come back null are logged and skipped.
            for (int i = 0; i <= childCount; i++) {
                View childAt = cartoonList.getChildAt(i);
                if (childAt == null) {
                    Debugger.logError(tag, "childView[" + i + "] is null");
                    continue;
                }
                int percent = getVisiblePercent(childAt);
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                Debugger.logDebug(tag, "mExposeRun, item[" + i + "] visible percent : " + percent + "; first visible : " + firstVisiblePosition);

                // Only items more than half visible, at a position inside the list, are reported.
                // With first visible 3 and child 1 at 80 percent, cartoons.get(4) is added.
                if (cartoons != null && percent > 50 && (i + firstVisiblePosition) < cartoons.size()) {
                    exposeCartoonList.add(cartoons.get(i + firstVisiblePosition));
                }
            }

            Debugger.logDebug(tag, "mExposeRun, expose Cartoon size : " + exposeCartoonList.size());
            if (exposeCartoonList.size() > 0) {
                // editorEngine is set by the subclass factory. getEditorContext casts the host
                // activity, so the activity must be an EditorStateContext.
                EditorCartoonsViewModel.reportExposeStatistics(getEditorContext().getEditorStatistics(), editorEngine,
                        exposeCartoonList, getCartoonType());
            }

        }
    };

    /**
     * Stores the id, then reapplies the selection over the current list; byUser also lets the list
     * scroll to the match.
     */
    public void selectCartoon(int cartoonId, long currentTime, boolean byUser) {
        selectedId = cartoonId;
        applyCurrentSelection(cartoons, byUser);
    }

    public void setOnCartoonsShown(OnCartoonsShown onCartoonsShown) {
        this.cartoonsShownListener = onCartoonsShown;
    }

    public interface OnCartoonsShown {
        void onCartoonsShown(SparseArray<CartoonEntity> cartoonMap);
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
        }
    }

    void refreshCartoons() {
        // With more than one entry, the data is taken as loaded and only exposure is reported. A
        // list holding just the none item triggers a reload when the network is connected.
        if (cartoons != null && cartoons.size() > 1) {
            // Drops a pending delayed report so that run and the immediate run below do not both
            // fire.
            handler.removeCallbacks(exposeRunnable);
            // If cartoon data already exists, report expose statistics.
            exposeRunnable.run();
        } else {
            if (NetworkUtils.isConnected(activity)) {
                // Needs initViews to have run, since loadCartoons writes to the adapter.
                loadCartoons();
            }
        }
    }

    public void setVideoClip(IVideoClip videoClip) {
        this.videoClip = videoClip;
    }

    /**
     * Forwards a progress value for the item at index; the call is ignored before the adapter
     * exists.
     */
    void updateItemRange(int index, int value) {
        if (adapter != null) {
            adapter.updateProgress(index, value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself through setPresenter from its constructor, so no
        // reference is kept here.
        new CartoonPresenter(this, activity);
    }

    public void setItemClickListener(BaseRecycleAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setPresenter(ICartoonContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cartoon_viewpager_item_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Order matters: initViews creates the adapter that loadCartoons fills.
        loadCartoons();
    }

    protected abstract int getCartoonType();

    /**
     * Returns the share of the child's width that is on screen, from 0 to 100. When clipped on the
     * left, w=200 and rect.left=50 give (150*100)/200=75. When clipped on the right, rect.right=60
     * gives 30. Otherwise the result is 100.
     */
    int getVisiblePercent(View childAt) {
        Rect rect = new Rect();
        childAt.getLocalVisibleRect(rect);
        int w = childAt.getWidth();
        int percent = 100;
        if (rect.left > 0) {
            percent = ((w - rect.left) * 100) / w;
        } else if (rect.right > 0 && rect.right < w) {
            percent = (rect.right * 100) / w;
        }
        return percent;
    }


    private void initViews(View root) {
        cartoonList = (HorizontalListView) root.findViewById(R.id.video_cartoon_list);

        adapter = new CartoonMenuDataAdapter(activity, cartoons);
        // Position 0 holds the none cartoon added by loadCartoons, so that item starts
        // highlighted.
        adapter.setSelectedPosition(0);
        adapter.setSelectOnClick(true);
        adapter.setItemClickListener(adapterListener);
        cartoonList.setAdapter(adapter);
        // Cached for exposeRunnable, which reads the first visible position from it.
        layoutManager = (LinearLayoutManager) cartoonList.getLayoutManager();
        cartoonList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Report expose event when scroll end.
                    handler.postDelayed(exposeRunnable, 1000);
                } else {
                    handler.removeCallbacks(exposeRunnable);
                }
            }
        });
    }

    protected EditorStateContext getEditorContext() {
        return (EditorStateContext) activity;
    }

    /**
     * Resets the list to just the none cartoon from CartoonManager and hands it to the adapter. It
     * uses the adapter, so it must follow initViews.
     */
    public void loadCartoons() {
        cartoons = new ArrayList<>();
        cartoons.add(0, CartoonManager.getInstance().createNoneCartoon(activity));
        adapter.replaceItems(cartoons);
    }


    /**
     * Does nothing without a video clip. Otherwise it scans the given list to fill cartoonMap and
     * find the last index whose id equals selectedId, notifies cartoonsShownListener, then
     * highlights that index or falls back to position 0.
     */
    public void applyCurrentSelection(List<CartoonEntity> cartoons, boolean byUser) {
        if (videoClip == null) {
            Debugger.logError(tag, "setCurrentClipCartoonSelect, IVideoClip is null");
            return;
        }
        boolean hasContains = false;
        int targetIdx = -1;
        for (int i = 0; i < cartoons.size(); i++) {
            cartoonMap.put(cartoons.get(i).getCartoonId(), cartoons.get(i));
            if (cartoons.get(i).getCartoonId() == selectedId) {
                hasContains = true;
                targetIdx = i;
            }
        }
        if (cartoonsShownListener != null) {
            cartoonsShownListener.onCartoonsShown(cartoonMap);
        }
        if (adapter != null) {
            if (hasContains) {
                adapter.setSelectedPosition(targetIdx);
                if (byUser) {
                    int firstPosition = ((LinearLayoutManager) cartoonList.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastPosition = ((LinearLayoutManager) cartoonList.getLayoutManager()).findLastVisibleItemPosition();
                    int target;
                    // Scrolls two items past the target, toward its nearer edge, so its neighbours
                    // show. With first=3 and last=8, target 4 sits near the left edge and goes to
                    // 2, while target 7 goes to 9. A target before the first visible item goes
                    // back by two.
                    if (firstPosition > targetIdx || (targetIdx < lastPosition && (targetIdx - firstPosition < 2))) {
                        target = targetIdx - 2;
                    } else {
                        target = targetIdx + 2;
                    }
                    // Clamped to valid adapter positions, so 9 becomes itemCount-1 when the list
                    // holds fewer than ten items.
                    target = Math.max(0, target);
                    target = Math.min(adapter.getItemCount() - 1, target);
                    Debugger.logError(tag, "setCurrentClipCartoonSelect, target =" + target);

                    cartoonList.scrollToPosition(target);
                }
            } else {
                adapter.setSelectedPosition(0);
                if (byUser) {
                    cartoonList.scrollToPosition(0);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Forwards each adapter event to itemClickListener when one is set; otherwise the event is
     * dropped.
     */
    private BaseRecycleAdapter.OnItemClickListener adapterListener = new BaseRecycleAdapter.OnItemClickListener<CartoonEntity>() {
        @Override
        public void onItemClicked(View view, int index, CartoonEntity item) {
            Debugger.logDebug(tag, "cartoon item click：" + index);
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(view, index, item);
            }
        }

        @Override
        public void onItemSelected(View view, int index, CartoonEntity item, boolean recover) {
            Debugger.logDebug(tag, "cartoon item selected：" + index);
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(view, index, item, recover);
            }
        }

        @Override
        public void onItemUnselected(int index) {
            Debugger.logDebug(tag, "---cartoon item UnSelected");
            if (itemClickListener != null) {
                itemClickListener.onItemUnselected(index);
            }
        }
    };
}
