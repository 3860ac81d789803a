/*
 * Caches references to the views of one music list row, so an adapter can fill them and change
 * their visibility through public fields without searching the view tree on every bind. The row
 * includes a poster with a play-state image, name, author and duration texts, collect and download
 * controls, a download progress view with its container, a use button and a delete control. The
 * holder only looks views up; all binding logic lives in the code that reads these fields.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.ui.BaseRecycleViewHolder;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.videoeditor.engine.ui.AudioWaveView;
import com.coloros.videoeditor.main.R;

public class MusicViewHolder extends BaseRecycleViewHolder {

    public ViewGroup rootContainer;
    public ImageView loadingImage;
    public RelativeLayout infoLayout;
    public RoundImageView posterImage;
    public ImageView playStatusImage;
    public View overlayView;
    public TextView nameText;
    public TextView authorText;
    public View authorDurationGap;
    public TextView durationText;
    /**
     * The collect and download images are separate views, so a caller can show or hide each one on
     * its own for a given track.
     */
    public ImageView collectImage;
    public ImageView downloadImage;
    /**
     * The layout that wraps the progress view, so the caller can hide the progress together with
     * its container.
     */
    public LinearLayout downloadProgressLayout;
    public RoundProgressView downloadProgress;
    public SuitableSizeG2TextView useButton;
    public LinearLayout messageLayout;
    public AudioWaveView waveView;
    public RelativeLayout posterLayout;
    public View deleteView;
    public TextView extraText;
    public View selectedView;
    public View badgeView;
    public TextView templateText;
    public View maskView;

    public MusicViewHolder(View itemView) {
        super(itemView);
        // Each findViewById runs once, when the holder is created. findViewById returns null for
        // an id the inflated layout lacks, so a holder built from a layout without, for example,
        // the template text leaves templateText null, and callers must allow for that before using
        // it.
        loadingImage = itemView.findViewById(R.id.music_loading_img);
        infoLayout = itemView.findViewById(R.id.music_info);
        posterImage = itemView.findViewById(R.id.music_poster);
        playStatusImage = itemView.findViewById(R.id.music_play_status_img);
        nameText = itemView.findViewById(R.id.music_name);
        authorText = itemView.findViewById(R.id.music_author);
        authorDurationGap = itemView.findViewById(R.id.music_author_duration_gap);
        durationText = itemView.findViewById(R.id.music_duration);
        collectImage = itemView.findViewById(R.id.music_collect);
        downloadImage = itemView.findViewById(R.id.music_download_img);
        downloadProgressLayout = itemView.findViewById(R.id.music_download_progress_layout);
        downloadProgress = itemView.findViewById(R.id.music_download_progress);
        useButton = itemView.findViewById(R.id.music_use_btn);
        messageLayout = itemView.findViewById(R.id.music_message);
        posterLayout = itemView.findViewById(R.id.music_poster_layout);
        deleteView = itemView.findViewById(R.id.music_delete);
        templateText = itemView.findViewById(R.id.tv_template);

    }
}
