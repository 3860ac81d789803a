/*
 * A play holder for resource-library templates that hides the like, avatar and like-count views
 * and shows the use-template button with a fixed text and state. A click on that button opens the
 * material page through ARouter with the feed's material fields and statistics data. The video url
 * of the bound feed decides playback: with an empty url the control layout stays invisible and
 * other clicks are ignored.
 */
package com.coloros.videoeditor.template.viewholder;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.utils.TextUtil;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.pribelio.statistic.bean.GlobalStatisticBean;

import java.util.List;

public class TemplateResourcesPlayViewHolder extends TemplatePlayViewHolder {
    //存放资源库数据
    private String templateVideoUrl;
    /**
     * Starts true, so clicks pass to the base until bindItemCount sees a feed with an empty url;
     * setControlLayoutVisible refreshes the url but not this flag.
     */
    private boolean playable = true;

    public TemplateResourcesPlayViewHolder(Context context, View layoutView, int index, int topSafeHeight, String tabName) {
        super(context, layoutView, index, topSafeHeight, tabName);
        if (likeImage != null) {
            likeImage.setVisibility(View.GONE);
        }
        if (userAvatarView != null) {
            userAvatarView.setVisibility(View.INVISIBLE);
        }
        if (likeNumView != null) {
            likeNumView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setControlLayoutVisible(boolean visible) {
        // A null feed skips the url check and defers to the base; an empty url forces the controls
        // invisible, whatever visible asks for.
        VideoFeedVO item = getFeedVo();
        if (item != null) {
            //存储资源库子模板播放的视频url
            templateVideoUrl = item.getVideoFileUrl();
            if (TextUtil.isEmpty(templateVideoUrl)) {
                controlLayout.setVisibility(View.INVISIBLE);
                return;
            }
        }
        super.setControlLayoutVisible(visible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super so this text and DEFAULT_UNINSTALL win over the base values.
        if (useTemplateButton != null) {
            useTemplateButton.setTextId(R.string.template_operation_use_template);
            useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void bindItemCount(List<VideoFeedVO> items, int position, int totalCount) {
        super.bindItemCount(items, position, totalCount);
        VideoFeedVO item = getFeedVo();
        if (item != null) {
            //存储资源库子模板播放的视频url
            templateVideoUrl = item.getVideoFileUrl();
            // For example, a feed with an empty video url sets playable to false, so onClick then
            // drops every click except those on the use-template button.
            playable = !TextUtil.isEmpty(templateVideoUrl);
        }

        // Set after super so this text and DEFAULT_UNINSTALL win over the base values.
        if (useTemplateButton != null) {
            useTemplateButton.setTextId(R.string.template_operation_use_template);
            useTemplateButton.setState(NearInstallLoadProgress.DEFAULT_UNINSTALL);
        }
    }

    @Override
    public void onClick(View v) {
        // Needs a bound feed, because getFeedVo's result is used without a null check.
        if (v.getId() == R.id.use_template) {
            VideoFeedVO video = getFeedVo();
            //点击使用模板
            openMaterialPage(video.getMaterialType(), video.getMaterialId(),
                video.getMaterialFunction(), video.getSpecialId());
        } else {
            if (!playable) {
                return;
            }
            super.onClick(v);
        }
    }

    private void openMaterialPage(int materialType, String materialId, String materialFunction, String specialId) {
        // The special id serves as both the action id and the multi-template id, and the material
        // function serves as the entry source.
        GlobalStatisticBean bean = new GlobalStatisticBean();
        bean.setActionId(specialId);
        bean.setMutiTemplateId(specialId);
        bean.setEnterSource(materialFunction);

        // The "From AI Editor Choose" extra is true only when materialType is 21.
        Postcard mPostcard = ARouter.getInstance().build("/material/activity").withInt("template_multiple_type",
                materialType).withString("template_multiple_material_id", materialId)
            .withString("muti_template_id", specialId)
            .withSerializable("global_statistic_bean", bean)
            .withBoolean("From AI Editor Choose", materialType == 21);

        // Oaps, experiment and source fields are added only when the context is a TemplatePlayActivity.
        if (context instanceof TemplatePlayActivity) {
            TemplatePlayActivity activity = (TemplatePlayActivity) context;
            // String.valueOf turns a null uri into the text "null" instead of leaving the extra
            // out.
            mPostcard.withString("oaps_url", String.valueOf(activity.getOapsUri()));
            mPostcard.withString("expId", activity.getExpId());
            mPostcard.withString("expParam", activity.getExpParam());
            mPostcard.withString("source_page", activity.getSourcePage());
            mPostcard.withString("source_function", activity.getSourceFunction());
            mPostcard.withString("source_function_id", activity.getSourceFunctionId());
            mPostcard.withString("source_function_position",
                activity.getSourceFunctionPosition());
        }

        mPostcard.navigation();
    }
}
