/*
 * Binds one caption row of a list: it sets the caption text and then styles the row by two flags.
 * A highlighted row shows the caption label at full opacity, plus a still word-point marker when
 * paused or a playing marker when playing. Any other row hides both markers and dims its text.
 */
package com.coloros.videoeditor.editor.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.engine.base.data.BaseCaption;
import com.coloros.videoeditor.main.R;

public class EditorAICaptionHolder extends RecyclerView.ViewHolder {

    private TextView contentText;
    public ImageView wordPointImage;
    public ImageView wordPointPlayingImage;
    public TextView captionLabel;

    public EditorAICaptionHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            contentText = itemView.findViewById(R.id.tv_ai_caption_content);
            wordPointImage = itemView.findViewById(R.id.iv_word_point);
            wordPointPlayingImage = itemView.findViewById(R.id.iv_word_point_show_playing);
            captionLabel = itemView.findViewById(R.id.tv_ai_caption);
        }
    }

    /**
     * Bind Caption
     *
     * @param caption   Caption
     * @param highLight True if should high light
     * @param isPlaying True if player is playing
     */
    public void bindCaption(BaseCaption caption, boolean highLight, boolean isPlaying) {
        // A null text passes straight through to setText. Text that is only whitespace, such as "
        // ", is replaced by null so the row shows nothing instead of blank spaces.
        if (caption.getText() == null || !TextUtils.isEmpty(caption.getText().trim())) {
            contentText.setText(caption.getText());
        } else {
            contentText.setText(null);
        }

        // Both markers are set on every bind because holders are reused, so a recycled row must
        // not keep a marker from its last caption.
        if (highLight) {
            if (!isPlaying) { // Show word point if paused
                wordPointImage.setVisibility(View.VISIBLE);
                wordPointPlayingImage.setVisibility(View.GONE);
            } else { // Show playing indicator if playing
                wordPointImage.setVisibility(View.GONE);
                wordPointPlayingImage.setVisibility(View.VISIBLE);
            }
            captionLabel.setVisibility(View.VISIBLE);
            contentText.setAlpha(1f);
        } else {
            wordPointImage.setVisibility(View.GONE);
            wordPointPlayingImage.setVisibility(View.GONE);
            // Use INVISIBLE to hold position
            captionLabel.setVisibility(View.INVISIBLE);
            // Unhighlighted rows are drawn at half opacity; the highlighted branch restores 1f,
            // which undoes this when the holder is rebound.
            contentText.setAlpha(0.5f);
        }
    }

}
