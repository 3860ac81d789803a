/*
 * Starts MainActivity and OverSeaMainActivity with the extras SplashActivity uses, then drives
 * their bottom tabs, the create page's pager, the offline failed view, and the create buttons that
 * open MaterialPickerActivity. start() builds a home screen and drains the looper, click() taps a
 * view and drains again, and shown() returns the visible fragment of a type or fails. Work done
 * off the main thread is awaited with bounded loops that sleep and then drain the main looper,
 * each stopping as soon as its condition holds.
 */
package com.coloros.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.common.mvvm.Status;
import com.coloros.oversea.main.OverSeaMainActivity;
import com.coloros.oversea.main.OverSeaMainCreateFragment;
import com.coloros.oversea.main.viewmodel.OverseaMainPageViewModel;
import com.coloros.videoeditor.drafts.ui.fragment.MainMineFragment;
import com.coloros.videoeditor.picker.MaterialPickerActivity;
import com.coloros.videoeditor.ui.main.MainNewCreateFragment;
import com.coloros.videoeditor.ui.main.MainVideoTemplateFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Both home screens, started as the launcher starts them: the create tab shows, the mine tab click shows drafts and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Test
    public void mainActivityShowsCreateTabThenMineTabAndBack() {
        FragmentActivity home = start(MainActivity.class);
        Fragment create = shown(home, MainNewCreateFragment.class);
        // A positive height shows the container was laid out, not just attached.
        assertTrue(create.getView().findViewById(R.id.main_page_container).getHeight() > 0);
        assertTrue(create.getView().findViewById(R.id.tablayout).isShown());

        click(home, R.id.mine_layout);
        shown(home, MainMineFragment.class);
        // The create fragment keeps its view after the switch (getView() is not null), but that
        // view is no longer shown.
        assertFalse(create.getView().isShown());

        // Tapping create again brings the create fragment back as the shown one.
        click(home, R.id.create_layout);
        shown(home, MainNewCreateFragment.class);
    }

    /** The create tab's second page is the template feed (offline here: its nothing view). */
    @Test
    public void mainActivitySecondTabShowsTheTemplateFeed() {
        FragmentActivity home = start(MainActivity.class);
        Fragment create = shown(home, MainNewCreateFragment.class);
        ((TabLayout) create.getView().findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        ShadowLooper.idleMainLooper();
        Fragment templates = null;
        // The last resumed child is kept, and since only the current page is resumed, that is the
        // page just selected.
        for (Fragment page : create.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) { // the pager resumes its current page only
                templates = page;
            }
        }
        assertTrue(templates instanceof MainVideoTemplateFragment);
        View offline = templates.getView().findViewById(R.id.nothing_view);
        // Offline, the feed shows its nothing view, laid out with a real height.
        assertTrue(offline.isShown() && offline.getHeight() > 0);
    }

    @Test
    public void overseaMainActivityShowsCreateTabThenMineTab() {
        FragmentActivity home = start(OverSeaMainActivity.class);
        Fragment create = shown(home, OverSeaMainCreateFragment.class);
        assertTrue(create.getView().findViewById(R.id.main_page_head_view).isShown());

        click(home, R.id.mine_layout);
        shown(home, MainMineFragment.class);
        assertFalse(create.getView().isShown());
    }

    /** Offline, the oversea create page ends on its failed view; a tap on it loads the page again. */
    @Test
    public void overseaFailedPageReloadsOnTap() throws Exception {
        FragmentActivity home = start(OverSeaMainActivity.class);
        Fragment create = shown(home, OverSeaMainCreateFragment.class);
        View failed = create.getView().findViewById(R.id.data_load_view);
        // Up to 100 rounds of 25 ms, about 2.5 s, for the failed view to appear.
        for (int i = 0; i < 100 && !failed.isShown(); i++) {
            Thread.sleep(25); // the page and its music list load off the main thread
            ShadowLooper.idleMainLooper();
        }
        assertTrue(failed.isShown());
        // A further 200 ms lets the second load answer as well, so no late result from the first
        // attempt reaches the observer added below.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(); // both loads have answered
        List<Status> states = new ArrayList<>();
        // observeForever needs no lifecycle owner; LiveData can hand over its current value at
        // once, which is why the list is cleared on the next line.
        ViewModelProviders.of(create).get(OverseaMainPageViewModel.class).getLiveData()
                .observeForever(resource -> states.add(resource.status));
        states.clear();
        failed.performClick();
        ShadowLooper.idleMainLooper();
        // Up to 40 rounds of 25 ms, about one second, for any new status on the page's LiveData
        // after the tap.
        for (int i = 0; i < 40 && states.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(states.isEmpty()); // the page was asked for again
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: the picker's toolbar and bottom panel leave room
    public void overseaCreateButtonOpensMediaPickerShowingItsEmptyTimeline() throws Exception {
        // The storage and media-location permissions are granted on the application before the
        // picker opens, so it runs with them already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        FragmentActivity home = start(OverSeaMainActivity.class);
        // The looper clock moves on five seconds before the tap.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // past the double-click guard of earlier taps
        // The button is looked up inside main_page_head_view so the id resolves within the create
        // page's header.
        home.findViewById(R.id.main_page_head_view).findViewById(R.id.oversea_main_page_button_manual_create).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialPickerActivity.class.getName(), next.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(MaterialPickerActivity.class, next).setup().get();
        TextView empty = picker.findViewById(R.id.timeline_empty_page).findViewById(R.id.load_text);
        String noMedia = picker.getString(R.string.timeline_empty_page_text);
        // Up to 50 rounds of 100 ms, about five seconds, until the empty-page text appears; with
        // no media in the test device's store the timeline ends empty.
        for (int i = 0; i < 50 && !empty.getText().toString().equals(noMedia); i++) {
            Thread.sleep(100); // the media query runs off the main thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(noMedia, empty.getText().toString());
        assertTrue(empty.isShown());
        // A positive height shows the empty page has room between the toolbar and the bottom panel
        // at this screen size.
        assertTrue(picker.findViewById(R.id.timeline_empty_page).getHeight() > 0);
    }

    /** MainActivity's create page: its create tile (the words' tile outside a Chinese locale) opens the picker. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void createButtonOpensMediaPicker() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        FragmentActivity home = start(MainActivity.class);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // past the double-click guard of earlier taps
        View create = shown(home, MainNewCreateFragment.class).getView().findViewById(R.id.main_page_head_view)
                .findViewById(R.id.main_page_button_manual_create_foreign);
        // Robolectric runs in an English locale by default, so the _foreign tile is the one
        // expected; a non-zero size shows it was laid out.
        assertTrue(create.isShown() && create.getWidth() > 0 && create.getHeight() > 0);
        create.performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialPickerActivity.class.getName(), next.getComponent().getClassName());
        // Here only the presence of the picker's empty page is checked; its text is covered by the
        // oversea test.
        assertTrue(Robolectric.buildActivity(MaterialPickerActivity.class, next).setup().get().findViewById(R.id.timeline_empty_page) != null);
    }

    /** The extras SplashActivity puts when it opens a home screen. */
    private static FragmentActivity start(Class<? extends FragmentActivity> home) {
        // agree_go_to_home_time carries the current time in milliseconds, and the other two extras
        // mark a start from the splash after the statement button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), home)
                .putExtra("StartMainType", "splash")
                .putExtra("agree_go_to_home_time", System.currentTimeMillis())
                .putExtra("is_click_button_is_statement", true);
        FragmentActivity activity = Robolectric.buildActivity(home, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The tap's tab switch runs on the main thread; draining after the click lets it finish before
     * shown() looks.
     */
    private static void click(Activity home, int tab) {
        home.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first fragment of the type whose view exists and is shown, so a hidden fragment
     * of that type is skipped; if none qualifies it throws an AssertionError naming the type.
     */
    private static Fragment shown(FragmentActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown()) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
