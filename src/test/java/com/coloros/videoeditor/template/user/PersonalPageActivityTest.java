/*
 * One Robolectric test goes from the template play screen to the creator's page. It places a
 * single VideoFeedVO in the IntentDataHolder under the key the play screen reads, builds
 * TemplatePlayActivity at position 0, and clicks the user name in the first row. It then builds
 * PersonalPageActivity from the intent that click started. Finally it checks the shown name, that
 * the avatar and its background hold different bitmaps, and that there are two tabs with the pager
 * on the first.
 */
package com.coloros.videoeditor.template.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.template.R;
import com.coloros.videoeditor.template.TemplatePlayActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tapping a template's creator on the play screen opens the creator's page, which shows
 * the creator and the template and tutorial tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageActivityTest {

    @Test
    public void creatorTappedOnPlayScreenGetsTheirPage() {
        VideoFeedVO feed = new VideoFeedVO();
        feed.setFeedId("a");
        feed.setTitle("Beach");
        feed.setSourceUserName("Ann");
        feed.setSourceSoloopId("s-42");
        feed.setSourceUserType(1);
        // The feed list goes through the shared holder, not the intent; the play screen's bundle
        // only carries the position, tab id and the clickable flag.
        IntentDataHolder.getInstance().putExtra("data_main_template_souece", Collections.singletonList(feed));
        Intent play = new Intent(RuntimeEnvironment.getApplication(), TemplatePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("video_feed_vo_current_position", 0);
        bundle.putString("tabId", "7");
        bundle.putBoolean("clickable", true);
        play.putExtras(bundle);
        TemplatePlayActivity playActivity = Robolectric.buildActivity(TemplatePlayActivity.class, play).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = playActivity.findViewById(R.id.recycler_view);
        // The first row's holder exists only after setup and the looper drain have laid out the
        // list; otherwise findViewHolderForAdapterPosition would return null here.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name).performClick();

        Intent creator = shadowOf(playActivity).getNextStartedActivity();
        assertEquals(PersonalPageActivity.class.getName(), creator.getComponent().getClassName());
        PersonalPageActivity activity = Robolectric.buildActivity(PersonalPageActivity.class, creator).setup().get();
        ShadowLooper.idleMainLooper();

        // The creator page must stay open with only the name and ids that came from the feed.
        assertFalse(activity.isFinishing());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.personal_name)).getText().toString());
        // Without an avatar the head icon shows, over a blurred copy of it that leaves it sharp.
        ImageView avatar = activity.findViewById(R.id.personal_header_image);
        ImageView background = activity.findViewById(R.id.image_avatar_background);
        // assertNotSame compares identity: the background must be its own bitmap object, not the
        // avatar's bitmap reused.
        assertNotSame(((BitmapDrawable) avatar.getDrawable()).getBitmap(),
                ((BitmapDrawable) background.getDrawable()).getBitmap());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the first of its two pages.
        assertEquals(0, pager.getCurrentItem());
    }
}
