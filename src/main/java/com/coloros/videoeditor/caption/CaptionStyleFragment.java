/*
 * Hosts a ColorBackgroundFragment as a child fragment and passes its color background changes to
 * an OnStyleStateListener, keeping the last BackgroundData for getBackgroundData. The font id and
 * text color come from the newInstance arguments or from applyStyle, and the color is handed to
 * the child fragment. setListeners must supply statistics before any background change, because
 * each change is reported as a statistics event. onResume asks the child to reload color data on
 * the first resume or while the load view is visible.
 */
package com.coloros.videoeditor.caption;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.coloros.common.networklib.base.task.NetTaskManager;
import com.coloros.common.ui.DataLoadView;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.background.data.BackgroundData;
import com.coloros.videoeditor.background.fragment.ColorBackgroundFragment;
import com.coloros.videoeditor.background.fragment.IBackgroundChangeListener;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.BaseStatistic;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.CaptionStatistics;

import java.util.HashSet;
import java.util.Set;

public class CaptionStyleFragment extends Fragment{
    private Set<String> taskIds=new HashSet<>();
    private CaptionStyleBean selectedStyle;
    private boolean needsReload=true;
    private CaptionStatistics statistics;
    private OnStyleStateListener stateListener;
    private Context context;
    private FrameLayout backgroundFrame;
    private ColorBackgroundFragment backgroundFragment;
    private LinearLayout contextLayout;
    private int lastIndex=-1;
    /**
     * Stays defaultCaptionId unless the arguments or applyStyle supply a non-empty id.
     */
    private String fontId="defaultCaptionId";
    private String textColor;
    private DataLoadView loadView;
    private BackgroundData backgroundData;
    /**
     * Puts the font id and text color into the arguments that readArguments reads in
     * onViewCreated.
     */
    public static CaptionStyleFragment newInstance(String font,String color){
        Bundle bundle=new Bundle();
        bundle.putString("caption_font_id",font);
        bundle.putString("caption_text_color",color);
        CaptionStyleFragment fragment=new CaptionStyleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Must be called before the first background change, because onBackgroundChanged uses
     * statistics without a null check.
     */
    public void setListeners(CaptionStatistics captionStatistics,OnStyleStateListener listener){
        this.statistics=captionStatistics;
        this.stateListener=listener;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloads colors on the first resume, or again while the load view is visible.
        if(needsReload||loadView.getVisibility()==View.VISIBLE){
            needsReload=false;
            refreshBackground();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.editor_caption_style_layout,container,false);
    }
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        this.context=getContext();
        bindViews(view);
        readArguments();
        // The child fragment must exist before setupBackgroundListener registers on it; it is
        // built with the textColor that readArguments set just before.
        addBackgroundFragment();
        setupBackgroundListener();
    }
    private void readArguments(){
        Bundle args=getArguments();
        if(args!=null){
            // An empty font id keeps the default, but the color is taken as given, even when it is
            // absent.
            if(!TextUtil.isEmpty(args.getString("caption_font_id"))){
                this.fontId=args.getString("caption_font_id");
            }
            this.textColor=args.getString("caption_text_color");
        }
    }
    private void setupBackgroundListener(){
        backgroundFragment.setBackgroundChangeListener(new IBackgroundChangeListener(){
            @Override
            public void onBackgroundChanged(BackgroundData data,int index){
                backgroundData=data;
                if(stateListener!=null){
                    stateListener.onBackgroundChanged(data,index);
                }
                StatisticsEvent event=statistics.createEvent("subtitle_edit");
                // oper_type 2 records a color pick in the style tab, with the thumbnail path of
                // the chosen background as its value.
                event.putParam("oper_type","2").putParam("sub_tab_id","style").putParam("sub_colour",data.getThumbnailPath());
                statistics.dispatchReport(new BaseStatistic.EventReport(event));
            }
        });
    }
    private void addBackgroundFragment(){
        backgroundFragment=ColorBackgroundFragment.newInstance(textColor,true);
        // Tagged with this class name; replace swaps out any fragment already in the frame.
        getChildFragmentManager().beginTransaction().replace(R.id.color_background_frame_layout,backgroundFragment,CaptionStyleFragment.class.getName()).commit();
    }
    private void bindViews(View v){
        backgroundFrame=v.findViewById(R.id.color_background_frame_layout);
        loadView=v.findViewById(R.id.editor_caption_font_data_load_view);
        contextLayout=v.findViewById(R.id.layout_caption_font_context);
    }
    private void resetState(){}
    public void applyStyle(String font,String color){
        // An empty font keeps the current id, while the color is always replaced; before
        // onViewCreated the child is null, so only the fields change.
        if(!TextUtil.isEmpty(font)){
            this.fontId=font;
        }
        this.textColor=color;
        resetState();
        if(backgroundFragment!=null){
            backgroundFragment.setCaptionColor(color);
        }
    }
    public void cancelDownloads(){
        // Cancels each tracked network task, then clears the set so a later call does not cancel
        // the same tasks again.
        for (String str:taskIds){

            NetTaskManager.getInstance().cancelTask(str,true);
        }
        taskIds.clear();
    }
    private void refreshBackground(){
        if(backgroundFragment!=null){
            backgroundFragment.loadColorData();
        }
    }
    public CaptionStyleBean getSelectedStyle(){
        return selectedStyle;
    }
    public BackgroundData getBackgroundData(){
        return backgroundData;
    }
    public interface OnStyleStateListener{
        void onBackgroundChanged(BackgroundData data,int index);
    }
}
