/*
 * Shows a four-column grid of lace caption styles, loads them from the network or a cache through
 * the CaptionStyleManager singleton, and reports the chosen style to an OnLaceStateListener.
 * onViewCreated binds views, reads arguments, builds the grid and registers clicks, in that order.
 * onResume then calls requestCaptionLace, whose loading listener fills the adapter and calls
 * selectInitialStyle to select the lace id from the arguments again. Selecting a style either
 * notifies the listener at once or starts a download, whose MyFileDownloadListener updates the
 * cell and notifies the listener when it finishes. Clicks and download outcomes are sent as
 * statistics events.
 */
package com.coloros.videoeditor.caption;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.coloros.common.ui.BaseRecycleAdapter;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.FileUtil;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.caption.adapter.CaptionLaceAdapter;
import com.coloros.videoeditor.caption.adapter.CaptionLaceItemDecoration;
import com.coloros.videoeditor.editor.EditorActivity;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.resource.listener.OnCaptionStyleLoadingListener;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.resource.room.entity.CaptionStyleEntity;
import com.heytap.nearx.uikit.widget.NearRecyclerView;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CaptionLaceFragment extends Fragment{
    private CaptionLaceAdapter adapter;
    private NearRecyclerView recyclerView;
    private DataLoadView dataLoadView;
    private long startTime;
    /**
     * Collects the task id returned by each download started in selectItem.
     */
    private Set<String> downloadTaskIds=new HashSet<>();
    private List<CaptionStyleBean> styleList=new ArrayList<>();
    /**
     * Stays -1 until the first selectItem call; it is passed to the listener as the selected
     * position.
     */
    private int selectedPosition=-1;
    /**
     * Set true by a tap and set back to false when selectInitialStyle matches the saved lace id,
     * so the listener can tell a tap from an automatic selection.
     */
    private boolean userClicked=false;
    private Context context;
    private CaptionStatistics statistics;
    private OnLaceStateListener stateListener;
    private CaptionStyleBean selectedBean;
    private GridLayoutManager layoutManager;
    /**
     * Null unless the arguments carry a non-empty id other than defaultCaptionId; while null,
     * selectInitialStyle selects nothing.
     */
    private String laceId;
    /**
     * Forces a load on the first resume; later resumes reload only while dataLoadView is visible.
     */
    private boolean needsReload=true;
    @Override
    public void onResume() {
        super.onResume();
        // The load view is visible after states such as showNoNetwork or showLoadFailed, so coming
        // back to the fragment retries the load.
        if (needsReload||dataLoadView.getVisibility() == View.VISIBLE) {
            needsReload=false;
            requestCaptionLace();
        }
        // Reports the state even when no reload happens; it is true only when the adapter already
        // holds at least one item.
        notifyLoadState(adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_caption_lace_layout, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context=getContext();
        // Uses the editor's shared caption statistics when the host is EditorActivity, otherwise a
        // standalone instance.
        this.statistics=context instanceof EditorActivity?((EditorActivity)context).getEditorStatistics().getCaptionStatistics():new CaptionStatistics();
        // bindViews must run before setupRecyclerView, which uses recyclerView, and
        // setupRecyclerView before setupListeners, which registers on the adapter it creates.
        bindViews(view);
        readArguments();
        setupRecyclerView();
        setupListeners();
    }
    private void readArguments(){
        Bundle args=getArguments();
        if(args!=null){
            String lace=args.getString("lace_id");
            // The id defaultCaptionId counts as no saved lace.
            if(!TextUtil.isEmpty(lace)&&!lace.equals("defaultCaptionId")){
                laceId=lace;
            }
        }
    }
    private void setupListeners(){
        // Tapping the load view retries the request.
        dataLoadView.setOnClickListener(v->requestCaptionLace());
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<CaptionStyleBean>(){
            @Override
            public void onItemClicked(View view,int position,CaptionStyleBean bean){
                // Marks the selection that follows as user-made, so the listener receives true.
                userClicked=true;
                StatisticsEvent event=statistics.createEvent("subtitle_edit");
                // oper_type 1 records a click on a lace style in the fancy tab.
                event.putParam("oper_type","1").putParam("sub_tab_id","fancy").putParam("sub_fancy_id",bean.getSubtitleId());
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
                selectItem(position,bean);
            }
            @Override
            public void onItemUnselected(int position){}

            @Override
            public void onItemSelected(View itemView, int position, CaptionStyleBean captionStyleBean, boolean selected) {

            }


        });
    }
    private void setupRecyclerView(){
        adapter=new CaptionLaceAdapter(context,styleList);
        // Four columns; the item decoration below uses the same count.
        layoutManager=new GridLayoutManager(getContext(),4,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new CaptionLaceItemDecoration(getContext(),4));
        recyclerView.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw cells without change animations.
        recyclerView.setItemAnimator(null);
    }
    private void bindViews(View v){
        dataLoadView=v.findViewById(R.id.editor_caption_lace_data_load_view);
        recyclerView=v.findViewById(R.id.editor_caption_lace_recycler_view);
    }
    /**
     * Sets the selection in both the adapter and the field before branching, so a later download
     * callback can compare against the adapter's selected position.
     */
    private void selectItem(int pos,CaptionStyleBean bean){
        selectedBean=bean;
        adapter.setSelectedPosition(pos);
        selectedPosition=pos;
        // A style that needs no download goes to the listener at once, with
        // onContentChanged(false) before onStyleSelected.
        if(!CaptionStyleManager.needDownload(bean.getDownloadState())){
            if(stateListener!=null){
                stateListener.onContentChanged(false);
                stateListener.onStyleSelected(bean,selectedPosition,userClicked);
            }
        }else{
            // The duration reported by reportDownloadEvent and reportToEditor is measured from
            // this time.
            startTime=System.currentTimeMillis();
            if(!NetworkUtils.isConnected(context)){
                Debugger.logError("CaptionLaceFragment","clickItem, network error");
                ScreenUtils.showToast(context, R.string.editor_music_download_failed);
                // Status 0 records a download abandoned for lack of network.
                reportDownloadEvent(startTime,bean,"0");
                return;
            }
            Debugger.logDebug("CaptionLaceFragment","clickItem, start download font, position = "+pos+", progress = "+adapter.getItems().get(pos).getProgress());
            MyFileDownloadListener listener=new MyFileDownloadListener(bean,pos);
            String id=CaptionStyleManager.getInstance().downloadFile(bean.getEntity(),2,listener);
            // Redraws the cell so it shows that the download has started.
            adapter.notifyItemChanged(pos);
            downloadTaskIds.add(id);
        }
    }
    /**
     * With an attached activity and no network, shows the no-network view and stops. Otherwise it
     * registers the loading listener before any request, so results reach this fragment, then
     * loads cached beans of type "2" or requests them from the network.
     */
    private void requestCaptionLace(){
        if(getActivity()!=null&&!NetworkUtils.isConnected(getActivity())){
            Debugger.logError("CaptionLaceFragment","requestCaptionLace, network error.");
            dataLoadView.showNoNetwork();
            if(stateListener!=null){
                stateListener.onLoadStateChanged(false);
            }
            return;
        }
        CaptionStyleManager.getInstance().setLoadingListener(new OnCaptionStyleLoadingListener<CaptionStyleEntity, CaptionStyleBean>(){
            @Override
            public void onLoadingError(int error){
                Debugger.logError("CaptionLaceFragment","onLoadingError: "+error);
                CaptionStyleManager.getInstance().loadCachedBeans("2",new CaptionStyleManager.OnGetCacheListener(){
                    @Override
                    public void onCacheLoaded(List<CaptionStyleBean> beans){
                        // A cached list needs more than one bean to count as loaded; with exactly
                        // 1 bean the failed view is shown and the grid hidden.
                        if(beans!=null&&beans.size()>1){
                            notifyLoadState(true);
                            dataLoadView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setItems(beans);
                            selectInitialStyle();
                        }else{
                            dataLoadView.showLoadFailed();
                            recyclerView.setVisibility(View.GONE);
                            notifyLoadState(false);
                        }
                    }
                });
            }
            @Override
            public void onLoadingFinish(int type,List<CaptionStyleBean> styles){
                Debugger.logDebug("CaptionLaceFragment","onLoadingFinish, loadData finish: "+styles.size());
                // A result with one style counts as a failed load; isAdded keeps view access to
                // while the fragment is attached.
                if(styles.size()==1){
                    if(isAdded()){
                        notifyLoadState(false);
                        dataLoadView.showLoadFailed();
                    }
                    return;
                }
                notifyLoadState(true);
                dataLoadView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The field now points at the loaded list, which the adapter receives too.
                styleList=styles;
                adapter.setItems(styleList);
                selectInitialStyle();
            }
            @Override
            public CaptionStyleBean convert(CaptionStyleEntity entity){
                CaptionStyleBean bean=new CaptionStyleBean();
                bean.setEntity(entity);
                return bean;
            }
        });
        // Without a connection the cached beans are used directly; with one, the result arrives
        // through the listener registered above.
        if(!NetworkUtils.isConnected(context)){
            Debugger.logError("CaptionLaceFragment","requestCaptionLace, network error");
            CaptionStyleManager.getInstance().loadCachedBeans("2",new CaptionStyleManager.OnGetCacheListener(){
                @Override
                public void onCacheLoaded(List<CaptionStyleBean> beans){
                    // On this path only a list of exactly one bean counts as a failure, which also
                    // shows a toast.
                    if(beans.size()==1){
                        ScreenUtils.showToast(context,R.string.editor_music_download_failed);
                        dataLoadView.showNoNetwork();
                        notifyLoadState(false);
                    }else{
                        notifyLoadState(true);
                        adapter.setItems(beans);
                        selectInitialStyle();
                    }
                }
            });
        }else{
            // An empty attribute map adds no extra request parameters.
            HashMap<String,String> attrs=new HashMap<>();
            CaptionStyleManager.getInstance().requestNetworkResource(attrs,false,"2");
        }
    }
    /**
     * Does nothing when no listener is set.
     */
    private void notifyLoadState(boolean loaded){
        if(stateListener!=null){
            stateListener.onLoadStateChanged(loaded);
        }
    }
    /**
     * Holds the bean and grid position from when the download started, so its callbacks update
     * that cell even if the selection moves.
     */
    private class MyFileDownloadListener implements FileDownloadListener{
        private CaptionStyleBean styleBean;
        private int position;

        private MyFileDownloadListener(CaptionStyleBean bean,int position){
            this.styleBean=bean;
            this.position=position;
        }
        @Override
        public void onComplete(String message) {

        }

        @Override
        public void onProgress(int progress){
            // Skips repeated values so the cell is only redrawn when the progress changes.
            if(styleBean.getProgress()==progress){
                return;
            }
            styleBean.setProgress(progress);
            adapter.notifyItemChanged(position);
        }
        @Override
        public void onErrorMessage(String destFilePath){
            Debugger.logDebug("CaptionLaceFragment","MyFileDownloadListener onFinish, download font finish, destFilePath = "+destFilePath+
                    ", current position: "+adapter.getSelectedPosition()+", download position: "+position+", progress: "+styleBean.getProgress());
            // Stops if the fragment was detached while the download ran.
            if(isDetached()){
                return;
            }
            // The style goes to the listener only if it is still selected, so a download that
            // finishes after the user picked another style does not replace that choice.
            if(adapter.getSelectedPosition()==position){
                if(stateListener!=null){
                    stateListener.onContentChanged(false);
                    stateListener.onStyleSelected(styleBean,selectedPosition,userClicked);
                }
            }
            adapter.notifyItemChanged(position);
            // Status 1 records success; the editor report includes the size of the file at
            // destFilePath.
            reportDownloadEvent(startTime,styleBean,"1");
            reportToEditor("lace",String.valueOf(FileUtil.getFileSize(destFilePath)),String.valueOf(styleBean.getSubtitleId()),startTime,"success",null,position);
        }
        @Override
        public void onFailed(int errorType){
            ScreenUtils.showToast(context,R.string.editor_caption_network_failed);
            Debugger.logError("CaptionLaceFragment","MyFileDownloadListener onError, download font error: "+errorType);
            // Progress -1 marks the failed state for the cell, and the whole list is redrawn.
            styleBean.setProgress(-1);
            adapter.notifyDataSetChanged();
            // Status 2 records a failed download, and errorType goes to the editor report as the
            // error.
            reportDownloadEvent(startTime,styleBean,"2");
            reportToEditor("lace",null,String.valueOf(styleBean.getSubtitleId()),startTime,"fail",String.valueOf(errorType),position);
        }
    }
    private void selectInitialStyle(){
        if(TextUtil.isEmpty(laceId)||adapter==null) return;
        List<CaptionStyleBean> items=adapter.getItems();
        if(items==null) return;
        int pos;
        // Linear search for the saved id; on a match the grid scrolls to that position.
        for(pos=0;pos<items.size();pos++){
            if(items.get(pos).getSubtitleId().equals(laceId)){
                userClicked=false;
                recyclerView.scrollToPosition(pos);
                break;
            }
        }
        // when the saved lace is not in the list, the second item is selected instead
        if(pos>=items.size()){
            pos=1;
        }
        if(pos<items.size()){
            selectItem(pos,items.get(pos));
        }
    }
    private void reportDownloadEvent(long start,CaptionStyleBean bean,String status){
        // Elapsed milliseconds since start; oper_type 3 marks a download event with the status the
        // caller passes.
        long dur=System.currentTimeMillis()-start;
        StatisticsEvent event=statistics.createEvent("subtitle_edit");
        event.putParam("oper_type","3").putParam("sub_tab_id","fancy").putParam("sub_style_id",bean.getSubtitleId()).putParam("download_duration",String.valueOf(dur)).putParam("download_status",status);
        statistics.dispatchReport(new BaseStatistic.EventReport(event));
    }
    private void reportToEditor(String cat,String size,String id,long start,String status,String err,int idx){
        // The report is passed on only when the host is EditorActivity; otherwise it is dropped.
        if(context instanceof EditorActivity){
            ((EditorActivity)context).reportResourceDownload(cat,size,id,start,status,err,idx);
        }
    }
    /**
     * Callbacks to the host: the chosen style with its position and whether a tap chose it, a
     * content-changed flag, and whether lace data loaded.
     */
    public interface OnLaceStateListener{
        void onStyleSelected(CaptionStyleBean bean,int position,boolean userClicked);
        void onContentChanged(boolean changed);
        void onLoadStateChanged(boolean loaded);
    }
}
