/*
 * Holder for the list footer row that exposes its foot_text TextView for callers to set the footer
 * text.
 */
package com.coloros.videoeditor.template.viewholder;

import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.template.R;

public class FooterViewHolder extends BaseTypeViewHolder {
    public TextView footText;

    public FooterViewHolder(View view) {
        super(view);
        footText = view.findViewById(R.id.foot_text);
    }
}
