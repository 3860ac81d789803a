/*
 * A banner layout that, once it gets a display-position id, fetches activity messages and shows
 * the most recently updated message for that position. The message appears either as a scrolling
 * marquee with an optional picture or as a fixed text strip. Both clickable areas open the
 * message's deeplink and report a "select" statistics event; showing content reports an "expose"
 * event. Both reports use whatever TemplateStatistics object setPageId built last, so the page id
 * has to be set before the content arrives for it to take effect. On detach the subscription is
 * disposed and the context cleared; on reattach the context is restored but nothing is fetched
 * again.
 */
package com.coloros.videoeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.utils.BridgeDeeplinkUtil;
import com.coloros.common.utils.ClickUtil;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.JsonUtil;
import com.coloros.common.utils.TextUtil;
import com.coloros.videoeditor.activitymessage.ActivityInfoVO;
import com.coloros.videoeditor.activitymessage.ActivityMessageList;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.repository.MainModuleRepository;
import com.pribelio.exposure.bean.ExposureInfo;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedActivityView extends RelativeLayout implements View.OnAttachStateChangeListener {
    private Context context;
    private MarqueeTextView marqueeTextView;
    private ImageView redMessageImage;
    private RelativeLayout redMessageParent;
    private View feedbackView;
    private TextView stickyTextView;
    private View containerView;
    private float marqueeScale = 0.8f;
    private String deeplinkUrl;
    private String activityId;
    /**
     * Kept so release can cancel the fetch that setActivityId started.
     */
    private Disposable disposable;
    private String pageId;
    private String prePageId;
    private String marqueeId;
    private String imageUrl;
    private TemplateStatistics statistics;

    public RedActivityView(Context context) {
        this(context, null);
    }

    public RedActivityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        addOnAttachStateChangeListener(this);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_red_activity, this, true);
        marqueeTextView = (MarqueeTextView) findViewById(R.id.activity_red_message);
        redMessageImage = (ImageView) findViewById(R.id.activity_red_message_show_img);
        redMessageParent = (RelativeLayout) findViewById(R.id.activity_red_message_parent_view);
        redMessageParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startBridgeActivity();
                reportClickEvent();
            }
        });
        // Built here while pageId is still null; setPageId replaces it with one bound to the real
        // page id.
        statistics = new TemplateStatistics(pageId);
        feedbackView = findViewById(R.id.ll_feedback);
        stickyTextView = (TextView)findViewById(R.id.tv_guding);
        feedbackView.setOnClickListener(view -> onFeedbackClick(view));
        containerView = findViewById(R.id.fl_container);
    }


    private void onFeedbackClick(View v) {
        startBridgeActivity();
        reportClickEvent();
    }


    /**
     * Setting the id starts the fetch. pickLatestActivity calls equals on this value, so it must
     * be non-null when the response arrives.
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
        loadActivityMessage();
    }

    private void loadActivityMessage() {
        // Results are observed on the main thread because the callback changes view visibility and
        // text.
        disposable = MainModuleRepository.getInstance().getActivityMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ActivityMessageList>() {
                    @Override
                    public void accept(ActivityMessageList activityMessageList) throws Exception {
                        Debugger.logError("RedActivityView", "initActivityMessage: success");
                        List<ActivityInfoVO> list = activityMessageList.getActivityList();
                        if (list != null && list.size() > 0) {
                            ActivityInfoVO latestActivity = pickLatestActivity(list);
                            if (latestActivity != null) {
                                containerView.setVisibility(VISIBLE);
                                deeplinkUrl = latestActivity.getJumpUrl();
                                // The default content type shows the marquee, optionally with a
                                // picture. Any other type shows the plain text strip inside the
                                // feedback view.
                                if(latestActivity.isDefaultContentType()) {
                                    if (redMessageParent != null) {
                                        redMessageParent.setVisibility(VISIBLE);
                                        marqueeTextView.setText(latestActivity.getTrottingHorseLampDescription());
                                        marqueeTextView.requestFocus();
                                        marqueeTextView.startMarquee(marqueeScale);
                                        // The local imageUrl shadows the field of the same name.
                                        // The field copy is what reportExposureEvent later sends
                                        // as icon_url.
                                        String imageUrl = latestActivity.getPicture();
                                        marqueeId = latestActivity.getId();
                                        RedActivityView.this.imageUrl = latestActivity.getPicture();
                                        if (!TextUtil.isEmpty(imageUrl)) {
                                            if (redMessageImage != null) {
                                                redMessageImage.setVisibility(VISIBLE);
                                                ImageLoader.getInstance().loadUrl(context, imageUrl, redMessageImage);
                                            }
                                        } else {
                                            Debugger.logError("RedActivityView", "initActivityMessage: mActivityRedMessageParentView is null");
                                        }
                                        // Reported only after marqueeId and imageUrl are set, so
                                        // the exposure event carries them.
                                        reportExposureEvent();
                                    }
                                } else {
                                    if(feedbackView != null) {
                                        feedbackView.setVisibility(View.VISIBLE);
                                        stickyTextView.setText(latestActivity.getTrottingHorseLampDescription());
                                        reportExposureEvent();
                                    }
                                }
                            }
                        } else {
                            Debugger.logError("RedActivityView", "initActivityMessage: list is null");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, and the container's visibility is left as it
                        // was.
                        Debugger.logDebug("RedActivityView", "initActivityMessage(), error: " + throwable.getMessage());
                    }
                });
    }

    private void startBridgeActivity() {
        // ClickUtil.isFastClick filters repeated taps. The jump uses whatever deeplinkUrl the last
        // load set.
        if (!ClickUtil.isFastClick()) {
            int result =
                    BridgeDeeplinkUtil.jumpUrl(deeplinkUrl, context, null);
            Debugger.logDebug("RedActivityView",
                    "startBridgeActivity, result:" + result);
        }
    }

    /**
     * Works in two passes. The first collects the parsed update times of entries whose display
     * position equals activityId; the second returns the matching entry whose time equals the
     * maximum. For times 10:00 and 12:00, the 12:00 entry is returned. On a tie, the later entry
     * in the list wins because it overwrites result. Unparseable times count as 0.
     */
    private ActivityInfoVO pickLatestActivity(List<ActivityInfoVO> list) {
        ArrayList<Long> arrayList = new ArrayList();
        ActivityInfoVO result = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).getDisplayPosition();
                if (this.activityId.equals(id)) {
                    String updateTime = list.get(i).getUpdateTime();
                    arrayList.add(parseTimeMillis(updateTime, false));
                }
            }
            long maxTime = Collections.max(arrayList);
            for (int i = 0; i < list.size(); i++) {
                String updateTime = list.get(i).getUpdateTime();
                if (this.activityId.equals(list.get(i).getDisplayPosition())
                        && parseTimeMillis(updateTime, false) == maxTime) {
                    result = list.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Parses with the default locale and time zone. With noMillSecond false, the pattern needs a
     * literal dot and a fraction, so a string without one fails to parse. Any parse failure is
     * printed and 0 is returned.
     */
    public long parseTimeMillis(String dateTime, boolean noMillSecond) {
        Date date = null;
        SimpleDateFormat dateformat = null;
        if (noMillSecond) {
            dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        }
        try {
            date = (Date) dateformat.parseObject(dateTime);
        } catch (
                ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        } else {
            return 0;
        }
    }


    /**
     * Clearing context and disposing the subscription stop a pending response from loading images
     * into a detached view.
     */
    public void release() {
        if (context != null) {
            context = null;
        }
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Restores the context that release cleared on the previous detach.
        context = getContext();

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        release();
    }

    public void reportClickEvent() {
        // The "select" event carries the deeplink, the message id and the fixed item id "marquee".
        StatisticsEvent event = statistics.createEvent("select");
        statistics.setPrePageId(prePageId);
        event.putParam("marquee_url", deeplinkUrl);
        event.putParam("marquee_id", marqueeId);
        event.putParam("item_id", "marquee");
        statistics.report(event);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
        // Each page id gets a new statistics object, which replaces the one built in init.
        statistics = new TemplateStatistics(pageId);
    }

    public void setPrePageId(String prePageId) {
        this.prePageId = prePageId;
    }

    /**
     * The exposure details are serialized to JSON under "item". For the text-strip content,
     * icon_url holds whatever the field last had, which may be null.
     */
    public void reportExposureEvent() {
        StatisticsEvent event = statistics.createEvent("expose");
        statistics.setPrePageId(prePageId);
        ExposureInfo exposureInfo = new ExposureInfo();
        Map<String,String> dataMap=new HashMap<>();
        dataMap.put("icon_url",imageUrl);
        exposureInfo.setItemExt(dataMap);
        exposureInfo.setItemId("marquee");
        exposureInfo.setContentId(marqueeId);
        event.putParam("item",JsonUtil.toJson(exposureInfo));
        statistics.report(event);
    }
}
