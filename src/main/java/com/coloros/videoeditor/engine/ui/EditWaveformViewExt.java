/*
 * Wraps an inflated layout that pairs a waveform view with a beat-marker view and two text labels,
 * and keeps the two views in step. Trim in and out go to both views, in and out points only to the
 * waveform view, and the current position and pixel scale only to the beat view. Getters for the
 * points read back from the waveform view, while the two text getters return the strings last
 * passed to their setters.
 */
package com.coloros.videoeditor.engine.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.videoeditor.engine.R;

import java.util.ArrayList;

public class EditWaveformViewExt extends RelativeLayout {

    private EditMusicBeatView beatView;
    private InternalWaveformView waveformView;
    private Context context;
    private String timeDesc;
    private String nameDesc;
    /**
     * Holds the color resource id given to the constructor, not a resolved color; Context.getColor
     * turns it into a color when it is applied to the waveform.
     */
    private int waveformColor;
    private TextView timeText;
    private TextView nameText;
    private View cornerView;
    private View waveformLayout;

    public EditWaveformViewExt(Context context, int color) {
        super(context);
        this.context = context;
        this.waveformColor = color;
        View root = LayoutInflater.from(context).inflate(R.layout.engine_music_waveformext_layout, this);
        beatView = root.findViewById(R.id.editor_music_beat_view);
        waveformLayout = root.findViewById(R.id.waveformLayout);
        waveformView = root.findViewById(R.id.edit_waveform_view);
        waveformView.setSingleChannelMode(true);
        waveformView.setWaveformColor(context.getColor(waveformColor));
        cornerView = root.findViewById(R.id.edit_waveform_corner);
        timeText = root.findViewById(R.id.edit_waveform_time);
        nameText = root.findViewById(R.id.edit_waveform_name);
    }

    /**
     * set waveform range
     * @param inPoint in point
     * @param outPoint out point
     * @param trimIn trim in
     * @param trimOut trim out
     * @param beatArray beat points
     * @param pixelsPerMicro pixels per microsecond
     */
    public void setWaveformRange(long inPoint, long outPoint, long trimIn, long trimOut,
            ArrayList<Long> beatArray, double pixelsPerMicro) {
        // The waveform view gets all four bounds, while the beat view only takes the trim window,
        // together with the beats and the scale used to place them.
        waveformView.setInPoint(inPoint);
        waveformView.setOutPoint(outPoint);
        waveformView.setTrimIn(trimIn);
        waveformView.setTrimOut(trimOut);
        beatView.setBeatData(trimIn, trimOut, beatArray, pixelsPerMicro);
    }

    /**
     * @param position current point
     */
    public void setCurPoint(long position) {
        beatView.setCurPoint(position);
    }

    public void setPixelPerMicrosecond(double pixelsPerMicro) {
        beatView.setPixelPerMicrosecond(pixelsPerMicro);
    }

    public void setTimeText(String timeText) {
        this.timeDesc = timeText;
        this.timeText.setText(timeText);
    }

    public void setNameText(String nameText) {
        this.nameDesc = nameText;
        this.nameText.setText(nameText);
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getNameDesc() {
        return nameDesc;
    }

    public long getTrimIn() {
        return waveformView.getTrimIn();
    }

    /**
     * Trim changes go to both views so the waveform and the beat markers cover the same window;
     * the matching getter reads only the waveform view.
     */
    public void setTrimIn(long trimIn) {
        waveformView.setTrimIn(trimIn);
        beatView.setTrimIn(trimIn);
    }

    public long getTrimOut() {
        return waveformView.getTrimOut();
    }

    public void setTrimOut(long trimOut) {
        waveformView.setTrimOut(trimOut);
        beatView.setTrimOut(trimOut);
    }

    public long getOutPoint() {
        return waveformView.getOutPoint();
    }

    /**
     * Unlike trim, in and out points are not passed to the beat view.
     */
    public void setOutPoint(long outPoint) {
        waveformView.setOutPoint(outPoint);
    }

    public long getInPoint() {
        return waveformView.getInPoint();
    }

    public void setInPoint(long inPoint) {
        waveformView.setInPoint(inPoint);
    }

    /**
     * Replaces the beats only; the trim window and scale already set on the beat view are left as
     * they were.
     */
    public void setBeatArray(ArrayList<Long> beatArray) {
        beatView.setBeats(beatArray);
    }

    public void setAudioFilePath(String filePathName) {
        waveformView.setAudioFilePath(filePathName);
    }

    public String getAudioFilePath() {
        return waveformView.getAudioFilePath();
    }
}
