/*
 * Inflates a layout holding a video frame strip, a highlight span and a time label, then places
 * the span and the label relative to the screen's horizontal center. The first time the span's
 * inner frame view lays out with a positive width, its on-screen x and a limit of half the screen
 * plus that width go to the frame view's updateMaxScrollX. The listener then removes itself, so
 * this runs once. setClipInfo keeps a list holding at most one clip info, for the current clip.
 */
package com.coloros.videoeditor.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.engine.ui.EditClipExtractView;
import com.coloros.videoeditor.main.R;

import java.util.ArrayList;

public class ExtractVideoFrameView extends RelativeLayout{
    private VideoFrameView frameView;
    private TextView timeView;
    private TemplateExtractHighlightSpanView highlightSpanView;
    /**
     * Public and mutable; setClipInfo refills this same list object in place instead of replacing
     * it.
     */
    public ArrayList<EditClipExtractView.ExtractClipInfo> clipInfos =
            new ArrayList<>();
    private boolean allowTrim;
    private RecyclerView coverRecycler;

    public ExtractVideoFrameView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        // Every constructor reaches this inflate, which attaches the children to this view, so
        // initView's lookups find them.
        LayoutInflater.from(context).inflate(R.layout.template_engine_clip_extract_view, this);
        initView();
    }

    public ExtractVideoFrameView(Context context) {
        this(context, null);
    }

    public ExtractVideoFrameView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    private void initView() {
        frameView = this.findViewById(R.id.template_video_frame_layout);
        timeView = this.findViewById(R.id.template_text_time);
        highlightSpanView = this.findViewById(R.id.template_extract_highlight_layout);
        // The cover recycler's layout height is reused below as the time label's height.
        coverRecycler = frameView.getCoverRecyclerView();
        ViewGroup.LayoutParams recyclerParams = coverRecycler.getLayoutParams();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) highlightSpanView
                .getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The span starts one hand width left of screen center; a 1080 px screen and a 20 px hand
        // width give 540 - 20 = 520.
        params.leftMargin = (int) (ScreenUtils.getScreenWidth() / 2 -
                getResources().getDimension(R.dimen.engine_edit_timeline_view_hand_width));
        highlightSpanView.setLayoutParams(params);

        RelativeLayout.LayoutParams timeViewParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, recyclerParams.height);
        // The label starts to the right of center by the time text width and is centered
        // vertically.
        timeViewParams.leftMargin = (int) (ScreenUtils.getScreenWidth() / 2 + getResources()
                .getDimension(R.dimen.engine_edit_time_text_view_width));
        timeViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        timeView.setLayoutParams(timeViewParams);
        highlightSpanView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // A width of 0 means the span frame has not been measured yet, so the listener
                // waits for a later layout.
                int width = highlightSpanView.getSpanFrameView() == null
                        ? 0 : highlightSpanView.getSpanFrameView().getWidth();
                Debugger.logDebug("ExtractVideoFrameViewTAG", "initView width:" + width);
                if (width > 0) {
                    View spanFrameView = highlightSpanView.getSpanFrameView();
                    int[] mLocation = new int[2];
                    if (spanFrameView != null) {
                        spanFrameView.getLocationOnScreen(mLocation);
                        frameView.updateMaxScrollX
                                (mLocation[0], ScreenUtils.getScreenWidth() / 2 + width);
                        // The listener is removed only after a successful update; while the span
                        // frame view is null it stays attached.
                        highlightSpanView.removeOnLayoutChangeListener(this);
                    }
                }
            }
        });
    }


    public VideoFrameView getVideoFrameView() {
        return frameView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TemplateExtractHighlightSpanView getExtractHighlightSpanLayout() {
        return highlightSpanView;
    }

    public void setAllowTrim(boolean allow) {
        Debugger.logDebug("ExtractVideoFrameViewTAG", "setAllowTrim: " + allow);
        allowTrim = allow;
    }

    /**
     * Resets the clip info list with the given clip.
     *
     * @param track the video clip, may be null
     */
    public void setClipInfo(IVideoClip track) {
        // The list is cleared first, so a null clip leaves it empty and any other clip leaves
        // exactly one entry.
        clipInfos.clear();
        if (track == null) {
            Debugger.logError("ExtractVideoFrameViewTAG", "getThumbNailArray: video Track is null");
            return;
        }
        EditClipExtractView.ExtractClipInfo clipInfo =
                new EditClipExtractView.ExtractClipInfo(track);
        clipInfos.add(clipInfo);
    }
}
