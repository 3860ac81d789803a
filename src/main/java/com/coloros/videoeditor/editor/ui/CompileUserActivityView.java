/*
 * Shows a promotional activity image with a close button on the export screen. Construction
 * inflates the layout and asks ShowUserActivityHelper for an activity entity. The entity callbacks
 * post their view changes to the host Activity's UI thread, and the image itself comes through
 * ImageLoader. Once the image is ready, the share fields are stored and later used for the
 * click-through jump and for the event strings sent through CompileActivity. The context must be
 * that activity, because it is cast for both the thread posting and the reporting. A hidden close
 * button also acts as the record that the activity was dismissed or absent.
 */
package com.coloros.videoeditor.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.PrefUtils;
import com.coloros.videoeditor.editor.CompileActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.resource.room.entity.UserActivityEntity;
import com.coloros.videoeditor.util.ShowUserActivityHelper;

/**
 * 导出完成的用户运营活动组件
 */
public class CompileUserActivityView extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept so it can be cast to Activity and CompileActivity for UI-thread posting and event
     * reporting.
     */
    private Context context;

    /**
     * 用户运营活动图片
     */
    private ImageView activityImageView;

    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * Set only when the image finishes loading; before that a click on the image does nothing and
     * reports carry "null" pieces.
     */
    private String shareLink;
    private String activityName;
    private String shareIconUrl;
    private String shareName;

    private ShowUserActivityHelper.OnloadingActivityEntityListener activityEntityListener =
            new ShowUserActivityHelper.OnloadingActivityEntityListener() {
        @Override
        public void onActivityLoaded(final UserActivityEntity activity) {
            // A fresh load reports the icon view event; the cached path passes false and skips
            // that report.
            showActivity(activity, true);
        }

        @Override
        public void onNoActivity() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no activity, the image is cleared and the close button hidden, which
                    // also stops later background refreshes.
                    activityImageView.setImageBitmap(null);
                    closeButton.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCachedActivityLoaded(final UserActivityEntity activity) {
            showActivity(activity, false);
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public CompileUserActivityView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public CompileUserActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 默认风格
     */
    public CompileUserActivityView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * 构造方法
     *
     * @param context      上下文
     * @param attrs        属性
     * @param defStyleAttr 默认风格属性
     * @param defStyleRes  默认风格资源
     */
    public CompileUserActivityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated directly into this layout, so the found views are its children.
        LayoutInflater.from(getContext()).inflate(R.layout.user_activity_view_layout, this);
        activityImageView = (ImageView) findViewById(R.id.user_activity_image_view);
        closeButton = (ImageView) findViewById(R.id.user_activity_close);
        activityImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        //刷新用户运营活动
        updateActivityView(true);
    }

    /**
     * 更新用户运营活动
     *
     * @param byOpenPage 是否通过打开页面触发的
     */
    public void updateActivityView(boolean byOpenPage) {
        /**用户关闭过运营活动时，退到后台再回来不再获取用户运营活动
         */
        if (!byOpenPage && closeButton.getVisibility() == View.GONE) {
            // GONE also results from no activity, an empty icon URL or an already recorded id, so
            // any of these skips reloading when returning from background.
            Debugger.logDebug("CompileUserActivityView", "updateActivityView,"
                + "user has closed the activity,not show again when from background");
            return;
        }
        //加载用户运营活动的资源数据
        ShowUserActivityHelper.getInstance().loadActivity(
            context.getApplicationContext(), activityEntityListener, 1);
    }


    /**
     * 显示用户运营活动
     *
     * @param activityEntity 活动实体
     * @param statisticsIcon 加载后是否上传activity icon 曝光
     */
    private void showActivity(final UserActivityEntity activityEntity, final boolean statisticsIcon) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without an icon URL nothing is shown and the close button is hidden, which later
                // blocks background reloads.
                if (TextUtils.isEmpty(activityEntity.getShareIconUrl())) {
                    Debugger.logError("CompileUserActivityView", "showUserActivityView,the icon url is null");
                    activityImageView.setImageBitmap(null);
                    activityImageView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    return;
                }

                ImageLoader.getInstance().loadGifWithListener(context, activityEntity.getShareIconUrl(),
                    activityImageView.getDrawable(), new ImageLoader.OnBitmapDownloadListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        // The image and close button are made visible before the id check, so the
                        // view event below is still reported even if the check then hides them.
                        activityImageView.setImageDrawable(drawable);
                        activityImageView.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);

                        //保存活动分享信息
                        shareLink = activityEntity.getShareLink();
                        // The share details are stored even when the recorded-id check below hides
                        // the image; clicks stay blocked because the image is then not visible.
                        activityName = activityEntity.getActivityName();
                        shareIconUrl = activityEntity.getShareIconUrl();
                        shareName = activityEntity.getShareName();

                        if (statisticsIcon) {
                            //上传Icon View事件数据
                            ((CompileActivity) context).reportGenerateEvent("icon_view",
                                0L, getUserActivityInfo(), "", "", "");
                        }

                        //与已记录的活动id相同时不再显示该activity icon
                        if (PrefUtils.getUserActivityId(context) == activityEntity.getId()) {
                            // An activity whose id equals the stored preference id is hidden again
                            // right after it loads.
                            activityImageView.setImageBitmap(null);
                            activityImageView.setVisibility(View.GONE);
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.user_activity_image_view) {
            // The jump needs a non-empty link and a visible image; its result is only logged, and
            // the click is reported either way.
            if (!TextUtils.isEmpty(shareLink) && activityImageView.getVisibility() == View.VISIBLE) {
                // 用户活动可以执行跳转动作
                int jumpResult = BridgeDeeplinkUtil.jumpUrl(
                    shareLink, context, shareName, "", Intent.FLAG_ACTIVITY_NEW_TASK);
                Debugger.logDebug("CompileUserActivityView", "onClick, result:" + jumpResult);

                ((CompileActivity) context).reportGenerateEvent("activity",
                    0L, getUserActivityInfo(), "", "", "");
            }
        } else if (viewId == R.id.user_activity_close) {
            // Hiding the close button here makes later updateActivityView(false) calls return
            // early.
            activityImageView.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            ((CompileActivity) context).reportGenerateEvent("close",
                0L, getUserActivityInfo(), "", "", "");
        }
    }

    private String getUserActivityInfo() {
        // Name, link and icon URL joined with '*', so an unset field appears as "null".
        return activityName + "*" + shareLink + "*" + shareIconUrl;
    }
}
