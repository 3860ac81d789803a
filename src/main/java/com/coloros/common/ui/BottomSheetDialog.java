/*
 * Static factories that build two bottom sheets in the same style: a guide sheet for likes and a
 * task sheet that shows a description and the first sample image. Each one inflates a layout,
 * makes its negative button dismiss the sheet, hides the first child of the content's parent,
 * turns off dragging and tints the navigation bar. The shared static flag clicked is reset to
 * false whenever a task sheet is built and set to true when that sheet's button is pressed.
 * Callers can read it after closing to tell a button close apart from other closes.
 */
package com.coloros.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.R;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.SystemUtils;
import com.coloros.common.utils.TextureVideoViewOutlineProvider;
import com.heytap.nearx.uikit.widget.panel.NearBottomSheetDialog;

import java.util.List;

public class BottomSheetDialog {


    public static NearBottomSheetDialog createLikeDialog(Context context) {
        NearBottomSheetDialog dialog = new NearBottomSheetDialog(context, R.style.TemplateLikeBottomSheetDialogStyle);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_template_like, null);
        Button negative = inflate.findViewById(R.id.btn_negative);
        ImageView likeGuide = inflate.findViewById(R.id.img_like_guide);
        // Outside Chinese locales the guide image is swapped for the English drawable; Chinese
        // keeps the layout's default image.
        if (!SystemUtils.isChineseLocale()) {
            likeGuide.setImageResource(R.drawable.like_guide_en_bg);
        }
        dialog.setContentView(inflate);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(true);

            }
        });
        // The parent is looked up only after setContentView, since before that the content has no
        // container; its first child is hidden, and this sheet also gets a custom background.
        ViewGroup parent = (ViewGroup) dialog.getContentView().getParent();
        if (parent != null && parent.getChildAt(0) != null) {
            parent.getChildAt(0).setVisibility(View.GONE);
        }
        if (parent != null)
            parent.setBackground(context.getResources().getDrawable(R.drawable.custom_like_dialog_shape));
        dialog.getBehavior().setDraggable(false);
        dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.dialog_template_like_bg_color));
        return dialog;
    }


    /**
     * One flag shared by every task sheet; building a new sheet clears it even if an earlier sheet
     * is still shown.
     */
    public static boolean clicked = false;

    public static NearBottomSheetDialog createTaskDialog(Context context, String desText, List<String> imagePaths, DialogInterface.OnClickListener listener) {
        NearBottomSheetDialog dialog = new NearBottomSheetDialog(context, R.style.TemplateLikeBottomSheetDialogStyle);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_start_task, null);
        Button negative = inflate.findViewById(R.id.btn_negative);
        TextView describe = inflate.findViewById(R.id.describe);
        describe.setText(desText);
        ImageView imageTaskSample = inflate.findViewById(R.id.img);
        RelativeLayout container = inflate.findViewById(R.id.rl);
        // The dp_12 outline rounds the container's corners; setClipToOutline is what makes
        // children, including the image, clip to it.
        container.setOutlineProvider(new TextureVideoViewOutlineProvider(context.getResources().getDimension(R.dimen.dp_12)));
        container.setClipToOutline(true);
        // Only the first path is loaded; a null or empty list leaves the image view as the layout
        // defines it.
        if (imagePaths != null && imagePaths.size() > 0) {
            ImageLoader.getInstance().loadUrl(context, imagePaths.get(0), imageTaskSample);
        }
        dialog.setContentView(inflate);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissing, so code that runs on dismissal already sees true.
                clicked = true;
                dialog.dismiss(true);
                // Called after dismiss with button index 0; listener must be non-null or the tap
                // throws.
                listener.onClick(dialog, 0);

            }
        });
        ViewGroup parent = (ViewGroup) dialog.getContentView().getParent();
        if (parent != null && parent.getChildAt(0) != null) {
            parent.getChildAt(0).setVisibility(View.GONE);
        }
        dialog.getBehavior().setDraggable(false);
        dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.dialog_template_like_bg_color));
        // Reset at build time, after wiring, so a fresh sheet starts as not clicked.
        clicked = false;
        return dialog;
    }

}
