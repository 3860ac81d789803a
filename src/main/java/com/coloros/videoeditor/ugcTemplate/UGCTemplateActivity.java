/*
 * Hosts a screen that shows a feed of user-made templates inside a child fragment, with a
 * horizontal strip of creator avatars, a participant count and a bottom bar for making one's own
 * template. On create it binds views, adds the fragment unless the frame already holds one, wires
 * an app-bar offset listener and subscribes to bus events, then gets the view model, loads the
 * user's avatar and requests the topic feed. The view model's topic LiveData fills the creator
 * strip and the count. String events on a bus channel post handler messages that hide the bottom
 * bar at once and show it again two seconds after an UP event. Clicks and slides report statistics
 * events, most of them carrying the time since the last resume.
 */
package com.coloros.videoeditor.ugcTemplate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.imageLoader.ImageLoader;
import com.coloros.common.mvvm.Resource;
import com.coloros.common.mvvm.Status;
import com.coloros.common.router.ActivityUtils;
import com.coloros.common.router.FragmentUtils;
import com.coloros.common.ui.BaseRecyclerViewAdapter;
import com.coloros.common.ui.CommonTipView;
import com.coloros.common.ui.ExpandableTextView;
import com.coloros.common.ui.RoundImageView;
import com.coloros.common.ui.data.BaseItemData;
import com.coloros.common.utils.Debugger;
import com.coloros.common.utils.NetworkUtils;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.common.utils.WindowUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.ugcTemplate.adapter.CreatorsAdapter;
import com.coloros.videoeditor.ugcTemplate.data.FeedVideoTopicResponse;
import com.coloros.videoeditor.user.UserInfoHelper;
import com.coloros.videoeditor.user.pojo.UserInfo;
import com.coloros.videoeditor.util.StatisticsHelper;
import com.coloros.videoeditor.util.permission.PolicyLinkMovementMethod;
import com.coloros.videoeditor.util.permission.PrivacyPolicyAlert;
import com.google.android.material.appbar.AppBarLayout;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.UGCTemplateStatistic;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class UGCTemplateActivity extends BaseActivity
        implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener<BaseItemData> {

    private static final String TAG = "UGCTemplateActivity";
    private PrivacyPolicyAlert privacyPolicyAlert;

    /**
     * Bus channel whose String values are the UP and MOVE constants below; the observer in
     * observeLiveData switches on them and ignores any other value.
     */
    private static final String UGC_RECYCLERVIEW_EVENT = "ugc_recyclerview_event";

    private static final String UGC_RECYCLERVIEW_EVENT_UP = "ugc_recyclerview_event_up";

    private static final String UGC_RECYCLERVIEW_EVENT_MOVE = "ugc_recyclerview_event_move";

    private static final String UGC_RECYCLERVIEW_EVENT_SLIDE = "ugc_recyclerview_event_slide";

    /**
     * Message codes for the handler: SLIDE_UP hides the bottom bar and SLIDE_DOWN shows it again.
     */
    private static final int MSG_SLIDE_UP = 1;

    private static final int MSG_SLIDE_DOWN = 2;

    /**
     * Milliseconds to wait after an UP event before the bottom bar is shown again.
     */
    private static final long MSG_TIME_DELAY = 2000L;

    private TextView backButton;

    private RelativeLayout bottomLayout;

    private TextView createButton;

    private TextView titleText;

    private TextView participatedText;

    private RoundImageView mineAvatar;

    private TextView mineNameText;

    private ImageView tipWindowIcon;

    private RecyclerView creatorsRecyclerView;

    private UGCTemplateViewModel viewModel;

    private CreatorsAdapter creatorsAdapter;

    private Fragment fragment;

    private CommonTipView tipView;

    private ExpandableTextView createTipView;

    private ExpandableTextView ugcTipView;

    /**
     * Set in onResume; trackEvent subtracts it from the current time to report how long the page
     * has been shown.
     */
    private long pageStartTime;

    private AppBarLayout appBarLayout;

    /**
     * Collects login-check subscriptions started from onClick so that onDestroy can dispose them
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    // Hides or shows the bottom bar while the template list is being scrolled.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SLIDE_UP:
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SLIDE_DOWN:
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_template);
        initViews();
        loadData();
    }

    /**
     * Binding runs in this order: transparent bars and the status-bar margin, the tip text with
     * its link handling, the horizontal creator list, the child fragment, the tip popup, and last
     * the app-bar and bus listeners.
     */
    private void initViews() {
        ScreenUtils.setTransparentBars(getWindow(), true);
        applyStatusBarMargin();
        privacyPolicyAlert = new PrivacyPolicyAlert(this);
        ugcTipView = findViewById(R.id.ugc_tip);
        creatorsRecyclerView = findViewById(R.id.rv_creators);
        backButton = findViewById(R.id.action_bar_back);
        createButton = findViewById(R.id.create_my_own_button);
        mineAvatar = findViewById(R.id.image_mine_icon);
        participatedText = findViewById(R.id.tv_participated);
        createTipView = findViewById(R.id.expand_text_view);
        tipWindowIcon = findViewById(R.id.iv_tip_window);
        mineNameText = findViewById(R.id.tv_mine_name);
        titleText = findViewById(R.id.action_bar_title);
        bottomLayout = findViewById(R.id.rl_bottom);

        mineNameText.setOnClickListener(this);
        tipWindowIcon.setOnClickListener(this);
        mineAvatar.setOnClickListener(this);
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        ugcTipView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        ugcTipView.setMovementMethod(new PolicyLinkMovementMethod());
        // getUGCSequence builds the tip text with the contact-us string as a clickable span; the
        // transparent highlight and PolicyLinkMovementMethod set above let that span respond to
        // taps without a coloured flash.
        ugcTipView.setText(privacyPolicyAlert.getUGCSequence(R.string.ugc_tip, new int[]{R.string.contact_us},
                ugcTipView.getTextView()));
        createTipView.setText(getResources().getString(R.string.create_my_own_tip));
        creatorsRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        creatorsAdapter = new CreatorsAdapter(getBaseContext());
        creatorsAdapter.setItemClickListener(this);
        creatorsRecyclerView.setAdapter(creatorsAdapter);
        // The fragment is added only when the frame does not already hold one. The field then
        // holds the committed or restored instance.
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.ugc_frame_layout);
        }
        if (fragment == null) {
            fragment = FragmentUtils.getTemplateUgcFragment(new Bundle());
            // commitNowAllowingStateLoss adds the fragment synchronously, so it is in place before
            // the rest of initViews runs, and it does not throw if the activity state was already
            // saved.
            getSupportFragmentManager().beginTransaction().add(R.id.ugc_frame_layout, fragment).commitNowAllowingStateLoss();
        }
        // The popup is anchored to tipWindowIcon and closes on outside taps; its text is set only
        // when the icon is clicked.
        tipView = new CommonTipView(this, 102, tipWindowIcon, 10);
        tipView.setCloseVisible(false);
        tipView.setOutsideTouchable(true);
        tipView.setPaddingTop((int)getResources().getDimension(com.coloros.common.R.dimen.dp_5));

        initAppBarListener();

        observeLiveData();

    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop receiving values once it
     * is destroyed.
     */
    private void observeLiveData() {
        LiveDataBus.getInstance().with(UGC_RECYCLERVIEW_EVENT, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Any pending show is cancelled first, so a MOVE keeps the bar hidden and only the
                // latest UP starts the two-second countdown. Example: UP at 0 ms then MOVE at 1500
                // ms drops the show that was due at 2000 ms.
                handler.removeMessages(MSG_SLIDE_DOWN);
                switch (s) {
                    case UGC_RECYCLERVIEW_EVENT_MOVE:
                        handler.sendEmptyMessage(MSG_SLIDE_UP);
                        break;
                    case UGC_RECYCLERVIEW_EVENT_UP:
                        handler.sendEmptyMessageDelayed(MSG_SLIDE_DOWN, MSG_TIME_DELAY);
                        break;
                    default:
                        break;
                }
            }
        });

        // Any value on this channel counts as one slide; the payload itself is ignored.
        LiveDataBus.getInstance().with(UGC_RECYCLERVIEW_EVENT_SLIDE, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String event) {
                trackEvent("slide");
            }
        });
    }

    private void initAppBarListener() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset runs from 0 when fully expanded down to minus the total scroll range when
                // fully collapsed, so alpha is the collapsed fraction. Example: range 300 and
                // offset -150 give 0.5.
                int scrollRange = appBarLayout.getTotalScrollRange();
                float alpha = (Math.abs(offset) / (float) scrollRange);

                // Clamps alpha to the range 0 to 1; with a zero scroll range and zero offset the
                // division gives NaN, which fails both clamps and the alpha > 0 test, so the title
                // is hidden.
                if (alpha < 0) {
                    alpha = 0;
                }

                if (alpha > 1) {
                    alpha = 1;
                }

                // The title shows as soon as the bar starts to collapse and hides only when it is
                // fully expanded; alpha is used for nothing but this test.
                if (alpha > 0) {
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Apply the status bar offset to the action bar.
     */
    private void applyStatusBarMargin() {
        RelativeLayout actionBarLayout = findViewById(R.id.ucg_actionbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBarLayout.getLayoutParams();
        // Adds the status bar height to the layout's own margin because the transparent bars let
        // content draw under the status bar; each call adds the height again.
        params.topMargin += WindowUtils.getStatusBarHeight(this);
        actionBarLayout.setLayoutParams(params);
    }


    /**
     * The view model is fetched and its statistic tagged with page ids only on the first call; the
     * LiveData observer, avatar load and topic request run on every call.
     */
    private void loadData() {
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(UGCTemplateViewModel.class);
            viewModel.getStatistic().setPageId(getPageId());
            String prePageId = StatisticsHelper.getPrePageIdOf(UGCTemplateStatistic.class.getSimpleName());
            viewModel.getStatistic().setPrePageId(prePageId);
        }

        // The avatar below is loaded from this snapshot only when loadData runs, so it is not
        // refreshed by a later login on this screen.
        UserInfo userInfo = viewModel.userInfoProvider.getUserInfo();
        viewModel.getFeedVideoTopicLiveData().observe(this, resource -> showTopicResource(resource));

        // The same default avatar drawable serves as both the placeholder and the error image.
        ImageLoader.getInstance().loadWithDrawables(getBaseContext(), userInfo.getAvatarUrl(), mineAvatar,
                getBaseContext().getResources().getDrawable(R.drawable.ugc_default_avatar),
                getBaseContext().getResources().getDrawable(R.drawable.ugc_default_avatar));
        loadTopics();
    }

    private void showTopicResource(Resource resource) {
        Debugger.logDebug(TAG, "getFeedVideoTopicLiveData() observe onChange resource:" + (resource == null ? "null" : resource.status));
        // Only SUCCESS updates the view; an ERROR or null resource leaves the previous list and
        // count on screen.
        if (resource != null && resource.status == Status.SUCCESS) {
            creatorsAdapter.setItems(buildCreatorItems((FeedVideoTopicResponse) resource.data));
            // The count both picks the plural form and fills its placeholder; for example, a count
            // of 1 selects the singular string and shows 1.
            participatedText.setText(String.format(getResources().getQuantityString(R.plurals.has_participated,
                    ((FeedVideoTopicResponse) resource.data).getUgcActivityCount(), ((FeedVideoTopicResponse) resource.data).getUgcActivityCount())));
        }
    }


    /**
     * Wraps each creator from the response in an item bound to the creator layout, keeping
     * response order; a null user list yields an empty list, which clears the strip.
     */
    protected List<BaseItemData> buildCreatorItems(FeedVideoTopicResponse activityBean) {
        List<BaseItemData> creatorItems = new ArrayList<>();
        List<com.coloros.oversea.main.pojo.UserInfo> list = activityBean.getUsers();
        if (list != null) {
            for (com.coloros.oversea.main.pojo.UserInfo userInfo : list) {
                BaseItemData baseItemData = new BaseItemData(userInfo, R.layout.item_ugc_creators);
                creatorItems.add(baseItemData);
            }
        }
        return creatorItems;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so durations count from the latest return to this screen.
        pageStartTime = System.currentTimeMillis();
    }

    private void loadTopics() {
        if (viewModel != null) {
            viewModel.loadFeedVideoTopic();
        }
    }

    @Override
    public boolean onItemLongClicked(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View view, int position, BaseItemData baseItemData) {
        return false;
    }

    @Override
    public void onItemSelected(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View view, int position, BaseItemData baseItemData, boolean isFromUser) {

    }

    @Override
    public void onItemDeselected(BaseRecyclerViewAdapter baseRecyclerViewAdapter, int viewId, int position, BaseItemData baseItemData) {

    }

    /**
     * Dispatches on the view id: back, create, the avatar or name, and the tip icon.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_bar_back) {
            this.onBackPressed();
        } else if (view.getId() == R.id.create_my_own_button) {
            // Without a network the create click only shows a toast and reports nothing.
            if (!NetworkUtils.isConnected(getBaseContext())) {
                ScreenUtils.showToast(getBaseContext(), R.string.template_operation_no_network);
                return;
            }
            trackEvent("create");
            // When isLogin returns true, the check-or-join request is sent in the background and
            // the picker opens at once without waiting for its result; otherwise a login check
            // starts and its subscription is kept for onDestroy.
            if (viewModel.isLogin()) {
                viewModel.checkUGCUser();
                this.openMaterialPicker();
            } else {
                Disposable disposable = UserInfoHelper.getInstance().checkLogin(UGCTemplateActivity.this, false);
                if (disposable != null) {
                    disposables.add(disposable);
                }
            }
        } else if (view.getId() == R.id.image_mine_icon || view.getId() == R.id.tv_mine_name) {
            if (viewModel.isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("publish", false);
                bundle.putInt("videoType", 0);
                ActivityUtils.openReleaseTemplate(bundle);
            } else {
                Disposable disposable = UserInfoHelper.getInstance().checkLogin(UGCTemplateActivity.this, false);
                if (disposable != null) {
                    disposables.add(disposable);
                }
            }
            // The personal event is reported whether or not the user is logged in.
            trackEvent("personal");
        } else if (view.getId() == R.id.iv_tip_window) {
            // The rules text is set on each open, then the popup is shown anchored to the icon.
            if (tipView != null) {
                tipView.setText(getResources().getString(R.string.ugc_activity_rules));
                tipView.showTipView(tipWindowIcon);
            }
        }
    }

    private void openMaterialPicker() {
        Intent intent = new Intent();
        intent.setClass(this, MaterialPickerActivity.class);
        // The picker receives these two flag extras and a key_from value of ugc_template as
        // markers of where it was opened from.
        intent.putExtra("From AI Editor Choose", false);
        intent.putExtra("From Editor Choose", true);
        intent.putExtra("key_from", "ugc_template");
        startActivity(intent);
    }

    @Override
    public void onItemClicked(BaseRecyclerViewAdapter baseRecyclerViewAdapter, View view, int position, BaseItemData baseItemData) {
        // Only taps in the creator strip whose item wraps a creator UserInfo open that creator's
        // personal page and report talent_icon.
        if (baseRecyclerViewAdapter instanceof CreatorsAdapter) {
            if (baseItemData.data instanceof com.coloros.oversea.main.pojo.UserInfo) {
                com.coloros.oversea.main.pojo.UserInfo userInfo = (com.coloros.oversea.main.pojo.UserInfo) baseItemData.data;

                ARouter.getInstance().build("/personal_page/activity")
                        .withString("source_user_soloop_id", userInfo.getSoloopId())
                        .withString("source_user_avatar", userInfo.getAvatarUrl())
                        .withString("source_username", userInfo.getUserName())
                        .withInt("source_user_type",userInfo.getUserType())
                        .navigation(getBaseContext());

                trackEvent("talent_icon");
            }
        }
    }

    /**
     * Every event is named ugc_activity with oper_type set; every type except slide also carries
     * duration, the milliseconds since the last onResume. Example: a back press 4500 ms after
     * resume reports duration 4500.
     */
    private void trackEvent(String operType) {
        StatisticsEvent event = viewModel.getStatistic().createEvent("ugc_activity").putParam("oper_type", operType);
        if (!"slide".equals(operType)) {
            event.putLongParam("duration", System.currentTimeMillis() - pageStartTime);
        }
        viewModel.getStatistic().report(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after the superclass has handled the press; trackEvent reads viewModel, so it
        // must already exist by then.
        trackEvent("back");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Drops pending show and hide messages so the bottom bar is not changed while the
            // screen is stopped.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler = null;
        }
        // Ends any login checks still running so they do not call back into a destroyed activity.
        if(!disposables.isDisposed()){
            disposables.dispose();
        }
    }

}
