/*
 * Binds one caption style entry into a list cell that shows a thumbnail, a checked frame and an
 * optional download overlay. The constructor inflates item_caption_style through the base holder
 * and looks up its four views once. bind hands the item to bindStyle, which sets the check state,
 * picks a bundled drawable or a language-specific icon URL, and switches the overlay from the
 * download state and progress. The two getters expose the overlay and the progress ring, so other
 * code can drive them without a full rebind.
 */
package com.coloros.videoeditor.ui.adapter.bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.ResourceUtils;
import com.coloros.videoeditor.editor.data.CaptionStyleBean;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.manager.CaptionStyleManager;
import com.coloros.videoeditor.ui.adapter.BaseAdapter;
import com.coloros.videoeditor.ui.widget.CheckedFrameLayout;

public class CaptionStyleVH extends BaseAdapter.BaseVH<CaptionStyleBean> {
    private CheckedFrameLayout itemParent;
    private ImageView styleImage;
    private ViewAnimator downloadStateView;
    private RoundProgressView downloadProgress;

    public CaptionStyleVH(ViewGroup parent) {
        super(parent, R.layout.item_caption_style);
        itemParent = (CheckedFrameLayout) findView(R.id.cfl_item_caption_style_parent);
        styleImage = (ImageView) findView(R.id.iv_item_caption_style_img);
        downloadStateView = (ViewAnimator) findView(R.id.va_caption_style_download_state);
        downloadProgress = (RoundProgressView) findView(R.id.download_progress);
    }

    @Override
    public void bind(CaptionStyleBean item) {
        bindStyle(item);
    }

    public ViewAnimator getDownloadStateView() {
        return downloadStateView;
    }

    public RoundProgressView getDownloadProgress() {
        return downloadProgress;
    }

    public void bindStyle(CaptionStyleBean style) {
        Debugger.logDebug("CaptionStyleVH","bind: " + style);
        // The style must be non-null, because it is dereferenced here before any check.
        itemParent.setChecked(style.isChecked());
        // TextUtils.equals accepts a null id, which simply falls through to the URL branch.
        if (TextUtils.equals(style.getSubtitleId(), "defaultCaptionId")) {
            // load default no caption
            styleImage.setImageResource(R.drawable.ic_caption_style_default);
        } else {
            // Chinese locales get getIconUrl, and every other language gets getEnIconUrl.
            if (ResourceUtils.isChineseLanguage()) {
                ImageLoader.getInstance().loadUrl(styleImage.getContext(), style.getIconUrl(), styleImage);
            } else {
                ImageLoader.getInstance().loadUrl(styleImage.getContext(), style.getEnIconUrl(), styleImage);
            }
        }

        // The overlay appears only when the style still needs a download;
        // otherwise it is removed from layout.
        if (CaptionStyleManager.needDownload(style.getDownloadState())) {
            downloadStateView.setVisibility(View.VISIBLE);
            // A non-negative progress shows child 1 with the ring, so progress 40 displays 40. A
            // negative value such as -1 shows child 0 instead.
            if (style.getProgress() >= 0) {
                downloadStateView.setDisplayedChild(1);
                downloadProgress.setProgress(style.getProgress());
            } else {
                downloadStateView.setDisplayedChild(0);
            }
        } else {
            downloadStateView.setVisibility(View.GONE);
        }
    }

}
