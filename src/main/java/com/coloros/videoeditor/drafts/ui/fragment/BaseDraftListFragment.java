/*
 * Shows drafts in a RecyclerView, with a centred empty view when the list has no items, and
 * handles clicking, selecting and deleting them. Subclasses supply the layout manager and the view
 * model. onViewCreated builds the views and adapter and then attaches the view model, whose list
 * LiveData feeds processData; processData filters the items, hands them to the listener and the
 * adapter, and toggles the empty view. A click either opens the item through handleNormalClick,
 * which subclasses override, or, in select mode, toggles its selection and tells the
 * SelectionListener. Selections and deletions are reported through pageStatistics, which must be
 * set before those paths run.
 */
package com.coloros.videoeditor.drafts.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.base.IFragment;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.SoundPlayer;
import com.coloros.videoeditor.base.editorproject.BaseEditorProjectLoader;
import com.coloros.videoeditor.drafts.entity.DraftItem;
import com.coloros.videoeditor.drafts.manager.OpenEditPageHelper;
import com.coloros.videoeditor.drafts.ui.adapter.DraftListAdapter;
import com.coloros.videoeditor.drafts.ui.adapter.WorksListAdapter;
import com.coloros.videoeditor.drafts.ui.listener.OnCheckPermissionListener;
import com.coloros.videoeditor.drafts.ui.viewholder.DraftItemViewHolder;
import com.coloros.videoeditor.drafts.viewmodel.BaseDraftViewModel;
import com.coloros.videoeditor.editor.pojo.drafs.BaseWorksOrDraftEntity;
import com.coloros.videoeditor.editor.pojo.drafs.DraftInfo;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.story.data.BaseProjectEntity;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.MainMineFragmentPageStatistics;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for draft list.
 * Maintains a draft list recycle view and an empty view on the central of the content view
 */
public abstract class BaseDraftListFragment<T extends BaseDraftViewModel, Entity>
        extends Fragment
        implements IFragment, BaseRecycleAdapter.OnItemClickListener, BaseEditorProjectLoader.ProjectDataListener<DraftInfo>,
        OpenEditPageHelper.OpenEditPageListener<DraftInfo>, DraftListAdapter.OnItemLongClickListener {
    private static final String TAG = "BaseDraftListFragment";

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null outside the view's
     * lifetime.
     */
    protected FragmentActivity activity;

    /// M: Hide state of fragment.
    protected boolean isHidden = false;

    /// M: Whether the fragment is currently selected.
    protected boolean isSelected = false;

    /// bottomPadding
    protected int bottomPadding = 0;

    /**
     * Draft list data
     */
    protected CopyOnWriteArrayList<DraftItem> draftItems = new CopyOnWriteArrayList<>();

    /**
     * ViewModel of the fragment.
     */
    protected T viewModel = null;
    /**
     * Where the fragment can receive event from it.
     */
    protected SelectionListener selectionListener = null;
    /**
     * Receives the filtered list each time processData runs, before the adapter does, including
     * null when the resource carried no data.
     */
    protected OnLoadedDataListener<DraftItem> loadedDataListener = null;
    /**
     * Where the fragment can ask permission from it.
     */
    protected OnCheckPermissionListener permissionListener = null;
    /**
     * Empty view shown when there is no data.
     */
    protected DataLoadView emptyView = null;

    /**
     * Supplied through setTipView and shown by the scroll listener once the list leaves its top;
     * onDestroyView sets it to null.
     */
    private View tipView;
    /**
     * Last tip state recorded by the scroll listener, so updateTipVisibility can apply it again;
     * it starts INVISIBLE and changes only while a tip view is set.
     */
    private int scrollTipVisibility = View.INVISIBLE;
    /**
     * LayoutManager of RecyclerView.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Draft list adapter.
     */
    protected DraftListAdapter adapter;

    /**
     * Looked up in initViews; setSelectModeState and notifyItemValidity use it without null
     * checks, so they need the view to have been created.
     */
    protected NearRecyclerView recyclerView;

    /**
     * dealItemSelected and deleteItemList call it without a null check, while reportSelect skips
     * reporting when it is null.
     */
    protected MainMineFragmentPageStatistics pageStatistics;

    @Override
    public void onItemClicked(View itemView, int position, Object data) {
        // The adapter passes untyped data; it is cast to DraftItem, so any other type throws
        // ClassCastException.
        onDraftClicked(itemView, position, (DraftItem) data);
    }

    @Override
    public void onItemSelected(View itemView, int position, Object data, boolean isSelected) {
        onDraftSelected(itemView, position, (DraftItem) data, isSelected);
    }

    @Override
    public void onItemUnselected(int position) {
    }

    @Override
    public void onItemCleared(View itemView, int position, Object data) {
        onDealItemCleared(itemView, position, (DraftItem) data);
    }

    /**
     * Projects are not provided by this fragment.
     *
     * @return null
     */
    @Override
    public List<DraftInfo> getProjects() {
        // Do nothing;
        return null;
    }

    /**
     * processData calls it after filtering and before the adapter receives the same list.
     */
    public interface OnLoadedDataListener<Data> {
        void onDataLoaded(BaseDraftListFragment fragment, List<Data> dataList);
    }

    public interface SelectionListener {
        /**
         * When an item has been selected or disselected.
         *
         * @param index     The item you clicked.
         * @param item      The item's data you clicked.
         */
        void onItemSelectionChanged(int index,DraftItem item);

        /**
         * When an item has been long clicked, start selection mode.
         *
         * @param fragment  The fragment which is sending the message.
         */
        void onSelectionStart(BaseDraftListFragment fragment);
    }

    public void setTipView(View tipView) {
        this.tipView = tipView;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnLoadedDataListener(OnLoadedDataListener<DraftItem> listener) {
        loadedDataListener = listener;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * In select mode the list gets bottomPadding below its content, and the padding goes back to 0
     * on leaving. The left, top and right padding are kept. recyclerView is not null-checked, so
     * this needs the view to exist.
     */
    public void setSelectModeState(boolean selectState) {
        if (adapter != null) {
            adapter.setInSelectMode(selectState);
        }
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                selectState ? bottomPadding : 0);
    }

    public void setPermissionListener(OnCheckPermissionListener listener) {
        permissionListener = listener;
    }

    public void setPageStatistics(MainMineFragmentPageStatistics pageStatistics) {
        this.pageStatistics = pageStatistics;
    }

    public boolean isAllSelected() {
        if (adapter == null) {
            return false;
        }

        return adapter.isSelectAll();
    }

    public void setSelectAll(boolean selectAll) {
        if (adapter == null) {
            return;
        }

        adapter.setSelectAll(selectAll);
    }

    /**
     * When everything is selected the count is the full item count: getBaseItemCount for a
     * WorksListAdapter, getItemCount otherwise. Without select-all it is the adapter's selected
     * count, and 0 before the adapter exists.
     */
    public int getSelectedCount() {
        if (adapter == null) {
            return 0;
        }

        if (isAllSelected()) {
            return adapter instanceof WorksListAdapter ? ((WorksListAdapter)adapter).getBaseItemCount() : adapter.getItemCount();
        }

        return adapter.getSelectedCount();
    }

    /**
     * Returns null before the adapter exists. With everything selected it returns
     * adapter.getItems() cast to CopyOnWriteArrayList instead of building a new list; otherwise it
     * returns a new list holding the adapter's selected items.
     */
    public CopyOnWriteArrayList<DraftItem> getSelectedItems() {
        if (adapter == null) {
            return null;
        }

        if (isAllSelected()) {
            return (CopyOnWriteArrayList) adapter.getItems();
        }

        return new CopyOnWriteArrayList<>(adapter.getSelectedItems());
    }

    /**
     * Create LayoutManager for RecyclerView.
     *
     * @return LayoutManager specific to the caller.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Create ViewModel of fragment.
     *
     * @return ViewModel of specific type.
     */
    protected abstract T createViewModel();

    /**
     * Get layout resource id of the fragment.
     *
     * @return Layout resource id.
     */
    protected int getLayoutResId() {
        // The layout must contain draft_list_rv and draft_empty_view, which initViews looks up by
        // id.
        return R.layout.fragment_draft_list;
    }

    /**
     * Called to instantiate the view.
     *
     * @param inflater to inflate resource to view.
     * @param container the container of the view.
     * @param savedInstanceState state info.
     * @return the instantiated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches the
        // returned view.
        View view = inflater.inflate(getLayoutResId(), container, false);

        return view;
    }

    /**
     * Called when the view is created and the fragment can do further
     * preparation to show the view.
     *
     * @param view the created view
     * @param savedInstanceState the state info.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // The order matters. The activity and arguments are handled first, then the views and
        // adapter are built, and setupViewModel comes last because the first loaded list is
        // written to the adapter and emptyView that initViews creates.
        Bundle args = getArguments();
        parseArguments(args);
        onActivityReady(activity);
        initViews(view);
        setupViewModel();
    }

    /**
     * Called when the hide state of the fragment changes.
     *
     * @param hidden the new hide state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the flag is recorded; no view changes here.
        isHidden = hidden;
    }

    @Override
    public void refreshData() {
        // refreshData marks the fragment as selected and initView clears the mark; the log texts
        // name those two states.
        Debugger.logDebug(TAG, "onSelected");
        isSelected = true;
    }

    @Override
    public void initView() {
        Debugger.logDebug(TAG, "onUnSelected");
        isSelected = false;
    }

    /**
     * Callback when the fragment is attached to activity.
     *
     * @param activity the activity which the fragment attaches to.
     */
    protected void onActivityReady(FragmentActivity activity) {
        // Do nothing
    }

    /**
     * Initialize view components.
     *
     * @param fragmentView the view created by the fragment.
     */
    protected void initViews(View fragmentView) {
        recyclerView = fragmentView.findViewById(R.id.draft_list_rv);
        layoutManager = createLayoutManager();
        // The adapter wraps the draftItems list current at creation. The two listeners are
        // attached only when createAdapter returns non-null, yet the result is set on the list
        // either way.
        adapter = createAdapter();

        if (adapter != null) {
            adapter.setOnItemLongClickListener(this);
            adapter.setItemClickListener(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyView = fragmentView.findViewById(R.id.draft_empty_view);
        // Gives the empty page a fixed top offset taken from a dimension resource.
        emptyView.setTopLayoutParams(getResources()
                .getDimensionPixelOffset(R.dimen.draft_empty_page_tip_empty_layout_margin_top));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement counts. A non-zero offset shows the tip and offset 0
                // hides it, so scrolling down 40 px gives offset 40 and VISIBLE, and scrolling
                // back to the top gives 0 and INVISIBLE. Nothing is recorded while no tip view is
                // set.
                if (dy != 0) {
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    if (tipView != null) {
                        if (scrollY != 0) {
                            tipView.setVisibility(View.VISIBLE);
                            scrollTipVisibility = View.VISIBLE;
                        } else {
                            tipView.setVisibility(View.INVISIBLE);
                            scrollTipVisibility = View.INVISIBLE;
                        }
                    }
                }

            }
        });

    }

    /**
     * Applies the last recorded scroll state again; it does nothing after onDestroyView has
     * cleared tipView.
     */
    public void updateTipVisibility() {
        if (tipView != null) {
            tipView.setVisibility(scrollTipVisibility);
        }
    }

    protected DraftListAdapter createAdapter() {
        return new DraftListAdapter(getContext(), draftItems);
    }

    /**
     * Add an lifecycle listener for the fragment,
     * and then set some data observer for
     * some concrete {@link androidx.lifecycle.LiveData}.
     */
    protected void setupViewModel() {
        // The delete sound is loaded before any deletion can happen from this list.
        SoundPlayer.getInstance().loadGlobalDeleteSound();
        // A view model assigned earlier, for example by a subclass, is kept; one is created only
        // when the field is still null.
        if (viewModel == null) {
            viewModel = createViewModel();
        }

        if (viewModel != null) {
            viewModel.init(getContext());
            getLifecycle().addObserver(viewModel.getLifecycleObserver());
            // observe(this, ...) binds both observers to the fragment's lifecycle, so LiveData
            // stops delivering to them once the fragment is destroyed.
            viewModel.getItemUpdateLiveData().observe(this, resource -> handleItemUpdate((Resource) resource));

            viewModel.getLiveData().observe(this, new Observer<Resource<CopyOnWriteArrayList<DraftItem>>>() {
                @Override
                public void onChanged(Resource<CopyOnWriteArrayList<DraftItem>> listResource) {
                    Debugger.logDebug(TAG, "onChanged resourceList:" + listResource);
                    processData(listResource);
                }
            });
        }
        // Loading starts only after the observers are registered so its result reaches
        // processData; with no view model, loadData returns at once.
        loadData();
    }

    private void handleItemUpdate(Resource resource) {
        onItemUpdated(resource);
    }


    /**
     * update item information
     * @param draftInfoResource draftInfo
     */
    protected void onItemUpdated(Resource<DraftItem> draftInfoResource) {
        // A null or non-SUCCESS update is logged and dropped, so no row is refreshed.
        if(draftInfoResource == null || draftInfoResource.status != Status.SUCCESS) {
            Debugger.logError(TAG, "onUpdateResourceItem draftItemResource == null or status != Status.SUCCESS");
            return;
        }
        notifyItemValidity(draftInfoResource.data);
    }

    /**
     * Load data from model layer.
     */
    public void loadData() {
        if (viewModel == null) {
            return;
        }
        viewModel.load();
    }


    /**
     * process resource data
     * @param listResource listResource
     */
    protected void processData(Resource<CopyOnWriteArrayList<DraftItem>> listResource) {
        if(listResource == null) {
            Debugger.logError(TAG, "processData listResource == null");
            return;
        }
        Debugger.logDebug(TAG, "processData got data status:" + listResource.status);
        // The field is replaced by the resource's list, which may be null; the checks below and
        // getDraftCount allow for null.
        draftItems = listResource.data;

        try{
            if(draftItems != null && draftItems.size() > 0){
                Debugger.logDebug(TAG, " draft or work size ：" + draftItems.size());
                // Removing inside this loop is allowed because a CopyOnWriteArrayList iterator
                // walks a snapshot taken when the loop starts.
                for (DraftItem item : draftItems) {
                    DraftInfo draftInfo = item.data;
                    BaseProjectEntity entity = draftInfo.getEntity();

                    if(entity instanceof BaseWorksOrDraftEntity){
                        File coverFile = new File(entity.getCoverPath());
                        int oversea = ((BaseWorksOrDraftEntity) entity).isOversea();
                        boolean complete = ((BaseWorksOrDraftEntity) entity).isCompleted();
                        // An item is dropped only when all three hold: its cover path is not an
                        // existing regular file, it is not completed, and isOversea() returns 1. A
                        // missing cover with completed false and oversea 0 stays in the list.
                        if(!(coverFile.exists() && !coverFile.isDirectory()) && !complete && oversea == 1){
                            draftItems.remove(item);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception while filtering, such as one from a null DraftInfo or cover path, is
            // logged only, and the list is used as filtered up to that point.
            Debugger.logDebug(TAG, "remove draft dataList error");
        }
        if (loadedDataListener != null) {
            loadedDataListener.onDataLoaded(this, draftItems);
        }
        if (adapter != null) {
            adapter.setItems(draftItems);
        }
        // The empty page shows only for a non-null list of size 0; a null list hides the empty
        // page, like a non-empty one.
        if (draftItems != null && draftItems.size() <= 0) {
            // Show the empty page.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty(getString(R.string.draft_empty_page_text));
        } else {
            // Hide the empty page.
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Get drift list data.
     * @return list of drift items
     */
    public List<DraftItem> getDraftItems() {
        return draftItems;
    }

    public int getDraftCount() {
        return draftItems != null ? draftItems.size() : 0;
    }

    /**
     * set drift item valid state
     * @param draftItem item info
     * @return true if the item is in the list and has draft info
     */
    public boolean notifyItemValidity(DraftItem draftItem) {
        // The item is found with indexOf, so it matches by equals; a null or empty list, an item
        // not found, or an item without data returns false.
        if (draftItems == null || draftItems.isEmpty()) {
            Debugger.logError(TAG, "notifyItemValidity mData is null or empty");
            return false;
        }

        int position = draftItems.indexOf(draftItem);
        // Make sure the index is valid;
        if (position < 0 || position >= draftItems.size()) {
            Debugger.logError(TAG, "notifyItemValidity position < 0");
            return false;
        }
        DraftInfo draftInfo = draftItem.data;
        if (draftInfo == null) {
            Debugger.logError(TAG, "notifyItemValidity draftInfo == null");
            return false;
        }

        // With no holder bound at that position and no layout pass running, notifyItemChanged
        // makes the adapter rebind the row. A DraftItemViewHolder gets its invalid state set
        // directly. A null holder during layout changes nothing visible, yet the method still
        // returns true.
        BaseRecycleViewHolder baseRecycleViewHolder = (BaseRecycleViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (baseRecycleViewHolder == null && !recyclerView.isInLayout()) {
            adapter.notifyItemChanged(position);
        } else if (baseRecycleViewHolder instanceof DraftItemViewHolder){
            // mark the view validated
            DraftItemViewHolder draftItemViewHolder = ((DraftItemViewHolder) baseRecycleViewHolder);
            // The holder shows the draft's invalid flag, as it does when bound.
            draftItemViewHolder.setInvalidState(draftInfo.invalid);
        }

        return true;
    }

    /**
     * Called when delete data.
     */
    public void deleteSelectedData() {
        if (adapter == null) {
            Debugger.logError(TAG, "deleteSelectedData mDraftListAdapter == null");
            return;
        }

        // Whatever getSelectedItems returns, the whole list under select-all, goes to the view
        // model and the adapter.
        deleteItems(getSelectedItems());
    }

    public void deleteItem(DraftItem draftItem) {
        CopyOnWriteArrayList<DraftItem> draftItems = new CopyOnWriteArrayList<>();
        draftItems.add(draftItem);
        deleteItems(draftItems);
    }

    /**
     * The view model deletes first, then the adapter removes the rows. This is the only path here
     * that asks the view model to delete; deleteDraftItem and deleteItemList change only the shown
     * list and the statistics.
     */
    public void deleteItems(CopyOnWriteArrayList<DraftItem> items) {
        Debugger.logDebug(TAG, "delete(list) start");
        if (viewModel != null) {
            viewModel.deleteDraftItems(items);
        }
        deleteItemList(items);
    }

    /**
     *
     * @param path String
     * @return draft item remove state: true false
     */
    public boolean removeDraftItemById(String path) {
        // viewModel is used unchecked here. The item found for the path is removed from the
        // adapter only, not deleted through the view model.
        DraftItem needDeleteItem = viewModel.getDraftItem(path);
        return deleteDraftItem(needDeleteItem);
    }

    public boolean deleteDraftItem(DraftItem draftItem) {
        CopyOnWriteArrayList<DraftItem> draftItems = new CopyOnWriteArrayList<>();
        draftItems.add(draftItem);
        return deleteItemList(draftItems);
    }

    public boolean deleteItemList(List<DraftItem> draftItemList) {
        // A missing adapter, a null list or an empty list returns false before anything is removed
        // or reported.
        if (adapter == null || draftItemList == null || draftItemList.isEmpty()) {
            Debugger.logError(TAG, "deleteSelectedData mDraftListAdapter == null or draftItemList == null or draftItemList.isEmpty");
            return false;
        }
        adapter.removeItems(draftItemList);

        StatisticsEvent event = pageStatistics.createEvent("select");
        event.putParam("item_id", "confirm_delete");
        // The item types come from buildItemTypes, for example "manual_edit,template," when two
        // drafts of types 0 and 2 are removed.
        event.putParam("item_type", buildItemTypes(draftItemList));
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));

        return true;
    }


    @Override
    public void onEditFinished() {
        Debugger.logDebug(TAG, "onOpenEditPageSuccess");
    }

    @Override
    public void onStatusChanged(int errorCode) {
        Debugger.logDebug(TAG, "onOpenEditPageFailed errorCode:" + errorCode);
    }

    /**
     * The entity's project path is used to find the matching list item, which then goes through
     * deleteItem, so both the view model and the adapter act on it.
     */
    public void onDraftDeleted(DraftInfo deletedDraftInfo) {
        if (deletedDraftInfo == null) {
            Debugger.logError(TAG, "notifyValidity draftInfo == null");
            return;
        } else if (viewModel == null) {
            Debugger.logError(TAG, "notifyValidity mViewModel == null");
            return;
        } else if (deletedDraftInfo.getEntity() == null) {
            Debugger.logError(TAG, "notifyValidity ProjectEntity == null");
            return;
        }
        deleteItem(viewModel.getDraftItem(deletedDraftInfo.getEntity().getProjectPath()));
    }

    public void onDraftMarked(DraftInfo markedDraftInfo) {
        if (markedDraftInfo == null) {
            Debugger.logError(TAG, "notifyValidity draftInfo == null");
            return;
        } else if (viewModel == null) {
            Debugger.logError(TAG, "notifyValidity mViewModel == null");
            return;
        } else if (markedDraftInfo.getEntity() == null) {
            Debugger.logError(TAG, "notifyValidity ProjectEntity == null");
            return;
        }
        // The draft is found by project path, and only its validity display is refreshed.
        notifyItemValidity(viewModel.getDraftItem(markedDraftInfo.getEntity().getProjectPath()));
    }

    /**
     * item click
     * @param view view
     * @param position int
     * @param draftItem data
     */
    public void onDraftClicked(View view, int position, DraftItem draftItem) {
        // Rapid repeat clicks are ignored before any other check.
        if (ClickUtil.isFastClick()) {
            Debugger.logWarn(TAG, "onItemClick, isDoubleClick");
            return;
        }

        // Without a permission listener this check returns false, so clicks do nothing until
        // setPermissionListener has been called.
        if (!hasStoragePermission()) {
            Debugger.logDebug(TAG, "storage permission not allowed");
            return;
        }

        if (draftItem == null) {
            Debugger.logError(TAG, "onItemClick item == null");
            return;
        }

        // Outside select mode the click goes to handleNormalClick and stops there. With a null
        // adapter the code falls through to the selection toggle, but no adapter state changes.
        Debugger.logDebug(TAG, "onItemClick position:" + position + " isSelected:" + draftItem.isSelected());

        // Handle normal click callback.
        if (adapter != null && !adapter.isInSelectMode()) {
            Debugger.logDebug(TAG, "onItemClick not isInSelectState");
            handleNormalClick(view, position, draftItem);
            return;
        }

        // The new state is the inverse of the current one. An unselected item becomes true:
        // dealItemSelected reports it, the adapter marks the position, and the listener is told.
        boolean currentSelected = !draftItem.isSelected();

        if (currentSelected) {
            dealItemSelected(position, draftItem);
        } else {
            dealItemUnselected(position, draftItem);
        }

        if (adapter != null) {
            adapter.setItemSelected(position,currentSelected);
        }

        if (selectionListener != null) {
            selectionListener.onItemSelectionChanged(position,draftItem);
        }
    }

    private boolean hasStoragePermission() {
        if (permissionListener != null) {
            return permissionListener.checkPermission();
        }

        return false;
    }

    /**
     * The base version only checks the item and its DraftInfo and returns true when both exist, so
     * overriding subclasses can call it first and go on.
     */
    protected boolean handleNormalClick(View view, int position, DraftItem draftItem) {
        if (draftItem == null || draftItem.data == null) {
            Debugger.logError(TAG, "onNormalClick item == null || item.mData == null");
            return false;
        }

        return true;
    }

    public void onDraftSelected(View view, int position, DraftItem draftItem, boolean isSelected) {
    }

    public void onDealItemCleared(View view, int position, DraftItem draftItem) {
    }

    protected void dealItemSelected(int position, DraftItem draftItem) {
        Debugger.logDebug(TAG, "onDealItemSelected position:" +  position + " item:" + draftItem);
        // report
        CopyOnWriteArrayList<DraftItem> draftItems = new CopyOnWriteArrayList<>();
        draftItems.add(draftItem);
        // Each single selection sends one "select" event with item_id "select" and the item's type
        // from buildItemTypes.
        StatisticsEvent event = pageStatistics.createEvent("select");
        event.putParam("item_type", buildItemTypes(draftItems));
        event.putParam("item_id", "select");
        pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
    }

    protected void dealItemUnselected(int position,DraftItem draftItem) {
        Debugger.logDebug(TAG, "onDealItemUnselected position:" + position + " item:" + draftItem);
    }

    @Override
    public boolean onItemLongClick(View view, int position, DraftItem data) {
        // A long press starts selection only outside select mode and when a listener is set; it
        // then returns true to consume the press. The adapter's mode is not changed here.
        if (adapter != null && !adapter.isInSelectMode()) {
            if (selectionListener != null) {
                selectionListener.onSelectionStart(this);

                return true;
            }
        }

        return false;
    }

    protected void reportSelect(long timestamp, String projectType) {
        if (pageStatistics != null) {
            // The timestamp is reported as the item value.
            StatisticsEvent event = pageStatistics.createEvent("select");
            // The timestamp goes under item_value and the project type under item_id; nothing is
            // sent when pageStatistics is null.
            event.putLongParam("item_value", timestamp);
            event.putParam("item_id", projectType);
            pageStatistics.dispatchReport(new BaseStatistic.EventReport(event));
        }
    }

    private String buildItemTypes(List<DraftItem> draftItems) {
        StringBuilder builder = new StringBuilder();
        // Null items and unknown draft types add nothing, and each known type adds its label and a
        // comma. Types 0, 3, 5 give "manual_edit,ai_edit,", keeping the trailing comma.
        for (DraftItem item : draftItems) {
            if (item != null) {
                // Map the draft type to the statistics item type.
                int workType = item.data.getEntity().getDraftType();
                switch (workType) {
                    case 0:
                        builder.append("manual_edit");
                        builder.append(",");
                        break;

                    case 1:
                    case 3:
                        builder.append("ai_edit");
                        builder.append(",");
                        break;

                    case 2:
                        builder.append("template");
                        builder.append(",");
                        break;

                    default:
                        break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Parse parameters which are passed from outer caller.
     *
     * @param args
     */
    protected void parseArguments(Bundle args) {
        // Do nothing;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are cleared with the view; later tip updates do nothing until setTipView
        // is called again.
        tipView = null;
        activity = null;
    }
}
