/*
 * Feeds engineer-mode intents straight into a new DebugEngineerCodeReceiver and checks the zips it
 * leaves in the external cache directory. Each test prepares app state and calls onReceive with an
 * order extra. It then drives the main looper until the completion toast appears, and lists the
 * zip's entry names with ZipFile. The toast is the only signal the tests use that the export has
 * finished, so waitForToast's polling gates every check on the zip.
 */
package com.coloros.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.coloros.common.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The engineer-mode codes dump the app's files into a zip in the external cache. */
@RunWith(RobolectricTestRunner.class)
public class DebugEngineerCodeReceiverTest {

    /** The app's toasts carry their own text view (ScreenUtils.showToast). */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet; otherwise it casts the toast's view and
        // reads the message from it.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps (about 5 s) for a toast that starts with the prefix
     * and does not end in "start". This skips the progress toast: "export data start" is passed
     * over and "export data finish" is returned. On timeout it returns whatever toast is latest,
     * so the failing assertion shows the actual text.
     */
    private static String waitForToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String text = latestToast();
            if (text != null && text.startsWith(prefix) && !text.endsWith("start")) {
                return text;
            }
            Thread.sleep(25);
        }
        return latestToast();
    }

    /** The data code zips the files folder; an unknown code does nothing. */
    @Test
    public void dataCodeZipsTheFilesFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is written under the files directory so that a successful data export must
        // contain an entry named note.txt.
        File note = new File(FileUtil.getFilesDirPath(), "engineer/note.txt");
        note.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write("dump me".getBytes(StandardCharsets.UTF_8));
        }
        File zip = new File(FileUtil.getExternalCacheDirPath(), "data.zip");
        DebugEngineerCodeReceiver receiver = new DebugEngineerCodeReceiver();

        // The receiver does not recognise this order, so after two seconds of main-looper time no
        // data.zip may exist.
        receiver.onReceive(app, new Intent("com.oppo.engineermode.EngineerModeMain").putExtra("order", "*#000#"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(zip.exists());

        receiver.onReceive(app, new Intent("com.oppo.engineermode.EngineerModeMain").putExtra("order", "*#722522#"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("export data finish", waitForToast("export data"));
        assertTrue(zip.exists());
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // Matching by substring accepts any directory prefix in front of note.txt. The list of
        // names is the failure message.
        assertTrue(names.toString(), names.toString().contains("note.txt"));
    }

    /** The database code zips the app's databases, the drafts table among them. */
    @Test
    public void databaseCodeZipsTheAppDatabases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The drafts query runs first so the database file exists on disk and storage.db can be
        // among the exported entries.
        com.coloros.videoeditor.drafts.manager.DraftDataManager.getInstance().getDraftList(); // opens the app's database
        File zip = new File(FileUtil.getExternalCacheDirPath(), "databases.zip");

        new DebugEngineerCodeReceiver().onReceive(app,
                new Intent("com.oppo.engineermode.EngineerModeMain").putExtra("order", "*#722632#"));
        assertEquals("export database success", waitForToast("export database"));
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.toString().contains("storage.db"));
    }
}
