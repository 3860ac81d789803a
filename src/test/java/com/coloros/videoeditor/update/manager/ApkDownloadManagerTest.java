/*
 * Robolectric tests for the update flow while TimeUtil.isOfflinePeriod holds. A loopback HTTP
 * server from the JDK records every request and answers with 1024 zero bytes, so any download that
 * reached it would leave both a recorded request and a written file. The download test points
 * ApkDownloadManager at that server and expects a failure callback with nothing fetched. The
 * settings test builds SettingActivity, binds the update preference row by hand, and checks the
 * row's summary and that tapping it leaves no dialog showing.
 */
package com.coloros.videoeditor.update.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.common.utils.TimeUtil;
import com.coloros.videoeditor.R;
import com.coloros.videoeditor.resource.listener.FileDownloadListener;
import com.coloros.videoeditor.setting.ui.SettingActivity;
import com.coloros.videoeditor.setting.ui.SettingFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Update check and apk download. The app's service ended on 2022-12-31 (TimeUtil.isOfflinePeriod,
 * an expiry rule that stays in force): since then the settings report "up to date", and neither the check
 * nor a download reaches any server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {

    /**
     * Started by start() in the test and stopped in tearDown, which runs even when the test fails,
     * so the port is released.
     */
    private HttpServer server;
    /**
     * Written from the server's handler thread and read from the test thread, which is why a
     * copy-on-write list is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) closes at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    private void start(int port) throws Exception {
        // Bound to the loopback address. Port 0 lets the system pick a free port, which is read
        // back later through getAddress; the backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Each request is recorded as its method and path, before any answer is sent.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] answer = new byte[1024];
            // The declared length matches the 1024-byte body, which equals the apk size given to
            // the manager below.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /**
     * Polls at most 200 times (about 5 s), then idles once more, so callbacks posted just as the
     * condition became true are still delivered.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A download of the offered apk fails with the network error and fetches nothing. */
    @Test
    public void apkDownloadFailsAfterServiceEnd() throws Exception {
        // The rest of the test assumes the offline period, so this check stops it with a clear
        // failure otherwise.
        assertTrue(TimeUtil.isOfflinePeriod());
        start(0);
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new CopyOnWriteArrayList<>();
        // Each callback appends a string, so the order of calls can be checked. onComplete records
        // nothing, and onErrorMessage records the path it receives.
        FileDownloadListener listener = new FileDownloadListener() {
            @Override public void onComplete(String taskTag) { }
            @Override public void onProgress(int progress) { results.add("progress " + progress); }
            @Override public void onErrorMessage(String destFilePath) { results.add(destFilePath); }
            @Override public void onFailed(int errorCode) { results.add("failed " + errorCode); }
        };

        ApkDownloadManager manager = new ApkDownloadManager();
        manager.init(app);
        manager.setListener(listener);
        // The size and url match the live server, so any fetch that did go out would succeed and
        // show up in requests.
        manager.setApkSize(1024);
        manager.setPreApkUrl("http://localhost:" + server.getAddress().getPort() + "/soloop.apk");
        // The download is accepted here and fails later through the listener, rather than being
        // refused at the start.
        assertTrue(manager.startDownload());
        waitFor(() -> !results.isEmpty());

        // The last callback must be the failure with code 3, and getErrorCode must report the same
        // code.
        assertEquals("failed 3", results.get(results.size() - 1));
        assertFalse(results.toString(), results.toString().contains("SoloopTemp"));
        assertEquals(3, manager.getErrorCode());
        assertFalse(manager.isDownloading());
        assertEquals(0, requests.size());
        // File.length is 0 for a missing file as well as an empty one, so this passes either way.
        assertEquals(0, new File(app.getFilesDir(), "UpdateApk/SoloopTemp.apk").length());
    }

    /** The settings' version row says up to date, and tapping it offers no update. */
    @Test
    public void settingsVersionRowIsUpToDateAndAsksNothing() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingFragment.class.getName());
        RecyclerView list = settings.getListView();
        // The update preference is found by its key, and its position in the adapter is read.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition("pref_exam_update");
        // the row as the list binds it when scrolled into view
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        // Creating the holder with that row's own view type gives the layout that contains
        // title_down_summary.
        PreferenceViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        View versionRow = holder.itemView;
        assertEquals(activity.getString(R.string.up_to_date),
                ((TextView) versionRow.findViewById(R.id.title_down_summary)).getText().toString());

        versionRow.performClick();
        ShadowLooper.idleMainLooper();
        // Passes if no dialog was ever shown, or if the latest one is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
