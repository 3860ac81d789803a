/*
 * Robolectric tests that build the UI kit's dialogs, progress views, check boxes, navigation and
 * layouts, drive them through their public calls, and check the state they report afterwards. The
 * Application config swaps in a plain Application. Each test builds its own widget, either on that
 * application or on an activity from newActivity. Only ResponsiveUIConfig.getDefault is reached by
 * a static lookup.
 */
package com.heytap.nearx.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.widget.COUICheckBox;
import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.heytap.nearx.uikit.internal.widget.NearMaxLinearLayout;
import com.heytap.nearx.uikit.widget.NearBottomNavigationView;
import com.heytap.nearx.uikit.widget.NearButton;
import com.heytap.nearx.uikit.widget.NearHintRedDot;
import com.heytap.nearx.uikit.widget.NearLoadingSwitch;
import com.heytap.nearx.uikit.widget.NearToolbar;
import com.heytap.nearx.uikit.widget.dialog.AlertDialog;
import com.heytap.nearx.uikit.widget.progress.NearInstallLoadProgress;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;
import com.heytap.nearx.uikit.widget.progress.NearLoadProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The UI kit pieces the screens' dialogs, download buttons and fold-aware layouts rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UikitWidgetsTest {

    /**
     * Builds, creates, starts and resumes an AppCompatActivity, then gives it the AppCompat light
     * theme; the dialog, widget, button, navigation and layout tests build their views with this
     * context.
     */
    private Activity newActivity() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return activity;
    }

    @Test
    public void alertDialogButtonsReachTheirListenersAndCloseTheDialog() {
        final List<Integer> clicks = new ArrayList<>();
        // Both listeners write the button's which value into one list, so the assertions can tell
        // which button's listener ran.
        AlertDialog dialog = new NearAlertDialog.Builder(newActivity())
                .setTitle("Title")
                .setMessage("Message")
                .setPositiveButton("OK", (d, which) -> clicks.add(which))
                .setNegativeButton("Cancel", (d, which) -> clicks.add(which))
                .create();
        dialog.show();
        assertTrue(dialog.isShowing());
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(positive);
        // performClick runs the listener at once, so the click count and the dialog's closed state
        // can be checked on the next lines without idling a looper.
        positive.performClick();
        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadProgressReportsStateChangesAndClampsProgress() {
        NearLoadProgress progress = new NearLoadProgress(RuntimeEnvironment.getApplication());
        final List<Integer> states = new ArrayList<>();
        // The listener records every state it is told of; the count below shows how many changes
        // it reported.
        progress.setOnStateChangeListener((view, state) -> states.add(state));
        progress.setState(NearLoadProgress.DEFAULT_INSTALLING);
        // Setting the state it already holds reports nothing, so three setState calls with two
        // distinct changes give two reports.
        progress.setState(NearLoadProgress.DEFAULT_INSTALLING);
        progress.setState(NearLoadProgress.DEFAULT_INSTALLED);
        assertEquals(2, states.size());
        // Progress is held to 0..100: 150 reads back as 100 and -5 reads back as 0.
        progress.setProgress(150);
        assertEquals(100, progress.getProgress());
        progress.setProgress(-5);
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void uiConfigFollowsTheWindowWidth() {
        // getDefault returns a config bound to the application, and both configurations below are
        // fed to this one object. The second call must therefore replace the status that the first
        // call set.
        ResponsiveUIConfig config = ResponsiveUIConfig.getDefault(RuntimeEnvironment.getApplication());
        Configuration narrow = new Configuration();
        narrow.smallestScreenWidthDp = 360;
        narrow.screenWidthDp = 360;
        narrow.screenHeightDp = 780;
        config.onActivityConfigChanged(narrow);
        // A 360dp-wide phone-sized window is reported as FOLD.
        assertEquals(UIConfig.Status.FOLD, config.getUiConfig().getValue().getStatus());
        Configuration wide = new Configuration();
        wide.smallestScreenWidthDp = 700;
        wide.screenWidthDp = 900;
        wide.screenHeightDp = 700;
        config.onActivityConfigChanged(wide);
        // A window with smallest width 700dp and width 900dp is reported as UNFOLD, and its
        // recorded width is 900.
        assertEquals(UIConfig.Status.UNFOLD, config.getUiConfig().getValue().getStatus());
        assertEquals(900, config.getUiConfig().getValue().getScreenSize().getWidthDp());
    }

    @Test
    public void checkBoxShowsCheckedOnlyInTheCheckedState() {
        COUICheckBox box = new COUICheckBox(RuntimeEnvironment.getApplication());
        // The partial state counts as not checked; only STATE_CHECKED makes isChecked true, and
        // setChecked(false) maps back to STATE_UNCHECKED.
        box.setState(COUICheckBox.STATE_PARTIAL);
        assertFalse(box.isChecked());
        box.setState(COUICheckBox.STATE_CHECKED);
        assertTrue(box.isChecked());
        box.setChecked(false);
        assertEquals(COUICheckBox.STATE_UNCHECKED, box.getState());
    }

    @Test
    public void checkBoxDeclaredCheckedInALayoutIsInTheCheckedState() {
        // The attribute set stands in for android:checked="true" in a layout, so construction
        // alone must put the box in STATE_CHECKED.
        COUICheckBox box = new COUICheckBox(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build());
        assertTrue(box.isChecked());
        assertEquals(COUICheckBox.STATE_CHECKED, box.getState());
    }

    /**
     * AT_MOST lets the view pick its own size within 400x200. Each side is laid out as at least
     * 1px, so a view that measures 0 wide is still drawn into a 1-wide frame. The canvas matches
     * the measure bounds.
     */
    private static void measureAndDraw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
        view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void widgetsBuildMeasureAndDrawInAnActivity() {
        Activity activity = newActivity();
        NearToolbar toolbar = new NearToolbar(activity);
        toolbar.setTitle("Title");
        toolbar.hideDivider();
        measureAndDraw(toolbar);
        NearHintRedDot redDot = new NearHintRedDot(activity);
        redDot.setPointMode(1);
        redDot.setPointNumber(3);
        measureAndDraw(redDot);
        NearButton button = new NearButton(activity);
        button.setText("OK");
        measureAndDraw(button);
        NearInstallLoadProgress install = new NearInstallLoadProgress(activity);
        install.setState(NearLoadProgress.DEFAULT_INSTALLING);
        install.setProgress(40);
        measureAndDraw(install);
        NearLoadingSwitch loadingSwitch = new NearLoadingSwitch(activity);
        // startLoading must report loading at once; the checked value is read before stopLoading
        // so its flip can be checked.
        loadingSwitch.startLoading();
        assertTrue(loadingSwitch.isLoading());
        measureAndDraw(loadingSwitch);
        boolean checked = loadingSwitch.isChecked();
        // stopLoading(true) ends loading and inverts the checked state: a switch that was
        // unchecked ends checked.
        loadingSwitch.stopLoading(true);
        assertFalse(loadingSwitch.isLoading());
        assertEquals(!checked, loadingSwitch.isChecked());
    }

    @Test
    public void buttonInflatedDisabledIsBuiltDisabled() {
        NearButton button = new NearButton(newActivity(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.enabled, "false").build());
        assertFalse(button.isEnabled());
    }

    @Test
    public void bottomNavigationStateSurvivesParcelling() {
        NearBottomNavigationView navigation = new NearBottomNavigationView(newActivity());
        // saveHierarchyState saves only views that have an id, so id 7 is also the key of the
        // saved entry in the container.
        navigation.setId(7);
        SparseArray<Parcelable> container = new SparseArray<>();
        navigation.saveHierarchyState(container);
        Parcel parcel = Parcel.obtain();
        container.get(7).writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first written byte.
        parcel.setDataPosition(0);
        container.put(7, NearBottomNavigationView.SavedState.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // Restores from the state rebuilt out of the parcel; the test passes if the write, the
        // read and the restore all finish without throwing.
        navigation.restoreHierarchyState(container);
    }

    @Test
    public void maxLinearLayoutWithoutCapKeepsItsContentHeight() {
        Activity activity = newActivity();
        NearMaxLinearLayout layout = new NearMaxLinearLayout(activity);
        layout.addView(new View(activity), new LinearLayout.LayoutParams(50, 50));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        // With no cap set, the layout measures to its one 50px-high child, below the 200px AT_MOST
        // bound.
        assertEquals(50, layout.getMeasuredHeight());
    }
}
