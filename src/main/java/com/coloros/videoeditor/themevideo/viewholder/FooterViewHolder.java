/*
 * Holds the footer row and its text view, looked up once by id. The adapter shows or hides that
 * text according to its more-data flag.
 */
package com.coloros.videoeditor.themevideo.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.videoeditor.main.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    // 尾局文本
    public TextView footText;

    /**
     * constructors
     *
     * @param view view
     */
    public FooterViewHolder(View view) {
        super(view);
        footText = view.findViewById(R.id.foot_text);
    }
}
