/*
 * Robolectric tests of the template play screen. playIntent starts it the way the feed does: the
 * list of items goes into the IntentDataHolder singleton under a fixed key, and the bundle carries
 * the position, tab and origin. The holder must therefore be filled before the activity is built.
 * The tests check that the tapped item is bound at its adapter position, that its use button
 * starts the material picker with the template's id and tab, and that an empty list closes the
 * screen.
 */
package com.coloros.videoeditor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.IntentDataHolder;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.template.pojo.VideoFeedVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The feed opens the play screen on the tapped template, as TemplateTypeViewHolder starts it. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePlayActivityTest {

    /**
     * Builds one feed item. The id, title and uploader name vary, and the video and cover
     * addresses are derived from the id.
     */
    private static VideoFeedVO feed(String id, String title, String user) {
        VideoFeedVO vo = new VideoFeedVO();
        vo.setFeedId(id);
        vo.setTitle(title);
        vo.setSourceUserName(user);
        vo.setDescription("about " + title);
        vo.setUsage(1200);
        vo.setVideoType(0);
        vo.setVideoFileUrl("http://localhost/" + id + ".mp4");
        vo.setCoverFileUrl("http://localhost/" + id + ".jpg");
        return vo;
    }

    private static Intent playIntent(List<VideoFeedVO> feeds, int position) {
        // The list travels through the holder rather than the intent, under the key exactly as
        // spelled here; the activity reads it back during setup.
        IntentDataHolder.getInstance().putExtra("data_main_template_souece", feeds);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatePlayActivity.class);
        Bundle bundle = new Bundle();
        // The position selects which item the screen opens on; 1 means the second item.
        bundle.putInt("video_feed_vo_current_position", position);
        // The tab id is read back later as the picker's tab extra, so it must match the value
        // asserted there.
        bundle.putString("tabId", "7");
        bundle.putBoolean("is_from_mime_fragment", false);
        bundle.putInt("template_current_page", 1);
        bundle.putBoolean("clickable", true);
        bundle.putString("key_from", "TemplateListFragment");
        intent.putExtras(bundle);
        return intent;
    }

    @Test
    public void playScreenShowsTheTappedTemplate() {
        List<VideoFeedVO> feeds = new ArrayList<>();
        feeds.add(feed("a", "Beach", "Ann"));
        feeds.add(feed("b", "City", "Bob"));
        ActivityController<TemplatePlayActivity> controller =
                Robolectric.buildActivity(TemplatePlayActivity.class, playIntent(feeds, 1)).setup();
        ShadowLooper.idleMainLooper();
        TemplatePlayActivity activity = controller.get();
        assertFalse(activity.isFinishing());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null unless that position is laid out, so a
        // non-null holder shows that the screen opened on position 1.
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(1);
        assertTrue(shown != null);
        assertEquals("City", ((TextView) shown.itemView.findViewById(R.id.template_title)).getText().toString());
        assertEquals("Bob", ((TextView) shown.itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, shown.itemView.findViewById(R.id.use_template).getVisibility());
    }

    /** "Use template" on a template with its clip slots opens the picker in template mode for that template. */
    @Test
    public void useTemplateOpensThePickerForIt() {
        VideoFeedVO vo = feed("a", "Beach", "Ann");
        // Two clip slots, 2 s and 3 s expressed in microseconds, are set on the template before it
        // is played.
        vo.setPartTimeList(Arrays.asList(2_000_000L, 3_000_000L));
        List<VideoFeedVO> feeds = new ArrayList<>();
        feeds.add(vo);
        TemplatePlayActivity activity = Robolectric.buildActivity(TemplatePlayActivity.class, playIntent(feeds, 0)).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Clicks the use button inside the bound item at position 0, the only item in this list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.use_template).performClick();
        ShadowLooper.idleMainLooper();

        // Robolectric records activities started from this one instead of launching them; the next
        // one recorded is the picker intent.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The package manager maps the intent to the activity declared for it, which shows that
        // the intent reaches the picker.
        assertEquals(MaterialPickerActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(picker, 0).activityInfo.name); // started by its action name
        assertTrue(picker.getBooleanExtra("from_template_material", false));
        assertEquals("a", picker.getStringExtra("template_feed_id"));
        assertEquals("7", picker.getStringExtra("key_tab_id"));
    }

    @Test
    public void nothingToPlayClosesTheScreen() {
        // An empty list leaves nothing to play, so setup must already leave the activity
        // finishing.
        TemplatePlayActivity activity = Robolectric.buildActivity(TemplatePlayActivity.class,
                playIntent(new ArrayList<VideoFeedVO>(), 0)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
