package com.heytap.nearx.uikit.widget.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The UI kit's bottom sheet dialog. It remembers its content view and tells a listener when its
 * dismissal has ended.
 */
public class NearBottomSheetDialog extends BottomSheetDialog {

    /** Told once the dialog has been dismissed. */
    public interface OnDismissAnimationEndListener {
        void onDismissAnimationEnd();
    }

    private View contentView;
    private OnDismissAnimationEndListener onDismissAnimationEndListener;

    public NearBottomSheetDialog(Context context) {
        super(context);
    }

    public NearBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentView = view;
        super.setContentView(view, params);
    }

    /** The view given to setContentView(View), or null. */
    public View getContentView() {
        return contentView;
    }

    public void setOnDismissAnimationEndListener(OnDismissAnimationEndListener listener) {
        this.onDismissAnimationEndListener = listener;
    }

    /** Dismisses the dialog, sliding the sheet down first when {@code withAnimation}. */
    public void dismiss(boolean withAnimation) {
        setDismissWithAnimation(withAnimation);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (onDismissAnimationEndListener != null) {
            onDismissAnimationEndListener.onDismissAnimationEnd();
        }
    }
}
