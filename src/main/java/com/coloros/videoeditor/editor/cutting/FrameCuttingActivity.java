/*
 * Hosts the rectangle-cutting screen. It takes the clip to edit from a shared holder, or from the
 * instance it replaces, and places a FrameCuttingFragment in the content area with the timeline
 * position from the intent. It also reports an expose statistic. The fragment survives recreation
 * through the saved bundle, while the clip survives through the retained non-configuration
 * instance. Every finish plays a slide-out-to-bottom animation, and a back press first lets the
 * fragment record a cancel.
 */
package com.coloros.videoeditor.editor.cutting;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.common.utils.ScreenUtils;
import com.coloros.videoeditor.base.BaseActivity;
import com.coloros.videoeditor.engine.base.interfaces.IVideoClip;
import com.coloros.videoeditor.main.R;
import com.pribelio.statistic.StatisticsEvent;
import com.pribelio.statistic.impl.TemplateStatistics;

/**
 * Rect cut activity.
 */
public class FrameCuttingActivity extends BaseActivity {
    private Fragment currentFragment;
    private TemplateStatistics templateStatistics;
    private long videoId;
    /**
     * The clip this screen edits, handed to the screen that replaces it after a configuration
     * change.
     */
    private IVideoClip videoClip;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setTransparentBars(getWindow(), false);
        ScreenUtils.setStatusBarColor(getWindow(), getColor(R.color.color_111111));
        setContentView(R.layout.activity_editor_cut_rect);

        // Without a clip the screen has nothing to edit and closes at once. That finish still
        // plays the exit animation below. A screen recreated after a configuration change takes
        // the clip from the screen it replaces.
        videoClip = IntentDataHolder.getInstance().popExtra("data_extra_videoclip",
            IVideoClip.class);
        if (videoClip == null) {
            videoClip = (IVideoClip) getLastCustomNonConfigurationInstance();
        }
        if (videoClip == null) {
            finish();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        long position = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing position extra starts the preview at time 0.
            position = getIntent().getLongExtra("timeline_extra_position", 0);
        }
        // On recreation, reuse the fragment stored by onSaveInstanceState; otherwise create a new
        // one.
        if (savedInstanceState != null) {
            fragment = fragmentManager.getFragment(savedInstanceState, "content_fragment_tag");
        }
        if (fragment == null) {
            fragment = new FrameCuttingFragment();
        }
        // Arguments and the clip are set on both paths, so a restored fragment also gets the
        // current intent's position; the clip goes through setClip because it is not put in the
        // arguments bundle.
        Bundle args = new Bundle();
        args.putLong("timeline_extra_position", position);
        fragment.setArguments(args);
        ((FrameCuttingFragment)fragment).setClip(videoClip);
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, fragment);
        fragmentTransaction.commit();

        templateStatistics = new TemplateStatistics("ClipCuttingActivity");
        StatisticsEvent event = templateStatistics.createEvent("expose");
        templateStatistics.report(event);
        // -1 when the intent has no video id; the fragment reads it for its statistics.
        videoId = getIntent().getLongExtra("editor_video_id", -1);
    }

    public long getVideoId() {
        return videoId;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_bottom_out_anim);
    }

    @Override
    public void onBackPressed() {
        // cancel only reports a cancel statistic; the normal back handling then finishes the
        // screen.
        if (currentFragment != null && currentFragment instanceof FrameCuttingFragment) {
            ((FrameCuttingFragment)currentFragment).cancel();
        }
        super.onBackPressed();
    }

    /**
     * The clip returned here is what a recreated activity's onCreate picks up through
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return videoClip;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back on recreation.
        getSupportFragmentManager().putFragment(outState, "content_fragment_tag", currentFragment);
    }
}
