/*
 * Tests BridgeActivity as the entry point for deep links. open() builds it from an ACTION_VIEW
 * intent and drains the main looper, and next() pops the next activity it started. Every test but
 * the last marks the privacy statement agreed through exitUserMode. The last checks that the
 * bridge starts StatementActivity for a result and follows the link once the result arrives.
 * Between them the tests cover direct and route-table targets, extras copied from the query, the
 * home screen started beneath inner pages, the manifest filters that bring outside links in, and
 * the toast-and-home fallback.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.coloros.common.utils.AppUtil;
import com.coloros.common.utils.SystemUtils;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.videoeditor.main.R;
import com.coloros.videoeditor.templateoperation.TemplateMultipleActivity;
import com.coloros.videoeditor.limitTask.LimitTaskLandActivity;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.setting.ui.SettingActivity;
import com.coloros.videoeditor.voice.VoiceTemplatePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Deep links open BridgeActivity, which starts the page the link's path names. */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityDeepLinkTest {

    /**
     * Runs the bridge through its full setup lifecycle with the link as intent data, then drains
     * the main looper so any posted navigation has run before the caller looks at started
     * activities.
     */
    private static BridgeActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return bridge;
    }

    /**
     * Each call removes the most recently started intent, so repeated calls walk back through the
     * starts from latest to earliest; a null fails the test with "nothing started".
     */
    private static Intent next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    /** With the privacy statement agreed, each path reaches its page (directly or through the route table) and the bridge closes. */
    @Test
    public void pathsOpenTheirPages() {
        // Without this call the bridge asks for the statement first, as
        // linkWaitsForThePrivacyStatement shows.
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode(); // the statement's "agree"

        BridgeActivity setting = open("oaps://soloop/setting");
        assertEquals(SettingActivity.class.getName(), next(setting).getComponent().getClassName());
        // The bridge finishes itself once it has handed the link on.
        assertTrue(setting.isFinishing());

        String pickerLink = "hap://soloop/materialpicker?start_from=desktop&edit_type=0";
        Intent picker = next(open(pickerLink));
        assertEquals(MaterialPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The whole original link, query included, is passed unchanged under oaps_url.
        assertEquals(pickerLink, picker.getStringExtra("oaps_url"));
        // The false here is only the default for an absent extra; the assertion needs the bridge
        // to have set it to true.
        assertTrue(picker.getBooleanExtra("From AI Editor Choose", false));

        Intent voice = next(open("oaps://soloop/voiceTemplate"));
        assertEquals(VoiceTemplatePreviewActivity.class.getName(), voice.getComponent().getClassName());

        Intent home = next(open("oaps://soloop/home?start_from=push"));
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The home path goes to SplashActivity with the whole link, query included, as its data.
        assertEquals(Uri.parse("oaps://soloop/home?start_from=push"), home.getData());
    }

    /** Links on the app's own scheme and on oaps:// and hap:// reach the bridge from outside; /home/main opens the home screen with the link. */
    @Test
    public void linksFromOutsideReachTheBridge() {
        for (String link : new String[] {"soloop://soloop/home/main?tab=3", "oaps://soloop/setting", "hap://soloop/web"}) {
            // Each link is resolved the way a browser sends it, with CATEGORY_BROWSABLE, against
            // the manifest Robolectric loads; a null or a different activity means the bridge's
            // filters do not match that scheme, host or path.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertNotNull(link, target);
            assertEquals(link, BridgeActivity.class.getName(), target.activityInfo.name);
        }

        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        // The expected class comes from the region flag: true picks MainActivity and false
        // OverSeaMainActivity, so the test holds either way.
        String home = SystemUtils.isOverseaUser() ? MainActivity.class.getName() : OverSeaMainActivity.class.getName();
        Intent main = next(open("soloop://soloop/home/main?tab=3"));
        assertEquals(home, main.getComponent().getClassName());
        // The link, tab=3 included, reaches the home screen as its data.
        assertEquals(Uri.parse("soloop://soloop/home/main?tab=3"), main.getData());
    }

    /** A page under the home screen opens with the home screen beneath it; a link without its content id falls back to home. */
    @Test
    public void pagesOpenAboveTheHomeScreen() {
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        String home = SystemUtils.isOverseaUser() ? MainActivity.class.getName() : OverSeaMainActivity.class.getName();

        BridgeActivity multiple = open("oaps://soloop/templatemultiple?id=3&start_from=push");
        Intent page = next(multiple); // the latest first
        assertEquals(TemplateMultipleActivity.class.getName(), page.getComponent().getClassName());
        // The id query parameter is copied across as a String extra.
        assertEquals("3", page.getStringExtra("id"));
        // The second pop is the home screen, started before the page, so it lies beneath the page.
        assertEquals(home, next(multiple).getComponent().getClassName());

        // through the route table (/limit_task_land/activity)
        BridgeActivity task = open("oaps://soloop/limitTaskLand/sticker?id=7&start_from=push");
        // The path limitTaskLand/sticker reaches the route named above; the id arrives as a long
        // taskId, and start_from is passed on as source.
        Intent land = next(task);
        assertEquals(LimitTaskLandActivity.class.getName(), land.getComponent().getClassName());
        assertEquals(7L, land.getLongExtra("taskId", 0));
        assertEquals("push", land.getStringExtra("source"));
        assertEquals(home, next(task).getComponent().getClassName());

        // A play link with a type but no id cannot be opened: the bridge shows the
        // can_not_open_content toast, starts the home screen and finishes.
        BridgeActivity play = open("oaps://soloop/play?type=template");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.can_not_open_content),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(home, next(play).getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    /** Before the statement is agreed the bridge asks for it first, and follows the link once it is agreed. */
    @Test
    public void linkWaitsForThePrivacyStatement() {
        BridgeActivity bridge = open("oaps://soloop/setting");
        // The statement is started for a result, not with a plain start, so the bridge is called
        // back when the user answers.
        ShadowActivity.IntentForResult statement = shadowOf(bridge).getNextStartedActivityForResult();
        assertNotNull(statement);
        assertEquals(StatementActivity.class.getName(), statement.intent.getComponent().getClassName());
        // The bridge marks this start with start_type 3; a 0 here would mean the extra was
        // missing.
        assertEquals(3, statement.intent.getIntExtra("start_type", 0));

        // Agreement is recorded before the result is delivered, so when the bridge handles
        // RESULT_OK it finds the statement agreed and goes on to the settings page.
        AppUtil.getInstance().getAppGlobal().getUserMode().exitUserMode();
        shadowOf(bridge).receiveResult(statement.intent, Activity.RESULT_OK, null);
        assertEquals(SettingActivity.class.getName(), next(bridge).getComponent().getClassName());
    }
}
