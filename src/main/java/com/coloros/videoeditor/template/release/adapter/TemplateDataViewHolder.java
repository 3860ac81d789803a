/*
 * Fills one card of the template grid from a TemplateEntity: a use or play count or a review
 * status line, the title and author, the clip count, a recommend or ad label, the cover and avatar
 * images, and the upload progress or retry view. A call with no payloads does the full bind and
 * sets new click listeners that report to OnItemViewClickListener. A call carrying the "progress"
 * payload, which the adapter sends from updateProgress, refreshes only the upload views. A view is
 * changed only in the branches that touch it, so cases that match no branch keep whatever a
 * previous bind of the recycled holder left there.
 */
package com.coloros.videoeditor.template.release.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.data.EditableClipInfo;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.ui.RoundProgressView;
import com.coloros.common.ui.SuitableSizeG2TextView;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.MediaPlayer.MediaPlayerWrapper;
import com.coloros.common.utils.NumberFormatUtil;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.db.entity.TemplateEntity;
import com.coloros.videoeditor.template.utils.TemplateUtil;
import com.coloros.videoeditor.template.viewholder.BaseTypeViewHolder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TemplateDataViewHolder extends BaseTypeViewHolder<TemplateEntity> {
    private static final String TAG = "TemplateDataViewHolder";

    private ImageView thumbnailView;
    private SuitableSizeG2TextView titleView;
    private SuitableSizeG2TextView userNameView;
    private ImageView avatarView;
    private RelativeLayout useCountLayout;
    private SuitableSizeG2TextView useCountView;
    private View userNameSplit;
    private SuitableSizeG2TextView clipCountView;
    private RelativeLayout recommendLabelLayout;
    private RelativeLayout adLabelLayout;
    private SuitableSizeG2TextView recommendLabelView;
    private SuitableSizeG2TextView adLabelView;

    private RelativeLayout uploadRetryLayout;
    private RelativeLayout progressLayout;
    private RoundProgressView uploadProgressView;
    private ImageView deleteImageView;

    private RelativeLayout reviewLayout;
    private SuitableSizeG2TextView reviewTextView;
    /**
     * Chosen on each full bind from the video's aspect ratio index; an index outside 0 to 4 leaves
     * the value from this holder's previous bind, which is 0 before the first.
     */
    private int defaultBgRes;
    private Context context;
    private Drawable placeholderDrawable;

    /**
     * May be null; every click handler checks it before calling.
     */
    private OnItemViewClickListener itemClickListener;

    /**
     * Views are looked up once here, so binds do no lookups. The context supplies resources and
     * colors and is passed to the image loader.
     */
    public TemplateDataViewHolder(Context context, View itemView, OnItemViewClickListener itemClickListener) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.template_image_view);
        titleView = itemView.findViewById(R.id.template_title);
        userNameView = itemView.findViewById(R.id.user_name);
        avatarView = itemView.findViewById(R.id.user_avatar);
        useCountLayout = itemView.findViewById(R.id.use_count_layout);
        useCountView = itemView.findViewById(R.id.use_count);
        userNameSplit = itemView.findViewById(R.id.user_name_split);
        clipCountView = itemView.findViewById(R.id.clip_count);
        recommendLabelLayout = itemView.findViewById(R.id.recommend_label_layout);
        adLabelLayout = itemView.findViewById(R.id.ad_label_layout);
        recommendLabelView = itemView.findViewById(R.id.recommend_label_text);
        adLabelView = itemView.findViewById(R.id.ad_label_text);

        uploadRetryLayout = itemView.findViewById(R.id.upload_retry_layout);
        progressLayout = itemView.findViewById(R.id.progress_layout);
        uploadProgressView = itemView.findViewById(R.id.upload_progress);
        deleteImageView = itemView.findViewById(R.id.delete_image);

        reviewLayout = itemView.findViewById(R.id.review_layout);
        reviewTextView = itemView.findViewById(R.id.review_text);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void bindItemPayloads(final List<TemplateEntity> data,  int position, List<Object> payloads) {
        // The entity is read from the shared list at bind time; the click handlers below capture
        // this list and this position.
        TemplateEntity entity = data.get(position);
        // No payloads means a full rebind; any payload falls through to the partial progress
        // update in the else branch.
        if (payloads == null || payloads.size() == 0) {
            // Every full bind asks the player wrapper to preload this item's video in the
            // background.
            MediaPlayerWrapper.getInstance().preloadInBackground(entity.getVideoFileUrl());
            // With resource status 1, video type 0 shows the use count and type 1 shows the play
            // count. Each plural form is picked by the raw number, while the text shows the
            // formatted one. Other video types leave the count row as it was.
            if (entity.getVideoResourceStatus() == 1) {
                if (entity.getVideoType() == 0) {
                    useCountLayout.setVisibility(View.VISIBLE);
                    useCountView.setText(context.getResources().getQuantityString(R.plurals.template_usage_number,
                            entity.getUsage(), NumberFormatUtil.formatCount(entity.getUsage())));
                } else if (entity.getVideoType() == 1) {
                    useCountLayout.setVisibility(View.VISIBLE);
                    useCountView.setText(context.getResources().getQuantityString(R.plurals.template_play_number,
                            entity.getPlayCount(), NumberFormatUtil.formatCount(entity.getPlayCount())));
                }
                // The review line is hidden first so the negative material status check below can
                // still show it over the count.
                reviewLayout.setVisibility(View.GONE);

                // A negative material status overrides the count, even for resource status 1.
                if (entity.getMaterialStatus() < 0) {
                    useCountLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewTextView.setText(R.string.resource_not_available);
                    reviewTextView.setTextColor(context.getColor(R.color.template_review_fail_text_color));
                }
            } else {
                // Without resource status 1, the checks run in this order: negative material
                // status first, then resource status 0 (waiting for review) in black, then 2
                // (review failed) in the failure color. Anything else hides both the count row and
                // the review line.
                if (entity.getMaterialStatus() < 0) {
                    useCountLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewTextView.setText(R.string.resource_not_available);
                    reviewTextView.setTextColor(context.getColor(R.color.template_review_fail_text_color));
                } else if (entity.getVideoResourceStatus() == 0) {
                    useCountLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewTextView.setText(R.string.wait_to_review);
                    reviewTextView.setTextColor(Color.BLACK);
                } else if (entity.getVideoResourceStatus() == 2) {
                    useCountLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.VISIBLE);
                    reviewTextView.setText(R.string.review_fail);
                    reviewTextView.setTextColor(context.getColor(R.color.template_review_fail_text_color));
                } else {
                    useCountLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.GONE);
                }
            }

            if (entity.getTitle() == null || entity.getTitle().isEmpty()) {
                // INVISIBLE rather than GONE, so the card keeps the title's space when the title
                // is empty.
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(entity.getTitle());
            }
            titleView.setText(entity.getTitle());
            userNameView.setText(entity.getSourceUserName());

            // A stored count of 0 means it has not been worked out yet, so the editable clip JSON
            // is parsed and counted.
            int videoDuration = entity.getClipCount();
            if (videoDuration == 0) {
                List<EditableClipInfo> clipInfos = JsonUtil.fromJsonType(entity.getEditableClip(),
                        new TypeToken<List<EditableClipInfo>>() {
                        });

                // The count is hidden with its separator when the JSON does not parse to a list or
                // the video type is not 0.
                if (clipInfos == null || entity.getVideoType() != 0) {
                    clipCountView.setVisibility(View.GONE);
                    userNameSplit.setVisibility(View.GONE);
                } else {
                    clipCountView.setVisibility(View.VISIBLE);
                    userNameSplit.setVisibility(View.VISIBLE);
                    clipCountView.setText(context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                            clipInfos.size(), clipInfos.size()));
                    // The parsed size is saved on the entity, so later binds skip parsing. For
                    // example, three clips give the plural text for 3 and setClipCount(3). An
                    // empty list stores 0, so it is parsed again next time.
                    entity.setClipCount(clipInfos.size());
                }
            } else {
                clipCountView.setVisibility(View.VISIBLE);
                userNameSplit.setVisibility(View.VISIBLE);
                clipCountView.setText(context.getResources().getQuantityString(R.plurals.main_page_template_clip_size,
                        videoDuration, videoDuration));
            }
            // Label type 0 shows the recommend badge and type 1 shows the ad badge. A non-empty
            // label of any other type leaves both badges as they were.
            if (!TextUtils.isEmpty(entity.getLabel())) {
                if (entity.getLabelType() == 0) {
                    recommendLabelLayout.setVisibility(View.VISIBLE);
                    adLabelLayout.setVisibility(View.GONE);
                    recommendLabelView.setText(entity.getLabel());
                } else if (entity.getLabelType() == 1) {
                    adLabelLayout.setVisibility(View.VISIBLE);
                    recommendLabelLayout.setVisibility(View.GONE);
                    adLabelView.setText(entity.getLabel());
                }
            } else {
                recommendLabelLayout.setVisibility(View.GONE);
                adLabelLayout.setVisibility(View.GONE);
            }

            // The cover URL is stored as a tag on the thumbnail under its own id.
            thumbnailView.setTag(R.id.template_recycle_item_image_tag, entity.getCoverFileUrl());
            // The mapping from index to background is 3 for 16:9, 1 for 4:3, 0 for 1:1, 2 for 3:4
            // and 4 for 9:16, the same indexes the adapter uses as view types.
            int videoRatio = TemplateUtil.getAspectRatioIndex(entity.getVideoWidth(), entity.getVideoHeight());
            if (videoRatio == 3) {
                defaultBgRes = R.drawable.template_default_bg_16_9;
            } else if (videoRatio ==  1) {
                defaultBgRes = R.drawable.template_default_bg_4_3;
            } else if (videoRatio == 0) {
                defaultBgRes = R.drawable.template_default_bg_1_1;
            } else if (videoRatio == 2) {
                defaultBgRes = R.drawable.template_default_bg_3_4;
            } else if (videoRatio == 4) {
                defaultBgRes = R.drawable.template_default_bg_9_16;
            }
            // With a GIF cover, the static cover and the GIF load together, sized from the
            // thumbnail's layout params. Otherwise the static cover loads with defaultBgRes as
            // both placeholder and error image.
            if (!TextUtils.isEmpty(entity.getGifCoverFileUrl())) {
                ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
                ImageLoader.getInstance().loadWithPreImage(context, entity.getCoverFileUrl(),
                        entity.getGifCoverFileUrl(), thumbnailView,
                        defaultBgRes, layoutParams.width, layoutParams.height, null, null, null);
            } else {
                ImageLoader.getInstance().loadWithPlaceholderAndError(context, entity.getCoverFileUrl(), thumbnailView,
                        defaultBgRes, defaultBgRes);
            }
            // A second load is then sent to the same thumbnail, using the GIF URL when there is
            // one and the static cover otherwise.
            String coverImageUrl = entity.getCoverFileUrl();
            if (!TextUtils.isEmpty(entity.getGifCoverFileUrl())) {
                coverImageUrl = entity.getGifCoverFileUrl();
            }
            ImageLoader.getInstance().loadWithDrawables(context, coverImageUrl, thumbnailView,
                    placeholderDrawable, placeholderDrawable);
            // The default avatar drawable serves as both placeholder and error image.
            ImageLoader.getInstance().loadWithDrawables(context, entity.getSourceAvatarUrl(), avatarView,
                    context.getResources().getDrawable(R.drawable.template_default_avatar),
                    context.getResources().getDrawable(R.drawable.template_default_avatar));
            // A new listener is set on every full bind, so it always holds the latest list and
            // position.
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debugger.logDebug(TAG, "bindData onClick, url : " + entity.getVideoFileUrl());
                    if (itemClickListener != null) {
                        itemClickListener.onPreviewClick(data, position);
                    }
                }
            });
            Debugger.logDebug(TAG, " bindData, item[" + entity.getTitle() +"] upload state : " + entity.getUploadState());
            // Upload state 0 means uploading. Progress from 0 to 100 is shown but capped at 90: 45
            // shows 45, 95 shows 90. A value outside that range, such as -1 or 120, shows the
            // retry view. State 1 hides both views and state -1 shows retry. Any other state
            // leaves both views as they were.
            if (entity.getUploadState() == 0) {
                uploadRetryLayout.setVisibility(View.GONE);
                int progress = entity.getProgress();
                if (progress >= 0 && progress <= 100) {
                    if (progress >= 90) {
                        progress = 90;
                    }
                    progressLayout.setVisibility(View.VISIBLE);
                    uploadProgressView.setProgress(progress);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    uploadRetryLayout.setVisibility(View.VISIBLE);
                }

            } else if (entity.getUploadState() == 1) {
                progressLayout.setVisibility(View.GONE);
                uploadRetryLayout.setVisibility(View.GONE);
            } else if (entity.getUploadState() == -1) {
                progressLayout.setVisibility(View.GONE);
                uploadRetryLayout.setVisibility(View.VISIBLE);
            }

            // The retry and delete handlers capture the entity bound now, not the list position.
            uploadRetryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onRetryClick(entity);
                    }
                }
            });
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDeleteClick(entity);
                    }
                }
            });

        } else {
            // Only a payload whose string form is exactly "progress" is handled, and only while
            // upload state is 0. The method returns after the first match, so later payloads are
            // ignored.
            for (Object payload : payloads) {
                Debugger.logDebug(TAG, " bindData, update progress");
                if (TextUtils.equals("progress", String.valueOf(payload))) {
                    if (entity.getUploadState() == 0) {
                        uploadRetryLayout.setVisibility(View.GONE);
                        int progress = entity.getProgress();
                        Debugger.logDebug(TAG, " bindData, item[" + entity.getTitle() +"] progress : " + progress);
                        if (progress >= 0 && progress <= 100) {
                            // The same cap of 90 and the same fallback to retry apply as in the
                            // full bind.
                            if (progress >= 90) {
                                progress = 90;
                            }
                            progressLayout.setVisibility(View.VISIBLE);
                            uploadProgressView.setProgress(progress);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                            uploadRetryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Callbacks for one card. Preview gets the whole list plus the position; delete and retry get
     * the single entity.
     */
    public interface OnItemViewClickListener {
        void onDeleteClick(TemplateEntity entity);
        void onRetryClick(TemplateEntity entity);
        void onPreviewClick(List<TemplateEntity> entities, int position);
    }
}
