/*
 * Robolectric tests of the gallery reinstall flow. The test supplies its own removed-apps content
 * provider and its own bound install service, which records each request and answers at once with
 * a chosen result code. Setup overrides the ROM version property to V13.0, registers both, resets
 * the foreground count, binds the service as the app does at start, and drains every activity
 * started so far. Each test then starts an activity to bring the app to the foreground. It follows
 * the chain of dialog activities through the application's started-activity queue, checking intent
 * extras, dialog texts, the service's requests and the LiveData value.
 */
package com.coloros.common.photoability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.coloros.common.R;
import com.coloros.common.base.BaseApplication;
import com.coloros.common.event.LiveDataBus;
import com.coloros.common.photoability.dialog.CommLoadingDialog;
import com.coloros.common.photoability.dialog.CommOverAllDialog;
import com.coloros.common.photoability.dialog.CommTipDialog;
import com.coloros.common.utils.SystemUtils;
import com.oplus.safecenter.removableapp.aidl.IRemovableApp;
import com.oplus.safecenter.removableapp.aidl.IRemovableAppClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * When the user removed the gallery app, the app offers to install it again on coming to
 * the foreground (CommOverAllDialog), asks the phone's removable-app service to install it, and
 * reports the outcome (CommTipDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryReinstallTest {

    /**
     * The gallery icon bytes the provider returns. The offer intent must carry these same bytes.
     */
    private static final byte[] ICON = {1, 2, 3};

    /** The phone's removable-app service: records each request and answers with the given code. */
    private static class RemovableAppService extends IRemovableApp.Stub {
        /**
         * Each entry reads "package by installer", so one string checks both the package and the
         * installer extra.
         */
        final List<String> requested = new ArrayList<>();
        /**
         * Set by each test before the install runs. In these tests 1 leads to the success report
         * and 2 to the failure report.
         */
        int resultCode;

        @Override
        public void installApp(String packageName, IRemovableAppClient client, Bundle extras)
                throws android.os.RemoteException {
            requested.add(packageName + " by " + extras.getString("installer"));
            // Answers inside installApp itself, so the client hears the result before the call
            // returns, with a null Bundle.
            client.onInstallResult(resultCode, packageName, null);
        }
    }

    /** The phone's list of removed system apps, with the gallery in it. */
    public static class RemovableAppProvider extends ContentProvider {
        /**
         * Static so that a test can take the gallery out of the list.
         * noOfferOnOlderRomOrWithGalleryInstalled restores it in a finally block, so later tests
         * see the gallery as removed again.
         */
        static boolean galleryRemoved = true;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns package_name and icon. Another app's row comes first, so the code under test
            // must find the gallery by package name rather than take the first row.
            MatrixCursor cursor = new MatrixCursor(new String[] {"package_name", "icon"});
            cursor.addRow(new Object[] {"com.other.app", new byte[0]});
            if (galleryRemoved) {
                cursor.addRow(new Object[] {"com.coloros.gallery3d", ICON});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private RemovableAppService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // V13.0 is a version on which the offer is made. The second test lowers it to V12.1.
        ShadowSystemProperties.override("ro.build.version.oplusrom", "V13.0");
        // Ties the test's provider to that authority, so queries for removed apps reach
        // RemovableAppProvider.
        ShadowContentResolver.registerProviderInternal("com.color.provider.removableapp", new RemovableAppProvider());
        service = new RemovableAppService();
        // Binding to this component hands the app the test's service as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.oplus.safecenter",
                "com.oplus.safecenter.removableapp.service.RemovableAppService"), service);
        // With the count at 0, the next activity started in a test counts as coming to the
        // foreground.
        setStatic(BaseApplication.class, "foregroundCount", 0); // activities other tests left started
        // the application binds the service at start on this ROM
        FindPhotoBackUtil.getInstance().bindService(app);
        // Runs work posted while binding before the queue is drained.
        ShadowLooper.idleMainLooper();
        // Each call removes the intent it returns, so the loop empties the queue and nextStarted
        // later sees only what the test triggered.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start left behind
        }
    }

    @After
    public void tearDown() throws Exception {
        // SystemUtils keeps the ROM version once read, so clearing it lets the next test's
        // override be read again.
        setStatic(SystemUtils.class, "oplusRomVersion", null); // cached from the overridden property
    }

    /**
     * Reflection reaches private static fields, and the null target works because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Takes the next started intent from the application queue. It fails with the expected class
     * name when nothing was started, and also when something else was started.
     */
    private Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Coming to the foreground offers the install; confirming installs the gallery and reports success. */
    @Test
    public void removedGalleryIsOfferedAndInstalled() {
        service.resultCode = 1;
        // Starting any activity brings the app to the foreground, which makes the provider query
        // and starts the offer.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        Intent offer = nextStarted(CommOverAllDialog.class);
        assertEquals("com.coloros.gallery3d", offer.getStringExtra("packageName"));
        assertArrayEquals(ICON, offer.getByteArrayExtra("icon"));

        CommOverAllDialog dialog = Robolectric.buildActivity(CommOverAllDialog.class, offer).setup().get();
        // The offer shows the install_tip text in its message view.
        assertEquals(app.getString(R.string.install_tip), ((TextView) dialog.findViewById(R.id.message)).getText());
        dialog.findViewById(R.id.btn_postive).performClick();
        // The click reaches the service synchronously, with the gallery package and the app's own
        // package as installer.
        assertEquals("[com.coloros.gallery3d by " + app.getPackageName() + "]", service.requested.toString());
        // The offer closes itself and starts the loading dialog.
        assertTrue(dialog.isFinishing());
        nextStarted(CommLoadingDialog.class);

        // Running the posted result handling starts the success report.
        ShadowLooper.idleMainLooper();
        Intent report = nextStarted(CommTipDialog.class);
        CommTipDialog tip = Robolectric.buildActivity(CommTipDialog.class, report).setup().get();
        assertEquals(app.getString(R.string.install_success), ((TextView) tip.findViewById(R.id.alert_title)).getText());
        assertEquals(app.getString(R.string.install_successtip), ((TextView) tip.findViewById(R.id.message)).getText());
        tip.findViewById(R.id.btn_postive).performClick();
        // Confirming the success report posts 1 on the install_photo_gallery LiveData channel.
        assertEquals(Integer.valueOf(1), LiveDataBus.getInstance().with("install_photo_gallery").getValue());
        assertTrue(tip.isFinishing());
    }

    /** Nothing is offered on a ROM before 13, nor while the gallery is not among the removed apps. */
    @Test
    public void noOfferOnOlderRomOrWithGalleryInstalled() throws Exception {
        ShadowSystemProperties.override("ro.build.version.oplusrom", "V12.1");
        // stop() takes this activity out of its started state, so the later start is again a move
        // to the foreground.
        Robolectric.buildActivity(FragmentActivity.class).setup().stop();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the version read while V12.1 was set, so the restored V13.0 is read anew.
        setStatic(SystemUtils.class, "oplusRomVersion", null); // read once per process
        ShadowSystemProperties.override("ro.build.version.oplusrom", "V13.0");
        // The provider now lists only the other app, so nothing matches the gallery.
        RemovableAppProvider.galleryRemoved = false;
        try {
            Robolectric.buildActivity(FragmentActivity.class).setup();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restored even when an assertion fails, since the flag is shared by later tests.
            RemovableAppProvider.galleryRemoved = true;
        }
    }

    /** A failed install is reported with a retry button that asks for the gallery again. */
    @Test
    public void failedInstallCanBeRetried() {
        service.resultCode = 2;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Discards the offer that coming to the foreground started. The install is started
        // directly instead, as confirming the offer would.
        shadowOf(app).getNextStartedActivity(); // the install offer
        FindPhotoBackUtil.getInstance().startPhotoInstall(host, "com.coloros.gallery3d");
        nextStarted(CommLoadingDialog.class);
        ShadowLooper.idleMainLooper();

        // resultCode 2 leads to the report with the install_failed title.
        CommTipDialog tip = Robolectric.buildActivity(CommTipDialog.class, nextStarted(CommTipDialog.class)).setup().get();
        assertEquals(app.getString(R.string.install_failed), ((TextView) tip.findViewById(R.id.alert_title)).getText());
        tip.findViewById(R.id.btn_postive).performClick();
        // Two requests: the first from startPhotoInstall, the second from the retry click.
        assertEquals(2, service.requested.size());
        assertEquals("com.coloros.gallery3d by " + app.getPackageName(), service.requested.get(1));
    }
}
