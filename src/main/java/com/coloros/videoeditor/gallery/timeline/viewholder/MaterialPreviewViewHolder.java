/*
 * Shows one entry of a media list as a full preview page. bindData loads the image for every item.
 * For media type 4 it also shows the controller view, builds a new VideoController wired to the
 * video view and the operation listener, and starts playback once the controller reports ready.
 * Other items get a tap handler that flips the header visibility instead. The controller view's
 * tag holds the bound item, so a ready callback from an earlier binding is ignored after the
 * holder is reused.
 */
package com.coloros.videoeditor.gallery.timeline.viewholder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.Debugger;
import com.coloros.videoeditor.gallery.R;
import com.coloros.videoeditor.gallery.data.MediaItem;
import com.coloros.videoeditor.gallery.timeline.MaterialPreviewAdapter;
import com.coloros.videoeditor.gallery.video.CustomVideoView;
import com.coloros.videoeditor.gallery.video.VideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * MaterialPreviewViewHolder
 */
public class MaterialPreviewViewHolder extends BaseViewHolder<List<MediaItem>> {

    private Context context;

    private ImageView previewImage;

    private CustomVideoView videoView;

    private VideoController videoController;

    private View videoControllerView;

    /**
     * Refilled on each bind by preloadAdjacent with up to four neighbours of the bound position.
     */
    private ArrayList<MediaItem> preloadItems = new ArrayList<>();

    private MaterialPreviewAdapter.OnPreviewViewOperationListener operationListener;

    /**
     * Starts true and flips on each image tap; the new value is passed to the operation listener.
     */
    private boolean headVisible = true;

    public MaterialPreviewViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        previewImage = (ImageView) rootView.findViewById(R.id.preview_material_image);
        videoView = (CustomVideoView) rootView.findViewById(R.id.preview_video_view);
        videoControllerView = rootView.findViewById(R.id.video_controller);
    }

    public void setOperationListener(MaterialPreviewAdapter.OnPreviewViewOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public void bindData(List<MediaItem> data, int pos) {
        // pos must lie within data or get throws; only a null entry is logged and skipped.
        final MediaItem mediaItem = data.get(pos);
        if (mediaItem == null) {
            Debugger.logError("MaterialPreviewViewHolder", "bindData ,mediaItem is null");
            return;
        }
        // The tag is set before anything loads so the ready callback below can compare it by
        // identity with the item bound last.
        videoControllerView.setTag(mediaItem);
        loadImage(mediaItem, pos, data);
        if (mediaItem.getMediaType() == 4) {
            videoControllerView.setVisibility(View.VISIBLE);
            // A fresh controller is built on every bind of a video, replacing the one this holder
            // held before.
            videoController = new VideoController(context);
            videoView.setVideoController(videoController);
            videoController.setPreviewListener(operationListener);
            videoController.initialize(videoView, videoControllerView, Uri.parse(mediaItem.getFilePath()),
                    1, true);
            videoController.setCallPreparedListener(new VideoController.CallPreparedListener() {
                @Override
                public void onReady() {
                    // Drops a late ready signal when the holder has since been rebound to another
                    // item, so an old video does not start playing.
                    if (videoControllerView.getTag() == null || videoControllerView.getTag() != mediaItem) {
                        return;
                    }
                    videoController.startPlayback();
                }
            });
        } else {
            videoControllerView.setVisibility(View.GONE);
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headVisible = !headVisible;
                    operationListener.setHeadLayoutVisibility(headVisible);
                }
            });
        }
    }

    private void loadImage(MediaItem mediaItem, int pos, List<MediaItem> data) {
        // The bitmap is cleared only when the new file path differs from the tagged item's, so
        // rebinding the same file keeps the current image while it reloads.
        if (previewImage.getTag() == null || !(previewImage.getTag() instanceof MediaItem) ||
                !TextUtils.equals(mediaItem.getFilePath(), ((MediaItem) previewImage.getTag()).getFilePath())) {
            previewImage.setImageBitmap(null);
        }
        previewImage.setTag(mediaItem);
        preloadAdjacent(pos, data);
        ImageLoader.getInstance().loadUrl(context, mediaItem.getFilePath(), previewImage);
    }

    /**
     * Adds pos+1, pos-1, pos+2 and pos-2 in that order when in range and non-null; for example,
     * size 5 and pos 4 gives items 3 and 2.
     */
    private void preloadAdjacent(int pos, List<MediaItem> data) {
        preloadItems.clear();
        if (pos < data.size() - 1) {
            MediaItem nextItem = data.get(pos + 1);
            if (nextItem != null) {
                preloadItems.add(nextItem);
            }
        }
        if (pos > 0) {
            MediaItem beforeItem= data.get(pos - 1);
            if (beforeItem != null) {
                preloadItems.add(beforeItem);
            }
        }
        if (pos < data.size() - 2) {
            MediaItem nextItem = data.get(pos + 2);
            if (nextItem != null) {
                preloadItems.add(nextItem);
            }
        }
        if (pos > 1) {
            MediaItem beforeItem = data.get(pos - 2);
            if (beforeItem != null) {
                preloadItems.add(beforeItem);
            }
        }
    }

    @Override
    public CharSequence getContentDescription() {
        return null;
    }
}
