/*
 * Footer row shown at the end of the message list. bind only makes the footer text visible, and
 * every getter returns a fixed empty value.
 */
package com.coloros.videoeditor.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.coloros.videoeditor.main.R;

public class NoMoreViewHolder extends BaseMessageViewHolder {
    private View rootView;

    public NoMoreViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    @Override
    public void loadImage() {

    }

    @Override
    public void bind(Object messageVO, int position) {
        TextView footer = rootView.findViewById(R.id.foot_text);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public boolean hasButton() {
        return false;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public int getReadStatus() {
        return 0;
    }

    @Override
    public CharSequence getTimeText() {
        return null;
    }

    /**
     * Empty override, and the base constructor calls initViews, so none of the shared views are
     * looked up and their listeners stay unset. The base view fields stay null, and bindCommon is
     * never called from this class.
     */
    @Override
    protected void initViews(View itemView) {

    }

}
